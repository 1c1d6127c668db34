/*
 * Sets the three icons of a SecondsViewLeft to one constant visibility pattern per stage, or
 * starts the view's firstIconAnimator. Each instance runs a single stage, so a sequence takes
 * several instances.
 */
package ui.animation;

import com.media.library.R;
import com.media.library.customViews.SecondsViewLeft;

public final class LeftIconStageRunnable implements Runnable {
    public final int stage;
    public final SecondsViewLeft view;

    public LeftIconStageRunnable(SecondsViewLeft secondsViewLeft, int stage) {
        this.stage = stage;
        this.view = secondsViewLeft;
    }

    @Override
    public final void run() {
        // Stage 0 hides all icons; stage 1 only starts the animator and leaves the alphas as they
        // are.
        switch (this.stage) {
            case 0:
                SecondsViewLeft secondsViewLeft = this.view;
                secondsViewLeft.findViewById(R.id.icon_1).setAlpha(0.0F);
                secondsViewLeft.findViewById(R.id.icon_2).setAlpha(0.0F);
                secondsViewLeft.findViewById(R.id.icon_3).setAlpha(0.0F);
                return;
            case 1:
                this.view.firstIconAnimator.start();
                return;
            // Stages 2, 3, 4 and the default show icons {1}, {1,2}, {2,3} and {3}, so taken in
            // that order the lit icons move one step at a time; any stage outside 0 to 4 lands on
            // the last pattern.
            case 2:
                SecondsViewLeft secondsViewLeft1 = this.view;
                secondsViewLeft1.findViewById(R.id.icon_1).setAlpha(1.0F);
                secondsViewLeft1.findViewById(R.id.icon_2).setAlpha(0.0F);
                secondsViewLeft1.findViewById(R.id.icon_3).setAlpha(0.0F);
                return;
            case 3:
                SecondsViewLeft secondsViewLeft2 = this.view;
                secondsViewLeft2.findViewById(R.id.icon_1).setAlpha(1.0F);
                secondsViewLeft2.findViewById(R.id.icon_2).setAlpha(1.0F);
                secondsViewLeft2.findViewById(R.id.icon_3).setAlpha(0.0F);
                return;
            case 4:
                SecondsViewLeft secondsViewLeft3 = this.view;
                secondsViewLeft3.findViewById(R.id.icon_1).setAlpha(0.0F);
                secondsViewLeft3.findViewById(R.id.icon_2).setAlpha(1.0F);
                secondsViewLeft3.findViewById(R.id.icon_3).setAlpha(1.0F);
                return;
            default:
                SecondsViewLeft secondsViewLeft4 = this.view;
                secondsViewLeft4.findViewById(R.id.icon_1).setAlpha(0.0F);
                secondsViewLeft4.findViewById(R.id.icon_2).setAlpha(0.0F);
                secondsViewLeft4.findViewById(R.id.icon_3).setAlpha(1.0F);
        }
    }
}
