/*
 * Lists the user's own bank cards page by page and returns the tapped card to the caller. The flow
 * matches bank selection: page 1 on refresh, next page from the held count on load more, and
 * tag-based replace-or-append in onDlCompleted. Each request starts from User.getTokenMap, and
 * rows are drawn by the adapter from BankCardFragment.createListAdapter. A tap returns the ResBank
 * under "bank" with RESULT_OK at once, with no highlight delay.
 */
package com.obvivan.salehelper.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import cc.zhipu.library.utils.Helper;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.entity.ResBank;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.personal.BankCardFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择银行卡
 */
public class SelectBankCardActivity extends BaseActivity implements RefreshListView.IXListViewListener,
		IDownloadListener, AdapterView.OnItemClickListener {

	private static final int PAGE_SIZE = 20;

	private RefreshListView mListView;

	private BankCardFragment.ListAdapter mListAdapter;

	private List<ResBank> mBankList;

	@Override
	public void setContentView() {
		setContentView(R.layout.common_list_layout);
	}

	@Override
	public void initView() {
		TitleView title = (TitleView) findViewById(R.id.common_list_title);
		title.setTitleText("选择我的银行卡");
		title.hideOperate();
		
		title.setBackOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (RefreshListView) findViewById(R.id.common_list_view);
		// The default divider line is removed and replaced by a 10 dp gap between cards.
		mListView.setDivider(null);
		mListView.setDividerHeight(Helper.dip2px(this, 10));

		mBankList = new ArrayList<ResBank>();
		mListAdapter = BankCardFragment.createListAdapter(this, mBankList);
		mListView.setAdapter(mListAdapter);

		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		mListView.startRefresh();
	}

	@Override
	public void onRefresh() {
		// Starts from the map returned by User.getTokenMap and adds the paging keys to it.
		Map<String, Object> map = User.getTokenMap();
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("getBanksRefresh", "http://api.example/SalesServers1_1/withdraw/queryUserBanks.do", map, new ResBank(), this);
        DownloadManager.getInstance().startDlTask("getBanksRefresh");
	}

	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		// Integer division: 20 cards held gives page 2, and 35 also gives page 2.
		map.put("page", mBankList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("getBanksMore", "http://api.example/SalesServers1_1/withdraw/queryUserBanks.do", map, new ResBank(), this);
        DownloadManager.getInstance().startDlTask("getBanksMore");
	}

	@Override
	public void onDlStart(String tag) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		if (response.success) {
			List<ResBank> list = (List<ResBank>) response.data;
			// A refresh clears the held cards; a load-more result is appended after them.
			if (tag.equals("getBanksRefresh")) {
				mBankList.clear();
			}
			if (list != null) {
				mBankList.addAll(list);
                // Fewer than PAGE_SIZE rows marks the last page and turns pull-to-load off.
                mListView.setPullLoadEnable(list.size() >= PAGE_SIZE);
			}
			mListAdapter.updateList(mBankList);
		} else {
			T.show(this, response.message);
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		switch (errorCode) {
		case -3:
			T.show(this, R.string.network_timeout);
			break;
		case -2:
			T.show(this, R.string.network_exception);
			break;
		default:
			T.show(this, "加载失败");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is not a card, so the data index is position - 1. The result is returned
		// immediately.
		if (position != 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bank", mBankList.get(position - 1));
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
	}

	/**
	 * 银行卡适配器
	 */
	public class BankTypeAdapter extends IBaseAdapter<ResBank> {

		/**
		 * Row index that shows the tick; -1 means none.
		 */
		private int select = -1;
		private Context context;
		private ImageLoader loader;
		private DisplayImageOptions options;

		public BankTypeAdapter(Context context, List<ResBank> list, int select) {
			super(context, list);
			this.context = context;
			this.select = select;
			loader = ImageLoader.getInstance();

			setOptions();
		}

		public void setSelect(int select) {
			this.select = select;
			notifyDataSetChanged();
		}

		private void setOptions() {
			options = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflates with the context stored in this adapter rather than the base class
				// field.
				convertView = View.inflate(context, R.layout.bank_item_layout, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.bank_card_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.bank_card_item_name);
				holder.account = (TextView) convertView.findViewById(R.id.bank_item_account);
				holder.select = (ImageView) convertView.findViewById(R.id.bank_item_select);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResBank bank = getItem(position);
			// Reads bankName and bankIcon, not the name and icon fields used for the plain bank
			// list.
			holder.name.setText(bank.bankName);
			holder.account.setVisibility(View.GONE);
			// Set on every bind, so recycled rows drop a stale tick.
			holder.select.setVisibility(position != select ? View.GONE : View.VISIBLE);

			loader.displayImage(bank.bankIcon, holder.icon, options);

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
			TextView account;
			ImageView select;
		}
	}

}
