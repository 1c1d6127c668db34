/*
 * Adapts one object to many callback interfaces: each constructor stores a target and a numeric
 * tag, and each method casts target to the one type it works on. The methods that serve several
 * tags (apply, execute, onComplete and releaseOutputBuffer) switch on the tag and send every
 * unlisted tag to their default branch, while the other methods ignore the tag. A target of the
 * wrong class for the method called makes its cast throw ClassCastException. Both fields are
 * final, but several targets, such as the long[] pair, the Map, the AtomicReference and the pool
 * collection, are changed in place, so callers read results from them.
 */
package app.media2;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import app.util.ByteCodec;

import com.google.android.exoplayer2.decoder.DecoderOutputBuffer;
import com.google.android.exoplayer2.decoder.VideoDecoderOutputBuffer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.Player;
import com.media.library.R;
import com.media.library.customViews.VlcPlayer;

import app.model.StringPair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.callback.DeviceCallback;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IMediaList;

import player.MetadataListener;

import app.ui.OptionsFragment;
import app.ui.OptionsPagerFragment;
import app.ui.PlaylistController;
import app.ui.SiteEditorFragment;

// One callback object for many targets; the constructor used decides which behaviour the methods take.
// Branches copied from libraries that no registry serves (Firebase datatransport and Crashlytics, the
// ExoPlayer decoder extensions) or from ExoPlayer internals that are not public take plain Java types.
public final class MultiCallback implements ToIntFunction, Consumer, ListenerSet.Event, ListenerSet.IterationFinishedEvent, DecoderOutputBuffer.Owner, IMedia.EventListener, DeviceCallback, NestedScrollView.OnScrollChangeListener {
    /**
     * The object each method casts and acts on; it is set once by a constructor and never
     * reassigned.
     */
    public final Object target;
    /**
     * Selects the branch in the four switching methods; tags 11 to 14 also choose which buffer
     * class releaseOutputBuffer casts to.
     */
    public final int type;

    /**
     * Tags 11 to 14 (the AV1, FFmpeg, FLAC and VP9 decoders, which are not served): the owner that
     * takes each output buffer back.
     */
    public MultiCallback(DecoderOutputBuffer.Owner decoderOwner, int type) {
        this.type = type;
        this.target = decoderOwner;
    }

    /**
     * Tag 15: applyAsInt tests codecs against this format.
     */
    public MultiCallback(Format format) {
        this.type = 15;
        this.target = format;
    }

    /**
     * Tag 8: invoke(Object) sends this metadata to a listener.
     */
    public MultiCallback(MediaMetadata player) {
        this.type = 8;
        this.target = player;
    }

    /**
     * Tag 9: invoke(Object, FlagSet) passes this player along with the events.
     */
    public MultiCallback(Player payload) {
        this.type = 9;
        this.target = payload;
    }

    /**
     * Tag 22: onEvent reacts to media events for this player.
     */
    public MultiCallback(VlcPlayer vlcPlayer) {
        this.type = 22;
        this.target = vlcPlayer;
    }

    // Tag 18: the vsync duration and offset in ns (VideoFrameReleaseHelper keeps them private).
    public MultiCallback(long[] videoFrameReleaseHelper) {
        this.type = 18;
        this.target = videoFrameReleaseHelper;
    }

    /**
     * Tag 2: execute cancels this task.
     */
    public MultiCallback(Future taskHolder) {
        this.type = 2;
        this.target = taskHolder;
    }

    // Tag 4: the pending items and the cache they are copied into.
    public MultiCallback(Map.Entry<Iterable, Map> taskStore) {
        this.type = 4;
        this.target = taskStore;
    }

    /**
     * Tag 3: execute steps this iterator once per call.
     */
    public MultiCallback(Iterator scheduler) {
        this.type = 3;
        this.target = scheduler;
    }

    /**
     * Tag 1: execute removes one element per call.
     */
    public MultiCallback(Queue taskQueue) {
        this.type = 1;
        this.target = taskQueue;
    }

    /**
     * Tag 7: apply's default branch fills this map with Long keys and Set values.
     */
    public MultiCallback(Map map) {
        this.type = 7;
        this.target = map;
    }

    /**
     * Tag 21: onComplete's default branch counts this latch down.
     */
    public MultiCallback(CountDownLatch countDownLatch) {
        this.type = 21;
        this.target = countDownLatch;
    }

    /**
     * Tag 23: onItemSelected adds rows to this fragment.
     */
    public MultiCallback(SiteEditorFragment siteEditorFragment) {
        this.type = 23;
        this.target = siteEditorFragment;
    }

    public MultiCallback(OggExtractor streamReader) {
        this.type = 16;
        this.target = streamReader;
    }

    /**
     * Tag 17: releaseOutputBuffer's default branch returns buffers to this collection.
     */
    public MultiCallback(Collection sortPool) {
        this.type = 17;
        this.target = sortPool;
    }

    /**
     * Tag 19: onResult stores values here.
     */
    public MultiCallback(AtomicReference deferredHolder) {
        this.type = 19;
        this.target = deferredHolder;
    }

    // Tag 0: the endpoint that requests are posted to.
    public MultiCallback(URL baseFragment) {
        this.type = 0;
        this.target = baseFragment;
    }

    /**
     * Reports the Exception held as target to the DRM event dispatcher given as obj.
     */
    @Override
    public void accept(Object obj) {
        Exception exception = (Exception) this.target;
        ((DrmSessionEventListener.EventDispatcher) obj).drmSessionManagerError(exception);
    }

    public Object apply(Object obj) throws IOException {
        // Tag 0 posts a request (its JSON body) to the URL target and returns the response code with
        // the Location URL of a redirect. Any other tag, normally 7, folds cursor rows into the Map target.
        int i = this.type;
        // Log tag for every message in the tag 0 branch.
        String str = "CctTransportBackend";
        switch (i) {
            case 0: {
                URL baseFragment = (URL) this.target;
                String request = (String) obj;
                ByteCodec.debug(str, "Making request to: %s", baseFragment);
                // No connection is made yet. It opens when the output stream is first requested
                // below, after all the settings are applied, because request settings cannot
                // change once the connection is made.
                HttpURLConnection httpURLConnection2 = (HttpURLConnection) baseFragment.openConnection();
                // Timeouts are in milliseconds: 30 s to connect and 40 s for each read.
                httpURLConnection2.setConnectTimeout(30000);
                httpURLConnection2.setReadTimeout(40000);
                httpURLConnection2.setDoOutput(true);
                // Redirects are not followed, so a 301, 302 or 307 comes back to the caller with
                // its Location instead of being chased here.
                httpURLConnection2.setInstanceFollowRedirects(false);
                httpURLConnection2.setRequestMethod("POST");
                httpURLConnection2.setRequestProperty("User-Agent", String.format("datatransport/%s android/", new Object[]{"3.1.2"}));
                // These headers match the body written below: JSON text compressed with gzip.
                httpURLConnection2.setRequestProperty("Content-Encoding", "gzip");
                httpURLConnection2.setRequestProperty("Content-Type", "application/json");
                httpURLConnection2.setRequestProperty("Accept-Encoding", "gzip");
                // Resources close in reverse order, so the GZIP stream writes its trailer and
                // closes the connection's stream before the response code is read; flush only
                // pushes the writer's buffered text into the compressor.
                try (OutputStream outputStream = httpURLConnection2.getOutputStream();
                     GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
                    bufferedWriter.write(request);
                    bufferedWriter.flush();
                } catch (ConnectException | UnknownHostException e) {
                    ByteCodec.error(str, "Couldn't open connection, returning with 500", e);
                    return new AbstractMap.SimpleEntry<Integer, URL>(500, null);
                } catch (IOException e2) {
                    ByteCodec.error(str, "Couldn't encode request, returning with 400", e2);
                    return new AbstractMap.SimpleEntry<Integer, URL>(400, null);
                }
                int responseCode = httpURLConnection2.getResponseCode();
                ByteCodec.info(str);
                httpURLConnection2.getHeaderField("Content-Type");
                ByteCodec.info(str);
                httpURLConnection2.getHeaderField("Content-Encoding");
                ByteCodec.info(str);
                // Any other code returns without reading the body.
                if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                    // The Location value is parsed on its own with no base URL, so a relative one
                    // throws MalformedURLException to the caller.
                    return new AbstractMap.SimpleEntry<Integer, URL>(responseCode, new URL(httpURLConnection2.getHeaderField("Location")));
                } else {
                    return new AbstractMap.SimpleEntry<Integer, URL>(responseCode, null);
                }
            }
            default:
                Map map = (Map) this.target;
                Cursor cursor = (Cursor) obj;
                // Rows are grouped by the long in column 0. A key's Set is created the first time
                // that key appears, and columns 1 and 2 become one pair in it.
                while (cursor.moveToNext()) {
                    long j = cursor.getLong(0);
                    Set set = (Set) map.get(Long.valueOf(j));
                    if (set == null) {
                        set = new HashSet();
                        map.put(Long.valueOf(j), set);
                    }
                    // E.g. rows (5, a, b), (5, c, d) and (7, e, f) leave key 5 mapped to a set of
                    // two pairs and key 7 to a set of one.
                    set.add(new StringPair(cursor.getString(1), cursor.getString(2)));
                }
                // The cursor is left past its last row and is not closed here; the map is the only
                // output.
                return null;
        }
    }

    /**
     * Tag 1 polls the queue, tag 2 cancels the future, tag 3 advances the iterator, and any other
     * tag, as with 4, copies every pending item into the map with value 1; only tags 1 and 3
     * return a value.
     */
    public Object execute() {
        switch (this.type) {
            case 1:
                // Null when the queue is empty.
                return ((Queue) this.target).poll();
            case 2:
                ((Future) this.target).cancel(true);
                return null;
            case 3:
                // Throws NoSuchElementException once the iterator is exhausted.
                return ((Iterator) this.target).next();
            default:
                Map.Entry<Iterable, Map> taskStore = (Map.Entry<Iterable, Map>) this.target;
                Iterator it = taskStore.getKey().iterator();
                while (it.hasNext()) {
                    // An item already in the map is overwritten with the same 1, so repeats leave
                    // one entry; the pending Iterable is only read, not emptied.
                    taskStore.getValue().put(it.next(), 1);
                }
                return null;
        }
    }

    /**
     * Hides the keyboard when one scroll step moves the view more than 10 pixels vertically while
     * the site selector has focus. E.g. scrollY 115 from 100 differs by 15 and hides it, while 108
     * from 100 does not. Horizontal movement is ignored.
     */
    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int i, int i2, int i3, int i4) {
        OptionsFragment optionsFragment = (OptionsFragment) this.target;
        int i5 = OptionsFragment.MAX_PLAYER_TYPE;
        optionsFragment.getClass();
        if (Math.abs(i2 - i4) > 10 && optionsFragment.siteSelectView.isFocused()) {
            optionsFragment.hideKeyboard();
        }
    }

    /**
     * Wraps the raw flags in Player.Events and hands them, with the stored player, to the one
     * listener passed in.
     */
    @Override
    public void invoke(Object obj, FlagSet result) {
        Player player = (Player) this.target;
        Player.Listener listener = (Player.Listener) obj;
        listener.onEvents(player, new Player.Events(result));
    }

    /**
     * Event type 3 sends the current media's tags to the metadata listener, type 6 plays the first
     * sub-item of the current media, and other types do nothing.
     */
    @Override
    public void onEvent(IMedia.Event abstractVLCEvent) {
        VlcPlayer vlcPlayer = (VlcPlayer) this.target;
        IMedia.Event event = (IMedia.Event) abstractVLCEvent;
        int i = VlcPlayer.DEFAULT_INDEX;
        vlcPlayer.getClass();
        String str = null;
        if (event.type == 3) {
            // Without a listener the media is neither read nor released.
            if (vlcPlayer.metadataListener != null) {
                IMedia media = vlcPlayer.mediaPlayer.getMedia();
                String meta = media.getMeta(15);
                MetadataListener metadataListener = vlcPlayer.metadataListener;
                String meta2 = media.getMeta(1);
                String meta3 = media.getMeta(0);
                // Meta field 15, when set, is parsed as a URI and only its path is passed on; when
                // it is unset, null goes instead.
                if (meta != null) {
                    str = Uri.parse(meta).getPath();
                }
                ((PlaylistController) metadataListener).onTagsRead(meta2, meta3, str, false);
                // The media fetched above is released once its tags are read.
                media.release();
            }
        } else if (event.type == 6) {
            IMedia media2 = vlcPlayer.mediaPlayer.getMedia();
            IMediaList subItems = media2.subItems();
            // With no sub-items nothing plays, but the media and the list are still released
            // below.
            if (subItems.getCount() > 0) {
                IMedia mediaAt = subItems.getMediaAt(0);
                // The option makes the sub-item load paused when it is played.
                mediaAt.addOption(":start-paused");
                MetadataListener metadataListener2 = vlcPlayer.metadataListener;
                String meta4 = mediaAt.getMeta(1);
                String meta5 = mediaAt.getMeta(0);
                // Tags are read even without a listener. Compared with the type 3 call, the path
                // is null and the last argument is true.
                if (metadataListener2 != null) {
                    ((PlaylistController) metadataListener2).onTagsRead(meta4, meta5, null, true);
                }
                // Plays the sub-item in place of the parent media.
                vlcPlayer.mediaPlayer.play(mediaAt);
            }
            media2.release();
            subItems.release();
        }
    }

    public MultiCallback(Thread.UncaughtExceptionHandler crashReportHandler) {
        this.type = 20;
        this.target = crashReportHandler;
    }

    /**
     * Delivers the stored metadata to the one listener passed in.
     */
    @Override
    public void invoke(Object obj) {
        MediaMetadata playerComponent = (MediaMetadata) this.target;
        Player.Listener target2 = (Player.Listener) obj;
        target2.onMediaMetadataChanged(playerComponent);
    }

    public MultiCallback(OptionsFragment optionsFragment) {
        this.type = 25;
        this.target = optionsFragment;
    }

    /**
     * Switches the pager to page i; page 0 first shows the enter_right_site toast.
     */
    public void showPage(int i) {
        OptionsPagerFragment optionsPagerFragment = (OptionsPagerFragment) this.target;
        int i2 = OptionsPagerFragment.DEFAULT_ITEM;
        if (i == 0) {
            Toast.makeText(optionsPagerFragment.getActivity(), R.string.enter_right_site, Toast.LENGTH_SHORT).show();
        }
        optionsPagerFragment.pager.setCurrentItem(i);
    }

    public MultiCallback(OptionsPagerFragment optionsPagerFragment) {
        this.type = 24;
        this.target = optionsPagerFragment;
    }

    /**
     * obj must be a List of StringPair. One site row is added per pair, in list order, and an
     * empty list adds none.
     */
    @Override
    public void onItemSelected(Object obj) {
        SiteEditorFragment siteEditorFragment = (SiteEditorFragment) this.target;
        int i = SiteEditorFragment.DEFAULT_VALUE;
        siteEditorFragment.getClass();
        for (StringPair addSiteRow : (List<StringPair>) obj) {
            siteEditorFragment.addSiteRow(addSiteRow);
        }
    }

    /**
     * Tag 20 handles a finished crash-report task and returns whether it succeeded; any other tag,
     * as with 21, counts the latch down and returns null.
     */
    public Object onComplete(CompletableFuture task) {
        boolean success;
        int i = this.type;
        switch (i) {
            case 20:
                Thread.UncaughtExceptionHandler crashReportHandler = (Thread.UncaughtExceptionHandler) this.target;
                // join blocks until the task completes if it has not yet; a cancelled task also
                // counts as exceptional.
                if (!task.isCompletedExceptionally()) {
                    File file = (File) task.join();
                    // A failed delete is only logged, and the result is still true.
                    if (file.delete()) {
                        file.getPath();
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Crashlytics could not delete report file: ");
                        sb.append(file.getPath());
                        Log.w("FirebaseCrashlytics", sb.toString(), null);
                    }
                    success = true;
                } else {
                    // handle turns the failure into a value, which is logged as the cause.
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", (Throwable) task.handle((result, error) -> error).join());
                    success = false;
                }
                return Boolean.valueOf(success);
            default:
                CountDownLatch countDownLatch = (CountDownLatch) this.target;
                countDownLatch.countDown();
                return null;
        }
    }

    /**
     * Scores one codec against the stored format: 1 if it supports the format, 0 if not, and -1 if
     * the query throws DecoderQueryException.
     */
    @Override
    public int applyAsInt(Object obj) {
        Format format = (Format) this.target;
        MediaCodecInfo mediaCodecInfoHolder = (MediaCodecInfo) obj;
        try {
            return mediaCodecInfoHolder.isFormatSupported(format) ? 1 : 0;
        } catch (MediaCodecUtil.DecoderQueryException unused) {
            return -1;
        }
    }

    /**
     * Calls get on the current thread and stores the value, replacing any earlier one; if get
     * throws, the reference keeps its old value.
     */
    public void onResult(Supplier future) {
        ((AtomicReference) this.target).set(future.get());
    }

    /**
     * Slot 0 gets the frame period in ns and slot 1 gets 80% of it. E.g. 60 Hz gives 1e9 / 60 =
     * 16666666 after truncation, and 16666666 * 80 / 100 = 13333332.
     */
    public void updateRefreshRate(Display display) {
        long[] videoFrameReleaseHelper = (long[]) this.target;
        if (display != null) {
            videoFrameReleaseHelper[0] = (long) (1.0E9d / ((double) display.getRefreshRate()));
            videoFrameReleaseHelper[1] = (videoFrameReleaseHelper[0] * 80) / 100;
            return;
        }
        Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
        // Both slots take -9223372036854775807, ExoPlayer's C.TIME_UNSET value, when no display is
        // available.
        videoFrameReleaseHelper[0] = -9223372036854775807L;
        videoFrameReleaseHelper[1] = -9223372036854775807L;
    }

    /**
     * Tags 11 to 14 hand the buffer back to the owner after casting it to the buffer class that
     * decoder uses; any other tag, as with 17, recycles it into the collection.
     */
    @Override
    public void releaseOutputBuffer(DecoderOutputBuffer decoderBuffer) {
        switch (this.type) {
            case 11:
                ((DecoderOutputBuffer.Owner) this.target).releaseOutputBuffer((VideoDecoderOutputBuffer) decoderBuffer);
                return;
            case 12:
                ((DecoderOutputBuffer.Owner) this.target).releaseOutputBuffer((com.google.android.exoplayer2.decoder.SimpleDecoderOutputBuffer) decoderBuffer);
                return;
            case 13:
                ((DecoderOutputBuffer.Owner) this.target).releaseOutputBuffer((com.google.android.exoplayer2.decoder.SimpleDecoderOutputBuffer) decoderBuffer);
                return;
            case 14:
                ((DecoderOutputBuffer.Owner) this.target).releaseOutputBuffer((VideoDecoderOutputBuffer) decoderBuffer);
                return;
            default:
                Collection sortPool = (Collection) this.target;
                DecoderOutputBuffer poolable = decoderBuffer;
                // Resets the buffer before it is pooled, so whoever takes it next does not see its
                // old state.
                poolable.clear();
                sortPool.add(poolable);
                return;
        }
    }
}
