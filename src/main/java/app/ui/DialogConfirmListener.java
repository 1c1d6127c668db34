/*
 * Handles the confirm button of three different dialogs with one listener class. Each constructor
 * records a kind, the owning fragment, the main text field and one extra value, and onClick
 * branches on kind. Kind 0 checks a key and salt, then starts key generation on a background
 * thread. Kind 1 passes an entered address to the player, and kind 2 renames a remote device. The
 * type of value depends on the constructor used and onClick casts it back by kind, so kind and
 * value must be set together as the constructors do.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.media.library.R;
import com.media.library.models.RemoteDevice;

import app.crypto.KeyGenTask;
import app.callback.DeviceCallback;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the onClick branch: 0 for the torrent list dialog, 1 for the player and 2 for remote
     * settings; any value other than 0 or 1 takes the remote-device branch.
     */
    public final int kind;
    public final Object owner;
    public final EditText input;
    public final Object value;

    public DialogConfirmListener(TorrentListFragment owner, EditText input, EditText salt) {
        this.kind = 0;
        this.owner = owner;
        this.input = input;
        this.value = salt;
    }

    public DialogConfirmListener(PlayerFragment owner, EditText input, String salt) {
        this.kind = 1;
        this.owner = owner;
        this.input = input;
        this.value = salt;
    }

    public DialogConfirmListener(RemoteSettingsFragment owner, EditText input, RemoteDevice device) {
        this.kind = 2;
        this.owner = owner;
        this.input = input;
        this.value = device;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                TorrentListFragment fragment = (TorrentListFragment) this.owner;
                EditText keyEdit = this.input;
                EditText saltEdit = (EditText) this.value;

                String key = keyEdit.getText().toString();
                String salt = saltEdit.getText().toString();

                // The key must be exactly 32 characters, so 31 or 33 shows the key-size message
                // and nothing starts; the salt only has to be non-empty.
                if (key.length() != 32) {
                    Toast.makeText(fragment.getActivity(), R.string.wrong_key_size, Toast.LENGTH_LONG).show();
                } else if (salt.length() == 0) {
                    Toast.makeText(fragment.getActivity(), R.string.wrong_salt_size, Toast.LENGTH_LONG).show();
                } else {
                    // The buttons are disabled and the progress bar shown before the worker
                    // starts, so no second request can be launched from these buttons while the
                    // first runs.
                    fragment.syncButton.setEnabled(false);
                    fragment.requestButton.setEnabled(false);
                    fragment.loadingBar.setVisibility(View.VISIBLE);
                    PlayerFragment.OwnerCallback actions = (PlayerFragment.OwnerCallback) fragment.actions;
                    DeviceCallback resultCallback = fragment.resultCallback;

                    Thread worker = new Thread(new KeyGenTask(actions, key, salt, resultCallback));
                    worker.setDaemon(true);
                    worker.start();
                }

                return;
            case 1:
                PlayerFragment player = (PlayerFragment) this.owner;
                keyEdit = this.input;
                String urlHint = (String) this.value;

                int requestCode = PlayerFragment.PLAYER_REQUEST_CODE;

                player.setSourceUrl(keyEdit.getText().toString(), urlHint);

                return;
            default:
                RemoteSettingsFragment remoteFragment = (RemoteSettingsFragment) this.owner;
                EditText nameInput = this.input;
                RemoteDevice device = (RemoteDevice) this.value;

                int type = RemoteSettingsFragment.NO_VALUE;

                String name = nameInput.getText().toString();

                // An empty name leaves the device unchanged and skips the list refresh.
                if (name.length() > 0) {
                    device.setName(name);
                    remoteFragment.refreshDevices();
                }

                return;
        }
    }
}
