/*
 * Finishes a drag-removal on a PlayListView. The list is disabled during the animation. At its end
 * the dragged item is shown again, the dragged row is removed from both item lists if still
 * visible, and all drag positions are reset.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.media.library.customViews.PlayListView;

import app.playlist.PlaylistItemAdapter;

public class PlayListRemoveAnimator extends AnimatorListenerAdapter {
    public final PlayListView listView;

    public PlayListRemoveAnimator(PlayListView playListView) {
        this.listView = playListView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        PlayListView playListView = this.listView;
        if (playListView.items.indexOf(playListView.draggedItem) > -1) {
            playListView.draggedItem.setInvisible(false);
        }

        playListView.dragDrawable = null;
        // A blocked list stays disabled after the animation.
        if (!playListView.blocked) {
            playListView.setEnabled(true);
        }
        playListView.dragRect = null;
        int position = playListView.dragPosition;
        if (position > -1 && playListView.getChildAt(position - playListView.getFirstVisiblePosition()) == null) position = -1;
        if (position > -1) {
            if (position <= playListView.getCheckedItemPosition())
                playListView.setItemChecked(playListView.getCheckedItemPosition() - 1, true);
            // The row is removed from items by index and the same object from sourceItems, under
            // the sourceItems lock, so both lists lose one entry together.
            synchronized (playListView.sourceItems) {
                playListView.sourceItems.remove(playListView.items.remove(position));
            }
            ((PlaylistItemAdapter) playListView.getAdapter()).notifyDataSetChanged();
        }
        playListView.dragState = 0;
        playListView.prevPosition = -1;
        playListView.dragPosition = -1;
        playListView.nextPosition = -1;
        playListView.invalidate();
        // Set last, once the state reset and the redraw request are done.
        playListView.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.listView.setEnabled(false);
    }
}
