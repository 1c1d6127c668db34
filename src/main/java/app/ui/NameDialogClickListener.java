/*
 * Turns the text typed into a name dialog into a .m3u8 playlist file for one of three fragments.
 * The constructor that is used sets both mode and target, and onClick casts target back to the
 * matching fragment type by mode. Each branch ensures the playlist folder exists and appends
 * ".m3u8" when needed. It then either writes the file at once or, if a file of that name already
 * exists, passes a MultiTask for it to an overwrite prompt.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import app.task.MultiTask;
import com.media.library.R;

public final class NameDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Only 0 and 1 have their own cases, so every other value,
     * including the 2 set by the history constructor, runs the default branch.
     */
    public final int mode;
    /**
     * Holds the fragment as a plain Object. onClick casts it according to mode, so the two fields
     * must agree, and only the constructors set them.
     */
    public final Object target;
    /**
     * The text is read when the button is clicked, not at construction, so the file name is
     * whatever the field holds at that moment.
     */
    public final EditText input;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {

            case 0: {
                EditPlaylistsFragment editPlaylistsFragment = (EditPlaylistsFragment) target;
                EditText input = this.input;
                String name = input.getText().toString();
                String baseDir = editPlaylistsFragment.baseDir;
                File baseDirectory = new File(baseDir);
                // The result of mkdirs is not checked; the existence test and write below go ahead
                // either way.
                if (!baseDirectory.exists()) {
                    baseDirectory.mkdirs();
                }

                // The suffix test ignores case, so "Mix" becomes "Mix.m3u8" while "Mix.M3U8" is
                // kept as typed. The name is joined to baseDir with no separator added.
                String pathName = editPlaylistsFragment.baseDir + (name.toLowerCase().endsWith(".m3u8") ? name : (name + ".m3u8"));
                File playlist = new File(pathName);

                // An existing file is left alone here. The fragment gets a MultiTask over it
                // through showOverwriteDialog; otherwise an empty playlist is created at that
                // path.
                if (playlist.exists()) {
                    MultiTask task = new MultiTask(editPlaylistsFragment, playlist);
                    editPlaylistsFragment.showOverwriteDialog(task);
                } else {
                    editPlaylistsFragment.createEmptyPlaylist(playlist);
                }

                break;
            }
            case 1: {
                EditQueueFragment editQueueFragment = (EditQueueFragment) target;
                EditText input = this.input;
                int queueFlags = EditQueueFragment.NO_FLAGS;
                String name = input.getText().toString();

                // Queue playlists go in playlistName + "/playlists/", a subfolder, unlike the
                // first branch, which writes straight into baseDir.
                File playlistsDir = new File(editQueueFragment.playlistName + "/playlists/");
                if (!playlistsDir.exists()) {
                    playlistsDir.mkdirs();
                }

                String playlistName = name.toLowerCase().endsWith(".m3u8") ? name : (name + ".m3u8");
                String pathName = editQueueFragment.playlistName + "/playlists/" + playlistName;
                File playlist = new File(pathName);

                // When no file has this name, the queue is exported at once; otherwise the user is
                // asked before anything is written.
                if ((playlistName == null) || !playlist.exists()) {
                    editQueueFragment.exportM3u(playlist);
                } else {
                    MultiTask runnable = new MultiTask(editQueueFragment, playlist);
                    // With no activity attached, no dialog is built and the click has no effect.
                    if (editQueueFragment.getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(editQueueFragment.getActivity(), R.style.Theme_AppCompat_Dialog);
                        String str = editQueueFragment.getResources().getString(com.media.library.R.string.file_already_exists);
                        builder.setMessage(str);

                        // Overwrite hands the MultiTask to DialogClickHandler with code 1; Cancel
                        // uses the shared DISMISS_1 listener.
                        AlertDialog.Builder positiveAction = builder.setPositiveButton(editQueueFragment.getResources().getString(com.media.library.R.string.overwrite), new DialogClickHandler(runnable, 1));

                        AlertDialog.Builder negativeAction = positiveAction.setNegativeButton(editQueueFragment.getResources().getString(com.media.library.R.string.cancel), DismissClickListener3.DISMISS_1);

                        negativeAction.show();
                    }
                }

                break;
            }
            default: {
                HistoryFragment historyFragment = (HistoryFragment) target;
                EditText input = this.input;
                int defaultFlag = HistoryFragment.DEFAULT_FLAG;
                String name = input.getText().toString();

                // History playlists go in downloadDir + "/playlists/"; the file naming below
                // matches the queue branch.
                File playlistsDir = new File(historyFragment.downloadDir + "/playlists/");
                if (!playlistsDir.exists()) {
                    playlistsDir.mkdirs();
                }

                String playlistName = name.toLowerCase().endsWith(".m3u8") ? name : (name + ".m3u8");
                String pathName = historyFragment.downloadDir + "/playlists/" + playlistName;
                File playlist = new File(pathName);

                if ((playlistName == null) || !playlist.exists()) {
                    historyFragment.exportPlaylist(playlist);
                } else {
                    MultiTask runnable = new MultiTask(historyFragment, playlist);
                    if (historyFragment.getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(historyFragment.getActivity(), R.style.Theme_AppCompat_Dialog);
                        String str = historyFragment.getResources().getString(com.media.library.R.string.file_already_exists);
                        builder.setMessage(str);

                        // Same prompt as the queue branch, but with code 2 and
                        // DismissClickListener.DISMISS_3 for Cancel.
                        AlertDialog.Builder positiveAction = builder.setPositiveButton(historyFragment.getResources().getString(com.media.library.R.string.overwrite), new DialogClickHandler(runnable, 2));

                        AlertDialog.Builder negativeAction = positiveAction.setNegativeButton(historyFragment.getResources().getString(com.media.library.R.string.cancel), DismissClickListener.DISMISS_3);

                        negativeAction.show();
                    }
                }

                break;
            }
        }
    }

    /**
     * Each constructor fixes mode for its fragment type: history 2, edit playlists 0, edit queue
     * 1.
     */
    public NameDialogClickListener(HistoryFragment historyFragment, EditText editText) {
        this.mode = 2;
        this.target = historyFragment;
        this.input = editText;
    }

    public NameDialogClickListener(EditPlaylistsFragment editPlaylistsFragment, EditText editText) {
        this.mode = 0;
        this.target = editPlaylistsFragment;
        this.input = editText;
    }

    public NameDialogClickListener(EditQueueFragment editQueueFragment, EditText editText) {
        this.mode = 1;
        this.target = editQueueFragment;
        this.input = editText;
    }
}
