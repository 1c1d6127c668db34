/*
 * Handles item clicks for three lists, chosen by the action code. Code 0 opens a
 * RemoteControlFragment for the tapped remote device, code 1 sorts or shuffles the player's
 * playlist, and the OpenTorrentDialog constructor fixes code 2, which saves a file from the
 * torrent as the current site. owner is an Object cast anew in each branch, so the constructor
 * used must match the code. A PlayerFragment built with any code other than 0 or 1 falls into the
 * default branch and fails the OpenTorrentDialog cast.
 */
package app.ui;

import android.content.Context;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.download.OpenTorrentDialog;
import app.model.Tagged;
import app.playlist.PlaylistItemAdapter;
import app.playlist.PlaylistItemComparator;
import app.util.GeneralUtils;
import com.media.library.R;
import com.media.library.models.RemoteDevice;
import com.media.library.models.Site;
import org.greenrobot.eventbus.EventBus;

import java.text.Collator;
import java.util.Collections;
import java.util.Locale;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int action;
    public final Object owner;
    public final AlertDialog dialog;

    public ItemClickListener(PlayerFragment owner, AlertDialog dialog, int action) {
        this.action = action;
        this.owner = owner;
        this.dialog = dialog;
    }

    public ItemClickListener(OpenTorrentDialog owner, AlertDialog dialog) {
        // Any code other than 0 or 1 reaches the default branch, so 2 selects the site-picking
        // path.
        this.action = 2;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (action) {
            case 0:
                PlayerFragment playerFragment = (PlayerFragment)owner;
                AlertDialog menuDialog = dialog;

                // The click position is used directly as an index into remoteDevices, so the list
                // must be in the same order as the adapter.
                RemoteDevice device = playerFragment.remoteDevices.get(position);

                playerFragment.hideKeyboard();
                // The class name is used both as the fragment tag and as the argument to addToBackStack().
                String str = RemoteControlFragment.class.getName();
                FragmentManager fragmentManager = playerFragment.getParentFragmentManager();
                FragmentTransaction transaction2 = fragmentManager.beginTransaction();
                Fragment fragment2 = new RemoteControlFragment();
                Bundle args2 = new Bundle();
                // The device travels to the new fragment as a Serializable argument under
                // "current_remote_device".
                args2.putSerializable("current_remote_device", device);
                fragment2.setArguments(args2);
                // add() stacks the remote-control screen over R.id.main instead of replacing it,
                // and the back-stack entry lets Back remove it again.
                transaction2.add(R.id.main, fragment2, str);
                transaction2.addToBackStack(str);
                transaction2.commit();

                menuDialog.dismiss();
                break;
            case 1:
                playerFragment = (PlayerFragment)owner;
                menuDialog = dialog;

                PlaylistItemAdapter playlistAdapter = playerFragment.playlistAdapter;

                // On an empty playlist nothing is sorted or refreshed, but the menu still closes
                // below.
                if (!playlistAdapter.items.isEmpty()) {
                    if (position == 0) {
                        // Collections.sort is stable, so the second pass with the en-US collator
                        // sets the final order. Items it treats as equal keep the order from the
                        // first pass with the ru-RU collator.
                        Collator collator = Collator.getInstance(new Locale("ru", "RU"));
                        Collator collator2 = Collator.getInstance(new Locale("en", "US"));
                        Collections.sort(playlistAdapter.items, new PlaylistItemComparator(collator, 0));
                        Collections.sort(playlistAdapter.items, new PlaylistItemComparator(collator2, 1));
                    } else if (position == 1) {
                        Collator collator = Collator.getInstance(new Locale("ru", "RU"));
                        Collator collator2 = Collator.getInstance(new Locale("en", "US"));
                        Collections.sort(playlistAdapter.items, new PlaylistItemComparator(collator, 2));
                        Collections.sort(playlistAdapter.items, new PlaylistItemComparator(collator2, 3));
                    } else if (position == 2) {
                        Collator collator = Collator.getInstance(new Locale("ru", "RU"));
                        Collator collator2 = Collator.getInstance(new Locale("en", "US"));
                        Collections.sort(playlistAdapter.items, new PlaylistItemComparator(collator, 4));
                        Collections.sort(playlistAdapter.items, new PlaylistItemComparator(collator2, 5));
                    } else if (position == 3)
                        Collections.shuffle(playlistAdapter.items);

                    playlistAdapter.notifyDataSetChanged();
                }

                menuDialog.dismiss();
                break;
            default:
                OpenTorrentDialog openTorrentDialog = (OpenTorrentDialog)owner;
                menuDialog = dialog;

                // The row id, not the position, indexes filePaths, so the adapter's item ids must
                // match file indices.
                Site site = new Site(openTorrentDialog.torrent.filePaths[(int)id]);

                // For an invalid site nothing is saved or posted, and both dialogs stay open.
                if (site.isValidSite()) {
                    Activity activity = openTorrentDialog.getActivity();
                    // preferences is replaced by the activity's private preferences; a detached
                    // dialog with a null activity throws here.
                    openTorrentDialog.preferences = activity.getPreferences(Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = openTorrentDialog.preferences.edit();
                    // The site is set on options before serialization, so the saved "OPTIONS"
                    // string includes it.
                    openTorrentDialog.options.setSite(site);

                    editor.putString("OPTIONS", GeneralUtils.serializeToBase64(openTorrentDialog.options));
                    editor.commit();

                    // Posts Tagged(0, null) on the default EventBus after the commit has finished,
                    // so subscribers can read the saved options.
                    EventBus.getDefault().post(new Tagged(0, null));

                    menuDialog.dismiss();
                    // Both the file menu and the torrent dialog close after a successful pick.
                    openTorrentDialog.getDialog().dismiss();
                }
                break;
        }
    }
}
