/*
 * Mutable pair of a host name and a port number.
 */
package app.model;

public class HostPort {
    public String host;
    public int port;

    public HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
