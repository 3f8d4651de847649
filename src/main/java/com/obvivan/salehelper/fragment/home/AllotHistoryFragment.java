/*
 * Shows two paged history lists of GrabInfo records behind two tab buttons, with mode 1 for
 * allotted and mode 2 for taken. The field mode ties everything together: it picks the visible
 * list, is sent as the request's "type", is built into the download tag, and sets the wording each
 * row shows. Each request's tag has the form "allotRefresh_<mode>" or "allotMore_<mode>", and
 * onDlCompleted splits it to decide which list to clear, append to and stop. updateView then hands
 * the current tab's list to that tab's adapter.
 */
package com.obvivan.salehelper.fragment.home;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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

import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllotHistoryFragment extends IFragment implements
		RefreshListView.IXListViewListener, IDownloadListener, LoadMoreHandler {
	/**
	 * The adapter reads this field while drawing rows, so rows always use the wording of the tab
	 * that is currently selected.
	 */
	private int mode = 1;// 1是分配 2是拿走

	private LoadMoreListViewContainer mShareContainer;
	private LoadMoreListViewContainer mAllotContainer;
	private RefreshListView mListShareView;
	private RefreshListView mListAllotView;
	private ListAdapter mListShareAdapter;
	private ListAdapter mListAllotAdapter;
	private List<GrabInfo> mShareList;
	private List<GrabInfo> mAllotList;
	private TextView allotView;
	private TextView shareView;
	/**
	 * The page to fetch is derived from how many items are already held, e.g. 40 loaded items give
	 * page 40 / 20 + 1 = 3.
	 */
	private static final int PAGE_SIZE = 20;

	@Override
	protected int getLayoutId() {
		return R.layout.allot_history_layout;
	}

	@Override
	protected void initView() {
		
		$(R.id.allot_history_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backFragment();
					}
				});
		mShareContainer = $(R.id.share);
		mAllotContainer = $(R.id.allot);
		// Both footers route their load-more requests to this fragment, which uses mode, not the
		// container, to choose the list to page.
		mShareContainer.useDefaultFooter();
		mShareContainer.setLoadMoreHandler(this);
		mAllotContainer.useDefaultFooter();
		mAllotContainer.setLoadMoreHandler(this);
		allotView = $(R.id.allot_history_allot);
		allotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler acts only when the other tab is showing, and it fetches only when
				// this tab's list is empty, so data already loaded survives tab switches.
				if (mode == 2) {
					mListAllotView.setVisibility(View.VISIBLE);
					mListShareView.setVisibility(View.GONE);
					mode = 1;
					 // 刷新分配列表
                    if (ListUtils.isEmpty(mAllotList)) {
                        mListAllotView.startRefresh();
                    }
					allotView.setBackgroundColor(0);
					allotView.setTextColor(getResources()
							.getColor(R.color.gray_11));
					shareView.setTextColor(getResources().getColor(
							R.color.main_red));
					shareView
							.setBackgroundResource(R.drawable.sex_select_woman_bg);
					updateView();
				}
			}
		});
		shareView = $(R.id.allot_history_share);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 1) {
					mListAllotView.setVisibility(View.GONE);
					mListShareView.setVisibility(View.VISIBLE);
					mode = 2;
					 // 刷新拿走列表
                    if (ListUtils.isEmpty(mShareList)) {
                        mListShareView.startRefresh();
                    }
					shareView.setBackgroundColor(0);
					shareView.setTextColor(getResources().getColor(
							R.color.gray_11));
					allotView.setTextColor(getResources().getColor(
							R.color.main_red));
					allotView.setBackgroundResource(R.drawable.sex_select_man_bg);
					updateView();
				}
			}
		});
		mListAllotView = $(R.id.allot_history_list_allot);
		mAllotList = new ArrayList<GrabInfo>();
		mListAllotAdapter = new ListAdapter(getActivity(),
                new ArrayList<GrabInfo>());
		mListAllotView.setAdapter(mListAllotAdapter);
		mListAllotView.setXListViewListener(this);
		// The list's own pull-to-load is switched off, so paging comes from the container footer
		// and pull-to-refresh stays enabled.
		mListAllotView.setPullLoadEnable(false);
		mListShareView = $(R.id.allot_history_list_share);
		mShareList = new ArrayList<GrabInfo>();
		mListShareAdapter = new ListAdapter(getActivity(), mShareList);
		mListShareView.setAdapter(mListShareAdapter);
		mListShareView.setXListViewListener(this);
		mListShareView.setPullLoadEnable(false);
		updateView();
	}

	@Override
	protected void initData() {
		// mode starts at 1, so only the allot list is fetched at first, and the share list waits
		// until its tab is first opened.
		mListAllotView.startRefresh();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		Map<String, Object> map = User.getTokenMap();
		// A refresh always asks for page 1, and the mode in the tag lets the completion callback
		// clear the right list before adding the new page.
		map.put("type", mode);
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask(
				"allotRefresh_" + mode,
				"https://api.sales.example/SalesServers1_1/recommend/queryAllotOrGrabRec.do",
				map, new ResGrabs(), this);
		DownloadManager.getInstance().startDlTask(
				"allotRefresh_" + mode);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		map.put("type", mode);
		if (mode == 1) {
			map.put("page", mAllotList.size() / PAGE_SIZE + 1);
		} else {
			map.put("page", mShareList.size() / PAGE_SIZE + 1);
		}
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask(
				"allotMore_" + mode,
				"https://api.sales.example/SalesServers1_1/recommend/queryAllotOrGrabRec.do",
				map, new ResGrabs(), this);
		DownloadManager.getInstance().startDlTask(
				"allotMore_" + mode);
	}

	@Override
	public void onDlStart(String tag) {
	}

	/**
	 * 下载完成的回调
	 */
	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		if (response.success) {
			// For example, "allotMore_2" splits into "allotMore" and "2", where the first part
			// tells refresh from load-more and the second names the list.
			String[] str = tag.split("_");
			List<GrabInfo> list = (List<GrabInfo>) response.data;
			if (list != null) {
				// Only a refresh clears the list, so a load-more page is added after the items
				// already held.
				if ("allotRefresh".equals(str[0])) {
					if ("1".equals(str[1])) {
						mAllotList.clear();
					} else if ("2".equals(str[1])) {
						mShareList.clear();
					}
				}
				if ("1".equals(str[1])) {
					mListAllotView.stopRefresh();
					mListAllotView.stopLoadMore();
					// The first flag is true when the page came back empty, and the second is true
					// only for a full page of 20, e.g. 20 items leave more to load while 7 do not.
					mAllotContainer.loadMoreFinish(list.size() == 0, list.size() < PAGE_SIZE ? false
							: true);
					mAllotList.addAll(list);
				} else if ("2".equals(str[1])) {
					mListShareView.stopRefresh();
					mListShareView.stopLoadMore();
					mShareContainer.loadMoreFinish(list.size() == 0,
							list.size() < PAGE_SIZE ? false : true);
					mShareList.addAll(list);
				}
				updateView();
			}
		} else {
			// The failed tab's spinners stop and its footer offers a retry before the server's
			// message is shown.
			loadFailed(tag);
			T.show(getActivity(), response.message);
		}
	}

	/** Stops the list of the request's tab and offers a retry. */
	private void loadFailed(String tag) {
		String[] str = tag.split("_");
		if ("1".equals(str[1])) {
			mListAllotView.stopRefresh();
			mListAllotView.stopLoadMore();
			// The footer shows the retry text, and its reload goes back through
			// onLoadMore(LoadMoreContainer).
			mAllotContainer.loadMoreError(0, "加载失败,点击重试");
		} else if ("2".equals(str[1])) {
			mShareContainer.loadMoreError(0, "加载失败,点击重试");
			mListShareView.stopRefresh();
			mListShareView.stopLoadMore();
		}
	}

	/**
	 * 下载失败的回调
	 */
	@Override
	public void onDlError(String tag, int errorCode) {
		loadFailed(tag);
		// Codes -2 and -3 select the two network string resources, and any other code shows the
		// generic refresh-failed text.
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
	 * 列表的adapter
	 */
	private class ListAdapter extends IBaseAdapter<GrabInfo> {

		/**
		 * Rows are built from the adapter's list, which updateView replaces with the current tab's
		 * list.
		 */
		public ListAdapter(Context context, List<GrabInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled, and its holder is stored as the
			// tag so later calls skip the lookups.
			if (null == convertView) {
				convertView = View.inflate(mContext,
						R.layout.grab_history_item, null);
				holder = new ViewHolder();
				holder.date = $(convertView, R.id.grab_history_item_date);
				holder.time = $(convertView, R.id.grab_history_item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GrabInfo info = getItem(position);
			// For a string shaped "yyyy-MM-dd HH:mm:ss" this keeps "MM-dd HH:mm", and any string
			// shorter than 16 characters throws StringIndexOutOfBoundsException.
			holder.date.setText(info.date.substring(5, 16));
			// With no staff name the row uses the one-name shared wording, otherwise the two-name
			// allotted or taken wording.
			if (TextUtils.isEmpty(info.staffName)) {
				holder.time.setText(allotText(info.name));
			} else {
				holder.time.setText(allotText(info.name, info.staffName));
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView date;
			public TextView time;
		}

		/**
		 * 名字的格式化
		 */
		private SpannableString allotText(String cuName, String reName) {
			SpannableString text = null;
			String str;
			if (!TextUtils.isEmpty(cuName) && !TextUtils.isEmpty(reName)) {
				String middle = " 被 ";
				String last = " 抢走了";
				if (mode == 1) {
					middle = " 被分配给了 ";
					last = "";
				}
				str = cuName + middle + reName + last;
				text = new SpannableString(str);
				text.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.main_red)), 0, cuName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.main_red)), cuName.length() + middle.length(),
						cuName.length() + middle.length() + reName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				text = new SpannableString("");
			}
			return text;
		}
		
		/**
		 * 名字的格式化
		 */
		private SpannableString allotText(String name) {
			SpannableString text = null;
			String str;
			if (!TextUtils.isEmpty(name)) {
				String middle = " 共享了 ";
				str = middle + name;
				text = new SpannableString(str);
				text.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.main_red)), middle.length(), str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				text = new SpannableString("");
			}
			return text;
		}
	}

	/**
	 * It builds the same next-page request as the no-argument onLoadMore, and the tag carries the
	 * mode so the result goes to the right list.
	 */
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		Map<String, Object> map = User.getTokenMap();
		map.put("type", mode);
		if (mode == 1) {
			map.put("page", mAllotList.size() / PAGE_SIZE + 1);
		} else {
			map.put("page", mShareList.size() / PAGE_SIZE + 1);
		}
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask(
				"allotMore_" + mode,
				"https://api.sales.example/SalesServers1_1/recommend/queryAllotOrGrabRec.do",
				map, new ResGrabs(), this);
		DownloadManager.getInstance().startDlTask(
				"allotMore_" + mode);
	}

	/**
	 * Only the visible tab's adapter is refreshed, and the hidden one catches up when its tab is
	 * selected, because both click handlers call this.
	 */
	private void updateView() {
		if (mode == 1) {
			mListAllotAdapter.updateList(mAllotList);
		} else {
			mListShareAdapter.updateList(mShareList);
		}
	}

}
