package app.io;

import java.util.logging.Logger;

/**
 * The holder of logger.
 */
public final class LoggerHolder {
  /**
   * Named after this class, so every user shares one logger and one log configuration.
   */
  public static final Logger logger = Logger.getLogger(LoggerHolder.class.getName());
}
