package app.ui;

import android.widget.CompoundButton;

// Change checkbox settings

public final class SettingChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final TorrentOptionsFragment owner;
    public final int mode;

    /**
     * Owner is set whatever the mode. The mode picks which controls of the owner the checkbox
     * drives.
     */
    public SettingChangeListener(TorrentOptionsFragment owner, int mode) {
        this.mode = mode;
        switch (mode) {
            default:
                this.owner = owner;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (mode) {
            case 0:
                // Checking restores the value fields according to useDefaultBox, and unchecking
                // disables all three controls regardless of it.
                if (isChecked) {
                    owner.useDefaultBox.setEnabled(true);
                    owner.updateValueState(owner.useDefaultBox.isChecked());
                } else {
                    owner.useDefaultBox.setEnabled(false);
                    owner.valueLabel.setEnabled(false);
                    owner.valueField.setEnabled(false);
                }
                return;
            case 1:
                owner.setFirstGroupEnabled(isChecked);
                return;
            case 2:
                owner.dependentLabel.setEnabled(isChecked);
                owner.dependentField.setEnabled(isChecked);
                return;
            case 3:
                owner.extraLabel.setEnabled(isChecked);
                owner.extraField.setEnabled(isChecked);
                return;
            case 4:
                owner.setSecondGroupEnabled(isChecked);
                return;
            case 5:
                // Only disables. Unchecking leaves both controls as they are.
                if (isChecked) {
                    owner.exclusiveLabel.setEnabled(false);
                    owner.exclusiveField.setEnabled(false);
                }
                return;
            case 6: {
                // This is inverted, so a checked box disables the value controls.
                boolean enabled = !isChecked;
                owner.valueLabel.setEnabled(enabled);
                owner.valueField.setEnabled(enabled);
                return;
            }
            // Modes 7 and 8 make the two choice boxes exclude each other. Only the second box
            // drives secondChoiceField.
            case 7:
                if (isChecked) {
                    owner.secondChoiceBox.setChecked(false);
                }
                return;
            case 8:
                if (isChecked) {
                    owner.firstChoiceBox.setChecked(false);
                    owner.secondChoiceField.setEnabled(true);
                } else {
                    owner.secondChoiceField.setEnabled(false);
                }
                return;
            case 9: {
                boolean enabled = !isChecked;
                owner.secondValueLabel.setEnabled(enabled);
                owner.secondValueField.setEnabled(enabled);
                return;
            }
            // Shared options stay enabled while either trigger box is checked, so each mode also
            // reads the other box.
            case 10:
                owner.setSharedOptionsEnabled(isChecked || owner.secondTriggerBox.isChecked());
                return;
            case 11:
                owner.setSharedOptionsEnabled(isChecked || owner.firstTriggerBox.isChecked());
                return;
            // Covers mode 12 and any higher mode.
            default:
                owner.setThirdGroupEnabled(isChecked);
        }
    }
}
