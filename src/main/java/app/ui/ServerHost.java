package app.ui;

/**
 * The host of the screen's HTTPS server: the screen (context) whose context shows the server's
 * errors (HttpsErrorToast).
 */
public final class ServerHost {
    public final PlayerFragment context;

    public ServerHost(PlayerFragment context) {
        this.context = context;
    }
}
