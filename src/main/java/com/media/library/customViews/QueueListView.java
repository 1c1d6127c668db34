/*
 * Lets a user reorder a playback queue by long-pressing a row and dragging it, and swipe a row off
 * sideways. Both gestures snapshot the row into dragDrawable, which dispatchDraw paints over the
 * list at swipeBounds. onTouchEvent moves those bounds, reorderItems swaps entries in the shared
 * items queue as the image crosses a neighbour, and autoScroll scrolls when the image reaches an
 * edge. A release goes through settleSwipe, which waits for scrolling to stop via the scroll
 * listener and pendingScroll, animates the image back with RECT_EVALUATOR and then resets the
 * shared state; ACTION_CANCEL goes to cancelSwipe instead.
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
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import app.playlist.QueueAdapter;

import app.model.PlaylistQueue;
import app.model.QueueEntry;

import app.ui.PlayerFragment.PlayerCallback;

import app.listener.QueueCallbacks;

import ui.animation.QueueAnimationUpdater;
import ui.animation.QueueRemoveAnimator;

/**
 * ListView whose items can be reordered by long-press dragging and removed by
 * swiping them sideways.
 */
public class QueueListView extends ListView {

  /**
   * Interpolates each edge of a Rect linearly so ObjectAnimator can animate a drawable's bounds;
   * for example left 0 to 100 at part 0.25 gives 25.
   */
  public static final TypeEvaluator<Rect> RECT_EVALUATOR = new TypeEvaluator<Rect>() {
    @Override
    public Rect evaluate(float part, Rect startValue, Rect endValue) {

      return new Rect(
              interpolate(startValue.left, endValue.left, part),
              interpolate(startValue.top, endValue.top, part),
              interpolate(startValue.right, endValue.right, part),
              interpolate(startValue.bottom, endValue.bottom, part)
      );
    }

    public int interpolate(int start, int end, float part) {
      // The cast truncates toward zero, so a move from 10 to 0 at part 0.55 gives 4.5 and then 4.
      return (int) (start + part * (end - start));
    }
  };

  /**
   * Set when the long-pressed row was the checked row; settleSwipe then rechecks the row at its
   * final position.
   */
  public boolean wasChecked = false;
  /**
   * -1 before any auto-scroll, 0 while scrolling up, 1 while scrolling down; a change of direction
   * resets scrollStep.
   */
  public int scrollDirection = -1;
  /**
   * Pointer y from the latest move plus 100, compared against downY to get the vertical drag
   * distance.
   */
  public int touchY = -1;
  public int downY = -1;
  public int downX = -1;
  /**
   * Sum of the vertical distances already consumed by swaps, added to the drag image's top so it
   * stays in place after downY is moved up to touchY.
   */
  public int scrollOffset = 0;

  public boolean swiping = false;
  public boolean autoScrolling = false;
  /**
   * Pixels per auto-scroll call, kept as a float so the 0.3 increments accumulate.
   */
  public float scrollStep = 0;

  /**
   * Adapter positions of the dragged row and the rows directly above and below it; -1 when no
   * gesture is active.
   */
  public int prevPosition = -1;
  public int selectedPosition = -1;
  public int nextPosition = -1;
  public int swipePosition;
  public QueueEntry swipedItem;
  /**
   * originalBounds is where the row snapshot started; swipeBounds is the moving copy set as the
   * drawable's bounds.
   */
  public Rect originalBounds;
  public Rect swipeBounds;
  public BitmapDrawable dragDrawable;
  public QueueCallbacks swipeListener;
  public PlaylistQueue items;
  public int activePointerId = -1;
  public float density;
  /**
   * 0 when idle, 2 during a sideways swipe, 3 during a long-press drag; settleSwipe also accepts
   * 1.
   */
  public int touchState = 0;
  /**
   * Set when the finger lifts while the list is still scrolling, so the scroll listener finishes
   * settleSwipe once it goes idle.
   */
  public boolean pendingScroll = false;
  public boolean movingDown;
  /**
   * True while a settle or swipe-out animation runs; it blocks new swipes and repeated settles.
   */
  public boolean animating = false;
  /**
   * Last state reported to the scroll listener; settleSwipe defers unless it is SCROLL_STATE_IDLE.
   */
  public int scrollState = 0;
  public AdapterView.OnItemLongClickListener longClickListener;
  public AbsListView.OnScrollListener onScrollListener;

  public QueueListView(final Context context,
                       AttributeSet attrs) {
    super(context, attrs);


    // Starts a drag at the row under the recorded down point rather than the reported position;
    // the row is snapshotted, its entry marked and the adapter refreshed.
    longClickListener = new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(final AdapterView<?> parent,
                                     View view,
                                     int position,
                                     long id) {

        // Any other state, such as a sideways swipe, consumes the press without starting a drag.
        if (touchState != 0 && touchState != 3) {
          return true;
        }

        touchState = 3;

        scrollOffset = 0;

        position = QueueListView.this.pointToPosition(downX, downY);

        int listPosition = position - QueueListView.this.getFirstVisiblePosition();
        View child = QueueListView.this.getChildAt(listPosition);
        if (child != null) {

          QueueListView.this.selectedPosition = position;
          // The check is cleared for the drag and restored by settleSwipe through wasChecked.
          if (QueueListView.this.getCheckedItemPosition() == position) {
            QueueListView.this.wasChecked = true;
            QueueListView.this.clearChoices();
            QueueListView.this.requestLayout();
          }
          QueueListView.this.dragDrawable = createDragDrawable(child);
          QueueListView.this.swipedItem = QueueListView.this.items.get(position);
          QueueListView.this.swipedItem.marked = true;
          QueueAdapter adapter = ((QueueAdapter) QueueListView.this.getAdapter());
          adapter.notifyDataSetChanged();
          QueueListView.this.swiping = true;
          QueueListView.updateNeighborPositions(QueueListView.this, QueueListView.this.selectedPosition);
        }

        return true;
      }
    };
    this.setOnItemLongClickListener(longClickListener);
    // Reruns the reorder check whenever the visible range moves during a drag, because scrolling
    // carries rows under a stationary drag image.
    onScrollListener = new AbsListView.OnScrollListener() {
      int prevFirstVisible = -1;
      int prevVisibleCount = -1;
      int firstVisible;
      int visibleCount;
      int lastScrollState;

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;

        // -1 marks the first callback, which seeds the previous values so no change is seen.
        if (this.prevFirstVisible == -1) {
          this.prevFirstVisible = firstVisibleItem;
        }

        if (this.prevVisibleCount == -1) {
          this.prevVisibleCount = visibleItemCount;
        }

        if (firstVisibleItem != prevFirstVisible) {
          if (QueueListView.this.swiping) {
            if (QueueListView.this.selectedPosition != -1) {
              QueueListView.updateNeighborPositions(QueueListView.this, QueueListView.this.selectedPosition);
              QueueListView.this.reorderItems();
            }
          }
        }

        // Compares the end of the visible range, first plus count, so a change at the bottom edge
        // also triggers a check.
        if (firstVisibleItem + visibleItemCount != prevFirstVisible + prevVisibleCount) {
          if (QueueListView.this.swiping) {

            if (QueueListView.this.selectedPosition != -1) {
              QueueListView.updateNeighborPositions(QueueListView.this, QueueListView.this.selectedPosition);
              QueueListView.this.reorderItems();
            }
          }
        }

        prevFirstVisible = firstVisibleItem;
        prevVisibleCount = visibleItemCount;
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        lastScrollState = scrollState;

        QueueListView.this.scrollState = scrollState;

        // On reaching idle, a drag that is still auto-scrolling takes its next step, chaining the
        // scroll one step per idle; otherwise a deferred release is finished.
        if (this.visibleCount > 0 && scrollState == SCROLL_STATE_IDLE) {
          if (QueueListView.this.swiping && QueueListView.this.autoScrolling) {
            QueueListView.this.autoScroll();
          } else if (QueueListView.this.pendingScroll) {
            QueueListView.this.settleSwipe();
          }
        }
      }
    };
    this.setOnScrollListener(onScrollListener);

    final Resources resources = context.getResources();
    final DisplayMetrics metrics = resources.getDisplayMetrics();
    this.density = metrics.density;
    // Base auto-scroll step; at density 2.0 it is 120 / 2 = 60 pixels.
    this.scrollStep = (int) (120 / this.density);

  }

  /**
   * Neighbours are position - 1 and + 1 even at the list ends; getChildAtPosition returns null for
   * them when off screen or out of range, and reorderItems then ignores that side.
   */
  public static void updateNeighborPositions(QueueListView list, int position) {
    list.prevPosition = position - 1;
    list.nextPosition = position + 1;
  }

  /**
   * Renders the view into a new ARGB_8888 bitmap, outlines it with a 15-pixel black stroke, and
   * records the view's rectangle in list coordinates as both originalBounds and swipeBounds, which
   * callers then move.
   */
  public final BitmapDrawable createDragDrawable(View v) {

    int top = v.getTop();
    int left = v.getLeft();

    Resources res = getResources();
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    v.draw(c);

    //Create a stroke
    Canvas canvas = new Canvas(b);
    int canvasWidth = b.getWidth();
    int canvasHeight = b.getHeight();
    Rect border = new Rect(0, 0, canvasWidth, canvasHeight);

    Paint borderPaint = new Paint();
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(15);
    borderPaint.setColor(Color.BLACK);
    canvas.drawBitmap(b, 0, 0, null);
    canvas.drawRect(border, borderPaint);

    BitmapDrawable drawable = new BitmapDrawable(res, b);

    int w = v.getWidth();
    int h = v.getHeight();
    int viewHeightHalf = h;
    int viewWidthHalf = w;

    originalBounds = new Rect(left, top, left + viewWidthHalf, top + viewHeightHalf);
    swipeBounds = new Rect(originalBounds);

    drawable.setBounds(swipeBounds);

    return drawable;
  }

  /**
   * Maps an adapter position to a child index; position 12 with first visible 10 gives child 2,
   * and null when the row is not on screen.
   */
  public View getChildAtPosition(int position) {
    int first = getFirstVisiblePosition();
    int index = position - first;
    return getChildAt(index);
  }

  public int getSwipePosition() {
    return swipePosition;
  }

  public void setSwipePosition(int position) {
    swipePosition = position;
  }

  public final void setNeighborPositions(int position) {
    this.prevPosition = position - 1;
    this.nextPosition = position + 1;
  }

  /**
   * Scrolls one step when the drag image touches an edge and the list can still scroll that way.
   * Repeated steps in one direction grow scrollStep by 0.3 until it reaches 250 / density, e.g.
   * from 60 toward 125 at density 2; turning around resets it. When neither edge applies,
   * autoScrolling becomes false, which stops the chain driven by the scroll listener.
   */
  public final void autoScroll() {
    int scrollOffset = computeVerticalScrollOffset();

    int swipeTop = this.swipeBounds.top;
    int swipeBottom = this.swipeBounds.top + this.swipeBounds.height();
    int viewHeight = getHeight();

    // Image top at or above 0 while the content is scrolled past its start.
    if (swipeTop <= 0 && scrollOffset > 0) { // need to scroll up

      if (this.scrollDirection != 0) {
        this.scrollStep = (int) (120 / this.density);
        this.scrollDirection = 0;
      } else {
        if (this.scrollStep < ((int) (250 / this.density))) {
          this.scrollStep += 0.3F;
        }
      }

      this.autoScrolling = true;
      this.smoothScrollBy(((int) -this.scrollStep), 0);
    } else if (swipeBottom >= viewHeight && scrollOffset + computeVerticalScrollExtent() < computeVerticalScrollRange()) { // need to scroll down

      if (this.scrollDirection != 1) {
        this.scrollStep = (int) (120 / this.density);
        this.scrollDirection = 1;
      } else {
        if (this.scrollStep < ((int) (250 / this.density))) {
          this.scrollStep += 0.3F;
        }
      }
      this.autoScrolling = true;
      this.smoothScrollBy(((int) this.scrollStep), 0);
    } else {
      this.autoScrolling = false;
    }
  }

  /**
   * Swaps the dragged entry with a neighbour once the image's top passes that neighbour's top.
   * bottomY is that top: originalBounds.top 200, scrollOffset 0 and deltaY 90 give 290, past a
   * next row at 280, so the entries swap downward.
   */
  public final void reorderItems() {

    int deltaY = touchY - downY;

    int bottomY = originalBounds.top + scrollOffset + deltaY;

    int neighborPosition;

    View prevView = getChildAtPosition(prevPosition);
    View selectedView = getChildAtPosition(selectedPosition);
    View nextView = getChildAtPosition(nextPosition);

    this.movingDown = nextView != null && bottomY > nextView.getTop();

    boolean movingUp = prevView != null && bottomY < prevView.getTop();

    // Between both neighbour tops nothing moves.
    if (!movingDown && !movingUp) {
      return;
    }

    if (movingDown) { // focus on next
      neighborPosition = nextPosition;
    } else { // focus on prev
      neighborPosition = prevPosition;
    }

    View swipingView = movingDown ? nextView : prevView;

    // When a view is missing, the neighbour positions are recomputed from the current selection
    // and the swap waits for a later call.
    if (swipingView == null || selectedView == null) {
      setNeighborPositions(this.selectedPosition);
      return;
    }

    // Positions come from the views rather than the stored fields, so the swap follows what the
    // rows currently show.
    Integer swipingIndex = this.getPositionForView(selectedView);
    Integer neighborIndex = this.getPositionForView(swipingView);

    QueueEntry selectedItem = this.items.get(swipingIndex);
    this.items.set(swipingIndex, this.items.get(neighborIndex));
    this.items.set(neighborIndex, selectedItem);
    // A checked neighbour keeps its check by following its entry to the dragged row's old
    // position.
    if (this.getCheckedItemPosition() == neighborIndex) {
      this.setItemChecked(swipingIndex, true);
    }

    ((QueueAdapter) getAdapter()).notifyDataSetChanged();

    // Resets the drag baseline; the consumed distance is added to scrollOffset in the pre-draw
    // step.
    downY = touchY;
    int switchY = swipingView.getTop();

    this.selectedPosition = neighborIndex;

    setNeighborPositions(neighborIndex);

    final int delta = deltaY;
    final int neighborTop = switchY;

    final ViewTreeObserver observer = getViewTreeObserver();
    // Runs once after the swapped data is laid out: the row at the dragged row's old position now
    // shows the neighbour's entry, so it is shifted back to the neighbour's old top and animated
    // to its new place over 150 ms.
    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Removed first so the listener fires for this layout pass only.
        observer.removeOnPreDrawListener(this);

        View anView = getChildAtPosition(swipingIndex);

        if (anView != null) {
          QueueListView.this.scrollOffset += delta;
          final int top = anView.getTop();

          anView.setTranslationY(neighborTop - top);
          ObjectAnimator queueSwipeAnimator = ObjectAnimator.ofFloat(anView, View.TRANSLATION_Y, 0);
          queueSwipeAnimator.setDuration(150);
          queueSwipeAnimator.start();
        }

        return true;
      }
    });
  }

  /**
   * Draws the list, then the drag image on top of it at its current bounds.
   */
  @Override
  public void dispatchDraw(Canvas canvas) {

    try {
      super.dispatchDraw(canvas);
    } catch (Exception e) {
    }

    if (this.dragDrawable != null) {
      this.dragDrawable.draw(canvas);
    }

  }

  /**
   * Records the down point, turns moves into a sideways swipe or a vertical drag, and ends the
   * gesture on up, active-pointer up or cancel. Moves that update a swipe or drag return false
   * before reaching ListView's handling.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    final int action = event.getAction() & MotionEvent.ACTION_MASK;
    int pointerIndex;
    switch (action) {

      case MotionEvent.ACTION_DOWN:
        this.downX = (int) event.getX();
        this.downY = (int) event.getY();
        this.activePointerId = event.getPointerId(0);
        break;

      case MotionEvent.ACTION_MOVE:

        if (this.activePointerId == -1) {
          break;
        }

        pointerIndex = event.findPointerIndex(this.activePointerId);

        if (pointerIndex == -1) {
          break;
        }

        this.touchY = ((int) event.getY(pointerIndex)) + 100;
        int touchX = (int) event.getX(pointerIndex);
        // downX minus current x, so a negative value means the finger moved right.
        int horizontalDelta = this.downX - touchX;
        int verticalDelta = this.touchY - this.downY;
        int listPosition;
        View swipedView;

        // A swipe starts only outside a drag, after more than 300 pixels sideways while staying
        // under 300 pixels vertically; the list is disabled for it.
        if (this.touchState < 3 && Math.abs(horizontalDelta) > 300 && Math.abs(verticalDelta) < 300) {
          if (!this.animating) {
            this.setEnabled(false);

            if (horizontalDelta < 0) { // swipe right

              // The first swipe move snapshots the row under the down point and hides the real
              // row; later moves reuse that snapshot.
              if (this.swipeBounds == null) {
                listPosition = pointToPosition(this.downX, this.downY);
                if (listPosition == -1) {
                  this.setEnabled(true);
                  return false;
                }
                swipedView = getChildAt(listPosition - getFirstVisiblePosition());
                this.selectedPosition = listPosition;
                this.clearFocus();
                this.dragDrawable = createDragDrawable(swipedView);
                swipedView.setVisibility(View.INVISIBLE);
              }

              if (this.dragDrawable == null) {
                this.setEnabled(true);
                this.swipeBounds = null;
                return false;
              }

              // The image follows the finger horizontally at its original top.
              this.swipeBounds.offsetTo(this.originalBounds.left - horizontalDelta, this.originalBounds.top);
              this.dragDrawable.setBounds(this.swipeBounds);

              invalidate();
              // Past 40% of the row width the swipe completes; a 1000-pixel row needs
              // horizontalDelta below -400. The device vibrates 5 ms and the image is animated a
              // full width right, with QueueRemoveAnimator handling the end.
              if (horizontalDelta < -this.originalBounds.width() / 2.5) {
                ((Vibrator) ((PlayerCallback) this.swipeListener).owner.services.vibrator).vibrate(5);
                this.animating = true;
                View selectedView = getChildAtPosition(this.selectedPosition);
                this.swiping = false;
                // Clearing the pointer id makes later moves of this gesture stop at the first
                // check.
                this.activePointerId = -1;
                this.swipeBounds.offsetTo(this.originalBounds.left + this.originalBounds.width(), selectedView.getTop());
                ObjectAnimator animator = ObjectAnimator.ofObject(this.dragDrawable, "bounds", RECT_EVALUATOR, this.swipeBounds);
                animator.addUpdateListener(new QueueAnimationUpdater(this, 1));
                animator.addListener(new QueueRemoveAnimator(this));
                animator.start();
              }
              // Below the threshold the state stays a swipe, so ACTION_UP snaps the image back
              // through settleSwipe.
              this.touchState = 2;
              return false;
            } else if (horizontalDelta > 0) { // swipe left

              if (this.swipeBounds == null) {
                listPosition = pointToPosition(this.downX, this.downY);
                if (listPosition == -1) {
                  this.setEnabled(true);
                  return false;
                }
                swipedView = getChildAt(listPosition - getFirstVisiblePosition());
                this.selectedPosition = listPosition;
                this.clearFocus();
                this.dragDrawable = createDragDrawable(swipedView);
                swipedView.setVisibility(View.INVISIBLE);
              }

              if (this.dragDrawable == null) {
                this.setEnabled(true);
                this.swipeBounds = null;
                return false;
              }

              this.swipeBounds.offsetTo(this.originalBounds.left - horizontalDelta, this.originalBounds.top);
              this.dragDrawable.setBounds(this.swipeBounds);

              invalidate();
              // Mirror of the right swipe: past 40% of the width the image leaves a full width to
              // the left.
              if (horizontalDelta > this.originalBounds.width() / 2.5) {
                ((Vibrator) ((PlayerCallback) this.swipeListener).owner.services.vibrator).vibrate(5);
                this.animating = true;
                View selectedView = getChildAtPosition(this.selectedPosition);
                this.swiping = false;
                this.activePointerId = -1;
                this.swipeBounds.offsetTo(this.originalBounds.left - this.originalBounds.width(), selectedView.getTop());
                ObjectAnimator animator = ObjectAnimator.ofObject(this.dragDrawable, "bounds", RECT_EVALUATOR, this.swipeBounds);
                animator.addUpdateListener(new QueueAnimationUpdater(this, 2));
                animator.addListener(new QueueRemoveAnimator(this));
                animator.start();
              }
              this.touchState = 2;
              return false;
            }
          }
        }

        // During a drag the image keeps its original left and follows the vertical distance plus
        // scrollOffset; then the reorder check runs and autoScroll is retried from a cleared flag.
        if (this.swiping) {

          this.swipeBounds.offsetTo(this.originalBounds.left, this.originalBounds.top + verticalDelta + this.scrollOffset);
          this.dragDrawable.setBounds(this.swipeBounds);

          invalidate();
          this.reorderItems();
          this.autoScrolling = false;
          this.autoScroll();
          return false;
        }

        break;

      case MotionEvent.ACTION_UP:
        this.settleSwipe();
        break;

      case MotionEvent.ACTION_POINTER_UP:
        // Extract the index of the pointer that left the touch sensor
        final int pointerMask = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Only lifting the tracked pointer ends the gesture.
        if (pointerMask != -1) {
          if (event.getPointerId(pointerMask) == this.activePointerId) {
            settleSwipe();
          }
        }
        break;

      case MotionEvent.ACTION_CANCEL:

        // A cancelled gesture drops the drag at once without the settle animation.
        this.cancelSwipe();
        break;
    }

    return super.onTouchEvent(event);
  }

  /**
   * Undoes a drag or swipe immediately: shows the hidden row again, unmarks the entry, drops the
   * snapshot and re-enables the list. The touch and scroll flags are reset in every case, even
   * with no gesture active.
   */
  public final void cancelSwipe() {

    if (this.swiping || this.touchState == 2) {
      View selectedView = getChildAtPosition(this.selectedPosition);
      if (selectedView != null) {
        selectedView.setVisibility(View.VISIBLE);
      }
      this.prevPosition = -1;
      this.selectedPosition = -1;
      this.nextPosition = -1;
      if (this.swipedItem != null) {
        this.swipedItem.marked = false;
      }
      this.dragDrawable = null;
      this.swipeBounds = null;
      this.setEnabled(true);
      invalidate();
    }

    this.touchState = 0;

    this.swiping = false;
    this.autoScrolling = false;
    this.activePointerId = -1;
  }

  /**
   * Finishes a drag or snapped-back swipe by animating the image to the row's current top at its
   * original left, then clears all gesture state when the animation ends. It returns at once while
   * another animation runs, and hands off to cancelSwipe when there was no gesture or the row is
   * off screen.
   */
  public final void settleSwipe() {

    if (this.animating) { // transition is in progress
      return;
    }
    if (this.swiping || this.pendingScroll || this.touchState == 2 || this.touchState == 1) {
      final View selectedView = getChildAtPosition(this.selectedPosition);

      if (selectedView == null) {
        this.cancelSwipe();
        return;
      }

      this.swiping = false;
      this.pendingScroll = false;
      this.autoScrolling = false;
      this.activePointerId = -1;

      // While the list still scrolls, the finish is deferred; the scroll listener calls this
      // method again on idle because pendingScroll is set.
      if (this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        this.pendingScroll = true;
        return;
      }

      this.animating = true;
      this.swipeBounds.offsetTo(this.originalBounds.left, selectedView.getTop());

      ObjectAnimator animator = ObjectAnimator.ofObject(this.dragDrawable, "bounds", RECT_EVALUATOR, this.swipeBounds);
      animator.addUpdateListener(new QueueAnimationUpdater(this, 0));

      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {

          // The entry is unmarked only while it is still in the queue.
          if (QueueListView.this.items.indexOf(QueueListView.this.swipedItem) > -1) {
            QueueListView.this.swipedItem.marked = false;
          }
          QueueListView.this.dragDrawable = null;
          QueueListView.this.setEnabled(true);
          // A dragged row that was checked is rechecked at its final position; otherwise the
          // current check is reapplied.
          if (QueueListView.this.wasChecked)
            QueueListView.this.setItemChecked(QueueListView.this.selectedPosition, true); //Set last swiped position to checked
          else
            QueueListView.this.setItemChecked(QueueListView.this.getCheckedItemPosition(), true);
          QueueListView.this.wasChecked = false;
          ((QueueAdapter) QueueListView.this.getAdapter()).notifyDataSetChanged();

          ((PlayerCallback) QueueListView.this.swipeListener).onQueueChanged();
          QueueListView.this.prevPosition = -1;
          QueueListView.this.selectedPosition = -1;
          QueueListView.this.nextPosition = -1;
          QueueListView.this.swipeBounds = null;
          // Resets step and direction so the next drag auto-scrolls from the base speed.
          QueueListView.this.scrollStep = (int) (120 / QueueListView.this.density);
          QueueListView.this.scrollDirection = -1;
          QueueListView.this.touchState = 0;
          QueueListView.this.invalidate();
          QueueListView.this.animating = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {

          QueueListView.this.setEnabled(false);
        }

      });

      animator.start();
    } else {
      this.cancelSwipe();
    }
  }

}
