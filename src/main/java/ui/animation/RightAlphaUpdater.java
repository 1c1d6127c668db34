/*
 * Forwards each frame's animated value from a ValueAnimator to a ValueCallback.
 */
package ui.animation;

import android.animation.ValueAnimator;

import app.util.ValueCallback;

public final class RightAlphaUpdater
        implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final ValueCallback callback;

    public RightAlphaUpdater(ValueCallback callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Both branches do the same; the animated value must be a Float or the cast throws
        // ClassCastException.
        switch (this.type) {
            case 0:
                this.callback.accept((Float) animator.getAnimatedValue());
                return;
            default:
                this.callback.accept((Float) animator.getAnimatedValue());
        }
    }
}
