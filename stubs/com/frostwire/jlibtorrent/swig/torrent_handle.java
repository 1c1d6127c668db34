// Stand-in for jlibtorrent's swig torrent_handle: one torrent of the session; its pieces come from hash checks of the data at its save path.
package com.frostwire.jlibtorrent.swig;

import com.frostwire.jlibtorrent.TorrentFlags;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class torrent_handle {
    // torrent_status states, numbered as TorrentStatus.State
    static final int CHECKING_FILES = 1;
    static final int DOWNLOADING_METADATA = 2;
    static final int DOWNLOADING = 3;
    static final int FINISHED = 4;
    static final int SEEDING = 5;

    final session_handle ses;
    private boolean valid;
    torrent_info ti;
    private final sha1_hash hash;
    private final String name;
    final String savePath;
    private torrent_flags_t flags;
    private final ArrayList<Integer> priorities = new ArrayList<>();
    private final ArrayList<announce_entry> trackers = new ArrayList<>();
    final BitSet have = new BitSet();
    int state;
    private final TreeMap<Integer, Integer> deadlines = new TreeMap<>();
    private int sequentialStart;
    private int downloadLimit;

    /** An invalid handle, as find_torrent gives for a torrent the session does not hold. */
    torrent_handle() {
        ses = null;
        hash = new sha1_hash(new byte[20]);
        name = "";
        savePath = "";
    }

    torrent_handle(session_handle ses, add_torrent_params p) {
        this.ses = ses;
        valid = true;
        ti = p.ti;
        hash = p.getInfo_hash();
        name = ti != null ? ti.name() : p.name;
        savePath = p.save_path;
        // an auto-managed torrent is started by the session's queue
        flags = p.flags.and_(TorrentFlags.AUTO_MANAGED).nonZero() ? p.flags.without(TorrentFlags.PAUSED) : p.flags;
        int files = ti != null ? ti.num_files() : 0;
        for (int i = 0; i < files; i++) {
            priorities.add(i < p.file_priorities.size() ? p.file_priorities.get(i) : 4);
        }
        trackers.addAll(p.trackers);
    }

    public synchronized boolean is_valid() {
        return valid;
    }

    public sha1_hash info_hash() {
        return hash;
    }

    public synchronized torrent_info torrent_file_ptr() {
        check_valid();
        return ti;
    }

    public synchronized torrent_status status() {
        check_valid();
        torrent_status s = new torrent_status();
        s.flags = flags;
        s.has_metadata = ti != null;
        s.info_hash = hash;
        s.name = name;
        s.save_path = savePath;
        long size = 0;
        if (ti != null) {
            long[] progress = progress();
            file_storage fs = ti.files();
            for (int i = 0; i < fs.num_files(); i++) {
                if (fs.pad(i)) {
                    continue;
                }
                size += fs.file_size(i);
                s.total_done += progress[i];
                if (priorities.get(i) > 0) {
                    s.total_wanted += fs.file_size(i);
                    s.total_wanted_done += progress[i];
                }
            }
        }
        s.progress_ppm = size > 0 ? (int) (s.total_done * 1000000L / size) : (ti != null ? 1000000 : 0);
        s.is_finished = state == FINISHED || state == SEEDING;
        return s;
    }

    public synchronized int_vector get_file_priorities2() {
        check_valid();
        int_vector v = new int_vector();
        v.items.addAll(priorities);
        return v;
    }

    public void prioritize_files2(int_vector files) {
        synchronized (this) {
            check_valid();
            for (int i = 0; i < priorities.size() && i < files.size(); i++) {
                priorities.set(i, Math.max(0, Math.min(7, files.get(i))));
            }
        }
        ses.update_state(this);
    }

    public void file_priority2(int index, int priority) {
        synchronized (this) {
            check_valid();
            priorities.set(index, Math.max(0, Math.min(7, priority)));
        }
        ses.update_state(this);
    }

    /** Bytes of each file that lie in pieces the torrent has. */
    public synchronized void file_progress(int64_vector progress) {
        check_valid();
        progress.items.clear();
        for (long p : progress()) {
            progress.items.add(p);
        }
    }

    /** Renames the file, moving its data at the save path when it is there. */
    public synchronized void rename_file(int index, String new_name) {
        // Unlike libtorrent, which renames on its disk thread and then posts file_renamed_alert or
        // file_rename_failed_alert, this stub renames at once and posts no alert. If the move
        // fails, the method just returns and the old name stays.
        check_valid();
        if (ti == null) {
            return;
        }
        File from = new File(savePath, ti.files().file_path(index));
        File to = new File(savePath, new_name);
        if (from.isFile() && !from.equals(to)) {
            try {
                File parent = to.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return;
            }
        }
        ti.rename_file(index, new_name);
    }

    public synchronized boolean have_piece(int piece) {
        check_valid();
        return have.get(piece);
    }

    /**
     * This stub only records the deadline, and nothing here reads it. libtorrent also requests the
     * piece urgently so that it arrives in time.
     */
    public synchronized void set_piece_deadline(int index, int deadline) {
        check_valid();
        deadlines.put(index, deadline);
    }

    public synchronized void clear_piece_deadlines() {
        check_valid();
        deadlines.clear();
    }

    /** The piece sequential download starts at (no peer serves pieces here, so it only is kept). */
    public synchronized void set_sequential_start(int piece) {
        check_valid();
        sequentialStart = piece;
    }

    /**
     * This stub only keeps the limit, since it moves no data. libtorrent throttles the torrent's
     * download rate to this limit.
     */
    public synchronized void set_download_limit(int limit) {
        check_valid();
        downloadLimit = limit;
    }

    public synchronized void set_flags(torrent_flags_t f) {
        check_valid();
        flags = flags.or_(f);
    }

    public synchronized void unset_flags(torrent_flags_t f) {
        check_valid();
        flags = flags.without(f);
    }

    /**
     * This stub only clears the flag. libtorrent also reconnects peers and posts a
     * torrent_resumed_alert.
     */
    public void resume() {
        unset_flags(TorrentFlags.PAUSED);
    }

    /**
     * This stub only sets the flag. libtorrent also disconnects peers and posts a
     * torrent_paused_alert.
     */
    public void pause() {
        set_flags(TorrentFlags.PAUSED);
    }

    /** Hashes the data at the save path again. */
    public void force_recheck() {
        synchronized (this) {
            check_valid();
        }
        ses.check(this);
    }

    public synchronized announce_entry_vector trackers() {
        check_valid();
        announce_entry_vector v = ti != null ? ti.trackers() : new announce_entry_vector();
        for (announce_entry e : trackers) {
            boolean known = false;
            for (announce_entry k : v.items) {
                known |= k.url.equals(e.url);
            }
            if (!known) {
                v.items.add(e);
            }
        }
        return v;
    }

    /** Resume data: info hash, name, save path, the pieces we have, file priorities, flags and trackers. */
    public synchronized entry write_resume_data() {
        check_valid();
        Map<String, Object> d = entry.dict();
        d.put("file-format", "libtorrent resume file");
        d.put("file-version", 1L);
        d.put("info-hash", hash.bytes.clone());
        d.put("name", name);
        d.put("save_path", savePath);
        if (ti != null) {
            byte[] pieces = new byte[ti.num_pieces()];
            for (int i = 0; i < pieces.length; i++) {
                pieces[i] = (byte) (have.get(i) ? 1 : 0);
            }
            d.put("pieces", pieces);
        }
        List<Object> prio = new ArrayList<>();
        for (int p : priorities) {
            prio.add((long) p);
        }
        d.put("file_priority", prio);
        d.put("seed_mode", flag(TorrentFlags.SEED_MODE));
        d.put("upload_mode", flag(TorrentFlags.UPLOAD_MODE));
        d.put("auto_managed", flag(TorrentFlags.AUTO_MANAGED));
        d.put("paused", flag(TorrentFlags.PAUSED));
        List<Object> tiers = new ArrayList<>();
        for (announce_entry e : trackers().items) {
            while (tiers.size() <= e.tier) {
                tiers.add(new ArrayList<>());
            }
            @SuppressWarnings("unchecked")
            List<Object> tier = (List<Object>) tiers.get(e.tier);
            tier.add(e.url);
        }
        d.put("trackers", tiers);
        return new entry(d);
    }

    private long flag(torrent_flags_t f) {
        return flags.and_(f).nonZero() ? 1L : 0L;
    }

    synchronized torrent_flags_t flags() {
        return flags;
    }

    private void check_valid() {
        if (!valid) {
            throw new IllegalStateException("invalid torrent handle used");
        }
    }

    synchronized void invalidate() {
        valid = false;
    }

    private long[] progress() {
        if (ti == null) {
            return new long[0];
        }
        file_storage fs = ti.files();
        long[] result = new long[fs.num_files()];
        long pl = fs.piece_length();
        for (int i = 0; i < result.length; i++) {
            long start = fs.file_offset(i);
            long end = start + fs.file_size(i);
            for (long piece = start / pl; piece * pl < end; piece++) {
                if (have.get((int) piece)) {
                    result[i] += Math.min(end, (piece + 1) * pl) - Math.max(start, piece * pl);
                }
            }
        }
        return result;
    }

    /** Whether every piece of the file lies among the pieces we have. */
    synchronized boolean file_complete(int index) {
        long[] progress = progress();
        return progress[index] == ti.files().file_size(index);
    }

    /** The state that the pieces we have and the wanted files give. */
    synchronized int computed_state() {
        if (ti == null) {
            return DOWNLOADING_METADATA;
        }
        if (have.cardinality() == ti.num_pieces()) {
            return SEEDING;
        }
        long[] progress = progress();
        file_storage fs = ti.files();
        for (int i = 0; i < progress.length; i++) {
            if (!fs.pad(i) && priorities.get(i) > 0 && progress[i] < fs.file_size(i)) {
                return DOWNLOADING;
            }
        }
        return FINISHED;
    }
}
