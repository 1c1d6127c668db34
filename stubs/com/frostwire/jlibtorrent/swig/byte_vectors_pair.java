// Stand-in for jlibtorrent's swig byte_vectors_pair (an ed25519 public/secret key pair).
package com.frostwire.jlibtorrent.swig;

public class byte_vectors_pair {
    private final byte_vector first;
    private final byte_vector second;

    byte_vectors_pair(byte_vector first, byte_vector second) {
        this.first = first;
        this.second = second;
    }

    public byte_vector getFirst() {
        return first;
    }

    public byte_vector getSecond() {
        return second;
    }
}
