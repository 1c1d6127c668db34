/*
 * Piece-hashing progress listener whose constructor and progress callback do nothing, so hashing
 * proceeds unreported.
 */
package app.ui;

import com.frostwire.jlibtorrent.swig.set_piece_hashes_listener;

public class PieceHashesProgressListener extends set_piece_hashes_listener {
    public PieceHashesProgressListener(PlayerFragment t) {
    }

    @Override
    public void progress(int i) {
    }
}
