/*
 * Handles taps in two torrent dialogs and picks the handler by kind. The action menu (kind 0) maps
 * each item id to an operation on the fragment's host, opens the editor fragment, a nested list
 * dialog or a share chooser, and then dismisses itself. The nested list (kind 1) writes the
 * torrent's title into the chosen editable entry. Both paths rely on the fragment's shared host,
 * editableTorrents list and scrollPending flag.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.model.TransferInfo;
import app.playlist.ListDataAdapter;
import com.media.library.R;

public final class TorrentMenuClickListener implements AdapterView.OnItemClickListener {

    // 0: torrent action menu, otherwise the editable torrent list
    public final int kind;
    public final TorrentsManagementFragment owner;
    public final TransferInfo item;
    public final AlertDialog dialog;

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        switch (kind) {
            case 0 -> {
                TorrentsManagementFragment target = owner;

                TransferInfo transfer = item;
                AlertDialog menuDialog = dialog;

                // The branch is chosen by the adapter's item id, not by position, so menu entries
                // can be reordered as long as their ids stay the same. Ids 0, 1, 3 and 7 also set
                // scrollPending on the fragment.
                if (id == 0L) {
                    target.host.openTorrent(transfer.title);
                    target.scrollPending = true;
                } else if (id == 1L) {
                    target.host.deleteTorrentFile(transfer.title);
                    target.scrollPending = true;
                } else if (id == 2L) {
                    target.host.removeTorrent(transfer.title, false);
                } else if (id == 3L) {
                    target.host.removeTorrent(transfer.title, true);
                    target.scrollPending = true;
                } else if (id == 4L) {
                    target.host.openTorrentUrl(transfer.title, transfer.url);
                } else if (id == 5L) {
                    target.host.resumeTorrent(transfer.title);
                } else if (id == 6L) {
                    target.host.pauseTorrent(transfer.title);
                } else if (id == 7L) {
                    target.host.stopTorrent(transfer.title);
                    target.scrollPending = true;
                } else if (id == 8L) {
                    target.host.recheckTorrent(transfer.title);
                } else if (id == 9L) {
                    String infoHash = transfer.title;
                    // The torrent file path joins headerText, "/torrents/", the info hash and
                    // ".torrent": with headerText "/data" and hash "ab12" it is
                    // "/data/torrents/ab12.torrent". The fragment is added on top of R.id.main and
                    // put on the back stack, so Back closes it.
                    EditTorrentFragment fragment = new EditTorrentFragment(target.headerText + "/torrents/" + infoHash + ".torrent", infoHash, target.headerText, target.actionListener, target.editableTorrents);
                    String tag = EditTorrentFragment.class.getName();
                    FragmentManager fm = target.getParentFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(R.id.main, fragment, tag);
                    transaction.addToBackStack(tag);
                    transaction.commit();
                } else if (id == 10L) {
                    target.host.processTorrentAsync(transfer.title);
                } else if (id == 11L) {
                    target.host.toggleTorrentFlag(transfer.title, transfer.downloaded);
                } else if (id == 12L) {
                    // Opens a second dialog over editableTorrents, whose listener has kind 1 and
                    // reuses the same transfer. The menu dialog is still dismissed below, so only
                    // this new dialog stays open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(target.getActivity(), R.style.Theme_AppCompat_Dialog);
                    ListView listView = new ListView(target.getActivity());
                    builder.setView(listView);
                    listView.setAdapter(new ListDataAdapter(target.editableTorrents, 1));
                    AlertDialog built = builder.create();
                    listView.setOnItemClickListener(new TorrentMenuClickListener(target, transfer, built, 1));
                    built.show();
                } else if (id == 13L) {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.SUBJECT", target.getResources().getString(R.string.app_name));
                    // A null magnet URI and a failure to start the chooser end the same way, with
                    // the error_link_open toast.
                    String magnetUri = target.host.getMagnetUri(transfer.title);
                    if (magnetUri != null) {
                        shareIntent.putExtra("android.intent.extra.TEXT", magnetUri);

                        try {
                            target.startActivity(Intent.createChooser(shareIntent, target.getResources().getString(R.string.share_magnet)));
                        } catch (Exception e) {
                            Toast.makeText(target.getActivity(), target.getActivity().getResources().getString(R.string.error_link_open), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(target.getActivity(), target.getActivity().getResources().getString(R.string.error_link_open), Toast.LENGTH_SHORT).show();
                    }
                } else if (id == 14L) {
                    target.host.openTorrentUrl(transfer.title, transfer.url);
                }

                // Dismissal runs for every id, including ids that match no branch.
                menuDialog.dismiss();
            }
            default -> {
                TorrentsManagementFragment target = owner;

                TransferInfo transfer = item;
                AlertDialog menuDialog = dialog;
                // The position indexes editableTorrents directly, which works because the
                // ListDataAdapter in the id 12 branch is built over that same list.
                target.editableTorrents.get(position).setContent(transfer.title);

                menuDialog.dismiss();
            }
        }
    }

    public TorrentMenuClickListener(TorrentsManagementFragment owner, TransferInfo item, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.dialog = dialog;
    }
}
