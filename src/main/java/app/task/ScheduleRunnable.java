/*
 * Runnable with two shared instances made in the static block. Running kind 0 (RESCHEDULE) does
 * nothing. Any other kind (REPORT_FAILURE) posts a Tagged event with code 33 and no payload to the
 * default EventBus.
 */
package app.task;

import app.model.Tagged;
import app.proxy.CacheStreamer;
import org.greenrobot.eventbus.EventBus;

public final class ScheduleRunnable implements Runnable {
    public final int kind;

    public static final app.task.ScheduleRunnable RESCHEDULE;

    public static final app.task.ScheduleRunnable REPORT_FAILURE;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Only touched datatransport's alarm receiver class, which no registry serves.
                return;
        }
        int i = CacheStreamer.ORIGIN;
        EventBus.getDefault().post(new Tagged(33, null));
    }

    public ScheduleRunnable(int kind) {
        this.kind = kind;
    }

    static {
        RESCHEDULE = new app.task.ScheduleRunnable(0);
        REPORT_FAILURE = new app.task.ScheduleRunnable(1);
    }
}
