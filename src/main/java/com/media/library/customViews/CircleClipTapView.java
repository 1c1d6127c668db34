package com.media.library.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tap ripple of the seek overlays: a circle whose radius ViewAnimationUpdater moves from
 * startRadius to endRadius.
 */
public final class CircleClipTapView extends View {
    public int startRadius;
    public int endRadius;
    public float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleClipTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x40FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
