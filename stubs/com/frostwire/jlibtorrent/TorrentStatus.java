// Stand-in for jlibtorrent's TorrentStatus, for its State enum (the states the stand-in session moves torrents through).
package com.frostwire.jlibtorrent;

public final class TorrentStatus {
    private TorrentStatus() {
    }

    public enum State {
        CHECKING_FILES(1),
        DOWNLOADING_METADATA(2),
        DOWNLOADING(3),
        FINISHED(4),
        SEEDING(5);

        private final int swigValue;

        State(int swigValue) {
            this.swigValue = swigValue;
        }

        public int swig() {
            return swigValue;
        }

        public static State fromSwig(int swigValue) {
            for (State s : values()) {
                if (s.swigValue == swigValue) {
                    return s;
                }
            }
            throw new IllegalArgumentException("no torrent state " + swigValue);
        }
    }
}
