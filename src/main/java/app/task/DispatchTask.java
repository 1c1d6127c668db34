/*
 * Packs one of thirty kinds of deferred work into a Runnable: each constructor fixes kind and
 * stores a target and an argument, and run() switches on kind to cast both back and do the work.
 * Kinds 0 to 14 forward events to job-scheduler, media-player and listener objects, and 15 and 16
 * act on views. The rest cover blocklist downloads, remote-device discovery, UI follow-ups, and
 * torrent restore, creation, editing and updating through the libtorrent session held by
 * PlayerFragment. The torrent kinds share the fragment's torrentCacheInfos list, locked by
 * synchronizing on it, and its editable-torrent list saved to preferences. Several kinds end by
 * posting another task to a handler, such as kind 19 posting kind 21, and kind 23 posting kind 24
 * on failure.
 */
package app.task;

import android.content.Context;
import android.view.View;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.Intent;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.announce_entry;
import com.frostwire.jlibtorrent.swig.announce_entry_vector;
import com.frostwire.jlibtorrent.swig.bdecode_node;
import com.frostwire.jlibtorrent.swig.byte_vector;
import com.frostwire.jlibtorrent.swig.create_flags_t;
import com.frostwire.jlibtorrent.swig.create_torrent;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.file_storage;
import com.frostwire.jlibtorrent.swig.libtorrent;
import com.frostwire.jlibtorrent.swig.sha1_hash;
import com.frostwire.jlibtorrent.swig.sha1_hash_vector;
import com.frostwire.jlibtorrent.swig.string_vector;
import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.frostwire.jlibtorrent.swig.torrent_status;
import com.frostwire.jlibtorrent.swig.web_seed_entry;
import com.frostwire.jlibtorrent.swig.web_seed_entry_vector;
import android.app.job.JobService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.media.library.R;
import com.media.library.customViews.VlcPlayer;
import com.media.library.models.RemoteDevice;
import com.media.library.models.RemoteMessage;
import com.media.library.models.TorrentCacheInfo;
import com.media.library.models.TorrentCreateParams;
import com.media.library.models.TorrentEditParams;
import com.media.library.models.TorrentFile;
import com.media.library.services.Notifications;

import com.frostwire.jlibtorrent.Vectors;
import app.util.GeneralUtils;
import app.util.AndroidCompat;
import app.view.TaskRunnable;
import ui.ContentFragment.ContentDialogTask;
import app.ui.DismissClickListener;
import app.ui.PlayerFragment;
import app.ui.PlayerFragment.PlaylistCallback;
import app.ui.PlayerFragment.TorrentCreateTask;
import app.ui.PlayerFragment.TorrentEditTask;
import app.ui.PlayerFragment.TorrentErrorTask;
import app.ui.RemoteSettingsFragment;
import app.ui.NotificationCancelListener;
import app.ui.ErrorToastRunnable;
import app.ui.PieceHashListener;
import app.ui.MagnetUrlCallback;
import app.download.BlockListDialog;
import app.download.DownloadErrorRunnable;
import app.download.UiUpdateRunnable;
import app.listen.Callbacks;
import java.util.function.Supplier;
import app.model.NamedFlag;
import app.media.GrowableByteBuffer;
import download.CacheCleaner;
import download.ScrobbleThread;
import ui.animation.SnowFlakeAnimationListener;
import java.util.concurrent.atomic.AtomicLong;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.EventObject;

import app.media.MediaTypes;

import com.frostwire.jlibtorrent.TorrentFlags;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Timeline;

import org.videolan.libvlc.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A task has no state besides its three final fields. The constructor overload picked at compile
 * time decides the kind, and run() relies on that pairing when it casts.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Only the constructors set it, to a value from 0 to 29; 29 has
     * no case of its own and falls to default.
     */
    public final int kind;
    /**
     * Receiver of the work; its runtime class must match the cast in the branch chosen by kind, or
     * run() throws ClassCastException.
     */
    public final Object target;
    /**
     * Payload for the work. Some branches accept null: kind 18 treats a null response as a
     * failure, and kind 5 skips starting a null codec.
     */
    public final Object argument;

    /**
     * Kind 20: re-adds to the session each torrent whose hex info hash is in the argument list and
     * whose resume data is cached in torrentCacheInfos; hashes with no cached data are skipped.
     * The lock on torrentCacheInfos is held only for the lookup, not while the session adds the
     * torrent.
     */
    private final void restoreTorrents() {
        PlayerFragment fragment = (PlayerFragment) this.target;
        ArrayList infoHashes = (ArrayList) this.argument;
        for (Object item : infoHashes) {
            String infoHash = (String) item;
            String data = null;
            synchronized (fragment.torrentCacheInfos) {
                for (TorrentCacheInfo info : fragment.torrentCacheInfos) {
                    if (infoHash.equals(info.getInfoHash())) {
                        data = info.getData();
                        break;
                    }
                }
            }
            if (data != null) {
                // The resume data is stored as a string and turned back into bytes with
                // MediaTypes.DEFAULT_CHARSET, so it must round-trip through that charset unchanged
                // for read_resume_data to parse the bencoding.
                byte_vector resumeData = Vectors.bytes2byte_vector(data.getBytes(MediaTypes.DEFAULT_CHARSET));
                error_code ec = new error_code();
                add_torrent_params params = add_torrent_params.read_resume_data(resumeData, ec);
                // The cached .torrent is named after the hex info hash read from the resume data,
                // giving <cache>/torrents/<40 hex chars>.torrent.
                String torrentFilePath = fragment.settings.getCacheFolderPath() + "/torrents/" + params.getInfo_hash().to_hex()
                        + ".torrent";
                if (FileUtils.fileExists(torrentFilePath)) {
                    error_code ec2 = new error_code();
                    torrent_info ti = new torrent_info(torrentFilePath, ec2);
                    // Metadata is attached only when the file parses without error; otherwise the
                    // torrent is added from the resume data alone.
                    if (ec2.value() == 0) params.set_ti(ti);
                }
                if (fragment.settings.isTorrentRestoreInUpload()) {
                    // Upload mode is ORed into the flags restored from the resume data, so the
                    // other saved flags are kept.
                    params.setFlags(params.getFlags().or_(TorrentFlags.UPLOAD_MODE));
                }
                // The error code used by read_resume_data is cleared before it is handed to
                // add_torrent, so add_torrent starts from a zero value.
                ec.clear();
                fragment.session.add_torrent(params, ec);
            }
        }
        // Clearing restoreTask marks the restore as finished on the fragment.
        fragment.restoreTask = null;
    }

    /**
     * Kind 23: rebuilds the edited torrent from TorrentEditParams, reusing the old piece hashes so
     * no content is read. It writes the result under its new info-hash name, can save a copy,
     * restart seeding and write a playlist. Success posts TaskRunnable(torrentEditTask) to the
     * fragment handler. An exception with a message posts kind 24, which shows it as a toast; an
     * exception without a message is dropped.
     */
    private final void applyTorrentEdits() {
        TorrentCacheInfo ti;
        TorrentEditTask torrentEditTask = (TorrentEditTask) this.target;
        TorrentEditParams param2 = (TorrentEditParams) this.argument;
        torrent_info ti2 = param2.getTorrentInfo();
        file_storage filesCopy = new file_storage();
        file_storage origFiles = ti2.orig_files();
        for (int i = 0; i < origFiles.num_files(); i++) {
            String filePath = origFiles.file_path(i);
            // Pad entries from the old layout are left out, and the new create_torrent is built
            // with optimize_alignment so it lays out alignment itself.
            if (!filePath.contains("/.pad")) {
                filesCopy.add_file(filePath, origFiles.file_size(i));
            }
        }
        // Keeps the old piece length, which the piece-by-piece hash copy below depends on.
        create_torrent newTorrent = new create_torrent(filesCopy, ti2.piece_length(), 0, create_torrent.optimize_alignment.or_(create_torrent.mutable_torrent_support), -1);
        newTorrent.set_comment(param2.getComment());
        newTorrent.set_creator("MediaLibrary");
        newTorrent.set_priv(param2.isPrivateTorrent());
        // Auto trackers replace the typed list completely, all at tier 0.
        if (param2.isAutoTrackers()) {
            for (String url : MediaTypes.TRACKERS) {
                newTorrent.add_tracker(url, 0);
            }
        } else {
            // Trackers are given one per line. trim() before split drops leading and trailing
            // blank lines, and blank lines in between are skipped below; for example " a\n\n b "
            // yields trackers a and b. An empty field splits into one empty string, so no tracker
            // is added.
            String[] trackers = param2.getTrackers().trim().split("\n");
            if (trackers.length > 0) {
                for (String tracker : trackers) {
                    String normalizedTracker = tracker.trim();
                    if (!TextUtils.isEmpty(normalizedTracker)) {
                        newTorrent.add_tracker(normalizedTracker, 0);
                    }
                }
            }
        }
        // Web seeds and collection sites follow the same one-per-line, trimmed, blanks-skipped
        // rule as trackers.
        for (String seed : param2.getWebSeeds().trim().split("\n")) {
            String normalizedSeed = seed.trim();
            if (!TextUtils.isEmpty(normalizedSeed)) {
                newTorrent.add_url_seed(normalizedSeed);
            }
        }
        for (String site : param2.getSites().trim().split("\n")) {
            String normalizedSite = site.trim();
            if (!TextUtils.isEmpty(normalizedSite)) {
                newTorrent.add_collection(normalizedSite);
            }
        }
        if (torrentEditTask.outer.settings.isAddSimilarTorrents()) {
            sha1_hash_vector simTor = ti2.similar_torrents();
            // At most 19 inherited similar-torrent hashes are kept, and the old info hash is added
            // after them, so the list has at most 20 entries; 25 inherited hashes give 19 + 1 =
            // 20.
            int simTorCount = Math.min(19, (int) simTor.size());
            for (int i2 = 0; i2 < simTorCount; i2++) {
                newTorrent.add_similar_torrent(simTor.get(i2));
            }
            newTorrent.add_similar_torrent(ti2.info_hash());
        }
        int piecesCount = ti2.num_pieces();
        // Piece j of the new torrent takes the hash of old piece j. This relies on the rebuilt
        // file list, without pad entries and with the same piece length, producing the same piece
        // layout as the old torrent.
        for (int j = 0; j < piecesCount; j++) {
            newTorrent.set_hash(j, ti2.hash_for_piece(j));
        }
        try {
            // The generated torrent is bencoded, then decoded again through bdecode_node to get a
            // torrent_info whose info hash names the files below. Either decode error becomes an
            // IllegalArgumentException, caught by the outer catch that posts kind 24.
            byte[] newTorrentData = Vectors.byte_vector2bytes(newTorrent.generate().bencode());
            byte_vector bencoded = Vectors.bytes2byte_vector(newTorrentData);
            bdecode_node tNode = new bdecode_node();
            error_code ec = new error_code();
            if (bdecode_node.bdecode(bencoded, tNode, ec) != 0) {
                String createString1 = "Can't decode data: ";
                throw new IllegalArgumentException(createString1.concat(String.valueOf(ec.message())));
            }
            ec.clear();
            torrent_info newTorrentInfo = new torrent_info(tNode, ec);
            bencoded.clear();
            if (ec.value() != 0) {
                String createString = "Can't decode data: ";
                throw new IllegalArgumentException(createString.concat(String.valueOf(ec.message())));
            }
            String infoHash = newTorrentInfo.info_hash().to_hex();
            String oldTorrentFilePath = param2.getTorrentFilePath();
            File originalFile = new File(oldTorrentFilePath);
            // The old .torrent file is overwritten in place first and then renamed to the new hash
            // in the same folder.
            try (FileOutputStream fos = new FileOutputStream(originalFile, false)) {
                fos.write(newTorrentData);
                fos.flush();
            }
            // Keeps the old file's folder: "/c/torrents/old.torrent" becomes "/c/torrents/<new
            // hash>.torrent". With no slash, lastIndexOf gives -1, the prefix is empty and the
            // name is relative.
            String torrentFilePath = oldTorrentFilePath.substring(0, oldTorrentFilePath.lastIndexOf("/") + 1) + infoHash + ".torrent";
            originalFile.renameTo(new File(torrentFilePath));
            // Looks for a cache entry that already carries the new info hash; ti stays null when
            // none matches.
            synchronized (torrentEditTask.outer.torrentCacheInfos) {
                Iterator<TorrentCacheInfo> it = torrentEditTask.outer.torrentCacheInfos.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        ti = null;
                        break;
                    }
                    TorrentCacheInfo tci = it.next();
                    if (infoHash.equals(tci.getInfoHash())) {
                        ti = tci;
                        break;
                    }
                }
            }
            // A separate copy is written only when a save path is given and differs from the
            // renamed cache file path.
            if (!TextUtils.isEmpty(param2.getSavePath()) && !param2.getSavePath().equals(torrentFilePath)) {
                File saveFile = new File(param2.getSavePath());
                String newSavePath = param2.getSavePath();
                // An existing directory gets "<dir>/<torrent name>.torrent", and an existing file
                // is overwritten as is. A missing path has its parent created and ".torrent"
                // ensured on its last segment.
                if (saveFile.exists()) {
                    if (!saveFile.isFile()) {
                        newSavePath = param2.getSavePath() + '/' + newTorrentInfo.name() + ".torrent";
                    }
                } else {
                    File saveFolder = saveFile.getParentFile();
                    if (saveFolder != null) {
                        if (!saveFolder.exists()) {
                            saveFolder.mkdirs();
                        }
                        // The last segment is cut off after the parent's absolute path and its
                        // separator, so the save path must begin with that absolute path.
                        // "/s/out/my.torrent" gives "my.torrent", then "my", then
                        // "/s/out/my.torrent"; "/s/out/x" gives "/s/out/x.torrent".
                        String savePathRel = newSavePath.substring(saveFolder.getAbsolutePath().length() + 1);
                        if (savePathRel.endsWith(".torrent")) {
                            savePathRel = savePathRel.substring(0, savePathRel.length() - 8);
                        }
                        // A last segment that was only ".torrent" is empty after the cut, so the
                        // torrent's own name is used instead.
                        if (savePathRel.length() == 0) {
                            savePathRel = newTorrentInfo.name();
                        }
                        newSavePath = saveFolder.getAbsolutePath() + '/' + savePathRel + ".torrent";
                    }
                }
                // An existing cache entry is pointed at the new copy; otherwise a new entry is
                // added with that path and no resume data.
                if (ti != null) {
                    ti.setTorrentFilePath(newSavePath);
                } else {
                    synchronized (torrentEditTask.outer.torrentCacheInfos) {
                        torrentEditTask.outer.torrentCacheInfos.add(new TorrentCacheInfo(infoHash, newSavePath, null));
                    }
                }
                // A failed write of the extra copy is ignored, since the renamed cache copy is
                // already on disk.
                try {
                    File savedTorrentFile = new File(newSavePath);
                    try (FileOutputStream fos2 = new FileOutputStream(savedTorrentFile, false)) {
                        fos2.write(newTorrentData);
                        fos2.flush();
                    }
                } catch (Exception e) {
                }
            }
            if (param2.isStartDistribution()) {
                // The session is started on demand. If there is still no running session, the add
                // is skipped, but publishing below still runs.
                if (!torrentEditTask.outer.sessionStarted) {
                    torrentEditTask.outer.startSession();
                }
                if (torrentEditTask.outer.sessionStarted && torrentEditTask.outer.session != null) {
                    add_torrent_params params = add_torrent_params.create_instance();
                    // Seed mode tells libtorrent to take the data as complete and skip the initial
                    // check, which fits here because the hashes came from the old torrent.
                    params.setFlags(TorrentFlags.SEED_MODE.or_(TorrentFlags.AUTO_MANAGED));
                    String torrentPath = param2.getPath();
                    // The save path is the parent of param path: "/s/media/show" gives "/s/media".
                    // A path without a slash leaves the save path unset.
                    int lastSlashIndex = torrentPath.lastIndexOf("/");
                    if (lastSlashIndex != -1) {
                        params.setSave_path(torrentPath.substring(0, lastSlashIndex));
                    }
                    params.set_ti(newTorrentInfo);
                    // With a file priority vector, the torrent under the old hash is removed first
                    // and the priorities are applied to the new handle. Without one, the new
                    // torrent is added and the old one is not removed here.
                    if (param2.getFilePriorityVector() != null) {
                        torrent_handle th = torrentEditTask.outer.session.find_torrent(ti2.info_hash());
                        if (th != null && th.is_valid()) {
                            torrentEditTask.outer.session.remove_torrent(th);
                        }
                        error_code ec2 = new error_code();
                        torrent_handle th2 = torrentEditTask.outer.session.add_torrent(params, ec2);
                        th2.prioritize_files2(param2.getFilePriorityVector());
                    } else {
                        error_code ec3 = new error_code();
                        torrentEditTask.outer.session.add_torrent(params, ec3);
                    }
                }
                if (param2.isPublishEditableTorrents()) {
                    // Publishing stores the new info hash in the editable-torrent slot chosen in
                    // the params. The whole list is then saved, base64-serialized, under
                    // "editable_torrents"; commit() writes synchronously.
                    torrentEditTask.outer.editableTorrents.get(param2.getEditableTorrentNum()).setContent(infoHash);
                    torrentEditTask.outer.prefsEditor = torrentEditTask.outer.prefs.edit();
                    torrentEditTask.outer.prefsEditor.putString("editable_torrents", GeneralUtils.serializeToBase64(torrentEditTask.outer.editableTorrents));
                    torrentEditTask.outer.prefsEditor.commit();
                }
            } else if (param2.getFilePriorityVector() != null && torrentEditTask.outer.sessionStarted && torrentEditTask.outer.session != null) {
                torrent_handle th4 = torrentEditTask.outer.session.find_torrent(ti2.info_hash());
                if (th4 != null && th4.is_valid()) {
                    torrentEditTask.outer.session.remove_torrent(th4);
                }
            }
            // The playlist goes to <cache>/playlists/<name> and is written only when a name is
            // given.
            if (param2.isGeneratePlaylist() && param2.getPlaylistName().length() > 0) {
                StringBuilder plp = new StringBuilder();
                plp.append(torrentEditTask.outer.settings.getCacheFolderPath());
                plp.append("/playlists/");
                plp.append(param2.getPlaylistName());
                File playlistFile = new File(plp.toString());
                try (FileOutputStream fos3 = new FileOutputStream(playlistFile)) {
                    // Writes an M3U file with CRLF line ends. After the header, each audio or
                    // video file gets an #EXTINF line with duration 0 and its path, then a
                    // pseudo-URL holding the base64-serialized TorrentFile (path, info hash, file
                    // index, size) followed by the path.
                    fos3.write("#EXTM3U\r\n".getBytes());
                    int count = newTorrentInfo.num_files();
                    file_storage files = newTorrentInfo.orig_files();
                    for (int i3 = 0; i3 < count; i3++) {
                        StringBuilder sb = new StringBuilder();
                        String line = files.file_path(i3);
                        if (!line.contains("/.pad")) {
                            // The extension is the text after the last dot, compared as is with
                            // the media sets: "d/clip.mkv" yields "mkv"; a path with no dot yields
                            // the whole path, since lastIndexOf gives -1.
                            String extension = line.substring(line.lastIndexOf(".") + 1);
                            if (MediaTypes.VIDEO_EXTENSIONS.contains(extension) || MediaTypes.AUDIO_EXTENSIONS.contains(extension)) {
                                sb.append("#EXTINF:0,").append(line).append("\r\n");
                                sb.append("https://torrent/");
                                // i3 is the index in orig_files, so it counts any pad entries that
                                // come before the file.
                                sb.append(GeneralUtils.serializeToBase64(new TorrentFile(line, infoHash, i3, files.file_size(i3))));
                                sb.append("/").append(line).append("\r\n");
                                fos3.write(sb.toString().getBytes());
                            }
                        }
                    }
                    fos3.flush();
                } catch (Exception e2) {
                    // A playlist failure only shows a toast; the edit still counts as done and
                    // TaskRunnable is posted.
                    if (e2.getMessage() != null) {
                        Toast.makeText(torrentEditTask.outer.getActivity(), e2.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            torrentEditTask.outer.handler.post(new TaskRunnable(torrentEditTask));
        } catch (Exception e3) {
            if (e3.getMessage() != null) {
                torrentEditTask.outer.handler.post(new DispatchTask(torrentEditTask, e3));
            }
        }
    }

    /**
     * Kind 25: hashes the file or folder at param path into a new torrent while a custom
     * notification is shown. The result is saved to the cache or to the save path, can be seeded,
     * and can get a playlist. A missing source returns at once with nothing shown. Hashing and
     * decode failures cancel the notification and return without a message; success posts
     * TaskRunnable(torrentCreateTask).
     */
    private final void createTorrentFile() {
        TorrentCreateTask torrentCreateTask = (TorrentCreateTask) this.target;
        TorrentCreateParams param = (TorrentCreateParams) this.argument;
        File file = new File(param.getPath());
        if (!file.exists()) {
            return;
        }
        int lastSlash = param.getPath().lastIndexOf("/");
        // shortTName is the last path segment, e.g. "/s/media/show" gives "show". It titles the
        // notification and names a .torrent saved outside the cache.
        String shortTName = param.getPath().substring(lastSlash + 1);
        NotificationManager notificationManager = (NotificationManager) torrentCreateTask.outer.requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(torrentCreateTask.outer.requireActivity(), "777");
        RemoteViews contentView = new RemoteViews(torrentCreateTask.outer.getActivity().getPackageName(), R.layout.notification_create_torrent);
        contentView.setTextViewText(R.id.tvTitle, shortTName);
        contentView.setProgressBar(R.id.progressBar, 100, 0, false);
        // The stop button sends ML_STOP_TORRENT_GENERATE with numNotif to the Notifications
        // service. numNotif is also the PendingIntent request code, so each run gets its own
        // intent, and FLAG_UPDATE_CURRENT refreshes the extras if a code repeats.
        Intent stoppingIntent = new Intent(torrentCreateTask.outer.requireActivity(), Notifications.class);
        stoppingIntent.setAction("ML_STOP_TORRENT_GENERATE");
        int numNotif = PlayerFragment.nextNotificationId(torrentCreateTask.outer);
        stoppingIntent.putExtra("numNotif", numNotif);
        contentView.setOnClickPendingIntent(R.id.ivExit, PendingIntent.getService(torrentCreateTask.outer.requireActivity(), numNotif, stoppingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationBuilder.setSmallIcon(R.drawable.torrent_generate);
        Notification generateTorrentNotification = notificationBuilder.build();
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        generateTorrentNotification.contentView = contentView;
        // The shown notification uses numNotif + 2 as its id, while numNotif itself goes to the
        // stop intent and the listener; every cancel below uses the same offset id.
        int torrentGenerationNotificationId = numNotif + 2;
        notificationManager.notify(torrentGenerationNotificationId, generateTorrentNotification);
        // The listener, built with numNotif and the manager, is handed to the hashing call below.
        NotificationCancelListener listener = new NotificationCancelListener(torrentCreateTask, numNotif, notificationManager);
        GeneralUtils.deletePlaFilesRecursively(file);
        file_storage files = new file_storage();
        String savePath = param.getPath();
        create_flags_t optimizeAlignmentFlag = create_torrent.optimize_alignment;
        // libtorrent's add_files records paths relative to the parent of savePath, which is why
        // hashing below is given that parent folder as its base.
        libtorrent.add_files(files, savePath, optimizeAlignmentFlag);
        int pieceSize;
        // Choices 1 to 12 double from 16384 bytes to 33554432 bytes, size = 16384 << (n - 1), so 7
        // gives 1048576. Any other value gives 0, which lets libtorrent pick a piece size itself.
        switch (param.getPieceSizeNum()) {
            case 1:
                pieceSize = 16384;
                break;
            case 2:
                pieceSize = 32768;
                break;
            case 3:
                pieceSize = 65536;
                break;
            case 4:
                pieceSize = 131072;
                break;
            case 5:
                pieceSize = 262144;
                break;
            case 6:
                pieceSize = 524288;
                break;
            case 7:
                pieceSize = 1048576;
                break;
            case 8:
                pieceSize = 2097152;
                break;
            case 9:
                pieceSize = 4194304;
                break;
            case 10:
                pieceSize = 8388608;
                break;
            case 11:
                pieceSize = 16777216;
                break;
            case 12:
                pieceSize = 33554432;
                break;
            default:
                pieceSize = 0;
                break;
        }
        create_torrent newTorrent = new create_torrent(files, pieceSize, 0, optimizeAlignmentFlag.or_(create_torrent.mutable_torrent_support), -1);
        newTorrent.set_comment(param.getComment());
        newTorrent.set_creator("MediaLibrary");
        newTorrent.set_priv(param.isPrivateTorrent());
        if (param.isAutoTrackers()) {
            for (String url : MediaTypes.TRACKERS) {
                newTorrent.add_tracker(url, 0);
            }
        } else {
            // Trackers, web seeds and sites are parsed as in applyTorrentEdits: one per line,
            // trimmed, blanks skipped.
            String[] trackers = param.getTrackers().trim().split("\n");
            if (trackers.length > 0) {
                for (String tracker : trackers) {
                    String normalizedTracker = tracker.trim();
                    if (!TextUtils.isEmpty(normalizedTracker)) {
                        newTorrent.add_tracker(normalizedTracker, 0);
                    }
                }
            }
        }
        for (String webSeed : param.getWebSeeds().trim().split("\n")) {
            String normalizedWebSeed = webSeed.trim();
            if (!TextUtils.isEmpty(normalizedWebSeed)) {
                newTorrent.add_url_seed(normalizedWebSeed);
            }
        }
        for (String site : param.getSites().trim().split("\n")) {
            String normalizedSite = site.trim();
            if (!TextUtils.isEmpty(normalizedSite)) {
                newTorrent.add_collection(normalizedSite);
            }
        }
        error_code ec = new error_code();
        try {
            // Hashing reads every file under the source's parent folder from disk, so its running
            // time grows with the amount of data.
            libtorrent.set_piece_hashes_ex(newTorrent, file.getParentFile().getAbsolutePath(), listener, ec);
            // A read error or a cancel reported through ec leaves the hashes incomplete.
            if (ec.value() != 0) {
                throw new IllegalStateException(ec.message());
            }
        } catch (Exception e) {
            // Any hashing failure only cancels the notification; no toast or callback follows.
            notificationManager.cancel(torrentGenerationNotificationId);
            return;
        }
        try {
            // The same encode, decode and torrent_info round trip as in applyTorrentEdits yields
            // the info hash.
            byte[] newTorrentData = Vectors.byte_vector2bytes(newTorrent.generate().bencode());
            byte_vector bencoded = Vectors.bytes2byte_vector(newTorrentData);
            bdecode_node tNode = new bdecode_node();
            error_code ec2 = new error_code();
            if (bdecode_node.bdecode(bencoded, tNode, ec2) != 0) {
                String createString = "Can't decode data: ";
                throw new IllegalArgumentException(createString.concat(String.valueOf(ec2.message())));
            }
            ec2.clear();
            torrent_info newTorrentInfo = new torrent_info(tNode, ec2);
            bencoded.clear();
            if (ec2.value() != 0) {
                String createString2 = "Can't decode data: ";
                throw new IllegalArgumentException(createString2.concat(String.valueOf(ec2.message())));
            }
            String infoHash = newTorrentInfo.info_hash().to_hex();
            StringBuilder tfp = new StringBuilder();
            tfp.append(torrentCreateTask.outer.settings.getCacheFolderPath());
            tfp.append("/torrents/");
            String torrentsFolderPath = tfp.toString();
            // A torrent saved to the cache is stored as <cache>/torrents/<hash>.torrent. Otherwise
            // it is written as <savePath>/<shortTName>.torrent and registered in torrentCacheInfos
            // with that path and no resume data.
            if (param.isSaveToCache()) {
                File torrentFile = new File(torrentsFolderPath + infoHash + ".torrent");
                try (FileOutputStream fos = new FileOutputStream(torrentFile)) {
                    fos.write(newTorrentData);
                    fos.flush();
                }
            } else {
                String torrentFilePath = param.getSavePath() + '/' + shortTName + ".torrent";
                File torrentFile2 = new File(torrentFilePath);
                try (FileOutputStream fos2 = new FileOutputStream(torrentFile2)) {
                    fos2.write(newTorrentData);
                    fos2.flush();
                }
                synchronized (torrentCreateTask.outer.torrentCacheInfos) {
                    torrentCreateTask.outer.torrentCacheInfos.add(new TorrentCacheInfo(infoHash, torrentFilePath, null));
                }
            }
            if (param.isStartDistribution()) {
                if (!torrentCreateTask.outer.sessionStarted) {
                    torrentCreateTask.outer.startSession();
                }
                // Seeding needs the cache copy, so it is written now when the torrent was saved
                // elsewhere; an existing file is left untouched.
                File torrentFile3 = new File(torrentsFolderPath + infoHash + ".torrent");
                if (!torrentFile3.exists()) {
                    try (FileOutputStream fos3 = new FileOutputStream(torrentFile3)) {
                        fos3.write(newTorrentData);
                        fos3.flush();
                    }
                }
                // A torrent with the same hash that is already in the session is removed, so it
                // comes back in seed mode with the new metadata.
                torrent_handle th = torrentCreateTask.outer.session.find_torrent(newTorrentInfo.info_hash());
                if (th != null && th.is_valid()) {
                    torrentCreateTask.outer.session.remove_torrent(th);
                }
                add_torrent_params atps = add_torrent_params.create_instance();
                atps.setFlags(TorrentFlags.SEED_MODE.or_(TorrentFlags.AUTO_MANAGED));
                // The save path is the source's parent folder, the same base used for hashing, so
                // the session finds the files under their relative paths.
                atps.setSave_path(param.getPath().substring(0, param.getPath().lastIndexOf("/")));
                atps.set_ti(newTorrentInfo);
                error_code ec3 = new error_code();
                // If startSession did not bring up a session, the torrent is not added, but
                // publishing still runs.
                if (torrentCreateTask.outer.sessionStarted && torrentCreateTask.outer.session != null) {
                    torrentCreateTask.outer.session.add_torrent(atps, ec3);
                }
                if (param.isPublishEditableTorrents()) {
                    torrentCreateTask.outer.editableTorrents.get(param.getEditableTorrentNum()).setContent(infoHash);
                    torrentCreateTask.outer.prefsEditor = torrentCreateTask.outer.prefs.edit();
                    torrentCreateTask.outer.prefsEditor.putString("editable_torrents", GeneralUtils.serializeToBase64(torrentCreateTask.outer.editableTorrents));
                    torrentCreateTask.outer.prefsEditor.commit();
                }
            }
            // The playlist is built as in applyTorrentEdits, here reading paths and sizes through
            // files().
            if (param.isGeneratePlaylist() && param.getPlaylistName().length() > 0) {
                StringBuilder plp2 = new StringBuilder();
                plp2.append(torrentCreateTask.outer.settings.getCacheFolderPath());
                plp2.append("/playlists/");
                plp2.append(param.getPlaylistName());
                File playlistFile2 = new File(plp2.toString());
                try (FileOutputStream fos4 = new FileOutputStream(playlistFile2)) {
                    fos4.write("#EXTM3U\r\n".getBytes());
                    int count = newTorrentInfo.num_files();
                    for (int i2 = 0; i2 < count; i2++) {
                        StringBuilder sb = new StringBuilder();
                        String line2 = newTorrentInfo.files().file_path(i2);
                        if (!line2.contains("/.pad")) {
                            String extension = line2.substring(line2.lastIndexOf(".") + 1);
                            if (MediaTypes.VIDEO_EXTENSIONS.contains(extension) || MediaTypes.AUDIO_EXTENSIONS.contains(extension)) {
                                sb.append("#EXTINF:0,").append(line2).append("\r\n");
                                sb.append("https://torrent/");
                                sb.append(GeneralUtils.serializeToBase64(new TorrentFile(line2, infoHash, i2, newTorrentInfo.files().file_size(i2))));
                                sb.append("/").append(line2).append("\r\n");
                                fos4.write(sb.toString().getBytes());
                            }
                        }
                    }
                    fos4.flush();
                } catch (Exception e2) {
                    if (e2.getMessage() != null) {
                        Toast.makeText(torrentCreateTask.outer.getActivity(), e2.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            // The notification is cancelled with the same offset id on success, on a later
            // exception and on a hashing failure.
            notificationManager.cancel(torrentGenerationNotificationId);
            torrentCreateTask.outer.handler.post(new TaskRunnable(torrentCreateTask));
        } catch (Exception e3) {
            notificationManager.cancel(torrentGenerationNotificationId);
            e3.printStackTrace();
        }
    }

    /**
     * Kind 26: refreshes a seeded torrent after files are added to or removed from its folder. It
     * lists the folder and compares it with the old file list by path and size. A new torrent
     * reuses the old hashes for unchanged files and hashes only the new ones, is written over the
     * cached .torrent under the new info hash, and is seeded again. Outcomes are reported as codes
     * through HandlerUtils.postTask or ErrorToastRunnable.
     */
    private final void updateTorrentFiles() {
        String newTorrentStr;
        PlaylistCallback playlistCallback = (PlaylistCallback) this.target;
        String infoHashStr = (String) this.argument;
        // The argument is the hex info hash; it is turned into the sha1_hash the session looks
        // torrents up by.
        sha1_hash infoHash = new sha1_hash(Vectors.bytes2byte_vector(AndroidCompat.hexToBytes(infoHashStr)));
        final torrent_handle th = playlistCallback.outer.session.find_torrent(infoHash);
        if (th != null && th.is_valid()) {
            torrent_status ts = th.status();
            // The content is at <save path>/<name>: a single file for a one-file torrent, a folder
            // otherwise.
            String torrentPath = ts.getSave_path() + "/" + ts.getName();
            final File torrentFileDir = new File(torrentPath);
            if (!torrentFileDir.exists()) {
                // Code 2 is posted when the content path is missing on disk.
                HandlerUtils.postTask(playlistCallback, 2, playlistCallback.outer.handler);
                return;
            }
            // A file stands alone and a folder is listed one level deep; the listing only checks
            // that there is something to scan. listFiles returns null on an I/O error.
            File[] rootFolderArray = torrentFileDir.isFile() ? new File[]{torrentFileDir} : torrentFileDir.listFiles();
            if (rootFolderArray != null && rootFolderArray.length > 0) {
                final torrent_info oldTorrentInfo = th.torrent_file_ptr();
                NotificationManager notificationManager = (NotificationManager) playlistCallback.outer.requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(playlistCallback.outer.requireActivity(), "777");
                RemoteViews contentView = new RemoteViews(playlistCallback.outer.getActivity().getPackageName(), R.layout.notification_update_torrent);
                contentView.setTextViewText(R.id.tvTitle, oldTorrentInfo.name());
                contentView.setProgressBar(R.id.progressBar, 100, 0, false);
                Intent intent = new Intent(playlistCallback.outer.requireActivity(), Notifications.class);
                intent.setAction("ML_STOP_TORRENT_UPDATE");
                int numNotif = PlayerFragment.nextNotificationId(playlistCallback.outer);
                intent.putExtra("numNotif", numNotif);
                contentView.setOnClickPendingIntent(R.id.ivExit, PendingIntent.getService(playlistCallback.outer.requireActivity(), numNotif, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                notificationBuilder.setSmallIcon(R.drawable.torrent_generate);
                Notification updateTorrentNotification = notificationBuilder.build();
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                updateTorrentNotification.contentView = contentView;
                // Uses the same notification layout and id offset as createTorrentFile, with the
                // ML_STOP_TORRENT_UPDATE action.
                int torrentUpdateNotificationId = numNotif + 2;
                notificationManager.notify(torrentUpdateNotificationId, updateTorrentNotification);
                file_storage oldFiles = oldTorrentInfo.orig_files();
                int oldFilesCount = oldFiles.num_files();
                // Only torrents whose files are padded to piece boundaries can be updated
                if (!oldFiles.file_path(oldFilesCount - 1).contains("/.pad")) {
                    notificationManager.cancel(torrentUpdateNotificationId);
                    HandlerUtils.postTask(playlistCallback, 7, playlistCallback.outer.handler);
                    return;
                }
                contentView.setTextViewText(R.id.tvStatus, playlistCallback.outer.getString(R.string.file_scanning));
                updateTorrentNotification.contentView = contentView;
                notificationManager.notify(torrentUpdateNotificationId, updateTorrentNotification);
                file_storage rootFolderFiles = new file_storage();
                try {
                    // The folder is listed again through add_files, so new paths are relative to
                    // the same base as the old torrent's paths; a failure here posts code 0.
                    libtorrent.add_files(rootFolderFiles, ts.getSave_path() + "/" + ts.getName(), create_torrent.optimize_alignment);
                } catch (Exception e6) {
                    notificationManager.cancel(torrentUpdateNotificationId);
                    HandlerUtils.postTask(playlistCallback, 0, playlistCallback.outer.handler);
                    return;
                }
                List<Integer> removedFiles = new ArrayList<>();
                int rootFolderFilesCount = rootFolderFiles.num_files();
                // Removed files are old non-pad entries with no new entry of the same path and
                // size. A file whose size changed therefore counts as both removed and added.
                for (int i = 0; i < oldFilesCount; i++) {
                    String path = oldFiles.file_path(i);
                    if (!path.contains("/.pad")) {
                        boolean oldFileExists = false;
                        int j = 0;
                        while (true) {
                            if (j < rootFolderFilesCount) {
                                if (!path.equals(rootFolderFiles.file_path(j)) || oldFiles.file_size(i) != rootFolderFiles.file_size(j)) {
                                    j++;
                                } else {
                                    oldFileExists = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (!oldFileExists) {
                            removedFiles.add(Integer.valueOf(i));
                        }
                    }
                }
                List<Integer> addedFiles = new ArrayList<>();
                // Added files are new entries with no old non-pad entry of equal path and size.
                // Both scans compare every pair, so their cost is the product of the two file
                // counts.
                for (int i2 = 0; i2 < rootFolderFilesCount; i2++) {
                    boolean newFileExists = false;
                    int j2 = 0;
                    while (true) {
                        if (j2 >= oldFilesCount) {
                            break;
                        }
                        String path2 = oldFiles.file_path(j2);
                        if (!path2.contains("/.pad") && path2.equals(rootFolderFiles.file_path(i2)) && oldFiles.file_size(j2) == rootFolderFiles.file_size(i2)) {
                            newFileExists = true;
                            break;
                        }
                        j2++;
                    }
                    if (!newFileExists) {
                        addedFiles.add(Integer.valueOf(i2));
                    }
                }
                // When nothing changed, the torrent is re-added unchanged in seed mode, the
                // notification is cancelled and code 6 is posted.
                if (removedFiles.isEmpty() && addedFiles.isEmpty()) {
                    playlistCallback.outer.session.remove_torrent(th);
                    add_torrent_params params = add_torrent_params.create_instance();
                    params.set_ti(oldTorrentInfo);
                    params.setSave_path(ts.getSave_path());
                    params.setFlags(TorrentFlags.SEED_MODE.or_(TorrentFlags.AUTO_MANAGED));
                    error_code ec = new error_code();
                    playlistCallback.outer.session.add_torrent(params, ec);
                    notificationManager.cancel(torrentUpdateNotificationId);
                    HandlerUtils.postTask(playlistCallback, 6, playlistCallback.outer.handler);
                    return;
                }
                contentView.setTextViewText(R.id.tvStatus, playlistCallback.outer.getString(R.string.creating_new_torrent_file));
                updateTorrentNotification.contentView = contentView;
                notificationManager.notify(torrentUpdateNotificationId, updateTorrentNotification);
                // The old piece length is kept so the reused hashes cover the same byte ranges. It
                // is held as a float for the divisions below, whose results are truncated by the
                // int casts.
                float pieceLength = oldFiles.piece_length();
                int pieceSize = (int) pieceLength;
                create_torrent newTorrent = new create_torrent(rootFolderFiles, pieceSize, 0, create_torrent.optimize_alignment.or_(create_torrent.mutable_torrent_support), -1);
                newTorrent.set_priv(oldTorrentInfo.priv());
                newTorrent.set_creator(oldTorrentInfo.creator());
                newTorrent.set_comment(oldTorrentInfo.comment());
                // Trackers keep their tiers. Web seeds, collections, the private flag, the creator
                // and the comment are copied from the old metadata.
                announce_entry_vector trackers = oldTorrentInfo.trackers();
                long l = trackers.size();
                for (int i3 = 0; i3 < l; i3++) {
                    announce_entry entry = trackers.get(i3);
                    newTorrent.add_tracker(Vectors.byte_vector2string(entry.get_url(), "UTF-8"), entry.getTier());
                }
                web_seed_entry_vector webSeeds = oldTorrentInfo.web_seeds();
                long l2 = webSeeds.size();
                for (int i4 = 0; i4 < l2; i4++) {
                    web_seed_entry seed = webSeeds.get(i4);
                    newTorrent.add_url_seed(seed.getUrl());
                }
                string_vector sites = oldTorrentInfo.collections();
                long l3 = sites.size();
                for (int i5 = 0; i5 < l3; i5++) {
                    newTorrent.add_collection(sites.get(i5));
                }
                // Applies the same limit on similar torrents as applyTorrentEdits: up to 19
                // inherited hashes plus the old info hash.
                if (playlistCallback.outer.settings.isAddSimilarTorrents()) {
                    sha1_hash_vector simTor = oldTorrentInfo.similar_torrents();
                    int simTorCount = Math.min(19, (int) simTor.size());
                    for (int i6 = 0; i6 < simTorCount; i6++) {
                        newTorrent.add_similar_torrent(simTor.get(i6));
                    }
                    newTorrent.add_similar_torrent(oldTorrentInfo.info_hash());
                }
                // Reuse the hashes of unchanged files; hash only the files that are new
                int pieceIndex = 0;
                // pieceIndex is the next piece of the new torrent to fill. Each non-pad file, in
                // rootFolderFiles order, appends either its old hashes or freshly computed ones,
                // so that order fixes the piece numbering.
                for (int i7 = 0; i7 < rootFolderFiles.num_files(); i7++) {
                    String path3 = rootFolderFiles.file_path(i7);
                    if (!path3.contains("/.pad")) {
                        long size = rootFolderFiles.file_size(i7);
                        boolean found = false;
                        for (int j3 = 0; j3 < oldFilesCount; j3++) {
                            String oldFilePath = oldFiles.file_path(j3);
                            if (oldFilePath.contains("/.pad")) {
                                continue;
                            }
                            long oldFileSize = oldFiles.file_size(j3);
                            if (!path3.equals(oldFilePath) || size != oldFileSize) {
                                continue;
                            }
                            // An unchanged file copies its whole pieces by offset. With
                            // pieceLength 16384, offset 32768 and size 40000, startPiece is 2 and
                            // endPiece is 2 + 2 = 4, so old pieces 2 and 3 are copied; the partial
                            // last piece comes from the pad entry that follows.
                            int startPiece = (int) (oldFiles.file_offset(j3) / pieceLength);
                            int endPiece = ((int) (oldFileSize / pieceLength)) + startPiece;
                            int k = startPiece;
                            while (k < endPiece) {
                                newTorrent.set_hash(pieceIndex, oldTorrentInfo.hash_for_piece(k));
                                k++;
                                pieceIndex++;
                            }
                            int j4 = j3 + 1;
                            if (j4 < oldFilesCount && oldFiles.file_path(j4).contains("/.pad")) {
                                // The pad after the file closes its last piece. Continuing the
                                // example, the pad starts at 72768 with size 9152, so startPiece2
                                // is 4 and endPiece2 is 4 + 0 = 4, raised to 5, which copies old
                                // piece 4: the file's tail plus its padding.
                                int startPiece2 = (int) (oldFiles.file_offset(j4) / pieceLength);
                                int endPiece2 = ((int) (oldFiles.file_size(j4) / pieceLength)) + startPiece2;
                                if (startPiece2 == endPiece2) {
                                    endPiece2++;
                                }
                                for (int k2 = startPiece2; k2 < endPiece2; k2++) {
                                    newTorrent.set_hash(pieceIndex, oldTorrentInfo.hash_for_piece(k2));
                                    pieceIndex++;
                                }
                            }
                            found = true;
                            break;
                        }
                        if (!found) {
                            String fileFullPath = ts.getSave_path() + "/" + path3;
                            File newFile = new File(fileFullPath);
                            // Empty new files add no pieces. A non-empty new file is hashed alone
                            // as a one-file torrent with the same piece size, and its hashes are
                            // appended starting at pieceIndex.
                            if (newFile.length() > 0) {
                                file_storage fs = new file_storage();
                                create_flags_t optimizeAlignmentFlag = create_torrent.optimize_alignment;
                                libtorrent.add_files(fs, fileFullPath, optimizeAlignmentFlag);
                                create_torrent ct = new create_torrent(fs, pieceSize, 0, optimizeAlignmentFlag.or_(create_torrent.mutable_torrent_support), -1);
                                int filePiecesCount = ct.num_pieces();
                                error_code ec2 = new error_code();
                                PieceHashListener hashListener = new PieceHashListener(playlistCallback, numNotif, notificationManager);
                                try {
                                    // The base folder is the new file's parent, matching add_files
                                    // on the single file path; the listener gets numNotif and the
                                    // manager.
                                    libtorrent.set_piece_hashes_ex(ct, newFile.getParentFile().getAbsolutePath(), hashListener, ec2);
                                } catch (Exception e2) {
                                    if (e2.getMessage() != null) {
                                        // Errors in this stage post ErrorToastRunnable with code
                                        // 0, decode failures code 1 and final generation failures
                                        // code 2; each one cancels the notification and ends the
                                        // task.
                                        playlistCallback.outer.handler.post(new ErrorToastRunnable(playlistCallback, e2, 0));
                                    }
                                    notificationManager.cancel(torrentUpdateNotificationId);
                                    return;
                                }
                                torrent_info ti;
                                try {
                                    // A round trip through bdecode reads the fresh hashes back as
                                    // a torrent_info, so hash_for_piece can copy them.
                                    byte_vector bencoded = Vectors.bytes2byte_vector(Vectors.byte_vector2bytes(ct.generate().bencode()));
                                    bdecode_node tNode2 = new bdecode_node();
                                    error_code ec3 = new error_code();
                                    if (bdecode_node.bdecode(bencoded, tNode2, ec3) != 0) {
                                        throw new IllegalArgumentException("Can't decode data: " + ec3.message());
                                    }
                                    ec3.clear();
                                    ti = new torrent_info(tNode2, ec3);
                                    bencoded.clear();
                                    if (ec3.value() != 0) {
                                        throw new IllegalArgumentException("Can't decode data: " + ec3.message());
                                    }
                                } catch (Exception e) {
                                    if (e.getMessage() != null) {
                                        playlistCallback.outer.handler.post(new ErrorToastRunnable(playlistCallback, e, 1));
                                    }
                                    notificationManager.cancel(torrentUpdateNotificationId);
                                    return;
                                }
                                for (int j5 = 0; j5 < filePiecesCount; j5++) {
                                    newTorrent.set_hash(pieceIndex, ti.hash_for_piece(j5));
                                    pieceIndex++;
                                }
                            }
                        }
                    }
                }
                byte[] newTorrentData;
                try {
                    newTorrentData = Vectors.byte_vector2bytes(newTorrent.generate().bencode());
                } catch (Exception e5) {
                    if (e5.getMessage() != null) {
                        playlistCallback.outer.handler.post(new ErrorToastRunnable(playlistCallback, e5, 2));
                    }
                    notificationManager.cancel(torrentUpdateNotificationId);
                    return;
                }
                byte_vector bencoded2 = Vectors.bytes2byte_vector(newTorrentData);
                bdecode_node tNode3 = new bdecode_node();
                error_code ec4 = new error_code();
                // A decode failure here throws IllegalArgumentException out of run(), instead of
                // posting a code.
                if (bdecode_node.bdecode(bencoded2, tNode3, ec4) != 0) {
                    throw new IllegalArgumentException("Can't decode data: " + ec4.message());
                }
                ec4.clear();
                torrent_info newTorrentInfo = new torrent_info(tNode3, ec4);
                bencoded2.clear();
                if (ec4.value() != 0) {
                    throw new IllegalArgumentException("Can't decode data: " + ec4.message());
                }
                // The new data first overwrites the cache file named by the old hash; a write
                // failure cancels the notification and posts code 3.
                File torrentFile = new File(playlistCallback.outer.settings.getCacheFolderPath() + "/torrents/" + infoHashStr + ".torrent");
                try (FileOutputStream fosit = new FileOutputStream(torrentFile, false)) {
                    fosit.write(newTorrentData);
                    fosit.flush();
                } catch (Exception e4) {
                    notificationManager.cancel(torrentUpdateNotificationId);
                    HandlerUtils.postTask(playlistCallback, 3, playlistCallback.outer.handler);
                    return;
                }
                newTorrentStr = newTorrentInfo.info_hash().to_hex();
                File torrentNewFile = new File(playlistCallback.outer.settings.getCacheFolderPath() + "/torrents/" + newTorrentStr + ".torrent");
                // Only a successful rename to <new hash>.torrent moves the cache entry, the
                // session and the editable torrents to the new hash and posts code 4. A failed
                // rename posts code 5 and leaves the old torrent seeding.
                if (torrentFile.renameTo(torrentNewFile)) {
                    synchronized (playlistCallback.outer.torrentCacheInfos) {
                        for (TorrentCacheInfo tci : playlistCallback.outer.torrentCacheInfos) {
                            // Only the first entry with the old hash is updated. Its external
                            // copy, if it has one, is overwritten, and errors in that write are
                            // ignored.
                            if (!infoHashStr.equals(tci.getInfoHash())) {
                                continue;
                            }
                            tci.setInfoHash(newTorrentStr);
                            if (tci.getTorrentFilePath() != null) {
                                File savePathFile = new File(tci.getTorrentFilePath());
                                try (FileOutputStream fosop = new FileOutputStream(savePathFile, false)) {
                                    fosop.write(newTorrentData);
                                    fosop.flush();
                                } catch (Exception e3) {
                                }
                            }
                            break;
                        }
                    }
                    // The old handle is removed before the new torrent is added in seed mode at
                    // the same save path.
                    playlistCallback.outer.session.remove_torrent(th);
                    add_torrent_params params2 = add_torrent_params.create_instance();
                    params2.set_ti(newTorrentInfo);
                    params2.setSave_path(ts.getSave_path());
                    params2.setFlags(TorrentFlags.SEED_MODE.or_(TorrentFlags.AUTO_MANAGED));
                    error_code ec5 = new error_code();
                    playlistCallback.outer.session.add_torrent(params2, ec5);
                    // Every editable-torrent slot that holds the old hash is switched to the new
                    // one, and the list is saved after each change.
                    if (playlistCallback.outer.settings.isUseEditableTorrents()) {
                        int i8 = 0;
                        while (i8 < playlistCallback.outer.editableTorrents.size()) {
                            if (playlistCallback.outer.editableTorrents.get(i8).getContent().equals(infoHashStr)) {
                                playlistCallback.outer.editableTorrents.get(i8).setContent(newTorrentStr);
                                playlistCallback.outer.prefsEditor = playlistCallback.outer.prefs.edit();
                                playlistCallback.outer.prefsEditor.putString("editable_torrents", GeneralUtils.serializeToBase64(playlistCallback.outer.editableTorrents));
                                playlistCallback.outer.prefsEditor.commit();
                            }
                            i8++;
                        }
                    }
                    notificationManager.cancel(torrentUpdateNotificationId);
                    HandlerUtils.postTask(playlistCallback, 4, playlistCallback.outer.handler);
                    return;
                }
                notificationManager.cancel(torrentUpdateNotificationId);
                HandlerUtils.postTask(playlistCallback, 5, playlistCallback.outer.handler);
                return;
            }
            // Reached when the folder listing is null or empty.
            HandlerUtils.postTask(playlistCallback, 8, playlistCallback.outer.handler);
            return;
        }
        // Reached when the session has no valid handle for the hash.
        HandlerUtils.postTask(playlistCallback, 1, playlistCallback.outer.handler);
    }

    // Runs the work selected by kind on the captured target and argument
    @Override // java.lang.Runnable
    public final void run() {
        // Each case returns after its work; kind 29, the only kind with no case label, is handled
        // by default.
        switch (this.kind) {
            case 0:
                // datatransport's JobInfoSchedulerService (not served) is a JobService.
                ((JobService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
            case 1: {
                // ExoPlayerImpl and its PlaybackInfoUpdate are not public: the update is the
                // player's new timeline, handed to the listener as a source update.
                Player exoPlayerImpl = (Player) this.target;
                Player.Listener playbackInfoUpdate = (Player.Listener) this.argument;
                Timeline newTimeline = exoPlayerImpl.getCurrentTimeline();
                playbackInfoUpdate.onTimelineChanged(newTimeline, Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
                return;
            }
            case 2: {
                PlayerMessage message = (PlayerMessage) this.argument;
                ExoPlayer exoPlayerImplInternal2 = (ExoPlayer) this.target;
                // The result of getClass() is discarded: the call only throws NullPointerException
                // when the target is null; the player is not used otherwise.
                exoPlayerImplInternal2.getClass();
                try {
                    // ExoPlayerImplInternal is not public: its delivery step, on the message's thread.
                    if (!message.isCanceled()) {
                        try {
                            // markAsProcessed(true) is in finally so that whoever waits for
                            // delivery is released even when handleMessage throws.
                            message.getTarget().handleMessage(message.getType(), message.getPayload());
                        } finally {
                            message.markAsProcessed(true);
                        }
                    }
                    return;
                } catch (ExoPlaybackException e) {
                    // A playback error from the target is logged and rethrown unchecked, since
                    // run() cannot throw checked exceptions.
                    com.google.android.exoplayer2.util.Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            }
            case 3: {
                AudioRendererEventListener sink = (AudioRendererEventListener) this.target;
                // Passes the released audio decoder's name to the listener.
                sink.onAudioDecoderReleased((String) this.argument);
                return;
            }
            case 4: {
                DrmSessionManager defaultDrmSessionManager = (DrmSessionManager) this.target;
                Format request = (Format) this.argument;
                // The manager's PreacquiredSessionReference is not public: the manager pre-acquires
                // the session for the format and keeps the reference until it is released.
                defaultDrmSessionManager.preacquireSession(null, request);
                return;
            }
            case 5: {
                // ExoPlayer's AsynchronousMediaCodecCallback is not public: the target holds its
                // pending flush count and the sink that is told the flush is done (null) or failed;
                // a shut-down callback has no sink.
                Map.Entry<AtomicLong, Consumer<Exception>> codecStarter = (Map.Entry<AtomicLong, Consumer<Exception>>) this.target;
                MediaCodec mediaCodec = (MediaCodec) this.argument;
                // Locking the entry makes the decrement and its callbacks one step per task. With
                // a count of 2, the first task makes it 1 and does nothing; the second makes it 0,
                // reports success with null and starts the codec. A count below zero is reported
                // as IllegalStateException, and a null sink skips all of this.
                synchronized (codecStarter) {
                    if (codecStarter.getValue() != null) {
                        long j = codecStarter.getKey().decrementAndGet();
                        if (j <= 0) {
                            if (j < 0) {
                                codecStarter.getValue().accept(new IllegalStateException());
                            } else {
                                codecStarter.getValue().accept(null);
                                if (mediaCodec != null) {
                                    try {
                                        // Start failures go to the same sink: an
                                        // IllegalStateException as is, anything else wrapped in
                                        // one.
                                        mediaCodec.start();
                                    } catch (IllegalStateException e2) {
                                        codecStarter.getValue().accept(e2);
                                    } catch (Exception e3) {
                                        codecStarter.getValue().accept(new IllegalStateException(e3));
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 6: {
                // ProgressiveMediaPeriod is not public: the seek map's duration and seekability go
                // to its source, which refreshes the timeline (an unknown duration is live).
                ProgressiveMediaSource mediaPeriod = (ProgressiveMediaSource) this.target;
                SeekMap seekMap = (SeekMap) this.argument;
                mediaPeriod.onSourceInfoRefreshed(seekMap.getDurationUs(), seekMap.isSeekable(), seekMap.getDurationUs() == -9223372036854775807L);
                return;
            }
            case 7: {
                HlsPlaylistTracker loader = (HlsPlaylistTracker) this.target;
                Uri playlistUrl = (Uri) this.argument;
                // Asks the tracker to reload the media playlist at the given URI.
                loader.refreshPlaylist(playlistUrl);
                return;
            }
            case 8: {
                NetworkTypeObserver tracker = (NetworkTypeObserver) this.target;
                NetworkTypeObserver.Listener listener = (NetworkTypeObserver.Listener) this.argument;
                int position;
                // The network type is read when the task runs, not when it was posted, and handed
                // to the listener.
                position = tracker.getNetworkType();
                listener.onNetworkTypeChanged(position);
                return;
            }
            case 9: {
                // The video listener is reached by three kinds: 9 passes decoder counters when
                // video is enabled, 10 the name of the released decoder, and 11 a codec error.
                VideoRendererEventListener textRenderer = (VideoRendererEventListener) this.target;
                textRenderer.onVideoEnabled((DecoderCounters) this.argument);
                return;
            }
            case 10: {
                VideoRendererEventListener textRenderer2 = (VideoRendererEventListener) this.target;
                textRenderer2.onVideoDecoderReleased((String) this.argument);
                return;
            }
            case 11: {
                VideoRendererEventListener textRenderer3 = (VideoRendererEventListener) this.target;
                textRenderer3.onVideoCodecError((Exception) this.argument);
                return;
            }
            case 12: {
                // Firebase components are not served: the target holds the listener that waits for
                // the one provider, and is emptied when it is handed over.
                AtomicReference<Callbacks.Listener> provider = (AtomicReference<Callbacks.Listener>) this.target;
                Supplier callback = (Supplier) this.argument;
                // The check before the lock makes a second hand-over fail with
                // IllegalStateException. getAndSet under the lock empties the reference, so the
                // listener is called once.
                if (provider.get() == null) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Callbacks.Listener oldListener;
                synchronized (provider) {
                    oldListener = provider.getAndSet(null);
                }
                oldListener.onResult(callback);
                return;
            }
            case 13: {
                // The target holds the pending providers and the results (null until they are read).
                Map.Entry<Collection, Collection> collector = (Map.Entry<Collection, Collection>) this.target;
                Supplier callback2 = (Supplier) this.argument;
                synchronized (collector) {
                    // Under the lock: before results exist, the supplier is queued unevaluated;
                    // after, it is evaluated here and its value is added to the results.
                    if (collector.getValue() == null) {
                        collector.getKey().add(callback2);
                    } else {
                        collector.getValue().add(callback2.get());
                    }
                }
                return;
            }
            case 14: {
                Map.Entry entry = (Map.Entry) this.target;
                // Only the entry's key, a Consumer, is used, and it receives the event; the
                // entry's value is ignored.
                EventObject event = (EventObject) this.argument;
                ((Consumer) entry.getKey()).accept(event);
                return;
            }
            case 15: {
                SnowFlakeAnimationListener listener2 = (SnowFlakeAnimationListener) this.target;
                ImageView view = (ImageView) this.argument;
                // Removes the finished snowflake image from its parent layout.
                listener2.layout.removeView(view);
                return;
            }
            case 16: {
                VlcPlayer vlcPlayer = (VlcPlayer) this.target;
                Media media = (Media) this.argument;
                // The player view is shown before play(). When subtitles are enabled, their
                // surface is shown and placed in the media overlay layer so it draws above the
                // video surface.
                vlcPlayer.setVisibility(View.VISIBLE);
                if (vlcPlayer.subtitlesEnabled) {
                    vlcPlayer.subtitlesView.setVisibility(View.VISIBLE);
                    vlcPlayer.subtitlesView.setZOrderMediaOverlay(true);
                    vlcPlayer.subtitlesView.getHolder().setFormat(-3);
                }
                vlcPlayer.mediaPlayer.play(media);
                return;
            }
            case 17: {
                BlockListDialog dialog = (BlockListDialog) this.target;
                androidx.appcompat.app.AlertDialog progressDialog = (androidx.appcompat.app.AlertDialog) this.argument;
                dialog.getClass();
                // Does network I/O inline; every report to the UI goes through a Handler on the
                // main looper.
                File dir = new File(dialog.blockListsDir);
                if (dir.exists() || dir.mkdirs()) {
                    HttpURLConnection connection = null;
                    // For each country flag: expanded and not selected downloads its zip; expanded
                    // and selected is left alone; not expanded deletes the local zip.
                    for (NamedFlag nf : dialog.countries) {
                        if (nf.expanded) {
                            if (!nf.selected) {
                                boolean failed = true;
                                try {
                                    // The list site comes from the "blocklist_site" system
                                    // property, with a built-in default. The query asks for the
                                    // list named by nf.value, in p2p format, zipped.
                                    connection = (HttpURLConnection) new URL(System.getProperty("blocklist_site", "http://list.iblocklist.com/") + "?list=" + nf.value + "&fileformat=p2p&archiveformat=zip").openConnection();
                                    connection.setReadTimeout(25000);
                                    connection.setConnectTimeout(25000);
                                    connection.setRequestMethod("GET");
                                    connection.connect();
                                    // A 200 response streams the body in 128 KiB chunks to
                                    // <blockListsDir><value>.zip, overwriting any old file, so
                                    // blockListsDir must end with a separator. Any other status
                                    // posts error code 0 and still counts as not failed.
                                    if (connection.getResponseCode() == 200) {
                                        InputStream input = connection.getInputStream();
                                        FileOutputStream fos = new FileOutputStream(new File(dialog.blockListsDir + nf.value + ".zip"), false);
                                        byte[] buffer = new byte[131072];
                                        while (true) {
                                            int read = input.read(buffer);
                                            if (read == -1) {
                                                break;
                                            }
                                            fos.write(buffer, 0, read);
                                        }
                                        fos.close();
                                        input.close();
                                    } else {
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new DownloadErrorRunnable(dialog, nf, 0));
                                    }
                                    failed = false;
                                } catch (Exception e4) {
                                }
                                // An exception posts error code 1, but only while the fetch thread
                                // is set and not interrupted, so a cancelled fetch reports
                                // nothing.
                                if (failed) {
                                    Thread fetchThread = dialog.fetchThread;
                                    if (fetchThread != null && !fetchThread.isInterrupted()) {
                                        Handler handler2 = new Handler(Looper.getMainLooper());
                                        handler2.post(new DownloadErrorRunnable(dialog, nf, 1));
                                    }
                                }
                            }
                        } else {
                            new File(dialog.blockListsDir + nf.value + ".zip").delete();
                        }
                        // A null fetchThread stops the loop after the current flag.
                        if (dialog.fetchThread == null) {
                            break;
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // After the loop, the states are reloaded, the progress dialog is dismissed
                    // and UiUpdateRunnable is posted with 1. A folder that cannot be created posts
                    // 0 instead.
                    dialog.loadBlockListStates();
                    progressDialog.dismiss();
                    Handler handler3 = new Handler(Looper.getMainLooper());
                    handler3.post(new UiUpdateRunnable(dialog, 1));
                    return;
                }
                Handler handler4 = new Handler(Looper.getMainLooper());
                handler4.post(new UiUpdateRunnable(dialog, 0));
                return;
            }
            case 18: {
                ContentDialogTask task2 = (ContentDialogTask) this.target;
                Object response = this.argument;
                // Both outcomes re-enable the buttons and hide the progress bar. A non-null
                // response must be a CharSequence and is shown in a selectable text dialog; null
                // gives a failure toast.
                task2.outer.positiveButton.setEnabled(true);
                task2.outer.negativeButton.setEnabled(true);
                task2.outer.progressBar.setVisibility(View.GONE);
                if (response != null) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(task2.outer.getActivity(), R.style.Theme_AppCompat_Dialog);
                    builder.setTitle(task2.outer.getResources().getString(R.string.content));
                    TextView textView = new TextView(task2.outer.getActivity());
                    textView.setText((CharSequence) response);
                    textView.setTextIsSelectable(true);
                    textView.setSelectAllOnFocus(true);
                    textView.setTextSize(18.0f);
                    int padding = task2.outer.getResources().getDimensionPixelOffset(R.dimen.big_margin);
                    // Padding is set on the left, top and right only.
                    textView.setPadding(padding, padding, padding, 0);
                    builder.setView(textView);
                    builder.setPositiveButton(task2.outer.getResources().getString(R.string.ok), DismissClickListener.DISMISS_7);
                    builder.show();
                    return;
                }
                Toast.makeText(task2.outer.getActivity(), R.string.failed_get_response, Toast.LENGTH_LONG).show();
                return;
            }
            case 19: {
                PlayerFragment playerFragment = (PlayerFragment) this.target;
                MagnetUrlCallback magnetUrlCallback2 = (MagnetUrlCallback) this.argument;
                HttpURLConnection connection = null;
                boolean posted = false;
                try {
                    // If decoding changes nothing, the path is taken as unencoded and encoded
                    // here, keeping ":/,?=&" literal so the scheme, host and query survive; a
                    // segment "a b.torrent" becomes "a%20b.torrent". A path that decodes
                    // differently is already encoded and used as is.
                    if (Uri.decode(playerFragment.playlistItem.getPath()).equals(playerFragment.playlistItem.getPath())) {
                        connection = (HttpURLConnection) new URL(Uri.encode(playerFragment.playlistItem.getPath(), "://,?=&")).openConnection();
                    } else {
                        connection = (HttpURLConnection) new URL(playerFragment.playlistItem.getPath()).openConnection();
                    }
                    connection.setReadTimeout(25000);
                    connection.setConnectTimeout(25000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    if (connection.getResponseCode() == 200) {
                        long contentLength = 0L;
                        try {
                            // A missing header makes parseLong throw, which leaves 0; the download
                            // then goes ahead with an initial buffer capacity of 0.
                            contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
                        } catch (NumberFormatException e6) {
                        }
                        // A body whose header length is 10,000,000 bytes or more is not downloaded
                        // and ends in the empty-buffer case.
                        if (contentLength < 10000000) {
                            InputStream in = connection.getInputStream();
                            GrowableByteBuffer buffer2 = new GrowableByteBuffer((int) contentLength);
                            byte[] data = new byte[131072];
                            while (true) {
                                int read = in.read(data);
                                if (read == -1) {
                                    break;
                                }
                                buffer2.write(data, 0, read);
                            }
                            // Kind 21 parses these bytes and opens the torrent.
                            playerFragment.handler.post(new DispatchTask(magnetUrlCallback2, buffer2));
                            posted = true;
                        }
                    }
                } catch (Exception e7) {
                }
                // A failed fetch hands on no data: case 21 then tells that the torrent can't be
                // opened and closes the waiting dialog.
                if (!posted) {
                    playerFragment.handler.post(new DispatchTask(magnetUrlCallback2, new GrowableByteBuffer(0)));
                }
                if (connection != null) {
                    connection.disconnect();
                }
                return;
            }
            case 20:
                restoreTorrents();
                return;
            case 21: {
                MagnetUrlCallback magnetUrlCallback3 = (MagnetUrlCallback) this.target;
                GrowableByteBuffer buffer3 = (GrowableByteBuffer) this.argument;
                PlayerFragment fragment = magnetUrlCallback3.activity;
                String torrentsFolder = magnetUrlCallback3.suffix;
                torrent_info torrentInfo;
                try {
                    // The empty buffer from a failed fetch fails bdecode and takes the error path.
                    byte_vector bencoded = Vectors.bytes2byte_vector(buffer3.buffer);
                    bdecode_node tNode = new bdecode_node();
                    error_code ec = new error_code();
                    if (bdecode_node.bdecode(bencoded, tNode, ec) != 0) {
                        throw new IllegalArgumentException("Can't decode data: " + ec.message());
                    }
                    ec.clear();
                    torrentInfo = new torrent_info(tNode, ec);
                    bencoded.clear();
                    if (ec.value() != 0) {
                        throw new IllegalArgumentException("Can't decode data: " + ec.message());
                    }
                    String infoHash = torrentInfo.info_hash().to_hex();
                    // suffix holds the torrents folder path and must end with a separator. The
                    // file is named <hash>.torrent and is written only if absent, from the first
                    // count bytes of the buffer.
                    File file = new File(torrentsFolder + infoHash + ".torrent");
                    if (!file.exists()) {
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(buffer3.buffer, 0, buffer3.count);
                            fos.flush();
                        }
                        // Cache trimming runs on its own thread, with the configured maximum, and
                        // only after a new file has been written.
                        if (fragment.settings.isTorrentDeleteCache()) {
                            new CacheCleaner(torrentsFolder, infoHash, fragment.settings.getTorrentMaxCache()).start();
                        }
                    }
                } catch (Exception e) {
                    // A failure shows a toast only while the fragment has an activity, but it
                    // dismisses the waiting dialog in every case.
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), R.string.error_open_torrent, Toast.LENGTH_LONG).show();
                    }
                    magnetUrlCallback3.dialog.dismiss();
                    return;
                }
                magnetUrlCallback3.dialog.dismiss();
                // On success, the info panel is shown and the torrent is opened with the playlist
                // item's path as its source.
                fragment.infoPanel.setVisibility(View.VISIBLE);
                fragment.openTorrent(torrentInfo, fragment.playlistItem.getPath());
                return;
            }
            case 22: {
                PlayerFragment playerFragment2 = (PlayerFragment) this.target;
                // The items are appended and the adapter is told to redraw; the playlist is shown
                // if it is not already visible.
                playerFragment2.playlistItems.addAll((List) this.argument);
                playerFragment2.playlistAdapter.notifyDataSetChanged();
                if (playerFragment2.playlistView.getVisibility() != View.VISIBLE) {
                    playerFragment2.showPlaylist();
                    return;
                }
                return;
            }
            case 23:
                applyTorrentEdits();
                return;
            case 24: {
                TorrentEditTask torrentEditTask = (TorrentEditTask) this.target;
                Exception e9 = (Exception) this.argument;
                // The edit error is shown briefly, and only while the fragment has an activity.
                if (torrentEditTask.outer.getActivity() != null) {
                    Toast.makeText(torrentEditTask.outer.getActivity(), e9.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
            case 25:
                createTorrentFile();
                return;
            case 26:
                updateTorrentFiles();
                return;
            case 27: {
                TorrentErrorTask torrentErrorTask = (TorrentErrorTask) this.target;
                // Shows the creation error's message for a long duration; there is no activity
                // check here.
                Toast.makeText(torrentErrorTask.outer.getActivity(), ((Exception) this.argument).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            case 28: {
                final RemoteSettingsFragment fragment = (RemoteSettingsFragment) this.target;
                Socket socket = (Socket) this.argument;
                try {
                    // Sends a type-1 RemoteMessage, then shuts down output so the peer reads end
                    // of stream. The reply is read in 300-byte chunks until end of stream, with a
                    // 2 s timeout on each read.
                    OutputStream os = socket.getOutputStream();
                    os.write(GeneralUtils.serialize(new RemoteMessage(1)));
                    os.flush();
                    socket.shutdownOutput();
                    byte[] buffer4 = new byte[300];
                    socket.setSoTimeout(2000);
                    InputStream input2 = socket.getInputStream();
                    int read5 = -1;
                    GrowableByteBuffer buffer5 = new GrowableByteBuffer(0);
                    while (!socket.isClosed() && (read5 = input2.read(buffer4)) != -1) {
                        buffer5.write(buffer4, 0, read5);
                    }
                    // A reply that does not deserialize becomes null and is ignored.
                    RemoteMessage rm = (RemoteMessage) GeneralUtils.deserializeOrDefault(buffer5.buffer, null, RemoteMessage.class, byte[].class);
                    if (rm != null && rm.getType() == 1) {
                        boolean found = false;
                        // The device name is deserialized from the reply data, with the sender's
                        // IP as fallback. A device is added only when no entry has both the same
                        // name and the same IP.
                        String ip = socket.getInetAddress().getHostAddress();
                        Iterator<RemoteDevice> it = fragment.devices.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            RemoteDevice device = it.next();
                            if (device.getName().equals(GeneralUtils.deserializeOrDefault(rm.getData(), ip, String.class)) && ip.equals(device.getIp())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            RemoteDevice newDevice = new RemoteDevice((String) GeneralUtils.deserializeOrDefault(rm.getData(), ip, String.class), ip);
                            fragment.devices.add(newDevice);
                        }
                        // TaskRunnable runs on the UI thread after any type-1 reply, even when the
                        // device was already known.
                        fragment.getActivity().runOnUiThread(new TaskRunnable(fragment));
                    }
                    socket.close();
                    return;
                } catch (Exception e10) {
                    // Any failure, including a read timeout, ends the task without a message.
                    e10.getMessage();
                    return;
                }
            }
            default: {
                ScrobbleThread scrobbleThread = (ScrobbleThread) this.target;
                // Kind 29 shows the scrobble error's message through the thread's context.
                Toast.makeText(scrobbleThread.context, ((Exception) this.argument).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Kind 18: the content dialog's follow-up; obj is the response text, or null when the request
     * failed.
     */
    public DispatchTask(ContentDialogTask contentDialogTask, Object obj) {
        this.kind = 18;
        this.target = contentDialogTask;
        this.argument = obj;
    }

    /**
     * Kind 0: reports the job as finished without rescheduling it.
     */
    public DispatchTask(JobService jobInfoSchedulerService, JobParameters jobParameters) {
        this.kind = 0;
        this.target = jobInfoSchedulerService;
        this.argument = jobParameters;
    }

    /**
     * Kind 19: downloads the .torrent at the fragment's current playlist item path, then posts
     * kind 21 with the callback.
     */
    public DispatchTask(PlayerFragment playerFragment, MagnetUrlCallback magnetUrlCallback) {
        this.kind = 19;
        this.target = playerFragment;
        this.argument = magnetUrlCallback;
    }

    /**
     * Overloads are picked by the static argument type: an ArrayList goes to kind 20, restore by
     * info hash, and any other List to kind 22, playlist items. A playlist passed as an ArrayList
     * variable would therefore start a restore.
     */
    public DispatchTask(PlayerFragment playerFragment, ArrayList arrayList) {
        this.kind = 20;
        this.target = playerFragment;
        this.argument = arrayList;
    }

    /**
     * Kind 22: appends the list to the fragment's playlist items.
     */
    public DispatchTask(PlayerFragment playerFragment, List list) {
        this.kind = 22;
        this.target = playerFragment;
        this.argument = list;
    }

    /**
     * Kind 6: passes the seek map's duration and seekability to the source.
     */
    public DispatchTask(ProgressiveMediaSource mediaPeriod, SeekMap seekMap) {
        this.kind = 6;
        this.target = mediaPeriod;
        this.argument = seekMap;
    }

    /**
     * Kind 17: syncs the blocklist zips with the dialog's flags; the progress dialog is dismissed
     * when the sync is done.
     */
    public DispatchTask(BlockListDialog blockListDialog, androidx.appcompat.app.AlertDialog progressDialog) {
        this.kind = 17;
        this.target = blockListDialog;
        this.argument = progressDialog;
    }

    /**
     * TorrentEditTask with params is kind 23, the edit itself; with an Exception, below, it is
     * kind 24, the error toast.
     */
    public DispatchTask(TorrentEditTask torrentEditTask, TorrentEditParams torrentEditParams) {
        this.kind = 23;
        this.target = torrentEditTask;
        this.argument = torrentEditParams;
    }

    public DispatchTask(TorrentEditTask torrentEditTask, Exception exception) {
        this.kind = 24;
        this.target = torrentEditTask;
        this.argument = exception;
    }

    /**
     * Kind 5: the entry's key is the pending flush count and its value the result sink, null once
     * shut down.
     */
    public DispatchTask(Map.Entry<AtomicLong, Consumer<Exception>> codecStarter, MediaCodec mediaCodec) {
        this.kind = 5;
        this.target = codecStarter;
        this.argument = mediaCodec;
    }

    /**
     * Kind 1: hands the player's current timeline to the listener.
     */
    public DispatchTask(Player exoPlayerImpl, Player.Listener playbackInfoUpdate) {
        this.kind = 1;
        this.target = exoPlayerImpl;
        this.argument = playbackInfoUpdate;
    }

    /**
     * Kind 7: refreshes the playlist at the URI.
     */
    public DispatchTask(HlsPlaylistTracker playlistLoader, Uri uri) {
        this.kind = 7;
        this.target = playlistLoader;
        this.argument = uri;
    }

    /**
     * Kind 15: removes the image view from the listener's layout.
     */
    public DispatchTask(SnowFlakeAnimationListener snowFlakeAnimationListener, ImageView imageView) {
        this.kind = 15;
        this.target = snowFlakeAnimationListener;
        this.argument = imageView;
    }

    /**
     * Kind 14: feeds the event to the Consumer held as the entry's key.
     */
    public DispatchTask(Map.Entry entry, EventObject event) {
        this.kind = 14;
        this.target = entry;
        this.argument = event;
    }

    /**
     * Kind 16: shows the VLC view and plays the media.
     */
    public DispatchTask(VlcPlayer vlcPlayer, Media media) {
        this.kind = 16;
        this.target = vlcPlayer;
        this.argument = media;
    }

    /**
     * VideoRendererEventListener overloads: String is kind 10, DecoderCounters kind 9, Exception
     * kind 11.
     */
    public DispatchTask(VideoRendererEventListener rendererHolder, String str) {
        this.kind = 10;
        this.target = rendererHolder;
        this.argument = str;
    }

    /**
     * Kind 21: the buffer may be empty after a failed fetch, which leads to the error toast.
     */
    public DispatchTask(MagnetUrlCallback magnetUrlCallback, GrowableByteBuffer growableByteBuffer) {
        this.kind = 21;
        this.target = magnetUrlCallback;
        this.argument = growableByteBuffer;
    }

    /**
     * Kind 8: reports the observer's network type to the listener when the task runs.
     */
    public DispatchTask(NetworkTypeObserver positionTracker, NetworkTypeObserver.Listener positionListener) {
        this.kind = 8;
        this.target = positionTracker;
        this.argument = positionListener;
    }

    /**
     * Kind 4: pre-acquires a DRM session for the format.
     */
    public DispatchTask(DrmSessionManager sessionReference, Format format) {
        this.kind = 4;
        this.target = sessionReference;
        this.argument = format;
    }

    /**
     * Kind 2: delivers the message to its target unless it was cancelled.
     */
    public DispatchTask(ExoPlayer exoPlayerImplInternal, PlayerMessage playerMessage) {
        this.kind = 2;
        this.target = exoPlayerImplInternal;
        this.argument = playerMessage;
    }

    public DispatchTask(VideoRendererEventListener rendererHolder, DecoderCounters subtitleBuffer) {
        this.kind = 9;
        this.target = rendererHolder;
        this.argument = subtitleBuffer;
    }

    public DispatchTask(TorrentErrorTask torrentErrorTask, Exception exception) {
        this.kind = 27;
        this.target = torrentErrorTask;
        this.argument = exception;
    }

    /**
     * Kind 28: the socket must already be connected to the peer, or the task ends in its catch.
     */
    public DispatchTask(RemoteSettingsFragment remoteSettingsFragment, Socket socket) {
        this.kind = 28;
        this.target = remoteSettingsFragment;
        this.argument = socket;
    }

    /**
     * Kind 26: str is the hex info hash of the torrent to update.
     */
    public DispatchTask(PlaylistCallback playlistCallback, String str) {
        this.kind = 26;
        this.target = playlistCallback;
        this.argument = str;
    }

    public DispatchTask(VideoRendererEventListener rendererHolder, Exception exception) {
        this.kind = 11;
        this.target = rendererHolder;
        this.argument = exception;
    }

    /**
     * Supplier overloads split on the target type: Map.Entry of collections is kind 13,
     * AtomicReference of a listener kind 12.
     */
    public DispatchTask(Map.Entry<Collection, Collection> resultCollector, Supplier callbackResult) {
        this.kind = 13;
        this.target = resultCollector;
        this.argument = callbackResult;
    }

    public DispatchTask(AtomicReference<Callbacks.Listener> resultProvider, Supplier callbackResult) {
        this.kind = 12;
        this.target = resultProvider;
        this.argument = callbackResult;
    }

    /**
     * Kind 3: passes the released audio decoder's name to the listener.
     */
    public DispatchTask(AudioRendererEventListener audioSinkHolder, String str) {
        this.kind = 3;
        this.target = audioSinkHolder;
        this.argument = str;
    }

    /**
     * Kind 25: creates a new torrent from the params.
     */
    public DispatchTask(TorrentCreateTask torrentCreateTask, TorrentCreateParams torrentCreateParams) {
        this.kind = 25;
        this.target = torrentCreateTask;
        this.argument = torrentCreateParams;
    }

    /**
     * Kind 29, handled by the default branch of run().
     */
    public DispatchTask(ScrobbleThread scrobbleThread, Exception exception) {
        this.kind = 29;
        this.target = scrobbleThread;
        this.argument = exception;
    }
}
