/*
 * Holds a byte span as a start offset plus a length.
 */
package app.model;

public class ByteRange {
  public ByteRange(long from, long rangeLength) {
    offset = from;
    length = rangeLength;
  }

  public long offset;
  public long length;

  /**
   * The end is exclusive: offset 10 with length 5 gives 15.
   */
  public long getEnd() {
    return offset + length;
  }

  public long getLength() {
    return length;
  }

  public long getOffset() {
    return offset;
  }

  public long getStart() {
    return offset;
  }
}
