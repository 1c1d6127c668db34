/*
 * Shows the queue list's fast-scroll thumb while it scrolls and hides it again shortly after
 * scrolling stops. This happens only on API 19 and above and for playlists of more than 45 items.
 * pendingUpdate limits the show step to one per scroll session, and hideTask is posted on the
 * fragment's handler 750 ms after the list goes idle.
 */
package app.ui;

import android.os.Build;
import android.widget.AbsListView;

public class QueueFastScrollListener implements AbsListView.OnScrollListener {
    public final EditQueueFragment fragment;
    public final Runnable hideTask;

    public QueueFastScrollListener(EditQueueFragment fragment, Runnable hideTask) {
        this.fragment = fragment;
        this.hideTask = hideTask;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (Build.VERSION.SDK_INT >= 19 && (fragment.playlist.size() > 45)) {
            // Scroll state 0 is AbsListView's idle state, so this branch runs while the list is
            // moving.
            if (scrollState != 0) {
                if (!fragment.pendingUpdate) {
                    // Removing any queued hideTask first stops a hide left from an earlier stop
                    // from taking the thumb away mid-scroll.
                    fragment.handler.removeCallbacks(hideTask);
                    fragment.queueList.setFastScrollAlwaysVisible(true);
                    fragment.pendingUpdate = true;
                }
            } else if (fragment.pendingUpdate) {
                // The hide is only scheduled when a show happened in this session, so an idle
                // event with no prior scroll posts nothing.
                fragment.handler.postDelayed(hideTask, 750);
            }
        }
    }
}
