package com.obvivan.salehelper.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A filled circle with a short text (a name's first letter) centred on it in white; it takes the
 * size of the view that shows it.
 */
public class TextDrawable extends ShapeDrawable {

	private final String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(String text, int color) {
		super(new OvalShape());
		this.text = text;
		getPaint().setColor(color);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public int getIntrinsicWidth() {
		return -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return -1;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();
		textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
		canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	public static class Builder {
		public TextDrawable buildRound(String text, int color) {
			return new TextDrawable(text, color);
		}
	}
}
