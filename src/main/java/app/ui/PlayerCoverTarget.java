/*
 * Stores a PlayerFragment and a PlaylistItem as a CoverTarget; the body declares no methods, only
 * these two final references.
 */
package app.ui;

import com.media.library.models.PlaylistItem;

import app.listener.CoverTarget;

public class PlayerCoverTarget implements CoverTarget {

    public final PlayerFragment owner;
    public final PlaylistItem item;

    public PlayerCoverTarget(PlayerFragment owner, PlaylistItem item) {
        this.owner = owner;
        this.item = item;
    }

}
