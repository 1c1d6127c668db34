package app.callback;

/**
 * The torrent session as the torrents management screen and its menu drive it. Each torrent is
 * named by its info hash as hex; the session's own torrents and the .torrent files cached under
 * <cache>/torrents/<hash>.torrent are both reached through it.
 */
public interface ArtworkCallback {
    /** Loads the cached .torrent file into the session. */
    void openTorrent(String infoHash);

    /** Deletes the cached .torrent file. */
    void deleteTorrentFile(String infoHash);

    /** Deletes the torrent's data; with all the cached .torrent file too. */
    void removeTorrent(String infoHash, boolean all);

    /** Shares the cached .torrent file. */
    void openTorrentUrl(String infoHash, String name);

    void resumeTorrent(String infoHash);

    void pauseTorrent(String infoHash);

    /** Takes the torrent out of the session; its .torrent file and data stay. */
    void stopTorrent(String infoHash);

    void recheckTorrent(String infoHash);

    /** Updates the torrent after its files changed. */
    void processTorrentAsync(String infoHash);

    /** Only upload: on while the torrent is downloaded, so the tick turns it off. */
    void toggleTorrentFlag(String infoHash, boolean uploadOnly);

    /** The torrent's magnet link, or null when the session does not hold it. */
    String getMagnetUri(String infoHash);
}
