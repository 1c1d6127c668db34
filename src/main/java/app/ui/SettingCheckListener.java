/*
 * Routes checkbox changes on a CacheSettingsFragment to an action chosen by mode, letting one
 * class serve several switches. Modes 0 and 2 to 5 pass the new state to fragment methods, mode 1
 * may show a warning, and any other mode toggles the cache folder field.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.media.library.R;

final public class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final CacheSettingsFragment owner;

    public SettingCheckListener(CacheSettingsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        CacheSettingsFragment owner = this.owner;

        switch (mode) {
            case 0:
                owner.setCacheOptionsEnabled(isChecked, true);
                return;
            case 1:
                // The dialog appears only when the box is turned on while torrent distribution is
                // set; it cannot be cancelled, only dismissed with OK, and the box itself stays
                // checked.
                if (isChecked && owner.options.isDistributeTorrents()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
                    builder.setMessage(R.string.this_setting_not_compatible).setCancelable(false)
                            .setNegativeButton(owner.getResources().getString(R.string.ok), DismissClickListener3.DISMISS_3);
                    builder.create().show();
                }
                return;
            case 2:
                owner.applyFreeSpace(isChecked);
                return;
            case 3:
                owner.setPreloadEnabled(isChecked, true);
                return;
            case 4:
                owner.setStreamingEnabled(isChecked);
                return;
            case 5:
                owner.setCutFileEnabled(isChecked);
                return;
            default:
                // Checking the box disables the folder field and unchecking enables it again.
                if (isChecked) {
                    owner.cacheFolderEdit.setEnabled(false);
                } else {
                    owner.cacheFolderEdit.setEnabled(true);
                }
                return;
        }
    }
}
