package app.session;

/**
 * The torrent session a MediaSource streams from (the player screen's PlayerTorrentSession).
 */
public interface TorrentSession {
}
