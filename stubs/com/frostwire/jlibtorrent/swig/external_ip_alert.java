// Stand-in for jlibtorrent's swig external_ip_alert: the address the session is seen at.
package com.frostwire.jlibtorrent.swig;

public class external_ip_alert extends alert {
    public static final int alert_type = 5;

    private final address external;

    external_ip_alert(java.net.InetAddress a) {
        external = new address(a);
    }

    public address get_external_address() {
        return external;
    }

    @Override
    public int type() {
        return alert_type;
    }

    @Override
    public String message() {
        return "external IP received: " + external.to_string(new error_code());
    }
}
