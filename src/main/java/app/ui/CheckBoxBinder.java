/*
 * Hooks a checkbox so each checked-state change reaches a SettingChangeListener built from the
 * given fragment and mode.
 */
package app.ui;

import android.widget.CheckBox;

public final class CheckBoxBinder {

    public static void bindCheckedListener(TorrentOptionsFragment fragment, int mode, CheckBox checkBox) {
        SettingChangeListener listener = new SettingChangeListener(fragment, mode);
        checkBox.setOnCheckedChangeListener(listener);
    }
}
