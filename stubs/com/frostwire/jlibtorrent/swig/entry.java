// Stand-in for jlibtorrent's swig entry: a bencoded value (integer, string, list or dictionary) that bencode() writes out.
package com.frostwire.jlibtorrent.swig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class entry {
    // Long, byte[], List<Object>, Map<String, Object> (keys hold the key bytes as ISO-8859-1
    // chars, so TreeMap order is bencode's raw byte order), Raw, or null for an undefined entry.
    final Object value;

    entry(Object value) {
        this.value = value;
    }

    public static entry from_string_bytes(byte_vector bytes) {
        return new entry(bytes.bytes());
    }

    public byte_vector bencode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(value, out);
        return byte_vector.of(out.toByteArray());
    }

    public byte_vector string_bytes() {
        if (value == null) {
            // an undefined entry (e.g. a DHT item that nobody stored) reads as empty
            return new byte_vector();
        }
        if (!(value instanceof byte[])) {
            throw new IllegalStateException("invalid type requested from entry: not a string");
        }
        return byte_vector.of((byte[]) value);
    }

    /** Bytes that are already bencoded, written out as they are (an info dictionary kept verbatim). */
    static final class Raw {
        final byte[] bytes;

        Raw(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    static Map<String, Object> dict() {
        return new TreeMap<>();
    }

    static byte[] str(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String key(String s) {
        return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    static byte[] encode(Object v) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(v, out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static void encode(Object v, ByteArrayOutputStream out) {
        if (v instanceof Long || v instanceof Integer) {
            write(out, "i" + ((Number) v).longValue() + "e");
        } else if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            write(out, b.length + ":");
            out.write(b, 0, b.length);
        } else if (v instanceof String) {
            encode(str((String) v), out);
        } else if (v instanceof List) {
            out.write('l');
            for (Object o : (List<Object>) v) {
                encode(o, out);
            }
            out.write('e');
        } else if (v instanceof Map) {
            out.write('d');
            for (Map.Entry<String, Object> e : new TreeMap<>((Map<String, Object>) v).entrySet()) {
                encode(e.getKey().getBytes(StandardCharsets.ISO_8859_1), out);
                encode(e.getValue(), out);
            }
            out.write('e');
        } else if (v instanceof Raw) {
            byte[] b = ((Raw) v).bytes;
            out.write(b, 0, b.length);
        } else {
            throw new IllegalStateException("can't bencode an undefined entry");
        }
    }

    private static void write(ByteArrayOutputStream out, String ascii) {
        byte[] b = ascii.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
