package app.callback;

/**
 * The main screen's part that saves edited torrents for EditTorrentFragment (DispatchTask kinds
 * 23, 24).
 */
public interface TorrentEditHost {
}
