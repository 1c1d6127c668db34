/*
 * Null-safe equality and varargs hashing; each version check runs the same code in both branches,
 * so the SDK level does not change results.
 */
package app.util4;

import android.os.Build;

import java.util.Arrays;

public class ObjectUtils {
    public static boolean areEqual(Object a, Object b) {
        if (Build.VERSION.SDK_INT >= 19) {
            return a == b || (a != null && a.equals(b));
        } else {
            return a == b || (a != null && a.equals(b));
        }
    }

    public static int hashAll(Object... list) {
        if (Build.VERSION.SDK_INT >= 19) {
            return Arrays.hashCode(list);
        } else {
            return Arrays.hashCode(list);
        }
    }
}
