/*
 * Shows a list of history items and acts on them through a context menu opened by a right swipe or
 * a long press. All menu entries share group 5 and differ by their order number.
 * onCreateContextMenu adds only the entries that fit the swiped item: cached or chunked state,
 * saved playlists and remote devices. onContextItemSelected runs the matching action, mostly by
 * calling into the PlayerFragment reached through the PlayerCallback cast of callbacks. Files are
 * found in downloadDir by the decoded last path segment, or for torrent URLs by the text after a
 * newline followed by a slash. The view is built once; updateEmptyState swaps in a new adapter
 * each time it runs.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.media.library.R;
import com.media.library.customViews.HistoryListView;
import com.media.library.models.HistoryItem;
import com.media.library.models.PlaylistItem;
import com.media.library.models.RemoteDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.listeners.EmptyListener;
import app.listeners.PlaylistCallbacks;
import listeners.SwipeCallback;
import app.model.PlaylistQueue;
import app.model.QueueEntry;
import app.playlist.HistoryAdapter;
import app.playlist.ListDataAdapter;
import app.task.ToastHelper;
import app.util.StringUtils;
import app.view.TaskRunnable;
import download.FileJoiner;

public class HistoryFragment extends BaseFragment {
  public boolean pendingUpdate = false;
  public final Handler handler = new Handler();

  public final ArrayList<HistoryItem> items;
  public final PlaylistQueue queue;
  public final PlaylistCallbacks callbacks;
  public boolean isLocal;
  public final ArrayList<RemoteDevice> devices;
  public final String ownerName;
  public final String downloadDir;
  public final Vibrator vibrator;

  /**
   * Used as the item id of every menu entry and as the order of the first one.
   */
  public static final int DEFAULT_FLAG = 0;

  public HistoryAdapter adapter;

  public HistoryListView historyList;
  public TextView emptyView;
  public Button backButton, clearButton, saveAsButton;

  public HistoryFragment(ArrayList<HistoryItem> items, PlaylistQueue queue,
                  PlaylistCallbacks callbacks, boolean isLocal,
                  ArrayList<RemoteDevice> devices, String ownerName, String downloadDir,
                  Vibrator vibrator) {
    this.items = items;
    this.queue = queue;
    this.callbacks = callbacks;
    this.isLocal = isLocal;
    this.devices = devices;
    this.ownerName = ownerName;
    this.downloadDir = downloadDir;
    this.vibrator = vibrator;
  }

  @Override
  public boolean onContextItemSelected(MenuItem aItem) {
    // Only group 5 entries are handled here; any other group returns false so the selection is
    // left to other handlers.
    if (aItem.getGroupId() == 5) {
      if (aItem.getOrder() == 0) {
        // Every action works on the row at the list's swipe position, the same position
        // onCreateContextMenu used to choose the entries.
        QueueEntry it = new QueueEntry(items.get(historyList.getSwipePosition()));
        queue.add(it);
        adapter.notifyDataSetChanged();
        ((PlayerFragment.PlayerCallback) callbacks).owner.playlistAdapter.notifyDataSetChanged();

      } else if (aItem.getOrder() == 1) {
        ((PlayerFragment.PlayerCallback) callbacks).owner.showQueueControl();

      } else if (aItem.getOrder() == 2) {
        //playing
        historyList.setItemChecked(historyList.getSwipePosition(), true);
        PlaylistItem item = new PlaylistItem(items.get(historyList.getSwipePosition()));
        ((PlayerFragment.PlayerCallback) callbacks).openItem(item, false);

      } else if (aItem.getOrder() == 3) {
        //adding to playlist
        PlaylistItem item = new PlaylistItem(items.get(historyList.getSwipePosition()));
        PlayerFragment.PlayerCallback playerCallbacks = (PlayerFragment.PlayerCallback) callbacks;
        playerCallbacks.owner.playlistItems.add(item);
        playerCallbacks.owner.playlistAdapter.notifyDataSetChanged();

      } else if (aItem.getOrder() == 5) {
        PlaylistItem item = new PlaylistItem(items.get(historyList.getSwipePosition()));
        ((PlayerFragment.PlayerCallback) callbacks).openItem(item, true);

      } else if (aItem.getOrder() == 6) {
        HistoryItem fit = items.get(historyList.getSwipePosition());
        String path = fit.getPath();
        String fname;
        if (path.startsWith("https://torrent/")) {
          fname = Uri.decode(path.substring(path.indexOf("\n/", 16) + 1));
        } else {
          fname = Uri.decode(path);
          // Only names containing a slash go through StringUtils.lastSegment; a bare name is used
          // unchanged.
          if (fname.contains("/")) {
            fname = StringUtils.lastSegment(fname, "/", 1);
          }
        }

        File file = new File(downloadDir + "/" + fname);

        // The cleanup runs when the file is already gone or its delete succeeded; a failed delete
        // leaves the item's state untouched.
        if (!file.exists() || file.delete()) {
          String parent = file.getParent();
          // A now-empty parent folder is removed as well, but only when that parent differs from
          // downloadDir.
          if (!parent.equals(downloadDir)) {
            File p = new File(parent);
            File[] files = p.listFiles();
            if (files != null && files.length == 0) {
              p.delete();
            }
          }

          // The player is told about the change with the item's original, still encoded path.
          fit.setDownloaded(false);
          adapter.notifyDataSetChanged();
          ((PlayerFragment.PlayerCallback) callbacks).updateItemState(fit.getPath(), true, false);
        }
      } else if (aItem.getOrder() == 7) {
        HistoryItem fit = items.get(historyList.getSwipePosition());
        String path = fit.getPath();
        path = Uri.decode(path);

        // The decoded path is first tried as a direct file path; only if no file is there is the
        // name looked up in downloadDir.
        File file = new File(path);
        if (!file.exists()) {
          String fname;
          if (path.startsWith("https://torrent/")) {
            fname = Uri.decode(path.substring(path.indexOf("\n/", 16) + 1));
          } else {
            if (path.contains("/")) {
              fname = StringUtils.lastSegment(path, "/", 1);
            } else {
              fname = path;
            }
          }

          file = new File(downloadDir + "/" + fname);
        }

        if (file.exists()) {
          Uri u = null;

          // Below Lollipop a plain file URI is used; later versions first try the FileProvider
          // authority formed from the package name plus .provider.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            u = Uri.fromFile(file);
          } else {
            try {
              u = FileProvider.getUriForFile(getContext(),
                  getContext().getPackageName() + ".provider", file);
            } catch (Exception e) {
              e.printStackTrace();
            }

            // From Nougat on, sending a file URI in an intent trips StrictMode, so the fallback
            // calls the hidden disableDeathOnFileUriExposure method by reflection before building
            // one.
            if (u == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);

                u = Uri.fromFile(file);
              } catch (Exception f) {
                f.printStackTrace();
              }
            }
          }

          // If no URI could be built, nothing is shared and no message appears.
          if (u != null) {
            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("*/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              share.putExtra(android.content.Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
            }

            share.putExtra(Intent.EXTRA_STREAM, u);

            try {
              startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
            } catch (Exception e) {
              Toast.makeText(getActivity(), getResources().getString(R.string.error_sending_file), Toast.LENGTH_SHORT).show();
            }
          }
        } else {
          // Besides the toast, the downloaded flag is cleared and the player updated, just as
          // after a delete in order 6.
          Toast.makeText(getActivity(), getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();

          fit.setDownloaded(false);
          adapter.notifyDataSetChanged();
          ((PlayerFragment.PlayerCallback) callbacks).updateItemState(fit.getPath(), true, false);
        }

      } else if (aItem.getOrder() == 8) {
        HistoryItem fit = items.get(historyList.getSwipePosition());
        // Chunk files are matched by prefix: the decoded file name combined with "-ml" by
        // concatenation. Every file in downloadDir whose name starts with that prefix is
        // deleted.
        String fname = Uri.decode(fit.getPath());
        if (fname.contains("/")) {
          fname = StringUtils.lastSegment(fname, "/", 1);
        }
        // Example: a path ending in a%20b.mp3 decodes to a b.mp3, so every file whose name starts
        // with a b.mp3-ml is removed.
        fname = fname + "-ml";

        File d = new File(downloadDir);
        File[] files = d.listFiles();
        if (files != null) {
          for (File f : files) {
            if (f.getName().startsWith(fname)) {
              f.delete();
            }
          }
        }

        // The chunked flag is cleared even when nothing matched or some deletes failed.
        fit.setChunked(false);
        adapter.notifyDataSetChanged();
        ((PlayerFragment.PlayerCallback) callbacks).updateItemState(fit.getPath(), true, false);

      } else if (aItem.getOrder() == 9) {
        //creating file
        String url = items.get(historyList.getSwipePosition()).getPath();
        PlayerFragment player = ((PlayerFragment.PlayerCallback) callbacks).owner;
        // taskCounter is pre-incremented, so each joiner gets a new task number; it is also given
        // the player's cache folder and download handler.
        new FileJoiner(url, player.options.getCacheFolderPath(), player.downloadHandler,
            player.getActivity().getApplicationContext(), ++player.taskCounter).start();

      } else if (aItem.getOrder() == 10) {
        File playlistsDir = new File(downloadDir + "/playlists/");
        // The array is sorted by path, which keeps list positions in name order and in step with
        // the array passed to MenuItemClickListener.
        File[] mediaFiles = playlistsDir.listFiles(new PlaylistFileFilter(this, 0));
        if (mediaFiles != null && mediaFiles.length > 0) {
          Arrays.sort(mediaFiles);

          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
              R.style.Theme_AppCompat_Dialog);
          ListView plList = new ListView(getActivity());
          builder.setView(plList);
          plList.setAdapter(new ListDataAdapter(mediaFiles));
          final AlertDialog dialog = builder.create();
          plList.setOnItemClickListener(new MenuItemClickListener(this, mediaFiles, dialog));

          dialog.show();
        }

      } else {
        // each remote device has two entries: play on it, then add to its queue
        int order = aItem.getOrder() - 10;
        // Orders outside 1 to twice the device count are ignored, which keeps devices.get in
        // range.
        if (order > 0 && order < devices.size() * 2 + 1) {

          float f = order / 2.0f;
          int roundedA = Math.round(f);

          RemoteDevice device = devices.get(roundedA - 1);

          if (roundedA - f == 0.5) {
            PlaylistItem item = new PlaylistItem(items.get(historyList.getSwipePosition()));
            ((PlayerFragment.PlayerCallback) callbacks).owner.sendToDevice(device, item, 2);

          } else {
            PlaylistItem item = new PlaylistItem(items.get(historyList.getSwipePosition()));
            ((PlayerFragment.PlayerCallback) callbacks).owner.sendToDevice(device, item, 3);
          }
        }
      }

      // Group 5 selections are reported as handled even when no order matched.
      return true;
    }

    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated and wired only on the first call; later calls return the cached
    // rootView.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_history, container, false);

      saveAsButton = (Button) findChildView(R.id.btSaveAs);
      historyList = (HistoryListView) findChildView(R.id.hlvList);
      historyList.items = items;
      historyList.swipeCallback = itemListener;
      // Registering the fragment lets context-menu requests on the list reach onCreateContextMenu.
      historyList.setOnCreateContextMenuListener(this);

      emptyView = (TextView) findChildView(R.id.tvNoItems);
      backButton = (Button) findChildView(R.id.btBack);
      clearButton = (Button) findChildView(R.id.btClear);
      backButton.requestFocus();

      // DialogButtonListener modes 0, 1 and 2 serve the save-as, clear and back buttons in that
      // order.
      saveAsButton.setOnClickListener(new DialogButtonListener(this, 0));
      clearButton.setOnClickListener(new DialogButtonListener(this, 1));
      backButton.setOnClickListener(new DialogButtonListener(this, 2));

      final TaskRunnable updateMetaTask = new TaskRunnable(this);
      historyList.setOnScrollListener(new FastScrollListener(this, updateMetaTask));

      historyList.setOnItemClickListener(new ClickDispatcher(this));

      // Runs last because it needs the list and all three buttons found above.
      updateEmptyState();
    }

    return rootView;
  }

  @Override
  public void onDestroy() {
    // After destruction the player's historyFragment reference is cleared.
    super.onDestroy();
    ((PlayerFragment.PlayerCallback) callbacks).owner.historyFragment = null;
  }

  @Override
  public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
    super.onCreateContextMenu(aMenu, aView, aMenuInfo);

    if (aView.getId() == historyList.getId()) {
      aMenu.add(5, DEFAULT_FLAG, DEFAULT_FLAG, getResources().getString(R.string.add_to_queue));

      // Queue control is offered only when the queue has entries.
      if (!queue.isEmpty()) {
        aMenu.add(5, DEFAULT_FLAG, 1, getResources().getString(R.string.queue_control));
      }

      aMenu.add(5, DEFAULT_FLAG, 2, getResources().getString(R.string.play));
      aMenu.add(5, DEFAULT_FLAG, 3, getResources().getString(R.string.add_to_playlist));
      aMenu.add(5, DEFAULT_FLAG, 5, getResources().getString(R.string.open_with));

      // The cached flags pick the entries: downloaded offers delete (6) and share (7), chunked
      // offers delete chunks (8) and join (9), and otherwise the disk is checked directly.
      HistoryItem fit = items.get(historyList.getSwipePosition());
      if (fit.isDownloaded()) {
        aMenu.add(5, DEFAULT_FLAG, 6, getResources().getString(R.string.delete_from_cache));
        aMenu.add(5, DEFAULT_FLAG, 7, getResources().getString(R.string.share));

      } else if (fit.isChunked()) {
        aMenu.add(5, DEFAULT_FLAG, 8, getResources().getString(R.string.delete_from_cache));
        aMenu.add(5, DEFAULT_FLAG, 9, getResources().getString(R.string.combine_one_file));
      } else {
        String opath = fit.getPath();
        String path;
        // Unlike the lookups in onContextItemSelected, torrent items here use the decoded item
        // name rather than the text after the newline in the path.
        if (opath.startsWith("https://torrent/")) {
          path = Uri.decode(fit.getName());
        } else {
          path = Uri.decode(opath);
          if (path.contains("/")) {
            path = StringUtils.lastSegment(path, "/", 1);
          }
        }

        File file = new File(downloadDir + "/" + path);
        // A file present on disk but not flagged as downloaded gets only the delete entry (6).
        if (file.exists()) {
          aMenu.add(5, DEFAULT_FLAG, 6, getResources().getString(R.string.delete_from_cache));

        } else {
          // Uses the same -ml prefix scan as order 8; the first match is enough.
          String name = path + "-ml";
          boolean chunked = false;

          File d = new File(downloadDir);
          File[] files = d.listFiles();
          if (files != null) {
            for (File f : files) {
              if (f.getName().startsWith(name)) {
                chunked = true;
                break;
              }
            }
          }

          if (chunked) {
            aMenu.add(5, DEFAULT_FLAG, 8, getResources().getString(R.string.delete_from_cache));
          }
        }
      }

      File playlistsDir = new File(downloadDir + "/playlists/");
      // Filter mode 1 decides whether the entry appears, while the dialog for order 10 lists files
      // with mode 0.
      File[] mediaFiles = playlistsDir.listFiles(new PlaylistFileFilter(this, 1));
      if (mediaFiles != null && mediaFiles.length > 0) {
        aMenu.add(5, DEFAULT_FLAG, 10, getResources().getString(R.string.add_to_playlist_dot));
      }

      // Each device takes orders 11+2k to play and 12+2k to queue, the pairing that
      // onContextItemSelected decodes.
      int ord = 0;
      for (RemoteDevice device : devices) {
        aMenu.add(5, DEFAULT_FLAG, ord + 11, getResources().getString(R.string.play_on) + device.getName());
        aMenu.add(5, DEFAULT_FLAG, ord + 12, getResources().getString(R.string.add_to_queue_for) + device.getName());

        ord += 2;
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    if (isVisibleToUser) {
      // When the fragment becomes visible, the soft keyboard is closed, provided some view holds focus.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      View view = getActivity().getCurrentFocus();
      if (view != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  /**
   * Overwrites the file with an M3U list: a #EXTM3U header, then for each item an #EXTINF line and
   * its raw path, all ending in CRLF and encoded with the platform default charset.
   */
  public final void exportPlaylist(File playlistFile) {
    try (FileOutputStream fos = new FileOutputStream(playlistFile)) {

      String head = "#EXTM3U\r\n";
      fos.write(head.getBytes());

      for (int i = 0; i < items.size(); i++) {
        HistoryItem it = items.get(i);

        String offsets;
        // Example: start 30 and duration 120 give #EXTINF:30:120,Name; when both are 0 or less the
        // field is just 0.
        if (it.getStartTime() > 0 || it.getDuration() > 0) {
          offsets = it.getStartTime() + ":" + it.getDuration();
        } else {
          offsets = "0";
        }

        String line1 = "#EXTINF:" + offsets + "," + it.getName() + "\r\n";
        String line2 = it.getPath() + "\r\n";

        fos.write(line1.getBytes());
        fos.write(line2.getBytes());
      }

      fos.flush();
      fos.close();

    } catch (Exception e) {
      // Errors without a message are dropped silently; others are shown as a long toast.
      if (e.getMessage() != null) {
        ToastHelper.showError(e, getActivity(), Toast.LENGTH_LONG);
      }
    }
  }

  /**
   * A left swipe gives a 5 ms vibration; a right swipe opens the list's context menu for the
   * swiped row.
   */
  public final SwipeCallback itemListener = new SwipeCallback() {
    @Override
    public void onSwipeLeft() {
      vibrator.vibrate(5);
    }

    @Override
    public void onSwipeRight() {
      getActivity().openContextMenu(historyList);
    }
  };

  public final EmptyListener emptyListener = new EmptyListener() {

  };

  /**
   * With no items, the list is hidden, the adapter is dropped and up-focus on back and save-as
   * points to themselves so focus cannot move to the hidden list.
   */
  public final void updateEmptyState() {
    if (items.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      historyList.setVisibility(View.GONE);

      backButton.setNextFocusUpId(backButton.getId());
      saveAsButton.setNextFocusUpId(saveAsButton.getId());
      adapter = null;

      // Focus moves to back only if none of the three buttons already holds it.
      if (!backButton.isFocused() && !clearButton.isFocused() && !saveAsButton.isFocused()) {
        backButton.requestFocus();
      }

    } else {
      emptyView.setVisibility(View.GONE);
      historyList.setVisibility(View.VISIBLE);

      backButton.setNextFocusUpId(historyList.getId());
      saveAsButton.setNextFocusUpId(historyList.getId());

      // A new adapter is created on every call rather than notifying the old one.
      adapter = new HistoryAdapter(items, queue, getResources().getString(R.string.of), isLocal,
          getResources().getDrawable(R.drawable.downloaded), getResources().getDrawable(R.drawable.chunked),
          getContext());

      historyList.setAdapter(adapter);
    }
  }

}
