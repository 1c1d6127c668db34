/*
 * Declares a mechanism that receives two random sources, produces a Token from a context, input
 * bytes and a request, and reports whether it is complete.
 */
package auth;

import app.crypto.spi.SecureRandomSource;

import java.util.Random;

import request.AuthRequest;

public interface Authenticator {
    public void init(SecureRandomSource randomSource, Random random);

    public Token createToken(AuthContext context, byte[] input, AuthRequest request);

    public boolean isComplete(AuthContext context);
}
