package app.util;

/**
 * Takes one value: the seek overlays' icon animators hand each animated alpha to it.
 */
public interface ValueCallback<T> {
    void accept(T value);
}
