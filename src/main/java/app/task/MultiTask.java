/*
 * Pairs two objects with a mode so one class can serve as a Callable, several listener and event
 * interfaces, and the callbacks it implements. Each entry point casts owner and payload to the
 * types its mode implies. call() merges a collection or counters, and the two invoke methods
 * forward ExoPlayer player and analytics events to a listener. onResult fans a result out to two
 * listeners, onLoaded saves and opens a fetched torrent, onComplete settles a future and
 * onItemSelected hands a chosen file to a fragment.
 */
package app.task;

import android.widget.Toast;
import android.view.View;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;

import com.frostwire.jlibtorrent.swig.bdecode_node;
import com.frostwire.jlibtorrent.swig.byte_vector;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.media.library.R;

import app.listen.Callbacks;
import app.model.MediaSource;
import app.ui.EditPlaylistsFragment;
import app.ui.EditQueueFragment;
import app.ui.HistoryFragment;
import app.ui.PlayerFragment;
import com.frostwire.jlibtorrent.Vectors;
import app.view.ToastUtils;
import download.CacheCleaner;
import app.callback.DeviceCallback;
import listing.ListingCallback;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * Each constructor fixes mode, and mode decides how owner and payload are cast. A method run with
 * a mode built for another method throws ClassCastException on the first cast. Modes copied from
 * libraries that no registry serves (Firebase datatransport, Play services tasks) or from ExoPlayer
 * internals that are not public take plain Java types or ExoPlayer's public ones.
 */
public final class MultiTask implements
        Callable,
        ListenerSet.Event,
        ListenerSet.IterationFinishedEvent,
        Callbacks.Listener,
        DeviceCallback,
        ListingCallback {
    /**
     * First object of the pair, whose type depends on mode: a collection, map, event time,
     * fragment, future or listener.
     */
    public final Object owner;
    public final Object payload;
    /**
     * Selects the branch in call(), invoke(Object) and onItemSelected. The other entry points do
     * not read it and rely on being built with the matching constructor.
     */
    public final int mode;

    @Override
    public Object call() {
        // Mode 0 marks the items failed (adds them to the owner's failed items). Every other mode
        // reads payload as a map from String key to Integer value.
        switch (mode) {
            // Appends every payload element to the owner collection. Whether duplicates are kept
            // depends on the owner collection's own add rules.
            case 0:
                ((Collection) owner).addAll(
                        (Collection) payload);
                return null;
            default:
                // Sums payload counts into owner by key, and payload is only read. Example: owner
                // {a=2} and payload {a=3, b=1} leave owner {a=5, b=1}.
                Map<String, Integer> source = (Map<String, Integer>) owner;
                Map map = (Map) payload;
                for (Map.Entry entry :
                        (Set<Map.Entry>)
                                map.entrySet()) {
                    // One dropped count (invalid payload) is added per entry. A non-Integer value
                    // or non-String key throws on the cast.
                    source.merge(
                            (String) entry.getKey(),
                            (Integer) entry.getValue(),
                            Integer::sum);
                }
                return null;
        }
    }

    @Override
    public void invoke(Object target,
                                 FlagSet pending) {
        // Builds the Events object an AnalyticsListener expects. owner maps each event flag to its
        // recorded EventTime, and payload is the player passed along.
        SparseArray state = (SparseArray) owner;
        Player track = (Player) payload;
        AnalyticsListener storage = (AnalyticsListener) target;
        SparseArray pendingOverrides =
                state;
        SparseArray committedOverrides =
                new SparseArray(
                        pending.size());
        // Copies the event times for pending flags only, in flag order. Example: pending {3, 7}
        // reads owner at keys 3 and 7 and appends both.
        for (int i = 0; i < pending.size(); i++) {
            int trackGroupIndex =
                    pending.get(i);
            AnalyticsListener.EventTime override =
                    (AnalyticsListener.EventTime) pendingOverrides.get(
                            trackGroupIndex);
            // getClass() throws NullPointerException when no event time is stored for the flag, so
            // every pending flag must already have an entry in owner.
            override.getClass();
            committedOverrides.append(
                    trackGroupIndex, override);
        }
        storage.onEvents(track, new AnalyticsListener.Events(pending, committedOverrides));
    }

    @Override
    public void invoke(Object trackInfo) {
        // Mode picks the one listener callback that receives owner and payload, and mode 2 passes
        // only owner as the new tracks. Modes without a case here, such as 10, fall through to
        // onAvailableCommandsChanged.
        switch (mode) {
            case 2:
                Player.Listener trackListener = (Player.Listener) trackInfo;
                trackListener.onTracksChanged(
                        (Tracks) owner);
                return;
            case 3:
                ((AnalyticsListener) trackInfo).onMetadata((AnalyticsListener.EventTime) owner, (Metadata) payload);
                return;
            case 5:
                ((AnalyticsListener) trackInfo).onPlayerError((AnalyticsListener.EventTime) owner, (PlaybackException) payload);
                return;
            case 6:
                // Reports the size twice, once as a VideoSize and once split into width, height,
                // rotation and pixel ratio, so a listener overriding either overload sees the
                // change.
                AnalyticsListener listener = (AnalyticsListener) trackInfo;
                listener.onVideoSizeChanged((AnalyticsListener.EventTime) owner, (VideoSize) payload);
                int dimension = ((VideoSize) payload).width;
                listener.onVideoSizeChanged((AnalyticsListener.EventTime) owner, dimension, ((VideoSize) payload).height, ((VideoSize) payload).unappliedRotationDegrees, ((VideoSize) payload).pixelWidthHeightRatio);
                return;
            case 7:
                ((AnalyticsListener) trackInfo).onTracksChanged((AnalyticsListener.EventTime) owner, (Tracks) payload);
                return;
            case 8:
                ((AnalyticsListener) trackInfo).onMediaMetadataChanged((AnalyticsListener.EventTime) owner, (MediaMetadata) payload);
                return;
            case 9:
                ((AnalyticsListener) trackInfo).onPlaybackParametersChanged((AnalyticsListener.EventTime) owner, (PlaybackParameters) payload);
                return;
        }
        ((AnalyticsListener) trackInfo).onAvailableCommandsChanged((AnalyticsListener.EventTime) owner, (Player.Commands) payload);
    }

    /**
     * Hands the same supplier to owner first, then to payload. If owner throws, payload is not
     * called.
     */
    @Override
    public void onResult(Supplier events) {
        ((Callbacks.Listener) owner).onResult(events);
        ((Callbacks.Listener) payload).onResult(events);
    }

    /**
     * Takes the bytes of a fetched torrent file, while payload is the source URL later handed to
     * openTorrent.
     */
    @Override
    public void onLoaded(byte[] data,
                          FTPFile[] files, List list1, List list2,
                          String forEpisode, long totalLength) {
        PlayerFragment fragment =
                (PlayerFragment) owner;
        String sourceUrl =
                (String) payload;

        // The progress view hides only when the last pending load finishes, and the check uses < 1
        // so an extra decrement still hides it. This runs before decoding, so it happens even when
        // the data is bad.
        if (--fragment.pendingLoads < 1) {
            fragment.progressView.setVisibility(View.INVISIBLE);
        }
        fragment.loading = false;
        // Torrents are cached in a torrents subfolder of the cache folder from settings, one file
        // per info hash.
        String torrentsDir =
                fragment.settings.getCacheFolderPath() +
                        "/torrents/";

        try {
            byte_vector rawData =
                    Vectors.bytes2byte_vector(data);
            bdecode_node lazyNode = new bdecode_node();
            error_code errorCode = new error_code();
            int decodeResult = bdecode_node.bdecode(rawData,
                    lazyNode, errorCode);
            // A non-zero bdecode result means the data is not valid bencoding, and errorCode then
            // holds the reason used in the message.
            if (decodeResult != 0) {
                throw new IllegalArgumentException(
                        "Can't decode data: " +
                                errorCode.message());
            } else {
                errorCode.clear();
                torrent_info info = new torrent_info(
                        lazyNode, errorCode);
                rawData.clear();

                if (errorCode.value() != 0) {
                    throw new IllegalArgumentException(
                            "Can't decode data: " +
                                    errorCode.message());
                } else {
                    // The hex info hash names the cache file, so fetching the same torrent twice
                    // maps to the same path.
                    String infoHash =
                            info.info_hash().to_hex();
                    File torrentFile =
                            new File(torrentsDir +
                                    infoHash + ".torrent");
                    // An existing file is left as is. The write and the cache cleanup run only the
                    // first time a torrent is saved.
                    if (!torrentFile.exists()) {
                        FileOutputStream out =
                                new FileOutputStream(torrentFile);
                        try {
                            out.write(data, 0,
                                    data.length);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // When the delete-cache setting is on, a CacheCleaner is started with the
                        // folder, the new hash and the maximum cache setting, before the torrent
                        // is opened.
                        if (fragment.settings.
                                isTorrentDeleteCache()) {
                            new CacheCleaner(torrentsDir, infoHash,
                                    fragment.settings.getTorrentMaxCache()).
                                    start();
                        }
                    }

                    // Opens the torrent whether it was just written or was already cached.
                    fragment.openTorrent(info, sourceUrl);
                }
            }
        } catch (Exception exception) {
            // Every failure in the block ends in the same long error toast and nothing is
            // rethrown. That covers decode errors, write errors and anything thrown by
            // openTorrent.
            ToastUtils.showToast(fragment,
                    R.string.error_open_torrent, Toast.LENGTH_LONG);
        }
    }

    /**
     * Settles the future held in owner: exceptionally with ex when ex is non-null, otherwise with
     * payload as its value.
     */
    public void onComplete(Exception ex) {
        CompletableFuture feedback =
                (CompletableFuture) owner;
        Object listener =
                payload;

        if (ex != null) {
            feedback.completeExceptionally(ex);
        } else {
            feedback.complete(listener);
        }
    }

    /**
     * Mode 14 calls createEmptyPlaylist and mode 15 calls exportM3u, each with payload as the
     * file. Every other mode, 16 included, calls exportPlaylist on a HistoryFragment.
     */
    @Override
    public void onItemSelected(Object file) {
        switch (mode) {
            case 14:
                int playlistsFlags = EditPlaylistsFragment.DEFAULT_FLAG;
                ((EditPlaylistsFragment) owner).createEmptyPlaylist(
                        (File) payload);
                return;
            case 15:
                int queueFlags = EditQueueFragment.NO_FLAGS;
                ((EditQueueFragment) owner).exportM3u(
                        (File) payload);
                return;
        }
        int historyFlags = HistoryFragment.DEFAULT_FLAG;
        ((HistoryFragment) owner).exportPlaylist(
                (File) payload);
    }

    /**
     * Mode 16 is served by the last branch of onItemSelected.
     */
    public MultiTask(HistoryFragment fragment,
                     File file) {
        mode = 16;
        owner = fragment;
        payload = file;
    }

    /**
     * Mode 2 makes invoke(Object) hand owner to a Player.Listener's onTracksChanged.
     */
    public MultiTask(Tracks position,
                     TrackSelectionArray selections) {
        mode = 2;
        owner = position;
        payload = selections;
    }

    public MultiTask(SparseArray state, Player track) {
        // Mode 4 is the one invoke(listener, flags) expects.
        mode = 4;
        owner = state;
        payload = track;
    }

    /**
     * Mode 11 pairs two listeners for onResult, which calls owner before payload.
     */
    public MultiTask(Callbacks.Listener primary,
                     Callbacks.Listener secondary) {
        mode = 11;
        owner = primary;
        payload = secondary;
    }

    /**
     * Modes 9, 6, 7, 8, 3 and 5 each match the invoke(Object) case of the same number.
     */
    public MultiTask(AnalyticsListener.EventTime eventTime, PlaybackParameters
            parameters) {
        mode = 9;
        owner = eventTime;
        payload = parameters;
    }

    public MultiTask(AnalyticsListener.EventTime eventTime, VideoSize
            size) {
        mode = 6;
        owner = eventTime;
        payload = size;
    }

    /**
     * Mode 1 reaches the default branch of call(), which sums the counts in map into source.
     */
    public MultiTask(Map source, Map
            map) {
        mode = 1;
        owner = source;
        payload = map;
    }

    public MultiTask(List list, MediaSource entry) {
        mode = 18;
        owner = list;
        payload = entry;
    }

    public MultiTask(EditPlaylistsFragment fragment,
                     File file) {
        mode = 14;
        owner = fragment;
        payload = file;
    }

    public MultiTask(TextView tv, Button button) {
        mode = 13;
        owner = tv;
        payload = button;
    }

    public MultiTask(PlayerFragment fragment,
                     String string) {
        // Mode 17 is the one onLoaded expects, with payload as the source URL.
        mode = 17;
        owner = fragment;
        payload = string;
    }

    /**
     * Mode 0 is the call() branch that adds every element of items to source.
     */
    public MultiTask(Collection source, Collection
            items) {
        mode = 0;
        owner = source;
        payload = items;
    }

    public MultiTask(AnalyticsListener.EventTime eventTime, Tracks
            info) {
        mode = 7;
        owner = eventTime;
        payload = info;
    }

    /**
     * Mode 10 has no case of its own in invoke(Object) and is served by the fall-through to
     * onAvailableCommandsChanged.
     */
    public MultiTask(AnalyticsListener.EventTime eventTime, Player.Commands
            commands) {
        mode = 10;
        owner = eventTime;
        payload = commands;
    }

    public MultiTask(AnalyticsListener.EventTime eventTime,
                     MediaMetadata
                             details) {
        mode = 8;
        owner = eventTime;
        payload = details;
    }

    /**
     * Mode 12 is for onComplete, which completes holder with the second argument on success.
     */
    public MultiTask(CompletableFuture holder,
                     Object
                             savePlaylistListener) {
        mode = 12;
        owner = holder;
        payload = savePlaylistListener;
    }

    public MultiTask(EditQueueFragment fragment,
                     File file) {
        mode = 15;
        owner = fragment;
        payload = file;
    }

    public MultiTask(AnalyticsListener.EventTime eventTime,
                     Metadata metadata) {
        mode = 3;
        owner = eventTime;
        payload = metadata;
    }

    public MultiTask(AnalyticsListener.EventTime eventTime,
                     PlaybackException
                             playbackException) {
        mode = 5;
        owner = eventTime;
        payload = playbackException;
    }
}
