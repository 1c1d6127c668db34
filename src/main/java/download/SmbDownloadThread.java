/*
 * Runs one SMB request on a background daemon thread. It connects and authenticates with the
 * credentials from Options, then does one of three things: lists a directory or the server's
 * shares into items, reads a file whole into content, or downloads a file to request.path.
 * Progress is shown in a custom notification and in the shared activeDownloads list, and results
 * reach the main thread as ResultNotifier or ToastTask posts through mainHandler. Stop requests
 * arrive as EventBus Tagged events that set the volatile stopping field, which the copy loop polls
 * along with the checked flag of its own FileChoice. A download is written under a temporary name
 * beside the target and renamed only once every byte has arrived, and a broken read reconnects and
 * resumes.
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

import androidx.core.app.NotificationCompat;

import app.media.GrowableByteBuffer;
import app.media.MediaUtils;
import app.model.ChoiceList;
import app.model.DownloadItem;
import app.model.FileChoice;
import app.model.HostPort;
import app.model.RemoteItem;
import app.model.Tagged;
import download.CacheCleaner;

import app.sort.ItemComparator;
import app.util.StringUtils;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.msfscc.fileinformation.FileStandardInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.media.library.R;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.services.Notifications;
import com.rapid7.client.dcerpc.mssrvs.ServerService;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import com.rapid7.client.dcerpc.transport.RPCTransport;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The request drives every branch of run(): a null request.path means a listing or an in-memory
 * read, and a set path means a download to that path.
 */
public class SmbDownloadThread extends Thread {
    public static final int NO_ID = 0;
    /**
     * Filled by run(): directory children get type 1 for directories and 2 for other entries, and
     * shares get type 1; the list is sorted before any result is posted.
     */
    public final List<HostPort> items = new ArrayList<>();
    public final RemoteItem request;
    /**
     * Written by onEvent on the posting thread and read by the copy loop on this thread, which
     * stops once it equals notifId, so one event value can target a single download.
     */
    public volatile int stopping;
    public final ChoiceList activeDownloads;
    public final Options options;
    public final Context context;
    public final PlaylistItem item;
    /**
     * Identifies this download: the stop PendingIntent carries it, and notifId + 2 is the id of
     * its progress notification.
     */
    public int notifId;
    public NotificationManager notificationManager;
    /**
     * Holds the file bytes only when request.path is null, request.cached is set and the path was
     * opened as a file; otherwise it stays null.
     */
    public byte[] content;
    public final boolean silent;
    public final List<DownloadItem> cacheFiles;
    /**
     * Lets run(), which executes off the main thread, post ResultNotifier and ToastTask to the
     * main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    public SmbDownloadThread(RemoteItem request, Options options, ChoiceList activeDownloads, Context context,
                             PlaylistItem item, int notifId, boolean silent, List<DownloadItem> cacheFiles) {
        this.request = request;
        this.activeDownloads = activeDownloads;
        this.options = options;
        this.context = context;
        this.item = item;
        this.notifId = notifId;
        this.silent = silent;
        this.cacheFiles = cacheFiles;
        setDaemon(true);
        // Registers only when isRegistered is false, so this runs at most once per instance. interrupt()
        // and the end of run() call unregister(this).
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);


    }

    /**
     * Removes the notification posted under notifId + 2. It does nothing until run() has fetched
     * the NotificationManager, which happens only once a download starts.
     */
    public final void cancelNotification() {
        if (notificationManager != null) notificationManager.cancel(notifId + 2);

    }


    public final String relativePath(String share) {
        String url = request.getUrl();
        int at = url.indexOf(share, url.indexOf("/", 6) + 1);
        if (at > -1) {
            url = url.substring(at + share.length() + 1);
        }
        return url;
    }

    /**
     * Removes the notification and the EventBus subscription before interrupting. An interrupt
     * during the 2-second wait between reconnect attempts throws out of the copy and ends the
     * download through the error path in run().
     */
    @Override
    public void interrupt() {
        cancelNotification();
        EventBus.getDefault().unregister(this);
        super.interrupt();
    }


    /**
     * Called by EventBus for each posted Tagged; ids other than 24 and 12 are ignored.
     */
    @Subscribe
    public void onEvent(Tagged tagged) {
        switch (tagged.id) {

            // Stops this thread unconditionally, whatever value other threads hold.
            case 24:
                stopping = notifId;
                break;
            // Stops only the thread whose notifId equals the event value; the others compare it to
            // their own id and keep going.
            case 12:
                stopping = (int) tagged.value;
                break;

        }
    }

    @Override
    public void run() {
        SMBClient s = null;
        Connection conn = null;
        Session authenticatedContext = null;
        DiskShare share = null;
        File file = null;
        com.hierynomus.smbj.share.File smbFile = null;
        request.site.decodePath();
        String url = request.getUrl();
        String host = "";
        int start = url.indexOf("/", 6) + 1;
        int end = url.indexOf("/", start);
        String share_name = end > -1 ? url.substring(start, end) : null;
        // Listings that are not read into memory get 15 seconds, while downloads and cached reads
        // get 25; the value serves as both the connect and the socket timeout.
        long timeout = request.path == null && !request.cached ? 15000 : 25000;
        SmbConfig.Builder configBuilder = SmbConfig.builder();
        configBuilder.withTimeout(timeout, TimeUnit.MILLISECONDS);
        configBuilder.withSoTimeout(timeout, TimeUnit.MILLISECONDS);
        SmbConfig config = configBuilder.build();
        s = new SMBClient(config);
        try {
            try {
                // Parse errors are ignored and leave host empty; any connect failure leaves conn
                // null, which skips all remote work below.
                host = Uri.parse(request.getUrl()).getHost();
            } catch (Exception e) {

            }
            conn = s.connect(host);
        } catch (Exception e) {
            e.printStackTrace();
            conn = null;
        }
        if (conn != null) {
            String username = options.getLoginSMB();
            char[] password = options.getPassSMB().toCharArray();
            String domain = options.getDomainSmb();
            // An SMB-level refusal is shown as a toast on the main thread, while other failures
            // are only logged; either way the null session skips the listing and the file open.
            AuthenticationContext auth = new AuthenticationContext(username, password, domain);
            try {
                authenticatedContext = conn.authenticate(auth);
            } catch (SMBApiException ex) {
                mainHandler.post(new ToastTask(this, ex));
                authenticatedContext = null;
            } catch (Exception e) {
                e.printStackTrace();
                authenticatedContext = null;
            }
        }
        if (authenticatedContext != null) {
            // A folder request with no share segment takes the else branch and enumerates the
            // shares; every other request works inside share_name.
            if (!request.folder || share_name != null) {
                String path = relativePath(share_name);

                try {
                    List<FileIdBothDirectoryInformation> list = null;
                    try {
                        share = (DiskShare) authenticatedContext.connectShare(share_name);
                        // Only requests without a local target list the path. For downloads, list
                        // stays null, so the check below opens the path as a file when it exists.
                        if (request.path == null) {
                            list = share.list(path);
                            for (FileIdBothDirectoryInformation fileIdBothDirectoryInformation : list) {
                                String str = fileIdBothDirectoryInformation.getFileName();
                                if (!str.equals(".") && !str.equals("..")) {
                                    if (EnumWithValue.EnumUtils.isSet(fileIdBothDirectoryInformation.getFileAttributes(), FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                                        this.items.add(new HostPort(str, 1));
                                    } else {
                                        this.items.add(new HostPort(str, 2));
                                    }
                                }
                            }
                            // Collections.sort is stable, so sorting by entry type second keeps
                            // the byHost order within each entry type.
                            Collections.sort(this.items, ItemComparator.byHost);
                            Collections.sort(this.items, ItemComparator.byEntryType);
                        }

                    } catch (Exception e) {
                    }
                    // a path that cannot be listed is opened as a file
                    if (list == null && share.fileExists(path)) {
                        smbFile = share.openFile(path,
                                EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    smbFile = null;

                }

            } else {
                try {
                    // Lists the server's shares over the SRVSVC named pipe of the authenticated
                    // session.
                    RPCTransport pipe = SMBTransportFactories.SRVSVC.getTransport(authenticatedContext);
                    ServerService shareEnumerator =
                            new ServerService(pipe);
                    List<NetShareInfo0> list = shareEnumerator.getShares0();

                    for (NetShareInfo0 f : list) {

                        this.items.add(new HostPort(f.getNetName(), 1));


                    }
                    Collections.sort(this.items, ItemComparator.byHost);
                    Collections.sort(this.items, ItemComparator.byEntryType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
        // With no local target, the request is a listing or an in-memory read, and its results are
        // handed to the main thread.
        if (request.path == null) {
            try {
                if (authenticatedContext != null && smbFile != null && request.cached) {
                    InputStream inputStream = smbFile.getInputStream();
                    GrowableByteBuffer baos = new GrowableByteBuffer(0);
                    int bytesRead;
                    int bufferSize = 10240;
                    byte[] buffer = new byte[bufferSize];
                    // Reads in 10240-byte chunks and stops on a read of 0 as well as on end of
                    // stream.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    inputStream.close();
                    content = baos.buffer;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Closed here because this branch never reaches the cleanup at the end of the download
            // branch.
            if (smbFile != null) smbFile.close();
            s.close();
            // ResultNotifier receives this thread, so it can read items and content; nothing is
            // posted when the request has no source.
            if (request.source != null) mainHandler.post(new ResultNotifier(this, 0));


        } else {
            // An existing target is not downloaded again: the else branch posts 4 unless silent,
            // then posts 5.
            file = new File(request.path);
            if (!file.exists()) {

                long size = 0L;
                try {
                    // Remote file length. If no file was opened or the query fails, size stays 0
                    // and 3 is posted.
                    size = smbFile.getFileInformation(FileStandardInformation.class).getEndOfFile();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (size > 0) {
                    // Temporary name beside the target. Example: with active set, index 10 and a
                    // 20971520-byte file, 20971520 > 10485760, so the name is path-ml0_20971520;
                    // otherwise it is path-ml.
                    String dest = this.request.path + (this.request.active && (size) > request.index * 1024L * 1024 ? "-ml0_" + size : "-ml");
                    // If another download already writes the same temporary name, nothing is
                    // started and nothing is posted.
                    if (!activeDownloads.containsName(dest)) {
                        if (smbFile != null) {

                            RandomAccessFile w = null;
                            long lastTime = 0l;
                            long lastTimeAvg = 0l;
                            // Flush threshold in bytes; it starts at 128 KiB and is later
                            // recomputed from the measured speed.
                            long bytesWritable = 131072;
                            // Remaining byte count at the last flush. It starts at size, so the
                            // first flush comes once more than bytesWritable bytes have arrived.
                            long bytesWrited = size;

                            FileChoice choice = new FileChoice(dest, -1);
                            // The shared entry lets later requests refuse a duplicate name and is
                            // passed to the cleaner; choice.size tracks bytes done and
                            // choice.checked acts as a stop flag.
                            activeDownloads.add(choice);

                            List<DownloadItem> list;
                            File c = new File(options.getCacheFolderPath());
                            if (c.exists()) {
                                list = MediaUtils.listMediaFiles(c, cacheFiles);
                                // When space is not being freed, hidden cache files are pruned
                                // first. The entry named like the current item is dropped from the
                                // list, so the cleaner is not given it, and any other hidden file
                                // of at least getMaxSize MiB is deleted at once.
                                if (!options.isToFreeSpace()) {
                                    long maxSize = options.getMaxSize() * 1024L * 1024;
                                    String currentFile = this.item != null ? this.item.getFileName() : null;
                                    for (Iterator<DownloadItem> iterator = list.iterator(); iterator.hasNext(); ) {
                                        DownloadItem i = iterator.next();
                                        if (!i.visible)
                                            if (currentFile != null && i.name.equals(currentFile)) {
                                                iterator.remove();
                                            } else if (i.size >= maxSize) {
                                                i.file.delete();
                                                iterator.remove();
                                            }
                                    }
                                }
                            } else
                                list = new ArrayList<>();
                            String fnS = StringUtils.lastSegment(dest, "/", 1);
                            // Drops the first hidden entry whose name starts with the temporary
                            // file name, so the cleaner below is not given this download's own
                            // partial file.
                            for (Iterator<DownloadItem> iterator = list.iterator(); iterator.hasNext(); ) {
                                DownloadItem i = iterator.next();
                                if (!i.visible)
                                    if (i.name.startsWith(fnS)) {
                                        iterator.remove();
                                        break;
                                    }
                            }
                            // The cleaner runs on its own thread and gets the expected size, so
                            // space is made while this download proceeds.
                            if(list.size() > 0)
                                new CacheCleaner(activeDownloads,list,options.isToFreeSpace(),options.getNumCache(),options.getSizeCache(),options.isDeleteTempFiles(),this.item == null ? null : this.item.getPath(),size,null).start();
                            try {
                                // Uses a custom progress view on channel 777. Its exit button
                                // sends ML_STOP_DOWNLOAD with numNotif to the Notifications
                                // service, and notifId as request code keeps each download's
                                // PendingIntent distinct.
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "777");
                                File f = new File(dest);
                                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                String folder = f.getParent();
                                File dirs = new File(folder);
                                dirs.mkdirs();
                                long count = size;


                                byte[] buffer = new byte[131072];
                                // Mode rwd writes every change to the file content synchronously
                                // to storage.
                                w = new RandomAccessFile(f, "rwd");
                                Notification notification;
                                String packagename = context.getPackageName();
                                RemoteViews contentView = new RemoteViews(packagename, R.layout.progress);
                                String title = request.path;
                                contentView.setTextViewText(R.id.tvTitle, title.substring(title.lastIndexOf("/") + 1));
                                contentView.setProgressBar(R.id.progressBar, 100, 0, false);
                                Intent intent = new Intent(context, Notifications.class);
                                intent.setAction("ML_STOP_DOWNLOAD");
                                intent.putExtra("numNotif", notifId);
                                contentView.setOnClickPendingIntent(R.id.ivExit, PendingIntent.getService(context, notifId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                                notificationBuilder.setSmallIcon(R.drawable.ic_download);

                                notification = notificationBuilder.build();
                                notification.contentView = contentView;
                                notificationManager.notify(notifId + 2, notification);

                                InputStream is = smbFile.getInputStream();
                                lastTime = SystemClock.uptimeMillis();
                                lastTimeAvg = SystemClock.uptimeMillis();
                                // Chunks gather here and reach the file only at a flush, a stop,
                                // end of stream or a failed read.
                                GrowableByteBuffer gbaos = new GrowableByteBuffer(131072, true);

                                int bytesRead2;
                                // Each pass reads until end of stream, a stop or an exception;
                                // after a failed read the thread reconnects and the next pass
                                // continues from the skipped position.
                                do {
                                    boolean failed = false;
                                    try {
                                        while ((bytesRead2 = is.read(buffer)) != -1) {
                                            gbaos.write(buffer, 0, bytesRead2);
                                            // write to disk and refresh the notification once enough new data arrived
                                            if (bytesWrited - bytesWritable > count) {
                                                // count is the remaining total before this chunk, so
                                                // the test fires once the remaining total has fallen
                                                // more than bytesWritable since the last flush.
                                                // Example: with size 1000000 and threshold 131072,
                                                // the first flush happens when count is below
                                                // 868928.
                                                w.write(gbaos.buffer, 0, gbaos.count);
                                                gbaos.reset();
                                                bytesWrited = count;
                                                // Bytes done, not counting the current chunk; the
                                                // progress line below does count it.
                                                choice.size = size - count;
                                                // Example: size 1000000, count 860000 and a chunk of
                                                // 131072 give (1000000 - 728928) / 1000000, so the
                                                // bar shows 27.
                                                float progress = (float) (size - (count - bytesRead2)) / size;
                                                contentView.setProgressBar(R.id.progressBar, 100, (int) (progress * 100), false);
                                                // Divides the threshold, not the bytes actually
                                                // read, by the time since the last flush;
                                                // multiplying by 0.008 turns bytes per millisecond
                                                // into megabits per second.
                                                double bytesPerMs = (double) bytesWritable / Math.max(1L, SystemClock.uptimeMillis() - lastTime);
                                                contentView.setTextViewText(R.id.tvSpeed, String.format("%.2f", bytesPerMs * 0.008));
                                                // The next threshold is about half a second of data
                                                // at the measured speed; for example, 2000 bytes per
                                                // ms gives 1000000.
                                                bytesWritable = Math.round(bytesPerMs * 500d);
                                                lastTime = SystemClock.uptimeMillis();
                                                // Average over the whole download, measured from
                                                // when the stream was first opened.
                                                double bytesPerMsAvg = (double) (size - count) / (SystemClock.uptimeMillis() - lastTimeAvg);
                                                contentView.setTextViewText(R.id.tvSpeedAvg, String.format("%.2f", bytesPerMsAvg * 0.008));
                                                notification.contentView = contentView;
                                                notificationManager.notify(notifId + 2, notification);
                                            }
                                            // Checked before count is lowered, so after a stop the
                                            // buffered chunk is still written but not counted,
                                            // count stays above 0 and the file is not renamed.
                                            if (stopping == notifId || choice.checked) {
                                                break;
                                            }

                                            count -= bytesRead2;

                                        }
                                    } catch (Exception e) {
                                        failed = true;
                                    }

                                    // After a failed read the file then holds exactly size - count
                                    // bytes, which is where the resume continues.
                                    if (gbaos.count > 0) {
                                        w.write(gbaos.buffer, 0, gbaos.count);
                                        gbaos.reset();

                                    }

                                    if (!failed) break;
                                    if (failed) {
                                        // the read broke off: reconnect and resume after the bytes already received
                                        is.close();
                                        while (true) {
                                            try {
                                                // Old handles are closed quietly because the
                                                // connection may already be broken; the same
                                                // SMBClient s is reused for the new connection.
                                                smbFile.close();
                                            } catch (Exception ex) {
                                            }
                                            try {
                                                conn.close();
                                            } catch (Exception ex) {
                                            }
                                            String name = "";
                                            try {
                                                name = Uri.parse(request.getUrl()).getHost();
                                            } catch (Exception ex) {

                                            }
                                            try {
                                                conn = s.connect(name);
                                                Session session = conn.authenticate(new AuthenticationContext(options.getLoginSMB(),
                                                        options.getPassSMB().toCharArray(), options.getDomainSmb()));
                                                String path = relativePath(share_name);
                                                smbFile = ((DiskShare) session.connectShare(share_name)).openFile(path,
                                                        EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                                                is = smbFile.getInputStream();

                                                // Skips the size - count bytes already written, so
                                                // the new stream continues where the file ends.
                                                is.skip(size - count);
                                                break;

                                            } catch (Exception e) {

                                            }
                                            // Between attempts the thread checks for a stop, waits
                                            // 2 seconds on its own monitor and checks again, so it
                                            // keeps retrying until stopped.
                                            if (stopping == notifId || choice.checked)
                                                break;
                                            synchronized (this) {
                                                wait(2000);
                                            }
                                            if (stopping == notifId || choice.checked || count == 0)
                                                break;
                                        }
                                    }

                                } while (stopping != notifId && !choice.checked && count != 0);


                                // Reached after a stop and after completion alike; only a count of
                                // 0 marks the download as complete.
                                is.close();
                                w.close();
                                smbFile.close();
                                s.close();
                                // The temporary file becomes the target only when every byte
                                // arrived; the media scanner is then told about it, and 5 is
                                // posted, the same value as for an existing target.
                                if (count == 0 && size > 0) {

                                    f.renameTo(file);
                                    Uri contentUri = Uri.fromFile(file);
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);

                                    context.sendBroadcast(mediaScanIntent);
                                    mainHandler.post(new ResultNotifier(this, 5));

                                }

                                // The FileChoice and the notification are removed on both the
                                // normal and the error path.
                                activeDownloads.remove(choice);
                                cancelNotification();
                            } catch (Exception e) {
                                // Any exception during setup or copying closes the file, leaves
                                // the partial temporary file in place and posts 1.
                                try {
                                    if (w != null) w.close();
                                } catch (Exception ex) {
                                }
                                mainHandler.post(new ResultNotifier(this, 1));

                                activeDownloads.remove(choice);
                                cancelNotification();
                            }
                        } else {
                            mainHandler.post(new ResultNotifier(this, 2));
                        }

                    }
                } else {
                    mainHandler.post(new ResultNotifier(this, 3));
                }
            } else {
                if (!silent) mainHandler.post(new ResultNotifier(this, 4));
                mainHandler.post(new ResultNotifier(this, 5));
            }
            // Closes the handle on the branches that did not copy; errors here are ignored.
            try {
                if (smbFile != null) smbFile.close();
            } catch (Exception e) {
            }
            s.close();
        }
        // Undoes the constructor's registration on every path that reaches the end of run().
        EventBus.getDefault().unregister(this);
    }
}
