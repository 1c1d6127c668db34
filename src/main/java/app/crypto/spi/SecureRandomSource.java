package app.crypto.spi;

import com.hierynomus.security.SecurityException;
import com.hierynomus.security.a_2;

/**
 * Creates MAC, cipher and digest engines by name; creation failures surface as SecurityException.
 */
public interface SecureRandomSource {
    MacEngine newMac(String algorithm) throws SecurityException;

    a_2 newCipher(String transform) throws SecurityException;

    DigestEngine newDigest(String algorithm) throws SecurityException;
}
