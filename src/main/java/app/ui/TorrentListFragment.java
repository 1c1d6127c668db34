/*
 * Shows the list of editable torrents and lets the user share, edit or delete one. onCreateView
 * builds the view once, has the player fragment load torrents, and then calls refreshList, which
 * switches between an empty message and a RecyclerView with a new adapter. Context menu actions
 * work on the torrent stored as the RecyclerView's tag. The editor opened by openEditor reports
 * back through refreshCallback.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.CompletionListener;
import app.callback.DeviceCallback;
import app.callback.KeyProvider;
import app.callback.RefreshCallback;
import app.playlist.TorrentListAdapter;
import app.task.ActionRunnable;
import com.frostwire.jlibtorrent.Vectors;
import app.util.GeneralUtils;
import app.util.AndroidCompat;

import com.frostwire.jlibtorrent.swig.announce_entry_vector;
import com.frostwire.jlibtorrent.swig.sha1_hash;
import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.media.library.models.EditableTorrent;

import java.util.ArrayList;

public class TorrentListFragment extends BaseFragment {
   /**
    * Always zero; DismissClickListener reads it before it dismisses a dialog.
    */
   public static final int NO_FLAGS;
   public Button backButton;
   /**
    * Each result is wrapped in an ActionRunnable together with this fragment and run on the UI
    * thread, so the callback may be called from any thread.
    */
   public final DeviceCallback resultCallback = new DeviceCallback() {
      @Override
      public void onItemSelected(Object result) {
         // A result that arrives while getActivity() returns null is dropped instead of being posted to the
         // UI thread.
         if (TorrentListFragment.this.getActivity() != null) {
            TorrentListFragment.this.getActivity().runOnUiThread(new ActionRunnable(TorrentListFragment.this, result));
         }

      }
   };
   /**
    * A non-null adapter means the list was showing, so a change notice is enough. A null adapter
    * means the empty view is showing, so refreshList rebuilds the view, which covers saving the
    * first torrent.
    */
   public final RefreshCallback refreshCallback = new RefreshCallback() {
      @Override
      public void onRefresh() {
         TorrentListFragment fragment = TorrentListFragment.this;
         RecyclerView.Adapter adapter = fragment.adapter;
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         } else {
            fragment.refreshList();
         }

      }
   };
   /**
    * This is the kind 2 instance, separate from the kind 0 and kind 1 instances that refreshList
    * gives to each new adapter.
    */
   public final CompletionListener selectionCallback = new TorrentActionCallback(this, 2);
   /**
    * Cast to PlayerFragment.OwnerCallback to reach the player fragment and its torrent session.
    */
   public final KeyProvider actions;
   public TorrentListAdapter adapter;
   public Button createButton;
   public TextView emptyView;
   public ProgressBar loadingBar;
   public Button requestButton;
   public Button syncButton;
   /**
    * Also handed to the editor, so the editor's changes land in this same list.
    */
   public final ArrayList<EditableTorrent> torrents;
   public RecyclerView torrentList;

   static {
      NO_FLAGS = 0;
   }

   public TorrentListFragment(ArrayList<EditableTorrent> torrents, KeyProvider actions) {
      this.torrents = torrents;
      this.actions = actions;
   }

   /**
    * The editor is added over R.id.main instead of replacing this fragment. The class name serves
    * as both the tag and the back stack name, so Back pops the editor.
    */
   public final void openEditor(EditableTorrent torrent) {
      CreateEditableTorrentFragment editor = new CreateEditableTorrentFragment(this.torrents, this.refreshCallback, torrent);
      String name = CreateEditableTorrentFragment.class.getName();
      FragmentManager manager = this.getParentFragmentManager();
      androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
      transaction.add(com.media.library.R.id.main, editor, name);
      transaction.addToBackStack(name);
      transaction.commit();
   }

   public final void refreshList() {
      // For an empty list the message is shown and the list is removed.
      if (this.torrents.isEmpty()) {
         this.emptyView.setVisibility(View.VISIBLE);
         this.torrentList.setVisibility(View.GONE);
         Button requestButton = this.requestButton;
         // Pointing each button's up-focus at itself keeps D-pad up from moving into the hidden
         // list.
         requestButton.setNextFocusUpId(requestButton.getId());
         Button syncButton = this.syncButton;
         syncButton.setNextFocusUpId(syncButton.getId());
         // A null adapter is what makes refreshCallback call refreshList next time instead of
         // notifying a stale adapter.
         this.adapter = null;
         // Focus may have been on a list row that no longer exists. If none of the four buttons
         // holds focus, the back button takes it.
         if (!this.backButton.isFocused() && !this.createButton.isFocused() && !this.requestButton.isFocused() && !this.syncButton.isFocused()) {
            this.backButton.requestFocus();
         }
      } else {
         this.emptyView.setVisibility(View.GONE);
         this.torrentList.setVisibility(View.VISIBLE);
         this.requestButton.setNextFocusUpId(this.torrentList.getId());
         this.syncButton.setNextFocusUpId(this.torrentList.getId());
         TorrentActionCallback editCallback = new TorrentActionCallback(this, 0);
         // A new adapter is built on every refresh, with a kind 1 callback and the kind 0 edit
         // callback.
         this.adapter = new TorrentListAdapter(this.torrents, new TorrentActionCallback(this, 1), editCallback);
         RecyclerView list = this.torrentList;
         this.getActivity();
         list.setLayoutManager(new LinearLayoutManager(this.getActivity(), 1, false));
         this.torrentList.setAdapter(this.adapter);
      }

   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      // Only group 6, the menu built in onCreateContextMenu, is handled here; other groups return
      // false.
      if (item.getGroupId() == 6) {
         if (item.getOrder() == 0) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(com.media.library.R.string.app_name));
            EditableTorrent torrent = (EditableTorrent)this.torrentList.getTag();
            // The link always carries the torrent's public key and salt. Trackers are added only
            // when the content is exactly 40 characters long.
            String link = "magnet:?xt=urn:dhtih:" + torrent.getPublicKey()
                    + "&st=" + torrent.getSalt();
            // Content of 40 characters is read as hex, turned into 20 bytes for a SHA-1 hash, and
            // looked up in the player's session.
            if (torrent.getContent().length() == 40) {
               KeyProvider actions = this.actions;
               String content = torrent.getContent();
               PlayerFragment.OwnerCallback provider = (PlayerFragment.OwnerCallback)actions;
               sha1_hash hash = new sha1_hash(Vectors.bytes2byte_vector(AndroidCompat.hexToBytes(content)));
               torrent_handle handle = provider.playerFragment.session.find_torrent(hash);
               String trackers;
               if (handle != null && handle.is_valid()) {
                  announce_entry_vector entries = handle.trackers();
                  int count = (int)entries.size();
                  trackers = "";
                  for(int index = 0; index < count; ++index) {
                     // Each tracker URL is encoded and appended as &tr=, so trackers a and b give
                     // "&tr=a&tr=b".
                     trackers = trackers + "&tr="
                             + Uri.encode(Vectors.byte_vector2string(entries.get(index).get_url(), "UTF-8"));
                  }
               } else {
                  trackers = null;
               }
               // No valid handle gives null, zero trackers give "", and in both cases nothing is
               // added to the link.
               link = link + (TextUtils.isEmpty(trackers) ? "" : trackers);
            }
            intent.putExtra("android.intent.extra.TEXT", link);
            try {
               this.startActivity(Intent.createChooser(intent, this.getResources().getString(com.media.library.R.string.share_magnet)));
            } catch (Exception e) {
               Toast.makeText(this.getActivity(), this.getActivity().getResources().getString(com.media.library.R.string.error_link_open), Toast.LENGTH_SHORT)
                       .show();
            }
         } else if (item.getOrder() == 1) {
            this.openEditor((EditableTorrent)this.torrentList.getTag());
         } else if (item.getOrder() == 2) {
            // The removal holds the list's monitor. The list is then saved under
            // "editable_torrents" with apply(), which writes in the background, and refreshList
            // shows the empty view if the last torrent was removed.
            synchronized(this.torrents) {
               this.torrents.remove(this.torrentList.getTag());
            }
            (this.prefsEditor = this.prefs.edit()).putString("editable_torrents", GeneralUtils.serializeToBase64(this.torrents));
            this.prefsEditor.apply();
            this.refreshList();
         }
         // Every item in group 6 counts as handled, even one whose order is outside 0 to 2.
         return true;
      }
      return false;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      // The view and its fields are set up only on the first call; later calls return the cached
      // rootView unchanged.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(com.media.library.R.layout.fragment_editable_torrents, container, false);
         this.loadingBar = (ProgressBar)this.findChildView(com.media.library.R.id.pbLoading);
         this.requestButton = (Button)this.findChildView(com.media.library.R.id.btRequest);
         this.syncButton = (Button)this.findChildView(com.media.library.R.id.btSync);
         this.createButton = (Button)this.findChildView(com.media.library.R.id.btCreate);
         this.torrentList = (RecyclerView)this.findChildView(com.media.library.R.id.rvList);
         // Registering this fragment means long presses on the list call onCreateContextMenu.
         this.torrentList.setOnCreateContextMenuListener(this);
         this.emptyView = (TextView)this.findChildView(com.media.library.R.id.tvNoItems);
         this.backButton = (Button)this.findChildView(com.media.library.R.id.btBack);
         this.backButton.requestFocus();
         this.backButton.setOnClickListener(new ButtonClickListener(this, 0));
         this.createButton.setOnClickListener(new ButtonClickListener(this, 1));
         this.syncButton.setOnClickListener(new ButtonClickListener(this, 2));
         this.requestButton.setOnClickListener(new ButtonClickListener(this, 3));
         ((PlayerFragment.OwnerCallback)this.actions).playerFragment.loadEditableTorrents();
         // refreshList runs after the player fragment's loadEditableTorrents call and chooses
         // between the empty view and the list.
         this.refreshList();
      }

      return this.rootView;
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
      super.onCreateContextMenu(menu, view, info);
      if (view.getId() == this.torrentList.getId()) {
         // All three items share group 6 and item id 0, and onContextItemSelected tells them apart by their order.
         menu.add(6, 0, 0, com.media.library.R.string.share_magnet);
         menu.add(6, 0, 1, com.media.library.R.string.edit);
         menu.add(6, 0, 2, com.media.library.R.string.delete);
      }

   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // When the fragment becomes visible, the soft keyboard is hidden from whichever view holds
      // focus.
      if (isVisibleToUser) {
         // Nothing is hidden when no view has focus.
         InputMethodManager inputManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         View focused = this.getActivity().getCurrentFocus();
         if (focused != null) {
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         }
      }

   }
}
