/*
 * Lowercases the text after the last startChar plus offset: ("a.MKV", '.', 1) gives "mkv".
 */
package app.ui;

public final class StringUtils {

    public static String substringAfterCharLower(String text, int startChar, int offset) {
        return text.substring(text.lastIndexOf(startChar) + offset).toLowerCase();
    }
}
