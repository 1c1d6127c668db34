/*
 * Handles clicks on the create-torrent screen, with one action code fixed per instance. Code 0
 * copies every form widget into a TorrentCreateParams, stores it Base64-serialized in the
 * fragment's preferences under "torrent_create_params", then runs DispatchTask with the fragment's
 * create callback on a background thread. Codes 1 and 2 open the file picker with false and true,
 * and any other code hides the keyboard and pops the back stack.
 */
package app.ui;

import android.view.View;

import app.task.DispatchTask;
import app.util.GeneralUtils;
import com.media.library.models.TorrentCreateParams;

public final class CreateTorrentClickListener implements View.OnClickListener {
    public final int action;
    public final CreateTorrentFragment fragment;

    public CreateTorrentClickListener(CreateTorrentFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The two spinners contribute their selected positions, not their item values, so
                // the parameters depend on the spinner item order.
                TorrentCreateParams params = new TorrentCreateParams(fragment.pathEdit.getText().toString(),
                        fragment.saveFolderEdit.getText().toString(),
                        fragment.startDistributionBox.isChecked(),
                        fragment.privateBox.isChecked(),
                        fragment.generatePlaylistBox.isChecked(),
                        fragment.saveToCacheBox.isChecked(),
                        fragment.playlistNameEdit.getText().toString(),
                        fragment.trackersEdit.getText().toString(),
                        fragment.webSeedsEdit.getText().toString(),
                        fragment.commentEdit.getText().toString(),
                        fragment.autoTrackersBox.isChecked(),
                        fragment.publishEditableBox.isChecked(),
                        fragment.editableTorrentSpinner.getSelectedItemPosition(),
                        fragment.pieceSizeSpinner.getSelectedItemPosition(),
                        fragment.sitesEdit.getText().toString()
                );

                // commit() writes synchronously, so the form is saved before the background work
                // starts, whatever the work later does.
                fragment.prefsEditor = fragment.prefs.edit();
                fragment.prefsEditor.putString("torrent_create_params", GeneralUtils.serializeToBase64(params));
                fragment.prefsEditor.commit();

                // Create the torrent on a background daemon thread
                PlayerFragment.TorrentCreateTask callback = (PlayerFragment.TorrentCreateTask) fragment.createCallback;
                Thread thread = new Thread(new DispatchTask(callback, params));
                // As a daemon, the worker does not keep the process's JVM alive on its own.
                thread.setDaemon(true);
                thread.start();
                break;
            case 1:
                fragment.openFilePicker(false);
                break;
            case 2:
                fragment.openFilePicker(true);
                break;
            default:
                fragment.hideKeyboard();
                fragment.getParentFragmentManager().popBackStack();
                break;
        }
    }
}
