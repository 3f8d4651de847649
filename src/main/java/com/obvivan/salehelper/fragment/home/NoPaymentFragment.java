/*
 * Lists the customers who are waiting for payment, a page at a time, and lets the user pay one of
 * them after entering a password. A refresh requests page 1 under the tag "noPayRefresh", and a
 * load-more requests the next page under "noPayMore". Tapping a row opens a PayDialog, and the
 * password it returns is sent under the tag "pay". All three requests report back to this
 * fragment's onDlStart, onDlCompleted and onDlError, which branch on the tag. mDataList is shared
 * by the adapter and by the page-number arithmetic, and a successful payment starts a new refresh.
 */
package com.obvivan.salehelper.fragment.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PayDialog;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待付款客户
 * 
 */
public class NoPaymentFragment extends IFragment implements RefreshListView.IXListViewListener, IDownloadListener, AdapterView.OnItemClickListener, LoadMoreHandler {

	/**
	 * Rows requested per page; the page number and the "more pages" check both derive from it.
	 */
	private static final int PAGE_SIZE = 20;

	private RefreshListView mListView;
	private List<ResCustomerInfo> mDataList;
	private ListAdapter mListAdapter;

	private LoadMoreListViewContainer loadMoreListViewContainer;

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_layout;
	}

	@Override
	protected void initView() {
		TitleView title = $(R.id.common_list_title);
		title.setTitleText("待付款客户");
		title.setOperateText("历史记录");
		title.setOperateOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFragment(new PaymentHistoryFragment());
			}
		});
		// The container is looked up and wired only once per fragment instance, so a second
		// initView does not add its footer or handler again. Paging goes through this container,
		// because the list's own pull-load is turned off just below.
		if (loadMoreListViewContainer == null) {
			loadMoreListViewContainer = $(R.id.load_more_list_view_container);
			loadMoreListViewContainer.useDefaultFooter();
			loadMoreListViewContainer.setLoadMoreHandler(this);
		}
		mListView = $(R.id.common_list_view);
		mListView.setPullLoadEnable(false);
		// A new list is created on every initView, and the adapter is given this same list, so
		// changes made to mDataList appear after updateList.
		mDataList = new ArrayList<ResCustomerInfo>();
		mListAdapter = new ListAdapter(getActivity(), mDataList);
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setFooterDividersEnabled(false);
	}

	@Override
	protected void initData() {
		mListView.startRefresh();
	}

	@Override
	public void onRefresh() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 0);
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("noPayRefresh", "http://sales.example/SalesServers1_1/recommend/queryPaymoneyApply.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("noPayRefresh");
	}

	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 0);
		// The page comes from the rows already held, using integer division: 40 rows / 20 + 1 =
		// page 3, and 45 rows also gives page 3.
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("noPayMore", "http://sales.example/SalesServers1_1/recommend/queryPaymoneyApply.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("noPayMore");
	}

	@Override
	public void onDlStart(String tag) {
		// Only a payment shows a blocking progress dialog; list loads rely on the list's own
		// refresh indicator.
		if ("pay".equals(tag)) {
			LoadDialog.showLoad(getActivity(), "付款中…", null);
		}
	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		// The indicator that this tag started is closed before success is checked, so it
		// disappears on both server success and server failure.
		if ("pay".equals(tag)) {
			LoadDialog.close();
		} else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}

		if (response.success) {
			if ("pay".equals(tag)) {
				// Reloading from page 1 makes the list show the server's state after the payment.
				mListView.startRefresh();
				T.show(getActivity(), "付款成功");
			} else {
				// A refresh replaces the rows, and a load-more appends to them.
				if ("noPayRefresh".equals(tag)) {
					mDataList.clear();
				}
				List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;
				if (list != null) {
					// Passes whether the page came back empty and whether it was full (size >=
					// 20). For example, 20 rows give (false, true), 7 rows give (false, false) and
					// 0 rows give (true, false).
					loadMoreListViewContainer.loadMoreFinish(list.size() == 0, list.size() >= PAGE_SIZE);
					mDataList.addAll(list);
				}
				mListAdapter.updateList(mDataList);
			}
		} else {
			T.show(getActivity(), response.message);
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		if ("pay".equals(tag)) {
			LoadDialog.close();
		} else {// 刷新或加载更多
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// This is reached for a failed refresh as well as a failed load-more, so the footer
			// shows the error in both cases.
			loadMoreListViewContainer.loadMoreError(0, "加载失败");
		}
		// Codes -3 and -2 get the timeout and network-exception messages; any other code gets a
		// failure text chosen by tag.
		switch (errorCode) {
		case -3:
			T.show(getActivity(), R.string.network_timeout);
			break;
		case -2:
			T.show(getActivity(), R.string.network_exception);
			break;
		default:
			if ("pay".equals(tag)) {
				T.show(getActivity(), "付款失败");
			} else {
				T.show(getActivity(), "刷新失败");
			}
			break;
		}
	}

	/**
	 * Renders each ResCustomerInfo into a no_payment_item_layout row, reusing recycled rows
	 * through a ViewHolder kept in the view's tag.
	 */
	private class ListAdapter extends IBaseAdapter<ResCustomerInfo> {

		protected ListAdapter(Context context, List<ResCustomerInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.no_payment_item_layout, null);
				holder = new ViewHolder();
				holder.customer = $(convertView, R.id.no_pay_item_customer);
				holder.counselor = $(convertView, R.id.no_pay_item_counselor);
				holder.time = $(convertView, R.id.no_pay_item_time);
				holder.money = $(convertView, R.id.no_pay_item_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ResCustomerInfo info = getItem(position);
			holder.customer.setText("推荐客户:" + info.name);
			holder.counselor.setText("置业顾问:" + info.staffName);
			// Takes characters 5 through 14 of signTime, so signTime must be non-null and at least
			// 15 characters long, or this throws.
			holder.time.setText("签约时间:" + info.signTime.substring(5, 15));
			// intValue() drops any fractional part, so 1500.8 is shown as "1500元".
			holder.money.setText(info.reward.intValue() + "元");

			return convertView;
		}

		private class ViewHolder {
			public TextView customer;
			public TextView counselor;
			public TextView time;
			public TextView money;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is treated as a non-data row at the top of the list, so the data index is
		// position - 1; tapping position 3 pays for mDataList.get(2).
		if (position != 0) {
			showPayDialog(mDataList.get(position - 1));
		}
	}

	/**
	 * The cancel listener does nothing. The pass listener captures this row's info, so the payment
	 * goes to the customer that was tapped.
	 */
	private void showPayDialog(final ResCustomerInfo info) {
		PayDialog dialog = new PayDialog(getActivity(), getString(R.string.pwd_pay_input_new));
		dialog.setOnClickCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		dialog.setOnPassListener(new PayDialog.OnPassResultListener() {

			@Override
			public void onPassResult(String pass) {
				pay(info, pass);
			}
		});
		dialog.show();
	}

	/**
	 * No result parser is given because no list is read back; the "pay" tag routes the callbacks
	 * to the dialog and payment branches.
	 */
	private void pay(ResCustomerInfo info, String pass) {
		Map<String, Object> map = User.getTokenMap();
		map.put("id", info.id);
		map.put("pwd", pass);
		DownloadManager.getInstance().addDlTask("pay", "http://sales.example/SalesServers1_1/recommend/payRec.do", map, null, this);
		DownloadManager.getInstance().startDlTask("pay");
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 0);
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("noPayMore", "http://sales.example/SalesServers1_1/recommend/queryPaymoneyApply.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("noPayMore");
	}
}
