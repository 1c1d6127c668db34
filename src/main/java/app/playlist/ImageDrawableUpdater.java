/*
 * A Runnable that puts the owning HistoryAdapter's default audio cover on one ImageView. Views
 * must be changed on the main thread, so an instance fits being posted to a main-looper Handler
 * such as the adapter's mainHandler.
 */
package app.playlist;

public final class ImageDrawableUpdater implements Runnable {
   public final int kind;
   public final app.playlist.HistoryAdapter owner;
   public final android.widget.ImageView imageView;

   public ImageDrawableUpdater(app.playlist.HistoryAdapter owner, android.widget.ImageView imageView, int kind) {
      super();
      this.kind = kind;
      this.owner = owner;
      this.imageView = imageView;
   }

   @Override
   public final void run() {
      // kind is fixed by the constructor; 0, 1 and every other value all set audioCoverDrawable.
      switch (this.kind) {
      case 0:
         app.playlist.HistoryAdapter adapter = (app.playlist.HistoryAdapter)this.owner;
         ((android.widget.ImageView)this.imageView).setImageDrawable(adapter.audioCoverDrawable);
         break;
      case 1:
         app.playlist.HistoryAdapter listAdapter = (app.playlist.HistoryAdapter)this.owner;
         ((android.widget.ImageView)this.imageView).setImageDrawable(listAdapter.audioCoverDrawable);
         break;
      default:
         app.playlist.HistoryAdapter defaultAdapter = (app.playlist.HistoryAdapter)this.owner;
         ((android.widget.ImageView)this.imageView).setImageDrawable(defaultAdapter.audioCoverDrawable);
      }
   }
}
