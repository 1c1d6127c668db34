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

import com.google.android.exoplayer2.a0_2;
import com.google.android.exoplayer2.c0_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.n_2;
import com.google.android.exoplayer2.q_2;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.m_2;
import com.google.android.exoplayer2.v_2;
import com.google.android.exoplayer2.w_2;
import com.google.android.exoplayer2.x_2;
import com.media.library.R;
import com.media.library.customViews.subtitleView.SubtitleView;

import e3.k_2;
import e3.o_2;
import e3.p_2;

import f3.u_2;
import f3.y_2;

import app.view.TaskRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import m1.d0_2;
import m1.e0_2;
import m1.g_2;

import playback.ConnectionHandler;
import playback.MetadataListener;
import playback.OnCompletionListener;
import playback.OnErrorListener;
import playback.OnPreparedListener;
import playback.OnSeekCompleteListener;
import playback.OnVideoSizeChangedListener;
import playback.PlayPauseListener;
import playback.VideoPlayer;

import o2.r_2;

public class ExoGPlayer extends SurfaceView implements VideoPlayer {
	public j_2 player;
	public d3.c_2 trackSelector;
	public g_2 bandwidthMeter;
	public o_2 dataSourceFactory;
	public m_2.b_2 mediaSourceFactory;
	public HlsMediaSource.Factory hlsSourceFactory;
	public final Context context;
	public static final int STATE_IDLE = 0;
	public WeakReference<ConnectionHandler> listenerRef = new WeakReference<>(null);
	public final List<r_2> audioTracks = new ArrayList<>();
	public final List<r_2> subtitlesTracks = new ArrayList<>();
	public int audioSessionId;
	public int videoWidth;
	public int videoHeight;
	public int duration;
	public int maxPosition;
	/**
	 * Codes used in this class: -1 error, 0 idle, 1 after setDataSource, 3 after start, 4 after
	 * pause, 5 completed. isReady() treats -1, 0 and 1 as not ready.
	 */
	public int playerState = STATE_IDLE;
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
	 * The state-5 guard means onCompletion reaches the listener once per completion, even if both
	 * this runnable and other callers report the end.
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
	public final OnErrorListener errorCallback = throwable -> {
		// The state before the error is kept in lastState, which is what wasPaused() reads.
		lastState = playerState;
		playerState = -1;
		if (onErrorListener != null) {
			onErrorListener.onError(throwable);
		}
	};
	public final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			int position = getCurrentPosition();
			// Once the position reaches maxPosition, completion fires and the runnable is not
			// posted again. While the player is not ready, getCurrentPosition() returns 0, so
			// polling simply continues.
			if (position >= maxPosition) {
				completionCallback.onCompletion();
			} else {
				// Reschedules on the next 500 ms boundary of playback time rather than a flat 500
				// ms. For example, at position 1230 the delay is 500 - 230 = 270 ms, so the next
				// check lands near 1500.
				handler.postDelayed(this, 500 - position % 500);
			}
		}
	};
	
	public ExoGPlayer(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
	}
	
	@Override
	public String getAudioTrackName(final int index) {
		// Describes the first format of the chosen group only. The index must be within
		// audioTracks.
		final n_2 format = audioTracks.get(index).e[0];
		return context.getString(R.string.format) + " " + format.o + " (" + format.B + "/" + format.C + ")" + context.getString(R.string.language) + " " + format.f;
	}
	
	@Override
	public void reset() {
		// The player is kept, not released. Setting the idle state makes isReady() false and stops
		// the progress polling.
		if (player != null) {
			playerState = STATE_IDLE;
			if (getVisibility() == View.VISIBLE) {
				post(new TaskRunnable(this));
			}
			if (handler != null) {
				handler.removeCallbacks(progressRunnable);
				handler = null;
			}
		}
	}
	
	@Override
	public void setDataSource(String url, final int position, final boolean local, int duration) {
		// Progress polling and the maxPosition limit are only set up when the caller passes a
		// positive duration.
		if (duration > 0) {
			this.maxPosition = duration;
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one. The first progress check runs 1000 ms after the source is set.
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
			// The seek is issued before the source is set. The second argument to C is false only
			// when a start position was requested here.
			final boolean hasPosition = position > 0;
			if (hasPosition) {
				final w_2 basePlayer = (com.google.android.exoplayer2.d_2) player;
				basePlayer.k(basePlayer.p(), position);
			}
			// Local sources are forced through the HLS factory with an explicit HLS MIME type.
			// Other sources leave the MIME type null.
			if (local) {
				final q_2.d_2.a_2 clippingBuilder = new q_2.d_2.a_2();
				final q_2.f_2.a_2 drmBuilder = new q_2.f_2.a_2(null);
				final List streamKeys = Collections.emptyList();
				final com.google.common.collect.f_2<Object> subtitles = p3.r_2.h;
				final q_2.g_2.a_2 liveBuilder = new q_2.g_2.a_2();
				final Uri uri = Uri.parse(url);
				com.google.android.exoplayer2.util.a_2.d(drmBuilder.b == null || drmBuilder.a != null);
				final q_2.i_2 playbackProperties;
				if (uri != null) {
					playbackProperties = new q_2.i_2(uri, "application/x-mpegURL", drmBuilder.a != null ? new q_2.f_2(drmBuilder, null) : null, null,
							streamKeys, null, subtitles, null, null);
				} else {
					playbackProperties = null;
				}
				final HlsMediaSource source = hlsSourceFactory.a(new q_2("", clippingBuilder.a(), playbackProperties, liveBuilder.a(), com.google.android.exoplayer2.r_2.K,
						null));
				((a0_2) player).C(source, !hasPosition);
			} else {
				final q_2.d_2.a_2 clippingBuilder = new q_2.d_2.a_2();
				final q_2.f_2.a_2 drmBuilder = new q_2.f_2.a_2(null);
				final List streamKeys = Collections.emptyList();
				final com.google.common.collect.f_2<Object> subtitles = p3.r_2.h;
				final q_2.g_2.a_2 liveBuilder = new q_2.g_2.a_2();
				final Uri uri = Uri.parse(url);
				com.google.android.exoplayer2.util.a_2.d(drmBuilder.b == null || drmBuilder.a != null);
				final q_2.i_2 playbackProperties;
				if (uri != null) {
					playbackProperties = new q_2.i_2(uri, null, drmBuilder.a != null ? new q_2.f_2(drmBuilder, null) : null, null, streamKeys, null, subtitles,
							null, null);
				} else {
					playbackProperties = null;
				}
				final m_2 source = mediaSourceFactory.a(new q_2("", clippingBuilder.a(), playbackProperties, liveBuilder.a(), com.google.android.exoplayer2.r_2.K, null));
				((a0_2) player).C(source, !hasPosition);
			}
			final a0_2 mediaPlayer = (a0_2) player;
			mediaPlayer.G();
			// Reuses the player's current play-when-ready flag rather than forcing playback;
			// start() is what sets it to true.
			final boolean playWhenReady = mediaPlayer.m();
			final int playerCommand = mediaPlayer.j.e(playWhenReady, 2);
			mediaPlayer.F(playWhenReady, playerCommand, a0_2.y(playWhenReady, playerCommand));
			mediaPlayer.d.G();
		} catch (final Exception exception) {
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
	public boolean wasPaused() {
		// True only when the last error arrived while the player was in state 4, which pause()
		// sets. setDataSource() resets lastState to idle.
		return lastState == 4;
	}
	
	@Override
	public boolean isSeekable() {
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
			final w_2 basePlayer = (com.google.android.exoplayer2.d_2) player;
			final long position = basePlayer.l();
			final long duration = basePlayer.getDuration();
			// Both values must be known, which in the library means they differ from its unset
			// time marker. A zero duration reports 100 instead of dividing by zero.
			if (position != -9223372036854775807L && duration != -9223372036854775807L) {
				if (duration == 0) {
					percentage = 100;
				} else {
					// The multiplication is done in long before the cast, so large durations do
					// not overflow. For example, 30000 of 120000 gives 25.
					percentage = y_2.i((int) (position * 100 / duration), 0, 100);
				}
			}
		}
		return percentage;
	}
	
	@Override
	public int getCurrentPosition() {
		if (isReady()) {
			return (int) ((a0_2) player).getCurrentPosition();
		}
		return 0;
	}
	
	@Override
	public int getDuration() {
		if (isReady()) {
			return duration;
		}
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
		// Needs a player from prepare(); no null check is made here.
		final a0_2 mediaPlayer = (a0_2) player;
		mediaPlayer.G();
		return mediaPlayer.d.B.n.d;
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
		return isReady() && ((com.google.android.exoplayer2.d_2) player).v();
	}
	
	@Override
	public String getSubtitlesTrackName(final int index) {
		// Describes the first format of the chosen group only. The index must be within
		// subtitlesTracks.
		final n_2 format = subtitlesTracks.get(index).e[0];
		return format.e + " (" + format.f + ")";
	}
	
	@Override
	public boolean isCompleted() {
		return playerState == 5;
	}
	
	@Override
	public boolean isActive() {
		return player != null && ((com.google.android.exoplayer2.d_2) player).v();
	}
	
	@Override
	public void setSubtitles(final boolean enabled, final Object surface) {
		if (surface != null) {
			// A non-null surface must be a SubtitleView. Passing null hides and drops the previous
			// view, while enabled is stored either way.
			subtitleView = (SubtitleView) surface;
			subtitleView.setVisibility(VISIBLE);
		} else if (subtitleView != null) {
			subtitleView.setVisibility(GONE);
			subtitleView = null;
		}
		subtitlesEnabled = enabled;
	}
	
	@Override
	public void prepare(final boolean limitBandwidth, final boolean restartWhenFinished, final boolean repeat, final boolean passthrough) {
		// Runs only while no player exists, so flags passed to later calls are ignored until
		// release() clears player.
		if (player == null) {
			audioPassthrough = passthrough;
			bandwidthMeter = new g_2(context);
			bandwidthMeter.e = true;
			bandwidthMeter.c = passthrough ? 1 : 0;
			
			com.google.android.exoplayer2.util.a_2.d(true);
			com.google.android.exoplayer2.util.a_2.d(true);
			final k_2 allocator = new k_2(true, 65536, 0);
			final m1.f_2 loadController = new m1.f_2(allocator, 50000, 50000, 2500, 5000, -1, false, 0, false);
			
			// Track selector
			trackSelector = new d3.c_2(context);
			// Parameter H is the same one setAudioPassthrough() writes, so a later call there
			// replaces this choice.
			if (limitBandwidth) {
				final d3.c_2.e_2 parameters = trackSelector.e().c();
				parameters.H = true;
				trackSelector.k(parameters);
			}
			
			// Data source factory
			final p_2.b_2 httpDataSourceFactory = new p_2.b_2();
			httpDataSourceFactory.b = "MediaLibrary";
			httpDataSourceFactory.c = 15000;
			httpDataSourceFactory.d = 30000;
			httpDataSourceFactory.e = true;
			dataSourceFactory = new o_2(context, httpDataSourceFactory);
			final com.google.android.exoplayer2.source.d_2 defaultSourceFactory = new com.google.android.exoplayer2.source.d_2(dataSourceFactory);
			
			// Player instance
			final j_2.b_2 builder = new j_2.b_2(context);
			// builder.s is checked false before each setter and set true just before the player is
			// built. After that, this builder must not be changed or reused.
			com.google.android.exoplayer2.util.a_2.d(!builder.s);
			builder.c = new m1.j_2(bandwidthMeter);
			com.google.android.exoplayer2.util.a_2.d(!builder.s);
			builder.e = new m1.j_2(trackSelector);
			com.google.android.exoplayer2.util.a_2.d(!builder.s);
			builder.d = new m1.j_2(defaultSourceFactory);
			com.google.android.exoplayer2.util.a_2.d(!builder.s);
			builder.f = new m1.j_2(loadController);
			com.google.android.exoplayer2.util.a_2.d(!builder.s);
			builder.s = true;
			final a0_2 createdPlayer = new a0_2(builder);
			player = createdPlayer;
			createdPlayer.G();
			final com.google.android.exoplayer2.k_2 innerPlayer = createdPlayer.d;
			if (!innerPlayer.w) {
				innerPlayer.w = true;
				final com.google.android.exoplayer2.m_2 internalPlayer = innerPlayer.h;
				// The flag check and the send both happen under the internal player's lock. The
				// message goes out only while internalPlayer.C is false and its thread l is still
				// alive.
				synchronized (internalPlayer) {
					if (!internalPlayer.C && internalPlayer.l.isAlive()) {
						((u_2.b_2) internalPlayer.k.b(13, 1, 0)).b();
					}
				}
			}
			
			// MediaSource factories
			mediaSourceFactory = new m_2.b_2(dataSourceFactory);
			hlsSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
			hlsSourceFactory.h = true;
			
			// Video surface
			final a0_2 clearingPlayer = (a0_2) player;
			clearingPlayer.G();
			final SurfaceHolder currentHolder = getHolder();
			clearingPlayer.G();
			// If this view's holder is already attached to the player, the surface is detached and
			// the size reset to 0x0 before it is attached again below.
			if (currentHolder != null && currentHolder == clearingPlayer.t) {
				clearingPlayer.G();
				clearingPlayer.A();
				clearingPlayer.E(null);
				clearingPlayer.z(0, 0);
			}
			final a0_2 surfacePlayer = (a0_2) player;
			surfacePlayer.G();
			if (this instanceof g3.g_2) {
				surfacePlayer.A();
				surfacePlayer.E(this);
				surfacePlayer.D(getHolder());
			} else {
				if ((Object) this instanceof h3.c_2) {
					surfacePlayer.A();
					surfacePlayer.u = (h3.c_2) (Object) this;
					final x_2 message = surfacePlayer.d.y(surfacePlayer.f);
					message.f(10000);
					message.e(surfacePlayer.u);
					message.d();
					surfacePlayer.u.getClass();
					throw null;
				}
				final SurfaceHolder holder = getHolder();
				surfacePlayer.G();
				if (holder == null) {
					surfacePlayer.G();
					surfacePlayer.A();
					surfacePlayer.E(null);
					surfacePlayer.z(0, 0);
				} else {
					surfacePlayer.A();
					surfacePlayer.v = true;
					surfacePlayer.t = holder;
					// The holder callback lets the player follow later surface creation and
					// destruction. If the surface is not yet valid, the player gets null and a 0x0
					// size until that callback arrives.
					holder.addCallback(surfacePlayer.e);
					final Surface surface = holder.getSurface();
					if (surface != null && surface.isValid()) {
						surfacePlayer.E(surface);
						final Rect surfaceFrame = holder.getSurfaceFrame();
						surfacePlayer.z(surfaceFrame.width(), surfaceFrame.height());
					} else {
						surfacePlayer.E(null);
						surfacePlayer.z(0, 0);
					}
				}
			}
			
			final a0_2 mediaPlayer = (a0_2) player;
			mediaPlayer.G();
			mediaPlayer.l.a(true);
			mediaPlayer.m.a(true);
			final a0_2 mediaPlayerA = (a0_2) player;
			// The audio session id is read once here and not refreshed afterwards.
			audioSessionId = mediaPlayerA.z;
			final PlayerEventListener playerListener = new PlayerEventListener(this);
			mediaPlayerA.getClass();
			// The same listener is registered with both the outer player's set g and the inner
			// player d.
			mediaPlayerA.g.add(playerListener);
			mediaPlayerA.d.w(playerListener);
		}
	}
	
	@Override
	public boolean isReady() {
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
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		// Aspect-fit only applies once both video dimensions are known. Until then the default
		// sizing is used.
		if (videoWidth > 0 && videoHeight > 0) {
			final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
				width = widthSize;
				height = heightSize;
				// Cross-multiplying compares aspect ratios without division. For example,
				// 1920x1080 in an exact 1000x1000 gives 1920000 > 1080000, so height becomes
				// 1000*1080/1920 = 562.
				if (videoWidth * height < width * videoHeight) {
					width = height * videoWidth / videoHeight;
				} else if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				}
			} else if (widthMode == MeasureSpec.EXACTLY) {
				width = widthSize;
				height = width * videoHeight / videoWidth;
				// Clamping only the height here gives up the aspect ratio in favour of the height
				// limit.
				if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
					height = heightSize;
				}
			} else if (heightMode == MeasureSpec.EXACTLY) {
				height = heightSize;
				final int scaledWidth = height * videoWidth / videoHeight;
				if (widthMode != MeasureSpec.AT_MOST || scaledWidth <= widthSize) {
					width = scaledWidth;
				} else {
					width = widthSize;
				}
			} else {
				// With no exact side, the native size is used and shrunk to fit, height first and
				// then width, keeping the ratio each time. For example, 1920x1080 under AT_MOST
				// 1280x1280 gives 1280x720.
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
		// The pause command is only sent while ready and playing. playPauseListener is notified in
		// every case.
		if (isReady() && ((com.google.android.exoplayer2.d_2) player).v()) {
			final a0_2 mediaPlayer = (a0_2) player;
			mediaPlayer.G();
			final int playerCommand = mediaPlayer.j.e(false, mediaPlayer.a());
			mediaPlayer.F(false, playerCommand, a0_2.y(false, playerCommand));
			playerState = 4;
		}
		if (playPauseListener != null) {
			playPauseListener.onPause();
		}
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void release() {
		if (player != null) {
			final a0_2 mediaPlayer = (a0_2) player;
			mediaPlayer.G();
			if (y_2.a < 21) {
				final AudioTrack audioTrack = mediaPlayer.q;
				if (audioTrack != null) {
					audioTrack.release();
					mediaPlayer.q = null;
				}
			}
			mediaPlayer.i.a(false);
			final c0_2 volumeManager = mediaPlayer.k;
			final c0_2.c_2 volumeReceiver = volumeManager.e;
			if (volumeReceiver != null) {
				// unregisterReceiver throws if the receiver is not registered. That is logged, and
				// the field is cleared either way.
				try {
					volumeManager.a.unregisterReceiver(volumeReceiver);
				} catch (RuntimeException exception) {
					com.google.android.exoplayer2.util.b_2.c("StreamVolumeManager",
							"Error unregistering stream volume receiver", exception);
				}
				volumeManager.e = null;
			}
			final d0_2 wakeLockManager = mediaPlayer.l;
			wakeLockManager.d = false;
			wakeLockManager.b();
			final e0_2 wifiLockManager = mediaPlayer.m;
			wifiLockManager.d = false;
			wifiLockManager.b();
			final com.google.android.exoplayer2.c_2 audioFocusManager = mediaPlayer.j;
			audioFocusManager.c = null;
			audioFocusManager.a();
			mediaPlayer.d.H();
			final n1.q_2 analyticsCollector = mediaPlayer.h;
			final f3.j_2 analyticsHandler = analyticsCollector.k;
			com.google.android.exoplayer2.util.a_2.e(analyticsHandler);
			analyticsHandler.j(new TaskRunnable(analyticsCollector));
			mediaPlayer.A();
			final Surface surface = mediaPlayer.s;
			if (surface != null) {
				surface.release();
				mediaPlayer.s = null;
			}
			if (mediaPlayer.F) {
				throw null;
			}
			Collections.emptyList();
			// Clearing player lets a later prepare() build a new instance. Calling release() again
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
		if (isReady()) {
			// The listener is called before the seek request, not when the player finishes
			// seeking.
			if (onSeekCompleteListener != null) {
				onSeekCompleteListener.onSeekComplete();
			}
			final w_2 basePlayer = (com.google.android.exoplayer2.d_2) player;
			basePlayer.k(basePlayer.p(), milliseconds);
		}
	}
	
	@Override
	public void setAudioPassthrough(final boolean passthrough) {
		// Needs prepare() to have created trackSelector. Only the selector parameter changes; the
		// audioPassthrough field keeps its value.
		final d3.c_2 selector = trackSelector;
		final d3.c_2.e_2 parameters = selector.e().c();
		parameters.H = passthrough;
		selector.k(parameters);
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
		final d3.c_2.e_2 parameters = trackSelector
				.e()
				.c();
		final d3.g_2.a_2 mappedTrackInfo = trackSelector.c_4;
		if (parameters.J.size() != 0) {
			parameters.J.clear();
		}
		// The index must be within audioTracks, and the selector must already have mapped track
		// info in c_4.
		final r_2 track = audioTracks.get(index);
		for (int i = 0; i < mappedTrackInfo.a; i++) {
			if (mappedTrackInfo.c[i].d > 0) {
				for (int j = 0; j < mappedTrackInfo.c[i].d; j++) {
					if (track.equals(mappedTrackInfo.c[i].e[j])) {
						parameters.g(i, mappedTrackInfo.c[i], new d3.c_2.f_2(j, 0));
					}
				}
			}
		}
		trackSelector.k(parameters);
	}
	
	@Override
	public void setSelectedSubtitlesTrack(final int index) {
		// Drop earlier overrides, then override every renderer group matching the chosen track
		final d3.c_2.e_2 parameters = trackSelector
				.e()
				.c();
		final d3.g_2.a_2 mappedTrackInfo = trackSelector.c_4;
		if (parameters.J.size() != 0) {
			parameters.J.clear();
		}
		// The index must be within subtitlesTracks, and the selector must already have mapped
		// track info in c_4.
		final r_2 track = subtitlesTracks.get(index);
		for (int i = 0; i < mappedTrackInfo.a; i++) {
			if (mappedTrackInfo.c[i].d > 0) {
				for (int j = 0; j < mappedTrackInfo.c[i].d; j++) {
					if (track.equals(mappedTrackInfo.c[i].e[j])) {
						parameters.g(i, mappedTrackInfo.c[i], new d3.c_2.f_2(j, 0));
					}
				}
			}
		}
		trackSelector.k(parameters);
	}
	
	@Override
	public void setSpeed(final float speed) {
		final w_2 basePlayer = (com.google.android.exoplayer2.d_2) player;
		final v_2 currentParameters = basePlayer.d();
		// Only the speed changes; the second value is carried over from the current parameters.
		basePlayer.f(new v_2(speed, currentParameters.e));
	}
	
	@Override
	public void start() {
		// The play command is only sent when ready. onPlay is still delivered when it is not.
		if (isReady()) {
			final a0_2 mediaPlayer = (a0_2) player;
			mediaPlayer.G();
			final int playerCommand = mediaPlayer.j.e(true, mediaPlayer.a());
			mediaPlayer.F(true, playerCommand, a0_2.y(true, playerCommand));
			playerState = 3;
		}
		if (playPauseListener != null) {
			playPauseListener.onPlay();
		}
	}
}
