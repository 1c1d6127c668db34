/*
 * A ListView that draws a bitmap snapshot of a touched row above its children and moves that
 * snapshot with the finger. A vertical drag swaps entries in the shared items list and pushes the
 * list to the PlaylistAdapter. A horizontal swipe past a threshold either ends the gesture or
 * slides the row off to the left. onTouchEvent drives everything: createHoverDrawable builds the
 * snapshot and its bounds, dispatchDraw paints it, settleDrag animates it back onto its row, and
 * resetDrag clears the state. Row lookups by id go through findViewForId, which only sees rows
 * currently on screen.
 */
package com.media.library.customViews;

import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.animation.TypeEvaluator;
import android.content.Context;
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

import app.task.EventSender;

import app.media.ui.adapters.PlaylistAdapter;

import com.media.library.models.PlaylistId;

import java.util.ArrayList;

public class DynamicListView extends ListView {

    /**
     * Shared evaluator that lets ObjectAnimator interpolate the hover drawable's "bounds" Rect
     * between its current and target values.
     */
    private static final TypeEvaluator RECT_EVALUATOR = new RectEvaluator();
    /**
     * swapItems reorders this list in place and hands it to the adapter; setItemLists replaces it
     * with the caller's list.
     */
    ArrayList items = new ArrayList<PlaylistId>();
    ArrayList backupItems;
    boolean movingDown;
    boolean frozen;
    /**
     * Last pointer Y plus a fixed offset of 100 pixels; it stays -1 until the first move.
     */
    private int touchY = -1;
    /**
     * The row's bounds when the snapshot was made; swipe and drag offsets are applied relative to
     * it.
     */
    private Rect originalBounds;
    int downY = -1;
    int downX = -1;
    public int draggedPosition;
    BitmapDrawable hoverDrawable;
    Rect hoverBounds;
    int scrollOffset = 0;
    boolean dragging = false;
    boolean scrolledToEdge = false;
    private int scrollAmount = 0;
    /**
     * Ids of the dragged row and of the rows above and below it, with -1 meaning none; swapItems
     * only ever swaps with these two neighbours.
     */
    long previousItemId = -1, draggedItemId = -1, nextItemId = -1;
    private int activePointerId = -1;
    PlaylistId draggedItem;

    /**
     * 0 when idle, 1 after a rightward swipe move and 2 after a leftward one; settleDrag animates
     * rather than resets in states 1 and 2.
     */
    int dragState = 0;
    private int touchX = 0;
    /**
     * Set when a drop arrives while pendingCount is nonzero, so that a later settleDrag call still
     * gets past its early-reset check.
     */
    boolean pendingReset = false;
    /**
     * True while a settle or swipe-out animation runs; it blocks new swipes and repeated settles.
     */
    boolean settling = false;
    int pendingCount = 0;

    public DynamicListView(Context context) {
        super(context);
        initialize(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the snapshot floats above them; null means no gesture is
        // showing.
        if (hoverDrawable != null) {
            hoverDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer-index bits so that multi-touch variants of down and up still
        // match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Only the first pointer is tracked, and moves are read from that pointer alone.
                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == -1) {
                    break;
                }

                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                // Because of the +100 offset, deltaY below is 100 larger than the finger's real
                // vertical travel.
                touchY = (int) event.getY(pointerIndex) + 100;
                touchX = (int) event.getX(pointerIndex);

                int deltaX = downX - touchX;
                int deltaY = touchY - downY;


                // A swipe needs more than 300 px of horizontal travel and under 300 px of offset
                // vertical travel, with no animation running and the list not frozen. Example:
                // down at (50,400) and move to (400,410) gives deltaX -350 and deltaY 110, so the
                // rightward branch runs.
                if (dragState < 3 && Math.abs(deltaX) > 300 && Math.abs(deltaY) < 300 && !settling && !frozen) {
                    setEnabled(false);
                    if (deltaX < 0) {
                        // The snapshot is built only once per gesture, from the row under the
                        // original down point, and later moves reuse it.
                        if (hoverBounds == null) {
                            draggedPosition = pointToPosition(downX, downY);
                            if (draggedPosition == INVALID_POSITION) {
                                if (!frozen) {
                                    setEnabled(true);
                                }
                                return false;
                            }
                            // getChildAt indexes visible rows only, so the adapter position is
                            // shifted by the first visible position.
                            final View draggedView = getChildAt(draggedPosition - getFirstVisiblePosition());
                            draggedItemId = getAdapter().getItemId(draggedPosition);
                            clearFocus();
                            hoverDrawable = createHoverDrawable(draggedView);
                            // Hides the real row so that only the moving snapshot is seen.
                            draggedView.setVisibility(INVISIBLE);
                        }
                        if (hoverDrawable == null) {
                            if (!frozen) {
                                setEnabled(true);
                            }
                            hoverBounds = null;
                            return false;
                        }

                        // The snapshot follows the finger horizontally while its top stays fixed;
                        // with left 0 and deltaX -350 it moves to x = 350.
                        hoverBounds.offsetTo(originalBounds.left - deltaX, originalBounds.top);
                        hoverDrawable.setBounds(hoverBounds);

                        invalidate();

                        int totalWidth = originalBounds.width();
                        // The gesture ends once travel passes the row width divided by 1.7, which
                        // is about 635 px for a 1080 px row.
                        if (deltaX < -totalWidth / 1.7) {
                            settleDrag();
                            EventSender.send(4, null, org.greenrobot.eventbus.EventBus.getDefault());
                        }
                        // Recording state 1 makes the ACTION_UP settleDrag animate the snapshot
                        // back instead of just resetting.
                        dragState = 1;
                        return false;
                    } else if (deltaX > 0) {
                        if (hoverBounds == null) {
                            int pointedPosition = pointToPosition(downX, downY);
                            if (pointedPosition == INVALID_POSITION) {
                                if (!frozen) {
                                    setEnabled(true);
                                }
                                return false;
                            }
                            final View draggedView = getChildAt(pointedPosition - getFirstVisiblePosition());
                            draggedItemId = getAdapter().getItemId(pointedPosition);
                            clearFocus();
                            hoverDrawable = createHoverDrawable(draggedView);
                            draggedView.setVisibility(INVISIBLE);
                        }
                        if (hoverDrawable == null) {
                            if (!frozen) {
                                setEnabled(true);
                            }
                            hoverBounds = null;
                            return false;
                        }

                        hoverBounds.offsetTo(originalBounds.left - deltaX, originalBounds.top);
                        hoverDrawable.setBounds(hoverBounds);

                        invalidate();

                        int totalWidth = originalBounds.width();
                        // A leftward swipe uses the same width/1.7 threshold. Past it, settling is
                        // set and the snapshot animates to a full row width left of its start.
                        if (deltaX > totalWidth / 1.7) {
                            settling = true;

                            final View draggedView = findViewForId(draggedItemId);
                            View swapView = draggedView;

                            dragging = false;
                            activePointerId = -1;

                            // The vertical target is the row's current top, so the snapshot stays
                            // aligned with the row as it leaves.
                            hoverBounds.offsetTo(originalBounds.left - originalBounds.width(), swapView.getTop());

                            final ObjectAnimator hoverAnimator = ObjectAnimator.ofObject(hoverDrawable, "bounds", RECT_EVALUATOR, hoverBounds);

                            hoverAnimator.addUpdateListener(valueAnimator -> invalidate());
                            hoverAnimator.addListener(new SwipeOutEndListener(this));
                            hoverAnimator.start();

                        }

                        dragState = 2;
                        return false;
                    }
                }
                // For a vertical drag, the snapshot moves by deltaY plus scrollOffset. swapItems
                // then checks the neighbours, and autoScroll scrolls when the snapshot touches an
                // edge.
                if (dragging) {
                    hoverBounds.offsetTo(originalBounds.left, originalBounds.top + (deltaY + scrollOffset));
                    hoverDrawable.setBounds(hoverBounds);
                    invalidate();

                    swapItems();
                    scrolledToEdge = false;

                    scrolledToEdge = autoScroll(hoverBounds);
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                settleDrag();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts which pointer went up; the drop only happens if that pointer is the
                // tracked one.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if ((pointerIndex != -1) && (event.getPointerId(pointerIndex) == activePointerId)) {
                    settleDrag();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Cancel clears the state at once, with no animation.
                resetDrag();
                break;
            }
        }
        // Every event that reaches here is also passed to ListView, so its normal scrolling and
        // click handling still run.
        return super.onTouchEvent(event);
    }

    /**
     * Caches the ids at position-1 and position+1 for swapItems. At list ends, or when the row is
     * off screen (position -1), the result depends on what PlaylistAdapter.getItemId returns for
     * those positions.
     */
    final void cacheNeighborIds(final long id) {
        final int position = getPositionForId(id);
        final PlaylistAdapter adapter = (PlaylistAdapter) getAdapter();

        previousItemId = adapter.getItemId(position - 1);
        nextItemId = adapter.getItemId(position + 1);
    }

    /**
     * Scans the visible children and maps each one to its adapter position; it returns null when
     * no on-screen row has the id.
     */
    public View findViewForId(long itemId) {
        int firstVisiblePosition = getFirstVisiblePosition();
        PlaylistAdapter adapter = (PlaylistAdapter) getAdapter();

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            long id = adapter.getItemId(firstVisiblePosition + i);
            if (id == itemId) {
                return v;
            }
        }

        return null;
    }

    /*
    Finalize the drop of the selected item into the selected location
         */
    final void settleDrag() {
        // Stops a second up event from starting another animation while one is running.
        if (settling) {
            return;
        }

        // With no drag, no swipe state and no deferred drop there is nothing to animate, so the
        // state is only cleared.
        if (!dragging && !pendingReset && dragState != 2 && dragState != 1) {
            resetDrag();
            return;
        }

        View draggedView = findViewForId(draggedItemId);
        View swapView = draggedView;

        if (swapView != null) {
            dragging = false;
            pendingReset = false;
            scrolledToEdge = false;
            activePointerId = -1;
            // While pendingCount is nonzero the drop waits, and pendingReset lets a later call get
            // past the check above.
            if (pendingCount != 0) {
                pendingReset = true;
                return;
            }

            settling = true;

            // The target is the row's current top, so the snapshot lands where the row now sits
            // after any swaps.
            hoverBounds.offsetTo(originalBounds.left, swapView.getTop());
            ObjectAnimator hoverAnimator = ObjectAnimator.ofObject(hoverDrawable, "bounds", RECT_EVALUATOR, hoverBounds);
            hoverAnimator.addUpdateListener(valueAnimator -> invalidate());
            hoverAnimator.addListener(new SettleEndListener(this));
            hoverAnimator.start();
        } else {
            resetDrag();
        }
    }

    public void initialize(Context context) {
        setOnItemLongClickListener(longClickListener);
        setOnScrollListener(scrollListener);

        float density = context.getResources().getDisplayMetrics().density;
        // Example: density 1.0 gives 120 px per auto-scroll step, and density 3.0 gives 40 px.
        scrollAmount = (int) (120.0F / density);
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist when initialize
     * registers them.
     */
    private AdapterView.OnItemLongClickListener longClickListener = new LongClickListener(this);
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    private void resetDrag() {
        // The dragged item's invisible flag and the hover drawable are cleared only in a drag or
        // in state 2; the flags below are always cleared.
        if (dragging || dragState == 2) {
            previousItemId = -1;
            draggedItemId = -1;
            nextItemId = -1;
            ((PlaylistId) items.get(items.indexOf(draggedItem))).setInvisible(false);
            hoverDrawable = null;
            invalidate();
        }
        dragState = 0;
        dragging = false;
        scrolledToEdge = false;
        activePointerId = -1;
    }

    /**
     * Renders the row into an ARGB_8888 bitmap with a 15 px black stroke border. As side effects
     * it sets originalBounds and hoverBounds, which the touch code relies on afterwards.
     */
    private BitmapDrawable createHoverDrawable(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        int top = v.getTop();
        int left = v.getLeft();

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        c = new Canvas(b);
        c.drawBitmap(b, 0, 0, null);
        Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());

        Paint newPaint = new Paint();
        newPaint.setStyle(Paint.Style.STROKE);
        newPaint.setStrokeWidth(15);
        newPaint.setColor(Color.BLACK);
        c.drawRect(rect, newPaint);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);

        originalBounds = new Rect(left, top, left + w, top + h);
        // Copied so that moving hoverBounds leaves originalBounds fixed as the reference point.
        hoverBounds = new Rect(originalBounds);

        drawable.setBounds(hoverBounds);

        return drawable;
    }

    /**
     * Returns -1 when the row is not on screen.
     */
    public int getPositionForId(long itemId) {
        View v = findViewForId(itemId);
        if (v == null) {
            return -1;
        } else {
            return getPositionForView(v);
        }
    }

    /**
     * Compares the snapshot's top with the neighbour rows' tops; crossing either one swaps the two
     * entries in items.
     */
    final void swapItems() {
        int deltaY = touchY - downY;
        // Example: with top 200, scrollOffset 0 and deltaY 130, draggedTop is 330, which passes a
        // next row whose top is 300.
        int draggedTop = originalBounds.top + scrollOffset + deltaY;
        View previousView = findViewForId(previousItemId);
        View mDragView = findViewForId(draggedItemId);
        View nextView = findViewForId(nextItemId);
        View swapView = null;

        movingDown = nextView != null && draggedTop > nextView.getTop();

        boolean movingUp = previousView != null && draggedTop < previousView.getTop();

        // When both directions apply, moving down wins.
        if (movingDown || movingUp) {
            long swapId = movingDown ? nextItemId : previousItemId;

            if (movingDown) {
                swapView = nextView;
            } else {
                swapView = previousView;
            }

            int draggedPosition = getPositionForView(mDragView);

            if (swapView == null) {
                // No view to swap with: only refresh the cached neighbour ids.
                cacheNeighborIds(draggedItemId);
                return;
            }

            int swapPosition = getPositionForView(swapView);

            // Swaps by list index, so adapter positions must line up with indexes in items.
            PlaylistId tempItem = (PlaylistId) items.get(draggedPosition);
            items.set(draggedPosition, items.get(swapPosition));
            items.set(swapPosition, tempItem);

            // Hand the reordered list to the adapter and refresh the rows.
            ((PlaylistAdapter) getAdapter()).setItems(items);
            ((PlaylistAdapter) getAdapter()).notifyDataSetChanged();
            // Moving the origin to the current point makes the next deltaY count from the swap.
            downY = touchY;

            // The neighbour's top is read before the adapter relayout moves the rows.
            int swapTop = swapView.getTop();

            swipeSwap(deltaY, swapId, swapTop);

            cacheNeighborIds(draggedItemId);
        }
    }

    // Defers the rest of the swap to the next pre-draw pass of the list.
    private void swipeSwap(int deltaY, long swapId, int swapTop) {
        // The captured values and the observer are handed to the listener.
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        final long swapId2 = swapId;
        final int deltaY2 = deltaY;
        final int previousSwapTop = swapTop;
        viewTreeObserver.addOnPreDrawListener(new PreDrawListener(this, viewTreeObserver, swapId2, deltaY2, previousSwapTop));
    }

    /**
     * Scrolls up by scrollAmount when the snapshot's top reaches 0 and the list is not at its top.
     * Scrolls down when its bottom reaches the view height and more content lies below. Returns
     * whether it started a scroll.
     */
    public boolean autoScroll(Rect hoverViewBounds) {
        // This local hides the scrollOffset field; it holds ListView's computed scroll position.
        final int scrollOffset = computeVerticalScrollOffset();
        final int height = getHeight();
        final int extent = computeVerticalScrollExtent();
        final int range = computeVerticalScrollRange();
        final int hoverViewTop = hoverViewBounds.top;
        final int hoverHeight = hoverViewBounds.height();

        if (hoverViewTop <= 0 && scrollOffset > 0) {
            smoothScrollBy(-scrollAmount, 0);
            return true;
        }

        if (hoverViewTop + hoverHeight >= height && (scrollOffset + extent) < range) {
            smoothScrollBy(scrollAmount, 0);
            return true;
        }

        return false;
    }

    public void setItemLists(ArrayList items, ArrayList backupItems) {
        // The lists are stored by reference, so swaps change the caller's list directly.
        this.items = items;
        this.backupItems = backupItems;
    }

    public void setFrozen(boolean isFreeze) {
        // While frozen, no swipe starts and an aborted swipe does not re-enable the list.
        this.frozen = isFreeze;
    }
}
