/*
 * Text watcher that copies the name field into the Site on each text change, so the Site tracks
 * the field; the before and after callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.media.library.models.Site;

public class SiteNameWatcher implements TextWatcher {
   public final Site site;

   public SiteNameWatcher(SiteEditorFragment t, Site site) {
      this.site = site;
   }

   @Override
   public void afterTextChanged(Editable editable) {
   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
      this.site.setName(text.toString());
   }
}
