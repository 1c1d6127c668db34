// Stand-in for jlibtorrent's swig create_torrent: builds a .torrent from a file_storage (pad files, piece hashes, trackers, seeds).
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class create_torrent {
    public static final create_flags_t optimize_alignment = new create_flags_t(1);
    public static final create_flags_t mutable_torrent_support = new create_flags_t(2);

    private final file_storage files;
    // decided before padding, as libtorrent does: a lone file stays a single-file torrent after its tail pad
    private final boolean multifile;
    private final byte[] hashes;
    private String comment = "";
    private String creator = "";
    private boolean priv;
    private final ArrayList<announce_entry> trackers = new ArrayList<>();
    private final ArrayList<String> urlSeeds = new ArrayList<>();
    private final ArrayList<String> collections = new ArrayList<>();
    private final ArrayList<sha1_hash> similar = new ArrayList<>();
    // the info dictionary of the torrent this one was made from, written again as it was while nothing in it changes
    private byte[] originalInfo;

    /**
     * Works on fs itself (as libtorrent does): piece_size 0 picks one, and with a pad_file_limit of
     * 0 or more every file is padded to a piece boundary (mutable_torrent_support pads the last too, even a
     * lone file: the last piece hash then covers its tail and the pad's zeros, as with libtorrent).
     */
    public create_torrent(file_storage fs, int piece_size, int pad_file_limit, create_flags_t flags, int alignment) {
        files = fs;
        multifile = !fs.single_file();
        files.pieceLength = piece_size > 0 ? piece_size : auto_piece_size(fs.total_size());
        if (pad_file_limit >= 0 && (flags.bits & (optimize_alignment.bits | mutable_torrent_support.bits)) != 0) {
            files.pad_to_pieces((flags.bits & mutable_torrent_support.bits) != 0);
        }
        hashes = new byte[files.num_pieces() * 20];
    }

    public create_torrent(torrent_info ti) {
        files = ti.orig_files();
        multifile = !files.single_file();
        hashes = ti.pieces.clone();
        comment = ti.comment;
        creator = ti.creator;
        priv = ti.priv;
        trackers.addAll(ti.trackers);
        urlSeeds.addAll(ti.webSeeds);
        collections.addAll(ti.collections);
        similar.addAll(ti.similar);
        originalInfo = ti.infoBytes;
    }

    public int num_pieces() {
        return files.num_pieces();
    }

    public void set_hash(int index, sha1_hash h) {
        System.arraycopy(h.bytes, 0, hashes, index * 20, 20);
        originalInfo = null;
    }

    public void set_comment(String s) {
        comment = s;
    }

    public void set_creator(String s) {
        creator = s;
    }

    public void set_priv(boolean p) {
        if (p != priv) {
            originalInfo = null;
        }
        priv = p;
    }

    public void add_tracker(String url, int tier) {
        trackers.add(new announce_entry(url, tier));
    }

    public void add_url_seed(String url) {
        urlSeeds.add(url);
    }

    public void add_collection(String c) {
        collections.add(c);
        originalInfo = null;
    }

    public void add_similar_torrent(sha1_hash ih) {
        similar.add(ih);
        originalInfo = null;
    }

    @SuppressWarnings("unchecked")
    public entry generate() {
        if (files.num_files() == 0) {
            throw new IllegalStateException("no files in torrent");
        }
        Map<String, Object> root = entry.dict();
        root.put("info", originalInfo != null ? new entry.Raw(originalInfo) : info());
        if (!trackers.isEmpty()) {
            root.put("announce", trackers.get(0).url);
            List<Object> tiers = new ArrayList<>();
            int tier = Integer.MIN_VALUE;
            for (announce_entry e : sorted()) {
                if (e.tier != tier) {
                    tiers.add(new ArrayList<>());
                    tier = e.tier;
                }
                ((List<Object>) tiers.get(tiers.size() - 1)).add(e.url);
            }
            root.put("announce-list", tiers);
        }
        if (!comment.isEmpty()) {
            root.put("comment", comment);
        }
        if (!creator.isEmpty()) {
            root.put(entry.key("created by"), creator);
        }
        if (!urlSeeds.isEmpty()) {
            root.put("url-list", new ArrayList<Object>(urlSeeds));
        }
        return new entry(root);
    }

    private List<announce_entry> sorted() {
        List<announce_entry> list = new ArrayList<>(trackers);
        list.sort((a, b) -> Integer.compare(a.tier, b.tier));
        return list;
    }

    private Map<String, Object> info() {
        Map<String, Object> info = entry.dict();
        String name = files.name();
        info.put("name", name);
        info.put(entry.key("piece length"), (long) files.pieceLength);
        info.put("pieces", hashes.clone());
        if (!multifile) {
            info.put("length", files.file_size(0));
        } else {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < files.num_files(); i++) {
                Map<String, Object> f = entry.dict();
                f.put("length", files.file_size(i));
                List<Object> path = new ArrayList<>();
                String p = files.file_path(i);
                if (p.startsWith(name + "/")) {
                    p = p.substring(name.length() + 1);
                }
                for (String part : p.split("/")) {
                    path.add(part);
                }
                f.put("path", path);
                if (files.pad(i)) {
                    f.put("attr", "p");
                }
                list.add(f);
            }
            info.put("files", list);
        }
        if (priv) {
            info.put("private", 1L);
        }
        if (!similar.isEmpty()) {
            List<Object> list = new ArrayList<>();
            for (sha1_hash h : similar) {
                list.add(h.bytes.clone());
            }
            info.put("similar", list);
        }
        if (!collections.isEmpty()) {
            info.put("collections", new ArrayList<Object>(collections));
        }
        return info;
    }

    /** Piece length for a piece size of 0: the smallest power of two from 16 KiB that keeps the torrent within about 1500 pieces. */
    private static int auto_piece_size(long total) {
        int size = 16 * 1024;
        while (size < 16 * 1024 * 1024 && total / size > 1500) {
            size *= 2;
        }
        return size;
    }

    byte[] hashes() {
        return hashes;
    }

    file_storage files() {
        return files;
    }
}
