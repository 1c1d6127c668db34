// Stand-in for jlibtorrent's Vectors: conversions between byte[]/String and swig byte_vector.
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.byte_vector;

import java.io.UnsupportedEncodingException;

public final class Vectors {
    private Vectors() {
    }

    public static byte[] byte_vector2bytes(byte_vector v) {
        byte[] b = new byte[(int) v.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = v.get(i);
        }
        return b;
    }

    public static byte_vector bytes2byte_vector(byte[] arr) {
        byte_vector v = new byte_vector();
        for (byte b : arr) {
            v.push_back(b);
        }
        return v;
    }

    public static String byte_vector2string(byte_vector v, String encoding) {
        try {
            return new String(byte_vector2bytes(v), encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
