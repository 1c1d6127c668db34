package app.playlist;

import android.view.View;

import app.ui.SettingsPageNavigator;

/**
 * One listener for every settings-page button. Actions 0 and 7–11 start playback. Actions 1, 3, 5,
 * 12 and 13 go to the next page. Actions 2, 4, 6, 14 and any other value go to the previous page.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final SettingsPagerAdapter owner;
    public final int action;

    public ActionClickListener2(SettingsPagerAdapter owner, int action) {
        this.action = action;
        switch (action) {
            default:
                this.owner = owner;
                return;
        }
    }

    @Override
    public final void onClick(View result) {
        // Page-turn actions cast actionHandler to SettingsPageNavigator, so any other
        // PagerNavigator throws ClassCastException on those taps.
        switch (action) {
            case 0:
                owner.startPlayback();
                return;
            case 1:
                ((SettingsPageNavigator) owner.actionHandler).nextPage();
                return;
            case 2:
                ((SettingsPageNavigator) owner.actionHandler).previousPage();
                return;
            case 3:
                ((SettingsPageNavigator) owner.actionHandler).nextPage();
                return;
            case 4:
                ((SettingsPageNavigator) owner.actionHandler).previousPage();
                return;
            case 5:
                ((SettingsPageNavigator) owner.actionHandler).nextPage();
                return;
            case 6:
                ((SettingsPageNavigator) owner.actionHandler).previousPage();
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
                ((SettingsPageNavigator) owner.actionHandler).nextPage();
                return;
            case 13:
                ((SettingsPageNavigator) owner.actionHandler).nextPage();
                return;
            case 14:
                ((SettingsPageNavigator) owner.actionHandler).previousPage();
                return;
            default:
                ((SettingsPageNavigator) owner.actionHandler).previousPage();
        }
    }
}
