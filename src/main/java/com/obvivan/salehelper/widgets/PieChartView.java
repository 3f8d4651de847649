/*
 * Holds weighted items as ring slices whose start and sweep angles are computed once in initData,
 * then drawn rotated by a shared skew angle. Dragging inside the ring changes the skew by the
 * change in touch angle. Releasing, or loading new data, hit-tests the last touch point against
 * the skewed slices and starts RotateAnimation, which moves the skew to a target that puts the hit
 * slice's middle at the bottom. When the animation ends, the listener clears the running flag so
 * the chosen slice is drawn lowered, and reports the slice to OnSelectListener. After each data
 * change, onDraw rebuilds the geometry, centre and reference point from the view width on its next
 * pass.
 */
package com.obvivan.salehelper.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cc.zhipu.library.utils.Helper;

import com.obvivan.salehelper.manage.R;

import java.util.ArrayList;

/**
 * Donut chart that can be rotated by dragging the ring. On release, the slice under the last touch
 * point (before any touch, the bottom reference point) animates so its middle sits at 90° (the
 * bottom) and is reported as selected.
 */
public class PieChartView extends View {
    /**
     * Receives the selected slice index and its share of the total as a percentage cut to two
     * decimals, after each rotation animation ends.
     */
    public interface OnSelectListener {
        void onSelect(int position, float percent);
    }

    /**
     * A slice's weight; its sweep is getCount divided by the sum of all counts, times 360.
     */
    public interface IPieCharItem {
       float getCount();
    }

    private RectF mRect = null;
    /**
     * Copy of mRect moved down by mMoveWidth, used to draw the selected slice lowered when the
     * chart is at rest.
     */
    private RectF mMoveRect;
    private PointF mCenterPoint;

    /**
     * Ring thickness, lowering offset of the selected slice and margin around the ring, converted
     * from dp to pixels when the view is created.
     */
    private int mBarWidth = dip2px(80);
    private int mMoveWidth = dip2px(10);
    private int mPaddingWidth = dip2px(20);

    /**
     * Inner and outer edge radii of the ring, measured from mCenterPoint; isTouch uses them as the
     * touch area.
     */
    private float mInnerRadius;
    private float mOuterRadius;

    private Paint mPaint;

    /**
     * True while dragging or animating; the selected slice is drawn lowered only when this is
     * false.
     */
    private boolean running = true;
    /**
     * Rotation in degrees added to every slice's start angle when drawing; the modulo steps keep
     * it within (-360, 360).
     */
    private float mSkewAngle = 0;
    private float newSkewAngle = 0;

    private static final long duration = 500;

    /**
     * Replaced entry by entry in init; onDraw indexes it by slice, so it holds one color for each
     * of at most seven items.
     */
    private int[] colors=new int[]{Color.RED,Color.CYAN,Color.BLUE,Color.GREEN,Color.YELLOW,Color.DKGRAY,Color.BLACK};

    private Item[] mItems;
    private OnSelectListener mSelectListener;
    /**
     * Index into mItems of the slice last picked by calculateCurrent.
     */
    private int mCurrentItem = 0;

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
            if (mSelectListener != null && mItems != null) {
                // The share is cut to two decimals: a 120° slice gives 120/360*10000 = 3333.3,
                // cast to 3333, then 33.33.
                mSelectListener.onSelect(mCurrentItem,((int)(mItems[mCurrentItem].totalAngle/360*10000))/100f);
            }
        }
    };

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChartView(Context context) {
        this(context, null);
    }

    private void init() {
        colors[0]=getResources().getColor(R.color.noIntention);//未意向
        colors[1]=getResources().getColor(R.color.general);//一般
        colors[2]=getResources().getColor(R.color.senior);//高
        colors[3]=getResources().getColor(R.color.sure);//确认
        colors[4]=getResources().getColor(R.color.from);//来源
        colors[5]=getResources().getColor(R.color.sign);//签约
        colors[6]=getResources().getColor(R.color.no_avail);//无效
        mPaint = new Paint();
        animation = new RotateAnimation();
        animation.setDuration(duration);
        animation.setAnimationListener(mListener);
    }

    public void setItems(IPieCharItem[] items){
        initData(items);
    }

    public void setItems(ArrayList<IPieCharItem> items){
        if(items!=null){
            // A null list is ignored, leaving the current data in place.
            initData(items.toArray(new IPieCharItem[items.size()]));
        }
    }


    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }


    /**
     * Rebuilds the slices: skews are reset, and mRect is cleared so onDraw recomputes the
     * geometry. Each start angle is the previous start plus the previous sweep. Example: counts 1
     * and 3 give a total of 4, so slice 0 starts at 0 with 90° and slice 1 starts at 90 with 270°.
     */
    private void initData(IPieCharItem[] items) {
        if (items == null) {
            return ;
        }
        mLastAngle=0;
        mSkewAngle = 0;
        newSkewAngle = 0;
        mRect=null;
        float total = 0;
        for (IPieCharItem item : items) {
            total += item.getCount();
        }
        // With a zero total no sweep can be computed, so the chart is cleared and nothing is
        // selected.
        if (total == 0) {
            mItems = null;
            postInvalidate();
            return;
        }
        mItems = new Item[items.length];
        for (int i = 0; i < mItems.length; i++) {
            mItems[i] = new Item(items[i]);
            if (i == 0) {
                mItems[i].startAngle = 0;
                mItems[i].totalAngle = mItems[i].item.getCount() / total * 360;
            } else {
                mItems[i].startAngle = mItems[i - 1].totalAngle
                        + mItems[i - 1].startAngle;
                mItems[i].totalAngle = mItems[i].item.getCount() / total * 360;
            }
        }
        // Selects the slice under the last touch point and starts rotating it into place.
        calculateCurrent();
    }
    private CharSequence centerText;
    public void setCenterText(CharSequence centerText) {
        this.centerText=centerText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRect == null) {
            mRect = new RectF();
            // The stroke is centred on the arc path, so the rect is inset by the padding plus half
            // the bar width; bottom also uses the width, so the ring is a circle sized to the
            // view's width.
            mRect.left = mPaddingWidth + mBarWidth / 2;
            mRect.top = mPaddingWidth + mBarWidth / 2;
            mRect.right = getWidth() - mPaddingWidth - mBarWidth / 2;
            mRect.bottom = getWidth() - mPaddingWidth - mBarWidth / 2;
            mMoveRect = new RectF(mRect);
            mMoveRect.top += mMoveWidth;
            mMoveRect.bottom += mMoveWidth;

            if (mCenterPoint == null) {
                mCenterPoint = new PointF();
            }
            mCenterPoint.x = (mRect.right + mRect.left) / 2;
            mCenterPoint.y = (mRect.bottom + mRect.top) / 2;

            // The rect's width is the diameter at the stroke's centre line; subtracting or adding
            // the bar width gives the inner and outer edge diameters.
            mInnerRadius = (mRect.right - mRect.left - mBarWidth) / 2;
            mOuterRadius = (mRect.right - mRect.left + mBarWidth) / 2;
            // The reference point sits just right of centre and below it, inside the ring, at
            // roughly 90°. The first selection therefore picks the slice at the bottom.
            mLastX=mCenterPoint.x+1;
            mLastY=mCenterPoint.y+mInnerRadius+5;

        }

        if (mItems == null) {
            return;
        }
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mBarWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < mItems.length; i++) {
            mPaint.setColor(colors[i]);
            // All slices share mRect except the selected one, which uses the lowered rect only at
            // rest and only when it sweeps under 180°.
            if (mCurrentItem != i || running || mItems[i].totalAngle >= 180  ) {
                canvas.drawArc(mRect, mSkewAngle + mItems[i].startAngle,mItems[i].totalAngle, false, mPaint);
            } else {
                canvas.drawArc(mMoveRect, mSkewAngle + mItems[i].startAngle,
                        mItems[i].totalAngle+0.1f, false, mPaint);
            }
        }
        if (mRect != null) {//画中间圆环中的圆
            // A faint translucent disc and a white disc cover the hole and reach past the inner
            // edge by 1.5 and 1 move widths, hiding the inner part of the ring and of the lowered
            // slice.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x20000000);
            canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, 
                    mInnerRadius + mMoveWidth * 1.5f + 1, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mInnerRadius + mMoveWidth + 1, mPaint);
        }
    }
    /**
     * Rounds to the nearest pixel: at density 2, 80 dp gives 160.5, which is cast to 160.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private float mLastX = 0;
    private float mLastY = 0;
    /**
     * The angle of the last touch point; each drag step subtracts it from the skew before adding
     * the new one.
     */
    private float mLastAngle = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	Log.e("---1", "----");
                if (isTouch(event.getX(), event.getY())) {
                    // Stops any snap animation so the drag starts from the current skew; running
                    // stays true, so no slice is drawn lowered while dragging.
                    clearAnimation();
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mLastAngle = calculateAngle(mLastX, mLastY);
                    running = true;
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
            	Log.e("---2", "----");
                if (isTouch(event.getX(), event.getY())) {
                    clearAnimation();
                    // Rotates by the change in touch angle: with a skew of 10, a last angle of 30
                    // and a new angle of 50, the skew becomes 10 - 30 + 50 = 30.
                    mSkewAngle -= mLastAngle;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mLastAngle = calculateAngle(mLastX, mLastY);
                    mSkewAngle += mLastAngle;
                    // Java's remainder keeps the sign, so the skew can be negative;
                    // calculateCurrent brings it back into [0, 360) before comparing.
                    mSkewAngle %= 360;
                    invalidate();
                    return true;
                }
            
                break;
            // Up, cancel and other actions snap the chart to the slice under the last touch point.
            default:
            	Log.e("---3", "----");
                calculateCurrent();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * True only for points strictly between the inner and outer ring edges; it needs mCenterPoint,
     * which onDraw creates on its first pass.
     */
    private boolean isTouch(float x, float y) {
        float d = (float) Math.sqrt( ( x - mCenterPoint.x) * ( x - mCenterPoint.x)
                + ( y - mCenterPoint.y) * ( y - mCenterPoint.y));
        if (d > mInnerRadius && d < mOuterRadius) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the angle of the last touch point, shifts each slice by the skew into [0, 360) and
     * picks the first slice containing that angle. Edges are excluded, so a point exactly on a
     * boundary picks none and nothing animates.
     */
    private void calculateCurrent() {
        float angle = calculateAngle(mLastX, mLastY);
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.length; i++) {
            float startAngle = ((mItems[i].startAngle + mSkewAngle) % 360 + 360) % 360;
            float endAngle = (startAngle + mItems[i].totalAngle) % 360;
            // An end below the start means the slice crosses 0°: start 300 with a 90° sweep ends
            // at 30, so angles above 300 or below 30 match.
            if (startAngle > endAngle) {
                if (angle > startAngle || angle < endAngle) {
                    mCurrentItem = i;
                    // Puts the slice's middle at 90°, the bottom: a slice starting at 90 with 270°
                    // has its middle at 225, giving 450 - 225 = 225, and 225 + 225 = 450, which is
                    // 90 modulo 360.
                    newSkewAngle = 450 - mItems[i].startAngle
                            - mItems[i].totalAngle / 2;
                    newSkewAngle %= 360;
                    // With temp at 0, the animation takes the current skew as its start on its
                    // first frame.
                    animation.temp=0;
                    startAnimation(animation);
                    break;
                }
            } else {
                if (startAngle < angle && endAngle > angle) {
                    mCurrentItem = i;
                    newSkewAngle = 450 - mItems[i].startAngle
                            - mItems[i].totalAngle / 2;
                    newSkewAngle %= 360;
                    animation.temp=0;
                    startAnimation(animation);
                    break;
                }
            }
        }

        postInvalidate();

    }
    /**
     * Ignores the current rotation: slice i's middle angle is tested against the unrotated slice
     * ranges, and a slice with a positive sweep contains its own middle, so slice i is the match.
     * i must be a valid index into mItems; the parameter is then reused as the loop counter.
     */
    private void calculateCurrent(int i) {
    	if (mItems == null) {
    		return;
    	}
    	float angle = mItems[i].startAngle + mItems[i].totalAngle / 2;
    	for (i = 0; i < mItems.length; i++) {
            float startAngle = mItems[i].startAngle  % 360;
            float endAngle = (startAngle + mItems[i].totalAngle) % 360;
    		if (startAngle> endAngle) {
    			if (angle > startAngle || angle < endAngle) {
    				mCurrentItem = i;
    				newSkewAngle = 450 - mItems[i].startAngle
    						- mItems[i].totalAngle/ 2;
    				newSkewAngle %= 360;
    				animation.temp=0;
    				startAnimation(animation);
    				break;
    			}
    		} else {
    			if (startAngle< angle && endAngle > angle) {
    				mCurrentItem = i;
    				newSkewAngle = 450 - mItems[i].startAngle
    						- mItems[i].totalAngle/ 2;
    				newSkewAngle %= 360;
    				animation.temp=0;
    				startAnimation(animation);
    				break;
    			}
    		}
    	}
    	
    	postInvalidate();
    	
    }
    
    /**
     * Rotates the slice at the given index to the bottom, and the listener is told once the
     * animation ends.
     */
    public void setRoItem(int i) {
		calculateCurrent(i);
	}

    /**
     * Gives a point's screen angle around the centre in [0, 360), with 0° to the right and values
     * growing clockwise because y points down; before mCenterPoint exists it returns 0.
     */
    private float calculateAngle(float x, float y) {
        float angle = 0;
        if(mCenterPoint!=null){
        x = (x - mCenterPoint.x);
        y = (y - mCenterPoint.y);
        // A point straight below the centre is 90°; one straight above it, or the centre itself,
        // is 270°.
        if (x == 0) {
            if (y > 0) {
                angle = 90;
            } else {
                angle = 270;
            }
        } else {
            // atan gives (-90, 90); adding 180 for points left of centre gives (90, 270), and the
            // modulo turns negative right-side angles into 270 to 360.
            angle = (float) Math.toDegrees(Math.atan((y / x)));
            if (x < 0) {
                angle += 180;
            } else {
                angle = (angle + 360) % 360;
            }
        }
        }
        return angle;
    }


    /**
     * Moves mSkewAngle from its current value to newSkewAngle over the animation's duration and
     * redraws on each frame; temp holds the starting skew, and 0 marks it as not yet captured.
     */
    private class RotateAnimation extends Animation {
    	public float temp=0;
        public RotateAnimation(){

        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            if (temp == 0f && interpolatedTime == 0) {
                temp = mSkewAngle;
                // Takes the shorter way round: from 350 to 10 the gap is 340, so the target
                // becomes 370 and the skew moves 20° forward, ending at 370 % 360 = 10.
                if (Math.abs(temp - newSkewAngle) > 180) {
                    if (temp < newSkewAngle) {
                        temp += 360;
                    } else {
                        newSkewAngle += 360;
                    }
                }
            }
            // On the last frame the exact target is stored and temp is cleared for the next run.
            if (interpolatedTime >= 1 && temp != 0f) {
                mSkewAngle = newSkewAngle % 360;
                temp = 0;
            } else {
                mSkewAngle = (newSkewAngle - temp) * interpolatedTime + temp;
                mSkewAngle = mSkewAngle % 360;
            }
            invalidate();
        }
    }

    private static class Item {
        public IPieCharItem item;
        public float startAngle = 0;
        public float totalAngle = 0;

        public Item(IPieCharItem item) {
            this.item = item;
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The parent result is replaced: each side defaults to 50 dp, is adjusted to the spec by
    	// resolveSize and is never below the suggested minimum.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defaultSize = Helper.dip2px(getContext(), 50);

        int width = Math.max(getSuggestedMinimumWidth(), resolveSize(defaultSize, widthMeasureSpec));
        int height = Math.max(getSuggestedMinimumHeight(), resolveSize(defaultSize, heightMeasureSpec));

        setMeasuredDimension(width, height);
    }
}
