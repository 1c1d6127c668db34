// Stand-in for jlibtorrent's swig session_handle: holds torrents, hash-checks their data at the save path, queues alerts, and keeps DHT items in its own store (it reaches no peers).
package com.frostwire.jlibtorrent.swig;

import com.frostwire.jlibtorrent.TorrentFlags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class session_handle {
    private final LinkedHashMap<sha1_hash, torrent_handle> torrents = new LinkedHashMap<>();
    private final ArrayDeque<alert> alerts = new ArrayDeque<>();
    // mutable DHT items by public key and salt: {seq, bencoded value, signature}
    private final HashMap<String, Object[]> dht = new HashMap<>();
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "session");
        t.setDaemon(true);
        return t;
    });

    session_handle() {
    }

    /**
     * Adds the torrent (an existing one with the same info hash is given back) and checks its data before it
     * returns (this stand-in's disk work is done at once; its alerts are queued as usual).
     */
    public torrent_handle add_torrent(add_torrent_params params, error_code ec) {
        if (params.ti != null && !params.ti.is_valid()) {
            ec.set(error_code.SESSION, "invalid torrent");
            return new torrent_handle();
        }
        sha1_hash hash = params.getInfo_hash();
        if (params.ti == null && Arrays.equals(hash.bytes, new byte[20])) {
            ec.set(error_code.SESSION, "missing info-hash");
            return new torrent_handle();
        }
        torrent_handle h;
        synchronized (torrents) {
            h = torrents.get(hash);
            if (h != null) {
                ec.clear();
                return h;
            }
            h = new torrent_handle(this, params);
            torrents.put(hash, h);
        }
        ec.clear();
        if (params.ti == null) {
            update_state(h);
        } else {
            run_check(h);
        }
        return h;
    }

    public void remove_torrent(torrent_handle h) {
        synchronized (torrents) {
            if (torrents.get(h.info_hash()) == h) {
                torrents.remove(h.info_hash());
            }
        }
        h.invalidate();
    }

    public torrent_handle find_torrent(sha1_hash info_hash) {
        synchronized (torrents) {
            torrent_handle h = torrents.get(info_hash);
            return h != null ? h : new torrent_handle();
        }
    }

    public torrent_handle_vector get_torrents() {
        torrent_handle_vector v = new torrent_handle_vector();
        synchronized (torrents) {
            v.items.addAll(torrents.values());
        }
        return v;
    }

    /** Waits up to max_duration ms for an alert and gives the first one queued (it stays queued), or null. */
    public alert wait_for_alert_ms(long max_duration) {
        boolean interrupted = false;
        try {
            synchronized (alerts) {
                long end = System.currentTimeMillis() + max_duration;
                while (alerts.isEmpty()) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return null;
                    }
                    try {
                        alerts.wait(left);
                    } catch (InterruptedException e) {
                        // like the native wait, an interrupt does not end it
                        interrupted = true;
                    }
                }
                return alerts.peekFirst();
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Moves every queued alert into the vector. */
    public void pop_alerts(alert_ptr_vector alerts) {
        synchronized (this.alerts) {
            alerts.items.clear();
            alerts.items.addAll(this.alerts);
            this.alerts.clear();
        }
    }

    /** Stores a mutable item signed with the secret key; a dht_put_alert tells whether it was stored. */
    public void dht_put_item(byte_vector key, byte_vector sk, entry data, byte_vector salt) {
        byte[] k = key.bytes();
        byte[] s = sk.bytes();
        byte[] sl = salt.bytes();
        worker.execute(() -> {
            int stored = 0;
            try {
                byte[] seed = Arrays.copyOf(s, 32);
                if (k.length == 32 && s.length == 64 && Arrays.equals(libtorrent.public_key(seed), k)) {
                    byte[] value = entry.encode(data.value);
                    synchronized (dht) {
                        Object[] old = dht.get(dht_id(k, sl));
                        long seq = old == null ? 1 : (Long) old[0] + 1;
                        byte[] sig = libtorrent.ed25519_sign(signed_part(sl, seq, value), seed);
                        dht.put(dht_id(k, sl), new Object[]{seq, value, sig});
                    }
                    stored = 1;
                }
            } catch (Exception e) {
                stored = 0;
            }
            post(new dht_put_alert(stored));
        });
    }

    /** Looks the mutable item up; a dht_mutable_item_alert gives it (seq 0 and no value when none is stored). */
    public void dht_get_item(byte_vector key, byte_vector salt) {
        byte[] k = key.bytes();
        byte[] sl = salt.bytes();
        worker.execute(() -> {
            Object[] item;
            synchronized (dht) {
                item = dht.get(dht_id(k, sl));
            }
            if (item != null && libtorrent.ed25519_verify((byte[]) item[2], signed_part(sl, (Long) item[0], (byte[]) item[1]), k)) {
                bdecode_node node = new bdecode_node();
                bdecode_node.bdecode(byte_vector.of((byte[]) item[1]), node, new error_code());
                post(new dht_mutable_item_alert((Long) item[0], new entry(node.root), true));
            } else {
                post(new dht_mutable_item_alert(0, new entry(null), true));
            }
        });
    }

    void post(alert a) {
        synchronized (alerts) {
            alerts.add(a);
            alerts.notifyAll();
        }
    }

    void check(torrent_handle h) {
        worker.execute(() -> run_check(h));
    }

    /** Hashes each piece from the files at the save path and tells what it found through alerts. */
    private void run_check(torrent_handle h) {
        torrent_info ti;
        String base;
        int prev;
        synchronized (h) {
            if (!h.is_valid() || h.ti == null) {
                return;
            }
            ti = h.ti;
            base = h.savePath;
            prev = h.state;
            h.state = torrent_handle.CHECKING_FILES;
            h.have.clear();
        }
        if (prev != torrent_handle.CHECKING_FILES) {
            post(new state_changed_alert(h, prev, torrent_handle.CHECKING_FILES));
        }
        file_storage fs = ti.files();
        for (int piece = 0; piece < ti.num_pieces(); piece++) {
            byte[] digest;
            try {
                digest = libtorrent.hash_piece(fs, base, piece, false);
            } catch (IOException e) {
                digest = null;
            }
            if (digest != null && Arrays.equals(digest, ti.hash_for_piece(piece).bytes)) {
                synchronized (h) {
                    h.have.set(piece);
                }
                post(new piece_finished_alert(h, piece));
            }
        }
        for (int i = 0; i < fs.num_files(); i++) {
            if (!fs.pad(i) && fs.file_size(i) > 0 && h.file_complete(i)) {
                post(new file_completed_alert(h, i));
            }
        }
        synchronized (h) {
            if (!h.is_valid()) {
                return;
            }
            // a seed whose data does not check leaves seed mode
            if (h.have.cardinality() < ti.num_pieces() && h.flags().and_(TorrentFlags.SEED_MODE).nonZero()) {
                h.unset_flags(TorrentFlags.SEED_MODE);
            }
        }
        post(new torrent_checked_alert(h));
        move_state(h, true);
    }

    /** Moves the torrent to the state its pieces and wanted files give, with state_changed and torrent_finished alerts. */
    void update_state(torrent_handle h) {
        move_state(h, false);
    }

    private void move_state(torrent_handle h, boolean checked) {
        int prev;
        int next;
        synchronized (h) {
            // while a check runs, the check moves the state when it ends
            if (!h.is_valid() || (h.state == torrent_handle.CHECKING_FILES && !checked)) {
                return;
            }
            prev = h.state;
            next = h.computed_state();
            h.state = next;
        }
        if (prev != next) {
            post(new state_changed_alert(h, prev, next));
        }
        boolean done = next == torrent_handle.FINISHED || next == torrent_handle.SEEDING;
        boolean wasDone = prev == torrent_handle.FINISHED || prev == torrent_handle.SEEDING;
        if (done && !wasDone) {
            post(new torrent_finished_alert(h));
        }
    }

    private static String dht_id(byte[] key, byte[] salt) {
        return Arrays.toString(key) + Arrays.toString(salt);
    }

    /** The bytes a mutable DHT item's signature covers (BEP 44). */
    private static byte[] signed_part(byte[] salt, long seq, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (salt.length > 0) {
            out.writeBytes(("4:salt" + salt.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(salt);
        }
        out.writeBytes(("3:seqi" + seq + "e1:v").getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(value);
        return out.toByteArray();
    }
}
