/*
 * Lists the playlist folders in a given folder that pass a filter keyed on the device's Android
 * ID, shows them in a swipe-refreshable list, and lets the admin delete an entry or mark it for
 * the white or black list from a context menu. The black and white lists of folder names come from
 * preferences when the view is first built, and reloadPlaylists uses them to preset each entry's
 * marks. The context menu code reads the entry to act on from the RecyclerView's tag, so that tag
 * must hold a PathChoice before the menu opens. Publishing and going back go through
 * ListSaveClickListener, refreshes through FragmentRefreshListener.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.playlist.PlaylistAdapter;
import app.callback.CompletionListener;
import app.callback.DownloadTask;
import app.model.PathChoice;
import app.util.GeneralUtils;

import com.media.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// ------------------------------------------------------------------------------------------------
// File shared playlists admin choice
// ------------------------------------------------------------------------------------------------

public class AdminSharedPlaylistsFragment extends BaseFragment {

    /**
     * Set to 0 in the static initializer at the end of the class.
     */
    public static final int DEFAULT_FLAG;
    /**
     * Folder scanned by reloadPlaylists; each matching child becomes one list entry.
     */
    public final String folderPath;
    public final PlaylistController playlistStore;
    /**
     * Rebuilt on every reload and handed to a new adapter, so the adapter and this fragment share
     * the same list object.
     */
    public List<PathChoice> items = new ArrayList<>();
    public final CompletionListener onChangeListener = new FragmentRefreshListener(this, 2);
    public final DownloadTask callback;
    /**
     * Folder names loaded from the "admin_black_list" preference; an entry's mark is preset from
     * whether its folder name is in this list.
     */
    public ArrayList<String> blackList;
    public ArrayList<String> whiteList;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public Button publishButton;
    public Button backButton;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Result of the last folder listing; null or empty means the empty view is shown.
     */
    public File[] files;
    public ProgressBar loadingBar;

    public AdminSharedPlaylistsFragment(String folderPath, PlaylistController playlistStore, DownloadTask callback) {
        this.folderPath = folderPath;
        this.playlistStore = playlistStore;
        this.callback = callback;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        PathChoice playlist;

        // Group 3 is the group used in onCreateContextMenu; the item's order value, not its id,
        // tells the actions apart since all three items share id 0.
        if (item.getGroupId() == 3) {

            if (item.getOrder() == 0) {

                // Delete
                File playlistFolder = ((PathChoice) recyclerView.getTag()).file;
                GeneralUtils.deleteRecursively(playlistFolder);
                playlistFolder.delete();
                // Reloading after the delete makes the list, and the empty view if nothing is
                // left, match what is on disk.
                reloadPlaylists();

            } else if (item.getOrder() == 1) {

                // Toggles the whitelist mark
                playlist = ((PathChoice) recyclerView.getTag());
                // isChecked still holds the state set in onCreateContextMenu, so negating it
                // toggles; clearing selected keeps the two marks from both being set.
                playlist.enabled = !item.isChecked();
                playlist.selected = false;
                recyclerView.getAdapter().notifyDataSetChanged();

            } else if (item.getOrder() == 2) {

                // Toggles the blacklist mark
                playlist = ((PathChoice) recyclerView.getTag());
                // Same toggle for the blacklist mark; enabled is cleared so an entry never carries
                // both marks after this step.
                playlist.selected = !item.isChecked();
                playlist.enabled = false;
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // Consuming the event stops other fragments from handling group 3 items.
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Because the base class retains the instance and keeps rootView, the views, listeners and
        // lists are built once and reused on later onCreateView calls.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_admin_shared_playlists, container, false);

            swipeRefresh = findChildView(R.id.srlRefreshList);
            recyclerView = findChildView(R.id.rvList);
            // Registers this fragment so a long press on the list calls onCreateContextMenu below.
            recyclerView.setOnCreateContextMenuListener(this);
            emptyView = findChildView(R.id.tvNoItems);
            backButton = findChildView(R.id.btBack);
            publishButton = findChildView(R.id.btPublish);
            loadingBar = findChildView(R.id.pbLoading);
            // Gives D-pad users a starting focus on the back button.
            backButton.requestFocus();

            // Listeners
            publishButton.setOnClickListener(new ListSaveClickListener(this, 0));
            swipeRefresh.setOnRefreshListener(new FragmentRefreshListener(this, 1));
            backButton.setOnClickListener(new ListSaveClickListener(this, 1));

            // Loads the admin black and white lists
            blackList = (ArrayList<String>) SitesCodec.parseSites(prefs.getString("admin_black_list", null));
            whiteList = (ArrayList<String>) SitesCodec.parseSites(prefs.getString("admin_white_list", null));

            reloadPlaylists();
        }

        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // Creates context menu for delete, whitelist and blacklist
        if (v.getId() == recyclerView.getId()) {

            // All three items use group 3 and id 0; their orders 0, 1 and 2 are what
            // onContextItemSelected switches on.
            menu.add(3, 0, 0, R.string.delete);
            MenuItem item = menu.add(3, 0, 1, R.string.to_whitelist);
            item.setCheckable(true);
            PathChoice pathChoice = ((PathChoice) recyclerView.getTag());

            // The checked state mirrors the entry's mark so that negating it in
            // onContextItemSelected toggles the mark.
            if (pathChoice.enabled) item.setChecked(true);
            else item.setChecked(false);

            item = menu.add(3, 0, 2, R.string.to_blacklist);
            item.setCheckable(true);

            if (pathChoice.selected) item.setChecked(true);
            else item.setChecked(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // Hides the soft keyboard when the fragment is hidden, if some view in the activity holds
        // focus.
        if (hidden) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();

            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // Reloads playlist base in the folder
    public final void reloadPlaylists() {

        // The device's Android ID is passed to PlaylistFileFilter, which decides which children of
        // the folder are listed.
        String userId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        files = new File(folderPath).listFiles(new PlaylistFileFilter(userId));

        // listFiles returns null when the folder is missing, is not a directory or cannot be read,
        // so null is treated like an empty folder.
        if (files == null || files.length < 1) {

            // Shows no items
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // With no list to move to, D-pad up from either button points back to the button
            // itself, and focus goes to back unless a button already holds it.
            backButton.setNextFocusUpId(backButton.getId());
            publishButton.setNextFocusUpId(publishButton.getId());
            if (!backButton.isFocused() && !publishButton.isFocused())
                backButton.requestFocus();

        } else {

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // With a list present, D-pad up from either button moves into the list.
            backButton.setNextFocusUpId(recyclerView.getId());
            publishButton.setNextFocusUpId(recyclerView.getId());
            FragmentRefreshListener refreshListener = new FragmentRefreshListener(this, 0);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            // Sorts the output and adds to items
            Arrays.sort(files);
            // Clearing first keeps a reload from adding entries twice.
            items.clear();

            for (File file : files) {

                String folderName = file.getName();
                items.add(new PathChoice(file, blackList.contains(folderName), whiteList.contains(folderName)));
            }

            // A fresh adapter per reload picks up the rebuilt items and the new refresh listener.
            PlaylistAdapter adapter = new PlaylistAdapter(items, refreshListener);
            recyclerView.setAdapter(adapter);
        }
    }

    static {
        DEFAULT_FLAG = 0;
    }
}
