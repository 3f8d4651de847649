/*
 * Lists the payments already made, twenty at a time, with pull-to-refresh and a load-more footer.
 * initData starts the first refresh, and later pages are requested from the current row count.
 * Both request tags ("payHistoryRefresh" and "payHistoryMore") come back to the same callbacks. A
 * refresh reply replaces the list and a load-more reply is appended to it. Rows reuse the
 * pending-payment item layout, with a fixed success tip and the arrow hidden. Nothing is cached,
 * so the list is empty until the first reply arrives.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;
import cc.zhipu.library.widget.refresh.RefreshListView.IXListViewListener;

import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.widgets.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 付款历史
 */
public class PaymentHistoryActivity extends BaseActivity implements
		LoadMoreHandler, IXListViewListener, IDownloadListener {
	/**
	 * Backing list shared with the adapter; its size sets the next page number, so it must only
	 * ever hold rows received from the server in page order.
	 */
	private List<ResCustomerInfo> mDataList;
	private ListAdapter mListAdapter;
	private RefreshListView mListView;
	private LoadMoreListViewContainer listViewContainer;

	private static final int PAGE_SIZE = 20;

	@Override
	public void setContentView() {
		setContentView(R.layout.common_list_layout);
	}

	@Override
	public void initView() {
		TitleView title = (TitleView) findViewById(R.id.common_list_title);
		title.setTitleText("历史记录");
		title.hideOperate();
		mListView = (RefreshListView) findViewById(R.id.common_list_view);

		if (listViewContainer == null) {
			listViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
			listViewContainer.useDefaultFooter();
			// The container's load-more handler is this activity, and it ends up in
			// onLoadMore(LoadMoreContainer).
			listViewContainer.setLoadMoreHandler(this);
		}
		mDataList = new ArrayList<>();
		mListAdapter = new ListAdapter(this, mDataList);
		mListView.setAdapter(mListAdapter);

		mListView.setXListViewListener(this);
	}

	@Override
	public void initData() {
		// The data is loaded only here, once per creation, unlike the pending list, which
		// refreshes on every resume.
		mListView.startRefresh();
	}

	// 加载刷新
	@Override
	public void onRefresh() {
		Map<String, Object> map = User.getTokenMap();
		// Every request from this screen sends stage 10; the page number alone decides between
		// refresh and load-more.
		map.put("stage", 10);
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("payHistoryRefresh",
				"http://app.example/SalesServers1_4/payRecord/queryPayRecord.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("payHistoryRefresh");
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 10);
		// With 20 rows loaded, 20 / 20 + 1 requests page 2.
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("payHistoryMore",
				"http://app.example/SalesServers1_4/payRecord/queryPayRecord.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("payHistoryMore");
	}

	@Override
	public void onDlStart(String tag) {

	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		// Both indicators are stopped whichever tag finished, since only list requests run on this
		// screen.
		mListView.stopRefresh();
		mListView.stopLoadMore();

		if (response.success) {
			// A refresh reply replaces the list; a load-more reply falls through and is appended.
			if ("payHistoryRefresh".equals(tag)) {
				mDataList.clear();
			}

			List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;

			if (list != null) {
				// Reports an empty page and whether a full page of 20 or more rows arrived, which
				// the container uses to decide whether to allow another load.
				listViewContainer.loadMoreFinish(list.size() == 0,
						list.size() >= PAGE_SIZE ? true : false);

				mDataList.addAll(list);
			}
			mListAdapter.updateList(mDataList);
		} else {
			T.show(this, response.message);
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The footer shows an error for any failure, including a failed refresh.
		listViewContainer.loadMoreError(0, "加载失败");
		switch (errorCode) {
		case -3:
			T.show(this, R.string.network_timeout);
			break;
		case -2:
			T.show(this, R.string.network_exception);
			break;
		default:
			T.show(this, "刷新失败");
			break;
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// Same request as onLoadMore() under the same tag, reached from the container's footer.
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 10);
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("payHistoryMore",
				"http://app.example/SalesServers1_4/payRecord/queryPayRecord.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("payHistoryMore");
	}

	private class ListAdapter extends IBaseAdapter<ResCustomerInfo> {

		protected ListAdapter(Context context, List<ResCustomerInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.no_payment_item_layout, null);
				holder = new ViewHolder();
				holder.customer = (TextView) convertView
						.findViewById(R.id.no_pay_item_customer);
				holder.counselor = (TextView) convertView
						.findViewById(R.id.no_pay_item_counselor);
				holder.time = (TextView) convertView
						.findViewById(R.id.no_pay_item_time);
				holder.money = (TextView) convertView
						.findViewById(R.id.no_pay_item_money);
				holder.tip = (TextView) convertView
						.findViewById(R.id.no_pay_item_tip);
				// The tip text is the same on every row, so it is set once when the view is
				// inflated and kept when the view is recycled.
				holder.tip.setText("付款成功!");
				ImageView arrow = (ImageView) convertView
						.findViewById(R.id.no_pay_item_arrow);
				// Shrinking the arrow to one pixel wide as well as hiding it stops it from taking
				// up its usual space in the row.
				arrow.getLayoutParams().width = 1;
				arrow.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResCustomerInfo item = getItem(position);
			holder.customer.setText("推荐客户:" + item.rec_name);
			holder.counselor.setText("置业顾问:" + item.staff_name);
			// An empty payMoneyTime leaves the time blank; a non-empty value must be a whole
			// number or parseLong will throw.
			if (TextUtils.isEmpty(item.payMoneyTime)) {
				holder.time.setText("");
			} else {
				// payMoneyTime holds seconds and is multiplied by 1000L to give milliseconds:
				// "1500" becomes 1,500,000 ms before it is formatted as year-month-day.
				holder.time.setText("签约时间:"
						+ DateUtils.getTime(
								Long.parseLong(item.payMoneyTime) * 1000L,
								new SimpleDateFormat("yyyy-MM-dd")));
			}

			// intValue drops any fractional part of paymoneySum, so 250.5 is shown as 250.
			holder.money.setText(item.paymoneySum.intValue() + "元");
			return convertView;
		}

		private class ViewHolder {
			public TextView customer;
			public TextView counselor;
			public TextView time;
			public TextView money;
			public TextView tip;
		}
	}

}
