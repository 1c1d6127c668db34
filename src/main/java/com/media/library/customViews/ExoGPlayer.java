/*
 * A SurfaceView that implements VideoPlayer on top of ExoPlayer and doubles as its video surface.
 * setup() builds the player once, with its renderers, load control, track selector, HTTP-backed
 * data sources and source factories, then binds this view as the video output. open() then loads
 * either an HLS or a progressive source and prepares it. start(), pause(), seekTo() and the
 * position getters act only while the integer playerState is past idle and open. Completion is
 * found by progressRunnable polling the position against maxPosition on a Handler, errors go
 * through errorCallback, and onMeasure keeps the video's aspect ratio.
 */
package com.media.library.customViews;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.media.library.R;
import com.media.library.customViews.subtitleView.SubtitleView;

import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import app.view.TaskRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import listeners.ReleaseCallback;
import player.MetadataListener;
import player.OnCompletionListener;
import player.OnErrorListener;
import player.OnPreparedListener;
import player.OnSeekCompleteListener;
import player.OnVideoSizeChangedListener;
import player.PlayPauseListener;
import player.VideoPlayer;

import com.google.android.exoplayer2.source.TrackGroup;

public class ExoGPlayer extends SurfaceView implements VideoPlayer {
	/**
	 * Created by setup() and cleared by release(). open(), getSpeed() and setSpeed() use it
	 * without a null check, so they need setup() first.
	 */
	public ExoPlayer player;
	public DefaultTrackSelector trackSelector;
	/**
	 * Holds the renderers factory built in setup(), with decoder fallback on and the extension
	 * renderer mode taken from the passthrough flag.
	 */
	public DefaultRenderersFactory bandwidthMeter;
	public DefaultDataSource.Factory dataSourceFactory;
	public ProgressiveMediaSource.Factory mediaSourceFactory;
	public HlsMediaSource.Factory hlsSourceFactory;
	public final Context context;
	public static final int STATE_IDLE = 0;
	public WeakReference<ReleaseCallback> listenerRef = new WeakReference<>(null);
	/**
	 * getAudioTrackName() reads only the first format of each group. The index given to
	 * setSelectedAudioTrack() is a position in this list.
	 */
	public final List<TrackGroup> audioTracks = new ArrayList<>();
	public final List<TrackGroup> subtitlesTracks = new ArrayList<>();
	public int audioSessionId;
	public int videoWidth;
	public int videoHeight;
	/**
	 * open() sets this to 0. getDuration() returns it only while isInPlaybackState() is true.
	 */
	public int duration;
	/**
	 * Position limit in milliseconds, taken from open()'s duration argument. progressRunnable
	 * reports completion once the position reaches it.
	 */
	public int maxPosition;
	/**
	 * Codes used in this class: -1 error, 0 idle, 1 after open, 3 after start, 4 after
	 * pause, 5 completed. isInPlaybackState() treats -1, 0 and 1 as not ready.
	 */
	public int playerState = STATE_IDLE;
	/**
	 * The state held just before the latest error. open() resets it to idle.
	 */
	public int lastState;
	public boolean preparing;
	public boolean released;
	public boolean pauseAllowed = true;
	public Handler handler;
	public Integer selectedAudioTrack;
	public Integer selectedSubtitlesTrack;
	public SubtitleView subtitleView;
	public boolean subtitlesEnabled;
	public boolean audioPassthrough;
	public MetadataListener metadataListener;
	public OnCompletionListener onCompletionListener;
	public OnErrorListener onErrorListener;
	public OnPreparedListener onPreparedListener;
	public OnSeekCompleteListener onSeekCompleteListener;
	public OnVideoSizeChangedListener videoSizeListener;
	public PlayPauseListener playPauseListener;
	
	/**
	 * Guarded so completion is reported once. The first call sets state 5 and notifies, and later
	 * calls return early while the state stays 5.
	 */
	public final OnCompletionListener completionCallback = () -> {
		if (playerState == 5) {
			return;
		}
		playerState = 5;
		if (onCompletionListener != null) {
			onCompletionListener.onCompletion();
		}
	};
	/**
	 * Shared error path for open()'s catch block. State -1 makes isInPlaybackState() false, so
	 * start, pause and seek become no-ops.
	 */
	public final OnErrorListener errorCallback = throwable -> {
		// The state before the error is kept in lastState, which is what isPaused() reads.
		lastState = playerState;
		playerState = -1;
		if (onErrorListener != null) {
			onErrorListener.onError(throwable);
		}
	};
	/**
	 * Polls the playback position, fires completion at maxPosition and otherwise reschedules
	 * itself. After completion it stops posting, so polling ends.
	 */
	public final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			int position = getCurrentPosition();
			if (position >= maxPosition) {
				completionCallback.onCompletion();
			} else {
				// The delay aligns the next check to a 500 ms boundary. For example, position 1230
				// gives 500 - 230 = 270 ms, so the next check runs near 1500. When not ready the
				// position reads 0 and the delay is 500.
				handler.postDelayed(this, 500 - position % 500);
			}
		}
	};
	
	/**
	 * Only stores the context. No player exists until setup() is called.
	 */
	public ExoGPlayer(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
	}
	
	@Override
	public String getAudioTrackName(final int index) {
		// The index must be valid in audioTracks. The result joins the resource labels with the
		// mime type, channel count/sample rate in parentheses, and the language.
		final Format format = audioTracks.get(index).getFormat(0);
		return context.getString(R.string.format) + " " + format.sampleMimeType + " (" + format.channelCount + "/" + format.sampleRate + ")" + context.getString(R.string.language) + " " + format.language;
	}
	
	@Override
	public void reset() {
		// The player is kept, not released. Setting the idle state makes isInPlaybackState() false and stops
		// the progress polling.
		if (player != null) {
			playerState = STATE_IDLE;
			if (getVisibility() == View.VISIBLE) {
				// Posted to this view's message queue, and only while the view is visible.
				post(new TaskRunnable(this));
			}
			if (handler != null) {
				handler.removeCallbacks(progressRunnable);
				handler = null;
			}
		}
	}
	
	@Override
	public void open(String url, final int position, final boolean local, int duration) {
		// Progress polling starts only for a positive duration, with the first check after 1000
		// ms. With 0 or less, completion is never detected by polling.
		if (duration > 0) {
			this.maxPosition = duration;
			handler = new Handler();
			handler.postDelayed(progressRunnable, 1000);
		}
		released = false;
		this.duration = 0;
		lastState = STATE_IDLE;
		playerState = 1;
		try {
			if (url.toLowerCase().startsWith("http") && Uri.decode(url).equals(url)) {
				url = Uri.encode(url, "://,?=&");
			}
			// The seek is issued before the source is set. The second argument to setMediaSource is false
			// only when a start position was requested here.
			final boolean hasPosition = position > 0;
			// With resetPosition false, ExoPlayer keeps the position set by this seek. With
			// position 0 or less, no seek is made and the source starts from its default position.
			if (hasPosition) {
				final Player basePlayer = player;
				basePlayer.seekTo(basePlayer.getCurrentMediaItemIndex(), position);
			}
			// The local flag picks an HLS source with the HLS mime type set. Otherwise a
			// progressive source is built from the same kind of MediaItem.
			if (local) {
				final MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
				final List streamKeys = Collections.emptyList();
				final MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
				final Uri uri = Uri.parse(url);
				final MediaItem mediaItem = new MediaItem.Builder().setMediaId("").setUri(uri).setMimeType("application/x-mpegURL").setStreamKeys(streamKeys)
						.setClippingConfiguration(clippingBuilder.build()).setLiveConfiguration(liveBuilder.build()).build();
				final HlsMediaSource source = hlsSourceFactory.createMediaSource(mediaItem);
				player.setMediaSource(source, !hasPosition);
			} else {
				final MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
				final List streamKeys = Collections.emptyList();
				final MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
				final Uri uri = Uri.parse(url);
				final MediaItem mediaItem = new MediaItem.Builder().setMediaId("").setUri(uri).setStreamKeys(streamKeys)
						.setClippingConfiguration(clippingBuilder.build()).setLiveConfiguration(liveBuilder.build()).build();
				final ProgressiveMediaSource source = mediaSourceFactory.createMediaSource(mediaItem);
				player.setMediaSource(source, !hasPosition);
			}
			final ExoPlayer mediaPlayer = player;
			// Loading starts here, but playerState stays 1, so start(), pause() and seekTo() are
			// still ignored at this point.
			mediaPlayer.prepare();
		} catch (final Exception exception) {
			// Because the state is set to -1 first, errorCallback stores -1 as lastState, so
			// isPaused() stays false after a failed open. A null player before setup() also ends
			// up here.
			playerState = -1;
			errorCallback.onError(exception);
		}
	}
	
	@Override
	public boolean canPause() {
		return pauseAllowed;
	}
	
	@Override
	public boolean isAudioPassthrough() {
		return audioPassthrough;
	}
	
	@Override
	public boolean isPaused() {
		// True in state 4, which pause() sets, or when the last error arrived in it. open() resets
		// lastState to idle.
		return playerState == 4 || (playerState == -1 && lastState == 4);
	}
	
	@Override
	public boolean isSeekable() {
		// Always reported as not seekable, though seekTo() still acts in a playback state.
		return false;
	}
	
	@Override
	public int getAudioSessionId() {
		return audioSessionId;
	}
	
	@Override
	public int getAudioTracks() {
		return audioTracks.size();
	}
	
	@Override
	public int getBufferPercentage() {
		int percentage = 0;
		if (player != null) {
			final Player basePlayer = player;
			final long position = basePlayer.getBufferedPosition();
			final long duration = basePlayer.getDuration();
			// This constant equals C.TIME_UNSET. When either value is unknown, the result stays 0.
			if (position != -9223372036854775807L && duration != -9223372036854775807L) {
				if (duration == 0) {
					percentage = 100;
				} else {
					// For example, 30000 ms buffered of 120000 ms gives 25. The result is clamped
					// to 0..100, and a zero duration counts as 100.
					percentage = Util.constrainValue((int) (position * 100 / duration), 0, 100);
				}
			}
		}
		return percentage;
	}
	
	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return (int) player.getCurrentPosition();
		}
		return 0;
	}
	
	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			return duration;
		}
		// -1 marks an unknown duration before the player is ready or after an error.
		return -1;
	}
	
	@Override
	public Integer getSelectedAudioTrack() {
		return selectedAudioTrack;
	}
	
	@Override
	public Integer getSelectedSubtitlesTrack() {
		return selectedSubtitlesTrack;
	}
	
	@Override
	public float getSpeed() {
		// Needs a player from setup(); no null check is made here.
		final ExoPlayer mediaPlayer = player;
		return mediaPlayer.getPlaybackParameters().speed;
	}
	
	@Override
	public int getSubtitlesTracks() {
		return subtitlesTracks.size();
	}
	
	@Override
	public int getVideoHeight() {
		return videoHeight;
	}
	
	@Override
	public int getVideoWidth() {
		return videoWidth;
	}
	
	@Override
	public boolean isLive() {
		return false;
	}
	
	@Override
	public boolean isSubtitlesEnabled() {
		return subtitlesEnabled;
	}
	
	@Override
	public boolean isPlaying() {
		// Uses this class's own state plus the play flag. isMediaPlaying() instead asks ExoPlayer,
		// which also needs the ready state and no playback suppression.
		return isInPlaybackState() && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
	}
	
	@Override
	public String getSubtitlesTrackName(final int index) {
		final Format format = subtitlesTracks.get(index).getFormat(0);
		// Read from the first format of the group, as "label (language)". Either part can print as
		// null.
		return format.label + " (" + format.language + ")";
	}
	
	@Override
	public boolean isCompleted() {
		return playerState == 5;
	}
	
	@Override
	public boolean isMediaPlaying() {
		return player != null && player.isPlaying();
	}
	
	@Override
	public void setSubtitles(final boolean enabled, final Object surface) {
		// A non-null surface must be a SubtitleView or the cast throws. Null hides and forgets the
		// current view. The enabled flag is stored either way.
		if (surface != null) {
			subtitleView = (SubtitleView) surface;
			subtitleView.setVisibility(VISIBLE);
		} else if (subtitleView != null) {
			subtitleView.setVisibility(GONE);
			subtitleView = null;
		}
		subtitlesEnabled = enabled;
	}
	
	@Override
	public void setup(final boolean limitBandwidth, final boolean restartWhenFinished, final boolean repeat, final boolean passthrough) {
		// Runs only while there is no player, so repeat calls do nothing until release() clears
		// it.
		if (player == null) {
			audioPassthrough = passthrough;
			bandwidthMeter = new DefaultRenderersFactory(context);
			bandwidthMeter.setEnableDecoderFallback(true);
			bandwidthMeter.setExtensionRendererMode(passthrough ? 1 : 0);
			
			// Trims memory on reset, uses 64 KiB segments and makes no initial allocations.
			final DefaultAllocator allocator = new DefaultAllocator(true, 65536, 0);
			// Buffers at least and at most 50000 ms, starts playback after 2500 ms, and resumes
			// after a rebuffer at 5000 ms. A target of -1 leaves the byte target unset, and no
			// back buffer is kept.
			final DefaultLoadControl loadController = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(50000, 50000, 2500, 5000)
					.setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(false).setBackBuffer(0, false).build();
			
			// Track selector
			trackSelector = new DefaultTrackSelector(context);
			// The tunneling flag is the same one setAudioPassthrough() writes, so a later call there
			// replaces this choice.
			if (limitBandwidth) {
				// When limitBandwidth is false, the selector keeps its default parameters.
				final DefaultTrackSelector.Parameters.Builder parameters = trackSelector.getParameters().buildUpon();
				parameters.setTunnelingEnabled(true);
				trackSelector.setParameters(parameters);
			}
			
			// Data source factory
			final DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
			// Connects within 15 s and reads within 30 s, and redirects may switch between http
			// and https.
			httpDataSourceFactory.setUserAgent("MediaLibrary");
			httpDataSourceFactory.setConnectTimeoutMs(15000);
			httpDataSourceFactory.setReadTimeoutMs(30000);
			httpDataSourceFactory.setAllowCrossProtocolRedirects(true);
			// The wrapping DefaultDataSource serves non-network URIs, such as files and content
			// URIs, itself and hands http(s) to the factory above.
			dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
			final DefaultMediaSourceFactory defaultSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
			
			// Player instance
			final ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
			// build() marks the builder as used. After that, this builder must not be changed or
			// reused.
			builder.setRenderersFactory(bandwidthMeter);
			builder.setTrackSelector(trackSelector);
			builder.setMediaSourceFactory(defaultSourceFactory);
			builder.setLoadControl(loadController);
			final ExoPlayer createdPlayer = builder.build();
			player = createdPlayer;
			// Foreground mode makes the player keep its resources while idle.
			createdPlayer.setForegroundMode(true);
			
			// MediaSource factories
			mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
			hlsSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
			// Chunkless preparation lets HLS prepare from playlist information alone, without
			// first downloading media segments.
			hlsSourceFactory.setAllowChunklessPreparation(true);
			
			// Video surface
			final ExoPlayer clearingPlayer = player;
			final SurfaceHolder currentHolder = getHolder();
			clearingPlayer.clearVideoSurfaceHolder(currentHolder);
			final ExoPlayer surfacePlayer = player;
			// Binds this SurfaceView as the video output, so the view's own surface shows the
			// decoded frames.
			surfacePlayer.setVideoSurfaceView(this);
			
			final ExoPlayer mediaPlayer = player;
			// Holds wake and Wi-Fi locks while playing, so network streaming goes on with the
			// screen off.
			mediaPlayer.setWakeMode(C.WAKE_MODE_NETWORK);
			final ExoPlayer mediaPlayerA = player;
			// Read once here and cached. getAudioSessionId() returns this value.
			audioSessionId = mediaPlayerA.getAudioSessionId();
			// Player events reach the PlayerEventListener built around this view.
			final PlayerEventListener playerListener = new PlayerEventListener(this);
			mediaPlayerA.getClass();
			mediaPlayerA.addListener(playerListener);
		}
	}
	
	@Override
	public boolean isInPlaybackState() {
		// Ready means any state other than -1, 0 or 1, such as 3 (started), 4 (paused) or 5
		// (completed).
		return player != null && playerState != -1 && playerState != STATE_IDLE && playerState != 1;
	}
	
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(ExoGPlayer.class.getName());
	}
	
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(ExoGPlayer.class.getName());
	}
	
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Until the video size is known, these defaults are used as is.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
				width = widthSize;
				height = heightSize;
				// Both sides are fixed, so the video is fitted inside by cross-multiplying the
				// ratios. For example, a 1920x1200 box with 1920x1080 video gives 2304000 >
				// 2073600, so the height becomes 1920*1080/1920 = 1080 and the result is
				// 1920x1080.
				if (videoWidth * height < width * videoHeight) {
					width = height * videoWidth / videoHeight;
				} else if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				}
			} else if (widthMode == MeasureSpec.EXACTLY) {
				width = widthSize;
				// The width is fixed, so the height follows the aspect ratio and is cut to an
				// AT_MOST bound if it is larger.
				height = width * videoHeight / videoWidth;
				if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
					height = heightSize;
				}
			} else if (heightMode == MeasureSpec.EXACTLY) {
				height = heightSize;
				// The height is fixed, so the width follows the aspect ratio unless an AT_MOST
				// bound is smaller.
				final int scaledWidth = height * videoWidth / videoHeight;
				if (widthMode != MeasureSpec.AT_MOST || scaledWidth <= widthSize) {
					width = scaledWidth;
				} else {
					width = widthSize;
				}
			} else {
				// Nothing is fixed, so the video size is the start, then shrunk to each AT_MOST
				// bound in turn with the ratio kept.
				width = videoWidth;
				height = videoHeight;
				if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
					height = heightSize;
					width = height * videoWidth / videoHeight;
				}
				if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
					width = widthSize;
					height = width * videoHeight / videoWidth;
				}
			}
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void pause() {
		// The pause command is only sent while ready and set to play. playPauseListener is notified in
		// every case.
		if (isInPlaybackState() && player.getPlayWhenReady()) {
			final ExoPlayer mediaPlayer = player;
			mediaPlayer.setPlayWhenReady(false);
			// The state is set to paused only when a pause was sent.
			playerState = 4;
		}
		if (playPauseListener != null) {
			playPauseListener.onPaused();
		}
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void release() {
		if (player != null) {
			final ExoPlayer mediaPlayer = player;
			// The player is released first, then the reference is dropped, progress polling is
			// stopped and the state returns to idle.
			mediaPlayer.release();
			// Clearing player lets a later setup() build a new instance. Calling release() again
			// without a player does nothing.
			player = null;
			if (handler != null) {
				handler.removeCallbacks(progressRunnable);
				handler = null;
			}
			playerState = STATE_IDLE;
		}
	}
	
	@Override
	public void seekTo(final int milliseconds) {
		if (isInPlaybackState()) {
			if (onSeekCompleteListener != null) {
				// The listener is called before the seek is issued, not when ExoPlayer finishes
				// seeking.
				onSeekCompleteListener.onSeekComplete();
			}
			final Player basePlayer = player;
			// Seeks within the current media item, with the position in milliseconds.
			basePlayer.seekTo(basePlayer.getCurrentMediaItemIndex(), milliseconds);
		}
	}
	
	@Override
	public void setAudioPassthrough(final boolean passthrough) {
		// Needs setup() to have created trackSelector. Only the selector parameter changes; the
		// audioPassthrough field keeps its value.
		final DefaultTrackSelector selector = trackSelector;
		final DefaultTrackSelector.Parameters.Builder parameters = selector.getParameters().buildUpon();
		parameters.setTunnelingEnabled(passthrough);
		selector.setParameters(parameters);
	}
	
	@Override
	public void setMetadataListener(final MetadataListener listener) {
		metadataListener = listener;
	}
	
	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		onCompletionListener = listener;
	}
	
	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		onErrorListener = listener;
	}
	
	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		this.onPreparedListener = listener;
	}
	
	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		this.onSeekCompleteListener = listener;
	}
	
	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		videoSizeListener = listener;
	}
	
	@Override
	public void setPlayPauseListener(final PlayPauseListener listener) {
		this.playPauseListener = listener;
	}
	
	@Override
	public void setSelectedAudioTrack(final int index) {
		// Drop earlier overrides, then override every renderer group matching the chosen track
		final DefaultTrackSelector.Parameters.Builder parameters = trackSelector
				.getParameters()
				.buildUpon();
		final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		// clearSelectionOverrides() drops overrides for every renderer, so choosing an audio track
		// also clears an earlier subtitle choice.
		parameters.clearSelectionOverrides();
		// The index must be within audioTracks, and the selector must already have mapped track
		// info.
		final TrackGroup track = audioTracks.get(index);
		for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
			if (mappedTrackInfo.getTrackGroups(i).length > 0) {
				for (int j = 0; j < mappedTrackInfo.getTrackGroups(i).length; j++) {
					if (track.equals(mappedTrackInfo.getTrackGroups(i).get(j))) {
						// For each renderer i whose group j equals the chosen group, the override
						// selects track 0 of that group. For example, a match at group 1 of
						// renderer 1 gives SelectionOverride(1, 0) on renderer 1.
						parameters.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), new DefaultTrackSelector.SelectionOverride(j, 0));
					}
				}
			}
		}
		trackSelector.setParameters(parameters);
	}
	
	@Override
	public void setSelectedSubtitlesTrack(final int index) {
		// Drop earlier overrides, then override every renderer group matching the chosen track
		final DefaultTrackSelector.Parameters.Builder parameters = trackSelector
				.getParameters()
				.buildUpon();
		final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		// As with audio, this also clears any earlier audio override on every renderer.
		parameters.clearSelectionOverrides();
		// The index must be within subtitlesTracks, and the selector must already have mapped
		// track info.
		final TrackGroup track = subtitlesTracks.get(index);
		for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
			if (mappedTrackInfo.getTrackGroups(i).length > 0) {
				for (int j = 0; j < mappedTrackInfo.getTrackGroups(i).length; j++) {
					if (track.equals(mappedTrackInfo.getTrackGroups(i).get(j))) {
						// Only the group's first track is chosen, even if the group holds several.
						parameters.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), new DefaultTrackSelector.SelectionOverride(j, 0));
					}
				}
			}
		}
		trackSelector.setParameters(parameters);
	}
	
	@Override
	public void setSpeed(final float speed) {
		final Player basePlayer = player;
		final PlaybackParameters currentParameters = basePlayer.getPlaybackParameters();
		// Only the speed changes, and the current pitch is carried over.
		basePlayer.setPlaybackParameters(new PlaybackParameters(speed, currentParameters.pitch));
	}
	
	@Override
	public void start() {
		// The play command is only sent when ready. onStarted is still delivered when it is not.
		if (isInPlaybackState()) {
			final ExoPlayer mediaPlayer = player;
			mediaPlayer.setPlayWhenReady(true);
			// State 3 is set only when play was sent, which makes isPaused() false.
			playerState = 3;
		}
		if (playPauseListener != null) {
			playPauseListener.onStarted();
		}
	}
}
