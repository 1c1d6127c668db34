/*
 * Serializable model holding a string id and two flags, invisible and downloaded, each with a
 * getter and setter. DynamicListView's resetDrag clears the invisible flag on the dragged item
 * when a gesture ends.
 */
package com.media.library.models;

import java.io.Serializable;

public class PlaylistId implements Serializable {
    private boolean invisible;

    private boolean downloaded;

    /**
     * This constructor leaves downloaded at false.
     */
    public PlaylistId(String id, boolean invisible) {
        this.id = id;
        this.invisible = invisible;
    }

    public PlaylistId(String id, boolean invisible, boolean isDownloaded) {
        this.id = id;
        this.invisible = invisible;
        this.downloaded = isDownloaded;
    }

    public String getId() {
        return id;
    }

    private String id;

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }


}
