/*
 * Click handler for FolderOptionsFragment: kind 0, on the root layout, hides the soft keyboard,
 * and any other kind, on the reset button, writes fixed default values into the six folder fields.
 */
package app.ui;

import android.view.View;

public final class FolderOptionsClickListener implements View.OnClickListener {
    public final int kind;
    public final FolderOptionsFragment owner;

    public FolderOptionsClickListener(FolderOptionsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override
    public final void onClick(View view) {
        int action = this.kind;
        FolderOptionsFragment t = this.owner;
        switch (action) {
            case 0:
                int preset = FolderOptionsFragment.DEFAULT_PRESET;
                t.hideKeyboard();
                break;
            default:
                FolderOptionsFragment filesDirectoryOptionsFragment = t;
                // Only the edit fields change; this handler stores nothing. Playlist values are
                // wrapped in slashes, such as "/Music/", while site values are bare names.
                filesDirectoryOptionsFragment.musicSiteEdit.setText("\u041c\u0443\u0437\u044b\u043a\u0430");
                filesDirectoryOptionsFragment.klipSiteEdit.setText("\u041a\u043b\u0438\u043f\u044b");
                filesDirectoryOptionsFragment.picSiteEdit.setText("jpg");
                filesDirectoryOptionsFragment.musicPlaylistEdit.setText("/Music/");
                filesDirectoryOptionsFragment.klipPlaylistEdit.setText("/\u041a\u043b\u0438\u043f\u044b/");
                filesDirectoryOptionsFragment.picPlaylistEdit.setText("/jpg/");
                break;
        }
    }
}
