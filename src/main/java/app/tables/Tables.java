package app.tables;

/**
 * Code table read by ItemComparator's kind 1 (the comparison itself does not use it).
 */
public final class Tables {
    public static int[] codes = new int[0];
}
