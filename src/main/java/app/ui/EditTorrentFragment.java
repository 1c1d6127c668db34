/*
 * Shows and edits the metadata of one torrent. The torrent_info comes from the running session,
 * from a cached .torrent file under dataDir, or from the file at torrentPath, and fills the form
 * with its sites, trackers, web seeds, comment, hash, privacy flag and playlist name. onCreateView
 * builds the view once and picks the source by whether torrentHash or torrentPath was given. When
 * no metadata can be read, it shows a message and closes the screen. Checkbox and button actions
 * go to numbered ToggleListener and EditClickListener instances, and onActivityResult writes
 * picked paths into the path or save-folder field.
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
import android.widget.Toast;

import com.frostwire.jlibtorrent.swig.announce_entry_vector;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.int_vector;
import com.frostwire.jlibtorrent.swig.sha1_hash;
import com.frostwire.jlibtorrent.swig.string_vector;
import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.frostwire.jlibtorrent.swig.torrent_status;
import com.frostwire.jlibtorrent.swig.web_seed_entry;
import com.frostwire.jlibtorrent.swig.web_seed_entry_vector;
import com.media.library.R;
import com.media.library.models.EditableTorrent;

import app.download.FolderPickerDialog;
import app.task.FileUtils;
import app.callback.TorrentEditHost;
import app.util.AndroidCompat;
import com.frostwire.jlibtorrent.Vectors;

import java.io.File;
import java.util.ArrayList;

public class EditTorrentFragment extends BaseFragment {

    /**
     * Path of a .torrent file, read only when torrentHash is null at view creation.
     */
    public final String torrentPath;
    /**
     * Hex info hash; when null it is filled from the parsed torrentPath file, and it is then used
     * to look up a saved download path and to match an editable torrent.
     */
    public String torrentHash;
    /**
     * Base folder: cached torrents are looked up in its torrents subfolder, and it is the picker's
     * fallback start folder.
     */
    public final String dataDir;
    /**
     * Cast to PlayerFragment.TorrentEditTask in onCreateView to look up saved paths and to reach
     * the session that holds running torrents.
     */
    public final TorrentEditHost session;
    /**
     * Choices for the publish spinner; when null, the publish checkbox and the spinner are hidden.
     */
    public final ArrayList<EditableTorrent> editableTorrents;
    public EditText commentEdit;
    public EditText trackersEdit;
    public EditText webSeedsEdit;
    public EditText pathEdit;
    public TextView fileOrFolderView;
    public EditText playlistNameEdit;
    public CheckBox playlistCheckBox;
    public Button startButton;
    public Button backButton;
    public ImageButton selectFileButton;
    public ImageButton selectSaveFolderButton;
    public EditText saveFolderEdit;
    public TextView saveFolderView;
    public CheckBox privateCheckBox;
    public CheckBox distributionCheckBox;
    public CheckBox publishCheckBox;
    public CheckBox saveToCacheCheckBox;
    public CheckBox autoTrackersCheckBox;
    /**
     * Metadata being edited; it stays null when nothing could be loaded, and then the screen is
     * closed.
     */
    public torrent_info torrentInfo;
    /**
     * File priorities of the running torrent, set only when the torrent was found in the session.
     */
    public int_vector filePriorities;
    public Spinner playlistSpinner;
    public TextView hashView;
    public EditText sitesEdit;

    public EditTorrentFragment(String torrentPath,
                               String torrentHash,
                               String dataDir,
                               TorrentEditHost session,
                               ArrayList<EditableTorrent> editableTorrents) {
        this.torrentPath = torrentPath;
        this.torrentHash = torrentHash;
        this.dataDir = dataDir;
        this.session = session;
        this.editableTorrents = editableTorrents;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing; both cases below also need torrentInfo to be set.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Puts the chosen folder plus the torrent name into the path field, e.g.
            // "/sdcard/Movies" becomes "/sdcard/Movies/<name>" with the cursor at the end; a
            // selection containing no "/" is ignored.
            case 8:
                String path = data.getStringExtra("selected_path");

                if (path.lastIndexOf("/") > -1) {
                    path = path + "/" + torrentInfo.name();

                    pathEdit.setText(path);
                    pathEdit.setSelection(path.length());
                }

                break;
            // Keeps the current file name and swaps only its folder, e.g. field "/old/a.torrent"
            // with "/new" picked gives "/new/a.torrent"; a field without "/" gives
            // "/new/<name>.torrent".
            case 9:
                path = saveFolderEdit.getText().toString();
                int fileSepIndex = path.lastIndexOf("/");

                if (fileSepIndex != -1) {
                    saveFolderEdit.setText(data.getStringExtra("selected_path") + path.substring(fileSepIndex));
                } else {
                    saveFolderEdit.setText(data.getStringExtra("selected_path") + "/" + torrentInfo.name() + ".torrent");
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only while rootView is null, so a recreated view reuses
        // the same widgets and the loading below runs once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_torrent, container, false);

            hashView = (TextView) findChildView(R.id.tvHash);
            sitesEdit = (EditText) findChildView(R.id.etSites);
            publishCheckBox = (CheckBox) findChildView(R.id.cbPublishEditableTorrents);
            playlistSpinner = (Spinner) findChildView(R.id.spEditableTorrentSelect);

            // The spinner stays disabled until a matching editable torrent is found further down.
            playlistSpinner.getBackground().setColorFilter(getResources().getColor(R.color.green_blue), PorterDuff.Mode.SRC_ATOP);
            playlistSpinner.setEnabled(false);

            autoTrackersCheckBox = (CheckBox) findChildView(R.id.cbAutoTrackers);
            selectSaveFolderButton = (ImageButton) findChildView(R.id.ibSelectSaveFolder);
            saveFolderEdit = (EditText) findChildView(R.id.etSaveFolder);
            saveFolderView = (TextView) findChildView(R.id.tvSaveFolder);
            saveToCacheCheckBox = (CheckBox) findChildView(R.id.cbSaveToCache);
            commentEdit = (EditText) findChildView(R.id.etComment);
            webSeedsEdit = (EditText) findChildView(R.id.etWebSeedsAddresses);
            trackersEdit = (EditText) findChildView(R.id.etTrackersAddresses);
            playlistCheckBox = (CheckBox) findChildView(R.id.cbGeneratePlaylist);
            privateCheckBox = (CheckBox) findChildView(R.id.cbPrivate);
            distributionCheckBox = (CheckBox) findChildView(R.id.cbStartDistribution);
            playlistNameEdit = (EditText) findChildView(R.id.etPlaylistName);
            startButton = (Button) findChildView(R.id.btStart);
            pathEdit = (EditText) findChildView(R.id.etPath);
            fileOrFolderView = (TextView) findChildView(R.id.tvFileOrFolder);
            selectFileButton = (ImageButton) findChildView(R.id.ibSelectFolderFile);

            backButton = (Button) findChildView(R.id.btBack);
            backButton.requestFocus();

            if (editableTorrents != null) {
                ArrayAdapter<EditableTorrent> adapter = new ArrayAdapter<>
                        (getActivity(), R.layout.item_simple_list, editableTorrents);

                adapter.setDropDownViewResource(R.layout.item_simple_list_bg);
                playlistSpinner.setAdapter(adapter);
            } else {
                publishCheckBox.setVisibility(View.GONE);
                playlistSpinner.setVisibility(View.GONE);
            }

            String downloadDir = null;

            // With a known hash, the live session torrent is preferred and the cached .torrent
            // file is the fallback.
            if (torrentHash != null) {
                String customDownloadPath = ((PlayerFragment.TorrentEditTask) session).findSavePath(torrentHash);

                // A saved custom download path is shown and the save-to-cache box cleared, which
                // later leaves the save-folder widgets enabled.
                if (customDownloadPath != null) {
                    saveFolderEdit.setText(customDownloadPath);
                    saveToCacheCheckBox.setChecked(false);
                }

                // The session is searched by the 20-byte hash decoded from the hex string.
                torrent_handle handle = ((PlayerFragment.TorrentEditTask) session).outer.session.find_torrent(
                        new sha1_hash(Vectors.bytes2byte_vector(AndroidCompat.hexToBytes(torrentHash))));

                // An invalid handle counts as absent, so the cached file is tried instead.
                if (handle != null && !handle.is_valid()) {
                    handle = null;
                }

                if (handle == null) {
                    // Cached metadata is expected at dataDir/torrents/<hash>.torrent.
                    String torrentLocalPath = dataDir + "/torrents/"
                            + torrentHash + ".torrent";

                    if (FileUtils.fileExists(torrentLocalPath)) {
                        error_code ec = new error_code();
                        torrentInfo = new torrent_info(torrentLocalPath, ec);

                        // A non-zero error code from parsing discards the result and leaves
                        // torrentInfo null.
                        if (ec.value() != 0) {
                            torrentInfo = null;
                        }
                    }
                } else {
                    // A torrent found in the session starts with distribution checked, and
                    // publishing is offered only when at least one editable torrent exists.
                    distributionCheckBox.setChecked(true);

                    if (editableTorrents != null && !editableTorrents.isEmpty()) {
                        publishCheckBox.setEnabled(true);
                    }

                    torrentInfo = handle.torrent_file_ptr();
                    torrent_status status = handle.status();

                    // The data location is the save path plus the torrent name, e.g.
                    // "/sdcard/Download" and "Film" give "/sdcard/Download/Film".
                    downloadDir = status.getSave_path() + "/" + status.getName();
                    filePriorities = handle.get_file_priorities2();
                }
            } else if (torrentPath != null && new File(torrentPath).exists()) {
                error_code ec = new error_code();

                torrentInfo = new torrent_info(torrentPath, ec);

                if (ec.value() != 0) {
                    torrentInfo = null;
                } else {
                    torrentHash = torrentInfo.info_hash().to_hex();
                }

                // The hash is still null here if parsing failed, and then no lookup is made.
                String customDownloadPath = torrentHash != null
                        ? ((PlayerFragment.TorrentEditTask) session).findSavePath(torrentHash) : null;

                if (customDownloadPath != null) {
                    saveFolderEdit.setText(customDownloadPath);
                    saveToCacheCheckBox.setChecked(false);
                }
            }

            if (torrentInfo != null) {
                // The data path can be changed only for a torrent running in the session;
                // otherwise its field, picker button and label are disabled.
                if (downloadDir != null) {
                    pathEdit.setText(downloadDir);
                } else {
                    pathEdit.setEnabled(false);
                    selectFileButton.setEnabled(false);
                    fileOrFolderView.setEnabled(false);
                }

                if (editableTorrents != null) {
                    // The first editable torrent whose content equals this hash is selected, and
                    // publishing is switched on for it.
                    for (int i = 0; i < editableTorrents.size(); i++) {
                        EditableTorrent editableTorrent = editableTorrents.get(i);

                        if (torrentHash.equals(editableTorrent.getContent())) {
                            playlistSpinner.setSelection(i);
                            publishCheckBox.setChecked(true);
                            playlistSpinner.setEnabled(true);

                            break;
                        }
                    }
                }

                privateCheckBox.setChecked(torrentInfo.priv());
                // The save-folder widgets are usable only while saving to cache is off.
                saveFolderView.setEnabled(!saveToCacheCheckBox.isChecked());
                saveFolderEdit.setEnabled(!saveToCacheCheckBox.isChecked());
                selectSaveFolderButton.setEnabled(!saveToCacheCheckBox.isChecked());

                string_vector stringVector = torrentInfo.collections();
                int count = (int) stringVector.size();

                // Every site except the last gets the "\r\n\r\n" separator, and the last is added
                // without one. Trackers and web seeds below follow the same pattern.
                if (count > 0) {
                    String urlList = "";

                    for (int i = 0; i < count; i++) {
                        String url = stringVector.get(i);

                        if (i == count - 1) {
                            urlList = urlList + url;
                        } else {
                            urlList = urlList + url + "\r\n\r\n";
                        }
                    }

                    sitesEdit.setText(urlList);
                }

                announce_entry_vector trackerList = torrentInfo.trackers();
                count = (int) trackerList.size();

                if (count > 0) {
                    String urlList = "";

                    // For example, trackers a, b and c give "a\r\n\r\nb\r\n\r\nc"; each URL is
                    // decoded from its bytes as UTF-8.
                    for (int i = 0; i < count; i++) {
                        String tracker = Vectors.byte_vector2string(trackerList.get(i).get_url(), "UTF-8");

                        if (i == count - 1) {
                            urlList = urlList + tracker;
                        } else {
                            urlList = urlList + tracker + "\r\n\r\n";
                        }
                    }

                    trackersEdit.setText(urlList);
                }

                web_seed_entry_vector webSeedList = torrentInfo.web_seeds();
                count = (int) webSeedList.size();

                if (count > 0) {
                    String webSeeds = "";

                    for (int i = 0; i < count; i++) {
                        web_seed_entry mirror = webSeedList.get(i);
                        String mirrorUrl = mirror.getUrl();

                        if (i == count - 1) {
                            webSeeds = webSeeds + mirrorUrl;
                        } else {
                            webSeeds = webSeeds + mirrorUrl + "\r\n\r\n";
                        }
                    }

                    webSeedsEdit.setText(webSeeds);
                }

                hashView.setText(torrentInfo.info_hash().to_hex());
                commentEdit.setText(torrentInfo.comment());
                // The default playlist name is the torrent name plus .m3u8, e.g. "Album" becomes
                // "Album.m3u8".
                playlistNameEdit.setText(torrentInfo.name() + ".m3u8");
            } else {
                // Without metadata the screen cannot be filled, so it hides the keyboard and pops
                // itself off the back stack.
                Toast.makeText(getActivity(), R.string.torrent_data_not_found, Toast.LENGTH_LONG).show();
                hideKeyboard();
                getParentFragmentManager().popBackStack();
            }

            // The listeners are attached after the initial checked states are set, so the
            // setChecked calls above do not fire them; the number selects each listener's action.
            distributionCheckBox.setOnCheckedChangeListener(new ToggleListener(this, 0));
            publishCheckBox.setOnCheckedChangeListener(new ToggleListener(this, 1));
            saveToCacheCheckBox.setOnCheckedChangeListener(new ToggleListener(this, 2));
            autoTrackersCheckBox.setOnCheckedChangeListener(new ToggleListener(this, 3));
            playlistCheckBox.setOnCheckedChangeListener(new ToggleListener(this, 4));
            startButton.setOnClickListener(new EditClickListener(this, 0));
            selectFileButton.setOnClickListener(new EditClickListener(this, 1));
            selectSaveFolderButton.setOnClickListener(new EditClickListener(this, 2));
            backButton.setOnClickListener(new EditClickListener(this, 3));
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Hides the soft keyboard of the focused view each time this page becomes visible.
        if (visible) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();

            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Starts the picker near the current field value: an existing file opens its folder, and an
     * existing folder opens itself. A missing path opens its parent if that exists, otherwise
     * dataDir, e.g. "/sdcard/a/new.torrent" with only /sdcard/a present starts at /sdcard/a.
     */
    public final void showFilePicker(boolean isSaveFolder) {
        File file;

        if (isSaveFolder) {
            file = new File(saveFolderEdit.getText().toString());
        } else {
            file = new File(pathEdit.getText().toString());
        }

        String initialPath;

        if (file.exists()) {
            initialPath = file.isFile() ? file.getParent() : file.getAbsolutePath();
        } else {
            File parent = file.getParentFile();

            if (parent != null && parent.exists()) {
                initialPath = parent.getAbsolutePath();
            } else {
                initialPath = dataDir;
            }
        }

        FolderPickerDialog dialog = new FolderPickerDialog(initialPath, isSaveFolder);

        // The target fragment is set so the picker can hand its result back to this fragment.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "openFilePickerDialog");
    }
}
