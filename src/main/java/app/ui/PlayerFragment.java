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
 * The main screen: the item to open, the panels and focus views the D-pad moves between, the seek
 * overlay and the key handlers, and the listing and playing of a site's media.
 */
public class PlayerFragment extends BaseFragment implements listeners.SwipeCallback {

	public static final int INITIAL_STATE = 0;

	/** The item MainActivity hands over from a VIEW intent; openPlaylistItem opens it. */
	public PlaylistItem playlistItem;

	// A menu or the search field has the D-pad, so the arrow keys only move the focus.
	// (The screen lock that MainActivity's keys read is screenLocked, set by the lock button.)
	public boolean menuFocused, searchFocused;

	// The playing side: the list being played, the item playing and its index in the list, the
	// player view of the engine the settings choose (created on first use), and its controls.
	public final ArrayList<PlaylistItem> playlistItems = new ArrayList<>();
	public PlaylistItem currentItem;
	public int currentIndex = -1;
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
	public com.media.library.customViews.PlayListView playlistView;
	public app.playlist.PlaylistItemAdapter playlistAdapter;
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

	/** The overlay hides 3 s after the last seek step: the player seeks by the offset from its position. */
	public final Runnable hideSeekOverlay = new Runnable() {
		@Override
		public void run() {
			seekOverlay.setVisibility(View.GONE);
			if (videoView != null && seekOffset != 0) {
				videoView.seekTo(Math.max(0, videoView.getCurrentPosition() + seekOffset));
			}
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
			titleView.setOnLongClickListener(new SiteLongClickListener());
			seekOverlay = findChildView(R.id.rlSeekOverlay);
			seekIndicator = findChildView(R.id.tvSeekIndicator);
			playPauseButton = findChildView(R.id.ibPlayPause);
			bufferingView = findChildView(R.id.pbBuffering);
			playDrawable = getResources().getDrawable(R.drawable.play);
			pauseDrawable = getResources().getDrawable(R.drawable.pause);
			playbackHandler = new PlaybackHandler(this);
			services.vibrator = getActivity().getSystemService(android.content.Context.VIBRATOR_SERVICE);

			loadOptions();
			((com.media.library.activities.MainActivity) getActivity()).confirmExit = options.isBackExit();
			startBackgroundParts(inflater);
			startPlayingSide(inflater);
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
		currentIndex = index;
		playItem(playlistItems.get(index), 0, false);
	}

	/**
	 * Opens item in the chosen engine at seekTo (else the item's own start time). fromItemMenu is
	 * true only for the item menu's Play; it opens the item as every other play does.
	 */
	public void playItem(PlaylistItem item, int seekTo, boolean fromItemMenu) {
		recordHistory();
		historyRecorded = null;
		savePosition();
		currentItem = item;
		VideoPlayer player = getVideoView();
		player.reset();
		// With save position on, an item left before its end resumes where it was (onCompletion drops the entry).
		if (seekTo <= 0 && options.isSavePosition() && findSavedPosition(item.getPath()) != null) {
			seekTo = findSavedPosition(item.getPath()).getPosition();
		}
		// Remote media (HTTP(S), FTP, SMB, Mega) plays through the local server on 127.0.0.1, which
		// streams it into the cache folder; local files are opened as they are.
		String path = item.getPath();
		if (torrentStreamer != null) {
			torrentStreamer.stop();
		}
		if (path.matches("(?is)(https?|ftp|smb)://.*")) {
			if (torrentStreamer == null) {
				torrentStreamer = new app.proxy.TorrentStreamer();
			}
			torrentStreamer.port = options.getStreamPort();
			boolean ftp = path.toLowerCase().startsWith("ftp://");
			final String url = path;
			// The range downloads tell when the cache file can't be written, and when the file is whole
			// in the cache (event 25: its items show it, and the preload option fetches the next one).
			DownloadCallback callback = new DownloadCallback() {
				@Override
				public void onFailure() {
					handler.post(() -> setPlaybackState(7));
				}

				@Override
				public void onFinished(android.net.Uri uri) {
					org.greenrobot.eventbus.EventBus.getDefault().post(new app.model.Tagged(25, new app.model.ChunkRequest(url, true)));
				}
			};
			app.model.MediaSource source = new app.model.MediaSource(options.getStreamPort(), options.getCacheFolderPath(), path,
					options.isToFreeSpace(), options.getSizeCache(), options.getNumCache(), callback, options.isDeleteTempFiles(), null, null,
					options.isFtpSupportMode(), downloadHandler, options.isForcedStreaming(), options.getStreamMinFileSize(),
					ftp ? options.getLoginFtp() : options.getLoginSMB(), ftp ? options.getPasFtp() : options.getPassSMB(), options.getDomainSmb(),
					options.getSecretMega(), options.getNumbersMega(), options.getLoginMega(), options.getPassMega(),
					options.isCutFile(), options.getCutFileSize(), options.isJoinChunks(), options.isCheckSize());
			// A torrent's file (https://torrent/ items) streams in TorrentStreamer's torrent mode off the main
			// thread: a torrent the session holds (one whose data lies at its save path joins it and is checked
			// first) is reused (paused mode). The player opens the local URL once the file's pieces are there
			// (FileReadyTask, or PlaylistSeekTask from the stream's alert handler).
			if (source.torrentFile != null) {
				final String hash = source.torrentFile.getInfoHash();
				source.session = searchHost;
				source.playlistEntry = new PlaylistEntry(this, source, true, item);
				source.applyTorrentInfo(new com.frostwire.jlibtorrent.swig.torrent_info(searchHost.torrentFile(hash).getAbsolutePath(), new com.frostwire.jlibtorrent.swig.error_code()));
				startSession();
				final boolean added = findTorrent(hash) == null && source.fileExists;
				if (added) {
					searchHost.openTorrent(hash);
				}
				final com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(hash);
				source.paused = th != null;
				if (th != null) {
					streamTorrent = new app.stream.PieceScheduler(hash, source.torrentFile.getNumFile());
					streamTorrent.handle = th;
				}
				final app.proxy.TorrentStreamer streamer = torrentStreamer;
				new Thread(() -> {
					for (int i = 0; added && i < 100 && th.is_valid() && !th.status().getIs_finished(); i++) {
						android.os.SystemClock.sleep(50);
					}
					streamer.startStreaming(source, getCacheList(this));
				}).start();
				updateSession(item);
				return;
			}
			torrentStreamer.startStreaming(source, getCacheList(this));
			path = source.localUrl;
		}
		player.open(path, seekTo > 0 ? seekTo : item.getStartTime(), false, 0);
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
			PlaylistController c = new PlaylistController(this, 0);
			// A stub inflated before (another kind was chosen since) gives its view under the stub's id.
			View view = findChildView(stub);
			videoView = (VideoPlayer) (view instanceof ViewStub ? ((ViewStub) view).inflate() : view);
			mediaPlayer = trackSelection = videoView;
			videoView.setOnPreparedListener(c);
			videoView.setOnCompletionListener(c);
			videoView.setOnErrorListener(c);
			videoView.setMetadataListener(c);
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
		showSeekOverlay();
	}

	public void seekBackward() {
		seekOffset -= options.getRewindMillis();
		showSeekOverlay();
	}

	/** A seek step (the D-pad's or the remote's) shows the overlay with the offset; it hides 3 s after the last step. */
	public void showSeekOverlay() {
		seekOverlay.setVisibility(View.VISIBLE);
		seekIndicator.post(updateSeekIndicator);
		seekHandler.removeCallbacks(hideSeekOverlay);
		seekHandler.postDelayed(hideSeekOverlay, 3000);
	}

	// The TV keys: channel up / down the next / previous item, green play / pause, yellow the main
	// menu, red stop (the blue key's event 28 shows or hides the list: onBackgroundEvent).
	public void onChannelUp() {
		nextTrack();
	}

	public void onChannelDown() {
		previousTrack();
	}

	public void onGreenKey() {
		togglePause();
	}

	public void onYellowKey() {
		showMenu();
	}

	public void onRedKey() {
		stopPlayback();
	}

	// The queue, history and playlist screens' side.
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
				// A local file goes through the app's FileProvider, as a file URI handed to another app is refused.
				intent.setDataAndType(path.startsWith("/") ? androidx.core.content.FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", new java.io.File(path)) : android.net.Uri.parse(path),
						app.media.MediaTypes.VIDEO_EXTENSIONS.contains(extension) ? "video/*" : "audio/*");
				intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
	 * session: a device's playlists lie in <cache>/playlists/shared/<ANDROID_ID>/, published as a
	 * torrent of that folder whose info hash is the DHT item under the device's key (made from its
	 * id, so the others can read it). Without torrents each request says so and ends unsuccessful.
	 */
	public final class PlayerNavigator implements app.callback.DownloadTask {
		public final PlayerFragment fragment = PlayerFragment.this;
		public static final String SALT = "playlists";

		@Override
		public void publish(final ArrayList<java.io.File> playlists, final app.callback.CompletionListener listener, boolean overwrite, ArrayList<String> blackList, ArrayList<String> whiteList) {
			if (!torrentsEnabled) {
				withoutTorrents(listener);
				return;
			}
			final String id = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			run(listener, () -> {
				java.io.File folder = new java.io.File(sharedFolder() + id);
				// with a list the folder holds just those playlists; without, as it is
				if (playlists != null) {
					searchHost.deleteAll(folder);
					folder.mkdirs();
					for (java.io.File playlist : playlists) {
						java.nio.file.Files.copy(playlist.toPath(), new java.io.File(folder, playlist.getName()).toPath());
					}
				}
				String hash = "";
				com.frostwire.jlibtorrent.swig.file_storage fs = new com.frostwire.jlibtorrent.swig.file_storage();
				com.frostwire.jlibtorrent.swig.libtorrent.add_files(fs, folder.getPath(), com.frostwire.jlibtorrent.swig.create_torrent.optimize_alignment);
				if (fs.num_files() > 0) {
					com.frostwire.jlibtorrent.swig.create_torrent ct = new com.frostwire.jlibtorrent.swig.create_torrent(fs, 16384, 0, com.frostwire.jlibtorrent.swig.create_torrent.optimize_alignment, -1);
					com.frostwire.jlibtorrent.swig.libtorrent.set_piece_hashes_ex(ct, sharedFolder(), new com.frostwire.jlibtorrent.swig.set_piece_hashes_listener(), new com.frostwire.jlibtorrent.swig.error_code());
					java.io.File file = searchHost.torrentFile(id);
					writeFile(file, com.frostwire.jlibtorrent.Vectors.byte_vector2bytes(ct.generate().bencode()));
					com.frostwire.jlibtorrent.swig.error_code ec = new com.frostwire.jlibtorrent.swig.error_code();
					com.frostwire.jlibtorrent.swig.torrent_info ti = new com.frostwire.jlibtorrent.swig.torrent_info(file.getPath(), ec);
					if (ec.value() != 0 || !ti.is_valid()) {
						return false;
					}
					hash = ti.info_hash().to_hex();
					file.renameTo(searchHost.torrentFile(hash));
					startSession();
					// the device's earlier publication leaves the session
					com.frostwire.jlibtorrent.swig.torrent_handle_vector held = session.get_torrents();
					for (int i = 0; i < held.size(); i++) {
						if (held.get(i).torrent_file_ptr() != null && String.valueOf(id).equals(held.get(i).torrent_file_ptr().name())) {
							session.remove_torrent(held.get(i));
						}
					}
					addToSession(ti, sharedFolder(), null, com.frostwire.jlibtorrent.TorrentFlags.AUTO_MANAGED);
				}
				com.frostwire.jlibtorrent.swig.byte_vectors_pair key = deviceKey(id);
				return app.crypto.KeyGenTask.publish(PlayerFragment.this, new com.media.library.models.EditableTorrent(
						app.util.AndroidCompat.toHexString(com.frostwire.jlibtorrent.Vectors.byte_vector2bytes(key.getFirst())),
						app.util.AndroidCompat.toHexString(com.frostwire.jlibtorrent.Vectors.byte_vector2bytes(key.getSecond())), SALT, id, hash));
			});
		}

		/**
		 * Reads the item of each device (this one, those of the shared folder and of the white list;
		 * none of the black list, with a white list only those) and fetches the torrent it names into
		 * the shared folder, waiting until it is finished (the alert loop tells through playlistLock).
		 */
		@Override
		public void load(ArrayList<java.io.File> playlists, app.callback.CompletionListener listener, boolean overwrite, final ArrayList<String> blackList, final ArrayList<String> whiteList) {
			if (!torrentsEnabled) {
				withoutTorrents(listener);
				return;
			}
			final java.util.LinkedHashSet<String> devices = new java.util.LinkedHashSet<>(whiteList);
			java.io.File[] folders = new java.io.File(sharedFolder()).listFiles(java.io.File::isDirectory);
			for (int i = 0; folders != null && i < folders.length; i++) {
				devices.add(folders[i].getName());
			}
			devices.removeAll(blackList);
			if (!whiteList.isEmpty()) {
				devices.retainAll(whiteList);
			}
			devices.add(android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
			run(listener, () -> {
				boolean success = true;
				for (String id : devices) {
					final String[] hash = new String[1];
					com.frostwire.jlibtorrent.swig.byte_vectors_pair key = deviceKey(id);
					new app.crypto.KeyGenTask(torrentListCallback, new String(com.frostwire.jlibtorrent.Vectors.byte_vector2bytes(key.getFirst()), java.nio.charset.StandardCharsets.ISO_8859_1),
							SALT, item -> hash[0] = (String) item).run();
					if (hash[0] == null) {
						success = false;
					} else if (hash[0].length() > 0 && findTorrent(hash[0]) == null) {
						synchronized (playlistLock) {
							playlistInfoHash = hash[0];
							com.frostwire.jlibtorrent.swig.torrent_info ti = searchHost.readTorrent(hash[0]);
							if (ti != null) {
								addToSession(ti, sharedFolder(), null, com.frostwire.jlibtorrent.TorrentFlags.AUTO_MANAGED);
							} else {
								com.frostwire.jlibtorrent.swig.add_torrent_params params = com.frostwire.jlibtorrent.swig.add_torrent_params.parse_magnet_uri("magnet:?xt=urn:btih:" + hash[0], new com.frostwire.jlibtorrent.swig.error_code());
								params.setSave_path(sharedFolder());
								session.add_torrent(params, new com.frostwire.jlibtorrent.swig.error_code());
							}
							playlistLock.wait(app.crypto.KeyGenTask.DHT_WAIT_MILLIS);
							playlistInfoHash = null;
						}
						success &= findTorrent(hash[0]).status().getIs_finished();
					}
				}
				return success;
			});
		}

		@Override
		public void requestPlaylists(app.callback.CompletionListener listener) {
			load(null, listener, false, (ArrayList<String>) app.util.GeneralUtils.deserializeBase64OrDefault(prefs.getString("admin_black_list", null), new ArrayList<String>()),
					(ArrayList<String>) app.util.GeneralUtils.deserializeBase64OrDefault(prefs.getString("admin_white_list", null), new ArrayList<String>()));
		}

		public String sharedFolder() {
			return options.getCacheFolderPath() + "/playlists/shared/";
		}

		/** The device's ed25519 key pair, made from its id. */
		public com.frostwire.jlibtorrent.swig.byte_vectors_pair deviceKey(String id) throws java.security.NoSuchAlgorithmException {
			return com.frostwire.jlibtorrent.swig.libtorrent.ed25519_create_keypair(com.frostwire.jlibtorrent.Vectors.bytes2byte_vector(
					java.security.MessageDigest.getInstance("SHA-256").digest(String.valueOf(id).getBytes(java.nio.charset.StandardCharsets.UTF_8))));
		}

		/** Runs work off the main thread; its failure tells "Publication failed". */
		private void run(final app.callback.CompletionListener listener, final java.util.concurrent.Callable<Boolean> work) {
			new Thread(() -> {
				boolean success;
				try {
					success = work.call();
				} catch (Exception e) {
					success = false;
				}
				if (!success) {
					handler.post(new ToastRunnable(this, 0));
				}
				listener.onComplete(success);
			}).start();
		}

		private void withoutTorrents(app.callback.CompletionListener listener) {
			handler.post(new ToastRunnable(this, 1));
			listener.onComplete(false);
		}
	}

	// The remote control and background side: the RemoteServer other devices
	// send commands to (and its socket), the known devices, the media session that PlayerService
	// mirrors in its notification, the headset receiver, and the volume / brightness panel that
	// the remote steps show. Events from the notification buttons (Notifications service): 2
	// previous, 3 next, 5 play/pause, 6 exit, 9 / 10 stop a torrent creation / update (value: its
	// notification number); from HeadsetReceiver: 17 unplugged, 18 plugged; 34 the device list
	// changed.
	public java.net.ServerSocket serverSocket;
	public RemoteServer remoteServer;
	public AudioFocusListener audioFocusListener;
	public ArrayList<com.media.library.models.RemoteDevice> remoteDevices = new ArrayList<>();
	public android.support.v4.media.session.MediaSessionCompat mediaSession;
	public app.media.HeadsetReceiver headsetReceiver;
	public boolean pausedByHeadset, pausedByFocusLoss;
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
		// PlayerService reads the state when it ends, so the session has one from the start.
		updateSessionState(false);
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
		androidx.core.content.ContextCompat.registerReceiver(requireContext(), headsetReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_EXPORTED);

		if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
			org.greenrobot.eventbus.EventBus.getDefault().register(this);
		}
		audioFocusListener = new AudioFocusListener(this);
		applyRemoteControl(options.isRemoteControl());
	}

	/** The built-in server that other devices' remote controls talk to (port 8082) runs while on. */
	public void applyRemoteControl(boolean on) {
		if (on && remoteServer == null) {
			remoteServer = new RemoteServer(this);
			remoteServer.start();
		} else if (!on && remoteServer != null) {
			remoteServer.interrupt();
			remoteServer.closeServerSocket();
			remoteServer = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		active = false;
		savePosition();
		if (torrentStreamer != null) {
			torrentStreamer.stop();
		}
		if (snowLayout != null) {
			snowLayout.stopSnowing();
		}
		applyRemoteControl(false);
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
				previousTrack();
				break;
			case 3:
				nextTrack();
				break;
			case 5:
				togglePause();
				break;
			case 6:
				stopPlayback();
				requireContext().stopService(new android.content.Intent(requireContext(), com.media.library.services.PlayerService.class));
				break;
			case 9:
				// The stop button of a torrent creation's notification: its hashing stops.
				searchQueue.cancelledId = (Integer) event.value;
				break;
			case 10:
				// The stop button of a torrent update's notification.
				searchHost.cancelledId = (Integer) event.value;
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
			case 28:
				// The blue key: the list shows or hides.
				if (playlistView.getVisibility() == View.VISIBLE) {
					hidePlaylist();
				} else {
					showPlaylist();
				}
				break;
			case 34:
				remoteDevices = (ArrayList<com.media.library.models.RemoteDevice>) event.value;
				break;
			case 0:
			case 13:
				// The settings were saved.
				applySavedOptions();
				break;
			case 26:
			case 27:
				openPlaylist((String) event.value, event.id == 26);
				break;
			case 25:
			case 35:
			case 36:
				// A remote file is now whole in the cache (a ChunkRequest with its URL; 35 and 36 with the name it is saved under).
				handler.post(new PreloadRunnable(this, event, 1));
				break;
			case 37:
				// A streamed file (its URL) is now whole in the cache.
				handler.post(new PreloadRunnable(this, new app.model.Tagged(37, new app.model.ChunkRequest((String) event.value, true)), 1));
				break;
			case 32:
				// A part of a remote file (its URL) is now in the cache.
				handler.post(new PreloadRunnable(this, event, 0));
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
		if (audioHelper != null) {
			((android.media.AudioManager) audioHelper.manager).requestAudioFocus(audioFocusListener, android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN);
		}
		if (mediaSession != null) {
			mediaSession.setMetadata(new android.support.v4.media.MediaMetadataCompat.Builder()
					.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST, options.getSite() != null ? options.getSite().getName() : getString(R.string.app_name))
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

	/** Opens the menu of the list row at the swipe position (the remote's "swipe right"). */
	public static void showSwipeMenu(PlayerFragment fragment) {
		fragment.showItemMenu();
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

	/** The files in the cache folder, as the cache cleaner weighs them. */
	public static java.util.List<app.model.DownloadItem> getCacheList(PlayerFragment fragment) {
		return app.media.MediaUtils.listMediaFiles(new java.io.File(fragment.options.getCacheFolderPath()), new ArrayList<app.model.DownloadItem>());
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

	public static com.media.library.customViews.PlayListView getListView(PlayerFragment fragment) {
		return fragment.playlistView;
	}

	public static VideoPlayer getPlayer(PlayerFragment fragment) {
		return fragment.getVideoView();
	}

	// The playing side: the screen's settings (the same Options as options), the site's
	// folder listing (items, FileEntry rows) and the playlist built from it, the list view and its
	// adapter, and what the transport controls and menus reach. Several callers name one thing
	// differently: playlist is playlistItems; adapter and listAdapter are playlistAdapter; listView,
	// selectionView and list are playlistView; hideHandler, mainHandler and controlsHandler are
	// handler; controlsLayout is controlsPanel; mediaPlayer and trackSelection are the engine view.
	public com.media.library.models.Options settings;
	public final ArrayList<PlaylistItem> playlist = playlistItems;
	public final ArrayList<data.FileEntry> items = new ArrayList<>();
	public final ListingOrder chunkTracker = new ListingOrder();
	public final android.util.LongSparseArray<selection.SelectionEntry> selectionStore = new android.util.LongSparseArray<>();
	public final ArrayList<com.media.library.models.TrackPosition> savedPositions = new ArrayList<>();
	public final com.media.library.models.TagCaches tagCache = new com.media.library.models.TagCaches();
	public final ArrayList<com.media.library.models.TorrentCacheInfo> torrentCaches = new ArrayList<>();
	public final Handler hideHandler = handler, mainHandler = handler, controlsHandler = handler;
	public app.playlist.PlaylistItemAdapter adapter, listAdapter;
	public com.media.library.customViews.PlayListView listView, selectionView, list;
	public VideoPlayer mediaPlayer, trackSelection;
	public View controlsLayout, progressBar, progressView, loadingView, progressLayout, overlay, playerLayout, focusView;
	public androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;
	public android.widget.ImageView coverView, coverImage;
	public android.graphics.Bitmap coverBitmap;
	public Drawable defaultCover;
	public android.view.Window window;
	public android.util.DisplayMetrics displayMetrics;
	public app.proxy.TorrentStreamer torrentStreamer;
	public PlaylistItem pendingItem;
	public int loadingCount;
	public boolean isLoading, startPending, checkFilmTriggered, checkFilmDone, started, stopped, playRequested;
	public int audioSessionId;
	public boolean equalizerEnabled, equalizerApplied;
	public android.media.audiofx.Equalizer equalizer;
	public short[] bands = new short[0];
	public android.widget.SeekBar[] bandSliders = new android.widget.SeekBar[0];
	public int bandOffset;
	public com.media.library.customViews.VisualizerView visualizer;
	public boolean visualizerActive;
	public int selectedPosition;
	public boolean saveDisabled;

	// The transport controls and panels PlayerClickListener and the menus show and hide.
	public View topControls, headerBar, footerBar, infoPanel, optionsPanel, optionsFocus;
	public ImageButton prevButton, nextButton, stopButton, menuButton, volumeButton, lockButton, rewindButton, fastForwardButton;
	public ImageButton repeatButtonTop, repeatButtonBottom, shuffleButtonTop, shuffleButtonBottom;
	public android.widget.SeekBar seekBar;
	public android.widget.SeekBar equalizerBand1, equalizerBand2, equalizerBand3, equalizerBand4, equalizerBand5, equalizerBand6, equalizerBand7, equalizerBand8, equalizerBand9;
	public boolean topControlsVisible, screenLocked, isTablet, hasInfoPanel, fullscreen, repeatEnabled, shuffleEnabled, controlsInitialized, optionsVisible, searchActive, menuOpen, fastScrollVisible;
	public android.app.Activity hostActivity;
	public android.widget.EditText searchField;
	public View searchClear;
	public androidx.appcompat.app.AlertDialog menuDialog;
	public final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideControls();
		}
	};
	public final Runnable hideControlsRunnable = hideRunnable;
	private final java.util.Random random = new java.util.Random();

	/**
	 * Where each listing row came from: a row's index and the priority (the listing request's n)
	 * it was listed with; -1 listings keep priority 0.
	 */
	public static final class ListingOrder {
		public final android.util.SparseLongArray priorities = new android.util.SparseLongArray();

		public void addIndex(int index, long priority) {
			priorities.put(index, priority);
		}

		public void addIndexWithSize(long priority, int index) {
			priorities.put(index, priority);
		}

		/** A new site is listed: the rows of the last one are forgotten. */
		public void reset() {
			priorities.clear();
		}
	}

	@Override
	public void loadOptions() {
		super.loadOptions();
		settings = options;
		// the cache folder's torrents/ (cached .torrent files, the distribution's and the creator's copies)
		new java.io.File(options.getCacheFolderPath() + "/torrents").mkdirs();
	}

	/** Runs once with the screen's view: the list, its adapter and the controls, then the site's listing. */
	public void startPlayingSide(LayoutInflater inflater) {
		settings = options;
		hostActivity = getActivity();
		window = getActivity().getWindow();
		displayMetrics = getResources().getDisplayMetrics();
		repeatEnabled = prefs.getBoolean("repeat", false);
		shuffleEnabled = prefs.getBoolean("random", false);
		applyTorrentsEnabled(prefs.getBoolean("torrents_enabled", false));
		savedPositions.addAll((ArrayList<com.media.library.models.TrackPosition>) app.util.GeneralUtils.deserializeBase64OrDefault(prefs.getString("saved_positions", null), new ArrayList<com.media.library.models.TrackPosition>()));
		listView = selectionView = list = playlistView;
		adapter = listAdapter = playlistAdapter = new app.playlist.PlaylistItemAdapter(playlistItems, queue, getString(R.string.count_separator),
				getResources().getDrawable(R.drawable.downloaded), getResources().getDrawable(R.drawable.chunked),
				android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.white)), android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.red)),
				getResources().getDrawable(R.drawable.cover_audio), getResources().getDrawable(R.drawable.cover_video), options.isShowNums(), options.isShowCovers());
		playlistView.items = playlistItems;
		playlistView.sourceItems = playlistItems;
		playlistView.swipeListener = this;
		playlistView.setAdapter(adapter);
		playlistView.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);
		// A tapped row plays (PlayerItemClickListener's row mode).
		playlistView.setOnItemClickListener(new PlayerItemClickListener(this, 1));
		controlsLayout = controlsPanel;
		progressBar = progressView = loadingView = progressLayout = overlay = bufferingView;
		focusView = defaultFocusView;
		visualizer = new com.media.library.customViews.VisualizerView(getActivity(), null);
		visualizer.setVisibility(View.GONE);
		((ViewGroup) contentView).addView(visualizer);
		prevButton = findChildView(R.id.ibPrevious);
		nextButton = findChildView(R.id.ibNext);
		searchField = findChildView(R.id.etSearch);
		topPanel = findChildView(R.id.llTopPanel);
		bottomPanel = controlsPanel;
		contentPanel = findChildView(R.id.flContentPanel);
		rssPanel = findChildView(R.id.flRssPanel);
		sidePanel = findChildView(R.id.llSidePanel);
		infoPanel = findChildView(R.id.llInfoPanel);
		statusView = findChildView(R.id.tvStatus);
		overlayView = findChildView(R.id.flTapOverlay);
		leftOverlay = findChildView(R.id.svLeft);
		rightOverlay = findChildView(R.id.svRight);
		contentView.setOnTouchListener(new PlayerTouchListener());
		prevButton.setOnClickListener(new PlayerClickListener(this, 2));
		playPauseButton.setOnClickListener(new PlayerClickListener(this, 3));
		nextButton.setOnClickListener(new PlayerClickListener(this, 10));
		// The menu button opens the main menu (showMenu); its search opens the search bar with the
		// previous and next match buttons, its equalizer the bands panel with the reset button.
		menuButton = findChildView(R.id.ibMenu);
		menuButton.setOnClickListener(new PlayerClickListener(this, 9));
		searchClear = findChildView(R.id.llSearch);
		findChildView(R.id.btSearchPrevious).setOnClickListener(new PlayerClickListener(this, 16));
		findChildView(R.id.btSearchNext).setOnClickListener(new PlayerClickListener(this, 15));
		optionsPanel = findChildView(R.id.llOptions);
		optionsFocus = findChildView(R.id.btResetEqualizer);
		optionsFocus.setOnClickListener(new PlayerClickListener(this, 1));
		equalizerBand1 = findChildView(R.id.sbBand1);
		equalizerBand2 = findChildView(R.id.sbBand2);
		equalizerBand3 = findChildView(R.id.sbBand3);
		equalizerBand4 = findChildView(R.id.sbBand4);
		equalizerBand5 = findChildView(R.id.sbBand5);
		equalizerBand6 = findChildView(R.id.sbBand6);
		equalizerBand7 = findChildView(R.id.sbBand7);
		equalizerBand8 = findChildView(R.id.sbBand8);
		equalizerBand9 = findChildView(R.id.sbBand9);
		buildEqualizerPanel();
		bindControls();
		reloadData();
		if (playlistItem != null) {
			openPlaylistItem();
		}
	}

	// The rest of the controls (bindControls): the snow over the player and the seek bar's updater.
	public com.media.library.customViews.SnowFlakesLayout snowLayout;

	/** While the screen is attached, the seek bar follows the playing item (max: its duration, in milliseconds). */
	public final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (videoView != null && currentItem != null && videoView.isInPlaybackState()) {
				seekBar.setMax(videoView.getDuration());
				seekBar.setProgress(videoView.getCurrentPosition());
			}
			if (active) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Binds the controls the listeners and tasks reach: the top controls (repeat 7, shuffle 13 and
	 * hide 0), the media bar's header (the seek bar: a drag seeks when it ends) and footer (rewind 6,
	 * stop, forward 8, volume, the bottom repeat and shuffle), the lock (4), the cover, the list's
	 * pull-to-refresh, the equalizer switch (CheckChangeListener kind 4) and, with the settings'
	 * snow on, the snow.
	 */
	public void bindControls() {
		topControls = findChildView(R.id.llTopControls);
		topControlsVisible = true;
		findChildView(R.id.btHideTopControls).setOnClickListener(new PlayerClickListener(this, 0));
		headerBar = findChildView(R.id.llHeaderBar);
		footerBar = findChildView(R.id.llFooterBar);
		lockButton = findChildView(R.id.ibLock);
		lockButton.setOnClickListener(new PlayerClickListener(this, 4));
		repeatButtonTop = findChildView(R.id.ibRepeatTop);
		repeatButtonBottom = findChildView(R.id.ibRepeatBottom);
		shuffleButtonTop = findChildView(R.id.ibShuffleTop);
		shuffleButtonBottom = findChildView(R.id.ibShuffleBottom);
		for (ImageButton button : new ImageButton[]{repeatButtonTop, repeatButtonBottom}) {
			button.setImageDrawable(getResources().getDrawable(repeatEnabled ? R.drawable.button_repeat_on_states : R.drawable.button_repeat_off_states));
			button.setOnClickListener(new PlayerClickListener(this, 7));
		}
		for (ImageButton button : new ImageButton[]{shuffleButtonTop, shuffleButtonBottom}) {
			button.setImageDrawable(getResources().getDrawable(shuffleEnabled ? R.drawable.button_shuffle_on_states : R.drawable.button_shuffle_off_states));
			button.setOnClickListener(new PlayerClickListener(this, 13));
		}
		rewindButton = findChildView(R.id.ibRewind);
		rewindButton.setOnClickListener(new PlayerClickListener(this, 6));
		fastForwardButton = findChildView(R.id.ibFastForward);
		fastForwardButton.setOnClickListener(new PlayerClickListener(this, 8));
		stopButton = findChildView(R.id.ibStop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopPlayback();
			}
		});
		volumeButton = findChildView(R.id.ibVolume);
		volumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((android.media.AudioManager) audioHelper.manager).adjustStreamVolume(android.media.AudioManager.STREAM_MUSIC,
						android.media.AudioManager.ADJUST_SAME, android.media.AudioManager.FLAG_SHOW_UI);
			}
		});
		seekBar = findChildView(R.id.sbProgress);
		seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar bar) {
				handler.removeCallbacks(progressUpdater);
			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar bar) {
				if (videoView != null && currentItem != null) {
					videoView.seekTo(bar.getProgress());
				}
				handler.post(progressUpdater);
			}
		});
		handler.post(progressUpdater);
		coverView = coverImage = findChildView(R.id.ivCover);
		defaultCover = getResources().getDrawable(R.drawable.cover_audio);
		playerLayout = contentView;
		logViewText = statusView;
		swipeRefresh = findChildView(R.id.srlPlaylist);
		swipeRefresh.setOnRefreshListener(new PlaylistController(this, 0));
		equalizerSwitch = findChildView(R.id.swEqualizer);
		equalizerSwitch.setOnCheckedChangeListener(new app.playlist.CheckChangeListener(this));
		equalizerSwitch.setChecked(prefs.getBoolean("eq_enable", false));
		snowLayout = findChildView(R.id.rlSnow);
		if (options.isSnow()) {
			snowLayout.getLayoutParams().height = displayMetrics.heightPixels;
			snowLayout.applyMetrics(displayMetrics);
			snowLayout.startSnowing();
		}
	}

	/** Lists the site anew: a local folder's media files with its subfolders' (All Device Media Files: the shared storage's). */
	public void reloadData() {
		items.clear();
		playlistItems.clear();
		com.media.library.models.Site site = options.getSite();
		if (rssPanel.getVisibility() == View.VISIBLE && (site == null || !site.isRssEnable())) {
			// A site that is no feed shows the list again, as one chosen from the site list does.
			rssPanel.setVisibility(View.GONE);
			contentPanel.setVisibility(View.VISIBLE);
			sidePanel.getLayoutParams().width = -1;
		}
		if (site != null && site.isLocalSdEnable()) {
			addFolder(site.getUrl(), true, true, false);
		} else if (site != null && site.isAllMediaEnable()) {
			addFolder(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), true, true, false);
		} else if (site != null && site.isRssEnable()) {
			// A feed site shows the RSS panel in place of the list, as a feed chosen from the site list does.
			rssPanel.setVisibility(View.VISIBLE);
			contentPanel.setVisibility(View.GONE);
			showRss();
		} else if (site != null && (site.isFtpEnable() || site.isHttpEnable() || site.isSmbEnable() || site.isMegaEnable())) {
			// A remote site: its folder and subfolders are listed through the listing queue (ListingCallback).
			listDirectory(0, true, site.getUrl(), null);
		} else if (site != null && site.isTorrentEnable()) {
			listTorrent(site);
		}
		updateList(false, true);
	}

	/**
	 * A torrent site lists its files as https://torrent/ items (PlaylistController's torrent
	 * entries): a .torrent file, or a magnet link once the session or the cache holds its torrent.
	 * Playing reads the torrent from <cache>/torrents/<hash>.torrent, so it is copied there.
	 */
	public void listTorrent(com.media.library.models.Site site) {
		if (site.getUrl().startsWith("magnet")) {
			String hash = com.frostwire.jlibtorrent.swig.add_torrent_params.parse_magnet_uri(site.getUrl(), new com.frostwire.jlibtorrent.swig.error_code()).getInfo_hash().to_hex();
			com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(hash);
			if (th != null && th.torrent_file_ptr() != null && !searchHost.torrentFile(hash).exists()) {
				writeFile(searchHost.torrentFile(hash), com.frostwire.jlibtorrent.Vectors.byte_vector2bytes(new com.frostwire.jlibtorrent.swig.create_torrent(th.torrent_file_ptr()).generate().bencode()));
			}
			site = new com.media.library.models.Site(site.getName(), searchHost.torrentFile(hash).getPath());
		}
		java.util.List<com.media.library.models.TorrentFile> files = site.getTorrentRoot();
		if (files == null) {
			android.widget.Toast.makeText(getActivity(), R.string.error_open_torrent, android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		if (!files.isEmpty()) {
			cacheTorrent(site.getUrl(), files.get(0).getInfoHash());
		}
		for (int i = 0; i < files.size(); i++) {
			com.media.library.models.TorrentFile file = files.get(i);
			addItem("https://torrent/" + app.util.GeneralUtils.serializeToBase64(file), file.getFilePath().substring(file.getFilePath().lastIndexOf('/') + 1), file.getFilePath(), 0, i, null, file);
		}
	}

	/** Copies the .torrent at path to <cache>/torrents/<hash>.torrent unless it is there. */
	public void cacheTorrent(String path, String hash) {
		java.io.File cached = searchHost.torrentFile(hash);
		if (!cached.exists()) {
			try {
				writeFile(cached, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeFile(java.io.File file, byte[] data) {
		file.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			out.write(data);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the media files of the folder at path (sorted by name) to the playlist; with subfolders,
	 * those of its subfolders too. A folder that is missing or holds no media shows files_not_found.
	 */
	public void addFolder(String path, boolean showError, boolean subfolders, boolean play) {
		int before = playlistItems.size();
		addMedia(new java.io.File(path), subfolders);
		if (showError && playlistItems.size() == before && getActivity() != null) {
			android.widget.Toast.makeText(getActivity(), R.string.files_not_found, android.widget.Toast.LENGTH_SHORT).show();
		}
		if (play && playlistItems.size() > before) {
			playIndex(before);
		}
	}

	private void addMedia(java.io.File folder, boolean subfolders) {
		java.io.File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		for (java.io.File file : files) {
			if (file.isDirectory()) {
				if (subfolders) {
					addMedia(file, true);
				}
			} else if (isMedia(file.getName())) {
				addFile(file.getAbsolutePath(), false);
			}
		}
	}

	public static boolean isMedia(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		return app.media.MediaTypes.AUDIO_EXTENSIONS.contains(extension) || app.media.MediaTypes.VIDEO_EXTENSIONS.contains(extension);
	}

	/** Adds the local file at path to the playlist (a downloaded item named by its file name); play starts it. */
	public void addFile(String path, boolean play) {
		PlaylistItem item = new PlaylistItem(path, path.substring(path.lastIndexOf('/') + 1));
		item.setDownloaded(true);
		// The name and cover saved for this file (TrackEditorFragment, TagCache) while its size is unchanged.
		com.media.library.models.TagCache cached = tagCache.search(path, new java.io.File(path).length());
		if (cached != null) {
			item.setName(cached.getTag());
			item.setCover(cached.getCover());
		}
		playlistItems.add(item);
		if (play) {
			playIndex(playlistItems.size() - 1);
		}
	}

	/** Redraws the list; with toCurrent the playing row is scrolled into view. */
	public void updateList(boolean toCurrent, boolean refresh) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (toCurrent && currentIndex >= 0) {
			playlistView.setSelection(currentIndex);
		}
	}

	public void playLocalFile(String path) {
		addFile(path, true);
		updateList(false, true);
	}

	public void playLocalVideo(String path) {
		playLocalFile(path);
	}

	/** Plays the item at index, or with -1 the one after the current (the first at the start). */
	public void startPlayback(int index) {
		if (playlistItems.isEmpty()) {
			return;
		}
		stopped = false;
		playIndex(index >= 0 ? index : (currentIndex + 1) % playlistItems.size());
	}

	public void startPlayback() {
		startPlayback(-1);
	}

	/** The next item (a random one with shuffle); past the last one only with repeat, from the first. */
	public void nextTrack() {
		// Queued entries play first, each once and in the queue screen's order, before the list goes on.
		if (!queue.isEmpty()) {
			playItem(queue.getPlaylistItem(), 0, false);
			updateList(false, true);
			if (editorFragment != null && editorFragment.queueList != null) {
				editorFragment.updateEmptyState();
			}
			return;
		}
		if (playlistItems.isEmpty()) {
			return;
		}
		if (shuffleEnabled) {
			playIndex(random.nextInt(playlistItems.size()));
		} else if (currentIndex + 1 < playlistItems.size()) {
			playIndex(currentIndex + 1);
		} else if (repeatEnabled) {
			playIndex(0);
		}
	}

	public void previousTrack() {
		if (currentIndex > 0) {
			playIndex(currentIndex - 1);
		} else if (repeatEnabled && !playlistItems.isEmpty()) {
			playIndex(playlistItems.size() - 1);
		}
	}

	public void togglePause() {
		if (videoView == null || currentItem == null) {
			startPlayback(-1);
		} else if (stopped && !videoView.isInPlaybackState()) {
			// After Stop the engine was reset: the current item plays again.
			stopped = false;
			playItem(currentItem, 0, false);
		} else if (videoView.isPlaying()) {
			pausePlayback(true);
			playPauseButton.setImageDrawable(playDrawable);
		} else {
			videoView.start();
			playPauseButton.setImageDrawable(pauseDrawable);
			updateSessionState(true);
		}
	}

	public void togglePlayback() {
		togglePause();
	}

	public void rewind() {
		if (videoView != null) {
			videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - options.getRewindMillis()));
		}
	}

	public void fastForward() {
		if (videoView != null) {
			videoView.seekTo(videoView.getCurrentPosition() + options.getForwardMillis());
		}
	}

	/**
	 * The item stopped: at its end (or on its error) the next one plays, unless a stop was asked
	 * for; asked for (the menu's stop), the engine is reset and the list stays.
	 */
	public void stopPlayback() {
		boolean ended = videoView != null && (videoView.isCompleted() || currentItem != null && currentItem.isError());
		if (torrentStreamer != null) {
			torrentStreamer.stop();
		}
		recordHistory();
		savePosition();
		if (videoView != null) {
			videoView.reset();
		}
		playPauseButton.setImageDrawable(playDrawable);
		updateSessionState(false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (!ended) {
			stopped = true;
		} else if (!stopped) {
			if (currentIndex + 1 < playlistItems.size() || repeatEnabled || shuffleEnabled || !queue.isEmpty()) {
				nextTrack();
			}
		}
	}

	/** 7: the item failed, 10: it was filtered out by the sound / video settings. */
	public void setPlaybackState(int state) {
		setBuffering(false);
	}

	public void showPlaylist() {
		playlistView.setVisibility(View.VISIBLE);
		playlistView.requestFocus();
	}

	public void hidePlaylist() {
		playlistView.setVisibility(View.GONE);
	}

	public void showControls() {
		controlsPanel.setVisibility(View.VISIBLE);
		// Locking hides the media bar's header and footer; showing the bar brings them back (the
		// lock hides their buttons one by one).
		headerBar.setVisibility(View.VISIBLE);
		footerBar.setVisibility(View.VISIBLE);
	}

	public void hideControls() {
		controlsPanel.setVisibility(View.GONE);
	}

	public void hideMediabar() {
		hideControls();
	}

	public void enterFullscreen() {
		fullscreen = true;
		getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void exitFullscreen() {
		fullscreen = false;
		getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setFullscreen(boolean on) {
		if (on) {
			enterFullscreen();
		} else {
			exitFullscreen();
		}
	}

	/** The title toast shows only while the list is hidden (the list itself marks the playing row). */
	public boolean canShowTitle() {
		return playlistView.getVisibility() != View.VISIBLE;
	}

	/** The saved position of the media at path, or null. */
	public com.media.library.models.TrackPosition findSavedPosition(String path) {
		for (com.media.library.models.TrackPosition position : savedPositions) {
			if (position.getPath().equals(path)) {
				return position;
			}
		}
		return null;
	}

	/**
	 * With save position on (Options), the playing item left before its end (stopped, another item
	 * played, the screen closed) keeps its position when it lasts at least the setting's minutes
	 * (whole minutes, as the check-film test counts them); the list is stored at once.
	 */
	public void savePosition() {
		if (currentItem == null || videoView == null || !options.isSavePosition() || !videoView.isInPlaybackState() || videoView.isCompleted()
				|| videoView.getDuration() / 60000 < options.getSavePositionMinutes()) {
			return;
		}
		com.media.library.models.TrackPosition saved = findSavedPosition(currentItem.getPath());
		if (saved == null) {
			savedPositions.add(new com.media.library.models.TrackPosition(currentItem.getPath(), videoView.getCurrentPosition()));
		} else {
			saved.setPosition(videoView.getCurrentPosition());
		}
		prefs.edit().putString("saved_positions", app.util.GeneralUtils.serializeToBase64(savedPositions)).apply();
	}

	/** Writes the screen's state (options, saved positions) to the activity's preferences. */
	public void saveState() {
		prefs.edit().putString("OPTIONS", app.util.GeneralUtils.serializeToBase64(options))
				.putString("saved_positions", app.util.GeneralUtils.serializeToBase64(savedPositions)).commit();
	}

	/** The playing item's title and cover changed (tags read): the title bar and the media session show them. */
	public void updateNowPlaying(String title, String cover, boolean refresh) {
		titleView.setText(title);
		if (currentItem != null) {
			updateSession(currentItem);
		}
	}

	public void resetAudioEffects() {
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
		equalizerApplied = false;
	}

	public void disableEqualizer() {
		equalizerEnabled = false;
		if (equalizer != null) {
			equalizer.release();
		}
		equalizer = null;
	}

	/**
	 * The equalizer panel: one slider per band of the Equalizer (read from one on the output mix),
	 * from its lowest level (bandOffset below 0, in millibels) to its highest in steps of 1 dB, the
	 * rest hidden; a slider moved while the equalizer is on sets its band's level.
	 */
	public void buildEqualizerPanel() {
		android.widget.SeekBar[] sliders = {equalizerBand1, equalizerBand2, equalizerBand3, equalizerBand4, equalizerBand5, equalizerBand6, equalizerBand7, equalizerBand8, equalizerBand9};
		int levels = 0;
		try {
			android.media.audiofx.Equalizer probe = new android.media.audiofx.Equalizer(0, 0);
			short[] range = probe.getBandLevelRange();
			bandOffset = -range[0];
			levels = (range[1] - range[0]) / 100;
			bands = new short[Math.min(probe.getNumberOfBands(), sliders.length)];
			probe.release();
		} catch (Exception e) {
			// No equalizer here: no band has a slider.
		}
		bandSliders = java.util.Arrays.copyOf(sliders, bands.length);
		for (int i = 0; i < sliders.length; i++) {
			sliders[i].setVisibility(i < bands.length ? View.VISIBLE : View.GONE);
		}
		for (short i = 0; i < bands.length; i++) {
			final short band = bands[i] = i;
			bandSliders[i].setMax(levels);
			bandSliders[i].setProgress(bandOffset / 100);
			bandSliders[i].setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
					if (equalizerEnabled && equalizer != null) {
						equalizer.setBandLevel(band, (short) ((progress - bandOffset / 100) * 100));
					}
				}

				@Override
				public void onStartTrackingTouch(android.widget.SeekBar bar) {
				}

				@Override
				public void onStopTrackingTouch(android.widget.SeekBar bar) {
				}
			});
		}
	}

	/** The visualizer took its new mode (with normalization it runs hidden, only measuring): it shows or not, and redraws. */
	public void refreshVisualizer(boolean show) {
		visualizer.setVisibility(show ? View.VISIBLE : View.GONE);
		visualizer.invalidate();
	}

	public void showCheckFilm() {
		checkFilmDone = true;
	}

	// The site list's side (MenuItemClickListener kind 2): the panels a feed site swaps (the list's
	// content panel for the RSS panel, the side panel then as wide as the screen, the top and
	// bottom panels hidden), the site's listing state, and the status line (info panel) that the
	// torrent steps and posted errors use. bottomPanel is controlsPanel.
	public View topPanel, bottomPanel, contentPanel, rssPanel, sidePanel;
	public TextView statusView;
	public final ListingOrder siteLoader = chunkTracker;
	/** A site was chosen: loadPage lists it anew. */
	public boolean reloadRequested;
	public FeedSection feedSection;
	public android.widget.CompoundButton equalizerSwitch;
	// The double-tap seek overlays (PlayerTouchListener): their frame and the two sides.
	public View overlayView;
	public com.media.library.customViews.SecondsViewLeft leftOverlay;
	public com.media.library.customViews.SecondsViewRight rightOverlay;

	/** Lists the site: page -1 from its start (a site just chosen). */
	public void loadPage(int page) {
		reloadRequested = false;
		reloadData();
		if (page >= 0 && page < playlistItems.size()) {
			playlistView.setSelection(page);
		}
	}

	/** A feed site: its items are read (FeedSection) into the RSS panel's list. */
	public void showRss() {
		if (feedSection == null) {
			feedSection = new FeedSection(this, (ListView) findChildView(R.id.lvRss));
		}
		feedSection.load(options.getSite().getUrl());
	}

	/** The media bar's curtain: the controls show, and hide again a few seconds later. */
	public void showCurtain() {
		showControls();
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, 3000);
	}

	/** The equalizer could not be made for the audio session: its switch goes off and the error is told. */
	public void onEqualizerError() {
		equalizer = null;
		if (equalizerSwitch != null) {
			equalizerSwitch.setChecked(false);
		}
		android.widget.Toast.makeText(getActivity(), R.string.errorEq, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Taps on the player: one tap shows or hides the controls once the double-tap time has passed
	 * without a second (HideControlsRunnable 0); a second tap within it on the left or right half
	 * rewinds or forwards, each further tap one step more, shown by the seconds overlays, which go
	 * a second after the last tap (HideControlsRunnable 1).
	 */
	public final class PlayerTouchListener implements View.OnTouchListener {
		public static final int DOUBLE_TAP_MS = 300;
		public final PlayerFragment player = PlayerFragment.this;
		public boolean hideControlsPending, fadeOutPending;
		public int tapCount;
		private long lastTap;
		private final Runnable toggleControls = new HideControlsRunnable(this, 0);
		private final Runnable fadeOut = new HideControlsRunnable(this, 1);

		@Override
		public boolean onTouch(View view, android.view.MotionEvent event) {
			if (event.getAction() != android.view.MotionEvent.ACTION_UP) {
				return true;
			}
			boolean doubleTap = event.getEventTime() - lastTap < DOUBLE_TAP_MS;
			lastTap = event.getEventTime();
			if (!doubleTap && tapCount == 0) {
				hideControlsPending = true;
				handler.postDelayed(toggleControls, DOUBLE_TAP_MS);
				return true;
			}
			handler.removeCallbacks(toggleControls);
			hideControlsPending = false;
			if (videoView == null || currentItem == null) {
				return true;
			}
			tapCount++;
			boolean forward = event.getX() > view.getWidth() / 2f;
			overlayView.setVisibility(View.VISIBLE);
			if (forward) {
				fastForward();
				rightOverlay.setSeconds(tapCount * options.getForwardMillis() / 1000);
				rightOverlay.setVisibility(View.VISIBLE);
				if (tapCount == 1) {
					rightOverlay.firstIconAnimator.start();
				}
			} else {
				rewind();
				leftOverlay.setSeconds(tapCount * options.getRewindMillis() / 1000);
				leftOverlay.setVisibility(View.VISIBLE);
				if (tapCount == 1) {
					leftOverlay.firstIconAnimator.start();
				}
			}
			handler.removeCallbacks(fadeOut);
			fadeOutPending = true;
			handler.postDelayed(fadeOut, 1000);
			return true;
		}
	}

	// The torrent side: the session (jlibtorrent), started once from the settings'
	// torrent options, what the alert loop (PlaybackTask action 19) shares with the DHT requests,
	// the editable torrents (pref "editable_torrents") and the parts the torrent screens hold.
	public com.frostwire.jlibtorrent.swig.session session;
	public boolean sessionStarted;
	/** Units the torrents management list appends to rates (MiB/8 a second) and sizes (MiB). */
	public String speedUnit = "Mbit/s", sizeUnit = " MB";
	public String externalIp;
	public final ArrayList<com.media.library.models.EditableTorrent> editableTorrents = new ArrayList<>();
	public final Object dhtPutLock = new Object(), dhtGetLock = new Object();
	public volatile boolean dhtPutSuccess, waitingForDhtItem;
	public volatile long dhtItemSeq;
	public volatile String dhtItemValue;
	public final PlaylistCallback searchHost = new PlaylistCallback();
	public final TorrentCreateTask searchQueue = new TorrentCreateTask();
	public final TorrentEditTask searchOwner = new TorrentEditTask();
	public final OwnerCallback torrentListCallback = new OwnerCallback();
	/** Resume data of the session's torrents (DispatchTask kind 20 restores them) and the restoring thread. */
	public final ArrayList<com.media.library.models.TorrentCacheInfo> torrentCacheInfos = new ArrayList<>();
	public Thread restoreTask;

	/** The next free notification number: a torrent task uses it, its stop intent and its progress (+2). */
	public static int nextNotificationId(PlayerFragment fragment) {
		fragment.taskCounter += 3;
		return fragment.taskCounter;
	}

	/**
	 * Starts the torrent session and its alert loop once. Torrents added to it check their data at
	 * its save path and seed from it (the session reaches no peers here).
	 */
	public void startSession() {
		if (session == null) {
			session = new com.frostwire.jlibtorrent.swig.session();
			sessionStarted = true;
			// The alert loop (PlaybackTask action 19) runs on its own thread for as long as the session.
			Thread alertLoop = new Thread(new PlaybackTask(this, 19));
			alertLoop.setDaemon(true);
			alertLoop.start();
		}
	}

	public boolean editableTorrentsLoaded;

	/** The editable torrents are read from the pref once, by the first screen that shows them. */
	public void loadEditableTorrents() {
		if (!editableTorrentsLoaded) {
			editableTorrentsLoaded = true;
			String saved = prefs == null ? null : prefs.getString("editable_torrents", null);
			if (saved != null) {
				Object list = app.util.GeneralUtils.deserializeBase64OrDefault(saved, null);
				if (list instanceof ArrayList) {
					editableTorrents.addAll((ArrayList<com.media.library.models.EditableTorrent>) list);
				}
			}
		}
	}

	/** The session's torrent of infoHash (hex), or null. */
	public com.frostwire.jlibtorrent.swig.torrent_handle findTorrent(String infoHash) {
		if (session == null) {
			return null;
		}
		com.frostwire.jlibtorrent.swig.torrent_handle th = session.find_torrent(new com.frostwire.jlibtorrent.swig.sha1_hash(
				com.frostwire.jlibtorrent.Vectors.bytes2byte_vector(app.util.AndroidCompat.hexToBytes(infoHash))));
		return th != null && th.is_valid() ? th : null;
	}

	/**
	 * The torrent session as the torrents management screen, its menu and the priorities dialog
	 * hold it. Cached .torrent files are <cache>/torrents/<hash>.torrent, their data lies in the
	 * cache folder.
	 */
	public final class PlaylistCallback implements app.callback.ArtworkCallback, app.session.TorrentSession {
		public final PlayerFragment owner = PlayerFragment.this, outer = PlayerFragment.this, fragment = PlayerFragment.this;
		/** Cached .torrent files already parsed by the management list, by lowercased file name. */
		public final java.util.HashMap<String, app.model.TransferInfo> torrentCache = new java.util.HashMap<>();
		/** The notification id of the torrent update the user stopped (ML_STOP_TORRENT_UPDATE). */
		public volatile int cancelledId = -1;

		public java.io.File torrentFile(String infoHash) {
			return new java.io.File(options.getCacheFolderPath() + "/torrents/" + infoHash + ".torrent");
		}

		/** The cached .torrent of infoHash, or null when it is missing or can't be read. */
		public com.frostwire.jlibtorrent.swig.torrent_info readTorrent(String infoHash) {
			com.frostwire.jlibtorrent.swig.error_code ec = new com.frostwire.jlibtorrent.swig.error_code();
			com.frostwire.jlibtorrent.swig.torrent_info ti = new com.frostwire.jlibtorrent.swig.torrent_info(torrentFile(infoHash).getAbsolutePath(), ec);
			return ec.value() == 0 && ti.is_valid() ? ti : null;
		}

		/** Every file and folder path below folder (the folder itself when it is a file). */
		public java.util.List<String> listFilePaths(java.io.File folder) {
			java.util.List<String> paths = new ArrayList<>();
			java.io.File[] entries = folder.listFiles();
			if (entries == null) {
				if (folder.isFile()) {
					paths.add(folder.getPath());
				}
				return paths;
			}
			for (java.io.File entry : entries) {
				paths.add(entry.getPath());
				if (entry.isDirectory()) {
					paths.addAll(listFilePaths(entry));
				}
			}
			return paths;
		}

		@Override
		public void openTorrent(String infoHash) {
			startSession();
			com.frostwire.jlibtorrent.swig.torrent_info ti = readTorrent(infoHash);
			if (ti == null) {
				android.widget.Toast.makeText(getActivity(), R.string.incorrect_torrent, android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			addToSession(ti, options.getCacheFolderPath(), null, com.frostwire.jlibtorrent.TorrentFlags.AUTO_MANAGED);
		}

		@Override
		public void deleteTorrentFile(String infoHash) {
			torrentFile(infoHash).delete();
		}

		@Override
		public void removeTorrent(String infoHash, boolean all) {
			com.frostwire.jlibtorrent.swig.torrent_info ti = readTorrent(infoHash);
			if (ti != null) {
				deleteAll(new java.io.File(options.getCacheFolderPath() + "/" + ti.name()));
			}
			if (all) {
				torrentFile(infoHash).delete();
			}
		}

		private void deleteAll(java.io.File file) {
			java.io.File[] entries = file.listFiles();
			if (entries != null) {
				for (java.io.File entry : entries) {
					deleteAll(entry);
				}
			}
			file.delete();
		}

		@Override
		public void openTorrentUrl(String infoHash, String name) {
			java.io.File file = torrentFile(infoHash);
			android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
			intent.setType("application/x-bittorrent");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, name);
			intent.putExtra(android.content.Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file));
			intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivity(android.content.Intent.createChooser(intent, getString(R.string.share_torrent_file)));
			} catch (Exception e) {
				android.widget.Toast.makeText(getActivity(), R.string.error_link_open, android.widget.Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void resumeTorrent(String infoHash) {
			com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(infoHash);
			if (th != null) {
				th.resume();
			}
		}

		@Override
		public void pauseTorrent(String infoHash) {
			com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(infoHash);
			if (th != null) {
				th.pause();
			}
		}

		@Override
		public void stopTorrent(String infoHash) {
			com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(infoHash);
			if (th != null) {
				session.remove_torrent(th);
			}
		}

		@Override
		public void recheckTorrent(String infoHash) {
			com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(infoHash);
			if (th != null) {
				th.force_recheck();
			}
		}

		@Override
		public void processTorrentAsync(String infoHash) {
			// DispatchTask kind 26 updates the torrent after its files changed, off the main thread.
			Thread thread = new Thread(new app.task.DispatchTask(this, infoHash));
			thread.setDaemon(true);
			thread.start();
		}

		@Override
		public void toggleTorrentFlag(String infoHash, boolean uploadOnly) {
			com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(infoHash);
			if (th != null) {
				if (uploadOnly) {
					th.unset_flags(com.frostwire.jlibtorrent.TorrentFlags.UPLOAD_MODE);
				} else {
					th.set_flags(com.frostwire.jlibtorrent.TorrentFlags.UPLOAD_MODE);
				}
			}
		}

		@Override
		public String getMagnetUri(String infoHash) {
			com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(infoHash);
			return th == null ? null : com.frostwire.jlibtorrent.swig.libtorrent.make_magnet_uri(th);
		}
	}

	/** Builds torrents for CreateTorrentFragment (DispatchTask kind 25). */
	public final class TorrentCreateTask implements app.callback.TorrentListener {
		public final PlayerFragment outer = PlayerFragment.this;
		/** The notification id of the creation the user stopped (ML_STOP_TORRENT_GENERATE). */
		public volatile int cancelledId = -1;
	}

	/** Shows the error a torrent task ended with (DispatchTask kind 27). */
	public final class TorrentErrorTask {
		public final PlayerFragment outer = PlayerFragment.this;
		public final PlayerFragment playerFragment = PlayerFragment.this;
	}

	/** Saves edited torrents for EditTorrentFragment (DispatchTask kinds 23, 24). */
	public final class TorrentEditTask implements app.callback.TorrentEditHost {
		public final PlayerFragment outer = PlayerFragment.this;

		/** The folder the session keeps the torrent's data in when it is not the cache folder, else null. */
		public String findSavePath(String infoHash) {
			com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(infoHash);
			if (th == null) {
				return null;
			}
			String savePath = th.status().getSave_path();
			return new java.io.File(savePath).equals(new java.io.File(options.getCacheFolderPath())) ? null : savePath;
		}
	}

	/**
	 * The DHT side of the editable torrents screen: requests go through app.crypto.KeyGenTask; sync
	 * publishes every editable torrent's content under its key and salt.
	 */
	public final class OwnerCallback implements app.callback.KeyProvider {
		public final PlayerFragment playerFragment = PlayerFragment.this;

		@Override
		public void requestUpdate(final app.callback.CompletionListener listener) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = !editableTorrents.isEmpty();
					for (com.media.library.models.EditableTorrent torrent : new ArrayList<>(editableTorrents)) {
						success &= app.crypto.KeyGenTask.publish(PlayerFragment.this, torrent);
					}
					listener.onComplete(success);
				}
			}).start();
		}
	}

	/**
	 * A listed file of a remote folder: a media file (by its name's extension) joins the playlist
	 * as path/link and true is returned; anything else is left out (false).
	 */
	public boolean addItem(String folder, String name, String link, long priority, int index, com.media.library.mega.MegaNode megaNode, com.media.library.models.TorrentFile torrentFile) {
		if (!isMedia(name)) {
			return false;
		}
		items.add(new data.FileEntry(folder.equals("") ? link : folder + "/" + link, name, 0, megaNode, torrentFile));
		chunkTracker.addIndexWithSize(priority, index);
		playlistItems.add(new PlaylistItem(folder.equals("") ? link : folder + "/" + link, name));
		return true;
	}

	/** A playlist file's text (m3u / m3u8): each line that is no comment becomes an item; the first plays. */
	public void playText(String text) {
		isLoading = false;
		if (--loadingCount < 1) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		if (text == null) {
			return;
		}
		int before = playlistItems.size();
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				playlistItems.add(new PlaylistItem(line, line.substring(line.lastIndexOf('/') + 1)));
			}
		}
		updateList(false, true);
		if (playlistItems.size() > before) {
			playIndex(before);
		}
	}

	/** A text file read from the site (url): shown in a dialog. */
	public void onTextLoaded(String url, String text) {
		isLoading = false;
		if (--loadingCount < 1) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog).setTitle(url.substring(url.lastIndexOf('/') + 1)).setMessage(text).show();
	}

	/** Reads the tags of the media at path for the playlist row index (title and cover from the file). */
	public void readTags(String path, int index, boolean overwrite, boolean refresh) {
		android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String artist = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST);
			String title = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_TITLE);
			if (title != null && index < playlistItems.size()) {
				playlistItems.get(index).setName(artist == null ? title : artist + " - " + title);
				playlistItems.get(index).setTagReaded(artist != null);
				if (refresh) {
					updateList(false, true);
				}
			}
		} catch (Exception ignored) {
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	/** The settings button: the options pager (event 1, as MainActivity answers it). */
	public void showSettings() {
		app.task.EventSender.send(1, null, org.greenrobot.eventbus.EventBus.getDefault());
	}

	/** Lists the site again, keeping (keepPosition) or dropping the playing row's place. */
	public void refreshPlaylist(boolean keepPosition, boolean play) {
		reloadData();
		if (play) {
			startPlayback(-1);
		}
	}

	/**
	 * The main menu (the menu button): one row per action PlayerItemClickListener answers, by its
	 * id, in id order; 4, 9 and 15 are the dividers between the groups. Torrents (5) is checkable
	 * and shows whether they are on; the subtitle and audio track choices (16, 17) show once an
	 * engine is open, as they ask it for its tracks.
	 */
	public void showMenu() {
		ArrayList<model.MenuEntry> entries = new ArrayList<>();
		entries.add(new model.MenuEntry(getString(R.string.settings), 0));
		entries.add(new model.MenuEntry(getString(R.string.history), 1));
		entries.add(new model.MenuEntry(getString(R.string.go_to_current), 2));
		entries.add(new model.MenuEntry(getString(R.string.search), 3));
		entries.add(new model.MenuEntry("", 4, 2));
		model.MenuEntry torrents = new model.MenuEntry(getString(R.string.torrents), 5, 1);
		torrents.checked = torrentsEnabled;
		entries.add(torrents);
		entries.add(new model.MenuEntry(getString(R.string.torrent_management), 6));
		entries.add(new model.MenuEntry(getString(R.string.shared_playlists), 7));
		entries.add(new model.MenuEntry(getString(R.string.editable_torrents), 8));
		entries.add(new model.MenuEntry("", 9, 2));
		entries.add(new model.MenuEntry(getString(R.string.open), 10));
		entries.add(new model.MenuEntry(getString(R.string.open_file), 11));
		entries.add(new model.MenuEntry(getString(R.string.playlists), 12));
		entries.add(new model.MenuEntry(getString(R.string.sort), 13));
		entries.add(new model.MenuEntry(getString(R.string.stop), 14));
		entries.add(new model.MenuEntry("", 15, 2));
		if (mediaPlayer != null) {
			entries.add(new model.MenuEntry(getString(R.string.subtitles), 16));
			entries.add(new model.MenuEntry(getString(R.string.audio_track), 17));
		}
		entries.add(new model.MenuEntry(getString(R.string.equalizer), 18));
		entries.add(new model.MenuEntry(getString(R.string.exit), 19));
		ListView menuList = new ListView(getActivity());
		menuList.setAdapter(new app.playlist.MenuListAdapter(entries, 2));
		final PlayerItemClickListener menuClicks = new PlayerItemClickListener(this, 0);
		menuList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// "Torrents" flips them: PlayerItemClickListener then applies and stores the new value.
				if (id == 5L) {
					torrentsEnabled = !torrentsEnabled;
				}
				menuClicks.onItemClick(parent, view, position, id);
			}
		});
		menuDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog).setView(menuList).create();
		menuDialog.show();
	}

	/** A row swiped left is removed from the list (PlayListView); a short vibration tells it. */
	@Override
	public void onSwipeLeft() {
		((android.os.Vibrator) services.vibrator).vibrate(5);
	}

	/** A row swiped right opens its item menu. */
	@Override
	public void onSwipeRight() {
		showItemMenu();
	}

	/**
	 * The item menu of the row at the swipe position (a right swipe, or the remote's "swipe
	 * right"): one row per action MenuItemClickListener kind 1 answers, by its id: add to queue
	 * (0), play (4), open with (1), edit tags (2); a cached item can be deleted from the cache (5)
	 * or shared (6), one in parts can have its parts deleted (7) or joined (8), any other is
	 * downloaded into the cache (3); add to a playlist (9) when there are playlists; then per
	 * remote device play on it (10 + 2i) and add to its queue (11 + 2i).
	 */
	public void showItemMenu() {
		PlaylistItem item = playlistItems.get(playlistView.getSwipePosition());
		ArrayList<model.MenuEntry> entries = new ArrayList<>();
		entries.add(new model.MenuEntry(getString(R.string.add_to_queue), 0));
		entries.add(new model.MenuEntry(getString(R.string.play), 4));
		entries.add(new model.MenuEntry(getString(R.string.open_with), 1));
		entries.add(new model.MenuEntry(getString(R.string.edit_tags), 2));
		if (item.isDownloaded()) {
			entries.add(new model.MenuEntry(getString(R.string.delete_from_cache), 5));
			entries.add(new model.MenuEntry(getString(R.string.share), 6));
		} else if (item.isChunked()) {
			entries.add(new model.MenuEntry(getString(R.string.delete_from_cache), 7));
			entries.add(new model.MenuEntry(getString(R.string.combine_one_file), 8));
		} else {
			entries.add(new model.MenuEntry(getString(R.string.download), 3));
		}
		java.io.File[] playlists = new java.io.File(settings.getCacheFolderPath() + "/playlists/").listFiles(new M3u8FileFilter(this, 1));
		if (playlists != null && playlists.length > 0) {
			entries.add(new model.MenuEntry(getString(R.string.add_to_playlist_dot), 9));
		}
		for (int i = 0; i < remoteDevices.size(); i++) {
			entries.add(new model.MenuEntry(getString(R.string.play_on) + remoteDevices.get(i).getName(), 10 + 2 * i));
			entries.add(new model.MenuEntry(getString(R.string.add_to_queue_for) + remoteDevices.get(i).getName(), 11 + 2 * i));
		}
		ListView menuList = new ListView(getActivity());
		menuList.setAdapter(new app.playlist.MenuListAdapter(entries, 1));
		androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog).setView(menuList).create();
		menuList.setOnItemClickListener(new MenuItemClickListener(this, getResources(), dialog));
		dialog.show();
	}

	/** Remote reads waiting for their turn (readListingQueue starts them). */
	public final ArrayList<app.model.RemoteItem> listingQueue = new ArrayList<>();

	public void enqueueRemote(app.model.RemoteItem item) {
		listingQueue.add(item);
		readListingQueue();
	}

	/**
	 * Starts each waiting remote read by its site's scheme (the item's URL): FTP through
	 * download.DownloadThread, SMB through SmbDownloadThread, Mega through download.DownloadTask,
	 * any other (HTTP, a feed) through HttpDownloadThread. A read into the cache (cached) is silent.
	 */
	public void readListingQueue() {
		while (!listingQueue.isEmpty()) {
			app.model.RemoteItem item = listingQueue.remove(0);
			com.media.library.models.Site site = item.site;
			int notifId = nextNotificationId(this);
			ArrayList<app.model.DownloadItem> cached = new ArrayList<>();
			Thread thread;
			if (site.isFtpEnable()) {
				thread = new download.DownloadThread(item, options, downloadHandler, getActivity(), currentItem, notifId, item.cached, cached);
			} else if (site.isSmbEnable()) {
				thread = new download.SmbDownloadThread(item, options, downloadHandler, getActivity(), currentItem, notifId, item.cached, cached);
			} else if (site.isMegaEnable() || item.megaNode != null) {
				thread = new download.DownloadTask(item, options, downloadHandler, getActivity(), currentItem, notifId, item.cached, cached);
			} else {
				thread = new download.HttpDownloadThread(item, options, downloadHandler, getActivity(), currentItem, notifId, item.cached, cached);
			}
			thread.start();
		}
	}

	/**
	 * Lists the remote folder at url (a site's URL and path; node for a Mega folder) into the
	 * playlist through app.ui.ListingCallback; with subfolders its subfolders are walked too. Each
	 * listing counts in loadingCount until its callback.
	 */
	public void listDirectory(int priority, boolean subfolders, String url, com.media.library.mega.MegaNode node) {
		loadingCount++;
		progressView.setVisibility(View.VISIBLE);
		enqueueRemote(new app.model.RemoteItem(url, false, null, true, null, new ListingCallback(this, subfolders, url), priority, node, false, 0));
	}

	/** One branch of a remote folder walk ended: the list shows what it added. */
	public void onListingFinished() {
		updateList(false, true);
		// which of it the cache holds whole or in parts
		new download.PartScanner(new ArrayList<>(playlistItems), new PlaylistController(this, 0), options.getCacheFolderPath()).start();
	}

	// What the screen posts to the UI thread through app.view.TaskRunnable (types 18, 22-25): each
	// names the screen it acts on.
	/** Type 18: refreshState. */
	public final class StateRefresh {
		public final PlayerFragment outer = PlayerFragment.this;
	}

	/** Type 22: a file could not be written (error_writing_file). */
	public final class FileWriteCallback {
		public final PlayerFragment outer = PlayerFragment.this;
	}

	/** Type 23: the site is listed anew (reloadData). */
	public final class DataReload {
		public final PlayerFragment outer = PlayerFragment.this;
	}

	/** Type 24: a torrent could not be opened (error_open_torrent). */
	public final class TorrentOpenCallback {
		public final PlayerFragment outer = PlayerFragment.this;
	}

	/** Type 25: updateControls. */
	public final class ControlsRefresh {
		public final PlayerFragment outer = PlayerFragment.this;
	}

	/** The play state changed: the media session takes it and the list redraws its marks. */
	public void refreshState() {
		updateSessionState(videoView != null && videoView.isPlaying());
		updateList(false, true);
	}

	/** The transport controls show the player's state: the play/pause button what a press does. */
	public void updateControls() {
		playPauseButton.setImageDrawable(videoView != null && videoView.isPlaying() ? pauseDrawable : playDrawable);
	}

	// The alert loop's side (PlaybackTask action 19): the torrent fetched for its metadata only, the
	// torrent being streamed (its file) and the stream's alert handler, the files asked for before
	// their torrent was checked, the file the user waits for (downloadItem), the playlist torrent
	// and a torrent whose finish is not told. torrentCache is torrentCaches.
	public TorrentTarget metadataTorrent;
	public app.stream.PieceScheduler streamTarget;
	public app.proxy.AlertHandler streamListener;
	public final java.util.List<com.media.library.models.TorrentFile> pendingTorrentFiles = java.util.Collections.synchronizedList(new ArrayList<com.media.library.models.TorrentFile>());
	public volatile com.media.library.models.TorrentFile pendingFile;
	public volatile String playlistInfoHash, skippedInfoHash;
	public final Object playlistLock = new Object();
	public final ArrayList<com.media.library.models.TorrentCacheInfo> torrentCache = torrentCaches;
	public android.content.SharedPreferences preferences;
	public android.content.SharedPreferences.Editor editor;
	public android.os.PowerManager.WakeLock wakeLock;
	/** 0: the remote menu (long press) may open; the remote devices' commands it lists. */
	public int controlMode;
	public final ArrayList<Object> remoteMenuItems = new ArrayList<>();
	public final Services deviceServices = services;
	public final ListRefresher listRefresher = new ListRefresher();

	// The torrent stream's side (TorrentStreamer's torrent mode): the torrent being streamed (streamTarget
	// once it is in the session), the item it plays, and whether the screen is still attached (a stream
	// waiting for its torrent gives up once it is not).
	public app.stream.PieceScheduler streamTorrent;
	public PlaylistItem currentTorrent;
	public volatile boolean active = true;
	public static int stateCode;

	/** While a torrent file streams, its item shows as partly in the cache until the file is whole. */
	public final Runnable statusUpdater = new Runnable() {
		@Override
		public void run() {
			if (currentTorrent != null && torrentStreamer != null && torrentStreamer.torrentHandle != null) {
				handlePathEvent(currentTorrent.getPath(), !torrentStreamer.fileReady, true, true);
				if (!torrentStreamer.fileReady) {
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	/** The streamed torrent is in the session: the alert loop hands its alerts to the stream's handler. */
	public static void onTorrentAdded(PlayerFragment fragment) {
		fragment.streamTarget = fragment.streamTorrent;
		fragment.streamListener = fragment.torrentStreamer.timeoutTask;
	}

	/** The saved resume data of the torrent infoHash (hex), or null when none is saved. */
	public com.frostwire.jlibtorrent.swig.add_torrent_params loadResumeData(String infoHash) {
		synchronized (torrentCaches) {
			for (com.media.library.models.TorrentCacheInfo info : torrentCaches) {
				if (infoHash.equals(info.getInfoHash()) && info.getData() != null) {
					return com.frostwire.jlibtorrent.swig.add_torrent_params.read_resume_data(com.frostwire.jlibtorrent.Vectors.bytes2byte_vector(
							info.getData().getBytes(app.media.MediaTypes.DEFAULT_CHARSET)), new com.frostwire.jlibtorrent.swig.error_code());
				}
			}
		}
		return null;
	}

	/** A torrent of the session: its handle, its info hash (hex) and the file of it that streams. */
	public static final class TorrentTarget {
		public com.frostwire.jlibtorrent.swig.torrent_handle handle;
		public final String infoHash;
		public int fileIndex;

		public TorrentTarget(com.frostwire.jlibtorrent.swig.torrent_handle handle, int fileIndex) {
			this.handle = handle;
			this.infoHash = handle.info_hash().to_hex();
			this.fileIndex = fileIndex;
		}
	}

	public final class ListRefresher {
		public void refresh() {
			updateList(false, true);
		}
	}

	public void reloadList() {
		reloadData();
	}

	public void updateViews() {
		updateList(false, true);
	}

	/** Ends one loading step; the progress goes when none is left. */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (!loading && --loadingCount < 1) {
			loadingCount = 0;
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/** A remote item (not a local file) whose file (fileName) is not in the cache folder yet. */
	public boolean needsDownload(String path, String fileName) {
		return !path.startsWith("/") && !new java.io.File(options.getCacheFolderPath() + "/" + fileName).exists();
	}

	/**
	 * A part of the remote file url reached the cache: the list's items (and, with current, the
	 * playing item) with that path take the chunked state; with refresh the list is redrawn.
	 */
	public void handlePathEvent(String url, boolean chunked, boolean refresh, boolean current) {
		for (PlaylistItem item : playlistItems) {
			if (item.getPath().equals(url)) {
				item.setChunked(chunked);
			}
		}
		if (current && currentItem != null && currentItem.getPath().equals(url)) {
			currentItem.setChunked(chunked);
		}
		if (refresh && playlistAdapter != null) {
			playlistAdapter.notifyDataSetChanged();
		}
	}

	/** The remote file of request is whole in the cache: its items show it as downloaded. */
	public void handleChunkRequest(app.model.ChunkRequest request, boolean downloaded, boolean refresh) {
		for (PlaylistItem item : playlistItems) {
			if (item.getPath().equals(request.url)) {
				if (request.name != null) {
					item.setPath(request.url.substring(0, request.url.lastIndexOf('/') + 1) + request.name.substring(request.name.lastIndexOf('/') + 1));
				}
				item.setDownloaded(downloaded);
				item.setChunked(false);
			}
		}
		if (refresh && playlistAdapter != null) {
			playlistAdapter.notifyDataSetChanged();
		}
	}

	/** With the preload option on: the next queued or listed item not in the cache is downloaded. */
	public void preloadFiles() {
		new PlaybackTask(this, 24).run();
	}

	/** A site chosen from the site list: the title shows it. */
	public void applySite() {
		if (options.getSite() != null) {
			titleView.setText(options.getSite().getName());
		}
	}

	/** Opens pendingItem (a link that is no site) as openPlaylistItem opens a VIEW intent's item. */
	public void openPendingItem() {
		playlistItem = pendingItem;
		openPlaylistItem();
	}

	/**
	 * The settings were saved: the stored Options are read again and applied: the site's title, its
	 * listing when the site or the cache folder ("rescan_playlist") changed, a new engine when the
	 * kind changed, the remote control server, Back exit; the others are read where they are used.
	 * A saved text that is no site ("file_link") opens as an item.
	 */
	public void applySavedOptions() {
		String site = options.getSite() != null ? options.getSite().getUrl() : null;
		int typePlayer = options.getTypePlayer();
		loadOptions();
		applySite();
		((com.media.library.activities.MainActivity) getActivity()).confirmExit = options.isBackExit();
		if (videoView != null && options.getTypePlayer() != typePlayer) {
			stopPlayback();
			videoView.release();
			((View) videoView).setVisibility(View.GONE);
			videoView = null;
		}
		applyRemoteControl(options.isRemoteControl());
		if ((options.getSite() != null && !options.getSite().getUrl().equals(site)) || prefs.getBoolean("rescan_playlist", false)) {
			prefs.edit().remove("rescan_playlist").commit();
			siteLoader.reset();
			reloadData();
		}
		String link = prefs.getString("file_link", null);
		if (link != null) {
			prefs.edit().remove("file_link").commit();
			pendingItem = new PlaylistItem(link, true);
			openPendingItem();
		}
	}

	/** The item menu's "open with": the swiped row's item goes to an app the user picks. */
	public void handleItemOption() {
		playerCallback.openItem(playlistItems.get(playlistView.getSwipePosition()), true);
	}

	/** Hides the options panel (the main menu's panel over the screen); the list takes the focus. */
	public void hideOverlayPanel() {
		optionsPanel.setVisibility(View.GONE);
		playlistView.requestFocus();
		optionsVisible = false;
	}

	/** Downloads the remote file at path into the cache folder ahead of its turn. */
	public void preload(String path, boolean queued) {
		// a Mega item's node is in its URL, as MediaSource reads it
		com.media.library.mega.MegaNode node = null;
		if (path.startsWith("https://mega.nz/")) {
			node = (com.media.library.mega.MegaNode) app.util.GeneralUtils.deserializeBase64OrDefault(path.substring(16, path.indexOf("\n/", 16)), null);
			node.calcKeys(options.getNumbersMega());
		}
		enqueueRemote(new app.model.RemoteItem(path, true, options.getCacheFolderPath() + "/" + path.substring(path.lastIndexOf('/') + 1), false, null, null, 0, node, false, 0));
	}

	/** Preloads the first of the next count list items after the playing one that is not cached. */
	public void preloadMore(int count) {
		for (int i = currentIndex + 1; i < playlistItems.size() && count > 0; i++, count--) {
			PlaylistItem item = playlistItems.get(i);
			if (!item.isDownloaded() && !item.isChunked() || needsDownload(item.getPath(), item.getFileName())) {
				preload(item.getPath(), false);
				return;
			}
		}
	}

	/** Drops the metadata and streamed torrents from the session; with clearPending the waiting files too. */
	public void stopTorrent(boolean clearPending) {
		if (session != null) {
			if (metadataTorrent != null) {
				session.remove_torrent(metadataTorrent.handle);
			}
			if (streamTarget != null) {
				session.remove_torrent(streamTarget.handle);
			}
		}
		metadataTorrent = null;
		streamTarget = null;
		streamListener = null;
		if (clearPending) {
			pendingTorrentFiles.clear();
			pendingFile = null;
		}
		handler.post(new PlaybackTask(this, 23));
	}

	/** A file of a torrent completed that nobody waits for: the list's items of it show it cached. */
	public void handleCompletedFile(com.frostwire.jlibtorrent.swig.torrent_handle th, int index) {
		final String path = options.getCacheFolderPath() + "/" + th.torrent_file_ptr().files().file_path(index);
		handler.post(new Runnable() {
			@Override
			public void run() {
				playerCallback.updateItemState(path, true, true);
			}
		});
	}

	/**
	 * The file of a torrent listing (entry) is not in the cache folder: its torrent (the cached
	 * .torrent) joins the session paused; once checked, the alert loop fetches only the waiting
	 * files, and when this one completes it plays (app.security.KeyGenTask).
	 */
	public void downloadItem(data.FileEntry entry) {
		startSession();
		pendingFile = entry.torrentFile;
		pendingTorrentFiles.add(entry.torrentFile);
		com.frostwire.jlibtorrent.swig.torrent_handle th = findTorrent(entry.torrentFile.getInfoHash());
		if (th != null) {
			th.force_recheck();
			return;
		}
		com.frostwire.jlibtorrent.swig.torrent_info ti = searchHost.readTorrent(entry.torrentFile.getInfoHash());
		if (ti == null) {
			pendingTorrentFiles.remove(entry.torrentFile);
			pendingFile = null;
			setLoading(false);
			android.widget.Toast.makeText(getActivity(), R.string.error_open_torrent, android.widget.Toast.LENGTH_LONG).show();
			return;
		}
		addToSession(ti, options.getCacheFolderPath(), null, com.frostwire.jlibtorrent.TorrentFlags.PAUSED);
	}

	/** Adds the torrent ti to the session, saving to savePath, with these file priorities (null: its own) and flags. */
	public void addToSession(com.frostwire.jlibtorrent.swig.torrent_info ti, String savePath, com.frostwire.jlibtorrent.swig.byte_vector priorities,
			com.frostwire.jlibtorrent.swig.torrent_flags_t flags) {
		com.frostwire.jlibtorrent.swig.add_torrent_params params = com.frostwire.jlibtorrent.swig.add_torrent_params.create_instance();
		params.set_ti(ti);
		params.setSave_path(savePath);
		if (priorities != null) {
			params.set_file_priorities2(priorities);
		}
		params.setFlags(flags);
		session.add_torrent(params, new com.frostwire.jlibtorrent.swig.error_code());
	}

	/**
	 * The open torrent dialog's choice: add to playlist (6) puts the chosen files on the list as
	 * https://torrent/ items, play (7) also plays the first of them, download (5) adds the torrent
	 * to the session saving to the chosen folder, the files not chosen at priority 0 ("already
	 * downloaded" adds it seeding).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == -1) {
			startSession();
			app.model.TorrentFileList chosen = (app.model.TorrentFileList) data.getSerializableExtra("torrent_file");
			com.frostwire.jlibtorrent.swig.torrent_info ti = searchHost.readTorrent(chosen.torrentName);
			if (ti == null) {
				android.widget.Toast.makeText(getActivity(), R.string.incorrect_torrent, android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			com.frostwire.jlibtorrent.swig.byte_vector priorities = new com.frostwire.jlibtorrent.swig.byte_vector();
			for (int i = 0; i < ti.num_files(); i++) {
				priorities.push_back((byte) 0);
			}
			for (com.media.library.models.TorrentFile f : chosen.files) {
				priorities.set(f.getNumFile(), (byte) 4);
			}
			addToSession(ti, data.getStringExtra("save_torrent_path_dialog"), priorities, data.getBooleanExtra("downloaded", false)
					? com.frostwire.jlibtorrent.TorrentFlags.SEED_MODE.or_(com.frostwire.jlibtorrent.TorrentFlags.AUTO_MANAGED) : com.frostwire.jlibtorrent.TorrentFlags.AUTO_MANAGED);
		}
		if ((requestCode == 6 || requestCode == 7) && resultCode == -1) {
			int first = playlistItems.size();
			for (com.media.library.models.TorrentFile f : ((app.model.TorrentFileList) data.getSerializableExtra("torrent_file")).files) {
				playlistItems.add(new PlaylistItem("https://torrent/" + app.util.GeneralUtils.serializeToBase64(f) + "/" + f.getFilePath(), f.getFilePath()));
			}
			if (requestCode == 7 && playlistItems.size() > first) {
				playIndex(first);
			}
			updateList(true, true);
		}
		// The main menu's Open / Open file (openFilePicker): a .torrent opens in the session, another file plays as a VIEW intent's.
		if (requestCode == 8 && resultCode == -1) {
			String path = data.getStringExtra("selected_path");
			if (path.toLowerCase().endsWith(".torrent")) {
				openInSession(null, path);
			} else {
				playlistItem = new PlaylistItem(path, true);
				openPlaylistItem();
			}
		}
	}

	/** The torrent ti (its .torrent file at path) opens in the file chooser; its choice comes back as request 5, 6 or 7. */
	public void openTorrent(com.frostwire.jlibtorrent.swig.torrent_info ti, String path) {
		app.download.OpenTorrentDialog dialog = new app.download.OpenTorrentDialog(new app.model.TorrentFileList(ti.info_hash().to_hex(), options.getCacheFolderPath(), ti.files(), ti.collections()), options);
		dialog.setTargetFragment(this, 0);
		dialog.show(getParentFragmentManager(), "openTorrent");
	}

	// What the main menu (PlayerItemClickListener) reaches: the history the history screen shows
	// (with the queue), its empty-state listener, whether torrents are on (pref "torrents_enabled"),
	// the address the torrents screen shows (this device's IP, the torrent and proxy ports), the
	// editable torrents (loader), the shared playlists' storage, and the remote device played to.
	public final ArrayList<com.media.library.models.HistoryItem> historyItems = new ArrayList<>();
	public final app.model.PlaylistQueue historyQueue = queue;
	public app.listeners.EmptyListener historyListener;
	public boolean torrentsEnabled;
	public String ipAddress;
	public com.frostwire.jlibtorrent.swig.session streamServer;
	public java.net.ServerSocket proxyServer;
	public final ArrayList<com.media.library.models.EditableTorrent> loader = editableTorrents;
	public final PlaylistController sharedPlaylistsCallback = new PlaylistController(this, 0);
	public String remoteDevice;
	/** The item last put into the history, so an item that ends and is then left goes in once. */
	public PlaylistItem historyRecorded;

	/**
	 * With the history on (Options), the playing item goes to the top of the history with the date
	 * and time it was played, once the history percent of it has played (an ended item played whole).
	 */
	public void recordHistory() {
		if (currentItem == null || currentItem == historyRecorded || videoView == null || !options.isHistoryEnabled()) {
			return;
		}
		int duration = videoView.getDuration();
		int position = videoView.isCompleted() ? duration : videoView.getCurrentPosition();
		// An item left before the engine knew its duration (not prepared, failed, live) has not played.
		if (duration <= 0 || (long) position * 100 < (long) duration * options.getHistoryPercent()) {
			return;
		}
		historyRecorded = currentItem;
		historyItems.add(0, new com.media.library.models.HistoryItem(currentItem, new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss", java.util.Locale.US).format(new java.util.Date())));
		if (historyFragment != null && historyFragment.historyList != null) {
			historyFragment.updateEmptyState();
		}
	}

	/**
	 * A playlist file (its path, from the playlist screens) opens as the list (event 26, the list's
	 * playlistPath from now on) or is added to it (27): read off the UI thread, parsed by PlaylistLoader.
	 */
	public void openPlaylist(final String path, boolean replace) {
		if (replace) {
			playlistItems.clear();
			playlistPath = path;
			updateList(false, true);
		}
		pendingLoads++;
		loading = true;
		setBuffering(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
					text = app.util.GeneralUtils.readStringFromStream(in, true);
				} catch (java.io.IOException ignored) {
				}
				handler.post(new PlaylistLoader(PlayerFragment.this, text, 1));
			}
		}).start();
	}

	/** R8 leftovers read as static-init triggers. */
	public static int DEFAULT_STATE, PLAYER_REQUEST_CODE;
	public static int MAGNET_REQUEST;

	/** Turns the torrent side on (the session starts) or off. */
	public void applyTorrentsEnabled(boolean enabled) {
		torrentsEnabled = enabled;
		if (enabled) {
			startSession();
		}
	}

	public void disableTorrents() {
		applyTorrentsEnabled(false);
	}

	/** Closes the search field: its text goes and the whole list shows again. */
	public void closeSearch() {
		searchActive = false;
		searchField.setText("");
		searchClear.setVisibility(View.GONE);
		updateList(true, true);
	}

	/** Stops what plays and clears the loading state before another row plays. */
	public void resetState(boolean keepPosition) {
		// A new item is started (a row tap, the item menu's Play): a Stop asked for before is over.
		stopped = false;
		if (videoView != null) {
			videoView.reset();
		}
		setBuffering(false);
	}

	/** Opens the file picker at path (null: the shared storage); the chosen file comes back through onActivityResult. */
	public void openFilePicker(String path) {
		app.download.FolderPickerDialog dialog = new app.download.FolderPickerDialog(path != null ? path : android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), false);
		dialog.setTargetFragment(this, 0);
		dialog.show(getParentFragmentManager(), "openFilePickerDialog");
	}

	/** Plays the stream at url (named name); without a url the user types one in. */
	public void openStream(String url, final String name) {
		if (url != null) {
			PlaylistItem item = new PlaylistItem(url, name != null ? name : url.substring(url.lastIndexOf('/') + 1));
			playlistItems.add(item);
			playIndex(playlistItems.size() - 1);
			updateList(true, true);
			return;
		}
		final android.widget.EditText field = new android.widget.EditText(getActivity());
		new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog).setView(field)
				.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						if (field.getText().length() > 0) {
							openStream(field.getText().toString(), name);
						}
					}
				}).show();
	}

	/** Where the next stream (PlaylistSeekTask) starts, in milliseconds. */
	public int playbackIndex;

	/** Plays url (a stream's local address) from position up to endTime (0: to its end); without autoPlay it waits paused. */
	public void playTrack(String url, int position, boolean autoPlay, int endTime) {
		VideoPlayer player = getVideoView();
		player.reset();
		player.open(url, position, false, endTime);
		if (!autoPlay) {
			player.pause();
		}
	}

	// What the main screen's dialogs reach (app.ui.DialogClickListener, DialogClickListener2,
	// DialogDismissListener, DialogConfirmListener): the worker thread a dialog's Cancel interrupts,
	// the torrent added while a dialog shows (its Cancel or dismiss removes it from the session),
	// the load a dialog waits on, and what their OK buttons hand on. tagCaches is tagCache.
	public Thread workerThread;
	public com.frostwire.jlibtorrent.TorrentHandle torrentHandle;
	public tasks.StoppableTask loadTask;
	public final com.media.library.models.TagCaches tagCaches = tagCache;

	/** A load run on its own thread behind a dialog; the dialog's Cancel clears running and interrupts it. */
	public final class LoadTask extends tasks.StoppableTask {
		public final Runnable work;

		public LoadTask(Runnable work) {
			this.work = work;
		}

		@Override
		public void run() {
			thread = Thread.currentThread();
			if (running) {
				work.run();
			}
		}
	}

	/** Without a torrent session a torrent's URL is played as a plain stream. */
	public void openDirect(String url) {
		openStream(url, null);
	}

	/** Opens the torrent ti (null: the .torrent file at path) in the file chooser of the session. */
	public void openInSession(com.frostwire.jlibtorrent.swig.torrent_info ti, String path) {
		startSession();
		if (ti == null) {
			com.frostwire.jlibtorrent.swig.error_code ec = new com.frostwire.jlibtorrent.swig.error_code();
			ti = new com.frostwire.jlibtorrent.swig.torrent_info(path, ec);
			if (ec.value() != 0 || !ti.is_valid()) {
				android.widget.Toast.makeText(getActivity(), R.string.incorrect_torrent, android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			// the session and the player read it from the cache, as PlaylistController's copy
			cacheTorrent(path, ti.info_hash().to_hex());
		}
		openTorrent(ti, path);
	}

	/** The path or URL a dialog chose: it joins the list and plays. */
	public void handleResult(String path) {
		openStream(path, null);
	}

	/** The URL typed into the source dialog (named name): an empty one changes nothing. */
	public void setSourceUrl(String url, String name) {
		if (url.length() > 0) {
			openStream(url, name);
		}
	}

	/**
	 * A long press on the site title: the stored sites (pref "sites") are offered, the one chosen
	 * becomes the site (MenuItemClickListener kind 2).
	 */
	public final class SiteLongClickListener implements View.OnLongClickListener {
		public final PlayerFragment player = PlayerFragment.this;

		@Override
		public boolean onLongClick(View view) {
			ArrayList<com.media.library.models.Site> sites = (ArrayList<com.media.library.models.Site>) SitesCodec.parseSites(
					prefs.getString("sites", null));
			if (sites == null || sites.isEmpty()) {
				return false;
			}
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
			ListView listView = new ListView(getActivity());
			listView.setAdapter(new android.widget.ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, sites));
			builder.setView(listView);
			androidx.appcompat.app.AlertDialog dialog = builder.create();
			listView.setOnItemClickListener(new MenuItemClickListener(this, sites, dialog));
			dialog.show();
			return true;
		}
	}

	/**
	 * A link in a feed description: its dialog adds it to the list, opens it in another app or
	 * copies it (MenuItemClickListener kind 3, through ClipboardListener).
	 */
	public final class LinkHandler {
		public final PlayerFragment player = PlayerFragment.this;

		public final class ClipboardListener {
			public final LinkHandler outerListener = LinkHandler.this;

			public void showDialog(String link) {
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
				ListView listView = new ListView(getActivity());
				listView.setAdapter(new android.widget.ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
						new String[]{getString(R.string.add_to_playlist), getString(R.string.open_with), getString(R.string.copy_link)}));
				builder.setTitle(link);
				builder.setView(listView);
				androidx.appcompat.app.AlertDialog dialog = builder.create();
				listView.setOnItemClickListener(new MenuItemClickListener(this, link, dialog));
				dialog.show();
			}
		}
	}

	/**
	 * The feed section: a site that is an RSS or Atom feed lists its items in listView through
	 * RssFeedAdapter. A click on a row's link copies it, a click on an enclosure plays it like any
	 * item, a long press copies either. The feed is read off the main thread (ClickHandler); a feed
	 * that can't be read or isn't one shows the error as a toast.
	 */
	public static class FeedSection {
		/** Items past this are not read. */
		public static final int MAX_ITEMS = 100;

		public final PlayerFragment fragment;
		public final ListView listView;
		public final java.util.List<app.feed.LabelProvider> items = new ArrayList<>();
		public final app.playlist.RssFeedAdapter adapter;
		public Thread loader;

		public FeedSection(PlayerFragment fragment, ListView listView) {
			this.fragment = fragment;
			this.listView = listView;
			this.adapter = new app.playlist.RssFeedAdapter(items, new ClipboardListener());
			listView.setAdapter(adapter);
		}

		/** Reads the feed at url (http(s) or a local path) and lists it. */
		public void load(String url) {
			loader = new Thread(new ClickHandler(this, url));
			loader.start();
		}

		public final class ClipboardListener implements app.callback.ClickHandler {
			/** A click: a URL the player can play (by its extension) opens like any item, another is copied. */
			@Override
			public void copy(String url) {
				String path = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
				String extension = path.contains(".") ? path.substring(path.lastIndexOf(".") + 1).toLowerCase() : "";
				if (app.media.MediaTypes.AUDIO_EXTENSIONS.contains(extension) || app.media.MediaTypes.VIDEO_EXTENSIONS.contains(extension)
						|| app.media.MediaTypes.OTHER_EXTENSIONS.contains(extension)) {
					fragment.playlistItem = new PlaylistItem(url, true);
					fragment.openPlaylistItem();
				} else {
					copyText(url);
				}
			}

			/** A long press: the text goes to the clipboard. */
			@Override
			public void copyText(String text) {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) fragment.getActivity()
						.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(android.content.ClipData.newPlainText("link", text));
				android.widget.Toast.makeText(fragment.getActivity(), R.string.g1214_copied, android.widget.Toast.LENGTH_SHORT).show();
			}
		}

		/** Reads the feed off the main thread, then lists its items there (or shows the error). */
		public static final class ClickHandler implements Runnable {
			public final FeedSection listener;
			public final String url;

			public ClickHandler(FeedSection listener, String url) {
				this.listener = listener;
				this.url = url;
			}

			@Override
			public void run() {
				Handler handler = new Handler(Looper.getMainLooper());
				java.net.HttpURLConnection connection = null;
				try {
					java.io.InputStream in;
					if (url.startsWith("/")) {
						in = new java.io.FileInputStream(url);
					} else {
						connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
						connection.setInstanceFollowRedirects(true);
						connection.setConnectTimeout(15000);
						connection.setReadTimeout(15000);
						in = connection.getInputStream();
					}
					final feeds.Feed feed = app.util.GeneralUtils.parseFeed(in, MAX_ITEMS);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.items.clear();
							listener.items.addAll(feed.getItems());
							listener.adapter.notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							android.widget.Toast.makeText(listener.fragment.getActivity(), e.getMessage(), android.widget.Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					// parseFeed closes the stream; the connection is let go here
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
	}
}
