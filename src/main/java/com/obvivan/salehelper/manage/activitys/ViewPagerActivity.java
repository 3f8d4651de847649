/*
 * Full-screen image viewer built in code. setContentView creates a black ViewPager, initView fills
 * it with one PhotoView per path from the "list" extra, and initData jumps to the "CurrentPage"
 * index. Tapping any image closes the activity.
 */
package com.obvivan.salehelper.manage.activitys;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.widgets.PhotoView;

import java.util.ArrayList;

/**
 * 图片浏览：extras "list"(图片的相对路径)与 "CurrentPage"(先显示的一张)，左右滑动翻页，点击关闭
 */
public class ViewPagerActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mPager;
	private ArrayList<String> mList;

	@Override
	public void setContentView() {
		mPager = new ViewPager(this);
		mPager.setBackgroundColor(0xff000000);
		setContentView(mPager);
	}

	@Override
	public void initView() {
		mList = getIntent().getStringArrayListExtra("list");
		// A missing extra gives an empty pager instead of a null list.
		if (mList == null) {
			mList = new ArrayList<>();
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photoView = new PhotoView(ViewPagerActivity.this);
				photoView.enable();
				photoView.setOnClickListener(ViewPagerActivity.this);
				// Each entry is a path appended to a fixed server base.
				ImageLoader.getInstance().displayImage("http://server.example/" + mList.get(position), photoView);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return photoView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that leave the adapter's window are removed; revisiting one builds and
				// loads it again.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void initData() {
		// Jumps without animation. ViewPager clamps an out-of-range index to the pages it has.
		mPager.setCurrentItem(getIntent().getIntExtra("CurrentPage", 0), false);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
