/*
 * Redraws a QueueListView on every frame of a ValueAnimator without reading the animated value.
 */
package ui.animation;

import android.animation.ValueAnimator;

import com.media.library.customViews.QueueListView;

public final class QueueAnimationUpdater
        implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final QueueListView listView;

    public QueueAnimationUpdater(QueueListView queueListView, int type) {
        this.type = type;
        this.listView = queueListView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Types 0 and 1 and any other value all end in the same invalidate call, so the type has
        // no effect on the result.
        switch (this.type) {
            case 0:
                this.listView.invalidate();
                return;
            case 1:
                this.listView.invalidate();
                return;
            default:
                this.listView.invalidate();
        }
    }
}
