/*
 * Shows a paged list of announcements for the current user. initData first fills the list from
 * this user's cached JSON so that something shows before the network answers, and onResume asks
 * the list to start a pull refresh every time the screen comes back. Refresh and load-more
 * requests both go through the shared DownloadManager with this activity as listener.
 * onDlCompleted tells them apart by tag: a refresh clears the list, a load-more appends to it, and
 * only a successful refresh rewrites the cache. The adapter draws each entry, and tapping its
 * detail view reports the item as read and opens the detail screen with its id.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.google.gson.Gson;
import com.obvivan.salehelper.entity.AnnounceEntity;
import com.obvivan.salehelper.entity.RespAnnounce;
import com.obvivan.salehelper.fragment.customer.recordbean.RelativeDateFormat;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 动态公告
 */
public class DynamicAnnounceActivity extends BaseActivity implements RefreshListView.IXListViewListener,
		LoadMoreHandler, IDownloadListener {

	/**
	 * Items asked for per page; also used to work out the next page number and whether more pages
	 * may follow.
	 */
	private static final int PAGE_SIZE = 20;

    // 列表
    private RefreshListView mListView;
	// 数据
	private List<AnnounceEntity> mList;
	// 适配器
	private AnnounceAdapter adapter;

    private LoadMoreListViewContainer loadMoreListViewContainer;


	@Override
	public void setContentView() {
		setContentView(R.layout.activity_announce_layout);
	}

	@Override
	public void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.public_title);
		titleView.setTitleText("动态公告");
		titleView.hideOperate();

		// 初始化控件
		if (mListView == null) {
			// The null checks make the view lookup and listener wiring happen only once, even if
			// initView runs again.
			mListView = (RefreshListView) findViewById(R.id.public_listview);
            mListView.setPullLoadEnable(false);
            mListView.setFooterDividersEnabled(false);
            mListView.setDividerHeight(0);
            mListView.setAdapter(adapter);
            mListView.setXListViewListener(this);
		}

        if (loadMoreListViewContainer == null) {
            loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
            // 使用默认的加载更多View
            loadMoreListViewContainer.useDefaultFooter();
            // 添加加载更多处理逻辑
            loadMoreListViewContainer.setLoadMoreHandler(this);
        }

		// mList is the single list shared by the adapter, the cache loader and both download
		// callbacks; later code clears and refills it in place rather than replacing it.
		mList = new ArrayList<AnnounceEntity>();
		adapter = new AnnounceAdapter(this, mList);
        mListView.setAdapter(adapter);
	}

	@Override
	public void initData() {
        // The cache key is the user id followed by "announce", the same key onDlCompleted writes,
        // so each user only sees their own last response.
        if(!TextUtils.isEmpty(FileUtis.getInstance().read(User.getUserId()+"announce"))){
            String json=FileUtis.getInstance().read(User.getUserId()+"announce");
            RespAnnounce respAnnounce = new Gson().fromJson(json,RespAnnounce.class);
            mList.clear();
            if(respAnnounce.getDatas()!=null){
                mList.addAll(respAnnounce.getDatas());
            }
            adapter.updateList(mList);
        }

	}

	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume, not just the first, so the list is asked to refresh again after
        // returning from the detail screen.
        mListView.startRefresh();
	}

	@Override
	public void onRefresh() {
		Map<String, Object> map = User.getTokenMap();
		// A refresh always asks for page 1, because its result replaces the whole list in
		// onDlCompleted.
		map.put("page", 1);
		map.put("size", PAGE_SIZE);

		// The tag names the task inside DownloadManager: startDlTask must be given the same tag
		// after addDlTask, and onDlCompleted uses it to tell refresh from load-more.
		DownloadManager.getInstance().addDlTask("AnnounceRefresh", "http://api.example/SalesServers1_4/home/dynamic_list.do", map, null, this);
		DownloadManager.getInstance().startDlTask("AnnounceRefresh");
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		Map<String, Object> map = User.getTokenMap();
		// 下一页的页码
		map.put("page", mList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);

		DownloadManager.getInstance().addDlTask("AnnounceLoadMore", "http://api.example/SalesServers1_4/home/dynamic_list.do", map, null, this);
		DownloadManager.getInstance().startDlTask("AnnounceLoadMore");
	}

	/**
	 * The list's own pull-load is turned off in initView, so paging comes through
	 * onLoadMore(LoadMoreContainer) instead.
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onDlStart(String tag) {
	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
        // Both indicators are stopped whichever request finished, because refresh and load-more
        // share this callback.
        mListView.stopLoadMore();
        mListView.stopRefresh();
        // A refresh result replaces the list, so the old items are dropped before the new page is
        // added.
        if(tag.equals("AnnounceRefresh")){
            mList.clear();

        }
        Gson gson = new Gson();
        RespAnnounce respAnnounce = gson.fromJson(result,RespAnnounce.class);
        if(respAnnounce.isSuccess()){
            if(tag.equals("AnnounceRefresh")){
                // Only the raw JSON of a successful first-page refresh is cached, under the
                // per-user key that initData reads.
                FileUtis.getInstance().save(result,User.getUserId()+"announce");
            }
            List<AnnounceEntity> list=respAnnounce.getDatas();
            if(list!=null){
                // loadMoreFinish gets (empty, hasMore): a full page of 20 means more may follow,
                // 13 items gives (false, false), and 0 items gives (true, false).
                loadMoreListViewContainer.loadMoreFinish(list.size() == 0, list.size() < PAGE_SIZE ? false : true);
                mList.addAll(list);
            }else{
                // A missing data array is treated as an empty last page.
                loadMoreListViewContainer.loadMoreFinish(true,false);
            }
            adapter.updateList(mList);
        }
	}

	@Override
	public void onDlError(String tag, int errorCode) {
        mListView.stopRefresh();
        mListView.stopLoadMore();
		// -3 shows the timeout message and -2 the network exception message; any other code shows
		// a generic refresh-failed toast.
		switch (errorCode) {
			case -3:
                T.show(this, R.string.network_timeout);
				break;

			case -2:
                T.show(this, R.string.network_exception);
				break;

			default:
                T.show(this,"刷新失败");
				break;
		}
	}

	// 适配器
	class AnnounceAdapter extends IBaseAdapter<AnnounceEntity> {
		protected AnnounceAdapter(Context context, List<AnnounceEntity> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row inflates the layout once and keeps its five text views in the tag, so a
			// recycled row skips the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.recieve_time = (TextView) convertView.findViewById(R.id.recieve_time);
				holder.release_time = (TextView) convertView.findViewById(R.id.release_time);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.details = (TextView) convertView.findViewById(R.id.detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AnnounceEntity entity = getItem(position);

			if (entity != null) {
				holder.title.setText(entity.getTopic());
				holder.content.setText(Html.fromHtml(entity.getContents()));


                // 创建日期:刚刚、几分钟前
                if(!TextUtils.isEmpty(entity.getAddTime())){
                    // addTime holds seconds since the epoch, so it is multiplied by 1000 for Date:
                    // "1500000000" becomes 1500000000000 ms. A non-numeric value would throw
                    // NumberFormatException.
                    holder.recieve_time.setText(RelativeDateFormat.format(new Date(Long.parseLong(entity.getAddTime())*1000)));
                }
                if(!TextUtils.isEmpty(entity.getAddTime())){
                    // The same timestamp is also shown as an absolute month, day, hour and minute
                    // in the device's default time zone.
                    holder.release_time.setText(DateUtils.getTime(Long.parseLong(entity.getAddTime())*1000,new SimpleDateFormat("MM月dd日 HH:mm")));
                }
			}

			// The listener is set again on every bind, so a recycled row always acts on the entity
			// at its current position.
			holder.details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Map<String, Object> map = User.getTokenMap();
                    map.put("dynamicId", entity.getId());
                    // Reports the item as read under the fixed "READED" tag. The response is only
                    // logged, and the detail screen opens without waiting for it.
                    DownloadManager.getInstance().addDlTask("READED", "http://api.example/SalesServers1_4/home/read_dynamic.do", map, null, new IDownloadListener() {
                        @Override
                        public void onDlStart(String tag) {

                        }

                        @Override
                        public void onDlCompleted(String tag, Response response, String result) {
                            Log.e("cr",""+result);

                        }

                        @Override
                        public void onDlError(String tag, int errorCode) {

                        }
                    });
                    DownloadManager.getInstance().startDlTask("READED");
					Bundle bundle = new Bundle();
					// The id goes under "DID", the key DynamicDetailActivity reads in initData.
					bundle.putInt("DID", entity.getId());
					DynamicAnnounceActivity.this.startActivity(DynamicDetailActivity.class, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView recieve_time;
			TextView release_time;
			TextView content;
			TextView details;
		}
	}
}
