/*
 * Streams a cached download to a local HTTP client on its own thread, sending bytes only once
 * enough of them have been fetched. Other code hands it a socket and a parsed request through
 * pendingSocket and request, then wakes it on lock. run locates or requests the chunk holding the
 * seek target through findChunk and chunkSource, picks the cache file to read, writes a 200 or 206
 * header, and copies 128 KB blocks; canAdvance and fillGap hold it back until data ahead is
 * downloaded. Waits on this object, lock and sourceLock end on a notify or a timeout, and a
 * timeout with no progress calls release(true), which stops the thread and posts a failure task to
 * the main thread. After switchSource, reading moves to the whole file at the new cachePath at the
 * same byte offset.
 */
package app.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import download.CacheCleaner;
import app.model.ByteRange;
import app.model.ChunkHolder;
import app.model.ChunkList;
import app.model.ChunkRequest;
import app.model.DownloadItem;
import app.model.DownloadRange;
import app.model.Tagged;
import org.greenrobot.eventbus.EventBus;
import app.task.ScheduleRunnable;
import app.sort.ItemComparator;
import source.ChunkSource;

/**
 * Serves cached file data to a client socket as an HTTP response, waiting for
 * missing chunks to be downloaded before sending them.
 */
public class CacheStreamer extends Thread {
    public static final int ORIGIN = 0;

    /**
     * Socket and request are filled in by other code before it wakes run; run copies pendingSocket
     * into clientSocket for each response.
     */
    public Socket pendingSocket;
    public Socket clientSocket;
    public ServerSocket serverSocket;
    public String cachePath;
    public File cacheFile;
    /**
     * Reader over cacheFile: in per-chunk mode its position is relative to currentChunk.start,
     * otherwise it is the absolute byte offset.
     */
    public RandomAccessFile cacheReader;
    public HttpRequestParser.RequestInfo request;
    public DownloadRange currentChunk;
    /**
     * Cleared by release; every loop in run and fillGap checks it before going on.
     */
    public volatile boolean running = true;
    /**
     * When set, run ends the current response and serves the already stored request without
     * waiting on lock.
     */
    public volatile boolean seekRequested;
    /**
     * Set by requestSeek; the wait loop after each block then calls fillGap to jump to the chunk
     * at bytesSent + 1 instead of waiting.
     */
    public volatile boolean skipRequested;
    /**
     * Set by switchSource; it chooses which event notifyFinished posts.
     */
    public boolean hasPendingSource;
    /**
     * When true while paused is false, streaming leaves the chunk files for the whole file at
     * cachePath.
     */
    public volatile boolean sourceReady;
    public String url;
    public final ChunkSource chunkSource;
    public final ChunkList chunkIndex;
    /**
     * run sleeps here until a request arrives; interrupt notifies it.
     */
    public final Object lock;
    /**
     * Waited on for up to 25 s while a switched source completes or is awaited.
     */
    public final Object sourceLock;
    /**
     * Set by notifyFinished; once true, the waits on sourceLock are skipped.
     */
    public boolean finished;
    public final String cacheKey;
    public final AlertHandler listener;
    /**
     * With an empty chunk index, a chunk is requested at the seek target instead of rebuilding the
     * index from cacheFiles.
     */
    public final boolean allowPrefetch;
    /**
     * Entries named cacheKey-ml<offset> and cacheKey-ml0_<size> are parsed by run into the chunk
     * index.
     */
    public final List<DownloadItem> cacheFiles;
    /**
     * Absolute offset of the next byte to send; set to the seek target when a response starts and
     * raised by each block written.
     */
    public long bytesSent;
    /**
     * True when chunkIndex is complete, meaning each chunk is read from its own file.
     */
    public boolean useMetaFile;
    /**
     * Copied from sourceLock-related sourceReady when a response starts; once true, reads come
     * from the whole file and the 30 s stall checks no longer release.
     */
    public volatile boolean paused;
    /**
     * Uptime of the last progress; each timed wait compares the elapsed time since it with its
     * timeout to tell a stall from a notify.
     */
    public long lastActivity;
    public String previousUrl;
    /**
     * Splits each 30 s wait into 5 s, a prioritizePieces call with bytesSent, then 25 s.
     */
    public final boolean notifyProgress;

    public CacheStreamer(String url, String cachePath, ServerSocket serverSocket, ChunkSource chunkSource, ChunkList chunkIndex, Object lock, Object sourceLock, List<DownloadItem> list, String cacheKey, boolean allowPrefetch, boolean notifyProgress, AlertHandler listener, boolean sourceReady) {
        this.url = url;
        this.cachePath = cachePath;
        this.serverSocket = serverSocket;
        this.chunkSource = chunkSource;
        this.chunkIndex = chunkIndex;
        this.lock = lock;
        this.sourceLock = sourceLock;
        this.cacheFiles = list;
        this.cacheKey = cacheKey;
        this.allowPrefetch = allowPrefetch;
        this.notifyProgress = notifyProgress;
        this.listener = listener;
        this.sourceReady = sourceReady;
    }

    /**
     * Returns true while less than 128 KB (131072 bytes) of downloaded data is known to lie ahead
     * of bytesSent, so callers keep waiting or call fillGap; false lets reading go on.
     */
    public final boolean canAdvance() {
        long chunkListTotalSize = this.chunkIndex.totalSize;
        long sent = this.bytesSent;
        // Within the last 128 KB of the file, a current chunk that stops before totalSize still
        // counts as short.
        if (chunkListTotalSize - sent <= 128 * 1024 && this.currentChunk.end < chunkListTotalSize) {
            return true;
        }
        long chunkEnd = this.currentChunk.end;
        if (sent >= chunkEnd) {
            return true;
        }
        // Enough left in this chunk, or a 128 KB window that would pass the file end, means no
        // wait. Example: bytesSent 1000 and chunk end 200000 give 132072 ≤ 200000, so false.
        if (sent + 131072 <= chunkEnd || sent + 131072 > chunkListTotalSize) {
            return false;
        }
        // Otherwise follow the chunks starting right after each end; one whose end passes
        // bytesSent + 128 KB supplies the window. Example: bytesSent 1000, chunk end 100000 and a
        // next chunk ending at 500000 give false; with no next chunk the walk ends and returns
        // true.
        ChunkHolder holder = new ChunkHolder(this.currentChunk, null);
        do {
            holder = findChunk(holder.range.end + 1, false);
            if (holder != null) {
                if (this.bytesSent + 131072 < holder.range.end) {
                    return false;
                }
                // Coming back to the current chunk ends the walk.
                if (this.currentChunk.equals(holder.range)) {
                    return true;
                }
            }
        } while (holder != null);
        return true;
    }

    /**
     * Stops the streamer and closes the client socket, server socket and reader, nulling each
     * field only when its close succeeds. With notifyFailure a task is posted to the main looper:
     * ScheduleRunnable.REPORT_FAILURE when chunkIndex is paused, else EventPoster.instance.
     */
    public final void release(boolean notifyFailure) {
        this.running = false;
        Socket socket = this.clientSocket;
        if (socket != null) {
            try {
                socket.close();
                this.clientSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ServerSocket serverSocket = this.serverSocket;
        if (serverSocket != null) {
            try {
                serverSocket.close();
                this.serverSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        RandomAccessFile randomAccessFile = this.cacheReader;
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
                this.cacheReader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (notifyFailure) {
            if (this.chunkIndex.paused) {
                new Handler(Looper.getMainLooper()).post(ScheduleRunnable.REPORT_FAILURE);
            } else {
                new Handler(Looper.getMainLooper()).post(EventPoster.instance);
            }
        }
    }

    /**
     * Closes cacheReader but leaves the field set; each caller assigns a new reader right after.
     */
    private void closeReader() {
        RandomAccessFile reader = this.cacheReader;
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the chunk to read from at position, or null when none can serve it yet; the passes
     * below run in order and the first hit wins. The read-ahead checks call findChunk again on end
     * + 1 with isFirstSearch false to walk contiguous chunks.
     */
    public final ChunkHolder findChunk(long position, boolean isFirstSearch) {
        // Prefer a chunk that starts exactly at the position and is still downloading,
        // reaches the end of the file, or is followed by at least 128 KB of contiguous chunks.
        if (isFirstSearch) {
            for (ChunkHolder holder : this.chunkIndex) {
                DownloadRange range = holder.range;
                if (range.start == position) {
                    long end = range.end;
                    if (position <= end) {
                        if (range.inProcess) {
                            return holder;
                        }
                        if (position + 128 * 1024 >= this.chunkIndex.totalSize) {
                            return holder;
                        }
                        if (end - position >= 128 * 1024) {
                            return holder;
                        }
                        ChunkHolder next = holder;
                        do {
                            next = findChunk(next.range.end + 1, false);
                            // Example: position 0, a finished chunk 0-50000 and a next one ending
                            // at 200000 give 200000 ≥ 131072, so the first chunk is returned.
                            if (next != null && next.range.end - position >= 128 * 1024) {
                                return holder;
                            }
                        } while (next != null);
                    }
                }
            }
        }

        // A downloading chunk that contains the position or ends less than 128 KB before it.
        for (ChunkHolder holder : this.chunkIndex) {
            DownloadRange range = holder.range;
            // A downloading chunk whose end is up to 128 KB short of position is still returned,
            // so the caller waits on it rather than asking chunkSource for a new chunk.
            if (range.start <= position &&
                position <= range.end + 128 * 1024 &&
                range.inProcess) {
                return holder;
            }
        }

        // Any chunk containing the position, with the same read-ahead rules as above.
        for (ChunkHolder holder : this.chunkIndex) {
            DownloadRange range = holder.range;
            if (range.start <= position) {
                long end = range.end;
                if (position <= end) {
                    if (range.inProcess) {
                        return holder;
                    }
                    if (position + 128 * 1024 >= this.chunkIndex.totalSize) {
                        return holder;
                    }
                    if (end - position >= 128 * 1024) {
                        return holder;
                    }
                    ChunkHolder next = holder;
                    do {
                        next = findChunk(next.range.end + 1, false);
                        if (next != null && next.range.end - position >= 128 * 1024) {
                            return holder;
                        }
                    } while (next != null);
                }
            }
        }

        // Null makes callers ask chunkSource for a chunk at position.
        return null;
    }

    /**
     * Moves currentChunk to the chunk serving bytesSent + 1, requesting one from chunkSource when
     * none is found and waiting up to 30 s at a time for it. Does nothing once bytesSent reaches
     * totalSize, and stops with release(true) when a wait times out while not paused.
     */
    public final void fillGap() {
        if (this.bytesSent < this.chunkIndex.totalSize) {
            boolean exactStart = false;
            while (this.running) {
                ChunkHolder holder = findChunk(this.bytesSent + 1, exactStart);
                if (holder == null) {
                    DownloadRange requested = this.chunkSource.createChunk(this.bytesSent + 1, true).range;
                    if (!this.running) {
                        release(false);
                        return;
                    }
                    // A new range that is not in process is searched for again at once, without
                    // waiting.
                    if (requested.inProcess) {
                        this.lastActivity = SystemClock.uptimeMillis();
                        synchronized (this) {
                            try {
                                // A notify on this streamer ends the wait early; only a full 30 s
                                // without one, while not paused, counts as a stall.
                                wait(30000L);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        if (SystemClock.uptimeMillis() - this.lastActivity >= 30000L && !this.paused) {
                            release(true);
                            return;
                        }
                        // Later searches first try chunks that start exactly at the position.
                        exactStart = true;
                    }
                    continue;
                }
                this.currentChunk = holder.range;
                // Passes the chunk's index to selectPiece and wakes a thread waiting on the
                // holder's peer, if there is one.
                this.chunkIndex.selectPiece(this.currentChunk.index);
                DownloadThread waiter = holder.peer;
                if (waiter != null) {
                    synchronized (waiter) {
                        waiter.notify();
                    }
                }
                // Per-chunk files are named cachePath-ml<start>, with _<totalSize> added for the
                // chunk at 0; the reader is reopened on that file at bytesSent - start. Example:
                // start 4096 and bytesSent 5000 seek to 904.
                if (this.useMetaFile) {
                    this.cacheFile = new File(new StringBuilder().append(this.cachePath).append("-ml").append(this.currentChunk.start)
                            .append(this.currentChunk.start == 0L ? "_" + this.chunkIndex.totalSize : "")
                            .toString());
                    try {
                        closeReader();
                        RandomAccessFile reader = this.cacheReader = new RandomAccessFile(this.cacheFile, "r");
                        long sent = this.bytesSent;
                        long chunkStart = this.currentChunk.start;
                        if (sent > chunkStart) {
                            reader.seek(sent - chunkStart);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        release(true);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Marks the source done, so the sourceLock waits in run are skipped, and posts a Tagged event:
     * 36 with the old and new URL after switchSource, else 37 with the URL.
     */
    public void notifyFinished() {
        this.finished = true;
        if (this.hasPendingSource) {
            EventBus.getDefault().post(new Tagged(36, new ChunkRequest(this.previousUrl, this.url, true)));
        } else {
            EventBus.getDefault().post(new Tagged(37, this.url));
        }
    }

    /**
     * Records the old URL for notifyFinished and sets the file and URL that run reads from once it
     * switches sources.
     */
    public void switchSource(String str, String str2) {
        this.cachePath = str;
        this.hasPendingSource = true;
        this.previousUrl = this.url;
        this.url = str2;
    }

    /**
     * The next check in run, before sending and after each block, then switches reading to the
     * whole file at cachePath while paused is false.
     */
    public void markSourceReady() {
        this.sourceReady = true;
    }

    /**
     * Read only in the wait loop after each block, where it makes fillGap jump ahead instead of
     * waiting.
     */
    public void requestSeek() {
        this.skipRequested = true;
    }

    /**
     * Wakes run if it sleeps on lock and closes everything; the interrupt then makes any timed
     * wait throw, so run returns.
     */
    @Override
    public void interrupt() {
        synchronized (this.lock) {
            this.lock.notify();
        }
        release(false);
        super.interrupt();
    }

    @Override
    public void run() {
        HttpRequestParser.RequestInfo currentRequest;
        while (this.running) {
            // Unless a seek asked to serve the stored request, clear it and sleep on lock until
            // other code sets request and pendingSocket and notifies.
            if (!this.seekRequested) {
                this.request = null;
                while (this.running && this.request == null) {
                    try {
                        if (!this.seekRequested) {
                            synchronized (this.lock) {
                                if (this.running && this.request == null) {
                                    this.lock.wait();
                                }
                            }
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
            this.clientSocket = this.pendingSocket;
            currentRequest = this.request;
            this.seekRequested = false;
            if (!this.running) {
                release(false);
                return;
            }
            // With known chunks, find one holding seekTarget, requesting it and waiting as fillGap
            // does until found; exactStart starts false, so the first search skips the exact-start
            // pass.
            if (!this.running || !this.chunkIndex.isEmpty()) {
                boolean exactStart = false;
                while (this.running) {
                    ChunkHolder holder = findChunk(currentRequest.seekTarget, exactStart);
                    if (holder == null) {
                        // A complete index reads one file per chunk, so the old file is dropped
                        // and a new path is built below.
                        if (this.chunkIndex.isComplete()) {
                            this.cacheFile = null;
                        }
                        DownloadRange requested = this.chunkSource.createChunk(currentRequest.seekTarget, true).getRange();
                        if (!this.running) {
                            release(false);
                            return;
                        }
                        if (requested.isInProcess()) {
                            this.lastActivity = SystemClock.uptimeMillis();
                            synchronized (this) {
                                try {
                                    wait(30000L);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                            if (SystemClock.uptimeMillis() - this.lastActivity >= 30000L && !this.paused) {
                                release(true);
                                return;
                            }
                            exactStart = true;
                        }
                    } else {
                        if (this.currentChunk == null || !this.currentChunk.equals(holder.getRange())) {
                            this.currentChunk = holder.getRange();
                            if (this.chunkIndex.isComplete()) {
                                this.cacheFile = null;
                            }
                        }
                        this.chunkIndex.selectPiece(holder.getRange().getIndex());
                        DownloadThread waiter = holder.getPeer();
                        if (waiter != null) {
                            synchronized (waiter) {
                                waiter.notify();
                            }
                        }
                        break;
                    }
                }
            } else if (this.allowPrefetch) {
                this.currentChunk = this.chunkSource.createChunk(currentRequest.seekTarget, true).getRange();
            } else {
                // With no chunks yet and no prefetch, rebuild the index from cached files named
                // cacheKey-ml<offset>; the one named cacheKey-ml0_<size> also gives the total
                // size, read after the five characters of -ml0_.
                int length = this.cacheKey.length();
                String prefix = this.cacheKey + "-ml";
                String firstPrefix = this.cacheKey + "-ml" + "0_";
                long currentFileSize = 0;
                ArrayList<ByteRange> firstList = new ArrayList<>();
                for (DownloadItem downloadItem : this.cacheFiles) {
                    if (!downloadItem.getName().startsWith(prefix)) {
                        continue;
                    }
                    // The ml0_ name also matches prefix, so it is tested first.
                    if (downloadItem.getName().startsWith(firstPrefix)) {
                        currentFileSize = 0;
                        try {
                            currentFileSize = Long.parseLong(downloadItem.getName().substring(length + 5));
                        } catch (Exception e) {
                            // An unparsable size leaves currentFileSize at 0 and ends the scan, so
                            // a chunk is requested at seekTarget instead.
                            break;
                        }
                        firstList.add(new ByteRange(0L, downloadItem.getSize()));
                    } else {
                        try {
                            String offset = downloadItem.getName().substring(length + 3);
                            if (offset.length() > 0) {
                                firstList.add(new ByteRange(Long.parseLong(offset), downloadItem.getSize()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Parts covering the whole size become finished chunks served from disk; otherwise
                // each part's offset is requested again, the one at 0 becoming currentChunk.
                if (currentFileSize > 0) {
                    this.chunkIndex.updateTotalSize(currentFileSize);
                    this.chunkIndex.setComplete(true);
                    Collections.sort(firstList, ItemComparator.byOffset);
                    // Length covered contiguously from offset 0 by the cached parts
                    long start = 0;
                    for (ByteRange range : firstList) {
                        if (range.getOffset() <= start) {
                            if (range.getOffset() < start) {
                                // An overlapping part extends coverage to its own end, offset +
                                // length, when that end lies past start. Example: start 100 and a
                                // part at 60 of length 80 give 100 + 80 - 40 = 140. A part
                                // starting past start leaves a gap and is not counted.
                                start = Math.max(start, (start + range.getLength()) - (start - range.getOffset()));
                            } else {
                                start += range.getLength();
                            }
                        }
                    }
                    // Example: size 300 and parts (0,100), (100,120), (200,100) raise start to
                    // 100, 220, then 300, so every part is used.
                    if (currentFileSize == start) {
                        for (ByteRange range : firstList) {
                            DownloadRange downloadRange = new DownloadRange(range.getOffset(), range.getEnd(), false);
                            this.chunkIndex.add(new ChunkHolder(downloadRange, null));
                            if (range.getOffset() == 0) {
                                this.currentChunk = downloadRange;
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new DeferredAction(this));
                    } else {
                        for (ByteRange range : firstList) {
                            if (range.getOffset() == 0) {
                                this.currentChunk = this.chunkSource.createChunk(0L, true).getRange();
                            } else {
                                this.chunkSource.createChunk(range.getOffset(), false);
                            }
                        }
                    }
                } else {
                    this.currentChunk = this.chunkSource.createChunk(currentRequest.seekTarget, true).getRange();
                }
            }
            if (this.running) {
                // paused follows sourceReady when a response starts; when true, the path below is
                // the plain cachePath.
                if (this.sourceReady != this.paused) {
                    this.paused = this.sourceReady;
                }
                this.useMetaFile = this.chunkIndex.isComplete();
                // The path is cachePath when paused; otherwise cachePath-ml, plus the chunk start
                // when the index is complete, plus _<totalSize> for the chunk at 0. Example:
                // cachePath /c/v, start 0 and size 5000 give /c/v-ml0_5000.
                if (this.cacheFile == null || !this.cacheFile.exists()) {
                    String path = new StringBuilder().append(this.cachePath)
                            .append(this.paused ? "" : "-ml"
                                    + (this.useMetaFile ? new StringBuilder().append(this.currentChunk.getStart())
                                            .append(this.currentChunk.getStart() == 0L ? "_" + this.chunkIndex.getTotalSize() : "")
                                            .toString() : "")).toString();
                    this.cacheFile = new File(path);
                }
                // If the file or the size is not there yet, wait 15 s and rebuild the path;
                // failing again, fall back to cachePath, wait up to 25 s on sourceLock and serve
                // it as paused, or release when it is absent or the wait runs out.
                if (!this.cacheFile.exists() || this.chunkIndex.getTotalSize() < 1) {
                    synchronized (this) {
                        try {
                            wait(15000L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (this.sourceReady != this.paused) {
                        this.paused = this.sourceReady;
                    }
                    if (this.useMetaFile != this.chunkIndex.isComplete()) {
                        this.useMetaFile = this.chunkIndex.isComplete();
                    }
                    String path = new StringBuilder().append(this.cachePath)
                            .append(this.paused ? "" : "-ml"
                                    + (this.useMetaFile ? new StringBuilder().append(this.currentChunk.getStart())
                                            .append(this.currentChunk.getStart() == 0L ? "_" + this.chunkIndex.getTotalSize() : "")
                                            .toString() : "")).toString();
                    this.cacheFile = new File(path);
                    if (!this.running || this.chunkIndex.getTotalSize() < 1 || !this.cacheFile.exists()) {
                        this.cacheFile = new File(this.cachePath);
                        if (!this.cacheFile.exists()) {
                            release(true);
                            return;
                        }
                        this.lastActivity = SystemClock.uptimeMillis();
                        synchronized (this.sourceLock) {
                            try {
                                this.sourceLock.wait(25000L);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        if (SystemClock.uptimeMillis() - this.lastActivity >= 25000L) {
                            release(true);
                            return;
                        }
                        this.paused = true;
                    }
                }
            }
            try {
                closeReader();
                this.cacheReader = new RandomAccessFile(this.cacheFile, "r");
                this.lastActivity = SystemClock.uptimeMillis();
                long lastEnd = 0;
                // While the first chunk's end has not passed the index's read-ahead, keep waiting;
                // each growth of that end restarts the 30 s stall timer.
                while (this.running && !this.clientSocket.isClosed() && this.currentChunk.getStart() == 0 && this.chunkIndex.getReadAhead() >= this.currentChunk.getEnd()) {
                    if (lastEnd != this.currentChunk.getEnd()) {
                        lastEnd = this.currentChunk.getEnd();
                        this.lastActivity = SystemClock.uptimeMillis();
                    }
                    synchronized (this) {
                        try {
                            wait(30000L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (SystemClock.uptimeMillis() - this.lastActivity >= 30000L && !this.paused) {
                        release(true);
                        return;
                    }
                }
                if (this.running) {
                    String header;
                    // Example: size 1000 and seekTarget 200 give Content-Length 800 and
                    // Content-Range bytes 200-999/1000.
                    if (currentRequest.seekTarget > 0) {
                        header = "HTTP/1.1 206 Partial Content\r\nAccept-Ranges: bytes\r\nContent-Length: " + (this.chunkIndex.getTotalSize() - currentRequest.seekTarget) + "\r\nContent-Range: bytes " + currentRequest.seekTarget + "-" + (this.chunkIndex.getTotalSize() - 1) + "/" + this.chunkIndex.getTotalSize() + "\r\nContent-Type: application/octet-stream\r\n\r\n";
                        // Per-chunk files hold bytes from currentChunk.start, so the seek is
                        // relative; the single file is seeked to the absolute offset.
                        if (this.useMetaFile) {
                            if (currentRequest.seekTarget > this.currentChunk.getStart()) {
                                this.cacheReader.seek(currentRequest.seekTarget - this.currentChunk.getStart());
                            }
                        } else {
                            this.cacheReader.seek(currentRequest.seekTarget);
                        }
                    } else {
                        header = "HTTP/1.1 200 OK\r\nAccept-Ranges: bytes\r\nContent-Length: " + this.chunkIndex.getTotalSize() + "\r\nContent-Disposition: attachment\r\nContent-Type: application/octet-stream\r\n\r\n";
                    }
                    OutputStream outputStream = this.clientSocket.getOutputStream();
                    outputStream.write(header.getBytes());
                    this.bytesSent = currentRequest.seekTarget;
                    // Before the first block, wait while the data ahead is short: a downloading
                    // chunk is waited on, a finished one hands over to fillGap.
                    while (this.running && !this.paused && !this.clientSocket.isClosed() && !this.seekRequested && canAdvance()) {
                        if (this.currentChunk.isInProcess()) {
                            this.lastActivity = SystemClock.uptimeMillis();
                            if (!this.notifyProgress) {
                                synchronized (this) {
                                    try {
                                        wait(30000L);
                                    } catch (InterruptedException e) {
                                        return;
                                    }
                                }
                            } else {
                                synchronized (this) {
                                    try {
                                        wait(5000L);
                                    } catch (InterruptedException e) {
                                        return;
                                    }
                                }
                                if (this.running && !this.paused && !this.clientSocket.isClosed() && !this.seekRequested && canAdvance()) {
                                    this.listener.prioritizePieces(this.bytesSent);
                                    synchronized (this) {
                                        try {
                                            wait(25000L);
                                        } catch (InterruptedException e) {
                                            return;
                                        }
                                    }
                                }
                            }
                            if (SystemClock.uptimeMillis() - this.lastActivity >= 30000L && !this.paused) {
                                release(true);
                                return;
                            }
                        } else {
                            fillGap();
                            break;
                        }
                    }
                    // Once the source is ready, wait up to 25 s for it unless notifyFinished
                    // already ran, then read the whole file at cachePath from bytesSent; setting
                    // paused stops this from repeating.
                    if (this.sourceReady && !this.paused) {
                        if (!this.finished) {
                            this.lastActivity = SystemClock.uptimeMillis();
                            synchronized (this.sourceLock) {
                                this.sourceLock.wait(25000L);
                            }
                            if (SystemClock.uptimeMillis() - this.lastActivity >= 25000L) {
                                release(true);
                                return;
                            }
                        }
                        this.cacheFile = new File(this.cachePath);
                        closeReader();
                        RandomAccessFile reader = this.cacheReader = new RandomAccessFile(this.cacheFile, "r");
                        long sent = this.bytesSent;
                        if (sent > 0) {
                            reader.seek(sent);
                        }
                        this.paused = true;
                    }
                    this.skipRequested = false;
                    // Each pass sends up to 128 KB, the same size as the read-ahead window.
                    byte[] buffer = new byte[131072];
                    while (this.running && !this.seekRequested && !this.clientSocket.isClosed()) {
                        int read = this.cacheReader.read(buffer);
                        if (read != -1) {
                            outputStream.write(buffer, 0, read);
                            this.bytesSent += read;
                            // Same source switch as before sending, checked after every block.
                            if (this.sourceReady && !this.paused) {
                                if (!this.finished) {
                                    this.lastActivity = SystemClock.uptimeMillis();
                                    synchronized (this.sourceLock) {
                                        this.sourceLock.wait(25000L);
                                    }
                                    if (SystemClock.uptimeMillis() - this.lastActivity >= 25000L) {
                                        release(true);
                                        return;
                                    }
                                }
                                this.cacheFile = new File(this.cachePath);
                                closeReader();
                                RandomAccessFile reader = this.cacheReader = new RandomAccessFile(this.cacheFile, "r");
                                long sent = this.bytesSent;
                                if (sent > 0) {
                                    reader.seek(sent);
                                }
                                this.paused = true;
                            }
                            // After each block, wait again while the data ahead is short; a
                            // pending skipRequested instead calls fillGap at once to move on.
                            while (this.running && !this.paused && !this.seekRequested && !this.clientSocket.isClosed() && canAdvance()) {
                                if (this.skipRequested) {
                                    fillGap();
                                    this.skipRequested = false;
                                    break;
                                }
                                if (this.currentChunk.isInProcess()) {
                                    this.lastActivity = SystemClock.uptimeMillis();
                                    if (!this.notifyProgress) {
                                        synchronized (this) {
                                            try {
                                                wait(30000L);
                                            } catch (InterruptedException e) {
                                                return;
                                            }
                                        }
                                    } else {
                                        synchronized (this) {
                                            try {
                                                wait(5000L);
                                            } catch (InterruptedException e) {
                                                return;
                                            }
                                        }
                                        if (this.running && !this.paused && !this.clientSocket.isClosed() && !this.seekRequested && canAdvance()) {
                                            this.listener.prioritizePieces(this.bytesSent);
                                            synchronized (this) {
                                                try {
                                                    wait(25000L);
                                                } catch (InterruptedException e) {
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    if (SystemClock.uptimeMillis() - this.lastActivity >= 30000L && !this.paused) {
                                        release(true);
                                        return;
                                    } else if (this.skipRequested && canAdvance()) {
                                        fillGap();
                                        this.skipRequested = false;
                                        break;
                                    }
                                } else {
                                    fillGap();
                                    break;
                                }
                            }
                        } else {
                            // End of the open file ends this response.
                            break;
                        }
                    }
                    // Flush and close only while the socket is open; the outer loop then waits for
                    // the next request.
                    if (!this.clientSocket.isClosed()) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } else {
                    release(false);
                    return;
                }
            } catch (Exception e) {
                // The response failed (the client left, or a read failed): its socket and reader
                // are closed, so the client is not left waiting, and the loop takes the next request.
                closeReader();
                Socket socket = this.clientSocket;
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }
}
