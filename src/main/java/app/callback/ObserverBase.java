package app.callback;

/**
 * Held by FileSelectAdapter for the folder picker that builds it. The picker watches nothing
 * through it: the type carries no methods.
 */
public interface ObserverBase {
}
