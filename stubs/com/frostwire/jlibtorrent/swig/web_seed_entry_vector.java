// Stand-in for jlibtorrent's swig web_seed_entry_vector (a torrent's web seeds).
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class web_seed_entry_vector {
    final ArrayList<web_seed_entry> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public web_seed_entry get(int i) {
        return items.get(i);
    }
}
