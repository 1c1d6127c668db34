// Stand-in for jlibtorrent's swig sha1_hash_vector (e.g. a torrent's similar torrents).
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class sha1_hash_vector {
    final ArrayList<sha1_hash> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public sha1_hash get(int i) {
        return items.get(i);
    }
}
