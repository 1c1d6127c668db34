/*
 * Piece-hashing progress listener whose constructor and progress callback do nothing, so hashing
 * proceeds unreported.
 */
package app.ui;

import com.frostwire.jlibtorrent.swig.set_piece_hashes_listener;

public class PieceHashesListener extends set_piece_hashes_listener {
   public PieceHashesListener(PlayerFragment.PlayerNavigator t) {
   }

   @Override
   public void progress(int i) {
   }
}
