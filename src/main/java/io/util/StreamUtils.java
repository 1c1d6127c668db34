package io.util;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    // reads until the buffer is full or the stream ends; returns the number of bytes read
    public static int readFully(InputStream in, byte[] b) throws IOException {
        int total;
        int len;
        int read;

        total = 0;
        len = b.length;

        // A single read may return fewer bytes than asked. A result below b.length means the
        // stream ended; an empty buffer returns 0 without reading.
        while (total < len) {
            read = in.read(b, total, len - total);

            if (read < 0) {
                break;
            }

            total += read;
        }

        return total;
    }
}
