package com.obvivan.salehelper.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc shows progress / max, starting at startAngle (degrees, 0 = 3 o'clock) and
 * running clockwise for orientation 1, anticlockwise for -1.
 */
public class RoundProgressBar extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;
	private int orientation = 1;
	private int startAngle = -90;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 6 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(0xFFEEEEEE);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(0xFFE93C3D);
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		postInvalidate();
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = ringPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set(half, half, size - half, size - half);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		if (max > 0) {
			float sweep = 360f * Math.min(progress, max) / max;
			canvas.drawArc(oval, startAngle, orientation < 0 ? -sweep : sweep, false, arcPaint);
		}
	}
}
