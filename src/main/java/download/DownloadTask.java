/*
 * Runs one remote-storage job on its own daemon thread and reports each outcome by posting a
 * numbered MessageRunnable to the main looper. A task built with only login details just checks
 * the credentials. A task built with a RemoteItem either reads a node into memory, lists a
 * folder's children, or streams a file into a temporary path next to its target. While streaming
 * it trims the cache, shows a progress notification, resumes after read errors and renames the
 * file once every byte has arrived. An EventBus subscription lets other components stop the
 * transfer by changing statusCode.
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

import com.media.library.R;
import com.media.library.mega.MegaNode;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.services.Notifications;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.ui.SecretCodeCallback;

import app.model.RemoteItem;
import app.model.ChoiceList;
import app.model.DownloadItem;
import app.model.FileChoice;
import app.model.Tagged;

import app.sort.ItemComparator;
import app.media.GrowableByteBuffer;
import app.media.MediaUtils;
import download.CacheCleaner;

import app.util.StringUtils;
import app.sort.ItemComparator;
import cloud.Credentials;

public class DownloadTask extends Thread {

  public static final int INITIAL_STATE = 0;

  /**
   * Written from EventBus delivery and read by the download loop on this thread; volatile makes
   * the change visible. A value equal to notificationId is treated as a stop request.
   */
  public volatile int statusCode;
  public final PlaylistItem playlistItem;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public RemoteItem rdt;
	public List<MegaNode> nodes;

	/**
	 * Holds the node's bytes when rdt.fetchContent is set and the stream opened; stays null
	 * otherwise.
	 */
	public byte[] fileData;
	public final boolean silent;
	public ChoiceList downloadQueue;
	public Options options;
  public Credentials credentials;
	public NotificationManager notificationManager;

	public int notificationId;
	public String loginName;
	public String pass;
	public SecretCodeCallback listener;
	public final Context ctx;

  public final List<DownloadItem> cacheEntries;

  /**
   * Login-check task: with rdt left null, run() only tries the credentials and posts code 0 on
   * success or 1 on failure.
   */
  public DownloadTask(String loginName, String pass, SecretCodeCallback listener,
                      Context context) {
    this.loginName = loginName;
    this.pass = pass;
    this.listener = listener;
    this.playlistItem = null;
    this.silent = false;
    this.cacheEntries = null;
    this.ctx = context;

    if(!EventBus.getDefault().isRegistered(this)){
      EventBus.getDefault().register(this);
    }
  }

	/**
	 * Transfer task. As a daemon thread it does not keep the process alive by itself.
	 */
	public DownloadTask(RemoteItem rdt, Options options, ChoiceList tasks,
      Context context, PlaylistItem mediaItem, int notificationId,
      boolean silent, List<DownloadItem> entries) {
		this.rdt = rdt;
		this.downloadQueue = tasks;
		this.options = options;
		ctx = context;
    this.playlistItem = mediaItem;
		this.notificationId = notificationId;
		this.silent = silent;
    cacheEntries = entries;
		setDaemon(true);

    if(!EventBus.getDefault().isRegistered(this)){
      EventBus.getDefault().register(this);
    }
	}

	/**
	 * Uses the same id offset as the notify calls in run(), so it removes the progress
	 * notification this task posted; it does nothing before run() has fetched the manager.
	 */
	public final void cancelNotification() {
		if(notificationManager != null)
			notificationManager.cancel(notificationId + 2);
	}

	/**
	 * Also drops the progress notification and the EventBus subscription before the usual thread
	 * interrupt.
	 */
	@Override
	public void interrupt(){
		cancelNotification();
    EventBus.getDefault().unregister(this);
		super.interrupt();
	}

  /**
   * An event with id 24 sets statusCode to this task's notificationId, which ends the download
   * loop at its next check. Id 12 stores the event's Integer value, which stops the loop only if
   * it equals notificationId.
   */
  @Subscribe
  public void onEvent(Tagged tag) {
    switch (tag.id) {
      case 24: statusCode = notificationId; break;
      case 12: statusCode = (Integer)tag.value; break;
    }
  }

	@Override
	public void run() {

    if(rdt == null){
      credentials = new Credentials(loginName, pass);

      if(credentials.login())
        mainHandler.post(new MessageRunnable(this, 0));
      else
        mainHandler.post(new MessageRunnable(this, 1));

      EventBus.getDefault().unregister(this);
      return;
    }

    boolean loggedIn;
    // Saved session values skip the login call and are assumed valid. Otherwise a successful login
    // saves the new values into options for later tasks.
    if (options.getSecretMega()!=null){
			credentials = new Credentials(options.getSecretMega(), options.getNumbersMega());
      loggedIn = true;
    }else{
      credentials = new Credentials(options.getLoginMega(), options.getPassMega());
      loggedIn = credentials.login();
      if(loggedIn){
        options.setSecretMega(credentials.secret);
        options.setNumbersMega(credentials.numbers);
      }
    }

		if(rdt.localPath == null){
			if(loggedIn)try {
				// Reads the whole node into memory in 10 KiB chunks. The stream is closed even if
				// a read throws.
				if(rdt.fetchContent){
					InputStream is = credentials.openStream(rdt.megaNode, null, null, 25000);
					if(is != null){
						GrowableByteBuffer byteBuffer = new GrowableByteBuffer(0);
						byte[] buffer = new byte[10*1024];
						int len;
						try {
							while((len = is.read(buffer)) > 0)
								byteBuffer.write(buffer, 0, len);
						} finally {
							is.close();
						}
						fileData = byteBuffer.buffer;
					}

				}else {
					nodes = credentials.fetchNodes();
					List<MegaNode> filtered = new ArrayList<>();
					// Keeps direct children only: those of the account root when no node is given,
					// else those of rdt.megaNode.
					for(MegaNode node : nodes){
						if((rdt.megaNode == null && node.getParentId().equals(credentials.rootId))
								|| (rdt.megaNode != null && node.getParentId().equals(rdt.megaNode.getId())))
							filtered.add(node);
					}
					nodes = filtered;
					Collections.sort(nodes, ItemComparator.byMegaName);
					// Collections.sort is stable, so sorting by type after name leaves items
					// grouped by type with names still ordered inside each group.
					Collections.sort(nodes, ItemComparator.byMegaType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted whether or not the fetch succeeded, because exceptions above are only
			// printed.
			if(rdt.source != null) mainHandler.post(new MessageRunnable(this, 2));
		}else{
			File localLink = new File(rdt.localPath);
			// An existing target file is not downloaded again (see the last else branch).
			if(!localLink.exists()){
        long size = rdt.megaNode.getSize();
        if(size > 0L){
				  // Oversized files get their size in the temp name. For example, with maxSizeMb
				  // 100 and a 200 MiB node, size 209715200 exceeds 104857600, so the suffix is
				  // "-ml0_209715200"; otherwise it is "-ml".
				  String streamName = rdt.localPath + (rdt.limitSize && size > rdt.maxSizeMb * 1048576L ? "-ml0_" + size : "-ml");
				  // A name already in the queue means another task is writing it, so nothing is
				  // started or posted. Without a login, code 4 is posted instead of downloading.
				  if(!downloadQueue.containsName(streamName)){
					  if(loggedIn) {
						  // Registered with size -1 before any bytes arrive. The loop later raises
						  // fr.size and reads fr.checked as a cancel flag.
						  FileChoice fr = new FileChoice(streamName, -1L);
						  downloadQueue.add(fr);
              File cacheFolder = new File(options.getCacheFolderPath());
              List<DownloadItem> mediaFiles;

              if(cacheFolder.exists()){
                mediaFiles =
                    MediaUtils.listMediaFiles(cacheFolder, cacheEntries);

                // When space is not being freed, hidden cache files are filtered first. The
                // selected playlist file is only removed from the list, so it is kept on disk. Any
                // other hidden file of at least getMaxSize megabytes is deleted at once.
                if(!options.isToFreeSpace()){
                  final long maxSize = options.getMaxSize() * 1048576L;
                  Iterator<DownloadItem> iterator = mediaFiles.iterator();
                  String selectedFileName =
                      playlistItem != null ? playlistItem.getFileName() : null;

                  while(iterator.hasNext()){
                    DownloadItem item = iterator.next();
                    if (!item.visible){
                      if(selectedFileName != null && item.name.equals(selectedFileName)){
                        iterator.remove();
                      }else if(item.size >= maxSize){
                        //noinspection ResultOfMethodCallIgnored
                        item.file.delete();
                        iterator.remove();
                      }
                    }
                  }
                }
              } else
                mediaFiles = new ArrayList<>();

              String filePrefix = StringUtils
                  .lastSegment(streamName, "/", 1);

              // Excludes from the list handed to the cleaner the first hidden file whose name
              // starts with the prefix computed from streamName.
              Iterator<DownloadItem> prefixIterator = mediaFiles.iterator();
              while(prefixIterator.hasNext()){
                DownloadItem item = prefixIterator.next();
                if (!item.visible && item.name.startsWith(filePrefix)) {
                  prefixIterator.remove();
                  break;
                }
              }

              // The cleaner runs on its own thread, in parallel with this download, and is given
              // the incoming size.
              if(mediaFiles.size() > 0) {
                CacheCleaner cacheCleaner =
                    new CacheCleaner(downloadQueue, mediaFiles,
                        options.isToFreeSpace(), options.getNumCache(),
                        options.getSizeCache(), options.isDeleteTempFiles(),
                        playlistItem == null ? null : playlistItem.getPath(),
                        size, null);
                cacheCleaner.start();
              }
						  RandomAccessFile raf = null;
						  try {
							  File tmpL = new File(streamName);
		  	 			  notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	    	 			  NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, "777");
							  (new File(tmpL.getParent())).mkdirs();
							  byte[] data = new byte[131072];
							  // Mode "rwd" writes file content to storage synchronously on each
							  // write.
							  raf = new RandomAccessFile(tmpL, "rwd");

                RemoteViews remoteViews;
                remoteViews = new RemoteViews(ctx.getPackageName(),
                    R.layout.progress);

                remoteViews
                    .setTextViewText(R.id.tvTitle, rdt.localPath.substring(rdt.localPath.lastIndexOf("/") + 1));

                remoteViews
                    .setProgressBar(R.id.progressBar, 100, 0, false);

                Intent intent = new Intent(ctx, Notifications.class);
                intent.setAction("ML_STOP_DOWNLOAD");
                intent.putExtra("numNotif", notificationId);
                PendingIntent pendingIntent =
                    PendingIntent.getService(ctx, notificationId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.ivExit, pendingIntent);
                b.setSmallIcon(R.drawable.ic_download);

                Notification nt = b.build();
                b.setSmallIcon(R.drawable.ic_launcher);

                nt.contentView = remoteViews;
                notificationManager.notify(notificationId + 2, nt);

                InputStream is = credentials.openStream(rdt.megaNode, null, null, 25000);

                long lastTime = SystemClock.uptimeMillis();
                long startTime = SystemClock.uptimeMillis();
                GrowableByteBuffer buffer = new GrowableByteBuffer(
                    131072, true);
                // remaining counts bytes still expected. mark is remaining at the last flush, and
                // step is how far remaining must drop past mark before the next flush.
                long remaining = size;
                long mark = remaining;
                long step = 131072L;

                while(true){
                  boolean failed = false;
                  boolean ended = false;
                  try {
                    int length = is.read(data);
                    if(length != -1){
                      buffer.write(data, 0, length);
                      // flush to the file and refresh the notification once a step more has arrived
                      if(mark - step > remaining){
                        raf.write(buffer.buffer, 0, buffer.count);
                        buffer.reset();
                        long downloaded = size - remaining;
                        mark = remaining;
                        fr.size = downloaded;
                        // Percent shown counts the chunk just read. For a 1,000,000-byte file with
                        // remaining 600,000 and length 100,000, it is (1,000,000 - 500,000) /
                        // 1,000,000 * 100 = 50.
                        remoteViews.setProgressBar(R.id.progressBar, 100, (int) ((float) (size - (remaining - length)) / size * 100.0F), false);

                        // Bytes per millisecond since the previous flush. Multiplying by 0.008
                        // gives megabits per second, so 2000 bytes/ms shows "16.00".
                        double speed = (double) step / (SystemClock.uptimeMillis() - lastTime);
                        remoteViews
                            .setTextViewText(R.id.tvSpeed, String.format("%.2f", speed * 0.008));
                        // The next flush waits for about half a second's worth of data at the
                        // measured speed: 2000 bytes/ms gives a step of 1,000,000 bytes.
                        step = Math.round(speed * 500.0);
                        lastTime = SystemClock.uptimeMillis();
                        double averageSpeed = (double) downloaded / (SystemClock.uptimeMillis() - startTime) * 0.008;
                        remoteViews.setTextViewText(R.id.tvSpeedAvg,
                            String.format("%.2f", averageSpeed));

                        nt.contentView = remoteViews;
                        notificationManager.notify(notificationId + 2, nt);
                      }
                      // The normal path. Only a stop request or a checked entry falls through to
                      // the flush and end checks with this chunk still uncounted in remaining.
                      if(statusCode != notificationId && !fr.checked){
                        remaining -= length;
                        continue;
                      }
                    } else ended = true;
                  } catch (Exception e) {
                    failed = true;
                  }

                  // Reached after end of stream, a read error or a stop, so unflushed bytes are
                  // saved before the stream is reopened or the file closed.
                  if(buffer.count > 0){
                    raf.write(buffer.buffer, 0, buffer.count);
                    buffer.reset();
                  }

                  // reopen the stream at the current offset after a read failure
                  if(failed){
                    if(is != null) is.close();
                    // Resumes from offset size - remaining, retrying every 2 seconds until a
                    // stream opens, a stop is requested or fr.checked is set. The wait can also be
                    // cut short by notify on this task.
                    do {
                      try {
                        is = credentials.openStream(rdt.megaNode, size - remaining, null,
                            25000);
                      } catch (Exception e) {
                        if(statusCode == notificationId || fr.checked)
                          break;
                        synchronized (this) {
                          wait(2000L);
                        }
                        continue;
                      }
                      if(is == null){
                        if(statusCode == notificationId || fr.checked)
                          break;
                        synchronized (this) {
                          wait(2000L);
                        }
                      }
                    } while(statusCode != notificationId && !fr.checked &&
                        remaining != 0L && is == null);
                  }

                  // Ends on a stop request, a checked queue entry, the end of the stream, or all
                  // bytes read. Only a
                  // complete download is renamed, announced to the media scanner and reported with
                  // code 7.
                  if(statusCode == notificationId || fr.checked || remaining == 0L || ended){
                    if(is != null) is.close();
                    raf.close();

                    // The temp file is renamed only on full completion. An incomplete temp file
                    // stays under its stream name.
                    if(remaining == 0L && size > 0L){
                      tmpL.renameTo(localLink);
                      Uri uri = Uri.fromFile(localLink);
                      Intent intent1 =
                          new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                      ctx.sendBroadcast(intent1);
                      mainHandler.post(new MessageRunnable(this, 7));
                    }

                    // Every exit frees the queue name, so a later task can retry the same file.
                    downloadQueue.remove(fr);
                    cancelNotification();
                    break;
                  }
                }
						  } catch (Exception e) {
							  // Any setup or I/O failure closes the file, posts code 3 and clears
							  // the queue entry and notification.
							  if(raf != null) try { raf.close(); } catch (Exception ignored) {}
							  mainHandler.post(new MessageRunnable(this, 3));
							  downloadQueue.remove(fr);
							  cancelNotification();
						  }
            } else
              mainHandler.post(new MessageRunnable(this, 4));
          }
        } else
          mainHandler.post(new MessageRunnable(this, 5));
      } else {
        // The file is already present: code 6 is skipped for silent tasks, and code 7 is posted in
        // both cases.
        if(!silent) mainHandler.post(new MessageRunnable(this, 6));
        mainHandler.post(new MessageRunnable(this, 7));
      }
		}
    // Every transfer-task outcome reaches this unregister; the login-check path unregisters before
    // its early return.
    EventBus.getDefault().unregister(this);
  }
}
