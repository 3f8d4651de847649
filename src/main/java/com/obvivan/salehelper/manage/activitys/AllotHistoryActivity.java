/*
 * Shows two paged history lists on one screen: allocations (mode 1) and shares (mode 2), with tab
 * clicks switching which list is visible. Both lists load from one endpoint, with the mode sent as
 * "type". Each request is tagged "allotRefresh_<mode>" or "allotMore_<mode>", and the shared
 * completion and error callbacks split that tag to decide which list to update and whether to
 * clear it first. updateView pushes only the active tab's data into its adapter. ListAdapter
 * renders each entry as a trimmed date plus a sentence with the names highlighted.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.entity.GrabInfo;
import com.obvivan.salehelper.entity.ResGrabs;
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
import com.obvivan.salehelper.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @描述: 分享历史
 */
public class AllotHistoryActivity extends BaseActivity implements LoadMoreHandler, RefreshListView.IXListViewListener, IDownloadListener{
    /**
     * Rows per request; also used to work out the next page number and whether more pages may
     * exist.
     */
    private static final int PAGE_SIZE = 20;
    private RefreshListView mListAllotView;
    private ListAdapter mListAllotAdapter;
    private List<GrabInfo> mAllotList;
    
    private RefreshListView mListShareView;
    private ListAdapter mListShareAdapter;
    private List<GrabInfo> mShareList;
    
    private TextView allotView;
    private TextView shareView;
    
    private LoadMoreListViewContainer mShareContainer;
	private LoadMoreListViewContainer mAllotContainer;
	
	/**
	 * 1 = allocation tab, 2 = share tab. It is embedded in task tags so a response updates the tab
	 * that asked for it, even after the user switches tabs.
	 */
	private int mode = 1;
	
    @Override
    public void setContentView() {
        setContentView(R.layout.allot_history_layout);
    }

    @Override
    public void initView() {
    	findViewById(R.id.allot_history_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	mShareContainer = (LoadMoreListViewContainer) findViewById(R.id.share);
    	mAllotContainer = (LoadMoreListViewContainer) findViewById(R.id.allot);
    	mShareContainer.useDefaultFooter();
    	mShareContainer.setLoadMoreHandler(this);
    	mAllotContainer.useDefaultFooter();
    	mAllotContainer.setLoadMoreHandler(this);
    	
    	allotView = (TextView) findViewById(R.id.allot_history_allot);
    	allotView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the other tab is active, and refreshes only if this tab has no
				// data yet, so switching back keeps the loaded pages.
				if(mode == 2){
					mListAllotView.setVisibility(View.VISIBLE);
					mListShareView.setVisibility(View.GONE);
					mode = 1;
					if(ListUtils.isEmpty(mAllotList)){
						mListAllotView.startRefresh();
					}
					// Swaps styling so the inactive tab is drawn as the selectable button.
					allotView.setBackgroundColor(0);
					allotView.setTextColor(getResources().getColor(R.color.gray_11));
					shareView.setTextColor(getResources().getColor(R.color.main_red));
					shareView.setBackgroundResource(R.drawable.sex_select_woman_bg);
					updateView();
				}
			}
		});
    	shareView = (TextView) findViewById(R.id.allot_history_share);
    	shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the allocation handler: switches to the share tab and loads it on
				// first visit.
				if(mode == 1){
					mListAllotView.setVisibility(View.GONE);
					mListShareView.setVisibility(View.VISIBLE);
					mode = 2;
					if(ListUtils.isEmpty(mShareList)){
						mListShareView.startRefresh();
					}
					shareView.setBackgroundColor(0);
					shareView.setTextColor(getResources().getColor(R.color.gray_11));
					allotView.setTextColor(getResources().getColor(R.color.main_red));
					allotView.setBackgroundResource(R.drawable.sex_select_man_bg);
					updateView();
				}
			}
		});
    	mListAllotView = (RefreshListView) findViewById(R.id.allot_history_list_allot);
    	mAllotList = new ArrayList<>();
    	// This adapter starts on its own empty list; updateView later hands it mAllotList.
    	mListAllotAdapter = new ListAdapter(this, new ArrayList<GrabInfo>());
    	mListAllotView.setAdapter(mListAllotAdapter);
    	mListAllotView.setXListViewListener(this);
    	// Pull-to-load is off; paging comes from the LoadMoreListViewContainer footers calling
    	// onLoadMore(LoadMoreContainer).
    	mListAllotView.setPullLoadEnable(false);
    	
    	mListShareView = (RefreshListView) findViewById(R.id.allot_history_list_share);
    	mShareList = new ArrayList<>();
    	mListShareAdapter = new ListAdapter(this, mShareList);
    	mListShareView.setAdapter(mListShareAdapter);
    	mListShareView.setXListViewListener(this);
    	mListShareView.setPullLoadEnable(false);

        updateView();
    }

    @Override
    public void initData() {
    	// Only the default allocation tab loads at start; the share tab loads on its first switch.
    	mListAllotView.startRefresh();
    }
    
    @Override
    public void onRefresh() {
    	// Always page 1; the "allotRefresh" tag makes onDlCompleted clear the tab's list before
    	// adding results.
    	Map<String, Object> map = User.getTokenMap();
		map.put("type", mode);
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("allotRefresh_"+mode, "http://app.sales.example/SalesServers1_4/recommend/queryAllotOrGrabRec.do", 
				map, new ResGrabs(), this);
		DownloadManager.getInstance().startDlTask("allotRefresh_"+mode);
    }
    
	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		map.put("type", mode);
		if(mode == 1){
			// Next page comes from the items held: 40 items gives 40/20+1 = page 3.
			map.put("page", (mAllotList.size() / PAGE_SIZE) + 1);
		}else{
			map.put("page", (mShareList.size() / PAGE_SIZE) + 1);
		}
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("allotMore_"+mode, "http://app.sales.example/SalesServers1_4/recommend/queryAllotOrGrabRec.do", 
				map, new ResGrabs(), this);
		DownloadManager.getInstance().startDlTask("allotMore_"+mode);
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// Same request as onLoadMore(); this overload is the one the container footers call.
		Map<String, Object> map = User.getTokenMap();
		map.put("type", mode);
		if(mode == 1){
			map.put("page", (mAllotList.size() / PAGE_SIZE) + 1);
		}else{
			map.put("page", (mShareList.size() / PAGE_SIZE) + 1);
		}
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("allotMore_"+mode, "http://app.sales.example/SalesServers1_4/recommend/queryAllotOrGrabRec.do", 
				map, new ResGrabs(), this);
		DownloadManager.getInstance().startDlTask("allotMore_"+mode);
	}
	
	@Override
	public void onDlStart(String tag) {
	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		if(response.success){
			// "allotMore_2" splits into "allotMore" and "2": the first part decides whether to
			// clear, and the second selects the tab.
			String[] str = tag.split("_");
			// Relies on the ResGrabs parser given to addDlTask producing a list of GrabInfo.
			List<GrabInfo> list = (List<GrabInfo>) response.data;
			if(list != null){
				if("allotRefresh".equals(str[0])){
					if("1".equals(str[1])){
						mAllotList.clear();
					}else if("2".equals(str[1])){
						mShareList.clear();
					}
				}
				if("1".equals(str[1])){
					mListAllotView.stopRefresh();
					mListAllotView.stopLoadMore();
					// Flags whether the page was empty and whether it was full: 20 rows gives
					// (false, true), 7 rows gives (false, false).
					mAllotContainer.loadMoreFinish(list.size() == 0, list.size() >= PAGE_SIZE);// 更多
					mAllotList.addAll(list);
				}else if("2".equals(str[1])){
					mListShareView.stopRefresh();
					mListShareView.stopLoadMore();
					mShareContainer.loadMoreFinish(list.size() == 0, list.size() >= PAGE_SIZE);// 更多
					mShareList.addAll(list);
				}
				updateView();
			}else{
				if("1".equals(str[1])){
					mListAllotView.stopRefresh();
					mListAllotView.stopLoadMore();
					mAllotContainer.loadMoreFinish(true, false);
				}else if("2".equals(str[1])){
					mListShareView.stopRefresh();
					mListShareView.stopLoadMore();
					mShareContainer.loadMoreFinish(true, false);
				}
			}
		}else{
			// A server-side failure is handled like a network error, plus the server's message.
			loadFailed(tag);
			T.show(this, response.message);
		}
		
	}

	/** Stops the list of the request's tab and offers a retry. */
	private void loadFailed(String tag) {
		// Uses the same tag routing as onDlCompleted; the footer then shows a tap-to-retry
		// message.
		String[] str = tag.split("_");
		if("1".equals(str[1])){
			mListAllotView.stopRefresh();
			mListAllotView.stopLoadMore();
			mAllotContainer.loadMoreError(0, "加载失败,点击重试");
		}else if("2".equals(str[1])){
			mShareContainer.loadMoreError(0, "加载失败,点击重试");
			mListShareView.stopRefresh();
			mListShareView.stopLoadMore();
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		loadFailed(tag);
		switch (errorCode) {
		case -3:
			T.show(this, R.string.network_timeout);
			break;
		case -2:
			T.show(this, R.string.network_exception);
			break;
		default:
			T.show(this, "刷新失败");
			break;
		}
		
	}
    
    /**
     * Only the visible tab's adapter is refreshed; the other catches up when its tab is selected,
     * since the switch handlers call this.
     */
    private void updateView() {
    	if(mode == 1){
    		mListAllotAdapter.updateList(mAllotList);
    	}else{
    		mListShareAdapter.updateList(mShareList);
    	}
    }

    private class ListAdapter extends IBaseAdapter<GrabInfo> {

        public ListAdapter(Context context, List<GrabInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(mContext, R.layout.grab_history_item, null);
                holder = new ViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.grab_history_item_date);
                holder.time = (TextView) convertView.findViewById(R.id.grab_history_item_time);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            GrabInfo info = getItem(position);
            // Keeps characters 5–15, so the date string must be at least 16 characters or
            // substring throws; for year-month-day hour:minute text this drops the year and dash.
            holder.date.setText(info.date.substring(5, 16));
            // Without a staff name the share wording with one name is used; otherwise the two-name
            // wording.
            if(TextUtils.isEmpty(info.staffName)){
            	holder.time.setText(allotText(info.name));
            }else{
            	holder.time.setText(allotText(info.name, info.staffName));
            }
            return convertView;
        }
        
        /**
         * Empty text if either name is missing. Example in mode 1: cuName "AB" with front " 被分配给了
         * " (7 chars) colors 0–2 and then 9 up to 9 plus the length of reName.
         */
        private SpannableString allotText(String cuName, String reName) {
        	SpannableString ss;
        	if(TextUtils.isEmpty(cuName) || TextUtils.isEmpty(reName)){
        		ss = new SpannableString("");
        	}else{
        		String front = " 被 ";
        		String after = " 抢走了";
        		if(mode == 1){
        			front = " 被分配给了 ";
        			after = "";
        		}
        		String str = cuName+front+reName+after;
        		ss = new SpannableString(str);
        		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 
        				0, cuName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 
        				cuName.length()+front.length(), cuName.length()+front.length()+reName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
			return ss;
        }
        
        /**
         * Colors only the name after the 5-character prefix; for a 3-character name the span
         * covers 5–8.
         */
        private SpannableString allotText(String name) {
        	SpannableString ss;
        	if(TextUtils.isEmpty(name)){
        		ss = new SpannableString("");
        	}else{
        		String front = " 共享了 ";
        		String str = front+name;
        		ss = new SpannableString(str);
        		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 
        				front.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
			return ss;
        }

        /**
         * Cached on each row view via setTag so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder{
            public TextView date;
            public TextView time;
        }
    }
}
