/*
 * Forwards a click on a TransferInfo row to one of TransferListAdapter's two actions. Kinds 0 and
 * 2 call leftAction, and kind 1 or any other value calls rightAction. The adapter uses 0 and 1 for
 * the container and menu button of starred rows, and 2 and 3 for other rows. Each action is cast
 * to ItemActionListener on click, so it must implement that interface or the click throws
 * ClassCastException.
 */
package app.playlist;

import app.model.TransferInfo;
import app.ui.ItemActionListener;

public final class TorrentItemClickListener implements android.view.View.OnClickListener {
   public final int kind;
   public final TransferListAdapter holder;
   public final TransferInfo item;

   public TorrentItemClickListener(TransferListAdapter holder, TransferInfo item, int kind) {
      super();
      this.kind = kind;
      this.holder = holder;
      this.item = item;
   }

   @Override
   public final void onClick(android.view.View v) {
      switch (this.kind) {
      case 0:
         TransferListAdapter adapter = this.holder;
         TransferInfo transfer = this.item;
         ((ItemActionListener) adapter.leftAction).onAction(transfer);
         break;
      case 1:
         TransferListAdapter menuAdapter = this.holder;
         TransferInfo menuTransfer = this.item;
         ((ItemActionListener) menuAdapter.rightAction).onAction(menuTransfer);
         break;
      case 2:
         TransferListAdapter activeAdapter = this.holder;
         TransferInfo activeTransfer = this.item;
         ((ItemActionListener) activeAdapter.leftAction).onAction(activeTransfer);
         break;
      default:
         TransferListAdapter activeMenuAdapter = this.holder;
         TransferInfo activeMenuTransfer = this.item;
         ((ItemActionListener) activeMenuAdapter.rightAction).onAction(activeMenuTransfer);
      }
   }
}
