/*
 * Turns a stock SeekBar into a vertical slider whose minimum is at the bottom and maximum at the
 * top. It does this by swapping width and height in measuring and sizing, and by rotating the
 * canvas when drawing. Touch input maps the vertical position to progress. The D-pad keys step the
 * value up and down, or move focus when the user presses past the top or to the sides. Both
 * setProgress and touch handling re-run onSizeChanged, so the superclass recomputes the thumb
 * position in the rotated frame.
 */
package com.media.library.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public final Activity activity;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor requires an Activity context, because any other Context type fails this
        // cast.
        this.activity = (Activity) context;
    }

    // Draw the horizontal bar rotated so that it runs from bottom to top
    @Override
    public void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the rotation the drawing would sit above the view. Shifting by the height brings
        // it back into bounds, with the superclass's left end at the bottom.
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                setProgress(getProgress() - 1);
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                int currentProgress =  getProgress() + 1;
                if (currentProgress > getMax()) {
                    View nextView;
                    // Pressing up past the maximum hands focus to the view above, so the key does
                    // not get stuck on this bar.
                    if (activity != null && (nextView = activity.getCurrentFocus().focusSearch(View.FOCUS_UP)) != null) {
                        nextView.requestFocus();
                    }
                } else {
                    setProgress(currentProgress);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                View next;
                if (activity != null) {
                    next = activity.getCurrentFocus().focusSearch(View.FOCUS_LEFT);
                    // Left and right only move between neighbouring vertical bars; otherwise focus
                    // moves upward.
                    if (next == null || !(next instanceof VerticalSeekBar)) {
                        next = activity.getCurrentFocus().focusSearch(View.FOCUS_UP);
                    }
                    if (next != null) {
                        next.requestFocus();
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (activity != null) {
                    next = activity.getCurrentFocus().focusSearch(View.FOCUS_RIGHT);
                    if (next == null || !(next instanceof VerticalSeekBar)) {
                        next = activity.getCurrentFocus().focusSearch(View.FOCUS_UP);
                    }
                    if (next != null) {
                        next.requestFocus();
                    }
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }

        // The directional keys matched above are reported as handled.
        return true;
    }

    // Width and height are swapped because the bar is drawn rotated
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measures with the specs swapped, and the result is swapped back so the
        // long side is vertical.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Passes the sizes swapped, so the superclass lays out its track along the view's height.
        super.onSizeChanged(height, width, oldHeight, oldWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int xMax = getMax();
                float xMax_f = getMax();
                // For example, with a max of 100, a height of 400 and a touch at y = 100, c is 25
                // and progress becomes 75. The top gives the max and the bottom gives 0.
                int c = (int) (xMax_f * event.getY() / getHeight());
                setProgress(xMax - c);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the swapped size change makes the superclass reposition the thumb for the new
        // value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
