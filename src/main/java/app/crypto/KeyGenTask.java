package app.crypto;

import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.swig.entry;
import com.media.library.models.EditableTorrent;

import java.nio.charset.StandardCharsets;

import app.callback.DeviceCallback;
import app.ui.PlayerFragment;
import app.util.AndroidCompat;

/**
 * The DHT side of editable torrents (BEP-46 mutable items). Run, it requests the item stored under
 * a 32-character key (its characters are the 32 bytes of the ed25519 public key) and a salt, and
 * hands its content (or null when no answer came) to the result callback; publish stores an
 * editable torrent's content under its hex key pair and salt. The session answers through alerts:
 * the alert loop (PlaybackTask action 19) keeps the value and wakes the waiter.
 */
public final class KeyGenTask implements Runnable {
	/** How long a request or a publication waits for the DHT's answer. */
	public static final long DHT_WAIT_MILLIS = 20000L;

	public final PlayerFragment.OwnerCallback owner;
	public final String key;
	public final String salt;
	public final DeviceCallback resultCallback;

	public KeyGenTask(PlayerFragment.OwnerCallback owner, String key, String salt, DeviceCallback resultCallback) {
		this.owner = owner;
		this.key = key;
		this.salt = salt;
		this.resultCallback = resultCallback;
	}

	@Override
	public void run() {
		PlayerFragment fragment = owner.playerFragment;
		fragment.startSession();
		String value;
		synchronized (fragment.dhtGetLock) {
			fragment.dhtItemValue = null;
			fragment.dhtItemSeq = 0;
			fragment.waitingForDhtItem = true;
			fragment.session.dht_get_item(Vectors.bytes2byte_vector(key.getBytes(StandardCharsets.ISO_8859_1)),
					Vectors.bytes2byte_vector(salt.getBytes(StandardCharsets.ISO_8859_1)));
			// The request is made holding the lock, so the alert loop's notify can't come before the wait.
			try {
				fragment.dhtGetLock.wait(DHT_WAIT_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			value = fragment.dhtItemValue;
			fragment.waitingForDhtItem = false;
		}
		resultCallback.onItemSelected(value);
	}

	/**
	 * Stores torrent's content under its key pair and salt; true when the DHT stored it.
	 */
	public static boolean publish(PlayerFragment fragment, EditableTorrent torrent) {
		fragment.startSession();
		synchronized (fragment.dhtPutLock) {
			fragment.dhtPutSuccess = false;
			fragment.session.dht_put_item(Vectors.bytes2byte_vector(AndroidCompat.hexToBytes(torrent.getPublicKey())),
					Vectors.bytes2byte_vector(AndroidCompat.hexToBytes(torrent.getPrivateKey())),
					entry.from_string_bytes(Vectors.bytes2byte_vector(torrent.getContent().getBytes(StandardCharsets.ISO_8859_1))),
					Vectors.bytes2byte_vector(torrent.getSalt().getBytes(StandardCharsets.ISO_8859_1)));
			try {
				fragment.dhtPutLock.wait(DHT_WAIT_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return fragment.dhtPutSuccess;
		}
	}
}
