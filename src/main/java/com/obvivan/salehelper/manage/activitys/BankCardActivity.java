/*
 * Shows the user's saved bank cards in a list and lets the user add or delete a card. initData
 * queues a "getBanks" request for page 1 through DownloadManager, with the activity as the
 * listener. onDlStart shows a loading dialog, and onDlCompleted or onDlError closes it and then
 * either refills mBankList or reports the failure. Choosing a row opens a one-entry menu whose
 * pick sends a "delBankCard" request, and a successful delete queues "getBanks" again so the list
 * is reloaded from page 1. The nested ListAdapter draws each card as its bank name, the last four
 * account characters and a bank icon loaded by ImageLoader.
 */
package com.obvivan.salehelper.manage.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResBank;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BankCardActivity extends BaseActivity implements OnItemClickListener, IDownloadListener {
	
	/**
	 * Used both as the page size sent with each request and as the threshold for enabling
	 * pull-to-load-more, since a full page of 40 means more cards may exist.
	 */
	private static final int PAGE_SIZE = 40;
	
	private RefreshListView mListView;
	
	/**
	 * Backing list shared with mListAdapter; each "getBanks" result clears and refills it in place
	 * rather than replacing it.
	 */
	private List<ResBank> mBankList;
	
	private ListAdapter mListAdapter;

	@Override
	public void setContentView() {
		this.setContentView(R.layout.person_bank_card_layout);
	}

	@Override
	public void initView() {
		
		TitleView title = (TitleView) findViewById(R.id.person_bank_title);
		title.setTitleText("我的银行卡");
		
		mListView = (RefreshListView) findViewById(R.id.person_bank_list_view);
		// Only pull-up loading is toggled later, in onDlCompleted; pull-down refresh stays off.
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(this);
		
		findViewById(R.id.person_bank_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BankCardActivity.this, AddBankCardActivity.class));
				overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
			}
		});
		
	}

	@Override
	public void initData() {
		// Uses mListView, so initView must have run before this.
		mBankList = new ArrayList<ResBank>();
		mListAdapter = createListAdapter(this, mBankList);
		mListView.setAdapter(mListAdapter);
		
		Map<String, Object> params = User.getTokenMap();
		params.put("page", 1);
		params.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("getBanks", "http://app.sales.example/SalesServers1_4/withdraw/queryUserBanks.do", params, new ResBank(), this);
		// The task is registered under a tag and then started by that same tag; onDlStart,
		// onDlCompleted and onDlError use the tag to tell the load and delete requests apart.
		DownloadManager.getInstance().startDlTask("getBanks");
	}
	
	@Override
	public void onDlStart(String tag) {
		if("delBankCard".equals(tag)) {
			LoadDialog.showLoad(this, "正在删除，请稍后…" , null);
		} else {
			LoadDialog.showLoad(this, "正在查询，请稍后…" , null);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDlCompleted(String tag, Response res, String orginData) {
		// Closed before branching so the dialog opened in onDlStart goes away whether or not the
		// server reports success.
		LoadDialog.close();
		
		if(res.success) {
			if("delBankCard".equals(tag)) {
				T.show(this, "删除成功");
				
				// After a delete, the whole list is fetched again from page 1 instead of the row
				// being removed locally.
				Map<String, Object> params = User.getTokenMap();
				params.put("page", 1);
				params.put("size", PAGE_SIZE);
				DownloadManager.getInstance().addDlTask("getBanks", "http://app.sales.example/SalesServers1_4/withdraw/queryUserBanks.do", params, new ResBank(), this);
				DownloadManager.getInstance().startDlTask("getBanks");
			} else {
				List<ResBank> list = (List<ResBank>) res.data;
				
				// Only a first-page load replaces the contents; any other non-delete tag would
				// append to what is already shown.
				if(tag.equals("getBanks")) {
					mBankList.clear();
				}
				
				if(list != null) {
					// Load-more stays on only when a full page came back: 40 cards enable it and
					// 12 disable it. A null list leaves both the flag and the data unchanged.
					mListView.setPullLoadEnable(list.size() >= PAGE_SIZE);
					mBankList.addAll(list);
				}
				
				mListAdapter.updateList(mBankList);
			}
		} else {
			T.show(this, res.message);
		}
		
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		LoadDialog.close();
		
		// Codes -2 and -3 get the shared network messages; any other code gets a message chosen by
		// which request failed.
		switch (errorCode) {
		case -2:
			T.show(this, R.string.network_exception);
			break;
		case -3:
			T.show(this, R.string.network_timeout);
			break;
		default:
			if("delBankCard".equals(tag)) {
				T.show(this, "删除失败");
			} else {
				T.show(this, "获取失败");
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if(position != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setAdapter(new ArrayAdapter<String>(this, R.layout.pop_menu_text, new String[] {"删除"}), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// Because of the header shift, tapping the first card (position 1) deletes
						// mBankList.get(0). The menu has a single entry, so the picked index pos
						// is not consulted.
						delete(mBankList.get(position-1));
					}
				});
			builder.show();
		}
	}
	
	private void delete(ResBank bankCard) {
		Map<String, Object> params = User.getTokenMap();
		params.put("WithdrawBankId", bankCard.id);
		// No parse target is passed because the delete result is only checked for success and
		// never read as data.
		DownloadManager.getInstance().addDlTask("delBankCard", "http://app.sales.example/SalesServers1_4/withdraw/delUserBankById.do", params, null, this);
		DownloadManager.getInstance().startDlTask("delBankCard");
	}
	
	public static ListAdapter createListAdapter(Context context, List<ResBank> list) {
		return new ListAdapter(context, list);
	}
	
	private static class ViewHolder {
		public TextView name;
		public TextView number;
		private ImageView icon;
	}
	
	/**
	 * Adapter over ResBank items that reuses row views through ViewHolder tags.
	 */
	public static class ListAdapter extends IBaseAdapter<ResBank> {
		private ImageLoader loader;
		private DisplayImageOptions options;
		
		protected ListAdapter(Context context, List<ResBank> data) {
			super(context, data);
			setOptions();
			loader = ImageLoader.getInstance();
		}
		
		/**
		 * Disk caching avoids fetching icons again, and RGB_565 uses two bytes per pixel instead
		 * of four at the cost of transparency.
		 */
		private void setOptions() {
			options = new DisplayImageOptions.Builder()  
		    .cacheOnDisk(true)
		    .imageScaleType(ImageScaleType.EXACTLY)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its child views are looked up once; recycled rows reuse
			// the holder stored in their tag.
			if(convertView == null) {
				convertView = View.inflate(mContext, R.layout.bank_card_item_layout, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.bank_card_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.bank_card_item_name);
				holder.number = (TextView) convertView.findViewById(R.id.bank_card_item_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ResBank bc = getItem(position);
			holder.name.setText(bc.bankName);
			// Shows only the last four characters, so account "12345678" becomes "尾号5678"; this
			// requires account to be non-null and at least four characters long.
			holder.number.setText("尾号" + bc.account.substring(bc.account.length() - 4));
			loader.displayImage(bc.bankIcon, holder.icon, options);
			
			return convertView;
		}
		
	}

}
