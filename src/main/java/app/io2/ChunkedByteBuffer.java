/*
 * In-memory OutputStream that keeps written bytes in a list of arrays instead of copying them into
 * one growing array. count is the total number of bytes written, currentBuffer is the array being
 * filled, and bufferOffset is the total length of all arrays before it, so count - bufferOffset is
 * the write position inside currentBuffer. toByteArray joins the arrays into one array of exactly
 * count bytes.
 */
package app.io2;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ChunkedByteBuffer extends OutputStream {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public final List<byte[]> buffers = new ArrayList<byte[]>();
    public int count;
    public int currentIndex;
    public byte[] currentBuffer;
    public int bufferOffset;

    public ChunkedByteBuffer() {
        synchronized (this) {
            addBuffer(1024);
        }
    }

    // Reuses the next existing buffer if there is one, otherwise allocates a new one.
    public final void addBuffer(int minLength) {
        if (currentIndex < buffers.size() - 1) {
            bufferOffset += this.currentBuffer.length;
            this.currentIndex++;
            this.currentBuffer = (byte[]) this.buffers.get(this.currentIndex);
            return;
        }
        int newLength;
        if (this.currentBuffer == null) {
            newLength = minLength;
            this.bufferOffset = 0;
        } else {
            // Example: writing 3000 bytes into a fresh buffer fills the 1024-byte first array,
            // then calls addBuffer(3000) while bufferOffset is still 0, so the second array gets
            // max(2048, 3000) = 3000 bytes. The offset is advanced only after this size is worked
            // out.
            newLength = Math.max(this.currentBuffer.length << 1, minLength - this.bufferOffset);
            this.bufferOffset += this.currentBuffer.length;
        }
        this.currentIndex++;
        this.currentBuffer = new byte[newLength];
        this.buffers.add(this.currentBuffer);
    }

    /**
     * Copies the arrays in list order until count bytes are taken, and Math.min cuts the copy from
     * the last, partly filled array. When nothing has been written it returns the shared
     * EMPTY_BYTES.
     */
    public synchronized byte[] toByteArray() {
        byte[] target;
        if (this.count == 0) {
            target = EMPTY_BYTES;
        } else {
            target = new byte[this.count];
            int remaining = this.count;
            int pos = 0;
            for (byte[] buf : this.buffers) {
                int c = Math.min(buf.length, remaining);
                System.arraycopy(buf, 0, target, pos, c);
                pos += c;
                remaining -= c;
                if (remaining == 0) {
                    break;
                }
            }
        }
        return target;
    }

    @Override
    @Deprecated
    public String toString() {
        // Decoding uses the platform default charset, so the same bytes can give different text on
        // different devices.
        return new String(toByteArray(), Charset.defaultCharset());
    }

    @Override
    public void close() {
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The off + len < 0 test catches an int overflow of the sum.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len != 0) {
            synchronized (this) {
                int newCount = this.count + len;
                int remaining = len;
                int inBufferPos = this.count - this.bufferOffset;
                while (remaining > 0) {
                    int c = Math.min(remaining, this.currentBuffer.length - inBufferPos);
                    // off + len - remaining is the source index of the next byte not yet copied.
                    System.arraycopy(b, off + len - remaining, this.currentBuffer, inBufferPos, c);
                    remaining -= c;
                    if (remaining > 0) {
                        addBuffer(newCount);
                        inBufferPos = 0;
                    }
                }
                // count changes only after every copy, so the in-loop position math keeps using
                // the old count.
                this.count = newCount;
            }
        }
    }

    @Override
    public synchronized void write(int b) {
        int inBufferPos = this.count - this.bufferOffset;
        if (inBufferPos == this.currentBuffer.length) {
            addBuffer(this.count + 1);
            inBufferPos = 0;
        }
        this.currentBuffer[inBufferPos] = (byte) b;
        this.count++;
    }
}
