/*
 * Holds zero as DEFAULT_VALUE; class initialization compiles a ${...} pattern and discards it.
 */
package app.util3;

import java.util.regex.Pattern;

public class PlaceholderPatterns {
   public static final int DEFAULT_VALUE;

   static {
      DEFAULT_VALUE = 0;
      Pattern.compile("\\$\\{(.*?)\\}");
   }
}
