// Stand-in for jlibtorrent's swig add_torrent_params: what session_handle.add_torrent takes, from scratch, from a magnet link or from resume data.
package com.frostwire.jlibtorrent.swig;

import com.frostwire.jlibtorrent.TorrentFlags;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class add_torrent_params {
    torrent_info ti;
    String save_path = "";
    String name = "";
    sha1_hash info_hash = new sha1_hash(new byte[20]);
    /**
     * Only auto-managed and paused are set by default here; libtorrent's default flags also
     * include others, such as apply_ip_filter.
     */
    torrent_flags_t flags = TorrentFlags.AUTO_MANAGED.or_(TorrentFlags.PAUSED);
    piece_index_bitfield have_pieces = new piece_index_bitfield();
    piece_index_bitfield verified_pieces = new piece_index_bitfield();
    final ArrayList<Integer> file_priorities = new ArrayList<>();
    final ArrayList<announce_entry> trackers = new ArrayList<>();

    private add_torrent_params() {
    }

    public static add_torrent_params create_instance() {
        return new add_torrent_params();
    }

    public void set_ti(torrent_info ti) {
        this.ti = ti;
    }

    public void setSave_path(String path) {
        save_path = path;
    }

    public torrent_flags_t getFlags() {
        return flags;
    }

    public void setFlags(torrent_flags_t flags) {
        this.flags = flags;
    }

    public sha1_hash getInfo_hash() {
        // With a valid torrent_info set, this gives that torrent's hash instead of the field; in
        // libtorrent, info_hash is a plain field that ti does not fill.
        return ti != null && ti.is_valid() ? ti.info_hash() : info_hash;
    }

    public void set_file_priorities2(byte_vector priorities) {
        file_priorities.clear();
        for (int i = 0; i < priorities.size(); i++) {
            file_priorities.add((int) priorities.get(i));
        }
    }

    public piece_index_bitfield getHave_pieces() {
        return have_pieces;
    }

    public void setHave_pieces(piece_index_bitfield bits) {
        have_pieces = bits;
    }

    public void setVerified_pieces(piece_index_bitfield bits) {
        verified_pieces = bits;
    }

    public void set_trackers(string_vector urls) {
        trackers.clear();
        for (String url : urls.items) {
            trackers.add(new announce_entry(url, 0));
        }
    }

    /** Reads what torrent_handle.write_resume_data wrote. */
    @SuppressWarnings("unchecked")
    public static add_torrent_params read_resume_data(byte_vector buffer, error_code ec) {
        add_torrent_params p = new add_torrent_params();
        bdecode_node node = new bdecode_node();
        if (bdecode_node.bdecode(buffer, node, ec) != 0) {
            return p;
        }
        Object root = node.root;
        if (!(root instanceof Map) || !(((Map<String, Object>) root).get("info-hash") instanceof byte[])
                || ((byte[]) ((Map<String, Object>) root).get("info-hash")).length != 20) {
            ec.set(error_code.RESUME, "invalid resume data: missing info-hash");
            return p;
        }
        Map<String, Object> d = (Map<String, Object>) root;
        p.info_hash = new sha1_hash((byte[]) d.get("info-hash"));
        p.name = text(d.get("name"));
        p.save_path = text(d.get("save_path"));
        if (d.get("pieces") instanceof byte[]) {
            byte[] pieces = (byte[]) d.get("pieces");
            for (int i = 0; i < pieces.length; i++) {
                // Only bit 0 of each byte is read, into have_pieces; libtorrent also reads bit 1
                // as a verified piece, which stays unset here.
                if ((pieces[i] & 1) != 0) {
                    p.have_pieces.bits.set(i);
                }
            }
        }
        if (d.get("file_priority") instanceof List) {
            for (Object o : (List<Object>) d.get("file_priority")) {
                p.file_priorities.add(o instanceof Long ? (int) (long) (Long) o : 4);
            }
        }
        // Only these four flags are read, starting from none, and each is set only when its key
        // holds the integer 1; libtorrent's resume data carries more, such as share_mode and
        // sequential_download.
        long f = 0;
        f = flag(d, "seed_mode", TorrentFlags.SEED_MODE, f);
        f = flag(d, "upload_mode", TorrentFlags.UPLOAD_MODE, f);
        f = flag(d, "auto_managed", TorrentFlags.AUTO_MANAGED, f);
        f = flag(d, "paused", TorrentFlags.PAUSED, f);
        p.flags = torrent_flags_t.from_int(f);
        if (d.get("trackers") instanceof List) {
            List<Object> tiers = (List<Object>) d.get("trackers");
            for (int tier = 0; tier < tiers.size(); tier++) {
                if (tiers.get(tier) instanceof List) {
                    for (Object url : (List<Object>) tiers.get(tier)) {
                        p.trackers.add(new announce_entry(text(url), tier));
                    }
                }
            }
        }
        ec.clear();
        return p;
    }

    /** Reads a magnet link: xt=urn:btih: (40 hex or 32 base32 characters), dn and tr. */
    public static add_torrent_params parse_magnet_uri(String uri, error_code ec) {
        add_torrent_params p = new add_torrent_params();
        if (uri == null || !uri.startsWith("magnet:?")) {
            ec.set(error_code.MAGNET, "invalid magnet link: " + uri);
            return p;
        }
        boolean found = false;
        // Keys other than xt, dn and tr are skipped here, including ws and x.pe, which libtorrent
        // reads as web seeds and peers.
        for (String part : uri.substring(8).split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq);
            String value = decode(part.substring(eq + 1));
            if (key.equals("xt") && value.toLowerCase(Locale.ROOT).startsWith("urn:btih:")) {
                byte[] hash = info_hash(value.substring(9));
                if (hash != null) {
                    p.info_hash = new sha1_hash(hash);
                    found = true;
                }
            } else if (key.equals("dn")) {
                p.name = value;
            } else if (key.equals("tr") && !value.isEmpty()) {
                p.trackers.add(new announce_entry(value, p.trackers.size()));
            }
        }
        if (!found) {
            ec.set(error_code.MAGNET, "missing or invalid info-hash in magnet link");
            return p;
        }
        ec.clear();
        return p;
    }

    private static byte[] info_hash(String s) {
        if (s.length() == 40) {
            byte[] b = new byte[20];
            for (int i = 0; i < 20; i++) {
                int hi = Character.digit(s.charAt(2 * i), 16);
                int lo = Character.digit(s.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    return null;
                }
                b[i] = (byte) (hi << 4 | lo);
            }
            return b;
        }
        if (s.length() == 32) {
            byte[] b = new byte[20];
            long buffer = 0;
            int bitsLeft = 0;
            int at = 0;
            for (char c : s.toUpperCase(Locale.ROOT).toCharArray()) {
                int v = c >= 'A' && c <= 'Z' ? c - 'A' : c >= '2' && c <= '7' ? c - '2' + 26 : -1;
                if (v < 0) {
                    return null;
                }
                buffer = buffer << 5 | v;
                bitsLeft += 5;
                if (bitsLeft >= 8) {
                    b[at++] = (byte) (buffer >> (bitsLeft - 8));
                    bitsLeft -= 8;
                }
            }
            return b;
        }
        return null;
    }

    private static long flag(Map<String, Object> d, String key, torrent_flags_t flag, long f) {
        return Long.valueOf(1).equals(d.get(key)) ? f | flag.bits : f;
    }

    private static String text(Object o) {
        return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : "";
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
