package com.obvivan.salehelper.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with its percentage written after the filled part. setProgress may be called
 * from a worker thread (the download task does), so it redraws with postInvalidate.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;
	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile int progress;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		reachedPaint.setColor(0xFF2A8BDB);
		reachedPaint.setStrokeWidth(3 * density);
		unreachedPaint.setColor(0xFFCCCCCC);
		unreachedPaint.setStrokeWidth(2 * density);
		textPaint.setColor(0xFF2A8BDB);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float gap = textPaint.getTextSize() / 3;
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
		float reachedEnd = left + width * progress / MAX;
		float y = getHeight() / 2f;
		if (progress > 0) {
			canvas.drawLine(left, y, reachedEnd, y, reachedPaint);
		}
		canvas.drawText(text, reachedEnd + gap, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		if (progress < MAX) {
			canvas.drawLine(reachedEnd + textWidth + 2 * gap, y, left + width + textWidth + 2 * gap, y, unreachedPaint);
		}
	}
}
