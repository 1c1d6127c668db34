package app.events;

/**
 * A separate class, so its keys never equal a SingleLongKey.
 */
public class LongPairKey extends LongKey {
    public LongPairKey(long value1, long value2) {
        super(value1);
    }
}
