/*
 * Wraps a libVLC player in a SurfaceView so callers can drive playback through the VideoPlayer
 * interface. setup builds the LibVLC instance and native player, unpacking bundled asset folders
 * into app-private storage when the stored version code differs. open then clears per-media
 * fields, registers the surface callback and posts a DispatchTask carrying the new Media. libVLC
 * events reach eventListener, which sets duration, buffering and playerState, applies any pending
 * seek on the first full buffer and calls the registered listeners. The surface callback attaches
 * the video and optional subtitle views, and the layout listener stores the video size that
 * onMeasure uses to keep the aspect ratio.
 */
package com.media.library.customViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.media.library.activities.MainActivity;

import app.view.TaskRunnable;

import app.task.DispatchTask;

import app.media2.MultiCallback;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import player.MetadataListener;
import player.OnCompletionListener;
import player.OnErrorListener;
import player.OnPreparedListener;
import player.OnSeekCompleteListener;
import player.OnVideoSizeChangedListener;
import player.PlayPauseListener;
import player.VideoPlayer;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.media.MediaPlayer;

/**
 * SurfaceView that renders libVLC playback behind the VideoPlayer interface. playerState moves
 * from IDLE to PREPARING on open, to READY on the first full buffer, then PLAYING, PAUSED or
 * COMPLETED; ERROR and IDLE are also reached from events, stop and release.
 */
public class VlcPlayer extends SurfaceView implements VideoPlayer {
  public static final int DEFAULT_INDEX = 0;

  // Player states kept in playerState / previousState
  private static final int STATE_ERROR = -1;
  /**
   * isInPlaybackState treats ERROR, IDLE and PREPARING as not playable, so READY, PLAYING, PAUSED
   * and COMPLETED are the states in which start, pause, seek and position queries act on the
   * native player.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_READY = 2;
  private static final int STATE_PLAYING = 3;
  private static final int STATE_PAUSED = 4;
  private static final int STATE_COMPLETED = 5;

  /**
   * Must be a MainActivity, because setup casts it to read that activity's preferences.
   */
  public Context ctx;
  public LibVLC libVlc;
  /**
   * Null until setup and again after release; accessors such as getSpeed, setSpeed and the track
   * getters and setters dereference it directly, so they need setup to have run.
   */
  public org.videolan.libvlc.MediaPlayer mediaPlayer;
  public boolean subtitlesEnabled;
  /**
   * videoView is this view itself, and subtitlesView is whatever surface setSubtitles last
   * received.
   */
  public SurfaceView videoView, subtitlesView;
  public OnCompletionListener completionListener;
  public OnErrorListener errorListener;
  public OnPreparedListener preparedListener;
  public OnSeekCompleteListener seekCompleteCallback;
  public OnVideoSizeChangedListener videoSizeListener;
  public PlayPauseListener playPauseListener;
  public MetadataListener metadataListener;
  public Handler handler;
  /**
   * duration and currentTime hold libVLC times in milliseconds; previousState keeps the state held
   * just before an ERROR so isPaused can still report a pause that came before the error.
   */
  public int videoWidth, videoHeight, duration, previousState, currentTime;
  /**
   * stopPosition is compared with getCurrentPosition by positionUpdater; bufferingPercent is the
   * rounded value of the latest Buffering event, from 0 to 100.
   */
  public int stopPosition, bufferingPercent, playerState = STATE_IDLE;
  /**
   * pendingSeek holds a seek asked for before playback was possible, where 0 means none;
   * audioSessionId is generated in setup and handed to libVLC as an option.
   */
  public int pendingSeek, audioSessionId;
  /**
   * prepared becomes true once the first full buffer has been handled, so the READY work runs once
   * per open.
   */
  public boolean prepared, spatialAudio, pausable = true;
  public boolean openSlesOutput = false;

  /**
   * The surface is placed in media-overlay z-order with a translucent format, and videoView points
   * at this same view so the callbacks below attach it as the video output.
   */
  public VlcPlayer(Context ctx, AttributeSet attributeSet) {
    super(ctx, attributeSet, 0);
    this.ctx = ctx;
    videoView = this;
    setZOrderMediaOverlay(true);
    getHolder().setFormat(PixelFormat.TRANSLUCENT);
  }

  @Override public boolean isLive() {
    return false;
  }

  /**
   * index is a position in the libVLC track array, not a track id; an index outside the array
   * throws.
   */
  @Override public String getAudioTrackName(int index) {
    return mediaPlayer.getAudioTracks()[index].name;
  }

  @Override public void reset() {
    if (mediaPlayer != null) {
      // The state drops to IDLE before stopping so isInPlaybackState turns false at once. Removing the
      // callback keeps a later surfaceCreated from reattaching views.
      playerState = STATE_IDLE;
      mediaPlayer.stop();
      getHolder().removeCallback(surfaceCallback);

      // A TaskRunnable built with this view is posted only while the view is visible.
      if (videoView.getVisibility() == View.VISIBLE) {
        post(new TaskRunnable(this));
      }

      if (subtitlesEnabled && subtitlesView.getVisibility() == View.VISIBLE) {
        subtitlesView.setVisibility(View.INVISIBLE);
      }

      // Stops stop-position polling; handler exists only when open was given a positive
      // stopPosition.
      if (handler != null) {
        handler.removeCallbacks(positionUpdater);
        handler = null;
      }
    }
  }

  /**
   * setup must have run first, since the event listener is set on mediaPlayer before anything
   * else; a positive stopPosition starts polling one second later.
   */
  @Override public void open(String url, int startSeek, boolean prepareAsync, int stopPosition) {
    if (stopPosition > 0) {
      this.stopPosition = stopPosition;
      // The no-argument Handler binds to the calling thread's Looper, so open must run on a
      // thread that has one.
      handler = new Handler();
      handler.postDelayed(positionUpdater, 1000);
    }

    mediaPlayer.setEventListener(eventListener);

    try {
      // Per-media values are cleared so figures from the previous item cannot leak into this one,
      // and prepared=false lets the next full buffer move the state to READY.
      videoHeight = videoWidth = 0;
      pendingSeek = startSeek;
      bufferingPercent = duration = currentTime = previousState = 0;
      prepared = false;
      playerState = STATE_PREPARING;

      if (url.toLowerCase().startsWith("http") && Uri.decode(url).equals(url)) {
        url = Uri.encode(url, "://,?=&");
      }

      getHolder().addCallback(surfaceCallback);
      Media media;

      // A string naming an existing local file is passed as a path, and anything else is parsed as
      // a URI.
      if (new File(url).exists()) {
        media = new Media(libVlc, url);
      } else {
        media = new Media(libVlc, Uri.parse(url));
      }

      media.setEventListener(new MultiCallback(this));
      // The media is opened paused, so nothing plays until start is called after the state reaches
      // READY.
      media.addOption(":start-paused");

      post(new DispatchTask(this, media));
    } catch (Exception e) {
      // Any failure while building the media saves the prior state, which is PREPARING here, and
      // reports the error with a null argument.
      previousState = playerState;
      playerState = STATE_ERROR;
      if (errorListener != null) {
        errorListener.onError(null);
      }
    }
  }

  @Override public boolean canPause() {
    return pausable;
  }

  @Override public boolean isOpenSlesEnabled() {
    return openSlesOutput;
  }

  @Override public boolean isSpatialAudioEnabled() {
    return spatialAudio;
  }

  @Override public boolean isPaused() {
    return playerState == STATE_PAUSED || (playerState == STATE_ERROR && previousState == STATE_PAUSED);
  }

  @Override public int getAudioSessionId() {
    // -1 signals that no player exists yet or that it was released.
    return (mediaPlayer != null) ? audioSessionId : -1;
  }

  @Override public int getAudioTracks() {
    return (mediaPlayer != null && mediaPlayer.getAudioTracks() != null) ? mediaPlayer.getAudioTracks().length : 0;
  }

  @Override public int getBufferPercentage() {
    // Played fraction as a percentage plus one seventh of the last buffering value, using integer
    // division; with currentTime 30000, duration 60000 and bufferingPercent 70, the result is 50 +
    // 10 = 60.
    return (mediaPlayer != null) ? (int) ((((currentTime * 1f) / duration) * 100f) + (bufferingPercent / 7)) : 0;
  }

  @Override public int getCurrentPosition() {
    // The assignment caches the libVLC time in currentTime, which positionUpdater and
    // getBufferPercentage read afterwards.
    return (isInPlaybackState()) ? currentTime = (int) mediaPlayer.getTime() : 0;
  }

  @Override public int getDuration() {
    return (isInPlaybackState()) ? duration : -1;
  }

  @Override public Integer getSelectedAudioTrack() {
    // Returns the array index of the active track id rather than the id, which matches the index
    // that setSelectedAudioTrack expects.
    org.videolan.libvlc.MediaPlayer.TrackDescription[] tracks = mediaPlayer.getAudioTracks();
    int currentTrack = mediaPlayer.getAudioTrack();
    int i;

    for (i = 0; i < tracks.length; i++) {
      if (tracks[i].id == currentTrack) {
        return i;
      }
    }

    // No match: the track count is returned
    return i;
  }

  @Override public Integer getSelectedSubtitlesTrack() {
    org.videolan.libvlc.MediaPlayer.TrackDescription[] tracks = mediaPlayer.getSpuTracks();
    int currentTrack = mediaPlayer.getSpuTrack();
    int i;

    for (i = 0; i < tracks.length; i++) {
      if (tracks[i].id == currentTrack) {
        return i;
      }
    }

    // No match: the track count is returned
    return i;
  }

  @Override public float getSpeed() {
    return mediaPlayer.getRate();
  }

  @Override public int getSubtitlesTracks() {
    return (mediaPlayer != null && mediaPlayer.getSpuTracks() != null) ? mediaPlayer.getSpuTracks().length : 0;
  }

  @Override public int getVideoHeight() {
    return videoHeight;
  }

  @Override public int getVideoWidth() {
    return videoWidth;
  }

  /**
   * Registers the surface callback again so the next surfaceCreated attaches the views; reset and
   * release unregister it.
   */
  @Override public void reattachSurface() {
    getHolder().addCallback(surfaceCallback);
  }

  @Override public boolean isSubtitlesEnabled() {
    return subtitlesEnabled;
  }

  @Override public boolean isPlaying() {
    // Needs both our state to be playable and libVLC to report playing, unlike isMediaPlaying,
    // which asks libVLC alone.
    return isInPlaybackState() && mediaPlayer.isPlaying();
  }

  @Override public String getSubtitlesTrackName(int index) {
    return mediaPlayer.getSpuTracks()[index].name;
  }

  @Override public boolean isCompleted() {
    return (playerState == STATE_COMPLETED);
  }

  @Override public boolean isMediaPlaying() {
    return (mediaPlayer != null && mediaPlayer.isPlaying());
  }

  /**
   * Disabling with a known view turns the subtitle track off with id -1; a null surface keeps the
   * previous view. subtitlesEnabled is also read by setup and surfaceCreated, so it must be set
   * before those run to affect them.
   */
  @Override public void setSubtitles(boolean enable, Object surface) {
    if (!enable && subtitlesView != null) {
      mediaPlayer.setSpuTrack(-1);
    }
    if (surface != null) {
      subtitlesView = (SurfaceView) surface;
    }
    subtitlesEnabled = enable;
  }

  @Override public void setup(boolean audioPassthrough, boolean spatialAudio, boolean openSlesOutput, boolean updateExternalMetadata) {
    // Does nothing while a player exists, so these flags take effect only on the first call or
    // after release.
    if (mediaPlayer == null) {
      this.spatialAudio = spatialAudio;
      this.openSlesOutput = openSlesOutput;
      SharedPreferences prefs = ((MainActivity) ctx).getPreferences(Context.MODE_PRIVATE);
      int currentVersionCode = 227;

      // Unpack the bundled VLC assets once per app version
      if (currentVersionCode != prefs.getInt("version_code", -1)) {
        // Creates an empty art cache folder under the app's private vlc directory before the asset
        // folders are copied.
        File emptyDir = new File(ctx.getDir("vlc", Context.MODE_PRIVATE).getAbsolutePath() + "/.cache/art/artistalbum");
        emptyDir.mkdirs();
        copyAssetDir("lua", ctx.getDir("vlc", Context.MODE_PRIVATE).getAbsolutePath() + "/.share/lua");
        copyAssetDir("hrtfs", ctx.getDir("vlc", Context.MODE_PRIVATE).getAbsolutePath() + "/.share/hrtfs");
        prefs.edit().putInt("version_code", currentVersionCode).commit();
      }

      // From API 21 the session id comes from AudioManager; on older systems a throwaway platform
      // MediaPlayer is created to read its id and is then released.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        audioSessionId = am.generateAudioSessionId();
      } else {
        android.media.MediaPlayer mediaPlayer = new android.media.MediaPlayer();
        audioSessionId = mediaPlayer.getAudioSessionId();
        mediaPlayer.release();
      }

      // Options are libVLC command-line arguments, and a flag that takes a value is added as two
      // entries, for example "--avcodec-skip-frame" followed by "-1".
      ArrayList<String> options = new ArrayList<>();
      options.add("--avcodec-skiploopfilter");
      options.add("1");
      options.add("--audio-time-stretch");
      options.add("--avcodec-corrupted");
      options.add("false");
      options.add("--avcodec-hurry-up");
      options.add("false");
      options.add("--avcodec-skip-frame");
      options.add("-1");
      options.add("--avcodec-skip-idct");
      options.add("-1");
      options.add("--no-stats");
      options.add("--deinterlace=-1");
      options.add("--deinterlace-mode=yadif2x");
      options.add("--sout-deinterlace-mode=yadif2x");
      options.add("--verbose=0");

      // When subtitles are off at setup, subtitle decoding and subtitle stream output are disabled
      // in this instance.
      if (!subtitlesEnabled) {
        options.add("--no-spu");
        options.add("--no-sout-spu");
      }

      options.add("--vout=android_display,none");
      options.add("--android-display-chroma");
      options.add("RV32");
      options.add("--audio-resampler");
      options.add("any");
      options.add("--audiotrack-session-id=" + audioSessionId);
      options.add("--ipv4-timeout=" + 60_000);

      // The HRTF file path points inside the hrtfs folder copied from assets earlier in this
      // method.
      if (spatialAudio) {
        options.add("--spatialaudio-headphones");
        options.add("--hrtf-file");
        options.add(ctx.getDir("vlc", Context.MODE_PRIVATE).getAbsolutePath() + "/.share/hrtfs/dodeca_and_7channel_3DSL_HRTF.sofa");
      }

      libVlc = new LibVLC(ctx, options);
      mediaPlayer = new org.videolan.libvlc.MediaPlayer(libVlc);

      // Passthrough and OpenSL ES output are set on the player after it is created, not passed as
      // instance options.
      if (audioPassthrough) {
        mediaPlayer.setAudioDigitalOutputEnabled(true);
      }

      if (openSlesOutput) {
        mediaPlayer.setAudioOutput("opensles_android");
      }
    }
  }

  @Override public boolean isInPlaybackState() {
    return mediaPlayer != null && playerState != STATE_ERROR && playerState != STATE_IDLE &&
        playerState != STATE_PREPARING;
  }

  @Override public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    event.setClassName(VlcPlayer.class.getName());
  }

  @Override public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(VlcPlayer.class.getName());
  }

  /**
   * Without a known video size, getDefaultSize decides; otherwise the aspect ratio is kept by
   * comparing cross products, which avoids floats. With both sizes exact at 1080x1920 and video
   * 1920x1080, 1920*1920 exceeds 1080*1080, so the height becomes 1080*1080/1920 = 607.
   */
  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = getDefaultSize(videoWidth, widthMeasureSpec);
    int height = getDefaultSize(videoHeight, heightMeasureSpec);

    if (videoWidth > 0 && videoHeight > 0) {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int heightSize = MeasureSpec.getSize(heightMeasureSpec);

      if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
        width = widthSize;
        height = heightSize;

        if (videoWidth * height < width * videoHeight) {
          width = height * videoWidth / videoHeight;
        } else if (videoWidth * height > width * videoHeight) {
          height = width * videoHeight / videoWidth;
        }
      } else if (widthMode == MeasureSpec.EXACTLY) {
        width = widthSize;
        height = width * videoHeight / videoWidth;

        if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
          height = heightSize;
        }
      } else if (heightMode == MeasureSpec.EXACTLY) {
        height = heightSize;
        width = height * videoWidth / videoHeight;

        if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
          width = widthSize;
        }
      } else {
        // With neither side exact, the native size is used and shrunk to fit any AT_MOST bounds,
        // height first and then width, recomputing the other side each time.
        width = videoWidth;
        height = videoHeight;

        if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
          height = heightSize;
          width = heightSize * videoWidth / videoHeight;
        }

        if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
          width = widthSize;
          height = widthSize * videoHeight / videoWidth;
        }
      }
    }

    setMeasuredDimension(width, height);
  }

  /**
   * The string must be non-empty, since the last character is read directly.
   */
  public final String withTrailingSlash(String string) {
    return (string.charAt(string.length() - 1) != '/') ? string + "/" : string;
  }

  @Override public void pause() {
    if (isInPlaybackState() && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      playerState = STATE_PAUSED;
    }

    // The listener is told about the pause even when no pause took place because the player wasn't
    // playing.
    if (playPauseListener != null) {
      playPauseListener.onPaused();
    }
  }

  /**
   * Copies an asset folder tree into destDir, recursing into sub-folders. If the top listing
   * fails, nothing is copied, and a file whose copy fails is skipped while the loop moves on.
   */
  public final void copyAssetDir(String srcDir, String destDir) {
    File destDirFile = new File(destDir);
    destDirFile.mkdirs();

    AssetManager assetManager = ctx.getAssets();
    String[] files = new String[0];

    try {
      files = assetManager.list(srcDir);
    } catch (Exception ignored) {
    }

    for (int i = 0; i < files.length; i++) {
      String path = withTrailingSlash(srcDir) + files[i];
      String[] dummy = null;

      try {
        dummy = assetManager.list(path);
      } catch (IOException ignored) {
      }

      // An asset path without children is a file
      if (dummy.length == 0) {
        String subDestDir = withTrailingSlash(destDir) + files[i];

        try {
          InputStream in = ctx.getAssets().open(path);
          try {
            OutputStream out = new FileOutputStream(subDestDir);
            try {
              byte[] buf = new byte[1024];
              int read;

              while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
              }
            } finally {
              out.close();
            }
          } finally {
            in.close();
          }
        } catch (IOException ignored) {
        }
      } else {
        String subDestDir = withTrailingSlash(destDir) + files[i];
        copyAssetDir(path, subDestDir);
      }
    }
  }

  /**
   * With a known duration the value is turned into a fraction, so 30000 of 60000 gives position
   * 0.5; otherwise it is passed to setTime as is. pendingSeek is then cleared so the first-buffer
   * handler won't apply it again.
   */
  public final void applySeek(int seconds) {
    if (seekCompleteCallback != null) {
      seekCompleteCallback.onSeekStarted();
    }
    if (duration > 0) {
      mediaPlayer.setPosition(seconds * 1f / duration);
    } else {
      mediaPlayer.setTime(seconds);
    }

    pendingSeek = 0;
  }

  @Override public void release() {
    if (mediaPlayer != null) {
      // The callback and event listener are removed and the views detached before the native
      // release, so no libVLC events or surface attachments reach a player being torn down.
      getHolder().removeCallback(surfaceCallback);
      mediaPlayer.setEventListener(null);
      mediaPlayer.getVLCVout().detachViews();

      // release is called until libVLC reports the player as released.
      while (!mediaPlayer.isReleased()) {
        mediaPlayer.release();
      }

      libVlc.release();
      mediaPlayer = null;
      libVlc = null;

      // The subtitle surface is hidden, and it is kept for the next setup only while subtitles
      // stay enabled.
      if (subtitlesView != null) {
        subtitlesView.setVisibility(View.INVISIBLE);
        if (!subtitlesEnabled) {
          subtitlesView = null;
        }
      }

      if (handler != null) {
        handler.removeCallbacks(positionUpdater);
        handler = null;
      }

      playerState = STATE_IDLE;
    }
  }

  /**
   * Before playback is possible the time is stored and applied on the first full buffer, but only
   * if it is greater than zero.
   */
  @Override public void seekTo(int time) {
    if (isInPlaybackState()) {
      applySeek(time);
    } else {
      pendingSeek = time;
    }
  }

  @Override public void setAudioPassthrough(boolean status) {
    mediaPlayer.setAudioDigitalOutputEnabled(status);
  }

  @Override public void setMetadataListener(MetadataListener listener) {
    this.metadataListener = listener;
  }

  @Override public void setOnCompletionListener(OnCompletionListener listener) {
    this.completionListener = listener;
  }

  @Override public void setOnErrorListener(OnErrorListener listener) {
    this.errorListener = listener;
  }

  @Override public void setOnPreparedListener(OnPreparedListener listener) {
    this.preparedListener = listener;
  }

  @Override public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    this.seekCompleteCallback = listener;
  }

  @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    this.videoSizeListener = listener;
  }

  @Override public void setPlayPauseListener(PlayPauseListener playPauseListener) {
    this.playPauseListener = playPauseListener;
  }

  @Override public void setSelectedAudioTrack(int index) {
    mediaPlayer.setAudioTrack(mediaPlayer.getAudioTracks()[index].id);
  }

  @Override public void setSelectedSubtitlesTrack(int index) {
    mediaPlayer.setSpuTrack(mediaPlayer.getSpuTracks()[index].id);
  }

  @Override public void setSpeed(float rate) {
    mediaPlayer.setRate(rate);
  }

  @Override public void start() {
    if (isInPlaybackState()) {
      mediaPlayer.play();
      playerState = STATE_PLAYING;
    }

    // As with pause, the listener is notified whether or not playback actually started.
    if (playPauseListener != null) {
      playPauseListener.onStarted();
    }
  }

  /**
   * Forwards to seekCompleteCallback and is also called directly with null from eventListener, so
   * a seek listener must be set before buffering events arrive.
   */
  public final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
    @Override public void onSeekComplete(MediaPlayer mediaPlayer) {
      seekCompleteCallback.onSeekComplete();
    }
  };

  /**
   * Stores the decoded size, reports it and requests layout so onMeasure can recompute the view
   * size against the new ratio.
   */
  public IVLCVout.OnNewVideoLayoutListener videoLayoutListener = new IVLCVout.OnNewVideoLayoutListener() {
    @Override public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
      videoHeight = height;
      videoWidth = width;
      videoSizeListener.onVideoSizeChanged(width, height);
      videoView.requestLayout();
    }
  };

  public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    @Override public void surfaceCreated(SurfaceHolder holder) {
      // Attaches only when the views aren't attached yet, so a repeated surfaceCreated after
      // reattachSurface doesn't attach twice; the subtitle view joins only when subtitles are
      // enabled.
      if (!mediaPlayer.getVLCVout().areViewsAttached()) {
        mediaPlayer.getVLCVout().setVideoView(videoView);

        if (subtitlesEnabled) {
          mediaPlayer.getVLCVout().setSubtitlesView(subtitlesView);
        }

        mediaPlayer.getVLCVout().attachViews(videoLayoutListener);
        mediaPlayer.setVideoTrackEnabled(true);
      }
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
    }
  };

  public final org.videolan.libvlc.MediaPlayer.EventListener eventListener = new org.videolan.libvlc.MediaPlayer.EventListener() {
    @Override public void onEvent(org.videolan.libvlc.MediaPlayer.Event event) {
      org.videolan.libvlc.MediaPlayer.Event mediaPlayerEvent = (org.videolan.libvlc.MediaPlayer.Event) event;
      switch (mediaPlayerEvent.type) {
        case org.videolan.libvlc.MediaPlayer.Event.Buffering:
          bufferingPercent = Math.round(mediaPlayerEvent.getBuffering());

          // A full buffer ends any seek in progress, and a lower value reports a seek as started,
          // so seek callbacks bracket each buffering phase.
          if (bufferingPercent == 100) {
            seekCompleteListener.onSeekComplete(null);
            // First full buffer marks the media as prepared
            if (!prepared) {
              playerState = STATE_READY;
              pausable = true;

              if (pendingSeek > 0) {
                applySeek(pendingSeek);
              }

              if (preparedListener != null) {
                // Reports whether an audio track is selected (-1 means none), whether video
                // exists, the frame rate from its ratio, for example 30000/1001 giving about
                // 29.97, and the video width.
                IMedia.VideoTrack mMediaTrack = mediaPlayer.getCurrentVideoTrack();

                if (mMediaTrack != null) {
                  preparedListener.onStreamInfo(mediaPlayer.getAudioTrack() != -1, true, (float) mMediaTrack.frameRateNum / mMediaTrack.frameRateDen,
                      mMediaTrack.width);

                  // With no views attached yet, video decoding is turned off until surfaceCreated
                  // attaches views and turns it back on.
                  if (!mediaPlayer.getVLCVout().areViewsAttached()) {
                    mediaPlayer.setVideoTrackEnabled(false);
                  }
                } else {
                  preparedListener.onStreamInfo(mediaPlayer.getAudioTrack() != -1, false, 0f, 0);
                }
              }

              prepared = true;
            }
          } else {
            seekCompleteCallback.onSeekStarted();
          }
          break;

        case org.videolan.libvlc.MediaPlayer.Event.EncounteredError:
          previousState = playerState;
          playerState = STATE_ERROR;
          if (errorListener != null) {
            errorListener.onError(null);
          }
          break;

        case org.videolan.libvlc.MediaPlayer.Event.EndReached:
          // Guards against reporting completion twice when libVLC sends EndReached more than once.
          if (playerState != STATE_COMPLETED) {
            playerState = STATE_COMPLETED;
            completionListener.onCompletion();
          }
          break;

        case org.videolan.libvlc.MediaPlayer.Event.LengthChanged:
          // libVLC reports the length in milliseconds; it is truncated to int and later used by
          // applySeek and getBufferPercentage.
          duration = (int) mediaPlayerEvent.getLengthChanged();
          break;

        case org.videolan.libvlc.MediaPlayer.Event.SeekableChanged:
          seekCompleteListener.onSeekComplete(null);
          break;

        case org.videolan.libvlc.MediaPlayer.Event.PausableChanged:
          pausable = mediaPlayerEvent.getPausable();
          break;
      }
    }
  };

  // Completes playback once the stop position is reached, otherwise polls again
  public final Runnable positionUpdater = new Runnable() {
    @Override public void run() {
      // Completion is reported once and polling stops; otherwise the next check is aligned to a
      // 500 ms boundary, so at 1234 ms it waits 500 - 234 = 266 ms.
      if (getCurrentPosition() >= stopPosition) {
        completionListener.onCompletion();
      } else {
        handler.postDelayed(this, 500 - (currentTime % 500));
      }
    }
  };
}
