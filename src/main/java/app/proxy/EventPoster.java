/*
 * When run, the shared instance sends event code 8 with a null payload through EventSender on the
 * default EventBus.
 */
package app.proxy;

import org.greenrobot.eventbus.EventBus;
import app.task.EventSender;

public final class EventPoster implements Runnable {

    public static final EventPoster instance = new EventPoster();
    
    @Override
    public final void run() {
        int ecode = CacheStreamer.ORIGIN;
        EventSender.send(8, null, EventBus.getDefault());
    }
}
