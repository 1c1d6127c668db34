// Stand-in for jlibtorrent's swig torrent_handle_vector (the torrents of a session).
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class torrent_handle_vector {
    final ArrayList<torrent_handle> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public torrent_handle get(int i) {
        return items.get(i);
    }
}
