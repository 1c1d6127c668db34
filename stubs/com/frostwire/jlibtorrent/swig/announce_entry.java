// Stand-in for jlibtorrent's swig announce_entry: one tracker URL with its tier; the session reaches no tracker, so none is verified.
package com.frostwire.jlibtorrent.swig;

import java.nio.charset.StandardCharsets;

public class announce_entry {
    final String url;
    final int tier;

    announce_entry(String url, int tier) {
        this.url = url;
        this.tier = tier;
    }

    public byte_vector get_url() {
        return byte_vector.of(url.getBytes(StandardCharsets.UTF_8));
    }

    public short getTier() {
        return (short) tier;
    }

    public boolean getVerified() {
        return false;
    }
}
