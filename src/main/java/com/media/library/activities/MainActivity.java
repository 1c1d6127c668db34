/*
 * Hosts a media player fragment and the overlay screens above it in container R.id.main, picking
 * the theme from activity-private preferences before any layout is set. onCreate checks runtime
 * permissions and then calls initContent, which loads Base64-serialized Options, creates default
 * Options when none can be read, and shows either the player or the options pager. After that,
 * EventBus Tagged events, the back key and D-pad or remote keys move between screens. This class
 * reads currentFragmentName but never assigns it, and that value decides whether keys reach the
 * player or the default handling.
 */
package com.media.library.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import com.media.library.R;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;

import app.task.EventSender;
import app.model.Tagged;
import app.media.MediaUtils;
import app.util.GeneralUtils;
import app.ui.AdminSharedPlaylistsFragment;
import app.ui.CreateEditableTorrentFragment;
import app.ui.CreateTorrentFragment;
import app.ui.EditPlaylistsFragment;
import app.ui.EditQueueFragment;
import app.ui.EditTorrentFragment;
import app.ui.HiddenPlaylistsFragment;
import app.ui.HistoryFragment;
import app.ui.OptionsPagerFragment;
import app.ui.PlaybackTask;
import app.ui.PlayerFragment;
import app.ui.RemoteControlFragment;
import app.ui.RemoteSettingsFragment;
import app.ui.SelectionRunnable;
import app.ui.SharedPlaylistsFragment;
import app.ui.SiteEditorFragment;
import app.ui.TorrentListFragment;
import app.ui.TorrentsManagementFragment;
import app.ui.TrackEditorFragment;

import listeners.BackStackListener;
import listeners.DialogClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	/**
	 * Assigned first thing in onCreate, because both the theme choice and initContent read from
	 * it; it holds the "dark_theme" flag and the serialized "OPTIONS" string.
	 */
	public SharedPreferences prefs;

	/**
	 * Holds the class name of the top fragment, which matches the tags set by showFragment. A null
	 * value is treated like the player screen by onBackPressed and onKeyDown.
	 */
	public String currentFragmentName;

	/**
	 * started becomes true in onStart and is never reset here, so the screen-off receiver does
	 * nothing only until the first onStart; isTvMode is read from UiModeManager in onCreate.
	 */
	public boolean started, isTvMode;
	/**
	 * Neither flag is assigned in this class. confirmExit lets back finish through the default
	 * handler, and playerVisible gates hiding the controls panel.
	 */
	public boolean confirmExit, playerVisible;
	/**
	 * Created or recovered in initContent. The back and key handlers read its members directly, so
	 * they expect initContent to have run first.
	 */
	public PlayerFragment playerFragment;
	/**
	 * Replaced by a new instance on every event with id 1.
	 */
	public OptionsPagerFragment browseFragment;
	/**
	 * Zero, and used only as an offset in the SDK check, so UNSET + 23 evaluates to 23.
	 */
	public final static int UNSET = 0;

	/**
	 * When the screen turns off after the first onStart, this sends event 17 on TV devices and
	 * then moves the task to the back without finishing the activity.
	 */
	public final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (started && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				if (isTvMode) {
					EventSender.send(17, null, EventBus.getDefault());
				}

				moveTaskToBack(true);
			}
		}
	};

	/**
	 * The theme is set before super.onCreate and setContentView so that the inflated layout uses
	 * it, and dark is the default when the key is absent. The requestWindowFeature calls must also
	 * come before setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		prefs = getPreferences(MODE_PRIVATE);
		if (prefs.getBoolean("dark_theme", true)) {
			setTheme(R.style.DarkTheme);
		} else {
			setTheme(R.style.LightTheme);
		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		setContentView(R.layout.activity_main);

		// Registration comes before initContent because initContent may post event 1, which this
		// activity handles itself in onEvent.
		EventBus.getDefault().register(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
		isTvMode = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

		// Unregistered in onDestroy, which pairs with this onCreate registration.
		registerReceiver(screenOffReceiver, filter);

		// Add the back stack listener straight to the manager's listener list
		FragmentManager manager = getSupportFragmentManager();
		// Reacts to every back stack change on this manager; it receives the activity so it can
		// reach its public state.
		BackStackListener backStackListener = new BackStackListener(this);
		manager.addOnBackStackChangedListener(backStackListener);

		boolean permissionsGranted = true;
		// Below API 23, permissions are granted at install time, so the check is skipped and
		// content is built at once.
		if (Build.VERSION.SDK_INT >= UNSET + 23) {
			// If either permission is missing, a non-cancelable dialog is shown that only its
			// button can dismiss, and initContent is skipped here. onRequestPermissionsResult
			// builds the content later, for request code 15.
			if ((checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				permissionsGranted = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.startMessage)).setCancelable(false).setNegativeButton(getResources().getString(R.string.ok), new DialogClickListener(this, 1));
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		if (permissionsGranted) {
			initContent(savedInstanceState);
		}
	}

	/**
	 * Handles only request code 15. The first denied result shows one finishMessage dialog and
	 * stops the scan. If nothing is denied, including an empty grantResults array where the loop
	 * never runs, initContent(null) takes the fresh-start path.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 15: {
				boolean permissionsGranted = true;
				for (int grantResult : grantResults) {
					if (grantResult == PackageManager.PERMISSION_DENIED) {
						permissionsGranted = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getResources().getString(R.string.finishMessage)).setCancelable(false).setNegativeButton(getResources().getString(R.string.ok), new DialogClickListener(this, 0));
						AlertDialog alert = builder.create();
						alert.show();
						break;
					}
				}
				if (permissionsGranted) {
					initContent(null);
				}
				return;
			}
		}
	}

	/**
	 * Undoes both registrations made in onCreate.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(screenOffReceiver);
	}

	@Override
	public void onStart() {

		super.onStart();
		started = true;
	}

	/**
	 * Id 1 opens the options pager, id 0 pops and clears every non-player fragment, and id 13
	 * clears every non-player fragment and then shows the player. Any other id is ignored.
	 */
	@Subscribe
	public void onEvent(Tagged event) {

		switch (event.id) {
			case 1: {
				browseFragment = new OptionsPagerFragment();
				if (getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName()) != null) {

					// The pager is stacked with a back stack entry when a player-tagged fragment
					// already exists, so back returns to the player; otherwise it replaces the
					// container content.
					showFragment(browseFragment, true);
				} else {
					showFragment(browseFragment, false);
				}

				break;
			}
			case 0: {
				// popBackStack is asynchronous, so each remaining non-player fragment is also
				// removed, each in its own transaction.
				getSupportFragmentManager().popBackStack();
				for (Fragment fragment : getSupportFragmentManager().getFragments()) {
					if (fragment instanceof PlayerFragment || fragment == null) {
						continue;
					}

					FragmentManager manager = getSupportFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
				}

				break;
			}
			case 13: {
				for (Fragment fragment : getSupportFragmentManager().getFragments()) {
					if (fragment instanceof PlayerFragment || fragment == null) {
						continue;
					}

					FragmentManager manager = getSupportFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
				}

				// This does nothing if currentFragmentName already names PlayerFragment, because
				// showFragment skips the fragment that is already current.
				showFragment(playerFragment, false);
				break;
			}
		}
	}

	/**
	 * An existing player-tagged fragment is reused, so recreation does not add a second player.
	 */
	public final void initContent(Bundle savedInstanceState) {
		if (playerFragment == null) {
			if (getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName()) == null) {
				playerFragment = new PlayerFragment();
			} else {
				playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
			}
		}

		// Runs only on a fresh start, since with saved state the fragment manager restores the
		// fragments.
		if (savedInstanceState == null) {
			String optionsBase64 = prefs.getString("OPTIONS", null);
			// A missing or unreadable string yields null, which leads to default Options being
			// built and saved.
			Options options = (Options) GeneralUtils.deserializeBase64OrDefault(optionsBase64, null);
			if (options == null) {
				options = new Options();
				// On API 30 and above, the external files directories are scanned for the first
				// one whose path contains either storage fragment and that exists or can be
				// created. That directory becomes the cache folder, with a display label.
				if (Build.VERSION.SDK_INT >= 30) {
					File maxSdFile = null;
					File[] files = ContextCompat.getExternalFilesDirs(this, "");
					// The returned array can hold null entries for volumes that are not available,
					// and these are skipped.
					for (File file : files) {
						if (file != null && (file.getAbsolutePath().contains("storage/emulated/0") || file.getAbsolutePath().contains("storage/sdcard/Android"))) {
							if (file.exists() || file.mkdirs()) {
								maxSdFile = file;
								break;
							}
						}
					}

					if (maxSdFile != null) {
						options.setCacheFolder("Internal SD Card/.../files/", maxSdFile.getAbsolutePath());
					}
				}

				// commit writes synchronously, so the defaults are stored before the site check
				// below.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("OPTIONS", GeneralUtils.serializeToBase64(options));

				editor.commit();
			}

			// With no valid site, posting event 1 reaches onEvent and replaces the container with
			// the options pager, and the player is not shown.
			if (options.getSite() == null || !options.getSite().isValidSite()) {
				Toast.makeText(this, R.string.enter_right_site, Toast.LENGTH_SHORT).show();
				EventSender.send(1, null, EventBus.getDefault());
			} else {
				// Options saved by another version get reset torrent settings
				if (options.getTrueVersionUID() != 19) {
					// Stamping 19 makes this reset run once per stored copy. The write also
					// removes the "torrent_downloads" key.
					options.setTrueVersionUID(19);

					options.setTorrentHttpsRedirection(true);
					options.setTorrentsWebserverAutoPort(true);
					options.setTorrentsWebserverPortManual(2020);

					options.setDisconnectFromTorrent(true);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("OPTIONS", GeneralUtils.serializeToBase64(options));
					editor.remove("torrent_downloads");

					editor.commit();
				}

				// Shown without a back stack entry, so the player is the base screen.
				showFragment(playerFragment, false);
			}
		}

		// Runs even with saved state. ACTION_VIEW only stores the resolved item on the player
		// without opening it, and "start_in_background" sends the task behind other tasks.
		if (getIntent() != null && getIntent().getAction() != null) {
			switch (getIntent().getAction()) {
				case Intent.ACTION_VIEW: {
					if (getIntent().getData() != null) {
						playerFragment.playlistItem = new PlaylistItem(MediaUtils.resolveUri(getApplicationContext(), getIntent().getData()));
					}
				}
				break;
				case "start_in_background": {
					moveTaskToBack(true);
				}
			}
		}
	}

	/**
	 * A view intent is played at once, but only when the player is attached; otherwise it is
	 * ignored.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null && intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_VIEW))) {
			if (intent.getData() != null && playerFragment != null && playerFragment.isAdded()) {
				playerFragment.playlistItem = new PlaylistItem(MediaUtils.resolveUri(getApplicationContext(), intent.getData()));
				playerFragment.openPlaylistItem();
			}
		}
	}

	/**
	 * The class name is used as the tag so that findFragmentByTag and currentFragmentName
	 * comparisons match. When the fragment is already current, nothing is committed; for example,
	 * a second event 1 while the pager is on top builds a new pager that is never added.
	 * commitAllowingStateLoss lets event-driven calls commit after the state has been saved.
	 */
	public final void showFragment(Fragment fragment, boolean backstack) {

		String tag = fragment.getClass().getName();
		if (!tag.equals(currentFragmentName)) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (backstack) {
				transaction.add(R.id.main, fragment, tag);
				transaction.addToBackStack(tag);
			} else {
				transaction.replace(R.id.main, fragment, tag);
			}
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * The branch order matters. Listed screens pop one entry, the options pager pops and clears
	 * non-player fragments as event 0 does, and visible player controls are hidden. After that,
	 * confirmExit finishes through the default handler, and otherwise the task is backgrounded
	 * unless the screen is locked, in which case nothing happens.
	 */
	@Override
	public void onBackPressed() {

		if (EditPlaylistsFragment.class.getName().equals(currentFragmentName)
				|| SiteEditorFragment.class.getName().equals(currentFragmentName)
				|| TorrentsManagementFragment.class.getName().equals(currentFragmentName)
				|| RemoteSettingsFragment.class.getName().equals(currentFragmentName)
				|| RemoteControlFragment.class.getName().equals(currentFragmentName)
				|| SharedPlaylistsFragment.class.getName().equals(currentFragmentName)
				|| AdminSharedPlaylistsFragment.class.getName().equals(currentFragmentName)
				|| HiddenPlaylistsFragment.class.getName().equals(currentFragmentName)
				|| CreateTorrentFragment.class.getName().equals(currentFragmentName)
				|| EditQueueFragment.class.getName().equals(currentFragmentName)
				|| HistoryFragment.class.getName().equals(currentFragmentName)
				|| TorrentListFragment.class.getName().equals(currentFragmentName)
				|| CreateEditableTorrentFragment.class.getName().equals(currentFragmentName)
				|| EditTorrentFragment.class.getName().equals(currentFragmentName)
				|| TrackEditorFragment.class.getName().equals(currentFragmentName)) {
			getSupportFragmentManager().popBackStack();
		} else if (OptionsPagerFragment.class.getName().equals(currentFragmentName)) {
			getSupportFragmentManager().popBackStack();
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof PlayerFragment || fragment == null) {
					continue;
				}

				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(fragment);
				transaction.commit();
			}
		} else if (playerVisible
				&& (PlayerFragment.class.getName().equals(currentFragmentName) || currentFragmentName == null)
				&& playerFragment.controlsPanel.getVisibility() == View.VISIBLE) {

			playerFragment.hideControlsPanel();
		} else if (confirmExit) {
			super.onBackPressed();
		} else if (!playerFragment.screenLocked) {
			moveTaskToBack(true);
		}
	}

	/**
	 * D-pad left and right go to default handling whenever an overlay is current. On the player
	 * they follow this priority: menu or search focus, the controls panel, the playlist, an open
	 * drawer, and otherwise a seek.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				if (currentFragmentName != null) {
					return super.onKeyDown(keyCode, event);
				}
				if (!playerFragment.menuFocused && !playerFragment.searchFocused) {
					if (playerFragment.controlsPanel.getVisibility() == View.VISIBLE) {
						View currentFocus = playerFragment.getActivity().getCurrentFocus();
						// focusSearch returns null at an edge, so focus falls back to the side
						// view when it is visible and otherwise to the default view.
						View nextView = currentFocus == null ? null : currentFocus.focusSearch(View.FOCUS_LEFT);
						if (nextView == null) {
							if (playerFragment.leftFocusView.getVisibility() == View.VISIBLE) {
								playerFragment.leftFocusView.requestFocus();
							} else {
								playerFragment.defaultFocusView.requestFocus();
							}
						} else {
							nextView.requestFocus();
						}
					} else if (playerFragment.playlistView.getVisibility() == View.VISIBLE) {
						if (playerFragment.getActivity() == null || playerFragment.getActivity().getCurrentFocus() == playerFragment.playlistView) {
							// Jump back by a twentieth of the list
							int selectedItemPosition = playerFragment.playlistView.getSelectedItemPosition();
							// A position below zero means nothing is selected, so the first
							// visible row is used. For example, with 200 items and row 50
							// selected, the step is 200 / 20 = 10 and row 40 is selected; a result
							// at or below zero posts PlaybackTask with 0 instead. Lists under 20
							// items step by 0.
							if (selectedItemPosition < 0) {
								selectedItemPosition = playerFragment.playlistView.getFirstVisiblePosition();
							}
							selectedItemPosition -= playerFragment.playlistAdapter.getCount() / 20;
							if (selectedItemPosition > 0) {
								playerFragment.playlistView.post(new SelectionRunnable(playerFragment, selectedItemPosition, 0));
							} else {
								playerFragment.playlistView.post(new PlaybackTask(playerFragment, 0));
							}
						} else {
							// When focus is elsewhere, the first press only closes the drawer and
							// focuses the playlist, without jumping.
							if (playerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
								playerFragment.drawerLayout.closeDrawer(Gravity.START);
							}
							playerFragment.playlistView.requestFocus();
						}
					} else if (playerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
						playerFragment.drawerLayout.closeDrawer(Gravity.START);
						playerFragment.contentView.requestFocus();
					} else {
						// Each press shows the overlay and reschedules its hiding for 3000 ms
						// after that press, so repeated presses keep it visible.
						playerFragment.seekOverlay.setVisibility(View.VISIBLE);
						playerFragment.seekIndicator.post(playerFragment.updateSeekIndicator);
						playerFragment.seekBackward();
						playerFragment.seekHandler.removeCallbacks(playerFragment.hideSeekOverlay);
						playerFragment.seekHandler.postDelayed(playerFragment.hideSeekOverlay, 3000);
					}
				} else {
					if (playerFragment.getActivity() != null) {
						View currentFocus = playerFragment.getActivity().getCurrentFocus();
						View nextView = currentFocus == null ? null : currentFocus.focusSearch(View.FOCUS_LEFT);
						if (nextView != null) {
							nextView.requestFocus();
						}
					}
				}

				return true;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if (currentFragmentName != null) {
					return super.onKeyDown(keyCode, event);
				}
				if (!playerFragment.menuFocused && !playerFragment.searchFocused) {
					if (playerFragment.controlsPanel.getVisibility() == View.VISIBLE) {
						View currentFocus = playerFragment.getActivity().getCurrentFocus();
						View nextView = currentFocus == null ? null : currentFocus.focusSearch(View.FOCUS_RIGHT);
						if (nextView == null) {
							if (playerFragment.rightFocusView.getVisibility() == View.VISIBLE) {
								playerFragment.rightFocusView.requestFocus();
							} else {
								playerFragment.defaultFocusView.requestFocus();
							}
						} else {
							nextView.requestFocus();
						}
					} else if (playerFragment.playlistView.getVisibility() == View.VISIBLE) {
						if (playerFragment.getActivity() == null || playerFragment.getActivity().getCurrentFocus() == playerFragment.playlistView) {
							// Jump forward by a twentieth of the list
							int selectedItemPosition = playerFragment.playlistView.getSelectedItemPosition();
							// With no selection the last visible row is used. For example, with
							// 200 items and row 195 visible, 195 + 10 = 205 is not below 200, so
							// PlaybackTask with 15 is posted instead of a selection.
							if (selectedItemPosition < 0) {
								selectedItemPosition = playerFragment.playlistView.getLastVisiblePosition();
							}
							selectedItemPosition += playerFragment.playlistAdapter.getCount() / 20;
							if (selectedItemPosition < playerFragment.playlistAdapter.getCount()) {
								playerFragment.playlistView.post(new SelectionRunnable(playerFragment, selectedItemPosition, 1));
							} else {
								playerFragment.playlistView.post(new PlaybackTask(playerFragment, 15));
							}
						} else {
							if (playerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
								playerFragment.drawerLayout.closeDrawer(Gravity.START);
							}
							playerFragment.playlistView.requestFocus();
						}
					} else if (playerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
						playerFragment.drawerLayout.closeDrawer(Gravity.START);
						playerFragment.contentView.requestFocus();
					} else {
						playerFragment.seekOverlay.setVisibility(View.VISIBLE);
						playerFragment.seekIndicator.post(playerFragment.updateSeekIndicator);
						playerFragment.seekForward();
						playerFragment.seekHandler.removeCallbacks(playerFragment.hideSeekOverlay);
						playerFragment.seekHandler.postDelayed(playerFragment.hideSeekOverlay, 3000);
					}
				} else {
					if (playerFragment.getActivity() != null) {
						View currentFocus = playerFragment.getActivity().getCurrentFocus();
						View nextView = currentFocus == null ? null : currentFocus.focusSearch(View.FOCUS_RIGHT);
						if (nextView != null) {
							nextView.requestFocus();
						}
					}
				}

				return true;
			}
			// The channel keys act only on the player screen but are always consumed.
			case KeyEvent.KEYCODE_CHANNEL_UP: {
				if (currentFragmentName == null) {
					playerFragment.onChannelUp();
				}
				return true;
			}
			case KeyEvent.KEYCODE_CHANNEL_DOWN: {
				if (currentFragmentName == null) {
					playerFragment.onChannelDown();
				}
				return true;
			}
			// Digit 0 finishes the activity from any screen.
			case KeyEvent.KEYCODE_0: {
				finish();
				return true;
			}
			// Each of the digits 1 to 4 shares a case with a color key and so behaves identically.
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_PROG_GREEN: {
				if (currentFragmentName == null) {
					playerFragment.onGreenKey();
				}
				return true;
			}
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_PROG_YELLOW: {
				// Yellow is also ignored while the screen is locked.
				if (playerFragment != null && !playerFragment.screenLocked && currentFragmentName == null) {
					playerFragment.onYellowKey();
				}

				return true;
			}
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_PROG_BLUE: {
				// Blue posts event 28 from any screen.
				EventSender.send(28, null, EventBus.getDefault());
				return true;
			}
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_PROG_RED: {
				if (currentFragmentName == null) {
					playerFragment.onRedKey();
				}
				return true;
			}
			// Digits 5 to 9 are consumed with no action and never reach the default handler.
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9: {
				return true;
			}
			// Menu is swallowed only while the screen is locked; otherwise it breaks out to the
			// default handling.
			case KeyEvent.KEYCODE_MENU: {
				if (playerFragment.screenLocked) {
					return true;
				}
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
