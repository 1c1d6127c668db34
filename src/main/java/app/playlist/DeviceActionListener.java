/*
 * Click listener for remote device rows that passes the clicked device to one of the adapter's two
 * callbacks. Kind 0, used for the row itself, calls the primary action; any other kind, used for
 * the menu button, calls the menu action.
 */
package app.playlist;

import android.view.View;

import com.media.library.models.RemoteDevice;

public final class DeviceActionListener implements View.OnClickListener {
    public final int kind;

    public final RemoteDeviceAdapter adapter;

    public final RemoteDevice device;

    public DeviceActionListener(RemoteDeviceAdapter remoteDeviceAdapter, RemoteDevice remoteDevice, int kind) {
        this.kind = kind;
        this.adapter = remoteDeviceAdapter;
        this.device = remoteDevice;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.adapter.onPrimaryAction.onItemSelected(this.device);
                return;
            default:
                this.adapter.onMenuAction.onItemSelected(this.device);
                return;
        }
    }
}
