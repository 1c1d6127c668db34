package app.ui;

import android.widget.Toast;

import com.media.library.R;

public final class ToastRunnable implements Runnable {

	public final int mode;
	public final PlayerFragment.PlayerNavigator task;

	public ToastRunnable(PlayerFragment.PlayerNavigator task, int mode) {
		this.mode = mode;
		this.task = task;
	}

	@Override
	public void run() {
		// Mode 0 shows the unsuccessful publication message, any other mode the torrents message.
		// Neither toast is shown while task.fragment.getActivity() is null.
		switch (mode) {
			case 0:
				if (task.fragment.getActivity() != null) {
					Toast.makeText(task.fragment.getActivity(), R.string.publication_unsuccessful, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				if (task.fragment.getActivity() != null) {
					Toast.makeText(task.fragment.getActivity(), R.string.doesnt_work_without_torrents, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
