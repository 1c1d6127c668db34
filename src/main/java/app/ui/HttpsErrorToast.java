/*
 * Shows a long toast for an HTTPS server failure when run, picking the message from errorType; run
 * must execute on a thread with a Looper, as Toast.makeText requires.
 */
package app.ui;

import android.widget.Toast;

public final class HttpsErrorToast implements Runnable {
    public final int errorType;

    public final ServerHost server;

    public HttpsErrorToast(ServerHost server, int errorType) {
        this.errorType = errorType;
        this.server = server;
    }

    @Override
    public final void run() {
        // Only 0 selects the certificate-creation message; every other value, negatives included,
        // falls through to the port-opening message.
        switch (errorType) {
            case 0:
                Toast.makeText(server.context.getContext(),
                        com.media.library.R.string.unable_create_https_certificate, Toast.LENGTH_LONG).show();
                break;
            default: {
                Toast.makeText(server.context.getContext(),
                        com.media.library.R.string.unable_open_https_port, Toast.LENGTH_LONG).show();
                break;
            }

        }

    }
}
