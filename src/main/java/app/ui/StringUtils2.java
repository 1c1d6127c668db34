/*
 * Drops trimStart leading and trimEnd trailing characters; trimRange("abcdef", 1, 2) gives "cde".
 */
package app.ui;

public final class StringUtils2 {
    public static String trimRange(String input, int trimEnd, int trimStart) {
        return input.substring(trimStart, input.length() - trimEnd);
    }
}
