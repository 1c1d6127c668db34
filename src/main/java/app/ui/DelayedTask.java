/*
 * Performs one action on the PlayerFragment reached through a RemoteServer holder, with the kind
 * given at construction selecting it. Volume kinds 3 and 4 and brightness kinds 11 and 12 follow
 * one pattern. If adjustMode is 0, they claim the adjust panel for their mode (1 or 2) and show
 * it. They apply a step only if the panel holds their mode, then post a follow-up task 3000 ms
 * later that hides the panel. The remaining kinds forward to the fragment's playback, seek,
 * playlist, fullscreen and toast actions.
 */
package app.ui;

import android.view.View;
import android.media.AudioManager;
import android.widget.Toast;

import com.media.library.R;

// Runs one player action selected by kind; kinds 23-26 hide the volume/brightness panel.
public final class DelayedTask implements Runnable {

    /**
     * Selects the branch in run and stays fixed for the life of the task.
     */
    public final int kind;
    /**
     * Supplies owner, the PlayerFragment that every branch acts on.
     */
    public final RemoteServer holder;

    public DelayedTask(RemoteServer fragment4, int i) {
        this.kind = i;
        // The switch has only a default branch, so every kind stores the holder in the same way.
        switch (i) {
            default: {
                this.holder = fragment4;
                break;
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                holder.owner.openPlaylistItem();
                break;
            }
            case 1: {
                holder.owner.nextButton.performClick();
                break;
            }
            case 2: {
                holder.owner.prevButton.performClick();
                break;
            }
            case 3: {
                PlayerFragment fragment = holder.owner;
                // If brightness (mode 2) already holds the panel, the mode check below skips the
                // volume step and the panel keeps its brightness title.
                if (fragment.adjustMode == 0) {
                    fragment.adjustTitle.setText(R.string.volume);
                    fragment = holder.owner;
                    fragment.adjustMode = 1;
                    fragment.adjustPanel.setVisibility(View.VISIBLE);
                }
                fragment = holder.owner;
                int i = fragment.adjustMode;
                if (i == 1) {
                    // Raises stream 3 by one step with flags 0, so the system shows no volume UI
                    // of its own.
                    int currVolume = ((AudioManager) fragment.audioHelper.manager).getStreamVolume(3);
                    ((AudioManager) holder.owner.audioHelper.manager).setStreamVolume(3, currVolume + 1, 0);
                    fragment = holder.owner;
                    // Converts the new volume to a percent for the panel. With maxVolume 8 and a
                    // volume of 3, 100/8*3 = 37.5, which truncates to 37 and is shown as "37%".
                    currVolume = (int) (100.0F / fragment.maxVolume * ((AudioManager) fragment.audioHelper.manager).getStreamVolume(3));
                    holder.owner.adjustProgress.setProgress(currVolume);
                    holder.owner.adjustValue.setText(currVolume + "%");
                }
                // Kind 23 later closes the panel through hideAdjustPanel.
                holder.owner.handler.postDelayed(new DelayedTask(holder, 23), 3000);
                break;
            }
            case 4: {
                PlayerFragment fragment = holder.owner;
                if (fragment.adjustMode == 0) {
                    fragment.adjustTitle.setText(R.string.volume);
                    fragment = holder.owner;
                    fragment.adjustMode = 1;
                    fragment.adjustPanel.setVisibility(View.VISIBLE);
                }
                fragment = holder.owner;
                int i = fragment.adjustMode;
                if (i == 1) {
                    int currVolume = ((AudioManager) fragment.audioHelper.manager).getStreamVolume(3);
                    ((AudioManager) holder.owner.audioHelper.manager).setStreamVolume(3, currVolume - 1, 0);
                    fragment = holder.owner;
                    currVolume = (int) (100.0F / fragment.maxVolume * ((AudioManager) fragment.audioHelper.manager).getStreamVolume(3));
                    holder.owner.adjustProgress.setProgress(currVolume);
                    holder.owner.adjustValue.setText(currVolume + "%");
                }
                holder.owner.handler.postDelayed(new DelayedTask(holder, 24), 3000);
                break;
            }
            case 5: {
                holder.owner.seekForward();
                break;
            }
            case 6: {
                holder.owner.seekBackward();
                break;
            }
            case 7: {
                holder.owner.togglePlayback();
                break;
            }
            case 8: {
                // Removal happens only while the playlist view has focus and a row is selected.
                // getSelectedItemPosition returns -1 when nothing is selected.
                if (holder.owner.playlistView.isFocused()) {
                    int index = holder.owner.playlistView.getSelectedItemPosition();
                    if (index != -1) {
                        holder.owner.playlistItems.remove(index);
                        // Refreshing right after the remove keeps the adapter in step with
                        // playlistItems.
                        holder.owner.playlistAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 9: {
                if (holder.owner.playlistView.isFocused()) {
                    int index = holder.owner.playlistView.getSelectedItemPosition();
                    if (index > -1) {
                        // The selected row is stored as the swipe position before the menu opens.
                        // The menu is skipped when the fragment has no activity.
                        holder.owner.playlistView.setSwipePosition(index);
                        if (holder.owner.getActivity() != null) {
                            PlayerFragment.showSwipeMenu(holder.owner);
                        }
                    }
                }
                break;
            }
            case 10: {
                holder.owner.playlistAdapter.notifyDataSetChanged();
                break;
            }
            case 11: {
                PlayerFragment fragment = holder.owner;
                if (fragment.adjustMode == 0) {
                    fragment.adjustTitle.setText(R.string.brightness);
                    fragment = holder.owner;
                    fragment.adjustMode = 2;
                    fragment.adjustPanel.setVisibility(View.VISIBLE);
                }
                fragment = holder.owner;
                int i = fragment.adjustMode;
                if (i == 2) {
                    // Brightness goes up one step. The hide task is kind 26, which falls through
                    // to the default branch.
                    PlayerFragment.changeBrightness(fragment, 1);
                }
                holder.owner.handler.postDelayed(new DelayedTask(holder, 26), 3000);
                break;
            }
            case 12: {
                PlayerFragment fragment = holder.owner;
                if (fragment.adjustMode == 0) {
                    fragment.adjustTitle.setText(R.string.brightness);
                    fragment = holder.owner;
                    fragment.adjustMode = 2;
                    fragment.adjustPanel.setVisibility(View.VISIBLE);
                }
                fragment = holder.owner;
                int i = fragment.adjustMode;
                if (i == 2) {
                    // Brightness goes down one step; the hide task is kind 25.
                    PlayerFragment.changeBrightness(fragment, -1);
                }
                holder.owner.handler.postDelayed(new DelayedTask(holder, 25), 3000);
                break;
            }
            case 13: {
                PlayerFragment fragment = holder.owner;
                // Visible controls are hidden and otherwise they are shown.
                if (fragment.controlsLayout.getVisibility() == View.VISIBLE) {
                    holder.owner.hideControls();
                } else {
                    holder.owner.showControls();
                }
                break;
            }
            case 14: {
                PlayerFragment fragment = holder.owner;
                // A Toast needs the activity as context, so nothing is shown once the fragment is
                // detached.
                if (fragment.getActivity() != null) {
                    Toast.makeText(holder.owner.getActivity(), holder.owner.getResources().getString(R.string.not_enough_ram), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 15: {
                holder.owner.stopPlayback();
                break;
            }
            case 16: {
                holder.owner.pausePlayback(true);
                break;
            }
            case 17: {
                holder.owner.selectPrevious();
                break;
            }
            case 18: {
                holder.owner.selectNext();
                break;
            }
            case 19: {
                // Toggles fullscreen by passing the inverse of the current flag.
                holder.owner.setFullscreen(!holder.owner.fullscreen);
                break;
            }
            case 20: {
                holder.owner.showPlaylist();
                break;
            }
            case 21: {
                holder.owner.rewindButton.performClick();
                break;
            }
            case 22: {
                holder.owner.fastForwardButton.performClick();
                break;
            }
            case 23: {
                // Kinds 23, 24, 25 and the default all hide the panel. They are posted by kinds 3,
                // 4 and 12, and kind 11 posts 26, which reaches the default.
                PlayerFragment fragment = holder.owner;
                PlayerFragment.hideAdjustPanel(fragment);
                break;
            }
            case 24: {
                PlayerFragment fragment = holder.owner;
                PlayerFragment.hideAdjustPanel(fragment);
                break;
            }
            case 25: {
                PlayerFragment fragment = holder.owner;
                PlayerFragment.hideAdjustPanel(fragment);
                break;
            }
            default: {
                PlayerFragment fragment = holder.owner;
                PlayerFragment.hideAdjustPanel(fragment);
                break;
            }
        }
    }
}
