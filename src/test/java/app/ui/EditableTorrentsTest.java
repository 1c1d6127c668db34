/*
 * Drives the editable-torrent screens of MainActivity under Robolectric. setUp starts the activity
 * on a temporary cache, turns torrents on through main menu row 5, and adds a TorrentListFragment
 * bound to the player's editableTorrents list. Tests click through the editor, the sync and
 * request buttons and the request dialog, running the main looper with idle after each step and
 * waiting out background work with toastAfter. restart replaces the activity with the same Options
 * but leaves list pointing at the old fragment, so showList has to follow it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AndroidCompat;

/**
 * Editable torrents: a key pair generated in the editor, the entry published (sync) and
 * requested back with its key and salt through the DHT of the session; a short key is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EditableTorrentsTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    PlayerFragment player;
    TorrentListFragment list;

    /**
     * Kept so restart starts each new activity with the same options built on the temporary cache.
     */
    Options options;

    @Before
    public void setUp() throws Exception {
        String cache = Files.createTempDirectory("cache").toString();
        options = MainActivityTest.withCache(cache);
        controller = MainActivityTest.startWith(options);
        idle();
        activity = controller.get();
        player = activity.playerFragment;
        // Row 5 toggles torrents; from a fresh start it turns them on, which
        // torrentsTurnedOnFromTheMenuStayOnAcrossStarts asserts right after setUp.
        menu(player, 5);
        showList();
    }

    /** Clicks the main menu's row id. */
    static void menu(PlayerFragment player, long id) {
        player.showMenu();
        ListView menu = PlaylistScreensTest.listIn(player.menuDialog.getWindow().getDecorView());
        // Every row whose id matches is clicked, not just the first, and the looper runs only
        // after all rows are tried.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == id) {
                menu.performItemClick(null, i, id);
            }
        }
        idle();
    }

    private void showList() {
        // as the main menu's "editable torrents" (id 8) opens it
        list = new TorrentListFragment(player.editableTorrents, player.torrentListCallback);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main, list, TorrentListFragment.class.getName()).commit();
        idle();
    }

    private void restart() {
        controller.pause().stop().destroy();
        controller = MainActivityTest.startWith(options);
        idle();
        activity = controller.get();
        player = activity.playerFragment;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Moves the main looper's clock one second ahead and runs every task due by then, so
        // dialogs, fragment commits and posted results show up before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The toast shown once the request ended: its progress gone and the button back. */
    private String toastAfter(View button) throws Exception {
        // Each round is a real 50 ms sleep, which lets background threads progress, plus one
        // second of looper time, which delivers their results. The loop stops once the button is
        // enabled and the loading bar is not visible. After 200 rounds it gives up and returns
        // whatever toast came last.
        for (int i = 0; i < 200 && (!button.isEnabled() || list.loadingBar.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void request(String key, String salt) {
        // Opens the request dialog, fills key and salt and confirms; callers read the outcome from
        // the latest toast.
        list.requestButton.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPublicKey)).setText(key);
        ((EditText) dialog.findViewById(R.id.etSalt)).setText(salt);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void generatedKeyPairIsPublishedAndRequestedBack() throws Exception {
        list.createButton.performClick();
        idle();
        CreateEditableTorrentFragment editor = (CreateEditableTorrentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CreateEditableTorrentFragment.class.getName());
        editor.nameField.setText("mine");
        editor.contentField.setText("0123456789abcdef0123456789abcdef01234567");
        // Create stays disabled until a key pair fills the key fields.
        assertFalse(editor.createButton.isEnabled());
        editor.generatePublicKeyButton.performClick();
        // Hex text: 64 characters are 32 bytes of public key, and 128 are 64 bytes of private key.
        assertEquals(64, editor.publicKeyField.getText().length());
        assertEquals(128, editor.privateKeyField.getText().length());
        assertTrue(editor.createButton.isEnabled());
        String publicKey = editor.publicKeyField.getText().toString();
        editor.createButton.performClick();
        idle();
        assertEquals(1, player.editableTorrents.size());
        assertEquals(View.VISIBLE, list.torrentList.getVisibility());

        list.syncButton.performClick();
        assertFalse(list.syncButton.isEnabled());
        assertEquals(activity.getString(R.string.published_successfully), toastAfter(list.syncButton));

        // The dialog takes the key as raw bytes in text. ISO-8859-1 maps each byte to one char, so
        // the 64 hex characters become a 32-char key.
        request(new String(AndroidCompat.hexToBytes(publicKey), StandardCharsets.ISO_8859_1), "MediaLibrary");
        // A successful request toasts the entry's content as published.
        assertEquals("0123456789abcdef0123456789abcdef01234567", toastAfter(list.requestButton));
    }

    private CreateEditableTorrentFragment editor() {
        idle();
        return (CreateEditableTorrentFragment) activity.getSupportFragmentManager().findFragmentByTag(CreateEditableTorrentFragment.class.getName());
    }

    @Test
    public void anEditedTorrentRepublishesItsNewContentAndIsListedAfterARestart() throws Exception {
        // made while torrents are off, before the session (which sync starts)
        menu(player, 5);
        // The restart applies the off setting; list stays stale until showList rebuilds it.
        restart();
        showList();
        list.createButton.performClick();
        CreateEditableTorrentFragment editor = editor();
        editor.nameField.setText("mine");
        editor.contentField.setText("0123456789abcdef0123456789abcdef01234567");
        editor.generatePublicKeyButton.performClick();
        String publicKey = editor.publicKeyField.getText().toString();
        editor.createButton.performClick();
        idle();
        list.syncButton.performClick();
        toastAfter(list.syncButton);

        // Opens the editor on the stored entry, so saving replaces its content instead of adding
        // an entry.
        list.openEditor(player.editableTorrents.get(0));
        editor().contentField.setText("fedcba9876543210fedcba9876543210fedcba98");
        editor().createButton.performClick();
        idle();
        list.syncButton.performClick();
        assertEquals(activity.getString(R.string.published_successfully), toastAfter(list.syncButton));
        request(new String(AndroidCompat.hexToBytes(publicKey), StandardCharsets.ISO_8859_1), "MediaLibrary");
        assertEquals("fedcba9876543210fedcba9876543210fedcba98", toastAfter(list.requestButton));

        restart();
        showList();
        // After the restart there is still exactly one entry: the edit was stored and not
        // duplicated.
        assertEquals(1, list.torrents.size());
    }

    @Test
    public void torrentsTurnedOnFromTheMenuStayOnAcrossStarts() {
        // True because setUp turned torrents on through menu row 5.
        assertTrue(player.torrentsEnabled);
        restart();
        assertTrue(player.torrentsEnabled);
        // With torrents on, the player comes up with a session after a restart.
        assertNotNull(player.session);
        menu(player, 5);
        assertFalse(player.torrentsEnabled);
        restart();
        assertFalse(player.torrentsEnabled);
        // With torrents off across a restart, no session is made.
        assertNull(player.session);
    }

    @Test
    public void shortKeyIsRefused() {
        // A 10-char key is refused at once, with no background request: the toast is read straight
        // away, the button stays enabled and the loading bar is gone.
        request("0123456789", "MediaLibrary");
        assertEquals(activity.getString(R.string.wrong_key_size), ShadowToast.getTextOfLatestToast());
        assertTrue(list.requestButton.isEnabled());
        assertEquals(View.GONE, list.loadingBar.getVisibility());
    }
}
