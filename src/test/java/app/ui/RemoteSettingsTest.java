/*
 * Builds the main activity, adds the remote settings fragment to R.id.main, and drives its add
 * dialog through the add helper, which clicks the add button, fills the name and IP fields of the
 * latest dialog and presses its positive button. The tests then read the fragment's device list,
 * empty-list text and preferences, and the latest toast.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.models.RemoteDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.ui.SitesCodec;

/**
 * The remote settings screen: a device added by name and IP shows in the list and is kept in the
 * "remote_devices" preference; an empty or malformed IP is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    private RemoteSettingsFragment open() {
        // setup runs the activity to resumed; commitNow and the idle then attach the fragment with
        // its views before anything is clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RemoteSettingsFragment fragment = new RemoteSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main, fragment, "remote").commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /** Opens the add dialog, types name and ip, and presses Add; returns the dialog. */
    private AlertDialog add(RemoteSettingsFragment fragment, String name, String ip) {
        fragment.addNewButton.performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is taken as the latest shown, so no other dialog may open between the click
        // and this lookup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etIp)).setText(ip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void deviceAddedByNameAndIpIsListedAndKept() {
        RemoteSettingsFragment fragment = open();

        AlertDialog dialog = add(fragment, "Living room", "127.0.0.1");

        // A valid entry closes the dialog.
        assertTrue(!dialog.isShowing());
        RecyclerView list = fragment.deviceList;
        assertEquals(View.VISIBLE, list.getVisibility());
        // A RecyclerView creates its rows only in a measure and layout pass, so an exact 480 by
        // 800 pass is run by hand before the children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertEquals("Living room", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) list.getChildAt(0).findViewById(R.id.tvIpValue)).getText().toString());
        // The preference string is decoded with SitesCodec, the same decoder the scan test uses
        // for this key.
        ArrayList<RemoteDevice> stored = (ArrayList<RemoteDevice>) SitesCodec.parseSites(fragment.prefs.getString("remote_devices", null));
        assertEquals(1, stored.size());
        assertEquals(new RemoteDevice("Living room", "127.0.0.1"), stored.get(0));
    }

    @Test
    public void emptyOrMalformedIpIsRefused() {
        RemoteSettingsFragment fragment = open();
        String refused = fragment.getString(R.string.enter_valid_ip);

        // Each IP fails a different way: empty, three parts, a part above 255, and non-digits.
        // Each must leave the dialog open with the enter-valid-IP toast; dismissing it keeps the
        // next round's latest-dialog lookup on a new dialog.
        for (String ip : new String[]{"", "127.0.0", "300.1.2.3", "a.b.c.d"}) {
            Dialog dialog = add(fragment, "Kitchen", ip);
            assertTrue(ip, dialog.isShowing());
            assertEquals(ip, refused, ShadowToast.getTextOfLatestToast());
            dialog.dismiss();
        }
        // No refused entry reached the list, so the empty-list text shows.
        assertTrue(fragment.devices.isEmpty());
        assertEquals(View.VISIBLE, fragment.noItemsText.getVisibility());
    }
}
