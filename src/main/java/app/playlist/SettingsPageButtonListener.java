/*
 * Each listener pairs an owning SettingsPagerAdapter with a fixed action number, and onClick
 * chooses between that owner's startPlayback and its actionHandler page turns. The owner and its
 * actionHandler are read only when the button is clicked, not at construction.
 */
package app.playlist;

import android.view.View;

import app.callback.PagerNavigator;

/**
 * One listener for every settings-page button. Actions 0 and 7–11 start playback. Actions 1, 3, 5,
 * 12 and 13 go to the next page. Actions 2, 4, 6, 14 and any other value go to the previous page.
 */
public final class SettingsPageButtonListener implements View.OnClickListener {
    /**
     * Never null-checked; a null owner fails only on the first click.
     */
    public final SettingsPagerAdapter owner;
    public final int action;

    /**
     * The switch has only a default branch, so every action value, even a negative one, is stored
     * unchecked.
     */
    public SettingsPageButtonListener(SettingsPagerAdapter owner, int action) {
        this.action = action;
        switch (action) {
            default:
                this.owner = owner;
                return;
        }
    }

    @Override
    public final void onClick(View result) {
        // Page-turn actions go to the pager's PagerNavigator (OptionsPagerFragment's).
        switch (action) {
            // For example, action 9 reaches startPlayback, while 15 or -1 match no case and fall
            // to the default.
            case 0:
                owner.startPlayback();
                return;
            case 1:
                owner.actionHandler.showNextPage();
                return;
            case 2:
                owner.actionHandler.showPreviousPage();
                return;
            case 3:
                owner.actionHandler.showNextPage();
                return;
            case 4:
                owner.actionHandler.showPreviousPage();
                return;
            case 5:
                owner.actionHandler.showNextPage();
                return;
            case 6:
                owner.actionHandler.showPreviousPage();
                return;
            case 7:
                owner.startPlayback();
                return;
            case 8:
                owner.startPlayback();
                return;
            case 9:
                owner.startPlayback();
                return;
            case 10:
                owner.startPlayback();
                return;
            case 11:
                owner.startPlayback();
                return;
            case 12:
                owner.actionHandler.showNextPage();
                return;
            case 13:
                owner.actionHandler.showNextPage();
                return;
            case 14:
                owner.actionHandler.showPreviousPage();
                return;
            // Catches every unlisted number, so a new action added without its own case turns back
            // a page instead of failing.
            default:
                owner.actionHandler.showPreviousPage();
        }
    }
}
