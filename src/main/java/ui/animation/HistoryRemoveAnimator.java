/*
 * Finishes a swipe-to-remove on a HistoryListView. The list is disabled while the animation runs.
 * At the end the swipe state is cleared, the swiped row is dropped from the items if it is still
 * on screen, and the list is redrawn.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.media.library.customViews.HistoryListView;

import app.playlist.HistoryAdapter;

public class HistoryRemoveAnimator extends AnimatorListenerAdapter {
    public final HistoryListView listView;
    public final View placeholder;

    public HistoryRemoveAnimator(HistoryListView historyListView, View placeholder) {
        this.listView = historyListView;
        this.placeholder = placeholder;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        HistoryListView historyListView = this.listView;
        historyListView.swipeDrawable = null;
        historyListView.setEnabled(true);
        historyListView.movingBounds = null;
        int position = historyListView.swipeItem;
        // getChildAt takes an index relative to the first visible row: swipeItem 12 with first
        // visible 10 looks at child 2; a null child cancels the removal.
        if (position > -1 && historyListView.getChildAt(position - historyListView.getFirstVisiblePosition()) == null) position = -1;
        if (position > -1) {
            // Keeps the check on the same entry after the shift: removing row 3 moves a check at 5
            // to 4.
            if (position <= historyListView.getCheckedItemPosition())
                historyListView.setItemChecked(historyListView.getCheckedItemPosition() - 1, true);
            historyListView.items.remove(position);
            placeholder.setVisibility(View.VISIBLE);
            ((HistoryAdapter) historyListView.getAdapter()).notifyDataSetChanged();
        }
        historyListView.swipeState = 0;
        historyListView.swipeItem = -1;
        historyListView.invalidate();
        // Cleared last, after the list is reset and redrawn.
        this.listView.isAnimating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.listView.setEnabled(false);
    }
}
