/*
 * Keyed message-authentication contract: setKey supplies the key, update, updateRange and
 * updateByte feed data, and doFinal returns the result.
 */
package app.crypto.spi;

import com.hierynomus.security.SecurityException;

public interface MacEngine {
    void update(byte[] data);

    void updateRange(byte[] data, int offset, int len);

    void updateByte(byte b);

    byte[] doFinal();

    void setKey(byte[] key) throws SecurityException;
}
