/*
 * Applies one step of the icon sequence of a SecondsViewRight. Each instance carries a constant
 * stage. When run, it either sets all three icon alphas to that stage's pattern or starts the
 * view's firstIconAnimator.
 */
package ui.animation;

import com.media.library.R;
import com.media.library.customViews.SecondsViewRight;

public final class RightIconStageRunnable implements Runnable {
    public final int stage;
    public final SecondsViewRight view;

    public RightIconStageRunnable(SecondsViewRight secondsViewRight, int stage) {
        this.stage = stage;
        this.view = secondsViewRight;
    }

    @Override
    public final void run() {
        // Stage 0 clears all three icons; stage 1 starts the animator without touching the alphas.
        switch (this.stage) {
            case 0:
                SecondsViewRight secondsViewRight = this.view;
                secondsViewRight.findViewById(R.id.icon_1).setAlpha(0.0F);
                secondsViewRight.findViewById(R.id.icon_2).setAlpha(0.0F);
                secondsViewRight.findViewById(R.id.icon_3).setAlpha(0.0F);
                return;
            case 1:
                this.view.firstIconAnimator.start();
                return;
            // Stages 2, 3 and 4 show icon 1, then icons 1 and 2, then icons 2 and 3, so run in
            // order the lit icons advance by one; the default, reached by any stage outside 0 to
            // 4, shows only icon 3.
            case 2:
                SecondsViewRight secondsViewRight1 = this.view;
                secondsViewRight1.findViewById(R.id.icon_1).setAlpha(1.0F);
                secondsViewRight1.findViewById(R.id.icon_2).setAlpha(0.0F);
                secondsViewRight1.findViewById(R.id.icon_3).setAlpha(0.0F);
                return;
            case 3:
                SecondsViewRight secondsViewRight2 = this.view;
                secondsViewRight2.findViewById(R.id.icon_1).setAlpha(1.0F);
                secondsViewRight2.findViewById(R.id.icon_2).setAlpha(1.0F);
                secondsViewRight2.findViewById(R.id.icon_3).setAlpha(0.0F);
                return;
            case 4:
                SecondsViewRight secondsViewRight3 = this.view;
                secondsViewRight3.findViewById(R.id.icon_1).setAlpha(0.0F);
                secondsViewRight3.findViewById(R.id.icon_2).setAlpha(1.0F);
                secondsViewRight3.findViewById(R.id.icon_3).setAlpha(1.0F);
                return;
            default:
                SecondsViewRight secondsViewRight4 = this.view;
                secondsViewRight4.findViewById(R.id.icon_1).setAlpha(0.0F);
                secondsViewRight4.findViewById(R.id.icon_2).setAlpha(0.0F);
                secondsViewRight4.findViewById(R.id.icon_3).setAlpha(1.0F);
        }
    }
}
