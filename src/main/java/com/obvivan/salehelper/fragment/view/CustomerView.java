/*
 * Shows a paged, pull-to-refresh list of customers filtered by stage, consultant and date range,
 * and lets the user change a customer's stage from the list. initView builds the three filter
 * dropdowns and the list. onRefresh fetches page 1 and onLoadMore fetches the next page, both
 * through DownloadManager with this view as listener. onDlCompleted dispatches on the task tag
 * ("getCustomerRefresh", "getCustomerMore", "getStages", "alterStage") to rebuild or extend
 * mDataList, or to finish a stage change. The current filter conditions are shared state read by
 * every list request, so initView must run before any refresh is issued.
 */
package com.obvivan.salehelper.fragment.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.ToastDialog;
import com.obvivan.salehelper.entity.Condition;
import com.obvivan.salehelper.entity.customerbeans.CustomerEditItem;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.ResStageItems;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.ISubTabView;
import com.obvivan.salehelper.fragment.customer.CustomerInfoFragment;
import com.obvivan.salehelper.fragment.customer.CustomerStatisticsFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.Tst;

import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerView extends ISubTabView implements IDownloadListener, RefreshListView.IXListViewListener, AdapterView.OnItemClickListener, LoadMoreHandler {

    /**
     * Deal total typed by the user; only written in showDialog's confirm handler and then sent
     * along with the stage change.
     */
    private int dealmony;
    /**
     * Rows asked for per request; also used to derive the next page number and whether another
     * page may exist.
     */
    private static final int PAGE_SIZE = 20;
    private RefreshListView mListView;
    private ListAdapter mListAdapter;
    /**
     * Rows accumulated across pages; stays null until the first list response arrives, and
     * onLoadMore reads its size, so that response must come first.
     */
    private List<ResCustomerInfo> mDataList;
    /**
     * Cached stage options from the "getStages" request; while it is null or empty, showStageMenu
     * downloads it instead of showing the menu.
     */
    private List<CustomerEditItem> mStageList;
    /**
     * Customer whose stage badge was tapped last; showStageMenu, alterStage and the stage dialog
     * all read it.
     */
    private ResCustomerInfo mAlterStageInfo;
    private TextView tvFilterType;
    private TextView tvFilterConsult;
    private TextView tvFilterTime;
    private ImageView ivFilterType;
    private ImageView ivFilterConsult;
    private ImageView ivFilterTime;
    private RelativeLayout rlFilterType;
    private RelativeLayout rlFilterConsult;
    private RelativeLayout rlFilterTime;
    private List<Condition> mLevelList;
    private List<Condition> mConsultList;
    private List<Condition> mDateList;
    /**
     * Filter selections sent with every list request; initView sets each to index 0 of its list.
     */
    private Condition mCurrentLevel;
    private Condition mCurrentConsult;
    private Condition mCurrentDate;
    /**
     * Adapter of the dropdown most recently opened; popWindow replaces it for each list it shows.
     */
    private ArrayAdapter<Condition> adapter;
    /**
     * Set by switchBundle when another screen passes a level; onResume checks it before choosing
     * how to refresh.
     */
    private boolean isRefresh = false;
    /**
     * Shown only when the loaded customer list is empty.
     */
    private TextView mTipNullView;

    public CustomerView(Context context) {
        this(context, null);
    }

    public CustomerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CustomerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initView() {
        TitleView title = $(R.id.customer_title);
        title.setTitleText("客户");
        title.showBack(false);
        title.setOperateImage(R.drawable.customer_statistics_icon);
        title.setOperateOnClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openFragment(new CustomerStatisticsFragment());
            }
        });
        // Counselors get no statistics button.
        if (User.isCounselor()) {
            title.hideOperate();
        }
        tvFilterType = $(R.id.customer_type);
        tvFilterConsult = $(R.id.tv_customer_consult);
        tvFilterTime = $(R.id.tv_customer_time);
        ivFilterType = $(R.id.customer_type_icon);
        ivFilterConsult = $(R.id.iv_customer_consult);
        ivFilterTime = $(R.id.iv_customer_time);
        rlFilterType = $(R.id.rl_customer_filter_type);
        rlFilterConsult = $(R.id.rl_customer_filter_consult);
        rlFilterTime = $(R.id.rl_customer_filter_time);
        mLevelList = getLevelList();
        mConsultList = getConsultList();
        mDateList = getDateList();
        // Each list builder adds at least one entry, so index 0 always exists here.
        mCurrentLevel = mLevelList.get(0);
        mCurrentConsult = mConsultList.get(0);
        mCurrentDate = mDateList.get(0);
        // Counselors and managers get neither the consultant nor the date filter, and the
        // consultant list is never fetched for them; other roles load it through getCondition.
        if (User.isCounselor() || User.isManager()) {
            rlFilterConsult.setVisibility(GONE);
            rlFilterTime.setVisibility(GONE);
        } else {
            getCondition();
        }

        mListView = $(R.id.customer_list);
        mListView.setPullRefreshEnable(true);
        // The RefreshListView's own footer paging stays off, so its no-argument onLoadMore is
        // never relied on; paging goes through the LoadMoreListViewContainer below.
        mListView.setPullLoadEnable(false);// 使用 loadmore
        mListView.setFooterDividersEnabled(false);
        mListView.setXListViewListener(this);

        // The adapter starts empty; mDataList is created only when the first list response
        // arrives.
        mListAdapter = new ListAdapter(getContext(), new ArrayList<ResCustomerInfo>());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        // The container calls onLoadMore(LoadMoreContainer) when the user scrolls to the end of
        // the list.
        loadMoreListViewContainer = (LoadMoreListViewContainer) $(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(this);

        mTipNullView = (TextView) $(R.id.customer_null);

        rlFilterType.setOnClickListener(onPopClick);
        rlFilterConsult.setOnClickListener(onPopClick);
        rlFilterTime.setOnClickListener(onPopClick);
    }

    LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * Requests the page after the rows already held, with the current filters, under tag
     * "getCustomerMore" so that onDlCompleted appends instead of replacing.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        mListView.setPullLoadEnable(false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", User.getToken());
        // Next page number from the row count: with 40 rows, 40 / 20 + 1 = 3. mDataList must be
        // non-null here.
        map.put("page", mDataList.size() / PAGE_SIZE + 1);
        map.put("size", PAGE_SIZE);
        map.put("stage", mCurrentLevel.id);
        map.put("staffId", mCurrentConsult.id);
        map.put("dateId", mCurrentDate.id);
        DownloadManager.getInstance().addDlTask("getCustomerMore", "http://app.server.example/SalesServers1_1/recommend/queryRecBystages.do",
                map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("getCustomerMore");

    }

    /**
     * Starts a page-1 request on every resume. When there is no data yet and no jump is pending,
     * it scrolls to the top and starts the pull-to-refresh animation; otherwise it issues
     * onRefresh a second time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("===>", "==>CustomerView");
        onRefresh();
        if (mDataList == null && !isRefresh) {
            mListView.setSelection(0);
            mListView.startRefresh();
        } else {
            onRefresh();
        }
    }

    /**
     * Request map shared between alterStage and showDialog: alterStage fills it from the token
     * map, and the dialog adds dealmony, id and stage to that same map, so the dialog relies on
     * alterStage having run first.
     */
    Map<String, Object> map;

    /**
     * Applies a stage level passed from another screen. It selects the stage condition whose id
     * equals "level"; when none matches, such as the default 0, the previous level stays. The
     * consultant and date filters are reset to their first entries and all three labels are
     * updated. A refresh then starts 100 ms later through a Handler on the calling thread.
     */
    @Override
    public void switchBundle(Bundle bundle) {
        if (bundle != null) { // 页面跳转
            int i = bundle.getInt("level", 0);
            for (Condition info : mLevelList) {
                if (info.id == i) {
                    mCurrentLevel = info;
                    break;
                }
            }
            mCurrentDate = mDateList.get(0);
            mCurrentConsult = mConsultList.get(0);
            tvFilterConsult.setText(mCurrentConsult.toString());
            tvFilterTime.setText(mCurrentDate.toString());
            tvFilterType.setText(mCurrentLevel.toString());
            isRefresh = true;
            // setSelection is called only when rows exist.
            if (mListAdapter.getCount() > 0)
                mListView.setSelection(0);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.startRefresh();
                }
            }, 100);
        }
    }

    /**
     * Shared by all three filter rows: the dropdown always anchors under customer_type_layout, and
     * the clicked row's id decides which list it shows.
     */
    View.OnClickListener onPopClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View view = $(R.id.customer_type_layout);
            popWindow(view, v.getId());
        }
    };

    /**
     * Builds a dropdown for one filter: viewId picks the condition list and turns that row's arrow
     * up. The popup matches the anchor's width and is focusable and outside-touchable with a
     * transparent background, so a tap outside dismisses it. Picking an item stores the matching
     * current condition, updates its label, shows a loading dialog and refetches page 1.
     * Dismissing the popup turns all three arrows back down.
     */
    private void popWindow(View v, int viewId) {

        switch (viewId) {
        case R.id.rl_customer_filter_consult:
            ivFilterConsult.setImageResource(R.drawable.customer_type_up_icon);
            adapter = new ArrayAdapter<Condition>(getContext(), R.layout.pop_menu_text, mConsultList);
            break;
        case R.id.rl_customer_filter_type:
            ivFilterType.setImageResource(R.drawable.customer_type_up_icon);
            adapter = new ArrayAdapter<Condition>(getContext(), R.layout.pop_menu_text, mLevelList);
            break;
        case R.id.rl_customer_filter_time:
            ivFilterTime.setImageResource(R.drawable.customer_type_up_icon);
            adapter = new ArrayAdapter<Condition>(getContext(), R.layout.pop_menu_text, mDateList);
            break;
        // An unknown id keeps whatever adapter was set before.
        default:
            break;
        }

        final ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.drawable.btn_rectangle_white_frame);
        final PopupWindow mPopupWindow = new PopupWindow(listView, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAsDropDown(v);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.dismiss();
                if (mListAdapter.getCount() > 0)
                    mListView.setSelection(0);
                // viewId, captured from the enclosing call, decides which filter the picked
                // position belongs to.
                switch (viewId) {
                case R.id.rl_customer_filter_consult:
                    mCurrentConsult = mConsultList.get(position);
                    tvFilterConsult.setText(mCurrentConsult.toString());
                    break;
                case R.id.rl_customer_filter_type:
                    mCurrentLevel = mLevelList.get(position);
                    tvFilterType.setText(mCurrentLevel.toString());

                    break;
                case R.id.rl_customer_filter_time:
                    mCurrentDate = mDateList.get(position);
                    tvFilterTime.setText(mCurrentDate.toString());

                    break;
                default:
                    break;
                }

                // The loading dialog is closed by onDlCompleted or onDlError for the refresh tag.
                LoadDialog.showLoad(getContext(), "正在加载…", null);
                onRefresh();
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ivFilterType.setImageResource(R.drawable.customer_type_down_icon);
                ivFilterConsult.setImageResource(R.drawable.customer_type_down_icon);
                ivFilterTime.setImageResource(R.drawable.customer_type_down_icon);
            }
        });
    }

    private void fillPopData(List<Condition> list) {
        list.clear();
        list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Works in two phases. With no cached stages it downloads them as "getStages", and
     * onDlCompleted calls back here once they arrive. With stages cached it lists them for
     * mAlterStageInfo and passes the chosen stage to alterStage, returning quietly when no
     * customer has been picked.
     */
    private void showStageMenu() {
        if (ListUtils.isEmpty(mStageList)) {
            DownloadManager.getInstance().addDlTask("getStages", "http://app.server.example/SalesServers1_1/process/queryStages.do",
                    new HashMap<String, Object>(), new ResStageItems(), this);
            DownloadManager.getInstance().startDlTask("getStages");
        } else {
            if (mAlterStageInfo == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setAdapter(
                    new CustomerInfoFragment.MenuAdapter(getContext(), mStageList, mAlterStageInfo.stage, mAlterStageInfo.stage),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomerEditItem item = mStageList.get(which);
                            int index = -1;
                            for (int i = 0; i < mStageList.size(); i++) {
                                if (mStageList.get(i).id == mAlterStageInfo.stage) {
                                    index = i;
                                    break;
                                }
                            }
                            // Moving to an earlier position is refused when the current stage sits
                            // beyond index 2. For example, current index 4 and pick 1 is refused,
                            // while current index 2 and pick 0 is allowed. When the current stage
                            // is not in the list, index stays -1 and any pick goes through.
                            if (index > which && index > 2) {
                                T.show(getContext(), "无法修改意向级别");
                            } else {
                                alterStage(mAlterStageInfo.id, item.id);
                            }
                        }
                    });
            builder.show();
        }
    }

    /**
     * If the target stage is 10 and the customer has a room number but a zero deal amount, it asks
     * for the deal total first through showDialog. Otherwise it posts id and stage at once with no
     * response parser, and the result arrives in onDlCompleted under "alterStage".
     */
    private void alterStage(int id, int stage) {
        map = User.getTokenMap();
        Log.e("-->", "修改意向:" + mAlterStageInfo.dealmony + "/" + mAlterStageInfo.roomNumber + "/" + stage);
        if (mAlterStageInfo.dealmony == 0 && mAlterStageInfo.roomNumber != 0 && stage == 10) {
            // 从表格获取成交额度
            showDialog(id, stage);
        } else {
            map.put("id", id);
            map.put("stage", stage);
            DownloadManager.getInstance().addDlTask("alterStage", "http://app.server.example/SalesServers1_1/recommend/setStage.do", map, null, this);
            DownloadManager.getInstance().startDlTask("alterStage");
        }

    }

    /**
     * The confirm handler sends nothing when the input is blank or not an integer; it shows a
     * toast and leaves the dialog's result unused. For example, "120000" becomes dealmony 120000,
     * while "12.5" or a value above Integer.MAX_VALUE makes parseInt throw NumberFormatException,
     * which gives the same toast. Valid input is added with id and stage to the map prepared by
     * alterStage and starts the "alterStage" task.
     */
    public void showDialog(final int id, final int stage) {
        View view = View.inflate(getContext(), R.layout.dialog_edit_view, null);
        final EditText et = (EditText) view.findViewById(R.id.editText);
        new AlertDialog.Builder(getContext()).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String num = et.getText().toString().trim();
                if (TextUtils.isEmpty(num)) {
                    Tst.showShort(getContext(), "请输入成交总额");
                } else {
                    try {
                        dealmony = Integer.parseInt(num);
                    } catch (NumberFormatException e) {
                        Tst.showShort(getContext(), "请输入成交总额");
                        return;
                    }
                    map.put("dealmony", dealmony);
                    map.put("id", id);
                    map.put("stage", stage);
                    DownloadManager.getInstance().addDlTask("alterStage", "http://app.server.example/SalesServers1_1/recommend/setStage.do", map, null, CustomerView.this);
                    DownloadManager.getInstance().startDlTask("alterStage");
                }
            }
        }).setTitle("请输入成交总额").setView(view).show();

    }

    /**
     * Shows a loading dialog only for the stage fetch and the stage change; list requests show
     * none here.
     */
    @Override
    public void onDlStart(String tag) {
        if ("getStages".equals(tag)) {
            LoadDialog.showLoad(getContext(), "正在获取状态列表", null);
        } else if ("alterStage".equals(tag)) {
            LoadDialog.showLoad(getContext(), "正在修改，请稍后…", null);
        } else if ("getCustomerRefresh".equals(tag)) {

        }
    }

    /**
     * Routes each finished request by tag. "getStages" caches the stage list and reopens the menu.
     * "alterStage" reports the points earned and reloads the list. Any other tag is a list page,
     * which replaces or extends mDataList. On failure it shows the server message and closes the
     * dialog, and for list tags it also stops the refresh indicators.
     */
    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        if (response.success) {
            if ("getStages".equals(tag)) {
                LoadDialog.close();
                // Unchecked cast; it relies on the ResStageItems parser given to the "getStages"
                // task.
                mStageList = (List<CustomerEditItem>) response.data;
                if (ListUtils.isEmpty(mStageList)) {
                    T.show(getContext(), "未查到状态信息");
                } else {
                    // Re-enters showStageMenu now that the cache is filled, which this time shows
                    // the dialog.
                    showStageMenu();
                }
            } else if ("alterStage".equals(tag)) {
                LoadDialog.close();
                // A nonzero point award gets a dialog; in the other branch the award is 0, so the
                // toast carries no suffix.
                if (response.integral != 0) {
                    new ToastDialog(getContext()).builder().setTip1("恭喜，状态更改成功").setTip2("+" + response.integral + "积分").show();
                } else {
                    T.show(getContext(), "修改成功" + (response.integral == 0 ? "" : ",积分+" + response.integral));
                }
                // Reloads the list so the changed stage shows.
                mListView.startRefresh();
            } else {
                // A refresh, or the very first response, starts a new list; "getCustomerMore"
                // appends to the existing one.
                if (mDataList == null || "getCustomerRefresh".equals(tag)) {
                    mDataList = new ArrayList<ResCustomerInfo>();
                }

                List<ResCustomerInfo> page = (List<ResCustomerInfo>) response.data;
                if (page != null) {
                    // Only a full page suggests another page: 20 rows gives hasMore true, 7 gives
                    // false, and 0 marks the page empty with no more to load.
                    boolean hasMore = page.size() < PAGE_SIZE ? false : true;
                    loadMoreListViewContainer.loadMoreFinish(page.size() == 0, hasMore);
                    mDataList.addAll(page);
                }

                mTipNullView.setVisibility(ListUtils.isEmpty(mDataList) ? View.VISIBLE : View.GONE);
                mListAdapter.updateList(mDataList);
                LoadDialog.close();
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        } else {
            T.show(getContext(), response.message);
            if ("getStages".equals(tag) || "alterStage".equals(tag)) {
                LoadDialog.close();
            } else {
                LoadDialog.close();
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }
    }

    /**
     * Stops both list indicators, marks the load-more footer as failed and closes any loading
     * dialog. It then picks the message: code -2 maps to the network-exception string, -3 to the
     * timeout string, and any other code to a message chosen by tag.
     */
    @Override
    public void onDlError(String tag, int errorCode) {
        if ("getStages".equals(tag) || "getStages".equals(tag)) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        } else {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
        loadMoreListViewContainer.loadMoreError(0, "");
        LoadDialog.close();
        switch (errorCode) {
        case -2:
            T.show(getContext(), R.string.network_exception);
            break;
        case -3:
            T.show(getContext(), R.string.network_timeout);
            break;
        default:
            if ("getStages".equals(tag)) {
                LoadDialog.close();
                T.show(getContext(), "查询状态列表失败");
            } else if ("alterStage".equals(tag)) {
                LoadDialog.close();
                T.show(getContext(), "修改失败");
            } else {
                T.show(getContext(), "刷新失败");
            }
            break;
        }
    }

    /**
     * Always asks for page 1 with the current filters under "getCustomerRefresh", so its
     * completion replaces mDataList instead of appending.
     */
    @Override
    public void onRefresh() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", User.getToken());
        map.put("page", 1);
        map.put("size", PAGE_SIZE);
        map.put("stage", mCurrentLevel.id);
        map.put("staffId", mCurrentConsult.id);
        map.put("dateId", mCurrentDate.id);
        DownloadManager.getInstance().addDlTask("getCustomerRefresh", "http://app.server.example/SalesServers1_1/recommend/queryRecBystages.do",
                map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("getCustomerRefresh");

    }

    /**
     * Left empty because initView disables the RefreshListView's footer paging; the container
     * drives paging instead.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Position 0 is skipped and the others are shifted down by one before reading the adapter, so
     * the list treats its first row as a header. It opens the customer detail screen read-only,
     * passing the serialized customer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            return;
        }
        ResCustomerInfo customer = mListAdapter.getItem(position - 1);
        CustomerInfoFragment fragment = new CustomerInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", customer);
        bundle.putBoolean("isEdit", false);
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    /**
     * Renders each customer row. The stage badge carries its customer as a tag, so the shared
     * click listener knows which customer to change.
     */
    private class ListAdapter extends IBaseAdapter<ResCustomerInfo> {
        private ImageLoader imageLoader = ImageLoader.getInstance();

        protected ListAdapter(Context context, List<ResCustomerInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in a recycled row, so the view lookups run only when a row
            // is first inflated.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(CustomerView.this.getContext(), R.layout.customer_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.face = $(convertView, R.id.customer_item_face);
                viewHolder.name = $(convertView, R.id.customer_item_name);
                viewHolder.phone = $(convertView, R.id.customer_item_phone);
                viewHolder.level = $(convertView, R.id.customer_item_level);
                viewHolder.time = $(convertView, R.id.customer_item_time);
                viewHolder.type = $(convertView, R.id.customer_item_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Options are rebuilt for each row: the default face shows for an empty URI, a failed
            // load and while loading, and the image is drawn with a rounding radius of 100.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_face)
                    .showImageOnFail(R.drawable.default_face).showImageOnLoading(R.drawable.default_face).displayer(new RoundedBitmapDisplayer(100))
                    .build();
            ResCustomerInfo info = getItem(position);
            // The face path from the record is appended to the server base address.
            imageLoader.displayImage("http://app.server.example/SalesServers1_1/" + info.face, viewHolder.face, options);
            viewHolder.name.setText(info.name);
            viewHolder.phone.setText(info.phone);
            viewHolder.level.setText(getStageName(info));
            // A badge tap goes to listener, which reads this tag and opens the stage menu.
            viewHolder.level.setOnClickListener(listener);
            viewHolder.level.setTag(info);
            viewHolder.level.setBackgroundResource(getLevelBgId(info.stage));
            viewHolder.time.setText(getLevelTime(info, User.getIdentify()));

            // The type badge is filled only for counselors: allotOrGrab 2 and 4 get their own
            // label and background, and any other value gets the third one.
            if (User.isCounselor()) {
                switch (info.allotOrGrab) {
                case 2:
                    viewHolder.type.setText("分配");
                    viewHolder.type.setBackgroundResource(R.drawable.stage_allot_bg);
                    break;
                case 4:
                    viewHolder.type.setText("抢");
                    viewHolder.type.setBackgroundResource(R.drawable.stage_grab_bg);
                    break;
                default:
                    viewHolder.type.setText("添加");
                    viewHolder.type.setBackgroundResource(R.drawable.stage_add_bg);
                    break;
                }
            }

            return convertView;
        }

        /**
         * Maps stage 6 to 11 to a badge background; any other stage keeps the general one used for
         * 6.
         */
        private int getLevelBgId(int stage) {
            int id = R.drawable.level_general_item;
            switch (stage) {
            case 6:
                id = R.drawable.level_general_item;
                break;
            case 7:
                id = R.drawable.level_senior_item;
                break;
            case 8:
                id = R.drawable.level_sure_item;
                break;
            case 10:
                id = R.drawable.level_sign_item;
                break;
            case 9:
                id = R.drawable.level_from_item;
                break;
            case 11:
                id = R.drawable.level_no_avail_item;
                break;
            }
            return id;
        }

        /**
         * Every identity value reads processTime, which is taken as seconds, multiplied to
         * milliseconds and formatted as yyyy-MM-dd. For example, "1500000000" becomes
         * 1500000000000 ms. A null or non-numeric value makes Long.parseLong throw
         * NumberFormatException.
         */
        private String getLevelTime(ResCustomerInfo info, int identify) {
            String time = "";
            switch (identify) {
            case 1:
                time = info.processTime;
                break;
            case 2:
                time = info.processTime;
                break;
            case 3:
                time = info.processTime;
                break;
            default:
                time = info.processTime;
                break;
            }
            return DateUtils.getTime(Long.parseLong(time) * 1000, new SimpleDateFormat("yyyy-MM-dd"));
        }

        /**
         * Gives a label for stages 6 to 11; any other stage gets the same label as 11.
         */
        private String getStageName(ResCustomerInfo info) {
            String stage = "";
            switch (info.stage) {
            case 6:
                stage = "一般意向";
                break;
            case 7:
                stage = "高意向";
                break;
            case 8:
                stage = "必买";
                break;
            case 10:
                stage = "已签约";
                break;
            case 9:
                stage = "已认筹";
                break;
            case 11:
                stage = "无效客户";
                break;
            default:
                stage = "无效客户";
                break;
            }

            return stage;
        }

        private class ViewHolder {
            public ImageView face;
            public TextView name;
            public TextView phone;
            public TextView level;
            public TextView time;
            public TextView type;
        }
    }

    /**
     * Remembers the tapped row's customer from the badge tag, then opens or first loads the stage
     * menu.
     */
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mAlterStageInfo = (ResCustomerInfo) v.getTag();
            showStageMenu();
        }
    };

    /**
     * Counselors, directors and managers get the catch-all entry 100 followed by stages 6 to 11,
     * matching the ids getStageName knows; any other role gets only the catch-all entry.
     */
    private List<Condition> getLevelList() {
        List<Condition> list = new ArrayList<Condition>();
        if (User.isCounselor() || User.isDirector()) {
            list.add(new Condition(100, "所有客户"));
            list.add(new Condition(6, "一般意向"));
            list.add(new Condition(7, "高意向"));
            list.add(new Condition(8, "必买"));
            list.add(new Condition(9, "已认筹"));
            list.add(new Condition(10, "已签约"));
            list.add(new Condition(11, "无效客户"));
        } else if (User.isManager()) {
            list.add(new Condition(100, "所有客户"));
            list.add(new Condition(6, "一般意向"));
            list.add(new Condition(7, "高意向"));
            list.add(new Condition(8, "必买"));
            list.add(new Condition(9, "已认筹"));
            list.add(new Condition(10, "已签约"));
            list.add(new Condition(11, "无效客户"));
        } else {
            list.add(new Condition(100, "所有客户"));
        }
        return list;
    }

    /**
     * Starts with the catch-all consultant 0; getCondition may later refill this same list object
     * with server data.
     */
    private List<Condition> getConsultList() {
        List<Condition> list = new ArrayList<Condition>();
        list.add(new Condition(0, "全部顾问"));
        return list;
    }

    /**
     * Entry 100 is the catch-all; ids 1 to 4 are the ranges sent as dateId.
     */
    private List<Condition> getDateList() {
        List<Condition> list = new ArrayList<Condition>();
        list.add(new Condition(100, "全部时间"));
        list.add(new Condition(1, "本周"));
        list.add(new Condition(2, "本月"));
        list.add(new Condition(3, "三个月"));
        list.add(new Condition(4, "本年"));
        return list;
    }

    /**
     * Fetches the filter options and, on success, refills mConsultList in place with the catch-all
     * entry followed by the first inner list of the response. Start and error callbacks do
     * nothing, so on failure the list keeps only its default entry.
     */
    private void getCondition() {
        HttpUtils.queryCondition(new IDownloadListener() {

            @Override
            public void onDlStart(String tag) {

            }

            @Override
            public void onDlError(String tag, int errorCode) {

            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                if (response.success) {
                    @SuppressWarnings("unchecked")
                    List<List<Condition>> list = (List<List<Condition>>) response.data;
                    List<Condition> list1 = list.get(0);
                    mConsultList.clear();
                    mConsultList.add(new Condition(0, "全部顾问"));
                    mConsultList.addAll(list1);
                }
            }
        });
    }
}
