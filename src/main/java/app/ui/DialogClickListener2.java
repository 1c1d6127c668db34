/*
 * Dialog button handler that uses mode to pick one of three actions on a PlayerFragment with the
 * stored string. Mode 0 opens it directly, or inside the current session when one exists. Mode 1
 * passes a non-null value to handleResult and then dismisses the dialog. Any other mode dismisses
 * first and then passes a non-null value on.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
  public final int mode;
  public final PlayerFragment player;
  public final String argument;

  public DialogClickListener2(PlayerFragment player, String url, int i) {
    this.mode = i;
    this.player = player;
    this.argument = url;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (this.mode) {
      case 0:
        PlayerFragment player = this.player;
        String url = this.argument;
        if (player.session == null) {
          player.openDirect(url);
        } else {
          // With a session present, openInSession gets null as its first argument and the URL as
          // its second.
          player.openInSession(null, url);
        }
        return;
      case 1:
        PlayerFragment player1 = this.player;
        String signature = this.argument;
        int i = PlayerFragment.INITIAL_STATE;
        if (signature != null) {
          player1.handleResult(signature);
        }
        dialog.dismiss();
        return;
      default:
        PlayerFragment player2 = this.player;
        String target = this.argument;
        int i2 = PlayerFragment.INITIAL_STATE;
        dialog.dismiss();
        if (target != null) {
          player2.handleResult(target);
        }
    }
  }
}
