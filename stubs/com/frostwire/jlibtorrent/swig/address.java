// Stand-in for jlibtorrent's swig address: an IP address.
package com.frostwire.jlibtorrent.swig;

import java.net.InetAddress;

public class address {
    private final InetAddress address;

    address(InetAddress address) {
        this.address = address;
    }

    public String to_string(error_code ec) {
        ec.clear();
        return address.getHostAddress();
    }
}
