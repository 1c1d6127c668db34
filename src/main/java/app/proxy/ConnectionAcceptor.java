/*
 * Accepts client connections on the session's server socket on its own thread, parses each HTTP
 * request and hands matching ones to the CacheStreamer worker. A request whose file name differs
 * from expectedKey is closed; one flagged rangeRewritten gets a 416 status line and is closed.
 * Accepted sockets are passed under sendLock, replacing and closing the worker's current client
 * socket.
 */
package app.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ConnectionAcceptor extends Thread {
    public final TorrentStreamer session;
    public final String expectedKey;
    public volatile boolean running = true;

    public ConnectionAcceptor(TorrentStreamer s, String key) {
        super();
        session = s;
        expectedKey = key;
    }

    /**
     * Feeds bytes through the session's shared buffer into the parser until it returns a complete
     * header, then parses that against the total file size; returns null on end of stream, stop,
     * closed socket or any exception.
     */
    public final HttpRequestParser.RequestInfo readRequest(Socket socket) {
        try {
            final TorrentStreamer s = session;

            HttpRequestParser p = new HttpRequestParser(s.params.host, s.params.getPort(), "127.0.0.1", s.port);
            InputStream input = socket.getInputStream();

            while (running && !socket.isClosed()) {
                int read = input.read(s.buffer);
                if (read == -1) break;
                byte[] header = p.appendData(s.buffer, read);
                if (header != null) {
                    return p.parseRequest(header, s.pieceList.totalSize, s.singleFileMode);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    @Override
    public void interrupt() {
        // Cleared first so the accept loop stops after the current accept returns or fails.
        running = false;
        super.interrupt();
    }

    @Override
    public void run() {
        Socket socket;
        HttpRequestParser.RequestInfo request;

        while (running) {
            try {
                socket = session.serverSocket.accept();
                request = readRequest(socket);

                if (request != null && expectedKey.equals(request.fileName)) {
                    if (request.rangeRewritten) {
                        try {
                            OutputStream out = socket.getOutputStream();
                            // Sends only the status line, with no headers or body.
                            out.write(new byte[] {'H','T','T','P','/','1','.','1',' ','4','1','6',' ','R','e','q','u','e','s','t','e','d',' ','R','a','n','g','e',' ','N','o','t',' ','S','a','t','i','s','f','i','a','b','l','e','\r','\n','\r','\n'});
                            out.flush();
                        } finally {
                            socket.close();
                        }
                    } else {
                        final TorrentStreamer s = session;

                        synchronized (s.sendLock) {
                            // skipRequested and seekRequested make the worker drop its current
                            // response and start on this request; closing the old client socket
                            // makes any blocked I/O on it fail.
                            CacheStreamer worker = s.worker;
                            worker.skipRequested = true;
                            worker.pendingSocket = socket;
                            worker.request = request;
                            // a pending seek keeps the request at the top of the streaming loop
                            worker.seekRequested = true;
                            try {
                                if (worker.clientSocket != null)
                                    worker.clientSocket.close();
                            } catch (IOException ignored) { }
                            synchronized (worker) {
                                worker.notify();
                            }
                            s.sendLock.notify();
                        }
                    }
                } else {
                    socket.close();
                }
            }
            catch (Exception e) {
                try {
                    // Accept or read errors are skipped unless the server socket is gone or
                    // closed, which ends the thread.
                    if (session.serverSocket == null || session.serverSocket.isClosed()) {
                        running = false; break;
                    }
                } catch (Exception ee) { running = false; break; }
            }
        }
    }
}
