/*
 * Shows the grab-customer history (request type 2) as a paged list under a header with the total
 * count grabbed. A pull-to-refresh calls onRefresh, which starts two tagged downloads: page one of
 * the records and the total count. Load-more, from either the list view or the footer container,
 * asks for the next page based on how many records mList already holds. All results come back
 * through onDlCompleted, which dispatches by tag, stops the list indicators, replaces or extends
 * mList and hands it to the adapter.
 */
package com.obvivan.salehelper.fragment.home;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.entity.GrabInfo;
import com.obvivan.salehelper.entity.ResGrabs;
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
 * 抢客户记录界面
 */
public class GrabHistoryFragment extends IFragment implements RefreshListView.IXListViewListener, IDownloadListener,LoadMoreHandler {

	/**
	 * Sent as the request's page size, and also used to work out the next page number and whether
	 * another page may exist.
	 */
	private static final int PAGE_SIZE = 20;
	private RefreshListView mListView;
	private ListAdapter mListAdapter;
	private TextView mNumberView;
	private int page = 0;
	/**
	 * Total from the count request; getString renders it, so it shows 0 until that request
	 * succeeds.
	 */
	private int mNumber = 0;
	/**
	 * Records gathered across all loaded pages; the adapter starts with its own empty list and
	 * receives this one through updateList.
	 */
	private List<GrabInfo> mList;
	private LoadMoreListViewContainer grabListViewCintainer;
	@Override
	protected int getLayoutId() {
		return R.layout.grab_history_layout;
	}

	@Override
	protected void initView() {
		TitleView tv = (TitleView) $(R.id.grab_history_title);
		tv.setTitleText("抢客户记录");
		tv.setOperateText("");
		grabListViewCintainer = (LoadMoreListViewContainer) $(R.id.grab_history_list_container);
		grabListViewCintainer.useDefaultFooter();
		grabListViewCintainer.setLoadMoreHandler(this);
		mNumberView = (TextView) $(R.id.grab_history_person_num);
		mNumberView.setText(getString());
		
		mListView = (RefreshListView) $(R.id.grab_history_list);
		mList = new ArrayList<GrabInfo>();
		mListView.setXListViewListener(this);
		mListAdapter = new ListAdapter(getActivity(), new ArrayList<GrabInfo>());
		mListView.setAdapter(mListAdapter);
	}

	@Override
	protected void initData() {
		// An automatic refresh starts only when no records are held yet.
		if(ListUtils.isEmpty(mList)) {
			mListView.startRefresh();
		}
	}
	
	/**
	 * 获取当前抢到的人数的标题
	 */
	private SpannableString getString() {
		String str = "当前共抢到" + mNumber + "人";
		SpannableString ss = new SpannableString(str);
		// The span runs from index 5, just past the five-character prefix, to before the final
		// character, so only the number is enlarged and recoloured; with mNumber 12 the text has
		// length 8 and the span covers [5,7), the "12".
		ss.setSpan(new AbsoluteSizeSpan(30, true), 5, str.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_11)), 5, str.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	@Override
	public void onRefresh() {
		Map<String, Object> mMap = User.getTokenMap();
		mMap.put("page", 1);
		mMap.put("type", 2);
		mMap.put("size", PAGE_SIZE);
		DownloadManager dm = DownloadManager.getInstance();
		dm.addDlTask("grabHistoryRefresh", "http://app.example/SalesServers1_1/recommend/queryAllotOrGrabRec.do", mMap, new ResGrabs(), this);
		dm.startDlTask("grabHistoryRefresh");
		
		// The count request runs alongside the list refresh and reports under its own tag, which
		// onDlCompleted checks first.
		mMap = User.getTokenMap();
		mMap.put("type", 2);
		dm.addDlTask("grabHistoryCount", "http://app.example/SalesServers1_1/recommend/AllotOrGrabRecCount.do", mMap, null, this);
		dm.startDlTask("grabHistoryCount");
	}

	@Override
	public void onLoadMore() {
		Map<String, Object> mMap = User.getTokenMap();
		// Next page from the records held, by integer division: 40 records give 40/20+1 = 3.
		mMap.put("page", mList.size() / PAGE_SIZE + 1);
		mMap.put("type", 2);
		mMap.put("size", PAGE_SIZE);
		DownloadManager dm = DownloadManager.getInstance();
		dm.addDlTask("grabHistoryLoad", "http://app.example/SalesServers1_1/recommend/queryAllotOrGrabRec.do", mMap, new ResGrabs(), this);
		dm.startDlTask("grabHistoryLoad");
	}

	@Override
	public void onDlStart(String tag) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDlCompleted(String tag, Response response, String filePath) {
		if("grabHistoryCount".equals(tag)) {
			if(response.success) {
				// The count arrives as a Double in response.data and is truncated to int.
				mNumber = (int) ((Double)response.data).doubleValue();
				mNumberView.setText(getString());
			} else {
				T.show(getActivity(), response.message);
			}
		} else {
			// Both indicators are stopped whichever list request finished, since refresh and
			// load-more share this branch.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if(response.success) {
				// A refresh replaces the list; a load-more response is appended to it.
				if(tag.equals("grabHistoryRefresh")) {
					mList.clear();
				}
				List<GrabInfo> list = (List<GrabInfo>) response.data;
				if(list != null) {
					// Reports whether the page was empty and whether more may follow; more is
					// assumed only for a full page, so 7 records give false and 20 give true.
					grabListViewCintainer.loadMoreFinish(list.size()==0, list.size()<PAGE_SIZE?false:true);
					mList.addAll(list);
				}
				mListAdapter.updateList(mList);
			} else {
				T.show(getActivity(), response.message);
			}
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private class ListAdapter extends IBaseAdapter<GrabInfo> {

		public ListAdapter(Context context, List<GrabInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			ViewHolder holder;
			if(view == null) {
				// New rows are inflated once and their text views cached in a ViewHolder kept as
				// the view's tag for reuse.
				view = View.inflate(mContext, R.layout.grab_history_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) GrabHistoryFragment.$(view, R.id.grab_history_item_date);
				holder.time = (TextView) GrabHistoryFragment.$(view, R.id.grab_history_item_time);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			GrabInfo gi = getItem(position);
			// gi.date must hold a date and a time separated by whitespace: strs[0] feeds the date
			// view and strs[1] the line built by getTimeString.
			String[] strs = gi.date.split("\\s");
			holder.date.setText(strs[0]);
			// An empty customer or referee name falls back to the matching phone number.
			holder.time.setText(getTimeString(strs[1], TextUtils.isEmpty(gi.name)?gi.phone:gi.name, TextUtils.isEmpty(gi.refereeName)?gi.refereePhone:gi.refereeName));
			return view;
		}
		
		/**
		 * 获取自定义显示格式
		 * @param time 时间
		 */
		private SpannableString getTimeString(String time, String cuName, String reName) {
			SpannableString ss;
			// If the time, customer or referee is empty, the row shows blank text instead of a
			// partial line.
			if(TextUtils.isEmpty(time) || TextUtils.isEmpty(cuName) || TextUtils.isEmpty(reName)) {
				ss = new SpannableString("");
			} else {
				String str = time + " 抢到客户 " + cuName + "\n推荐人：" + reName;
				ss = new SpannableString(str);
				// Offset 14 assumes an eight-character time such as "10:30:00"; with the
				// six-character " 抢到客户 " after it, the customer name starts at index 14 and is
				// coloured red.
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 14, 14 + cuName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Colours everything after the full-width colon, the referee name or phone, in
				// red.
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), str.lastIndexOf("：") + 1,
						str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return ss;
		}
		
		private class ViewHolder {
			public TextView date;
			public TextView time;
		}
	}

	/**
	 * Called by the footer container; it builds the same request as onLoadMore() and reuses the
	 * grabHistoryLoad tag.
	 */
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		Map<String, Object> mMap = User.getTokenMap();
		mMap.put("page", mList.size() / PAGE_SIZE + 1);
		mMap.put("type", 2);
		mMap.put("size", PAGE_SIZE);
		DownloadManager dm = DownloadManager.getInstance();
		dm.addDlTask("grabHistoryLoad", "http://app.example/SalesServers1_1/recommend/queryAllotOrGrabRec.do", mMap, new ResGrabs(), this);
		dm.startDlTask("grabHistoryLoad");
	}
}
