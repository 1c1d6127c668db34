/*
 * Serves several buttons of the torrent edit screen, and the int given to the constructor decides
 * what a click does. Id 0 reads every form widget of the fragment into a TorrentEditParams,
 * applies it on a background thread and closes the screen. Ids 1 and 2 open the file picker with
 * false and true. Any other id only closes the screen.
 */
package app.ui;

import android.view.View;

import app.task.DispatchTask;
import com.media.library.models.TorrentEditParams;

public final class EditClickListener implements View.OnClickListener {
    public final int type;
    public final EditTorrentFragment fragment;

    public EditClickListener(EditTorrentFragment editTorrentFragment, int id) {
        type = id;
        fragment = editTorrentFragment;
    }

    @Override
    public final void onClick(View clip1) {
        switch (type) {
            case 0: {
                // All widgets are read here on the click's thread, before the worker starts, so
                // the worker only gets a finished params object and never touches views.
                TorrentEditParams params = new TorrentEditParams(fragment.pathEdit.getText().toString(), fragment.saveFolderEdit.getText().toString(), fragment.torrentInfo, fragment.torrentPath, fragment.distributionCheckBox.isChecked(), fragment.privateCheckBox.isChecked(), fragment.playlistCheckBox.isChecked(), fragment.playlistNameEdit.getText().toString(), fragment.trackersEdit.getText().toString(), fragment.webSeedsEdit.getText().toString(), fragment.commentEdit.getText().toString(), fragment.autoTrackersCheckBox.isChecked(), fragment.publishCheckBox.isChecked(), fragment.playlistSpinner.getSelectedItemPosition(), fragment.sitesEdit.getText().toString(), fragment.filePriorities);
                // Apply the edit on a background thread
                Thread thread = new Thread(new DispatchTask((PlayerFragment.TorrentEditTask) fragment.session, params));
                // A daemon thread does not keep the JVM alive, so a slow edit cannot hold the
                // process open.
                thread.setDaemon(true);
                thread.start();
                fragment.hideKeyboard();
                // The screen is popped at once without waiting for the edit, so the worker must
                // not rely on this fragment's views.
                fragment.getParentFragmentManager().popBackStack();
                return;
            }
            case 1:
                fragment.showFilePicker(false);
                return;
            case 2:
                fragment.showFilePicker(true);
                return;
            // Ids other than 0, 1 and 2 close the screen the same way the save path does, but they
            // apply nothing.
            default:
                fragment.hideKeyboard();
                fragment.getParentFragmentManager().popBackStack();
                return;
        }
    }
}
