// Stand-in for jlibtorrent's swig byte_vector (std::vector<int8_t>), a growable byte list in plain Java.
package com.frostwire.jlibtorrent.swig;

public class byte_vector {
    private byte[] data = new byte[16];
    private int size;

    public long size() {
        return size;
    }

    public byte get(int i) {
        check(i);
        return data[i];
    }

    public void set(int i, byte value) {
        check(i);
        data[i] = value;
    }

    public void push_back(byte value) {
        if (size == data.length) {
            data = java.util.Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public void clear() {
        size = 0;
    }

    private void check(int i) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException("index " + i + ", size " + size);
        }
    }

    static byte_vector of(byte[] bytes) {
        byte_vector v = new byte_vector();
        v.data = bytes.length == 0 ? new byte[16] : bytes.clone();
        v.size = bytes.length;
        return v;
    }

    byte[] bytes() {
        return java.util.Arrays.copyOf(data, size);
    }
}
