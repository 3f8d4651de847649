/*
 * A left-swipe list row built on ViewDragHelper: the front child is dragged left over the back
 * child, by at most the back child's measured width, and settles open or closed on release.
 * onLayout derives that range and places both children from the current status. Every front
 * movement goes through updateStatus, which keeps the CLOSED/OPEN/DRAGGING state and fires the
 * listener's transitions. open() and close() animate through smoothSlideViewTo and are carried on
 * frame by frame in computeScroll. onTouchEvent keeps sideways drags from the scrolling parent and
 * turns a short tap into either closing the row or a click.
 */
package com.obvivan.salehelper.widgets;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.obvivan.salehelper.bean.HomeData;
import com.obvivan.salehelper.listener.MoveClickInteface;
import com.obvivan.salehelper.listener.SwipeOnClickListner;

/**
 * A list row that slides open to the left. The first child is the back (its buttons, laid out at
 * the right edge: give it wrap_content width), the second the front (the row's content). A tap on
 * the front of a closed row is a click: setMoveClick gets the row's position and data,
 * setSwipeOnClickListner a plain call.
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * Fired from updateStatus as the front view moves, including the animated frames of open() and
	 * close().
	 */
	public interface OnSwipeLayoutListener {
		void onStartOpen(SwipeLayout mSwipeLayout);

		void onStartClose(SwipeLayout mSwipeLayout);

		void onOpen(SwipeLayout mSwipeLayout);

		void onDraging(SwipeLayout mSwipeLayout);

		void onClose(SwipeLayout mSwipeLayout);
	}

	/**
	 * DRAGGING covers every front position strictly between -range and 0.
	 */
	private static final int CLOSED = 0, OPEN = 1, DRAGGING = 2;

	private final ViewDragHelper dragHelper;
	/**
	 * Largest movement, in pixels, between down and up for which the gesture still counts as a
	 * tap.
	 */
	private final int touchSlop;
	private View backView, frontView;
	/**
	 * Width of the back view, refreshed on each layout; it is 0 before the first layout, so the
	 * front cannot move until then.
	 */
	private int range;
	private int status = CLOSED;
	/**
	 * Where the current gesture went down; used for the direction test on move and the tap test on
	 * up.
	 */
	private float downX, downY;

	/**
	 * Handed unchanged, together with mData, to moveClick when a closed row is tapped.
	 */
	private int itemPosition;
	private HomeData mData;
	private MoveClickInteface moveClick;
	private SwipeOnClickListner swipeOnClickListner;
	private OnSwipeLayoutListener swipeLayoutListener;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the front is ever dragged; the back stays still and is uncovered as the
				// front moves away.
				return child == frontView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Keeps the front between -range and 0: with range 160, a left of -200 becomes
				// -160 and a left of 30 becomes 0.
				return Math.max(-range, Math.min(0, left));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				// Runs for user drags and for settle frames alike, so status and listener events
				// follow the animation too.
				updateStatus(left);
				invalidate();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A leftward fling always opens and a rightward one always closes. With no
				// velocity the half point decides: with range 160, left -90 is below -80 and
				// opens, while left -70 closes.
				if (xvel < 0 || (xvel == 0 && frontView.getLeft() < -range / 2)) {
					open();
				} else {
					close();
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If a child is missing, getChildAt returns null and onLayout stops early, leaving range
		// unchanged.
		backView = getChildAt(0);
		frontView = getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// FrameLayout places the children first; both are then placed again below.
		super.onLayout(changed, left, top, right, bottom);
		if (backView == null || frontView == null) {
			return;
		}
		range = backView.getMeasuredWidth();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// An open row stays open across relayouts; in every other state, DRAGGING included, the
		// front is put back at 0.
		int frontLeft = status == OPEN ? -range : 0;
		frontView.layout(frontLeft, 0, frontLeft + width, height);
		// The back is pinned to the right edge with its own width, so it exactly fills the gap an
		// open front leaves.
		backView.layout(width - range, 0, width, height);
	}

	private void updateStatus(int left) {
		int old = status;
		// Left 0 is tested first, so while range is still 0 a position of 0 reads as CLOSED, not
		// OPEN.
		status = left == 0 ? CLOSED : left == -range ? OPEN : DRAGGING;
		if (swipeLayoutListener == null) {
			return;
		}
		// onStartOpen and onStartClose fire only on the first moving step after rest; onDraging
		// fires on every moving step.
		if (status == DRAGGING) {
			if (old == CLOSED) {
				swipeLayoutListener.onStartOpen(this);
			} else if (old == OPEN) {
				swipeLayoutListener.onStartClose(this);
			}
			swipeLayoutListener.onDraging(this);
		} else if (status != old) {
			if (status == OPEN) {
				swipeLayoutListener.onOpen(this);
			} else {
				swipeLayoutListener.onClose(this);
			}
		}
	}

	public void open() {
		// smoothSlideViewTo returns true only when the front must move; the invalidation then
		// drives computeScroll, which continues the slide.
		if (frontView != null && dragHelper.smoothSlideViewTo(frontView, -range, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public void close() {
		if (frontView != null && dragHelper.smoothSlideViewTo(frontView, 0, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void computeScroll() {
		// Moves the front one step; while it reports more to do, another frame is requested, so
		// the slide runs to the end.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The helper takes the gesture from the children once it sees a drag of the front.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Compares total displacement since down, so a mostly sideways move claims the gesture
			// from the parent.
			if (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
				// a sideways drag belongs to this row, not to the scrolling parent
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// The helper gets every event after the down point is stored, so dragging and the tap test
		// read the same gesture.
		dragHelper.processTouchEvent(event);
		// A tap ends within touchSlop of the down point on both axes: with a slop of 16, a move of
		// 10 by 3 pixels is a tap.
		if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
			// Tapping an open or moving row only closes it; clicks fire only for a closed row.
			if (status != CLOSED) {
				close();
			} else {
				if (moveClick != null) {
					moveClick.onClick(itemPosition, mData);
				}
				if (swipeOnClickListner != null) {
					swipeOnClickListner.onClick();
				}
			}
		}
		// Claiming every event, the down included, is what makes the later move and up events
		// reach this view.
		return true;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public void setmData(HomeData mData) {
		this.mData = mData;
	}

	public void setMoveClick(MoveClickInteface moveClick) {
		this.moveClick = moveClick;
	}

	public void setSwipeOnClickListner(SwipeOnClickListner listener) {
		this.swipeOnClickListner = listener;
	}

	public void setSwipeLayoutListener(OnSwipeLayoutListener listener) {
		this.swipeLayoutListener = listener;
	}
}
