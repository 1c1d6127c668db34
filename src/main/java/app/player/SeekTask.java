package app.player;

import app.ui.PlayerFragment;
import app.ui.RemoteServer;

/**
 * Seeks the player of the server's screen to a time (ms) that a remote device sent (message 16),
 * posted to the screen's ui handler.
 */
public final class SeekTask implements Runnable {
    public final RemoteServer server;
    public final long time;

    public SeekTask(RemoteServer server, long time) {
        this.server = server;
        this.time = time;
    }

    @Override
    public void run() {
        PlayerFragment.getPlayer(server.owner).seekTo((int) time);
    }
}
