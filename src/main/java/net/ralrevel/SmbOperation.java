/*
 * Base for SMB requests bound to one authenticated session. The constructor copies the session,
 * its id and the connection timeout from the request context. sendAndAwait sends a packet, waits
 * for the response within that timeout and checks its status. Every failure leaves sendAndAwait as
 * an IOException-type or SMB2Exception, thrown without a throws clause.
 */
package net.ralrevel;

import auth.AuthRequest;

import com.hierynomus.mssmb2.c_2;
import com.rapid7.helper.smbj.io.SMB2Exception;

import connection.SmbConnection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.InterruptedByTimeoutException;
import java.util.EnumSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import packets.Packet;
import packets.PacketHeader;

import status.StatusCode;

public abstract class SmbOperation {
  public final AuthRequest context;
  public final c_2 session;
  /**
   * Taken from the connection config; a value of 0 makes future.get give up at once unless the
   * response has already arrived.
   */
  public final long timeoutMillis;
  public final long sessionId;

  public SmbOperation(AuthRequest context) {
    SmbConnection connection = context.connection;
    this.session = (c_2) connection.info.holder.session;
    this.context = context;
    this.sessionId = context.sessionId;
    this.timeoutMillis = connection.config.timeoutMillis;
  }

  public <T extends Packet> T sendAndAwait(Packet packet, EnumSet<StatusCode> expected) {
    try {
      Future<T> future;
      try {
        future = (Future<T>) this.context.send(packet);
      } catch (Exception e) {
        if (e instanceof IOException) {
          throw (IOException) e;
        }
        throw new IOException(e);
      }
      try {
        T response = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        PacketHeader header = response.getHeader();
        // A response whose status is outside expected becomes an SMB2Exception carrying its
        // header, even though it arrived in time.
        if (!expected.contains(StatusCode.fromValue(header.statusCode))) {
          throw new SMB2Exception(header, "expected=" + expected);
        }
        return response;
      } catch (InterruptedException e) {
        InterruptedIOException interruptedIOException = new InterruptedIOException();
        interruptedIOException.initCause(e);
        throw interruptedIOException;
      } catch (TimeoutException e) {
        // The TimeoutException is turned into an IOException subclass, so callers can catch
        // timeouts together with other I/O errors.
        InterruptedByTimeoutException interruptedByTimeoutException = new InterruptedByTimeoutException();
        interruptedByTimeoutException.initCause(e);
        throw interruptedByTimeoutException;
      } catch (ExecutionException e) {
        throw new IOException(e);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    // Because of erasure the cast checks nothing and the original throwable propagates unchanged;
    // the RuntimeException return type lets callers write throw sneakyThrow(...).
    throw (E) thrown;
  }
}
