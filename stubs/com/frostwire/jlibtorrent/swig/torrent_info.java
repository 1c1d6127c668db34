// Stand-in for jlibtorrent's swig torrent_info: a parsed .torrent (info hash = SHA-1 of the bencoded info dict, files, pieces, trackers, web seeds).
package com.frostwire.jlibtorrent.swig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class torrent_info {
    private boolean valid;
    sha1_hash infoHash = new sha1_hash(new byte[20]);
    byte[] infoBytes;
    byte[] pieces = new byte[0];
    file_storage orig = new file_storage();
    private file_storage files = orig;
    String comment = "";
    String creator = "";
    boolean priv;
    final ArrayList<announce_entry> trackers = new ArrayList<>();
    final ArrayList<String> webSeeds = new ArrayList<>();
    final ArrayList<String> collections = new ArrayList<>();
    final ArrayList<sha1_hash> similar = new ArrayList<>();

    public torrent_info(String filename, error_code ec) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(filename));
        } catch (IOException | RuntimeException e) {
            ec.set(error_code.FILE, "can't read " + filename + ": " + e);
            return;
        }
        bdecode_node node = new bdecode_node();
        if (bdecode_node.bdecode(byte_vector.of(data), node, ec) == 0) {
            load(node, ec);
        }
    }

    public torrent_info(bdecode_node node, error_code ec) {
        load(node, ec);
    }

    public boolean is_valid() {
        return valid;
    }

    public sha1_hash info_hash() {
        return infoHash;
    }

    public file_storage files() {
        return files;
    }

    public file_storage orig_files() {
        return orig;
    }

    public int num_files() {
        return orig.num_files();
    }

    public int piece_length() {
        return orig.piece_length();
    }

    public int num_pieces() {
        return pieces.length / 20;
    }

    public long total_size() {
        return orig.total_size();
    }

    public String name() {
        return orig.name();
    }

    public String comment() {
        return comment;
    }

    public String creator() {
        return creator;
    }

    public boolean priv() {
        return priv;
    }

    public sha1_hash hash_for_piece(int index) {
        if (index < 0 || index >= num_pieces()) {
            throw new IndexOutOfBoundsException("piece " + index + " of " + num_pieces());
        }
        return new sha1_hash(Arrays.copyOfRange(pieces, index * 20, index * 20 + 20));
    }

    public announce_entry_vector trackers() {
        announce_entry_vector v = new announce_entry_vector();
        v.items.addAll(trackers);
        return v;
    }

    public web_seed_entry_vector web_seeds() {
        web_seed_entry_vector v = new web_seed_entry_vector();
        for (String url : webSeeds) {
            v.items.add(new web_seed_entry(url));
        }
        return v;
    }

    public string_vector collections() {
        string_vector v = new string_vector();
        v.items.addAll(collections);
        return v;
    }

    public sha1_hash_vector similar_torrents() {
        sha1_hash_vector v = new sha1_hash_vector();
        v.items.addAll(similar);
        return v;
    }

    public void add_tracker(String url, int tier) {
        for (announce_entry e : trackers) {
            if (e.url.equals(url)) {
                return;
            }
        }
        int at = trackers.size();
        while (at > 0 && trackers.get(at - 1).tier > tier) {
            at--;
        }
        trackers.add(at, new announce_entry(url, tier));
    }

    /** Renames a file in files(); orig_files() keeps the name the .torrent gives. */
    public void rename_file(int index, String new_filename) {
        if (files == orig) {
            files = orig.copy();
        }
        files.rename(index, new_filename);
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load(bdecode_node node, error_code ec) {
        try {
            if (!(node.root instanceof Map)) {
                throw new IllegalArgumentException("torrent file is not a dictionary");
            }
            Map<String, Object> root = (Map<String, Object>) node.root;
            Object info = root.get("info");
            if (!(info instanceof Map) || node.spans.get(info) == null) {
                throw new IllegalArgumentException("missing or invalid 'info' section in torrent file");
            }
            int[] span = node.spans.get(info);
            byte[] raw = Arrays.copyOfRange(node.source, span[0], span[1]);
            parseInfo((Map<String, Object>) info);
            infoBytes = raw;
            infoHash = new sha1_hash(sha1(raw));

            List<Object> tiers = list(root.get("announce-list"));
            for (int tier = 0; tier < tiers.size(); tier++) {
                for (Object url : list(tiers.get(tier))) {
                    if (url instanceof byte[]) {
                        add_tracker(text(url).trim(), tier);
                    }
                }
            }
            if (trackers.isEmpty() && root.get("announce") instanceof byte[]) {
                add_tracker(text(root.get("announce")).trim(), 0);
            }
            Object urlList = root.get("url-list");
            for (Object url : urlList instanceof byte[] ? List.of(urlList) : list(urlList)) {
                if (url instanceof byte[] && ((byte[]) url).length > 0) {
                    webSeeds.add(text(url));
                }
            }
            comment = text(root.containsKey("comment.utf-8") ? root.get("comment.utf-8") : root.get("comment"));
            creator = text(root.get("created by"));
            valid = true;
            ec.clear();
        } catch (IllegalArgumentException e) {
            valid = false;
            ec.set(error_code.INVALID_TORRENT, e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void parseInfo(Map<String, Object> info) {
        Object nameValue = info.containsKey("name.utf-8") ? info.get("name.utf-8") : info.get("name");
        String name = clean(text(nameValue));
        if (name.isEmpty()) {
            throw new IllegalArgumentException("missing name in torrent file");
        }
        Object pl = info.get("piece length");
        if (!(pl instanceof Long) || (Long) pl <= 0 || (Long) pl > (1 << 30)) {
            throw new IllegalArgumentException("invalid piece length in torrent file");
        }
        file_storage fs = new file_storage();
        fs.pieceLength = (int) (long) (Long) pl;
        if (info.get("files") != null) {
            List<Object> list = list(info.get("files"));
            if (list.isEmpty()) {
                throw new IllegalArgumentException("torrent file has no files");
            }
            for (Object o : list) {
                if (!(o instanceof Map)) {
                    throw new IllegalArgumentException("invalid file entry in torrent file");
                }
                Map<String, Object> f = (Map<String, Object>) o;
                long length = length(f.get("length"));
                StringBuilder path = new StringBuilder(name);
                Object parts = f.containsKey("path.utf-8") ? f.get("path.utf-8") : f.get("path");
                int kept = 0;
                for (Object part : list(parts)) {
                    String p = clean(text(part));
                    if (!p.isEmpty()) {
                        path.append('/').append(p);
                        kept++;
                    }
                }
                if (kept == 0) {
                    throw new IllegalArgumentException("invalid path in torrent file");
                }
                fs.add(path.toString(), length, text(f.get("attr")).indexOf('p') >= 0);
            }
        } else {
            fs.add(name, length(info.get("length")), false);
        }
        Object p = info.get("pieces");
        if (!(p instanceof byte[]) || ((byte[]) p).length % 20 != 0 || ((byte[]) p).length / 20 != fs.num_pieces()) {
            throw new IllegalArgumentException("invalid pieces in torrent file");
        }
        pieces = (byte[]) p;
        orig = fs;
        files = fs;
        priv = Long.valueOf(1).equals(info.get("private"));
        for (Object s : list(info.get("similar"))) {
            if (s instanceof byte[] && ((byte[]) s).length == 20) {
                similar.add(new sha1_hash((byte[]) s));
            }
        }
        for (Object c : list(info.get("collections"))) {
            if (c instanceof byte[]) {
                collections.add(text(c));
            }
        }
    }

    private static long length(Object o) {
        if (!(o instanceof Long) || (Long) o < 0) {
            throw new IllegalArgumentException("invalid file length in torrent file");
        }
        return (Long) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String text(Object o) {
        return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : "";
    }

    /** A path element from a .torrent, kept from leaving the save path. */
    private static String clean(String part) {
        String p = part.replace('/', '_').replace('\\', '_');
        return p.equals(".") || p.equals("..") ? "" : p;
    }
}
