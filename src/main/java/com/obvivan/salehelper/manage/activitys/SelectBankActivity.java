/*
 * Shows a pull-to-refresh list of banks fetched page by page from the server, and returns the
 * tapped bank to the caller. initData starts the list's refresh, and the list calls back into
 * onRefresh and onLoadMore through the listener set in initView. Each of those queues a named
 * download task with this activity as listener, so results arrive in onDlCompleted or onDlError.
 * mBankList is shared with the adapter and is redisplayed after each successful page. A tap first
 * marks the row through the adapter, then after a short delay puts the chosen ResBank in the
 * result bundle under "bank" and finishes.
 */
package com.obvivan.salehelper.manage.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.entity.ResBank;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Function:选择银行
 */
public class SelectBankActivity extends BaseActivity implements RefreshListView.IXListViewListener,IDownloadListener,AdapterView.OnItemClickListener{

	private RefreshListView mListView;
	private BankTypeAdapter mListAdapter;
	private List<ResBank> mBankList;
	/**
	 * Serves as the request size, as the divisor for the next page number, and as the threshold
	 * that decides whether more pages may exist.
	 */
	private final static int PAGE_SIZE = 20;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_select_bank_layout);
	}

	@Override
	public void initView() {
		TitleView titleView = (TitleView)findViewById(R.id.select_bank_title);
		titleView.setTitleText("选择银行");
		titleView.hideOperate();
		titleView.setBackOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (RefreshListView)findViewById(R.id.select_bank_list);
		mBankList = new ArrayList<ResBank>();
		
		// The adapter is given the same mBankList instance that the download callbacks fill, and
		// the -1 starts it with no row marked.
		mListAdapter = new BankTypeAdapter(this, mBankList, -1);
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
		Map<String, Object>  params = new HashMap<String, Object>();
		// A refresh always asks for page 1. Its task id "getBanksRefresh" is what onDlCompleted
		// checks before clearing the old rows.
		params.put("page", 1);
		params.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask(
				"getBanksRefresh", "http://sales.example/SalesServers1_4/withdraw/queryBanks.do",
				params, new ResBank(), this);
		DownloadManager.getInstance().startDlTask("getBanksRefresh");
		
	}

	@Override
	public void onLoadMore() {
		Map<String, Object>  params = new HashMap<String, Object>();
		// The page number comes from the count already loaded: 40 rows gives 40/20+1 = 3. Because
		// this is integer division, a partial last page of 45 rows also gives 3.
		params.put("page", mBankList.size() / PAGE_SIZE + 1);
		params.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask(
				"getBanksMore", "http://sales.example/SalesServers1_4/withdraw/queryBanks.do",
				params, new ResBank(), this);
		DownloadManager.getInstance().startDlTask("getBanksMore");
	}

	@Override
	public void onDlStart(String id) {
		
	}

	@Override
	public void onDlCompleted(String id, Response response, String tips) {
		// Both indicators are stopped whichever task finished, so the caller does not need to know
		// which one was running.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		if(response.success){
			List<ResBank> tmp = (List<ResBank>)response.data;
			// Only a refresh replaces the contents; a load-more result is appended after the
			// existing rows.
			if(id.equals("getBanksRefresh")){
				mBankList.clear();
			}
			if(tmp != null){
				mBankList.addAll(tmp);
				// A full page of 20 keeps pull-to-load enabled, while a page of 7 turns it off. If
				// the data is null the flag is left as it was, though a refresh has already
				// emptied the list.
				mListView.setPullLoadEnable(tmp.size() >= PAGE_SIZE);
			}
			mListAdapter.updateList(mBankList);
		}else{
			T.show(this, response.message);
		}
	}

	@Override
	public void onDlError(String id, int tips) {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		// Code -3 shows the timeout string resource and -2 shows the network-exception resource;
		// any other code shows the generic load-failure text.
		switch (tips) {
		case -3:
			T.show(this, R.string.network_timeout);
			break;
		case -2:
			T.show(this, R.string.network_exception);
			break;
		default:
			T.show(this, "加载失败");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Position 0 is not treated as a bank row, so list position n maps to mBankList index n-1
		// both here and in setSelect.
		if(position !=0){
			mListAdapter.setSelect(position-1);
			// The Handler is created on the thread running onItemClick, so the Runnable runs there
			// after 300 ms. That leaves the newly marked row on screen before the activity closes.
			new Handler().postDelayed(new Runnable() {  
	            public void run() {  
	            	Intent intent=new Intent();    					
	    			Bundle bundle=new Bundle();    			
	    			bundle.putSerializable("bank", mBankList.get(position-1));
	    			intent.putExtras(bundle);
	    			setResult(RESULT_OK, intent);
	    			finish();
	            }  
	         }, 300L);//延迟执行
			
		}
	}
	
	@Override
	public void finish() {
		// Every exit path goes through here, including the title back button and a selection, so
		// each one gets the same slide animation.
		super.finish();
		overridePendingTransition(R.anim.push_left_to_right_in,
				R.anim.push_left_to_right_out);
	}
	
	/**
	 * Draws each ResBank with its name and icon, hides the account field, and shows the check mark
	 * only on the row whose index equals select.
	 */
	public class BankTypeAdapter extends IBaseAdapter<ResBank>{

		/**
		 * Holds an index into the list, not a list position; -1 marks no row.
		 */
		private int select = -1;
		private ImageLoader loader;
		private DisplayImageOptions options;

		public BankTypeAdapter(Context context, List<ResBank> list,int select) {
			super(context, list);
			this.select = select;
			loader = ImageLoader.getInstance();
			setOptions();
		}

		public void setSelect(int select){
			this.select = select;
			notifyDataSetChanged();
		}
		
		/**
		 * Images are cached on disk, scaled exactly to the view, and decoded as RGB_565, which
		 * stores 2 bytes per pixel and has no alpha channel.
		 */
		private void setOptions() {
			options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}


		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups run once per inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.bank_item_layout, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.bank_item_icon);
				holder.name = (TextView)convertView.findViewById(R.id.bank_item_name);
				holder.account = (TextView)convertView.findViewById(R.id.bank_item_account);
				holder.select = (ImageView)convertView.findViewById(R.id.bank_item_select);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			ResBank data = getItem(position);
			holder.name.setText(data.name);
			// The account field is hidden on every row, including rows that reuse an older view.
			holder.account.setVisibility(View.GONE);
			holder.select.setVisibility(position == select ?
					View.VISIBLE : View.GONE);
			loader.displayImage(data.icon,
					holder.icon, options);
			return convertView;
		}
		
		
		private class ViewHolder{
			
			ImageView icon;
			
			TextView name;
			
			TextView account;
			
			ImageView select;
		}

	}
}
