package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.common.base.Throwables;

/**
 * Collects closeables and closes them in reverse order of registration,
 * keeping the first exception thrown.
 */
public final class Closer implements Closeable {

  /**
   * A suppressor implementation suppresses exceptions thrown from the used
   * closeables.
   */
  public interface Suppressor {

    /**
     * handles an exception thrown when closing a resource.
     *
     * @param closeable the closeable that failed to close.
     * @param thrown the exception thrown first.
     * @param suppressed the exception thrown in close.
     */
    void suppress(Closeable closeable, Throwable thrown, Throwable suppressed);
  }

  /**
   * The default {@link Suppressor} implementation, which has the behavior
   * defined as: use {@link Throwable#addSuppressed} if available.
   * Otherwise log the suppressed exceptions.
   */
  public static final Suppressor defaultSuppressor = AddSuppressedSuppressor.addSuppressedMethod != null
      ? AddSuppressedSuppressor.instance
      : LoggingSuppressor.instance;

  /**
   * suppress exception caught by using addSuppressed method.
   */
  public static final class AddSuppressedSuppressor implements Suppressor {

    /**
     * Both fields are set in the static block below, before defaultSuppressor reads them.
     */
    public static final AddSuppressedSuppressor instance;

    public static final Method addSuppressedMethod;

    static {
      instance = new AddSuppressedSuppressor();
      Method addSuppressedMethodForTest;
      try {
        // Any failure during lookup, not only a missing method, leaves this null and selects
        // LoggingSuppressor.
        addSuppressedMethodForTest = Throwable.class.getMethod("addSuppressed", Throwable.class);
      } catch (Throwable thr) {
        addSuppressedMethodForTest = null;
      }
      addSuppressedMethod = addSuppressedMethodForTest;
    }

    @Override
    public void suppress(Closeable closeable, Throwable thrown, Throwable suppressed) {
      // Throwable rejects adding itself as its own suppressed exception, so that case is skipped.
      if (thrown == suppressed) {
        return;
      }
      try {
        addSuppressedMethod.invoke(thrown, suppressed);
      } catch (Throwable throwable) {
        // If the reflective call fails, the close failure is logged instead, as LoggingSuppressor
        // does.
        Logger logger = LoggerHolder.logger;
        Level severeLevel = Level.WARNING;
        String message = "Suppressing exception thrown when closing " + closeable;
        logger.log(severeLevel, message, suppressed);
      }
    }
  }

  /**
   * log suppressed exception with simple suppressor.
   */
  public static final class LoggingSuppressor implements Suppressor {
    public static final LoggingSuppressor instance = new LoggingSuppressor();

    @Override
    public void suppress(Closeable closeable, Throwable thrown, Throwable suppressed) {
      Logger logger = LoggerHolder.logger;
      Level severeLevel = Level.WARNING;
      String message = "Suppressing exception thrown when closing " + closeable;
      logger.log(severeLevel, message, suppressed);
    }
  }

  /**
   * children resources to be closed.
   */
  public final Deque<Closeable> resources = new ArrayDeque<>(4);

  /**
   * suppressor handler for this closer.
   */
  public final Suppressor suppressor;

  /**
   * primary exception caught while used by this closer.
   */
  public Throwable primaryException;

  /**
   * created resources added to this closer, and newer resource closing first.
   *
   * @param suppressor suppressor handling exception when closing.
   */
  public Closer(Suppressor suppressor) {
    // Checked here so a null suppressor fails at construction, not later inside close.
    if (suppressor == null) {
      throw new NullPointerException();
    }
    this.suppressor = suppressor;
  }

  @Override
  public void close() throws IOException {
    // Starts from the caller's exception, so close failures are handed to the suppressor instead
    // of replacing it.
    Throwable thrown = primaryException;
    // close every opened resources.
    while (!resources.isEmpty()) {
      // removeFirst pairs with addFirst at registration: the last resource registered is closed
      // first.
      Closeable closeable = resources.removeFirst();
      try {
        closeable.close();
      } catch (Throwable e) {
        // Only the first failure is kept; every later one goes to the suppressor.
        if (thrown == null) {
          thrown = e;
        } else {
          suppressor.suppress(closeable, thrown, e);
        }
      }
    }
    // Rethrows only when close itself failed; with a primary exception set, the caller is already
    // throwing.
    if (primaryException == null && thrown != null) {
      Throwables.propagateIfPossible(thrown, IOException.class);
      // Anything propagateIfPossible does not rethrow ends up wrapped here.
      throw new AssertionError(thrown);
    }
  }

}
