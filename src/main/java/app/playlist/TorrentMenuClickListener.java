/*
 * Forwards a click on a TransferInfo row to the menuListener or itemListener of a
 * TransferListLandscapeAdapter. Kinds 0 and 2 go to menuListener, and kind 1 or any other value
 * goes to itemListener. Each listener is cast to ItemActionListener only when a click happens, so
 * a listener that does not implement it fails then, not at construction. The item is captured when
 * the listener is built, so each instance serves one bound row.
 */
package app.playlist;

import app.model.TransferInfo;
import app.ui.ItemActionListener;

public final class TorrentMenuClickListener implements android.view.View.OnClickListener {
   public final int kind;
   public final TransferListLandscapeAdapter owner;
   public final TransferInfo item;

   public TorrentMenuClickListener(TransferListLandscapeAdapter owner, TransferInfo item, int kind) {
      super();
      this.kind = kind;
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onClick(android.view.View v) {
      switch (this.kind) {
      case 0:
         TransferListLandscapeAdapter menuOwner = this.owner;
         TransferInfo menuItem = this.item;
         ((ItemActionListener) menuOwner.menuListener).onAction(menuItem);
         break;
      case 1:
         TransferListLandscapeAdapter itemOwner = this.owner;
         TransferInfo currentItem = this.item;
         ((ItemActionListener) itemOwner.itemListener).onAction(currentItem);
         break;
      case 2:
         TransferListLandscapeAdapter cachedMenuOwner = this.owner;
         TransferInfo cachedMenuItem = this.item;
         ((ItemActionListener) cachedMenuOwner.menuListener).onAction(cachedMenuItem);
         break;
      default:
         TransferListLandscapeAdapter cachedItemOwner = this.owner;
         TransferInfo cachedCurrentItem = this.item;
         ((ItemActionListener) cachedItemOwner.itemListener).onAction(cachedCurrentItem);
      }
   }
}
