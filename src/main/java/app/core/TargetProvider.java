/*
 * Gives access to one subscription context, such as a wrapped target.
 */
package app.core;

import net.engio.mbassy.subscription.SubscriptionContext;

public interface TargetProvider {
  SubscriptionContext getTarget();
}
