/*
 * Applies the two secret results to an AccountOptionsFragment. Each callback swaps its progress
 * bar back for its input line. On code 1 it stores the secret, checks the active box and hides the
 * keyboard; on code 2 it unchecks the box. It saves the options in every case. Only the mega
 * result also stores numbers and posts event 14.
 */
package app.ui;

import android.view.View;

import app.callback.ScrobbleListener;
import org.greenrobot.eventbus.EventBus;
import app.task.EventSender;

public final class SecretCodeCallback implements ScrobbleListener {
  public final AccountOptionsFragment fragment;

  public SecretCodeCallback(AccountOptionsFragment fragment, int i) {
    this.fragment = fragment;
  }

  @Override
  public void onMegaSecretResult(String secret, int[] numbers, int resultCode) {
    AccountOptionsFragment fragment = this.fragment;
    fragment.megaLine.setVisibility(View.VISIBLE);
    fragment.megaProgressBar.setVisibility(View.GONE);
    // Any result code other than 1 or 2 changes no option, but the options are still saved and the
    // event still posted.
    switch (resultCode) {
      case 1:
        fragment.options.setSecretMega(secret);
        fragment.options.setNumbersMega(numbers);
        fragment.activeMegaCheckBox.setChecked(true);
        fragment.hideKeyboard();
        break;
      case 2:
        fragment.activeMegaCheckBox.setChecked(false);
        break;
    }
    fragment.saveOptions(fragment.options);
    EventSender.send(14, null, EventBus.getDefault());
  }

  @Override
  public void onLastSecretResult(String secret, int resultCode) {
    AccountOptionsFragment fragment = this.fragment;
    fragment.lastLine.setVisibility(View.VISIBLE);
    fragment.lastProgressBar.setVisibility(View.GONE);
    switch (resultCode) {
      case 1:
        fragment.options.setSecretLast(secret);
        fragment.activeLastCheckBox.setChecked(true);
        fragment.hideKeyboard();
        break;
      case 2:
        fragment.activeLastCheckBox.setChecked(false);
        // On failure the last path also clears the active flag in the options; the mega path only
        // unchecks its box.
        fragment.options.setActiveLast(false);
        break;
    }
    fragment.saveOptions(fragment.options);
  }
}
