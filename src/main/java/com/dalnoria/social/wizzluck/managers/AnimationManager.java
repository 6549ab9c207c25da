/*
 * Starts one-shot property animations on views and other objects: alpha fades, rotation, and a
 * vertical slide that sets visibility when it ends. Each method builds and starts its animator at
 * once and keeps no state, so the caller's listener is the only way to follow progress.
 */
package com.dalnoria.social.wizzluck.managers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class AnimationManager {

    public AnimationManager() {
    }


    public void alphaAnimateUp(Object toAnimateFrom, int durationMilliSec, Animator.AnimatorListener listener) {
        // Always starts from fully transparent, whatever the current alpha, so a visible target
        // jumps to invisible before fading in.
        ObjectAnimator cardViewObjectAnimator = ObjectAnimator.ofFloat(toAnimateFrom, "alpha", 0f, 1f);
        cardViewObjectAnimator.setDuration(durationMilliSec);
        cardViewObjectAnimator.addListener(listener);
        cardViewObjectAnimator.start();
    }

    public void alphaAnimateDown(Object toAnimateFrom, int durationMilliSec, Animator.AnimatorListener listener) {
        // Fades from fully opaque to 0 regardless of the current alpha; only alpha changes, so a
        // view stays laid out and can still be touched.
        ObjectAnimator cardViewObjectAnimator = ObjectAnimator.ofFloat(toAnimateFrom, "alpha", 1f, 0f);
        cardViewObjectAnimator.addListener(listener);
        cardViewObjectAnimator.setDuration(durationMilliSec);
        cardViewObjectAnimator.start();
    }

    public void rotateAnimate(View toAnimateFrom, int durationMilliSec, float startAngle, float endAngle, Animator.AnimatorListener listener) {
        // Angles are in degrees, turning around the view's pivot, which defaults to its centre.
        ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat(toAnimateFrom, "rotation", startAngle, endAngle);
        imageViewObjectAnimator.addListener(listener);
        imageViewObjectAnimator.setDuration(durationMilliSec);
        imageViewObjectAnimator.start();
    }

    public void animateTranslationY(final View view, float translationY, final boolean needToHide) {
        // translationY is the absolute end offset from the layout position, not a delta;
        // setListener replaces any listener the view's animator held before.
        view.animate().translationY(translationY).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only after the slide ends, so a view sliding away stays
                // visible while it moves, and a GONE view slid in is not seen until the end.
                if (needToHide) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

    }

}
