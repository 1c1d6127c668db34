/*
 * Checks the site text on the options screen after every change. It picks a matching known site
 * and colors the field as valid or invalid.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.media.library.models.Site;

import java.util.Iterator;

public class SiteUrlWatcher implements TextWatcher {
   public final OptionsFragment owner;
   public final int validColor;
   public final int invalidColor;

   public SiteUrlWatcher(OptionsFragment fragment, int vc, int ic) {
      owner = fragment;
      validColor = vc;
      invalidColor = ic;
   }

   @Override
   public void afterTextChanged(Editable editable) {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      String value = s.toString();
      boolean found = false;
      Iterator<Site> iterator = owner.sites.iterator();

      while(iterator.hasNext()) {
         Site site = iterator.next();
         // The match is exact and case-sensitive on either the name or the URL, and the first
         // matching site in list order is selected.
         if (value.equals(site.getName()) || value.equals(site.getUrl())) {
            owner.selectedSite = site;
            found = true;
            break;
         }
      }

      if (found) {
         owner.siteSelectView.setTextColor(this.validColor);
      } else {
         owner.selectedSite = null;
         // Without a match, the text is marked invalid only when it ends with "/" and
         // Site.isValidSite rejects it. Partial input without a trailing slash therefore keeps the
         // valid color while the user types.
         if (value.endsWith("/") && !Site.isValidSite(value, true, owner.options.isTorrentAsTree())) {
            owner.siteSelectView.setTextColor(this.invalidColor);
         } else {
            owner.siteSelectView.setTextColor(this.validColor);
         }
      }
   }
}
