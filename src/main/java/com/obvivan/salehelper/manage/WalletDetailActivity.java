/*
 * Shows a paged list of wallet records for the recId passed in, fetched from the server twenty at
 * a time. The first page loads on create and on pull-to-refresh under the tag getCredit; later
 * pages load under getWalletMore. Both tags report to onDlCompleted, which replaces the list for
 * getCredit and appends for getWalletMore. It then keeps pull-to-load on only if the page came
 * back full. WalletAdapter sets each record's sign, color, label and time.
 */
package com.obvivan.salehelper.manage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.manage.BActivity;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResWallet;
import com.obvivan.salehelper.entity.WalletItem;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包界面
 */
public class WalletDetailActivity extends BActivity implements IDownloadListener, RefreshListView.IXListViewListener {
	/**
	 * A missing extra gives 0, and 0 is still sent as the recId parameter.
	 */
	private int recId;
	private RefreshListView mListView;
	private List<WalletItem> mDataList = new ArrayList<WalletItem>();
	private WalletAdapter mListAdapter;
	/**
	 * Serves as the request size and also decides whether another page may exist and which page to
	 * request next.
	 */
	private int PAGE_SIZE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_detail);
		recId = getIntent().getIntExtra("recId", 0);
		initView();
		loadData();
	}

	private void initView() {
		TitleView title = (TitleView) findViewById(R.id.person_wallet_title);
		String str = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(str)) {
			str = "明细";
		}
		title.setTitleText(str);

		// 列表
		mListView = (RefreshListView) findViewById(R.id.person_wallet_list);
		mListAdapter = new WalletAdapter(this, mDataList);
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		mListView.startRefresh();
	}

	private void loadData() {
		// 从服务器获取第一页明细记录
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", User.getToken());
		map.put("recId", recId);
		map.put("size", PAGE_SIZE);
		map.put("page", 1);
		DownloadManager.getInstance().addDlTask("getCredit", "http://api.example/SalesServers1_1/credit/getCreditRecordsByPhone.do", map,
				new ResWallet(), this);
		DownloadManager.getInstance().startDlTask("getCredit");

	}

	@Override
	public void onDlStart(String tag) {
		// Only the first-page load shows the blocking dialog; loading more shows none.
		if ("getCredit".equals(tag)) {
			LoadDialog.showLoad(this, "正在获取数据…", null);
		}
	}

	@Override
	public void onDlCompleted(String tag, Response base, String result) {
		// Both the refresh and the load-more indicators stop whichever request finished, because
		// one callback serves both tags.
		LoadDialog.close();
		mListView.stopLoadMore();
		mListView.stopRefresh();
		if (base.success) {
			List<WalletItem> list = (List<WalletItem>) base.data;
			if ("getCredit".equals(tag)) {
				// A first-page result replaces the list; a next-page result skips the clear and is
				// appended.
				mDataList.clear();
			}
			mDataList.addAll(list);
			mListAdapter.updateList(mDataList);
			// Example: a page of 20 keeps pull-to-load on, while a page of 13 turns it off,
			// because fewer than PAGE_SIZE records means there are none left to fetch.
			mListView.setPullLoadEnable(list.size() >= PAGE_SIZE);
		} else {
			T.show(this, base.message);
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		// An error only closes the dialog and stops the indicators; no message is shown and the
		// list keeps its old data.
		LoadDialog.close();
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}

	/**
	 * list item deal with
	 */
	class WalletAdapter extends IBaseAdapter<WalletItem> {

		protected WalletAdapter(Context context, List<WalletItem> persons) {
			super(context, persons);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.person_wallet_item, null);
				holder = new ViewHolder();
				holder.status = (TextView) convertView.findViewById(R.id.person_wallet_item_status);
				holder.name = (TextView) convertView.findViewById(R.id.person_wallet_item_name);
				holder.time = (TextView) convertView.findViewById(R.id.person_wallet_item_date);
				holder.number = (TextView) convertView.findViewById(R.id.person_wallet_item_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WalletItem e = getItem(position);
			holder.name.setText(e.name);
			// Records with op 0 show a fixed label; every other op shows the opName sent by the
			// server.
			holder.status.setText(e.op == 0 ? "提现" : e.opName);
			// op 0 and op 14 count as outgoing and show a minus sign in red; every other op shows
			// a plus sign in green.
			holder.number.setText((e.op == 0 || e.op == 14 ? "-" : "+") + e.credit);
			holder.number.setTextColor(e.op == 0 || e.op == 14 ? Color.RED : Color.parseColor("#ff34b97f"));
			// opTime is a count of seconds held as a string; multiplying by 1000 gives
			// milliseconds, so "90" becomes 90000. A non-numeric value throws
			// NumberFormatException.
			long stamp = Long.parseLong(e.opTime) * 1000;
			boolean isThisYear = TimeUtils.isThisYear(stamp);
			// Records from the current year leave the year out of the shown time; older records
			// include it.
			if (isThisYear) {
				holder.time.setText(DateUtils.getTime(stamp, new SimpleDateFormat("MM-dd HH:mm")));
			} else {
				holder.time.setText(DateUtils.getTime(stamp, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView name, time, number;
			private TextView month;
			public TextView status;
		}
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		// 从服务器获取下一页明细记录
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", User.getToken());
		map.put("recId", recId);
		map.put("size", PAGE_SIZE);
		// The next page number is the count of full pages already held plus one, so 40 records
		// request page 3. Pull-to-load is only on after a full page, so a partial last page is not
		// requested again this way.
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		DownloadManager.getInstance().addDlTask("getWalletMore", "http://api.example/SalesServers1_1/credit/getCreditRecordsByPhone.do", map,
				new ResWallet(), this);
		DownloadManager.getInstance().startDlTask("getWalletMore");
	}
}
