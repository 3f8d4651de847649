/*
 * Builds one page of an introduction sequence, chosen by the int "position" read from the
 * fragment's arguments in onCreate. Page 0 inflates the first layout and animates its seven images
 * and caption. Every other page inflates a shared second layout and fills it per page in
 * otherAnim; only page 2 shows a text that opens LoginActivity. The inflated root is kept in view
 * so startAnim2 can replay the animations later. onCreate must run before onCreateView, because
 * position decides which layout is built.
 */
package com.obvivan.salehelper.manage;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IntroductionFragment extends Fragment {

	/**
	 * Page index read once in onCreate; Bundle.getInt yields 0 when the key is absent, so a
	 * missing "position" shows the first page.
	 */
	private int position;
	protected boolean isVisible;
	/**
	 * Root of the inflated page, null until onCreateView; startAnim2 relies on that to skip replay
	 * before the page exists.
	 */
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, so an arguments bundle has to be set before the
		// fragment is created.
		position = getArguments().getInt("position");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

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
			if (position == 2) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.INVISIBLE);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishing the host after starting LoginActivity removes the introduction
					// from the back stack, so Back from login does not return here.
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
					getActivity().finish();

				}
			});
			break;
		}
		// Runs the page animations a second time right after the call above; each animation method
		// clears the images first, so the new animations restart from their offsets.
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
	 * Public entry to replay the page animation; it does nothing while view is null, that is,
	 * before onCreateView.
	 */
	public void startAnim2() {
		Log.d("jg", "--------------------s1");
		if (view != null) {
			Log.d("jg", "--------------------s2");
			startAnim(view, position);
		}
	}

	private void firstAnim(View view) {
		// Array order does not follow the id numbers: index 5 is imageView7 and index 6 is
		// imageView6, the one that scales instead of sliding.
		ImageView iv[] = new ImageView[7];
		iv[0] = (ImageView) view.findViewById(R.id.imageView1);
		iv[1] = (ImageView) view.findViewById(R.id.imageView4);
		iv[2] = (ImageView) view.findViewById(R.id.imageView2);
		iv[3] = (ImageView) view.findViewById(R.id.imageView3);
		iv[4] = (ImageView) view.findViewById(R.id.imageView5);
		iv[5] = (ImageView) view.findViewById(R.id.imageView7);
		iv[6] = (ImageView) view.findViewById(R.id.imageView6);
		TextView text = (TextView) view.findViewById(R.id.imageView8);

		for (ImageView imageView : iv) {
			// Clearing first stops any animation still running from an earlier call, so each image
			// starts again from its offset.
			imageView.clearAnimation();
		}
		// Each translation runs from an offset to 0 over 500 ms, so the image slides to its
		// laid-out place: animation1 starts 100 px right and 100 px down, animation6 starts 100 px
		// left and 100 px up.
		Animation animation1 = new TranslateAnimation(100f, 0f, 100f, 0f);
		animation1.setDuration(500);

		Animation animation2 = new TranslateAnimation(-100f, 0f, 100f, 0f);
		animation2.setDuration(500);

		Animation animation3 = new TranslateAnimation(100f, 0f, 0f, 0f);
		animation3.setDuration(500);

		Animation animation4 = new TranslateAnimation(-100f, 0f, 0f, 0f);
		animation4.setDuration(500);

		Animation animation5 = new TranslateAnimation(0f, 0f, -100f, 0f);
		animation5.setDuration(500);

		Animation animation6 = new TranslateAnimation(-100f, 0f, -100f, 0f);
		animation6.setDuration(500);

		iv[0].startAnimation(animation1);
		iv[1].startAnimation(animation2);
		iv[2].startAnimation(animation3);
		iv[3].startAnimation(animation4);
		iv[4].startAnimation(animation5);
		iv[5].startAnimation(animation6);

		// Scales from double size to normal over 400 ms, pivoting on the horizontal centre and
		// bottom edge, so the image shrinks down onto its base.
		Animation anim5 = new ScaleAnimation(2, 1, 2, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1);
		anim5.setDuration(400);
		// setAnimation, unlike startAnimation above, only attaches the animation; it begins when
		// the view is next drawn.
		iv[6].setAnimation(anim5);

		Animation anim4 = new AlphaAnimation(0, 1);
		anim4.setDuration(600);
		// The caption fades from transparent to opaque over 600 ms, finishing after the slides and
		// the scale.
		text.setAnimation(anim4);

	}

	private void startAnim(View view, int position) {
		// Page 0 uses the first layout's ids; any other position goes to otherAnim, matching the
		// layout chosen in onCreateView.
		if (position == 0) {
			firstAnim(view);
			return;
		}
		otherAnim(view, position);
	}

	private void otherAnim(View view, int position) {
		ImageView iv[] = new ImageView[4];
		iv[0] = (ImageView) view.findViewById(R.id.imageView10);
		iv[1] = (ImageView) view.findViewById(R.id.imageView);
		iv[2] = (ImageView) view.findViewById(R.id.imageView9);
		iv[3] = (ImageView) view.findViewById(R.id.imageView7);
		TextView textView = (TextView) view.findViewById(R.id.imageView6);
		TextView textView1 = (TextView) view.findViewById(R.id.text1);
		TextView textView2 = (TextView) view.findViewById(R.id.text2);
		TextView textView3 = (TextView) view.findViewById(R.id.text3);

		RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.img_1);
		RelativeLayout rl0 = (RelativeLayout) view.findViewById(R.id.img_0);
		RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.img_2);

		for (ImageView imageView : iv) {
			imageView.clearAnimation();
		}

		// Position 1 and the default branch load the same second-page images and title; only
		// position 1 also shows text1 to text3, while the default branch leaves their visibility
		// as inflated.
		switch (position) {
		case 1:
			iv[0].setImageResource(R.mipmap.intro_bg2_v1);
			iv[1].setImageResource(R.mipmap.intro_bg2_v2);
			iv[2].setImageResource(R.mipmap.intro_bg2_v3);
			iv[3].setImageResource(R.mipmap.intro_bg2_title);
			textView.setText("\u521b\u65b0\u578b\u5206\u6848\u573a\u7ba1\u7406\u89d2\u8272\u4f53\u7cfb");
			textView1.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			textView3.setVisibility(View.VISIBLE);
			break;
		case 2:
			// Page 2 assigns its first two images in the opposite order to page 1, v2 then v1, and
			// hides text1 to text3.
			iv[0].setImageResource(R.mipmap.intro_bg3_v2);
			iv[1].setImageResource(R.mipmap.intro_bg3_v1);
			iv[2].setImageResource(R.mipmap.intro_bg3_v3);
			iv[3].setImageResource(R.mipmap.intro_bg3_title);
			textView.setText("\u6848\u573a\u6c9f\u901a\u7ba1\u7406\u66f4\u52a0\u4fbf\u6377");
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			textView3.setVisibility(View.GONE);
			break;
		default:
			iv[0].setImageResource(R.mipmap.intro_bg2_v1);
			iv[1].setImageResource(R.mipmap.intro_bg2_v2);
			iv[2].setImageResource(R.mipmap.intro_bg2_v3);
			iv[3].setImageResource(R.mipmap.intro_bg2_title);
			textView.setText("\u521b\u65b0\u578b\u5206\u6848\u573a\u7ba1\u7406\u89d2\u8272\u4f53\u7cfb");
			break;
		}

		// The three groups slide in over 500 ms: rl1 from 100 px right and 100 px below, rl0 from
		// 100 px below, and rl2 from 100 px left.
		Animation animation1 = new TranslateAnimation(100f, 0f, 100f, 0f);
		animation1.setDuration(500);

		Animation animation2 = new TranslateAnimation(0f, 0f, 100f, 0f);
		animation2.setDuration(500);

		Animation animation3 = new TranslateAnimation(-100f, 0f, 0f, 0f);
		animation3.setDuration(500);

		rl1.setAnimation(animation1);
		rl0.setAnimation(animation2);
		rl2.setAnimation(animation3);

		Animation anim5 = new ScaleAnimation(2, 1, 2, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1);
		anim5.setDuration(400);
		// The title image iv[3] gets the same bottom-centred 2x-to-1x scale as page 0's iv[6].
		iv[3].setAnimation(anim5);

		Animation anim4 = new AlphaAnimation(0, 1);
		anim4.setDuration(600);
		textView.setAnimation(anim4);

	}

}
