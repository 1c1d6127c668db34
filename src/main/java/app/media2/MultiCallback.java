package app.media2;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import app.util.ByteCodec;

import com.google.android.exoplayer2.decoder.VideoDecoderOutputBuffer;
import com.google.android.exoplayer2.ext.av1.Gav1Decoder;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioDecoder;
import com.google.android.exoplayer2.ext.vp9.VpxDecoder;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.n_2;
import com.google.android.exoplayer2.source.k_2;
import com.google.android.exoplayer2.w_2;
import com.google.firebase.encoders.EncodingException;
import com.media.library.R;
import com.media.library.customViews.VlcPlayer;

import common.Callback;
import common.Loader;
import common.Result;

import components.Connector;
import components.DeferredHolder;

import app.model.StringPair;

import buffers.Poolable;

import decoding.SortPool;

import extractor.StreamReader;

import app.listen.Callbacks;
import inject.Future;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import listeners.DeviceCallback;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IMediaList;

import payload.BatchPayload;
import payload.JsonParser;
import payload.ParsedResponse;

import persistence.FileDialogFragment;

import player.MetadataListener;

import reports.CrashReport;
import reports.CrashReportHandler;
import reports.ExecutorHolder;

import scheduling.TaskHolder;
import scheduling.TaskStore;

import app.ui.OptionsFragment;
import app.ui.OptionsPagerFragment;
import app.ui.PlaylistController;
import app.ui.SiteEditorFragment;

import synchronization.Provider;

import tasks.CompleteListener;
import tasks.Task;

import video.VideoFrameReleaseHelper;

// One callback object for many targets; the constructor used decides which behaviour the methods take.
public final class MultiCallback implements FileDialogFragment.Callback, Provider.Listener, Loader.LoadListener, Loader.ErrorListener, Callback, com.google.android.exoplayer2.decoder.a_2.a_3, MediaCodecUtil.f_2, k_2.a_2, VideoFrameReleaseHelper.DisplayHelper.Listener, Callbacks.Listener, CompleteListener, IMedia.EventListener, DeviceCallback, NestedScrollView.OnScrollChangeListener {
    public final Object target;
    /**
     * Tag set by the constructor; methods with several behaviours switch on it. Each method casts
     * target to the class its constructor stored, so calling a method meant for another tag throws
     * ClassCastException.
     */
    public final int type;

    public MultiCallback(Gav1Decoder gav1Decoder) {
        this.type = 11;
        this.target = gav1Decoder;
    }

    public MultiCallback(FfmpegAudioDecoder ffmpegAudioDecoder) {
        this.type = 12;
        this.target = ffmpegAudioDecoder;
    }

    public MultiCallback(com.google.android.exoplayer2.ext.flac.c_2 flacDecoder) {
        this.type = 13;
        this.target = flacDecoder;
    }

    public MultiCallback(VpxDecoder vpxDecoder) {
        this.type = 14;
        this.target = vpxDecoder;
    }

    public MultiCallback(n_2 format) {
        this.type = 15;
        this.target = format;
    }

    public MultiCallback(com.google.android.exoplayer2.r_2 player) {
        this.type = 8;
        this.target = player;
    }

    public MultiCallback(w_2 payload) {
        this.type = 9;
        this.target = payload;
    }

    public MultiCallback(VlcPlayer vlcPlayer) {
        this.type = 22;
        this.target = vlcPlayer;
    }

    public MultiCallback(VideoFrameReleaseHelper videoFrameReleaseHelper) {
        this.type = 18;
        this.target = videoFrameReleaseHelper;
    }

    public MultiCallback(TaskHolder taskHolder) {
        this.type = 2;
        this.target = taskHolder;
    }

    public MultiCallback(TaskStore taskStore) {
        this.type = 4;
        this.target = taskStore;
    }

    public MultiCallback(persistence.Scheduler scheduler) {
        this.type = 3;
        this.target = scheduler;
    }

    public MultiCallback(persistence.TaskQueue taskQueue) {
        this.type = 1;
        this.target = taskQueue;
    }

    public MultiCallback(Map map) {
        this.type = 7;
        this.target = map;
    }

    public MultiCallback(CountDownLatch countDownLatch) {
        this.type = 21;
        this.target = countDownLatch;
    }

    public MultiCallback(SiteEditorFragment siteEditorFragment) {
        this.type = 23;
        this.target = siteEditorFragment;
    }

    public MultiCallback(StreamReader streamReader) {
        this.type = 16;
        this.target = streamReader;
    }

    public MultiCallback(SortPool sortPool) {
        this.type = 17;
        this.target = sortPool;
    }

    public MultiCallback(DeferredHolder deferredHolder) {
        this.type = 19;
        this.target = deferredHolder;
    }

    public MultiCallback(BaseFragment baseFragment) {
        this.type = 0;
        this.target = baseFragment;
    }

    @Override
    public void invoke(Object obj) {
        Exception exception = (Exception) this.target;
        ((com.google.android.exoplayer2.drm.b_2.a_2) obj).e(exception);
    }

    @Override
    public Object apply(Object obj) throws IOException {
        // Tag 0 posts a request through the BaseFragment target. Any other tag, normally 7, folds
        // cursor rows into the Map target.
        int i = this.type;
        String str = "CctTransportBackend";
        switch (i) {
            case 0: {
                BaseFragment baseFragment = (BaseFragment) this.target;
                BaseFragment.Request request = (BaseFragment.Request) obj;
                baseFragment.getClass();
                ByteCodec.debug(str, "Making request to: %s", request.url);
                HttpURLConnection httpURLConnection2 = (HttpURLConnection) request.url.openConnection();
                httpURLConnection2.setConnectTimeout(30000);
                httpURLConnection2.setReadTimeout(baseFragment.readTimeout);
                httpURLConnection2.setDoOutput(true);
                // Redirects are not followed here. A 301, 302 or 307 comes back with its Location
                // URL for the caller to act on.
                httpURLConnection2.setInstanceFollowRedirects(false);
                httpURLConnection2.setRequestMethod("POST");
                httpURLConnection2.setRequestProperty("User-Agent", String.format("datatransport/%s android/", new Object[]{"3.1.2"}));
                httpURLConnection2.setRequestProperty("Content-Encoding", "gzip");
                httpURLConnection2.setRequestProperty("Content-Type", "application/json");
                httpURLConnection2.setRequestProperty("Accept-Encoding", "gzip");
                String str2 = request.apiKey;
                // The API key header is sent only when request.apiKey is non-null.
                if (str2 != null) {
                    httpURLConnection2.setRequestProperty("X-Goog-Api-Key", str2);
                }
                // Leaving this block closes the gzip stream, which writes its trailer, before the
                // response code is requested. ConnectException and UnknownHostException are
                // IOExceptions, so their catch must stay ahead of the IOException one. Connection
                // failures map to 500, and encoding or other I/O failures map to 400, both with no
                // URL and time 0.
                try (OutputStream outputStream = httpURLConnection2.getOutputStream();
                     GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
                    BatchPayload batchPayload = request.payload;
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
                    ((json.JsonEncoder) baseFragment.encoder).encode(batchPayload, bufferedWriter);
                } catch (ConnectException | UnknownHostException e) {
                    ByteCodec.error(str, "Couldn't open connection, returning with 500", e);
                    return new BaseFragment.Response(500, null, 0L);
                } catch (EncodingException | IOException e2) {
                    ByteCodec.error(str, "Couldn't encode request, returning with 400", e2);
                    return new BaseFragment.Response(400, null, 0L);
                }
                int responseCode = httpURLConnection2.getResponseCode();
                ByteCodec.info(str);
                httpURLConnection2.getHeaderField("Content-Type");
                ByteCodec.info(str);
                httpURLConnection2.getHeaderField("Content-Encoding");
                ByteCodec.info(str);
                // Any other non-200 code returns without reading the body; only a 200 parses the
                // JSON for its timeMillis.
                if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                    return new BaseFragment.Response(responseCode, new URL(httpURLConnection2.getHeaderField("Location")), 0L);
                } else if (responseCode != 200) {
                    return new BaseFragment.Response(responseCode, null, 0L);
                } else {
                    // The body is unzipped only when the response's own Content-Encoding header is
                    // gzip.
                    try (InputStream inputStream = httpURLConnection2.getInputStream();
                         InputStream stream = "gzip".equals(httpURLConnection2.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream) : inputStream) {
                        long timeMillis = ((ParsedResponse) JsonParser.parse(new BufferedReader(new InputStreamReader(stream)))).timeMillis;
                        return new BaseFragment.Response(responseCode, null, timeMillis);
                    }
                }
            }
            default:
                Map map = (Map) this.target;
                Cursor cursor = (Cursor) obj;
                codec.Logger logger = FileDialogFragment.LOGGER;
                // Rows are grouped by the long in column 0. A key's Set is created the first time
                // that key appears, and columns 1 and 2 become one Item in it.
                while (cursor.moveToNext()) {
                    long j = cursor.getLong(0);
                    Set set = (Set) map.get(Long.valueOf(j));
                    if (set == null) {
                        set = new HashSet();
                        map.put(Long.valueOf(j), set);
                    }
                    set.add(new FileDialogFragment.Item(cursor.getString(1), cursor.getString(2), null));
                }
                return null;
        }
    }

    @Override
    public Object execute() {
        // Tags 1 and 3 return the next item from their target, and tag 2 cancels the worker. Any
        // other tag, normally 4, copies every pending item into the cache with value 1.
        switch (this.type) {
            case 1:
                return ((persistence.TaskQueue) this.target).poll();
            case 2:
                ((TaskHolder) this.target).worker.cancel();
                return null;
            case 3:
                return ((persistence.Scheduler) this.target).next();
            default:
                TaskStore taskStore = (TaskStore) this.target;
                Iterator it = taskStore.source.pending().iterator();
                while (it.hasNext()) {
                    taskStore.cache.put((events.PendingItem) it.next(), 1);
                }
                return null;
        }
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int i, int i2, int i3, int i4) {
        OptionsFragment optionsFragment = (OptionsFragment) this.target;
        int i5 = OptionsFragment.MAX_PLAYER_TYPE;
        optionsFragment.getClass();
        // Only a change of more than 10 between i2 and i4 hides the keyboard, and only while
        // siteSelectView has focus. Smaller moves are ignored.
        if (Math.abs(i2 - i4) > 10 && optionsFragment.siteSelectView.isFocused()) {
            optionsFragment.hideKeyboard();
        }
    }

    @Override
    public void onIterationFinished(Object obj, Result result) {
        w_2 player = (w_2) this.target;
        w_2.c_2 listener = (w_2.c_2) obj;
        int i = com.google.android.exoplayer2.k_2.E;
        listener.X(player, new w_2.d_2(result));
    }

    @Override
    public void onEvent(IMedia.Event abstractVLCEvent) {
        VlcPlayer vlcPlayer = (VlcPlayer) this.target;
        IMedia.Event event = (IMedia.Event) abstractVLCEvent;
        int i = VlcPlayer.DEFAULT_INDEX;
        vlcPlayer.getClass();
        String str = null;
        // Tag 22. On event type 3, tags are read and passed on only when a metadata listener is
        // set, and the media from getMedia is released afterwards.
        if (event.type == 3) {
            if (vlcPlayer.metadataListener != null) {
                IMedia media = vlcPlayer.mediaPlayer.getMedia();
                String meta = media.getMeta(15);
                MetadataListener metadataListener = vlcPlayer.metadataListener;
                String meta2 = media.getMeta(1);
                String meta3 = media.getMeta(0);
                // When meta 15 is present it is parsed as a URI and only its path is passed on;
                // otherwise null is passed.
                if (meta != null) {
                    str = Uri.parse(meta).getPath();
                }
                ((PlaylistController) metadataListener).onTagsRead(meta2, meta3, str, false);
                media.release();
            }
        } else if (event.type == 6) {
            IMedia media2 = vlcPlayer.mediaPlayer.getMedia();
            IMediaList subItems = media2.subItems();
            if (subItems.getCount() > 0) {
                IMedia mediaAt = subItems.getMediaAt(0);
                mediaAt.addOption(":start-paused");
                MetadataListener metadataListener2 = vlcPlayer.metadataListener;
                String meta4 = mediaAt.getMeta(1);
                String meta5 = mediaAt.getMeta(0);
                ((PlaylistController) metadataListener2).onTagsRead(meta4, meta5, null, true);
                vlcPlayer.mediaPlayer.play(mediaAt);
            }
            media2.release();
            subItems.release();
        }
    }

    public MultiCallback(CrashReportHandler crashReportHandler) {
        this.type = 20;
        this.target = crashReportHandler;
    }

    @Override
    public void accept(Object obj) {
        com.google.android.exoplayer2.r_2 playerComponent = (com.google.android.exoplayer2.r_2) this.target;
        w_2.c_2 target2 = (w_2.c_2) obj;
        int i = com.google.android.exoplayer2.k_2.E;
        target2.P(playerComponent);
    }

    public MultiCallback(OptionsFragment optionsFragment) {
        this.type = 25;
        this.target = optionsFragment;
    }

    /**
     * Tag 24. Page 0 also shows the enter_right_site toast before the pager switches.
     */
    public void showPage(int i) {
        OptionsPagerFragment optionsPagerFragment = (OptionsPagerFragment) this.target;
        int i2 = OptionsPagerFragment.DEFAULT_ITEM;
        if (i == 0) {
            Toast.makeText(optionsPagerFragment.getActivity(), R.string.enter_right_site, 0).show();
        }
        optionsPagerFragment.pager.setCurrentItem(i);
    }

    public MultiCallback(OptionsPagerFragment optionsPagerFragment) {
        this.type = 24;
        this.target = optionsPagerFragment;
    }

    @Override
    public void onSuccess(Object obj) {
        SiteEditorFragment siteEditorFragment = (SiteEditorFragment) this.target;
        int i = SiteEditorFragment.DEFAULT_VALUE;
        siteEditorFragment.getClass();
        // Tag 23. Rows are added in list order, one addSiteRow call each.
        for (StringPair addSiteRow : (List<StringPair>) obj) {
            siteEditorFragment.addSiteRow(addSiteRow);
        }
    }

    @Override
    public Object onComplete(Task task) {
        boolean success;
        int i = this.type;
        switch (i) {
            // Tag 20. Success depends only on the task; a report file that cannot be deleted is
            // logged as a warning but still counts as success.
            case 20:
                CrashReportHandler crashReportHandler = (CrashReportHandler) this.target;
                if (task.isSuccessful()) {
                    CrashReport crashReport = (CrashReport) task.getResult();
                    crashReport.prepare();
                    File file = crashReport.getFile();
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
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                    success = false;
                }
                return Boolean.valueOf(success);
            // Any other tag, normally 21, counts the latch down and returns null.
            default:
                CountDownLatch countDownLatch = (CountDownLatch) this.target;
                ExecutorService executorService = ExecutorHolder.executor;
                countDownLatch.countDown();
                return null;
        }
    }

    @Override
    public int h(Object obj) {
        n_2 format = (n_2) this.target;
        com.google.android.exoplayer2.mediacodec.d_2 mediaCodecInfoHolder = (com.google.android.exoplayer2.mediacodec.d_2) obj;
        Pattern pattern = MediaCodecUtil.a;
        // Tag 15. Returns 1 when e(format) is true, 0 when it is false, and -1 when the query
        // throws DecoderQueryException.
        try {
            return mediaCodecInfoHolder.e(format) ? 1 : 0;
        } catch (MediaCodecUtil.DecoderQueryException unused) {
            return -1;
        }
    }

    @Override
    public void onResult(Future future) {
        ((DeferredHolder) this.target).reference.set((Connector) future.get());
    }

    public void updateRefreshRate(Display display) {
        VideoFrameReleaseHelper videoFrameReleaseHelper = (VideoFrameReleaseHelper) this.target;
        videoFrameReleaseHelper.getClass();
        // Example: a 60 Hz display gives 1e9 / 60 = 16,666,666 ns per vsync. The offset is 80% of
        // that, 13,333,332 ns after integer division.
        if (display != null) {
            videoFrameReleaseHelper.vsyncDurationNs = (long) (1.0E9d / ((double) display.getRefreshRate()));
            videoFrameReleaseHelper.vsyncOffsetNs = (videoFrameReleaseHelper.vsyncDurationNs * 80) / 100;
            return;
        }
        Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
        // Without a display, both fields get -9223372036854775807, one above Long.MIN_VALUE,
        // instead of a duration.
        videoFrameReleaseHelper.vsyncDurationNs = -9223372036854775807L;
        videoFrameReleaseHelper.vsyncOffsetNs = -9223372036854775807L;
    }

    public void k(com.google.android.exoplayer2.decoder.a_2 decoderBuffer) {
        // Tags 11 to 14 hand the buffer back to their decoder. Any other tag, normally 17, clears
        // the entry before returning it to the pool, so each reuse starts empty.
        switch (this.type) {
            case 11:
                ((Gav1Decoder) this.target).p((VideoDecoderOutputBuffer) decoderBuffer);
                return;
            case 12:
                ((FfmpegAudioDecoder) this.target).n((com.google.android.exoplayer2.decoder.b_2) decoderBuffer);
                return;
            case 13:
                ((com.google.android.exoplayer2.ext.flac.c_2) this.target).n((com.google.android.exoplayer2.decoder.b_2) decoderBuffer);
                return;
            case 14:
                ((VpxDecoder) this.target).p((VideoDecoderOutputBuffer) decoderBuffer);
                return;
            default:
                SortPool sortPool = (SortPool) this.target;
                Poolable poolable = (SortPool.Entry) decoderBuffer;
                sortPool.getClass();
                poolable.clear();
                sortPool.items.add(poolable);
                return;
        }
    }
}
