/*
 * Supplies a value from get(), with a variant that also reports a name.
 */
package app.flags;

public interface Provider2<T> {
   T get();

   public interface NamedProvider<T> extends Provider2<T> {
      String getName();
   }
}
