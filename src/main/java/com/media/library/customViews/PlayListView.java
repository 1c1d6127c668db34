/*
 * A ListView that lets the user reorder playlist rows by long-press dragging and act on a row by
 * swiping it sideways. While the real row is hidden, a bitmap copy of the touched row is drawn
 * over the list. Each move in onTouchEvent goes either to the drag path or to the swipe path. The
 * drag path moves the copy vertically, swaps entries of items with neighbouring rows through
 * swapWithNeighbor and scrolls near the edges through autoScroll. The swipe path slides the copy
 * horizontally and reports to swipeListener once past a threshold. The long-click listener starts
 * a drag, the scroll listener re-checks swaps and resumes autoscroll or a deferred settle when
 * scrolling stops, and settleSwipe and resetDrag rely on createDragDrawable having set
 * dragPosition, dragRect, originalBounds and dragDrawable together.
 */
package com.media.library.customViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.media.library.models.PlaylistItem;

import app.playlist.PlaylistItemAdapter;

import ui.animation.PlayListAnimationUpdater;
import ui.animation.PlayListRemoveAnimator;

import java.util.ArrayList;
import java.util.List;

import listeners.SwipeCallback;

public class PlayListView extends android.widget.ListView {

    /**
     * Gesture states kept in dragState; onTouchEvent compares with >= DRAG_STATE_LONG_PRESS, so
     * the long-press value must stay the highest.
     */
    private static final int DRAG_STATE_IDLE = 0;
    private static final int DRAG_STATE_SWIPE_RIGHT = 1;
    private static final int DRAG_STATE_SWIPE_LEFT = 2;
    private static final int DRAG_STATE_LONG_PRESS = 3;

    /**
     * The bitmap copy of the touched row, painted above the children in dispatchDraw; null
     * whenever no gesture copy is showing.
     */
    public BitmapDrawable dragDrawable;
    public float scrollSpeed = 0.0F;
    /**
     * Touch origin in view coordinates; startY is moved to currentY after each swap, so vertical
     * travel is measured from the last swap.
     */
    public int startY = -1;
    public int startX = -1;
    public AdapterView.OnItemLongClickListener longClickListener;
    /**
     * List positions of the dragged row and of the rows just above and below it, -1 when idle; a
     * neighbour outside the visible range has no view, so no swap happens with it.
     */
    public int prevPosition = -1;
    public int dragPosition = -1;
    public int nextPosition = -1;


    /**
     * Movimiento utilizado para hacer el Drag en el PlayListView
     */
    public int currentY = -1;
    /**
     * 0 while autoscrolling up, 1 while down, -1 after a settle; a change of direction resets
     * scrollSpeed to its base value.
     */
    public int scrollDirection = -1;
    /**
     * originalBounds is where the row sat when its copy was made; dragRect is the copy's current
     * rectangle, and the swipe code creates the copy only while dragRect is null.
     */
    public Rect originalBounds;
    public Rect dragRect;
    /**
     * Vertical distance travelled before the last swap, added back because startY restarts at each
     * swap; two swaps after 80 and 70 pixels leave 150 here.
     */
    public int scrollOffset = 0;
    public boolean dragging = false;
    public boolean autoScrolling = false;
    /**
     * Playlist entries indexed by list position; swaps exchange entries in place, and both the
     * long press and swapWithNeighbor read it, so it must be set before any gesture.
     */
    public ArrayList<PlaylistItem> items;

    public List<PlaylistItem> sourceItems;
    public PlaylistItem draggedItem;
    public float density;
    public int swipePosition;
    public boolean movingDown;
    /**
     * Set when the dragged row was the checked one, so the check is put back on its new position
     * when the settle animation ends.
     */
    public boolean restoreChecked = false;
    /**
     * Id of the pointer that started the gesture; -1 makes ACTION_MOVE do nothing until the next
     * ACTION_DOWN.
     */
    public int pointerId = -1;
    public int dragState = 0;

    /**
     * Interpola los limites del item arrastrado durante las animaciones
     */
    public static final android.animation.TypeEvaluator<Rect> RECT_EVALUATOR = new android.animation.TypeEvaluator<Rect>() {
        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            return new Rect(
                    interpolate(startValue.left, endValue.left, fraction),
                    interpolate(startValue.top, endValue.top, fraction),
                    interpolate(startValue.right, endValue.right, fraction),
                    interpolate(startValue.bottom, endValue.bottom, fraction));
        }

        // The cast truncates toward zero; start 10, end 30, fraction 0.25 gives 10 + 0.25 * 20 =
        // 15.
        public int interpolate(int start, int end, float fraction) {
            return (int) (start + fraction * (end - start));
        }
    };
    public SwipeCallback swipeListener;
    /**
     * animating makes settleSwipe return early and sends moves to the drag branch; finishPending
     * marks a settle deferred until scrolling stops; blocked keeps moves out of the swipe branches
     * and stops resets from re-enabling the view.
     */
    public boolean animating = false;
    public int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    public AbsListView.OnScrollListener scrollListener;
    public boolean finishPending = false;
    public boolean blocked;


    /**
     * Constructor de la vista: registra los listeners de pulsacion prolongada y de scroll
     * e inicializa la velocidad del autoscroll segun la densidad de la pantalla
     */
    public PlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        /**
         * Hacemos uso del PlayListView.OnItemLongClickListener para poder inicializar el LongClick(Pulsacion prolongada en el PlayListView)
         */
        longClickListener = new PlayListView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press is taken only when idle or already long-pressing, so it cannot take
                // over a swipe in progress; returning true consumes it either way.
                if (dragState == DRAG_STATE_IDLE || dragState == DRAG_STATE_LONG_PRESS) {
                    dragState = DRAG_STATE_LONG_PRESS;
                    scrollOffset = 0;
                    // The row is found from the ACTION_DOWN coordinates stored by onTouchEvent,
                    // not from the position argument.
                    int pos = pointToPosition(startX, startY);
                    int childPos = pos - getFirstVisiblePosition();
                    View dragView = getChildAt(childPos);
                    // If no child sits at that index, no copy is made and dragging stays false.
                    if (dragView != null) {
                        dragPosition = pos;

                        /**
                         * Si el item arrastrado esta marcado se desmarca mientras dura el drag
                         * y se vuelve a marcar al soltarlo
                         */
                        if (PlayListView.this.getCheckedItemPosition() == pos) {
                            // requestLayout after clearChoices lays the list out again without the
                            // check before the copy is rendered.
                            restoreChecked = true;
                            clearChoices();
                            requestLayout();
                        }

                        dragDrawable = createDragDrawable(dragView);

                        //oculta el item del playlist mientras se dibuja su copia arrastrada
                        draggedItem = items.get(pos);
                        draggedItem.setInvisible(true);
                        ((PlaylistItemAdapter) getAdapter()).notifyDataSetChanged();

                        dragging = true;
                        // Neighbours are set once dragging is true, so the next move can compare
                        // the copy against the rows on either side.
                        setNeighbors(dragPosition);
                    }
                }

                return true;
            }
        };

        /**
         * Se hace el manejo de los eventos del PlayListView en el scroll
         * detectando el estado y tomando acciones sobre el LongClick utilizado
         * Para los items
         */
        scrollListener = new AbsListView.OnScrollListener() {
            // Last reported first-visible index and visible count, -1 until the first callback so
            // that call never looks like a change.
            int prevFirst = -1;
            int prevCount = -1;
            int firstVisible;
            int visibleCount;
            int scrollState;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;

                if (prevFirst == -1) {
                    prevFirst = firstVisibleItem;
                }
                if (prevCount == -1) {
                    prevCount = visibleItemCount;
                }
                // While dragging, a change of the first visible row means different rows now lie
                // under the copy, so neighbours are recomputed and a swap is tried even if the
                // finger is still.
                if (firstVisibleItem != prevFirst && PlayListView.this.dragging && dragPosition != -1) {
                    setNeighborsOf(PlayListView.this, dragPosition);
                    PlayListView.this.swapWithNeighbor();
                }
                // Same check for the index just past the last visible row, which can change on its
                // own when the visible count changes.
                if (firstVisible + visibleCount != prevFirst + prevCount && PlayListView.this.dragging && dragPosition != -1) {
                    setNeighborsOf(PlayListView.this, dragPosition);
                    PlayListView.this.swapWithNeighbor();
                }

                prevFirst = firstVisible;
                prevCount = visibleCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                PlayListView.this.scrollState = scrollState;
                // Acts only once scrolling comes to rest: a drag at an edge calls autoScroll
                // again, chaining smooth scrolls, otherwise a settle deferred during the scroll is
                // finished.
                if (visibleCount > 0 && scrollState == SCROLL_STATE_IDLE) {
                    if (dragging && autoScrolling) {
                        autoScroll();
                    } else if (finishPending) {
                        settleSwipe();
                    }
                }
            }
        };
        setOnItemLongClickListener(longClickListener);
        setOnScrollListener(scrollListener);


        // Base autoscroll distance in pixels per smoothScrollBy call, smaller on denser screens;
        // density 2 gives 120 / 2 = 60.
        density = context.getResources().getDisplayMetrics().density;
        scrollSpeed = (int) (120 / density);
    }

    /**
     * Static form of setNeighbors, used from the scroll listener.
     */
    public static void setNeighborsOf(PlayListView lv, int dragPosition) {
        lv.prevPosition = dragPosition - 1;
        lv.nextPosition = dragPosition + 1;
    }

    /**
     * Renders the row into a bitmap, frames it with a 15-pixel black stroke, and records the row's
     * rectangle as originalBounds and as a separate dragRect. Every gesture path calls it before
     * moving dragRect.
     */
    public final BitmapDrawable createDragDrawable(View v) {
        int top = v.getTop();
        int left = v.getLeft();
        Resources resources = getResources();

        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        Canvas drawingcanvas = new Canvas(bitmap);
        int bitmapwidth = bitmap.getWidth();
        int bitmapheight = bitmap.getHeight();
        Rect rec = new Rect(0, 0, bitmapwidth, bitmapheight);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);
        paint.setColor(Color.BLACK);
        // The frame is drawn after the row image; a stroke is centred on the rectangle's edge, so
        // only its inner half lands inside the bitmap.
        drawingcanvas.drawBitmap(bitmap, 0, 0, null);
        drawingcanvas.drawRect(rec, paint);

        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);

        // Uses the row's left and top relative to the list, the same space dispatchDraw paints in.
        originalBounds = new Rect(left, top, left + v.getWidth(), top + v.getHeight());
        dragRect = new Rect(originalBounds);
        drawable.setBounds(dragRect);

        return drawable;
    }

    /**
     * Manejo de la vista de los items en el PlayListView
     */
    public View getChildAtPosition(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * Method para realizar el swap de items en el ListView al momento de realizar el drag and drop
     */
    public final void swapWithNeighbor() {
        // The dragged copy's current top edge: its original top, plus
        // travel since the last swap, plus the offset gathered from earlier swaps.
        int mobileTop = currentY - startY + originalBounds.top + scrollOffset;
        int lastPosition = prevPosition;
        View prev = getChildAtPosition(prevPosition);
        View mobile = getChildAtPosition(dragPosition);
        View next = getChildAtPosition(nextPosition);

        // The copy must pass a neighbour's top edge to swap. For example, originalBounds.top 200,
        // startY 250, currentY 330 and scrollOffset 0 give mobileTop 280, past a next row at top
        // 270, so it moves down.
        movingDown = next != null && mobileTop > next.getTop();
        boolean movingUp = prev != null && mobileTop < prev.getTop();
        if (movingUp || movingDown) {
            lastPosition = movingDown ? nextPosition : prevPosition;
            View neighbor = movingDown ? next : prev;

            if (neighbor != null && mobile != null) {
                int neighborTop = neighbor.getTop();
                // Positions come from the views, so the swap matches the rows on screen at this
                // moment.
                int pos1 = getPositionForView(mobile);
                int pos2 = getPositionForView(neighbor);
                PlaylistItem tmp = items.get(pos1);
                items.set(pos1, items.get(pos2));
                items.set(pos2, tmp);

                ((PlaylistItemAdapter) getAdapter()).notifyDataSetChanged();

                // Travel since the last swap is banked into scrollOffset in the pre-draw step
                // while startY restarts here, which keeps the copy's top continuous across the
                // swap.
                final int offset = currentY - startY;
                startY = currentY;

                final int lastPosition2 = pos1;
                final int newPosition = pos2;
                dragPosition = newPosition;
                setNeighbors(newPosition);
                // The one-shot listener runs before the next draw. It finds the row now at the old
                // drag position, which shows the neighbour's entry, shifts it back to where the
                // neighbour was and animates it into place over 150 ms.
                final ViewTreeObserver observer = getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so it runs once; returning true lets this frame draw.
                        observer.removeOnPreDrawListener(this);
                        View child = getChildAtPosition(lastPosition2);
                        if (child != null) {
                            scrollOffset += offset;
                            int n2 = child.getTop();
                            child.setTranslationY(neighborTop - n2);
                            ObjectAnimator anim = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, 0);
                            anim.setDuration(150);
                            anim.start();
                        }
                        return true;
                    }
                });
            } else {
                // Reached when the dragged or neighbouring view is missing; neighbours are
                // recomputed without moving anything.
                setNeighbors(dragPosition);
            }
        }
    }

    /**
     * dragPosition 5 gives 4 and 6; position 0 gives -1, which never has a view.
     */
    public final void setNeighbors(int dragPosition) {
        prevPosition = dragPosition - 1;
        nextPosition = dragPosition + 1;
    }

    /**
     * Manejo del dispatchDraw aplicado sobre el PlayListView
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            // The copy is painted after the children, so it sits above every row.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }

        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }

    /**
     * Metodo de uso de los scroll a traves del autoScroll tambien se difine el id de scroll a utilizar
     */
    public final void autoScroll() {
        // down needs the copy's bottom at or past the view's bottom with content still below; up
        // needs the copy's top at or above zero with content above.
        boolean down = dragRect.top + dragRect.height() >= getHeight() && computeVerticalScrollOffset() + computeVerticalScrollExtent() < computeVerticalScrollRange();
        boolean up = dragRect.top <= 0 && computeVerticalScrollOffset() > 0;

        // Repeating a direction adds 0.3 per call up to 250 / density; a new direction restarts at
        // 120 / density. With density 2 the speed runs from 60 toward 125.
        if (up) {
            if (scrollDirection != 0) {
                scrollSpeed = (int) (120 / density);
                scrollDirection = 0;
            } else {
                if (scrollSpeed < (int) (250 / density)) {
                    scrollSpeed += 0.3f;
                }
            }
            smoothScrollBy((int) -scrollSpeed, 0);
        } else if (down) {
            if (scrollDirection != 1) {
                scrollSpeed = (int) (120 / density);
                scrollDirection = 1;
            } else {
                if (scrollSpeed < (int) (250 / density)) {
                    scrollSpeed += 0.3f;
                }
            }
            smoothScrollBy((int) scrollSpeed, 0);
        }

        // True only while the copy is at an edge, so the scroll listener chains scrolls only then.
        autoScrolling = down || up;
    }

    /**
     * Manejo del reinicio de los estados para el drag en cada item del PlayListView
     */
    public final void resetDrag() {

        // Positions and visibility are cleared only when a drag or swipe was active. The other
        // flags are always reset.
        if (dragging || dragState == DRAG_STATE_SWIPE_LEFT || dragState == DRAG_STATE_SWIPE_RIGHT) {
            // The hidden row view is shown again and the item's invisible flag cleared, covering
            // both the swipe path, which hides the view, and the long press, which flags the item.
            View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
            if (dragView != null) dragView.setVisibility(View.VISIBLE);
            dragRect = null;
            // Skipped while blocked so a block set from outside survives the reset.
            if (!blocked) setEnabled(true);
            prevPosition = -1;
            dragPosition = -1;
            nextPosition = -1;
            if (draggedItem != null) draggedItem.setInvisible(false);
            dragDrawable = null;
            invalidate();
        }
        dragState = DRAG_STATE_IDLE;
        dragging = false;
        autoScrolling = false;
        pointerId = -1;
    }

    /**
     * Devuelve con una animacion el item arrastrado a su posicion en el PlayListView
     */
    public final void settleSwipe() {
        // A second settle during the animation is ignored, so the running animator's end handler
        // restores state.
        if (animating) return;
        // No gesture is active, so there is no copy to animate back.
        if (!dragging && !finishPending &&
                dragState != DRAG_STATE_SWIPE_LEFT &&
                dragState != DRAG_STATE_SWIPE_RIGHT) {
            resetDrag();
            return;
        }

        // If the row has no view there is nowhere to animate to, and the gesture is simply reset.
        View child = getChildAtPosition(dragPosition);

        if (child != null) {
            // Cleared before the scroll check so later moves stop driving the copy while the
            // settle waits.
            dragging = false;
            finishPending = false;
            autoScrolling = false;
            pointerId = -1;

            // mientras la lista sigue desplazandose se deja pendiente
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                finishPending = true;
                return;
            }
            animating = true;

            // The target is the row's current top, which swaps and scrolling may have moved;
            // ObjectAnimator passes each evaluated Rect to the drawable's setBounds.
            dragRect.offsetTo(originalBounds.left, child.getTop());
            ObjectAnimator animator = ObjectAnimator.ofObject(dragDrawable, "bounds", RECT_EVALUATOR, dragRect);
            animator.addUpdateListener(new PlayListAnimationUpdater(this, 0));
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Disabled while the copy animates, so a new touch cannot start a gesture
                    // mid-flight.
                    setEnabled(false);
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // The item is shown again only if it is still in the list.
                    if (items.indexOf(draggedItem) > -1) draggedItem.setInvisible(false);
                    dragDrawable = null;
                    if (!blocked) setEnabled(true);
                    // A row that was checked before the drag gets its check at its final position;
                    // otherwise the current checked position is set again.
                    if (restoreChecked) {
                        setItemChecked(dragPosition, true);
                    } else {
                        setItemChecked(getCheckedItemPosition(), true);
                    }
                    restoreChecked = false;
                    ((PlaylistItemAdapter) getAdapter()).notifyDataSetChanged();
                    prevPosition = -1;
                    dragPosition = -1;
                    nextPosition = -1;
                    dragRect = null;
                    // Speed and direction are reset so the next drag's autoscroll starts slow.
                    scrollSpeed = (int) (120 / density);
                    scrollDirection = -1;
                    dragState = DRAG_STATE_IDLE;
                    invalidate();
                    animating = false;
                }
            });
            animator.start();
        } else {
            resetDrag();
        }
    }

    public int getSwipePosition() {
        return swipePosition;
    }

    /**
     * Metodo para controlar los toques el ListView
     * Pulsacion simple(simple press):ACTION_DOWN
     * Movimiento (drag o swipe):ACTION_MOVE
     * Finalizar cualquier acccion:ACTION_UP
     * Cancelar cualquier acccion:ACTION_CANCEL
     * Levantar un dedo secundario:ACTION_POINTER_UP
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index so secondary-pointer events reach their own case.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                // Only this first pointer is followed for the rest of the gesture.
                pointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerId == -1) break;

                int pointerIndex = ev.findPointerIndex(pointerId);
                if (pointerIndex == -1) break;
                // Coordinates come from the tracked pointer's index, which can differ from 0 once
                // other fingers touch; currentY carries a fixed 100 over the raw y.
                currentY = (int) ev.getY(pointerIndex) + 100;
                int currentX = (int) ev.getX(pointerIndex);
                int diffX = startX - currentX;
                int diffY = currentY - startY;


                // The swipe branches run only when no long press is active, horizontal travel
                // exceeds 300, vertical stays under 300, nothing animates and the view is not
                // blocked. diffX 320 with diffY 40 swipes, but diffX 200 does not.
                if (dragState >= DRAG_STATE_LONG_PRESS || Math.abs(diffX) <= 300 ||
                        Math.abs(diffY) >= 300 || animating || blocked) {
                    if (dragging) {
                        // The copy follows the finger from its original top plus the banked
                        // scrollOffset; returning false keeps ListView from scrolling under the
                        // finger.
                        dragRect.offsetTo(originalBounds.left, originalBounds.top + diffY + scrollOffset);
                        dragDrawable.setBounds(dragRect);
                        invalidate();
                        swapWithNeighbor();
                        // Cleared so autoScroll decides afresh from the copy's new position.
                        autoScrolling = false;
                        autoScroll();
                        return false;
                    }
                    break;
                }
                // The list is disabled for the swipe; each early exit below re-enables it unless
                // blocked.
                setEnabled(false);
                // A negative diffX means the finger moved right.
                if (diffX < 0) {
                    // The copy is made on the first swipe move only, and later moves reuse it.
                    if (dragRect == null) {
                        swipePosition = pointToPosition(startX, startY);
                        if (swipePosition == INVALID_POSITION) {
                            if (!blocked) setEnabled(true);
                            return false;
                        }
                        View v = getChildAt(swipePosition - getFirstVisiblePosition());
                        dragPosition = swipePosition;
                        clearFocus();
                        dragDrawable = createDragDrawable(v);
                        v.setVisibility(View.INVISIBLE);
                    }
                    if (dragDrawable == null) {
                        if (!blocked) setEnabled(true);
                        dragRect = null;
                        return false;
                    }
                    // The copy moves sideways by the finger's travel and keeps its original top.
                    dragRect.offsetTo(originalBounds.left - diffX, originalBounds.top);
                    dragDrawable.setBounds(dragRect);
                    invalidate();
                    // Past about 59% of the row width the swipe completes: with a 600-pixel row
                    // that is diffX below -352.9. settleSwipe runs before the callback.
                    if (diffX < -1 * originalBounds.width() / 1.7) {
                        settleSwipe();
                        swipeListener.onSwipeRight();
                    }
                    dragState = DRAG_STATE_SWIPE_RIGHT;
                    return false;
                } else if (diffX > 0) {
                    if (dragRect == null) {
                        int pos = pointToPosition(startX, startY);
                        if (pos == INVALID_POSITION) {
                            if (!blocked) setEnabled(true);
                            return false;
                        }
                        View v = getChildAt(pos - getFirstVisiblePosition());

                        dragPosition = pos;
                        clearFocus();
                        dragDrawable = createDragDrawable(v);
                        v.setVisibility(View.INVISIBLE);
                    }

                    if (dragDrawable == null) {
                        if (!blocked) setEnabled(true);
                        dragRect = null;
                        return false;
                    }
                    dragRect.offsetTo(originalBounds.left - diffX, originalBounds.top);
                    dragDrawable.setBounds(dragRect);
                    invalidate();
                    // Past 40% of the row width (240 pixels for a 600-pixel row), the listener is
                    // told and the copy slides one full width left from the row's current top.
                    // animating is set so further moves take the drag branch, and
                    // PlayListRemoveAnimator handles the animation's end.
                    if (diffX > originalBounds.width() / 2.5) {
                        swipeListener.onSwipeLeft();
                        animating = true;
                        View child = getChildAtPosition(dragPosition);
                        dragging = false;
                        pointerId = -1;
                        dragRect.offsetTo(originalBounds.left - originalBounds.width(), child.getTop());
                        ObjectAnimator animator = ObjectAnimator.ofObject(dragDrawable, "bounds", RECT_EVALUATOR, dragRect);
                        animator.addUpdateListener(new PlayListAnimationUpdater(this, 1));
                        animator.addListener(new PlayListRemoveAnimator(this));
                        animator.start();
                    }
                    dragState = DRAG_STATE_SWIPE_LEFT;
                    return false;
                }
                break;
            // Lifting the finger animates any drag or swipe copy back into place.
            case MotionEvent.ACTION_UP:
                settleSwipe();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel skips the animation and clears state at once.
                resetDrag();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Reads which pointer is lifting; only lifting the tracked finger ends the
                // gesture.
                int evIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (evIndex == -1) break;
                int evPointerId = ev.getPointerId(evIndex);
                if (evPointerId == pointerId) {
                    settleSwipe();
                }
                break;
        }
        // Cases that break out still reach ListView's own handling, so taps, long-press detection
        // and normal scrolling keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * While blocked, moves never take the swipe branches, and resetDrag and the settle end do not
     * re-enable the view.
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setSwipePosition(int position) {
        swipePosition = position;
    }
}
