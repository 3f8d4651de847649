/*
 * Shows three intro pages in a ViewPager. Each fragment gets its index as the "position" argument,
 * and selecting a page restarts that page's animation.
 */
package com.obvivan.salehelper.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * 首次运行的引导页：三页 IntroductionFragment，最后一页的按钮进入登录
 */
public class IntroductionActivity extends FragmentActivity {

	private static final int PAGES = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		final ViewPager pager = (ViewPager) findViewById(R.id.introduction_pager);
		// getItem runs only when the adapter has no fragment for a position yet. Later visits
		// reuse the fragment stored under its tag.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				IntroductionFragment fragment = new IntroductionFragment();
				Bundle args = new Bundle();
				args.putInt("position", position);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return PAGES;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 翻到的页面重新播放动画
				Fragment page = getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + R.id.introduction_pager + ":" + position);
				// FragmentPagerAdapter tags its fragments "android:switcher:<pager
				// id>:<position>", which the lookup rebuilds. A page not yet created comes back
				// null and fails this check.
				if (page instanceof IntroductionFragment) {
					((IntroductionFragment) page).startAnim2();
				}
			}
		});
	}
}
