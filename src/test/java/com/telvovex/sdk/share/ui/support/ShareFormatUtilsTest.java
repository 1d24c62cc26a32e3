/*
 * Checks the texts ShareFormatUtils builds from string resources: sizes, download rates, money in
 * hundredths, durations in seconds, shortened text and message counts.
 */
package com.telvovex.sdk.share.ui.support;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.nox.client.entity.KSAppMsgUcEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareFormatUtilsTest {

    /**
     * Builds one message count for a business type.
     */
    private static KSAppMsgUcEntity count(int type, int count) {
        KSAppMsgUcEntity entity = new KSAppMsgUcEntity();
        entity.setBusinessType(type);
        entity.setMsgCount(count);
        return entity;
    }

    @Test
    public void formatsThroughTheStringResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("512 B", ShareFormatUtils.formatSize(512, context));
        // 1572864 bytes is 1.5 × 1024 × 1024, so sizes scale by 1024 and keep two decimals.
        assertEquals("1.50 MB", ShareFormatUtils.formatSize(1572864, context));
        assertEquals("--/s", ShareFormatUtils.formatDownloadRate(-1f, context));
        assertEquals("2.00 KB/s", ShareFormatUtils.formatDownloadRate(2048f, context));
        assertEquals("12.34 coins", ShareFormatUtils.formatMoney(context, 1234));
        assertEquals("1.00 off", ShareFormatUtils.formatCutMoney(context, 100));
        assertEquals("A total of 0.05", ShareFormatUtils.formatTotal(context, 5));
        assertEquals("80% of the price", ShareFormatUtils.formatDiscount(context, "80"));
        assertEquals("0s", ShareFormatUtils.formatDuration(context, 0));
        // 3605 s is 1 h, 0 min and 5 s, so zero units inside the value still show; 86400 s is one
        // full day.
        assertEquals("1h0min5s", ShareFormatUtils.formatDuration(context, 3605));
        assertEquals("1d0h0min0s", ShareFormatUtils.formatDuration(context, 86400));
        // Text over the limit keeps limit - 1 characters plus "...", and a shorter text is left as
        // is.
        assertEquals("abc...", ShareFormatUtils.ellipsize("abcdefgh", 4));
        assertEquals("abc", ShareFormatUtils.ellipsize("abc", 4));
        // Type -1 adds every entity's count (3 + 4 = 7), while a given type counts only entities
        // of that type.
        assertEquals(7, ShareFormatUtils.countMessages(Arrays.asList(count(1, 3), count(2, 4)), -1));
        assertEquals(4, ShareFormatUtils.countMessages(Arrays.asList(count(1, 3), count(2, 4)), 2));
    }
}
