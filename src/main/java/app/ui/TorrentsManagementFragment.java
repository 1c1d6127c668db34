/*
 * Runs the torrent management screen as a one-second polling loop on the main thread. onCreateView
 * builds the view once, starts the session and loads editable torrents through the host's owning
 * PlayerFragment, then posts refreshTask. Each tick rebuilds every row from the live session
 * handles, adds rows for .torrent files (parsed once and kept in the callback's torrentCache), and
 * then shows the empty state, builds a new adapter, or updates the current one.
 * onConfigurationChanged drops the adapters when orientation flips so the next tick builds the
 * other type, and onDestroyView stops the loop. showContextMenu builds the action list for one
 * row.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frostwire.jlibtorrent.swig.announce_entry_vector;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.torrent_flags_t;
import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.frostwire.jlibtorrent.swig.torrent_handle_vector;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.frostwire.jlibtorrent.swig.torrent_status;
import com.media.library.R;
import com.media.library.models.EditableTorrent;

import app.callback.ArtworkCallback;
import app.callback.TorrentListener;
import app.callback.TorrentEditHost;
import model.MenuEntry;
import app.model.TransferInfo;
import app.sort.ItemComparator;
import app.playlist.MenuListAdapter;
import app.playlist.TransferListAdapter;
import app.playlist.TransferListLandscapeAdapter;
import com.frostwire.jlibtorrent.TorrentFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the torrents loaded in the session, followed by .torrent files in the storage folder that
 * are not loaded, and refreshes the list once a second. Portrait uses TransferListAdapter.
 * Landscape uses TransferListLandscapeAdapter, which adds peers, trackers, distributed copies and remaining
 * time.
 */
public class TorrentsManagementFragment extends BaseFragment {

    /**
     * Read only by showContextMenu; a non-empty list adds the publish entry (code 12).
     */
    public final ArrayList<EditableTorrent> editableTorrents;
    /**
     * Cast to PlayerFragment.PlaylistCallback in onCreateView and on every tick, so any other
     * implementation fails with ClassCastException.
     */
    public final ArtworkCallback host;
    public final TorrentListener torrentListener;
    public final TorrentEditHost actionListener;
    public final String headerText;
    /**
     * Shown in tvIp only when non-null; otherwise the view keeps its layout visibility.
     */
    public final String ipAddress;
    public Button createTorrentButton;
    public Button backButton;
    public TextView ipView;
    /**
     * At most one of the two adapters is in use at a time, matching isPortrait. Null means the
     * next tick with rows must build an adapter and a layout manager.
     */
    public TransferListAdapter torrentAdapter;
    public TransferListLandscapeAdapter editableTorrentAdapter;
    public TextView noItemsView;
    public TextView loadingView;
    public RecyclerView torrentList;
    public Window window;
    public DisplayMetrics displayMetrics;
    /**
     * Worked out from pixel size as height greater than width, so a square display counts as
     * landscape.
     */
    public boolean isPortrait;
    /**
     * When true, the next tick that has rows posts one FocusRequestTask and clears the flag. Empty
     * ticks leave it pending.
     */
    public boolean scrollPending;

    public TorrentsManagementFragment(ArtworkCallback host,
                                      TorrentListener torrentListener,
                                      TorrentEditHost actionListener,
                                      String headerText,
                                      ArrayList<EditableTorrent> editableTorrents,
                                      String ipAddress) {
        this.host = host;
        this.torrentListener = torrentListener;
        this.actionListener = actionListener;
        this.headerText = headerText;
        this.editableTorrents = editableTorrents;
        this.ipAddress = ipAddress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first inflation; later calls return the same view without posting
        // refreshTask again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_torrents_management, container, false);

            window = getActivity().getWindow();
            displayMetrics = new DisplayMetrics();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            // Example: 1080x1920 is portrait and 1920x1080 is landscape. This choice picks the
            // adapter type on every tick.
            isPortrait = displayMetrics.heightPixels > displayMetrics.widthPixels;

            ipView = (TextView) findChildView(R.id.tvIp);
            torrentList = (RecyclerView) findChildView(R.id.rvList);
            createTorrentButton = (Button) findChildView(R.id.btCreateTorrent);
            noItemsView = (TextView) findChildView(R.id.tvNoItems);
            loadingView = (TextView) findChildView(R.id.tvLoadingData);
            backButton = (Button) findChildView(R.id.btBack);
            // The back button takes focus first, so key navigation has a starting point even
            // before any list exists.
            backButton.requestFocus();

            if (ipAddress != null) {
                ipView.setVisibility(View.VISIBLE);
                ipView.setText(ipAddress);
            }

            // NavigationClickListener code 0 is for the create button and code 1 is for back.
            createTorrentButton.setOnClickListener(new NavigationClickListener(this, 0));
            backButton.setOnClickListener(new NavigationClickListener(this, 1));

            // The list reads the session, so it starts with the screen.
            ((PlayerFragment.PlaylistCallback) host).owner.startSession();
            ((PlayerFragment.PlaylistCallback) host).owner.loadEditableTorrents();
            // This starts the loop. refreshTask reposts itself every 1000 ms until onDestroyView() removes it.
            handler.post(refreshTask);
        }

        return rootView;
    }

    /**
     * Bound to the main looper so refreshTask, which changes views, always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Both branches follow the same steps; landscape also gathers tracker, peer, copy and
            // remaining-time values and uses listener codes 2 and 3.
            if (isPortrait) {
                // The torrent session, units and storage root belong to the screen that owns the callback
                PlayerFragment.PlaylistCallback callback = (PlayerFragment.PlaylistCallback) host;
                PlayerFragment screen = callback.owner;
                ArrayList<TransferInfo> torrentInfos = new ArrayList<>();
                torrent_handle_vector handles = screen.session.get_torrents();
                for (int i = 0; i < handles.size(); i++) {
                    torrent_handle th = handles.get(i);
                    if (th != null) {
                        torrent_status status = th.status();
                        torrent_flags_t torrentFlag = status.getFlags();
                        // Rates are bytes per second; dividing by 131072 (1048576 / 8) gives
                        // megabits per second. For example, 262144 B/s gives "2.00 " + speedUnit.
                        String downSpeed = String.format("%.2f ", status.getDownload_rate() / 131072.0) + screen.speedUnit;
                        String upSpeed = String.format("%.2f ", status.getUpload_rate() / 131072.0) + screen.speedUnit;
                        // Integer division gives whole MiB. The total reads 0 until metadata
                        // arrives, for example 5242880 of 10485760 bytes gives "5/10" + sizeUnit.
                        String download = status.getTotal_done() / 1048576L + "/" + (status.getHas_metadata() ? th.torrent_file_ptr().total_size() / 1048576L : 0L) + screen.sizeUnit;
                        String upload = status.getAll_time_upload() / 1048576L + screen.sizeUnit;
                        // Parts per million divided by 10000 gives a whole percent, rounded down:
                        // 456789 gives "45%".
                        String progress = status.getProgress_ppm() / 10000 + "%";

                        boolean paused = torrentFlag.and_(TorrentFlags.PAUSED).nonZero();
                        boolean downloaded = status.getIs_finished();
                        // running is the SEED_MODE bit and downloaded is the finished status, not
                        // a flag.
                        boolean running = torrentFlag.and_(TorrentFlags.SEED_MODE).nonZero();

                        TransferInfo torrentInfo = new TransferInfo(
                                status.getInfo_hash().to_hex(),
                                status.getName(),
                                downSpeed,
                                upSpeed,
                                download,
                                upload,
                                progress,
                                paused,
                                downloaded, running, false);

                        torrentInfos.add(torrentInfo);
                    }
                }

                // listFiles returns null when the folder is missing or cannot be read, and then no
                // file rows are added.
                File highlight = new File(screen.options.getCacheFolderPath() + "/torrents/");
                File[] files = highlight.listFiles();
                if (files != null) {
                    ArrayList<TransferInfo> torrentInfosAux = new ArrayList<>();

                    error_code ec = new error_code();
                    for (File file : files) {
                        // The lowercased name serves as the suffix test, the title match and the
                        // torrentCache key.
                        String name = file.getName().toLowerCase();
                        if (name.endsWith(".torrent")) {

                            boolean torrent_finded = false;

                            // A file counts as loaded when its lowercased name starts with a
                            // loaded torrent's lowercased title. It is a prefix test, so titles
                            // "Movie" and "Mov" both match "movie.torrent".
                            for (TransferInfo item : torrentInfos) {
                                if (name.startsWith(item.title.toLowerCase())) {
                                    torrent_finded = true;
                                    break;
                                }
                            }

                            // torrentCache lives on the callback, so parsed rows carry over
                            // between ticks. An entry is removed once its file matches a loaded
                            // torrent, so the file is parsed again if it later stops matching.
                            TransferInfo file_info = callback.torrentCache.get(name);
                            if (torrent_finded && file_info != null) {
                                callback.torrentCache.remove(name);
                                continue;
                            }

                            if (torrent_finded) {
                                continue;
                            }

                            if (file_info == null) {
                                // Parsing happens only on a cache miss. One error_code is reused
                                // for the whole scan, so it is cleared before the next file can
                                // read it, and a file that fails is skipped without being cached.
                                torrent_info ifs = new torrent_info(file.getAbsolutePath(), ec);
                                boolean failed = ec.value() != 0;
                                ec.clear();
                                if (failed) {
                                    continue;
                                }
                                // File rows carry the size in whole MiB and the file's
                                // last-modified time, which the sort below uses.
                                file_info = new TransferInfo(
                                        ifs.info_hash().to_hex(),
                                        ifs.name(),
                                        ifs.total_size() / 1048576L + screen.sizeUnit,
                                        true,
                                        file.lastModified());
                                callback.torrentCache.put(name, file_info);
                            }

                            torrentInfosAux.add(file_info);
                        }
                    }

                    // Only the file rows are sorted, with ItemComparator.byTimestamp. Session rows
                    // keep the session's order and always come first.
                    Collections.sort(torrentInfosAux, ItemComparator.byTimestamp);
                    torrentInfos.addAll(torrentInfosAux);
                }

                // With no rows, the list hides and both adapters are dropped so the next non-empty
                // tick rebuilds. Up-navigation on each button points to itself, and focus moves to
                // back unless one of the two buttons already has it.
                if (torrentInfos.isEmpty()) {
                    loadingView.setVisibility(View.GONE);
                    noItemsView.setVisibility(View.VISIBLE);
                    torrentList.setVisibility(View.GONE);

                    backButton.setNextFocusUpId(backButton.getId());
                    torrentAdapter = null;
                    editableTorrentAdapter = null;
                    createTorrentButton.setNextFocusUpId(createTorrentButton.getId());

                    if (!backButton.isFocused() && !createTorrentButton.isFocused()) {
                        backButton.requestFocus();
                    }
                } else if (torrentAdapter == null) {
                    loadingView.setVisibility(View.GONE);
                    noItemsView.setVisibility(View.GONE);
                    torrentList.setVisibility(View.VISIBLE);

                    backButton.setNextFocusUpId(torrentList.getId());
                    createTorrentButton.setNextFocusUpId(torrentList.getId());

                    // ItemActionListener codes 0 and 1 mark the two row actions in portrait.
                    // Stable ids let the RecyclerView keep row views and focus across the
                    // per-second updates.
                    torrentAdapter = new TransferListAdapter(getContext(), torrentInfos, new ItemActionListener(TorrentsManagementFragment.this, 0), new ItemActionListener(TorrentsManagementFragment.this, 1));
                    torrentAdapter.setHasStableIds(true);
                    torrentList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    torrentList.setAdapter(torrentAdapter);

                    if (scrollPending) {
                        // A new adapter uses FocusRequestTask code 0, and an updated one below
                        // uses code 1.
                        torrentList.post(new FocusRequestTask(TorrentsManagementFragment.this, 0));
                        scrollPending = false;
                    }
                } else {
                    // Later ticks replace the items in place instead of building a new adapter.
                    torrentAdapter.setItems(torrentInfos);
                    if (scrollPending) {
                        torrentList.post(new FocusRequestTask(TorrentsManagementFragment.this, 1));
                        scrollPending = false;
                    }
                }
            } else {
                PlayerFragment.PlaylistCallback callback = (PlayerFragment.PlaylistCallback) host;
                PlayerFragment screen = callback.owner;
                ArrayList<TransferInfo> torrentInfos = new ArrayList<>();
                torrent_handle_vector handles = screen.session.get_torrents();
                for (int i = 0; i < handles.size(); i++) {
                    torrent_handle th = handles.get(i);
                    if (th != null) {
                        torrent_status status = th.status();
                        announce_entry_vector trackers = th.trackers();
                        // Counts trackers whose entry reports verified, shown as ready/total; 2
                        // verified of 5 gives "2/5".
                        int trackersCount = (int) trackers.size();
                        int trackersReady = 0;
                        for (int j = 0; j < trackersCount; j++) {
                            if (trackers.get(j).getVerified()) {
                                trackersReady++;
                            }
                        }

                        torrent_flags_t torrentFlag = status.getFlags();
                        int downSpeedInt = status.getDownload_rate();
                        // Remaining seconds are the wanted bytes still missing divided by the
                        // current rate, with 0 when the rate is 0 to avoid dividing by zero.
                        // 10485760 bytes left at 524288 B/s gives 20.
                        long downloadRemaining = downSpeedInt > 0 ? (status.getTotal_wanted() - status.getTotal_wanted_done()) / downSpeedInt : 0;
                        String downSpeed = String.format("%.2f ", downSpeedInt / 131072.0) + screen.speedUnit;
                        String upSpeed = String.format("%.2f ", status.getUpload_rate() / 131072.0) + screen.speedUnit;
                        String download = status.getTotal_done() / 1048576L + "/" + (status.getHas_metadata() ? th.torrent_file_ptr().total_size() / 1048576L : 0L) + screen.sizeUnit;
                        String upload = status.getAll_time_upload() / 1048576L + screen.sizeUnit;
                        String progress = status.getProgress_ppm() / 10000 + "%";
                        String peers = String.valueOf(status.getNum_peers());
                        // The seeders column holds the session's connect-candidate count.
                        String seeders = String.valueOf(status.getConnect_candidates());
                        String trackersInfo = trackersReady + "/" + trackersCount;
                        // Distributed copies are shown with two decimals and a trailing space, for
                        // example 1.5 gives "1.50 ".
                        String persent = String.format("%.2f ", status.getDistributed_copies());

                        boolean paused = torrentFlag.and_(TorrentFlags.PAUSED).nonZero();
                        boolean downloaded = status.getIs_finished();
                        boolean running = torrentFlag.and_(TorrentFlags.SEED_MODE).nonZero();

                        TransferInfo torrentInfo = new TransferInfo(
                                status.getInfo_hash().to_hex(),
                                status.getName(),
                                downSpeed,
                                upSpeed,
                                download,
                                upload,
                                progress,
                                peers,
                                seeders,
                                trackersInfo,
                                persent,
                                downloadRemaining,
                                paused,
                                downloaded, running, false);

                        torrentInfos.add(torrentInfo);
                    }
                }

                File highlight = new File(screen.options.getCacheFolderPath() + "/torrents/");
                File[] files = highlight.listFiles();
                if (files != null) {
                    ArrayList<TransferInfo> torrentInfosAux = new ArrayList<>();

                    error_code ec = new error_code();
                    for (File file : files) {
                        String name = file.getName().toLowerCase();
                        if (name.endsWith(".torrent")) {

                            boolean torrent_finded = false;

                            for (TransferInfo item : torrentInfos) {
                                if (name.startsWith(item.title.toLowerCase())) {
                                    torrent_finded = true;
                                    break;
                                }
                            }

                            TransferInfo file_info = callback.torrentCache.get(name);
                            if (torrent_finded && file_info != null) {
                                callback.torrentCache.remove(name);
                                continue;
                            }

                            if (torrent_finded) {
                                continue;
                            }

                            if (file_info == null) {
                                torrent_info ifs = new torrent_info(file.getAbsolutePath(), ec);
                                boolean failed = ec.value() != 0;
                                ec.clear();
                                if (failed) {
                                    continue;
                                }
                                file_info = new TransferInfo(
                                        ifs.info_hash().to_hex(),
                                        ifs.name(),
                                        ifs.total_size() / 1048576L + screen.sizeUnit,
                                        true,
                                        file.lastModified());
                                callback.torrentCache.put(name, file_info);
                            }

                            torrentInfosAux.add(file_info);
                        }
                    }

                    Collections.sort(torrentInfosAux, ItemComparator.byTimestamp);
                    torrentInfos.addAll(torrentInfosAux);
                }

                if (torrentInfos.isEmpty()) {
                    loadingView.setVisibility(View.GONE);
                    noItemsView.setVisibility(View.VISIBLE);
                    torrentList.setVisibility(View.GONE);

                    backButton.setNextFocusUpId(backButton.getId());
                    torrentAdapter = null;
                    editableTorrentAdapter = null;
                    createTorrentButton.setNextFocusUpId(createTorrentButton.getId());

                    if (!backButton.isFocused() && !createTorrentButton.isFocused()) {
                        backButton.requestFocus();
                    }
                } else if (editableTorrentAdapter == null) {
                    loadingView.setVisibility(View.GONE);
                    noItemsView.setVisibility(View.GONE);
                    torrentList.setVisibility(View.VISIBLE);

                    backButton.setNextFocusUpId(torrentList.getId());
                    createTorrentButton.setNextFocusUpId(torrentList.getId());

                    // Landscape rows use ItemActionListener codes 2 and 3, so the handler can tell
                    // which adapter sent an action.
                    editableTorrentAdapter = new TransferListLandscapeAdapter(getContext(), torrentInfos, new ItemActionListener(TorrentsManagementFragment.this, 2), new ItemActionListener(TorrentsManagementFragment.this, 3));
                    editableTorrentAdapter.setHasStableIds(true);
                    torrentList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    torrentList.setAdapter(editableTorrentAdapter);

                    if (scrollPending) {
                        // FocusRequestTask codes 2 and 3 are the landscape counterparts of 0 and
                        // 1.
                        torrentList.post(new FocusRequestTask(TorrentsManagementFragment.this, 2));
                        scrollPending = false;
                    }
                } else {
                    editableTorrentAdapter.setItems(torrentInfos);
                    if (scrollPending) {
                        torrentList.post(new FocusRequestTask(TorrentsManagementFragment.this, 3));
                        scrollPending = false;
                    }
                }
            }

            // Reschedules in every branch, including the empty one, so the list keeps polling
            // until onDestroyView() removes the callback.
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onDestroyView() {
        // Removes the pending tick. Without it, refreshTask would keep reposting itself and
        // changing views after they are destroyed.
        handler.removeCallbacks(refreshTask);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is checked again only while an adapter exists; otherwise isPortrait keeps
        // its old value. On a flip both adapters are cleared, and the next tick builds the other
        // type and sets it on the RecyclerView.
        if (torrentAdapter != null || editableTorrentAdapter != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            boolean isPortraitAux = displayMetrics.heightPixels > displayMetrics.widthPixels;
            if (isPortrait != isPortraitAux) {
                isPortrait = isPortraitAux;
                torrentAdapter = null;
                editableTorrentAdapter = null;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Hides the soft keyboard when the page becomes visible, but only if some view in the
        // activity has focus to supply a window token.
        if (visible) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public final void showContextMenu(TransferInfo torrentInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);

        ListView modeList = new ListView(getActivity());

        builder.setView(modeList);

        ArrayList<MenuEntry> items = new ArrayList<>();
        // A starred row gets codes 0 to 4 plus 9. Any other row gets start (5) or stop (6), chosen
        // by favorite, then codes 7 to 14, with 12 shown only when editable torrents exist. Code 9
        // appears in both lists.
        if (torrentInfo.starred) {
            items.add(new MenuEntry(getResources().getString(R.string.open), 0));
            items.add(new MenuEntry(getResources().getString(R.string.change_torrent), 9));
            items.add(new MenuEntry(getResources().getString(R.string.delete_torrent_file), 1));
            items.add(new MenuEntry(getResources().getString(R.string.delete_data_only), 2));
            items.add(new MenuEntry(getResources().getString(R.string.remove_all), 3));
            items.add(new MenuEntry(getResources().getString(R.string.share_torrent_file), 4));
        } else {
            if (torrentInfo.favorite) {
                items.add(new MenuEntry(getResources().getString(R.string.start), 5));
            } else {
                items.add(new MenuEntry(getResources().getString(R.string.stop), 6));
            }
            items.add(new MenuEntry(getResources().getString(R.string.disable), 7));
            items.add(new MenuEntry(getResources().getString(R.string.recheck), 8));
            items.add(new MenuEntry(getResources().getString(R.string.change_torrent), 9));
            items.add(new MenuEntry(getResources().getString(R.string.update_torrent), 10));
            // Built with an extra argument of 1; its check state mirrors the row's downloaded
            // value.
            MenuEntry menuItem = new MenuEntry(getResources().getString(R.string.only_upload), 11, 1);
            menuItem.checked = torrentInfo.downloaded;
            items.add(menuItem);
            if (editableTorrents != null && !editableTorrents.isEmpty()) {
                items.add(new MenuEntry(getResources().getString(R.string.publish_editable_torrent_dots), 12));
            }
            items.add(new MenuEntry(getResources().getString(R.string.share_magnet), 13));
            items.add(new MenuEntry(getResources().getString(R.string.share_torrent_file), 14));
        }

        MenuListAdapter menuAdapter = new MenuListAdapter(items, 1);
        modeList.setAdapter(menuAdapter);

        AlertDialog menu = builder.create();
        // The listener receives the dialog along with the row and code 0, so the dialog is created
        // before the listener is attached.
        modeList.setOnItemClickListener(new TorrentMenuClickListener(TorrentsManagementFragment.this, torrentInfo, menu, 0));

        menu.show();
    }
}
