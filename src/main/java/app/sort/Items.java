package app.sort;

/**
 * Holder of the indexed entries that ItemComparator.byIndex orders, highest index first.
 */
public final class Items {
    public static class Item {
        public int index;
    }
}
