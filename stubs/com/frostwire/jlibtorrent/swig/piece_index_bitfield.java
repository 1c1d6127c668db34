// Stand-in for jlibtorrent's swig piece_index_bitfield: one bit per piece (e.g. the pieces resume data says we have).
package com.frostwire.jlibtorrent.swig;

import java.util.BitSet;

public class piece_index_bitfield {
    final BitSet bits = new BitSet();

    public void clear_bit(int index) {
        bits.clear(index);
    }

    public void clear_all() {
        bits.clear();
    }
}
