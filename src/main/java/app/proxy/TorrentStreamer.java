/*
 * Serves a media source to the player through a local socket while its data is still arriving.
 * startStreaming sets up the shared ChunkList. For a torrent file it works out which pieces hold
 * the file, adds or reconfigures the torrent in the fragment's session and waits for a valid
 * handle. It then binds the server socket and starts a ConnectionAcceptor and a CacheStreamer that
 * share pieceFactory, pieceList and the two locks. stop undoes that state so the same instance can
 * stream again.
 */
package app.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.byte_vector;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.file_storage;
import com.frostwire.jlibtorrent.swig.int64_vector;
import com.frostwire.jlibtorrent.swig.int_vector;
import com.frostwire.jlibtorrent.swig.piece_index_bitfield;
import com.frostwire.jlibtorrent.swig.torrent_flags_t;
import com.frostwire.jlibtorrent.swig.torrent_info;

import app.task.FileUtils;
import app.task.MultiTask;

import app.playback.PlaybackPosition;

import app.view.TaskRunnable;

import app.ui.PlayerFragment;

import app.model.ChunkHolder;
import app.model.ChunkList;
import app.model.DownloadItem;
import app.model.DownloadRange;
import app.model.MediaSource;

import source.ChunkSource;

import app.session.TorrentSession;

import app.stream.PieceScheduler;
import app.stream.StreamFlags;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TorrentStreamer {
    /**
     * Bind port on 127.0.0.1. startStreaming binds only when serverSocket is null, so a new value
     * takes effect after stop has closed the old socket.
     */
    public int port = 8081;
    /**
     * True only while a torrent file streams. It selects the offset-aligned branch of pieceFactory
     * and enables the torrent cleanup in stop. When stop clears it, a startStreaming that is still
     * waiting for a valid handle returns.
     */
    public boolean singleFileMode;
    /**
     * Set when a reused torrent still lacks pieces of the file; fileReady marks the opposite
     * outcome, and stop clears both.
     */
    public boolean readyToServe;
    /**
     * Torrent geometry set in startStreaming. With a piece length of 262144, a file offset of
     * 1000000 and a size of 500000: firstPiece is 3, pieceOffset is 1000000 - 786432 = 213568, and
     * lastPiece is 1500000 / 262144 = 5, the piece holding offset plus size.
     */
    public int pieceLength;
    public double progress;
    public int firstPiece;
    public int lastPiece;
    public int pieceOffset;
    public CacheStreamer worker;
    public Thread workerThread;
    /**
     * Set to false before torrent setup, and to true only once a complete file has been renamed
     * back.
     */
    public boolean running;
    public boolean fileReady;
    public MediaSource params;
    public volatile ServerSocket serverSocket;
    public PieceScheduler torrentHandle;
    public final byte[] buffer = new byte[1024];
    
    public long startTime;
    public long lastTime;
    
    /**
     * Shared with CacheStreamer and every DownloadThread; stop resets this same object instead of
     * replacing it.
     */
    public volatile ChunkList pieceList = new ChunkList();
    /**
     * DownloadThreads started by pieceFactory, kept so that stop can hand them off as one batch.
     */
    public volatile ArrayList<Thread> threads = new ArrayList<>();
    
    /**
     * sendLock goes to CacheStreamer; waitLock goes to CacheStreamer and to every DownloadThread,
     * so both sides synchronize on one monitor.
     */
    public final Object sendLock = new Object();
    public final Object waitLock = new Object();
    
    /**
     * Creates the holder for a read starting at startOffset. Each DownloadRange gets the list
     * index it will occupy, taken from pieceList.size() before the add, and autoDownload selects
     * that index.
     */
    public final ChunkSource pieceFactory = new ChunkSource() {
        @Override
        public ChunkHolder createChunk(long startOffset, boolean autoDownload) {
            int currentSize;
            DownloadThread thread;
            ChunkHolder piece;

            if (singleFileMode) {
                currentSize = TorrentStreamer.this.pieceList.size();
                
                // rel is how far startOffset lies past the previous offset congruent to
                // pieceOffset modulo pieceLength. With 262144 and 213568, a start of 213568 gives
                // rel 0 and a single holder. A start of 300000 gives rel 86432, so holders at
                // 213568 and 300000 are added and only the second is selected and returned.
                int rel = (int) (startOffset % TorrentStreamer.this.pieceLength) - TorrentStreamer.this.pieceOffset;
                if (rel < 0) {
                    rel += TorrentStreamer.this.pieceLength;
                }
                
                if (rel == 0) {
                    DownloadRange segment = new DownloadRange(startOffset, currentSize);
                    piece = new ChunkHolder(segment, null);
                    TorrentStreamer.this.pieceList.add(piece);
                    
                    if (autoDownload) {
                        TorrentStreamer.this.pieceList.selectPiece(currentSize);
                    }
                } else {
                    // The offset is not piece-aligned: add the aligned start first, then the requested offset
                    long blockStart = startOffset - rel;
                    DownloadRange padding = new DownloadRange(blockStart, currentSize);
                    
                    piece = new ChunkHolder(padding, null);
                    TorrentStreamer.this.pieceList.add(piece);
                    
                    currentSize++;
                    DownloadRange main = new DownloadRange(startOffset, currentSize);
                    
                    piece = new ChunkHolder(main, null);
                    TorrentStreamer.this.pieceList.add(piece);
                    
                    if (autoDownload) {
                        TorrentStreamer.this.pieceList.selectPiece(currentSize);
                    }
                }
            } else {
                // Outside single-file mode each chunk gets its own DownloadThread. The thread is
                // handed pieceFactory itself and the current worker, is recorded in threads for
                // stop, and is started before the holder is returned.
                int index = TorrentStreamer.this.pieceList.size();
                DownloadRange range = new DownloadRange(startOffset, index);
                if (autoDownload) {
                    TorrentStreamer.this.pieceList.selectPiece(index);
                }

                thread = new DownloadThread(params, range, pieceList, worker, pieceFactory, waitLock);
                piece = new ChunkHolder(range, thread);
                TorrentStreamer.this.pieceList.add(piece);
                TorrentStreamer.this.threads.add(thread);
                
                thread.start();
            }
            
            return piece;
        }
    };
    
    public final AlertHandler timeoutTask = new AlertHandler(this, 0);
    
    /**
     * Fills the pieceList settings from params, then branches on the source. A megaNode only sets
     * the total size, and a source with neither megaNode nor torrentFile goes straight to the
     * server. A torrent file goes through piece setup, which can return before any thread starts.
     */
    public void startStreaming(MediaSource params, List<DownloadItem> ranges) {
        this.params = params;
        
        this.pieceList.prefetchEnabled = params.hasFixedSize;
        this.pieceList.minSize = params.size;
        this.pieceList.trackEnd = params.ready;
        this.pieceList.threshold = params.bufferBytes;
        this.pieceList.sourceHolder = new MultiTask(ranges, params);
        
        AlertHandler cacheTask = null;
        PieceScheduler streamHandler = null;

        if (params.megaNode != null) {
            this.pieceList.updateTotalSize(params.megaNode.getSize());
        } else if (params.torrentFile != null) {
            this.singleFileMode = true;
            
            final file_storage files = params.torrentInfo.files();
            long fileSize = files.file_size(params.torrentFile.getNumFile());
            long fileOffset = files.file_offset(params.torrentFile.getNumFile());
            
            this.pieceLength = params.torrentInfo.piece_length();
            this.firstPiece = (int) (fileOffset / this.pieceLength);
            this.lastPiece = (int) ((fileOffset + fileSize) / this.pieceLength);
            this.pieceOffset = (int) (fileOffset % this.pieceLength);
            
            // A file size of 0 leaves the list's total size untouched.
            if (fileSize > 0) {
                this.pieceList.updateTotalSize(fileSize);
            }

            this.running = false;

            // cacheTask exists only on the torrent path; for other sources CacheStreamer receives
            // null.
            cacheTask = new AlertHandler(this, 1);

            PlaybackPosition deadlineTask = new PlaybackPosition(this, fileOffset);
            
            final ChunkList list = this.pieceList;
            final long pieceSize = this.pieceLength;
            // One request flag per piece of the file, all false at first; with firstPiece 3 and
            // lastPiece 5 that makes three entries.
            final int totalPieces = this.lastPiece - this.firstPiece + 1;
            
            list.pieceOffset = this.pieceOffset;
            list.pieceRequested = new Boolean[totalPieces];
            Arrays.fill(list.pieceRequested, Boolean.FALSE);
            list.pieceSize = pieceSize;
            list.deadlineSource = deadlineTask;
            
            // A placeholder holder for offset 0 is added and selected at the current end of the
            // list; pieceIndex then numbers the holders added by the scan below.
            int pieceIndex = this.pieceList.size();
            
            DownloadRange placeholder = new DownloadRange(0L, pieceIndex);
            ChunkHolder placeholderHolder = new ChunkHolder(placeholder, null);
            this.pieceList.add(placeholderHolder);
            
            this.pieceList.selectPiece(pieceIndex);
            
            // With params.paused set, the torrent already held in session.fragment.streamTorrent
            // is reconfigured in place; otherwise a torrent is added to the session in the else
            // branch.
            if (params.paused) {
                PlayerFragment.PlaylistCallback session = (PlayerFragment.PlaylistCallback) params.session;
                
                int fileIndex = params.torrentFile.getNumFile();
                int firstPiece = this.firstPiece;
                int lastPiece = this.lastPiece;
                final String cachePath = params.cachePath;
                
                // origFiles keeps the paths as they were before any rename, so the streaming name
                // and the restored name are both built from the original path.
                final torrent_info ti = (torrent_info) session.fragment.streamTorrent.infoHolder().value;
                final file_storage origFiles = ti.orig_files();
                final int fileCount = origFiles.num_files();
                
                // The file is renamed while it streams and gets its original name back once complete
                PieceScheduler current = session.fragment.streamTorrent;
                String streamingPath = origFiles.file_path(fileIndex) + "-ml";
                current.handle.rename_file(fileIndex, streamingPath);
                session.fragment.streamTorrent.fileIndex = fileIndex;
                
                final int64_vector progressVector = new int64_vector();
                session.fragment.streamTorrent.handle.file_progress(progressVector);
                final long existingProgress = progressVector.get(fileIndex);
                
                // If the library reports the whole file downloaded, or reports some progress while
                // nothing exists at cachePath, the torrent is removed and added back from its own
                // resume data. Before the re-add, pieces firstPiece to lastPiece are cleared from
                // the have and verified sets, so they count as not had. A progress of 0 leaves the
                // torrent as it is.
                if (existingProgress == fileSize || existingProgress > 0 && !FileUtils.fileExists(cachePath)) {
                    error_code errorCode = new error_code();
                    add_torrent_params handle = add_torrent_params.read_resume_data(session.fragment.streamTorrent.handle.write_resume_data().bencode(), errorCode);
                    piece_index_bitfield bitfield = handle.getHave_pieces();
                    
                    for (int i = firstPiece; i <= lastPiece; i++) {
                        bitfield.clear_bit(i);
                    }
                    
                    handle.setHave_pieces(bitfield);
                    handle.setVerified_pieces(bitfield);
                    handle.set_ti(ti);
                    
                    PlayerFragment fragment = session.fragment;
                    fragment.session.remove_torrent(fragment.streamTorrent.handle);
                    PlayerFragment target = session.fragment;
                    target.streamTorrent.handle = target.session.add_torrent(handle, errorCode);
                }
                
                // Every file gets priority 0 except the streamed one, which gets 4, and sequential
                // download starts at firstPiece.
                int_vector priorities = new int_vector();
                
                for (int i = 0; i < fileCount; i++) {
                    priorities.push_back(0);
                }
                priorities.set(fileIndex, 4);
                
                session.fragment.streamTorrent.handle.prioritize_files2(priorities);
                session.fragment.streamTorrent.handle.set_sequential_start(firstPiece);
                
                PieceScheduler scheduler = session.fragment.streamTorrent;
                // The CLEARED_ON_RESUME flags are unset before the two stream flags are set and
                // the handle is resumed.
                torrent_flags_t clearedFlags = StreamFlags.CLEARED_ON_RESUME;
                scheduler.handle.unset_flags(clearedFlags);
                
                scheduler = session.fragment.streamTorrent;
                torrent_flags_t streamFlags = StreamFlags.STREAM_PRIMARY.or_(StreamFlags.STREAM_SECONDARY);
                scheduler.handle.set_flags(streamFlags);
                
                session.fragment.streamTorrent.handle.resume();
                
                PlayerFragment.onTorrentAdded(session.fragment);
                PlayerFragment fragment = session.fragment;
                fragment.handler.post(fragment.statusUpdater);
                
                torrentHandle = session.fragment.streamTorrent;
                // Polls every 100 ms until the handle is valid. An interrupt ends the wait and the
                // scan goes ahead. If stop clears singleFileMode meanwhile, the call returns
                // without binding the server.
                while (true) {
                    if (torrentHandle.isValid()) {
                        break;
                    }
                    
                    synchronized (this) {
                        try {
                            wait(100);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    if (!singleFileMode) {
                        return;
                    }
                }
                
                final int numPieces = (lastPiece - firstPiece) + 1;
                boolean downloaded = true;
                
                boolean hasUndownloaded = false;

                // Walks the file's pieces in order, with i counted from firstPiece. A present
                // piece that follows missing ones adds a holder at its file offset, i *
                // pieceLength - pieceOffset; with the pattern present, missing, present and the
                // numbers above, i = 2 adds 524288 - 213568 = 310720. Each present piece also goes
                // to claimChunk, and a returned range not in process resets sequential start to
                // firstPiece.
                for(int i = 0; i < numPieces; i++) {
                    PieceScheduler pieceScheduler = torrentHandle;
                    int piece = i + this.firstPiece;
                    
                    if (pieceScheduler.handle.have_piece(piece)) {
                        if (hasUndownloaded) {
                            pieceIndex++;
                            DownloadRange range = new DownloadRange((long) i * this.pieceLength - this.pieceOffset, pieceIndex);
                            
                            ChunkHolder block = new ChunkHolder(range, null);
                            this.pieceList.add(block);
                            
                            hasUndownloaded = false;
                        }
                        
                        DownloadRange segment = this.pieceList.claimChunk(i);
                        
                        if (segment != null && !segment.inProcess) {
                            PieceScheduler startScheduler = torrentHandle;
                            final int firstPieceIndex = this.firstPiece;
                            startScheduler.handle.set_sequential_start(firstPieceIndex);
                        }
                    } else {
                        downloaded = false;
                        hasUndownloaded = true;
                    }
                }
                
                // When all pieces are present, the file gets its original name back and
                // FileReadyTask runs on the main looper. Otherwise piece deadlines are cleared and
                // the timing fields start from now.
                if (downloaded) {
                    this.fileReady = true;
                    
                    String originalPath = torrentHandle.handle.torrent_file_ptr().orig_files().file_path(params.torrentFile.getNumFile());
                    
                    torrentHandle.handle.rename_file(params.torrentFile.getNumFile(), originalPath);
                    this.running = true;
                    
                    new Handler(Looper.getMainLooper()).post(new FileReadyTask(this, originalPath, params));
                } else {
                    torrentHandle.handle.clear_piece_deadlines();
                    
                    this.startTime = SystemClock.uptimeMillis();
                    this.lastTime = 0;
                    this.readyToServe = true;
                }
            } else {
                // New torrent: the file is renamed in torrentInfo before the add, and the resume
                // data loaded for infoHash decides between fresh parameters and restored ones.
                TorrentSession session = params.session;
                torrent_info torrentInfo = params.torrentInfo;
                String infoHash = params.torrentFile.getInfoHash();
                int fileIndex = params.torrentFile.getNumFile();
                int firstPiece = this.firstPiece;
                int lastPiece = this.lastPiece;
                
                PlayerFragment.PlaylistCallback session2 = (PlayerFragment.PlaylistCallback) session;
                session2.getClass();
                
                final file_storage origFiles = torrentInfo.orig_files();
                final String path = origFiles.file_path(fileIndex) + "-ml";
                torrentInfo.rename_file(fileIndex, path);
                
                PlayerFragment fragment = session2.fragment;
                int ecode = PlayerFragment.stateCode;
                final add_torrent_params shash = fragment.loadResumeData(infoHash);

                // Left early when the fragment stops before the torrent handle becomes valid
                register: {
                    if (shash == null) {
                        // Fresh parameters use the settings cache folder and the two stream flags.
                        // A single-file torrent gets one priority-4 entry. A multi-file torrent
                        // gets 0 for every file except fileIndex, and sequential start at
                        // firstPiece once the handle is valid.
                        add_torrent_params torrentParams = add_torrent_params.create_instance();
                        
                        torrentParams.set_ti(torrentInfo);
                        torrentParams.setSave_path(session2.fragment.settings.getCacheFolderPath());
                        error_code errorCode = new error_code();
                        
                        torrentParams.setFlags(StreamFlags.STREAM_PRIMARY.or_(StreamFlags.STREAM_SECONDARY));
                        
                        if (origFiles.num_files() == 1) {
                            byte_vector priorities = new byte_vector();
                            priorities.push_back((byte) 4);
                            torrentParams.set_file_priorities2(priorities);
                            
                            session2.fragment.streamTorrent = new PieceScheduler(infoHash, fileIndex);
                            
                            PlayerFragment target = session2.fragment;
                            target.streamTorrent.handle = target.session.add_torrent(torrentParams, errorCode);
                            
                            // Each wait loop polls the session callback's monitor every 100 ms. An
                            // interrupt stops waiting and carries on. An inactive fragment leaves
                            // the register block, so streamHandler stays null and the method
                            // returns.
                            while (!session2.fragment.streamTorrent.isValid()) {
                                synchronized (session2) {
                                    try {
                                        session2.wait(100);
                                    } catch (InterruptedException e_3) {
                                        break;
                                    }
                                }
                                if (!session2.fragment.active) {
                                    break register;
                                }
                            }
                            
                            PlayerFragment owner = session2.fragment;
                            owner.currentTorrent = owner.currentItem;
                        } else {
                            byte_vector priorities = new byte_vector();
                            
                            int fileCount = torrentInfo.num_files();
                            for (int i = 0; i < fileCount; i++) {
                                priorities.push_back((byte) 0);
                            }
 
                            priorities.set(fileIndex, (byte) 4);
                            
                            torrentParams.set_file_priorities2(priorities);
                            
                            session2.fragment.streamTorrent = new PieceScheduler(infoHash, fileIndex);
                            
                            PlayerFragment target = session2.fragment;
                            target.streamTorrent.handle = target.session.add_torrent(torrentParams, errorCode);
                            
                            while (!session2.fragment.streamTorrent.isValid()) {
                                synchronized (session2) {
                                    try {
                                        session2.wait(100);
                                    } catch (InterruptedException e_4) {
                                        break;
                                    }
                                }
                                if (!session2.fragment.active) {
                                    break register;
                                }
                            }
                            
                            PlayerFragment owner = session2.fragment;
                            owner.currentTorrent = owner.currentItem;
                            owner.streamTorrent.handle.set_sequential_start(firstPiece);
                        }
                    } else {
                        // With resume data, a single-file torrent has every have and verified bit
                        // cleared and then gets priority 4 on file 0. A multi-file torrent clears
                        // only pieces firstPiece to lastPiece and applies its priorities after the
                        // handle is valid. Only this path calls resume.
                        shash.set_ti(torrentInfo);
                        
                        shash.setSave_path(session2.fragment.settings.getCacheFolderPath());
                        error_code errorCode = new error_code();
                        
                        shash.setFlags(StreamFlags.STREAM_PRIMARY.or_(StreamFlags.STREAM_SECONDARY));
                        
                        if (origFiles.num_files() == 1) {
                            piece_index_bitfield bitfield = shash.getHave_pieces();
                            bitfield.clear_all();
                            
                            shash.setHave_pieces(bitfield);
                            shash.setVerified_pieces(bitfield);
                            
                            session2.fragment.streamTorrent = new PieceScheduler(infoHash, fileIndex);
                            
                            PlayerFragment target = session2.fragment;
                            target.streamTorrent.handle = target.session.add_torrent(shash, errorCode);
                            
                            while (!session2.fragment.streamTorrent.isValid()) {
                                synchronized (session2) {
                                    try {
                                        session2.wait(100);
                                    } catch (InterruptedException e_5) {
                                        break;
                                    }
                                }
                                if (!session2.fragment.active) {
                                    break register;
                                }
                            }
                            
                            PlayerFragment owner = session2.fragment;
                            owner.currentTorrent = owner.currentItem;
                            owner.streamTorrent.handle.file_priority2(0, 4);
                        } else {
                            int_vector priorities = new int_vector();
                            int fileCount = torrentInfo.num_files();
                            for (int i = 0; i < fileCount; i++) {
                                priorities.push_back(0);
                            }
                            priorities.set(fileIndex, 4);

                            piece_index_bitfield bitfield = shash.getHave_pieces();
                            for (int i = firstPiece; i <= lastPiece; i++) {
                                bitfield.clear_bit(i);
                            }

                            shash.setHave_pieces(bitfield);
                            shash.setVerified_pieces(bitfield);

                            session2.fragment.streamTorrent = new PieceScheduler(infoHash, fileIndex);
                            
                            PlayerFragment target = session2.fragment;
                            target.streamTorrent.handle = target.session.add_torrent(shash, errorCode);
                            
                            while (!session2.fragment.streamTorrent.isValid()) {
                                synchronized (session2) {
                                    try {
                                        session2.wait(100);
                                    } catch (InterruptedException e_6) {
                                        break;
                                    }
                                }
                                if (!session2.fragment.active) {
                                    break register;
                                }
                            }
                            
                            PlayerFragment owner = session2.fragment;
                            owner.currentTorrent = owner.currentItem;
                      
                            owner.streamTorrent.handle.prioritize_files2(priorities);
                            session2.fragment.streamTorrent.handle.set_sequential_start(firstPiece);
                        }
                        
                        session2.fragment.streamTorrent.handle.resume();
                    }
                    
                    // Reached only when the handle became valid or a wait was interrupted, since a
                    // break out of register skips the assignment to streamHandler.
                    PlayerFragment.onTorrentAdded(session2.fragment);
                    PlayerFragment started = session2.fragment;
                    started.handler.post(started.statusUpdater);

                    streamHandler = session2.fragment.streamTorrent;
                }

                torrentHandle = streamHandler;
                
                // Also returns when stop ran meanwhile and cleared singleFileMode.
                if (streamHandler == null || !singleFileMode) {
                    return;
                }
            }
        }
        
        // The local server the player reads from: 127.0.0.1 at the configured port.
        if (serverSocket == null) {
            try {
                serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                e.printStackTrace();
                // A failed bind ends the call with no worker and no acceptor started.
                return;
            }
        }

        // The worker receives the shared factory, list and locks, the download ranges and
        // fileReady; cacheTask is null unless a torrent file is streamed.
        this.worker = new CacheStreamer(params.url, params.getFilePath(), serverSocket, pieceFactory, pieceList,
                sendLock, waitLock, ranges, params.fileName,
                params.shared, singleFileMode, cacheTask, fileReady);
        
        String threadName = params.displayName;
        
        // The ConnectionAcceptor is stored as workerThread so that stop can interrupt and join it;
        // the worker then starts at maximum thread priority.
        Thread thread = new ConnectionAcceptor(this, threadName);
        thread.start();
        workerThread = thread;
        
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
    }
    
    /**
     * Tears down what startStreaming set up. Every step sits in one try block, so an exception is
     * printed and the remaining resets are skipped.
     */
    public void stop() {
        try {
            // Torrent state is reset first, and clearing singleFileMode also makes a
            // startStreaming still waiting for a handle return. Sequential start goes back to 0
            // only when firstPiece was nonzero and the handle is still valid.
            if (singleFileMode) {
                PlayerFragment.PlaylistCallback session = (PlayerFragment.PlaylistCallback) params.session;
                
                session.fragment.currentTorrent = null;
                
                singleFileMode = false;
                readyToServe = false;
                fileReady = false;
                pieceLength = 0;
            
                if (firstPiece != 0 && torrentHandle != null && torrentHandle.isValid()) {
                    torrentHandle.handle.set_sequential_start(0);
                }
                
                torrentHandle = null;
                firstPiece = 0;
                lastPiece = 0;
                pieceOffset = 0;
            }
            
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
            
            // The acceptor reference is kept after the field is cleared, so it can still be joined
            // once the socket is closed.
            Thread acceptor = workerThread;
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread = null;
            }
            
            // Download threads are passed as a copy to a TaskRunnable on a new thread, so stop
            // does not wait for them, and the shared list is emptied for the next run.
            if (!threads.isEmpty()) {
                ArrayList<Thread> threads = new ArrayList<Thread>(this.threads);
                new Thread(new TaskRunnable(threads)).start();
                this.threads.clear();
                this.threads.trimToSize();
            }
            
            // Closing the socket makes an accept() blocked in the acceptor throw, which lets the
            // join below finish.
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
            // The port stays bound until the acceptor has left accept(), so the next startStreaming
            // could not bind it again.
            if (acceptor != null) {
                acceptor.join(1000);
            }
            
            progress = 0;
            
            // pieceList is reset field by field to its starting values instead of being replaced,
            // and currentIndex goes back to -1.
            pieceList.clear();
            pieceList.trimToSize();
            pieceList.buffered = false;
            pieceList.complete = false;
            pieceList.currentIndex = -1;
            pieceList.speed = 0;
            pieceList.totalSize = 0;
            pieceList.readAheadBytes = 0;
            pieceList.paused = false;
            pieceList.deadlineSource = null;
            pieceList.pieceOffset = 0;
            pieceList.pieceRequested = null;
            pieceList.sourceHolder = null;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
