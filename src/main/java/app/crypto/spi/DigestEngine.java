/*
 * Digest contract: callers feed bytes through update, then collect the digest from finish.
 */
package app.crypto.spi;

public interface DigestEngine {
    void update(byte[] data);

    byte[] finish();
}
