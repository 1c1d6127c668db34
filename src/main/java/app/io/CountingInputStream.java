package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A counting wrapper of {@link InputStream} that allows retrieving the current
 * {@link #count} of bytes which has flown through the wrapper.
 */
public final class CountingInputStream extends FilterInputStream {

  /**
   * mark of the count.
   */
  public long markPosition = -1L;

  /**
   * counted total of bytes flown through this stream.
   */
  public long count;

  /**
   * wrapper for a input stream to count the input result.
   *
   * @param in the input stream to wrap.
   */
  public CountingInputStream(InputStream in) {
    super(in);
  }

  @Override
  public synchronized void mark(int readlimit) {
    in.mark(readlimit);
    // Remembers the count so reset can rewind it along with the stream.
    markPosition = count;
  }

  /**
   * FilterInputStream.read(byte[]) routes through this method, so both array reads are counted.
   */
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int result = in.read(b, off, len);
    // -1 marks end of stream, not a length, so it must not be added.
    if (result != -1) {
      count += result;
    }
    return result;
  }

  @Override
  public int read() throws IOException {
    int result = in.read();
    if (result != -1) {
      count++;
    }
    return result;
  }

  @Override
  public synchronized void reset() throws IOException {
    // Checked before the mark test, so a stream without mark support reports that instead.
    if (!in.markSupported()) {
      throw new IOException("Mark not supported");
    }
    if (markPosition == -1L) {
      throw new IOException("Mark not set");
    }
    in.reset();
    count = markPosition;
  }

  @Override
  public long skip(long skipCount) throws IOException {
    // skip may move fewer bytes than asked; only the actual amount is counted.
    long result = in.skip(skipCount);
    count += result;
    return result;
  }

}
