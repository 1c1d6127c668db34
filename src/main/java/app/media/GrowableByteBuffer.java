/*
 * OutputStream backed by a single array that is replaced by a larger copy whenever a write would
 * not fit. count marks how many leading bytes are valid. getBuffer returns the field itself, so
 * bytes past count are leftovers, and the array is a different object after any growth.
 */
package app.media;

import java.io.OutputStream;

public class GrowableByteBuffer extends OutputStream {
    public byte[] buffer;
    public int count;
    public final boolean growable;

    public GrowableByteBuffer(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size < 0");
        }
        this.buffer = new byte[size];
        // This constructor makes a fixed buffer, which grows only to the exact size each write
        // needs.
        this.growable = false;
    }

    public GrowableByteBuffer(int size, boolean growable) {
        this.growable = growable;
        if (size < 0) {
            throw new IllegalArgumentException("size < 0");
        }
        this.buffer = new byte[size];
    }

    // A growable buffer allocates twice the required size to reduce reallocations.
    public final void ensureCapacity(int minCapacity) {
        // minCapacity counts extra bytes beyond count, not a total: with count 10, a 12-byte array
        // and minCapacity 5, a growable buffer becomes 30 bytes and a fixed one 15.
        if (count + minCapacity > buffer.length) {
            byte[] newBuffer;
            boolean overEstimate = growable;
            int newCount = count + minCapacity;
            if (overEstimate) {
                newBuffer = new byte[newCount * 2];
            } else {
                newBuffer = new byte[newCount];
            }
            if (buffer.length > 0) {
                System.arraycopy(buffer, 0, newBuffer, 0, count);
            }
            buffer = newBuffer;
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public synchronized void reset() {
        // The array is kept, so later writes overwrite the old bytes in place.
        count = 0;
    }

    public int size() {
        return count;
    }

    @Override
    public synchronized void write(int oneByte) {
        int newCount = this.count;
        if (newCount == this.buffer.length) {
            ensureCapacity(1);
        }
        byte[] bArr = this.buffer;
        int i = this.count;
        this.count = i + 1;
        bArr[i] = (byte) oneByte;
    }

    @Override
    public synchronized void write(byte[] buffer2, int offset, int length) {
        if (length != 0) {
            ensureCapacity(length);
            System.arraycopy(buffer2, offset, this.buffer, this.count, length);
            this.count += length;
        }
    }
}
