// Stand-in for jlibtorrent's alerts.DhtMutableItemAlert: the answer to a DHT get of a mutable item.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.dht_mutable_item_alert;

public final class DhtMutableItemAlert implements Alert<dht_mutable_item_alert> {
    private final dht_mutable_item_alert alert;

    DhtMutableItemAlert(dht_mutable_item_alert alert) {
        this.alert = alert;
    }

    @Override
    public dht_mutable_item_alert swig() {
        return alert;
    }
}
