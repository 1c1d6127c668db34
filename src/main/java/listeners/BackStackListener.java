package listeners;

import androidx.fragment.app.FragmentManager;

import com.media.library.activities.MainActivity;

/**
 * Keeps MainActivity.currentFragmentName as the name of the top back-stack entry, or null when the
 * back stack is empty (the main screen or the settings pager shown without back stack).
 */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
	public final MainActivity activity;

	public BackStackListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager manager = activity.getSupportFragmentManager();
		int count = manager.getBackStackEntryCount();
		activity.currentFragmentName = count > 0 ? manager.getBackStackEntryAt(count - 1).getName() : null;
	}
}
