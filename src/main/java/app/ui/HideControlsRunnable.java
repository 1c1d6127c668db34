/*
 * Delayed task for the player's touch listener, split by action code. Code 0 clears
 * hideControlsPending and flips the controls between shown and hidden. Any other code clears
 * fadeOutPending, resets the tap count to 0, fades out and hides the overlay, and hides and resets
 * both side overlays.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class HideControlsRunnable implements Runnable {
    public final int action;
    public final PlayerFragment.PlayerTouchListener touchListener;

    public HideControlsRunnable(PlayerFragment.PlayerTouchListener touchListener, int action) {
        this.action = action;
        this.touchListener = touchListener;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The pending flag is cleared first so the touch listener sees this run as no
                // longer scheduled.
                touchListener.hideControlsPending = false;

                // The choice rests on controlsLayout's current visibility, so this run toggles
                // rather than only hides.
                if (touchListener.player.controlsLayout.getVisibility() == View.VISIBLE)
                    touchListener.player.hideControls();
                else
                    touchListener.player.showControls();
                break;
            default:
                touchListener.fadeOutPending = false;
                touchListener.tapCount = 0;

                Animation fadeOut = AnimationUtils.loadAnimation(touchListener.player.getContext(), android.R.anim.fade_out);

                touchListener.player.overlayView.startAnimation(fadeOut);
                // Visibility is set to GONE right after the fade animation is started on the same
                // view.
                touchListener.player.overlayView.setVisibility(View.GONE);

                touchListener.player.leftOverlay.setVisibility(View.GONE);
                // Each side overlay is hidden and then reset, so it starts clean the next time it
                // is shown.
                touchListener.player.leftOverlay.reset();

                touchListener.player.rightOverlay.setVisibility(View.GONE);
                touchListener.player.rightOverlay.reset();
                break;
        }
    }
}
