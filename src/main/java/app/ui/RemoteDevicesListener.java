/*
 * Serves as both the swipe-to-refresh listener and the device-selection callback for the
 * remote-settings screen. A pull to refresh always rescans the network, whatever the action code.
 * A selected item opens that device's screen under code 0, and any other code opens the list's
 * context menu for it.
 */
package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.DeviceCallback;
import com.media.library.models.RemoteDevice;

public final class RemoteDevicesListener implements DeviceCallback, SwipeRefreshLayout.OnRefreshListener {
    public final int action;
    public final RemoteSettingsFragment fragment;

    public RemoteDevicesListener(RemoteSettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // onRefresh ignores action, so both instances rescan alike.
        fragment.scanNetwork();
    }

    @Override
    public void onItemSelected(Object obj) {
        switch (action) {
            case 0:
                RemoteDevice device = (RemoteDevice)obj;

                RemoteSettingsFragment addressFragment = fragment;
                addressFragment.openDeviceFragment(device);
                break;
            default:
                // The object is put on deviceList as its tag before the menu opens, so it is
                // already there when the context menu is built.
                fragment.deviceList.setTag(obj);
                // getActivity() must be non-null here, or this call throws.
                fragment.getActivity().openContextMenu(fragment.deviceList);
                break;
        }
    }
}
