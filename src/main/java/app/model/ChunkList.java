/*
 * Keeps an ordered list of chunk holders together with the state of a piece-based stream: piece
 * size and offset, per-piece requested flags, total size and read-ahead. claimChunk turns a piece
 * index into a byte span and marks it requested. It then grows or trims existing ranges so each
 * ends at a piece boundary or one byte before the next range's start, chaining through later
 * requested pieces with assignChunk. selectPiece moves the current chunk and, for a torrent
 * stream, reprioritizes the pieces after it. updateTotalSize refreshes size-derived flags and
 * starts a cache cleaner for the source held in sourceHolder.
 */
package app.model;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaTypes;
import app.playback.PlaybackPosition;
import download.CacheCleaner;
import app.proxy.TorrentStreamer;
import app.stream.PieceScheduler;
import app.task.MultiTask;

public class ChunkList extends ArrayList<ChunkHolder> {
    /**
     * Index of the current holder; -1 means none, and getCurrentChunk then returns null.
     */
    public int currentIndex = -1;
    public boolean paused;
    public double speed;
    public boolean trackEnd;
    public long threshold;
    public boolean complete;
    public boolean prefetchEnabled;
    public long minSize;
    public boolean buffered;
    public long pieceSize;
    public int pieceOffset;
    /**
     * Requested flag per piece, indexed from the stream's first piece; entries are unboxed when
     * read, so each must hold a value before claimChunk or assignChunk reaches it.
     */
    public Boolean[] pieceRequested;
    public long totalSize, readAheadBytes;
    public PlaybackPosition deadlineSource;
    public MultiTask sourceHolder;

    /**
     * Returns the first range among the first maxIndex holders whose start lies strictly between
     * start and end; a start equal to either bound does not match. For span 100 to 200, a range
     * starting at 150 matches and one starting at 100 does not.
     */
    public final DownloadRange findChunkStartingIn(long start, long end, int maxIndex) {
        for (int i = 0; i < maxIndex; ++i) {
            DownloadRange range = get(i).range;
            long rangeStart = range.start;
            if (start < rangeStart && end > rangeStart) {
                return range;
            }
        }
        return null;
    }

    /**
     * Same search, but skips the range whose start equals excludeStart, so the range being
     * extended is not found as its own boundary.
     */
    public final DownloadRange findChunkStartingInExcept(long start, long end, int maxIndex, long excludeStart) {
        for (int i = 0; i < maxIndex; ++i) {
            DownloadRange range = get(i).range;
            long rangeStart = range.start;
            if (start < rangeStart && end > rangeStart && rangeStart != excludeStart) {
                return range;
            }
        }
        return null;
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    public DownloadRange getCurrentChunk() {
        return (currentIndex > -1 && currentIndex < size()) ? get(currentIndex).range : null;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getReadAhead() {
        return readAheadBytes;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isBuffered() {
        return buffered;
    }

    /**
     * Returns the changed range when it belongs to the current holder, otherwise null; each loop
     * below changes at most the first range that matches.
     */
    public DownloadRange claimChunk(int pieceIndex) {
        pieceRequested[pieceIndex] = true;

        long claimStart;
        long claimEnd;
        if (pieceIndex == 0) {
            claimStart = 0L;
            claimEnd = pieceSize - pieceOffset;
        } else {
            // With pieceSize 1000 and pieceOffset 200, piece 0 covers 0 to 800, piece 1 covers 800
            // to 1800 and piece 3 covers 2800 to 3800, cut at totalSize; each span's end equals
            // the next span's start.
            claimStart = (pieceIndex * pieceSize) - pieceOffset;
            claimEnd = Math.min(claimStart + pieceSize, totalSize);
        }

        int chunkCount = size();
        DownloadRange matched = null;

        // extend the chunk that ends exactly where this piece begins
        for (int i = 0; i < chunkCount; ++i) {
            DownloadRange range = get(i).range;
            // A range ending exactly at the piece start grows by the whole piece when no other
            // range starts inside it, and keeps growing through later pieces already requested; it
            // is finished only at the last piece.
            if (claimStart == range.end) {
                matched = range;
                DownloadRange splitChunk = findChunkStartingIn(claimStart, claimEnd, chunkCount);
                if (splitChunk == null) {
                    range.advance(claimEnd - claimStart);
                    if (pieceIndex + 1 < pieceRequested.length) {
                        if (pieceRequested[pieceIndex + 1]) {
                            assignChunk(range, pieceIndex + 1, chunkCount);
                        }
                    } else {
                        range.inProcess = false;
                    }
                } else {
                    // Another range begins inside the piece, so this one stops one byte before it
                    // and is finished.
                    range.end = splitChunk.start - 1;
                    range.inProcess = false;
                }
                // When this range is not current the loop ends, but the second loop still runs and
                // skips it through matched.
                if (currentIndex == range.index) {
                    return range;
                }
                break;
            }
        }

        // handle a chunk whose end lies inside this piece
        for (int i = 0; i < chunkCount; ++i) {
            DownloadRange range = get(i).range;
            long end = range.end;
            // Looks for the first range whose end lies strictly inside the piece span, other than
            // the one extended above; equals is identity here because DownloadRange does not
            // override it.
            if (claimStart < end && claimEnd > end && !range.equals(matched)) {
                // For the final piece of the file, the range reaches totalSize unless another
                // range starts inside the span; then that range takes the tail up to totalSize and
                // both are finished.
                if (claimEnd == totalSize) {
                    DownloadRange splitChunk = findChunkStartingInExcept(claimStart, claimEnd, chunkCount, range.start);
                    if (splitChunk == null) {
                        range.end = claimEnd;
                        range.inProcess = false;
                    } else {
                        range.end = splitChunk.start - 1;
                        splitChunk.end = totalSize;
                        splitChunk.inProcess = false;
                        range.inProcess = false;
                        if (currentIndex == splitChunk.index) {
                            return splitChunk;
                        }
                    }
                } else {
                    DownloadRange splitChunk = findChunkStartingInExcept(claimStart, claimEnd, chunkCount, range.start);
                    if (splitChunk == null) {
                        // Grows the range just up to the piece end: with end 3000 and span 2800 to
                        // 3800 it advances 800 bytes to 3800, then chains through requested
                        // pieces.
                        range.advance(claimEnd - end);
                        if (pieceIndex + 1 < pieceRequested.length) {
                            if (pieceRequested[pieceIndex + 1]) {
                                assignChunk(range, pieceIndex + 1, chunkCount);
                            }
                        } else {
                            range.inProcess = false;
                        }
                    } else {
                        // The later-starting range takes over the rest of the piece, ending at
                        // claimEnd and continuing through requested pieces, while this range stops
                        // before it.
                        range.end = splitChunk.start - 1;
                        range.inProcess = false;
                        splitChunk.end = claimEnd;
                        if (pieceIndex + 1 < pieceRequested.length) {
                            if (pieceRequested[pieceIndex + 1]) {
                                assignChunk(splitChunk, pieceIndex + 1, chunkCount);
                            }
                        } else {
                            splitChunk.inProcess = false;
                        }
                        if (currentIndex == splitChunk.index) {
                            return splitChunk;
                        }
                    }
                }
                // No further range is examined after the first partial overlap.
                return currentIndex == range.index ? range : null;
            }
        }

        return null;
    }

    /**
     * Extends chunk, which must end at this piece's start, across the piece and recursively across
     * each following requested piece. It stops at the first unrequested piece (chunk stays in
     * process), at the last piece (finished), or where another range starts inside the span
     * (trimmed to one byte before it and finished). Recursion depth equals the run of consecutive
     * requested pieces.
     */
    public final void assignChunk(DownloadRange chunk, int pieceIndex, int chunkCount) {
        long claimStart;
        long claimEnd;
        if (pieceIndex == 0) {
            claimStart = 0L;
            claimEnd = pieceSize - pieceOffset;
        } else {
            claimStart = (pieceIndex * pieceSize) - pieceOffset;
            claimEnd = Math.min(claimStart + pieceSize, totalSize);
        }

        DownloadRange overlap = findChunkStartingIn(claimStart, claimEnd, chunkCount);
        if (overlap == null) {
            chunk.advance(claimEnd - claimStart);
            if (pieceIndex + 1 < pieceRequested.length) {
                if (pieceRequested[pieceIndex + 1]) {
                    assignChunk(chunk, pieceIndex + 1, chunkCount);
                }
            } else {
                chunk.inProcess = false;
            }
        } else {
            chunk.end = overlap.start - 1;
            chunk.inProcess = false;
        }
    }

    /**
     * Selecting the same index again does nothing; a new index with deadlineSource set reads the
     * new chunk's end directly, so the index must then name an existing holder.
     */
    public void selectPiece(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            if (deadlineSource != null) {
                long chunkEnd = getCurrentChunk().end;
                TorrentStreamer streamer = (TorrentStreamer) deadlineSource.streamer;
                long fileOffset = deadlineSource.fileOffset;

                PieceScheduler sched = streamer.torrentHandle;
                if (sched != null && sched.isValid() && !streamer.fileReady) {
                    // The chunk end plus the file offset, divided by the piece length, gives the
                    // absolute piece: end 5000, fileOffset 1000 and pieceLength 2000 give piece 3.
                    int piece = (int) ((chunkEnd + fileOffset) / streamer.pieceLength);
                    ChunkList list = streamer.pieceList;
                    int offset = piece - streamer.firstPiece;
                    // skip pieces that were already requested
                    while (offset < list.pieceRequested.length && list.pieceRequested[offset]) {
                        ++offset;
                    }
                    // Clamps when the starting piece already lies past the end of the flags array.
                    if (offset > list.pieceRequested.length) {
                        offset = list.pieceRequested.length;
                    }

                    int idx = offset + streamer.firstPiece;
                    // When an unrequested piece remains, clears old deadlines, restarts sequential
                    // download from it, resets the streamer's timing, and gives it and up to seven
                    // following pieces rising deadlines; with idx 10 and lastPiece 12, pieces 10
                    // to 12 get 100, 200 and 300.
                    if (idx <= streamer.lastPiece) {
                        sched.handle.clear_piece_deadlines();
                        sched.handle.set_sequential_start(idx);
                        streamer.startTime = SystemClock.uptimeMillis();
                        streamer.lastTime = 0L;

                        int end = Math.min(idx + 7, streamer.lastPiece);
                        int deadline = 100;
                        for (; idx <= end; ++idx) {
                            sched.handle.set_piece_deadline(idx, deadline);
                            deadline += 100;
                        }
                    } else {
                        // Every remaining piece is already requested, so the chunk-end piece is
                        // claimed in the streamer's list and sequential download restarts from the
                        // first piece.
                        list.claimChunk(piece - streamer.firstPiece);
                        PieceScheduler sched2 = streamer.torrentHandle;
                        sched2.handle.set_sequential_start(streamer.firstPiece);
                    }
                }
            }
        }
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * readAheadBytes is totalSize times READ_AHEAD_RATIO, truncated toward zero; complete and
     * buffered are only set true here, never cleared, and buffered needs speed exactly 0.0.
     */
    public void updateTotalSize(long newTotalSize) {
        totalSize = newTotalSize;
        readAheadBytes = (long) (totalSize * MediaTypes.READ_AHEAD_RATIO);
        if (trackEnd && totalSize >= threshold) {
            complete = true;
        }
        if (prefetchEnabled && totalSize > minSize && speed == 0.0) {
            buffered = true;
        }

        // sourceHolder must be set, with a List owner and a MediaSource payload, since both are
        // cast and used unconditionally; the cleaner starts only for a non-empty list and gets an
        // info hash only when a torrent file is present.
        MultiTask task = sourceHolder;
        List peers = (List) task.owner;
        MediaSource source = (MediaSource) task.payload;

        if (peers.size() > 0) {
            (new CacheCleaner(source.owner, peers, source.cached, source.fileIndex,
                    source.bufferSize, source.seekable, source.fileName, newTotalSize,
                    source.torrentFile != null ? source.torrentFile.getInfoHash() : null)).start();
        }
    }
}
