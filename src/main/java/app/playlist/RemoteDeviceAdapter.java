/*
 * RecyclerView adapter listing RemoteDevice entries, each showing its name and IP address. Each
 * bind attaches two DeviceActionListener instances: kind 0 on the row container reaches the
 * primary callback, and kind 1 on the menu button reaches the menu callback. The device list is
 * held by reference, so its owner changes it and notifies the adapter for rows to update.
 */
package app.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.library.R;
import com.media.library.models.RemoteDevice;

import java.util.ArrayList;

import app.callback.DeviceCallback;

public class RemoteDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<RemoteDevice> devices;

    public final DeviceCallback onMenuAction;

    public final DeviceCallback onPrimaryAction;

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView ipView;
        public Button menuButton;
        public TextView nameView;

        public DeviceViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tvName);
            this.ipView = (TextView) view.findViewById(R.id.tvIpValue);
            this.menuButton = (Button) view.findViewById(R.id.btMenu);
            this.container = (RelativeLayout) view.findViewById(R.id.rlContainer);
        }
    }

    /**
     * The primary callback comes first and the menu callback second, even though the fields are
     * assigned in the other order.
     */
    public RemoteDeviceAdapter(ArrayList<RemoteDevice> arrayList, DeviceCallback act, DeviceCallback act2) {
        this.devices = arrayList;
        this.onMenuAction = act2;
        this.onPrimaryAction = act;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.devices.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RemoteDevice remoteDevice = this.devices.get(i);
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;
        deviceViewHolder.nameView.setText(remoteDevice.getName());
        deviceViewHolder.ipView.setText(remoteDevice.getIp());
        // New listeners are created on every bind, so a recycled holder reports the device now at
        // this position.
        deviceViewHolder.container.setOnClickListener(new DeviceActionListener(this, remoteDevice, 0));
        deviceViewHolder.menuButton.setOnClickListener(new DeviceActionListener(this, remoteDevice, 1));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With attachToRoot false RecyclerView attaches the row itself, while passing the parent
        // lets the layout params from the row XML apply.
        return new DeviceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_remote_device, viewGroup, false));
    }
}
