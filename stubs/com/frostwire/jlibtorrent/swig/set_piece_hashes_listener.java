// Stand-in for jlibtorrent's swig set_piece_hashes_listener: libtorrent.set_piece_hashes_ex reports each hashed piece to progress().
package com.frostwire.jlibtorrent.swig;

public class set_piece_hashes_listener {
    public void progress(int i) {
    }
}
