/*
 * Per-frame update for two kinds of target. A HistoryListView is simply redrawn, while a
 * CircleClipTapView has its radius interpolated from the animated value.
 */
package ui.animation;

import android.animation.ValueAnimator;

import com.media.library.customViews.CircleClipTapView;
import com.media.library.customViews.HistoryListView;

public final class ViewAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final Object target;

    public ViewAnimationUpdater(CircleClipTapView circleClipTapView) {
        this.type = 2;
        this.target = circleClipTapView;
    }

    /**
     * type must be 0 or 1 here, since any other value casts the target to CircleClipTapView and
     * throws.
     */
    public ViewAnimationUpdater(HistoryListView historyListView, int type) {
        this.type = type;
        this.target = historyListView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.type) {
            case 0:
                ((HistoryListView) this.target).invalidate();
                return;
            case 1:
                ((HistoryListView) this.target).invalidate();
                return;
            default:
                CircleClipTapView view = (CircleClipTapView) this.target;
                float fraction = (Float) animator.getAnimatedValue();
                int startRadius = view.startRadius;
                // Linear step between the two radii: start 40, end 200 and value 0.25 give 80.
                view.radius = (view.endRadius - startRadius) * fraction + startRadius;
                view.invalidate();
        }
    }
}
