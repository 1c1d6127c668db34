/*
 * Public holder of token bytes, a payload, a label and a time source; the byte-array constructor
 * keeps the caller's array, not a copy.
 */
package auth;

import time.TimeSource;

public class Token {

    public TimeSource session;
    public String label;
    public byte[] data;
    public byte[] payload;

    public Token(byte[] token) {
        this.data = token;
    }

    public Token() {}
}
