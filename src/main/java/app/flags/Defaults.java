package app.flags;

import org.slf4j.LoggerFactory;

/**
 * Loading this class asks LoggerFactory for a logger. NONE is always 0.
 */
public class Defaults {
   public static final int NONE;

   static {
      NONE = 0;
      LoggerFactory.getLogger(Defaults.class);
   }
}
