package app.buffer;

import com.hierynomus.protocol.commons.buffer.Buffer;

/**
 * Writes its content into the given buffer.
 */
public interface BufferWriter<B extends Buffer<B>> {
    /**
     * Called with the buffer to fill; nothing is returned.
     */
    void write(B buffer);
}
