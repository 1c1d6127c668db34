/*
 * Runs one UI or torrent command against a PlayerFragment, chosen by the integer action code given
 * at construction; every case reads and writes that fragment's fields directly. Most codes are
 * short view updates: scrolling the list, checking a row, dimming controls, hiding the loading
 * view, saving preferences, showing a menu dialog or a toast. Code 19 is a long-running loop that
 * blocks on the libtorrent session's alert queue until the fragment's session becomes null. Each
 * alert it handles leads to one or more steps: it wakes threads waiting on the fragment's
 * playlistLock, dhtPutLock or dhtGetLock, writes .torrent files and resume data, sets file
 * priorities, or posts follow-up runnables to owner.handler. Any code without its own case falls
 * to the default, which starts playback unless the fragment is stopped.
 */
package app.ui;

import android.view.Gravity;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.frostwire.jlibtorrent.swig.address;
import com.frostwire.jlibtorrent.swig.alert;
import com.frostwire.jlibtorrent.swig.alert_ptr_vector;
import com.frostwire.jlibtorrent.swig.create_torrent;
import com.frostwire.jlibtorrent.swig.dht_mutable_item_alert;
import com.frostwire.jlibtorrent.swig.dht_put_alert;
import com.frostwire.jlibtorrent.swig.entry;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.external_ip_alert;
import com.frostwire.jlibtorrent.swig.file_completed_alert;
import com.frostwire.jlibtorrent.swig.file_storage;
import com.frostwire.jlibtorrent.swig.int_vector;
import com.frostwire.jlibtorrent.swig.libtorrent;
import com.frostwire.jlibtorrent.swig.session_handle;
import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.media.library.R;
import com.media.library.models.TorrentCacheInfo;
import com.media.library.models.TorrentFile;

import com.frostwire.jlibtorrent.alerts.Alert;
import com.frostwire.jlibtorrent.alerts.AlertType;
import com.frostwire.jlibtorrent.alerts.Alerts;
import com.frostwire.jlibtorrent.alerts.DhtMutableItemAlert;
import com.frostwire.jlibtorrent.alerts.DhtPutAlert;
import com.frostwire.jlibtorrent.alerts.ExternalIpAlert;
import com.frostwire.jlibtorrent.alerts.FileCompletedAlert;
import com.frostwire.jlibtorrent.alerts.PieceFinishedAlert;
import com.frostwire.jlibtorrent.alerts.StateChangedAlert;
import com.frostwire.jlibtorrent.alerts.TorrentCheckedAlert;
import com.frostwire.jlibtorrent.alerts.TorrentFinishedAlert;
import com.frostwire.jlibtorrent.alerts.TorrentAlert;
import download.CacheCleaner;
import app.media.MediaTypes;
import app.tasks.ActivityRunnable;
import app.model.QueueEntry;
import app.playlist.ListDataAdapter;
import app.security.KeyGenTask;
import com.frostwire.jlibtorrent.TorrentFlags;
import com.frostwire.jlibtorrent.Vectors;
import app.view.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each instance holds only its action code and the fragment, both final, so the branch run takes
 * is fixed when the object is built and the same object repeats that branch each time it runs.
 */
public final class PlaybackTask implements Runnable {

    /**
     * Selects the branch of run: codes 0 to 28 have their own cases, and any other value, such as
     * -1 or 29, reaches the default case and starts playback unless stopped.
     */
    public final int action;
    /**
     * The fragment whose views, settings, torrent session and lock objects every branch works on;
     * this task keeps no state of its own apart from the action code.
     */
    public final PlayerFragment owner;

    public PlaybackTask(PlayerFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * Plays the row the list reports as swiped: it leaves fullscreen, marks that row as the
     * selected and checked item, and shows the player. It then sets the pause icon and
     * playRequested before handing the item at the swipe position to playItem with a start offset
     * of 0 and false as its third argument.
     */
    private void selectSwipedItem() {
        owner.setFullscreen(false);
        // The swipe position is read here and read again for the playItem call, so the row marked
        // as selected and the item played come from the same getSwipePosition value only if it
        // does not change in between.
        owner.selectedPosition = owner.listView.getSwipePosition();
        owner.listView.setItemChecked(owner.selectedPosition, true);
        owner.playerLayout.setVisibility(View.VISIBLE);
        // Removing the pending hide-controls callback means a hide that was already scheduled will
        // not run after playback of the swiped item begins.
        owner.controlsHandler.removeCallbacks(owner.hideControlsRunnable);
        owner.playPauseButton.setImageDrawable(owner.pauseDrawable);
        // The flag is set and the pause icon shown before playItem is called, so both are already
        // in place while playItem runs.
        owner.playRequested = true;
        owner.playItem(owner.playlistItems.get(owner.listView.getSwipePosition()), 0, false);
    }

    /**
     * Walks the play queue in order and preloads only the first entry that is not ready, then
     * returns at once. Each ready entry uses up one unit of the preload budget from settings, and
     * whatever budget is left goes to preloadMore. Example: with a budget of 3 and a queue of two
     * ready entries, the loop ends after both and preloadMore(1) is called. If the second entry
     * were not ready, it would be preloaded instead and preloadMore would not run. With an empty
     * queue the whole budget goes to preloadMore.
     */
    private void preloadNext() {
        int preloadCount = owner.settings.getPreloadCount();
        if (!owner.queue.isEmpty()) {
            for (int i = 0; i < owner.queue.size(); i++) {
                QueueEntry qe = owner.queue.get(i);
                // A queue entry carries either a playlist item or a history item; when
                // playlistItem is null, the same readiness test is applied to historyItem instead.
                if (qe.playlistItem != null) {
                    // An item counts as not ready if it is neither downloaded nor chunked, or if
                    // the fragment's needsDownload check on its path and file name returns true.
                    if ((!qe.playlistItem.isDownloaded() && !qe.playlistItem.isChunked()) || owner.needsDownload(qe.playlistItem.getPath(), qe.playlistItem.getFileName())) {
                        owner.preload(qe.playlistItem.getPath(), true);
                        return;
                    }
                } else {
                    if ((!qe.historyItem.isDownloaded() && !qe.historyItem.isChunked()) || owner.needsDownload(qe.historyItem.getPath(), qe.historyItem.getFileName())) {
                        owner.preload(qe.historyItem.getPath(), true);
                        return;
                    }
                }
                // The budget only shrinks for entries that passed the readiness test, because the
                // one that fails ends the method through the return above.
                --preloadCount;
                if (preloadCount == 0) break;
            }
            // A positive remainder means the queue ran out before the budget did, so the remaining
            // count is handed to preloadMore to continue past the queue.
            if (preloadCount > 0) {
                owner.preloadMore(preloadCount);
            }
        } else {
            owner.preloadMore(preloadCount);
        }
    }

    /**
     * Used by action 27; the toast is short and uses the error_sending_command string.
     */
    private void showCommandError() {
        // The message is shown only when owner.getActivity() is not null.
        if (owner.getActivity() != null) {
            ToastUtils.showToast(owner, R.string.error_sending_command, Toast.LENGTH_SHORT);
        }
    }

    /** Posted to the main thread: the alert loop has no looper to show a toast on. */
    private void showSubdirectoryError() {
        owner.handler.post(() -> {
            if (owner.getActivity() != null) {
                ToastUtils.showToast(owner, R.string.cant_create_subdirectory, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Used by action 28; the activity check skips the toast when the fragment is no longer
     * attached, instead of calling ToastUtils without a context.
     */
    private void showLowRamError() {
        if (owner.getActivity() != null) {
            ToastUtils.showToast(owner, R.string.not_enough_ram, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts playback whenever the stopped flag is clear.
     */
    private void startUnlessStopped() {
        if (!owner.stopped) {
            owner.startPlayback();
        }
    }

    @Override
    public final void run() {
        // These locals are shared by several cases; only the alert loop in case 19 assigns them,
        // reusing f, extension and wait for each file it handles.
        String targetFile, extension;
        File f;
        long wait;
        switch (action) {
            case 0:
                // Action 0 scrolls the list back to its first row.
                owner.listView.setSelection(0);
                break;
            case 1:
                // Actions 1 and 13 both trigger the fragment's list refresher.
                owner.listRefresher.refresh();
                break;
            case 2: {
                // Action 2 saves state unless saving is disabled. A fresh editor is stored on the
                // fragment first, then saveState runs, and the same editor is committed
                // afterwards. Any exception from saveState is swallowed, so whatever was written
                // before the failure is still committed.
                if (!owner.saveDisabled) {
                    PlayerFragment fragment = owner;
                    fragment.editor = fragment.preferences.edit();
                    try {
                        owner.saveState();
                    } catch (Exception ignored) {

                    }
                    // commit writes synchronously on the calling thread and returns only after the
                    // preferences are stored.
                    fragment.editor.commit();
                }
                break;
            }
            case 3:
                owner.reloadList();
                break;
            case 4:
                // Action 4 dims the controls only while the panel is shown: the panel goes to 0.2
                // opacity, the seek bar to 0.5, and the three buttons to 0.3.
                if (owner.controlsPanel.getVisibility() == View.VISIBLE) {
                    owner.controlsPanel.setAlpha(0.2f);
                    owner.seekBar.setAlpha(0.5f);
                    owner.prevButton.setAlpha(0.3f);
                    owner.nextButton.setAlpha(0.3f);
                    owner.menuButton.setAlpha(0.3f);
                }
                break;
            case 5:
                // Action 5 removes the loading view from the layout completely; GONE also frees
                // its space.
                owner.loadingView.setVisibility(View.GONE);
                break;
            case 6:
                // Action 6 releases the wake lock held by the fragment.
                owner.wakeLock.release();
                break;
            case 7:
                // Action 7 scrolls the checked row to a third of the list's height from the top;
                // for example, with a list 900 pixels tall the row lands 300 pixels down.
                owner.listView.setSelectionFromTop(owner.listView.getCheckedItemPosition(), owner.listView.getHeight() / 3);
                break;
            case 8:
                // Actions 8 to 12 and 18 all do the same thing: refresh the fragment's views.
                owner.updateViews();
                break;
            case 9:
                owner.updateViews();
                break;
            case 10:
                owner.updateViews();
                break;
            case 11:
                owner.updateViews();
                break;
            case 12:
                owner.updateViews();
                break;
            case 13:
                owner.listRefresher.refresh();
                break;
            case 14:
                // Actions 14 and 20 both move focus back to the fragment's focus view.
                owner.focusView.requestFocus();
                break;
            case 15:
                // Action 15 jumps to the last row; with an empty adapter the index passed is -1.
                owner.listView.setSelection(owner.listAdapter.getCount() - 1);
                break;
            case 16: {
                // Action 16 opens the remote-controls menu only when there are menu items and the
                // control mode is 0.
                if (!owner.remoteMenuItems.isEmpty() && owner.controlMode == 0) {
                    DrawerLayout layout = owner.drawerLayout;
                    // Only when the start drawer is not open
                    // When the drawer view is not found, the menu is still shown.
                    if (!layout.isDrawerOpen(Gravity.START)) {
                        PlayerFragment fragment = owner;
                        LayoutInflater LI = fragment.getLayoutInflater();
                        View view = LI.inflate(R.layout.layout_remote_controls_menu, null);
                        // The dialog uses the AppCompat dialog theme with the inflated menu layout
                        // as its whole content.
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity(), R.style.Theme_AppCompat_Dialog);
                        builder.setView(view);
                        final AlertDialog dialog = builder.create();
                        final ListView lv = view.findViewById(R.id.lvMenu);
                        // The adapter lists the fragment's remoteMenuItems, and the click listener
                        // gets both the fragment and the dialog it belongs to.
                        final ListDataAdapter adapter = new ListDataAdapter(owner.remoteMenuItems, 0);
                        lv.setOnItemClickListener(new ItemClickListener(owner, dialog, 0));
                        lv.setAdapter(adapter);
                        dialog.setOnDismissListener(new DialogDismissListener(owner, 2));
                        dialog.setOnCancelListener(new DialogCancelListener(owner));
                        // menuOpen is set before the dialog is shown; the dismiss and cancel
                        // listeners attached above receive the same fragment.
                        owner.menuOpen = true;
                        dialog.show();
                        ((Vibrator) owner.deviceServices.vibrator).vibrate(5);
                    }
                }
                break;
            }
            case 17:
                // Action 17 hides the always-visible fast scroller, but only when the fragment's
                // flag says it is showing, and it clears the flag so the two stay in step.
                if (owner.listView != null) {
                    if (owner.fastScrollVisible) {
                        owner.listView.setFastScrollAlwaysVisible(false);
                        owner.fastScrollVisible = false;
                    }
                }
                break;
            case 18:
                owner.updateViews();
                break;
            case 19: {
                // Action 19 is the alert loop: it keeps this thread busy until the fragment's
                // session becomes null, handling each batch of libtorrent alerts as it arrives.
                PlayerFragment NF = owner;
                // One native vector is reused for every batch; it is cleared after each batch, so
                // alerts from one batch are never handled again in the next.
                alert_ptr_vector alertv = new alert_ptr_vector();
                while (NF.session != null) {
                    // Waiting with Integer.MAX_VALUE milliseconds blocks until an alert is
                    // pending; a null result means no alert, and the loop simply waits again.
                    alert core_alert = NF.session.wait_for_alert_ms(Integer.MAX_VALUE);
                    // The session is read again after the wait because it may have been set to
                    // null while this thread was blocked; the break ends the loop instead of
                    // popping alerts from a null session.
                    session_handle session = NF.session;
                    if (session == null) {
                        break;
                    }
                    if (core_alert != null) {
                        // pop_alerts moves every pending alert into the vector at once, so a
                        // single wake-up can handle many alerts.
                        session.pop_alerts(alertv);
                        long size = alertv.size();
                        for (int i2 = 0; i2 < size; ++i2) {
                            core_alert = alertv.get(i2);
                            int type2 = core_alert.type();
                            String.valueOf(AlertType.fromSwig(type2));
                            core_alert.message();
                            // Alerts are dispatched by their AlertType
                            switch (AlertType.fromSwig(type2)) {
                                // A finished torrent whose hash matches the playlist hash, with
                                // torrent playlists turned on, only wakes one thread waiting on
                                // playlistLock; the break then leaves the switch, so none of the
                                // skip or activity steps below run for it.
                                case TORRENT_FINISHED: {
                                    if (NF.settings.isUseTorrentPlaylists()) {
                                        String playlistHash = NF.playlistInfoHash;
                                        if (playlistHash != null && playlistHash.equals(((TorrentFinishedAlert) Alerts.cast(core_alert)).handle().swig().info_hash().to_hex())) {
                                            synchronized (NF.playlistLock) {
                                                NF.playlistLock.notify();
                                            }
                                            break;
                                        }
                                    }
                                    // Hex form of the finished torrent's info hash, compared with
                                    // the skipped hash and the stream target below.
                                    final String infoHash6 = ((TorrentFinishedAlert) Alerts.cast(core_alert)).handle().swig().info_hash().to_hex();
                                    String skipped = NF.skippedInfoHash;
                                    // A matching skipped hash silences only this one finish event:
                                    // the field is cleared, so a later finish of the same torrent
                                    // is handled normally.
                                    if (skipped != null && infoHash6.equals(skipped)) {
                                        NF.skippedInfoHash = null;
                                    } else {
                                        // The torrent counts as streaming only when a stream
                                        // target exists and its info hash equals this torrent's
                                        // hash.
                                        final boolean streaming = NF.streamTarget == null ? false : infoHash6.equals(NF.streamTarget.infoHash);
                                        // ActivityRunnable is posted unless preloading is on, the
                                        // torrent is streaming, and distribution is off, all at
                                        // once. Example: preload on, streaming, distribute off
                                        // means nothing is posted; the same with distribute on
                                        // means it is posted.
                                        if (!NF.settings.isPreloadFiles() || !streaming || NF.settings.isDistributeTorrents()) {
                                            NF.handler.post(new ActivityRunnable(NF, streaming));
                                        }
                                    }
                                    break;
                                }
                                // Handled by the first branch that applies, in this order: a
                                // pending metadata torrent, then an active stream listener, then
                                // pending per-file requests.
                                case TORRENT_CHECKED: {
                                    if (NF.metadataTorrent != null) {
                                        final TorrentCheckedAlert torrentCheckedAlert = (TorrentCheckedAlert) Alerts.cast(core_alert);
                                        String infoHash = torrentCheckedAlert.handle().infoHash().toHex();
                                        // The metadata torrent is only finished off when the
                                        // checked torrent is that torrent; any other hash falls to
                                        // the pending-files branch below.
                                        if (NF.metadataTorrent.infoHash.equals(infoHash)) {
                                            String dir = NF.settings.getCacheFolderPath() + "/torrents/";
                                            File f2 = new File(dir);
                                            // When the torrents folder is missing and cannot be
                                            // created, a toast is posted and the torrent is
                                            // stopped, and no .torrent file is written; the resume
                                            // data and removal steps after this block still run.
                                            if (!f2.exists() && !f2.mkdirs()) {
                                                showSubdirectoryError();
                                                NF.stopTorrent(true);
                                            } else {
                                                torrent_info finalTi = NF.metadataTorrent.handle.torrent_file_ptr();
                                                // Extra trackers from MediaTypes.TRACKERS are added
                                                // at tier 0 only to torrents that are not marked
                                                // private.
                                                if (!finalTi.priv()) {
                                                    for (String tracker : MediaTypes.TRACKERS) {
                                                        finalTi.add_tracker(tracker, 0);
                                                    }
                                                }
                                                // The .torrent file is named after the info hash and
                                                // opened with append set to false, so an earlier
                                                // file for the same hash is overwritten.
                                                f = new File(dir + NF.metadataTorrent.infoHash + ".torrent");
                                                try {
                                                    FileOutputStream fos = new FileOutputStream(f, false);
                                                    try {
                                                        // create_torrent rebuilds the torrent from the
                                                        // loaded info, including any trackers just added,
                                                        // and bencode gives the bytes of a standard .torrent
                                                        // file.
                                                        fos.write(Vectors.byte_vector2bytes(new create_torrent(finalTi).generate().bencode()));
                                                        fos.flush();
                                                    } finally {
                                                        // The stream is closed even if the write fails; any
                                                        // exception from opening, writing or closing is only
                                                        // printed, and the steps that follow still run.
                                                        fos.close();
                                                    }
                                                    // The cache cleaner starts only after the file was
                                                    // written without an exception; it gets the folder,
                                                    // this hash and the configured maximum cache size.
                                                    if (NF.settings.isTorrentDeleteCache()) {
                                                        new CacheCleaner(dir, NF.metadataTorrent.infoHash, NF.settings.getTorrentMaxCache()).start();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Pending file requests for the metadata torrent are
                                                // dropped here without being applied, because this
                                                // torrent is removed from the session just below.
                                                if (!NF.pendingTorrentFiles.isEmpty()) {
                                                    Iterator<TorrentFile> iterator = NF.pendingTorrentFiles.iterator();
                                                    while (iterator.hasNext()) {
                                                        if (NF.metadataTorrent.infoHash.equals(iterator.next().getInfoHash())) {
                                                            iterator.remove();
                                                        }
                                                    }
                                                }
                                            }
                                            // Holding the list's monitor while scanning and then
                                            // adding makes the look-up and the insert one step
                                            // with respect to other code that also locks
                                            // torrentCache.
                                            synchronized (NF.torrentCache) {
                                                boolean found = false;
                                                for (TorrentCacheInfo trc : NF.torrentCache) {
                                                    if (infoHash.equals(trc.getInfoHash())) {
                                                        // Resume data is bencoded and stored as a string in
                                                        // MediaTypes.DEFAULT_CHARSET; an existing entry for
                                                        // the hash is overwritten, so this code keeps at
                                                        // most one entry per hash.
                                                        trc.setData(new String(Vectors.byte_vector2bytes(NF.metadataTorrent.handle.write_resume_data().bencode()), MediaTypes.DEFAULT_CHARSET));
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                                if (!found) {
                                                    NF.torrentCache.add(new TorrentCacheInfo(infoHash, new String(Vectors.byte_vector2bytes(NF.metadataTorrent.handle.write_resume_data().bencode()), MediaTypes.DEFAULT_CHARSET)));
                                                }
                                            }
                                            // Resume data is read from the handle above before the
                                            // torrent is removed, since the handle is taken out of
                                            // the session here; the field is then cleared and
                                            // action 4 of TorrentActionRunnable is posted.
                                            session.remove_torrent(NF.metadataTorrent.handle);
                                            NF.metadataTorrent = null;
                                            NF.handler.post(new TorrentActionRunnable(NF, 4));
                                        } else if (!NF.pendingTorrentFiles.isEmpty()) {
                                            // Matching requests are moved out of the pending list
                                            // as they are collected, so each request is applied to
                                            // the torrent only once.
                                            Iterator<TorrentFile> it2 = NF.pendingTorrentFiles.iterator();
                                            ArrayList<TorrentFile> arrayList = new ArrayList<>();
                                            while (it2.hasNext()) {
                                                TorrentFile torrentFile = it2.next();
                                                if (infoHash.equals(torrentFile.getInfoHash())) {
                                                    arrayList.add(torrentFile);
                                                    it2.remove();
                                                }
                                            }
                                            if (!arrayList.isEmpty()) {
                                                String dir = NF.settings.getCacheFolderPath() + "/torrents/";
                                                File f2 = new File(dir);
                                                if (!f2.exists() && !f2.mkdirs()) {
                                                    showSubdirectoryError();
                                                    NF.stopTorrent(true);
                                                } else {
                                                    // The handle comes from the alert itself, so it
                                                    // refers to the torrent that was just checked.
                                                    torrent_handle th = torrentCheckedAlert.swig().getHandle();
                                                    torrent_info ti = th.torrent_file_ptr();
                                                    f = new File(dir + infoHash + ".torrent");
                                                    try {
                                                        FileOutputStream fos = new FileOutputStream(f, false);
                                                        try {
                                                            fos.write(Vectors.byte_vector2bytes(new create_torrent(ti).generate().bencode()));
                                                            fos.flush();
                                                        } finally {
                                                            fos.close();
                                                        }
                                                        if (NF.settings.isTorrentDeleteCache()) {
                                                            new CacheCleaner(dir, infoHash, NF.settings.getTorrentMaxCache()).start();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Every file is first set to priority 0, then each
                                                    // requested file is raised to 4. Example: a torrent
                                                    // with five files and requests for files 1 and 3
                                                    // ends up with priorities 0, 4, 0, 4, 0.
                                                    int_vector prio = th.get_file_priorities2();
                                                    int vsize = (int) prio.size();
                                                    for (int idx = 0; idx < vsize; idx++) {
                                                        prio.set(idx, 0);
                                                    }
                                                    torrent_info info = th.torrent_file_ptr();
                                                    file_storage fs = info.files();
                                                    file_storage origFs = info.orig_files();
                                                    for (TorrentFile torrentFile : arrayList) {
                                                        prio.set(torrentFile.getNumFile(), 4);
                                                        // Each requested file's storage entry gets its
                                                        // encrypt path and isPleload flag through
                                                        // set_params, with the file's index as its key.
                                                        fs.set_params(torrentFile.getNumFile(), torrentFile.getEncryptPath(), torrentFile.isPleload());
                                                        // The new name is built from orig_files rather than
                                                        // files, so it always starts from the torrent's
                                                        // original path; for example, movie/a.mkv becomes
                                                        // movie/a.mkv-ml.
                                                        info.rename_file(torrentFile.getNumFile(), origFs.file_path(torrentFile.getNumFile()) + "-ml");
                                                    }
                                                    // The priorities are applied before the PAUSED flag
                                                    // is cleared, so when the torrent resumes, files at
                                                    // priority 0 are not downloaded.
                                                    th.prioritize_files2(prio);
                                                    th.unset_flags(TorrentFlags.PAUSED);
                                                }
                                            }
                                        }
                                    } else if (NF.streamListener != null) {
                                        // With a stream listener but no metadata torrent, a check
                                        // of the streamed torrent is forwarded to the listener;
                                        // any other torrent goes through the same pending-request
                                        // steps as above.
                                        TorrentCheckedAlert checkedAlert = (TorrentCheckedAlert) Alerts.cast(core_alert);
                                        String infoHash = checkedAlert.handle().infoHash().toHex();
                                        if (NF.streamTarget.infoHash.equals(checkedAlert.handle().infoHash().toHex())) {
                                            NF.streamListener.onAlert(AlertType.TORRENT_CHECKED, checkedAlert);
                                        } else if (!NF.pendingTorrentFiles.isEmpty()) {
                                            Iterator<TorrentFile> it2 = NF.pendingTorrentFiles.iterator();
                                            ArrayList<TorrentFile> arrayList = new ArrayList<>();
                                            while (it2.hasNext()) {
                                                TorrentFile torrentFile = it2.next();
                                                if (infoHash.equals(torrentFile.getInfoHash())) {
                                                    arrayList.add(torrentFile);
                                                    it2.remove();
                                                }
                                            }
                                            if (!arrayList.isEmpty()) {
                                                String dir = NF.settings.getCacheFolderPath() + "/torrents/";
                                                File f2 = new File(dir);
                                                if (!f2.exists() && !f2.mkdirs()) {
                                                    showSubdirectoryError();
                                                    NF.stopTorrent(true);
                                                } else {
                                                    // The handle comes from the checked alert, and both
                                                    // the .torrent file and the file priorities are
                                                    // taken from it.
                                                    torrent_handle th = checkedAlert.swig().getHandle();
                                                    f = new File(dir + infoHash + ".torrent");
                                                    try {
                                                        FileOutputStream fos = new FileOutputStream(f, false);
                                                        try {
                                                            fos.write(Vectors.byte_vector2bytes(new create_torrent(th.torrent_file_ptr()).generate().bencode()));
                                                            fos.flush();
                                                        } finally {
                                                            fos.close();
                                                        }
                                                        if (NF.settings.isTorrentDeleteCache()) {
                                                            new CacheCleaner(dir, infoHash, NF.settings.getTorrentMaxCache()).start();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    int_vector prio = th.get_file_priorities2();
                                                    int vsize = (int) prio.size();
                                                    for (int idx = 0; idx < vsize; idx++) {
                                                        prio.set(idx, 0);
                                                    }
                                                    torrent_info info = th.torrent_file_ptr();
                                                    file_storage fs = info.files();
                                                    file_storage origFs = info.orig_files();
                                                    for (TorrentFile torrentFile : arrayList) {
                                                        prio.set(torrentFile.getNumFile(), 4);
                                                        fs.set_params(torrentFile.getNumFile(), torrentFile.getEncryptPath(), torrentFile.isPleload());
                                                        info.rename_file(torrentFile.getNumFile(), origFs.file_path(torrentFile.getNumFile()) + "-ml");
                                                    }
                                                    th.prioritize_files2(prio);
                                                    th.unset_flags(TorrentFlags.PAUSED);
                                                }
                                            }
                                        }
                                    } else if (!NF.pendingTorrentFiles.isEmpty()) {
                                        // With neither a metadata torrent nor a stream listener,
                                        // only pending file requests are handled, keyed by the
                                        // hash read from the alert's handle.
                                        torrent_handle th = ((TorrentCheckedAlert) Alerts.cast(core_alert)).swig().getHandle();
                                        final String infoHash2 = th.info_hash().to_hex();
                                        Iterator<TorrentFile> it2 = NF.pendingTorrentFiles.iterator();
                                        ArrayList<TorrentFile> arrayList2 = new ArrayList<>();
                                        while (it2.hasNext()) {
                                            TorrentFile torrentFile = it2.next();
                                            if (infoHash2.equals(torrentFile.getInfoHash())) {
                                                arrayList2.add(torrentFile);
                                                it2.remove();
                                            }
                                        }
                                        if (!arrayList2.isEmpty()) {
                                            String dir = NF.settings.getCacheFolderPath() + "/torrents/";
                                            File f2 = new File(dir);
                                            if (!f2.exists() && !f2.mkdirs()) {
                                                showSubdirectoryError();
                                                NF.stopTorrent(true);
                                            } else {
                                                f = new File(dir + infoHash2 + ".torrent");
                                                try {
                                                    FileOutputStream fos = new FileOutputStream(f, false);
                                                    try {
                                                        fos.write(Vectors.byte_vector2bytes(new create_torrent(th.torrent_file_ptr()).generate().bencode()));
                                                        fos.flush();
                                                    } finally {
                                                        fos.close();
                                                    }
                                                    if (NF.settings.isTorrentDeleteCache()) {
                                                        new CacheCleaner(dir, infoHash2, NF.settings.getTorrentMaxCache()).start();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                int_vector prio = th.get_file_priorities2();
                                                int vsize = (int) prio.size();
                                                for (int idx = 0; idx < vsize; idx++) {
                                                    prio.set(idx, 0);
                                                }
                                                torrent_info info = th.torrent_file_ptr();
                                                file_storage fs = info.files();
                                                file_storage origFs = info.orig_files();
                                                for (TorrentFile torrentFile : arrayList2) {
                                                    prio.set(torrentFile.getNumFile(), 4);
                                                    fs.set_params(torrentFile.getNumFile(), torrentFile.getEncryptPath(), torrentFile.isPleload());
                                                    info.rename_file(torrentFile.getNumFile(), origFs.file_path(torrentFile.getNumFile()) + "-ml");
                                                }
                                                // Requested files are raised to priority 4 and the
                                                // rest stay at 0, and the torrent is resumed only
                                                // after the new priorities are applied.
                                                th.prioritize_files2(prio);
                                                th.unset_flags(TorrentFlags.PAUSED);
                                            }
                                        }
                                    }
                                    break;
                                }
                                // A completed file is routed in one of three ways: to the stream
                                // listener when it is the exact file being streamed, to
                                // handleCompletedFile when it is not the fragment's pending file,
                                // or into a size wait followed by a KeyGenTask when it is the
                                // pending file.
                                case FILE_COMPLETED: {
                                    FileCompletedAlert completed = (FileCompletedAlert) Alerts.cast(core_alert);
                                    file_completed_alert completedAlert = completed.swig();
                                    final int index = completedAlert.getIndex();
                                    if (NF.streamListener != null) {
                                        torrent_handle th = completed.swig().getHandle();
                                        String infoHash3 = th.info_hash().to_hex();
                                        if (NF.streamTarget.infoHash.equals(infoHash3) && NF.streamTarget.fileIndex == index) {
                                            NF.streamListener.onAlert(AlertType.FILE_COMPLETED, completed);
                                        } else if (NF.pendingFile == null || !NF.pendingFile.getInfoHash().equals(infoHash3) || NF.pendingFile.getNumFile() != index) {
                                            NF.handleCompletedFile(th, index);
                                        } else {
                                            String path = NF.settings.getCacheFolderPath() + "/" + NF.pendingFile.getFilePath();
                                            f = new File(path);
                                            // The extension is the text after the last dot,
                                            // lower-cased; for Film.MKV this gives mkv. A path
                                            // with no dot yields the whole path lower-cased,
                                            // because lastIndexOf returns -1.
                                            extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
                                            wait = 0L;
                                            // Give the file about ten seconds to reach its full size
                                            while (f.length() != NF.pendingFile.getSize()) {
                                                // Each pass waits 100 ms on the current thread's own
                                                // monitor. The count stops the loop once it exceeds
                                                // 100, about ten seconds in all, so a file that
                                                // never reaches its expected size still moves on.
                                                // While this wait runs, no other alert is handled.
                                                synchronized (Thread.currentThread()) {
                                                    try {
                                                        Thread.currentThread().wait(100);
                                                    } catch (InterruptedException ignored) {
                                                        // An interrupt returns from run altogether, which
                                                        // ends the alert loop and leaves the rest of this
                                                        // batch unhandled.
                                                        return;
                                                    }
                                                }
                                                wait++;
                                                if (wait > 100) {
                                                    break;
                                                }
                                            }
                                            // The KeyGenTask runs on the handler's thread and gets
                                            // the extension, full path and torrent handle; the
                                            // branch below passes the alert instead of the handle.
                                            NF.handler.post(new KeyGenTask(NF, extension, path, th));
                                        }
                                    } else if (NF.pendingFile == null || !NF.pendingFile.getInfoHash().equals(completed.swig().getHandle().info_hash().to_hex()) || NF.pendingFile.getNumFile() != index) {
                                        NF.handleCompletedFile(completed.swig().getHandle(), index);
                                    } else {
                                        // Same as the stream branch: the pending file is found
                                        // under the cache folder, its size is waited on for at
                                        // most about ten seconds, and then a KeyGenTask is posted.
                                        targetFile = NF.settings.getCacheFolderPath() + "/" + NF.pendingFile.getFilePath();
                                        f = new File(targetFile);
                                        extension = targetFile.substring(targetFile.lastIndexOf(".") + 1).toLowerCase();
                                        wait = 0L;
                                        while (f.length() != NF.pendingFile.getSize()) {
                                            synchronized (Thread.currentThread()) {
                                                try {
                                                    Thread.currentThread().wait(100);
                                                } catch (InterruptedException ignored) {
                                                    return;
                                                }
                                            }
                                            wait++;
                                            if (wait > 100) {
                                                break;
                                            }
                                        }
                                        NF.handler.post(new KeyGenTask(NF, extension, targetFile, completed));
                                    }
                                    break;
                                }
                                // State changes only matter for the stream target when a stream
                                // listener exists, or otherwise for the metadata torrent.
                                case STATE_CHANGED: {
                                    if (NF.streamListener != null) {
                                        StateChangedAlert stateAlert = (StateChangedAlert) Alerts.cast(core_alert);
                                        if (NF.streamTarget.infoHash.equals(stateAlert.handle().infoHash().toHex())) {
                                            // The native state value 1 posts TorrentActionRunnable
                                            // action 1 and the value 3 posts action 2; every other
                                            // state is ignored.
                                            switch (stateAlert.state().swig()) {
                                                case 1:
                                                    NF.handler.post(new TorrentActionRunnable(NF, 1));
                                                    break;
                                                case 3:
                                                    NF.handler.post(new TorrentActionRunnable(NF, 2));
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else if (NF.metadataTorrent != null) {
                                        StateChangedAlert stateAlert = (StateChangedAlert) Alerts.cast(core_alert);
                                        // For the metadata torrent only the native state value 1
                                        // matters; it posts TorrentActionRunnable action 3.
                                        if (NF.metadataTorrent.infoHash.equals(stateAlert.handle().infoHash().toHex()) && stateAlert.state().swig() == 1) {
                                            NF.handler.post(new TorrentActionRunnable(NF, 3));
                                        }
                                    }
                                    break;
                                }
                                case EXTERNAL_IP: {
                                    Alert ipEvent = (ExternalIpAlert) Alerts.cast(core_alert);
                                    error_code ec = new error_code();
                                    external_ip_alert ipAlert = (external_ip_alert) ipEvent.swig();
                                    // The address is turned into text with an error_code;
                                    // externalIp is only replaced when the conversion reports code
                                    // 0, so a failed conversion keeps the previous value.
                                    String ip = ipAlert.get_external_address().to_string(ec);
                                    if (ec.value() == 0) {
                                        NF.externalIp = ip;
                                    }
                                    break;
                                }
                                case PIECE_FINISHED: {
                                    // Finished pieces are forwarded only for the streamed torrent;
                                    // any exception from the cast, hash look-up or listener is
                                    // swallowed so that the alert loop keeps running.
                                    if (NF.streamListener != null) {
                                        TorrentAlert mic = (PieceFinishedAlert) Alerts.cast(core_alert);
                                        try {
                                            if (NF.streamTarget.infoHash.equals(mic.handle().infoHash().toHex())) {
                                                NF.streamListener.onAlert(AlertType.PIECE_FINISHED, mic);
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }
                                    break;
                                }
                                case DHT_PUT: {
                                    dht_put_alert putAlert = ((DhtPutAlert) Alerts.cast(core_alert)).swig();
                                    // A put counts as successful when at least one node stored the
                                    // item; the flag is set before notify, so the thread woken
                                    // from dhtPutLock reads the new result.
                                    NF.dhtPutSuccess = putAlert.getNum_success() > 0;
                                    synchronized (NF.dhtPutLock) {
                                        NF.dhtPutLock.notify();
                                    }
                                    break;
                                }
                                case DHT_MUTABLE_ITEM: {
                                    // Mutable-item alerts are ignored unless a lookup is waiting
                                    // for one, and the flag is cleared once a lookup is answered.
                                    if (NF.waitingForDhtItem) {
                                        Alert dht_alert = (DhtMutableItemAlert) Alerts.cast(core_alert);
                                        dht_mutable_item_alert item = (dht_mutable_item_alert) dht_alert.swig();
                                        // Only a strictly higher sequence number replaces the
                                        // stored value. Example: with dhtItemSeq at 5, an alert
                                        // with sequence 4 or 5 is ignored and one with 7 replaces
                                        // the value and sets the sequence to 7.
                                        if (NF.dhtItemSeq < item.get_seq()) {
                                            entry ptr = item.getItem();
                                            // The item's bytes are decoded as ISO-8859-1, which
                                            // maps every byte to exactly one char, so the bytes
                                            // can be recovered from the string unchanged.
                                            NF.dhtItemValue = Vectors.byte_vector2string((ptr == null ? null : ptr).string_bytes(), "ISO-8859-1");
                                            NF.dhtItemSeq = item.get_seq();
                                        }
                                        // The waiter on dhtGetLock is woken only by an
                                        // authoritative alert and only once a value is held; a
                                        // non-authoritative alert can update the value without
                                        // waking anyone.
                                        if (item.getAuthoritative() && NF.dhtItemValue != null) {
                                            synchronized (NF.dhtGetLock) {
                                                NF.dhtGetLock.notify();
                                            }
                                            NF.waitingForDhtItem = false;
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        // Clearing the vector after each batch keeps alerts from one pop out of
                        // the next.
                        alertv.clear();
                    }
                }
                // Reached only after the session has become null and the while loop has ended.
                break;
            }
            case 20:
                owner.focusView.requestFocus();
                break;
            case 21:
                // Action 21 plays the swiped row through selectSwipedItem.
                selectSwipedItem();
                break;
            case 22:
                // Action 22 scrolls back to the fragment's selected position.
                owner.listView.setSelection(owner.selectedPosition);
                break;
            case 23:
                // Action 23 turns the fragment's loading state off.
                owner.setLoading(false);
                break;
            case 24:
                // Action 24 runs the queue preload through preloadNext.
                preloadNext();
                break;
            case 25:
                // Action 25 checks the first row of the list.
                owner.listView
                        .setItemChecked(0, true);
                break;
            case 26:
                // Action 26 checks the row at the fragment's selected position.
                owner.listView.setItemChecked(owner.selectedPosition, true);
                break;
            case 27:
                // Actions 27 and 28 show the command-error and low-memory toasts, each only while
                // the fragment has an activity.
                showCommandError();
                break;
            case 28:
                showLowRamError();
                break;
            default:
                // Every code without its own case, negative or above 28, starts playback unless
                // the fragment's stopped flag is set.
                startUnlessStopped();
                break;
        }
    }
}
