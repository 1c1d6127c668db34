/*
 * Selects the last row of the fragment's list view when run; an empty adapter gives position -1.
 */
package app.ui;

public class ScrollToLastTask implements Runnable {
    public final PlayerFragment fragment;

    public ScrollToLastTask(PlayerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.listView.setSelection(fragment.listAdapter.getCount() - 1);
    }
}
