/*
 * One click handler for the player screen; the action code fixed at construction picks one of
 * seventeen numbered cases or the default. Most cases call a single PlayerFragment method. The
 * listener itself switches screen lock, repeat, shuffle and fullscreen, resets the equalizer, and
 * searches the playlist by name. Repeat and shuffle states are saved to the preferences keys
 * "repeat" and "random" with a synchronous commit, and case 4 reads and writes the flags that its
 * lock and unlock paths share with the player.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.media.library.R;

public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerFragment player;

    public PlayerClickListener(PlayerFragment player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Clearing topControlsVisible as well keeps the unlock path of case 4 from showing
                // the top controls again.
                player.topControls.setVisibility(View.GONE);
                player.topControlsVisible = false;
                break;
            case 1:
                // All nine equalizer bands are set to the same progress, 15.
                player.equalizerBand1.setProgress(15);
                player.equalizerBand2.setProgress(15);
                player.equalizerBand3.setProgress(15);
                player.equalizerBand4.setProgress(15);
                player.equalizerBand5.setProgress(15);
                player.equalizerBand6.setProgress(15);
                player.equalizerBand7.setProgress(15);
                player.equalizerBand8.setProgress(15);
                player.equalizerBand9.setProgress(15);
                break;
            case 2:
                player.previousTrack();
                break;
            case 3:
                player.togglePause();
                break;
            case 4: {
                // screenLocked true means this click unlocks; otherwise the else branch locks.
                if (player.screenLocked) {
                    player.screenLocked = false;
                    player.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    // Top controls come back only if they were open before locking, because
                    // locking hides them without clearing topControlsVisible.
                    if (player.topControlsVisible)
                        player.topControls.setVisibility(View.VISIBLE);

                    // On phones the orientation is released and the playlist re-enabled; on
                    // tablets the screen is held to sensor landscape and fullscreen is entered.
                    if (!player.isTablet) {
                        player.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        player.playlistView.setEnabled(true);
                    }
                    else {
                        player.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        player.enterFullscreen();
                    }

                    player.prevButton.setVisibility(View.VISIBLE);
                    player.playPauseButton.setVisibility(View.VISIBLE);
                    player.nextButton.setVisibility(View.VISIBLE);
                    player.stopButton.setVisibility(View.VISIBLE);
                    player.menuButton.setVisibility(View.VISIBLE);
                    player.volumeButton.setVisibility(View.VISIBLE);
                    player.shuffleButtonBottom.setVisibility(View.VISIBLE);
                    player.repeatButtonBottom.setVisibility(View.VISIBLE);

                    player.seekBar.setEnabled(true);

                    if (player.hasInfoPanel)
                        player.infoPanel.setVisibility(View.VISIBLE);

                    player.playlistView.setBlocked(false);
                    player.showControls();

                    // The lock icon is switched to its off state to match the now-unlocked screen.
                    player.lockButton.setImageDrawable(player.getResources().getDrawable(R.drawable.button_lock_off_states));
                }
                else {
                    // Locking hides the header, footer, top controls and transport buttons, keeps
                    // the drawer closed and disables seeking.
                    player.headerBar.setVisibility(View.GONE);
                    player.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    player.footerBar.setVisibility(View.GONE);
                    player.topControls.setVisibility(View.GONE);
                    player.prevButton.setVisibility(View.GONE);
                    player.playPauseButton.setVisibility(View.GONE);
                    player.nextButton.setVisibility(View.GONE);
                    player.stopButton.setVisibility(View.GONE);
                    player.menuButton.setVisibility(View.GONE);
                    player.volumeButton.setVisibility(View.GONE);
                    player.shuffleButtonBottom.setVisibility(View.GONE);
                    player.repeatButtonBottom.setVisibility(View.GONE);

                    player.seekBar.setEnabled(false);

                    if (player.hasInfoPanel) {
                        player.infoPanel.setVisibility(View.GONE);
                        player.hideKeyboard();
                    }

                    player.hideControls();

                    // Phones disable the playlist while tablets leave fullscreen, the reverse of
                    // the unlock path above.
                    if (!player.isTablet)
                        player.playlistView.setEnabled(false);
                    else
                        player.exitFullscreen();

                    // Lock the screen to its current orientation
                    int orientation = player.getResources().getConfiguration().orientation;
                    int currentRotation = player.hostActivity.getWindowManager().getDefaultDisplay().getRotation();

                    // Configuration orientation and display rotation together pick the fixed
                    // orientation; for example, portrait with ROTATION_180 requests
                    // REVERSE_PORTRAIT. A portrait configuration with ROTATION_90 or 270, or
                    // landscape with 0 or 180, requests nothing, so the earlier orientation
                    // request stays in force.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (currentRotation == Surface.ROTATION_0)
                            player.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        else if (currentRotation == Surface.ROTATION_180)
                            player.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    else {
                        if (currentRotation == Surface.ROTATION_90)
                            player.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        else if (currentRotation == Surface.ROTATION_270)
                            player.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }

                    // The flag is set only after the UI has been hidden and the orientation fixed.
                    player.screenLocked = true;

                    player.playlistView.setBlocked(true);
                    player.lockButton.setImageDrawable(player.getResources().getDrawable(R.drawable.button_lock_on_states));
                }
                }
                break;
            case 5:
                player.showPlaylist();
                break;
            case 6:
                player.rewind();
                break;
            case 7: {
                // Repeat toggles, and both the top and bottom repeat buttons get the matching
                // icon.
                if (player.repeatEnabled) {
                    player.repeatEnabled = false;
                    player.repeatButtonTop.setImageDrawable(player.getResources().getDrawable(R.drawable.button_repeat_off_states));
                    player.repeatButtonBottom.setImageDrawable(player.getResources().getDrawable(R.drawable.button_repeat_off_states));
                }
                else {
                    player.repeatEnabled = true;
                    player.repeatButtonTop.setImageDrawable(player.getResources().getDrawable(R.drawable.button_repeat_on_states));
                    player.repeatButtonBottom.setImageDrawable(player.getResources().getDrawable(R.drawable.button_repeat_on_states));
                }
                // commit() writes at once, so the saved "repeat" value follows every toggle.
                player.prefsEditor = player.prefs.edit();
                player.prefsEditor.putBoolean("repeat", player.repeatEnabled);
                player.prefsEditor.commit();
                }
                break;
            case 8:
                player.fastForward();
                break;
            case 9:
                player.showMenu();
                break;
            case 10:
                player.nextTrack();
                break;
            case 11:
                player.showSettings();
                break;
            case 12: {
                // Fullscreen toggles on the player's own fullscreen flag.
                if (player.fullscreen)
                    player.exitFullscreen();
                else
                    player.enterFullscreen();
                }
                break;
            case 13: {
                // Shuffle toggles like repeat, with both of its buttons updated and the state
                // saved under "random".
                if (player.shuffleEnabled) {
                    player.shuffleEnabled = false;
                    player.shuffleButtonTop.setImageDrawable(player.getResources().getDrawable(R.drawable.button_shuffle_off_states));
                    player.shuffleButtonBottom.setImageDrawable(player.getResources().getDrawable(R.drawable.button_shuffle_off_states));
                }
                else {
                    player.shuffleEnabled = true;
                    player.shuffleButtonTop.setImageDrawable(player.getResources().getDrawable(R.drawable.button_shuffle_on_states));
                    player.shuffleButtonBottom.setImageDrawable(player.getResources().getDrawable(R.drawable.button_shuffle_on_states));
                }
                player.prefsEditor = player.prefs.edit();
                player.prefsEditor.putBoolean("random", player.shuffleEnabled);
                player.prefsEditor.commit();
                }
                break;
            case 14:
                player.refreshPlaylist(false, false);
                break;
            case 15: {
                // Forward search is case-insensitive and starts one past the first visible row,
                // with no wrap. With row 10 at the top, rows 11 and later are checked, and the
                // first match is scrolled to the top. An empty query does nothing and leaves the
                // text colour unchanged.
                String searchQuery = player.searchField.getText().toString().toLowerCase();

                if (searchQuery.length() > 0) {
                    boolean success = false;
                    int searchPosition = player.playlistView.getFirstVisiblePosition() + 1;

                    for (int i = searchPosition; i < player.playlistItems.size(); i++) {
                        if (player.playlistItems.get(i).getName().toLowerCase().contains(searchQuery) && i > player.playlistView.getFirstVisiblePosition()) {
                            player.playlistView.setSelectionFromTop(i, 0);
                            success = true;
                            break;
                        }
                    }

                    // Red marks a failed search and white a found one; the colour stays until the
                    // next search.
                    if (!success)
                        player.searchField.setTextColor(player.getResources().getColor(R.color.red));
                    else
                        player.searchField.setTextColor(player.getResources().getColor(R.color.white));
                }
                }
                break;
            case 16: {
                String searchQuery = player.searchField.getText().toString().toLowerCase();

                if (searchQuery.length() > 0) {
                    boolean success = false;
                    // Backward search starts at the first visible row, but the strict less-than
                    // test skips that row, so matching runs from the row above it down to 0. With
                    // row 0 at the top nothing can match and the field turns red.
                    int searchPosition = player.playlistView.getFirstVisiblePosition();

                    for (int i = searchPosition; i > -1; i--) {
                        // The size check short-circuits before get(i), so an empty list with row 0
                        // at the top never reads index 0.
                        if (player.playlistItems.size() > 0 && player.playlistItems.get(i).getName().toLowerCase().contains(searchQuery) && i < player.playlistView.getFirstVisiblePosition()) {
                            player.playlistView.setSelectionFromTop(i, 0);
                            success = true;
                            break;
                        }
                    }

                    if (!success)
                        player.searchField.setTextColor(player.getResources().getColor(R.color.red));
                    else
                        player.searchField.setTextColor(player.getResources().getColor(R.color.white));
                }
                }
                break;
            default: {
                // The default action starts playback only once; controlsInitialized stays true
                // afterwards, so later clicks do nothing.
                if (!player.controlsInitialized) {
                    player.controlsInitialized = true;
                    player.startPlayback(-1);
                }
            }
        }
    }
}
