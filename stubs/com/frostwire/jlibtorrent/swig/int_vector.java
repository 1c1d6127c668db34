// Stand-in for jlibtorrent's swig int_vector (std::vector<int>), used for file priorities.
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class int_vector {
    final ArrayList<Integer> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public int get(int i) {
        return items.get(i);
    }

    public void set(int i, int value) {
        items.set(i, value);
    }

    public void push_back(int value) {
        items.add(value);
    }
}
