/*
 * Forces the history list's fast-scroll thumb visible while the user scrolls a list of more than
 * 45 items on API 19 or later, and once scrolling stops posts the given task on the fragment's
 * handler after 750 ms. The fragment's pendingUpdate flag, shared with this listener, records that
 * the thumb was forced visible so later scroll starts skip the call.
 */
package app.ui;

import android.os.Build;
import android.widget.AbsListView;

public class FastScrollListener implements AbsListView.OnScrollListener {

    public final Runnable delayedTask;
    public final HistoryFragment listFragment;

    public FastScrollListener(HistoryFragment listFragment, Runnable delayedTask) {
        this.listFragment = listFragment;
        this.delayedTask = delayedTask;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {

        if (Build.VERSION.SDK_INT >= 19 && listFragment.items.size() > 45) {

            // The task is only posted when a scroll earlier set pendingUpdate, so an idle state
            // without a prior scroll does nothing.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                if (listFragment.pendingUpdate) {
                    listFragment.handler.postDelayed(delayedTask, 750);
                }

            } else if (!listFragment.pendingUpdate) {

                // Remove delay task for consecutive scrolls
                listFragment.handler.removeCallbacks(delayedTask);

                listFragment.historyList.setFastScrollAlwaysVisible(true);

                // Avoids multi time setFastScrollAlwaysVisible calls
                listFragment.pendingUpdate = true;
            }
        }
    }

    /**
     * Only scroll state changes matter here; position updates are ignored.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }
}
