/*
 * Checks that ScreenInfo.reload reads width, height and orientation from the current
 * configuration, keeps portrait values as measured on a portrait screen, swaps them back when the
 * screen is landscape, and serializes the result as a JSON string.
 */
package com.telvovex.sdk.common.ui.support;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScreenInfoTest {

    @Test
    @Config(qualifiers = "w320dp-h470dp-port-mdpi")
    public void metricsFollowNoxIsLand() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenInfo info = ScreenInfo.reload(context);
        // nox_is_land is false and the screen is portrait: kept as measured.
        assertEquals(320, info.screenWidth);
        assertEquals(470, info.screenHeight);
        assertEquals(1, info.orientation);
        // mdpi gives densityDpi 160 and scale 1.0, so 320 dp reads as 320; the JSON also carries
        // the two orientation constants, 1 for vertical and 2 for horizontal.
        assertEquals("{\"screenWidth\":320,\"screenHeight\":470,\"densityDpi\":160,\"scale\":1.0,\"fontScale\":1.0,"
                + "\"screenOrientation\":1,\"SCREEN_ORIENTATION_VERTICAL\":1,\"SCREEN_ORIENTATION_HORIZONTAL\":2}", info.toString());

        // A landscape screen disagrees with nox_is_land, so width and height are swapped back.
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        // Changing the qualifiers does not update the earlier object, so reload is called again to
        // re-read the new 470 by 320 landscape configuration.
        info = ScreenInfo.reload(context);
        assertEquals(320, info.screenWidth);
        assertEquals(470, info.screenHeight);
        assertEquals(1, info.orientation);
    }
}
