/*
 * Serves as one of three structures that share the elements field and the size counter: a bounded
 * pool of objects taken back last-in first-out (release, pop), a growable list of longs (push,
 * get), or a reader of variable-length integers that uses a scratch buffer. The constructor chosen
 * fixes the mode, and each method casts elements to its own type, so calling another mode's method
 * throws ClassCastException. size counts pooled objects, stored longs, or the bytes readVarLong
 * has consumed.
 */
package app.util4;

import common.ByteHolder;

import extractor.FileNameFilter;

import java.io.IOException;
import java.util.Arrays;

public class ObjectPool<T> {
    // Holds an Object[] pool, a growable long[] list or a ByteHolder scratch buffer, depending on the constructor.
    public Object elements;
    public int size;

    /**
     * Mode 2 gives a long list of capacity 32; any other value gives a variable-length integer
     * reader.
     */
    public ObjectPool(int i) {
        if (i != 2) {
            this.elements = new ByteHolder(8);
            return;
        }
        this.elements = new long[32];
    }

    /**
     * Returns the most recently released object, or null when the pool is empty; its slot is
     * nulled so the pool keeps no reference to it.
     */
    public T pop() {
        int i = this.size;
        if (i <= 0) {
            return null;
        }
        int i2 = i - 1;
        Object[] tArr = (Object[]) this.elements;
        T t = (T) tArr[i2];
        tArr[i2] = null;
        this.size = i - 1;
        return t;
    }

    /**
     * With i2 = 2 this builds a long list of capacity i; otherwise it builds an object pool
     * holding at most i objects, where i must be positive.
     */
    public ObjectPool(int i, int i2) {
        if (i2 != 2) {
            if (i <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            this.elements = new Object[i];
            return;
        }
        this.elements = new long[i];
    }

    public void push(long j) {
        int i = this.size;
        long[] jArr = (long[]) this.elements;
        // Doubles the capacity when the list is full, e.g. the 33rd push grows 32 slots to 64.
        if (i == jArr.length) {
            this.elements = Arrays.copyOf(jArr, i * 2);
        }
        long[] jArr2 = (long[]) this.elements;
        int i2 = this.size;
        this.size = i2 + 1;
        jArr2[i2] = j;
    }

    public long get(int i) {
        // Checks against size, not capacity, so unused slots cannot be read.
        if (i < 0 || i >= this.size) {
            int i2 = this.size;
            StringBuilder sb = new StringBuilder(46);
            sb.append("Invalid index ");
            sb.append(i);
            sb.append(", size is ");
            sb.append(i2);
            throw new IndexOutOfBoundsException(sb.toString());
        }
        return ((long[]) this.elements)[i];
    }

    // The count of leading zero bits in the first byte gives the number of extra bytes that follow.
    public long readVarLong(FileNameFilter fileNameFilter) throws IOException {
        fileNameFilter.readFully(((ByteHolder) this.elements).bytes, 0, 1);
        int i2 = ((ByteHolder) this.elements).bytes[0] & 255;
        // A zero first byte returns Long.MIN_VALUE and leaves size unchanged.
        if (i2 == 0) {
            return Long.MIN_VALUE;
        }
        int i3 = 128;
        int i4 = 0;
        while ((i2 & i3) == 0) {
            i3 >>= 1;
            i4++;
        }
        // Clears the marker bit. E.g. a first byte of 0x40 stops the loop at mask 0x40 with one
        // extra byte and leaves 0; a following 0x10 then gives 16, and size grows by 2.
        long i5 = i2 & (~i3);
        fileNameFilter.readFully(((ByteHolder) this.elements).bytes, 1, i4);
        for (int i6 = 0; i6 < i4; i6++) {
            i5 = (i5 << 8) | (((ByteHolder) this.elements).bytes[i6 + 1] & 255);
        }
        int i7 = i4 + 1;
        this.size += i7;
        return (long) i5;
    }

    /**
     * Adds t unless that same instance, compared by ==, is already pooled, which throws; returns
     * false and keeps nothing when the pool is full.
     */
    public boolean release(T t) {
        boolean z;
        int i = 0;
        while (true) {
            z = true;
            if (i >= this.size) {
                z = false;
                break;
            } else if (((Object[]) this.elements)[i] == t) {
                break;
            } else {
                i++;
            }
        }
        if (!z) {
            Object[] tArr = (Object[]) this.elements;
            int i2 = this.size;
            if (i2 < tArr.length) {
                tArr[i2] = t;
                this.size = i2 + 1;
                return true;
            }
            return false;
        }
        throw new IllegalStateException("Already in the pool!");
    }
}
