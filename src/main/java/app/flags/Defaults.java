package app.flags;

import app.logging.Loggers;

/**
 * Loading this class asks Loggers for a logger. NONE is always 0.
 */
public class Defaults {
   public static final int NONE;

   static {
      NONE = 0;
      Loggers.forClass(Defaults.class);
   }
}
