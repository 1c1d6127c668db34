/*
 * Read-only view giving access to a session and its settings.
 */
package auth.session;

import app.session.Session;

public interface SessionContext {
    Session getSession();
    Settings getSettings();
}
