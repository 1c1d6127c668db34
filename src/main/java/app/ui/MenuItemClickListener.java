/*
 * Handles a tap on a row of a list shown in an AlertDialog, with the constructor overload fixing
 * one of four kinds and storing its target and payload untyped. Kind 0 appends the swiped history
 * entry as an EXTINF record to the chosen playlist file. Kind 1 runs the player's per-item menu by
 * row id: queue, edit, preload, play, delete the cached copy, share, drop chunks, join, export, or
 * send to a remote device. Kind 2 switches the player to the picked site, and kind 3 adds, opens
 * or copies a clipboard link. Each branch ends by dismissing its dialog.
 */
package app.ui;

import android.view.ViewGroup;
import android.content.Context;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import app.model.QueueEntry;
import app.playlist.ListDataAdapter;
import app.view.TaskRunnable;
import com.media.library.R;
import com.media.library.models.HistoryItem;
import com.media.library.models.PlaylistItem;
import com.media.library.models.RemoteDevice;
import com.media.library.models.Site;
import download.FileJoiner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Set only by the constructors (0 history, 1 player item menu, 2 site chooser, 3 clipboard
	 * link); onItemClick casts target and payload to the types that kind's constructor took.
	 */
	public final int kind;
	public final AlertDialog dialog;
	public final Object target;
	public final Object payload;

	public MenuItemClickListener(PlayerFragment.SiteLongClickListener siteListener, ArrayList<?> arrayList, AlertDialog dialog) {
		this.kind = 2;
		this.target = siteListener;
		this.payload = arrayList;
		this.dialog = dialog;
	}

	public MenuItemClickListener(PlayerFragment playerFragment, Resources resources, AlertDialog dialog) {
		this.kind = 1;
		this.target = playerFragment;
		this.payload = resources;
		this.dialog = dialog;
	}

	public MenuItemClickListener(HistoryFragment historyFragment, File[] files, AlertDialog dialog) {
		this.kind = 0;
		this.target = historyFragment;
		this.payload = files;
		this.dialog = dialog;
	}

	public MenuItemClickListener(PlayerFragment.LinkHandler.ClipboardListener clipboardListener, String str, AlertDialog dialog) {
		this.kind = 3;
		this.target = clipboardListener;
		this.payload = str;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		// Kinds 0 and 2 index their payload by the tapped position, while kinds 1 and 3 branch on
		// the row id supplied by the dialog's adapter.
		switch (this.kind) {
			case 0:
				HistoryFragment historyFragment = (HistoryFragment) this.target;
				File[] files = (File[]) this.payload;
				AlertDialog historyDialog = this.dialog;
				// Opened in append mode so the record goes after the file's existing lines;
				// files[pos] relies on the dialog listing this same array in the same order.
				try (FileOutputStream fileOutputStream = new FileOutputStream(files[pos], true)) {
					// The entry written is the one the history list reports as swiped, not the
					// tapped row; pos only picks the destination file.
					HistoryItem historyItem = historyFragment.items.get(historyFragment.historyList.getSwipePosition());
					StringBuilder sb = new StringBuilder();
					sb.append("#EXTINF:");
					// Writes 0 only when start time and duration are both at most zero, otherwise
					// start:duration; start 1500 with duration 3000 gives "#EXTINF:1500:3000,",
					// and start 0 with duration 3000 still gives "0:3000".
					sb.append(historyItem.getStartTime() <= 0 && historyItem.getDuration() <= 0 ? "0" : historyItem.getStartTime() + ":" + historyItem.getDuration());
					sb.append(",");
					sb.append(historyItem.getName());
					sb.append("\r\n");
					sb.append(historyItem.getPath());
					sb.append("\r\n");
					// getBytes encodes with the platform default charset.
					fileOutputStream.write(sb.toString().getBytes());
					fileOutputStream.flush();
					fileOutputStream.close();
					Toast.makeText(historyFragment.getActivity(), historyFragment.getResources().getString(R.string.successfully_added), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// A null message shows no toast; the stack trace is printed either way and the
					// dialog is still dismissed below.
					if (e.getMessage() != null)
						Toast.makeText(historyFragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				historyDialog.dismiss();
				break;
			case 1:
				PlayerFragment playerFragment = (PlayerFragment) this.target;
				Resources resources = (Resources) this.payload;
				AlertDialog itemDialog = this.dialog;
				int flag = PlayerFragment.INITIAL_STATE;
				// Ids 0 to 9 are fixed actions on the item the playlist view reports as swiped;
				// larger ids address remote devices.
				if (id == 0) {
					playerFragment.queue.add(new QueueEntry(playerFragment.playlistItems.get(playerFragment.playlistView.getSwipePosition())));
					playerFragment.playlistAdapter.notifyDataSetChanged();
				} else if (id == 1) {
					playerFragment.handleItemOption();
				} else if (id == 2) {
					PlaylistItem playlistItem = playerFragment.playlistItems.get(playerFragment.playlistView.getSwipePosition());
					// The overlay panel is hidden first when the options panel is visible, so the
					// editor opens over a plain player.
					if (playerFragment.optionsPanel.getVisibility() == View.VISIBLE)
						playerFragment.hideOverlayPanel();
					PlayerCoverTarget entry = new PlayerCoverTarget(playerFragment, playlistItem);
					TrackEditorFragment lyricsFragment = new TrackEditorFragment(playlistItem, playerFragment.settings.getCacheFolderPath(), entry, playerFragment.displayMetrics.density);
					String name = TrackEditorFragment.class.getName();
					FragmentManager fragmentManager = playerFragment.getParentFragmentManager();
					androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
					// The editor is added over R.id.main and put on the back stack under its class
					// name, so going back returns to the player.
					transaction.add(R.id.main, lyricsFragment, name);
					transaction.addToBackStack(name);
					transaction.commit();
				} else if (id == 3) {
					playerFragment.preload(playerFragment.playlistItems.get(playerFragment.playlistView.getSwipePosition()).getPath(), false);
				} else if (id == 4) {
					// State is reset before currentIndex and the checked row are moved to the
					// swiped item, and only then is that item played.
					playerFragment.resetState(false);
					int swipePosition = playerFragment.playlistView.getSwipePosition();
					playerFragment.currentIndex = swipePosition;
					playerFragment.playlistView.setItemChecked(swipePosition, true);
					playerFragment.playItem(playerFragment.playlistItems.get(playerFragment.currentIndex), 0, true);
				} else {
					if (id == 5) {
						PlaylistItem cachedItem = playerFragment.playlistItems.get(playerFragment.playlistView.getSwipePosition());
						String path = cachedItem.getPath();
						// torrent links carry the file path after a line break
						if (path.startsWith("https://torrent/")) {
							path = Uri.decode(path.substring(path.indexOf("\n/", 16) + 1));
						} else {
							String fileName = Uri.decode(path);
							if (fileName.contains("/"))
								fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
							path = fileName;
						}
						File cachedFile = new File(playerFragment.settings.getCacheFolderPath() + "/" + path);
						// Goes on when the file is already gone or was deleted; a failed delete
						// leaves the item marked as downloaded.
						if (!cachedFile.exists() || cachedFile.delete()) {
							String parentPath = cachedFile.getParent();
							// A torrent file's emptied subfolder is removed as well, while the
							// cache folder itself is skipped by comparing path strings.
							if (!parentPath.equals(playerFragment.settings.getCacheFolderPath())) {
								File parentDir = new File(parentPath);
								File[] remaining = parentDir.listFiles();
								if (remaining != null && remaining.length == 0)
									parentDir.delete();
							}
							cachedItem.setDownloaded(false);
							playerFragment.playlistAdapter.notifyDataSetChanged();
						}
					} else if (id == 6) {
						PlaylistItem sharedItem = playerFragment.playlistItems.get(playerFragment.playlistView.getSwipePosition());
						// The decoded path is used directly when it names an existing file;
						// otherwise the same torrent and last-segment rules as for id 5 look for a
						// cached copy, and sharedFile becomes null when neither exists.
						String sharedPath = Uri.decode(sharedItem.getPath());
						File sharedFile = new File(sharedPath);
						if (!sharedFile.exists()) {
							if (sharedPath.startsWith("https://torrent/")) {
								sharedPath = Uri.decode(sharedPath.substring(sharedPath.indexOf("\n/", 16) + 1));
							} else if (sharedPath.contains("/")) {
								sharedPath = sharedPath.substring(sharedPath.lastIndexOf("/") + 1);
							}
							File cacheFile = new File(playerFragment.settings.getCacheFolderPath() + "/" + sharedPath);
							sharedFile = cacheFile.exists() ? cacheFile : null;
						}
						if (sharedFile != null) {
							Uri fromFile = null;
							// Below API 21 a file URI is sent; from 21 a FileProvider content URI
							// under the authority package name plus ".provider" is tried, and if
							// that fails on API 24 or above StrictMode's file-URI check is
							// switched off by reflection so a file URI can be sent.
							if (Build.VERSION.SDK_INT < 21) {
								fromFile = Uri.fromFile(sharedFile);
							} else {
								try {
									fromFile = FileProvider.getUriForFile(playerFragment.getContext(), playerFragment.getContext().getPackageName() + ".provider", sharedFile);
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								if (fromFile == null && Build.VERSION.SDK_INT >= 24) {
									try {
										StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
										fromFile = Uri.fromFile(sharedFile);
									} catch (Exception e3) {
										e3.printStackTrace();
									}
								}
							}
							// On API 21 to 23 a failed provider lookup leaves this null, and
							// nothing is sent or shown.
							if (fromFile != null) {
								Intent intent = new Intent("android.intent.action.SEND");
								intent.setType("*/*");
								// The receiving app can read a content URI.
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								if (Build.VERSION.SDK_INT >= 19) {
									intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"audio/*", "video/*"});
								}
								intent.putExtra("android.intent.extra.STREAM", fromFile);
								try {
									// If no activity accepts the chooser, the exception is shown
									// as a toast instead.
									playerFragment.startActivity(Intent.createChooser(intent, resources.getString(R.string.share)));
								} catch (Exception e4) {
									Toast.makeText(playerFragment.getActivity(), resources.getString(R.string.error_sending_file), Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// With neither a local nor a cached copy, the item is also marked as
							// not downloaded and the list redrawn.
							Toast.makeText(playerFragment.getActivity(), resources.getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
							sharedItem.setDownloaded(false);
							playerFragment.playlistAdapter.notifyDataSetChanged();
						}
					} else {
						if (id == 7) {
							PlaylistItem chunkedItem = playerFragment.playlistItems.get(playerFragment.playlistView.getSwipePosition());
							String baseName = Uri.decode(chunkedItem.getPath());
							if (baseName.contains("/"))
								baseName = baseName.substring(baseName.lastIndexOf("/") + 1);
							// chunk files are named after the item's file name followed by "-ml"
							String chunkPrefix = baseName + "-ml";
							// Every file in the cache root whose name starts with the prefix is
							// deleted; if listFiles returns null the loop is skipped but the
							// chunked flag is still cleared.
							File[] cacheFiles = new File(playerFragment.settings.getCacheFolderPath()).listFiles();
							if (cacheFiles != null) {
								for (File chunk : cacheFiles) {
									if (chunk.getName().startsWith(chunkPrefix))
										chunk.delete();
								}
							}
							chunkedItem.setChunked(false);
							playerFragment.playlistAdapter.notifyDataSetChanged();
						} else if (id == 8) {
							String itemPath = playerFragment.playlistItems.get(playerFragment.playlistView.getSwipePosition()).getPath();
							// The pre-increment bumps taskCounter first, so the joiner receives
							// the new value.
							new FileJoiner(itemPath, playerFragment.settings.getCacheFolderPath(), playerFragment.downloadHandler, playerFragment.getActivity().getApplicationContext(), ++playerFragment.taskCounter).start();
						} else if (id == 9) {
							// Only files in the cache playlists folder accepted by M3u8FileFilter
							// are offered, sorted by path; a missing or empty folder means no
							// dialog opens.
							File[] playlists = new File(playerFragment.settings.getCacheFolderPath() + "/playlists/").listFiles(new M3u8FileFilter(playerFragment, 1));
							if (playlists != null && playlists.length > 0) {
								Arrays.sort(playlists);
								AlertDialog.Builder builder = new AlertDialog.Builder(playerFragment.getActivity(), R.style.Theme_AppCompat_Dialog);
								ListView listView = new ListView(playerFragment.getActivity());
								builder.setView(listView);
								listView.setAdapter(new ListDataAdapter(playlists));
								AlertDialog playlistDialog = builder.create();
								// The nested listener gets the same sorted array the adapter
								// shows, so its tapped positions match the files.
								listView.setOnItemClickListener(new PlaylistExportListener(playerFragment, playlists, resources, playlistDialog));
								playlistDialog.show();
							}
						} else {
							// ids past 9 come in pairs, two for each remote device
							int i = (int) id - 9;
							if (i > 0 && i < (playerFragment.remoteDevices.size() * 2) + 1) {
								float f = i / 2.0f;
								int round = Math.round(f);
								RemoteDevice remoteDevice = playerFragment.remoteDevices.get(round - 1);
								PlaylistItem remoteItem = playerFragment.playlistItems.get(playerFragment.playlistView.getSwipePosition());
								if (round - f == 0.5d) {
									playerFragment.sendToDevice(remoteDevice, remoteItem, 2);
								} else {
									playerFragment.sendToDevice(remoteDevice, remoteItem, 3);
								}
							}
						}
					}
				}
				itemDialog.dismiss();
				break;
			case 2:
				PlayerFragment.SiteLongClickListener siteListener = (PlayerFragment.SiteLongClickListener) this.target;
				ArrayList sites = (ArrayList) this.payload;
				AlertDialog dialog = this.dialog;
				// pos indexes the payload list of sites directly.
				Site site = (Site) sites.get(pos);
				// A site passing isValidSiteSlash becomes the current site; any other site has its
				// URL opened as a pending playlist item instead.
				if (site.isValidSiteSlash(false, siteListener.player.settings.isTorrentAsTree())) {
					siteListener.player.settings.setSite(site);
					siteListener.player.applySite();
					if (siteListener.player.settings.getSite().isRssEnable()) {
						boolean panelHidden;
						// Hiding the top or bottom panel
						// also forces the RSS panel to show at full screen width.
						if (siteListener.player.topPanel.getVisibility() == View.VISIBLE) {
							siteListener.player.topPanel.setVisibility(View.GONE);
							panelHidden = true;
						} else {
							panelHidden = false;
						}
						if (siteListener.player.bottomPanel.getVisibility() == View.VISIBLE) {
							siteListener.player.bottomPanel.setVisibility(View.GONE);
							panelHidden = true;
						}
						// The RSS panel replaces the content panel, and the side panel is set to
						// the screen width in pixels, when content was showing or a panel was just
						// hidden.
						if (siteListener.player.contentPanel.getVisibility() == View.VISIBLE || panelHidden) {
							siteListener.player.rssPanel.setVisibility(View.VISIBLE);
							siteListener.player.contentPanel.setVisibility(View.GONE);
							siteListener.player.sidePanel.getLayoutParams().width = siteListener.player.displayMetrics.widthPixels;
						}
						siteListener.player.showRss();
					} else {
						// Leaving an RSS site restores the content panel before the page list is
						// reloaded.
						if (siteListener.player.rssPanel.getVisibility() == View.VISIBLE) {
							siteListener.player.rssPanel.setVisibility(View.GONE);
							siteListener.player.contentPanel.setVisibility(View.VISIBLE);
							// Undoes the fixed width set for RSS.
							siteListener.player.sidePanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						}
						// The site loader is reset and a reload flagged before loadPage(-1) is
						// called.
						siteListener.player.siteLoader.reset();
						siteListener.player.reloadRequested = true;
						siteListener.player.loadPage(-1);
					}
				} else {
					siteListener.player.pendingItem = new PlaylistItem(site.getUrl(), true);
					siteListener.player.openPendingItem();
				}
				// The curtain is shown after either path when the setting is on.
				if (siteListener.player.settings.isShowCurtain())
					siteListener.player.showCurtain();
				dialog.dismiss();
				break;
			case 3:
				PlayerFragment.LinkHandler.ClipboardListener clipboardListener = (PlayerFragment.LinkHandler.ClipboardListener) this.target;
				String link = (String) this.payload;
				AlertDialog linkDialog = this.dialog;
				if (id == 0) {
					PlaylistItem linkItem = new PlaylistItem(link, link);
					clipboardListener.outerListener.player.playlistItems.add(linkItem);
					// A link with a slash has its last segment looked up in the cache folder, with
					// the joined path URL-decoded, so ".../a%20b.mp3" checks for "a b.mp3" there.
					if (link.contains("/")) {
						String cachedPath = Uri.decode(clipboardListener.outerListener.player.settings.getCacheFolderPath() + "/" + link.substring(link.lastIndexOf("/") + 1));
						if (new File(cachedPath).exists()) {
							linkItem.setDownloaded(true);
							// size() - 1 is the index of the item just appended.
							if (clipboardListener.outerListener.player.settings.isReadTags())
								clipboardListener.outerListener.player.readTags(cachedPath, clipboardListener.outerListener.player.playlistItems.size() - 1, false, true);
						}
					}
					clipboardListener.outerListener.player.playlistAdapter.notifyDataSetChanged();
					if (clipboardListener.outerListener.player.settings.isToCurrent())
						clipboardListener.outerListener.player.playlistView.post(new ListScrollRunnable(clipboardListener));
					if (clipboardListener.outerListener.player.playlistView.getVisibility() != View.VISIBLE)
						clipboardListener.outerListener.player.showPlaylist();
				} else if (id == 1) {
					// The link is handed to whatever app handles VIEW for its URI; a failure is
					// reported through the status view, with ToastErrorRunnable when the exception
					// has a message and TaskRunnable otherwise.
					Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(link));
					try {
						clipboardListener.outerListener.player.startActivity(intent2);
					} catch (Exception e5) {
						if (e5.getMessage() != null) {
							clipboardListener.outerListener.player.statusView.post(new ToastErrorRunnable(clipboardListener, e5, 0));
						} else {
							clipboardListener.outerListener.player.statusView.post(new TaskRunnable(clipboardListener));
						}
					}
				} else if (id == 2) {
					try {
						((ClipboardManager) clipboardListener.outerListener.player.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(link, link));
						Toast.makeText(clipboardListener.outerListener.player.getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
					} catch (Exception e6) {
						// A copy failure without a message is dropped silently.
						if (e6.getMessage() != null) {
							clipboardListener.outerListener.player.statusView.post(new ToastErrorRunnable(clipboardListener, e6, 1));
						}
					}
				}
				linkDialog.dismiss();
				break;
		}
	}
}
