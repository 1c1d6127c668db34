/*
 * Routes a click to one of three actions picked by the index given at construction: 0 hides the
 * keyboard through the owning fragment, 1 opens the blocklist download dialog for the options
 * cache folder, and any other value opens a playlists fragment over the "playlists/shared/" folder
 * under that cache path.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.media.library.R;

import app.download.BlockListDialog;

public final class ActionClickListener implements View.OnClickListener {

    public final TorrentOptionsFragment owner;
    public final int index;

    public ActionClickListener(TorrentOptionsFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        switch (index) {
            case 0:
                // Hides keyboard
                owner.hideKeyboard();
                return;
            case 1:
                new BlockListDialog(owner.options.getCacheFolderPath()).show(owner.getParentFragmentManager(), "downloadBlocklistsDialog");
                return;
            default: {
                HiddenPlaylistsFragment fragment = new HiddenPlaylistsFragment(owner.options.getCacheFolderPath() + "/playlists/shared/");
                // The class name serves as both the fragment tag and the back-stack entry name, so
                // the fragment can be found or popped by that one string.
                String name = HiddenPlaylistsFragment.class.getName();
                FragmentManager manager = owner.getParentFragmentManager();

                // Adds the fragment to the main container and puts it on the back stack
                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.main, fragment, name);
                transaction.addToBackStack(name);
                transaction.commit();
            }
        }
    }
}
