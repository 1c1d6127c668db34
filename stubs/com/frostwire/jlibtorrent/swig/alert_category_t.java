// Stand-in for jlibtorrent's swig alert_category_t, a bit set of alert categories.
package com.frostwire.jlibtorrent.swig;

public class alert_category_t {
    final int bits;

    alert_category_t(int bits) {
        this.bits = bits;
    }

    public alert_category_t or_(alert_category_t other) {
        return new alert_category_t(bits | other.bits);
    }
}
