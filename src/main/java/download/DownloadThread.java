/*
 * Runs one FTP job on a daemon thread. With no local path it either reads the remote file into
 * memory or lists and sorts the remote directory, then posts code 0 to the main thread. With a
 * local path it downloads into a temporary name beside that path, shows a progress notification,
 * and renames the file when every byte has arrived. Result codes go to the main looper through
 * mainHandler. The thread registers with EventBus when built and unregisters at the end of run or
 * in interrupt; events 12 and 24 write status, which the download loop polls to stop. The shared
 * activeDownloads list holds one entry per running temporary name, so the same name is not started
 * twice.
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

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;
import app.media.GrowableByteBuffer;
import app.media.MediaUtils;
import app.model.ChoiceList;
import app.model.DownloadItem;
import app.model.FileChoice;
import app.model.RemoteItem;
import app.model.Tagged;
import androidx.core.app.NotificationCompat;
import download.CacheCleaner;
import app.sort.ItemComparator;
import app.util.StringUtils;

public class DownloadThread extends Thread {

    public static final int STATUS_OK = 0;

    public final RemoteItem task;
    /**
     * Bound to the main looper, so each result code posted from run executes on the UI thread
     * rather than on this one.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared between downloads; the entry named after the temporary file marks this download as
     * running, and this thread writes its size and reads its checked flag.
     */
    public final ChoiceList activeDownloads;
    public Context context;
    /**
     * Set only by the listing branch of run, after sorting; stays null when connecting or listing
     * fails.
     */
    public FTPFile[] files;
    public FTPClient ftpClient;
    /**
     * Identifies this download in three places: the notification id notifNumber + 2, the stop
     * intent's request code, and the stop value compared with status.
     */
    public int notifNumber;
    public Options options;
    public final PlaylistItem item;
    /**
     * Written by onEvent on the posting thread and polled by the download loop, hence volatile; a
     * value equal to notifNumber means stop.
     */
    public volatile int status;
    public NotificationManager notificationManager;
    /**
     * Filled only in the cached branch; stays null if the server returns no stream.
     */
    public byte[] data;
    public final List<DownloadItem> cachedFiles;
    /**
     * When true, the already-exists result (code 4) is not posted.
     */
    public final boolean silent;


    public DownloadThread(RemoteItem task, Options options,
                          ChoiceList activeDownloads, Context context,
                          PlaylistItem item, int notifNumber, boolean silent,
                          List<DownloadItem> cachedFiles
    ) {
        this.task = task;
        this.activeDownloads = activeDownloads;
        this.options = options;
        this.context = context;
        this.item = item;
        this.notifNumber = notifNumber;
        this.silent = silent;
        this.cachedFiles = cachedFiles;

        // A daemon thread does not keep the process alive after the other threads end.
        setDaemon(true);

        // Registering here lets stop events arrive even before run starts; the guard avoids the
        // exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public final void cancelNotification() {
        // Uses the same id that run passes to notify, so only this download's notification is
        // removed; before run creates the manager it does nothing.
        if (notificationManager != null)
            notificationManager.cancel(notifNumber + 2);
    }

    public final boolean connectFtp(String ftpServer, String ftpLogin, String ftpPort, int port) {
        boolean result = false;
        try {
            ftpClient = new FTPClient();
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.setAutodetectUTF8(true);
            // Transfers (a local path or a cached fetch) get 25 seconds for connect, replies and
            // data reads; plain directory listings get 15.
            int timeout = (task.path != null || task.cached) ? 25000 : 15000;
            ftpClient.setConnectTimeout(timeout);
            ftpClient.setDefaultTimeout(timeout);
            ftpClient.setDataTimeout(timeout);
            ftpClient.connect(ftpServer, port);
            // Set after connect because the socket timeout applies to the open socket.
            ftpClient.setSoTimeout(timeout);
            // Login is tried only after a positive greeting; otherwise the method returns false
            // and leaves the client connected.
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                // The third argument is sent as the login password, and the login result becomes
                // the method's result; any exception also yields false.
                result = ftpClient.login(ftpLogin, ftpPort);
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tolerates null because on the failure path either resource may not have been opened yet.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getFtpPath() {
        if (task.getUrl().startsWith(options.getSite().getUrl())) {
            return Uri.parse(options.getSite().getUrl()).getPath() + task.getUrl().substring(options.getSite().getUrl().length());
        }
        return "/";
    }

    @Override
    public void interrupt() {
        // Removes the notification and stops event delivery before the interrupt flag is set.
        cancelNotification();
        EventBus.getDefault().unregister(this);
        super.interrupt();
    }

    @Subscribe
    public void onEvent(Tagged event) {
        // Every registered download thread receives each event. Id 12 sets status to the Integer
        // payload, which stops only the thread whose notifNumber equals it. Id 24 sets each
        // thread's status to its own notifNumber, which stops them all.
        switch (event.id) {
            case 12:
                status = (Integer) event.value;
                break;
            case 24:
                status = notifNumber;
                break;
        }
    }

    @Override
    public void run() {
        Uri uri;
        if (Uri.decode(task.getUrl()).equals(task.getUrl())) {
            uri = Uri.parse(Uri.encode(task.getUrl(), "://,?=&"));
        } else {
            uri = Uri.parse(task.getUrl());
        }
        // b is true only when both connect and login succeeded; a URL without a port uses the FTP
        // default 21.
        boolean b = connectFtp(uri.getHost(), options.getLoginFtp(), options.getPasFtp(),
                uri.getPort() == -1 ? 21 : uri.getPort());
        if (task.path == null) {
            if (b) {
                try {
                    if (task.cached) {
                        // Reads the whole remote file into memory in 10240-byte reads, and data
                        // then points at the accumulated buffer.
                        InputStream stream = ftpClient.retrieveFileStream(getFtpPath());
                        if (stream != null) {
                            GrowableByteBuffer playlist = new GrowableByteBuffer(0);
                            int size;
                            byte[] bytes = new byte[10240];
                            while ((size = stream.read(bytes)) > 0)
                                playlist.write(bytes, 0, size);
                            stream.close();
                            data = playlist.buffer;
                        }
                    } else {
                        // A refused directory change aborts the listing through the catch below,
                        // leaving files null.
                        if (!ftpClient.changeWorkingDirectory(getFtpPath()) && !getFtpPath().isEmpty())
                            throw new IOException("Cannot change to remote directory");
                        files = ftpClient.listFiles();
                        Arrays.sort(files, ItemComparator.byFtpName);
                        // Arrays.sort on objects is stable, so the type is the primary order and
                        // the earlier name sort breaks its ties.
                        Arrays.sort(files, ItemComparator.byFtpType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posted whether or not the fetch or listing worked, so whoever handles it has to
            // expect null data or files.
            if (task.source != null)
                mainHandler.post(new ActionRunnable(this, 0));
        } else {
            String fileName;
            InputStream inputStream;
            // The final destination; bytes go to a temporary name derived from it, which is
            // renamed only when complete.
            File file = new File(task.path);
            if (!file.exists()) {
                String filePath = null;
                long length = 0;
                try {
                    // Applies the same encoding rule as for uri above to get the remote path of
                    // the file.
                    if (Uri.decode(task.getUrl()).equals(task.getUrl())) {
                        filePath = Uri.parse(Uri.encode(task.getUrl(), "://,?=&")).getPath();
                    } else {
                        filePath = Uri.parse(task.getUrl()).getPath();
                    }
                    FTPFile[] ftpFiles = ftpClient.listFiles(filePath);
                    // The size comes from a single-file listing when possible, otherwise from the
                    // SIZE command, whose success reply starts with 213: 213 5242880 followed by
                    // CRLF yields 5242880.
                    if (ftpFiles.length == 1 && ftpFiles[0].isFile())
                        length = ftpFiles[0].getSize();
                    if (length == 0) {
                        ftpClient.sendCommand("SIZE " + filePath);
                        if (ftpClient.getReplyString().startsWith("213 "))
                            length = Long.parseLong(ftpClient.getReplyString().replaceFirst("213 ", "").replaceAll("\r\n", ""));
                    }
                } catch (Exception ex) {
                    // Any failure while asking leaves length 0, and a zero length ends the job
                    // with result code 3.
                    length = 0;
                }
                if (length > 0) {
                    // Active tasks larger than index MiB carry the length in the temporary name:
                    // /sd/a.mp3 with index 2 and length 5242880 (over 2097152) gives
                    // /sd/a.mp3-ml0_5242880; other cases give /sd/a.mp3-ml.
                    fileName = task.path + ((task.active && (length > task.index * 1048576L)) ? "-ml0_" + length : "-ml");
                    // If a download with this temporary name is already running, nothing happens
                    // and no result code is posted.
                    if (!activeDownloads.containsName(fileName)) {
                        if (b) {
                            // Added before any transfer starts, with size -1 as nothing counted
                            // yet; both the normal end of the loop and the catch below remove it.
                            FileChoice fileChoice = new FileChoice(fileName, -1L);
                            activeDownloads.add(fileChoice);
                            // This local list shadows the files field, which keeps the listing
                            // result.
                            List<DownloadItem> files = new ArrayList<>();
                            File cache = new File(options.getCacheFolderPath());
                            if (cache.exists()) {
                                files = MediaUtils.listMediaFiles(cache, cachedFiles);
                                if (!options.isToFreeSpace()) {
                                    // getMaxSize is in MiB: 100 gives 104857600 bytes.
                                    long maxCacheSize = (long) options.getMaxSize() * 1024 * 1024;
                                    String currentFileName = item == null ? null : item.getFileName();
                                    Iterator<DownloadItem> iterator = files.iterator();
                                    while (iterator.hasNext()) {
                                        DownloadItem cur = iterator.next();
                                        // Only hidden entries are handled: the current playlist
                                        // item's file is kept out of the list, and any entry at
                                        // least as large as the limit is deleted at once.
                                        if (!cur.visible) {
                                            if (currentFileName != null && cur.name.equals(currentFileName)) {
                                                iterator.remove();
                                                continue;
                                            }
                                            if (cur.size >= maxCacheSize) {
                                                cur.file.delete();
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            }
                            // Drops only the first hidden entry whose name starts with this prefix
                            // of the temporary name, so that entry is not handed to the cleaner.
                            String prefix = StringUtils.lastSegment(fileName, "/", 1);
                            Iterator<DownloadItem> iterator = files.iterator();
                            while (iterator.hasNext()) {
                                DownloadItem cur = iterator.next();
                                if (!cur.visible && cur.name.startsWith(prefix)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            // The remaining candidates and the incoming length go to a separate
                            // CacheCleaner thread, so cleanup runs alongside the transfer.
                            if (files.size() > 0) {
                                Thread thread = new CacheCleaner(activeDownloads, files,
                                        options.isToFreeSpace(),
                                        options.getNumCache(), options.getSizeCache(),
                                        options.isDeleteTempFiles(), item == null ? null : item.getPath(),
                                        length, null);
                                thread.start();
                            }

                            RandomAccessFile ras = null;
                            inputStream = null;
                            try {
                                File fileTemp = new File(fileName);
                                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                NotificationCompat.Builder b1 = new NotificationCompat.Builder(context, "777");
                                new File(fileTemp.getParent()).mkdirs();
                                byte[] bFile = new byte[128 * 1024];
                                // Mode rwd writes file content to the device synchronously;
                                // writing starts at offset 0 and the position advances with each
                                // write, which the restart offset below relies on.
                                ras = new RandomAccessFile(fileTemp, "rwd");
                                int progress;
                                double speedF;
                                long totalSize;
                                // Bytes to read between flushes and notification updates; starts
                                // at 128 KiB and is then resized from the measured speed.
                                long cSize = 128 * 1024;
                                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.progress);
                                remoteViews.setTextViewText(R.id.tvTitle, task.path.substring(task.path.lastIndexOf("/") + 1));
                                remoteViews.setProgressBar(R.id.progressBar, 100, 0, false);
                                Intent exitIntent = new Intent(context, Notifications.class);
                                exitIntent.setAction("ML_STOP_DOWNLOAD");
                                exitIntent.putExtra("numNotif", notifNumber);
                                // Request code notifNumber keeps each download's stop intent
                                // separate, since FLAG_UPDATE_CURRENT would otherwise overwrite
                                // the extras of another download's intent.
                                remoteViews.setOnClickPendingIntent(R.id.ivExit, PendingIntent.getService(context, notifNumber, exitIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                                b1.setSmallIcon(R.drawable.ic_download);
                                Notification notification = b1.build();
                                b1.setSmallIcon(R.drawable.ic_launcher);
                                notification.contentView = remoteViews;
                                notificationManager.notify(notifNumber + 2, notification);
                                inputStream = ftpClient.retrieveFileStream(filePath);
                                long t1 = SystemClock.uptimeMillis();
                                long ti = SystemClock.uptimeMillis();

                                int bytes;
                                // curSize is the number of bytes still expected and totalSize is
                                // curSize at the last flush; both start at length.
                                long curSize = totalSize = length;
                                GrowableByteBuffer lBuffer = new GrowableByteBuffer(128 * 1024, true);
                                while (true) {
                                    boolean readFailed = false;
                                    boolean streamEnded = false;
                                    try {
                                        if ((bytes = inputStream.read(bFile)) != -1) {
                                            lBuffer.write(bFile, 0, bytes);
                                            // More than cSize bytes have arrived since the last
                                            // flush; at this point curSize does not yet include
                                            // the current read.
                                            if (totalSize - cSize > curSize) {
                                                ras.write(lBuffer.buffer, 0, lBuffer.count);
                                                lBuffer.reset();
                                                long downloaded = length - curSize;
                                                try {
                                                    fileChoice.size = downloaded;
                                                    // Adds back the current read: length 1000000,
                                                    // curSize 600000 and bytes 131072 give (1000000 -
                                                    // 468928) / 1000000 * 100, shown as 53.
                                                    progress = (int) ((float) (length - (curSize - bytes)) / length * 100);

                                                    remoteViews.setProgressBar(R.id.progressBar, 100, progress, false);
                                                    // Bytes per millisecond over the last interval,
                                                    // using the threshold cSize as the byte count;
                                                    // multiplied by 0.008 this gives megabits per
                                                    // second, so 2000 bytes per ms shows 16.00.
                                                    speedF = (double) cSize / (SystemClock.uptimeMillis() - t1);
                                                    remoteViews.setTextViewText(R.id.tvSpeed, String.format("%.2f",
                                                            speedF * 0.008));
                                                    // The next threshold is about half a second of data
                                                    // at this speed: 2000 bytes per ms gives 1000000.
                                                    cSize = Math.round(speedF * 500);
                                                    t1 = SystemClock.uptimeMillis();
                                                    // Average since the transfer began, taken from all
                                                    // counted bytes.
                                                    remoteViews.setTextViewText(R.id.tvSpeedAvg, String.format("%.2f",
                                                            downloaded / (double) (SystemClock.uptimeMillis() - ti) * 0.008));
                                                    notification.contentView = remoteViews;
                                                    notificationManager.notify(notifNumber + 2, notification);
                                                } finally {
                                                    // The baseline moves even if the notification update
                                                    // throws; that throw then reaches the read catch
                                                    // below and is handled like a read failure.
                                                    totalSize = curSize;
                                                }
                                            }
                                            // While not stopped, the chunk is counted and reading
                                            // goes on; on a stop the chunk stays uncounted and
                                            // control falls through to flush and leave.
                                            if (status != notifNumber && !fileChoice.checked) {
                                                curSize -= bytes;
                                                continue;
                                            }
                                        } else {
                                            streamEnded = true;
                                        }
                                    } catch (Exception e) {
                                        readFailed = true;
                                    }
                                    // Writes bytes buffered since the last flush before the stream
                                    // is reopened or closed, so they are not lost.
                                    if (lBuffer.count > 0) {
                                        ras.write(lBuffer.buffer, 0, lBuffer.count);
                                        lBuffer.reset();
                                    }
                                    // after a read error the data connection is reopened at the current offset
                                    if (readFailed) {
                                        inputStream.close();
                                        do {
                                            try {
                                                ftpClient.disconnect();
                                                if (connectFtp(uri.getHost(), options.getLoginFtp(),
                                                        options.getPasFtp(), uri.getPort() == -1 ? 21 : uri.getPort())) {
                                                    // REST resumes after the counted bytes: length
                                                    // 1000000 with curSize 400000 resumes at 600000,
                                                    // which matches the position in ras because the file
                                                    // stays open.
                                                    ftpClient.setRestartOffset(length - curSize);
                                                    inputStream = ftpClient.retrieveFileStream(filePath);
                                                    break;
                                                } else {
                                                    // Between failed attempts the thread waits 2 seconds
                                                    // on its own monitor, unless a stop was requested.
                                                    if ((status == notifNumber) || fileChoice.checked)
                                                        break;
                                                    synchronized (this) {
                                                        wait(2000);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                if ((status == notifNumber) || fileChoice.checked)
                                                    break;
                                                synchronized (this) {
                                                    wait(2000);
                                                }
                                            }
                                        } while (status != notifNumber && !fileChoice.checked && curSize != 0);
                                    }
                                    // The loop leaves when stopped, when the stream ends, or when
                                    // every byte has been counted.
                                    if ((status != notifNumber) && !fileChoice.checked && curSize != 0 && !streamEnded)
                                        continue;
                                    inputStream.close();
                                    ras.close();
                                    // Only a fully counted transfer is renamed and announced to
                                    // the media scanner; a stop or an early end of the stream
                                    // leaves the temporary file in place.
                                    if ((curSize == 0) && (length > 0)) {
                                        fileTemp.renameTo(file);
                                        Uri uri1 = Uri.fromFile(file);
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri1);
                                        context.sendBroadcast(intent);
                                        // Code 5 is also posted when the destination already
                                        // exists.
                                        mainHandler.post(new ActionRunnable(this, 5));
                                    }
                                    activeDownloads.remove(fileChoice);
                                    cancelNotification();
                                    break;
                                }
                            } catch (Exception ex) {
                                // Any exception outside the read retry, such as opening the file
                                // or building the notification, ends here with result code 1.
                                closeQuietly(ras);
                                closeQuietly(inputStream);
                                mainHandler.post(new ActionRunnable(this, 1));
                                activeDownloads.remove(fileChoice);
                                cancelNotification();
                            }
                        } else {
                            // Connecting or logging in failed: result code 2.
                            mainHandler.post(new ActionRunnable(this, 2));
                        }
                    }
                } else {
                    mainHandler.post(new ActionRunnable(this, 3));
                }
            } else {
                // The file already exists: code 4 only when not silent, then code 5 in either
                // case.
                if (!silent)
                    mainHandler.post(new ActionRunnable(this, 4));
                mainHandler.post(new ActionRunnable(this, 5));
            }
        }
        try {
            // Runs after every branch that returns normally, closing the connection opened by
            // connectFtp.
            ftpClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ends event delivery once the job is done; interrupt does the same for a stopped thread.
        EventBus.getDefault().unregister(this);
    }
}
