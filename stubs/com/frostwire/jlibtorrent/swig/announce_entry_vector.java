// Stand-in for jlibtorrent's swig announce_entry_vector (a torrent's tracker list).
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class announce_entry_vector {
    final ArrayList<announce_entry> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public announce_entry get(int i) {
        return items.get(i);
    }
}
