// Stand-in for jlibtorrent's swig alert_ptr_vector, which session_handle.pop_alerts fills.
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class alert_ptr_vector {
    final ArrayList<alert> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public alert get(int i) {
        return items.get(i);
    }

    public void clear() {
        items.clear();
    }
}
