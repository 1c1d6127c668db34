/*
 * Wraps a code and payload in a Tagged event and posts it on the given bus.
 */
package app.task;

import app.model.Tagged;
import org.greenrobot.eventbus.EventBus;

public final class EventSender {
    public static void send(int code, Object payload, EventBus bus) {
        bus.post(new Tagged(code, payload));
    }
}
