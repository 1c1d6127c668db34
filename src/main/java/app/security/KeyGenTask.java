package app.security;

import android.view.View;

import com.frostwire.jlibtorrent.alerts.FileCompletedAlert;
import com.frostwire.jlibtorrent.swig.torrent_handle;

import app.media.MediaTypes;
import app.ui.PlayerFragment;

/**
 * Posted by the alert loop (PlaybackTask action 19) when the torrent file the user asked to play
 * (PlayerFragment.pendingFile, see downloadItem) has been downloaded: the loading state ends and
 * the file at path plays, as a video or as audio by its extension.
 */
public final class KeyGenTask implements Runnable {
	public final PlayerFragment fragment;
	public final String extension;
	public final String path;
	public final torrent_handle handle;

	public KeyGenTask(PlayerFragment fragment, String extension, String path, torrent_handle handle) {
		this.fragment = fragment;
		this.extension = extension;
		this.path = path;
		this.handle = handle;
	}

	public KeyGenTask(PlayerFragment fragment, String extension, String path, FileCompletedAlert alert) {
		this(fragment, extension, path, alert.handle().swig());
	}

	@Override
	public void run() {
		fragment.pendingFile = null;
		fragment.isLoading = false;
		if (--fragment.loadingCount < 1) {
			fragment.progressBar.setVisibility(View.INVISIBLE);
		}
		if (MediaTypes.VIDEO_EXTENSIONS.contains(extension)) {
			fragment.playLocalVideo(path);
		} else {
			fragment.playLocalFile(path);
		}
	}
}
