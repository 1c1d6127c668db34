/*
 * Groups a player fragment, a media source, a checked flag and a playlist item into one value. The
 * fields are final and are set only by the constructor.
 */
package app.ui;

import app.model.MediaSource;

import com.media.library.models.PlaylistItem;

public final class PlaylistEntry {
   public final PlayerFragment owner;
   public final MediaSource listener;
   public final boolean checked;
   public final PlaylistItem item;

   public PlaylistEntry(PlayerFragment owner, MediaSource listener, boolean checked, PlaylistItem item) {
      this.owner = owner;
      this.listener = listener;
      this.checked = checked;
      this.item = item;
   }
}
