package app.ui;

import androidx.appcompat.app.AlertDialog;

/**
 * Posted to the main thread by LyricsTask with the lyrics it cut out of the page: puts them in
 * the editor's lyrics field and closes the "searching" dialog.
 */
public final class LyricsResultRunnable implements Runnable {
    public final TrackEditorFragment owner;
    public final String lyrics;
    public final AlertDialog dialog;

    public LyricsResultRunnable(TrackEditorFragment owner, String lyrics, AlertDialog dialog) {
        this.owner = owner;
        this.lyrics = lyrics;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        owner.lyricsField.setText(lyrics);
        dialog.dismiss();
    }
}
