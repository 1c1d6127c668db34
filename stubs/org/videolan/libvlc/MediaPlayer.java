// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer. libVLC's native part can't load in the
// JVM, so this is a plain player that decodes nothing: it keeps the media, the play/pause state,
// the time (advancing with the clock while playing, at the set rate), the track choices and the
// attached views, and reports libVLC's events on the main thread: LengthChanged (known for WAV
// files, read from their header), Buffering 100 once opened, EndReached when the time reaches the
// length, EncounteredError for a local file that is missing.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.File;
import java.io.RandomAccessFile;

public class MediaPlayer {
    public final ILibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;
    private Media media;
    private boolean playing;
    private boolean released;
    private long length;
    /** Time at the last start, pause or seek, in ms. */
    private long baseTime;
    /** Clock reading at the last start while playing. */
    private long playStartClock;
    private float rate = 1f;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private boolean videoTrackEnabled = true;
    private String audioOutput = "android_audiotrack";
    private boolean digitalOutput;
    private final VLCVout vout = new VLCVout();

    private final Runnable endChecker = new Runnable() {
        @Override
        public void run() {
            if (!playing || length <= 0) {
                return;
            }
            long time = getTime();
            if (time >= length) {
                baseTime = length;
                playing = false;
                send(new Event(Event.EndReached));
            } else {
                handler.postDelayed(this, (long) Math.max(1, (length - time) / rate));
            }
        }
    };

    public MediaPlayer(ILibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    private void send(final Event event) {
        EventListener listener = eventListener;
        if (listener != null && !released) {
            listener.onEvent(event);
        }
    }

    public synchronized IMedia getMedia() {
        return media;
    }

    public void play(IMedia newMedia) {
        stop();
        media = (Media) newMedia;
        baseTime = 0;
        length = 0;
        audioTrack = -1;
        spuTrack = -1;
        final Media opened = media;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (opened != media) {
                    return;
                }
                if (opened.path != null && !new File(opened.path).isFile()) {
                    send(new Event(Event.EncounteredError));
                    return;
                }
                length = opened.path != null ? wavLength(new File(opened.path)) : 0;
                audioTrack = 1;
                if (length > 0) {
                    send(new Event(Event.LengthChanged, length));
                }
                send(new Event(Event.Buffering, 100f));
                if (!opened.options.contains(":start-paused")) {
                    play();
                }
            }
        });
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        if (length > 0 && baseTime >= length) {
            baseTime = 0;
        }
        // No Playing event is sent here, and pause and stop send no Paused or Stopped event
        // either. libVLC reports each of these state changes to the listener.
        playing = true;
        playStartClock = SystemClock.uptimeMillis();
        handler.removeCallbacks(endChecker);
        handler.post(endChecker);
    }

    public void pause() {
        if (playing) {
            baseTime = getTime();
            playing = false;
            handler.removeCallbacks(endChecker);
        }
    }

    public void stop() {
        playing = false;
        baseTime = 0;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * With no media set, this gives the kept time (0 after stop or release). libVLC gives -1 when
     * the player has no media.
     */
    public long getTime() {
        long time = baseTime;
        if (playing) {
            time += (long) ((SystemClock.uptimeMillis() - playStartClock) * rate);
        }
        return length > 0 ? Math.min(time, length) : time;
    }

    public long setTime(long time) {
        baseTime = Math.max(0, time);
        playStartClock = SystemClock.uptimeMillis();
        if (playing) {
            handler.removeCallbacks(endChecker);
            handler.post(endChecker);
        }
        return baseTime;
    }

    public void setPosition(float position) {
        setTime((long) (position * length));
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float newRate) {
        baseTime = getTime();
        playStartClock = SystemClock.uptimeMillis();
        rate = newRate;
    }

    /** One audio track (id 1) once a media is open; the stand-in has no subtitle tracks. */
    public TrackDescription[] getAudioTracks() {
        return media == null ? new TrackDescription[0] : new TrackDescription[]{new TrackDescription(1, "Track 1")};
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    /**
     * Any id is accepted and the result is always true; setSpuTrack does the same. libVLC returns
     * false when the track can't be selected.
     */
    public boolean setAudioTrack(int id) {
        audioTrack = id;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return new TrackDescription[0];
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        spuTrack = id;
        return true;
    }

    /** The stand-in decodes no video, so there is no video track. */
    public IMedia.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    /**
     * The flag is only stored and nothing reads it, so it changes no output. In libVLC this turns
     * the video track off or on.
     */
    public void setVideoTrackEnabled(boolean enabled) {
        videoTrackEnabled = enabled;
    }

    public synchronized boolean setAudioOutput(String output) {
        audioOutput = output;
        return true;
    }

    public synchronized boolean setAudioDigitalOutputEnabled(boolean enabled) {
        digitalOutput = enabled;
        return true;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        stop();
        media = null;
        released = true;
    }

    /** The length in ms of a PCM WAV file (data size over byte rate), or 0 when it isn't one. */
    static long wavLength(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                return 0;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = (chunk[4] & 0xff) | (chunk[5] & 0xff) << 8 | (chunk[6] & 0xff) << 16 | (long) (chunk[7] & 0xff) << 24;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = (fmt[8] & 0xff) | (fmt[9] & 0xff) << 8 | (fmt[10] & 0xff) << 16 | (long) (fmt[11] & 0xff) << 24;
                    in.seek(in.getFilePointer() + size - 16 + (size & 1));
                } else if (id.equals("data")) {
                    return byteRate > 0 ? size * 1000 / byteRate : 0;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    public interface EventListener extends AbstractVLCEvent.Listener<Event> {
    }

    public static class Event extends AbstractVLCEvent {
        public static final int MediaChanged = 256;
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int PositionChanged = 268;
        public static final int SeekableChanged = 269;
        public static final int PausableChanged = 270;
        public static final int LengthChanged = 273;

        public Event(int type) {
            super(type);
        }

        public Event(int type, long arg1) {
            super(type, arg1);
        }

        public Event(int type, float argf1) {
            super(type, argf1);
        }

        public long getLengthChanged() {
            return arg1;
        }

        public boolean getPausable() {
            return arg1 != 0;
        }

        public float getBuffering() {
            return argf1;
        }
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class VLCVout implements IVLCVout {
        SurfaceView videoView;
        SurfaceView subtitlesView;
        boolean attached;

        @Override
        public void setVideoView(SurfaceView view) {
            videoView = view;
        }

        @Override
        public void setSubtitlesView(SurfaceView view) {
            subtitlesView = view;
        }

        /**
         * The listener is dropped and never called. libVLC calls it with the video size and aspect
         * once the layout is known.
         */
        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
