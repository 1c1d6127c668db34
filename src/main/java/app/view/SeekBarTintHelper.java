/*
 * Reads seek-bar attributes on top of the base progress-bar ones: it installs the thumb, replaces
 * the tick-mark drawable and records an optional tint list and tint mode. `loadFromAttributes`
 * fills the `tickMark`, `tintList`, `tintMode` and `has*` fields, and `applySupportTint` reads
 * them. `drawTickMarks` then draws the tinted tick mark `max + 1` times across the padded width.
 * The tint fields are read before the final `applySupportTint` call, so the tint reaches the tick
 * mark.
 */
package app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.compat.ViewHelper;
import app.graphics.DrawableHelper;
import app.res.AttrSets;

public class SeekBarTintHelper extends ProgressBarHelper
{
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = null;
    public boolean hasTintList = false;
    public boolean hasTintMode = false;
    public Drawable tickMark;

    public final SeekBar view;

    public SeekBarTintHelper(SeekBar view) {
        super(view);
        this.view = view;
    }

    @Override
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(attrs, defStyleAttr);
        Context context = view.getContext();
        StyledAttributes a = StyledAttributes.obtain(context, attrs, AttrSets.seekBar, defStyleAttr, 0);
        ViewHelper.saveAttributes(view, view.getContext(), AttrSets.seekBar, attrs, a.array, defStyleAttr, 0);
        Drawable drawable = a.getDrawableIfKnown(0);
        if (drawable != null) {
            view.setThumb(drawable);
        }
        Drawable d = a.getDrawable(1);
        // The old tick mark's callback is cleared so it no longer invalidates this view after it
        // has been replaced.
        Drawable drawable2 = this.tickMark;
        if (drawable2 != null) {
            drawable2.setCallback(null);
        }
        this.tickMark = d;
        if (d != null) {
            // With the view as callback, redraw requests from the drawable reach the seek bar.
            d.setCallback(view);
            DrawableHelper.setLayoutDirection(d, ViewHelper.Directions.getLayoutDirection(view));
            if (d.isStateful()) {
                d.setState(view.getDrawableState());
            }
            // The tint fields are still unset here unless an earlier load set them, so this call
            // may leave the drawable untouched.
            applySupportTint();
        }
        view.invalidate();
        if (a.hasValue(3)) {
            tintMode = TintModes.parseTintMode(a.getInt(3, -1), tintMode);
            hasTintMode = true;
        }
        if (a.hasValue(2)) {
            tintList = a.getColorStateList(2);
            hasTintList = true;
        }
        // The underlying `TypedArray` is recycled, so `a` must not be read after this line.
        a.array.recycle();
        // Runs after the tint attributes are read, so a newly loaded tick mark gets the tint just
        // parsed.
        applySupportTint();
    }

    public final void applySupportTint() {
        Drawable drawable = this.tickMark;
        if (drawable != null && (hasTintList || hasTintMode)) {
            // Calling `mutate` stops the tint from reaching other drawables that share its
            // constant state. The wrapped result replaces `tickMark` itself.
            tickMark = DrawableHelper.wrap(drawable.mutate());
            if (hasTintList) {
                DrawableHelper.setTintList(this.tickMark, this.tintList);
            }
            if (hasTintMode) {
                DrawableHelper.setTintMode(this.tickMark, this.tintMode);
            }
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.view.getDrawableState());
            }
        }
    }

    public void drawTickMarks(Canvas canvas) {
        if (tickMark != null) {
            int max = view.getMax();
            // With `max` of 0 or 1, no ticks are drawn at all.
            if (max > 1) {
                int intrinsicWidth = tickMark.getIntrinsicWidth();
                int intrinsicHeight = tickMark.getIntrinsicHeight();
                // A negative intrinsic size (no intrinsic size) falls back to 2 px in that
                // dimension.
                if (intrinsicWidth < 0) {
                    intrinsicWidth = 2;
                }
                if (intrinsicHeight < 0) {
                    intrinsicHeight = 2;
                }

                // The bounds are centred on the origin, using integer division. A width of 10
                // gives -5..5, and a width of 7 gives -3..3.
                tickMark.setBounds(-(intrinsicWidth / 2), -(intrinsicHeight / 2), intrinsicWidth / 2, intrinsicHeight / 2);
                // For example, width 220, padding 10 on each side and `max` 4 give 200 / 4 = 50.
                // Ticks then fall at x = 0, 50, 100, 150 and 200, which is `max + 1` ticks.
                final float spacing = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) max;
                final int saveCount = canvas.save();
                // The origin moves to the left padding edge and the vertical centre, so each tick
                // is drawn centred on its position.
                canvas.translate(view.getPaddingLeft(), (float) (view.getHeight() / 2));
                for (int i = 0; i <= max; i++) {
                    tickMark.draw(canvas);
                    canvas.translate(spacing, 0.0f);
                }
                // This undoes every translate from the loop, leaving the canvas as the caller had
                // it.
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
