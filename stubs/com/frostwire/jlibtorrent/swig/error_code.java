// Stand-in for jlibtorrent's swig error_code: 0 means success, otherwise value() and message() tell the error.
package com.frostwire.jlibtorrent.swig;

public class error_code {
    // the error values this stand-in sets
    static final int BDECODE = 1;
    static final int INVALID_TORRENT = 2;
    static final int FILE = 3;
    static final int MAGNET = 4;
    static final int RESUME = 5;
    static final int SESSION = 6;

    private int value;
    private String message = "Success";

    public int value() {
        return value;
    }

    public String message() {
        return message;
    }

    public void clear() {
        value = 0;
        message = "Success";
    }

    void set(int value, String message) {
        this.value = value;
        this.message = message;
    }
}
