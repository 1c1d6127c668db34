/*
 * Wraps one of many kinds of target in a single `Runnable`: the constructor chosen fixes a type
 * code, and `run()` switches on that code. Each branch casts the target back to the type its
 * constructor took, then does one action. The actions include showing toasts, refreshing
 * fragments, releasing player and DRM resources, hiding views, interrupting a thread list and
 * storing a generated id. Both fields are final, so one instance repeats the same action each time
 * it runs.
 */
package app.view;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import android.content.SharedPreferences;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.media.library.R;
import com.media.library.customViews.ExoGPlayer;
import com.media.library.customViews.ExpandableTextView;
import com.media.library.customViews.SnowFlakesLayout;
import com.media.library.customViews.VlcPlayer;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import app.ui.AdminSharedPlaylistsFragment;
import app.ui.EditQueueFragment;
import app.ui.HistoryFragment;
import app.ui.OptionsFragment;
import app.ui.PlayerFragment;
import app.ui.PlayerFragment.PlayerNavigator;
import app.ui.RemoteControlFragment;
import app.ui.RemoteSettingsFragment;
import app.ui.SiteEditorFragment;

public final class TaskRunnable implements Runnable
{
    /**
     * Chooses the branch in `run()`. Each constructor pairs one code with one target type, and the
     * cast in that branch relies on the pairing.
     */
    public final int type;
    public final Object target;

    /**
     * Code 29 has no case label, so a thread list is handled by the default branch.
     */
    public TaskRunnable(ArrayList<Thread> val) {
        target = val;
        type = 29;
    }

    public TaskRunnable(OptionsFragment val) {
        target = val;
        type = 17;
    }

    public TaskRunnable(AdminSharedPlaylistsFragment val) {
        target = val;
        type = 13;
    }

    public TaskRunnable(HistoryFragment val) {
        target = val;
        type = 16;
    }

    public TaskRunnable(RemoteControlFragment val) {
        target = val;
        type = 27;
    }

    public TaskRunnable(PlayerFragment.FileWriteCallback val) {
        target = val;
        type = 22;
    }

    public TaskRunnable(PlayerFragment.DataReload val) {
        target = val;
        type = 23;
    }

    public TaskRunnable(PlayerFragment.TorrentOpenCallback val) {
        target = val;
        type = 24;
    }

    public TaskRunnable(PlayerFragment.ControlsRefresh val) {
        target = val;
        type = 25;
    }

    public TaskRunnable(PlayerFragment.StateRefresh val) {
        target = val;
        type = 18;
    }

    public TaskRunnable(PlayerFragment.LinkHandler.ClipboardListener val) {
        target = val;
        type = 26;
    }

    public TaskRunnable(PlayerFragment.TorrentEditTask val) {
        target = val;
        type = 20;
    }

    public TaskRunnable(PlayerFragment.TorrentCreateTask val) {
        target = val;
        type = 21;
    }

    public TaskRunnable(EditQueueFragment val) {
        target = val;
        type = 14;
    }

    public TaskRunnable(PlayerNavigator val) {
        target = val;
        type = 19;
    }

    public TaskRunnable(RemoteSettingsFragment val) {
        target = val;
        type = 28;
    }

    public TaskRunnable(SiteEditorFragment val) {
        target = val;
        type = 15;
    }

    /**
     * The entry's key is the executor and its value the task that branch 1 submits to it.
     */
    public TaskRunnable(Map.Entry<ExecutorService, Runnable> val) {
        target = val;
        type = 1;
    }

    public TaskRunnable(VlcPlayer val) {
        target = val;
        type = 12;
    }

    public TaskRunnable(Toolbar val) {
        target = val;
        type = 0;
    }

    public TaskRunnable(Player val) {
        target = val;
        type = 2;
    }

    /**
     * Preferences that branch 8 uses to store an id under the key "fid".
     */
    public TaskRunnable(SharedPreferences val) {
        target = val;
        type = 8;
    }

    public TaskRunnable(DrmSession val) {
        target = val;
        type = 5;
    }

    public TaskRunnable(DrmSessionManager.DrmSessionReference val) {
        target = val;
        type = 4;
    }

    public TaskRunnable(FutureTask<?> val) {
        target = val;
        type = 6;
    }

    public TaskRunnable(DefaultAnalyticsCollector val) {
        target = val;
        type = 3;
    }

    public TaskRunnable(ExpandableTextView val) {
        target = val;
        type = 10;
    }

    public TaskRunnable(ExoGPlayer val) {
        target = val;
        type = 9;
    }

    public TaskRunnable(SnowFlakesLayout val) {
        target = val;
        type = 11;
    }

    @Override
    public void run() {
        switch (type)
        {
            case 0:
                ((Toolbar)target).showOverflowMenu();
                break;

            case 1:
                // Firebase's task queue is not served: the pair holds the executor and the task.
                Map.Entry<ExecutorService, Runnable> exec = (Map.Entry<ExecutorService, Runnable>)target;
                // The `Future` returned by `submit` is discarded, so `run` returns without waiting
                // for the task or seeing its failure.
                exec.getKey().submit(exec.getValue());
                break;

            case 2:
                // ExoPlayer's StreamVolumeManager is not public: the player reads the device volume again.
                Player ic = (Player)target;
                // The returned volume is not used. Only the read itself matters.
                ic.getDeviceVolume();
                break;

            case 3:
                DefaultAnalyticsCollector view = (DefaultAnalyticsCollector)target;
                // The collector stores the released event under 1036, sends it to its listeners
                // and then releases them, in that order.
                view.release();
                break;

            case 4:
                DrmSessionManager.DrmSessionReference m = (DrmSessionManager.DrmSessionReference)target;
                // The reference releases at most once. Later runs skip the callback and the
                // removal.
                m.release();
                break;

            case 5:
                ((DrmSession)target).release(null);
                break;

            case 6:
                // The HLS internal that posted this step is not public: the step is run as given.
                ((FutureTask<?>)target).run();
                break;

            case 8:
                SharedPreferences fia = (SharedPreferences)target;
                // Firebase Installations is not served: the id is kept in the given preferences.
                // Give the stored entry a new id if it needs one, while holding the lock.
                String prefs;
                // Locking on the class object stops two instances running at once from both
                // finding no id and writing two different ones.
                synchronized (TaskRunnable.class) {
                    prefs = fia.getString("fid", null);
                    // A new id is written only when the entry needs one. Otherwise the stored
                    // entry is used unchanged.
                    if (prefs == null) {
                        // A random UUID string, 36 characters long.
                        prefs = UUID.randomUUID().toString();
                        // `commit` writes synchronously, so the new id is stored before the lock
                        // is released.
                        fia.edit().putString("fid", prefs).commit();
                    }
                }
                break;

            case 9:
                ((ExoGPlayer)target).setVisibility(View.INVISIBLE);
                break;

            case 10:
                ExpandableTextView tcl = (ExpandableTextView)target;
                // Stores the height taken outside the inner text view. For example, a view 120 px
                // tall holding a 100 px text view gives 20.
                tcl.extraHeight = tcl.getHeight() - tcl.textView.getHeight();
                break;

            case 11:
                SnowFlakesLayout rv = (SnowFlakesLayout)target;
                // The child count is read once, and no child is removed until after the loop.
                for (int i = 0, childCount = rv.getChildCount(); i < childCount; i++) {
                    View child = rv.getChildAt(i);
                    if (child != null)
                        child.clearAnimation();
                }
                // Children are removed only after all their animations have been cleared.
                rv.removeAllViews();
                break;

            case 12:
                ((VlcPlayer)target).setVisibility(View.INVISIBLE);
                break;

            case 13:
                AdminSharedPlaylistsFragment AdminSharedPlaylistsFragment = (AdminSharedPlaylistsFragment)target;
                // The list is reloaded first, then the loading bar is hidden.
                AdminSharedPlaylistsFragment.reloadPlaylists();
                AdminSharedPlaylistsFragment.loadingBar.setVisibility(View.GONE);
                break;

            case 14:
                EditQueueFragment EditQueueFragment = (EditQueueFragment)target;
                // Acts only while the list exists and an update is pending. Clearing the flag
                // makes repeated runs do nothing.
                if (EditQueueFragment.queueList != null && EditQueueFragment.pendingUpdate) {
                    EditQueueFragment.queueList.setFastScrollAlwaysVisible(false);
                    EditQueueFragment.pendingUpdate = false;
                }
                break;

            case 15:
                ((SiteEditorFragment)target).scrollView.fullScroll(View.FOCUS_DOWN);
                break;

            case 16:
                HistoryFragment HistoryFragment = (HistoryFragment)target;
                // The same guard as branch 14, applied to the history list.
                if (HistoryFragment.historyList != null && HistoryFragment.pendingUpdate) {
                    HistoryFragment.historyList.setFastScrollAlwaysVisible(false);
                    HistoryFragment.pendingUpdate = false;
                }
                break;

            case 17:
                OptionsFragment OptionsFragment = (OptionsFragment)target;
                OptionsFragment.siteSelectView.requestFocus();
                break;

            case 18:
                PlayerFragment.StateRefresh pr = (PlayerFragment.StateRefresh)target;
                // Calls through the wrapper's `outer` fragment, as branches 23 and 25 do.
                pr.outer.refreshState();
                break;

            case 19:
                PlayerNavigator PlaylistSyncTask = (PlayerNavigator)target;
                // getActivity() can be null once the fragment is detached. In that case no toast is shown.
                if (PlaylistSyncTask.fragment.getActivity() != null) {
                    Toast.makeText(PlaylistSyncTask.fragment.getActivity(), R.string.doesnt_work_without_torrents, Toast.LENGTH_SHORT).show();
                }
                break;

            case 20:
                PlayerFragment.TorrentEditTask y = (PlayerFragment.TorrentEditTask)target;
                // Skipped when the fragment has no activity, like the toasts in branches 21, 22,
                // 26 and 27.
                if (y.outer.getActivity() != null) {
                    Toast.makeText(y.outer.getActivity(), R.string.torrent_updated_successfully, Toast.LENGTH_SHORT).show();
                }
                break;

            case 21:
                PlayerFragment.TorrentCreateTask z = (PlayerFragment.TorrentCreateTask)target;
                if (z.outer.getActivity() != null) {
                    Toast.makeText(z.outer.getActivity(), R.string.torrent_created_successfully, Toast.LENGTH_SHORT).show();
                }
                break;

            case 22:
                PlayerFragment.FileWriteCallback b0 = (PlayerFragment.FileWriteCallback)target;
                if (b0.outer.getActivity() != null) {
                    // The message is resolved through the activity's resources and shown for the
                    // long duration.
                    Toast.makeText(b0.outer.getActivity(), b0.outer.getActivity().getResources().getText(R.string.error_writing_file), Toast.LENGTH_LONG).show();
                }
                break;

            case 23:
                PlayerFragment.DataReload d0 = (PlayerFragment.DataReload)target;
                d0.outer.reloadData();
                break;

            case 24:
                PlayerFragment.TorrentOpenCallback o0 = (PlayerFragment.TorrentOpenCallback)target;
                // The toast uses the fragment's current activity as its context, with no check on
                // it here.
                Toast.makeText(o0.outer.getActivity(), R.string.error_open_torrent, Toast.LENGTH_LONG).show();
                break;

            case 25:
                PlayerFragment.ControlsRefresh p0 = (PlayerFragment.ControlsRefresh)target;
                p0.outer.updateControls();
                break;

            case 26:
                PlayerFragment.LinkHandler.ClipboardListener a = (PlayerFragment.LinkHandler.ClipboardListener)target;
                // The activity is reached through the listener's outer handler and its player
                // fragment.
                if (a.outerListener.player.getActivity() != null) {
                    Toast.makeText(a.outerListener.player.getActivity(), a.outerListener.player.getResources().getString(R.string.error_link_open), Toast.LENGTH_SHORT).show();
                }
                break;

            case 27:
                RemoteControlFragment rc = (RemoteControlFragment)target;
                if (rc.getActivity() != null) {
                    Toast.makeText(rc.getActivity(), rc.getResources().getString(R.string.error_sending_command), Toast.LENGTH_SHORT).show();
                }
                break;

            case 28:
                RemoteSettingsFragment fr = (RemoteSettingsFragment)target;
                // Asks the settings fragment to reload its device list.
                fr.refreshDevices();
                break;

            default:
                ArrayList<Thread> th = (ArrayList<Thread>)target;
                // An empty list is skipped. After one run the list is empty, so later runs do
                // nothing.
                if (th.size() > 0) {
                    for (Thread thread : th) {
                        // Each thread is interrupted while holding its own monitor.
                        synchronized (thread) {
                            thread.interrupt();
                        }
                    }
                    th.clear();
                    // `trimToSize` after `clear` shrinks the backing array to zero length,
                    // dropping all thread references.
                    th.trimToSize();
                }
                break;
        }
    }
}
