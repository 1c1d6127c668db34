/*
 * Holds a session, its settings, a SessionInfo and a timestamp, and serves the first two through
 * SessionContext.
 */
package auth.session;

import app.session.Session;

public class DefaultSessionContext implements SessionContext {
    public final long timestamp;
    public final SessionInfo sessionInfo;
    public final Session session;
    public final Settings settings;

    /**
     * The timestamp and sessionInfo are reachable only through the public fields, not through the
     * interface.
     */
    public DefaultSessionContext(long timestamp, SessionInfo sessionInfo, Session session, Settings settings, int reserved1, int reserved2) {
        this.timestamp = timestamp;
        this.sessionInfo = sessionInfo;
        this.session = session;
        this.settings = settings;
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    @Override
    public Settings getSettings() {
        return this.settings;
    }
}
