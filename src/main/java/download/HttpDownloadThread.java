/*
 * Fetches one HTTP URL on a daemon thread and reports back by posting DownloadMessenger codes to
 * the main looper. When request.path is null it reads the whole body into data and posts code 0.
 * Otherwise it saves the body into the cache: first it lists a "-ml" part file in downloadList and
 * starts a CacheCleaner, then it streams with a progress notification, reconnects with a Range
 * header after read failures, and renames the part file when every byte has arrived. A stop
 * arrives either as EventBus event 12 or 24, which sets stopId, or as the FileChoice's checked
 * flag; both are tested after each read.
 */
package download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.media.library.R;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.services.Notifications;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.media.GrowableByteBuffer;
import app.media.MediaUtils;
import app.model.ChoiceList;
import app.model.DownloadItem;
import app.model.FileChoice;
import app.model.RemoteItem;
import app.model.Tagged;
import download.CacheCleaner;
import org.greenrobot.eventbus.EventBus;
import app.util.StringUtils;

public class HttpDownloadThread extends Thread {

    /**
     * Shared list of part files being written. While the FileChoice of this download is in it,
     * CacheCleaner.isActive keeps the part file, and setting its checked flag ends the download.
     */
    public final ChoiceList downloadList;
    public final Options options;
    public final RemoteItem request;
    public final Context context;
    /**
     * Compared with stopId. The progress notification is shown under notifId + 2, and the stop
     * button's PendingIntent uses notifId as its request code.
     */
    public int notifId;
    public final boolean silent;
    public final PlaylistItem item;
    /**
     * Set only when the connection's final URL differs from the requested one. It then holds the
     * last segment of the final URL with its leading slash, for example "/song.mp3".
     */
    public String urlFileName;
    public NotificationManager notificationManager;
    public boolean nameChanged;
    /**
     * Written on the EventBus delivery thread and read in the download loop; volatile makes each
     * new value visible there.
     */
    public volatile int stopId;
    public final List<DownloadItem> cachedFiles;

    /**
     * Every result and toast code goes through this handler, so DownloadMessenger always runs on
     * the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Body bytes when request.path is null. It stays null if the response was not 200 or the read
     * failed, and code 0 is posted even then.
     */
    public byte[] data;

    public HttpDownloadThread(RemoteItem request, Options options, ChoiceList downloadList, Context context, PlaylistItem item, int notifId, boolean silent, List<DownloadItem> listMediaFiles) {
        this.request = request;
        this.downloadList = downloadList;
        this.options = options;
        this.context = context;
        this.item = item;
        this.notifId = notifId;
        this.silent = silent;
        this.cachedFiles = listMediaFiles;
        setDaemon(true);
        // Registering in the constructor catches stop events that arrive before run starts. The
        // check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters first so no further stop events reach a thread that is being interrupted.
     */
    @Override
    public void interrupt() {
        EventBus.getDefault().unregister(this);
        super.interrupt();
    }

    // event 12 carries the id of the download to stop, event 24 stops this one
    @Subscribe
    public void onEvent(Tagged event) {
        // Only the latest id survives: a second event 12 for another download overwrites the
        // first. event.value is the boxed "numNotif" that Notifications sent with its stop event
        // 12.
        switch (event.id) {
            case 12:
                stopId = (int) event.value;
                break;
            case 24:
                stopId = notifId;
                break;
        }
    }

    @Override
    public void run() {
        // 15 s for a plain in-memory read that is not cached, 25 s for file downloads and cached
        // requests. The same value is used again for every reconnect.
        int timeout = request.path == null && !request.cached ? 15000 : 25000;
        int responseCode = 0;
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            if (Uri.decode(request.getUrl()).equals(request.getUrl())){
                url = new URL(Uri.encode(request.getUrl(), "://,?=&"));
            } else {
                url = new URL(request.getUrl());
            }
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(timeout);
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
        } catch (final Exception ignored) {}

        if (request.path == null) {
            if (responseCode == HttpURLConnection.HTTP_OK){
                try {
                    GrowableByteBuffer byteBuffer = new GrowableByteBuffer(0);
                    byte[] arrayOfByte = new byte[10240];
                    InputStream inputStream = urlConnection.getInputStream();
                    int i;
                    while ((i = inputStream.read(arrayOfByte)) > 0) {
                        byteBuffer.write(arrayOfByte, 0, i);
                    }

                    inputStream.close();
                    data = byteBuffer.buffer;
                } catch (Exception ignored) {}
            }
            if (request.source != null){
                mainHandler.post(new DownloadMessenger(this, 0));
            }
        } else {
            String realUrl = null;
            try {
                // getURL after connect reflects redirects. If urlConnection is null, the exception
                // leaves realUrl null and code 5 is posted.
                realUrl = Uri.decode(urlConnection.getURL().toString());
            } catch (Exception ignored) {}

            if (realUrl != null) {

                if (!Uri.decode(request.getUrl()).equals(realUrl)) {

                    int indexOfDelimiter = realUrl.lastIndexOf("?");
                    if (indexOfDelimiter != -1) {
                        realUrl = realUrl.substring(0, indexOfDelimiter);
                    }
                    indexOfDelimiter = realUrl.lastIndexOf("/");
                    if (indexOfDelimiter != -1) {
                        realUrl = realUrl.substring(indexOfDelimiter);
                    }
                    urlFileName = realUrl;
                    request.path = request.path.substring(0, request.path.lastIndexOf("/")) + realUrl;
                    nameChanged = true;
                }

                File file = new File(request.path);
                // An existing file ends the request at once: code 4 unless silent, then code 6,
                // and nothing is fetched.
                if (!file.exists()) {
                    if (responseCode == HttpURLConnection.HTTP_OK){
                        long totalSize = 0;
                        try {
                            // A missing header makes parseLong(null) throw NumberFormatException.
                            // totalSize then stays 0 and code 2 is posted.
                            totalSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
                        } catch (NumberFormatException ignored) {}
                        if (totalSize > 0) {
                            // For an active request larger than index MiB, the suffix also carries
                            // the size. For example index 5 and 10,000,000 bytes (over 5,242,880)
                            // give "…/song.mp3-ml0_10000000".
                            String pathTemp = request.path + (request.active && totalSize > request.index * 1_048_576L ? "-ml0_" + totalSize : "-ml");

                            // If another thread already writes this part file, this one posts
                            // nothing; it only disconnects and unregisters.
                            if (!downloadList.containsName(pathTemp)) {
                                FileChoice fileChoice = new FileChoice(pathTemp, -1L);
                                // The entry is added before the cleaner starts, so the cleaner
                                // already treats this path as active.
                                downloadList.add(fileChoice);
                                List<DownloadItem> listFiles;
                                File cacheFolder = new File(options.getCacheFolderPath());
                                if (cacheFolder.exists()) {
                                    listFiles = MediaUtils.listMediaFiles(cacheFolder, cachedFiles);
                                    // When the limit is per file rather than free space, every
                                    // cache file of at least maxSize MiB is deleted at once. The
                                    // playing file is only taken out of the list. The loop
                                    // variable shadows the item field, so currentName is read
                                    // before the loop.
                                    if (!options.isToFreeSpace()) {
                                        long sizeLimit = options.getMaxSize() * 1_048_576L;

                                        String currentName = item != null ? item.getFileName() : null;
                                        for (Iterator<DownloadItem> it = listFiles.iterator(); it.hasNext();){
                                            DownloadItem item = it.next();
                                            if (!item.visible){
                                                if (currentName != null && item.name.equals(currentName)){
                                                    it.remove();
                                                } else if (item.size >= sizeLimit){
                                                    item.file.delete();
                                                    it.remove();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    listFiles = new ArrayList<>();
                                }

                                String actual = StringUtils.lastSegment(pathTemp, "/", 1);
                                // Drops the first file entry whose name starts with this part
                                // file's name, taken from StringUtils.lastSegment, so the cleaner
                                // cannot delete a leftover part of this same download.
                                for (Iterator<DownloadItem> it = listFiles.iterator(); it.hasNext();){
                                    DownloadItem item = it.next();
                                    if (!item.visible && item.name.startsWith(actual)){
                                        it.remove();
                                        break;
                                    }
                                }

                                if (listFiles.size() > 0) {
                                    // The cleaner runs alongside the download. totalSize is its
                                    // newSize, the room that must be found for this file.
                                    Thread cleaner = new CacheCleaner(downloadList, listFiles, options.isToFreeSpace(),
                                            options.getNumCache(), options.getSizeCache(), options.isDeleteTempFiles(),
                                            item == null ? null : item.getPath(), totalSize, null);
                                    cleaner.start();
                                }

                                RandomAccessFile writeStream = null;
                                InputStream inputStream = null;
                                try {
                                    File filePartial = new File(pathTemp);
                                    new File(filePartial.getParent()).mkdirs();
                                    byte[] buffer = new byte[131_072];
                                    // "rwd" makes every write of file content reach storage
                                    // synchronously.
                                    writeStream = new RandomAccessFile(filePartial, "rwd");
                                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, "777");
                                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.progress);
                                    contentView.setTextViewText(R.id.tvTitle, request.path.substring(request.path.lastIndexOf("/") + 1));
                                    contentView.setProgressBar(R.id.progressBar, 100, 0, false);
                                    Intent intent = new Intent(context, Notifications.class);
                                    intent.setAction("ML_STOP_DOWNLOAD");
                                    intent.putExtra("numNotif", notifId);
                                    // A distinct request code per download keeps concurrent stop
                                    // buttons apart. FLAG_UPDATE_CURRENT refreshes the "numNotif"
                                    // extra.
                                    contentView.setOnClickPendingIntent(R.id.ivExit, PendingIntent.getService(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                                    notificationBuilder.setSmallIcon(R.drawable.ic_download);
                                    Notification notification = notificationBuilder.build();
                                    notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                                    notification.contentView = contentView;
                                    notificationManager.notify(notifId + 2, notification);
                                    inputStream = urlConnection.getInputStream();
                                    long startTime = SystemClock.uptimeMillis();
                                    long startTimeAvg = SystemClock.uptimeMillis();
                                    GrowableByteBuffer byteBuffer = new GrowableByteBuffer(131_072, true);
                                    // bytes to collect before the next file write, re-estimated from the measured speed
                                    long chunkSize = 131_072L;
                                    // remaining counts bytes still expected. lastFlushRemaining is
                                    // its value at the last file write, and their difference is
                                    // what sits in byteBuffer.
                                    long lastFlushRemaining = totalSize;
                                    long remaining = totalSize;
                                    while (true) {
                                        boolean readFailed = false;
                                        try {
                                            while (true) {
                                                int bytes = inputStream.read(buffer);
                                                // End of stream with bytes still expected counts as
                                                // a failure and leads to a reconnect.
                                                if (bytes == -1) { readFailed = remaining != 0; break; }
                                                byteBuffer.write(buffer, 0, bytes);

                                                // write to the file once more than chunkSize bytes arrived since the last write
                                                if (lastFlushRemaining - chunkSize > remaining) {
                                                    writeStream.write(byteBuffer.buffer, 0, byteBuffer.count);
                                                    byteBuffer.reset();
                                                    long currentRead = totalSize - remaining;
                                                    lastFlushRemaining = remaining;
                                                    fileChoice.size = currentRead;

                                                    // Unlike currentRead, progress includes this read.
                                                    // For example 1,000,000 total, 600,000 remaining and
                                                    // 10,000 just read gives 40.
                                                    int progress = (int) ((float) (totalSize - (remaining - bytes)) / totalSize * 100f);
                                                    contentView.setProgressBar(R.id.progressBar, 100, progress, false);
                                                    // Bytes per millisecond since the last write, with
                                                    // chunkSize standing for the bytes written.
                                                    // Multiplying by 0.008 turns it into Mbit/s (×1000
                                                    // ms, ×8 bits, ÷10^6). For example 131,072 bytes in
                                                    // 100 ms shows 10.49.
                                                    double speed = (double) chunkSize / Math.max(1L, SystemClock.uptimeMillis() - startTime);
                                                    contentView.setTextViewText(R.id.tvSpeed, String.format("%.2f", speed * 0.008));
                                                    // Aims at one file write about every half second:
                                                    // 1310.72 bytes/ms gives a chunkSize of 655,360.
                                                    chunkSize = Math.round(speed * 500.0);
                                                    startTime = SystemClock.uptimeMillis();
                                                    double speedAvg = (double) currentRead / (SystemClock.uptimeMillis() - startTimeAvg) * 0.008;
                                                    contentView.setTextViewText(R.id.tvSpeedAvg, String.format("%.2f", speedAvg));
                                                    notification.contentView = contentView;
                                                    notificationManager.notify(notifId + 2, notification);
                                                }
                                                // The stop check comes before remaining is lowered,
                                                // so a stopped download always keeps remaining above
                                                // 0 and its part file is never renamed.
                                                if (stopId == notifId || fileChoice.checked) break;
                                                remaining -= bytes;
                                            }
                                        } catch (Exception err) {
                                            readFailed = true;
                                        }

                                        // Whatever is still buffered is written, so the file holds
                                        // every byte received before the break or failure.
                                        if (byteBuffer.count > 0) {
                                            writeStream.write(byteBuffer.buffer, 0, byteBuffer.count);
                                            byteBuffer.reset();
                                        }
                                        if (readFailed) {
                                            try { inputStream.close(); } catch (Exception ignored) {}
                                            // reconnect and resume from the first byte not yet received
                                            while (true) {
                                                try {
                                                    urlConnection.disconnect();
                                                    urlConnection = (HttpURLConnection) url.openConnection();
                                                    urlConnection.setReadTimeout(timeout);
                                                    urlConnection.setConnectTimeout(timeout);
                                                    urlConnection.setRequestMethod("GET");
                                                    // The range resumes at the first uncounted byte:
                                                    // 1,000,000 total with 400,000 remaining requests
                                                    // "bytes=600000-".
                                                    urlConnection.setRequestProperty("Range", "bytes=" + (totalSize - remaining) + "-");
                                                    urlConnection.connect();
                                                    inputStream = urlConnection.getInputStream();
                                                    // A server that ignores Range answers with the whole
                                                    // body. The file is then rewritten from offset 0 and
                                                    // both counters start over.
                                                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                                                        writeStream.seek(0);
                                                        remaining = totalSize;
                                                        lastFlushRemaining = totalSize;
                                                    }
                                                    break;
                                                } catch (Exception err) {
                                                    if (stopId == notifId || fileChoice.checked) break;
                                                    synchronized (this){
                                                        // Retries every 2 s until one connection succeeds or
                                                        // the download is stopped. An interrupt during this
                                                        // wait escapes to the outer catch and ends the
                                                        // download with code 1.
                                                        wait(2000);
                                                    }
                                                    if (stopId == notifId || fileChoice.checked || remaining == 0) break;
                                                }
                                            }
                                        }
                                        // Not stopped and not finished: the outer loop reads on
                                        // from the new stream.
                                        if (stopId != notifId && !fileChoice.checked && remaining != 0) {
                                            continue;
                                        }
                                        writeStream.close();
                                        // Only a download with every byte received is renamed,
                                        // scanned and reported with code 6. Stopped downloads
                                        // leave the part file on disk.
                                        if (remaining == 0 && totalSize > 0) {
                                            filePartial.renameTo(file);
                                            Uri contentUri = Uri.fromFile(file);
                                            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri));
                                            mainHandler.post(new DownloadMessenger(this, 6));
                                        }
                                        // Once removed, the part file is no longer protected from
                                        // CacheCleaner.
                                        downloadList.remove(fileChoice);
                                        if (notificationManager != null) {
                                            notificationManager.cancel(notifId + 2);
                                        }
                                        inputStream.close();
                                        break;
                                    }
                                } catch (Exception err) {
                                    try { if (writeStream != null) writeStream.close(); } catch (Exception ignored) {}
                                    try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
                                    mainHandler.post(new DownloadMessenger(this, 1));
                                    downloadList.remove(fileChoice);
                                    if (notificationManager != null) {
                                        notificationManager.cancel(notifId + 2);
                                    }
                                }
                            }
                        } else {
                            // No positive Content-Length: nothing is written, because the part
                            // name and the progress both need the size.
                            mainHandler.post(new DownloadMessenger(this, 2));
                        }
                    } else {
                        // The connection gave no 200, including the case where connecting failed
                        // and responseCode stayed 0.
                        mainHandler.post(new DownloadMessenger(this, 3));
                    }
                } else {
                    if (!silent) {
                        mainHandler.post(new DownloadMessenger(this, 4));
                    }
                    mainHandler.post(new DownloadMessenger(this, 6));
                }
            } else {
                mainHandler.post(new DownloadMessenger(this, 5));
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        // Ends the subscription, so later stop events no longer reach this thread.
        EventBus.getDefault().unregister(this);
    }
}
