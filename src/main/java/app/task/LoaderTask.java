/*
 * Answers one request against the owner's uri. Mode 0 returns whether something is pending for the
 * request, and any other mode returns loadFor(request). All fields are set once, in the
 * constructor.
 */
package app.task;

import sync.Synchronizer;
import transport.TransportTarget;

public final class LoaderTask implements Synchronizer.Task {
    public final MediaSource owner;
    public final TransportTarget request;

    @Override
    public final Object compute() {
        switch (this.mode) {
            case 0:
                return owner.uri.hasPendingFor(request);
        }
        return owner.uri.loadFor(request);
    }

    public final int mode;

    public LoaderTask(MediaSource owner, TransportTarget request, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.request = request;
    }
}
