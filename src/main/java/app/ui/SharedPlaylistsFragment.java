/*
 * Lists the .m3u and .m3u8 playlists found under a root folder and offers a context menu to open,
 * add, rename, delete, hide, share or append one playlist to another. refreshList rescans the
 * folder through collectPlaylists, drops paths saved in the hidden list, sorts by name and
 * installs a new adapter. The selected playlist's path is read from the recycler view's tag, so
 * each context action works on whatever path was last stored there. onCreateView has to run before
 * refreshList, since the scan needs androidId, hiddenPlaylists and the views it sets.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.CompletionListener;
import app.callback.DownloadTask;
import app.download.DialogClickListener;
import app.model.FileOption;
import app.model.Tagged;
import app.playlist.CheckChangeListener;
import app.playlist.PlaylistListAdapter;
import app.sort.ItemComparator;
import app.task.ToastHelper;
import app.util.StringUtils;
import app.util.GeneralUtils;

import com.media.library.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SharedPlaylistsFragment extends BaseFragment {
	public static int DEFAULT_FLAG;
	public static final int DEFAULT_VALUE = 0;
	public final PlaylistController storage;
	public Button backButton;
	public boolean loaded;
	public final List<FileOption> playlists = new ArrayList<FileOption>();
	public ArrayList<String> hiddenPlaylists;
	public final String rootPath;
	public SwipeRefreshLayout refreshLayout;
	public RecyclerView recyclerView;
	public Button adminButton;
	public CheckBox overwriteCheckBox;
	public final DownloadTask host;
	public String androidId;
	public Button publishButton;
	/**
	 * Maps a context menu order (6 and up) to the path of the playlist it appends to; rebuilt each
	 * time the menu is created.
	 */
	public final HashMap<Integer, String> addTargets = new HashMap<Integer, String>();
	public ProgressBar progressBar;
	public TextView emptyView;
	public final CompletionListener callback = new TorrentFragmentCallbacks(this, 3);

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
				
		// All items here use group 2 and item id 0, so the order field alone tells the actions
		// apart: 0 to 5 are fixed actions, anything above 5 is an append target.
		if(item.getGroupId() == 2) {
			if (item.getOrder() == 0) {
				// open
				org.greenrobot.eventbus.EventBus.getDefault().post(new Tagged(26, recyclerView.getTag()));
				
                getParentFragmentManager().popBackStack();
			} else if (item.getOrder() == 1) {
				// add to playlist
				org.greenrobot.eventbus.EventBus.getDefault().post(new Tagged(27, recyclerView.getTag()));
				
                getParentFragmentManager().popBackStack();
			} else if (item.getOrder() == 2) {
				// rename
				
				if (getActivity() != null) {
					
					final String path = (String) recyclerView.getTag();

					if (path != null) {

						final int nodeIndex;
						
						AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
						
						View dialogView = View.inflate(getActivity(), com.media.library.R.layout.item_name, null);
						
						String name;
						
						// A slash only at index 0, as in "/Mix.m3u8", keeps the whole path as the
						// name.
						if (path.lastIndexOf("/") > 0){
							name = StringUtils.lastSegment(path,"/", 1);
						} else {
							name = path;
						}
						
						// Strips the five characters of a ".m3u8" suffix in any letter case; a
						// ".m3u" suffix stays in the shown name.
						if (name.toLowerCase().endsWith(".m3u8")){
							name = name.substring(0, name.length() - 5);
						}

						EditText etName = (EditText) dialogView.findViewById(com.media.library.R.id.etName);
						
						// This is where the name starts after the last "/", e.g. "/x/Mix.m3u8" with
						// name "Mix" gives 3.
						nodeIndex = path.indexOf(name, path.lastIndexOf("/"));
						
						etName.setText(name);
						
						adb.setTitle(getResources().getString(com.media.library.R.string.enter_playlist_name));

						adb.setView(dialogView);
						
						adb.setPositiveButton(getResources().getString(R.string.save), new RenameFileClickListener(this, etName, path, nodeIndex));

						adb.setNegativeButton(getResources().getString(R.string.cancel), DismissClickListener.DISMISS_7);
						

						final Dialog folderNameDialog = 
					             	adb.create();


						folderNameDialog.setOnShowListener(new DialogShowListener(this, etName));

						folderNameDialog.show();
							
					}
				}
			} else if (item.getOrder() == 3) {
				// delete				
				if (getActivity() != null) {
					
					AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);


					adb.setMessage(getResources().getString(com.media.library.R.string.are_you_sure));

					adb.setPositiveButton(getResources().getString(R.string.delete), new DialogClickListener(this));

					adb.setNegativeButton(getResources().getString(R.string.cancel), DismissClickListener3.DISMISS_7);

					adb.show();
					
				}
			} else if (item.getOrder() == 4) {
				// hide
				
				String path = (String) recyclerView.getTag();
				// Stores the path relative to rootPath, e.g. root "/s" and path "/s/a/b.m3u8" give
				// "/a/b.m3u8"; collectPlaylists builds the same form, so the entry matches when
				// the list is rebuilt.
				int i = path.indexOf(rootPath);
				path = path.substring(i + rootPath.length());
				
				hiddenPlaylists.add(path);
				
				prefsEditor = prefs.edit();
				// The whole hidden list is rewritten as one serialized string under
				// "hidden_playlists", the key read back in onCreateView.
				prefsEditor.putString("hidden_playlists",  GeneralUtils.serializeToBase64(hiddenPlaylists));
				prefsEditor.commit();
				

				refreshList();
				
				
			} else if (item.getOrder() == 5){
				
				File file = new File((String) recyclerView.getTag());
				
				if (file.exists()){
					
					Uri uri = null;
					
                    // Before Lollipop a plain file uri is shared; later versions ask the app's
                    // FileProvider, whose authority is the package name plus ".provider", and any
                    // exception there leaves uri null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    	
                    	uri = Uri.fromFile(file);
                    	
                    } else {

                    	try {
                    		uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);

                    	} catch (Exception ignored){}

                    	if ((uri == null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)){
                    		// without a provider uri, allow sharing a plain file uri
                    		try {
                    			StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                    			uri = Uri.fromFile(file);
                    		} catch (Exception e) {
                    			e.printStackTrace();
                    		}
                    	}

                    }
					
					// With no uri, nothing is shared and no message is shown.
					if (uri != null) {
																			
						final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

						shareIntent.setType("*/*");

						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						if (Build.VERSION.SDK_INT >= 19) {
							shareIntent.putExtra(Intent.EXTRA_MIME_TYPES,
									new String[] { "audio/*","video/*" });
						}

						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

						try {
							startActivity(Intent.createChooser(shareIntent, getResources().getString(com.media.library.R.string.share)));
						} 
						catch (Exception ex) {

							Toast.makeText(getActivity(), getResources().getString(com.media.library.R.string.error_sending_file),
									Toast.LENGTH_SHORT).show();
						}						
					}
				} else {
					Toast.makeText(getActivity(), getResources().getString(com.media.library.R.string.file_not_exists),
							Toast.LENGTH_SHORT).show();	
				}				
			} else if (item.getOrder() > 5){
				
				// Only orders put into addTargets by onCreateContextMenu resolve to a path; any
				// other order does nothing.
				String targetName = addTargets.get(item.getOrder());
				
				if (targetName != null) {
					
					String sourceName = (String) recyclerView.getTag();
					
					File sourceFile = new File(sourceName);
					
					FileInputStream fis = null;
					FileOutputStream fos = null;
					try {
						fis = new FileInputStream(sourceFile);
						
						String content = GeneralUtils.readStringFromStream(fis, sourceName.toLowerCase().lastIndexOf("m3u8") != -1);
						
						// Drops a leading "#EXTM3U" header line, matched only with a CRLF ending,
						// so appending does not put a second header in the middle of the target.
						if (content.startsWith("#EXTM3U\r\n")){
							content = content.substring("#EXTM3U\r\n".length());
						}
						
						// The second argument opens the target in append mode, so the source
						// entries go after its existing content.
						fos = new FileOutputStream(targetName, true);
						
						fos.write(content.getBytes());
						fos.flush();
						fos.close();
						fis.close();
						
						refreshList();
												
						Toast.makeText(getActivity(), getResources().getString(com.media.library.R.string.successfully_added),
								Toast.LENGTH_SHORT).show();
						
												
					} catch (Exception e) {
						// An exception with no message is only printed, without a toast.
						if (e.getMessage() != null){
							ToastHelper.showError(e, getActivity(), Toast.LENGTH_SHORT);
						}
						e.printStackTrace();
					} finally {
						// These closes also cover the path where an exception skipped the closes
						// in the try block; errors from closing are ignored.
						try { if (fos != null) fos.close(); } catch (Exception ignored) {}
						try { if (fis != null) fis.close(); } catch (Exception ignored) {}
					}
				}
			} 
			
			// Any group-2 item counts as handled even when its order matches no branch; other
			// groups return false so the framework keeps looking.
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Only the recycler view gets this menu; its tag has to hold a path already, since equals
		// is called on it.
		if (v.getId() == recyclerView.getId()){		
			menu.add(2, 0, 0, com.media.library.R.string.open);
			menu.add(2, 0, 1, com.media.library.R.string.add_to_playlist);
			
			boolean canEdit = false;
			
			String selectedPath = (String) recyclerView.getTag();
			
			// Rename and delete appear only when the selected path's FileOption has recursive set,
			// which collectPlaylists does for files directly inside a folder named after
			// androidId.
			for(FileOption fi: playlists){
				if (selectedPath.equals(fi.file.getPath())){
					canEdit = fi.recursive;
					break;
				}
			}
			
			if (canEdit){
				menu.add(2, 0, 2, com.media.library.R.string.rename);
				menu.add(2, 0, 3, com.media.library.R.string.delete);
			}
			
			menu.add(2, 0, 4, com.media.library.R.string.hide);
			menu.add(2, 0, 5, com.media.library.R.string.share);
			
			addTargets.clear();
			
			// Each other playlist gets order 6 plus its index, so with three playlists and the
			// second one selected, orders 6 and 8 are added and 7 is skipped.
			for(int i = 0; i < playlists.size(); i++){
				if (!playlists.get(i).file.getPath().equals(recyclerView.getTag())){
					int order = 6 + i;
					menu.add(2, 0, order, getResources().getString(com.media.library.R.string.add_to) + playlists.get(i).file.getName());
					addTargets.put(order, playlists.get(i).file.getPath());
				}
			}
		
		}
	}
	
	/**
	 * host is later cast to PlayerFragment.PlayerNavigator in refreshList, so it has to be that
	 * type.
	 */
	public SharedPlaylistsFragment(String path, PlaylistController playlistStorage, DownloadTask downloadHost) {
		
		rootPath = path;
		storage = playlistStorage;
		host = downloadHost;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are built once; when the fragment's view is requested again the cached rootView is
		// returned as is.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_shared_playlists, container, false);
			
			overwriteCheckBox = (CheckBox) findChildView(R.id.cbOverwrite);
			LinearLayout adminLayout = (LinearLayout) findChildView(R.id.llAdmin);
			adminButton = (Button) findChildView(R.id.btAdmin);
			publishButton = (Button) findChildView(R.id.btPublish);
			progressBar = (ProgressBar) findChildView(R.id.pbLoading);
			refreshLayout = (SwipeRefreshLayout)findChildView(R.id.srlRefreshList);
			recyclerView = (RecyclerView)findChildView(R.id.rvList);
			recyclerView.setOnCreateContextMenuListener(this);
			emptyView = (TextView)findChildView(R.id.tvNoItems);			
			backButton = (Button)findChildView(R.id.btBack);
			backButton.requestFocus();
			
			adminButton.setOnClickListener(new PublishClickListener(this,0));

			overwriteCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this));

			publishButton.setOnClickListener(new PublishClickListener(this,1));

			backButton.setOnClickListener(new PublishClickListener(this,2));
		
			refreshLayout.setOnRefreshListener(new TorrentFragmentCallbacks(this, 0));
			
			// androidId and hiddenPlaylists are read before refreshList because collectPlaylists
			// uses both.
			androidId =  Settings.Secure.getString(getActivity().getContentResolver(),
					Settings.Secure.ANDROID_ID);
								
			hiddenPlaylists = (ArrayList<String>) SitesCodec.parseSites(prefs.getString("hidden_playlists",null));
			
			refreshList();
					
		}
		
		
		return rootView;

	}
		
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			// Hides the soft keyboard from whichever view has focus when the fragment becomes
			// visible; with no focused view nothing happens, and getActivity is expected to be
			// non-null here.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			View view = getActivity().getCurrentFocus();
			
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
	}
	
	/**
	 * Walks the folder tree depth first, adding each .m3u8 or .m3u file (case-sensitive suffix)
	 * whose root-relative path is not hidden. recursive is decided per folder: a subfolder passes
	 * true only when its own name equals androidId, so a folder nested inside that one passes
	 * false again. A folder that cannot be listed adds nothing.
	 */
	public final void collectPlaylists(List<FileOption> playlists, String path, boolean recursive){
		
		File currentFolder = new File(path);

		File[] files = currentFolder.listFiles();

		if (files != null){
			for (File f: files) {

				if (f.isDirectory()){
					collectPlaylists(playlists, f.getAbsolutePath(), f.getName().equals(androidId));
				} else {

					String relativePath = f.getPath();
					int i = relativePath.indexOf(rootPath);
					relativePath = relativePath.substring(i + rootPath.length());

					if (!hiddenPlaylists.contains(relativePath) &&
							(relativePath.endsWith(".m3u8") || relativePath.endsWith(".m3u"))){    		
						FileOption fi = new FileOption(f, recursive); 
						playlists.add(fi);
					} 	
				}
			}
		}
	}
	
	public final void refreshList(){
		
		// Clears and rescans from rootPath; the root itself is never treated as a device folder,
		// so its own files get recursive false.
		playlists.clear();
		
		collectPlaylists(playlists, rootPath, false);
		
		// With no playlists, the back button becomes its own up target and takes focus unless back
		// or publish already holds it.
		if (playlists.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			publishButton.setEnabled(false);
			backButton.setNextFocusUpId(backButton.getId());
			
			if (!backButton.isFocused() && !publishButton.isFocused()){
				backButton.requestFocus();
			}
			
			
		} else {
			
			// Publishing follows the host fragment's publishDisabled flag.
			if (((PlayerFragment.PlayerNavigator)host).fragment.publishDisabled){
				publishButton.setEnabled(false);
			} else {
				publishButton.setEnabled(true);	
			}
			
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			
			backButton.setNextFocusUpId(recyclerView.getId());
			
			TorrentFragmentCallbacks callback1 = new TorrentFragmentCallbacks(this, 1);
			TorrentFragmentCallbacks callback2 = new TorrentFragmentCallbacks(this, 2);

			// Sorting happens before the adapter is built, and a new adapter and layout manager
			// replace the old ones on every refresh.
			Collections.sort(playlists, ItemComparator.byName);
			
			PlaylistListAdapter adapter = new PlaylistListAdapter(playlists, callback1, callback2);
		
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			recyclerView.setAdapter(adapter);
		
		}

	}

}
