/*
 * Handles clicks on the torrents management screen. Action 0 pushes a CreateTorrentFragment, built
 * from the screen's header text, torrent listener and editable torrents, onto the main container.
 * Any other action pops the back stack.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.media.library.R;

/**
 * Click handler for TorrentsManagementFragment views. Action 0 opens the file dialog, and every other action
 * value falls through to the default branch.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final TorrentsManagementFragment owner;

    public NavigationClickListener(TorrentsManagementFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TorrentsManagementFragment fragment = this.owner;
                CreateTorrentFragment fileDialog = new CreateTorrentFragment(fragment.headerText, fragment.torrentListener, fragment.editableTorrents);
                String name = CreateTorrentFragment.class.getName();
                FragmentManager manager = fragment.getParentFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The fragment is added on top of whatever R.id.main holds, and its back-stack
                // entry is named after its class, so Back or the default branch removes it again.
                transaction.add(R.id.main, fileDialog, name);
                transaction.addToBackStack(name);
                transaction.commit();
                return;
            default:
                this.owner.getParentFragmentManager().popBackStack();
                return;
        }
    }
}
