package com.obvivan.salehelper.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar beside a contact list: touching or sliding over a letter reports it once,
 * lifting the finger reports onUp(). Without a list it shows A-Z and #.
 */
public class QuickIndexView extends View {

	public interface OnIndexChangedListener {
		void onIndexChanged(String word);

		void onUp();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> words;
	private OnIndexChangedListener listener;
	private int touchIndex = -1;

	public QuickIndexView(Context context) {
		this(context, null);
	}

	public QuickIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		setList(null);
	}

	public void setList(List<String> list) {
		if (list == null) {
			list = new ArrayList<String>();
			for (char c = 'A'; c <= 'Z'; c++) {
				list.add(String.valueOf(c));
			}
			list.add("#");
		}
		words = list;
		invalidate();
	}

	public void setOnIndexChangedListener(OnIndexChangedListener listener) {
		this.listener = listener;
	}

	private float cellHeight() {
		return (float) getHeight() / Math.max(1, words.size());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellHeight();
		for (int i = 0; i < words.size(); i++) {
			canvas.drawText(words.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = (int) (event.getY() / cellHeight());
			if (index != touchIndex && index >= 0 && index < words.size()) {
				touchIndex = index;
				if (listener != null) {
					listener.onIndexChanged(words.get(index));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchIndex = -1;
			if (listener != null) {
				listener.onUp();
			}
			break;
		}
		return true;
	}
}
