/*
 * Checks PromptManager's three prompt fragments on a bare Robolectric activity: the loading prompt
 * with its text and delayed dismiss, and the weak error and weak success prompts, which hide by
 * themselves. idleFor moves the main looper's clock forward so the timed dismissals and their
 * callbacks run on cue. The prompt fields are read directly from this package to check whether
 * each fragment is still added.
 */
package com.telvovex.sdk.common.ui.support;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromptManagerTest {

    @Test
    public void promptsShowTheirTextsAndCallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromptManager prompts = PromptManager.create(activity);
        final List<String> heard = new ArrayList<String>();
        // Records the callbacks in order, so the test can tell what fires at once from what fires
        // after a delay.
        ConsumeActionListener listener = new ConsumeActionListener() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        };

        prompts.showLoading("Loading");
        assertTrue(prompts.loadPrompt.isAdded());
        // The text view id is looked up by name in the resources, since the test does not use a
        // generated R class.
        assertEquals("Loading", ((TextView) prompts.loadPrompt.getView().findViewById(
                activity.getResources().getIdentifier("tv_prompt_text", "id", activity.getPackageName()))).getText().toString());
        // onStart fires at once. onComplete and the removal wait until 400 ms of looper time have
        // passed.
        prompts.dismissLoadingWithCallback(listener);
        assertEquals("[start]", heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(prompts.loadPrompt.isAdded());
        assertEquals("[start, complete]", heard.toString());

        prompts.showWeakError("Wrong code");
        assertEquals("Wrong code", ((TextView) prompts.weakErrorPrompt.getView()).getText().toString());
        // Two seconds is enough for the error prompt to remove itself with no listener involved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(prompts.weakErrorPrompt.isAdded());

        heard.clear();
        // The success prompt calls onStart at once, then onFinish rather than onComplete after
        // 1500 ms, when it removes itself.
        prompts.showWeakSuccess("Done", listener);
        assertEquals("Done", ((TextView) prompts.weakSuccessPrompt.getView()).getText().toString());
        assertEquals("[start]", heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(prompts.weakSuccessPrompt.isAdded());
        assertEquals("[start, finish]", heard.toString());
    }
}
