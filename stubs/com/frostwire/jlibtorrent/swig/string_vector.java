// Stand-in for jlibtorrent's swig string_vector (std::vector<std::string>).
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class string_vector {
    final ArrayList<String> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public String get(int i) {
        return items.get(i);
    }

    public void push_back(String value) {
        items.add(value);
    }
}
