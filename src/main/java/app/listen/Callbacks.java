package app.listen;

/**
 * events listeners.
 */
public interface Callbacks<T> {
  /**
   * callback to handle a result of some action.
   */
  interface Listener<T> {
    /**
     * handles the result of an action.
     *
     * @param result the result of the action.
     */
    void onResult(java.util.function.Supplier<T> result);
  }
}
