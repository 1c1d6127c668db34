/*
 * Hides the player fragment's overlay when run. Kind 1 first attaches the player fragment's
 * adapter to its list; every other kind only hides the overlay.
 */
package app.ui;

import android.view.View;

public final class ViewUpdateTask implements Runnable {
   public final int kind;
   public final PlayerFragment.TorrentErrorTask task;

   public ViewUpdateTask(PlayerFragment.TorrentErrorTask task, int kind) {
      this.kind = kind;
      this.task = task;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         // INVISIBLE keeps the overlay's layout space, unlike GONE.
         this.task.playerFragment.overlay.setVisibility(View.INVISIBLE);
         return;
      case 1:
         PlayerFragment.TorrentErrorTask task = this.task;
         PlayerFragment playerFragment = task.playerFragment;
         playerFragment.list.setAdapter(playerFragment.adapter);
         task.playerFragment.overlay.setVisibility(View.INVISIBLE);
         return;
      default:
         this.task.playerFragment.overlay.setVisibility(View.INVISIBLE);
      }
   }
}
