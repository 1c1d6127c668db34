package app.task;

import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;

import com.frostwire.jlibtorrent.swig.bdecode_node;
import com.frostwire.jlibtorrent.swig.byte_vector;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.f0_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.v_2;
import com.google.android.exoplayer2.w_2;
import com.media.library.R;

import analytics.EventCollector;
import analytics.PlaybackListener;
import app.listen.Callbacks;
import app.listen.ValueProvider;
import app.model.MediaSource;
import app.ui.EditPlaylistsFragment;
import app.ui.EditQueueFragment;
import app.ui.HistoryFragment;
import app.ui.PlayerFragment;
import com.frostwire.jlibtorrent.Vectors;
import app.view.ToastUtils;
import completion.ResultHolder;
import defaults.ObserverDefaults;
import download.CacheCleaner;
import listeners.EventFlags;
import listeners.ListenerGroup;
import metrics.DroppedEvent;
import observing.Observer;
import playback.PlayerPosition;
import playlist.SavePlaylistListener;
import registry.ListenerDefaults;
import app.callback.DeviceCallback;
import remote.ListingCallback;
import selection.TrackSelections;
import sync.Synchronizer;
import video.FrameSize;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each constructor fixes mode, and mode decides how owner and payload are cast. A method run with
 * a mode built for another method throws ClassCastException on the first cast.
 */
public final class MultiTask implements
        Synchronizer.Task,
        ListenerGroup.Event,
        ListenerGroup.FinishedEvent,
        Callbacks.Listener,
        DeviceCallback,
        ListingCallback {
    public final Object owner;
    public final Object payload;
    public final int mode;

    @Override
    public Object compute() {
        // Mode 0 marks the items failed. Every other mode reads payload as a map from String key
        // to Integer value.
        switch (mode) {
            case 0:
                ((MediaSource) owner).uri.markFailed(
                        (Iterable) payload);
                return null;
            default:
                MediaSource source = (MediaSource) owner;
                Map map = (Map) payload;
                for (Map.Entry entry :
                        (Set<Map.Entry>)
                                map.entrySet()) {
                    // One dropped record is written per entry. A non-Integer value or non-String
                    // key throws on the cast.
                    source.referer.recordDropped(
                            (Integer) entry.getValue(),
                            DroppedEvent.Reason.INVALID_PAYLOD,
                            (String) entry.getKey());
                }
                return null;
        }
    }

    @Override
    public void applyAssignments(Object target,
                                 EventFlags pending) {
        EventCollector state = (EventCollector) owner;
        w_2 track = (w_2) payload;
        PlaybackListener storage = (PlaybackListener) target;
        SparseArray pendingOverrides =
                state.eventTimes;
        SparseArray committedOverrides =
                new SparseArray(
                        pending.size());
        // Each pending index must already have an EventTime stored in eventTimes.
        for (int i = 0; i < pending.size(); i++) {
            int trackGroupIndex =
                    pending.get(i);
            PlaybackListener.EventTime override =
                    (PlaybackListener.EventTime) pendingOverrides.get(
                            trackGroupIndex);
            // Throws NullPointerException when no EventTime is stored for this index.
            override.getClass();
            committedOverrides.append(
                    trackGroupIndex, override);
        }
        // Called once after the loop, however many indices were pending, including none.
        storage.onEvents();
    }

    @Override
    public void accept(Object trackInfo) {
        // Modes without a case here, including 10, fall through to onAvailableCommandsChanged.
        switch (mode) {
            case 2:
                w_2.c_2 trackListener = (w_2.c_2) trackInfo;
                int i = com.google.android.exoplayer2.k_2.E;
                trackListener.N(
                        ((PlayerPosition) owner).tracks,
                        (TrackSelections) payload);
                return;
            case 3:
                ((PlaybackListener) trackInfo).onMetadata();
                return;
            case 5:
                ((PlaybackListener) trackInfo).onPlayerError();
                return;
            case 6:
                PlaybackListener listener = (PlaybackListener) trackInfo;
                // onVideoSizeChanged always fires before onVideoDimensionsChanged.
                listener.onVideoSizeChanged();
                int dimension = ((FrameSize) payload).dimension;
                listener.onVideoDimensionsChanged();
                return;
            case 7:
                ((PlaybackListener) trackInfo).onTracksInfoChanged();
                return;
            case 8:
                ((PlaybackListener) trackInfo).onMediaMetadataChanged();
                return;
            case 9:
                ((PlaybackListener) trackInfo).onPlaybackParametersChanged();
                return;
        }
        ((PlaybackListener) trackInfo).onAvailableCommandsChanged();
    }

    @Override
    public void onResult(ValueProvider events) {
        // Both listeners get the same events, owner first.
        Callbacks.Listener<Object> fallback = ListenerDefaults.DEFAULT;
        ((Callbacks.Listener) owner).onResult(events);
        ((Callbacks.Listener) payload).onResult(events);
    }

    @Override
    public void onFetched(byte[] data,
                          FTPFile[] files, List list1, List list2,
                          String forEpisode, long totalLength) {
        PlayerFragment fragment =
                (PlayerFragment) owner;
        String sourceUrl =
                (String) payload;

        // Decrements before comparing. Going from 1 to 0 hides the progress view; 4 is
        // View.INVISIBLE, so its layout space stays.
        if (--fragment.pendingLoads < 1) {
            fragment.progressView.setVisibility(4);
        }
        // Cleared before decoding, so it is false even if the data turns out to be invalid.
        fragment.loading = false;
        StringBuilder pathBuilder =
                new StringBuilder();
        String torrentsDir =
                StoragePathResolver.resolvePath(fragment.settings,
                        pathBuilder,
                        "/torrents/");

        try {
            byte_vector rawData =
                    Vectors.bytes2byte_vector(data);
            bdecode_node lazyNode = new bdecode_node();
            error_code errorCode = new error_code();
            // A nonzero result means the bencoded data failed to parse, and errorCode holds the
            // reason.
            int decodeResult = bdecode_node.bdecode(rawData,
                    lazyNode, errorCode);
            if (decodeResult != 0) {
                throw new IllegalArgumentException(
                        "Can't decode data: " +
                                errorCode.message());
            } else {
                // Cleared so the check after torrent_info reflects only that constructor's error.
                errorCode.clear();
                torrent_info info = new torrent_info(
                        lazyNode, errorCode);
                // Only the native copy is released; data is still written to disk below.
                rawData.clear();

                if (errorCode.value() != 0) {
                    throw new IllegalArgumentException(
                            "Can't decode data: " +
                                    errorCode.message());
                } else {
                    String infoHash =
                            info.info_hash().to_hex();
                    // The file is named by the hex info hash, so the same torrent always maps to
                    // one file.
                    File torrentFile =
                            new File(torrentsDir +
                                    infoHash + ".torrent");
                    // An existing file is neither overwritten nor followed by a cache cleanup.
                    if (!torrentFile.exists()) {
                        FileOutputStream out =
                                new FileOutputStream(torrentFile);
                        out.write(data, 0,
                                data.length);
                        out.flush();
                        out.close();
                        // Cleanup runs only after a new file was written, with the configured
                        // maximum cache.
                        if (fragment.settings.
                                isTorrentDeleteCache()) {
                            new CacheCleaner(torrentsDir, infoHash,
                                    fragment.settings.getTorrentMaxCache()).
                                    start();
                        }
                    }

                    // Reached whether the file was new or already present.
                    fragment.openTorrent(info, sourceUrl);
                }
            }
        } catch (Exception exception) {
            // Decode, file and open errors all show the same toast. The exception message is not
            // shown.
            ToastUtils.showToast(fragment,
                    R.string.error_open_torrent, 1);
        }
    }

    public void onComplete(Exception ex) {
        ResultHolder feedback =
                (ResultHolder) owner;
        SavePlaylistListener listener =
                (SavePlaylistListener) payload;

        Observer observer = ObserverDefaults.DEFAULT;
        // A null exception means success, and the listener itself is stored as the result.
        if (ex != null) {
            feedback.setException(ex);
        } else {
            feedback.setResult(listener);
        }
    }

    @Override
    public void onItemSelected(Object file) {
        // Mode 14 creates an empty playlist and mode 15 exports M3U. Any other mode treats owner
        // as a HistoryFragment.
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

    public MultiTask(HistoryFragment fragment,
                     File file) {
        // Mode 16 is handled by the default branch of acceptFile.
        mode = 16;
        owner = fragment;
        payload = file;
    }

    public MultiTask(PlayerPosition position,
                     TrackSelections selections) {
        mode = 2;
        owner = position;
        payload = selections;
    }

    public MultiTask(EventCollector state, w_2 track) {
        // Mode 4 is the one applyAssignments expects.
        mode = 4;
        owner = state;
        payload = track;
    }

    public MultiTask(Callbacks.Listener primary,
                     Callbacks.Listener secondary) {
        mode = 11;
        owner = primary;
        payload = secondary;
    }

    public MultiTask(PlaybackListener.EventTime eventTime, v_2
            parameters) {
        mode = 9;
        owner = eventTime;
        payload = parameters;
    }

    public MultiTask(PlaybackListener.EventTime eventTime, FrameSize
            size) {
        mode = 6;
        owner = eventTime;
        payload = size;
    }

    public MultiTask(MediaSource source, Map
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
        // Mode 17 is the one onFetched expects, with payload as the source URL.
        mode = 17;
        owner = fragment;
        payload = string;
    }

    public MultiTask(MediaSource source, Iterable
            items) {
        mode = 0;
        owner = source;
        payload = items;
    }

    public MultiTask(PlaybackListener.EventTime eventTime, f0_2
            info) {
        mode = 7;
        owner = eventTime;
        payload = info;
    }

    public MultiTask(PlaybackListener.EventTime eventTime, w_2.b_2
            commands) {
        mode = 10;
        owner = eventTime;
        payload = commands;
    }

    public MultiTask(PlaybackListener.EventTime eventTime,
                     com.google.android.exoplayer2.r_2
                             details) {
        mode = 8;
        owner = eventTime;
        payload = details;
    }

    public MultiTask(ResultHolder holder,
                     SavePlaylistListener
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

    public MultiTask(PlaybackListener.EventTime eventTime,
                     Metadata metadata) {
        mode = 3;
        owner = eventTime;
        payload = metadata;
    }

    public MultiTask(PlaybackListener.EventTime eventTime,
                     PlaybackException
                             playbackException) {
        mode = 5;
        owner = eventTime;
        payload = playbackException;
    }
}
