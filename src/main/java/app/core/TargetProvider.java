package app.core;

/**
 * Exposes a Target without revealing where or how it is held.
 */
public interface TargetProvider {
  Target getTarget();
}
