/*
 * Concrete LongKey for a single id, using LongKey's equality and hash unchanged.
 */
package app.events;

public class SingleLongKey extends LongKey {
    public SingleLongKey(long id) {
        super(id);
    }
}
