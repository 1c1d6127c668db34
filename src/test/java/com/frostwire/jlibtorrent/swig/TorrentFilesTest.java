package com.frostwire.jlibtorrent.swig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.frostwire.jlibtorrent.Vectors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The .torrent rules the create, edit and open jobs rest on. */
public class TorrentFilesTest {
    static final int PIECE = 16384;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static byte[] data(int size, long seed) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** A folder "album" with two files, as the create job gets it. */
    static File album(File root) throws Exception {
        File dir = new File(root, "album");
        dir.mkdirs();
        Files.write(new File(dir, "a.bin").toPath(), data(40000, 1));
        Files.write(new File(dir, "b.bin").toPath(), data(30000, 2));
        return dir;
    }

    /** Creates the .torrent as DispatchTask does: add_files, create_torrent with pads, set_piece_hashes_ex. */
    static byte[] create(File dir, int[] reports) {
        file_storage fs = new file_storage();
        libtorrent.add_files(fs, dir.getAbsolutePath(), create_torrent.optimize_alignment);
        create_torrent ct = new create_torrent(fs, PIECE, 0, create_torrent.optimize_alignment.or_(create_torrent.mutable_torrent_support), -1);
        ct.set_comment("two files");
        ct.set_creator("MediaLibrary");
        error_code ec = new error_code();
        libtorrent.set_piece_hashes_ex(ct, dir.getParent(), new set_piece_hashes_listener() {
            @Override
            public void progress(int i) {
                reports[0]++;
            }
        }, ec);
        assertEquals(ec.message(), 0, ec.value());
        assertEquals(ct.num_pieces(), reports[0]);
        return Vectors.byte_vector2bytes(ct.generate().bencode());
    }

    static String sha1hex(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    @Test
    public void createdTorrentHashesTheDataAndReadsBackTheSameFiles() throws Exception {
        File dir = album(tmp.getRoot());
        int[] reports = {0};
        byte[] torrent = create(dir, reports);

        // the info hash is the SHA-1 of the bencoded info dict ("info" is the last key here)
        int at = new String(torrent, StandardCharsets.ISO_8859_1).indexOf("4:infod") + 6;
        byte[] infoDict = Arrays.copyOfRange(torrent, at, torrent.length - 1);
        File file = new File(tmp.getRoot(), "album.torrent");
        Files.write(file.toPath(), torrent);
        error_code ec = new error_code();
        torrent_info ti = new torrent_info(file.getAbsolutePath(), ec);
        assertEquals(ec.message(), 0, ec.value());
        assertTrue(ti.is_valid());
        assertEquals(sha1hex(infoDict), ti.info_hash().to_hex());

        // every file starts a piece: a pad follows each, the last one too (the edit job needs it)
        List<String> paths = new ArrayList<>();
        file_storage fs = ti.orig_files();
        for (int i = 0; i < fs.num_files(); i++) {
            paths.add(fs.file_path(i) + ":" + fs.file_size(i) + "@" + fs.file_offset(i));
        }
        assertEquals(Arrays.asList("album/a.bin:40000@0", "album/.pad/9152:9152@40000",
                "album/b.bin:30000@49152", "album/.pad/2768:2768@79152"), paths);
        assertEquals("album", ti.name());
        assertEquals("two files", ti.comment());
        assertEquals(PIECE, ti.piece_length());

        // the piece hashes are those of the data laid out with zero-filled pads
        ByteArrayOutputStream laid = new ByteArrayOutputStream();
        laid.write(data(40000, 1));
        laid.write(new byte[9152]);
        laid.write(data(30000, 2));
        laid.write(new byte[2768]);
        byte[] all = laid.toByteArray();
        assertEquals(5, ti.num_pieces());
        for (int p = 0; p < ti.num_pieces(); p++) {
            byte[] piece = Arrays.copyOfRange(all, p * PIECE, (p + 1) * PIECE);
            assertEquals("piece " + p, sha1hex(piece), ti.hash_for_piece(p).to_hex());
        }

        // written again from the torrent_info (as the alert loop saves it), it stays the same torrent
        byte[] again = Vectors.byte_vector2bytes(new create_torrent(ti).generate().bencode());
        bdecode_node node = new bdecode_node();
        assertEquals(0, bdecode_node.bdecode(Vectors.bytes2byte_vector(again), node, ec));
        assertEquals(ti.info_hash(), new torrent_info(node, ec).info_hash());
    }

    @Test
    public void brokenTorrentIsRefusedWithAnError() throws Exception {
        byte[] torrent = create(album(tmp.getRoot()), new int[1]);
        error_code ec = new error_code();

        File cut = new File(tmp.getRoot(), "cut.torrent");
        Files.write(cut.toPath(), Arrays.copyOf(torrent, torrent.length / 2));
        torrent_info ti = new torrent_info(cut.getAbsolutePath(), ec);
        assertFalse(ti.is_valid());
        assertNotEquals(0, ec.value());

        bdecode_node node = new bdecode_node();
        ec.clear();
        assertNotEquals(0, bdecode_node.bdecode(Vectors.bytes2byte_vector("d4:infoi3e".getBytes(StandardCharsets.US_ASCII)), node, ec));
        assertNotEquals(0, ec.value());

        // well-formed bencoding, but the pieces do not cover the files
        byte[] bad = "d4:infod6:lengthi100000e4:name1:x12:piece lengthi16384e6:pieces20:aaaaaaaaaaaaaaaaaaaaee".getBytes(StandardCharsets.US_ASCII);
        ec.clear();
        assertEquals(0, bdecode_node.bdecode(Vectors.bytes2byte_vector(bad), node, ec));
        assertFalse(new torrent_info(node, ec).is_valid());
        assertNotEquals(0, ec.value());

        ec.clear();
        assertFalse(new torrent_info(new File(tmp.getRoot(), "missing.torrent").getAbsolutePath(), ec).is_valid());
        assertNotEquals(0, ec.value());
    }
}
