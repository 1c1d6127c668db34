/*
 * One checked-change listener class serves six different checkbox owners, chosen by which
 * constructor is used. Each constructor stores its target and a kind code, and onCheckedChanged
 * switches on that code to cast the target back and apply the new state. The actions are setting a
 * flag on a model item, selecting a torrent file, checking every country in a block-list dialog,
 * toggling a player's equalizer and saving that choice, or reloading a shared playlists view.
 */
package app.playlist;

import android.media.audiofx.Equalizer;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.media.library.R;
import com.media.library.models.TorrentFile;

import app.download.BlockListDialog;
import app.model.NamedFlag;
import app.model.StringPair;
import app.ui.PlayerFragment;
import app.ui.SharedPlaylistsFragment;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The runtime type must match kind, because onCheckedChanged casts it without checking.
     */
    public final Object target;
    /**
     * 0 NamedFlag, 1 StringPair, 2 TorrentFile, 3 BlockListDialog, 4 PlayerFragment, 5
     * SharedPlaylistsFragment, which the default branch handles.
     */
    public final int kind;

    public CheckChangeListener(TorrentFile torrentFile) {
        this.kind = 2;
        this.target = torrentFile;
    }

    public CheckChangeListener(BlockListDialog blockListDialog) {
        this.kind = 3;
        this.target = blockListDialog;
    }

    public CheckChangeListener(PlayerFragment playerFragment) {
        this.kind = 4;
        this.target = playerFragment;
    }

    public CheckChangeListener(SharedPlaylistsFragment sharedPlaylistsFragment) {
        this.kind = 5;
        this.target = sharedPlaylistsFragment;
    }

    public CheckChangeListener(NamedFlag namedFlag) {
        this.kind = 0;
        this.target = namedFlag;
    }

    public CheckChangeListener(StringPair stringPair) {
        this.kind = 1;
        this.target = stringPair;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                NamedFlag namedFlag = (NamedFlag) obj;
                namedFlag.expanded = z;
                return;
            case 1:
                StringPair stringPair = (StringPair) obj;
                int i2 = RecommendationsAdapter.DEFAULT_INDEX;
                stringPair.enabled = z;
                return;
            case 2:
                TorrentFile torrentFile = (TorrentFile) obj;
                int i3 = RecommendationsAdapter.DEFAULT_INDEX;
                torrentFile.setSelected(z);
                return;
            case 3:
                BlockListDialog blockListDialog = (BlockListDialog) obj;
                int i4 = 0;
                // Every country gets the new state, then the adapter is notified so visible rows
                // redraw; their own listeners write the same value back.
                while (i4 < blockListDialog.countries.size()) {
                    blockListDialog.countries.get(i4).expanded = z;
                    i4++;
                }
                blockListDialog.adapter.notifyDataSetChanged();
                return;
            case 4:
                PlayerFragment playerFragment = (PlayerFragment) obj;
                // The equalizer is created on the first toggle, and only once a session id is
                // known (-1 means none); if creation throws, the fragment's error handler runs and
                // equalizer stays null.
                if (playerFragment.audioSessionId != -1 && playerFragment.equalizer == null) {
                    try {
                        playerFragment.equalizer = new Equalizer(0, playerFragment.audioSessionId);
                    } catch (Exception e) {
                        playerFragment.onEqualizerError();
                        e.printStackTrace();
                    }
                }
                if (z) {
                    if (playerFragment.equalizer != null) {
                        int i5 = 0;
                        while (i5 < playerFragment.bands.length) {
                            try {
                                // Slider progress becomes a band level in millibels by subtracting
                                // bandOffset/100 and multiplying by 100; progress 20 with
                                // bandOffset 1500 gives (20 - 15) * 100 = 500. The first band that
                                // throws ends the loop and later bands keep their old levels.
                                playerFragment.equalizer.setBandLevel((short) i5, (short) ((playerFragment.bandSliders[i5].getProgress() - (playerFragment.bandOffset / 100)) * 100));
                                i5++;
                            } catch (Exception ignored) {
                                break;
                            }
                        }
                        // A nonzero status means enabling failed, so the equalizer is turned off,
                        // the switch unchecked, a toast shown, and z forced to false for the state
                        // saved below.
                        if (playerFragment.equalizer.setEnabled(true) != 0) {
                            playerFragment.disableEqualizer();
                            playerFragment.equalizerSwitch.setChecked(false);
                            Toast.makeText(playerFragment.getActivity(), playerFragment.getResources().getString(R.string.errorEq), Toast.LENGTH_SHORT).show();
                            z = false;
                        } else {
                            playerFragment.equalizerApplied = true;
                        }
                    }
                } else {
                    playerFragment.disableEqualizer();
                }
                // The final state is saved under eq_enable with a synchronous commit; when no
                // equalizer could be created, a true request is still stored as true.
                playerFragment.equalizerEnabled = z;
                playerFragment.prefsEditor = playerFragment.prefs.edit();
                playerFragment.prefsEditor.putBoolean("eq_enable", z);
                playerFragment.prefsEditor.commit();
                return;
            default:
                // The default branch covers kind 5; the check state is stored in loaded and the
                // list is rebuilt at once.
                SharedPlaylistsFragment sharedPlaylistsFragment = (SharedPlaylistsFragment) obj;
                sharedPlaylistsFragment.loaded = z;
                sharedPlaylistsFragment.refreshList();
                return;
        }
    }
}
