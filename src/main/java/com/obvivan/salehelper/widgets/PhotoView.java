package com.obvivan.salehelper.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, after enable(), zooms with two fingers (1x to 4x of the fitted image), pans
 * with one and returns to the fitted image on a double tap. disenable() turns that off again and
 * restores the image. Clicks keep working either way.
 */
public class PhotoView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private boolean zoomEnabled;
	private ScaleType fitScaleType;
	private float zoom = 1f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (zoom > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				restore();
				return true;
			}
		});
	}

	public void enable() {
		zoomEnabled = true;
	}

	public void disenable() {
		zoomEnabled = false;
		restore();
	}

	private void restore() {
		zoom = 1f;
		if (fitScaleType != null) {
			setScaleType(fitScaleType);
			fitScaleType = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (zoomEnabled && getDrawable() != null) {
			if (fitScaleType == null) {
				// start from the image as the current scale type fits it
				matrix.set(getImageMatrix());
				fitScaleType = getScaleType();
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(matrix);
			}
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
