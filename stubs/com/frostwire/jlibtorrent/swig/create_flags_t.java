// Stand-in for jlibtorrent's swig create_flags_t, the flags of create_torrent.
package com.frostwire.jlibtorrent.swig;

public class create_flags_t {
    final int bits;

    create_flags_t(int bits) {
        this.bits = bits;
    }

    public create_flags_t or_(create_flags_t other) {
        return new create_flags_t(bits | other.bits);
    }
}
