/*
 * Shows a PlaylistQueue in a QueueListView with save-as, clear and back buttons, and writes the
 * queue to an M3U file. onCreateView builds the view once and wires the buttons and list, then
 * updateEmptyState chooses between the empty text and the list and installs a new QueueAdapter.
 * queueChangeListener keeps the checked and swipe rows aligned after the queue changes, and
 * onDestroy clears the owning PlayerFragment's editorFragment reference.
 */
package app.ui;

import android.widget.Toast;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.model.PlaylistQueue;
import app.model.QueueEntry;
import app.playlist.QueueAdapter;
import app.task.ToastHelper;
import app.view.TaskRunnable;

import com.media.library.R;
import com.media.library.customViews.QueueListView;
import com.media.library.models.HistoryItem;
import com.media.library.models.PlaylistItem;

import java.io.File;
import java.io.FileOutputStream;

import app.listener.QueueCallbacks;
import app.listener.QueueChangeListener;

public class EditQueueFragment extends BaseFragment {

    public static final int NO_FLAGS = 0;

    public final PlaylistQueue playlist;
    public final QueueCallbacks callbacks;
    public boolean editable;
    public String playlistName;
    public TextView noItemsText;
    public Button backButton;
    public Button saveAsButton;
    public Button clearButton;
    public QueueListView queueList;
    public boolean pendingUpdate = false;
    public final Handler handler = new Handler();

    public EditQueueFragment(PlaylistQueue playlist,
                             QueueCallbacks callbacks,
                             boolean editable,
                             String playlistName) {
        this.playlist = playlist;
        this.callbacks = callbacks;
        this.editable = editable;
        this.playlistName = playlistName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated and wired only while rootView is null, so a later call returns
        // the same view without adding listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_queue, container, false);

            saveAsButton = (Button) findChildView(R.id.btSaveAs);
            queueList = (QueueListView) findChildView(R.id.qlvList);
            // The list shares the fragment's playlist object and sends swipe events to the same
            // callbacks.
            queueList.items = playlist;
            queueList.swipeListener = callbacks;
            noItemsText = (TextView) findChildView(R.id.tvNoItems);
            backButton = (Button) findChildView(R.id.btBack);
            clearButton = (Button) findChildView(R.id.btClearQueue);

            backButton.requestFocus();
            // Each button gets its own ClickHandler mode number: 0 for save-as, 1 for clear, 2 for
            // back.
            saveAsButton.setOnClickListener(new ClickHandler(EditQueueFragment.this, 0));
            clearButton.setOnClickListener(new ClickHandler(EditQueueFragment.this, 1));
            backButton.setOnClickListener(new ClickHandler(EditQueueFragment.this, 2));

            TaskRunnable task = new TaskRunnable(this);
            queueList.setOnScrollListener(new QueueFastScrollListener(this, task));
            queueList.setOnItemClickListener(new ClickDispatcher(this));

            // Runs last because it uses the views found above to set visibility, focus links and
            // the adapter.
            updateEmptyState();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cast assumes callbacks is a PlayerFragment.PlayerCallback; any other QueueCallbacks
        // would throw ClassCastException here.
        PlayerFragment.PlayerCallback callback = (PlayerFragment.PlayerCallback)callbacks;
        PlayerFragment player = callback.getOwner();
        player.editorFragment = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // Becoming visible closes the soft keyboard. getCurrentFocus is null when no view has focus,
        // and then there is nothing to close.
        if (isVisibleToUser) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    public final QueueChangeListener queueChangeListener = new QueueChangeListener() {
        @Override
        public void onQueueChanged() {

            // shift the checked and swipe positions down by one
            QueueAdapter adapter = (QueueAdapter)queueList.getAdapter();
            adapter.notifyDataSetChanged();
            // A result of -1 means no row is checked, so nothing is moved; otherwise checked row 3
            // becomes row 4. The swipe position below is moved by one without that check.
            int index = queueList.getCheckedItemPosition();
            if (index != -1) {
                queueList.setItemChecked(index + 1, true);
            }
            queueList.setSwipePosition(queueList.getSwipePosition() + 1);
        }
    };

    public final void updateEmptyState() {
        if (playlist.isEmpty()) {
            noItemsText.setVisibility(View.VISIBLE);
            queueList.setVisibility(View.GONE);
            // With the list hidden, pointing each button's up focus at itself keeps D-pad up from
            // leaving the button.
            backButton.setNextFocusUpId(backButton.getId());
            saveAsButton.setNextFocusUpId(saveAsButton.getId());
            // Focus is moved to the back button only when none of the three buttons already holds
            // it.
            if (!backButton.isFocused() && !saveAsButton.isFocused() && !clearButton.isFocused()) {
                backButton.requestFocus();
            }
        } else {
            noItemsText.setVisibility(View.GONE);
            queueList.setVisibility(View.VISIBLE);
            backButton.setNextFocusUpId(queueList.getId());
            saveAsButton.setNextFocusUpId(queueList.getId());
            // A fresh adapter is built on each non-empty call, passing the editable flag and the
            // two state icons.
            QueueAdapter adapter = new QueueAdapter(playlist, editable,
                    getResources().getDrawable(R.drawable.downloaded),
                    getResources().getDrawable(R.drawable.chunked), getContext());

            queueList.setAdapter(adapter);
        }
    }
    
    public final void exportM3u(File file) {

        try (FileOutputStream writer = new FileOutputStream(file)) {
            // The file starts with the #EXTM3U header; lines end in CRLF and strings are encoded
            // with the platform default charset.
            writer.write(("#EXTM3U" + "\r\n").getBytes());

            for (int i = 0; i < playlist.size(); i++) {
                QueueEntry entry = playlist.get(i);

                // Each entry uses its playlistItem when present and falls back to historyItem
                // otherwise.
                if (entry.playlistItem != null) {
                    PlaylistItem playlistItem = entry.playlistItem;
                    // The EXTINF value is "start:duration" when either is positive, else "0";
                    // start 0 and duration 245 give "#EXTINF:0:245,Name" followed by the path
                    // line.
                    writer.write(("#EXTINF:" +
                            (playlistItem.getStartTime() > 0 || playlistItem.getDuration() > 0 ?
                                    playlistItem.getStartTime() + ":" + playlistItem.getDuration() : "0") +
                            "," + playlistItem.getName() + "\r\n" +
                            playlistItem.getPath() + "\r\n").getBytes());
                } else {
                    HistoryItem historyItem = entry.historyItem;
                    writer.write(("#EXTINF:" + 
                            (historyItem.getStartTime() > 0 || historyItem.getDuration() > 0 ? 
                            historyItem.getStartTime() + ":" + historyItem.getDuration() : "0") + 
                            "," + historyItem.getName() + "\r\n" + 
                            historyItem.getPath() + "\r\n").getBytes());                
                }
            }

            writer.flush();
        } catch (Exception e) {
            // Try-with-resources closes the stream on failure too; an exception with a null
            // message is swallowed without any toast.
            if (e.getMessage() != null) {
                ToastHelper.showError(e, getActivity(), Toast.LENGTH_LONG);
            }
        }
    }
}
