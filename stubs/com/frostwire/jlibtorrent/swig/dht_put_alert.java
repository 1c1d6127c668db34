// Stand-in for jlibtorrent's swig dht_put_alert: the outcome of session_handle.dht_put_item.
package com.frostwire.jlibtorrent.swig;

public class dht_put_alert extends alert {
    public static final int alert_type = 7;

    private final int num_success;

    dht_put_alert(int num_success) {
        this.num_success = num_success;
    }

    /** How many nodes stored the item (the session's own store is the one node). */
    public int getNum_success() {
        return num_success;
    }

    @Override
    public int type() {
        return alert_type;
    }

    @Override
    public String message() {
        return "DHT put complete (success=" + num_success + ")";
    }
}
