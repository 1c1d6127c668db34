/*
 * Refreshes the create button of a CreateEditableTorrentFragment on every text change through its
 * static updateCreateButton. The before and after callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class FilterTextWatcher implements TextWatcher {
  public final CreateEditableTorrentFragment owner;

  public FilterTextWatcher(CreateEditableTorrentFragment createEditableTorrentFragment) {
    this.owner = createEditableTorrentFragment;
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    CreateEditableTorrentFragment.updateCreateButton(this.owner);
  }
}
