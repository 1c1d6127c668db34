package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.media.library.R;
import com.media.library.models.PlaylistItem;

import java.util.ArrayList;

import player.VideoPlayer;

/**
 * The main screen. For now it holds what MainActivity and the settings use: the item to open, the
 * panels and focus views the D-pad moves between, the seek overlay and the key handlers. Listing
 * and playing a site's media is added by the main screen issue.
 */
public class PlayerFragment extends BaseFragment {

	public static final int INITIAL_STATE = 0;

	/** The item MainActivity hands over from a VIEW intent; openPlaylistItem opens it. */
	public PlaylistItem playlistItem;

	// d0: the screen is locked; m0 and p0: a menu or the search field has the D-pad, so the arrow
	// keys only move the focus.
	public boolean d0, m0, p0;

	// The playing side: the list being played, the item playing and its index in the list, the
	// player view of the engine the settings choose (created on first use), and its controls.
	public final ArrayList<PlaylistItem> playlistItems = new ArrayList<>();
	public PlaylistItem currentItem;
	public int itemNumber = -1;
	public VideoPlayer videoView;
	public PlaybackHandler playbackHandler;
	public ImageButton playPauseButton;
	public Drawable playDrawable, pauseDrawable;
	public View bufferingView;
	public int videoWidth, videoHeight;

	public DrawerLayout drawerLayout;
	public View contentView;
	public View controlsPanel;
	public View leftFocusView, rightFocusView, defaultFocusView;
	public ListView playlistView;
	public BaseAdapter playlistAdapter;
	public TextView titleView;

	public View seekOverlay;
	public TextView seekIndicator;
	public final Handler seekHandler = new Handler(Looper.getMainLooper());
	/** Milliseconds the pending seek moves, negative backwards; shown by the seek indicator. */
	public int seekOffset;

	public final Runnable updateSeekIndicator = new Runnable() {
		@Override
		public void run() {
			seekIndicator.setText((seekOffset < 0 ? "-" : "+") + Math.abs(seekOffset) / 1000 + " s");
		}
	};

	public final Runnable hideSeekOverlay = new Runnable() {
		@Override
		public void run() {
			seekOverlay.setVisibility(View.GONE);
			seekOffset = 0;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_player, container, false);
			drawerLayout = findChildView(R.id.dlPlayer);
			contentView = findChildView(R.id.flContent);
			controlsPanel = findChildView(R.id.llControls);
			leftFocusView = findChildView(R.id.ibPrevious);
			rightFocusView = findChildView(R.id.ibNext);
			defaultFocusView = findChildView(R.id.ibPlayPause);
			playlistView = findChildView(R.id.lvPlaylist);
			titleView = findChildView(R.id.tvTitle);
			seekOverlay = findChildView(R.id.rlSeekOverlay);
			seekIndicator = findChildView(R.id.tvSeekIndicator);
			playPauseButton = findChildView(R.id.ibPlayPause);
			bufferingView = findChildView(R.id.pbBuffering);
			playDrawable = getResources().getDrawable(R.drawable.play);
			pauseDrawable = getResources().getDrawable(R.drawable.pause);
			playbackHandler = new PlaybackHandler(this);
			services.vibrator = getActivity().getSystemService(android.content.Context.VIBRATOR_SERVICE);

			loadOptions();
			startBackgroundParts(inflater);
			if (options.getSite() != null) {
				titleView.setText(options.getSite().getName());
			}
		}
		return rootView;
	}

	/**
	 * Opens playlistItem (from a VIEW intent): it is added to the list and played.
	 */
	public void openPlaylistItem() {
		playlistItems.add(playlistItem);
		playIndex(playlistItems.size() - 1);
	}

	/** Plays the item at index of playlistItems. */
	public void playIndex(int index) {
		itemNumber = index;
		playItem(playlistItems.get(index), 0, false);
	}

	/** Opens item in the chosen engine at seekTo (else the item's own start time). */
	public void playItem(PlaylistItem item, int seekTo, boolean hls) {
		currentItem = item;
		VideoPlayer player = getVideoView();
		player.reset();
		player.open(item.getPath(), seekTo > 0 ? seekTo : item.getStartTime(), hls, 0);
		updateSession(item);
	}

	/**
	 * The player view of the engine the settings name (0 classic MediaPlayer, 1 ExoPlayer, 2 VLC),
	 * inflated from its stub on first use, so only the chosen engine's classes are loaded.
	 */
	public VideoPlayer getVideoView() {
		if (videoView == null) {
			int stub;
			switch (options.getTypePlayer()) {
				case 0:
					stub = R.id.vsPlayerClassic;
					break;
				case 1:
					stub = R.id.vsPlayerExo;
					break;
				default:
					stub = R.id.vsPlayerVlc;
			}
			videoView = (VideoPlayer) ((ViewStub) findChildView(stub)).inflate();
			videoView.setPlayPauseListener(playbackHandler);
			videoView.setOnSeekCompleteListener(playbackHandler);
			videoView.setOnVideoSizeChangedListener(playbackHandler);
			videoView.setup(options.isAudioPassthrough(), options.isSpatialAudio(), options.isOpenSlEs(), false);
		}
		return videoView;
	}

	public void setBuffering(boolean buffering) {
		bufferingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
	}

	public void hideControlsPanel() {
		controlsPanel.setVisibility(View.GONE);
		contentView.requestFocus();
	}

	public void seekForward() {
		seekOffset += options.getForwardMillis();
	}

	public void seekBackward() {
		seekOffset -= options.getRewindMillis();
	}

	// The TV keys. What they do on the playing screen is the main screen issue's part.
	public void onChannelUp() {
	}

	public void onChannelDown() {
	}

	public void onGreenKey() {
	}

	public void onYellowKey() {
	}

	public void onRedKey() {
	}

	// The queue, history and playlist screens' side (issues 7 and 8).
	/** Entries that play before the list goes on; EditQueueFragment shows and edits them. */
	public final app.model.PlaylistQueue queue = new app.model.PlaylistQueue();
	public HistoryFragment historyFragment;
	public EditQueueFragment editorFragment;
	/** The playlist file the list was opened from; the "add to playlist" pickers leave it out. */
	public String playlistPath;
	public boolean publishDisabled;
	public final Handler handler = new Handler(Looper.getMainLooper());
	/** Playlist loads (PlaylistLoader) still running, and whether one is. */
	public int pendingLoads;
	public boolean loading;
	public TextView logViewText;
	public boolean dialogShown;
	/** Files being joined or downloaded into the cache, and the last notification number given. */
	public final app.model.ChoiceList downloadHandler = new app.model.ChoiceList();
	public int taskCounter;
	public final Services services = new Services();
	public final PlayerCallback playerCallback = new PlayerCallback();
	public final PlayerNavigator playlistsCallback = new PlayerNavigator();

	/** System services the screens share: the vibrator gives the short swipe feedback. */
	public static final class Services {
		public Object vibrator;
	}

	/** Opens the queue screen over the player. */
	public void showQueueControl() {
		editorFragment = new EditQueueFragment(queue, playerCallback, true, options.getCacheFolderPath());
		String name = EditQueueFragment.class.getName();
		getParentFragmentManager().beginTransaction().add(R.id.main, editorFragment, name).addToBackStack(name).commit();
	}

	/** Asks a remote device (its RemoteServer) to play item (type 2) or to queue it (type 3). */
	public void sendToDevice(final com.media.library.models.RemoteDevice device, final PlaylistItem item, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				java.net.Socket socket = new java.net.Socket();
				try {
					socket.connect(new java.net.InetSocketAddress(device.getIp(), 8082), 3000);
					java.io.OutputStream os = socket.getOutputStream();
					os.write(app.util.GeneralUtils.serialize(new com.media.library.models.RemoteMessage(type, app.util.GeneralUtils.serialize(item))));
					os.flush();
					socket.shutdownOutput();
				} catch (Exception ignored) {
				} finally {
					try {
						socket.close();
					} catch (Exception ignored) {
					}
				}
			}
		}).start();
	}

	/**
	 * The main screen as the queue and history screens hold it (their callbacks): they reach the
	 * screen through owner and report what they changed.
	 */
	public final class PlayerCallback implements app.listener.QueueCallbacks, app.listeners.PlaylistCallbacks {
		public final PlayerFragment owner = PlayerFragment.this;

		public PlayerFragment getOwner() {
			return owner;
		}

		/** Plays item, or with openWith hands it to an app the user picks. */
		public void openItem(PlaylistItem item, boolean openWith) {
			if (openWith) {
				String path = item.getPath();
				String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
				android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(path.startsWith("/") ? android.net.Uri.fromFile(new java.io.File(path)) : android.net.Uri.parse(path),
						app.media.MediaTypes.VIDEO_EXTENSIONS.contains(extension) ? "video/*" : "audio/*");
				startActivity(android.content.Intent.createChooser(intent, getString(R.string.open_with)));
			} else {
				playItem(item, 0, false);
			}
		}

		/** A queue entry was clicked: it is played. */
		public void onItemSelected(PlaylistItem item) {
			openItem(item, false);
		}

		/**
		 * The cached file of path was deleted (or found missing): the list's items with that path
		 * take the new cached state, and with refresh the list is redrawn.
		 */
		public void updateItemState(String path, boolean refresh, boolean cached) {
			for (PlaylistItem item : playlistItems) {
				if (item.getPath().equals(path)) {
					item.setDownloaded(cached);
					item.setChunked(cached);
				}
			}
			if (refresh) {
				playlistAdapter.notifyDataSetChanged();
			}
		}

		/** A queue entry was moved: the list redraws its queue marks. */
		@Override
		public void onQueueChanged() {
			playlistAdapter.notifyDataSetChanged();
		}

		/** A queue entry was swiped away; an emptied queue screen shows its empty state. */
		public void onItemRemoved() {
			playlistAdapter.notifyDataSetChanged();
			if (editorFragment != null && queue.isEmpty()) {
				editorFragment.updateEmptyState();
			}
		}

		public void onPlaylistCleared() {
			playlistAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The publish host of the playlist screens. Shared playlists travel through the torrent
	 * session (DHT); while the screen has none, each request says so and ends unsuccessful.
	 */
	public final class PlayerNavigator implements app.callback.DownloadTask {
		public final PlayerFragment fragment = PlayerFragment.this;

		@Override
		public void publish(ArrayList<java.io.File> playlists, app.callback.ActionListener2 listener, boolean overwrite, ArrayList<String> blackList, ArrayList<String> whiteList) {
			withoutTorrents(listener);
		}

		@Override
		public void load(ArrayList<java.io.File> playlists, app.callback.ActionListener2 listener, boolean overwrite, ArrayList<String> blackList, ArrayList<String> whiteList) {
			withoutTorrents(listener);
		}

		@Override
		public void requestPlaylists(app.callback.ActionListener2 listener) {
			withoutTorrents(listener);
		}

		private void withoutTorrents(app.callback.ActionListener2 listener) {
			handler.post(new ToastRunnable(this, 1));
			listener.onComplete(false);
		}
	}

	// The remote control and background side (issues 11 and 15): the RemoteServer other devices
	// send commands to (and its socket), the known devices, the media session that PlayerService
	// mirrors in its notification, the headset receiver, and the volume / brightness panel that
	// the remote steps show. Events from the notification buttons (Notifications service): 2
	// previous, 3 next, 5 play/pause, 6 exit; from HeadsetReceiver: 17 unplugged, 18 plugged;
	// 34 the device list changed.
	public java.net.ServerSocket serverSocket;
	public Thread remoteServer;
	public ArrayList<com.media.library.models.RemoteDevice> remoteDevices = new ArrayList<>();
	public android.support.v4.media.session.MediaSessionCompat mediaSession;
	public app.media.HeadsetReceiver headsetReceiver;
	public boolean pausedByHeadset;
	public AudioHelper audioHelper;
	public int maxVolume;
	/** 0: the adjust panel is hidden, 1: it shows the volume, 2: the brightness. */
	public int adjustMode;
	public View adjustPanel;
	public TextView adjustTitle, adjustValue;
	public android.widget.ProgressBar adjustProgress;

	/** Runs once with the screen's view: everything above is set up and started here. */
	public void startBackgroundParts(LayoutInflater inflater) {
		remoteDevices = (ArrayList<com.media.library.models.RemoteDevice>) SitesCodec.parseSites(prefs.getString("remote_devices", null));
		audioHelper = new AudioHelper(requireContext());
		maxVolume = ((android.media.AudioManager) audioHelper.manager).getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
		adjustPanel = inflater.inflate(R.layout.adjust_panel, (ViewGroup) contentView, false);
		((ViewGroup) contentView).addView(adjustPanel);
		adjustTitle = adjustPanel.findViewById(R.id.tvAdjustTitle);
		adjustValue = adjustPanel.findViewById(R.id.tvAdjustValue);
		adjustProgress = adjustPanel.findViewById(R.id.pbAdjust);

		mediaSession = new android.support.v4.media.session.MediaSessionCompat(requireContext(), "PlayerFragment");
		mediaSession.setCallback(new android.support.v4.media.session.MediaSessionCompat.Callback() {
			@Override
			public void onPlay() {
				onBackgroundEvent(new app.model.Tagged(5, null));
			}

			@Override
			public void onPause() {
				pausePlayback(true);
			}

			@Override
			public void onSkipToNext() {
				onBackgroundEvent(new app.model.Tagged(3, null));
			}

			@Override
			public void onSkipToPrevious() {
				onBackgroundEvent(new app.model.Tagged(2, null));
			}

			@Override
			public void onStop() {
				onBackgroundEvent(new app.model.Tagged(6, null));
			}
		});
		mediaSession.setActive(true);
		android.content.Intent service = new android.content.Intent(requireContext(), com.media.library.services.PlayerService.class);
		service.putExtra("MEDIA_TOKEN", mediaSession.getSessionToken());
		androidx.core.content.ContextCompat.startForegroundService(requireContext(), service);

		headsetReceiver = new app.media.HeadsetReceiver(android.bluetooth.BluetoothAdapter.getDefaultAdapter());
		android.content.IntentFilter filter = new android.content.IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
		if (headsetReceiver.adapter != null) {
			filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
			filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
		}
		requireContext().registerReceiver(headsetReceiver, filter);

		if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
			org.greenrobot.eventbus.EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (remoteServer != null) {
			remoteServer.interrupt();
			remoteServer = null;
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (java.io.IOException ignored) {
			}
		}
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		if (headsetReceiver != null) {
			getActivity().unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
		if (mediaSession != null) {
			mediaSession.release();
			mediaSession = null;
		}
	}

	@org.greenrobot.eventbus.Subscribe
	public void onBackgroundEvent(app.model.Tagged event) {
		switch (event.id) {
			case 2:
				if (itemNumber > 0) {
					playIndex(itemNumber - 1);
				}
				break;
			case 3:
				if (itemNumber + 1 < playlistItems.size()) {
					playIndex(itemNumber + 1);
				}
				break;
			case 5:
				if (videoView != null) {
					if (videoView.isPlaying()) {
						pausePlayback(true);
					} else {
						videoView.start();
						updateSessionState(true);
					}
				}
				break;
			case 6:
				if (videoView != null) {
					videoView.reset();
				}
				updateSessionState(false);
				requireContext().stopService(new android.content.Intent(requireContext(), com.media.library.services.PlayerService.class));
				break;
			case 17:
				if (videoView != null && videoView.isPlaying()) {
					pausedByHeadset = true;
					pausePlayback(false);
				}
				break;
			case 18:
				if (pausedByHeadset && videoView != null) {
					pausedByHeadset = false;
					videoView.start();
					updateSessionState(true);
				}
				break;
			case 34:
				remoteDevices = (ArrayList<com.media.library.models.RemoteDevice>) event.value;
				break;
		}
	}

	/** Pauses the player; byUser tells a pause asked for (remote, notification) from one forced on it. */
	public void pausePlayback(boolean byUser) {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
		updateSessionState(false);
	}

	/** Hands the playing item's title and the play state to the media session (PlayerService shows them). */
	public void updateSession(PlaylistItem item) {
		if (mediaSession != null) {
			mediaSession.setMetadata(new android.support.v4.media.MediaMetadataCompat.Builder()
					.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE, item.getName())
					.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, item.getCover())
					.build());
			updateSessionState(true);
		}
	}

	public void updateSessionState(boolean playing) {
		if (mediaSession != null) {
			mediaSession.setPlaybackState(new android.support.v4.media.session.PlaybackStateCompat.Builder()
					.setActions(android.support.v4.media.session.PlaybackStateCompat.ACTION_PLAY_PAUSE | android.support.v4.media.session.PlaybackStateCompat.ACTION_SKIP_TO_NEXT
							| android.support.v4.media.session.PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | android.support.v4.media.session.PlaybackStateCompat.ACTION_STOP)
					.setState(playing ? android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING : android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED, 0, 1f)
					.build());
		}
	}

	/** Moves the list's selection one row up (the remote's list navigation). */
	public void selectPrevious() {
		int position = playlistView.getSelectedItemPosition();
		if (position > 0) {
			playlistView.setSelection(position - 1);
		}
	}

	/** Moves the list's selection one row down. */
	public void selectNext() {
		int position = playlistView.getSelectedItemPosition();
		if (position + 1 < playlistView.getCount()) {
			playlistView.setSelection(position + 1);
		}
	}

	/** Steps the window's brightness by a tenth and shows it on the adjust panel. */
	public static void changeBrightness(PlayerFragment fragment, int step) {
		android.view.WindowManager.LayoutParams params = fragment.requireActivity().getWindow().getAttributes();
		float brightness = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
		brightness = Math.max(0.01f, Math.min(1f, brightness + step * 0.1f));
		params.screenBrightness = brightness;
		fragment.requireActivity().getWindow().setAttributes(params);
		int percent = Math.round(brightness * 100);
		fragment.adjustProgress.setProgress(percent);
		fragment.adjustValue.setText(percent + "%");
	}

	public static void hideAdjustPanel(PlayerFragment fragment) {
		fragment.adjustPanel.setVisibility(View.GONE);
		fragment.adjustMode = 0;
	}

	// The screen's parts as RemoteServer reaches them.
	public static void setServerSocket(PlayerFragment fragment, java.net.ServerSocket socket) {
		fragment.serverSocket = socket;
	}

	public static java.net.ServerSocket getServerSocket(PlayerFragment fragment) {
		return fragment.serverSocket;
	}

	/** What this device answers to a remote's hello (type 1): its name from the remote settings. */
	public static String getRemoteState(PlayerFragment fragment) {
		return fragment.prefs.getString("device_name", android.os.Build.MODEL);
	}

	public static void setCurrentItem(PlayerFragment fragment, PlaylistItem item) {
		fragment.playlistItem = item;
	}

	public static PlaylistItem getCurrentItem(PlayerFragment fragment) {
		return fragment.playlistItem;
	}

	public static com.media.library.models.Options getCacheSettings(PlayerFragment fragment) {
		return fragment.options;
	}

	public static app.model.ChoiceList getChoiceList(PlayerFragment fragment) {
		return fragment.downloadHandler;
	}

	public static Handler getUiHandler(PlayerFragment fragment) {
		return fragment.handler;
	}

	public static app.model.PlaylistQueue getQueue(PlayerFragment fragment) {
		return fragment.queue;
	}

	public static ArrayList<PlaylistItem> getPlaylist(PlayerFragment fragment) {
		return fragment.playlistItems;
	}

	public static ListView getListView(PlayerFragment fragment) {
		return fragment.playlistView;
	}

	public static VideoPlayer getPlayer(PlayerFragment fragment) {
		return fragment.getVideoView();
	}
}
