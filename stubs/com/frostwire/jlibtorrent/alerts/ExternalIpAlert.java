// Stand-in for jlibtorrent's alerts.ExternalIpAlert: the address the session is seen at.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.external_ip_alert;

public final class ExternalIpAlert implements Alert<external_ip_alert> {
    private final external_ip_alert alert;

    ExternalIpAlert(external_ip_alert alert) {
        this.alert = alert;
    }

    @Override
    public external_ip_alert swig() {
        return alert;
    }
}
