/*
 * Renames a playlist file to the text typed in a dialog, for one of two playlist fragments chosen
 * by kind. onClick builds the new path and hands an existing target to an overwrite confirmation.
 * Otherwise it renames the file on disk, refreshes the owning fragment's list and posts a focus
 * runnable to that fragment's recycler view. owner holds whichever fragment the constructor
 * received, and onClick casts it back according to kind.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import actions.OverwriteFileAction;

import java.io.File;

import com.media.library.R;

public final class RenameFileClickListener implements DialogInterface.OnClickListener {

    /**
     * Set only by the constructors: 0 means owner is an EditPlaylistsFragment, 1 a
     * SharedPlaylistsFragment, and onClick casts on that basis.
     */
    public final int kind;

    public final EditText input;

    public final String path;

    /**
     * Number of leading characters of path kept as the directory prefix for the new name.
     */
    public final int baseLength;

    public final Object owner;

    public RenameFileClickListener(EditPlaylistsFragment fragment, EditText input, String path, int baseLength) {
        kind = 0;

        this.owner = fragment;
        this.input = input;
        this.path = path;
        this.baseLength = baseLength;
    }

    public RenameFileClickListener(SharedPlaylistsFragment fragment, EditText input, String path, int baseLength) {
        kind = 1;

        this.owner = fragment;
        this.input = input;
        this.path = path;
        this.baseLength = baseLength;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (kind) {
            case 0:
                EditPlaylistsFragment fragment = (EditPlaylistsFragment) this.owner;
                EditText editText = input;
                String path = this.path;
                int prefixLength = this.baseLength;
                fragment.getClass();
                String trim = editText.getText().toString();
                // The check is case-insensitive, so "Rock.M3U8" is kept as typed while "Rock"
                // becomes "Rock.m3u8".
                if (!trim.toLowerCase().endsWith(".m3u8")) {
                    trim = trim + ".m3u8";
                }
                // With path "/sdcard/lists/old.m3u8" and baseLength 14, input "Road" gives
                // "/sdcard/lists/Road.m3u8"; a baseLength longer than path makes substring throw.
                String str = path.substring(0, prefixLength) + trim;
                File file = new File(str);
                // An existing target is not renamed over here; the overwrite action receives both
                // the old path and the target file, and the choice is left to the user.
                if (file.exists()) {
                    fragment.showOverwriteDialog(new OverwriteFileAction(fragment, path, file));
                    return;
                }
                // When renameTo fails, an error is shown and the list is left as it is.
                if (!new File(path).renameTo(file)) {
                    Toast.makeText(editText.getContext(), R.string.file_renaming_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list is reloaded only after a successful rename, and the focus runnable is
                // posted so it runs after the current click handling returns.
                fragment.refreshPlaylists();
                fragment.recyclerView.post(new DelayedFocusRunnable(fragment, 2));
                return;
            default:
                SharedPlaylistsFragment fragment2 = (SharedPlaylistsFragment) this.owner;
                EditText editText2 = input;
                String path2 = this.path;
                int prefixLength2 = this.baseLength;
                int defaultValue = SharedPlaylistsFragment.DEFAULT_VALUE;
                fragment2.getClass();
                String trim2 = editText2.getText().toString();
                if (!trim2.toLowerCase().endsWith(".m3u8")) {
                    trim2 = trim2 + ".m3u8";
                }
                String str2 = path2.substring(0, prefixLength2) + trim2;
                File file2 = new File(str2);
                if (file2.exists()) {
                    // target exists: ask before overwriting it
                    OverwriteFileAction overwriteAction = new OverwriteFileAction(fragment2, path2, file2);
                    // With no attached activity no dialog can be built, so the click does nothing
                    // and the file stays as it was.
                    if (fragment2.getActivity() != null) {
                        androidx.appcompat.app.AlertDialog.Builder builder =
                                new androidx.appcompat.app.AlertDialog.Builder(fragment2.getActivity(), R.style.Theme_AppCompat_Dialog);
                        builder.setMessage(fragment2.getResources().getString(com.media.library.R.string.file_already_exists));
                        builder.setPositiveButton(fragment2.getResources().getString(com.media.library.R.string.overwrite), new DialogClickHandler(overwriteAction, 4));
                        builder.setNegativeButton(fragment2.getResources().getString(com.media.library.R.string.cancel), DismissClickListener.DISMISS_7);
                        builder.show();
                        return;
                    }
                    return;
                }
                if (!new File(path2).renameTo(file2)) {
                    Toast.makeText(editText2.getContext(), R.string.file_renaming_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same success path as kind 0, using this fragment's own refresh and focus
                // runnable.
                fragment2.refreshList();
                fragment2.recyclerView.post(new FocusRunnable(fragment2, 0));
                return;
        }
    }
}
