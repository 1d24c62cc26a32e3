/*
 * Drives the example game under Robolectric: it builds HostActivity and finds the buttons in its
 * layout. For each button it clicks, builds the NoxActivity from the intent that the click
 * started, and prints the visible non-empty texts of the SDK window and of any dialog fragments
 * there. It then finishes that activity and prints the game screen again. print and collect walk a
 * view tree depth first, so the printed texts follow the order of views in the layout.
 */
package com.telvovex.example;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.sdk.ui.common.activity.NoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game under Robolectric, opens each flow from its button, prints what the
 * screen shows, and closes it again. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        HostActivity game = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The content frame's first child is the LinearLayout that HostActivity passes to
        // setContentView, so its children are the flow buttons and the result line.
        ViewGroup screen = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        print("Game", game.getWindow().getDecorView());
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (!(screen.getChildAt(i) instanceof Button)) {
                continue;
            }
            Button button = (Button) screen.getChildAt(i);
            button.performClick();
            Intent started = shadowOf(game).getNextStartedActivity();
            NoxActivity sdk = Robolectric.buildActivity(NoxActivity.class, started).setup().get();
            // Idling the main looper runs work the flow posted while starting, so pages and
            // dialogs shown that way are on screen before anything is read.
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder shown = new StringBuilder();
            collect(sdk.getWindow().getDecorView(), shown);
            // A dialog has its own window outside the activity's decor view, so each showing
            // DialogFragment's window is walked separately into the same text.
            for (Fragment fragment : sdk.getFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    collect(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), shown);
                }
            }
            System.out.println("[" + button.getText() + "] the SDK shows:" + shown);
            sdk.finish();
            // The game is printed again so its result line can be compared with the one printed
            // before the click.
            print("Game", game.getWindow().getDecorView());
        }
    }

    private static void print(String who, View root) {
        StringBuilder shown = new StringBuilder();
        collect(root, shown);
        System.out.println("[" + who + "] shows:" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        // A hidden or gone view is skipped together with all its children, so only what the user
        // could see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
