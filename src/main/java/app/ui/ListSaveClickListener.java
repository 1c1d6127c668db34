/*
 * For kind 0, rebuilds the admin black list and white list from the fragment's items, saves both
 * to preferences, and asks the player navigator to load with them. Any other kind pops the parent
 * back stack.
 */
package app.ui;

import android.view.View;

import app.callback.CompletionListener;
import app.callback.DownloadTask;
import app.model.PathChoice;
import app.util.GeneralUtils;

import java.util.ArrayList;

public final class ListSaveClickListener implements View.OnClickListener {
   public final int kind;
   public final AdminSharedPlaylistsFragment fragment;

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
         case 0: {
            AdminSharedPlaylistsFragment fragment = this.fragment;
            fragment.loadingBar.setVisibility(View.VISIBLE);
            // The lists are cleared first so that names from an earlier save do not remain.
            fragment.blackList.clear();
            fragment.whiteList.clear();
            // An enabled item goes to the white list even when it is also selected. An item that
            // is only selected goes to the black list, and an item that is neither is left out.
            for(PathChoice choice : fragment.items) {
               if (choice.enabled) {
                  fragment.whiteList.add(choice.file.getName());
                  continue;
               }
               if (choice.selected) {
                  fragment.blackList.add(choice.file.getName());
               }
            }
            (fragment.prefsEditor = fragment.prefs.edit()).putString("admin_black_list", GeneralUtils.serializeToBase64(fragment.blackList));
            fragment.prefsEditor.putString("admin_white_list", GeneralUtils.serializeToBase64(fragment.whiteList));
            // commit() writes both strings before it returns, which is ahead of the load call.
            fragment.prefsEditor.commit();
            // Throws ClassCastException unless downloadTask is a PlayerFragment.PlayerNavigator.
            DownloadTask downloadTask = fragment.callback;
            CompletionListener actionListener = fragment.onChangeListener;
            ArrayList<String> blackList = fragment.blackList;
            ArrayList<String> whiteList = fragment.whiteList;
            ((PlayerFragment.PlayerNavigator)downloadTask).load(null, actionListener, true, blackList, whiteList);
            return;
         }
         default:
            this.fragment.getParentFragmentManager().popBackStack();
            return;
      }
   }

   public ListSaveClickListener(AdminSharedPlaylistsFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }
}
