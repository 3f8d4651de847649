/*
 * A compound title bar: the constructor inflates R.layout.title_view into the view itself and
 * keeps its back button, title, two operate views and divider line, which the setters then change.
 * Until setBackOnClick replaces the listener, the back button calls onBackPressed on the Activity
 * found behind the view's context. setOperateText and setOperateImage each show one operate view
 * and hide the other.
 */
package com.obvivan.salehelper.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;

/**
 * The screens' title bar: back button, centred title and an operate button that is either a text
 * (R.id.title_operate) or an image (R.id.title_operate_img). Unless a back listener is set, back
 * calls the activity's onBackPressed().
 */
public class TitleView extends RelativeLayout {

	private ImageView backView;
	private TextView titleView;
	private TextView operateView;
	private ImageView operateImgView;
	private View lineView;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
		// The grey default is applied only when the layout gave no background, because the super
		// constructor has already applied any android:background.
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.title_bg));
		}
		backView = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_text);
		operateView = (TextView) findViewById(R.id.title_operate);
		operateImgView = (ImageView) findViewById(R.id.title_operate_img);
		lineView = findViewById(R.id.title_line);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Activity is looked up at click time; when none is found the click does
				// nothing.
				Activity activity = getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
			}
		});
	}

	private Activity getActivity() {
		Context context = getContext();
		// Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity appears;
		// reaching a context that is not a wrapper ends the search with null.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setTitleLayoutColor(int color) {
		setBackgroundColor(color);
	}

	public void setTitleLineGone() {
		lineView.setVisibility(GONE);
	}

	public void showBack(boolean show) {
		backView.setVisibility(show ? VISIBLE : GONE);
	}

	public void setBackImage(int resId) {
		backView.setImageResource(resId);
		// Setting an image also shows the button, undoing an earlier showBack(false).
		backView.setVisibility(VISIBLE);
	}

	public void setBackOnClick(OnClickListener listener) {
		// Replaces the default onBackPressed listener entirely.
		backView.setOnClickListener(listener);
	}

	public void setOperateText(String text) {
		operateView.setText(text);
		// Only one operate view is visible at a time; the last setter called wins.
		operateView.setVisibility(VISIBLE);
		operateImgView.setVisibility(GONE);
	}

	public void setOperateImage(int resId) {
		operateImgView.setImageResource(resId);
		operateImgView.setVisibility(VISIBLE);
		operateView.setVisibility(GONE);
	}

	/** Both operate views send their clicks here; callers tell them apart by id. */
	public void setOperateOnClick(OnClickListener listener) {
		operateView.setOnClickListener(listener);
		operateImgView.setOnClickListener(listener);
	}

	public void hideOperate() {
		// Hides both operate views but leaves their text, image and listener in place for a later
		// setter.
		operateView.setVisibility(GONE);
		operateImgView.setVisibility(GONE);
	}
}
