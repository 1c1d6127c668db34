package app.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapper of {@link OutputStream} that allows retrieving the current {@link
 * #count} of bytes which has flown through the wrapper.
 */
public final class CountingOutputStream extends FilterOutputStream {

  /**
   * count of bytes counted by this wrapper.
   */
  public long count;

  /**
   * create wrapper for a output stream.
   *
   * @param out the output stream provides system output service.
   */
  public CountingOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * Calls close directly, without the flush FilterOutputStream.close does first.
   */
  @Override
  public void close() throws IOException {
    out.close();
  }

  /**
   * Counts len only after the write returns, so a failed write adds nothing.
   */
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
    count += len;
  }

  @Override
  public void write(int b) throws IOException {
    out.write(b);
    count++;
  }

}
