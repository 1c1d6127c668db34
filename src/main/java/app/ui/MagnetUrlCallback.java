/*
 * Finishes a magnet-hash prompt. applyMagnet closes the dialog and, when given a hash, turns it
 * into a magnet URI on the player's current playlist item, then posts code 10 through the
 * fragment's handler.
 */
package app.ui;

public final class MagnetUrlCallback {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final String suffix;
    public final PlayerFragment activity;

    public MagnetUrlCallback(PlayerFragment activity, androidx.appcompat.app.AlertDialog dialog, String suffix) {
        this.activity = activity;
        this.dialog = dialog;
        this.suffix = suffix;
    }

    /**
     * Sets the same fields as the other constructor; only the parameter order differs.
     */
    public MagnetUrlCallback(PlayerFragment activity, String suffix, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.suffix = suffix;
        this.dialog = dialog;
    }

    public void applyMagnet(String hash) {
        PlayerFragment activity = this.activity;
        androidx.appcompat.app.AlertDialog dialog = this.dialog;
        String str = this.suffix;

        int i = PlayerFragment.MAGNET_REQUEST;

        activity.getClass();

        // The dialog is dismissed even when hash is null, so a null hash only closes it.
        dialog.dismiss();

        if (hash != null) {
            // For hash "abc" and suffix "&dn=x" the path becomes "magnet:?xt=urn:btih:abc&dn=x";
            // the suffix is appended as is.
            activity.playlistItem.setPath("magnet:?xt=urn:btih:" + hash + str);
            HandlerPostHelper.post(activity, 10, activity.handler);
        }
    }
}
