/*
 * Delivers each posted object to the subscribers found for its runtime class, using the registry
 * reached through dispatcher. The constructor gives dispatcher a callback that writes each
 * reported item's text to log, and passes f.a as well when it is non-null.
 */
package app.events;

import u7.g_2;
import u7.h_2;

public class EventPublisher {
    public static final p8.b_2 log = p8.c_2.e(EventPublisher.class);

    public p7.c_2<Object> dispatcher;

    public EventPublisher() {
        dispatcher = new o7.d_2<>(new r7.a_2() {
            @Override
            public void a(r7.b_2 f) {
                if (f.a != null) {
                    log.k(f.toString(), f.a);
                } else {
                    log.h(f.toString());
                }
            }
        });
    }

    public void post(Object event) {
        // The cast sits outside the try, so a dispatcher that is not an o7.a_2 reaches the caller
        // as a plain ClassCastException rather than a wrapped one.
        v7.e_2 registry = ((o7.a_2) dispatcher).c;
        try {
            v7.c_2[] notifiers;
            Class<?> eventType = event.getClass();
            if (registry.d.contains(eventType)) return;
            notifiers = registry.a(event);
            if (notifiers == null) {
                h_2 subscribers = registry.a.a(eventType);
                g_2[] array = new g_2[subscribers.a.size()];
                g_2[] subs = (g_2[]) subscribers.a.toArray(array);
                int count = subs.length;
                if (count == 0) {
                    // Adding the type here makes later posts of the same type return at the first
                    // check.
                    registry.d.add(eventType);
                    return;
                }
                notifiers = new v7.c_2[count];
                for (int i = 0; i < count; i++) {
                    notifiers[i] = registry.e.c(registry.g, subs[i]);
                }
                registry.b(event, notifiers);
                return;
            }
            for (v7.c_2 notifier : notifiers) {
                notifier.a(event);
            }
        } catch (Exception e) {
            // Every exception, including the NullPointerException from a null event at getClass,
            // reaches the caller wrapped in RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
