/*
 * Shows every real file of one torrent with its current priority, its size and whether it is
 * already on disk, and lets the user change priorities one by one or all at once. The torrent is
 * looked up by its hex info hash in the session reached through the PlaylistCallback. onCreateView
 * does the whole lookup and builds the SizedItem list before any view exists. If the torrent is
 * missing or has no metadata yet, it shows a toast, dismisses itself and returns no view.
 */
package app.download;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.frostwire.jlibtorrent.swig.file_storage;
import com.frostwire.jlibtorrent.swig.int_vector;
import com.frostwire.jlibtorrent.swig.session_handle;
import com.frostwire.jlibtorrent.swig.sha1_hash;
import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.frostwire.jlibtorrent.swig.torrent_status;

import com.media.library.R;

import app.callback.ArtworkCallback;
import app.model.SizedItem;
import app.playlist.ActionClickListener;
import app.playlist.FilePriorityAdapter;
import app.playlist.ViewClickHandler;
import app.ui.NameComparator;
import app.ui.PlayerFragment.PlaylistCallback;
import app.util.AndroidCompat;
import com.frostwire.jlibtorrent.Vectors;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog used to choose priorities for files in download torrent
 */
public class PriorityDialog extends androidx.fragment.app.DialogFragment {
    public static int DEFAULT_STYLE;

    public final String infoHash;
    public final ArtworkCallback listener;
    /**
     * Index 0 is a placeholder that changes nothing. Indices 1 to 5 set item positions 0 to 4,
     * which match the values that onCreateView derives from libtorrent priorities.
     */
    public final String[] priorityNames = {"Select", "Ignore", "Low", "Normal", "High", "Max"};

    /**
     * The listener must be a PlaylistCallback, because onCreateView casts it; any other
     * ArtworkCallback throws ClassCastException there.
     */
    public PriorityDialog(final ArtworkCallback listener, final String hash) {
        this.listener = listener;
        this.infoHash = hash;
    }

    /**
     * Standard Android methods
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.TorrentDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        //check if torrent is active an get the files in torrent + priorities
        final PlaylistCallback callback = (PlaylistCallback) listener;
        ArrayList<SizedItem> data = null;
        List<SizedItem> files = null;

        final session_handle handle = callback.outer.session;
        // The hex hash becomes bytes and then a sha1_hash. find_torrent returns an invalid handle,
        // not null, when no torrent has that hash, hence the is_valid check below.
        final torrent_handle th = handle.find_torrent(new sha1_hash(Vectors.bytes2byte_vector(AndroidCompat.hexToBytes(infoHash))));

        if (th.is_valid()) {
            final torrent_info ti = th.torrent_file_ptr();
            // The torrent's file list is only available once its metadata is known, so both the
            // pointer and its validity are checked.
            if (ti != null && ti.is_valid()) {
                //get names of files, priorities from torrent file
                final file_storage files_storage = ti.orig_files();
                final torrent_status status = th.status();
                // The on-disk location is the save path plus the torrent name, and each path found
                // under it is compared below with every file's relative path.
                final String path = status.getSave_path() + "/" + status.getName();

                //get files physically present on disk
                final List<String> savedFiles = callback.listFilePaths(new File(path));
                final int vectorSize = files_storage.num_files();

                data = new ArrayList<>();
                files = data;

                final int_vector v = th.get_file_priorities2();
                for (int i = 0; i < vectorSize; i++) {
                    final String key = files_storage.file_path(i);

                    //skip padding files
                    if (!key.contains("/.pad")) {
                        //value means priority of the file
                        final int vo = v.get(i);
                        int value = vo;

                        // Folds libtorrent's 0 to 7 scale onto the five spinner levels: 0 stays 0,
                        // 1 to 3 become 1, 4 becomes 2, 5 and 6 become 3, and 7 becomes 4. So a
                        // file at priority 4 shows as Normal, and any other value passes through
                        // unchanged.
                        switch ((int) vo) {
                            case 0:
                                value = 0;
                                break;
                            case 1:
                                value = 1;
                                break;
                            case 2:
                            case 3:
                                value = 1;
                                break;
                            case 4:
                                value = 2;
                                break;
                            case 5:
                            case 6:
                                value = 3;
                                break;
                            case 7:
                                value = 4;
                                break;
                        }

                        boolean saved = false;
                        for (String sf: savedFiles) {
                            // Matching on the separator plus the relative path avoids partial
                            // names: Album/a.mp3 matches /sdcard/dl/Album/a.mp3 but not
                            // /sdcard/dl/Album/xa.mp3.
                            if (sf.endsWith(File.separator + key)) {
                                saved = true;
                                break;
                            }
                        }

                        final long size = files_storage.file_size(i);
                        data.add(new SizedItem(key, value, saved, size, i));
                    }
                }

                //sort the list
                Collections.sort(data, new NameComparator(callback));
            }
        }

        // files is still null when the handle or its metadata was invalid. Returning null after
        // dismiss leaves the dialog with no content view.
        if (files == null) {
            Toast.makeText(getContext(), R.string.incorrect_torrent, Toast.LENGTH_LONG).show();;
            dismiss();
            return null;
        }

        //inflate the dialog layout
        final View v =inflater.inflate(R.layout.dialog_edit_priorities, container);

        final ListView lvList = (ListView) v.findViewById(R.id.lvList);
        final Spinner spAllPriority = (Spinner) v.findViewById(R.id.spAllPriority);
        final Button btBack = (Button) v.findViewById(R.id.btBack);
        final Button btApply = (Button) v.findViewById(R.id.btApply);

        final Resources res = getResources();
        final int spinnerColor = res.getColor(R.color.green_blue);

        //initlialize data inside adapter according to data taken from disk
        final FilePriorityAdapter listAdapter = new FilePriorityAdapter(getContext(), data, res.getColor(R.color.light_grey), spinnerColor);
        lvList.setAdapter(listAdapter);
        lvList.setItemsCanFocus(true);

        //update the spinner
        final ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_simple_list, priorityNames);
        spinAdapter.setDropDownViewResource(R.layout.item_simple_list_bg);
        spAllPriority.setAdapter(spinAdapter);

        spAllPriority.getBackground().setColorFilter(spinnerColor, PorterDuff.Mode.SRC_ATOP);

        final List<SizedItem> allFiles = files;

        //if user chooses a priority for all elements from spinner
        spAllPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position, final long id) {
                // Position 0 is the Select placeholder, which the spinner also reports when it
                // first appears, so it must not overwrite the per-file priorities. Any other
                // choice sets every item to the position minus one: High at 4 sets 3.
                if (position > 0) {
                    int value = position;
                    value--;

                    for (final SizedItem item: allFiles) {
                        item.position = value;
                    }

                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parentView) {}

        });

        // ActionClickListener gets the same list that the adapter and the spinner change, so the
        // apply action sees the user's edits.
        btApply.setOnClickListener(new ActionClickListener(this, data));
        btBack.setOnClickListener(new ViewClickHandler(this));

        return v;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final RelativeLayout layout = new RelativeLayout(getActivity());
        //fill the whole screen
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

}
