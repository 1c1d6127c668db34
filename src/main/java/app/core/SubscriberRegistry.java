/*
 * Routes each subscribed item to notifiers, keyed by the item's exact runtime class. The first
 * item of a class fixes that class's notifier array and indexes each notifier under every message
 * type its handler handles. Later items of that class reuse the stored array. One read-write lock
 * guards both HashMaps.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.engio.mbassy.bus.BusRuntime;

import net.engio.mbassy.subscription.Subscription;

import net.engio.mbassy.subscription.SubscriptionFactory;

import net.engio.mbassy.common.StrongConcurrentSet;

import net.engio.mbassy.listener.MetadataReader;

public class SubscriberRegistry {

  public final MetadataReader config;
  public final SubscriptionFactory sink;
  public final BusRuntime resolver;
  /**
   * Maps a message type to the notifiers whose handler lists it; a notifier passed again is
   * appended again.
   */
  public final Map<Class, ArrayList<Notifier>> listenersByType;
  public final Map<Class, Subscription[]> subscriptionsByType;

  public SubscriberRegistry(MetadataReader config, SubscriptionFactory sink,
          BusRuntime resolver) {
    this.config = config;
    this.sink = sink;
    this.resolver = resolver;

    listenersByType = new HashMap<Class, ArrayList<Notifier>>(256);
    subscriptionsByType = new HashMap<Class, Subscription[]>(256);
  }

  public final StrongConcurrentSet<Class> typeLookup = new StrongConcurrentSet<Class>();

  public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  public final Notifier[] getSubscribers(Object value) {
    final ReentrantReadWriteLock.ReadLock readLock = this.lock.readLock();
    try {
      readLock.lock();
      // The lookup uses the exact class, not superclasses or interfaces, and returns null until an
      // item of that class has been subscribed.
      return (Notifier[]) ((Map) this.subscriptionsByType).get(value.getClass());
    } finally {
      readLock.unlock();
    }
  }

  public final void subscribe(Object item, Notifier[] canNotify) {
    final ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
    try {
      writeLock.lock();
      // The thread holding the write lock may also take the read lock, so this nested call does
      // not block.
      Notifier[] cache = getSubscribers(item);
      if (cache == null) {
        for (Notifier nt : canNotify) {
          nt.publish(item);
          for (Class cls : nt.owner.getHandler().getHandledMessages()) {
            ArrayList<Notifier> classSubscribers = this.listenersByType.get(cls);
            if (classSubscribers == null) {
              classSubscribers = new ArrayList<Notifier>(8);
              this.listenersByType.put(cls, classSubscribers);
            }
            classSubscribers.add(nt);
          }
        }
        ((Map) this.subscriptionsByType).put(item.getClass(), canNotify);
      } else {
        for (Notifier nt : cache) {
          nt.publish(item);
        }
      }
    } finally {
      writeLock.unlock();
    }
  }
}
