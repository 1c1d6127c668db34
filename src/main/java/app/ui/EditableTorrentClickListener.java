/*
 * Handles the buttons of a CreateEditableTorrentFragment, with the integer type choosing the
 * action; all state it reads and writes lives on that owner fragment. Type 0 saves the form: it
 * either adds a new EditableTorrent or updates the one being edited, stores the whole list in
 * preferences as Base64, refreshes the owner's listener and closes the screen. Type 1 closes
 * without saving. Any other type derives a fresh ed25519 key pair from a random libtorrent seed
 * and fills the key fields with it as hex.
 */
package app.ui;

import android.view.View;

import com.frostwire.jlibtorrent.swig.byte_vector;
import com.frostwire.jlibtorrent.swig.byte_vectors_pair;
import com.frostwire.jlibtorrent.swig.libtorrent;
import com.media.library.models.EditableTorrent;

import app.util.AndroidCompat;
import com.frostwire.jlibtorrent.Vectors;
import app.util.GeneralUtils;

public final class EditableTorrentClickListener implements View.OnClickListener {
    public final CreateEditableTorrentFragment owner;
    public final int type;

    public EditableTorrentClickListener(CreateEditableTorrentFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (type == 0) {
            CreateEditableTorrentFragment owner = this.owner;
            // A null editTorrent means the form is creating a new entry; otherwise the existing
            // object is changed in place rather than added again.
            if (owner.editTorrent == null) {
                owner.torrents.add(new EditableTorrent(owner.publicKeyField.getText().toString(),
                        owner.privateKeyField.getText().toString(), owner.saltField.getText().toString(),
                        owner.nameField.getText().toString(), owner.contentField.getText().toString()));
            } else {
                owner.editTorrent.setName(owner.nameField.getText().toString());
                owner.editTorrent.setPublicKey(owner.publicKeyField.getText().toString());
                owner.editTorrent.setPrivateKey(owner.privateKeyField.getText().toString());
                owner.editTorrent.setSalt(owner.saltField.getText().toString());
                owner.editTorrent.setContent(owner.contentField.getText().toString());
            }

            // The full list, including the new or changed entry, is serialized under the
            // editable_torrents key; apply writes it asynchronously.
            owner.prefsEditor = owner.prefs.edit();
            owner.prefsEditor.putString("editable_torrents", GeneralUtils.serializeToBase64(owner.torrents));
            owner.prefsEditor.apply();
            owner.hideKeyboard();

            owner.listener.onRefresh();
            owner.getParentFragmentManager().popBackStack();
        } else if (type == 1) {
            CreateEditableTorrentFragment owner = this.owner;
            owner.hideKeyboard();
            owner.getParentFragmentManager().popBackStack();
        } else {
            CreateEditableTorrentFragment owner = this.owner;

            byte[] seed = Vectors.byte_vector2bytes(libtorrent.ed25519_create_seed());
            // Any seed size other than 32 bytes aborts with IllegalArgumentException before a key
            // pair is derived.
            if (seed.length != 32) {
                throw new IllegalArgumentException("seed must be not null and of size 32");
            }

            byte_vector seed2 = Vectors.bytes2byte_vector(seed);
            byte_vectors_pair key = libtorrent.ed25519_create_keypair(seed2);
            // getFirst and getSecond wrap the native vectors without owning them.
            byte[] b1 = Vectors.byte_vector2bytes(key.getFirst());
            byte[] b2 = Vectors.byte_vector2bytes(key.getSecond());

            // The first vector of the pair fills the public key field and the second fills the
            // private key field.
            owner.publicKeyField.setText(AndroidCompat.toHexString(b1));
            owner.privateKeyField.setText(AndroidCompat.toHexString(b2));
        }
    }
}
