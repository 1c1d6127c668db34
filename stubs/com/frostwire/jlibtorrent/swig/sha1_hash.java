// Stand-in for jlibtorrent's swig sha1_hash: a 20-byte SHA-1 digest (info hashes, piece hashes).
package com.frostwire.jlibtorrent.swig;

import java.util.Arrays;

public class sha1_hash {
    final byte[] bytes;

    public sha1_hash(byte_vector bytes) {
        this(bytes.bytes());
    }

    sha1_hash(byte[] bytes) {
        if (bytes.length != 20) {
            throw new IllegalArgumentException("a sha1 hash has 20 bytes, not " + bytes.length);
        }
        this.bytes = bytes.clone();
    }

    public String to_hex() {
        StringBuilder sb = new StringBuilder(40);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof sha1_hash && Arrays.equals(bytes, ((sha1_hash) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
