/*
 * Holds two objects, an index and a mode (0, 1 or 2) fixed by the constructor. compute() is for
 * mode 0 and schedules the request on the source's buffer size, while accept() dispatches a
 * listener event for the other modes.
 */
package app.task;

import com.google.android.exoplayer2.w_2;

import analytics.PlaybackListener;
import listeners.ListenerGroup;
import sync.Synchronizer;
import transport.TransportTarget;

public final class DispatchTask2 implements Synchronizer.Task, ListenerGroup.Event {
    public final Object primary;
    public final Object secondary;
    public final int index;
    public final int mode;

    @Override
    public Object compute() {
        MediaSource source = (MediaSource) primary;
        TransportTarget request = (TransportTarget) secondary;
        // Schedules at the next index, so index 3 passes 4.
        source.bufferSize.schedule(request, index + 1);
        return null;
    }

    @Override
    public void accept(Object target) {
        // Mode 1 calls l with the index, then h with old position, new position and index. Modes 0
        // and 2 call onMediaItemTransition with no arguments.
        switch (mode) {
            case 1 -> {
                w_2.c_2 listener = (w_2.c_2) target;
                int i = com.google.android.exoplayer2.k_2.E;
                listener.l(index);
                listener.h((w_2.f_2) primary,
                        (w_2.f_2) secondary, index);
            }
            default -> ((PlaybackListener) target).onMediaItemTransition();
        }
    }

    public DispatchTask2(MediaSource owner, TransportTarget request,
                         int index) {
        mode = 0;
        primary = owner;
        secondary = request;
        this.index = index;
    }

    public DispatchTask2(int index, w_2.f_2 oldPosition,
                         w_2.f_2 newPosition) {
        mode = 1;
        this.index = index;
        primary = oldPosition;
        secondary = newPosition;
    }

    public DispatchTask2(PlaybackListener.EventTime event, com.google.android.exoplayer2.q_2 request,
                         int index) {
        mode = 2;
        primary = event;
        secondary = request;
        this.index = index;
    }
}
