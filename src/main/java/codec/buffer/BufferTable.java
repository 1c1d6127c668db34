/*
 * Locates a table's vtable in a ByteBuffer and reads its 16-bit entries, returning 0 past its end.
 */
package codec.buffer;

import java.nio.ByteBuffer;

public class BufferTable {

    public ByteBuffer buffer;

    public int vtableStart;

    public int vtableSize;

    public int position;

    public BufferTable() {
        // Create the shared codec on first use.
        if (BufferCodec.defaultInstance == null) {
            BufferCodec.defaultInstance = new BufferCodec();
        }
    }

    public int getVtableOffset(int offset) {
        return (offset < this.vtableSize ? (int) this.buffer.getShort(this.vtableStart + offset) : 0);
    }

    public void init(int pos, ByteBuffer buffer) {
        this.buffer = buffer;

        if (buffer != null) {
            this.position = pos;
            // Example: pos 100 holding 12 gives vtableStart 88. If the short at 88 is 8,
            // vtableSize is 8, so getVtableOffset(4) reads the short at 92 and getVtableOffset(8)
            // returns 0.
            this.vtableStart = this.position - this.buffer.getInt(pos);
            this.vtableSize = this.buffer.getShort(this.vtableStart);
        } else {
            this.position = 0;
            this.vtableStart = 0;
            this.vtableSize = 0;
        }
    }
}
