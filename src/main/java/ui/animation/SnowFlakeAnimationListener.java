/*
 * Reacts to the end of a snowflake's animation by hiding its view and scheduling a DispatchTask
 * for it on the layout.
 */
package ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.media.library.customViews.SnowFlakesLayout;

import app.task.DispatchTask;

public class SnowFlakeAnimationListener implements Animation.AnimationListener {
    public final ImageView flakeView;
    public final SnowFlakesLayout layout;

    public SnowFlakeAnimationListener(SnowFlakesLayout snowFlakesLayout, ImageView imageView) {
        this.layout = snowFlakesLayout;
        this.flakeView = imageView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.flakeView.setVisibility(View.GONE);
        // The task gets this listener and the flake, and runs on the layout's message queue after
        // 500 ms; start and repeat events are ignored.
        this.layout.postDelayed(new DispatchTask(this, this.flakeView), 500L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
