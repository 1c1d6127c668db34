package app.task;

import android.view.View;
import android.widget.Toast;

import com.media.library.R;

import app.ui.TorrentListFragment;

/**
 * Run on the UI thread with the answer to a DHT request of the editable torrents screen: the
 * progress goes, the buttons come back, and the content found under the key and salt is shown
 * (or that none came).
 */
public final class ActionRunnable implements Runnable {
    public final TorrentListFragment owner;
    public final Object result;

    public ActionRunnable(TorrentListFragment owner, Object result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.loadingBar.setVisibility(View.GONE);
        owner.syncButton.setEnabled(true);
        owner.requestButton.setEnabled(true);
        if (owner.getActivity() != null) {
            if (result != null) {
                Toast.makeText(owner.getActivity(), (String) result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(owner.getActivity(), R.string.g910_item_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }
}
