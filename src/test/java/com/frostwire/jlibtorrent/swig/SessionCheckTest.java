package com.frostwire.jlibtorrent.swig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.frostwire.jlibtorrent.TorrentFlags;
import com.frostwire.jlibtorrent.Vectors;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The session checks a torrent against the data at its save path, as the management screen's recheck does. */
public class SessionCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Pops alerts until a torrent_checked_alert came; gives every alert popped. */
    static List<alert> untilChecked(session_handle s) {
        List<alert> seen = new ArrayList<>();
        alert_ptr_vector v = new alert_ptr_vector();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (s.wait_for_alert_ms(500) == null) {
                continue;
            }
            s.pop_alerts(v);
            for (int i = 0; i < v.size(); i++) {
                seen.add(v.get(i));
                if (v.get(i) instanceof torrent_checked_alert) {
                    return seen;
                }
            }
        }
        throw new AssertionError("no torrent_checked_alert");
    }

    static int completed(List<alert> alerts) {
        int files = 0;
        for (alert a : alerts) {
            files += a instanceof file_completed_alert ? 1 : 0;
        }
        return files;
    }

    @Test
    public void recheckFindsThePiecesOfTheDataAtTheSavePath() throws Exception {
        File dir = TorrentFilesTest.album(tmp.getRoot());
        byte[] torrent = TorrentFilesTest.create(dir, new int[1]);
        bdecode_node node = new bdecode_node();
        error_code ec = new error_code();
        bdecode_node.bdecode(Vectors.bytes2byte_vector(torrent), node, ec);
        torrent_info ti = new torrent_info(node, ec);

        session s = new session();
        add_torrent_params p = add_torrent_params.create_instance();
        p.set_ti(ti);
        p.setSave_path(tmp.getRoot().getAbsolutePath());
        p.setFlags(TorrentFlags.SEED_MODE.or_(TorrentFlags.AUTO_MANAGED));
        torrent_handle th = s.add_torrent(p, ec);
        assertEquals(0, ec.value());

        List<alert> alerts = untilChecked(s);
        assertEquals(2, completed(alerts));
        for (int piece = 0; piece < ti.num_pieces(); piece++) {
            assertTrue(th.have_piece(piece));
        }
        assertTrue(th.status().getIs_finished());
        assertEquals(th, s.find_torrent(ti.info_hash()));

        // one changed byte in b.bin: its pieces fail, a.bin's still check
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "b.bin"), "rw")) {
            f.seek(100);
            f.write(~f.read());
        }
        th.force_recheck();
        alerts = untilChecked(s);
        assertEquals(1, completed(alerts));
        int64_vector progress = new int64_vector();
        th.file_progress(progress);
        assertEquals(40000, progress.get(0));
        assertTrue(progress.get(2) < 30000);
        assertFalse(th.status().getIs_finished());
        assertFalse(th.status().getFlags().and_(TorrentFlags.SEED_MODE).nonZero());

        // a renamed file moves on disk and is found again under its new name
        th.rename_file(0, "album/a.bin-ml");
        assertTrue(new File(dir, "a.bin-ml").isFile());
        assertFalse(new File(dir, "a.bin").exists());
        th.force_recheck();
        untilChecked(s);
        th.file_progress(progress);
        assertEquals(40000, progress.get(0));
        assertEquals("album/a.bin", ti.orig_files().file_path(0));

        s.remove_torrent(th);
        assertFalse(th.is_valid());
        assertFalse(s.find_torrent(ti.info_hash()).is_valid());
    }
}
