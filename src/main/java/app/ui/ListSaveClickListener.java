package app.ui;

import android.view.View;

import app.callback.ActionListener2;
import app.callback.DownloadTask;
import app.model.PathChoice;
import app.util.GeneralUtils;

import java.util.ArrayList;

/**
 * Kind 0 saves both lists and reloads. Every other kind takes the default branch.
 */
public final class ListSaveClickListener implements View.OnClickListener {
   public final int kind;
   public final AdminSharedPlaylistsFragment fragment;

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
         case 0: {
            AdminSharedPlaylistsFragment fragment = this.fragment;
            // Both lists are cleared and rebuilt from choices, so names from an earlier save do
            // not survive.
            fragment.loadingView.setVisibility(0);
            fragment.blackList.clear();
            fragment.whiteList.clear();
            for(PathChoice choice : fragment.choices) {
               // The whitelist wins: a choice marked both ways goes only into whiteList.
               if (choice.whitelisted) {
                  fragment.whiteList.add(choice.entry.getName());
                  continue;
               }
               if (choice.blacklisted) {
                  fragment.blackList.add(choice.entry.getName());
               }
            }
            (fragment.editor = fragment.preferences.edit()).putString("admin_black_list", GeneralUtils.serialize(fragment.blackList));
            fragment.editor.putString("admin_white_list", GeneralUtils.serialize(fragment.whiteList));
            // commit writes synchronously, so the preferences hold both lists before the load
            // starts.
            fragment.editor.commit();
            // Throws ClassCastException unless downloadTask is a PlayerFragment.ListDownloadTask.
            DownloadTask downloadTask = fragment.downloadTask;
            ActionListener2 actionListener = fragment.actionListener;
            ArrayList<String> blackList = fragment.blackList;
            ArrayList<String> whiteList = fragment.whiteList;
            ((PlayerFragment.ListDownloadTask)downloadTask).load(null, actionListener, true, blackList, whiteList);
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
