// Stand-in for jlibtorrent's swig bdecode_node: bdecode() parses bencoded bytes (strictly) into a tree.
package com.frostwire.jlibtorrent.swig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class bdecode_node {
    Object root;
    byte[] source;
    // where each decoded dictionary lies in source, so an info dictionary can be hashed as it was written
    IdentityHashMap<Object, int[]> spans = new IdentityHashMap<>();

    public static int bdecode(byte_vector buffer, bdecode_node ret, error_code ec) {
        byte[] b = buffer.bytes();
        ret.source = b;
        ret.spans = new IdentityHashMap<>();
        try {
            int[] pos = {0};
            ret.root = ret.parse(b, pos, 0);
            ec.clear();
            return 0;
        } catch (IllegalArgumentException e) {
            ret.root = null;
            ec.set(error_code.BDECODE, e.getMessage());
            return -1;
        }
    }


    private Object parse(byte[] b, int[] pos, int depth) {
        if (depth > 100) {
            throw new IllegalArgumentException("bdecode: depth exceeded");
        }
        if (pos[0] >= b.length) {
            throw new IllegalArgumentException("bdecode: unexpected end of file");
        }
        int start = pos[0];
        byte c = b[start];
        if (c == 'i') {
            pos[0]++;
            long v = number(b, pos, 'e');
            return v;
        }
        if (c == 'l') {
            pos[0]++;
            List<Object> list = new ArrayList<>();
            while (true) {
                if (pos[0] >= b.length) {
                    throw new IllegalArgumentException("bdecode: unexpected end of file in list");
                }
                if (b[pos[0]] == 'e') {
                    pos[0]++;
                    return list;
                }
                list.add(parse(b, pos, depth + 1));
            }
        }
        if (c == 'd') {
            pos[0]++;
            Map<String, Object> dict = entry.dict();
            while (true) {
                if (pos[0] >= b.length) {
                    throw new IllegalArgumentException("bdecode: unexpected end of file in dict");
                }
                if (b[pos[0]] == 'e') {
                    pos[0]++;
                    spans.put(dict, new int[]{start, pos[0]});
                    return dict;
                }
                if (b[pos[0]] < '0' || b[pos[0]] > '9') {
                    throw new IllegalArgumentException("bdecode: expected string as dict key");
                }
                String key = new String(string(b, pos), StandardCharsets.ISO_8859_1);
                // A repeated key replaces the earlier value in the map, while libtorrent's
                // dict_find on such a dictionary finds the first one.
                dict.put(key, parse(b, pos, depth + 1));
            }
        }
        if (c >= '0' && c <= '9') {
            return string(b, pos);
        }
        throw new IllegalArgumentException("bdecode: expected value at offset " + start);
    }

    private static byte[] string(byte[] b, int[] pos) {
        long len = number(b, pos, ':');
        if (len < 0 || len > b.length - pos[0]) {
            throw new IllegalArgumentException("bdecode: unexpected end of file in string");
        }
        byte[] s = new byte[(int) len];
        System.arraycopy(b, pos[0], s, 0, s.length);
        pos[0] += s.length;
        return s;
    }

    private static long number(byte[] b, int[] pos, char end) {
        int start = pos[0];
        boolean negative = pos[0] < b.length && b[pos[0]] == '-' && end == 'e';
        if (negative) {
            pos[0]++;
        }
        long v = 0;
        int digits = 0;
        while (pos[0] < b.length && b[pos[0]] != end) {
            byte d = b[pos[0]];
            if (d < '0' || d > '9' || digits > 18) {
                throw new IllegalArgumentException("bdecode: invalid integer at offset " + start);
            }
            v = v * 10 + (d - '0');
            digits++;
            pos[0]++;
        }
        if (pos[0] >= b.length || digits == 0) {
            throw new IllegalArgumentException("bdecode: invalid integer at offset " + start);
        }
        pos[0]++;
        return negative ? -v : v;
    }
}
