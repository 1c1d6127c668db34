/*
 * Redraws a PlayListView on every frame of a ValueAnimator; the animated value is not read here.
 */
package ui.animation;

import android.animation.ValueAnimator;

import com.media.library.customViews.PlayListView;

public final class PlayListAnimationUpdater
        implements ValueAnimator.AnimatorUpdateListener {

    public final int type;
    public final PlayListView listView;

    public PlayListAnimationUpdater(PlayListView playListView, int type) {
        this.type = type;
        this.listView = playListView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Every type value takes the same path: invalidate, which schedules a redraw.
        switch (this.type) {
            case 0:
                this.listView.invalidate();
                return;
            default:
                this.listView.invalidate();
        }
    }
}
