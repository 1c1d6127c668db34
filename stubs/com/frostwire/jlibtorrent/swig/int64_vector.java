// Stand-in for jlibtorrent's swig int64_vector (std::vector<int64_t>), filled by torrent_handle.file_progress.
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class int64_vector {
    final ArrayList<Long> items = new ArrayList<>();

    public long get(int i) {
        return items.get(i);
    }
}
