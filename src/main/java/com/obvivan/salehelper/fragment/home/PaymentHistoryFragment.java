/*
 * Shows the history of completed payments as a read-only paged list with pull-to-refresh and
 * load-more. A refresh requests page 1 from the payment-record service under the tag
 * "payHistoryRefresh", and a load-more requests the next page under "payHistoryMore". Both use
 * stage 10. The download callbacks stop both list indicators, then either replace or extend
 * mDataList, which the adapter displays. No item click listener is set, so rows cannot be
 * selected.
 */
package com.obvivan.salehelper.fragment.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 付款历史记录
 * 
 */
public class PaymentHistoryFragment extends IFragment implements RefreshListView.IXListViewListener, IDownloadListener, LoadMoreHandler {

	/**
	 * Rows per page; it drives the next-page number and the "more pages" check.
	 */
	private static final int PAGE_SIZE = 20;

	private RefreshListView mListView;
	private List<ResCustomerInfo> mDataList;
	private ListAdapter mListAdapter;

	private LoadMoreListViewContainer listViewContainer;

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_layout;
	}

	@Override
	protected void initView() {
		TitleView title = $(R.id.common_list_title);
		title.setTitleText("历史记录");
		title.hideOperate();

		mListView = $(R.id.common_list_view);

		// Wiring happens only once per fragment instance, even if initView runs again.
		if (listViewContainer == null) {
			listViewContainer = $(R.id.load_more_list_view_container);
			listViewContainer.useDefaultFooter();
			listViewContainer.setLoadMoreHandler(this);

		}
		mDataList = new ArrayList<ResCustomerInfo>();
		mListAdapter = new ListAdapter(getActivity(), mDataList);
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		mListView.startRefresh();
	}

	@Override
	public void onRefresh() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 10);
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("payHistoryRefresh", "http://sales.example/SalesServers1_1/payRecord/queryPayRecord.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("payHistoryRefresh");
	}

	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 10);
		// Integer division turns the held rows into the next page: 20 rows / 20 + 1 = page 2.
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("payHistoryMore", "http://sales.example/SalesServers1_1/payRecord/queryPayRecord.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("payHistoryMore");
	}

	/**
	 * No progress dialog is shown here, because the list supplies its own refresh and footer
	 * indicators.
	 */
	@Override
	public void onDlStart(String tag) {
	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		// Both indicators are stopped whatever the tag, because only the two list requests report
		// to this listener.
		mListView.stopRefresh();
		mListView.stopLoadMore();

		if (response.success) {
			if ("payHistoryRefresh".equals(tag)) {
				mDataList.clear();
			}
			List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;
			if (list != null) {
				// Reports an empty page and whether the page was full: 20 rows give (false, true),
				// and 5 rows give (false, false).
				listViewContainer.loadMoreFinish(list.size() == 0, list.size() >= PAGE_SIZE);
				mDataList.addAll(list);
			}
			mListAdapter.updateList(mDataList);
		} else {
			T.show(getActivity(), response.message);
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// A failed refresh also puts the footer into its error state.
		listViewContainer.loadMoreError(0, "加载失败");

		switch (errorCode) {
		case -3:
			T.show(getActivity(), R.string.network_timeout);
			break;
		case -2:
			T.show(getActivity(), R.string.network_exception);
			break;
		default:
			T.show(getActivity(), "刷新失败");
			break;
		}
	}

	private class ListAdapter extends IBaseAdapter<ResCustomerInfo> {

		protected ListAdapter(Context context, List<ResCustomerInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				// This reuses the no-payment row layout. The "付款成功!" tip is set and the arrow is
				// shrunk to width 1 and hidden only when a row is first inflated; recycled rows
				// keep these settings.
				convertView = View.inflate(mContext, R.layout.no_payment_item_layout, null);
				holder = new ViewHolder();
				holder.customer = $(convertView, R.id.no_pay_item_customer);
				holder.counselor = $(convertView, R.id.no_pay_item_counselor);
				holder.time = $(convertView, R.id.no_pay_item_time);
				holder.money = $(convertView, R.id.no_pay_item_money);
				holder.tip = $(convertView, R.id.no_pay_item_tip);
				holder.tip.setText("付款成功!");
				ImageView arrow = $(convertView, R.id.no_pay_item_arrow);
				arrow.getLayoutParams().width = 1;
				arrow.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ResCustomerInfo info = getItem(position);
			holder.customer.setText("推荐客户:" + info.rec_name);
			holder.counselor.setText("置业顾问:" + info.staff_name);
			if (TextUtils.isEmpty(info.payMoneyTime)) {
				holder.time.setText("");
			} else {
				// payMoneyTime holds seconds as a decimal string, multiplied by 1000 to get
				// milliseconds: "1500000000" becomes 1500000000000. Text that is not a number
				// makes Long.parseLong throw.
				holder.time.setText("签约时间:" + DateUtils.getTime(Long.parseLong(info.payMoneyTime) * 1000, new SimpleDateFormat("yyyy-MM-dd")));
			}
			// intValue() drops any fractional part of the paid amount before "元" is added.
			holder.money.setText(info.paymoneySum.intValue() + "元");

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

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 10);
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("payHistoryMore", "http://sales.example/SalesServers1_1/payRecord/queryPayRecord.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("payHistoryMore");
	}
}
