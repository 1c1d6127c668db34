/*
 * Ends a swipe-delete animation on a QueueListView. Input is off while it plays. Afterwards the
 * swiped item loses its mark, the row at selectedPosition is deleted when its view is still
 * attached, listeners are notified and all touch positions go back to -1.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.media.library.customViews.QueueListView;

import app.playlist.QueueAdapter;
import app.ui.PlayerFragment.PlayerCallback;

public class QueueRemoveAnimatorAlt extends AnimatorListenerAdapter {
    public final QueueListView listView;

    public QueueRemoveAnimatorAlt(QueueListView queueListView) {
        this.listView = queueListView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        QueueListView queueListView = this.listView;
        if (queueListView.items.indexOf(queueListView.swipedItem) > -1) {
            queueListView.swipedItem.marked = false;
        }
        queueListView.dragDrawable = null;
        queueListView.setEnabled(true);
        queueListView.swipeBounds = null;
        // selectedPosition minus getFirstVisiblePosition gives the child index: 9 with first
        // visible 6 checks child 3; an off-screen row skips the delete.
        int position = queueListView.selectedPosition;
        if (position > -1 && queueListView.getChildAt(position - queueListView.getFirstVisiblePosition()) == null) position = -1;
        if (position > -1) {
            // When the deleted row is at or before the checked one, the check moves up one.
            if (position <= queueListView.getCheckedItemPosition())
                queueListView.setItemChecked(queueListView.getCheckedItemPosition() - 1, true);
            queueListView.items.remove(position);
            ((QueueAdapter) queueListView.getAdapter()).notifyDataSetChanged();
            ((PlayerCallback) queueListView.swipeListener).onItemRemoved();
        }
        queueListView.touchState = 0;
        queueListView.prevPosition = -1;
        queueListView.selectedPosition = -1;
        queueListView.nextPosition = -1;
        queueListView.invalidate();
        this.listView.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.listView.setEnabled(false);
    }
}
