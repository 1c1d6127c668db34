// Stand-in for jlibtorrent's alerts.DhtPutAlert: the outcome of a DHT put.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.dht_put_alert;

public final class DhtPutAlert implements Alert<dht_put_alert> {
    private final dht_put_alert alert;

    DhtPutAlert(dht_put_alert alert) {
        this.alert = alert;
    }

    @Override
    public dht_put_alert swig() {
        return alert;
    }
}
