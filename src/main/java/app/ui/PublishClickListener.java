package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.media.library.R;

import app.callback.CompletionListener;
import app.callback.DownloadTask;

/**
 * Click handler for SharedPlaylistsFragment. Kind 0 opens the admin screen, kind 1 publishes, and
 * any other kind calls getParentFragmentManager().popBackStack().
 */
public final class PublishClickListener implements View.OnClickListener {
    public final int kind;
    public final SharedPlaylistsFragment owner;

    public PublishClickListener(SharedPlaylistsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override
    public final void onClick(View view) {
        int action = this.kind;
        SharedPlaylistsFragment t = this.owner;
        switch (action) {
            case 0:
                AdminSharedPlaylistsFragment adminSharedPlaylistsFragment = new AdminSharedPlaylistsFragment(t.rootPath, t.storage, t.host);
                // The class name is used as the fragment name in both the add and addToBackStack calls.
                String name = AdminSharedPlaylistsFragment.class.getName();
                FragmentManager s = t.getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = s.beginTransaction();
                transaction.add(R.id.main, adminSharedPlaylistsFragment, name);
                transaction.addToBackStack(name);
                transaction.commit();
                break;
            case 1:
                SharedPlaylistsFragment SharedPlaylistsFragment = t;
                // With no playlists, nothing is published. The toast appears only while getActivity()
                // returns non-null.
                if (!SharedPlaylistsFragment.playlists.isEmpty()) {
                    // The button is disabled and the progress bar shown before
                    // publishing starts, so repeated taps cannot start a second publish.
                    SharedPlaylistsFragment.publishButton.setEnabled(false);
                    SharedPlaylistsFragment.progressBar.setVisibility(View.VISIBLE);
                    DownloadTask DownloadTask = SharedPlaylistsFragment.host;
                    CompletionListener CompletionListener = SharedPlaylistsFragment.callback;
                    boolean z = SharedPlaylistsFragment.loaded;
                    ((PlayerFragment.PlayerNavigator) DownloadTask).publish(null, CompletionListener, z, null, null);
                } else if (SharedPlaylistsFragment.getActivity() != null) {
                    Toast.makeText(SharedPlaylistsFragment.getActivity(), R.string.cannot_publish_if_no_files, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                t.getParentFragmentManager().popBackStack();
                break;
        }
    }
}
