/*
 * Reassembles a downloaded file from part files in folderPath. The first part is named after the
 * file plus "-ml0_" and the total size, and each other part is named after the file plus "-ml" and
 * its starting offset. The constructor registers with EventBus, onEvent updates activeId, and the
 * copy loop in run stops once activeId equals notifId. run checks that the parts cover the whole
 * size, appends the other parts to the first one while updating a progress notification, then
 * renames the first part to the final name. Results are reported by posting ToastPoster objects to
 * a main-thread Handler.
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
import com.media.library.services.Notifications;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.util.StringUtils;
import androidx.core.app.NotificationCompat;
import org.greenrobot.eventbus.EventBus;
import app.model.ByteRange;
import app.model.ChoiceList;
import app.model.ChunkRequest;
import app.model.FileChoice;
import app.model.Tagged;
import app.sort.ItemComparator;

public class FileJoiner extends Thread {

    public static final int DEFAULT_FLAG = 0;
    public String filePath;
    public String folderPath;
    public String fileName;
    public ChoiceList pendingFiles;
    public Context context;
    public NotificationManager notificationManager;
    public int notifId;
    /**
     * Volatile so that the copy loop in run sees values written by onEvent on another thread.
     */
    public volatile int activeId;
    /**
     * Bound to the main looper, so ToastPoster and its toasts run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * filePath keeps the raw argument for sendToast. fileName is the last "/" segment of the
     * decoded path, or the whole decoded path when it has no slash.
     */
    public FileJoiner(String path, String folderPath, ChoiceList pendingFiles, Context context, int notifId) {
    	this.filePath = path;
        path = Uri.decode(path);
        if (path.contains("/"))
        	this.fileName = StringUtils.lastSegment(path, "/", 1);
        else
        	this.fileName = path;
        this.folderPath = folderPath;
        this.pendingFiles = pendingFiles;
        this.context = context;
        this.notifId = notifId;
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void interrupt() {
        EventBus.getDefault().unregister(this);
        super.interrupt();
    }

    /**
     * Id 12 takes activeId from the event value, and id 24 sets it to notifId, which makes a
     * running join stop.
     */
    @Subscribe
    public void onEvent(Tagged event) {
        switch (event.id) {
            case 12:
                activeId = (Integer) event.value;
                break;
            case 24:
                activeId = notifId;
                break;
        }
    }

    @Override
    public void run() {
        final String fullPath = folderPath + '/' + fileName;
        final File finalFile = new File(fullPath);
        if (!finalFile.exists()) {
        	// Skip the file if it is already being joined
    		if (!pendingFiles.containsName(fullPath)) {
    			// Add the file to the list of pending files, or reset its entry
    			int i;
    			boolean alreadyExists = false;
    			for (i = 0; i < pendingFiles.size(); i++) {
    				if (pendingFiles.get(i).name.equals(fullPath)) {
    					alreadyExists = true;
    					pendingFiles.get(i).size = -1L;
    					break;
    				}
    			}
    			if (!alreadyExists) {
	    			pendingFiles.add(new FileChoice(fullPath, -1L));
    			}
		    	final ArrayList<ByteRange> offsets = new ArrayList<>();
    	    	long total = 0L;
                final int fileNameLength2 = fileName.length();
	        	final String fileNameMulti = fileName + "-ml";
		    	final String firstFile = fileName + "-ml" + "0_";
    	    	// Scan for parts to join for this whole file
	        	final File dir = new File(folderPath);
		    	final File[] children = dir.listFiles();
		    	if (children != null) {
		    		for (final File file : children) {
		    			String fileName2 = file.getName();
		    			if (fileName2.startsWith(fileNameMulti)) { // e.g. video.mkv-ml
		    				if (fileName2.startsWith(firstFile)) { // e.g. video.mkv-ml0_50000000
		        				try {
			        				// "-ml0_" is five characters, so the rest of the name is the
			        				// total: "video.mkv-ml0_50000000" gives 50000000. An
			        				// unparsable name sets total to 0 and ends the scan, which
			        				// later leads to toast type 2.
			        				total = Long.parseLong(fileName2.substring(fileNameLength2 + 5));
			        				final long rangeLength = file.length();
		        					offsets.add(new ByteRange(0L, rangeLength));
		        				} catch (Exception e) {
		        					total = 0L;
		        					break;
		        				}
		    				} else {
		        				try {
		        					// Skipping the three characters of "-ml" leaves the offset, so
		        					// "video.mkv-ml4096" gives 4096. A name that does not parse is
		        					// logged and left out.
		        					long offset = Long.parseLong(fileName2.substring(fileNameLength2 + 3));
		        					final long rangeLength = file.length();
		        					offsets.add(new ByteRange(offset, rangeLength));
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}
		    				}
		    			}
		    		}
		    		if (total > 0) {
			    		Collections.sort(offsets, ItemComparator.byOffset);
			    		// end grows through ranges that start at or before it, and counts only the
			    		// bytes past it. Example: ranges (0,100), (50,100) and (150,50) take end
			    		// to 100, then 150 after a 50-byte overlap, then 200. A range that starts
			    		// beyond end leaves a gap, so end stays short of total.
			    		long end = 0L;
			    		for (final ByteRange file : offsets) {
			    			if (file.offset <= end) {
			    				if (file.offset < end) {
			        				final long overlap = end - file.offset;
				    				if (file.length > overlap)
				    					end += file.length - overlap;
			    				} else {
				    				end += file.length;
			    				}
			    			}
			    		}
			    		// Joining is tried only when the coverage equals total; otherwise toast
			    		// type 1 is posted.
			    		if (total == end) {
							int n;
							// Each read copies up to 128 KiB.
							final byte[] data = new byte[131072];
							boolean joined = false;
							String name = fullPath + "-ml";
			        		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			    			NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, "777");
			    			String packageName = context.getPackageName();
			    			RemoteViews notificationView = new RemoteViews(packageName, R.layout.notification_join);
			    			notificationView.setTextViewText(R.id.tvTitle, fileName);
			    			notificationView.setProgressBar(R.id.progressBar, 100, 0, false);
			    			Intent iDm2 = new Intent(context, Notifications.class);
			    			iDm2.setAction("ML_STOP_DOWNLOAD");
			    			iDm2.putExtra("numNotif", notifId);
			    			// notifId is both the extra and the request code, so each join has its
			    			// own stop intent.
			    			notificationView.setOnClickPendingIntent(R.id.ivExit, PendingIntent.getService(context, notifId, iDm2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			    			notBuilder.setSmallIcon(R.drawable.joining_files);
			    			Notification notification = notBuilder.build();
			    			notBuilder.setSmallIcon(R.drawable.ic_launcher);
							notification.contentView = notificationView;
							// The join notification uses id notifId + 2, and that id is updated
							// and cancelled below.
							notificationManager.notify(notifId + 2, notification);
			    			FileOutputStream fileOutputStream = null;
			    			try {
				        		long counter = 0;
				        		long counterStart = 0;
				        		long counterInterval = 0;
				    			long timerInterval = 0;
				        		// offset is the number of bytes the target holds so far. A range
				        		// is used only when it starts at or before offset and ends after
				        		// it.
				        		long offset = 0L;
				        		File targetPartFile = null;
			    				for (final ByteRange range : offsets) {
			                		if (range.offset <= offset && range.getEnd() > offset) {
			                			// Only the first part's name carries "_" and total,
			                			// matching the scan above. A part file that is missing is
			                			// skipped.
			                			final String currentPart = name + range.offset + (offset == 0 ? "_" + total : "");
		                    			File partFile = new File(currentPart);
			                    		if (!partFile.exists()) {
			                    			continue;
			                    		}
			                    		if (offset == 0) {
					                    	// Opened in append mode, so each later part is written
					                    	// after the bytes this file already holds.
					                    	fileOutputStream = new FileOutputStream(partFile, true);
				                    		counter = partFile.length(); // Start counting from the data already in the first part file
				                    		counterStart = counter;
				                    		timerInterval = SystemClock.uptimeMillis();
					                    	notificationView.setProgressBar(R.id.progressBar, 100, (int)(100 * counter / total), false);
											notification.contentView = notificationView;
					    			    	notificationManager.notify(notifId + 2, notification);
					    			    	// The first part file receives all the other parts
					    			    	targetPartFile = partFile;
			                    		} else {
							    			FileInputStream inputStream = new FileInputStream(partFile);
							    			try {
						                    if (range.offset < offset)
												inputStream.skip(offset - range.offset);
					        				long timerStart = SystemClock.uptimeMillis();
					        				counterInterval = counter;
							    			while ((n = inputStream.read(data)) != -1) {
							    				fileOutputStream.write(data, 0, n);
							    				counter += n;
							    				// Refresh the notification at most once a second
										    	if (SystemClock.uptimeMillis() - timerStart > 1000) {
										    		notificationView.setProgressBar(R.id.progressBar, 100, (int)(100 * counter / total), false);
											    	// Bytes per millisecond times 0.008 gives megabits
											    	// per second: 125000 bytes in 1000 ms is 125
											    	// bytes/ms, shown as "1.00". The average uses the
											    	// bytes and time counted since the first part was
											    	// opened.
											    	double currentSpeed = ((double) (counter - counterInterval)) / ((double) (SystemClock.uptimeMillis() - timerStart));
										    		timerStart = SystemClock.uptimeMillis();
											    	notificationView.setTextViewText(R.id.tvSpeed, String.format("%.2f", (currentSpeed * (0.001 * 8))));
											    	notificationView.setTextViewText(R.id.tvSpeedAvg, String.format("%.2f", (double) (counter - counterStart) / (double) (SystemClock.uptimeMillis() - timerInterval) * (0.001 * 8)));
													notification.contentView = notificationView;
											    	notificationManager.notify(notifId + 2, notification);
											    	counterInterval = counter;
										    	}
										    	// Stopping leaves joined false, so toast type 0 is
										    	// posted and the part files stay in place.
										    	if (activeId == notifId) {
										    		break;
										    	}
							    			}
							    			} finally {
							    				inputStream.close();
							    			}
							    			if (activeId == notifId) {
							    				break;
							    			}
			                    		}
							    		// After a part is copied, the target reaches that part's
							    		// end. When this equals total, the stream is closed and
							    		// the join is complete.
							    		offset = range.getEnd();
			                    		if (offset == total) {
											fileOutputStream.close();
											joined = true;
											break;
			                			}
			                		}
			                	}
			    				if (joined) {
				    				// Remove the file from the pending files list
				    				for (i = 0; i < pendingFiles.size(); i++) {
				    					if (pendingFiles.get(i).name.equals(fullPath)) {
				    						pendingFiles.remove(i);
				    						break;
				    					}
				    				}
					        		if (notificationManager != null)
					        			notificationManager.cancel(notifId + 2);
		                    		// The first part now holds every byte, so it becomes the final
		                    		// file, and the media scanner is told about it.
		                    		targetPartFile.renameTo(finalFile);
                            		Uri uri = Uri.fromFile(finalFile);
                            		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            		context.sendBroadcast(intent);
				                	// With type 5, ToastPoster calls sendToast.
				                	handler.post(new ToastPoster(FileJoiner.this, 5));
			        				for (final ByteRange file : offsets) {
			        					String currentPart = name + file.offset;
			                			new File(currentPart).delete();
			        				}
			    				} else {
			    					handler.post(new ToastPoster(FileJoiner.this, 0));
			    				}
			    			} catch (IOException e) {
			    				e.printStackTrace();
			    			} finally {
			    				if (fileOutputStream != null) {
			    					try {
			    						fileOutputStream.close();
			    					} catch (IOException e) {
			    						e.printStackTrace();
			    					}
			    				}
			    			}
			    		} else {
			    			handler.post(new ToastPoster(FileJoiner.this, 1));
			    		}
		    		} else
    	    			handler.post(new ToastPoster(FileJoiner.this, 2));
		    	} else
		    		handler.post(new ToastPoster(FileJoiner.this, 3));
        	}
        } else {
    		// When the final file already exists, the user sees type 4, and sendToast still runs
    		// through type 5.
    		handler.post(new ToastPoster(FileJoiner.this, 4));
            handler.post(new ToastPoster(FileJoiner.this, 5));
        }
        // Reached on every path out of run that does not throw, including when the file is already
        // pending.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread through ToastPoster. Any exception from posting is only logged.
     */
    void sendToast() {
		try {
			EventBus.getDefault().post(new Tagged(25, new ChunkRequest(filePath, false)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
