package app.callback;

/**
 * The main screen's part that reaches the DHT for the editable torrents screen: sync publishes
 * every editable torrent under its key and salt and tells listener whether all were stored;
 * requests go through app.crypto.KeyGenTask.
 */
public interface KeyProvider {
    void requestUpdate(CompletionListener listener);
}
