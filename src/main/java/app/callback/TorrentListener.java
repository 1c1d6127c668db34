package app.callback;

/**
 * The main screen's part that builds torrents for CreateTorrentFragment (DispatchTask kind 25).
 */
public interface TorrentListener {
}
