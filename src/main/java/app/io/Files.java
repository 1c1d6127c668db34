package app.io;

import com.google.common.io.FileWriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteStreams;

/**
 * Provides utility methods for working with files.
 */
public final class Files {
  /**
   * Reads the contents of a file into a byte array.
   *
   * @param file the file to read.
   * @return a byte array containing the bytes read from the file.
   */
  public static byte[] readAllBytes(File file) throws IOException {
    // The stream is registered right after opening, so the finally block always closes it.
    Closer closer = new Closer(Closer.defaultSuppressor);
    try {
      FileInputStream in = new FileInputStream(file);
      closer.resources.addFirst(in);
      FileChannel ch = in.getChannel();
      // The file's size from its channel is passed along with the stream.
      return ByteStreams.toByteArray(in);
    } catch (Throwable throwable) {
      // With this set, close passes its own failures to the suppressor instead of throwing.
      closer.primaryException = throwable;
      Throwables.propagateIfPossible(throwable, IOException.class);
      // Anything propagateIfPossible does not rethrow is wrapped in RuntimeException.
      throw new RuntimeException(throwable);
    } finally {
      closer.close();
    }
  }

  /**
   * Writes a byte array to a file. Creates the file if it does not exist.
   *
   * @param from the bytes to write.
   * @param to the file to write to.
   */
  public static void writeBytes(byte[] from, File to) throws IOException {
    ImmutableSet<FileWriteMode> options = ImmutableSet.copyOf(new FileWriteMode[0]);
    // getClass() throws NullPointerException for a null array before any file is opened.
    from.getClass();
    Closer closer = new Closer(Closer.defaultSuppressor);
    try {
      // The file is appended to only if options contain FileWriteMode.APPEND; otherwise it is
      // overwritten.
      OutputStream out = new FileOutputStream(to, options.contains(FileWriteMode.APPEND));
      closer.resources.addFirst(out);
      out.write(from);
      out.flush();
    } catch (Throwable throwable) {
      closer.primaryException = throwable;
      Throwables.propagateIfPossible(throwable, IOException.class);
      throw new RuntimeException(throwable);
    } finally {
      closer.close();
    }
  }

}
