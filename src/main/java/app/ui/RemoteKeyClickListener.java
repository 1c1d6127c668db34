/*
 * Sends a numbered command to the remote control fragment for the button mode chosen at
 * construction, except mode 19, which pops the back stack instead. Some modes share a command: 3
 * and 6 both send 19, 8 and 14 send 11, 9 and 13 send 10, and 10 and 15 send 12, so different
 * buttons can trigger the same command. Any mode above 25 or below 0 sends 26.
 */
package app.ui;

import android.view.View;

public final class RemoteKeyClickListener implements View.OnClickListener {

    public final int mode;
    public final RemoteControlFragment owner;

    /**
     * The switch has only a default branch, so owner is assigned for every mode.
     */
    public RemoteKeyClickListener(RemoteControlFragment owner, int mode) {
        this.mode = mode;
        switch (mode) {
            default:
                this.owner = owner;
        }
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0:
                // Every command here is sent with null as its second argument.
                owner.sendCommand(27, null);
                return;
            case 1:
                owner.sendCommand(21, null);
                return;
            case 2:
                owner.sendCommand(20, null);
                return;
            case 3:
                owner.sendCommand(19, null);
                return;
            case 4:
                owner.sendCommand(8, null);
                return;
            case 5:
                owner.sendCommand(17, null);
                return;
            case 6:
                owner.sendCommand(19, null);
                return;
            case 7:
                owner.sendCommand(5, null);
                return;
            case 8:
                owner.sendCommand(11, null);
                return;
            case 9:
                owner.sendCommand(10, null);
                return;
            case 10:
                owner.sendCommand(12, null);
                return;
            case 11:
                owner.sendCommand(28, null);
                return;
            case 12:
                owner.sendCommand(13, null);
                return;
            case 13:
                owner.sendCommand(10, null);
                return;
            case 14:
                owner.sendCommand(11, null);
                return;
            case 15:
                owner.sendCommand(12, null);
                return;
            case 16:
                owner.sendCommand(9, null);
                return;
            case 17:
                owner.sendCommand(14, null);
                return;
            case 18:
                owner.sendCommand(15, null);
                return;
            case 19:
                // Leaves the remote screen by popping the parent manager's back stack; no command
                // is sent for this mode.
                owner.getParentFragmentManager().popBackStack();
                return;
            case 20:
                owner.sendCommand(29, null);
                return;
            case 21:
                owner.sendCommand(30, null);
                return;
            case 22:
                owner.sendCommand(22, null);
                return;
            case 23:
                owner.sendCommand(23, null);
                return;
            case 24:
                owner.sendCommand(24, null);
                return;
            case 25:
                owner.sendCommand(25, null);
                return;
            default:
                // Mode 26 and anything outside 0 to 25 end up here.
                owner.sendCommand(26, null);
        }
    }
}
