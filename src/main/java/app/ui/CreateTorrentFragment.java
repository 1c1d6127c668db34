/*
 * Builds and runs the torrent-creation form. onCreateView inflates the layout once and looks up
 * every control. It fills the piece-size and editable-torrent spinners and restores the last
 * TorrentCreateParams saved under the "torrent_create_params" preference. Only after that does it
 * attach the toggle, click and text listeners. The update methods keep enabled states consistent:
 * the start button follows whether the source path, and unless caching, the save folder, exist on
 * disk. The editable-torrent spinner follows the publish box and the list's size. openFilePicker
 * shows FolderPickerDialog with this fragment as its target, and onActivityResult writes the
 * chosen path back into the form.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.download.FolderPickerDialog;
import app.callback.TorrentListener;
import app.util.GeneralUtils;

import com.media.library.R;
import com.media.library.models.EditableTorrent;
import com.media.library.models.TorrentCreateParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class CreateTorrentFragment extends BaseFragment {
    /**
     * Start directory for the picker whenever the typed path does not exist on disk.
     */
    public final String defaultSavePath;
    public EditText pathEdit;
    public EditText playlistNameEdit;
    public EditText trackersEdit;
    public EditText webSeedsEdit;
    public EditText commentEdit;
    public CheckBox generatePlaylistBox;
    public CheckBox privateBox;
    public CheckBox startDistributionBox;
    public CheckBox publishEditableBox;
    public CheckBox autoTrackersBox;
    public CheckBox saveToCacheBox;
    public Spinner editableTorrentSpinner;
    public Button startButton;
    public Button backButton;
    public EditText sitesEdit;
    public ImageButton selectFileButton;
    public ImageButton selectSaveFolderButton;
    public Spinner pieceSizeSpinner;
    public EditText saveFolderEdit;
    public TextView saveFolderLabel;
    /**
     * Spinner data for the publish option; both update methods treat null and empty alike and then
     * keep the spinner disabled.
     */
    public final ArrayList<EditableTorrent> editableTorrents;
    public final TorrentListener createCallback;

    public CreateTorrentFragment(String defaultSavePath, TorrentListener createCallback, ArrayList<EditableTorrent> editableTorrents) {
        this.defaultSavePath = defaultSavePath;
        this.createCallback = createCallback;
        this.editableTorrents = editableTorrents;
    }

    /**
     * The spinner is enabled only when the flag is true and the list has at least one entry; a
     * null or empty list disables it without touching the list.
     */
    public final void updateEditableTorrentSelect(boolean enabled) {
        if (enabled && this.editableTorrents != null && !this.editableTorrents.isEmpty()) {
            this.editableTorrentSpinner.setEnabled(true);
        } else {
            this.editableTorrentSpinner.setEnabled(false);
        }

    }

    /**
     * With a null or empty list nothing changes, so the publish box keeps whatever enabled state
     * it had. Otherwise the box follows the flag, and the spinner is enabled only when the flag is
     * true and the box is checked; turning distribution off therefore disables both even if the
     * box stays checked.
     */
    public final void updatePublishControls(boolean enabled) {
        if (this.editableTorrents != null && !this.editableTorrents.isEmpty()) {
            this.publishEditableBox.setEnabled(enabled);
            if (enabled && this.publishEditableBox.isChecked()) {
                this.editableTorrentSpinner.setEnabled(true);
            } else {
                this.editableTorrentSpinner.setEnabled(false);
            }

        }
    }

    /**
     * Folder selection starts from the save-folder field and file selection from the source-path
     * field; an existing file opens at its parent, e.g. "/sdcard/Movies/a.mkv" starts in
     * "/sdcard/Movies".
     */
    public final void openFilePicker(boolean isFolderSelect) {
        String start_dir = "";
        File pathFile;
        if (isFolderSelect) {
            pathFile = new File(this.saveFolderEdit.getText().toString());
        } else {
            pathFile = new File(this.pathEdit.getText().toString());
        }

        if (pathFile.exists()) {
            if (pathFile.isFile()) {
                start_dir = pathFile.getParent();
            } else {
                start_dir = pathFile.getAbsolutePath();
            }
        } else {
            // Any path that does not exist on disk falls back to the default save path.
            start_dir = this.defaultSavePath;
        }

        FolderPickerDialog dialog = new FolderPickerDialog(start_dir, isFolderSelect);
        // Registering this fragment as the dialog's target is the standard route by which a dialog
        // hands its result back to the target's onActivityResult.
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getParentFragmentManager(), "openFilePickerDialog");
    }

    /**
     * The folder label, field and button are disabled while saving to cache, since no separate
     * folder is needed then.
     */
    public final void updateSaveFolderControls(boolean saveToCache) {
        this.saveFolderLabel.setEnabled(!saveToCache);
        this.saveFolderEdit.setEnabled(!saveToCache);
        this.selectSaveFolderButton.setEnabled(!saveToCache);
        // With caching on and an existing source the button is enabled; with caching on and a
        // missing source there is no branch, so the button keeps its current state.
        if (saveToCache) {
            if ((new File(this.pathEdit.getText().toString())).exists()) {
                this.startButton.setEnabled(true);
            }
        } else if ((new File(this.pathEdit.getText().toString())).exists() && (new File(this.saveFolderEdit.getText().toString())).exists()) {
            this.startButton.setEnabled(true);
        } else {
            this.startButton.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8 returns the source path and 9 returns the save folder.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8) {
                String selected = data.getStringExtra("selected_path");
                int index = selected.lastIndexOf("/");
                // A path without any "/" changes neither field. For "/sdcard/Movies/clip.mp4" the
                // full path goes into the path field and "clip.m3u8" into the playlist name.
                if (index > -1) {
                    this.pathEdit.setText(selected);
                    this.pathEdit.setSelection(selected.length());
                    // from here on only the file name is kept
                    selected = selected.substring(index + 1);
                    // The dot is searched only in the file name, so a dotted folder such as
                    // "/a.b/clip" still gives "clip.m3u8". The last dot wins: "x.tar.gz" gives
                    // "x.tar.m3u8".
                    index = selected.lastIndexOf(".");
                    if (index > -1) {
                        this.playlistNameEdit.setText(selected.substring(0, index) + ".m3u8");
                    } else {
                        this.playlistNameEdit.setText(selected + ".m3u8");
                    }
                }
            } else if (requestCode == 9) {
                String folder = data.getStringExtra("selected_path");
                this.saveFolderEdit.setText(folder);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls return it, so the restore and the
        // listener registration below each happen once per fragment.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_create_torrent, container, false);
            this.sitesEdit = this.findChildView(R.id.etSites);
            this.pieceSizeSpinner = this.findChildView(R.id.spPieceSize);
            this.pieceSizeSpinner.getBackground().setColorFilter(this.getResources().getColor(R.color.green_blue), PorterDuff.Mode.SRC_ATOP);
            this.publishEditableBox = this.findChildView(R.id.cbPublishEditableTorrents);
            this.editableTorrentSpinner = this.findChildView(R.id.spEditableTorrentSelect);
            this.editableTorrentSpinner.getBackground().setColorFilter(this.getResources().getColor(R.color.green_blue), PorterDuff.Mode.SRC_ATOP);
            // The spinner starts disabled and is enabled only by the restore below or by a toggle
            // listener.
            this.editableTorrentSpinner.setEnabled(false);
            this.autoTrackersBox = this.findChildView(R.id.cbAutoTrackers);
            this.selectSaveFolderButton = this.findChildView(R.id.ibSelectSaveFolder);
            this.saveFolderEdit = this.findChildView(R.id.etSaveFolder);
            this.saveFolderLabel = this.findChildView(R.id.tvSaveFolder);
            this.saveToCacheBox = this.findChildView(R.id.cbSaveToCache);
            this.commentEdit = this.findChildView(R.id.etComment);
            this.webSeedsEdit = this.findChildView(R.id.etWebSeedsAddresses);
            this.trackersEdit = this.findChildView(R.id.etTrackersAddresses);
            this.generatePlaylistBox = this.findChildView(R.id.cbGeneratePlaylist);
            this.privateBox = this.findChildView(R.id.cbPrivate);
            this.startDistributionBox = this.findChildView(R.id.cbStartDistribution);
            this.playlistNameEdit = this.findChildView(R.id.etPlaylistName);
            this.startButton = this.findChildView(R.id.btStart);
            this.pathEdit = this.findChildView(R.id.etPath);
            this.selectFileButton = this.findChildView(R.id.ibSelectFolderFile);
            this.backButton = this.findChildView(R.id.btBack);
            this.backButton.requestFocus();
            ArrayAdapter adapter;
            // A null list hides both publish controls. An empty list leaves them
            // visible.
            if (this.editableTorrents != null) {
                adapter = new ArrayAdapter(this.getActivity(), R.layout.item_simple_list, this.editableTorrents);
                adapter.setDropDownViewResource(R.layout.item_simple_list_bg);
                this.editableTorrentSpinner.setAdapter(adapter);
            } else {
                this.publishEditableBox.setVisibility(View.GONE);
                this.editableTorrentSpinner.setVisibility(View.GONE);
            }

            // Position 0 is the localized "auto" entry, and positions 1 to 12 run from 16kb to
            // 32MB, each double the previous. The saved piece size is a position in this list.
            adapter = new ArrayAdapter(this.getActivity(), R.layout.item_simple_list, Arrays.asList(new String[]{this.getResources().getString(R.string.auto), "16kb", "32kb", "64kb", "128kb", "256kb", "512kb", "1MB", "2MB", "4MB", "8MB", "16MB", "32MB"}));
            adapter.setDropDownViewResource(R.layout.item_simple_list_bg);
            this.pieceSizeSpinner.setAdapter(adapter);
            // When the preference is absent, the default null leaves every control at its layout
            // value.
            TorrentCreateParams params = (TorrentCreateParams) GeneralUtils.deserializeBase64OrDefault(this.prefs.getString("torrent_create_params", (String) null), (Object) null);
            if (params != null) {
                this.pathEdit.setText(params.getPath());
                this.saveFolderEdit.setText(params.getSavePath());
                this.playlistNameEdit.setText(params.getPlaylistName());
                this.trackersEdit.setText(params.getTrackers());
                this.webSeedsEdit.setText(params.getWebSeeds());
                this.commentEdit.setText(params.getComment());
                this.startDistributionBox.setChecked(params.isStartDistribution());
                // At this point the publish box still has its layout value; the later
                // updateEditableTorrentSelect call uses the saved publish flag to set the
                // spinner's final enabled state.
                this.updatePublishControls(params.isStartDistribution());
                this.generatePlaylistBox.setChecked(params.isGeneratePlaylist());
                this.playlistNameEdit.setEnabled(params.isGeneratePlaylist());
                this.privateBox.setChecked(params.isPrivateTorrent());
                this.saveToCacheBox.setChecked(params.isSaveToCache());
                this.autoTrackersBox.setChecked(params.isAutoTrackers());
                this.trackersEdit.setEnabled(!params.isAutoTrackers());
                // This runs after both path fields are filled, because it tests whether each path
                // exists.
                this.updateSaveFolderControls(params.isSaveToCache());
                this.publishEditableBox.setChecked(params.isPublishEditableTorrents());
                this.updateEditableTorrentSelect(params.isPublishEditableTorrents());
                // The saved index is applied only if it fits the current list; e.g. a saved index
                // of 3 with two torrents keeps the default selection.
                if (this.editableTorrents != null && this.editableTorrents.size() > params.getEditableTorrentNum()) {
                    this.editableTorrentSpinner.setSelection(params.getEditableTorrentNum());
                }

                this.pieceSizeSpinner.setSelection(params.getPieceSizeNum());
                this.sitesEdit.setText(params.getSites());
            }

            // The int chooses which handler each listener runs. They are registered only after the
            // restore, so none of the setChecked or setText calls above triggered them.
            this.startDistributionBox.setOnCheckedChangeListener(new SettingToggleListener(this, 0));
            this.publishEditableBox.setOnCheckedChangeListener(new SettingToggleListener(this, 1));
            this.autoTrackersBox.setOnCheckedChangeListener(new SettingToggleListener(this, 2));
            this.saveToCacheBox.setOnCheckedChangeListener(new SettingToggleListener(this, 3));
            this.startButton.setOnClickListener(new CreateTorrentClickListener(this, 0));
            this.generatePlaylistBox.setOnCheckedChangeListener(new SettingToggleListener(this, 4));
            this.selectFileButton.setOnClickListener(new CreateTorrentClickListener(this, 1));
            this.selectSaveFolderButton.setOnClickListener(new CreateTorrentClickListener(this, 2));
            this.backButton.setOnClickListener(new CreateTorrentClickListener(this, 3));
            this.pathEdit.addTextChangedListener(new FilePathWatcher(this));
            this.saveFolderEdit.addTextChangedListener(new FolderPathWatcher(this));
        }

        return this.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the soft keyboard whenever the fragment becomes visible.
        if (isVisibleToUser) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView = this.getActivity().getCurrentFocus();
            // Without a focused view there is no window token, and the keyboard is left as is.
            if (currentFocusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
