/*
 * Runs one queued PlayerFragment event, chosen by kind, and then preloads files when that option
 * is on. Kind 0 passes the event's String value to handlePathEvent. Any other kind passes a
 * ChunkRequest to handleChunkRequest.
 */
package app.ui;

import app.model.ChunkRequest;
import app.model.Tagged;

public final class PreloadRunnable implements Runnable {

    // 0: the event carries a path, otherwise a chunk request
    public final int kind;
    public final PlayerFragment owner;
    public final Tagged event;

    @Override
    public void run() {
        // Every kind other than 0 takes the chunk branch, so the event's value must match the cast
        // in that branch or a ClassCastException is thrown.
        switch (kind) {
            case 0 -> {
                PlayerFragment target = owner;
                Tagged tagged = event;

                String value = (String) tagged.value;
                target.handlePathEvent(value, true, true, true);

                // Preloading is checked after the event is handled, so the options are read at
                // that moment, not when the runnable was made.
                if (target.options.isPreloadFiles())
                    target.preloadFiles();
            }
            default -> {
                PlayerFragment target = owner;
                Tagged tagged = event;

                ChunkRequest value = (ChunkRequest) tagged.value;
                target.handleChunkRequest(value, true, true);

                if (target.options.isPreloadFiles())
                    target.preloadFiles();
            }
        }
    }

    public PreloadRunnable(PlayerFragment owner, Tagged event, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.event = event;
    }
}
