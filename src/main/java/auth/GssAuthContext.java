/*
 * Uses AuthContext's no-argument constructor, so it is a fragment registry whose toString prints
 * fixed text.
 */
package auth;

public class GssAuthContext
extends AuthContext {
    @Override
    public String toString() {
        return "GSSAuthenticationContext[null]";
    }
}
