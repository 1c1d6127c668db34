/*
 * Links a subscription context and dispatcher to a collection that stores each published value and
 * then runs the registered callbacks; ORDER ranks notifiers by the priority of their owner's
 * handler.
 */
package app.core;

import java.util.Collection;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.engio.mbassy.dispatch.IMessageDispatcher;

import net.engio.mbassy.subscription.SubscriptionContext;

public class Notifier {
  // Higher priority first; equal priorities are ordered by id.
  public static final Comparator<Notifier> ORDER = new Comparator<Notifier>() {
    @Override public int compare(Notifier a, Notifier b) {
      // Comparing b's priority to a's sorts in descending order, so priorities 5 and 1 put the 5
      // first.
      int prioOrder = Integer.valueOf(b.owner.getHandler().getPriority()).compareTo(a.owner.getHandler().getPriority());
      // Ties compare b's random UUID to a's, so the larger UUID sorts first.
      if (prioOrder == 0) return b.uuid.compareTo(a.uuid);
      return prioOrder;
    }
  };
  public final UUID uuid = UUID.randomUUID();
  public final SubscriptionContext owner;
  public final IMessageDispatcher store;
  public final Collection<Object> items;
  public final CopyOnWriteArrayList<Runnable> callbacks = new CopyOnWriteArrayList<Runnable>();

  public Notifier(SubscriptionContext owner, IMessageDispatcher store, Collection<Object> items) {
    this.owner = owner;
    this.store = store;
    this.items = items;
  }
  
  public void publish(Object value) {
    this.items.add(value);
    // Callbacks run over a snapshot, so one added during this loop waits for the next publish; a
    // callback that throws stops the ones after it.
    for (Runnable r : this.callbacks.toArray(new Runnable[0]))
      r.run();
  }

}
