/*
 * Handles clicks from two PlayerFragment lists, and all its state lives in the owner fragment,
 * whose fields it reads and writes directly. In mode 0 the adapter row id selects a menu command,
 * and every matched command dismisses menuDialog. A command then either opens a fragment over
 * R.id.main on the back stack, builds a dialog, posts an event, or changes owner state. In every
 * other mode the click position picks a playlist entry: the owner's playback state is reset, the
 * loading view is shown, and playItem is called for that entry.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.model.Tagged;

import com.media.library.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Item clicks for PlayerFragment. Mode 0 handles rows of the menu dialog by item id; any other
 * mode starts playing the clicked playlist row.
 */
final public class PlayerItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Fixed at construction, so a list keeps one behaviour for its lifetime. Only 0 is singled
     * out; every other value takes the playback path.
     */
    public final int mode;
    /**
     * Held as a strong reference. Each branch below goes through it, so the listener cannot
     * outlive the fragment's views in any useful way.
     */
    public final PlayerFragment owner;

    /**
     * No argument is checked. A null owner fails only at the first click, when a field of it is
     * read.
     */
    public PlayerItemClickListener(PlayerFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A local alias of the same reference; the branches read no other owner.
        PlayerFragment owner = this.owner;
        // The switch has only case 0 and default, so any mode other than 0, negatives included,
        // plays the clicked row.
        switch (mode) {
            case 0:
                // Ids 4, 9, 15 and any unknown id match no branch in either chain, so the menu is
                // not dismissed for them.
                if (id == 0L) {
                    owner.menuDialog.dismiss();
                    if (owner.controlsLayout.getVisibility() == View.VISIBLE) {
                        owner.hideControls();
                    }
                    // The listener's only work for id 0 after dismissing is this post. What tag 1
                    // triggers is up to the default bus's subscribers.
                    EventBus.getDefault().post(new Tagged(1, null));
                } else if (id == 1L) {
                    owner.menuDialog.dismiss();
                    if (owner.controlsLayout.getVisibility() == View.VISIBLE) {
                        owner.hideControls();
                    }
                    // The vibrator field is cast to Vibrator at this point. A value of another
                    // type throws ClassCastException before any fragment is added.
                    HistoryFragment historyFragment = new HistoryFragment(owner.historyItems, owner.historyQueue,
                            owner.playerCallback, owner.settings.isShowCovers(), owner.remoteDevices, owner.remoteDevice,
                            owner.settings.getCacheFolderPath(), (Vibrator) owner.services.vibrator);
                    // Both fields are set before the transaction is committed, so the owner can
                    // reach the new fragment and its listener even before it attaches.
                    owner.historyListener = historyFragment.emptyListener;
                    owner.historyFragment = historyFragment;
                    String fragmentName = HistoryFragment.class.getName();
                    FragmentManager manager = owner.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    // add rather than replace keeps the player's views under the new fragment. The
                    // class name is both the tag and the back stack name, so Back pops it. The
                    // same add, addToBackStack and commit sequence repeats for ids 6, 7, 8 and 12.
                    transaction.add(R.id.main, historyFragment, fragmentName);
                    transaction.addToBackStack(fragmentName);
                    // commit() schedules the change rather than running it now, and it throws
                    // IllegalStateException if the activity has already saved its state.
                    transaction.commit();
                } else if (id == 2L) {
                    owner.menuDialog.dismiss();
                    // Unlike most menu commands, this one leaves the controls as they are.
                    ListView listView = owner.playlistView;
                    // Scrolls so the checked row sits one third of the way down the list; a height
                    // of 900 puts it 300 px from the top. With nothing checked, -1 is passed.
                    listView.setSelectionFromTop(listView.getCheckedItemPosition(), owner.playlistView.getHeight() / 3);
                } else if (id == 3L) {
                    owner.menuDialog.dismiss();
                    // Acts as a toggle. Opening search clears the field, shows the clear button
                    // and runs TorrentActionRunnable mode 7 after 300 ms.
                    if (owner.searchActive) {
                        owner.closeSearch();
                    } else {
                        owner.searchActive = true;
                        owner.searchField.setText("");
                        owner.searchField.setTextColor(owner.getResources().getColor(R.color.white));
                        owner.searchClear.setVisibility(View.VISIBLE);
                        owner.searchField.postDelayed(new TorrentActionRunnable(owner, 7), 300L);
                    }
                } else if (id == 5L) {
                    owner.menuDialog.dismiss();
                    // torrentsEnabled is read here, not flipped. Its current value picks the
                    // action and is then stored under "torrents_enabled"; commit() writes
                    // synchronously.
                    if (owner.torrentsEnabled) {
                        // The true case passes a constant true; only the false case takes a
                        // different method.
                        owner.applyTorrentsEnabled(true);
                    } else {
                        owner.disableTorrents();
                    }
                    owner.prefsEditor = owner.prefs.edit();
                    // The value saved is the field as it stands after whichever method just ran.
                    // Any change that method makes to torrentsEnabled is what gets persisted.
                    owner.prefsEditor.putBoolean("torrents_enabled", owner.torrentsEnabled);
                    owner.prefsEditor.commit();
                } else if (id == 6L) {
                    owner.menuDialog.dismiss();
                    if (owner.controlsLayout.getVisibility() == View.VISIBLE) {
                        owner.hideControls();
                    }
                    String address = null;
                    // The address is built only when both the IP and the stream server exist, as
                    // "ip : streamPort", with " : proxyPort" appended when a proxy runs. Otherwise
                    // null is passed.
                    if (owner.ipAddress != null && owner.streamServer != null) {
                        // With a stream listen port of 6881, and a proxy on local port 8080, the
                        // text becomes the IP followed by " : 6881 : 8080".
                        address = owner.ipAddress + " : " + owner.streamServer.listen_port();

                        if (owner.proxyServer != null) {
                            address += " : " + owner.proxyServer.getLocalPort();
                        }
                    }
                    // The fragment gets the owner's search host, queue and owner objects and its
                    // loader. address may be null here.
                    TorrentsManagementFragment management = new TorrentsManagementFragment(owner.searchHost, owner.searchQueue,
                            owner.searchOwner, owner.settings.getCacheFolderPath(), owner.loader, address);

                    String fragmentName = TorrentsManagementFragment.class.getName();
                    FragmentManager manager = owner.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.main, management, fragmentName);
                    transaction.addToBackStack(fragmentName);
                    transaction.commit();
                } else if (id == 7L) {
                    owner.menuDialog.dismiss();
                    if (owner.controlsLayout.getVisibility() == View.VISIBLE) {
                        owner.hideControls();
                    }
                    // Shared playlists are kept under the cache folder in playlists/shared/, with
                    // a trailing slash.
                    String playlistPath = owner.settings.getCacheFolderPath() + "/playlists/shared/";
                    SharedPlaylistsFragment shared = new SharedPlaylistsFragment(playlistPath,
                            owner.sharedPlaylistsCallback, owner.playlistsCallback);
                    String fragmentName = SharedPlaylistsFragment.class.getName();
                    FragmentManager manager = owner.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.main, shared, fragmentName);
                    transaction.addToBackStack(fragmentName);
                    transaction.commit();
                }

                // A second, separate chain. Ids 0 to 7 match none of its branches, so each click
                // still runs at most one action.
                if (id == 8L) {
                    owner.menuDialog.dismiss();
                    if (owner.controlsLayout.getVisibility() == View.VISIBLE) {
                        owner.hideControls();
                    }
                    // The fragment gets only the loader and the list callback, with no paths or
                    // flags.
                    TorrentListFragment torrents = new TorrentListFragment(owner.loader, owner.torrentListCallback);
                    String fragmentName = TorrentListFragment.class.getName();
                    FragmentManager manager = owner.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.main, torrents, fragmentName);
                    transaction.addToBackStack(fragmentName);
                    transaction.commit();
                } else if (id == 10L) {
                    owner.menuDialog.dismiss();
                    // Without a remote device, id 10 behaves like id 11. With one, it opens a
                    // stream with both arguments null instead.
                    if (owner.remoteDevice == null) {
                        owner.openFilePicker(null);
                    } else {
                        owner.openStream(null, null);
                    }
                } else if (id == 11L) {
                    owner.menuDialog.dismiss();
                    // Always the local file picker, whether or not a remote device is set.
                    owner.openFilePicker(null);
                } else if (id == 12L) {
                    owner.menuDialog.dismiss();
                    if (owner.controlsLayout.getVisibility() == View.VISIBLE) {
                        owner.hideControls();
                    }
                    boolean torrents = false;
                    // Torrent playlists need both the setting and torrentsEnabled.
                    if (owner.settings.isUseTorrentPlaylists() && owner.torrentsEnabled) {
                        torrents = true;
                    }
                    // The folder is the parent of the shared one used by id 7. For a cache folder
                    // "/c" this passes "/c/playlists/", while id 7 uses "/c/playlists/shared/".
                    EditPlaylistsFragment editPlaylists = new EditPlaylistsFragment(owner.settings.getCacheFolderPath() + "/playlists/",
                            owner.playlistsCallback, torrents);
                    String fragmentName = EditPlaylistsFragment.class.getName();
                    FragmentManager manager = owner.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.main, editPlaylists, fragmentName);
                    transaction.addToBackStack(fragmentName);
                    transaction.commit();
                } else if (id == 13L) {
                    owner.menuDialog.dismiss();
                    Resources resources = owner.getResources();
                    // The order of these strings fixes the row positions that ItemClickListener
                    // mode 1 receives: alphabetical, title, file path, random.
                    String[] items = {resources.getString(R.string.alphabetically),
                            resources.getString(R.string.by_title),
                            resources.getString(R.string.by_file_path),
                            resources.getString(R.string.in_random)};

                    ListView sortList = new ListView(owner.getActivity());
                    // ArrayAdapter reports each row's id as its position, so the four strings map
                    // to ids and positions 0 to 3 in the order of items.
                    sortList.setAdapter(new ArrayAdapter(owner.getContext(), R.layout.item_simple_list_bg, items));
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity(),
                            R.style.Theme_AppCompat_Dialog);
                    builder.setView(sortList);
                    AlertDialog dialog = builder.create();
                    // The listener gets the dialog instance created just before it, and show()
                    // runs only after the listener is attached.
                    sortList.setOnItemClickListener(new ItemClickListener(owner, dialog, 1));
                    dialog.show();
                } else if (id == 14L) {
                    // This is the only branch that acts before dismissing the menu; playback stops
                    // first.
                    owner.stopPlayback();
                    owner.menuDialog.dismiss();
                } else if (id == 16L) {
                    owner.menuDialog.dismiss();
                    // No dialog is built when the fragment has no host activity.
                    if (owner.getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity(),
                                R.style.Theme_AppCompat_Dialog);
                        ScrollView scrollView = new ScrollView(owner.getContext());
                        RadioGroup group = new RadioGroup(owner.getContext());
                        // A single LayoutParams object, with all four margins equal to
                        // medium_margin, is set on every radio button built below.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.FILL_PARENT,
                                FrameLayout.LayoutParams.FILL_PARENT);
                        params.setMargins(owner.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                                owner.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                                owner.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                                owner.getResources().getDimensionPixelSize(R.dimen.medium_margin));

                        // When the player reports 0 tracks, the loop does not run. The dialog
                        // still shows, with a title, an empty list and both buttons.
                        int subtitleTracks = owner.mediaPlayer.getSubtitlesTracks();
                        // One radio button per track index, so button i stands for track i. A
                        // selected index outside the range gives null from getChildAt, and then
                        // nothing is checked.
                        for (int track = 0; track < subtitleTracks; track++) {
                            RadioButton button = new RadioButton(owner.getContext());
                            button.setLayoutParams(params);
                            button.setTextColor(owner.getResources().getColor(android.R.color.white));
                            // setTextSize with one argument uses scaled pixels, so 20 follows the
                            // user's font scale.
                            button.setTextSize(20);
                            button.setText(owner.mediaPlayer.getSubtitlesTrackName(track));
                            group.addView(button);
                        }
                        if (owner.mediaPlayer.getSelectedSubtitlesTrack() != null) {
                            // The selected track is a boxed value: it is null-checked, then read
                            // again and unboxed to an index.
                            RadioButton selected = (RadioButton) group.getChildAt(owner.mediaPlayer.getSelectedSubtitlesTrack());
                            if (selected != null) {
                                selected.setChecked(true);
                            }
                        }
                        scrollView.addView(group);
                        builder.setTitle(owner.getResources().getString(R.string.select_subtitles));
                        builder.setView(scrollView);
                        // Saving passes the group to TrackSelectListener mode 0, used here for
                        // subtitles.
                        builder.setPositiveButton(owner.getResources().getString(R.string.save), new TrackSelectListener(owner, group, 0));
                        // Cancel only closes the dialog through the shared listener, and the
                        // group's checked state is discarded.
                        builder.setNegativeButton(owner.getResources().getString(R.string.cancel), DismissClickListener3.DISMISS_5);
                        builder.create().show();
                    }
                } else if (id == 17L) {
                    owner.menuDialog.dismiss();
                    if (owner.getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity(),
                                R.style.Theme_AppCompat_Dialog);
                        ScrollView scrollView = new ScrollView(owner.getContext());
                        RadioGroup group = new RadioGroup(owner.getContext());
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.FILL_PARENT,
                                FrameLayout.LayoutParams.FILL_PARENT);
                        params.setMargins(owner.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                                owner.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                                owner.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                                owner.getResources().getDimensionPixelSize(R.dimen.medium_margin));

                        // Same layout as the subtitle dialog; here Save uses TrackSelectListener
                        // mode 1, for audio.
                        int audioTracks = owner.mediaPlayer.getAudioTracks();
                        // Button i is labelled with getAudioTrackName(i), so the checked button's
                        // index is the track index TrackSelectListener sees.
                        for (int track = 0; track < audioTracks; track++) {
                            RadioButton button = new RadioButton(owner.getContext());
                            button.setLayoutParams(params);
                            button.setTextColor(owner.getResources().getColor(android.R.color.white));
                            button.setTextSize(20);
                            button.setText(owner.mediaPlayer.getAudioTrackName(track));
                            group.addView(button);
                        }
                        // A null selection leaves every button unchecked; that is the same outcome
                        // as an index past the last button.
                        if (owner.mediaPlayer.getSelectedAudioTrack() != null) {
                            RadioButton selected = (RadioButton) group.getChildAt(owner.mediaPlayer.getSelectedAudioTrack());
                            if (selected != null) {
                                selected.setChecked(true);
                            }
                        }
                        scrollView.addView(group);
                        builder.setTitle(owner.getResources().getString(R.string.select_audio));
                        builder.setView(scrollView);
                        builder.setPositiveButton(owner.getResources().getString(R.string.save), new TrackSelectListener(owner, group, 1));
                        builder.setNegativeButton(owner.getResources().getString(R.string.cancel), DismissClickListener.DISMISS_5);
                        builder.create().show();
                    }
                } else if (id == 18L) {
                    owner.menuDialog.dismiss();
                    // Toggles the options panel. Focus moves into the panel or back to the
                    // playlist, and optionsVisible mirrors the panel's state.
                    if (owner.optionsPanel.getVisibility() == View.GONE) {
                        owner.optionsPanel.setVisibility(View.VISIBLE);
                        // optionsFocus, not the panel itself, receives focus, so keyboard or
                        // remote navigation starts inside the panel.
                        owner.optionsFocus.requestFocus();
                        owner.optionsVisible = true;
                    } else {
                        owner.optionsPanel.setVisibility(View.GONE);
                        // Hiding the panel sends focus back to the playlist, so focus is not left
                        // on a view that is now GONE.
                        owner.playlistView.requestFocus();
                        owner.optionsVisible = false;
                    }
                } else if (id == 19L) {
                    owner.menuDialog.dismiss();
                    // Finishing the host activity also removes every fragment that earlier
                    // commands added over R.id.main.
                    owner.getActivity().finish();
                }
                // Ends mode 0 here, so menu clicks never fall through into the playback path.
                return;
            default:
                // Plays the clicked row. position is used directly as an index into playlistItems,
                // so list rows must line up with that list. currentIndex is set before the posted
                // runnable and playItem read it.
                owner.resetState(false);
                owner.currentIndex = position;
                // post only queues the runnable. It runs after this handler returns, which is
                // after playItem below has already been called.
                owner.playlistView.post(new TorrentActionRunnable(owner, 0));
                owner.progressLayout.setVisibility(View.VISIBLE);
                // Controls are hidden unconditionally here, while the menu branches check
                // visibility first.
                owner.hideControls();
                // Removes any queued hideRunnable so an earlier auto-hide does not run while the
                // new item loads.
                owner.handler.removeCallbacks(owner.hideRunnable);
                // The default cover is shown until the chosen item loads its own.
                owner.coverImage.setImageDrawable(owner.defaultCover);
                // Set before playItem, so code reached from that call already sees playback as
                // started.
                owner.started = true;
                // playItem is called with arguments 0 and false. A position at or past the list's
                // size throws IndexOutOfBoundsException here, after the state above has already
                // been changed.
                owner.playItem(owner.playlistItems.get(owner.currentIndex), 0, false);
                return;
        }
    }
}
