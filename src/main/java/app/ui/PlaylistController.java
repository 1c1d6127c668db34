/*
 * Routes callbacks from loaders, the player, a scrobble thread and the list UI into a
 * PlayerFragment, reading and changing that fragment's fields directly. Loaded listings become
 * FileEntry rows, each with a chunk-tracker index. onItemClick opens a listed entry according to
 * its kind: it plays it, adds it to the playlist, opens a torrent, or starts a remote load whose
 * result comes back through a new controller created with mode 11 or 10. onStreamInfo runs once a
 * stream reports its tracks, and applies filters, the torrent speed limit, the display mode, the
 * equalizer and the visualizer before it starts playback. The host's isLoading flag and
 * loadingCount counter are raised when a load starts and lowered by the mode 3 listing path and
 * the torrent-open paths, which hide the progress bar once the count drops below 1.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.media.library.R;
import com.media.library.mega.MegaNode;
import com.media.library.models.PlaylistItem;
import com.media.library.models.TagCache;
import com.media.library.models.TorrentCacheInfo;
import com.media.library.models.TrackPosition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

import callbacks.ItemClickListener;
import listing.ListingCallback;
import callbacks.SecretListener;
import app.model.ChunkList;
import data.FileEntry;
import app.model.HostPort;
import app.model.RemoteItem;
import download.CacheCleaner;
import app.media.MediaTypes;
import player.OnCompletionListener;
import player.OnErrorListener;
import player.OnPreparedListener;
import player.MetadataListener;
import selection.SelectionEntry;
import app.proxy.TorrentStreamer;
import app.task.FileUtils;
import app.task.MultiTask;
import app.view.ToastUtils;
import app.util.GeneralUtils;

/**
 * One listener type for many callbacks. Only the load callback onLoaded() changes behaviour with mode;
 * the other callbacks act on host directly.
 */
public final class PlaylistController implements ItemClickListener, SecretListener, ListingCallback, MetadataListener, OnErrorListener, OnCompletionListener, OnPreparedListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Fixed for the life of the instance and read only by onLoaded, so one controller always
     * handles one kind of payload; a new controller is built for each remote open.
     */
    public final int mode;
    /**
     * Fragment whose lists, settings, views and player state every callback reads and changes; the
     * controller keeps no state of its own besides this and mode.
     */
    public final PlayerFragment host;

    /**
     * The same host can be shared by several controllers at once, for example the one serving
     * clicks and a mode 11 controller waiting for a load.
     */
    public PlaylistController(PlayerFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * Only the argument that fits the active source is used: array holds raw bytes (HTTP index
     * page or file text), array2 an FTP listing, list SMB entries as HostPort pairs, list2 Mega
     * nodes, s the requested path or name, and n an identifier that picks how chunk indices are
     * recorded, with -1 as the plain case.
     */
    @Override
    public void onLoaded(final byte[] array, final FTPFile[] array2, final List list, final List list2, final String s, final long n) {
        // The mode decides how the loaded payload is read. 10 passes text to onTextLoaded, and 3
        // treats the result as a directory listing. Any other mode, including the 11 created in onItemClick,
        // passes decoded text to playText.
        switch (this.mode) {
            case 10: {
                this.host.onTextLoaded(s, new String(array, 0, array.length, MediaTypes.UNICODE_CHARSET));
                break;
            }
            case 3: {
                // Pairs with the loadingCount++ done where a load is queued; the bar is hidden
                // only when no other load is still pending.
                final PlayerFragment host = this.host;
                --host.loadingCount;
                if (host.loadingCount < 1) {
                    host.progressBar.setVisibility(View.INVISIBLE);
                }
                // The first site type that is enabled and has a non-null payload wins, checked in
                // the order FTP, HTTP, SMB, Mega; if none matches, no rows are added but
                // updateList still runs.
                if (host.settings.getSite().isFtpEnable() && array2 != null) {
                    // Index the next added row will take; new rows are appended after existing
                    // ones, so it starts at the current list size and grows only when a row is
                    // really added.
                    int size = host.items.size();
                    // For example "music/" is trimmed before joining so children become
                    // "music/rock" and not "music//rock".
                    final String trimCurrentPath = s.endsWith("/") ? StringUtils2.trimRange(s, 1, 0) : s;
                    for (int i = 0; i < array2.length; ++i) {
                        // Apache Commons Net uses type 1 for directories and type 0 for plain
                        // files; links and unknown types are skipped.
                        if (array2[i].getType() == 1) {
                            final String name = array2[i].getName();
                            // The self and parent entries are dropped so the listing does not loop
                            // back on itself.
                            if (!name.equals(".") && !name.equals("..")) {
                                // An empty current path yields the bare name, so a root listing
                                // gives "rock" and not "/rock".
                                host.items.add(new FileEntry(trimCurrentPath.equals("") ? name : trimCurrentPath + "/" + name, name, 0));
                                // With n equal to -1 only the row index is registered; otherwise n
                                // is stored with the index through addIndexWithSize.
                                if (n == -1L) {
                                    host.chunkTracker.addIndex(size, 0);
                                } else {
                                    host.chunkTracker.addIndexWithSize(n, size);
                                }
                                ++size;
                            }
                        } else if (array2[i].getType() == 0) {
                            final String name2 = array2[i].getName();
                            // addItem decides whether the file is accepted (it may filter it), and
                            // the counter advances only when it returns true so indices stay
                            // contiguous.
                            if (host.addItem(trimCurrentPath, name2, name2, n, size, null, null)) {
                                ++size;
                            }
                        }
                    }
                } else if (host.settings.getSite().isHttpEnable() && array != null) {
                    // Decoded with the platform default charset, unlike the mode 10 and m3u8
                    // paths, which name a charset.
                    final String string2 = new StringBuilder().append(new String(array, 0, array.length)).toString();
                    int size2 = host.items.size();
                    // Unlike the FTP and Mega branches, the HTTP and SMB branches join with "/"
                    // even when the trimmed path is empty.
                    String substring = s;
                    if (s.endsWith("/")) {
                        substring = s.substring(0, s.length() - 1);
                    }
                    // File links: the link target starts 32 characters after the start of the icon's alt text
                    int i2 = 0;
                    // Each search starts from the last match's advanced position, so the scan
                    // moves forward through the page and ends when no further marker is found.
                    while (i2 != -1) {
                        i2 = string2.indexOf("\" alt=\"[", i2);
                        if (i2 != -1) {
                            i2 += 32;
                            // The href is taken from HTML, so "&amp;" is turned back into "&"
                            // before it is stored. The raw href is kept as the link, and the
                            // percent-decoded form becomes the display name. Example:
                            // "My%20Song.mp3" shows as "My Song.mp3".
                            final String href = string2.substring(i2, string2.indexOf('\"', i2)).replace("&amp;", "&");
                            // The "+" to "%2B" round trip keeps a literal plus in the shown name,
                            // so "a+b.mp3" stays "a+b.mp3" while "%20" still becomes a space.
                            if (host.addItem(substring, Uri.decode(href.replace("+", "%2B")).replace("%2B", "+"), href, n, size2, null, null)) {
                                ++size2;
                            }
                        }
                    }
                    // Directory links: the target starts right after the matched text and ends before the trailing slash
                    int size3 = host.items.size();
                    // Re-read after the file pass, so directory rows get indices after all file
                    // rows added just above.
                    int index = 0;
                    while (index != -1) {
                        index = string2.indexOf("alt=\"[DIR]\"></td><td><a href=\"", index);
                        if (index != -1) {
                            // 30 is the length of the matched text, so the index lands on the
                            // first character of the href value.
                            index += 30;
                            // The end index stops one character before the closing quote, which
                            // drops the trailing slash of a directory link.
                            final String substring2 = string2.substring(index, string2.indexOf('\"', index) - 1).replace("&amp;", "&");
                            // The display name gets the same plus-preserving percent decoding as
                            // file links, while the stored path keeps the raw href.
                            host.items.add(new FileEntry(substring + "/" + substring2, Uri.decode(substring2.replace("+", "%2B")).replace("%2B", "+"), 0));
                            if (n == -1L) {
                                host.chunkTracker.addIndex(size3, 0);
                            } else {
                                host.chunkTracker.addIndexWithSize(n, size3);
                            }
                            ++size3;
                        }
                    }
                } else if (host.settings.getSite().isSmbEnable() && list != null) {
                    // SMB entries come as HostPort objects whose port field carries an entry type,
                    // not a network port.
                    int size4 = host.items.size();
                    String trimRange = s;
                    if (s.endsWith("/")) {
                        trimRange = StringUtils2.trimRange(s, 1, 0);
                    }

                    for (final HostPort hostPort : (List<HostPort>) list) {
                        // Port 2 is handled as a file through addItem and port 1 as a directory
                        // row; any other value is skipped without using an index.
                        if (hostPort.port == 2) {
                            final String host2 = hostPort.host;
                            // The continue skips the shared ++size4 at the loop end, so a rejected
                            // file does not leave a gap in the indices.
                            if (!host.addItem(trimRange, host2, host2, n, size4, null, null)) {
                                continue;
                            }
                        } else {
                            if (hostPort.port != 1) {
                                continue;
                            }
                            String join = hostPort.host;
                            // A trailing slash on the directory name is removed so both the path
                            // and the shown name end cleanly.
                            if (join.endsWith("/")) {
                                join = StringUtils2.trimRange(join, 1, 0);
                            }
                            host.items.add(new FileEntry(trimRange + "/" + join, join, 0));
                            if (n == -1L) {
                                host.chunkTracker.addIndex(size4, 0);
                            } else {
                                host.chunkTracker.addIndexWithSize(n, size4);
                            }
                        }
                        ++size4;
                    }
                } else if (host.settings.getSite().isMegaEnable() && list2 != null) {
                    // State is saved once, when the flag is set, and the flag is cleared so later
                    // Mega listings do not save again.
                    if (host.settings.isNeedSaveMega()) {
                        host.saveState();
                        host.settings.setNeedSaveMega(false);
                    }
                    int size5 = host.items.size();
                    String trimRange2 = s;
                    if (s.endsWith("/")) {
                        trimRange2 = StringUtils2.trimRange(s, 1, 0);
                    }
                    for (final MegaNode megaNode : (List<MegaNode>) list2) {
                        if (megaNode.getType() == 0) {
                            final String name3 = megaNode.getName();
                            // A fresh MegaNode is built from the listed one's fields plus the
                            // settings value getNumbersMega, and that copy is attached to the row.
                            if (!host.addItem(trimRange2, name3, name3, n, size5, new MegaNode(megaNode.getId(), megaNode.getK(), megaNode.getType(), megaNode.getSize(), host.settings.getNumbersMega()), null)) {
                                continue;
                            }
                        } else {
                            if (megaNode.getType() != 1) {
                                continue;
                            }
                            final String name4 = megaNode.getName();
                            final ArrayList<FileEntry> items = host.items;
                            String join2;
                            // As in the FTP branch, a root listing stores the bare folder name as
                            // its path.
                            if (trimRange2.equals("")) {
                                join2 = name4;
                            } else {
                                join2 = trimRange2 + "/" + name4;
                            }
                            items.add(new FileEntry(join2, name4, 0, new MegaNode(megaNode.getId(), megaNode.getK(), megaNode.getType(), megaNode.getSize(), host.settings.getNumbersMega()), null));
                            if (n == -1L) {
                                host.chunkTracker.addIndex(size5, 0);
                            } else {
                                host.chunkTracker.addIndexWithSize(n, size5);
                            }
                        }
                        ++size5;
                    }
                }

                // Passes whether n was -1 along with a constant true; this runs after every mode 3
                // load, even when no branch added rows.
                host.updateList(n == -1L, true);
                break;
            }
            default: {
                String s2;

                // A null payload reaches playText as null and is not turned into an empty string.
                if (array == null) {
                    s2 = null;
                } else {
                    // Any name containing "m3u8" in any case, for example "List.M3U8", is read as
                    // UNICODE_CHARSET; every other name uses DEFAULT_CHARSET.
                    s2 = new String(array, 0, array.length, s.toLowerCase().lastIndexOf("m3u8") != -1 ? MediaTypes.UNICODE_CHARSET : MediaTypes.DEFAULT_CHARSET);
                }

                this.host.playText(s2);
                break;
            }
        }
    }

        @Override
        public void onRefresh() {
            // The swipe spinner is stopped at once; reloadData drives its own loading display.
            this.host.swipeRefresh.setRefreshing(false);
            this.host.reloadData();
        }

        @Override
        public void onCompletion() {
            // Runs when a track plays to its end: it scrobbles, drops the saved resume point,
            // optionally hides the media bar, then either repeats or stops.
            PlayerFragment host = this.host;
            // A track played to its end is scrobbled while the Last.fm account is active; a new
            // session key comes back through onSecretChanged.
            if (host.settings.isActiveLast()) {
                download.ScrobbleThread scrobbleThread = new download.ScrobbleThread(host.settings.getLoginLast(), host.settings.getPassLast(), host.settings.getSecretLast(), host.getContext(), null, host.currentItem, 0L, host.currentItem.getDuration());
                scrobbleThread.listener = this;
                scrobbleThread.start();
            }
            if (host.settings.isSavePosition()) {
                // Only the first saved position whose path equals the current item's path is
                // removed, so a finished track will start from the beginning next time.
                Iterator<TrackPosition> it = host.savedPositions.iterator();
                while (true) {
                    if (it.hasNext()) {
                        TrackPosition savePosition = it.next();
                        if (savePosition.getPath().equals(host.currentItem.getPath())) {
                            host.savedPositions.remove(savePosition);
                            // Leaving right after the remove means the iterator is never advanced
                            // over the changed collection.
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // Hiding happens before the repeat check, so it also applies when the track restarts.
            if (host.settings.isMediabarHideAtEnd()) {
                host.hideMediabar();
            }
            // With repeat on (the repeat buttons, pref "repeat"), the same item restarts from
            // position 0 using the same UI reset as an instant play, and the return skips stopPlayback.
            if (host.repeatEnabled) {
                host.setBuffering(false);
                host.overlay.setVisibility(View.VISIBLE);
                host.hideHandler.removeCallbacks(host.hideRunnable);
                host.playPauseButton.setImageDrawable(host.pauseDrawable);
                host.startPending = true;
                host.playItem(host.currentItem, 0, false);
                return;
            }
            // Reached only when repeat is off.
            host.stopPlayback();
        }

        @Override
        public void onSecretChanged(String str, int i) {
            // Code 1 stores a new secret and persists settings; code 2 clears the stored secret
            // without saving; any other code is ignored.
            if (i == 1) {
                host.settings.setSecretLast(str);
                host.saveState();
            } else if (i == 2) {
                host.settings.setSecretLast(null);
            }
        }

        @Override
        public void onError(Throwable th) {
            PlayerFragment host = this.host;
            // Errors that arrive while the view is in a playback state are ignored; otherwise the
            // current item is flagged so the list can show it failed.
            if (!host.videoView.isInPlaybackState()) {
                PlaylistItem playlistItem = host.currentItem;
                if (playlistItem != null) {
                    playlistItem.setError(true);
                }
                // State 7 is set before stopPlayback so the stop runs with the error state already
                // recorded.
                host.setPlaybackState(7);
                host.stopPlayback();
            }
        }

        @Override
        public void onItemClick(Object obj) {
            // obj must be a Long whose value is a valid list index: it is parsed as an int for
            // items and also cast to Long as the selection key, so any other type throws
            // ClassCastException.
            int parseInt = Integer.parseInt(obj.toString());
            SelectionEntry selectionEntry = host.selectionStore.get((Long) obj);
            FileEntry fileEntry = host.items.get(parseInt);
            // For kind 0 rows a click plays an unselected row and deselects a selected one; every
            // other kind goes to the else branch whatever its selection state.
            if (!selectionEntry.selected && fileEntry.kind == 0) {
                // A removable entry is dropped from the selection store before the row is played.
                if (selectionEntry.removable) {
                    host.selectionStore.remove(((Long) obj).longValue());
                }
                host.playIndex(parseInt);
            } else if (selectionEntry.selected && fileEntry.kind == 0) {
                host.selectionStore.remove(((Long) obj).longValue());
            } else {
                int i3 = fileEntry.kind;
                if (i3 == 1) {
                    // Mega and torrent rows are turned into pseudo-URLs that carry the serialized
                    // node or torrent file in Base64 followed by a name or path, so the player can
                    // rebuild the source; plain rows use their url.
                    String str = fileEntry.megaNode != null ? "https://mega.nz/" + GeneralUtils.serializeToBase64(fileEntry.megaNode) + "/" + fileEntry.name : fileEntry.torrentFile != null ? "https://torrent/" + GeneralUtils.serializeToBase64(fileEntry.torrentFile) + "/" + fileEntry.torrentFile.getFilePath() : fileEntry.url;
                    PlaylistItem playlistItem = new PlaylistItem(str, fileEntry.name);
                    // The row is queued when instant play is off or the playlist is on screen;
                    // only with instant play on and the playlist hidden does it start playing at
                    // once.
                    if (!host.settings.isPlayInstantly() || host.playlistView.getVisibility() == View.VISIBLE) {
                        host.playlist.add(playlistItem);
                        // Local and all-media sources point at files already on the device, so
                        // they are marked downloaded without a cache check.
                        if (host.settings.getSite().isLocalSdEnable() || host.settings.getSite().isAllMediaEnable()) {
                            playlistItem.setDownloaded(true);
                            if (host.settings.isReadTags()) {
                                host.readTags(str, host.playlist.size() - 1, false, true);
                            }
                        } else if (str.contains("/")) {
                            // A torrent row's cached copy lives under the cache path at its
                            // torrent file path; other rows use the cache folder plus the URL's
                            // last segment.
                            if (fileEntry.torrentFile != null) {
                                StringBuilder sb = new StringBuilder();
                                CachePathAppender.append(host.settings, sb, "/");
                                str = sb.append(fileEntry.torrentFile.getFilePath()).toString();
                            } else {
                                // For example "x/My%20Song.mp3" with cache folder "/c" checks
                                // "/c/My Song.mp3".
                                str = Uri.decode(new StringBuilder().append(host.settings.getCacheFolderPath()).append("/").append(str.substring(str.lastIndexOf("/") + 1)).toString());
                            }
                            // Tags are read only for a copy that already exists, using the new
                            // item's index, which is the last playlist position.
                            if (FileUtils.fileExists(str)) {
                                playlistItem.setDownloaded(true);
                                if (host.settings.isReadTags()) {
                                    host.readTags(str, host.playlist.size() - 1, false, true);
                                }
                            }
                        }
                        host.adapter.notifyDataSetChanged();
                        if (host.settings.isToCurrent()) {
                            // The scroll is posted so it runs after the list has laid out the new
                            // row.
                            host.playlistView.post(new ScrollToLastTask(host));
                        }
                        if (host.playlistView.getVisibility() != View.VISIBLE) {
                            host.showPlaylist();
                        }
                    } else {
                        // Same UI reset as repeat in onCompletion: the overlay shows, the
                        // auto-hide is cancelled, the button shows pause and startPending is set
                        // before playItem starts at position 0.
                        host.setBuffering(false);
                        host.overlay.setVisibility(View.VISIBLE);
                        host.hideHandler.removeCallbacks(host.hideRunnable);
                        host.playPauseButton.setImageDrawable(host.pauseDrawable);
                        host.startPending = true;
                        host.playItem(playlistItem, 0, false);
                    }
                } else if (i3 == 2) {
                    // While a load is running, further opens of kinds 2, 5 and 6 are ignored.
                    if (!host.isLoading) {
                        if (host.settings.getSite().isLocalSdEnable()) {
                            host.playLocalFile(host.items.get(parseInt).url);
                        } else if (host.settings.getSite().isTorrentEnable()) {
                            final FileEntry entry = host.items.get(parseInt);
                            StringBuilder builder = new StringBuilder();
                            CachePathAppender.append(host.settings, builder, "/");
                            final String path = builder.append(entry.url).toString();
                            final File torrentFile = new File(path);
                            // A cached torrent file counts as complete only when its byte length
                            // equals the size recorded in the torrent; a shorter or missing file
                            // is downloaded again.
                            if (torrentFile.exists() && torrentFile.length() == entry.torrentFile.getSize()) {
                                host.playLocalFile(path);
                            } else {
                                // The flag, counter and progress bar are raised before the
                                // download so its completion can lower them.
                                host.isLoading = true;
                                host.loadingCount++;
                                host.progressBar.setVisibility(View.VISIBLE);
                                host.downloadItem(entry);
                            }
                        } else {
                            host.isLoading = true;
                            host.loadingCount++;
                            host.progressBar.setVisibility(View.VISIBLE);
                            // Mode 11 sends the result to playText through the default case of
                            // onLoaded().
                            PlaylistController onOpen = new PlaylistController(host, 11);
                            // The controller passed here receives the loaded bytes; parseInt and
                            // the entry's megaNode go with the request.
                            host.enqueueRemote(new RemoteItem(host.items.get(parseInt).url, true, null, false, null, onOpen, parseInt, host.items.get(parseInt).megaNode, false, 0));
                        }
                    }
                } else if (i3 == 5) {
                    // Same three-way choice as kind 2, but local files go to playLocalVideo and
                    // remote results arrive in mode 10, which hands the text to onTextLoaded.
                    if (!host.isLoading) {
                        if (host.settings.getSite().isLocalSdEnable()) {
                            host.playLocalVideo(host.items.get(parseInt).url);
                        } else if (host.settings.getSite().isTorrentEnable()) {
                            final FileEntry entry = host.items.get(parseInt);
                            StringBuilder builder = new StringBuilder();
                            CachePathAppender.append(host.settings, builder, "/");
                            final String path = builder.append(entry.url).toString();
                            final File torrentFile2 = new File(path);
                            if (torrentFile2.exists() && torrentFile2.length() == entry.torrentFile.getSize()) {
                                host.playLocalVideo(path);
                            } else {
                                host.isLoading = true;
                                host.loadingCount++;
                                host.progressBar.setVisibility(View.VISIBLE);
                                host.downloadItem(entry);
                            }
                        } else {
                            host.isLoading = true;
                            host.loadingCount++;
                            host.progressBar.setVisibility(View.VISIBLE);
                            PlaylistController onOpen2 = new PlaylistController(host, 10);
                            host.enqueueRemote(new RemoteItem(host.items.get(parseInt).url, true, null, false, null, onOpen2, parseInt, host.items.get(parseInt).megaNode, false, 0));
                        }
                    }
                } else if (i3 == 6 && !host.isLoading) {
                    // Kind 6 rows are torrent files, opened directly from storage, from the
                    // torrent cache, or through a remote MultiTask load.
                    final FileEntry entry = host.items.get(parseInt);
                    String url = entry.url;

                    if (host.settings.getSite().isLocalSdEnable()) {
                        host.overlay.setVisibility(View.VISIBLE);
                        try {
                            final com.frostwire.jlibtorrent.swig.error_code error_code = new com.frostwire.jlibtorrent.swig.error_code();
                            // The torrent is parsed straight from the row's path; error_code
                            // receives any parse error and validity is checked through is_valid.
                            final com.frostwire.jlibtorrent.swig.torrent_info createTorrentInfo = new com.frostwire.jlibtorrent.swig.torrent_info(url, error_code);
                            if (createTorrentInfo.is_valid()) {
                                final String hex = createTorrentInfo.info_hash().to_hex();
                                // Torrents are cached by info hash, so the same torrent opened
                                // from different paths shares one cache file.
                                final File file = new File(host.settings.getCacheFolderPath() + "/torrents/" + hex + ".torrent");
                                if (!file.exists()) {
                                    try (final FileOutputStream fos = new FileOutputStream(file, false);
                                         final FileInputStream fis = new FileInputStream(new File(url))) {
                                        // The buffer is sized to the whole file so the torrent is
                                        // copied in a single read and write; an existing cache
                                        // file is left as it is.
                                        final byte[] buffer = new byte[(int) new File(url).length()];
                                        fis.read(buffer);
                                        fos.write(buffer);
                                        fos.flush();
                                        fos.close();
                                        if (host.settings.isTorrentDeleteCache()) {
                                            // The cleaner runs on its own thread only after a new
                                            // torrent is copied, and is given the hash just added
                                            // and the cache limit.
                                            new CacheCleaner(host.settings.getCacheFolderPath() + "/torrents/", hex, host.settings.getTorrentMaxCache()).start();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // torrentCaches is locked because other threads may use it; an
                                // existing entry for the hash gets the new path, otherwise one
                                // entry is added.
                                synchronized (host.torrentCaches) {
                                    boolean found = false;
                                    for (final TorrentCacheInfo info : host.torrentCaches) {
                                        if (hex.equals(info.getInfoHash())) {
                                            info.setTorrentFilePath(url);
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        host.torrentCaches.add(new TorrentCacheInfo(hex, url, null));
                                    }
                                }
                                host.openTorrent(createTorrentInfo, url);
                            } else {
                                // An invalid torrent and any exception lead to the same outcome:
                                // the overlay is hidden and an error toast is shown.
                                host.overlay.setVisibility(View.GONE);
                                Toast.makeText(host.getActivity(), R.string.error_open_torrent, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            host.overlay.setVisibility(View.GONE);
                            Toast.makeText(host.getActivity(), R.string.error_open_torrent, Toast.LENGTH_LONG).show();
                        }
                    } else if (host.settings.getSite().isTorrentEnable()) {
                        // The counter goes up before the cache check, so each branch below must
                        // either lower it or hand over to downloadItem.
                        host.isLoading = true;
                        host.loadingCount++;
                        host.progressBar.setVisibility(View.VISIBLE);
                        final StringBuilder builder = new StringBuilder();
                        // Unlike kinds 2 and 5, this path is built from the cache folder directly
                        // and not through CachePathAppender.
                        final String path = host.settings.getCacheFolderPath() + "/" + url;
                        final File torrentFile3 = new File(path);
                        if (torrentFile3.exists() && torrentFile3.length() == entry.torrentFile.getSize()) {
                            try {
                                final com.frostwire.jlibtorrent.swig.error_code error_code2 = new com.frostwire.jlibtorrent.swig.error_code();
                                final com.frostwire.jlibtorrent.swig.torrent_info createTorrentInfo2 = new com.frostwire.jlibtorrent.swig.torrent_info(path, error_code2);
                                if (createTorrentInfo2.is_valid()) {
                                    final String hex2 = createTorrentInfo2.info_hash().to_hex();
                                    final File file2 = new File(host.settings.getCacheFolderPath() + "/torrents/" + hex2 + ".torrent");
                                    if (!file2.exists()) {
                                        try (final FileOutputStream fos2 = new FileOutputStream(file2, false);
                                             final FileInputStream fis2 = new FileInputStream(torrentFile3)) {
                                            final byte[] buffer2 = new byte[(int) torrentFile3.length()];
                                            fis2.read(buffer2);
                                            fos2.write(buffer2);
                                            fos2.flush();
                                            fos2.close();
                                            if (host.settings.isTorrentDeleteCache()) {
                                                new CacheCleaner(host.settings.getCacheFolderPath() + "/torrents/", hex2, host.settings.getTorrentMaxCache()).start();
                                            }
                                        } catch (Exception ex2) {
                                            ex2.printStackTrace();
                                        }
                                    }
                                    synchronized (host.torrentCaches) {
                                        boolean matched = false;
                                        for (final TorrentCacheInfo info2 : host.torrentCaches) {
                                            if (hex2.equals(info2.getInfoHash())) {
                                                info2.setTorrentFilePath(path);
                                                matched = true;
                                                break;
                                            }
                                        }
                                        if (!matched) {
                                            host.torrentCaches.add(new TorrentCacheInfo(hex2, path, null));
                                        }
                                    }
                                    // The loading state is lowered before openTorrent, so the open
                                    // is not blocked by the isLoading guard.
                                    host.loadingCount--;
                                    if (host.loadingCount < 1) {
                                        host.progressBar.setVisibility(View.INVISIBLE);
                                    }
                                    host.isLoading = false;
                                    host.openTorrent(createTorrentInfo2, path);
                                } else {
                                    host.loadingCount--;
                                    if (host.loadingCount < 1) {
                                        host.progressBar.setVisibility(View.INVISIBLE);
                                    }
                                    host.isLoading = false;
                                    Toast.makeText(host.getActivity(), R.string.error_open_torrent, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex3) {
                                host.loadingCount--;
                                if (host.loadingCount < 1) {
                                    host.progressBar.setVisibility(View.INVISIBLE);
                                }
                                host.isLoading = false;
                                ToastUtils.showToast(host, R.string.error_open_torrent, Toast.LENGTH_LONG);
                            }
                        } else {
                            // The raised loading state is left for the download's completion to
                            // lower.
                            host.downloadItem(entry);
                        }
                    } else {
                        host.isLoading = true;
                        host.loadingCount++;
                        host.progressBar.setVisibility(View.VISIBLE);
                        // MultiTask receives the loaded torrent, with the url kept for it.
                        final MultiTask onOpen3 = new MultiTask(host, url);
                        host.enqueueRemote(new RemoteItem(url, true, null, false, null, onOpen3, parseInt, entry.megaNode, false, 0));
                    }
                }
            }
        }

        /**
         * The first list marks items as whole in the cache and the second passes paths through
         * handlePathEvent.
         */
        public void onPathsChanged(List list, List list2) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // Items whole in the cache are marked before those in parts, and the post runs
                // only after both lists are applied.
                host.playerCallback.updateItemState((String) it.next(), false, true);
            }
            Iterator it2 = list2.iterator();
            while (it2.hasNext()) {
                host.handlePathEvent((String) it2.next(), true, false, false);
            }
            // A single post with code 5 follows both lists, however many paths they held.
            HandlerPostHelper.post(this.host, 5, host.mainHandler);
        }

        /**
         * Receives two tag strings, an optional cover file path and a flag allowing an
         * already-read title to be replaced once.
         */
        public void onTagsRead(String str, String str2, String str3, boolean z) {
            PlayerFragment host = this.host;
            // Work is done only when tags are enabled and the current item is untagged, or z is
            // set and it has not already been overwritten.
            if (host.settings.isReadTags() && (!host.currentItem.isTagReaded() || (z && !host.currentItem.isTagOverwritten()))) {
                boolean empty = TextUtils.isEmpty(str);
                boolean empty2 = TextUtils.isEmpty(str2);
                // If both strings are empty nothing changes, not even the cover.
                if (!empty || !empty2) {
                    // "A" and "B" give "A - B"; with one empty, only the other is used and no
                    // separator appears.
                    String str5 = new StringBuilder().append(empty ? "" : str).append(!empty && !empty2 ? " - " : "").append(empty2 ? "" : str2).toString();
                    int lastIndexOf = host.currentItem.getPath().lastIndexOf("/");
                    // Both positions must be above 0, so a path with no folder part or a dot-file
                    // name gets no extension.
                    if (lastIndexOf > 0) {
                        String str4 = host.currentItem.getPath().substring(lastIndexOf + 1);
                        int lastIndexOf2 = str4.lastIndexOf(".");
                        if (lastIndexOf2 > 0) {
                            // Append the file extension to the title
                            str4 = str4.substring(lastIndexOf2 + 1);
                            if (!str5.endsWith(str4)) {
                                // For "/music/x.mp3" the title becomes "A - B  mp3", unless it
                                // already ends with "mp3".
                                str5 = str5 + "  " + str4;
                            }
                        }
                    }
                    // The cover is recorded on the item whenever the file exists, but drawn only
                    // when covers are on and the visualizer is off.
                    if (str3 != null && FileUtils.fileExists(str3)) {
                        host.currentItem.setCover(str3);
                        if (host.settings.isShowCovers() && !host.settings.isVisualizer()) {
                            Bitmap bitmap = host.coverBitmap;
                            if (bitmap != null) {
                                // The old bitmap is recycled before being replaced so only one
                                // decoded cover is held.
                                bitmap.recycle();
                            }
                            try {
                                host.coverBitmap = BitmapFactory.decodeFile(str3);
                            } catch (Throwable th) {
                                host.coverBitmap = null;
                            }
                            host.coverView.setImageBitmap(host.coverBitmap);
                            host.coverView.setVisibility(View.VISIBLE);
                        }
                    }
                    host.currentItem.setName(str5);
                    // The item counts as fully tagged only when both strings were present; a title
                    // built from one string can still be replaced later.
                    host.currentItem.setTagReaded(!empty && !empty2);
                    if (z) {
                        host.currentItem.setTagOverwritten(true);
                    }
                    host.adapter.notifyDataSetChanged();
                    TagCache tagCache = new TagCache(host.currentItem.getPath(), 0L, str5, str3);
                    // The cache keeps at most getNumCache entries and drops the oldest, at index
                    // 0, first.
                    if (host.tagCache.size() >= host.settings.getNumCache()) {
                        host.tagCache.remove(0);
                    }
                    host.tagCache.add(tagCache);
                    host.updateNowPlaying(str5, str3, true);
                }
            }
        }

        /**
         * Called when a stream reports whether it has sound (z) and video (z2), plus a frame rate
         * f and a width i used to pick a display mode.
         */
        public void onStreamInfo(boolean z, boolean z2, float f, int i) {
            // A stream that fails the sound or video filters gets state 10 and task 18 and returns
            // before anything starts playing.
            if ((!z && host.settings.isOnlyWithSound()) || ((!z2 && host.settings.isOnlyWithVideo()) || (z2 && host.settings.isOnlyWithoutVideo()))) {
                host.setPlaybackState(10);
                host.mainHandler.post(new PlaybackTask(host, 18));
                return;
            }
            TorrentStreamer torrentStreamer = host.torrentStreamer;
            if (torrentStreamer != null) {
                int duration = host.videoView.getDuration();
                boolean isTorrentAutoSpeedLimit = host.settings.isTorrentAutoSpeedLimit();
                // For 900,000,000 over a 3,600,000 duration this is 250 times 0.008, giving 2.0,
                // which is also stored as the chunk list's speed.
                torrentStreamer.progress = (((double) torrentStreamer.pieceList.totalSize) / ((double) duration)) * 0.008d;
                ChunkList chunkList = torrentStreamer.pieceList;
                chunkList.speed = torrentStreamer.progress;
                chunkList.buffered = false;
                if (isTorrentAutoSpeedLimit && torrentStreamer.torrentHandle != null) {
                    // The same ratio times 1000; for 900,000,000 over 3,600,000 that is 250,000.
                    int totalSize = (int) ((((double) torrentStreamer.pieceList.totalSize) / ((double) duration)) * 1000.0d);
                    // Below 2097152 the limit is raised to 4194304; below 4000000 it doubles,
                    // below 8000000 it grows by half, otherwise by a fifth, so 3,000,000 becomes
                    // 6,000,000.
                    if (totalSize < 2097152) {
                        totalSize = 4194304;
                    } else if (totalSize < 4000000) {
                        totalSize *= 2;
                    } else if (totalSize < 8000000) {
                        totalSize = (int) (totalSize * 1.5d);
                    } else {
                        totalSize = (int) (totalSize * 1.2d);
                    }
                    torrentStreamer.torrentHandle.handle.set_download_limit(totalSize);
                }
            }
            // A video track makes the view visible and hides the cover unless the visualizer uses
            // that space.
            if (z2) {
                if (host.videoView.getVisibility() != View.VISIBLE) {
                    host.videoView.setVisibility(View.VISIBLE);
                }
                if (!host.settings.isVisualizer()) {
                    host.coverView.setVisibility(View.GONE);
                }
                // Integer minutes: 5,399,999 ms counts as 89, so it triggers only if the setting
                // is 89 or less.
                host.checkFilmTriggered = host.settings.isCheckFilm() && host.videoView.getDuration() / 60000 >= host.settings.getCheckFilmMinutes();
                if (host.checkFilmTriggered) {
                    host.hideMediabar();
                    // The check is shown until checkFilmDone; after that the playlist is hidden
                    // unless an item is pending and add-to-playlist is on.
                    if (!host.checkFilmDone) {
                        host.showCheckFilm();
                    } else if (host.playlistView.getVisibility() == View.VISIBLE && (host.pendingItem == null || !host.settings.isAddToPlaylist())) {
                        host.hidePlaylist();
                    }
                }
                // Display.getSupportedModes and preferredDisplayModeId need API 23.
                if (host.settings.isAutoVideoMode() && Build.VERSION.SDK_INT >= 23) {
                    Display.Mode[] supportedModes = host.getActivity().getWindowManager().getDefaultDisplay().getSupportedModes();
                    if (supportedModes.length > 0) {
                        // 23.976 fps becomes 2397, and anything from 2300 to 2399 is treated as
                        // 2397; rates missing from the table leave the display mode unchanged.
                        int i3 = (int) (f * 100.0f);
                        int i4 = (i3 < 2300 || i3 > 2399) ? i3 : 2397;
                        // Smallest width difference found so far; 99999 works as "none yet".
                        int i5 = 99999;
                        // Frame rate (x100) -> acceptable display refresh rates (x100), in order of preference
                        HashMap hashMap = new HashMap();
                        hashMap.put(1500, new int[]{3000, 6000});
                        hashMap.put(2397, new int[]{2397, 2400, 3000, 6000});
                        hashMap.put(2400, new int[]{2400, 3000, 6000});
                        hashMap.put(2500, new int[]{2500, 5000});
                        hashMap.put(2997, new int[]{2997, 3000, 6000});
                        hashMap.put(3000, new int[]{3000, 6000});
                        hashMap.put(5000, new int[]{5000, 2500});
                        hashMap.put(5994, new int[]{5994, 6000, 3000});
                        hashMap.put(6000, new int[]{6000, 3000});
                        if (hashMap.containsKey(i4)) {
                            Display.Mode mode = null;
                            HashMap hashMap2 = new HashMap();
                            for (Display.Mode mode2 : supportedModes) {
                                // Supported modes are keyed by refresh rate times 100, truncated,
                                // and a later mode with the same key replaces an earlier one.
                                hashMap2.put(Integer.valueOf((int) (mode2.getRefreshRate() * 100.0f)), mode2);
                            }
                            // Among the preferred rates the display offers, the mode whose
                            // physical width is nearest to i wins; on a tie the earlier rate in
                            // the list is kept.
                            for (int i6 : (int[]) hashMap.get(i4)) {
                                if (hashMap2.containsKey(i6)) {
                                    Display.Mode mode3 = (Display.Mode) hashMap2.get(i6);
                                    int abs = Math.abs(mode3.getPhysicalWidth() - i);
                                    if (abs < i5) {
                                        i5 = abs;
                                        mode = mode3;
                                    }
                                }
                            }
                            if (mode != null) {
                                WindowManager.LayoutParams attributes = host.window.getAttributes();
                                attributes.preferredDisplayModeId = mode.getModeId();
                                host.window.setAttributes(attributes);
                            }
                        }
                    }
                }
            } else if (host.videoView.getVisibility() != View.GONE) {
                // Audio-only streams hide the video view.
                host.videoView.setVisibility(View.GONE);
            }
            // While a video shows, MainActivity's Back first hides the controls over it.
            if (host.getActivity() instanceof com.media.library.activities.MainActivity) {
                ((com.media.library.activities.MainActivity) host.getActivity()).playerVisible = z2;
            }
            // A new audio session invalidates effects tied to the old one, so they are reset, the
            // visualizer is released and the new id is stored.
            if (host.videoView.getAudioSessionId() > 0 && host.videoView.getAudioSessionId() != host.audioSessionId) {
                host.resetAudioEffects();
                host.visualizer.release();
                host.visualizer.setVisibility(View.GONE);
                host.visualizerActive = false;
                host.audioSessionId = host.videoView.getAudioSessionId();
            }
            // The equalizer is built once per session; equalizerApplied stays false after a
            // failure so a later call can try again.
            if (host.equalizerEnabled && !host.equalizerApplied && host.audioSessionId > 0) {
                try {
                    host.equalizer = new Equalizer(0, host.audioSessionId);
                } catch (Exception e) {
                    host.disableEqualizer();
                }
                if (host.equalizer != null) {
                    for (int i7 = 0; i7 < host.bands.length; i7++) {
                        try {
                            // Levels come from slider progress, for example progress 20 with
                            // bandOffset 1500 gives (20 - 15) * 100 = 500; the first failing band
                            // stops the loop.
                            host.equalizer.setBandLevel((short) i7, (short) ((host.bandSliders[i7].getProgress() - host.bandOffset / 100) * 100));
                        } catch (Exception e2) {
                            break;
                        }
                    }
                    // Any result other than AudioEffect.SUCCESS (0) resets the effects and turns
                    // the equalizer off.
                    if (host.equalizer.setEnabled(true) != 0) {
                        host.resetAudioEffects();
                        host.disableEqualizer();
                    } else {
                        host.equalizerApplied = true;
                    }
                }
            }
            // With the visualizer setting on, audio-only streams show it; for video it is hidden,
            // and kept running only for normalization.
            if (host.settings.isVisualizer()) {
                if (host.audioSessionId > 0) {
                    // start is used on the first run and setEnabled when it is already available,
                    // and normalization is turned off while it is shown.
                    if (!z2) {
                        if (!host.visualizerActive) {
                            host.visualizer.setVisibility(View.VISIBLE);
                            if (host.visualizer.isAvailable()) {
                                host.visualizer.setEnabled(true);
                            } else {
                                host.visualizer.start(host.audioSessionId, Math.min(host.displayMetrics.heightPixels, host.displayMetrics.widthPixels), host.settings.isCameraLed());
                            }
                            if (host.visualizer.normalized) {
                                host.visualizer.setNormalization(false);
                            }
                            host.visualizerActive = true;
                        } else if (host.settings.isNormalization() && host.visualizer.getVisibility() != View.VISIBLE) {
                            host.visualizer.setNormalization(false);
                            host.visualizer.setEnabled(true);
                            host.visualizer.setVisibility(View.VISIBLE);
                        }
                    } else if (host.visualizerActive) {
                        // For video the view is disabled unless normalization needs it running,
                        // and then it switches to normalization mode out of sight.
                        if (host.visualizer.isAvailable() && !host.settings.isNormalization()) {
                            host.visualizer.setEnabled(false);
                        }
                        if (host.settings.isNormalization()) {
                            host.visualizer.setNormalization(true);
                            host.refreshVisualizer(false);
                        }
                        host.visualizer.setVisibility(View.GONE);
                        host.visualizerActive = false;
                    } else if (host.settings.isNormalization()) {
                        // Normalization alone keeps the visualizer running hidden during video.
                        host.visualizer.setVisibility(View.GONE);
                        if (host.visualizer.isAvailable()) {
                            host.visualizer.setEnabled(true);
                        } else {
                            host.visualizer.start(host.audioSessionId, Math.min(host.displayMetrics.heightPixels, host.displayMetrics.widthPixels), host.settings.isCameraLed());
                        }
                        host.visualizer.setNormalization(true);
                        host.refreshVisualizer(false);
                        host.visualizerActive = true;
                    }
                }
            } else if (!host.settings.isNormalization()) {
                // Both settings off: an active visualizer is disabled and released.
                if (host.visualizerActive) {
                    if (host.visualizer.isAvailable()) {
                        host.visualizer.setEnabled(false);
                    }
                    host.visualizer.release();
                    host.visualizer.setVisibility(View.GONE);
                    host.visualizerActive = false;
                }
            } else if (host.audioSessionId > 0) {
                // Normalization only: video runs the visualizer hidden in normalization mode,
                // while audio-only streams switch it off.
                if (z2) {
                    if (!host.visualizerActive) {
                        host.visualizer.setVisibility(View.GONE);
                        if (host.visualizer.isAvailable()) {
                            host.visualizer.setEnabled(true);
                        } else {
                            host.visualizer.start(host.audioSessionId, Math.min(host.displayMetrics.heightPixels, host.displayMetrics.widthPixels), host.settings.isCameraLed());
                        }
                        if (!host.visualizer.normalized) {
                            host.visualizer.setNormalization(true);
                        }
                        host.refreshVisualizer(false);
                        host.visualizerActive = true;
                    } else if (host.visualizer.getVisibility() == View.VISIBLE) {
                        host.visualizer.setVisibility(View.GONE);
                        host.visualizer.setNormalization(true);
                        host.refreshVisualizer(false);
                    }
                } else if (host.visualizerActive) {
                    // Disabled only when available, then taken out of normalization and marked
                    // inactive without release.
                    if (host.visualizer.isAvailable()) {
                        host.visualizer.setEnabled(false);
                    }
                    host.visualizer.setNormalization(false);
                    host.visualizerActive = false;
                }
            }
            // Playback starts only after every setup step above, and is reached unless the filter
            // at the top returned early.
            host.overlay.setVisibility(View.GONE);
            host.videoView.start();
            // The title toast is shown only when no item is pending and the fragment is still
            // attached to an activity.
            if (host.pendingItem == null && host.canShowTitle() && host.getActivity() != null) {
                StringBuilder sb = new StringBuilder();
                Object obj = "";
                if (host.settings.isShowNums()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Numbers are 1-based, so currentIndex 4 shows as "5. " before the name.
                    stringBuilder.append(host.currentIndex + 1);
                    stringBuilder.append(". ");
                    obj = stringBuilder.toString();
                }
                Toast.makeText(host.getActivity(), sb.append(obj).append(host.currentItem.getName()).toString(), Toast.LENGTH_SHORT).show();
            }
        }
}
