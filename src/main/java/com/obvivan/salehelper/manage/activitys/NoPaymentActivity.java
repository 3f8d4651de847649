/*
 * Shows the customers who are waiting for payment and lets the user pay one of them after entering
 * a password. initData fills the list at once from a JSON reply cached per user. Every onResume
 * then starts a refresh that fetches page 1 again. Refresh, load-more and pay requests all go
 * through the shared DownloadManager with this activity as listener. The task tag ("noPayRefresh",
 * "noPayMore" or "pay") decides in the callbacks which indicator to stop and what to do with the
 * reply. A successful payment starts a new refresh, so the paid customer is reloaded from the
 * server.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;
import cc.zhipu.library.widget.refresh.RefreshListView.IXListViewListener;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PayDialog;
import com.obvivan.salehelper.dialog.PayDialog.OnPassResultListener;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.RespHomeAccept;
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
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待付款客户
 */
public class NoPaymentActivity extends BaseActivity implements LoadMoreHandler,
		IXListViewListener, OnItemClickListener, IDownloadListener {
	/**
	 * Single backing list, handed to the adapter by reference; a refresh clears it and each page
	 * is appended, so both row lookup in onItemClick and the load-more page number depend on its
	 * size.
	 */
	private List<ResCustomerInfo> mDataList;
	private ListAdapter mListAdapter;
	private RefreshListView mListView;
	private LoadMoreListViewContainer loadMoreListViewContainer;

	/**
	 * Page size sent with every list request; a reply with at least this many rows is taken to
	 * mean more pages may exist.
	 */
	private static final int PAGE_SIZE = 20;

	@Override
	public void setContentView() {
		setContentView(R.layout.common_list_layout);
	}

	@Override
	public void initView() {
		TitleView title = (TitleView) findViewById(R.id.common_list_title);
		title.setTitleText("待付款客户");
		title.setOperateText("历史记录");
		title.setOperateOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(NoPaymentActivity.this,
						PaymentHistoryActivity.class));
				overridePendingTransition(R.anim.push_right_to_left_in,
						R.anim.push_right_to_left_out);
			}
		});

		// The container is looked up and wired only once, so calling initView again does not reset
		// its footer or handler.
		if (loadMoreListViewContainer == null) {
			loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
			loadMoreListViewContainer.useDefaultFooter();
			// bind event
			loadMoreListViewContainer.setLoadMoreHandler(this);

		}

		mListView = (RefreshListView) findViewById(R.id.common_list_view);
		// The list's own pull-up loading is turned off; further pages are requested through the
		// container, which calls onLoadMore(LoadMoreContainer) on this activity.
		mListView.setPullLoadEnable(false);
		mDataList = new ArrayList<>();
		mListAdapter = new ListAdapter(this, mDataList);

		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setFooterDividersEnabled(false);
	}

	@Override
	public void initData() {
		// The cached JSON is keyed by user id plus "payment", the same key onDlCompleted writes
		// after a successful refresh; with no cache the list stays empty until the network reply
		// arrives.
		if (!TextUtils.isEmpty(FileUtis.getInstance().read(
				User.getUserId() + "payment"))) {
			String json = FileUtis.getInstance().read(
					User.getUserId() + "payment");
			Gson gson = new Gson();
			RespHomeAccept response = gson
					.fromJson(json, RespHomeAccept.class);
			List<ResCustomerInfo> list = response.getDatas();
			// Cached rows replace whatever the list held, so the screen shows the last fetched
			// first page while the refresh started in onResume is still running.
			mDataList.clear();
			mDataList.addAll(list);
			mListAdapter.updateList(mDataList);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched again every time the screen returns to the foreground, for example
		// after coming back from the history screen.
		mListView.startRefresh();
	}

	// 加载刷新
	@Override
	public void onRefresh() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 0);
		// Always page 1, because onDlCompleted clears the list for this tag instead of appending
		// to it.
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("noPayRefresh",
				"http://app.example/SalesServers1_4/recommend/queryPaymoneyApply.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("noPayRefresh");
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 0);
		// The next page follows from how many rows are loaded, using integer division: with 40
		// rows, 40 / 20 + 1 asks for page 3.
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("noPayMore",
				"http://app.example/SalesServers1_4/recommend/queryPaymoneyApply.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("noPayMore");
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// Builds the same request as onLoadMore() under the same tag, so both load-more paths
		// behave the same.
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 0);
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("noPayMore",
				"http://app.example/SalesServers1_4/recommend/queryPaymoneyApply.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("noPayMore");
	}

	@Override
	public void onDlStart(String tag) {
		// Only a payment shows a blocking progress dialog; list loads show their progress in the
		// list itself.
		if ("pay".equals(tag)) {
			LoadDialog.showLoad(this, "付款中…", null);
		}
	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		// Progress UI is cleared before the result is checked, so it closes on failed replies as
		// well as successful ones.
		if ("pay".equals(tag)) {
			LoadDialog.close();
		} else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
		if (response.success) {
			if ("pay".equals(tag)) {
				// A successful payment reloads the list through a refresh instead of removing the
				// row locally.
				mListView.startRefresh();
				T.show(this, "付款成功");
			} else {
				if ("noPayRefresh".equals(tag)) {
					// Only a refresh clears the list and stores the raw reply as the new cache for
					// initData; load-more replies are appended and are not cached.
					mDataList.clear();
					FileUtis.getInstance().save(
							result,
							String.valueOf(User.getUserId()) + "payment");
				}

				List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;

				if (list != null) {
					// The first argument marks an empty page and the second reports whether more
					// pages may follow: 20 rows gives (false, true), 7 rows gives (false, false),
					// 0 rows gives (true, false).
					loadMoreListViewContainer.loadMoreFinish(list.size() == 0,
							list.size() >= PAGE_SIZE ? true : false);

					mDataList.addAll(list);
				}

				// The adapter is updated even when data is null, so the cleared list after a
				// refresh is still shown.
				mListAdapter.updateList(mDataList);
			}
		} else {
			T.show(this, response.message);
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		if ("pay".equals(tag)) {
			LoadDialog.close();
		} else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// The load-more footer is put into its error state only for list requests, not for a
			// failed payment.
			loadMoreListViewContainer.loadMoreError(0, "加载失败");
		}
		// Codes -3 and -2 map to the timeout and network-exception messages; any other code gets a
		// message chosen by tag.
		switch (errorCode) {
		case -3:
			T.show(this, R.string.network_timeout);
			break;
		case -2:
			T.show(this, R.string.network_exception);
			break;
		default:
			if ("pay".equals(tag)) {
				T.show(this, "付款失败");
			} else {
				T.show(this, "刷新失败");
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicked positions are offset by one row: position 0 is ignored, and position 1 maps to
		// mDataList index 0.
		if (position != 0) {
			showPayDialog(mDataList.get(position - 1));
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResCustomerInfo item = getItem(position);
			holder.customer.setText("推荐客户:" + item.name);
			holder.counselor.setText("置业顾问:" + item.staffName);
			// Drops the first five characters of signTime and keeps the next eleven, so the string
			// must be at least 16 characters long.
			holder.time.setText("签约时间:" + item.signTime.substring(5, 16));
			// intValue drops any fractional part of the reward, so 99.9 is shown as 99.
			holder.money.setText(item.reward.intValue() + "元");
			return convertView;
		}

		private class ViewHolder {
			public TextView customer;
			public TextView counselor;
			public TextView time;
			public TextView money;
		}
	}

	/** 显示付款dialog */
	private void showPayDialog(final ResCustomerInfo info) {
		PayDialog payDialog = new PayDialog(this,
				getString(R.string.pwd_pay_input_new));
		payDialog.setOnClickCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		payDialog.setOnPassListener(new OnPassResultListener() {
			@Override
			public void onPassResult(String result) {
				// The password typed into the dialog goes straight into the payment request for
				// the customer that was clicked.
				pay(info, result);
			}
		});
		payDialog.show();
	}

	/** 付款 */
	private void pay(ResCustomerInfo info, String pwd) {
		Map<String, Object> map = User.getTokenMap();
		// The payment is identified by the customer record's id; the password is sent with it in
		// plain form in the request map.
		map.put("id", info.id);
		map.put("pwd", pwd);
		DownloadManager.getInstance().addDlTask("pay",
				"http://app.example/SalesServers1_4/recommend/payRec.do", map, null, this);
		DownloadManager.getInstance().startDlTask("pay");
	}
}
