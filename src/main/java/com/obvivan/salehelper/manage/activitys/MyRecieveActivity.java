/*
 * Shows the signed-in user's newly received customers. Rows come first from a per-user cached JSON
 * copy, then from the server each time the screen is shown. Pull-to-refresh and load-more post the
 * same query (stage 0, page size 20) under the tags "homeAcceptRefresh" and "homeAcceptMore". The
 * activity listens for both, and onDlCompleted tells them apart by tag: a refresh clears mList and
 * saves the raw reply to the cache, while a later page is appended. Tapping a row opens the
 * customer detail screen with that customer's id.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.google.gson.Gson;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.RespHomeAccept;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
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
import java.util.List;
import java.util.Map;

public class MyRecieveActivity extends BaseActivity implements AdapterView.OnItemClickListener ,LoadMoreHandler,RefreshListView.IXListViewListener,IDownloadListener{
    private RefreshListView mListView;
    private MyAdapter adapter;
    /**
     * Backing list for the adapter. initData and onDlCompleted fill it, and its size sets the next
     * page number in onLoadMore.
     */
    private List<ResCustomerInfo> mList;
    private static final int PAGE_SIZE = 20;
    private LoadMoreListViewContainer loadMoreListViewContainer;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_public_layout);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.public_title);
        titleView.setTitleText("我收到的新客户");
        titleView.hideOperate();

        if (loadMoreListViewContainer == null) {
            loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
            loadMoreListViewContainer.useDefaultFooter();
            loadMoreListViewContainer.setLoadMoreHandler(this);
        }
        mList = new ArrayList<>();
        adapter = new MyAdapter(this,mList);
        if (mListView == null) {
            mListView = (RefreshListView) findViewById(R.id.public_listview);
            // The list view's own pull-load footer stays off. Paging goes through
            // loadMoreListViewContainer, which calls onLoadMore(LoadMoreContainer).
            mListView.setPullLoadEnable(false);
            mListView.setFooterDividersEnabled(false);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
            mListView.setXListViewListener(this);
        }
    }

    @Override
    public void initData() {
        // The cache key is the user id followed by "recieve", the same key onDlCompleted writes
        // after a successful refresh. Cached rows are therefore shown before any network reply
        // arrives.
        if(!TextUtils.isEmpty(FileUtis.getInstance().read(User.getUserId()+"recieve"))){
            String json=FileUtis.getInstance().read(User.getUserId()+"recieve");
            RespHomeAccept response=new Gson().fromJson(json,RespHomeAccept.class);
            List<ResCustomerInfo> list=response.getDatas();
            mList.clear();
            mList.addAll(list);
            adapter.updateList(mList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the list's refresh each time the screen is shown, after initData has put any
        // cached rows in place.
        mListView.startRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is the position minus one, so the first customer is reached at
        // position 1.
        ResCustomerInfo mine= adapter.getList().get(position-1);
        Bundle bundle=new Bundle();
        bundle.putString("ID",""+mine.id);
        startActivity(CustomerInfoActivity0.class,bundle);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

        Map<String, Object> map = User.getTokenMap();
        int stage=0;
        map.put("stage",stage);
        // The next page is derived from the rows already held. With 40 rows it asks for page
        // 40/20+1 = 3; with 35 rows, integer division still gives page 2.
        map.put("page",(mList.size()/PAGE_SIZE+1));
        map.put("size",PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("homeAcceptMore", "http://sales.example/SalesServers1_4/recommend/queryRecBystages.do", map,
                new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("homeAcceptMore");

    }

    @Override
    public void onRefresh() {
        Map<String, Object> map = User.getTokenMap();
        int stage=0;
        map.put("stage",stage);
        map.put("page",1);
        map.put("size",PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("homeAcceptRefresh", "http://sales.example/SalesServers1_4/recommend/queryRecBystages.do", map,
                new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("homeAcceptRefresh");


    }

    /**
     * Left empty: the list view's pull-load is disabled in initView, and paging comes from the
     * container's overload above.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDlStart(String tag) {
        switch (tag){
            case "homeAcceptRefresh":

                break;
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        // Only a refresh reply stops the list view's refresh and load-more indicators here.
        if ("homeAcceptRefresh".equals(tag)) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
        if("homeAcceptRefresh".equals(tag)){
            // A refresh reply clears mList before its rows are added, whether or not it succeeded.
            // Only a successful reply's raw JSON is written to the cache.
            mList.clear();
            if (response.success) {
                FileUtis.getInstance().save(result,User.getUserId()+"recieve");
            }
        }
        // Replies for either tag reach this point. After a refresh the rows fill the cleared list;
        // after a load-more they are appended to what is already shown.
        List<ResCustomerInfo> list=(List<ResCustomerInfo>)response.data;
         if(list!= null){
             // The arguments are (page empty, page full). 20 rows gives (false, true), 7 rows
             // gives (false, false), and 0 rows gives (true, false). A null data field is treated
             // like an empty page.
             loadMoreListViewContainer.loadMoreFinish(list.size() == 0 ? true: false, list.size() < PAGE_SIZE ? false: true);
             mList.addAll(list);
         }else{
             loadMoreListViewContainer.loadMoreFinish(true, false);
         }

        adapter.updateList(mList);

    }

    @Override
    public void onDlError(String tag, int errorCode) {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Only a failed load-more puts the container into its tap-to-retry state. Both tags stop
        // the list's indicators and show a toast chosen by error code.
        if ("homeAcceptMore".equals(tag)) {
            loadMoreListViewContainer.loadMoreError(0, "加载失败，点击重新加载");
        }
        switch (errorCode){
            case -3:
                T.show(this, R.string.network_timeout);
                break;
            case -2:
                T.show(this, R.string.network_exception);
                break;
            default:
                T.show(this,"加载失败");
                break;
        }

    }

    public class MyAdapter extends IBaseAdapter<ResCustomerInfo> {

        protected MyAdapter(Context context, List<ResCustomerInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder=new ViewHolder();
                convertView =  LayoutInflater.from(mContext).inflate(R.layout.myrecieve_item,null);
                holder.name= (TextView) convertView.findViewById(R.id.item_name);
                holder.time= (TextView) convertView.findViewById(R.id.item_time);
                holder.phone= (TextView) convertView.findViewById(R.id.item_phone);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            ResCustomerInfo mine= getItem(position);
            holder.name.setText(mine.name);
            holder.phone.setText(mine.phone);
            // allotTime is read as seconds and multiplied by 1000 to get milliseconds, so "90"
            // becomes 90000 ms, formatted as month-day hour:minute. An empty value clears any text
            // left in a reused row.
            if(!TextUtils.isEmpty(mine.allotTime)){
                holder.time.setText(DateUtils.getTime(Long.parseLong(mine.allotTime) * 1000L, new SimpleDateFormat("MM-dd HH:mm")));
            }else{
                holder.time.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView name, time,phone;
        }
    }
}
