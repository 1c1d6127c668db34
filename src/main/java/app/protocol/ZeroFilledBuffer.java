package app.protocol;

import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;

import java.util.Arrays;

/**
 * Both constructors pass Endian.LE to the base Buffer, so every instance of this class uses the
 * same byte order.
 */
public class ZeroFilledBuffer extends Buffer<ZeroFilledBuffer> {
    public static final byte[] twoZeroBytes = { 0, 0 };
    public static final byte[] fourZeroBytes = { 0, 0, 0, 0 };

    public ZeroFilledBuffer() {
        super(Endian.LE);
    }

    public ZeroFilledBuffer(byte[] data) {
        super(data, Endian.LE);
    }

    /**
     * A negative count throws NegativeArraySizeException before putRawBytes is called; zero passes an empty
     * array.
     */
    public Buffer<ZeroFilledBuffer> putZeros(int count) {
        byte[] temp = new byte[count];
        Arrays.fill(temp, (byte) 0);
        putRawBytes(temp);
        return this;
    }
}
