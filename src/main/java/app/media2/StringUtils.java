/*
 * Appends i2 to str, with i only presizing the builder; e.g. (16, "id", 7) gives "id7".
 */
package app.media2;

public final class StringUtils {
    public static String joinWithNumber(int i, String str, int i2) {
        StringBuilder sb = new StringBuilder(i);
        sb.append(str);
        sb.append(i2);
        return sb.toString();
    }
}
