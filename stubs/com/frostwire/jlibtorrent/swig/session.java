// Stand-in for jlibtorrent's swig session: a session_handle that owns its worker; on start it tells its external address (this machine's).
package com.frostwire.jlibtorrent.swig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class session extends session_handle {
    public session() {
        worker.execute(() -> post(new external_ip_alert(local_address())));
    }

    /** The port the session listens on for peers; like libtorrent's when it listens nowhere, 0: this session opens no socket. */
    public int listen_port() {
        return 0;
    }

    /** The session reaches no peers, so the address it is seen at is that of this machine's first interface that is up. */
    private static InetAddress local_address() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                        if (a instanceof Inet4Address) {
                            return a;
                        }
                    }
                }
            }
        } catch (SocketException | RuntimeException ignored) {
        }
        return InetAddress.getLoopbackAddress();
    }
}
