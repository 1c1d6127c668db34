/*
 * Long-pressing the view sends command 31 with no argument through the owning
 * RemoteControlFragment and returns true, consuming the press so no click follows.
 */
package app.ui;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final RemoteControlFragment owner;

    public ItemLongClickListener(RemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        RemoteControlFragment owner = this.owner;
        owner.sendCommand(31, null);
        return true;
    }
}
