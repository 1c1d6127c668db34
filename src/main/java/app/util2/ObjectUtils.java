/*
 * Offers a null-tolerant equality test and a builder for debug strings that list named values.
 */
package app.util2;

import java.util.ArrayList;
import java.util.List;

public final class ObjectUtils {
    /**
     * Identity covers two nulls, and a null first gives false; otherwise first.equals decides. So
     * equal(null, null) is true and equal(null, "a") is false.
     */
    public static boolean equal (Object first, Object second) {
        if (first == second) {
            return true;
        }

        if (first == null) {
            return false;
        }

        return first.equals(second);
    }

    /**
     * Builds a string of the form {@code SimpleName{name=value, ...}}.
     */
    public final static class ToStringHelper {
        public final Object instance;
        public final List<String> values;

        /**
         * A null instance fails here, at construction, because toString later reads the instance's
         * class name.
         */
        public ToStringHelper (Object object) {
            if (object == null) {
                throw new NullPointerException("null reference");
            }

            instance = object;
            values = new ArrayList<>();
        }

        public ToStringHelper add (String name, Object value) {
            // String.valueOf turns a null value into "null", so add("id", null) stores "id=null";
            // entries keep the order of the add calls.
            values.add(name + "=" + String.valueOf(value));
            return this;
        }

        @Override
        public String toString () {
            StringBuilder builder;
            int index;
            int size;

            // 100 is only the starting capacity; the builder grows as needed.
            builder = new StringBuilder(100);
            builder.append(instance.getClass().getSimpleName());
            builder.append('{');

            index = 0;
            size = values.size();

            while (index < size) {
                builder.append(values.get(index));

                // Puts a separator after every entry but the last. With entries a=1 and b=2 on a
                // Foo the result is "Foo{a=1, b=2}", and with no entries it is "Foo{}".
                if (index < (size - 1)) {
                    builder.append(", ");
                }

                index++;
            }

            builder.append('}');
            return builder.toString();
        }
    }
}
