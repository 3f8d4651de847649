/*
 * Shows a paged ranking list of people with their deal counts, fetched from the server 20 at a
 * time. A pull-to-refresh requests page 1 and replaces the list. Loading more requests the page
 * after those already held and appends to it. Both requests report to this fragment as the
 * download listener, and their tags tell onDlCompleted whether to clear the list first. Load-more
 * is enabled only while the last page came back full.
 */
package com.obvivan.salehelper.fragment.customer;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.entity.ResPersons;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerRankingFragment extends IFragment implements
		IDownloadListener, RefreshListView.IXListViewListener {
	/**
	 * Page length sent to the server. It is also used to work out the next page number and to
	 * detect the last page.
	 */
	private static final int PAGE_SIZE = 20;

	private RefreshListView mListView;
	private ListAdapter mListAdapter;

	private List<ResPersonInfo> mDataList;

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_layout;
	}

	@Override
	protected void initView() {
		TitleView title = $(R.id.common_list_title);
		title.setTitleText("排行榜");
		title.hideOperate();
		mListView = $(R.id.common_list_view);
		// Load-more stays off until a full first page has arrived; onDlCompleted turns it on.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mDataList = new ArrayList<ResPersonInfo>();
		mListAdapter = new ListAdapter(getActivity(), mDataList);
		mListView.setAdapter(mListAdapter);
	}

	@Override
	protected void initData() {
		// Triggers the first refresh only when nothing is loaded yet. A list that already holds
		// data is kept as it is.
		if (ListUtils.isEmpty(mDataList)) {
			mListView.startRefresh();
		}
	}

	@Override
	public void onRefresh() {
		Map<String, Object> params = User.getTokenMap();
		// The page and size parameters are added to the map returned by User.getTokenMap alongside
		// the token entries.
		params.put("page", 1);
		params.put("size", PAGE_SIZE);
		DownloadManager
				.getInstance()
				.addDlTask("rankingRefresh",
						"http://app.sales.example/SalesServers1_1/referee/queryManagerOrderByDealSum.do",
						params, new ResPersons(), this);
		DownloadManager.getInstance().startDlTask("rankingRefresh");
	}

	@Override
	public void onLoadMore() {
		Map<String, Object> params = User.getTokenMap();
		// The next page is derived from the item count: with 40 items held, 40 / 20 + 1 requests
		// page 3. A partial last page gives the same result, e.g. 45 items also gives page 3.
		params.put("page", (mDataList.size() / PAGE_SIZE) + 1);
		params.put("size", PAGE_SIZE);
		DownloadManager
				.getInstance()
				.addDlTask("rankingMore", "http://app.sales.example/SalesServers1_1/referee/queryManagerOrderByDealSum.do", params,
						new ResPersons(), this);

		DownloadManager.getInstance().startDlTask("rankingMore");
	}

	@Override
	public void onDlStart(String tag) {
		
	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		// Both indicators are stopped whatever the tag, since only one of them is active.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (response.success) {
			// Only a refresh replaces the list; a rankingMore result is appended.
			if("rankingRefresh".equals(tag)){
				mDataList.clear();
			}
			
			List<ResPersonInfo> tempList = (List<ResPersonInfo>) response.data;
			if (tempList != null) {
				mDataList.addAll(tempList);
				// A short page means the end was reached. For example, 20 items keeps load-more
				// on, while 7 items turns it off.
				mListView.setPullLoadEnable(tempList.size() < PAGE_SIZE ? false : true);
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
		// -2 and -3 map to the network exception and timeout messages; any other code shows a
		// generic refresh-failed toast.
		switch (errorCode) {
		case -2:
			T.show(getActivity(), R.string.network_exception);
			break;
		case -3:
			T.show(getActivity(), R.string.network_timeout);
			break;
		default:
			T.show(getActivity(), "刷新失败");
			break;
		}
	}

	/**
	 * Binds one row per ResPersonInfo. Rows are recycled through a ViewHolder kept in the view's
	 * tag, so the id lookups run only when a row is first inflated.
	 */
	private class ListAdapter extends IBaseAdapter<ResPersonInfo> {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * The default face is used while loading, on failure and for an empty URI, and loaded
		 * faces are drawn with rounded corners of radius 100.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_face)
				.showImageOnFail(R.drawable.default_face)
				.showImageOnLoading(R.drawable.default_face)
				.displayer(new RoundedBitmapDisplayer(100)).build();

		protected ListAdapter(Context context, List<ResPersonInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder is
			// taken from the tag set here.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.customer_ranking_item_layout, null);
				holder = new ViewHolder();
				holder.face = $(convertView, R.id.customer_ranking_item_face);
				holder.name = $(convertView, R.id.customer_ranking_item_name);
				holder.phone = $(convertView, R.id.customer_ranking_item_phone);
				holder.count = $(convertView, R.id.customer_ranking_item_count);
				holder.ordinal = $(convertView,
						R.id.customer_ranking_item_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResPersonInfo info = getItem(position);
			// The first three places get red, yellow and blue ordinals, and every other place is
			// gray. The colour is set on every bind because recycled rows keep their old colour.
			if (position == 0) {
				holder.ordinal.setTextColor(getResources().getColor(
						R.color.main_red));
			} else if (position == 1) {
				holder.ordinal.setTextColor(getResources().getColor(
						R.color.auxiliary_yellow));
			} else if (position == 2) {
				holder.ordinal.setTextColor(getResources().getColor(
						R.color.auxiliary_blue));
			} else {
				holder.ordinal.setTextColor(getResources().getColor(
						R.color.gray_80));
			}
			// Ordinals are one-based: position 0 shows 1.
			holder.ordinal.setText((position + 1) + ".");
			holder.name.setText(info.name);
			holder.phone.setText(info.phone);
			SpannableString countSS = new SpannableString(info.dealSum + "套");
			// Only the number is coloured, not the trailing unit. For example, dealSum 12 gives
			// the text 12套, and the span runs from 0 to 2, covering 12.
			countSS.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.main_red)), 0, (info.dealSum+"").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.count.setText(countSS);
			// info.face is treated as a path under the server base, so the full URL is built by
			// simple concatenation.
			imageLoader.displayImage("http://app.sales.example/SalesServers1_1/" + info.face, holder.face, options);
			return convertView;
		}

		private class ViewHolder {
			public ImageView face;
			public TextView name;
			public TextView phone;
			public TextView count;
			public TextView ordinal;
		}
	}

}
