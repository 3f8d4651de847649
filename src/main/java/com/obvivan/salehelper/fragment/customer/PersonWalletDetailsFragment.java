/*
 * Shows an asset-earnings detail list with pull-to-refresh and load-more both turned off. initData
 * builds a local list of 20 strings, 0 to 19, only so the adapter has 20 rows. Each row ignores
 * its item and shows fixed name, status, time and amount texts.
 */
package com.obvivan.salehelper.fragment.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;

public class PersonWalletDetailsFragment extends IFragment{
	
	private RefreshListView mListView;
	private ListAdapter mListAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_layout;
	}

	@Override
	protected void initView() {
		TitleView title = $(R.id.common_list_title);
		title.setTitleText("资产获得明细");
		title.hideOperate();
		mListView = $(R.id.common_list_view);
		// Both gestures are off, so the list never asks for more rows than the twenty built in
		// initData.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
	}

	@Override
	protected void initData() {
		List<String> mList = new ArrayList<String>();
		// Each entry is its own index as text, which gives "0" to "19".
		while(mList.size() < 20){
			mList.add(mList.size()+"");
		}
		mListAdapter = new ListAdapter(getActivity(),mList);
		mListView.setAdapter(mListAdapter);
	}
	
	/**
	 * A raw IBaseAdapter, so items are untyped; getView never reads them.
	 */
	private class ListAdapter extends IBaseAdapter{

		protected ListAdapter(Context context, List<?> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the child views are looked up only when a row is first
			// inflated.
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.person_wallet_details_item, null);
				holder = new ViewHolder();
				holder.status = $(convertView, R.id.person_wallet_details_item_status);
				holder.name = $(convertView, R.id.person_wallet_details_item_name);
				holder.time = $(convertView, R.id.person_wallet_details_item_date);
				holder.number = $(convertView, R.id.person_wallet_details_item_number);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// The same texts are written for every position, so all rows look alike.
			holder.name.setText("张无忌");
			holder.status.setText("已成交");
			holder.time.setText("2015-06-04 13:30");
			holder.number.setText("+100");
			
			return convertView;
		}
		
		private class ViewHolder{
			public TextView status;
			public TextView name;
			public TextView time;
			public TextView number;
		}

	}

}
