/*
 * Wraps an Android MediaPlayer in a TextureView and exposes it through the VideoPlayer interface.
 * setup() creates the player and registers the surface listener. open() clears the track lists,
 * attaches the stored texture's Surface, sets the data source and starts asynchronous preparation.
 * The prepared listener then applies any pending seek, sorts tracks into audio and subtitle index
 * lists, and reports stream info. The int state field is shared by all methods and decides whether
 * position, duration, seek, start and pause reach the player. An optional play limit is enforced
 * by polling on a Handler, and timed-text cues are drawn into a caller-supplied TextView.
 */
package com.media.library.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.media.library.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;


import player.MetadataListener;
import player.OnCompletionListener;
import player.OnErrorListener;
import player.OnPreparedListener;
import player.OnSeekCompleteListener;
import player.OnVideoSizeChangedListener;
import player.PlayPauseListener;
import player.VideoPlayer;

/**
 * Video player view that renders an {@link MediaPlayer} onto a {@link TextureView}.
 */

public class Player extends TextureView implements VideoPlayer {

    /**
     * Kept so track names can read string resources and so the subtitle controller built in
     * createMediaPlayer gets a Context.
     */
    public Context context;

    /**
     * isInPlaybackState treats OPENED, STARTED, PAUSED and COMPLETE as playable, and ERROR, IDLE
     * and OPENING as not playable.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_OPENED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETE = 5;

    public int state = STATE_IDLE;
    /**
     * Saved by errorListener just before the state becomes ERROR, so isPaused can still report a
     * pause that the error interrupted; open resets it to 0, which equals STATE_IDLE.
     */
    public int previousState;
    /**
     * Last percentage from bufferingListener; open sets it back to 0 for each new source.
     */
    public int bufferPercentage;
    /**
     * Pending seek in milliseconds for a player that is not yet prepared; onPrepared applies and
     * clears it, and seekTo clears it when it can seek at once.
     */
    public int seekPosition;
    /**
     * Filled from the player in onPrepared and on size events; while either is 0, onMeasure
     * ignores the aspect ratio and uses the default size.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Returned by canPause; onPrepared sets it back to true for each source.
     */
    public boolean pausable = true;
    /**
     * Last texture given to surfaceTextureListener, kept so open, setup and reattachSurface can
     * reuse it. surface wraps it and is handed to the player.
     */
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    /**
     * Created lazily by createMediaPlayer and set to null by release, which is why most methods
     * check it before use.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Caller callbacks set through the setter methods; each framework listener below forwards to
     * one of them when it is non-null.
     */
    public OnErrorListener errorCallback;
    public OnPreparedListener preparedCallback;
    public OnCompletionListener completionCallback;
    public OnVideoSizeChangedListener videoSizeCallback;
    public OnSeekCompleteListener seekCompleteCallback;
    public MediaPlayer.OnBufferingUpdateListener bufferingCallback;
    public MediaPlayer.OnInfoListener infoCallback;

    public PlayPauseListener playPauseCallback;

    /**
     * Map a position in the audio or subtitle list to an index in getTrackInfo(). For example,
     * tracks [video, audio, timed text, audio] give audio [1, 3] and subtitles [2]. open clears
     * them and onPrepared fills them.
     */
    public final ArrayList<Integer> audioTrackIndices = new ArrayList<>();
    public final ArrayList<Integer> subtitleTrackIndices = new ArrayList<>();
    public TextView subtitleView;

    /**
     * Read when the player is created, to attach the timed-text listener and skip the subtitle
     * controller, and in onPrepared, to auto-select the first subtitle track.
     */
    public boolean subtitlesEnabled;

    public MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener =
        new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The stored size comes from the player, while the callback gets the values passed
                // with the event. videoSizeCallback must be set before
                // the first size event.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                videoSizeCallback.onVideoSizeChanged(width, height);
                requestLayout();
            }
        };

    /**
     * When the view's texture becomes available, the texture is stored, and if a player exists it
     * gets a new Surface. Without a player only the texture is kept, and open attaches it later.
     */
    public SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Player.this.surfaceTexture = surfaceTexture;
            if (mediaPlayer != null) {
                if (surface != null) {
                    // The old Surface wraps an earlier texture, so it is released before being
                    // replaced rather than left alive beside the new one.
                    surface.release();
                }
                surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false means the TextureView does not release the texture itself, so the
            // stored surfaceTexture stays usable for reattachSurface.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
    };

    public final MediaPlayer.OnPreparedListener preparedListener =
            new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Entering OPENED makes isInPlaybackState true, so the seek below and later
                    // start() calls reach the player.
                    state = STATE_OPENED;
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    pausable = true;

                    boolean hasVideo = false;
                    boolean hasAudio = false;

                    // The pending seek comes from open's seekTo argument or from seekTo calls made
                    // while opening. For example, open(path, 30000, ...) leads here to
                    // onSeekStarted and seekTo(30000), and the pending value drops to 0. A value
                    // of 0 or less starts at the beginning.
                    int seekPos = seekPosition;
                    if (seekPos > 0) {
                        if (seekCompleteCallback != null) {
                            seekCompleteCallback.onSeekStarted();
                        }

                        mediaPlayer.seekTo(seekPos);
                        seekPosition = 0;
                    }

                    // Errors while reading track info are only logged, so the prepared callback
                    // below still fires, possibly with both flags false.
                    try {
                        if (mp.getTrackInfo() != null) {
                            MediaPlayer.TrackInfo[] trackInfos = mp.getTrackInfo();
                            // The array index i is the track number that selectTrack expects. Only
                            // audio and timed-text indices are stored, and video tracks only set
                            // the flag.
                            for (int i = 0; i < trackInfos.length; i++) {
                                MediaPlayer.TrackInfo info = trackInfos[i];
                                if (info == null) {
                                    continue;
                                }

                                if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                    audioTrackIndices.add(i);
                                    hasAudio = true;
                                } else if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                                    hasVideo = true;
                                } else if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                                    subtitleTrackIndices.add(i);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With subtitles on, the first timed-text track is selected at once, so cues
                    // start reaching timedTextListener without a call to
                    // setSelectedSubtitlesTrack.
                    if (subtitlesEnabled && !subtitleTrackIndices.isEmpty()) {
                        mediaPlayer.selectTrack(subtitleTrackIndices.get(0));
                    }

                    if (preparedCallback != null) {
                        // The third argument is always 0f and the fourth is the video width just
                        // read from the player.
                        preparedCallback.onStreamInfo(hasAudio, hasVideo, 0f, videoWidth);
                    }
                }
            };

    public final MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A second completion while already COMPLETE is dropped, so completionCallback
                    // fires once per completion. progressChecker calls the callback directly and
                    // does not change the state.
                    if (state == STATE_COMPLETE) {
                        return;
                    }

                    state = STATE_COMPLETE;
                    if (completionCallback != null) {
                        completionCallback.onCompletion();
                    }
                }
            };

    public final MediaPlayer.OnErrorListener errorListener =
            new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int error, int extra) {
                    // Returning true marks the error as handled, which under the MediaPlayer
                    // contract stops it from also calling the completion listener. errorCallback
                    // receives null, and the error and extra codes are not passed on.
                    previousState = state;
                    state = STATE_ERROR;
                    if (errorCallback != null) {
                        errorCallback.onError(null);
                    }

                    return true;
                }
            };

    public final MediaPlayer.OnBufferingUpdateListener bufferingListener =
            new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercentage = percent;
                    if (bufferingCallback != null) {
                        bufferingCallback.onBufferingUpdate(mp, percent);
                    }
                }
            };

    public final MediaPlayer.OnInfoListener mediaInfoListener =
        new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returns true whether or not infoCallback is set.
                if (infoCallback != null) {
                    infoCallback.onInfo(mp, what, extra);
                }

                return true;
            }
        };

    public final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (seekCompleteCallback != null) {
                seekCompleteCallback.onSeekComplete();
            }
        }
    };

    public final MediaPlayer.OnTimedTextListener timedTextListener =
            new MediaPlayer.OnTimedTextListener() {

                @Override
                public void onTimedText(MediaPlayer mp, TimedText text) {
                    // A cue whose text is null leaves the view and its previous text unchanged.
                    // Otherwise the view is shown if hidden, and the text is parsed as HTML before
                    // display.
                    String t = text.getText();
                    if (t != null) {
                        if (subtitleView.getVisibility() != View.VISIBLE) {
                            subtitleView.setVisibility(View.VISIBLE);
                        }

                        subtitleView.setText(Html.fromHtml(t));
                    }
                }
            };

    /**
     * open creates handler only when playLimit > 0, so it stays null otherwise; reset and release
     * remove the pending check and drop it.
     */
    public Handler handler;
    /**
     * Position limit in milliseconds, compared against getCurrentPosition by progressChecker.
     */
    public int playLimit;

    // Finishes playback once the position reaches the play limit, otherwise re-checks on the next half second
    public final Runnable progressChecker = new Runnable() {
         @Override
         public void run() {
            // Before preparation getCurrentPosition returns 0, so the check is simply reposted.
            // The delay lines up with the next multiple of 500 ms: position 1200 gives a delay of
            // 300, and position 1500 gives 500. Once the limit is reached, nothing is reposted.
            int position = getCurrentPosition();
            if (position >= playLimit) {
                completionCallback.onCompletion();
            } else {
                handler.postDelayed(progressChecker, (500 - position % 500));
            }
        }
    };

    /**
     * trackIndex is a position in audioTrackIndices, mapped to the player's track array. The label
     * is built from the MIME type, read from the private mFormat field by reflection, plus
     * language resources. Without a MIME type, the position number is used instead. Any reflection
     * failure falls back to TrackInfo.toString(), but an out-of-range index throws before the try.
     */
    @Override
    public String getAudioTrackName(int trackIndex) {
        String trackName = null;

        MediaPlayer.TrackInfo track = mediaPlayer.getTrackInfo()[audioTrackIndices.get(trackIndex)];
        try {
            Field formatField = track.getClass().getDeclaredField("mFormat");
            formatField.setAccessible(true);
            MediaFormat format = (MediaFormat) formatField.get(track);
            String mimeType = format.getString(MediaFormat.KEY_MIME);
            if (mimeType == null) {
                mimeType = "\u2116 " + trackIndex + context.getString(R.string.language) + " " + track.getLanguage();
            } else {
                mimeType = context.getString(R.string.format) + " " + mimeType + context.getString(R.string.language) + " "
                        + track.getLanguage();
            }

            trackName = mimeType;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (trackName != null ? trackName : track.toString());
    }

    /**
     * Only the layout-inflation constructor is provided; it does not create the player, which
     * waits for setup or open.
     */
    public Player(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.context = context;
    }

    @Override
    public void reset() {
        // Returns the existing player to idle without discarding it, so the next open reuses the
        // instance because createMediaPlayer does nothing when one exists. It also hides subtitles
        // and cancels play-limit polling. Nothing happens when there is no player.
        if (mediaPlayer != null) {
            state = STATE_IDLE;
            mediaPlayer.reset();
            if (subtitlesEnabled && subtitleView.getVisibility() == View.VISIBLE) {
                subtitleView.setVisibility(View.GONE);
            }
            if (handler != null) {
                handler.removeCallbacks(progressChecker);
                handler = null;
            }
        }
    }

    /**
     * Order matters. The limit check is scheduled, the pending seek is stored, the lists are
     * cleared, the player is ensured, the surface is attached, and then preparation starts
     * asynchronously. preparedListener continues the work. The first limit check runs 1000 ms
     * after this call.
     */
    @Override
    public void open(String videoPath, int seekTo, boolean lookAhead, int playLimit) {
        if (playLimit > 0) {
            this.playLimit = playLimit;
            handler = new Handler();
            handler.postDelayed(progressChecker, 1000);
        }

        this.seekPosition = seekTo;
        // onPrepared appends to these lists, so they must be cleared here or a second source would
        // add indices after the first one's.
        subtitleTrackIndices.clear();
        audioTrackIndices.clear();
        try {
            createMediaPlayer();

            bufferPercentage = 0;
            previousState = 0;
            state = STATE_OPENING;

            if (surfaceTexture != null) {
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                }
                mediaPlayer.setSurface(surface);
            }

            if (videoPath.toLowerCase().startsWith("http") && Uri.decode(videoPath).equals(videoPath)) {
                videoPath = Uri.encode(videoPath, "://,?=&");
            }

            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while opening is routed through errorListener as an unknown error, so
            // errorCallback fires just as it would for an error the player reports.
            state = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

        // Layout is requested so onMeasure runs again; the video size is still zero until
        // preparation fills it.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean canPause() {
        return this.pausable;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public boolean isPaused() {
        // This reflects the current state, or after an error the state saved by that error.
        return state == STATE_PAUSED || (state == STATE_ERROR && previousState == STATE_PAUSED);
    }

    @Override
    public int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }

        // -1 means no player exists.
        return -1;
    }

    @Override
    public int getAudioTracks() {
        return this.audioTrackIndices.size();
    }

    @Override
    public int getBufferPercentage() {
        // Returns 0 once the player is released, even if an old percentage is still stored.
        if (mediaPlayer != null) {
            return bufferPercentage;
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Outside playback states this is 0, which is what progressChecker sees before
        // preparation.
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }

        return -1;
    }

    @Override
    public Integer getSelectedAudioTrack() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Turns the player's selected track index back into a list position. indexOf gives -1
            // when the selected track is not in the list, and the result is null below API 21.
            return audioTrackIndices.indexOf(mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        }

        return null;
    }

    @Override
    public Integer getSelectedSubtitlesTrack() {
        if (Build.VERSION.SDK_INT >= 21) {
            return subtitleTrackIndices.indexOf(mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
        }

        return null;
    }

    @TargetApi(23)
    @Override
    public float getSpeed() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Below API 23 the speed is always reported as 1.0.
            return mediaPlayer.getPlaybackParams().getSpeed();
        }

        return 1.0f;
    }

    @Override
    public int getSubtitlesTracks() {
        return this.subtitleTrackIndices.size();
    }

    @Override
    public int getVideoHeight() {
        return this.videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return this.videoWidth;
    }

    @Override
    public void reattachSurface() {
        // After the view has lost its own texture, the stored one is set back so rendering resumes
        // with the same Surface. This relies on onSurfaceTextureDestroyed returning false.
        if (mediaPlayer != null && surfaceTexture != null && getSurfaceTexture() == null) {
            setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isSubtitlesEnabled() {
        return this.subtitlesEnabled;
    }

    @Override
    public boolean isPlaying() {
        // Unlike isMediaPlaying, this also requires a playable state, so it is false during
        // OPENING and after an error.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            return true;
        }

        return false;
    }

    @Override
    public String getSubtitlesTrackName(int trackIndex) {
        String trackName = null;

        // Reads the private mTrackName field by reflection and appends the language in
        // parentheses. Without a name, a numbered label is built. Exceptions are swallowed and
        // fall back to TrackInfo.toString().
        MediaPlayer.TrackInfo track = mediaPlayer.getTrackInfo()[subtitleTrackIndices.get(trackIndex)];
        try {
            Field nameField = track.getClass().getDeclaredField("mTrackName");
            nameField.setAccessible(true);
            trackName = (String) nameField.get(track);

            if (trackName == null) {
                trackName = "\u2116 " + trackIndex + context.getString(R.string.language) + " " + track.getLanguage();
            } else {
                trackName += (" (" + track.getLanguage() + ")");
            }
        } catch (Exception e) { }

        return (trackName != null ? trackName : track.toString());
    }

    @Override
    public boolean isCompleted() {
        if (state == Player.STATE_COMPLETE) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isMediaPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isInPlaybackState() {
        // True only for OPENED, STARTED, PAUSED and COMPLETE while a player exists.
        return (mediaPlayer != null
                && state != STATE_ERROR
                && state != STATE_IDLE
                && state != STATE_OPENING);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this view reported under Player's class name.
        event.setClassName(Player.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(Player.class.getName());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a known video size, getDefaultSize gives the spec size for EXACTLY or AT_MOST
        // and 0 for UNSPECIFIED, and the branches below are skipped.
        int defaultWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int defaultHeight = getDefaultSize(videoHeight, heightMeasureSpec);
        int newWidth;
        int newHeight;
        int measuredWidth = defaultWidth;
        int measuredHeight = defaultHeight;

        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // Both sides fixed: the side that would distort the video is shrunk. With 1080x1080
            // and video 1920x1080, the height becomes 1080*1080/1920 = 607 by integer division.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                measuredWidth = widthSpecSize;
                measuredHeight = heightSpecSize;
                newWidth = videoWidth;
                newHeight = videoHeight;
                // Ratios are compared by cross-multiplying, so no division or floating point is
                // needed. A smaller left side means the video is narrower than the box, so the
                // width is reduced.
                if (newWidth * measuredHeight < measuredWidth * newHeight) {
                    measuredWidth = (newWidth * measuredHeight / newHeight);
                } else if (newWidth * measuredHeight > measuredWidth * newHeight) {
                    measuredHeight = (newHeight * measuredWidth / newWidth);
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                measuredWidth = widthSpecSize;
                measuredHeight = (videoHeight * measuredWidth / videoWidth);
                if (heightSpecMode == MeasureSpec.AT_MOST && measuredHeight > heightSpecSize) {
                    measuredHeight = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                measuredHeight = heightSpecSize;
                measuredWidth = (videoWidth * measuredHeight / videoHeight);
                if (widthSpecMode == MeasureSpec.AT_MOST && measuredWidth > widthSpecSize) {
                    measuredWidth = widthSpecSize;
                }
            } else {
                // Neither side fixed: the view starts at the video size and shrinks to fit each
                // AT_MOST limit. With AT_MOST 1000x500 and video 1920x1080, the height step gives
                // 888x500, and the width check then leaves it unchanged.
                newWidth = videoWidth;
                newHeight = videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && newHeight > heightSpecSize) {
                    newWidth = heightSpecSize * newWidth / newHeight;
                    newHeight = heightSpecSize;
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && newWidth > widthSpecSize) {
                    newHeight = videoHeight * widthSpecSize / videoWidth;
                    newWidth = widthSpecSize;
                }

                measuredWidth = newWidth;
                measuredHeight = newHeight;
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @TargetApi(19)
    public final void createMediaPlayer() {
        // Does nothing when a player exists, so open and setup can both call it freely.
        if (mediaPlayer == null) {
            Context context = this.context;
            MediaPlayer mediaPlayer = new MediaPlayer();
            // With subtitles off on API 19+, a framework SubtitleController is built by reflection
            // with a null time provider and listener. It is given a Handler for the current thread
            // and attached through setSubtitleAnchor. Any failure is ignored and the player is
            // used without it.
            if (Build.VERSION.SDK_INT >= 19 && !subtitlesEnabled) {
                try {
                    Class<?> mediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
                    Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
                    Class<?> anchor = Class.forName("android.media.SubtitleController$Anchor");
                    Class<?> listener = Class.forName("android.media.SubtitleController$Listener");

                    Constructor constructor = subtitleControllerClass.getConstructor(
                            new Class[]{Context.class, mediaTimeProvider, listener});
                    Object subtitleController = constructor.newInstance(
                            new Object[]{context, null, null});

                    Field mHandlerField = subtitleControllerClass.getDeclaredField("mHandler");
                    mHandlerField.setAccessible(true);
                    // The hidden subtitle controller is attached only if its handler could be set
                    boolean handlerSet = false;
                    try {
                        mHandlerField.set(subtitleController, new Handler());
                        handlerSet = true;
                    } catch (IllegalAccessException e) {
                    } finally {
                        mHandlerField.setAccessible(false);
                    }

                    if (handlerSet) {
                        Method method = mediaPlayer.getClass().getMethod("setSubtitleAnchor",
                                new Class[]{subtitleControllerClass, anchor});
                        method.invoke(mediaPlayer, new Object[]{subtitleController, null});
                    }
                } catch (Exception e) {
                }
            }

            // The local player is stored in the field only now, after the reflective setup on the
            // local instance.
            this.mediaPlayer = mediaPlayer;
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setWakeMode(getContext(), 1);
            this.mediaPlayer.setScreenOnWhilePlaying(true);
            // Every framework listener points at this view's listener fields, which read the
            // callback fields at event time, so callbacks may be set after creation.
            this.mediaPlayer.setOnPreparedListener(preparedListener);
            this.mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            this.mediaPlayer.setOnCompletionListener(completionListener);
            this.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            this.mediaPlayer.setOnErrorListener(errorListener);
            this.mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            this.mediaPlayer.setOnInfoListener(mediaInfoListener);
            // The timed-text listener is attached only if subtitles are on when the player is
            // created. setSubtitles() covers later changes.
            if (subtitlesEnabled) {
                this.mediaPlayer.setOnTimedTextListener(timedTextListener);
            }
        }
    }

    @Override
    public void pause() {
        // The player pauses only when it is actually playing, but onPaused is reported on every
        // call.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = Player.STATE_PAUSED;
        }

        if (playPauseCallback != null) {
            playPauseCallback.onPaused();
        }
    }

    @Override
    public void release() {
        // Frees the player and its Surface, hides subtitles, cancels limit polling and returns to
        // IDLE. The stored SurfaceTexture is kept, so a later setup or open can wrap it in a new
        // Surface for a newly created player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (subtitleView != null && subtitleView.getVisibility() == View.VISIBLE) {
                subtitleView.setVisibility(View.GONE);
            }
            if (handler != null) {
                handler.removeCallbacks(progressChecker);
                handler = null;
            }
            state = STATE_IDLE;
        }

    }

    @Override
    public void seekTo(int msec) {
        // In a playable state the seek runs now and any pending one is dropped. Otherwise msec is
        // stored, so seekTo(5000) during OPENING makes onPrepared seek to 5000.
        if (isInPlaybackState()) {
            if (seekCompleteCallback != null) {
                seekCompleteCallback.onSeekStarted();
            }

            mediaPlayer.seekTo(msec);
            seekPosition = 0;
        } else {
            seekPosition = msec;
        }
    }

    @Override
    public void setAudioPassthrough(boolean passthrough) {
    }

    @Override
    public void setMetadataListener(MetadataListener callback) {
    }

    /**
     * Plain assignments; the forwarding listeners check for null at event time.
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener callback) {
        this.bufferingCallback = callback;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener callback) {
        this.completionCallback = callback;
    }

    @Override
    public void setOnErrorListener(OnErrorListener callback) {
        this.errorCallback = callback;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener callback) {
        this.infoCallback = callback;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener callback) {
        this.preparedCallback = callback;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener callback) {
        this.seekCompleteCallback = callback;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener callback) {
        this.videoSizeCallback = callback;
    }

    @Override
    public void setPlayPauseListener(PlayPauseListener callback) {
        this.playPauseCallback = callback;
    }

    @Override
    public void setSelectedAudioTrack(int trackIndex) {
        // trackIndex is a position in audioTrackIndices, not a raw player track number.
        mediaPlayer.selectTrack(audioTrackIndices.get(trackIndex));
    }

    @Override
    public void setSelectedSubtitlesTrack(int trackIndex) {
        // Hiding first keeps an old cue from showing while the track switches; the next cue makes
        // the view visible again through timedTextListener.
        subtitleView.setVisibility(View.GONE);
        mediaPlayer.selectTrack(subtitleTrackIndices.get(trackIndex));
    }

    @TargetApi(23)
    @Override
    public void setSpeed(float speed) {
        // Below API 23 the call has no effect.
        if (Build.VERSION.SDK_INT >= 23) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void setSubtitles(boolean on, Object view) {
        // A non-null view is installed, cleared, shown and hooked to the player. A null view
        // detaches the listener and hides and drops any current view. The on flag is stored
        // separately from the view in both cases.
        if (view != null) {
            subtitleView = (TextView) view;
            subtitleView.setText("");
            subtitleView.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                mediaPlayer.setOnTimedTextListener(timedTextListener);
            }
        } else if (subtitleView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setOnTimedTextListener(null);
            }
            subtitleView.setVisibility(View.GONE);
            subtitleView = null;
        }

        this.subtitlesEnabled = on;
    }

    @Override
    public void setup(boolean audio, boolean video, boolean lookAhead, boolean metadata) {
        // Ensures a player exists and registers the surface listener. If the view has lost its
        // texture while one is stored, the stored texture is set back, as reattachSurface does.
        createMediaPlayer();
        setSurfaceTextureListener(surfaceTextureListener);
        if (mediaPlayer != null && surfaceTexture != null && getSurfaceTexture() == null) {
            setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void start() {
        // Starts only in a playable state, which includes COMPLETE, and then marks STARTED.
        // onStarted is reported on every call.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            state = Player.STATE_STARTED;
        }

        if (playPauseCallback != null) {
            playPauseCallback.onStarted();
        }
    }
}
