/*
 * Base class that makes keys holding one long equal when their concrete classes match and their
 * values agree.
 */
package app.events;

public abstract class LongKey {
    public long value;

    public LongKey(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LongKey key = (LongKey) obj;
        if (this.value != key.value) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long j = this.value;
        // Folds the high 32 bits into the low ones, so 1L << 32 hashes to 1.
        return (int) (j ^ (j >>> 32));
    }
}
