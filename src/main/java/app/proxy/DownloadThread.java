/*
 * Downloads one byte range of a media file into local cache storage on its own thread. It reads
 * from FTP, SMB (through smbj), a Credentials-based stream or HTTP, chosen by
 * task.getSourceType(). Each pass of run opens an output file, connects, resumes from bytes
 * already on disk, then copies the stream in growing blocks, advancing segment.end and notifying
 * coordinator whenever this is the selected chunk. Threads of one download share the ChunkList:
 * its selected index, speed and buffered flag decide when a thread pauses in wait() on itself, and
 * canWriteBytes stops a thread before it reaches a neighbouring range. After every pass the thread
 * checks whether the ranges cover expectedSize; if so it joins the part files or renames the
 * single cache file to the final path, and signals coordinator and lock.
 */
package app.proxy;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.media.GrowableByteBuffer;
import app.model.ByteRange;
import app.model.FileChoice;
import app.model.ChunkHolder;
import app.model.ChunkList;
import app.model.DownloadRange;
import app.model.MediaSource;
import app.ui.DownloadCallback;

import com.hierynomus.smbj.auth.AuthenticationContext;

import cloud.Credentials;

import com.hierynomus.mssmb2.SMB2ShareAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import com.hierynomus.msdtyp.AccessMask;

import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;

import com.hierynomus.smbj.connection.Connection;

import com.hierynomus.msfscc.fileinformation.FileStandardInformation;

import com.hierynomus.smbj.session.Session;

import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.Share;

import source.ChunkSource;

public class DownloadThread extends Thread {
  /**
   * Value of expectedSize while the file size is still unknown; the HTTP branch compares against
   * it before reading the size headers.
   */
  public static final int INITIAL_STATE = 0;
  /**
   * Download description: source type, paths, credentials and cache lookups all come from it, and
   * the redirect and credential steps write back into it.
   */
  public final MediaSource task;
  /**
   * Range this thread fills. Its end is the next absolute byte to fetch and is set to start +
   * bytesWritten after each write. Its inProcess flag is the loop condition of run, and
   * closeResources clears it.
   */
  public final DownloadRange segment;
  /**
   * Monitor notified after each block of the selected chunk lands. It is told through
   * markSourceReady and notifyFinished once the whole file exists, and through switchSource and
   * requestSeek in the redirect and hand-off steps.
   */
  public final CacheStreamer coordinator;
  /**
   * Receives createChunk calls for part files found on disk that start past byte 0.
   */
  public final ChunkSource callback;
  /**
   * Ranges of all threads of this download, shared with them; its selected index, speed and
   * buffered flag steer pausing and throttling here.
   */
  public final ChunkList segments;
  /**
   * Notified only inside a synchronized(coordinator) block, once the complete file is in place.
   */
  public final Object lock;
  /**
   * Read buffer of 128 KiB (131072 bytes) used by every source; the part-file join at the end of a
   * pass reuses it.
   */
  public final byte[] buffer = new byte[131072];
  /**
   * Set while the selected chunk runs below twice the wanted speed, or while the list reports
   * buffered. It is cleared once the chunk reaches that speed, and every peer is woken if it had
   * been set. If it is still set when run ends, the selection is handed to the next chunk.
   */
  public boolean throttled;
  /**
   * Opened in "rwd" mode, so each write to the file's content goes synchronously to the storage
   * device. It is null until a pass opens it; closeResources closes and clears it.
   */
  public RandomAccessFile outputFile;
  /**
   * Size of the whole file. It is 0 until known from the list's totalSize or from the source: the
   * FTP listing or SIZE reply, the SMB end-of-file, or the HTTP headers.
   */
  public long expectedSize;
  /**
   * True when this segment writes its own part file, named from its start offset; false when it
   * writes into the single cache file at absolute offsets.
   */
  public boolean usingTempFile;
  /**
   * FTP data stream. It stays non-null after a transfer stopped midway, so abortTransfer can abort
   * it.
   */
  public InputStream dataStream;
  public HttpURLConnection httpConnection;
  /**
   * Failed attempts allowed without delay. After 20 failures it stays at 0, so each further
   * failure sleeps 2 s before the next pass; the shown code never resets it.
   */
  public int retryCount = 20;
  public FTPFile[] ftpFiles;
  /**
   * Client for source type 5. It is set back to null when it fails, so a later pass builds a new
   * one.
   */
  public Credentials protocolClient;
  public FTPClient ftpClient;
  /**
   * Holds the SMBClient for source type 3; closeResources closes it.
   */
  public SMBClient httpClient;
  public Connection smbConnection;
  public Share smbShare;
  public com.hierynomus.smbj.share.File smbFileHandle;
  /**
   * File behind outputFile. In single-file mode it is renamed to finalFile when the download
   * completes.
   */
  public File tempFile;
  /**
   * Set once this thread has produced the final file; it stops the selection hand-off at the end
   * of run.
   */
  public boolean completed;
  public File finalFile;

  /**
   * Bytes held for this segment counted from segment.start, including those resumed from disk.
   * Example: start 1,000,000 and bytesWritten 262,144 give an end of 1,262,144.
   */
  public long bytesWritten;

  /**
   * Count returned by the latest read; -1 ends a read loop.
   */
  public int lastReadCount;

  /**
   * Only a positive totalSize is copied into expectedSize, so 0 leaves the size to be learned from
   * the source during run.
   */
  public DownloadThread(MediaSource task, DownloadRange segment, ChunkList segments, CacheStreamer coordinator, ChunkSource callback, Object lock) {
    super();
    this.task = task;
    this.segment = segment;
    this.coordinator = coordinator;
    this.segments = segments;
    this.callback = callback;
    this.lock = lock;

    if (segments.totalSize > 0) {
      expectedSize = segments.totalSize;
    }
  }

  /**
   * Reports whether the chunk from getCurrentChunk is active with a measured rate above 0 but
   * below the list's wanted speed. run uses it to pause threads serving other chunks. Example:
   * rate 3.0 and speed 4 give true, while rate 0, which is not yet measured, gives false.
   */
  public final boolean isSelectedChunkSlow() {
    DownloadRange cs = segments.getCurrentChunk();
    if (cs != null && cs.inProcess && cs.rate > 0 && cs.rate < segments.speed) {
      return true;
    }

    return false;
  }
  /**
   * The keepAlive method is used to send a "no operation" FTP command to the server to keep the FTP connection alive.
   * This sends an FTP NOOP command to the server, which does nothing but keeps the connection active
   * It returns true if the command is successful, false otherwise
   */
  public final boolean keepAlive() {
    boolean ok = false;

    try {
      // Any exception, such as one from a dropped control connection, leaves ok false, which makes
      // run build a new client through connectFtp.
      ok = ftpClient.sendNoOp();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ok;
  }

  /**
   * Decides whether this segment may take byteCount more bytes. run passes 0 before connecting and
   * passes the bytes still buffered while reading, because segment.end does not yet include them.
   */
  public final boolean canWriteBytes(int byteCount) {
    // stop at the end of the file or before running into another segment
    if (segments.totalSize > 0 && segment.end + byteCount >= segments.totalSize) {
      return false;
    }

    // Another range blocks this one if it starts at or after this start and no later than end +
    // byteCount, and it is either active or reaches at least 128 KiB past that point. Example: end
    // 500,000, byteCount 0, another range starting at 500,000 gives false if that range is active.
    // If it is idle with end 550,000, the gap of 50,000 is under 131,072, so writing goes on over
    // it.
    for (int i = 0; i < segments.size(); i++) {
      DownloadRange idc = segments.get(i).range;
      if (!segment.equals(idc)) {
        if (segment.start <= idc.start && (idc.start - segment.end - byteCount <= 0) && (idc.inProcess || idc.end - segment.end - byteCount >= 131072L)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Clears inProcess first, which ends every loop in run that polls it. It then closes and nulls
   * the output file, HTTP connection, FTP client, SMB file handle and SMB client. Each close
   * failure is ignored or logged, so one failing resource does not keep the rest open. Fields
   * already null are skipped, so repeated calls do no harm.
   */
  public final void closeResources() {
    segment.inProcess = false;

    if (outputFile != null) {
      try {
        outputFile.close();
      } catch (IOException ignored) {
      }

      outputFile = null;
    }

    if (httpConnection != null) {
      httpConnection.disconnect();
      httpConnection = null;
    }

    if (ftpClient != null) {
      try {
        if (ftpClient.isConnected()) {
          ftpClient.disconnect();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }

      ftpClient = null;
    }

    if (smbFileHandle != null) {
      try {
        smbFileHandle.close();
      } catch (Exception e) {
        org.slf4j.LoggerFactory.getLogger(smbFileHandle.getClass()).warn("File close failed for {},{},{}", smbFileHandle.getPath(), smbFileHandle.getDiskShare(), smbFileHandle.getFileId(), e);
      }
      smbFileHandle = null;
    }

    if (httpClient != null) {
      httpClient.close();
      httpClient = null;
    }
  }

  /**
   * Closes resources before setting the interrupt flag, so the loops of run see the segment
   * stopped; a thread in wait() or Thread.sleep then gets InterruptedException and returns.
   */
  @Override
  public void interrupt() {
    closeResources();

    super.interrupt();
  }

  /**
   * Runs after every pass of run. It only acts for a resumable task with an FTP client and a
   * still-open data stream; the SMB, type 5 and HTTP branches never create ftpClient, so for them
   * it does nothing.
   */
  public final void abortTransfer() {
    try {
      if (task.resumable && ftpClient != null && dataStream != null) {
        try {
          // ABOR stops the running retrieval; if sending it fails, the control connection is
          // dropped.
          ftpClient.abort();
        } catch (IOException ie) {
          ie.printStackTrace();
          ftpClient.disconnect();
        }

        // Reply 426 or 226 means the server closed the data transfer, so completePendingCommand
        // reads the final reply; any other reply closes the stream directly. dataStream is then
        // nulled, so a second call does nothing.
        if (ftpClient.getReplyCode() == 426 || ftpClient.getReplyCode() == 226) {
          ftpClient.completePendingCommand();
        } else {
          dataStream.close();
        }

        dataStream = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the final reply that commons-net expects after a retrieveFileStream transfer, before the
   * control connection takes another command; failures are only logged.
   */
  public final void completeTransfer() {
    try {
      ftpClient.completePendingCommand();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces any current connection with a new FTPClient using 10-second timeouts. It returns true
   * only after a positive greeting and a successful login. A port of -1 from the task means port
   * 21.
   */
  public final boolean connectFtp() {
    boolean success = false;
    try {
      if (ftpClient != null && ftpClient.isConnected()) {
        ftpClient.disconnect();
      }

      ftpClient = new FTPClient();

      ftpClient.setControlEncoding("UTF-8");
      ftpClient.setAutodetectUTF8(true);
      ftpClient.setDefaultTimeout(10000);
      ftpClient.setDataTimeout(10000);
      ftpClient.setConnectTimeout(10000);
      ftpClient.connect(task.host, task.getPort() == -1 ? 21 : task.getPort());
      ftpClient.setSoTimeout(10000);

      final int reply = ftpClient.getReplyCode();
      if (!FTPReply.isPositiveCompletion(reply)) {
        // A negative greeting returns false with the socket still open; the next connectFtp or
        // closeResources disconnects it.
        return success;
      }

      // Binary type keeps media bytes unchanged, and local passive mode makes this client open the
      // data connection.
      ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
      ftpClient.enterLocalPassiveMode();
      success = ftpClient.login(task.username, task.password);
      // Binary type is requested again after login, because the first TYPE command is sent before
      // the session is authenticated.
      ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return success;
  }

  /**
   * Builds a new SMB client with 10-second read and write timeouts and connects to the task's
   * host. It authenticates with the task's user name, password and domain, then connects the
   * share. It returns true only when the share reports itself connected.
   */
  public final boolean connectSmb() {
    if (httpClient != null)
      httpClient.close();

    SmbConfig.Builder builder = SmbConfig.builder();
    builder.withReadTimeout(10000L, TimeUnit.MILLISECONDS);
    builder.withWriteTimeout(10000L, TimeUnit.MILLISECONDS);
    SmbConfig config = builder.build();

    httpClient = new SMBClient(config);
    try {
      smbConnection = httpClient.connect(task.host);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (smbConnection != null && smbConnection.isConnected()) {
      AuthenticationContext authContext = new AuthenticationContext(task.username, task.password.toCharArray(), task.domain);

      try {
        Session session = smbConnection.authenticate(authContext);

        if (task.shareName == null) {
          int noServerEnd = task.uri.toString().indexOf("/", 6);
          int shareNameEnd = task.uri.toString().indexOf("/", noServerEnd + 1);
          task.shareName = task.uri.toString().substring(noServerEnd + 1, shareNameEnd);
        }

        smbShare = session.connectShare(task.shareName);
      } catch (Exception ex) {
        smbShare = null;
      }

      if (smbShare != null) {
        return smbShare.isConnected();
      }
    }

    return false;
  }

  /**
   * Finds the holder to hand the selection to when this segment stops. That is the first range
   * containing currentPosition that is active, reaches at least 128 KiB past it, or lies within
   * 128 KiB of the file end. A finished match is skipped by searching again from its end + 1, so
   * the search follows covered bytes to the next active range; null means nothing qualifies.
   * Example with totalSize 5,001: position 500 hits an idle [0, 999] because 500 + 131,072 >
   * 5,001. The search then tries 1,000, which hits an active [1,000, 5,000], and that range is
   * returned.
   */
  public final ChunkHolder findSegmentAt(long currentPosition) {
    ChunkHolder segmentMatch = null;
    for (int i = 0; i < segments.size(); i++) {
      ChunkHolder idc = segments.get(i);
      if (idc.range.start <= currentPosition
          && idc.range.end >= currentPosition
          && (
          idc.range.inProcess
              || idc.range.end - currentPosition >= 131072L
              || currentPosition + 131072L > segments.totalSize)) {
        segmentMatch = idc;
        break;
      }
    }
    if (segmentMatch != null) {
      if (segmentMatch.range.inProcess) {
        return segmentMatch;
      } else {
        return findSegmentAt(segmentMatch.range.end + 1);
      }
    }

    return null;
  }

  /**
   * Each pass of the outer loop is one connection attempt or one transfer: continue starts another
   * attempt and break ends the segment. The source branches keep one order: connect, learn the
   * size (except type 5), resume from disk, open the output, copy blocks. The completion check
   * follows the branch.
   */
  @Override
  public void run() {
    while (segment.isInProcess()) {
      // Checked first on each pass, so a segment already at the file end or touching another
      // active range stops without connecting.
      if (!canWriteBytes(0)) {
        segment.setInProcess(false);
        break;
      }

      // Opens an output file before connecting, except for the first segment of a shared task.
      // That segment's file is opened inside the source branch once the size and the final file
      // have been checked.
      if (outputFile == null && (!task.isShared() || segment.getStart() != 0)) {
        try {
          if (segments.isComplete()) {
            usingTempFile = true;
            // Part files are named from the cache path plus the segment start, with "_" and the
            // total size added for the segment at 0. Example: start 0 and size 9,000,000 append
            // "0_9000000"; start 4,194,304 appends "4194304". With the size still unknown, the
            // first part gets "_0".
            String partPath = task.getCachePath() + segment.getStart() + (segment.getStart() == 0 ? "_" + expectedSize : "");
            tempFile = new File(partPath);
            if (tempFile.exists()) {
              outputFile = new RandomAccessFile(tempFile, "rwd");
              long preExistingFileSize;
              FileChoice dc = task.getOwner().findByName(partPath);
              // The owner's listed size is used when it exceeds the current position by more than
              // 128 KiB, and that entry is then marked checked; otherwise the part's own length is
              // used. Writing continues after the existing bytes. Example: a 3,000,000-byte part
              // at start 0 sets bytesWritten and end to 3,000,000.
              if (dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L) {
                preExistingFileSize = dc.getSize();
                dc.setChecked(true);
              } else {
                preExistingFileSize = tempFile.length();
              }
              try {
                outputFile.seek(preExistingFileSize);
              } catch (IOException ioe) {
                ioe.printStackTrace();
              }

              bytesWritten += preExistingFileSize;
              segment.setEnd(segment.getStart() + bytesWritten);
              if (!canWriteBytes(0)) {
                segment.setInProcess(false);
                break;
              }
              // When this segment is the selected one and the size is known, a reader waiting on
              // coordinator is woken to see the resumed end.
              if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
            } else {
              outputFile = new RandomAccessFile(tempFile, "rwd");
            }
          } else {
            // Without part files, a task that is not ready writes into the single cache file, and
            // the seek to segment.end happens after the source branch connects; a ready task opens
            // its file inside the branch.
            if (!task.isReady()) {
              usingTempFile = false;
              tempFile = new File(task.getCachePath());
              outputFile = new RandomAccessFile(tempFile, "rwd");
            }
          }
        } catch (FileNotFoundException e) {
          task.getMetadata().onFailure();
          segments.setPaused(true);
          return;
        }
      }

      // Source type 2. A missing client or an unanswered NOOP leads to a new connection.
      if (task.getSourceType() == 2) {
        // ftp
        if (ftpClient == null || !keepAlive()) {
          final boolean connected = connectFtp();

          // Retry rule shared by all branches: while retryCount is positive, a failure only
          // decrements it and retries at once. After that, each failure waits 2 s first, and an
          // interrupt during the wait closes everything and ends the thread.
          if (!connected) {
            if (retryCount > 0) {
              --retryCount;
            } else {
              synchronized (this) {
                try {
                  Thread.sleep(2000);
                } catch (InterruptedException e) {
                  closeResources();
                  return;
                }
              }
            }
            continue;
          }
        }

        // Stops here if the segment was stopped during the connect, for example by interrupt.
        if (!segment.isInProcess()) {
          closeResources();
          return;
        }

        try {
          // Size discovery: a listing that returns exactly one regular file gives that file's
          // size; otherwise the SIZE command is tried and a "213 " reply is parsed. Example: "213
          // 1048576\r\n" gives 1,048,576.
          if (expectedSize < 1) {
            ftpFiles = ftpClient.listFiles(task.getPathQuery());
            if (ftpFiles.length == 1 && ftpFiles[0].isFile()) {
              expectedSize = ftpFiles[0].getSize();
            }

            if (expectedSize < 1) {
              ftpClient.sendCommand("SIZE " + task.getPathQuery());
              if (ftpClient.getReplyString().startsWith("213 ")) {
                expectedSize = Long.parseLong(ftpClient.getReplyString().replaceFirst("213 ", "").replaceAll("\r\n", ""));
              }
            }
          }

          if (!segment.isInProcess()) {
            closeResources();
            return;
          }

          // When the task is not ready, a cache file the owner lists as more than 128 KiB beyond
          // this position moves the resume point to its size. Example: start 0, nothing written,
          // listed size 10,000,000 make bytesWritten and end 10,000,000.
          if (!task.isReady()) {
            FileChoice dc = task.getOwner().findByName(task.getCachePath());
            if (dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L) {
              bytesWritten = dc.getSize() - segment.getStart();
              segment.setEnd(segment.getStart() + bytesWritten);
              dc.setChecked(true);
              // The jump can reach the file end or another range, which ends the segment here.
              if (!canWriteBytes(0)) {
                segment.setInProcess(false);
                break;
              }

              if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
            }
          }

          // REST makes the server send from segment.end, the first byte not yet stored; an end of
          // 0 fetches from the beginning.
          if (segment.getEnd() > 0) {
            ftpClient.setRestartOffset(segment.getEnd());
          }

          dataStream = ftpClient.retrieveFileStream(task.getPathQuery());
        } catch (Exception e) {
          e.printStackTrace();
          e.getMessage();
          dataStream = null;
          try {
            ftpClient.completePendingCommand();
            ftpClient.disconnect();
          } catch (Exception ie) {
            ie.printStackTrace();
          }

          ftpClient = null;
        }

        // No stream, or still no size, counts as a failed attempt under the same retry rule.
        if (dataStream == null || expectedSize < 1) {
          if (retryCount > 0) {
            --retryCount;
          } else {
            synchronized (this) {
              try {
                Thread.sleep(2000);
              } catch (InterruptedException e) {
                closeResources();
                return;
              }
            }
          }
          continue;
        }

        try {
          // The first thread to learn the size publishes it to the shared list.
          if (segments.getTotalSize() == 0) {
            segments.updateTotalSize(expectedSize);
          }

          // With no file opened before connecting, the choice between a part file and the single
          // cache file is made now that expectedSize is known.
          if (outputFile == null) {
            if (segments.isComplete()) {
              usingTempFile = true;
              File targetFile = new File(task.getFilePath());
              boolean targetExists = targetFile.exists();
              // A final file already present with exactly expectedSize bytes means nothing is left
              // to fetch. The segment is closed as complete, coordinator and lock are signalled,
              // and the loop ends. A final file of any other length is deleted.
              if (targetExists && targetFile.length() == expectedSize) {
                bytesWritten = expectedSize;
                segment.setEnd(expectedSize);
                segment.setInProcess(false);
                synchronized (coordinator) {
                  coordinator.notify();
                  coordinator.markSourceReady();
                  coordinator.notifyFinished();
                  coordinator.notify();

                  synchronized (lock) {
                    lock.notify();
                  }
                }
                break;
              }

              if (targetExists) {
                targetFile.delete();
              }

              String partPath = task.getCachePath() + segment.getStart() + (segment.getStart() == 0 ? "_" + expectedSize : "");
              tempFile = new File(partPath);
              boolean partExists = tempFile.exists();
              // A shared task whose part for this segment is missing first removes every "-ml"
              // file of its name in the download directory, so later rebuilds only find parts
              // written from now on.
              if (task.isShared() && !partExists) {
                final File files = new File(task.getDirectory());
                final File[] list = files.listFiles();

                // clean old ml file list
                if (list != null) {
                  final String fileName = task.getFileName() + "-ml";
                  for (int i = 0; i < list.length; i++) {
                    if (list[i].getName().startsWith(fileName)) {
                      list[i].delete();
                    }
                  }
                }
              }

              // For a task that is not shared, an existing part is opened at offset 0 and
              // overwritten from its start, with bytesWritten unchanged.
              if (!task.isShared() || !partExists) {
                outputFile = new RandomAccessFile(tempFile, "rwd");
              } else {
                // A shared task with an existing part resumes after it, as in the pre-connect
                // step, then rebuilds its picture of all parts from disk.
                outputFile = new RandomAccessFile(tempFile, "rwd");
                long preExistingFileSize;
                FileChoice dc = task.getOwner().findByName(partPath);
                if (dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L) {
                  preExistingFileSize = dc.getSize();
                  dc.setChecked(true);
                } else {
                  preExistingFileSize = tempFile.length();
                }
                try {
                  outputFile.seek(preExistingFileSize);
                } catch (IOException ioe) {
                  ioe.printStackTrace();
                }

                bytesWritten += preExistingFileSize;
                segment.setEnd(segment.getStart() + bytesWritten);

                // rebuild the known parts from the "-ml" files in the download directory
                final File[] parts = new File(task.getDirectory()).listFiles();
                // Each part becomes a range of its start offset and file length. The first part's
                // name carries the total size after "-ml0_"; other names carry their offset after
                // "-ml". Example with fileName "v.mp4": "v.mp4-ml0_9000000" gives substring(10) =
                // "9000000", and "v.mp4-ml4194304" gives substring(8) = "4194304". A first-part
                // name without a number sets totalLength to 0 and stops the scan; other unreadable
                // names are skipped.
                ArrayList<ByteRange> ranges = new ArrayList<>();
                int nameLength = task.getFileName().length();
                String partPrefix = task.getFileName() + "-ml";
                String firstPartPrefix = task.getFileName() + "-ml0_";
                long totalLength = 0;
                if (parts != null) {
                  for (File part : parts) {
                    String name = part.getName();
                    if (!name.startsWith(partPrefix)) {
                      continue;
                    }
                    if (name.startsWith(firstPartPrefix)) {
                      try {
                        totalLength = Long.parseLong(name.substring(nameLength + 5));
                      } catch (Exception e) {
                        totalLength = 0;
                        break;
                      }
                      ranges.add(new ByteRange(0L, part.length()));
                    } else {
                      try {
                        long offset = Long.parseLong(name.substring(nameLength + 3));
                        ranges.add(new ByteRange(offset, part.length()));
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }

                // Sorted by start, covered becomes the length of the unbroken prefix from byte 0.
                // For an overlapping range it becomes start + length when that is larger. Example:
                // covered 3,000,000 and a range at 2,500,000 of length 1,000,000 gives 3,500,000.
                // Once a gap appears, every later range starts past covered and is ignored.
                Collections.sort(ranges, (first, second) -> Long.compare(first.getStart(), second.getStart()));
                long covered = 0;
                for (ByteRange range : ranges) {
                  if (range.getStart() <= covered) {
                    if (range.getStart() < covered) {
                      covered = Math.max(covered, range.getLength() + covered - (covered - range.getStart()));
                    } else {
                      covered += range.getLength();
                    }
                  }
                }

                // When the parts on disk cover every byte up to the total in the first part's
                // name, each part past byte 0 is added to the list as an idle range with no peer,
                // and this segment stops. Example: parts (0, 4,194,304 bytes) and (4,194,304,
                // 4,805,696 bytes) cover 9,000,000, matching "-ml0_9000000".
                if (totalLength == covered) {
                  for (ByteRange range : ranges) {
                    if (range.getStart() != 0) {
                      segments.add(new ChunkHolder(new DownloadRange(range.getStart(), range.getEnd(), false), null));
                    }
                  }
                  segment.setInProcess(false);
                  break;
                }

                // Otherwise each part past byte 0 is passed to callback.createChunk, and continue
                // starts a new pass that requests data from the resumed end.
                for (ByteRange range : ranges) {
                  if (range.getStart() != 0) {
                    callback.createChunk(range.getStart(), false);
                  }
                }
                if (!canWriteBytes(0)) {
                  segment.setInProcess(false);
                  break;
                }
                if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                  if (coordinator != null) {
                    synchronized (coordinator) {
                      coordinator.notify();
                    }
                  }
                }
                continue;
              }
            } else {
              // Single cache file: for a shared task the final file is checked as above. When the
              // task is ready, a larger listed cache moves the resume point. The FTP retrieval
              // then restarts there: the stream is closed, the final reply is read, and REST and
              // RETR are sent again.
              usingTempFile = false;
              if (task.isShared()) {
                File targetFile = new File(task.getFilePath());
                boolean targetExists = targetFile.exists();
                if (targetExists && targetFile.length() == expectedSize) {
                  bytesWritten = expectedSize;
                  segment.setEnd(expectedSize);
                  segment.setInProcess(false);
                  synchronized (coordinator) {
                    coordinator.notify();
                    coordinator.markSourceReady();
                    coordinator.notifyFinished();
                    coordinator.notify();

                    synchronized (lock) {
                      lock.notify();
                    }
                  }
                  break;
                }
                if (targetExists) {
                  targetFile.delete();
                }

                if (task.isReady()) {
                  FileChoice dc = task.getOwner().findByName(task.getCachePath());
                  if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
                    bytesWritten = dc.getSize() - segment.getStart();
                    segment.setEnd(dc.getSize());
                    dc.setChecked(true);

                    if (!canWriteBytes(0)) {
                      segment.setInProcess(false);
                      break;
                    }

                    if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                      if (coordinator != null) {
                        synchronized (coordinator) {
                          coordinator.notify();
                        }
                      }
                    }

                    dataStream.close();
                    completeTransfer();
                    ftpClient.setRestartOffset(segment.getEnd());
                    dataStream = ftpClient.retrieveFileStream(task.getPathQuery());
                  }
                }

                tempFile = new File(task.getCachePath());
                outputFile = new RandomAccessFile(tempFile, "rwd");
              } else {
                // A task that is not shared skips the final-file check but resumes the same way.
                if (task.isReady()) {
                  FileChoice dc = task.getOwner().findByName(task.getCachePath());
                  if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
                    bytesWritten = dc.getSize() - segment.getStart();
                    segment.setEnd(dc.getSize());
                    dc.setChecked(true);

                    if (!canWriteBytes(0)) {
                      segment.setInProcess(false);
                      break;
                    }

                    if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                      if (coordinator != null) {
                        synchronized (coordinator) {
                          coordinator.notify();
                        }
                      }
                    }

                    dataStream.close();
                    completeTransfer();
                    ftpClient.setRestartOffset(segment.getEnd());
                    dataStream = ftpClient.retrieveFileStream(task.getPathQuery());
                  }
                }
                tempFile = new File(task.getCachePath());
                outputFile = new RandomAccessFile(tempFile, "rwd");
              }
            }
          }

          // The single cache file holds the whole file at absolute offsets, so writing starts at
          // segment.end; a part file is already positioned where its bytes end.
          if (!usingTempFile && segment.getEnd() > 0) {
            outputFile.seek(segment.getEnd());
          }
        } catch (FileNotFoundException e) {
          task.getMetadata().onFailure();
          segments.setPaused(true);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }

        // totalDownloaded and speedUpdateTime fix the start of this pass for the rate measure.
        // bufferSize is the block threshold: reads collect in cbuf until at least that many bytes
        // arrive, then go out in one write.
        long totalDownloaded = bytesWritten;
        long speedUpdateTime = SystemClock.uptimeMillis();
        int currentBlockSize = 0;
        int bufferSize = 131072;

        GrowableByteBuffer cbuf = new GrowableByteBuffer(131072, true);

        Field socketField = null;

        try {
          // The data socket is reached through the stream's private "__socket" field by
          // reflection, so the block-size step can read its receive buffer size; setAccessible
          // lets the later get calls read it.
          socketField = dataStream.getClass().getDeclaredField("__socket");
          socketField.setAccessible(true);
        } catch (Exception ex) {
          ex.printStackTrace();
        }

        try {
          // Reads continue while the segment is active. Each time the collected bytes reach
          // bufferSize they are written, bytesWritten and segment.end advance by the block, and a
          // selected segment wakes coordinator.
          while (segment.isInProcess() && (lastReadCount = dataStream.read(this.buffer)) != -1) {
            cbuf.write(this.buffer, 0, lastReadCount);
            currentBlockSize += lastReadCount;
            if (currentBlockSize >= bufferSize) {
              outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
              cbuf.reset();
              bytesWritten += currentBlockSize;
              segment.setEnd(segment.getStart() + bytesWritten);
              if (segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
              {
                // The rate for this pass is the bytes since the pass began divided by the elapsed
                // milliseconds, times 0.008. Example: 2,000,000 bytes in 4,000 ms give 4.0. With a
                // wanted speed of 2, 4.0 reaches 2 * 2, so throttling ends and, if it was on,
                // every peer is notified; a lower rate turns it on.
                if (segments.getSpeed() > 0 && segments.getSelectedIndex() == segment.getIndex()) {
                  segment.setRate((double) (bytesWritten - totalDownloaded) / (double) (SystemClock.uptimeMillis() - speedUpdateTime) * 0.008);

                  if (segments.getSpeed() * 2 <= segment.getRate()) {
                    if (throttled) {
                      for (int i = 0; i < segments.size(); i++) {
                        ChunkHolder b = segments.get(i);
                        synchronized (b.getPeer()) {
                          b.getPeer().notify();
                        }
                      }
                    }
                    throttled = false;
                  } else {
                    throttled = true;
                  }
                } else {
                  // Without a wanted speed, a selected segment is marked throttled while the list
                  // reports buffered.
                  if (segments.isBuffered() && segments.getSelectedIndex() == segment.getIndex() && !throttled) {
                    throttled = true;
                  }
                }

                // grow the block size up to the socket's receive buffer size
                if (segment.getIndex() == segments.getSelectedIndex() && bufferSize < ((Socket) socketField.get(dataStream)).getReceiveBufferSize()) {
                  bufferSize *= 2;
                } else {
                  bufferSize = ((Socket) socketField.get(dataStream)).getReceiveBufferSize();
                }
              }
              currentBlockSize = 0;
            }
            // A segment that is not the selected one waits on this object when the list is
            // buffered, or when a wanted speed is set and the selected chunk is slow. A notify
            // resumes it, and an interrupt ends the thread at once.
            if ((segments.isBuffered() || segments.getSpeed() > 0) && segments.getSelectedIndex() > -1 && segments.getSelectedIndex() != segment.getIndex() && (segments.isBuffered() || isSelectedChunkSlow())) {
              synchronized (this) {
                try {
                  wait();
                } catch (InterruptedException interruptedException) {
                  return;
                }
              }
            }
            // Passing the buffered count stops the segment before its unsaved bytes reach the next
            // range or the file end. Example: end 1,000,000, 40,000 bytes buffered and an active
            // range at 1,030,000 give 1,030,000 - 1,000,000 - 40,000 <= 0, so the buffer is
            // written and the segment stops.
            if (!canWriteBytes(currentBlockSize)) {
              if (cbuf.size() > 0) {
                outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
                cbuf.reset();
                bytesWritten += currentBlockSize;
                segment.setEnd(segment.getStart() + bytesWritten);
                if (segment.getIndex() == segments.getSelectedIndex()) {
                  if (coordinator != null) {
                    synchronized (coordinator) {
                      coordinator.notify();
                    }
                  }
                }
              }
              segment.setInProcess(false);
              break;
            }
          }

          // Writes what is left in cbuf when the stream ends or the segment is stopped, so
          // segment.end then counts every stored byte.
          if (cbuf.size() > 0) {
            outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
            cbuf.reset();
            bytesWritten += currentBlockSize;
            segment.setEnd(segment.getStart() + bytesWritten);

            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }
          // A stream that reached its end is closed here, its final reply is read, and dataStream
          // is nulled so abortTransfer skips it. A segment stopped midway keeps dataStream set,
          // which lets abortTransfer send ABOR.
          if (segment.isInProcess()) {
            dataStream.close();
            dataStream = null;
            completeTransfer();
          }
        } catch (Exception ignored) {
          // After a read or write failure, an active segment still reads the final reply, so the
          // control connection can serve the next pass.
          ignored.printStackTrace();
          if (segment.isInProcess()) {
            completeTransfer();
          }
        }

        try {
          // Flushes bytes that the failed attempt left in cbuf; if this write fails too, they are
          // dropped.
          if (cbuf.size() > 0) {
            outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
            cbuf.reset();
            bytesWritten += currentBlockSize;
            segment.setEnd(segment.getStart() + bytesWritten);

            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }
        } catch (Exception e) {
          cbuf.reset();
          e.printStackTrace();
        }
      } else if (task.getSourceType() == 3) {
        boolean isConnected = false;

        if (httpClient != null && smbShare != null) {
          isConnected = smbShare.isConnected();
        }

        if (!isConnected) {
          final boolean connected = connectSmb();

          if (!connected) {
            if (retryCount > 0) {
              --retryCount;
            } else {
              synchronized (this) {
                try {
                  Thread.sleep(2000);
                } catch (InterruptedException e) {
                  closeResources();
                  return;
                }
              }
            }
            continue;
          }
        }

        if (!segment.isInProcess()) {
          closeResources();
          return;
        }

        try {
          // Each pass opens a fresh read-only handle with full sharing and FILE_OPEN, so the
          // remote file must exist. An open failure retries at once, without consuming retryCount
          // or sleeping.
          if (smbFileHandle != null) {
            smbFileHandle.close();
          }
          smbFileHandle = ((DiskShare) smbShare).openFile(task.getRelativePath(), EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
        } catch (Exception ignored) {
          smbFileHandle = null;
        }

        if (smbFileHandle == null) {
          continue;
        }

        // The segment is rechecked after each blocking call (connect, open, size query), so a stop
        // request takes effect before more work is done.
        if (!segment.isInProcess()) {
          closeResources();
          return;
        }

        InputStream stream;
        long skipped = 0;
        try {
          // With the size unknown, the end-of-file value from the file's standard information is
          // used.
          if (expectedSize < 1) {
            expectedSize = smbFileHandle.getFileInformation(FileStandardInformation.class).getEndOfFile();
          }

          if (!segment.isInProcess()) {
            closeResources();
            return;
          }

          // skipped records how far the stream was advanced toward segment.end, so a later resume
          // step skips only the remainder.
          stream = smbFileHandle.getInputStream();
          if (!task.isReady()) {
            FileChoice dc = task.getOwner().findByName(task.getCachePath());
            if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
              bytesWritten = dc.getSize() - segment.getStart();
              segment.setEnd(dc.getSize());
              dc.setChecked(true);

              if (!canWriteBytes(0)) {
                segment.setInProcess(false);
                break;
              }

              if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
            }
          }

          // InputStream.skip may skip fewer bytes than asked, and its return value is what is
          // kept.
          if (segment.getEnd() > 0) {
            skipped = stream.skip(segment.getEnd());
          }
        } catch (Exception e) {
          e.printStackTrace();
          e.getMessage();
          stream = null;
        }

        if (stream == null || expectedSize < 1) {
          if (retryCount > 0) {
            --retryCount;
          } else {
            synchronized (this) {
              try {
                Thread.sleep(2000);
              } catch (InterruptedException e) {
                closeResources();
                return;
              }
            }
          }
          continue;
        }

        try {
          if (segments.getTotalSize() == 0) {
            segments.updateTotalSize(expectedSize);
          }

          // Output setup follows the FTP branch. The difference is in the single-file resume,
          // which moves the open stream forward instead of requesting the data again.
          if (outputFile == null) {
            if (segments.isComplete()) {
              usingTempFile = true;
              File targetFile = new File(task.getFilePath());
              boolean targetExists = targetFile.exists();
              if (targetExists && targetFile.length() == expectedSize) {
                bytesWritten = expectedSize;
                segment.setEnd(expectedSize);
                segment.setInProcess(false);
                synchronized (coordinator) {
                  coordinator.notify();
                  coordinator.markSourceReady();
                  coordinator.notifyFinished();
                  coordinator.notify();

                  synchronized (lock) {
                    lock.notify();
                  }
                }
                break;
              }

              if (targetExists) {
                targetFile.delete();
              }

              String partPath = task.getCachePath() + segment.getStart() + (segment.getStart() == 0 ? "_" + expectedSize : "");
              tempFile = new File(partPath);
              boolean partExists = tempFile.exists();
              if (task.isShared() && !partExists) {
                final File files = new File(task.getDirectory());
                final File[] list = files.listFiles();

                // clean old ml file list
                if (list != null) {
                  final String fileName = task.getFileName() + "-ml";
                  for (int i = 0; i < list.length; i++) {
                    if (list[i].getName().startsWith(fileName)) {
                      list[i].delete();
                    }
                  }
                }
              }

              if (!task.isShared() || !partExists) {
                outputFile = new RandomAccessFile(tempFile, "rwd");
              } else {
                outputFile = new RandomAccessFile(tempFile, "rwd");
                long preExistingFileSize;
                FileChoice dc = task.getOwner().findByName(partPath);
                if (dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L) {
                  preExistingFileSize = dc.getSize();
                  dc.setChecked(true);
                } else {
                  preExistingFileSize = tempFile.length();
                }
                try {
                  outputFile.seek(preExistingFileSize);
                } catch (IOException ioe) {
                  ioe.printStackTrace();
                }

                bytesWritten += preExistingFileSize;
                segment.setEnd(segment.getStart() + bytesWritten);

                // rebuild the known parts from the "-ml" files in the download directory
                final File[] parts = new File(task.getDirectory()).listFiles();
                // With fileName "movie.mkv" (9 characters), offsets are read from index 12 and the
                // first part's total from index 14. Example: "movie.mkv-ml0_5000000" gives a total
                // of 5,000,000.
                ArrayList<ByteRange> ranges = new ArrayList<>();
                int nameLength = task.getFileName().length();
                String partPrefix = task.getFileName() + "-ml";
                String firstPartPrefix = task.getFileName() + "-ml0_";
                long totalLength = 0;
                if (parts != null) {
                  for (File part : parts) {
                    String name = part.getName();
                    if (!name.startsWith(partPrefix)) {
                      continue;
                    }
                    if (name.startsWith(firstPartPrefix)) {
                      try {
                        totalLength = Long.parseLong(name.substring(nameLength + 5));
                      } catch (Exception e) {
                        totalLength = 0;
                        break;
                      }
                      ranges.add(new ByteRange(0L, part.length()));
                    } else {
                      try {
                        long offset = Long.parseLong(name.substring(nameLength + 3));
                        ranges.add(new ByteRange(offset, part.length()));
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }

                Collections.sort(ranges, (first, second) -> Long.compare(first.getStart(), second.getStart()));
                // Example of the coverage step: parts (0, 2,000,000 bytes), (1,500,000, 1,000,000
                // bytes) and (4,000,000, 1,000,000 bytes) give 2,000,000, then 2,500,000. The
                // third part lies past the gap, so covered stays 2,500,000.
                long covered = 0;
                for (ByteRange range : ranges) {
                  if (range.getStart() <= covered) {
                    if (range.getStart() < covered) {
                      covered = Math.max(covered, range.getLength() + covered - (covered - range.getStart()));
                    } else {
                      covered += range.getLength();
                    }
                  }
                }

                // In that example a total of 5,000,000 does not match 2,500,000, so the segment
                // goes on and the parts become chunks through createChunk.
                if (totalLength == covered) {
                  for (ByteRange range : ranges) {
                    if (range.getStart() != 0) {
                      segments.add(new ChunkHolder(new DownloadRange(range.getStart(), range.getEnd(), false), null));
                    }
                  }
                  segment.setInProcess(false);
                  break;
                }

                for (ByteRange range : ranges) {
                  if (range.getStart() != 0) {
                    callback.createChunk(range.getStart(), false);
                  }
                }
                if (!canWriteBytes(0)) {
                  segment.setInProcess(false);
                  break;
                }
                if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                  if (coordinator != null) {
                    synchronized (coordinator) {
                      coordinator.notify();
                    }
                  }
                }
                continue;
              }
            } else {
              usingTempFile = false;
              if (task.isShared()) {
                File targetFile = new File(task.getFilePath());
                boolean targetExists = targetFile.exists();
                if (targetExists && targetFile.length() == expectedSize) {
                  bytesWritten = expectedSize;
                  segment.setEnd(expectedSize);
                  segment.setInProcess(false);
                  synchronized (coordinator) {
                    coordinator.notify();
                    coordinator.markSourceReady();
                    coordinator.notifyFinished();
                    coordinator.notify();

                    synchronized (lock) {
                      lock.notify();
                    }
                  }
                  break;
                }
                if (targetExists) {
                  targetFile.delete();
                }

                if (task.isReady()) {
                  FileChoice dc = task.getOwner().findByName(task.getCachePath());
                  if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
                    bytesWritten = dc.getSize() - segment.getStart();
                    segment.setEnd(dc.getSize());
                    dc.setChecked(true);

                    if (!canWriteBytes(0)) {
                      segment.setInProcess(false);
                      break;
                    }

                    if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                      if (coordinator != null) {
                        synchronized (coordinator) {
                          coordinator.notify();
                        }
                      }
                    }

                    // The stream has already moved by skipped bytes, so only the difference to the
                    // new end is skipped. Example: skipped 0 and a new end of 5,000,000 skip
                    // 5,000,000 bytes.
                    stream.skip(segment.getEnd() - skipped);
                  }
                }

                tempFile = new File(task.getCachePath());
                outputFile = new RandomAccessFile(tempFile, "rwd");
              } else {
                if (task.isReady()) {
                  FileChoice dc = task.getOwner().findByName(task.getCachePath());
                  if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
                    bytesWritten = dc.getSize() - segment.getStart();
                    segment.setEnd(dc.getSize());
                    dc.setChecked(true);

                    if (!canWriteBytes(0)) {
                      segment.setInProcess(false);
                      break;
                    }

                    if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                      if (coordinator != null) {
                        synchronized (coordinator) {
                          coordinator.notify();
                        }
                      }
                    }

                    stream.skip(segment.getEnd() - skipped);
                  }
                }

                tempFile = new File(task.getCachePath());
                outputFile = new RandomAccessFile(tempFile, "rwd");
              }
            }
          }

          if (!usingTempFile && segment.getEnd() > 0) {
            outputFile.seek(segment.getEnd());
          }
        } catch (FileNotFoundException e) {
          task.getMetadata().onFailure();
          segments.setPaused(true);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }

        // startTime marks the last flush, and the per-block speed below is measured from it.
        long startTime = SystemClock.uptimeMillis();
        long totalDownloaded = bytesWritten;
        long speedUpdateTime = SystemClock.uptimeMillis();
        int currentBlockSize = 0;
        int bufferSize = 131072;

        GrowableByteBuffer cbuf = new GrowableByteBuffer(131072, true);

        try {
          while (segment.isInProcess() && (lastReadCount = stream.read(this.buffer)) != -1) {
            cbuf.write(this.buffer, 0, lastReadCount);
            currentBlockSize += lastReadCount;
            if (currentBlockSize >= bufferSize) {
              outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
              cbuf.reset();
              bytesWritten += currentBlockSize;
              segment.setEnd(segment.getStart() + bytesWritten);
              if (segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
              {
                // speed is the block's bytes per elapsed millisecond times 500. Example: 262,144
                // bytes in 500 ms give 262,144. A selected segment doubles bufferSize while it is
                // below speed; otherwise bufferSize becomes speed, so the next block's size
                // follows the observed rate.
                double speed = (double) currentBlockSize / (double) (SystemClock.uptimeMillis() - startTime) * 500.0;

                if (segments.getSpeed() > 0 && segments.getSelectedIndex() == segment.getIndex()) {
                  segment.setRate((double) (bytesWritten - totalDownloaded) / (double) (SystemClock.uptimeMillis() - speedUpdateTime) * 0.008);
                  segment.toString();

                  // Example: with a wanted speed of 3, a rate of 5.0 is below 6, so throttled is
                  // set; a rate of 6.0 or more clears it.
                  if (segments.getSpeed() * 2 <= segment.getRate()) {
                    if (throttled) {
                      for (int i = 0; i < segments.size(); i++) {
                        ChunkHolder b = segments.get(i);
                        synchronized (b.getPeer()) {
                          b.getPeer().notify();
                        }
                      }
                    }
                    throttled = false;
                  } else {
                    throttled = true;
                  }
                } else {
                  if (segments.isBuffered() && segments.getSelectedIndex() == segment.getIndex() && !throttled) {
                    throttled = true;
                  }
                }

                if (segment.getIndex() == segments.getSelectedIndex() && bufferSize < speed) {
                  bufferSize *= 2;
                } else {
                  // The cast drops the fraction, and an infinite speed from 0 elapsed milliseconds
                  // becomes Integer.MAX_VALUE.
                  bufferSize = (int) speed;
                }
              }
              currentBlockSize = 0;
              startTime = SystemClock.uptimeMillis();
            }
            if ((segments.isBuffered() || segments.getSpeed() > 0) && segments.getSelectedIndex() > -1 && segments.getSelectedIndex() != segment.getIndex() && (segments.isBuffered() || isSelectedChunkSlow())) {
              synchronized (this) {
                try {
                  wait();
                } catch (InterruptedException interruptedException) {
                  return;
                }
              }
            }
            if (!canWriteBytes(currentBlockSize)) {
              if (cbuf.size() > 0) {
                outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
                cbuf.reset();
                bytesWritten += currentBlockSize;
                segment.setEnd(segment.getStart() + bytesWritten);
                if (segment.getIndex() == segments.getSelectedIndex()) {
                  if (coordinator != null) {
                    synchronized (coordinator) {
                      coordinator.notify();
                    }
                  }
                }
              }
              segment.setInProcess(false);
              break;
            }
          }

          if (cbuf.size() > 0) {
            outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
            cbuf.reset();
            bytesWritten += currentBlockSize;
            segment.setEnd(segment.getStart() + bytesWritten);

            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          if (cbuf.size() > 0) {
            outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
            cbuf.reset();
            bytesWritten += currentBlockSize;
            segment.setEnd(segment.getStart() + bytesWritten);

            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }
        } catch (Exception e) {
          cbuf.reset();

          e.printStackTrace();
        }
      } else if (task.getSourceType() == 5) {
        if (protocolClient == null) {
          if (task.getAltUrl() != null) {
            int[] keys = task.getKeys();
            protocolClient = new Credentials(task.getAltUrl(), keys);
          } else {
            final String apiKey = task.getMimeType();
            final String sessionKey = task.getThumbnail();
            protocolClient = new Credentials(apiKey, sessionKey);

            // The segment may have been stopped while the client was being built.
            if (!segment.isInProcess()) {
              closeResources();
              return;
            }

            // An invalid client is discarded along with the task's stored URL and keys, and the
            // pass retries under the usual rule.
            if (!protocolClient.isValid()) {
              if (retryCount > 0) {
                --retryCount;
              } else {
                synchronized (this) {
                  try {
                    Thread.sleep(2000);
                  } catch (InterruptedException e) {
                    closeResources();
                    return;
                  }
                }
              }

              protocolClient = null;
              task.setAltUrl(null);
              task.setDecryptKeys(null);
              continue;
            } else {
              // A valid client's URL and keys are stored in the task, so later clients are built
              // from them without another validity check.
              task.setAltUrl(protocolClient.getUrl());
              task.setDecryptKeys(protocolClient.getKeys());
            }
          }
        }

        if (!segment.isInProcess()) {
          closeResources();
          return;
        }

        InputStream stream;
        try {
          if (!task.isReady()) {
            FileChoice dc = task.getOwner().findByName(task.getCachePath());
            if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
              bytesWritten = dc.getSize() - segment.getStart();
              segment.setEnd(dc.getSize());
              dc.setChecked(true);

              if (!canWriteBytes(0)) {
                segment.setInProcess(false);
                break;
              }

              if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
            }
          }

          // The stream starts at segment.end, so bytes already stored are not fetched again.
          stream = protocolClient.openStream(task.getMegaNode(), segment.getEnd(), null, 10000);
        } catch (Exception e) {
          e.printStackTrace();
          stream = null;
        }

        // While retries remain, the same client is tried again at once. After that, each failure
        // also discards the client and the stored URL and keys, so the next pass builds
        // credentials from scratch after a 2 s wait.
        if (stream == null) {
          if (retryCount > 0) {
            --retryCount;
            continue;
          }

          protocolClient = null;
          task.setAltUrl(null);
          task.setDecryptKeys(null);

          synchronized (this) {
            try {
              Thread.sleep(2000);
            } catch (InterruptedException e) {
              closeResources();
              return;
            }
          }
          continue;
        }

        // This branch never reads a size from the source. expectedSize here is the value the
        // constructor took from the list's totalSize, and the final-file check compares against
        // it.
        try {
          if (outputFile == null) {
            if (segments.isComplete()) {
              usingTempFile = true;
              File targetFile = new File(task.getFilePath());
              boolean targetExists = targetFile.exists();
              if (targetExists && targetFile.length() == expectedSize) {
                bytesWritten = expectedSize;
                segment.setEnd(expectedSize);
                segment.setInProcess(false);
                synchronized (coordinator) {
                  coordinator.notify();
                  coordinator.markSourceReady();
                  coordinator.notifyFinished();
                  coordinator.notify();

                  synchronized (lock) {
                    lock.notify();
                  }
                }
                break;
              }

              if (targetExists) {
                targetFile.delete();
              }

              String partPath = task.getCachePath() + segment.getStart() + (segment.getStart() == 0 ? "_" + expectedSize : "");
              tempFile = new File(partPath);
              boolean partExists = tempFile.exists();
              if (task.isShared() && !partExists) {
                final File files = new File(task.getDirectory());
                final File[] list = files.listFiles();

                // clean old ml file list
                if (list != null) {
                  final String fileName = task.getFileName() + "-ml";
                  for (int i = 0; i < list.length; i++) {
                    if (list[i].getName().startsWith(fileName)) {
                      list[i].delete();
                    }
                  }
                }
              }

              if (!task.isShared() || !partExists) {
                outputFile = new RandomAccessFile(tempFile, "rwd");
              } else {
                outputFile = new RandomAccessFile(tempFile, "rwd");
                long preExistingFileSize;
                FileChoice dc = task.getOwner().findByName(partPath);
                if (dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L) {
                  preExistingFileSize = dc.getSize();
                  dc.setChecked(true);
                } else {
                  preExistingFileSize = tempFile.length();
                }
                try {
                  outputFile.seek(preExistingFileSize);
                } catch (IOException ioe) {
                  ioe.printStackTrace();
                }

                bytesWritten += preExistingFileSize;
                segment.setEnd(segment.getStart() + bytesWritten);

                // rebuild the known parts from the "-ml" files in the download directory
                final File[] parts = new File(task.getDirectory()).listFiles();
                ArrayList<ByteRange> ranges = new ArrayList<>();
                int nameLength = task.getFileName().length();
                String partPrefix = task.getFileName() + "-ml";
                String firstPartPrefix = task.getFileName() + "-ml0_";
                long totalLength = 0;
                if (parts != null) {
                  for (File part : parts) {
                    String name = part.getName();
                    if (!name.startsWith(partPrefix)) {
                      continue;
                    }
                    if (name.startsWith(firstPartPrefix)) {
                      try {
                        totalLength = Long.parseLong(name.substring(nameLength + 5));
                      } catch (Exception e) {
                        totalLength = 0;
                        break;
                      }
                      ranges.add(new ByteRange(0L, part.length()));
                    } else {
                      try {
                        long offset = Long.parseLong(name.substring(nameLength + 3));
                        ranges.add(new ByteRange(offset, part.length()));
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }

                Collections.sort(ranges, (first, second) -> Long.compare(first.getStart(), second.getStart()));
                long covered = 0;
                for (ByteRange range : ranges) {
                  if (range.getStart() <= covered) {
                    if (range.getStart() < covered) {
                      covered = Math.max(covered, range.getLength() + covered - (covered - range.getStart()));
                    } else {
                      covered += range.getLength();
                    }
                  }
                }

                if (totalLength == covered) {
                  for (ByteRange range : ranges) {
                    if (range.getStart() != 0) {
                      segments.add(new ChunkHolder(new DownloadRange(range.getStart(), range.getEnd(), false), null));
                    }
                  }
                  segment.setInProcess(false);
                  break;
                }

                for (ByteRange range : ranges) {
                  if (range.getStart() != 0) {
                    callback.createChunk(range.getStart(), false);
                  }
                }
                if (!canWriteBytes(0)) {
                  segment.setInProcess(false);
                  break;
                }
                if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                  if (coordinator != null) {
                    synchronized (coordinator) {
                      coordinator.notify();
                    }
                  }
                }
                continue;
              }
            } else {
              usingTempFile = false;
              if (task.isShared()) {
                File targetFile = new File(task.getFilePath());
                boolean targetExists = targetFile.exists();
                if (targetExists && targetFile.length() == expectedSize) {
                  bytesWritten = expectedSize;
                  segment.setEnd(expectedSize);
                  segment.setInProcess(false);
                  synchronized (coordinator) {
                    coordinator.notify();
                    coordinator.markSourceReady();
                    coordinator.notifyFinished();
                    coordinator.notify();

                    synchronized (lock) {
                      lock.notify();
                    }
                  }
                  break;
                }
                if (targetExists) {
                  targetFile.delete();
                }

                if (task.isReady()) {
                  FileChoice dc = task.getOwner().findByName(task.getCachePath());
                  if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
                    bytesWritten = dc.getSize() - segment.getStart();
                    segment.setEnd(dc.getSize());
                    dc.setChecked(true);

                    if (!canWriteBytes(0)) {
                      segment.setInProcess(false);
                      break;
                    }

                    if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                      if (coordinator != null) {
                        synchronized (coordinator) {
                          coordinator.notify();
                        }
                      }
                    }

                    // In the single-file resume, a new stream is opened at the moved end and
                    // replaces the current one.
                    stream = protocolClient.openStream(task.getMegaNode(), segment.getEnd(), null, 10000);
                  }
                }

                tempFile = new File(task.getCachePath());
                outputFile = new RandomAccessFile(tempFile, "rwd");
              } else {
                if (task.isReady()) {
                  FileChoice dc = task.getOwner().findByName(task.getCachePath());
                  if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
                    bytesWritten = dc.getSize() - segment.getStart();
                    segment.setEnd(dc.getSize());
                    dc.setChecked(true);

                    if (!canWriteBytes(0)) {
                      segment.setInProcess(false);
                      break;
                    }

                    if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                      if (coordinator != null) {
                        synchronized (coordinator) {
                          coordinator.notify();
                        }
                      }
                    }

                    stream = protocolClient.openStream(task.getMegaNode(), segment.getEnd(), null, 10000);
                  }
                }

                tempFile = new File(task.getCachePath());
                outputFile = new RandomAccessFile(tempFile, "rwd");
              }
            }
          }

          if (!usingTempFile && segment.getEnd() > 0) {
            outputFile.seek(segment.getEnd());
          }
        } catch (FileNotFoundException e) {
          task.getMetadata().onFailure();
          segments.setPaused(true);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }

        long startTime = SystemClock.uptimeMillis();
        long totalDownloaded = bytesWritten;
        long speedUpdateTime = SystemClock.uptimeMillis();
        int currentBlockSize = 0;
        int bufferSize = 131072;

        GrowableByteBuffer cbuf = new GrowableByteBuffer(131072, true);

        try {
          // Here the boundary check runs before the pause check, the reverse of the other
          // branches, so a segment at a boundary stops without waiting first.
          while (segment.isInProcess() && (lastReadCount = stream.read(this.buffer)) != -1) {
            cbuf.write(this.buffer, 0, lastReadCount);
            currentBlockSize += lastReadCount;
            if (currentBlockSize >= bufferSize) {
              outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
              cbuf.reset();
              bytesWritten += currentBlockSize;
              segment.setEnd(segment.getStart() + bytesWritten);
              if (segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
              {
                double speed = (double) currentBlockSize / (double) (SystemClock.uptimeMillis() - startTime) * 500.0;

                if (segments.getSpeed() > 0 && segments.getSelectedIndex() == segment.getIndex()) {
                  segment.setRate((double) (bytesWritten - totalDownloaded) / (double) (SystemClock.uptimeMillis() - speedUpdateTime) * 0.008);
                  segment.toString();

                  if (segments.getSpeed() * 2 <= segment.getRate()) {
                    if (throttled) {
                      for (int i = 0; i < segments.size(); i++) {
                        ChunkHolder b = segments.get(i);
                        synchronized (b.getPeer()) {
                          b.getPeer().notify();
                        }
                      }
                    }
                    throttled = false;
                  } else {
                    throttled = true;
                  }
                } else {
                  if (segments.isBuffered() && segments.getSelectedIndex() == segment.getIndex() && !throttled) {
                    throttled = true;
                  }
                }

                if (segment.getIndex() == segments.getSelectedIndex() && bufferSize < speed) {
                  bufferSize *= 2;
                } else {
                  bufferSize = (int) speed;
                }
              }
              currentBlockSize = 0;
              startTime = SystemClock.uptimeMillis();
            }
            if (!canWriteBytes(currentBlockSize)) {
              if (cbuf.size() > 0) {
                outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
                cbuf.reset();
                bytesWritten += currentBlockSize;
                segment.setEnd(segment.getStart() + bytesWritten);

                if (segment.getIndex() == segments.getSelectedIndex()) {
                  if (coordinator != null) {
                    synchronized (coordinator) {
                      coordinator.notify();
                    }
                  }
                }
              }
              segment.setInProcess(false);
              break;
            }
            if ((segments.isBuffered() || segments.getSpeed() > 0) && segments.getSelectedIndex() > -1 && segments.getSelectedIndex() != segment.getIndex() && (segments.isBuffered() || isSelectedChunkSlow())) {
              synchronized (this) {
                try {
                  wait();
                } catch (InterruptedException interruptedException) {
                  return;
                }
              }
            }
          }

          if (cbuf.size() > 0) {
            outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
            cbuf.reset();
            bytesWritten += currentBlockSize;
            segment.setEnd(segment.getStart() + bytesWritten);

            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          if (cbuf.size() > 0) {
            outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
            cbuf.reset();
            bytesWritten += currentBlockSize;
            segment.setEnd(segment.getStart() + bytesWritten);

            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }
        } catch (Exception e) {
          cbuf.reset();

          e.printStackTrace();
        }
      } else {
        // http
        int responseCode = 0;
        // Records that the resume point moved from the cache listing, so coordinator is woken
        // again once the output is open.
        boolean cacheResumed = false;

        try {
          if (!task.isReady()) {
            FileChoice dc = task.getOwner().findByName(task.getCachePath());
            if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
              cacheResumed = true;
              bytesWritten = dc.getSize() - segment.getStart();
              segment.setEnd(dc.getSize());
              dc.setChecked(true);

              if (!canWriteBytes(0)) {
                segment.setInProcess(false);
                break;
              }

              if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
            }
          }

          String fullUri = task.getUri().toString();
          if (Uri.decode(fullUri).equals(fullUri)) {
            fullUri = Uri.encode(fullUri, "://,?=&");
          }

          // A connection left from an earlier pass is dropped before a new one opens.
          if (this.httpConnection != null) {
            this.httpConnection.disconnect();
          }
          this.httpConnection = (HttpURLConnection) new URL(fullUri).openConnection();
          httpConnection.setReadTimeout(task.getTimeout());
          // Redirects are not followed automatically; 301, 302 and 303 are handled below so the
          // task's URL is updated.
          httpConnection.setInstanceFollowRedirects(false);
          httpConnection.setRequestMethod("GET");

          if (segment.getEnd() > 0) {
            // Example: an end of 5,000,000 sends "Range: bytes=5000000-", asking for everything
            // from the first missing byte.
            this.httpConnection.setRequestProperty("Range", "bytes=" + segment.getEnd() + "-");
          }

          this.httpConnection.connect();
          responseCode = this.httpConnection.getResponseCode();
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (!segment.isInProcess()) {
          closeResources();
          return;
        }

        // A redirect stores the Location URL in the task, tells coordinator to switch source, and
        // retries without consuming retryCount. A redirect with no Location ends the segment, as
        // does 404.
        if (responseCode == 301 || responseCode == 302 || responseCode == 303) {
          final String newUrl = this.httpConnection.getHeaderField("Location");

          this.httpConnection.disconnect();
          this.httpConnection = null;

          if (newUrl != null) {
            task.updateUrl(newUrl);
            coordinator.switchSource(task.getFilePath(), task.getFileName());
            continue;
          } else {
            break;
          }
        } else if (responseCode == 404) {
          break;
        } else if (responseCode != 200 && responseCode != 206) {
          if (retryCount > 0) {
            --retryCount;
          } else {
            synchronized (this) {
              try {
                Thread.sleep(2000);
              } catch (InterruptedException e) {
                closeResources();
                return;
              }
            }
          }

          if (this.httpConnection != null) {
            this.httpConnection.disconnect();
            this.httpConnection = null;
          }
          continue;
        }

        if (expectedSize == INITIAL_STATE) {
          long expectedFileSize;

          try {
            // A missing header makes Long.parseLong(null) throw NumberFormatException, which gives
            // 0 and a retry. A 206 answer's length is only the remainder: its Content-Range ends
            // with the whole file's size.
            expectedFileSize = Long.parseLong(this.httpConnection.getHeaderField("Content-Length"));
            // Example: "bytes 5000000-8999999/9000000" yields 9,000,000, while Content-Length for
            // that answer would be 4,000,000.
            String contentRange = this.httpConnection.getHeaderField("Content-Range");
            if (contentRange != null)
              expectedFileSize = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1));
          } catch (final NumberFormatException nfex) {
            expectedFileSize = 0;
          }

          expectedSize = expectedFileSize;

          if (!segment.isInProcess()) {
            closeResources();
            return;
          }

          // A size that stays 0 drops the connection and retries.
          if (expectedFileSize == 0) {
            if (retryCount > 0) {
              --retryCount;
            } else {
              synchronized (this) {
                try {
                  Thread.sleep(2000);
                } catch (InterruptedException e) {
                  closeResources();
                  return;
                }
              }
            }
            this.httpConnection.disconnect();
            this.httpConnection = null;
            continue;
          }
        }

        try {
          if (segments.getTotalSize() == 0) {
            segments.updateTotalSize(expectedSize);
          }

          if (outputFile == null) {
            if (segments.isComplete()) {
              usingTempFile = true;
              File targetFile = new File(task.getFilePath());
              boolean targetExists = targetFile.exists();
              if (targetExists && targetFile.length() == expectedSize) {
                bytesWritten = expectedSize;
                segment.setEnd(expectedSize);
                segment.setInProcess(false);
                synchronized (coordinator) {
                  coordinator.notify();
                  coordinator.markSourceReady();
                  coordinator.notifyFinished();
                  coordinator.notify();

                  synchronized (lock) {
                    lock.notify();
                  }
                }
                break;
              }

              if (targetExists) {
                targetFile.delete();
              }

              String partPath = task.getCachePath() + segment.getStart() + (segment.getStart() == 0 ? "_" + expectedSize : "");
              tempFile = new File(partPath);
              boolean partExists = tempFile.exists();
              if (task.isShared() && !partExists) {
                final File files = new File(task.getDirectory());
                final File[] list = files.listFiles();

                // clean old ml file list
                if (list != null) {
                  final String fileName = task.getFileName() + "-ml";
                  for (int i = 0; i < list.length; i++) {
                    if (list[i].getName().startsWith(fileName)) {
                      list[i].delete();
                    }
                  }
                }
              }

              if (!task.isShared() || !partExists) {
                outputFile = new RandomAccessFile(tempFile, "rwd");
              } else {
                outputFile = new RandomAccessFile(tempFile, "rwd");
                long preExistingFileSize;
                FileChoice dc = task.getOwner().findByName(partPath);
                if (dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L) {
                  preExistingFileSize = dc.getSize();
                  dc.setChecked(true);
                } else {
                  preExistingFileSize = tempFile.length();
                }
                try {
                  outputFile.seek(preExistingFileSize);
                } catch (IOException ioe) {
                  ioe.printStackTrace();
                }

                bytesWritten += preExistingFileSize;
                segment.setEnd(segment.getStart() + bytesWritten);

                // rebuild the known parts from the "-ml" files in the download directory
                final File[] parts = new File(task.getDirectory()).listFiles();
                ArrayList<ByteRange> ranges = new ArrayList<>();
                int nameLength = task.getFileName().length();
                String partPrefix = task.getFileName() + "-ml";
                String firstPartPrefix = task.getFileName() + "-ml0_";
                long totalLength = 0;
                if (parts != null) {
                  for (File part : parts) {
                    String name = part.getName();
                    if (!name.startsWith(partPrefix)) {
                      continue;
                    }
                    if (name.startsWith(firstPartPrefix)) {
                      try {
                        totalLength = Long.parseLong(name.substring(nameLength + 5));
                      } catch (Exception e) {
                        totalLength = 0;
                        break;
                      }
                      ranges.add(new ByteRange(0L, part.length()));
                    } else {
                      try {
                        long offset = Long.parseLong(name.substring(nameLength + 3));
                        ranges.add(new ByteRange(offset, part.length()));
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }

                Collections.sort(ranges, (first, second) -> Long.compare(first.getStart(), second.getStart()));
                long covered = 0;
                for (ByteRange range : ranges) {
                  if (range.getStart() <= covered) {
                    if (range.getStart() < covered) {
                      covered = Math.max(covered, range.getLength() + covered - (covered - range.getStart()));
                    } else {
                      covered += range.getLength();
                    }
                  }
                }

                if (totalLength == covered) {
                  for (ByteRange range : ranges) {
                    if (range.getStart() != 0) {
                      segments.add(new ChunkHolder(new DownloadRange(range.getStart(), range.getEnd(), false), null));
                    }
                  }
                  segment.setInProcess(false);
                  break;
                }

                for (ByteRange range : ranges) {
                  if (range.getStart() != 0) {
                    callback.createChunk(range.getStart(), false);
                  }
                }
                if (!canWriteBytes(0)) {
                  segment.setInProcess(false);
                  break;
                }
                if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                  if (coordinator != null) {
                    synchronized (coordinator) {
                      coordinator.notify();
                    }
                  }
                }
                continue;
              }
            } else {
              usingTempFile = false;
              if (task.isShared()) {
                File targetFile = new File(task.getFilePath());
                boolean targetExists = targetFile.exists();
                if (targetExists && targetFile.length() == expectedSize) {
                  bytesWritten = expectedSize;
                  segment.setEnd(expectedSize);
                  segment.setInProcess(false);
                  synchronized (coordinator) {
                    coordinator.notify();
                    coordinator.markSourceReady();
                    coordinator.notifyFinished();
                    coordinator.notify();

                    synchronized (lock) {
                      lock.notify();
                    }
                  }
                  break;
                }
                if (targetExists) {
                  targetFile.delete();
                }

                if (task.isReady()) {
                  FileChoice dc = task.getOwner().findByName(task.getCachePath());
                  if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
                    bytesWritten = dc.getSize() - segment.getStart();
                    segment.setEnd(dc.getSize());
                    dc.setChecked(true);

                    if (!canWriteBytes(0)) {
                      segment.setInProcess(false);
                      break;
                    }

                    if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                      if (coordinator != null) {
                        synchronized (coordinator) {
                          coordinator.notify();
                        }
                      }
                    }
                    // Here the resume is applied by continuing: the next pass sends a new request
                    // ranged from the moved end, before any output file is opened.
                    continue;
                  }
                }

                tempFile = new File(task.getCachePath());
                outputFile = new RandomAccessFile(tempFile, "rwd");
              } else {
                if (task.isReady()) {
                  FileChoice dc = task.getOwner().findByName(task.getCachePath());
                  if ((dc != null && dc.getSize() > segment.getStart() + bytesWritten + 131072L)) {
                    bytesWritten = dc.getSize() - segment.getStart();
                    segment.setEnd(dc.getSize());
                    dc.setChecked(true);

                    if (!canWriteBytes(0)) {
                      segment.setInProcess(false);
                      break;
                    }

                    if (segments.getTotalSize() > 0 && segment.getIndex() == segments.getSelectedIndex()) {
                      if (coordinator != null) {
                        synchronized (coordinator) {
                          coordinator.notify();
                        }
                      }
                    }
                    continue;
                  }
                }
                tempFile = new File(task.getCachePath());
                outputFile = new RandomAccessFile(tempFile, "rwd");
              }
            }
          }

          // A resume taken from the cache listing wakes coordinator once the output is open, even
          // if the total size was still 0 when the resume happened.
          if (cacheResumed) {
            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }

          if (!usingTempFile && segment.getEnd() > 0) {
            outputFile.seek(segment.getEnd());
          }
        } catch (FileNotFoundException e) {
          task.getMetadata().onFailure();
          segments.setPaused(true);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }

        long totalDownloaded = bytesWritten;
        long speedUpdateTime = SystemClock.uptimeMillis();
        long startTime = SystemClock.uptimeMillis();
        int currentBlockSize = 0;
        int bufferSize = 131072;

        GrowableByteBuffer cbuf = new GrowableByteBuffer(131072, true);

        try {
          // Blocks are copied the same way as for the other sources.
          InputStream input = httpConnection.getInputStream();

          while (segment.isInProcess() && (lastReadCount = input.read(this.buffer)) != -1) {
            cbuf.write(this.buffer, 0, lastReadCount);
            currentBlockSize += lastReadCount;
            if (currentBlockSize >= bufferSize) {
              outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
              cbuf.reset();
              bytesWritten += currentBlockSize;
              segment.setEnd(segment.getStart() + bytesWritten);
              if (segment.getIndex() == segments.getSelectedIndex()) {
                if (coordinator != null) {
                  synchronized (coordinator) {
                    coordinator.notify();
                  }
                }
              }
              {
                double speed = (double) currentBlockSize / (double) (SystemClock.uptimeMillis() - startTime) * 500.0;

                if (segments.getSpeed() > 0 && segments.getSelectedIndex() == segment.getIndex()) {
                  segment.setRate((double) (bytesWritten - totalDownloaded) / (double) (SystemClock.uptimeMillis() - speedUpdateTime) * 0.008);

                  if (segments.getSpeed() * 2 <= segment.getRate()) {
                    if (throttled) {
                      for (int i = 0; i < segments.size(); i++) {
                        ChunkHolder b = segments.get(i);
                        synchronized (b.getPeer()) {
                          b.getPeer().notify();
                        }
                      }
                    }
                    throttled = false;
                  } else {
                    throttled = true;
                  }
                } else {
                  if (segments.isBuffered() && segments.getSelectedIndex() == segment.getIndex() && !throttled) {
                    throttled = true;
                  }
                }

                if (segment.getIndex() == segments.getSelectedIndex() && bufferSize < speed) {
                  bufferSize *= 2;
                } else {
                  bufferSize = (int) speed;
                }
              }
              currentBlockSize = 0;
              startTime = SystemClock.uptimeMillis();
            }
            if ((segments.isBuffered() || segments.getSpeed() > 0) && segments.getSelectedIndex() > -1 && segments.getSelectedIndex() != segment.getIndex() && (segments.isBuffered() || isSelectedChunkSlow())) {
              synchronized (this) {
                try {
                  wait();
                } catch (InterruptedException interruptedException) {
                  return;
                }
              }
            }
            if (!canWriteBytes(currentBlockSize)) {
              if (cbuf.size() > 0) {
                outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
                cbuf.reset();
                bytesWritten += currentBlockSize;
                segment.setEnd(segment.getStart() + bytesWritten);
                if (segments.getSelectedIndex() == segment.getIndex()) {
                  if (coordinator != null) {
                    synchronized (coordinator) {
                      coordinator.notify();
                    }
                  }
                }
              }
              segment.setInProcess(false);
              break;
            }
          }

          // Disconnect releases the connection whether the body ended or the segment stopped. An
          // exception skips it, leaving closeResources or the next pass to drop it.
          httpConnection.disconnect();
          httpConnection = null;

          if (cbuf.size() > 0) {
            outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
            cbuf.reset();
            bytesWritten += currentBlockSize;
            segment.setEnd(segment.getStart() + bytesWritten);

            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          if (cbuf.size() > 0) {
            outputFile.write(cbuf.getBuffer(), 0, cbuf.size());
            cbuf.reset();
            bytesWritten += currentBlockSize;
            segment.setEnd(segment.getStart() + bytesWritten);

            if (segment.getIndex() == segments.getSelectedIndex()) {
              if (coordinator != null) {
                synchronized (coordinator) {
                  coordinator.notify();
                }
              }
            }
          }
        } catch (Exception e) {
          cbuf.reset();

          e.printStackTrace();
        }
      }

      // Aborts an FTP transfer that this pass left open; for the other sources it does nothing.
      abortTransfer();

      try {
        finalFile = new File(task.getFilePath());
        // The completion check runs only when the final file is missing and both the bytes and the
        // size are known. currentSize grows to the end of the unbroken coverage from byte 0, and
        // the scan is repeated once per range. Example: ranges [0, 4,000], [3,000, 9,000] and
        // [9,000, 12,000] reach 12,000 in the first scan.
        if (!finalFile.exists() && segment != null && (bytesWritten > 0 && expectedSize > 0)) {
          long currentSize = 0;
          for (int i = 0; i < segments.size(); i++) {
            long lastE = currentSize;
            for (int z = 0; z < segments.size(); z++) {
              ChunkHolder b = segments.get(z);
              if (b.getRange().getStart() <= lastE && b.getRange().getEnd() > lastE) {
                lastE = b.getRange().getEnd();
              }
            }
            currentSize = lastE;
          }

          // The download counts as complete only when that coverage equals expectedSize exactly.
          if (expectedSize == currentSize) {
            if (usingTempFile) {
              // In part-file mode, a task that is not kept alive, has more than one range and is
              // ready posts a DeferredAction to the main thread and stops this segment; the join
              // below does not run then.
              if (!task.isKeepAlive() && (segments.size() != 1 && task.isReady())) {
                new Handler(Looper.getMainLooper()).post(new DeferredAction(this));
                closeResources();
                // continue re-tests the loop condition, which closeResources has just made false,
                // so the loop ends.
                continue;
              }

              // join the part files into the first one
              boolean done = false;
              // lastE is the length joined so far. Each outer step takes the first holder, not yet
              // marked selected, whose start is at most lastE. The part at 0 is opened for
              // appending; every later part is appended after skipping the bytes it shares with
              // what is already joined. Only that first candidate is tried per step, whether its
              // file exists or not.
              long lastE = 0;
              FileOutputStream output = null;
              File myFile = null;

              final Iterator<ChunkHolder> segmentList = segments.iterator();
              try {
                while (segmentList.hasNext()) {
                  ChunkHolder next = segmentList.next();
                  if (done) {
                    break;
                  }
                  for (ChunkHolder b : segments) {
                    if (b.isSelected() || b.getRange().getStart() > lastE) {
                      continue;
                    }
                    // Only the part at 0 carries "_" and the size in its name, and lastE is 0 only
                    // while that part is being taken.
                    File tempFile = new File(task.getCachePath() + b.getRange().getStart() + (lastE == 0 ? "_" + expectedSize : ""));
                    if (tempFile.exists()) {
                      if (lastE == 0) {
                        output = new FileOutputStream(tempFile, true);
                        myFile = tempFile;
                      } else {
                        FileInputStream egress = new FileInputStream(tempFile);
                        try {
                          // Example: joined up to 4,000,000 and a part from 3,500,000 to
                          // 9,000,000: 500,000 bytes are skipped, the rest is appended, and lastE
                          // becomes 9,000,000.
                          if (b.getRange().getStart() < lastE) {
                            egress.skip(lastE - b.getRange().getStart());
                          }
                          int la;
                          while ((la = egress.read(this.buffer)) != -1) {
                            output.write(this.buffer, 0, la);
                          }
                        } finally {
                          egress.close();
                        }
                      }

                      // setSelected(true) marks the holder as joined, so later steps pass over it.
                      b.setSelected(true);
                      lastE = b.getRange().getEnd();
                      // When the merged data reaches expectedSize exactly, the output is closed and
                      // the merge is done.
                      if (lastE == expectedSize) {
                        output.close();
                        done = true;
                      }
                    }
                    break;
                  }
                }
              } finally {
                // The output is closed on every path, including after an I/O failure, which leaves
                // done false.
                if (output != null) {
                  output.close();
                }
              }

              if (done) {
                // Under coordinator's lock the source is marked ready, the joined first part is
                // renamed to the final path, and the finish is signalled before lock is notified.
                synchronized (coordinator) {
                  coordinator.notify();
                  coordinator.markSourceReady();

                  myFile.renameTo(finalFile);
                  coordinator.notifyFinished();
                  coordinator.notify();

                  synchronized (lock) {
                    lock.notify();
                  }
                }
                completed = true;

                closeResources();

                task.getMetadata().onFinished(Uri.fromFile(finalFile));

                // Every part path is deleted, which after a successful rename leaves the final
                // file as the only copy.
                for (ChunkHolder b : segments) {
                  File tempFile = new File(task.getCachePath() + b.getRange().getStart() + (b.getRange().getStart() == 0 ? "_" + expectedSize : ""));
                  tempFile.delete();
                }
              }
            } else {
              // In single-file mode the cache file itself is renamed to the final path, with the
              // same signals.
              synchronized (coordinator) {
                coordinator.notify();
                coordinator.markSourceReady();

                tempFile.renameTo(finalFile);
                coordinator.notifyFinished();
                coordinator.notify();

                synchronized (lock) {
                  lock.notify();
                }
              }
              completed = true;

              closeResources();

              task.getMetadata().onFinished(Uri.fromFile(finalFile));
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Reached after a break or when the segment stops; resources already cleared are skipped.
    closeResources();

    // A selected segment that ends without completing passes the selection on if it was throttled.
    // The chunk serving the next byte, found by findSegmentAt(end + 1), becomes selected and its
    // peer is woken. If none is found, or the end is at or past totalSize, the selection is
    // cleared with -1 and every peer is woken.
    if (segment.getIndex() == segments.getSelectedIndex() && !completed) {
      if (throttled) {
        ChunkHolder availableChunk = findSegmentAt(segment.getEnd() + 1);
        if (availableChunk != null && segment.getEnd() < segments.getTotalSize()) {
          segments.selectPiece(availableChunk.getRange().getIndex());

          synchronized (availableChunk.getPeer()) {
            availableChunk.getPeer().notify();
          }
        } else {
          segments.selectPiece(-1);
          for (int i = 0; i < segments.size(); i++) {
            synchronized (segments.get(i).getPeer()) {
              segments.get(i).getPeer().notify();
            }
          }
        }
      }

      // coordinator is woken and asked to seek whether or not a throttled hand-off took place.
      synchronized (coordinator) {
        coordinator.notify();
        coordinator.requestSeek();
      }
    }
  }
}
