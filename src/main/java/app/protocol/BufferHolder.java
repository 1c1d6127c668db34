/*
 * Wraps an SMB header of type H, exposed through a final field and a getter, for BufferWriter
 * subclasses that write ZeroFilledBuffers.
 */
package app.protocol;

import app.buffer.BufferWriter;

import com.hierynomus.smb.SMBHeader;

public abstract class BufferHolder<H extends SMBHeader> implements BufferWriter<ZeroFilledBuffer> {

    public final H buffer;

    public BufferHolder(H buffer) {
        this.buffer = buffer;
    }

    public H getBuffer() {
        return buffer;
    }
}
