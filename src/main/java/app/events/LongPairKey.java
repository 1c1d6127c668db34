/*
 * Key of two longs: equality adds a value2 match to the base check, and the hash is 31 times the
 * base hash plus the hash of value2.
 */
package app.events;

public class LongPairKey extends LongKey {
    private final long value2;

    public LongPairKey(long value1, long value2) {
        super(value1);
        this.value2 = value2;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof LongPairKey && ((LongPairKey) o).value2 == value2;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Long.hashCode(value2);
    }
}
