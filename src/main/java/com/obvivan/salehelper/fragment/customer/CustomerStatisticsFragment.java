/*
 * Shows how many customers fall into each of six intent stages for one month, as a pie chart plus
 * a total count. The user browses back and forward month by month but not past the current month.
 * Each month change rebuilds the three month labels and requests that month's counts. A successful
 * response fills the six chart items, whose order matches the level labels, and then the total is
 * recomputed.
 */
package com.obvivan.salehelper.fragment.customer;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cc.zhipu.library.utils.Helper;
import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResHome;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.PieChartView;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CustomerStatisticsFragment extends IFragment implements
		View.OnClickListener {
	private TextView mPercentView;
	private TextView mTotalView;

	private TextView currentMonthView;
	private TextView preMonthView;
	private TextView nextMonthView;

	private PieChartView pieChartView;

	private Calendar mNowDate;
	private Calendar mCurrentMonth;

	private ResHome mResHome;
	
	/**
	 * Labels by index; they must stay in the same order as the items filled in updateView, because
	 * a chart selection indexes both arrays.
	 */
	private String[] level = new String[]{"一般意向客户","高意向客户","必买客户","已认筹客户","已签约客户","无效用户"};
	/**
	 * Entries stay null until the first successful response reaches updateView.
	 */
	private StatisticsInfo[] items = new StatisticsInfo[6];

	@Override
	protected int getLayoutId() {
		return R.layout.customer_statistics_layout;
	}

	@Override
	protected void initView() {
		TitleView title = $(R.id.customer_statistics_title);
		title.setTitleText("客户统计");
		// Only users who are not counselors get the ranking button; it opens
		// CustomerRankingFragment through openFragment.
		if (!User.isCounselor()) {
			title.setOperateText("排行榜");
			title.setOperateOnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openFragment(new CustomerRankingFragment());
				}
			});
		} else {
			title.hideOperate();
		}
		mPercentView = $(R.id.customer_statistics_percent);
		mTotalView = $(R.id.customer_statistics_number);
		mTotalView.setText("客户总数");
		preMonthView = $(R.id.customer_statistics_previous);
		preMonthView.setOnClickListener(this);
		currentMonthView = $(R.id.customer_statistics_current);
		nextMonthView = $(R.id.customer_statistics_next);
		nextMonthView.setOnClickListener(this);
		pieChartView = $(R.id.customer_statistics_chart);
		// The chart's height is set to the screen width in pixels.
		pieChartView.getLayoutParams().height = Helper.getScreenWidth(getActivity());
		pieChartView.setOnSelectListener(new PieChartView.OnSelectListener() {
			
			@Override
			public void onSelect(int position, float percent) {
				if(mPercentView == null || items == null){
					return;
				}
				// Shows the stage label, its percentage and the count truncated to an int.
				mPercentView.setText(level[position] + percent + "% 共" + (int)items[position].getCount() + "人");
			}
		});
	}

	@Override
	protected void initData() {
		mNowDate = Calendar.getInstance();
		// An existing browsed month is kept. mNowDate, the upper limit for browsing, is always
		// reset to now.
		if (mCurrentMonth == null) {
			mCurrentMonth = Calendar.getInstance();
		}
		updateDate();
	}

	private void updateDate() {
		// In the current month the next arrow is hidden (INVISIBLE, so it still keeps its space),
		// which blocks browsing into the future.
		if (mCurrentMonth.get(Calendar.YEAR) == mNowDate.get(Calendar.YEAR)
				&& mCurrentMonth.get(Calendar.MONTH) == mNowDate
						.get(Calendar.MONTH)) {
			nextMonthView.setVisibility(View.INVISIBLE);
		} else {
			nextMonthView.setVisibility(View.VISIBLE);
		}

		// Calendar.MONTH is zero-based, hence the +1 here and in the labels below.
		currentMonthView.setText(mCurrentMonth.get(Calendar.YEAR) + "年"
				+ (mCurrentMonth.get(Calendar.MONTH) + 1) + "月");

		// The calendar is moved rather than copied: +1 reads the next month, then -2 reads the
		// previous one, then +1 restores it. For January this gives 2月 and 12月, and Calendar rolls
		// the year over. The restore must come before getData, which reads mCurrentMonth.
		mCurrentMonth.add(Calendar.MONTH, 1);
		nextMonthView.setText((mCurrentMonth.get(Calendar.MONTH) + 1) + "月");

		mCurrentMonth.add(Calendar.MONTH, -2);
		preMonthView.setText((mCurrentMonth.get(Calendar.MONTH) + 1) + "月");
		
		mCurrentMonth.add(Calendar.MONTH, 1);
		
		// Clears the previous month's selection text before the new data arrives.
		mPercentView.setText("");
		getData(mCurrentMonth.get(Calendar.YEAR),
				mCurrentMonth.get(Calendar.MONTH) + 1);
	}

	private void getData(int year, int month) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", User.getToken());
		params.put("year", year);
		params.put("month", month);
		// Uses a fixed tag with its own anonymous listener. A loading dialog is shown at start and
		// closed on both completion and error.
		DownloadManager.getInstance().addDlTask("statistics",
				"http://app.sales.example/SalesServers1_1/recommend/queryAllStageCount.do", params, new ResHome(),
				new IDownloadListener() {

					@Override
					public void onDlStart(String tag) {
						LoadDialog.showLoad(getActivity(), "正在查询数据，请稍后…",
								null);
					}

					@Override
					public void onDlCompleted(String tag, Response response,
							String result) {
						LoadDialog.close();
						if (response.success) {
							// Only a successful response replaces mResHome. On failure the chart
							// keeps the earlier month's data and the server message is shown.
							mResHome = (ResHome) response.data;
							updateView();
						} else {
							T.show(getActivity(), response.message);
						}
					}

					@Override
					public void onDlError(String tag, int errorCode) {
						LoadDialog.close();
						switch (errorCode) {
						case -2:
							T.show(getActivity(), R.string.network_exception);
							break;
						case -3:
							T.show(getActivity(), R.string.network_timeout);
							break;
						default:
							T.show(getActivity(), "查询失败");
							break;
						}
					}
				});

		DownloadManager.getInstance().startDlTask("statistics");
	}

	private void updateView() {
		if (mResHome == null) {
			return;
		}
		// The indices here match the level labels: general, senior, sure, from, sign, noAvail.
		items[0] = new StatisticsInfo(mResHome.general);
		items[1] = new StatisticsInfo(mResHome.senior);
		items[2] = new StatisticsInfo(mResHome.sure);
		items[3] = new StatisticsInfo(mResHome.from);
		items[4] = new StatisticsInfo(mResHome.sign);
		items[5] = new StatisticsInfo(mResHome.noAvail);
		pieChartView.setItems(items);

		// Summed as float and truncated for display. For example, counts 3, 5, 0, 1, 2 and 4 give
		// the total 15.
		float totalCount = 0;
		for (StatisticsInfo item : items) {
			totalCount += item.getCount();
		}
		mTotalView.setText(getTotalString((int) totalCount));
	}

	private SpannableString getTotalString(int total) {
		String str = "客户总数\n" + total + "位";
		SpannableString ss = new SpannableString(str);
		// "客户总数\n" is five characters, so the span runs from 5 to length - 1 and covers only the
		// digits. For a total of 15 the string has 8 characters and the span is 5 to 7. The size
		// is 40 in dip units.
		ss.setSpan(new AbsoluteSizeSpan(40, true), 5, str.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The colour is applied only while the fragment is attached, because Fragment.getResources
		// throws IllegalStateException when it is detached.
		if (isAdded()) {
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.main_red)), 5, str.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Adapts one stage count to the chart's item interface.
	 */
	private class StatisticsInfo implements PieChartView.IPieCharItem {
		public float count = 0;

		public StatisticsInfo(float count) {
			this.count = count;
		}

		@Override
		public float getCount() {
			return count;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_statistics_previous:
			mCurrentMonth.add(Calendar.MONTH, -1);
			updateDate();
			break;
		case R.id.customer_statistics_next:
			// Refuses to step past the current month even if the click gets through, which matches
			// the hidden arrow set in updateDate.
			if (mCurrentMonth.get(Calendar.YEAR) == mNowDate
					.get(Calendar.YEAR)
					&& mCurrentMonth.get(Calendar.MONTH) == mNowDate
							.get(Calendar.MONTH)) {
				return;
			}
			mCurrentMonth.add(Calendar.MONTH, 1);

			updateDate();
			break;
		}
	}

}
