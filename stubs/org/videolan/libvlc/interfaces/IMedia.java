// Stand-in for libVLC's org.videolan.libvlc.interfaces.IMedia: the members VlcPlayer and its
// callbacks use (see ../Media.java).
package org.videolan.libvlc.interfaces;

/**
 * Declares the media calls, event type codes and video track fields the player reads; Event and
 * VideoTrack only hold the numbers passed to their constructors, and VideoTrack always sets its
 * track type to 1.
 */
public interface IMedia {
    IMediaList subItems();

    String getMeta(int id);

    void setEventListener(EventListener listener);

    void addOption(String option);

    void release();

    class Event extends AbstractVLCEvent {
        public static final int MetaChanged = 0;
        public static final int SubItemAdded = 1;
        public static final int DurationChanged = 2;
        public static final int ParsedChanged = 3;
        public static final int StateChanged = 5;
        public static final int SubItemTreeAdded = 6;

        public Event(int type) {
            super(type);
        }
    }

    interface EventListener extends AbstractVLCEvent.Listener<Event> {
    }

    abstract class Track {
        public final int type;
        public final int id;

        protected Track(int type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    class VideoTrack extends Track {
        public final int height;
        public final int width;
        public final int frameRateNum;
        public final int frameRateDen;

        public VideoTrack(int id, int width, int height, int frameRateNum, int frameRateDen) {
            super(1, id);
            this.width = width;
            this.height = height;
            this.frameRateNum = frameRateNum;
            this.frameRateDen = frameRateDen;
        }
    }
}
