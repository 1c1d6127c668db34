/*
 * Turns wired and Bluetooth headset broadcasts into events sent through EventSender on the default
 * EventBus. For Bluetooth it asks for the headset profile proxy when a device link connects, and
 * serviceListener keeps that proxy in headset. The proxy is closed again when a link drops.
 */
package app.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import app.task.EventSender;
import org.greenrobot.eventbus.EventBus;

// Sends event 18 when a headset connects and event 17 when it disconnects.
public class HeadsetReceiver extends BroadcastReceiver {
    public boolean initialized;
    public BluetoothHeadset headset;
    public final BluetoothAdapter adapter;
    public BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Event 18 goes out only if a device is already
            // connected when the proxy arrives.
            if (profile == BluetoothProfile.HEADSET) {
                // An earlier, different proxy is closed before it is replaced, so only one is
                // held.
                if (headset != null && headset != proxy) {
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                }
                headset = (BluetoothHeadset) proxy;
                if (headset.getConnectedDevices().size() > 0) {
                    EventSender.send(18,
                            null, EventBus.getDefault());
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                headset = null;
            }
        }
    };

    public HeadsetReceiver(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The first broadcast this receiver gets is dropped whatever its action, even a real plug
        // or noisy event.
        if (!initialized) {
            initialized = true;
            return;
        }
        String action = intent.getAction();
        // Android sends AUDIO_BECOMING_NOISY when audio is about to switch back to the speaker, so
        // it is handled like an unplug.
        if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
            EventSender.send(17,
                    null, EventBus.getDefault());
        } else if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
            // Polls the headset profile state a bounded number of times before requesting the proxy.
            for (int i = 0; i < 5000
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) <= 0; i++) {
            }
            // The loop above busy-waits inside onReceive for at most 5000 state checks. Event 18
            // is decided later, when the proxy reaches onServiceConnected.
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
        } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
            if (headset != null) {
                // This closes the proxy but neither clears headset nor sends an event; only
                // onServiceDisconnected sets headset to null.
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            }
        } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
            // A missing state extra gives -1 and is ignored, 0 means unplugged and 1 means
            // plugged.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    EventSender.send(17,
                            null, EventBus.getDefault());
                    return;
                case 1:
                    EventSender.send(18,
                            null, EventBus.getDefault());
                    return;
                default:
                    return;
            }
        }
    }
}
