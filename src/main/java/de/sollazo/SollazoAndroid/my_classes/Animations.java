package de.sollazo.SollazoAndroid.my_classes;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Stateless helpers around View animations, so one instance can serve any number of views.
 */
public class Animations {
    /**
     * Fade in animation
     *
     * @param v
     * @param duration duration
     * @param alpha alpha value
     */
    public void fadeIn(final View v, int duration, float alpha) {
        // Only alpha changes. A view that fadeOut left GONE stays invisible until its visibility
        // is reset.
        v.animate()
                .alpha(alpha)
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Fade out animation
     @param v
     @param duration duration
     @param alpha alpha value
     */
    public void fadeOut(final View v, int duration, float alpha) {
        // Hides the view with GONE when the fade finishes, even if the target alpha is above 0.
        // The end action runs only if the animation ends normally, not when it is cancelled.
        v.animate()
                .alpha(alpha)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Slide up/down animation
     *
     * @param v
     * @param duration duration
     * @param translationY translation Y
     */
    public void slide(final View v, int duration, int translationY) {
        // No start() call is needed, because ViewPropertyAnimator starts by itself on the next
        // frame. translationY is an absolute offset, not added to the current one.
        v.animate()
                .translationY(translationY)
                .setDuration(duration);
    }

    /**
     * Resize animation
     *
     * @param view
     * @param targetHeight target Height of the view
     * @param startHeight start Height of the view
     * @param duration duration
     */
    public void resize(View view, int targetHeight, int startHeight, int duration) {
        final ResizeAnimation resizeAnimation = new ResizeAnimation(view, targetHeight, startHeight);
        resizeAnimation.setDuration(duration);
        view.startAnimation(resizeAnimation);
    }

    /**
     * Resize animation class
     */
    private class ResizeAnimation extends Animation {
        View view;
        final int targetHeight;
        int startHeight;

        public ResizeAnimation(View view, int targetHeight, int startHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // targetHeight is added on top of startHeight. For example, start 100 and target 200
            // give 200 halfway through and 300 at the end.
            final int newHeight = (int) (startHeight + targetHeight * interpolatedTime);
            // The view must already have layout params, or this throws.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // True because the view's height changes during the animation.
            return true;
        }
    }

}
