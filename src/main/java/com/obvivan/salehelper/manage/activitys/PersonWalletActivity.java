/*
 * Shows the signed-in user's wallet: a header amount and a paged record list, with the content
 * chosen by User.isManager(). Managers see their account balance and payment records rendered by
 * C3Adapter. Other users see their credits and credit records, grouped under month or year
 * headings by ListAdapter. Every request goes through DownloadManager with this activity as
 * listener, and onDlCompleted routes results by tag. "getCredit" fills the header, the two refresh
 * tags clear the list before adding rows, and the "More" tags append. Load-more page numbers come
 * from the number of rows already held.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.entity.ResWalletItem;
import com.obvivan.salehelper.entity.WalletItem;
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
import com.obvivan.salehelper.utils.TimeUtils;
import com.obvivan.salehelper.widgets.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays three listener roles: LoadMoreHandler for the container footer, IXListViewListener for the
 * list's pull-to-refresh, and IDownloadListener for the default request callbacks.
 */
public class PersonWalletActivity extends BaseActivity implements LoadMoreHandler, RefreshListView.IXListViewListener, IDownloadListener {

    private TextView moneyView;
    private TextView assetsView;
    private TextView remainView;
    private TextView tvDeclare;
    private RefreshListView mListView;
    private LoadMoreListViewContainer walletListViewCintainer;
    private IBaseAdapter mListAdapter;

    /**
     * Only one of the two lists is filled, depending on the user's role. Each is created on the
     * first successful list response and passed to the adapter through updateList.
     */
    private List<WalletItem> mDataList;
    private List<ResCustomerInfo> mC3DataList;

    /**
     * Rows requested per page. It is also the threshold in onDlCompleted: a response of at least
     * this many rows keeps load-more enabled.
     */
    private static final int PAGE_SIZE = 20;


    @Override
    public void setContentView() {
        setContentView(R.layout.person_wallet_layout);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.person_wallet_title);
        titleView.setTitleText("我的钱包");
        titleView.setOperateImage(R.mipmap.person_wallet_more);
        titleView.setOperateOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        mListView = (RefreshListView) findViewById(R.id.person_wallet_list);

        // The list's own pull-to-load is switched off, so paging runs through the
        // walletListViewCintainer footer, which calls onLoadMore(LoadMoreContainer).
        mListView.setPullLoadEnable(false);
        // Managers also lose the title's operate button, so showMenu is reachable only for
        // non-manager users.
        if (User.isManager()) {
            titleView.hideOperate();
            mListAdapter = new C3Adapter(this, mC3DataList);
        } else {
            mListAdapter = new ListAdapter(this, mDataList);
        }
        // The container's footer and handler are set up only once, even if initView runs again.
        if (walletListViewCintainer == null) {
            walletListViewCintainer = (LoadMoreListViewContainer) findViewById(R.id.wallet_list_container);
            walletListViewCintainer.useDefaultFooter();
            walletListViewCintainer.setLoadMoreHandler(this);
        }
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);


        moneyView = (TextView) findViewById(R.id.person_wallet_money);
        assetsView = (TextView) findViewById(R.id.person_wallet_assets_text);
        remainView = (TextView) findViewById(R.id.person_wallet_remain);
        tvDeclare = (TextView) findViewById(R.id.person_wallet_details_text);
        // The header label and list caption switch between an account balance in yuan for managers
        // and assets in credits for other users.
        if (User.isManager()) {
            assetsView.setText("我的账户余额(元)");
            tvDeclare.setText("付款明细");
        } else {
            assetsView.setText("我的资产(积分)");
            tvDeclare.setText("收支明细");
        }
    }

    @Override
    public void initData() {
        // Starts the first page of the list through onRefresh and, alongside it, the user-info
        // request tagged "getCredit", whose response fills moneyView.
        onRefresh();
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        DownloadManager.getInstance().addDlTask("getCredit", "http://app.server.example/SalesServers1_4/login/getUserInfo.do", map, new ResPersonInfo(), this);
        DownloadManager.getInstance().startDlTask("getCredit");
    }

    private void showMenu() {
        // The dialog hands back the chosen label, which confirm matches with equals against these
        // same strings, so the labels must change in both places together.
        JDialog.showDialog(this, "", new String[]{"提现", "我的银行卡", "提现密码"}, new JDialog.DialogItemClickListener() {
            @Override
            public void confirm(String result) {
                JDialog.dismiss();
                if ("提现".equals(result)) {
                    // Withdrawal needs a withdrawal password first. If one is set, the bank-card
                    // query runs with its own anonymous listener, so the activity's callbacks and
                    // list indicators are not touched.
                    if (User.isSetWithdrawPwd()) {
                        Map<String, Object> map = User.getTokenMap();
                        map.put("page", 0);
                        map.put("size", PAGE_SIZE);
                        DownloadManager.getInstance().addDlTask("getBankInfo", "http://app.server.example/SalesServers1_4/withdraw/queryUserBanks.do", map, null, new IDownloadListener() {
                            @Override
                            public void onDlStart(String tag) {
                                LoadDialog.showLoad(PersonWalletActivity.this, "正在查询银行卡信息", null);
                            }

                            @Override
                            public void onDlCompleted(String tag, Response response, String result) {
                                LoadDialog.close();
                                if (response.success) {
                                    // An empty card list sends the user to BankCardActivity to
                                    // bind a card; otherwise WithdrawActivity opens.
                                    if (ListUtils.isEmpty((List) response.data)) {
                                        T.show(PersonWalletActivity.this, "请先绑定银行卡");
                                        startActivity(new Intent(PersonWalletActivity.this, BankCardActivity.class));
                                    } else {
                                        startActivity(new Intent(PersonWalletActivity.this, WithdrawActivity.class));
                                    }
                                } else {
                                    T.show(PersonWalletActivity.this, response.message);
                                }
                            }

                            @Override
                            public void onDlError(String tag, int errorCode) {
                                LoadDialog.close();
                                // Codes -2 and -3 map to the network-exception and network-timeout
                                // string resources; any other code gets a generic failure text.
                                switch (errorCode) {
                                    case -2:
                                        T.show(PersonWalletActivity.this, R.string.network_exception);
                                        break;
                                    case -3:
                                        T.show(PersonWalletActivity.this, R.string.network_timeout);
                                        break;
                                    default:
                                        T.show(PersonWalletActivity.this, "查询银行卡信息失败");
                                        break;
                                }
                            }
                        });
                        DownloadManager.getInstance().startDlTask("getBankInfo");

                    } else {
                        T.show(PersonWalletActivity.this, "请先设置提现密码");
                        startActivity(new Intent(PersonWalletActivity.this, WithdrawPassActivity.class));
                    }
                } else if ("我的银行卡".equals(result)) {
                    if (User.isSetWithdrawPwd()) {
                        startActivity(new Intent(PersonWalletActivity.this, BankCardActivity.class));
                    } else {
                        T.show(PersonWalletActivity.this, "请先设置提现密码");
                        startActivity(new Intent(PersonWalletActivity.this, WithdrawPassActivity.class));
                    }
                } else if ("提现密码".equals(result)) {
                    startActivity(new Intent(PersonWalletActivity.this, WithdrawPassActivity.class));
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh. It uses the tags "payHistoryRefresh" and "getWallet", which are the
        // only ones that make onDlCompleted clear the list before adding rows.
        if (User.isManager()) {
            getPayHistory();

        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("token", User.getToken());
            map.put("size", PAGE_SIZE);
            map.put("page", 1);
            DownloadManager.getInstance().addDlTask("getWallet", "http://app.server.example/SalesServers1_4/credit/queryCreditRecords.do", map, new ResWalletItem(), this);
            DownloadManager.getInstance().startDlTask("getWallet");
        }
    }

    @Override
    public void onLoadMore() {
        if (User.isManager()) {
            getPayHistoryMore();

        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("token", User.getToken());
            map.put("size", PAGE_SIZE);
            // The page number is derived from the rows held, using integer division. For example,
            // 40 rows gives 40/20+1 = 3, and 45 rows gives 45/20+1 = 3 as well.
            map.put("page", mDataList.size() / PAGE_SIZE + 1);
            DownloadManager.getInstance().addDlTask("getWalletMore", "http://app.server.example/SalesServers1_4/credit/queryCreditRecords.do", map, new ResWalletItem(), this);
            DownloadManager.getInstance().startDlTask("getWalletMore");
        }
    }

    @Override
    public void onDlStart(String tag) {
        // Only the user-info request shows a blocking load dialog; list requests rely on the
        // list's refresh and footer indicators.
        if ("getCredit".equals(tag)) {
            LoadDialog.showLoad(this, "正在获取数据…", null);
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        // Each completion closes the dialog and stops both list indicators, whatever the tag, so
        // whichever one is showing is ended.
        LoadDialog.close();
        mListView.stopLoadMore();
        mListView.stopRefresh();
        if (response.success) {
            if ("getCredit".equals(tag)) {
                ResPersonInfo info = (ResPersonInfo) response.data;
                User.saveUserInfo(info);
                if (User.isManager()) {
                    // The manager balance goes through Double.valueOf and intValue, so fractions
                    // are dropped. For example, 123.9 shows as 123.
                    moneyView.setText("" + Double.valueOf(info.totalBalance).intValue());
                } else {
                    moneyView.setText("" + info.credits);
                }

            } else {
                if (User.isManager()) {
                    if (mC3DataList == null) {
                        mC3DataList = new ArrayList<>();
                    }
                    // Only the refresh tag clears the list; "payHistoryRefreshMore" appends to it.
                    if ("payHistoryRefresh".equals(tag)) {
                        mC3DataList.clear();
                    }
                    List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;
                    if (list != null) {
                        // The call receives whether the page was empty and whether more may
                        // follow. A page of 20 rows keeps the footer active, while a page of 7
                        // rows marks the end.
                        walletListViewCintainer.loadMoreFinish(list.size() == 0, list.size() >= PAGE_SIZE);
                        mC3DataList.addAll(list);
                    }
                    mListAdapter.updateList(mC3DataList);
                } else {
                    if (mDataList == null) {
                        mDataList = new ArrayList<>();
                    }
                    if ("getWallet".equals(tag)) {
                        mDataList.clear();
                    }
                    // Each ResWalletItem carries its own data list, and these are flattened into
                    // mDataList. The row count sums the inner lists, so groups of 12 and 8 rows
                    // count as 20 and keep load-more on.
                    List<ResWalletItem> list = (List<ResWalletItem>) response.data;
                    if (list != null) {
                        int size = 0;
                        for (ResWalletItem item : list) {
                            size += item.data.size();
                            mDataList.addAll(item.data);
                        }
                        walletListViewCintainer.loadMoreFinish(size == 0, size < PAGE_SIZE ? false : true);
                    }
                    // ListAdapter.updateList recomputes the heading flags over the whole
                    // accumulated list, not just the new page, before redisplaying.
                    mListAdapter.updateList(mDataList);
                }
            }
        } else {
            T.show(this, response.message);
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        // Any failure, including the header request, reports an error to the load-more footer. The
        // tag then decides whether the list indicators or the load dialog are closed.
        walletListViewCintainer.loadMoreError(0, "");
        if (!"getCredit".equals(tag)) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        } else {
            LoadDialog.close();
        }
        switch (errorCode) {
            case -2:
                T.show(this, R.string.network_exception);
                break;
            case -3:
                T.show(this, R.string.network_timeout);
                break;
            default:
                T.show(PersonWalletActivity.this, "获取失败");
                break;
        }
    }


    /**
     * Binds WalletItem rows. Each row shows a sign and colour by operation type, and a month or
     * year heading on the first row of each period.
     */
    private class ListAdapter extends IBaseAdapter<WalletItem> {

        protected ListAdapter(Context context, List<WalletItem> list) {
            super(context, list);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void updateList(List<WalletItem> list) {
            addFlag(list);
            super.updateList(list);
        }

        /**
         * Sets isShowMonth by comparing each row with the one before it; row 0 always shows.
         * opTime is in seconds and scaled by 1000 to milliseconds. For example, rows from March,
         * March and February of this year give true, false, true. Periods are only merged when
         * their rows are adjacent, and a non-numeric opTime makes Long.parseLong throw.
         */
        private void addFlag(List<WalletItem> list) {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    WalletItem item = list.get(i);
                    if (i != 0) {
                        long time = Long.parseLong(item.opTime) * 1000;
                        long preTime = Long.parseLong(list.get(i - 1).opTime) * 1000;
                        boolean isThisYear = TimeUtils.isThisYear(time);
                        // Current-year rows are grouped by month and older rows by year, matching
                        // the heading text getView writes (getMonth or getYear).
                        if (isThisYear) {
                            if (TimeUtils.isSameMonth(preTime, time)) {
                                item.isShowMonth = false;
                            } else {
                                item.isShowMonth = true;
                            }
                        } else {
                            if (TimeUtils.isSameYear(preTime, time)) {
                                item.isShowMonth = false;
                            } else {
                                item.isShowMonth = true;
                            }
                        }
                    } else {
                        item.isShowMonth = true;
                    }

                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their view lookups cached in the tag; recycled rows reuse
            // the cached holder.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.person_wallet_item, null);
                holder = new ViewHolder();
                holder.status = (TextView) convertView.findViewById(R.id.person_wallet_item_status);
                holder.name = (TextView) convertView.findViewById(R.id.person_wallet_item_name);
                holder.time = (TextView) convertView.findViewById(R.id.person_wallet_item_date);
                holder.number = (TextView) convertView.findViewById(R.id.person_wallet_item_number);
                holder.month = (TextView) convertView.findViewById(R.id.tv_wallet_list_item_month);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WalletItem item = getItem(position);
            holder.name.setText(item.name);
            // op 0 gets the fixed withdrawal label instead of opName. ops 0 and 14 are shown with
            // a minus sign in green, and every other op with a plus sign in red.
            holder.status.setText(item.op == 0 ? "提现" : item.opName);
            holder.number.setText((item.op == 0 || item.op == 14 ? "-" : "+") + item.credit);
            holder.number.setTextColor(item.op == 0 || item.op == 14 ? Color.parseColor("#ff34b97f") : 0xffff0000);
            long time = Long.parseLong(item.opTime) * 1000;
            boolean isThisYear = TimeUtils.isThisYear(time);
            if (isThisYear) {
                // Current-year rows omit the year from the timestamp; older rows include it, and
                // their heading shows the year instead of the month.
                holder.time.setText(DateUtils.getTime(time, new SimpleDateFormat("MM-dd HH:mm")));
                holder.month.setText(TimeUtils.getMonth(time));
            } else {
                holder.time.setText(DateUtils.getTime(time, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
                holder.month.setText(TimeUtils.getYear(time));
            }
            // Visibility is set on every bind because a recycled view keeps whatever state the
            // previous row left.
            if (item.isShowMonth) {
                holder.month.setVisibility(View.VISIBLE);
            } else {
                holder.month.setVisibility(View.GONE);
            }
            // A fresh listener captures this bind's item, so a recycled row opens the details of
            // the item it now shows. A recId of 0 gets the generic details title instead of the
            // item name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent wIntent = new Intent(PersonWalletActivity.this, WalletDetailActivity.class);
                    wIntent.putExtra("name", item.recId == 0 ? "收支明细" : item.name);
                    wIntent.putExtra("recId", item.recId);
                    startActivity(wIntent);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public TextView status;
            public TextView name;
            public TextView time;
            public TextView number;
            private TextView month;
        }
    }

    /**
     * Binds manager payment records (ResCustomerInfo) into the same row layout used by
     * ListAdapter.
     */
    private class C3Adapter extends IBaseAdapter<ResCustomerInfo> {

        protected C3Adapter(Context context, List<ResCustomerInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.person_wallet_item, null);
                holder = new ViewHolder();
                holder.tip = (TextView) convertView.findViewById(R.id.person_wallet_item_status);
                // The status text is identical for every row, so it is set once at inflation and
                // survives recycling.
                holder.tip.setText("付款成功");
                holder.customer = (TextView) convertView.findViewById(R.id.person_wallet_item_name);
                holder.time = (TextView) convertView.findViewById(R.id.person_wallet_item_date);
                holder.money = (TextView) convertView.findViewById(R.id.person_wallet_item_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResCustomerInfo info = getItem(position);
            holder.customer.setText(info.rec_name);
            // An empty payMoneyTime leaves the date blank. Otherwise the value is treated as
            // seconds, scaled to milliseconds, and shown as a date only.
            if (TextUtils.isEmpty(info.payMoneyTime)) {
                holder.time.setText("");
            } else {
                holder.time.setText(DateUtils.getTime(Long.parseLong(info.payMoneyTime) * 1000, new SimpleDateFormat("yyyy-MM-dd")));
            }
            // The payment sum is shown as a whole number through intValue, dropping any fraction.
            holder.money.setText("" + info.paymoneySum.intValue());
            return convertView;
        }

        private class ViewHolder {
            public TextView counselor;
            public TextView tip;
            public TextView customer;
            public TextView time;
            public TextView money;
        }
    }

    // Payment records shown to managers
    private void getPayHistory() {
        // Starts from User.getTokenMap and adds the same stage filter (10) and page size that
        // getPayHistoryMore uses, always asking for page 1.
        Map<String, Object> map = User.getTokenMap();
        map.put("stage", 10);
        map.put("page", 1);
        map.put("size", PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("payHistoryRefresh", "http://app.server.example/SalesServers1_4/payRecord/queryPayRecord.do", map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("payHistoryRefresh");
    }

    private void getPayHistoryMore() {
        Map<String, Object> map = User.getTokenMap();
        map.put("stage", 10);
        map.put("size", PAGE_SIZE);
        // Before any response has arrived, mC3DataList is null, so page 1 is requested; otherwise
        // the page number is derived from the rows held, as in onLoadMore.
        map.put("page", mC3DataList == null ? 1 : mC3DataList.size() / PAGE_SIZE + 1);
        DownloadManager.getInstance().addDlTask("payHistoryRefreshMore", "http://app.server.example/SalesServers1_4/payRecord/queryPayRecord.do", map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("payHistoryRefreshMore");
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (User.isManager()) {
            getPayHistoryMore();
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("token", User.getToken());
            map.put("size", PAGE_SIZE);
            map.put("page", mDataList == null ? 1 : mDataList.size() / PAGE_SIZE + 1);
            DownloadManager.getInstance().addDlTask("getWalletMore", "http://app.server.example/SalesServers1_4/credit/queryCreditRecords.do", map, new ResWalletItem(), this);
            DownloadManager.getInstance().startDlTask("getWalletMore");
        }
    }
}
