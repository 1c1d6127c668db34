/*
 * Passes the spinner position chosen on the options screen to OptionsFragment.updatePlayerOptions;
 * clearing the selection changes nothing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
   public final OptionsFragment owner;

   public SpinnerSelectionListener(OptionsFragment f) {
      this.owner = f;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      OptionsFragment owner = this.owner;
      // Reading the field makes sure the fragment class is initialized.
      int unused = OptionsFragment.MAX_PLAYER_TYPE;
      // The raw adapter position is used, so its meaning depends on the order of the spinner's
      // items.
      owner.updatePlayerOptions(position);
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }
}
