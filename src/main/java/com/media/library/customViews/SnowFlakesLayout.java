/*
 * Shows falling snowflakes inside a RelativeLayout. applyMetrics must run before startSnowing,
 * because each timer tick reads the stored width, height and maximum flake size. A width of zero
 * would make Random.nextInt throw. Every 400 ms a background Timer builds one flake ImageView. The
 * view is added on the UI thread through post(). Each flake gets a ten-second fall, tilt and fade,
 * and its removal is left to SnowFlakeAnimationListener. stopSnowing cancels the timer and posts a
 * TaskRunnable for this layout.
 */
package com.media.library.customViews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.media.library.R;

import ui.animation.SnowFlakeAnimationListener;

import app.view.TaskRunnable;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SnowFlakesLayout extends RelativeLayout {

    public final Context context;
    public final Random random = new Random();
    public float layoutHeight;
    public float screenWidth;
    public int maxFlakeSize = 30;

    public Timer timer;

    public static final int ZERO = 0;

    public SnowFlakesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void applyMetrics(DisplayMetrics displayMetrics) {
        // Uses the height given in the layout params, so that height should be a pixel value.
        layoutHeight = getLayoutParams().height;
        screenWidth = displayMetrics.widthPixels;
        // For example, 440 dpi gives 40, so flake sizes fall between 1 and 40 pixels.
        maxFlakeSize = displayMetrics.densityDpi / 11;
    }

    public void startSnowing() {
        // A new Timer replaces the field on each call, so stopSnowing cancels only the latest one.
        timer = new Timer(false);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final ImageView imageView = new ImageView(context);
                imageView.setClickable(false);
                imageView.setImageResource(R.drawable.snow_flakes_pic);

                int size = random.nextInt(maxFlakeSize) + 1;
                LayoutParams params = new LayoutParams(size, size);
                // borderRight ranges from 1 to the full width. For a width of 1080 and a size of
                // 20, the left margin therefore runs from 1059 down to -20.
                int borderRight = random.nextInt((int) screenWidth) + 1;
                params.setMargins((int) (screenWidth - size - borderRight), ZERO, ZERO, ZERO);

                // The task runs on the Timer thread, so adding the view is posted to the UI
                // thread.
                SnowFlakesLayout.this.post(() -> SnowFlakesLayout.this.addView(imageView, params));

                AnimationSet set = new AnimationSet(false);

                float startY = -30;
                // The x position stays fixed at 1 pixel, while y moves from just above the top to
                // the layout height.
                TranslateAnimation translateAnimation = new TranslateAnimation(1, 1, startY, layoutHeight);
                translateAnimation.setDuration(10000);
                set.addAnimation(translateAnimation);

                // Tilts the flake to an angle between -90 and 89 degrees, starting one second into
                // the fall.
                RotateAnimation rotateAnimation = new RotateAnimation(0, random.nextInt(180) - 90);
                rotateAnimation.setStartOffset(1000);
                rotateAnimation.setDuration(10000);
                set.addAnimation(rotateAnimation);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
                alphaAnimation.setDuration(10000);
                set.addAnimation(alphaAnimation);

                set.setAnimationListener(new SnowFlakeAnimationListener(SnowFlakesLayout.this, imageView));

                imageView.setAnimation(set);
                set.startNow();
            }
        };
        // With no delay and a 400 ms period, this spawns about two and a half flakes per second.
        timer.scheduleAtFixedRate(task, ZERO, 400);
    }

    public void stopSnowing() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one.
        new Handler().post(new TaskRunnable(SnowFlakesLayout.this));
    }
}
