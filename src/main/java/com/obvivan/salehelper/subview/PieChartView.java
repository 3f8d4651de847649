/*
 * Draws a ring-shaped pie chart whose slice sizes follow each item's count, and lets the user spin
 * it by dragging inside the ring. setItems turns counts into start and sweep angles, and onDraw
 * draws every arc offset by the shared rotation mSkewAngle. When a drag ends, calculateCurrent
 * finds the slice under the last touch point and starts RotateAnimation, which eases mSkewAngle
 * toward newSkewAngle. When the animation ends, the chosen slice is drawn popped out and the
 * select listener gets its index and percentage.
 */
package com.obvivan.salehelper.subview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvivan.salehelper.manage.R;

import java.util.ArrayList;

public class PieChartView extends View {

	private Item[] mItems;

	private Paint mPaint;

	private RectF mRect = null;
	private RectF mMoveRect;

	private PointF mCenterPoint;
	private float mOuterRadius;
	private float mInnerRadius;

	public interface IPieCharItem {
		public float getCount();
	}

	private int mBarWidth = dip2px(80);
	private int mMoveWidth = dip2px(10);
	private int mPaddingWidth = dip2px(20);

	private static final long duration = 500;
	private boolean running = true;

	private float mSkewAngle = 0;
	private float newSkewAngle = 0;
	private int[] colors = { Color.RED, Color.CYAN, Color.BLUE, Color.GREEN, Color.YELLOW, Color.DKGRAY };

	private int mCurrentItem = 0;

	private static class Item {
		public IPieCharItem item;
		/**
		 * Angles are degrees clockwise from the positive x axis, as Canvas.drawArc expects;
		 * startAngle is the sum of all earlier sweeps.
		 */
		public float startAngle = 0;
		public float totalAngle = 0;

		public Item(IPieCharItem item) {
			this.item = item;
		}
	}

	public interface OnSelectListener {
		public void onSelect(int position, float precent);
	}

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		colors[0] = this.getResources().getColor(R.color.general);
		colors[1] = this.getResources().getColor(R.color.senior);
		colors[2] = this.getResources().getColor(R.color.sure);
		colors[3] = this.getResources().getColor(R.color.from);
		colors[4] = this.getResources().getColor(R.color.sign);
		colors[5] = this.getResources().getColor(R.color.no_avail);

		mPaint = new Paint();
		// init runs after every field initializer, so mListener already exists here; this replaces
		// the animation created at its declaration.
		animation = new RotateAnimation();
		animation.setDuration(duration);
		animation.setAnimationListener(mListener);
	}

	public void setItems(IPieCharItem[] items) {
		initData(items);
	}

	public void setItems(ArrayList<IPieCharItem> items) {
		if (items != null) {
			initData(items.toArray(new IPieCharItem[items.size()]));
		}
	}

	private OnSelectListener mSelectListener;

	public void setOnSelectListener(OnSelectListener listener) {
		mSelectListener = listener;
	}

	private RotateAnimation animation = new RotateAnimation();
	private Animation.AnimationListener mListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			running = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			running = false;
			invalidate();
			if (mSelectListener != null) {
				// Percentage is truncated to two decimals: a 100-degree slice gives 100/360*10000
				// = 2777.7, cast to 2777, then 27.77.
				mSelectListener.onSelect(mCurrentItem, (int) (mItems[mCurrentItem].totalAngle / 360.0f * 10000) / 100.0f);
			}
		}

	};

	private void initData(IPieCharItem[] items) {
		if (items != null) {
			// Clearing mRect makes the next onDraw recompute the geometry.
			mLastAngle = 0;
			mSkewAngle = 0;
			newSkewAngle = 0;
			mRect = null;
			float total = 0;
			for (IPieCharItem item : items) {
				total += item.getCount();
			}
			// A zero total would divide by zero below, so the chart is cleared instead.
			if (total == 0) {
				mItems = null;
				postInvalidate();
				return;
			}

			mItems = new Item[items.length];
			for (int i = 0; i < mItems.length; i++) {
				mItems[i] = new Item(items[i]);
				if (i == 0) {
					mItems[0].startAngle = 0;
					mItems[i].totalAngle = mItems[i].item.getCount() / total * 360.0f;
				} else {
					// Example: counts 1 and 3 give sweeps 90 and 270, with the second slice
					// starting at 90.
					mItems[i].startAngle = mItems[i - 1].totalAngle + mItems[i - 1].startAngle;
					mItems[i].totalAngle = mItems[i].item.getCount() / total * 360.0f;
				}
			}
			// Before the first draw mCenterPoint is null, so calculateAngle returns 0 for the
			// lookup.
			calculateCurrent();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Geometry is computed once; the oval is inset by half the bar width because the stroke is
		// centered on the arc path, and both bounds use getWidth, so the chart is a square sized
		// by width.
		if (mRect == null) {
			mRect = new RectF();
			mRect.left = mPaddingWidth + mBarWidth / 2;
			mRect.top = mPaddingWidth + mBarWidth / 2;
			mRect.right = getWidth() - mPaddingWidth - mBarWidth / 2;
			mRect.bottom = getWidth() - mPaddingWidth - mBarWidth / 2;

			// Same oval shifted down by mMoveWidth, used to pop out the selected slice.
			mMoveRect = new RectF(mRect);
			mMoveRect.top = mMoveRect.top + mMoveWidth;
			mMoveRect.bottom = mMoveRect.bottom + mMoveWidth;

			if (mCenterPoint == null) {
				mCenterPoint = new PointF();
			}
			mCenterPoint.x = (mRect.right + mRect.left) / 2;
			mCenterPoint.y = (mRect.bottom + mRect.top) / 2;

			mInnerRadius = (mRect.right - mRect.left - mBarWidth) / 2;
			mOuterRadius = (mRect.right - mRect.left + mBarWidth) / 2;

			// Puts the pointer just below the center inside the ring, near 90 degrees, so the next
			// selection picks the slice at the bottom.
			mLastX = mCenterPoint.x + 1;
			mLastY = mCenterPoint.y + mInnerRadius + 5;

		}

		if (mItems != null) {
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(mBarWidth);
			mPaint.setStyle(Style.STROKE);

			for (int i = 0; i < mItems.length; i++) {
				mPaint.setColor(colors[i]);
				// The pop-out is drawn only when idle and for slices under a half circle.
				if (mCurrentItem == i && !running && mItems[i].totalAngle < 180) {
					canvas.drawArc(mMoveRect, mItems[i].startAngle + mSkewAngle, mItems[i].totalAngle + 0.1f, false, mPaint);
				} else {
					canvas.drawArc(mRect, mItems[i].startAngle + mSkewAngle, mItems[i].totalAngle, false, mPaint);
				}

			}

			if (mRect != null) {
				mPaint.setStyle(Style.FILL);
				mPaint.setColor(0x20000000);
				// A translucent disc reaching 1.5 mMoveWidth past the inner edge, then a white
				// disc reaching mMoveWidth past it, leaves a thin shadow band inside the ring.
				canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mInnerRadius + mMoveWidth * 1.5f + 1, mPaint);

				mPaint.setColor(Color.WHITE);
				mPaint.setStyle(Style.FILL);
				canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mInnerRadius + mMoveWidth + 1, mPaint);
			}
		}

	}

	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 80dp at density 2.0 gives 160.5, truncated to 160.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isTouch(event.getX(), event.getY())) {
				clearAnimation();
				mLastX = event.getX();
				mLastY = event.getY();
				mLastAngle = calculateAngle(mLastX, mLastY);
				running = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTouch(event.getX(), event.getY())) {
				clearAnimation();
				// Removing the previous touch angle and adding the new one turns the chart by the
				// finger's angular movement; % keeps it within -360..360.
				mSkewAngle -= mLastAngle;
				mLastX = event.getX();
				mLastY = event.getY();
				mLastAngle = calculateAngle(mLastX, mLastY);
				mSkewAngle += mLastAngle;
				mSkewAngle = mSkewAngle % 360;
				invalidate();
				return true;
			}
			break;
		// Any other action, such as lift or cancel, snaps to the slice under the last touch point.
		default:
			calculateCurrent();
			break;
		}
		return super.onTouchEvent(event);
	}

	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastAngle = 0;

	/**
	 * Accepts only points strictly between the inner and outer radius, using the center set by the
	 * first onDraw.
	 */
	private boolean isTouch(float x, float y) {

		float distance = (float) Math.sqrt((x - mCenterPoint.x) * (x - mCenterPoint.x) + (y - mCenterPoint.y)
				* (y - mCenterPoint.y));
		if (distance > mInnerRadius && distance < mOuterRadius) {
			return true;
		}

		return false;
	}

	private void calculateCurrent() {

		float angle = calculateAngle(mLastX, mLastY);
		if (mItems != null) {
			for (int i = 0; i < mItems.length; i++) {
				// Adding 360 before % keeps start in 0..360 because mSkewAngle stays above -360.
				float start = (mItems[i].startAngle + mSkewAngle + 360) % 360;
				float end = (mItems[i].totalAngle + start) % 360;
				// Rotate so that the middle of the selected slice ends up at 90 degrees (bottom).
				if (start > end && (angle > start || angle < end)) {
					mCurrentItem = i;
					// Example: start 0 and sweep 90 give 450-45 = 405, then 45, so the slice spans
					// 45..135.
					newSkewAngle = 450 - mItems[i].startAngle - mItems[i].totalAngle / 2;
					newSkewAngle = newSkewAngle % 360;
					// temp 0 makes applyTransformation capture the current angle on its first
					// frame.
					animation.temp = 0;
					startAnimation(animation);
					break;
				} else if (start < angle && end > angle) {
					mCurrentItem = i;
					newSkewAngle = 450 - mItems[i].startAngle - mItems[i].totalAngle / 2;
					newSkewAngle = newSkewAngle % 360;
					animation.temp = 0;
					startAnimation(animation);
					break;
				}
			}
			postInvalidate();
		}
	}

	/**
	 * Result is in 0..360 in screen coordinates, where y grows downward.
	 */
	private float calculateAngle(float x, float y) {
		float ret = 0;
		if (mCenterPoint != null) {
			float xx = x - mCenterPoint.x;
			float yy = y - mCenterPoint.y;
			if (xx == 0) {
				ret = yy > 0 ? 90 : 270;
			} else {
				ret = (float) Math.toDegrees(Math.atan(yy / xx));
				// atan only covers -90..90, so points left of center get 180 added, e.g. offset
				// (-1,-1) gives 45+180 = 225, upper left.
				if (xx < 0) {
					ret += 180;
				} else {
					ret = (ret + 360) % 360;
				}
			}
		}
		return ret;
	}

	private class RotateAnimation extends Animation {

		public float temp = 0;

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			if (temp == 0 && interpolatedTime == 0) {
				temp = mSkewAngle;
				// If the angles are more than 180 apart, the smaller gets 360 added so the turn
				// takes the short way, e.g. 10 to 350 becomes 370 to 350.
				if (Math.abs(temp - newSkewAngle) > 180) {
					if (temp < newSkewAngle) {
						temp = temp + 360;
					} else {
						newSkewAngle = newSkewAngle + 360;
					}
				}
			}
			if (interpolatedTime >= 1 && temp != 0) {
				mSkewAngle = newSkewAngle % 360;
				temp = 0;
			} else {
				mSkewAngle = (newSkewAngle - temp) * interpolatedTime + temp;
				mSkewAngle = mSkewAngle % 360;
			}
			invalidate();

		}

	}

}
