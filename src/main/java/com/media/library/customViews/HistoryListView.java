/*
 * A ListView whose rows can be dragged sideways: once a touch moves more than 300 pixels
 * horizontally, the row under the down point is copied into a bordered bitmap drawable, the real
 * row is hidden, and dispatchDraw paints the copy on top at the finger's offset. Dragging right
 * past its threshold animates the copy back through finishSwipe and reports onSwipeRight. Dragging
 * left past its threshold reports onSwipeLeft and animates the copy off the left edge, with
 * HistoryRemoveAnimator listening to that animation. swipeState, swipeItem, the two bounds
 * rectangles, swipeDrawable and isAnimating are shared by the touch handler, the animators and
 * resetSwipe, which returns them to idle.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.media.library.models.HistoryItem;

import app.playlist.HistoryAdapter;

import ui.animation.HistoryRemoveAnimator;

import ui.animation.ViewAnimationUpdater;

import java.util.ArrayList;

import listeners.SwipeCallback;

public class HistoryListView extends ListView {

	/**
	 * Read when the return animation ends: true checks the swiped row, false re-checks whatever
	 * row is already checked.
	 */
	public boolean checkOnRelease = false;
	/**
	 * Where the copy is drawn now, in list coordinates, while originalBounds is where the row sat
	 * when copied; null means no copy exists, which tells the move handler to take a new snapshot.
	 */
	public Rect movingBounds;
	public Rect originalBounds;
	/**
	 * Pointer Y plus 100, so the vertical test allows a drift of -399 to 199 pixels from downY
	 * rather than a symmetric band.
	 */
	public int touchY = -1;
	public int downY = -1;
	public int downX = -1;
	/**
	 * Adapter position of the row being dragged, or -1 when none.
	 */
	public int swipeItem = -1;
	/**
	 * Set by a long press, by the start of a rightward drag and by setSwipePosition.
	 */
	public int swipePosition;
	public ArrayList<HistoryItem> items;
	public BitmapDrawable swipeDrawable;
	public SwipeCallback swipeCallback;
	/**
	 * 0 is idle, 1 a rightward drag and 2 a leftward drag; moves are ignored at 3 or above.
	 */
	public int swipeState = 0;
	public boolean isAnimating = false;
	
	/**
	 * Id of the pointer being followed; -1 makes moves be ignored, and it is cleared as soon as a
	 * return or removal animation starts.
	 */
	public int activePointerId = -1;

    public static final TypeEvaluator<Rect> rectEvaluator = new TypeEvaluator<Rect>() {
        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            // Each edge is linearly interpolated, e.g. left 0 to -1080 at fraction 0.5 gives -540;
            // the int cast truncates toward zero.
            return new Rect(interpolate(startValue.left, endValue.left, fraction),
                    interpolate(startValue.top, endValue.top, fraction), interpolate(
                            startValue.right, endValue.right, fraction), interpolate(
                            startValue.bottom, endValue.bottom, fraction));
        }

        public int interpolate(int start, int end, float fraction) {
            return (int)(start + fraction * (end - start));
        }
    };
    
	public HistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);

       this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only records the row; returning false leaves the long press unhandled by this
				// listener.
				swipePosition = position;
				return false;
			}
		});
	}
	
	public final BitmapDrawable createSnapshot(View v){
		int top = v.getTop();
		int left = v.getLeft();
		Resources res = getResources(); 
		// The row is drawn into a bitmap of its own size, then a 15 pixel black stroke is drawn
		// round its edge; the stroke is centred on the border so about half of it shows.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        Canvas canvas2 = new Canvas(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Rect rect = new Rect(0, 0, w, h);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);
        paint.setColor(Color.BLACK);
        canvas2.drawBitmap(bitmap, 0, 0, null);
        canvas2.drawRect(rect, paint);
		
		BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
		
		int right = left + v.getWidth();
		int bottom = top + v.getHeight();
		// The row's position within the list becomes both the rest position and the starting
		// moving position; movingBounds is a separate Rect so offsetting it leaves originalBounds
		// unchanged.
		originalBounds = new Rect(left, top, right, bottom);
		movingBounds = new Rect(originalBounds);
		drawable.setBounds(movingBounds);
				
		return drawable;
	}
	
	public View getVisibleChild(int index){
		int firstPos = this.getFirstVisiblePosition();
		// Converts an adapter position to a child index; a row scrolled off screen gives null.
		return this.getChildAt(index - firstPos);
	}
	
	public final void resetSwipe(){
		// Full cleanup happens only when no animation runs; during the removal animation a state 2
		// reset just drops the copy and row index while the animation keeps running.
		if ((swipeState == 1 || swipeState == 2) && !isAnimating){
			View v = getVisibleChild(swipeItem);
			if (v != null){
				v.setVisibility(View.VISIBLE);
			}
			swipeDrawable = null;
			movingBounds = null;
			swipeItem = -1;
			setEnabled(true);
			invalidate();
		} else if (swipeState == 2){
			swipeDrawable = null;
			swipeItem = -1;
			invalidate();
		}
		// State and pointer are cleared in every case, so the next ACTION_DOWN starts fresh.
		swipeState = 0;
		activePointerId = -1;
	}
	
	public final void finishSwipe(){
		if (isAnimating){
			return;
		}
		if (swipeState == 1 || swipeState == 2){
			final View v = getVisibleChild(swipeItem);
			if (v == null){
				resetSwipe();
				return;
			}
			
			activePointerId = -1;
			isAnimating = true;
			// The copy returns to its original left but to the row's current top, which can differ
			// if the list moved since the snapshot.
			movingBounds.offsetTo(originalBounds.left, v.getTop());
			// Given one value, ObjectAnimator reads the start from getBounds and calls setBounds
			// each frame through rectEvaluator.
			ObjectAnimator anim = ObjectAnimator.ofObject(swipeDrawable, "bounds", rectEvaluator, movingBounds);
			anim.addUpdateListener(new ViewAnimationUpdater(this, 0));
			anim.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					// Touch is disabled for the whole animation so a new drag cannot start on top
					// of it.
					HistoryListView.this.setEnabled(false);
				}

				@Override
				public void onAnimationEnd(Animator animation){
					swipeDrawable = null;
					HistoryListView.this.setEnabled(true);
                    if (checkOnRelease){
                    	HistoryListView.this.setItemChecked(swipeItem, true);
                    } else {
                    	HistoryListView.this.setItemChecked(HistoryListView.this.getCheckedItemPosition(), true);
                    }
					checkOnRelease = false;
					// The hidden row is shown again only now, once the copy has landed over it.
					v.setVisibility(View.VISIBLE);
					HistoryAdapter adapter = (HistoryAdapter) HistoryListView.this.getAdapter();
					adapter.notifyDataSetChanged();
	
					swipeItem = -1;
					movingBounds = null;
					swipeState = 0;
					invalidate();
					// isAnimating is cleared last so finishSwipe and resetSwipe stay blocked until
					// every other field is reset.
					isAnimating = false;
				}
			});
			anim.start();
		} else {
			resetSwipe();
		}
	}
    
    @Override
    public void dispatchDraw(Canvas canvas){
        // Children are drawn first and the copy last, so the dragged row sits above the list; an
        // exception from child drawing does not stop the copy from being drawn.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception ex){
            // ignored
        }
        if (swipeDrawable != null){
            swipeDrawable.draw(canvas);
        }        
    }
    
    public int getSwipePosition(){
    	return this.swipePosition;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		final int action = event.getAction();
		// Masking drops the pointer index bits so secondary-pointer actions match their base case.
		switch (action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN: {
			downX = (int) event.getX();
			downY = (int) event.getY();
			activePointerId = event.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (activePointerId == -1){
				break;
			}
			int pointerIndex = event.findPointerIndex(activePointerId);
			if (pointerIndex == -1){
				break;
			}
			touchY = (int) event.getY(pointerIndex) + 100;
			int x = (int) event.getX(pointerIndex);
			
			int stuff = downX - x; //horizontal difference between where the swipe started and current position
			int stuff2 = touchY - downY; //vertical difference between where the swipe started and current position
			
			// A drag begins only after more than 300 pixels of horizontal travel: down at x 800
			// and now at 450 gives stuff 350, a leftward drag, while x 1150 gives -350, a
			// rightward one.
			if (swipeState >= 3 || Math.abs(stuff) <= 300 || Math.abs(stuff2) >= 300 || isAnimating){
				break;
			}
			this.setEnabled(false);// disable scrolling
			if (stuff < 0){
                if (movingBounds == null){
                    // The snapshot is of the row under the original down point, not under the
                    // current pointer.
                    swipePosition = pointToPosition(downX, downY);
                    if (swipePosition == -1){
                        this.setEnabled(true);
                        return false;
                    }
                    View v = this.getChildAt(swipePosition - getFirstVisiblePosition());
                	swipeItem = swipePosition;
                	this.clearFocus();
                	swipeDrawable = createSnapshot(v);
                	v.setVisibility(View.INVISIBLE);
                }
                if (swipeDrawable == null){
                	this.setEnabled(true);
                	movingBounds = null;
                	return false;
                }
                // Subtracting stuff moves the copy with the finger: stuff -400 places it 400
                // pixels right of its rest left.
                movingBounds.offsetTo(originalBounds.left - stuff, originalBounds.top);
                swipeDrawable.setBounds(movingBounds);
                this.invalidate();
                // The right threshold is width/1.7, e.g. a 1080 pixel row must travel past about
                // 635 pixels.
                if (stuff < (-originalBounds.width()/1.7)){
                	finishSwipe();
                	swipeCallback.onSwipeRight();
                }
                swipeState = 1;
                // Returning false keeps this move from reaching ListView's own handling.
                return false;
			} else if (stuff > 0){
                if (movingBounds == null){
                    int position = pointToPosition(downX, downY);
                    if (position == -1){
                        this.setEnabled(true);
                        return false;
                    }
                    View v = this.getChildAt(position - getFirstVisiblePosition());
                	swipeItem = position;
                	this.clearFocus();
                	swipeDrawable = createSnapshot(v);
                	v.setVisibility(View.INVISIBLE);
                }
                if (swipeDrawable == null){
                	this.setEnabled(true);
                	movingBounds = null;
                	return false;
                }
                movingBounds.offsetTo(originalBounds.left - stuff, originalBounds.top);
                swipeDrawable.setBounds(movingBounds);
                this.invalidate();
                // The left threshold is smaller, width/2.5, e.g. 432 pixels for a 1080 pixel row.
                if (stuff > originalBounds.width()/2.5 ){
                	swipeCallback.onSwipeLeft();
                	isAnimating = true;
    				final View v = this.getVisibleChild(swipeItem);

                	activePointerId = -1;
    				// The target is one full width left of the rest position, so the copy ends
    				// fully off screen.
    				movingBounds.offsetTo(originalBounds.left - originalBounds.width(), v.getTop());
    				ObjectAnimator anim = ObjectAnimator.ofObject(swipeDrawable, "bounds", rectEvaluator, movingBounds);
    				anim.addUpdateListener(new ViewAnimationUpdater(this, 1));
    				anim.addListener(new HistoryRemoveAnimator(this, v));
    				anim.start();
                	
                }
                swipeState = 2;
                return false;
			}
			
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			// The lifting pointer's index is packed in the action bits; only lifting the followed
			// pointer ends the drag.
			final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (pointerIndex != -1 && event.getPointerId(pointerIndex) == activePointerId){
				finishSwipe();
			}
			break;
		case MotionEvent.ACTION_UP:
			finishSwipe();
			break;
		case MotionEvent.ACTION_CANCEL:
			resetSwipe();
			break;
		}
		// Events that did not return early, including ACTION_DOWN and releases, still go to
		// ListView for scrolling and clicks.
		return super.onTouchEvent(event);
	}

	public void setSwipePosition(int position){
		this.swipePosition = position;
	}
}
