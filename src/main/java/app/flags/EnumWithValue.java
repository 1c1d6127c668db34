/*
 * Lets an enum constant carry a long bit value. EnumUtils converts between a long bitmask and an
 * EnumSet of such constants: fromFlags tests each constant against the mask, toFlags ORs together
 * the values of a collection, and byValue finds a constant by its exact value.
 */
package app.flags;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public interface EnumWithValue<E extends Enum<E>> {
   long getValue();

   public static class EnumUtils {
      public static <E extends Enum<E>> Set<E> orEmpty(Set<E> set, Class<E> type) {
         return set == null ? EnumSet.noneOf(type) : set;
      }

      public static <E extends EnumWithValue<?>> boolean hasFlag(long flags, E value) {
         // A constant matches when any of its bits is set in flags. For flags 0b0110 and value
         // 0b0100 the AND gives 4, so the result is true. A constant whose value is 0 never
         // matches.
         return (flags & value.getValue()) > 0L;
      }

      public static <E extends Enum<E>> EnumSet<E> fromFlags(long flags, Class<E> type) {
         if (!EnumWithValue.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");
         }
         EnumSet<E> result = EnumSet.noneOf(type);

         for(E constant : type.getEnumConstants()) {
            if (hasFlag(flags, (EnumWithValue<?>)constant)) {
               result.add(constant);
            }
         }

         return result;
      }

      /**
       * An empty collection gives 0, and values 1 and 4 give 5.
       */
      public static <E extends Enum<E>> long toFlags(Collection<E> values) {
         long flags = 0L;

         for(E value : values) {
            if (!(value instanceof EnumWithValue)) {
               throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");
            }

            flags |= ((EnumWithValue<?>)value).getValue();
         }

         return flags;
      }

      /**
       * The first constant in declaration order whose value is equal wins. When nothing matches,
       * fallback is returned, and it may be null.
       */
      public static <E extends EnumWithValue<?>> E byValue(long value, Class<E> type, E fallback) {
         for(E constant : type.getEnumConstants()) {
            if (constant.getValue() == value) {
               return constant;
            }
         }

         return fallback;
      }
   }
}
