/*
 * Immutable holder for one connection's host, port, credentials, domain, path, realm, label and
 * options state.
 */
package auth.session;

import app.common.FragmentState;

public class ConnectionParams {
    public final String host;
    public final String user;
    public final String password;
    public final String domain;
    public final FragmentState options;
    public final String path;
    public final String realm;
    public final String label;
    public final int port;

    /**
     * Each argument is stored as given, with no checks; every field except port may be null, and
     * callers read the public final fields directly.
     */
    public ConnectionParams(String host,
                            String user,
                            String password,
                            String domain,
                            FragmentState options,
                            String path,
                            String realm,
                            String label,
                            int port) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.domain = domain;
        this.options = options;
        this.path = path;
        this.realm = realm;
        this.label = label;
        this.port = port;
    }
}
