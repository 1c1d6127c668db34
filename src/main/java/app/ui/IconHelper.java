/*
 * Sets an ImageButton's image to a drawable resource loaded through the fragment's resources.
 */
package app.ui;

import android.widget.ImageButton;

public final class IconHelper {
  public static void setIconResource(PlayerFragment fragment, int resource, ImageButton button) {
    button.setImageDrawable(
        fragment.getResources().getDrawable(resource));
  }
}
