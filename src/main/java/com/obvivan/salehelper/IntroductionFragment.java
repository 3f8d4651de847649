/*
 * Shows one page of an introduction sequence and animates its images into place. onCreate reads
 * the page index from the "position" argument. onCreateView inflates one layout for page 0 and a
 * shared layout for every other page, then runs the animation setup. firstAnim animates page 0,
 * and otherAnim first swaps in the images for the given page and then animates them. On page 2 a
 * text view appears, and tapping it opens LoginActivity and closes the host activity.
 */
package com.obvivan.salehelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.R;

public class IntroductionFragment extends Fragment {
	protected boolean isVisible;
	/**
	 * Page index from the arguments; 0 picks the first layout, and any other value picks the
	 * shared layout.
	 */
	private int position;
	/**
	 * Root view kept after onCreateView so startAnim2 can replay the animations; it stays null
	 * until then.
	 */
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, and a missing "position" key makes getInt return
		// 0, which shows the first page.
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only 0 gets its own layout; 1, 2 and any other value, negative ones included, share
		// introduction_item2.
		switch (position) {
		case 0:
			view = inflater.inflate(R.layout.introduction_item1, container,
					false);
			firstAnim(view);
			break;
		default:
			view = inflater.inflate(R.layout.introduction_item2, container,
					false);
			otherAnim(view, position);
			TextView tv = (TextView) view.findViewById(R.id.introduction_tv);
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the text's space so the
			// layout is the same on every shared page.
			if (position == 2) // 第3页才显示
			{
				tv.setVisibility(0);
			} else {
				tv.setVisibility(4);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					// Finishing the host activity means Back from the login screen does not return
					// to the introduction.
					getActivity().finish();
				}
			});
			break;
		}
		// Runs the same setup a second time on the stored view; each setup clears the old
		// animations first, so the new ones replace them.
		startAnim2();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Public hook that replays the page animations; it does nothing until onCreateView has stored
	 * a view.
	 */
	public void startAnim2() {
		Log.d("jg", "--------------------s1");
		if (view != null) {
			Log.d("jg", "--------------------s2");
			startAnim(view, position);
		}
	}

	/**
	 * 第一个引导界面的动画效果
	 */
	private void firstAnim(View view) {

		// The array order does not follow the id numbers (index 1 is imageView4, index 2 is
		// imageView2), so match by index when changing animations.
		ImageView[] iv = new ImageView[8];
		iv[0] = (ImageView) view.findViewById(R.id.imageView1);// v1
		iv[1] = (ImageView) view.findViewById(R.id.imageView4);// v2
		iv[2] = (ImageView) view.findViewById(R.id.imageView2);// v3
		iv[3] = (ImageView) view.findViewById(R.id.imageView3);// title
		iv[4] = (ImageView) view.findViewById(R.id.imageView5);// text
		iv[5] = (ImageView) view.findViewById(R.id.imageView7);// logo
		iv[6] = (ImageView) view.findViewById(R.id.imageView6);// four
		iv[7] = (ImageView) view.findViewById(R.id.imageView8);

		for (ImageView view1 : iv) {
			// Clearing first lets a replay restart cleanly instead of piling on running
			// animations.
			view1.clearAnimation();
		}

		// Arguments are fromX, toX, fromY, toY in pixels, so animation1 starts 100 px right and
		// 100 px down and slides home in 500 ms.
		Animation animation1 = new TranslateAnimation(100, 0, 100, 0);// v1
		animation1.setDuration(500);
		Animation animation2 = new TranslateAnimation(-100, 0, 100, 0);// v2
		animation2.setDuration(500);
		Animation animation3 = new TranslateAnimation(100, 0, 0, 0);// v3
		animation3.setDuration(500);
		Animation animation4 = new TranslateAnimation(-100, 0, 0, 0);// title
		animation4.setDuration(500);
		Animation animation5 = new TranslateAnimation(0, 0, -100, 0);// text
		animation5.setDuration(500);
		Animation animation6 = new TranslateAnimation(-100, 0, -100, 0);// logo
		animation6.setDuration(500);

		// startAnimation begins at once, while the setAnimation calls below wait for the view's
		// next drawn frame.
		iv[0].startAnimation(animation1);// v1
		iv[1].startAnimation(animation2);// v2
		iv[2].startAnimation(animation3);// v3
		iv[3].startAnimation(animation4);// title
		iv[4].startAnimation(animation5);// text
		iv[5].startAnimation(animation6);// logo

		// Shrinks from double size to normal, pivoting on the horizontal center of the bottom edge
		// (0.5, 1.0 of the view), over 400 ms.
		Animation anim5 = new ScaleAnimation(2, 1, 2, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		anim5.setDuration(400);
		iv[6].setAnimation(anim5);
		// Fades from fully transparent to opaque over 600 ms.
		Animation anim4 = new AlphaAnimation(0, 1);
		anim4.setDuration(600);

		iv[7].setAnimation(anim4);

	}

	/**
	 * Must pick the same branch as the layout choice in onCreateView, or the view ids looked up
	 * would not exist.
	 */
	private void startAnim(View view, int position) {
		if (position == 0) {
			firstAnim(view);
		} else {
			otherAnim(view, position);
		}

	}

	private void otherAnim(View view, int position) {

		// All five ids must exist in introduction_item2; a missing one makes clearAnimation throw
		// NullPointerException.
		ImageView[] iv = new ImageView[5];

		iv[0] = (ImageView) view.findViewById(R.id.imageView10);// v1
		iv[1] = (ImageView) view.findViewById(R.id.imageView);// v2
		iv[2] = (ImageView) view.findViewById(R.id.imageView9);// v3
		iv[3] = (ImageView) view.findViewById(R.id.imageView7);// title
		iv[4] = (ImageView) view.findViewById(R.id.imageView6);// vtext

		for (ImageView iv2 : iv) {
			iv2.clearAnimation();
		}

		// Pages 1 and 2 get their own images, and any other index falls back to the page-1 set, so
		// page 3 would look like page 1.
		switch (position) {
		case 1:
			iv[0].setImageResource(R.drawable.intro_bg2_v1);
			iv[1].setImageResource(R.drawable.intro_bg2_v2);
			iv[2].setImageResource(R.drawable.intro_bg2_v3);
			iv[3].setImageResource(R.drawable.intro_bg2_title);
			iv[4].setImageResource(R.drawable.intro_bg2_txt);
			break;
		case 2:
			iv[0].setImageResource(R.drawable.intro_bg3_v1);
			iv[1].setImageResource(R.drawable.intro_bg3_v2);
			iv[2].setImageResource(R.drawable.intro_bg3_v3);
			iv[3].setImageResource(R.drawable.intro_bg3_title);
			iv[4].setImageResource(R.drawable.intro_bg3_txt);
			break;
		default:
			iv[0].setImageResource(R.drawable.intro_bg2_v1);
			iv[1].setImageResource(R.drawable.intro_bg2_v2);
			iv[2].setImageResource(R.drawable.intro_bg2_v3);
			iv[3].setImageResource(R.drawable.intro_bg2_title);
			iv[4].setImageResource(R.drawable.intro_bg2_txt);
			break;
		}

		// Three pieces slide in, the title scales down and the text fades in, all starting on the
		// next drawn frame.
		Animation animation1 = new TranslateAnimation(100, 0, 100, 0);// v1
		animation1.setDuration(500);
		Animation animation2 = new TranslateAnimation(0, 0, 100, 0);// v2
		animation2.setDuration(500);
		Animation animation3 = new TranslateAnimation(-100, 0, 0, 0);// v3
		animation3.setDuration(500);

		iv[0].setAnimation(animation1);// v1
		iv[1].setAnimation(animation2);// v2
		iv[2].setAnimation(animation3);// v3
		Animation anim5 = new ScaleAnimation(2, 1, 2, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		anim5.setDuration(400);
		iv[3].setAnimation(anim5);
		Animation anim4 = new AlphaAnimation(0, 1);
		anim4.setDuration(600);
		iv[4].setAnimation(anim4);

	}
}
