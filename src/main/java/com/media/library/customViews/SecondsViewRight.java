/*
 * Shows a seconds label and plays a fixed chain of five 150 ms animations over its icons. Each
 * animator runs a stage runnable as it starts, passes its 0-to-1 progress to an alpha callback
 * through RightAlphaUpdater on every frame, and starts the next animator when it ends; the last
 * finishes with stage runnable 1. reset cancels the chain and hides three icons.
 */
package com.media.library.customViews;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.library.R;

import ui.animation.RightAlphaUpdater;
import ui.animation.RightIconStageRunnable;
import ui.animation.RightIconAlphaCallback;

import app.util.ValueCallback;

public final class SecondsViewRight extends LinearLayout {

  public static final int INITIAL_STATE = 0;

  public final ValueAnimator firstIconAnimator;

  public final ValueAnimator secondIconAnimator;

  public final ValueAnimator thirdIconAnimator;

  public final ValueAnimator fourthIconAnimator;

  public final ValueAnimator resetAnimator;


  public SecondsViewRight(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context)
            .inflate(R.layout.item_seconds_right, this, true);

    // Starting firstIconAnimator runs the whole sequence; the end runnables read later fields only
    // when an animator finishes, after the constructor has assigned all five.
    firstIconAnimator = new IconAnimator(new RightIconStageRunnable(this, 0), new RightIconAlphaCallback(this, 0), new Runnable() {
      @Override
      public void run() {
        secondIconAnimator.start();
      }
    });

    // Stage runnables get 0, 2, 3, 4 and 5 in chain order, with 1 used only at the end of
    // resetAnimator.
    secondIconAnimator = new IconAnimator(new RightIconStageRunnable(this, 2), new RightIconAlphaCallback(this, 1), new Runnable() {
      @Override
      public void run() {
        thirdIconAnimator.start();
      }
    });


  thirdIconAnimator = new IconAnimator(new RightIconStageRunnable (this, 3), new RightIconAlphaCallback(this, 2), new Runnable() {
    @Override
    public void run() {
      fourthIconAnimator.start();
    }
  });

  fourthIconAnimator = new IconAnimator(new RightIconStageRunnable (this, 4), new RightIconAlphaCallback(this, 3), new Runnable() {
    @Override
    public void run() {
      resetAnimator.start();
    }
  });


  resetAnimator = new IconAnimator(new RightIconStageRunnable (this, 5), new RightIconAlphaCallback(this, 4), new RightIconStageRunnable (this, 1));
}

  /**
   * Cancels every animator in chain order and sets the alpha of icon_1, icon_2 and icon_3 to 0.
   */
  public final void reset() {
    firstIconAnimator.cancel();
    secondIconAnimator.cancel();
    thirdIconAnimator.cancel();
    fourthIconAnimator.cancel();
    resetAnimator.cancel();
    this.findViewById(R.id.icon_1).setAlpha(0.0F);
    this.findViewById(R.id.icon_2).setAlpha(0.0F);
    this.findViewById(R.id.icon_3).setAlpha(0.0F);
  }

  /**
   * Appends the sec string resource to the number, so 10 becomes 10 followed by that text.
   */
  public final void setSeconds(int seconds) {
    ((TextView) this.findViewById(R.id.tvSeconds)).setText(seconds+this.getResources().getString(R.string.sec));
  }

  /**
   * Animates 0 to 1 over 150 ms around start, per-frame and end hooks; its repeat and cancel
   * callbacks do nothing.
   */
  public final class IconAnimator extends ValueAnimator {
    public static final int INITIAL_STATE = 0;

    public IconAnimator(final Runnable start, final ValueCallback<Float> callback, final Runnable end) {
      setDuration(150);
      setFloatValues(0.0f, 1.0f);
      // Passes 1 to RightAlphaUpdater where the SecondsViewLeft animator passes 0.
      addUpdateListener(new RightAlphaUpdater(callback,1));
      addListener(new AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          start.run();
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
          end.run();
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });
    }

  }
}
