/*
 * Pairs a download range with the download thread serving it and a mutable selected flag.
 * ChunkList stores these holders and reads their range field directly.
 */
package app.model;

import app.proxy.DownloadThread;

public class ChunkHolder {
    public boolean selected;
    public DownloadRange range;
    public DownloadThread peer;

    public ChunkHolder(DownloadRange range, DownloadThread peer) {
        this.range = range;
        this.peer = peer;
    }

    public DownloadThread getPeer() {
        return peer;
    }

    public DownloadRange getRange() {
        return range;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
