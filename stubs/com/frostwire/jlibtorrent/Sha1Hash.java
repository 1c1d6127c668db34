// Stand-in for jlibtorrent's Sha1Hash: wraps a swig sha1_hash.
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.sha1_hash;

public final class Sha1Hash {
    private final sha1_hash h;

    public Sha1Hash(sha1_hash h) {
        this.h = h;
    }

    public String toHex() {
        return h.to_hex();
    }
}
