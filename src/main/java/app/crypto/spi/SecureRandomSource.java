/*
 * Factory that builds MAC, cipher and digest engines by algorithm or transform name, each of which
 * may fail with SecurityException.
 */
package app.crypto.spi;

import com.hierynomus.security.SecurityException;
import com.hierynomus.security.Cipher;

public interface SecureRandomSource {
    MacEngine newMac(String algorithm) throws SecurityException;

    /**
     * Returns the com.hierynomus.security Cipher type, not javax.crypto.Cipher.
     */
    Cipher newCipher(String transform) throws SecurityException;

    DigestEngine newDigest(String algorithm) throws SecurityException;
}
