package app.util;

public final class StringUtils {

    /**
     * Returns the text after the last separator, shifted by offset: ("a/b/c.mp3", "/", 1) gives
     * "c.mp3". Without the separator lastIndexOf gives -1, so offset 1 returns the whole text.
     */
    public static String lastSegment(String text, String separator, int offset) {
        return text.substring(text.lastIndexOf(separator) + offset);
    }
}
