package actions;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.media.library.R;

import java.io.File;

import app.callback.DeviceCallback;
import app.ui.DelayedFocusRunnable;
import app.ui.EditPlaylistsFragment;
import app.ui.FocusRunnable;
import app.ui.SharedPlaylistsFragment;

/**
 * Renames a playlist onto a name that is already taken, once the user has confirmed the overwrite:
 * the old file at target is replaced, then the screen's list is refreshed as after a plain rename.
 */
public final class OverwriteFileAction implements DeviceCallback {
    public final Object fragment;
    public final String path;
    public final File target;

    public OverwriteFileAction(EditPlaylistsFragment fragment, String path, File target) {
        this.fragment = fragment;
        this.path = path;
        this.target = target;
    }

    public OverwriteFileAction(SharedPlaylistsFragment fragment, String path, File target) {
        this.fragment = fragment;
        this.path = path;
        this.target = target;
    }

    @Override
    public void onItemSelected(Object item) {
        target.delete();
        if (!new File(path).renameTo(target)) {
            Toast.makeText(((Fragment) fragment).getActivity(), R.string.file_renaming_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (fragment instanceof EditPlaylistsFragment) {
            EditPlaylistsFragment editFragment = (EditPlaylistsFragment) fragment;
            editFragment.refreshPlaylists();
            editFragment.recyclerView.post(new DelayedFocusRunnable(editFragment, 2));
        } else {
            SharedPlaylistsFragment sharedFragment = (SharedPlaylistsFragment) fragment;
            sharedFragment.refreshList();
            sharedFragment.recyclerView.post(new FocusRunnable(sharedFragment, 0));
        }
    }
}
