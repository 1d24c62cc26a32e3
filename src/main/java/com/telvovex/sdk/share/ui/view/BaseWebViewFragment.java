/*
 * A WebViewFragment base that animates a loading progress bar and plays transition animators
 * supplied from outside. Callers assign the four public animators before a transaction.
 * onCreateAnimator returns the one that matches the transition kind and direction, and
 * clearAnimators drops them all. animateProgress keeps at most one progress animation in
 * progressAnimator. The host activity must be a NoxActivity, because onAttach casts it.
 */
package com.telvovex.sdk.share.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebViewFragment;
import android.widget.ProgressBar;

import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.Logger;

public class BaseWebViewFragment extends WebViewFragment {

    private static final String TAG = BaseWebViewFragment.class.getName();
    protected NoxActivity activity;
    protected Context context;
    public ObjectAnimator openEnterAnimator;
    public ObjectAnimator openExitAnimator;
    public ObjectAnimator closeEnterAnimator;
    public ObjectAnimator closeExitAnimator;
    /**
     * Holds the latest target passed to animateProgress; the end listener reads it to decide
     * whether loading has completed.
     */
    private int progress;
    protected ObjectAnimator progressAnimator;

    public BaseWebViewFragment() {
    }

    public void animateProgress(final ProgressBar progressBar, int progress) {
        Logger.log(TAG, "setProgress progress=" + progress);
        this.progress = progress;
        if (progressAnimator != null) {
            // The running animation is cancelled before a new one is built, so two animators never
            // drive the bar at the same time.
            progressAnimator.cancel();
        }

        // Only the end value is given, so the animation starts from the bar's current progress,
        // for example from 40 to 70 over 200 ms.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", this.progress);
        progressAnimator.setDuration(200L);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                progressAnimator = null;
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hide the bar shortly after loading has completed.
                if (BaseWebViewFragment.this.progress >= 100 && progressBar.getProgress() > 0) {
                    // Posting with a 300 ms delay keeps the full bar visible briefly before it is
                    // set to GONE.
                    progressBar.postDelayed(new Runnable() {
                        public void run() {
                            Logger.log(TAG, "reset 0");
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 300L);
                }

                // A null field means no animation is running, so later cancel calls are skipped.
                progressAnimator = null;
            }
        });
        progressAnimator.start();
    }

    public void clearAnimators() {
        openEnterAnimator = null;
        openExitAnimator = null;
        closeEnterAnimator = null;
        closeExitAnimator = null;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NoxActivity) activity;
        this.context = activity;
    }

    public Animator onCreateAnimator(int transit, boolean enter, int nextAnimFlag) {
        Animator animator = null;
        // For any other transit value the animator stays null, and no custom animation is played.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                animator = openEnterAnimator;
            } else {
                animator = openExitAnimator;
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                animator = closeEnterAnimator;
            } else {
                animator = closeExitAnimator;
            }
        }

        return animator;
    }
}
