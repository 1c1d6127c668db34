/*
 * Shows the playlist names kept in the "hidden_playlists" preference as a sorted list. Each name
 * has a count of its #EXTINF entries, taken from a matching file found by a recursive scan under
 * rootPath. The view is inflated once and kept in rootView. Its buttons and swipe-refresh are
 * wired to listener objects told apart by small int ids. A long press opens a context menu whose
 * single item flips the selected flag of the LabeledPair held in the RecyclerView's tag.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.media.library.R;

import app.model.LabeledPair;
import app.playlist.HiddenPlaylistAdapter;
import app.util.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiddenPlaylistsFragment extends BaseFragment {

    public final String rootPath;
    public TextView noItemsText;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public List<LabeledPair> items;
    public Button backButton;
    public Button deleteButton;

    public HiddenPlaylistsFragment(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // Hide the soft keyboard when the fragment becomes visible
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused on later calls, so widgets, listeners and the first load are set up
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_hidden_playlists, container, false);
            swipeRefresh = (SwipeRefreshLayout) findChildView(R.id.srlRefreshList);
            recyclerView = (RecyclerView) findChildView(R.id.rvList);
            recyclerView.setOnCreateContextMenuListener(this);
            noItemsText = (TextView) findChildView(R.id.tvNoItems);
            backButton = (Button) findChildView(R.id.btBack);
            deleteButton = (Button) findChildView(R.id.btDeleteFromList);
            backButton.requestFocus();
            deleteButton.setOnClickListener(new HiddenPlaylistsClickListener(this, 0));
            backButton.setOnClickListener(new HiddenPlaylistsClickListener(this, 1));
            PlaylistCallbacks callback = new PlaylistCallbacks(this, 0);
            swipeRefresh.setOnRefreshListener(callback);
            loadPlaylists();
        }
        return rootView;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int order = item.getOrder();
        // Only the item that onCreateContextMenu adds, group 3 and order 0, is handled here. Every
        // other menu item is passed on by returning false.
        if (item.getGroupId() != 3 || order != 0) {
            return false;
        }
        // Expects the RecyclerView's tag to hold the LabeledPair of the pressed row. Flipping its
        // flag and notifying the adapter redraws the selection.
        LabeledPair playlistName = (LabeledPair) recyclerView.getTag();
        playlistName.selected = !playlistName.selected;
        recyclerView.getAdapter().notifyDataSetChanged();
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (view.getId() == recyclerView.getId()) {
            menu.add(3, 0, 0, R.string.select);
        }
    }

    public final void loadPlaylists() {
        // The preference may be absent, and then null is passed on to the parser.
        String playlists = prefs.getString("hidden_playlists", null);
        List<String> list = (List<String>) SitesCodec.parseSites(playlists);
        // With no names, each button becomes its own up-focus target, so D-pad up cannot move into
        // the hidden list. Focus goes to Back unless one of the two buttons already holds it.
        if (list.isEmpty()) {
            noItemsText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            backButton.setNextFocusUpId(backButton.getId());
            deleteButton.setNextFocusUpId(deleteButton.getId());
            if (!backButton.isFocused() && !deleteButton.isFocused()) {
                backButton.requestFocus();
            }
        } else {
            noItemsText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            backButton.setNextFocusUpId(recyclerView.getId());
            deleteButton.setNextFocusUpId(recyclerView.getId());
            PlaylistCallbacks callback = new PlaylistCallbacks(this, 1);
            PlaylistCallbacks callback2 = new PlaylistCallbacks(this, 2);
            RecyclerView recyclerView = this.recyclerView;
            Activity activity = getActivity();
            // Orientation 1 is vertical, and false keeps the normal, non-reversed order.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
            Collections.sort(list);
            items = new ArrayList<>();
            List<File> files = new ArrayList<>();
            // The whole tree under rootPath is scanned once per load and not once per name, so a
            // large tree costs one walk.
            collectFiles(files, rootPath);
            for (String filePath : list) {
                String lines = null;
                for (File file : files) {
                    // Matching is a plain suffix test, so "rock.m3u" also matches
                    // "/a/hard_rock.m3u". When several files match, the last one read wins.
                    if (file.getPath().endsWith(filePath)) {
                        try {
                            // Splitting on "#EXTINF" gives one piece more than there are markers,
                            // so "head#EXTINF a#EXTINF b" gives 3 pieces and a count of 2. A
                            // failed read keeps the earlier value.
                            lines = Integer.toString(GeneralUtils.readStringFromStream(new FileInputStream(file), true).split("#EXTINF").length - 1);
                        } catch (Exception ignore) {
                        }
                    }
                }
                // lines stays null when no file matched or every read failed.
                items.add(new LabeledPair(filePath, lines));
            }
            recyclerView.setAdapter(new HiddenPlaylistAdapter(items, callback, callback2));
        }
        // The refresh spinner is stopped in both branches, so a pull-to-refresh always ends.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Walks depth-first and adds only plain files. listFiles() returns null for a path that is not
     * a readable directory, and that path is skipped.
     */
    public final void collectFiles(List<File> files, String folderPath) {
        File[] fileArray = new File(folderPath).listFiles();
        if (fileArray != null) {
            for (File file : fileArray) {
                if (file.isDirectory()) {
                    collectFiles(files, file.getAbsolutePath());
                } else {
                    files.add(file);
                }
            }
        }
    }
}
