/*
 * Robolectric tests of BlockListDialog against a local HttpServer. setUp starts MainActivity on a
 * temporary cache folder, serves every request with a body that echoes its query string, and
 * points the "blocklist_site" property at that server. tearDown undoes all three. Each test seeds
 * the blockLists folder with files before opening the dialog through the activity's fragment
 * manager, then drives it and checks the files on disk.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * BlockListDialog: Sync downloads the ticked lists from the blocklist site (the "blocklist_site"
 * setting points it at an in-process server on 127.0.0.1) and deletes the unticked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {
    ActivityController<MainActivity> controller;
    HttpServer server;
    String cache;

    @Before
    public void setUp() throws Exception {
        cache = Files.createTempDirectory("cache").toString();
        Options options = MainActivityTest.withCache(cache);
        controller = MainActivityTest.startWith(options);
        // Port 0 lets the system pick a free port, which is read back when the property is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echoing the query lets the test check which list and formats were asked for, byte
            // for byte.
            byte[] body = ("zip of " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.setProperty("blocklist_site", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so later tests in the same JVM do not reach a stopped server.
        System.clearProperty("blocklist_site");
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs the main-looper tasks due within one second, so posted UI work such as showing or
        // dismissing a dialog happens before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void syncDownloadsTickedListsAndDeletesUnticked() throws Exception {
        File dir = new File(cache + "/torrents/blockLists");
        dir.mkdirs();
        // A list already on disk; row 0 is expected to open ticked because of it.
        File andorra = new File(dir, "ad.zip");
        Files.write(andorra.toPath(), "old".getBytes());

        BlockListDialog dialog = new BlockListDialog(cache);
        dialog.show(controller.get().getSupportFragmentManager(), "downloadBlocklistsDialog");
        idle();
        ListView list = dialog.getView().findViewById(R.id.lvList);
        CheckBox ad = (CheckBox) list.getAdapter().getView(0, null, list);
        assertTrue(ad.isChecked());
        ad.setChecked(false);
        ((CheckBox) list.getAdapter().getView(4, null, list)).setChecked(true); // Albania
        dialog.getView().findViewById(R.id.btSync).performClick();

        File albania = new File(dir, "al.zip");
        // the progress dialog's dismiss (at the end of the sync) drops fetchThread
        for (int i = 0; i < 100 && dialog.fetchThread != null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(andorra.exists());
        // The expected query names list "al" with the p2p file format and the zip archive format.
        assertArrayEquals("zip of list=al&fileformat=p2p&archiveformat=zip".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(albania.toPath()));
        // Argentina is marked in red in the list but not ticked: nothing is fetched for it
        assertFalse(new File(dir, "ar.zip").exists());
    }

    /** The system re-creates the dialog with the screen (a restore after the app was put away): it comes back on the same folder. */
    @Test
    public void theDialogComesBackOnItsFolderWhenTheScreenIsRecreated() throws Exception {
        File dir = new File(cache + "/torrents/blockLists");
        dir.mkdirs();
        Files.write(new File(dir, "ad.zip").toPath(), "old".getBytes());
        new BlockListDialog(cache).show(controller.get().getSupportFragmentManager(), "downloadBlocklistsDialog");
        idle();

        // Destroys and rebuilds the activity; the dialog is found again by its tag in the new
        // fragment manager.
        controller.recreate();
        idle();
        BlockListDialog dialog = (BlockListDialog) controller.get().getSupportFragmentManager().findFragmentByTag("downloadBlocklistsDialog");
        ListView list = dialog.getView().findViewById(R.id.lvList);
        // Row 0 ticked shows that the restored dialog sees ad.zip, so it reads the same cache
        // folder.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list)).isChecked());
    }
}
