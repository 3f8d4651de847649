/*
 * Shows a paged list of credit records for the recId passed in the intent, titled with the
 * intent's name or a default. Requests go through DownloadManager under two tags: "getCredit"
 * fetches page 1 and replaces the list, while "getWalletMore" fetches the next page and appends to
 * it. Pull-to-refresh and the load-more container both feed one completion handler, which updates
 * the adapter and tells the container whether more pages may remain. WalletAdapter renders each
 * record with a signed, coloured amount and a time whose format depends on the year.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResWallet;
import com.obvivan.salehelper.entity.WalletItem;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;
import com.obvivan.salehelper.manage.BActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.utils.TimeUtils;
import com.obvivan.salehelper.widgets.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletDetailActivity extends BActivity implements IDownloadListener,RefreshListView.IXListViewListener,LoadMoreHandler {

    private	LoadMoreListViewContainer detailListViewCintainer;
    private WalletAdapter mListAdapter;
    private RefreshListView mListView;
    private List<WalletItem> mDataList = new ArrayList<>();
    /**
     * Page size sent to the server; it is also used to compute the next page number and to decide
     * whether a further page may exist.
     */
    private int PAGE_SIZE = 20;

    /**
     * Record id from the intent; it is 0 when the extra is absent.
     */
    private int recId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);

        // recId must be read before initView, because initView already starts a first-page load
        // through onRefresh.
        recId = this.getIntent().getIntExtra("recId", 0);
        initView();
        loadData();
    }

    private void initView(){


        TitleView title = (TitleView)findViewById(R.id.person_wallet_title);
        String t = this.getIntent().getStringExtra("name");
        if(TextUtils.isEmpty(t)){
            t = "明细";
        }
        title.setTitleText(t);

        // The null check keeps the footer and handler from being attached a second time if
        // initView runs again.
        if(detailListViewCintainer == null) {
            detailListViewCintainer = (LoadMoreListViewContainer) findViewById(R.id.detail_list_container);
            detailListViewCintainer.useDefaultFooter();

            detailListViewCintainer.setLoadMoreHandler(this);
        }

        mListView = (RefreshListView) findViewById(R.id.person_wallet_list);
        // The list's own pull-to-load is turned off, and paging is driven by the surrounding
        // load-more container instead.
        mListView.setPullLoadEnable(false);
        mListAdapter = new WalletAdapter(this, mDataList);
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        this.onRefresh();
    }

    private void loadData(){
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("recId", recId);
        map.put("size", PAGE_SIZE);
        // Always page 1; its "getCredit" tag tells onDlCompleted to clear the old rows before
        // adding.
        map.put("page", 1);
        DownloadManager.getInstance().addDlTask("getCredit", "http://app.wallet.example/SalesServers1_4/credit/getCreditRecordsByPhone.do", map, new ResWallet(), this);
        DownloadManager.getInstance().startDlTask("getCredit");
    }

    @Override
    public void onDlStart(String tag) {
        if("getCredit".equals(tag)){
                LoadDialog.showLoad(this,"正在获取数据…",null);
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        // Both list indicators are stopped on every completion, so neither stays spinning
        // whichever gesture started the request.
        LoadDialog.close();
        mListView.stopLoadMore();
        mListView.stopRefresh();
        if(response.success) {
            List<WalletItem> list= (List<WalletItem>)response.data;
            if("getCredit".equals(tag)){
                mDataList.clear();
            }
            mDataList.addAll(list);
            mListAdapter.updateList(mDataList);
            // The first argument is true when the page came back empty; the second is true only
            // for a full page. For example, 20 rows means another page may exist, while 7 rows
            // marks the last page.
            detailListViewCintainer.loadMoreFinish(list.size() == 0, list.size() < PAGE_SIZE ? false:true);
        } else {
            // A server-side failure keeps the current rows, reports an error to the load-more
            // footer and toasts the server's message.
            detailListViewCintainer.loadMoreError(0, "");
            T.show(this, response.message);
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        // Transport errors show no message; only the dialog, the footer and the list indicators
        // are reset.
        detailListViewCintainer.loadMoreError(0, "");
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("recId", recId);
        map.put("size", PAGE_SIZE);
        // The next page is rows held divided by the page size, plus one: 40 rows asks for page 3.
        // 45 rows also asks for page 3, because integer division drops the remainder.
        map.put("page", mDataList.size() / PAGE_SIZE + 1);
        DownloadManager.getInstance().addDlTask("getWalletMore", "http://app.wallet.example/SalesServers1_4/credit/getCreditRecordsByPhone.do", map, new ResWallet(), this);
        DownloadManager.getInstance().startDlTask("getWalletMore");
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("recId", recId);
        map.put("size", PAGE_SIZE);
        map.put("page", mDataList.size() / PAGE_SIZE + 1);
        DownloadManager.getInstance().addDlTask("getWalletMore", "http://app.wallet.example/SalesServers1_4/credit/getCreditRecordsByPhone.do", map, new ResWallet(), this);
        DownloadManager.getInstance().startDlTask("getWalletMore");
    }

    class WalletAdapter extends IBaseAdapter<WalletItem> {
        protected WalletAdapter(Context context, List<WalletItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated once and reused, with their child lookups cached in a
            // ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext,R.layout.person_wallet_item, null);
                holder = new ViewHolder();
                holder.status = (TextView) convertView.findViewById(R.id.person_wallet_item_status);
                holder.name = (TextView) convertView.findViewById(R.id.person_wallet_item_name);
                holder.time = (TextView) convertView.findViewById(R.id.person_wallet_item_date);
                holder.number = (TextView) convertView.findViewById(R.id.person_wallet_item_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WalletItem item = getItem(position);
            holder.name.setText(item.name);
            // Op code 0 shows a fixed label; any other op shows its opName from the server.
            holder.status.setText(item.op==0 ? "提现":item.opName);
            // Op codes 0 and 14 show a minus sign in green; every other op shows a plus sign in
            // red.
            holder.number.setText((item.op == 0 || item.op == 14 ? "-" : "+") + item.credit);
            holder.number.setTextColor(item.op == 0 || item.op == 14 ? Color.parseColor("#ff34b97f") : Color.RED);
            // opTime holds seconds, so it is multiplied by 1000 to get milliseconds; a non-numeric
            // value throws NumberFormatException here.
            long timestamp = Long.parseLong(item.opTime) * 1000;
            boolean isThisYear = TimeUtils.isThisYear(timestamp);
            // Times within the current year use MM-dd HH:mm; older ones add the year with
            // yyyy-MM-dd HH:mm.
            if(isThisYear) {
                holder.time.setText(DateUtils.getTime(timestamp, new SimpleDateFormat("MM-dd HH:mm")));
            }else{
                holder.time.setText(DateUtils.getTime(timestamp, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
            }
            return convertView;
        }
        private class ViewHolder {
            public TextView status;
            public TextView name;
            public TextView time;
            private TextView month;
            public TextView number;
        }
    }
}
