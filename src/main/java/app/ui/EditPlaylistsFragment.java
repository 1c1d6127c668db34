/*
 * Lists the playlist files in baseDir in a RecyclerView and offers context-menu actions on the
 * playlist whose path is held in the RecyclerView's tag: open, add to playlist, rename, delete,
 * toggle shared, share and append to another playlist. refreshPlaylists rebuilds the list from
 * disk and runs after every change to the files. In sharing mode it also compares each playlist
 * with its copy under sharedPath, filling playlistItems and initialShared. The publish button is
 * then enabled only while some shared flag differs from its initial value. Menu group 2 and the
 * item order carry the action from onCreateContextMenu to onContextItemSelected.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.media.library.R;

import app.callback.CompletionListener;
import app.callback.DeviceCallback;
import app.callback.DownloadTask;
import app.download.DialogClickListener;
import app.download.ExtensionFilter;
import org.greenrobot.eventbus.EventBus;
import app.model.FileOption;
import app.model.Tagged;
import app.playlist.FilePlaylistAdapter;
import app.playlist.TorrentFileAdapter;
import app.task.ToastHelper;
import app.util.StringUtils;
import app.util.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EditPlaylistsFragment extends BaseFragment {

    public static final int DEFAULT_FLAG = 0;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public Button createButton;
    public TextView emptyView;
    public Button backButton;
    public Button publishButton;
    public ProgressBar progressBar;
    /**
     * Sorted result of the last refresh; its indexes also give the menu orders of the copy
     * targets.
     */
    public File[] playlistFiles;
    /**
     * Set only in sharing mode, as baseDir + "shared/" + androidId + "/"; baseDir must therefore
     * end with a separator.
     */
    public String sharedPath;
    public String androidId;
    public final String baseDir;
    public final DownloadTask navigator;
    public final boolean sharing;
    /**
     * Built only in sharing mode, and kept index-aligned with playlistFiles and initialShared.
     */
    public List<FileOption> playlistItems;
    /**
     * Maps a context-menu order (file index + 6) to the path of the playlist that entry appends
     * to; rebuilt on every menu creation.
     */
    public HashMap<Integer, String> copyTargets = new HashMap<>();
    /**
     * Shared state of each playlist as found on disk at the last refresh, used to tell whether the
     * user changed anything.
     */
    public List<Boolean> initialShared;

    public final CompletionListener menuListener = new FragmentCallbacks(this, 3);

    public EditPlaylistsFragment(String path, DownloadTask navigator, boolean sharing) {
        this.baseDir = path;
        this.navigator = navigator;
        this.sharing = sharing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused, so views are bound and listeners attached only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_playlists, container, false);

            refreshLayout = findChildView(R.id.srlRefreshList);
            recyclerView = findChildView(R.id.rvList);
            recyclerView.setOnCreateContextMenuListener(this);
            createButton = findChildView(R.id.btCreatePlaylist);
            emptyView = findChildView(R.id.tvNoItems);
            backButton = findChildView(R.id.btBack);
            LinearLayout publishLayout = findChildView(R.id.llPublish);
            if (sharing) {
                publishLayout.setVisibility(View.VISIBLE);
            }
            publishButton = findChildView(R.id.btPublish);
            progressBar = findChildView(R.id.pbLoading);

            // The back button takes the initial focus, which keeps D-pad navigation starting from
            // a known control.
            backButton.requestFocus();

            if (sharing) {
                // The device's ANDROID_ID names this device's own folder under shared/, which
                // collectPlaylists skips.
                androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                sharedPath = baseDir + "shared/" + androidId + "/";
            }
            publishButton.setOnClickListener(new HistoryClickListener(this, 0));
            refreshLayout.setOnRefreshListener(new FragmentCallbacks(this, 0));
            createButton.setOnClickListener(new HistoryClickListener(this, 1));
            backButton.setOnClickListener(new HistoryClickListener(this, 2));
            // Runs last because it reads and sets the views bound above.
            refreshPlaylists();
        }

        return rootView;
    }

    /**
     * Creates or overwrites target with only the M3U header line, then refreshes so the new file
     * shows up in the list.
     */
    public final void createEmptyPlaylist(File target) {
        try (FileOutputStream stream = new FileOutputStream(target)) {
            String creationText = "#EXTM3U\r\n";
            stream.write(creationText.getBytes());
            stream.close();
        } catch (Exception ex) {
            // The error toast is shown only when the exception has a message; the stack trace is
            // printed either way.
            if (ex.getMessage() != null) {
                ToastHelper.showError(ex, getActivity(), Toast.LENGTH_LONG);
            }
            ex.printStackTrace();
        }

        // The refresh runs whether or not the write succeeded.
        refreshPlaylists();
        // Posted so that the focus change runs after the RecyclerView has laid out the rebuilt
        // list.
        recyclerView.post(new DelayedFocusRunnable(this, 3));
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the playlist list gets this menu; every item goes in group 2, and
        // onContextItemSelected dispatches on the order value.
        if (v.getId() == recyclerView.getId()) {
            menu.add(2, 0, 0, R.string.open);
            menu.add(2, 0, 1, R.string.add_to_playlist);
            menu.add(2, 0, 2, R.string.rename);
            menu.add(2, 0, 3, R.string.delete);
            if (sharing) {
                // The check state shows the current shared flag of the entry whose path equals the
                // tag; the labelled block stops at the first match.
                MenuItem recursiveItem = menu.add(2, 0, 4, R.string.make_shared);
                recursiveItem.setCheckable(true);
                discoverContext:
                {
                    String currentPlaylist = (String) recyclerView.getTag();
                    for (FileOption item : playlistItems) {
                        if (currentPlaylist.equals(item.file.getPath())) {
                            recursiveItem.setChecked(item.recursive);
                            break discoverContext;
                        }
                    }
                }
            }
            menu.add(2, 0, 5, R.string.share);

            // Cleared so that orders from an earlier menu can no longer map to targets.
            copyTargets.clear();

            // Every other playlist gets order i + 6. For example, with three files and the second
            // one selected, orders 6 and 8 are added and 7 is skipped, so orders stay tied to
            // indexes in playlistFiles.
            for (int i = 0; i < playlistFiles.length; i++) {
                if (!playlistFiles[i].getPath().equals(recyclerView.getTag())) {
                    menu.add(2,
                            0,
                            i + 6,
                            getResources().getString(R.string.add_to) + playlistFiles[i].getName());
                    copyTargets.put(i + 6, playlistFiles[i].getPath());
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Items outside group 2 are left for other handlers by returning false.
        if (menuItem.getGroupId() != 2) {
            return false;
        }
        if (menuItem.getOrder() == 0) { //open
            // Event code 26 carries the selected path; the fragment then pops itself off the back
            // stack, and code 27 below does the same for adding.
            EventBus.getDefault().post(new Tagged(26, recyclerView.getTag()));
            getParentFragmentManager().popBackStack();
        } else if (menuItem.getOrder() == 1) { //add to playlist
            EventBus.getDefault().post(new Tagged(27, recyclerView.getTag()));
            getParentFragmentManager().popBackStack();
        } else if (menuItem.getOrder() == 2) { //rename
            if (getActivity() != null) {
                String currentPlaylist = (String) recyclerView.getTag();
                if (currentPlaylist == null) {
                    return true;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
                View layout = View.inflate(getActivity(), R.layout.item_name, null);
                String playlistName;
                // Only the last path segment is shown; a path whose only slash is at index 0, or
                // that has none, is used as it stands.
                if (currentPlaylist.lastIndexOf("/") > 0) {
                    playlistName = StringUtils.lastSegment(currentPlaylist, "/", 1);
                } else {
                    playlistName = currentPlaylist;
                }
                // The ".m3u8" extension, five characters and matched in any case, is removed
                // before editing; ".m3u" names keep their extension.
                if (playlistName.toLowerCase().endsWith(".m3u8")) {
                    playlistName = playlistName.substring(0, playlistName.length() - 5);
                }
                EditText editText = layout.findViewById(R.id.etName);
                // pathEnd is where the name starts in the full path. For example, "/p/a.m3u8"
                // gives the name "a" and pathEnd 3.
                int pathEnd = currentPlaylist.indexOf(playlistName, currentPlaylist.lastIndexOf("/"));
                editText.setText(playlistName);
                builder.setTitle(getResources().getString(R.string.enter_playlist_name));
                builder.setView(layout);
                // The listener gets the edit box, the full old path and the offset where the name
                // starts, so it can rebuild the new path.
                builder.setPositiveButton(getResources().getString(R.string.save),
                        new RenameFileClickListener(this, editText, currentPlaylist, pathEnd));
                builder.setNegativeButton(getResources().getString(R.string.cancel), DismissClickListener2.DISMISS_ONLY);
                Dialog nameDialog = builder.create();

                // The show listener moves focus to the name field once the dialog is visible.
                nameDialog.setOnShowListener(new FocusOnShowListener(this, editText, 1));
                nameDialog.show();
            }
        } else if (menuItem.getOrder() == 3) { //delete
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
                builder.setMessage(getResources().getString(R.string.are_you_sure));
                // The delete confirmation goes to DialogClickListener with this fragment; cancel
                // only dismisses.
                builder.setPositiveButton(getResources().getString(R.string.delete), new DialogClickListener(this));
                builder.setNegativeButton(getResources().getString(R.string.cancel), DismissClickListener3.DISMISS_0);
                builder.show();
            }
        } else if (menuItem.getOrder() == 4) { //shared
            // The entry whose path equals the tag is flipped to the opposite of the menu item's
            // checked state, which was set when the menu was built.
            String currentPlaylist = (String) recyclerView.getTag();
            for (FileOption item : playlistItems) {
                if (currentPlaylist.equals(item.file.getPath())) {
                    item.recursive = !menuItem.isChecked();
                    break;
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            boolean labelHighlight = false;
            // Publishing is possible only while some flag differs from the disk state. For
            // example, toggling one playlist on and then off again leaves no difference and
            // disables the button.
            for (int i = 0; i < playlistItems.size(); i++) {
                if (playlistItems.get(i).recursive != initialShared.get(i)) {
                    labelHighlight = true;
                    break;
                }
            }
            // navigator must be a PlayerFragment.PlayerNavigator here; that player's
            // publishDisabled flag overrides any changes.
            PlayerFragment f = ((PlayerFragment.PlayerNavigator) navigator).fragment;
            if (f.publishDisabled) {
                publishButton.setEnabled(false);
            } else {
                publishButton.setEnabled(labelHighlight);
            }
            // Posted so that focus is restored after the adapter has redrawn.
            recyclerView.post(new DelayedFocusRunnable(this, 0));
        } else if (menuItem.getOrder() == 5) { //share
            String currentPlaylist = (String) recyclerView.getTag();
            File copy = new File(currentPlaylist);
            if (copy.exists()) {
                Uri contentUri = null;
                // Below Lollipop a plain file URI is used; from Lollipop on, FileProvider is tried
                // first with the authority packageName + ".provider".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    contentUri = Uri.fromFile(copy);
                } else {
                    try {
                        contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", copy);
                    } catch (Exception ignored) {
                    }
                    if (contentUri == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                            contentUri = Uri.fromFile(copy);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (contentUri != null) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The generic type is narrowed to audio and video through EXTRA_MIME_TYPES on
                    // KitKat and later; the read grant lets the receiving app open a content URI.
                    sendIntent.setType("*/*");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        sendIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
                    }
                    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // Failure to start the chooser is reported with a short toast.
                    try {
                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                    } catch (Exception e) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.error_sending_file),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        } else if (menuItem.getOrder() > 5) {
            // Orders above 5 are copy targets; an order that is missing from copyTargets gives
            // null and does nothing.
            String target = copyTargets.get(menuItem.getOrder());
            if (target != null) {
                String currentPlaylist = (String) recyclerView.getTag();
                File copy = new File(currentPlaylist); //source
                try (FileInputStream inputStream = new FileInputStream(copy)) {
                    // The second argument is true when the lowercased path contains "m3u8".
                    String copyText = GeneralUtils
                            .readStringFromStream(inputStream,
                                    currentPlaylist.toLowerCase().lastIndexOf("m3u8") != -1);
                    // The source's header is removed so that the target, which already starts with
                    // its own header, does not get a second one.
                    if (copyText.startsWith("#EXTM3U\r\n")) {
                        copyText = copyText.substring("#EXTM3U\r\n".length());
                    }
                    // Opened in append mode, so the entries are added after the target's existing
                    // content.
                    try (FileOutputStream outputStream = new FileOutputStream(target, true)) {
                        outputStream.write(copyText.getBytes());
                        outputStream.flush();
                    }
                    inputStream.close();
                    // Refreshed after appending so the list reflects the new file sizes.
                    refreshPlaylists();
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.successfully_added),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    if (ex.getMessage() != null) {
                        ToastHelper.showError(ex, getActivity(), Toast.LENGTH_SHORT);
                    }
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // When the page becomes visible, any soft keyboard left open by the focused view is
        // hidden.
        if (isVisible) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Walks strPath recursively and adds every .m3u8 or .m3u file to files, skipping any directory
     * named after this device's ANDROID_ID.
     */
    public final void collectPlaylists(List<File> files, String strPath) {
        File folder = new File(strPath);
        // listFiles returns null for a missing or unreadable folder, and that folder is then
        // skipped.
        File[] filePaths = folder.listFiles();
        if (filePaths != null) {
            for (File current : filePaths) {
                if (current.isDirectory()) {
                    if (!current.getName().equals(androidId)) {
                        collectPlaylists(files, current.getAbsolutePath());
                    }
                } else {
                    String path = current.getPath();
                    // The suffix is tested on the path relative to strPath, and the match is
                    // case-sensitive.
                    path = path.substring(path.indexOf(strPath) + strPath.length());
                    if (path.endsWith(".m3u8") || path.endsWith(".m3u")) {
                        files.add(current);
                    }
                }
            }
        }
    }

    public final void refreshPlaylists() {
        // Only entries accepted by PLAYLIST_FILTER are listed, and only the top level of baseDir
        // is read.
        playlistFiles = new File(baseDir).listFiles(ExtensionFilter.PLAYLIST_FILTER);

        // With no playlists, each button's up-focus points to itself so focus cannot move to the
        // hidden list, and the back button takes focus if none of the three has it.
        if (playlistFiles == null || playlistFiles.length < 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            backButton.setNextFocusUpId(backButton.getId());
            createButton.setNextFocusUpId(createButton.getId());
            publishButton.setNextFocusUpId(publishButton.getId());
            if (!backButton.isFocused() && !createButton.isFocused() && !publishButton.isFocused()) {
                backButton.requestFocus();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            backButton.setNextFocusUpId(recyclerView.getId());
            // In sharing mode, up from the create button leads to the publish button; otherwise it
            // leads to the list.
            if (sharing) {
                createButton.setNextFocusUpId(publishButton.getId());
            } else {
                createButton.setNextFocusUpId(recyclerView.getId());
            }
            publishButton.setNextFocusUpId(recyclerView.getId());

            FragmentCallbacks listener = new FragmentCallbacks(this, 1);
            FragmentCallbacks altListener = new FragmentCallbacks(this, 2);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

            // Sorted by path so the display order, and the i + 6 menu orders, are stable across
            // refreshes.
            Arrays.sort(playlistFiles);

            if (sharing) {
                playlistItems = new ArrayList<>();
                initialShared = new ArrayList<>();
                for (File file : playlistFiles) {
                    String fileName = file.getName();
                    String sharedFileName = sharedPath + fileName;
                    File sharedFile = new File(sharedFileName);

                    // a playlist counts as shared when its published copy has the same content
                    boolean shared = false;
                    // A playlist counts as shared only when its copy exists, has the same length,
                    // and matches in 1024-byte chunks until the original reaches end of stream. A
                    // differing chunk or any I/O error leaves it unshared.
                    if (sharedFile.exists() && file.length() == sharedFile.length()) {
                        byte[] bytes1 = new byte[1024];
                        byte[] bytes2 = new byte[1024];
                        try (FileInputStream fi1 = new FileInputStream(file);
                             FileInputStream fi2 = new FileInputStream(sharedFile)) {
                            while (true) {
                                if (fi1.read(bytes1) == -1) {
                                    shared = true;
                                    break;
                                }
                                if (fi2.read(bytes2) != -1 && !Arrays.equals(bytes1, bytes2)) {
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // The same flag goes to the editable item and to the snapshot, so at this
                    // point nothing differs and the publish state starts from no changes.
                    playlistItems.add(new FileOption(file, shared));
                    initialShared.add(shared);
                }

                // Sharing mode shows the items with their shared flags; the other mode shows the
                // plain file array.
                TorrentFileAdapter adapter = new TorrentFileAdapter(playlistItems, listener, altListener);
                recyclerView.setAdapter(adapter);
            } else {
                FilePlaylistAdapter adapter = new FilePlaylistAdapter(playlistFiles, listener, altListener);
                recyclerView.setAdapter(adapter);
            }
        }

        // Stops the pull-to-refresh spinner when this refresh came from a swipe.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Asks before overwriting an existing file and hands callback to the overwrite button's
     * handler. Nothing is shown when getActivity() returns null.
     */
    public final void showOverwriteDialog(DeviceCallback callback) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
            builder.setMessage(getResources().getString(R.string.file_already_exists));
            builder.setPositiveButton(getResources().getString(R.string.overwrite),
                    new DialogClickHandler(callback, 0));
            builder.setNegativeButton(getResources().getString(R.string.cancel), DismissClickListener.DISMISS_1);
            builder.show();
        }
    }
}
