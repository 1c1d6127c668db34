/*
 * Serves an AdminSharedPlaylistsFragment as its refresh, completion and item-selection callback,
 * acting only through the host's public views and callback.
 */
package app.ui;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.CompletionListener;
import app.callback.DeviceCallback;
import app.view.TaskRunnable;

public final class FragmentRefreshListener implements DeviceCallback, SwipeRefreshLayout.OnRefreshListener, CompletionListener {
	public final AdminSharedPlaylistsFragment host;

	// the second argument is not used
	public FragmentRefreshListener(AdminSharedPlaylistsFragment host, int variant) {
		this.host = host;
	}

	@Override
	public void onComplete(boolean b) {
		// Skipped once the host is detached, when getActivity returns null and there is no
		// activity to post to.
		if (host.getActivity() != null)
			host.getActivity().runOnUiThread(new TaskRunnable(host));
	}

	@Override
	public void onRefresh() {
		// The swipe spinner is stopped at once, and the host's own loading bar is shown instead
		// while the playlists are requested.
		host.swipeRefresh.setRefreshing(false);
		host.loadingBar.setVisibility(View.VISIBLE);
		host.callback.requestPlaylists(host.onChangeListener);
	}

	@Override
	public void onItemSelected(Object b) {
		host.recyclerView.setTag(b);
		host.getActivity().openContextMenu(host.recyclerView);
	}
}
