// Stand-in for jlibtorrent's swig dht_mutable_item_alert: the answer to session_handle.dht_get_item.
package com.frostwire.jlibtorrent.swig;

/**
 * Holds a mutable DHT lookup's sequence number, item and authoritative flag.
 */
public class dht_mutable_item_alert extends alert {
    public static final int alert_type = 8;

    private final long seq;
    private final entry item;
    private final boolean authoritative;

    dht_mutable_item_alert(long seq, entry item, boolean authoritative) {
        this.seq = seq;
        this.item = item;
        this.authoritative = authoritative;
    }

    public long get_seq() {
        return seq;
    }

    public entry getItem() {
        return item;
    }

    public boolean getAuthoritative() {
        return authoritative;
    }

    @Override
    public int type() {
        return alert_type;
    }

    @Override
    public String message() {
        return "DHT mutable item (seq=" + seq + ")";
    }
}
