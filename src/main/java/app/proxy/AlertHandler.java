/*
 * Reacts to libtorrent alerts for a streaming session by steering which pieces download first and
 * waking the cache streamer as data arrives. A finished torrent check puts deadlines on the
 * read-ahead pieces. Each finished piece in range is claimed, may start playback, and updates the
 * rate. File completion waits for the file on disk, renames it and signals the worker and
 * waitLock. All state lives on the shared TorrentStreamer, whose monitors coordinate with the
 * worker thread.
 */
package app.proxy;

import android.os.SystemClock;

import com.frostwire.jlibtorrent.swig.file_completed_alert;
import com.frostwire.jlibtorrent.swig.piece_finished_alert;
import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.media.library.models.PlaylistItem;

import java.io.File;

import app.model.DownloadRange;
import app.ui.PlaylistEntry;
import app.ui.PlaylistSeekTask;

import com.frostwire.jlibtorrent.alerts.Alert;
import com.frostwire.jlibtorrent.alerts.AlertType;
import com.frostwire.jlibtorrent.alerts.FileCompletedAlert;
import com.frostwire.jlibtorrent.alerts.PieceFinishedAlert;
import com.frostwire.jlibtorrent.alerts.TorrentCheckedAlert;

public final class AlertHandler {
    public final TorrentStreamer session;

    public AlertHandler(TorrentStreamer s, int mode) {
        session = s;
    }

    /**
     * Clears old deadlines, then gives the piece holding the offset and up to seven following
     * pieces deadlines of 100, 200, ... ms, stopping at lastPiece. Example: offset 5,000,000,
     * pieceLength 1,048,576 and firstPiece 10 give pieces 14 to 21 with deadlines 100 to 800.
     */
    public void prioritizePieces(long offset) {
        final TorrentStreamer s = session;

        int startPiece = (int)(offset / s.pieceLength) + s.firstPiece;
        s.torrentHandle.handle.clear_piece_deadlines();
        int endPiece = Math.min(startPiece + 7, s.lastPiece);

        for (int i = startPiece, j = 100; i <= endPiece; i++, j += 100)
            s.torrentHandle.handle.set_piece_deadline(i, j);
    }

    public void onAlert(AlertType type, Alert alert) {
        final TorrentStreamer s = session;

        torrent_handle swig;
        int piece;
        DownloadRange range;
        switch (type) {
            case TORRENT_CHECKED:
                if (!s.fileReady) {
                    swig = ((TorrentCheckedAlert) alert).swig().getHandle();

                    // Read-ahead plus one extra piece: 4 MiB read-ahead with 1 MiB pieces gives 5,
                    // so pieces firstPiece to firstPiece+5 get deadlines 0 to 500 unless lastPiece
                    // comes first.
                    int endPiece = (int)(s.pieceList.readAheadBytes / s.pieceLength + 1);
                    endPiece = Math.min(s.firstPiece + endPiece, s.lastPiece);

                    for (int piece1 = s.firstPiece, deadline = 0; piece1 <= endPiece; piece1++, deadline += 100) {
                        swig.set_piece_deadline(piece1, deadline);
                    }

                    // Only set when the file was not already complete, and PIECE_FINISHED needs it
                    // before it starts playback.
                    s.readyToServe = true;
                }
                break;
            case PIECE_FINISHED:
                piece_finished_alert pfa = ((PieceFinishedAlert) alert).swig();
                int piece1 = pfa.getPiece_index();

                // Pieces outside firstPiece..lastPiece are ignored, so the index passed to
                // claimChunk is never negative.
                if (piece1 < s.firstPiece || piece1 > s.lastPiece)
                    return;

                // Polls every 10 ms on the session monitor until the piece is readable; an
                // interrupt restores the flag and drops the alert.
                while (!s.torrentHandle.handle.have_piece(piece1)) {
                    synchronized (s) {
                        try { s.wait(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
                    }
                }
                range = s.pieceList.claimChunk(piece1 - s.firstPiece);
                if (range == null) return;

                // Playback starts once, when the claimed data reaches the read-ahead size after
                // the check; running stays true so later pieces skip this.
                if (!s.running && s.pieceList.getCurrentChunk().end >= s.pieceList.readAheadBytes &&
                        s.readyToServe) {
                    PlaylistEntry p = s.params.playlistEntry;
                    p.owner.handler.post(new PlaylistSeekTask(p.owner, p.listener, p.checked, p.item));
                    s.running = true;
                }

                // A range the worker is not already streaming also gets a seek request so the
                // worker moves to it.
                synchronized (s.worker) {
                    s.worker.notify();
                    if (!range.inProcess) {
                        s.worker.seekRequested = true;
                    }
                }

                // lastTime sums claimed bytes, not time; example: 2,000,000 bytes after 4,000 ms
                // is 500 bytes per ms, a rate of 4.0.
                s.lastTime += range.bytesSinceReset;
                range.pendingReset = true;
                // bytes per millisecond scaled to megabits per second
                range.rate = 0.008 * ((double) s.lastTime / (double) (SystemClock.uptimeMillis() - s.startTime));

                if (!range.inProcess)
                    s.torrentHandle.handle.set_sequential_start(s.firstPiece);

                break;
            case FILE_COMPLETED:
                file_completed_alert ca = ((FileCompletedAlert) alert).swig();

                s.fileReady = true;
                swig = ca.getHandle();

                piece = 0;
                File file = new File(s.params.cachePath);

                // Waits in 100 ms steps, at most 101 of them (about 10 s), for the cache file to
                // reach full size; the wait on the current thread acts only as a timed pause.
                while (file.length() != s.pieceList.totalSize) {
                    synchronized (Thread.currentThread()) {
                        try { Thread.currentThread().wait(100); }
                        catch (InterruptedException e) { return; }
                    }
                    if (++piece > 100) break;
                }

                piece = 0;
                // Same bounded wait for the handle to become valid before it is queried.
                while (!swig.is_valid()) {
                    synchronized (Thread.currentThread()) {
                        try { Thread.currentThread().wait(100); }
                        catch (InterruptedException e) { return; }
                    }
                    if (++piece > 100) break;
                }

                // Any exception from here ends handling silently and skips
                // set_sequential_start(0).
                try {
                    synchronized (s.worker) {
                        s.worker.notify();
                        s.worker.sourceReady = true;
                        // Renames the file to its path from the torrent's original file list, then
                        // waits up to about 10 s for it to appear before the worker is told it is
                        // finished.
                        String filename = swig.torrent_file_ptr().orig_files().file_path(s.params.torrentFile.getNumFile());
                        swig.rename_file(s.params.torrentFile.getNumFile(), filename);
                        file = new File(s.params.directory + '/' + filename);

                        piece = 0;
                        while (!file.exists()) {
                            synchronized (Thread.currentThread()) {
                                try { Thread.currentThread().wait(100); }
                                catch (InterruptedException e) { return; }
                            }
                            if (++piece > 100) break;
                        }

                        s.worker.notifyFinished();

                        try { s.worker.notify(); }
                        catch (Exception e) { }
                        synchronized (s.waitLock) {
                            s.waitLock.notify();
                        }
                    }

                    swig.set_sequential_start(0);
                }
                catch (Exception e) { return; }

                break;
        }
    }
}
