/*
 * Shows the signed-in user's customers as an expandable list of groups, filtered by three
 * drop-down conditions. The chosen conditions are kept in the current* fields. Every refresh,
 * pull-down or pop-up selection sends their ids with the user token to a customer-list request.
 * The JSON result is parsed into mList, handed to CustomerAdapter, and used to show or hide the
 * empty view and the index bar. An unfiltered successful result is also saved under a per-user key
 * and read back in initData, so a list can appear before the network answers. The inner adapter
 * keeps every group expanded and draws child rows with a stage badge, a swipe layout, SMS and two
 * ways of calling.
 */
package com.obvivan.salehelper.manage.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;

import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zhipu.library.PulltoRefreshLayout;
import cc.zhipu.library.scrollview.PullToRefreshBase;
import cc.zhipu.library.scrollview.PullToRefreshExpandableListView;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.C1DatasEntity;
import com.obvivan.salehelper.entity.Condition;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.RespCustC1;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.listener.SwipeOnClickListner;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.textdrawable.util.ColorGenerator;
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.widgets.QuickIndexView;
import com.obvivan.salehelper.widgets.SwipeLayout;
import com.obvivan.salehelper.widgets.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener, index-bar listener and title-button click listener, so
 * the list widget, the index view and the title view all call back into this instance.
 */
public class ManageCustomerActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ExpandableListView>, QuickIndexView.OnIndexChangedListener,
        View.OnClickListener {

    /**
     * The inner list of refreshExpandableListView; the adapter, group selection and child clicks
     * all go through it.
     */
    private ExpandableListView expandableListView;
    private CustomerAdapter customerAdapter;
    /**
     * Wrapper that supplies the pull-down gesture; onRefreshComplete must be called on it after
     * each request, success or failure, or the refresh header stays visible.
     */
    private PullToRefreshExpandableListView refreshExpandableListView;
    /**
     * Index bar that jumps to a group by title; it stays hidden until a response holds at least
     * one group.
     */
    private QuickIndexView indexView;
    /**
     * The very same list object is passed to the adapter with setGroupList, so clear() and
     * addAll() here change the adapter's data directly, and notifyDataSetChanged must follow each
     * change.
     */
    private List<C1DatasEntity> mList;

    /**
     * Labels that show the current selection of each filter; they turn red while that filter's
     * pop-up is open.
     */
    private TextView tvState;
    private TextView tvSource;
    private TextView tvPurpose;

    /**
     * Option lists for the three filters, built once in initData; the pop-up index maps straight
     * into these lists.
     */
    private List<Condition> stateList;
    private List<Condition> sourceList;
    private List<Condition> purposeList;

    // 当前选择的条件
    private Condition currentstate;
    /**
     * Together with currentstate, these are sent as the state, source and purpose ids of each
     * request; when all three ids are 0 a successful result is cached.
     */
    private Condition currentsource;
    private Condition currentpurpose;

    /**
     * Arrow icons next to each filter label, switched to an up arrow while that pop-up is open and
     * reset on dismiss.
     */
    private ImageView state_img;
    private ImageView source_img;
    private ImageView purpose_img;

    /**
     * Replaced by popWindow with an adapter over the tapped filter's list each time a pop-up
     * opens.
     */
    private ArrayAdapter<Condition> adapter;

    /**
     * Shown only when the last parsed result has no groups.
     */
    TextView empty;

    /**
     * The three tappable filter cells; all share onPopClick, and their view ids decide which list
     * the pop-up shows.
     */
    RelativeLayout stateType;
    RelativeLayout sourceType;
    RelativeLayout purposeType;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_maneger_customer_layout);
    }

    /**
     * One listener for all three filter cells; the pop-up is anchored to the whole
     * customer_type_layout row, not to the cell tapped, so it drops below the filter bar and takes
     * that row's width.
     */
    View.OnClickListener onPopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View anchor = findViewById(R.id.customer_type_layout);
            popWindow(anchor, v.getId());
        }
    };

    /**
     * Wires views and listeners. isFrist is reset here so that only the first request of this
     * screen shows the loading dialog.
     */
    @Override
    public void initView() {
        isFrist = true;
        TitleView titleView = (TitleView) findViewById(R.id.manage_customer_title);
        titleView.setTitleText("客户管理");
        titleView.setOperateImage(R.mipmap.search);
        titleView.setOperateOnClick(this);
        stateType = (RelativeLayout) findViewById(R.id.c1_state);
        sourceType = (RelativeLayout) findViewById(R.id.c1_source);
        purposeType = (RelativeLayout) findViewById(R.id.c1_purpose);
        stateType.setOnClickListener(onPopClick);
        sourceType.setOnClickListener(onPopClick);
        purposeType.setOnClickListener(onPopClick);
        state_img = (ImageView) findViewById(R.id.img_state);
        source_img = (ImageView) findViewById(R.id.img_source);
        purpose_img = (ImageView) findViewById(R.id.img_purpose);
        tvState = (TextView) findViewById(R.id.state);
        tvSource = (TextView) findViewById(R.id.source);
        tvPurpose = (TextView) findViewById(R.id.purpose);

        empty = (TextView) findViewById(R.id.emptyView);
        refreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.c1_customer_list);
        // Applies the library's shared pull-to-refresh setup to this list before the listener and
        // mode are set.
        PulltoRefreshLayout.newInstance().initLayoutExpandListView(refreshExpandableListView, this);
        refreshExpandableListView.setOnRefreshListener(this);
        // Only pull-down is enabled, because each request reloads the whole list and there is no
        // paging.
        refreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        expandableListView = refreshExpandableListView.getRefreshableView();
        // Removes the default expand arrow; groups are kept open by the adapter, so the arrow
        // would serve no purpose.
        expandableListView.setGroupIndicator(null);
        customerAdapter = new CustomerAdapter(this, expandableListView);
        expandableListView.setAdapter(customerAdapter);
        indexView = (QuickIndexView) findViewById(R.id.quickView);
        indexView.setOnIndexChangedListener(this);
        // Kept hidden until resolveJson or onDlCompleted finds at least one group, which also
        // guarantees mList is non-null when onIndexChanged runs.
        indexView.setVisibility(View.GONE);
    }

    /**
     * Selects the first entry of each filter list, the one with id 0, and shows its name. It then
     * uses the cached unfiltered result if there is one; otherwise it requests from the network.
     */
    @Override
    public void initData() {
        stateList = getStateList();
        sourceList = getSourceList();
        purposeList = getPurposeList();
        currentstate = stateList.get(0);
        currentsource = sourceList.get(0);
        currentpurpose = purposeList.get(0);
        tvState.setText(currentstate.name);
        tvSource.setText(currentsource.name);
        tvPurpose.setText(currentpurpose.name);

        // The cache key is the user id followed by "manage", the same key onDlCompleted saves
        // under, so each user has a separate cache.
        String customer = FileUtis.getInstance().read(User.getUserId() + "manage");
        // An empty or missing cache triggers a network load; a non-empty one is parsed and shown
        // straight away.
        if(TextUtils.isEmpty(customer)){
            onRefresh(refreshExpandableListView);
        }else{
            String json = FileUtis.getInstance().read(User.getUserId() + "manage");
            resolveJson(json);
        }
    }

    /**
     * Reloads on every return to the foreground with the current filters, whether or not initData
     * already used the cache, so cached data is replaced once the request completes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onRefresh(refreshExpandableListView);
    }

    /**
     * Both the title's operate container and its image open the search screen, so a tap on either
     * area works.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_operate:
            case R.id.title_operate_img:
                startActivity(SearchActivity.class);
                break;
        }
    }

    /**
     * Parses a cached response into mList and refreshes the list. It follows the same steps as
     * onDlCompleted but shows no error message when the parsed result reports failure. On failure
     * mList is left empty and the empty view appears.
     */
    private void resolveJson(String json) {

        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Clearing before adding makes each parse replace the previous groups instead of appending
        // to them.
        mList.clear();
        RespCustC1 respCustC1 = new Gson().fromJson(json, RespCustC1.class);
        if (respCustC1.isSuccess()) {
            mList.addAll(respCustC1.getDatas());
        }

        // The index bar is only ever made visible here and in onDlCompleted; an empty result
        // leaves it in whatever state it was already in.
        if (mList != null && mList.size() > 0) {
            List<String> strings = new ArrayList<>();
            for (C1DatasEntity entity : mList) {
                strings.add(entity.getTitle());
            }

            indexView.setList(null);
            indexView.setVisibility(View.VISIBLE);
        }
        if (mList.size() != 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
        // Points the adapter at mList; for the adapter this is the same object on each call, and
        // notifyDataSetChanged makes the list redraw with the new contents.
        customerAdapter.setGroupList(mList);
        customerAdapter.notifyDataSetChanged();
    }

    /**
     * 写数据到应用私有目录中的
     */
    public void lookLog(String product_content, String filename)
            throws Exception {
        /* 生成文件 */
        File file = new File(getFilesDir(), filename);
     /* 如果文件存在则删除 */
        if (file.exists()) {
            // Deleting first makes each call replace the file's contents instead of adding to
            // them.
            file.delete();
        }
     /* 生成FileOutputStream对象 */
        FileOutputStream fos = new FileOutputStream(file);

     /* 将product_content的值写入文件 */
        fos.write(product_content.toString().getBytes());

     /* 关闭FileOutputStream */
        fos.close();
    }
    /**
     * True until the first request of this screen starts; onDlStart uses it to show the loading
     * dialog once, and pull-down refreshes and filter changes then run without it.
     */
    private boolean isFrist;
    /**
     * Registers a download task under the tag "C1Manage" and then starts it by the same tag. Both
     * calls are needed: addDlTask only registers the task, and startDlTask runs it. The request
     * holds the token plus the ids of the three current conditions, so a filter change must update
     * the current* fields before this is called.
     */
    private void getCutomerByC1() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("state", currentstate.id);
        map.put("source", currentsource.id);
        map.put("purpose", currentpurpose.id);
        DownloadManager.getInstance().addDlTask("C1Manage",
                "http://api.example/SalesServers1_4/recommend/queryCulsomerList.do", map, new ResCustomers(), new IDownloadListener() {

                    @Override
                    public void onDlStart(String tag) {
                        if(isFrist){
                            LoadDialog.showLoad(ManageCustomerActivity.this, "正在加载，请稍后", null);
                            isFrist = false;
                        }

                    }

                    @Override
                    public void onDlError(String tag, int errorCode) {
                        refreshExpandableListView.onRefreshComplete();
                        LoadDialog.close();
                        switch (errorCode) {
                            case -3:
                                T.show(ManageCustomerActivity.this, R.string.network_timeout);
                                break;
                            case -2:
                                T.show(ManageCustomerActivity.this, R.string.network_exception);
                                break;
                            default:
                                T.show(ManageCustomerActivity.this, "加载失败");
                                break;
                        }
                    }

                    @Override
                    public void onDlCompleted(String tag, Response response, String result) {

                        try {
                            // A failure to write the file is printed and does not stop the result
                            // from being shown.
                            lookLog(result,"crmcontent.txt");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the all-conditions query (every id 0) that succeeded is saved. A
                        // filtered or failed result never overwrites the cache that initData
                        // reads.
                        if (currentstate.id==0&&currentsource.id==0&&currentpurpose.id==0
                                &&response.success){
                            FileUtis.getInstance().save(result,User.getUserId()+"manage");
                        }

                        if (mList == null) {
                            mList = new ArrayList<>();
                        }
                        mList.clear();
                        RespCustC1 respCustC1 = new Gson().fromJson(result, RespCustC1.class);
                        if (respCustC1.isSuccess()) {
                            mList.addAll(respCustC1.getDatas());
                        } else {
                            T.show(ManageCustomerActivity.this, response.message);
                        }
                        if (mList != null && mList.size() > 0) {
                            List<String> strings = new ArrayList<>();
                            for (C1DatasEntity entity : mList) {
                                strings.add(entity.getTitle());
                            }

                            indexView.setList(null);
                            indexView.setVisibility(View.VISIBLE);
                        }

                        if (mList.size() != 0) {
                            empty.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                        customerAdapter.setGroupList(mList);
                        customerAdapter.notifyDataSetChanged();
                        // Runs after the adapter update on every completed response, so the
                        // pull-down header and the first-load dialog always close, including when
                        // the result is empty or failed.
                        refreshExpandableListView.onRefreshComplete();
                        LoadDialog.close();
                    }

                });
        DownloadManager.getInstance().startDlTask("C1Manage");
    }

    /**
     * Called by a pull-down, by initData when there is no cache, and by onResume; each call starts
     * a fresh request with the current filters.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        getCutomerByC1();
    }

    /**
     * Highlights the tapped filter with an up arrow and red label and shows its options in a
     * drop-down. Choosing an option stores the new condition, updates the label and reloads.
     * viewId is final because both the item listener and the switch inside it need the cell that
     * opened the pop-up.
     */
    private void popWindow(View anchor, final int viewId) {
        switch (viewId) {
            case R.id.c1_state:
                state_img.setImageResource(R.mipmap.up_arrow_c1);
                setTextColors(tvState, R.color.tv_red);
                adapter = new ArrayAdapter<>(this, R.layout.pop_menu_text, stateList);
                break;
            case R.id.c1_source:
                source_img.setImageResource(R.mipmap.up_arrow_c1);
                setTextColors(tvSource, R.color.tv_red);
                adapter = new ArrayAdapter<>(this, R.layout.pop_menu_text, sourceList);
                break;
            case R.id.c1_purpose:
                purpose_img.setImageResource(R.mipmap.up_arrow_c1);
                setTextColors(tvPurpose, R.color.tv_red);
                adapter = new ArrayAdapter<>(this, R.layout.pop_menu_text, purposeList);
                break;
        }

        // The option list is built in code; rows use pop_menu_text, and ArrayAdapter fills each
        // row from Condition.toString().
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.drawable.btn_rectangle_white_frame);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(layoutParams);

        // Width equals the anchor row's width and height matches the parent. The false focus flag
        // is overridden by setFocusable(true) below.
        final PopupWindow mPopupWindow = new PopupWindow(listView,
                anchor.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT, false);
        // A background drawable is set because, on older Android releases, PopupWindow needs one
        // before outside touches dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置背景暗度
        backgroundAlpha(1f);
        // Focusable plus outside-touchable means a tap outside, or the back key, dismisses the
        // pop-up and runs the dismiss listener.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAsDropDown(anchor);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dismissing first runs the dismiss listener, which resets the arrows and
                        // colors before the reload starts.
                        mPopupWindow.dismiss();
                        switch (viewId) {
                            case R.id.c1_state:
                                currentstate = stateList.get(position);
                                // The label uses toString() here but .name in initData, so both
                                // must give the same text for the labels to match.
                                tvState.setText(currentstate.toString());
                                break;
                            case R.id.c1_source:
                                currentsource = sourceList.get(position);
                                tvSource.setText(currentsource.toString());
                                break;
                            case R.id.c1_purpose:
                                currentpurpose = purposeList.get(position);
                                tvPurpose.setText(currentpurpose.toString());
                                break;
                        }
                        // Reloads at once with the new selection; there is no separate apply step.
                        getCutomerByC1();
                    }
                }
        );
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                state_img.setImageResource(R.mipmap.down_arrow);
                source_img.setImageResource(R.mipmap.down_arrow);
                purpose_img.setImageResource(R.mipmap.down_arrow);
                setTextColors(tvState, R.color.tv_black);
                setTextColors(tvSource, R.color.tv_black);
                setTextColors(tvPurpose, R.color.tv_black);
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the resources before
     * applying it.
     */
    public void setTextColors(TextView textView, int color) {
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, where 1f is fully opaque; both calls in
        // this class pass 1f.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * The first entry of each option list has id 0 and is the catch-all selection that initData
     * picks. The other ids are the values sent to the server for that choice.
     */
    private List<Condition> getStateList() {
        List<Condition> list = new ArrayList<>();
        list.add(new Condition(0, "所有状态"));
        list.add(new Condition(19, "已到访"));
        list.add(new Condition(9, "已认筹"));
        list.add(new Condition(20, "已认购"));
        list.add(new Condition(10, "已签约"));
        list.add(new Condition(21, "有意向"));
        list.add(new Condition(22, "无意向"));
        return list;
    }

    /**
     * Id 0 is the catch-all entry; the other two are the source ids the request can filter on.
     */
    private List<Condition> getSourceList() {
        List<Condition> list = new ArrayList<>();
        list.add(new Condition(0, "所有渠道"));
        list.add(new Condition(2, "经纪人"));
        list.add(new Condition(13, "自然到访"));
        return list;
    }

    /**
     * Purpose ids 1 to 3 match the intention values that getPurpose turns back into labels for
     * each row.
     */
    private List<Condition> getPurposeList() {
        List<Condition> list = new ArrayList<>();
        list.add(new Condition(0, "所有意向"));
        list.add(new Condition(1, "低意向"));
        list.add(new Condition(2, "中意向"));
        list.add(new Condition(3, "高意向"));
        return list;
    }

    /**
     * Scans the groups in order and selects the first whose title equals word exactly, case
     * included. It compares against the raw title, not the upper-cased text shown in headers. If
     * nothing matches, the list does not move.
     */
    @Override
    public void onIndexChanged(String word) {
        for (int i = 0; i < mList.size(); i++) {
            String fWord = mList.get(i).getTitle();
            if (word.equals(fWord)) {
                expandableListView.setSelectedGroup(i);
                return;
            }
        }
    }

    /**
     * Part of the index-bar listener interface; releasing the index bar needs no action here.
     */
    @Override
    public void onUp() {

    }

    /**
     * Adapter over groups of customers in which every group is shown expanded. It also handles
     * child clicks, since the constructor registers it on the list. It shares opendItems across
     * all rows so that only one swipe layout is open at a time. Rows can start a detail screen, an
     * SMS intent, a direct call or a server-placed call.
     */
    public class CustomerAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        private List<C1DatasEntity> groupList;
        private Context context;
        private ExpandableListView listView;
        ColorGenerator mColorGenerator;

        /**
         * Keeps the list so getGroupView can expand groups, and registers itself as the
         * child-click listener.
         */
        public CustomerAdapter(Context ctx, ExpandableListView lst) {
            context = ctx;
            this.listView = lst;
            mColorGenerator = ColorGenerator.MATERIAL;
            lst.setOnChildClickListener(this);
        }

        public List<C1DatasEntity> getGroupList() {
            return groupList;
        }

        /**
         * Stores the reference as given, so later changes to that list show up here after
         * notifyDataSetChanged.
         */
        public void setGroupList(List<C1DatasEntity> groupList) {
            this.groupList = groupList;
        }

        @Override
        public ResCustomerInfo getChild(int groupPosition, int childPosiPosition) {
            return groupList.get(groupPosition).getList().get(childPosiPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * A group with a null or empty child list reports 0 children instead of failing, so it
         * shows only its header.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return (groupList.get(groupPosition).getList() == null || groupList.get(groupPosition).getList().size() == 0) ? 0 : groupList.get(groupPosition).getList().size();
        }

        @Override
        public C1DatasEntity getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        /**
         * Returns 0 before the first setGroupList, when groupList is still null.
         */
        @Override
        public int getGroupCount() {
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Uses the view-holder pattern, reusing convertView and its tagged holder. It collapses
         * and then expands its group on every draw, so every group is kept open and the user
         * cannot leave one collapsed. The title is shown in upper case.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.group_item, null);
                groupHolder.tvTitle = (TextView) convertView.findViewById(R.id.group_tv);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            listView.collapseGroup(groupPosition);
            listView.expandGroup(groupPosition);
            C1DatasEntity datasEntity = getGroupList().get(groupPosition);
            groupHolder.tvTitle.setText(datasEntity.getTitle().toUpperCase());
            return convertView;
        }

        /**
         * Reuses convertView through ChildHolder and binds a ResCustomerInfo to it. Because rows
         * are recycled, every listener and every visibility is set again on each call, so a reused
         * view never keeps another customer's data.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ChildHolder childHolder;
            if (null == convertView) {
                childHolder = new ChildHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.manage_child_item, null);
                childHolder.name = (TextView) convertView.findViewById(R.id.item_name);
                childHolder.fromsource = (TextView) convertView.findViewById(R.id.fromsource);
                childHolder.state = (TextView) convertView.findViewById(R.id.state);
                childHolder.purpose = (TextView) convertView.findViewById(R.id.purpose);
                childHolder.smsImg = (ImageView) convertView.findViewById(R.id.sms);
                childHolder.phoneImg = (ImageView) convertView.findViewById(R.id.phone);
                childHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipeLayout);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            final ResCustomerInfo dataEntity = groupList.get(groupPosition).getList().get(childPosition);
            // An empty or null refereeId marks the row as a natural visit in one color; any
            // referee id gives the referred label in another color.
            if (TextUtils.isEmpty(dataEntity.refereeId)) {
                childHolder.fromsource.setTextColor(Color.parseColor("#66C1C4"));
                childHolder.fromsource.setText("来源: 自然到访");
            } else {
                childHolder.fromsource.setTextColor(Color.parseColor("#F26D6E"));
                childHolder.fromsource.setText("来源: 销邦推荐");
            }

            childHolder.phoneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showCallDialog(dataEntity);
                }
            });
            childHolder.smsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    sendMsg(dataEntity);
                }
            });

            childHolder.name.setText(dataEntity.name);
            Log.e("STAGE","----->>" + dataEntity.name + "/" + dataEntity.stage);
            // The stage drives three separate lookups (label, background drawable and text color),
            // so a new stage value must be added to all three switches to look consistent.
            childHolder.state.setText(getStageName(dataEntity.stage));
            childHolder.state.setBackgroundResource(getStateBgId(dataEntity.stage));
            childHolder.state.setTextColor(getResources().getColor(
                    getStateTextColorBgId(dataEntity.stage)));
            // The purpose badge shows only the first character of the intention label; for
            // example, intention 3 gives "高意向" and the badge reads "高". Intention values other
            // than 1 to 3 give an empty label and an INVISIBLE badge. Among valid intentions, the
            // badge is shown only for stages 6, 7, 8, 21, 19 and 9, and is GONE otherwise.
            if (!TextUtils.isEmpty(getPurpose(dataEntity.intention))) {
                childHolder.purpose.setVisibility(View.VISIBLE);
                childHolder.purpose.setText(getPurpose(dataEntity.intention).substring(0, 1));
                if (6 == dataEntity.stage
                        || 7 == dataEntity.stage
                        || 8 == dataEntity.stage
                        || 21 == dataEntity.stage
                        || 19 == dataEntity.stage
                        || 9 == dataEntity.stage) {
                    childHolder.purpose.setVisibility(View.VISIBLE);
                }else {
                    childHolder.purpose.setVisibility(View.GONE);
                }
            }else {
                childHolder.purpose.setVisibility(View.INVISIBLE);
            }
            // A plain tap on the swipe layout opens the same detail screen as onChildClick, with
            // the customer id passed as a string under "ID".
            childHolder.swipeLayout.setSwipeOnClickListner(new SwipeOnClickListner() {
                @Override
                public void onClick() {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", dataEntity.id + "");
                    startActivity(CustomerInfoActivity0.class, bundle);
                }
            });
            childHolder.swipeLayout.setSwipeLayoutListener(new SwipeLayout.OnSwipeLayoutListener() {
                @Override
                public void onStartOpen(SwipeLayout mSwipeLayout) {
                    //当一个item打开时要先把其他打开的item关闭
                    for (SwipeLayout layout : opendItems) {
                        layout.close();
                    }
                    opendItems.clear();
                }

                @Override
                public void onStartClose(SwipeLayout mSwipeLayout) {
                }

                @Override
                public void onOpen(SwipeLayout mSwipeLayout) {
                    opendItems.add(mSwipeLayout);
                }

                @Override
                public void onDraging(SwipeLayout mSwipeLayout) {
                }

                @Override
                public void onClose(SwipeLayout mSwipeLayout) {
                    // Removing on close keeps opendItems limited to rows that are still open.
                    opendItems.remove(mSwipeLayout);
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions from getGroupId and getChildId.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupHolder {
            TextView tvTitle;
        }

        class ChildHolder {
            TextView name;
            TextView fromsource;
            TextView state;
            TextView purpose;
            ImageView smsImg;
            ImageView phoneImg;
            SwipeLayout swipeLayout;
        }

        /**
         * Maps 1, 2 and 3 to the low, medium and high purpose labels; any other value gives an
         * empty string, which getChildView treats as no purpose.
         */
        private String getPurpose(int intention) {
            String purp = "";
            switch (intention) {
                case 1:
                    purp = "低意向";
                    break;
                case 2:
                    purp = "中意向";
                    break;
                case 3:
                    purp = "高意向";
                    break;
            }
            return purp;
        }

        /**
         * Stages 6, 7, 8 and 21 share one label. Stage 11 and any unlisted stage, such as 0, both
         * give the invalid-customer label.
         */
        private String getStageName(int stage) {
            String name;
            switch (stage) {
                case 6:
                case 7:
                case 8:
                case 21:
                    name = "有意向";
                    break;
                case 11:
                    name = "无效客户";
                    break;
                case 9:
                    name = "已认筹";
                    break;
                case 10:
                    name = "已签约";
                    break;
                case 20:
                    name = "已认购";
                    break;
                case 19:
                    name = "已到访";
                    break;
                case 22:
                    name = "无意向";
                    break;
                case 17:
                    name = "失效";
                    break;
                default:
                    name = "无效客户";
                    break;
            }
            return name;
        }

        /**
         * Returns a color resource id for the badge text. Unlisted stages fall back to
         * R.color.no_intention, the same as 6, 7, 8 and 21, while 11, 22 and 17 share
         * R.color.invalid.
         */
        private int getStateTextColorBgId(int stage) {
            int id = R.color.no_intention;
            switch (stage) {
                case 6:
                case 7:
                case 8:
                case 21:
                    id = R.color.no_intention;
                    break;
                case 11:
                    id = R.color.invalid;
                    break;
                case 9:
                    id = R.color.identified;
                    break;
                case 10:
                    id = R.color.signed;
                    break;
                case 20:
                    id = R.color.subscribed;
                    break;
                case 19:
                    id = R.color.visited;
                    break;
                case 22:
                    id = R.color.invalid;
                    break;
                case 17:
                    id = R.color.invalid;
                    break;
            }
            return id;
        }

        /**
         * Returns the badge background drawable. Unlisted stages fall back to state_0, the same as
         * the 6, 7, 8, 21 group, while 11, 22 and 17 share state_5.
         */
        private int getStateBgId(int stage) {
            int id = R.drawable.state_0;
            switch (stage) {
                case 6:
                case 7:
                case 8:
                case 21:
                    id = R.drawable.state_0;
                    break;
                case 11:
                    id = R.drawable.state_5;
                    break;
                case 9:
                    id = R.drawable.state_1;
                    break;
                case 10:
                    id = R.drawable.state_2;
                    break;
                case 20:
                    id = R.drawable.state_4;
                    break;
                case 19:
                    id = R.drawable.state_3;
                    break;
                case 22:
                    id = R.drawable.state_5;
                    break;
                case 17:
                    id = R.drawable.state_5;
                    break;
            }
            return id;
        }

        /**
         * Opens the system messaging app on an smsto: URI for the customer's phone. A null entity
         * or an empty phone shows a toast and stops before any intent is built.
         */
        private void sendMsg(ResCustomerInfo dataEntity) {
            if (dataEntity == null || TextUtils.isEmpty(dataEntity.phone)) {
                T.show(context, "手机号码为空");
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + dataEntity.phone));
            context.startActivity(intent);
        }

        /**
         * Offers a local call or a call placed through the server. A local call uses ACTION_CALL
         * only when the CALL_PHONE permission is granted; when it is not, that choice does nothing
         * after the dialog closes. The phone number is copied into a final local so the dialog
         * callback can use it.
         */
        private void showCallDialog(final ResCustomerInfo dataEntity) {
            if (dataEntity == null || TextUtils.isEmpty(dataEntity.phone)) {
                T.show(context, "手机号码为空");
                return;
            }
            final String phone = dataEntity.phone;
            JDialog.showDialog(context, "", new String[]{"本地拨打", "省钱电话"}, new JDialog.DialogItemClickListener() {
                @Override
                public void confirm(String string) {
                    JDialog.dismiss();
                    if ("本地拨打".equals(string)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        if (ActivityCompat.checkSelfPermission(ManageCustomerActivity.this,
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            context.startActivity(intent);
                        }
                    } else if ("省钱电话".equals(string)) {
                        call(phone);
                    }
                }
            });
        }

        /**
         * Sends the called number with the phone token and key to the call service under the tag
         * "call", then starts it. The dialog is closed in both the completion and the error path.
         */
        private void call(final String phoneNumber) {
            Map<String, Object> map = new HashMap<>();
            map.put("called", phoneNumber);
            map.put("token", User.getPhoneToken());
            map.put("key", User.getPhoneKey());
            DownloadManager.getInstance().addDlTask("call", "http://api.example/cellphoneservice/call?agent_id=4506",
                    map, null, new IDownloadListener() {
                        @Override
                        public void onDlStart(String tag) {
                            LoadDialog.showLoad(context, "正在拨打，请稍后…", null);
                        }

                        @Override
                        public void onDlCompleted(String tag, Response response, String result) {
                            LoadDialog.close();
                            ResCall res = new Gson().fromJson(result, ResCall.class);
                            // A code of "1" opens CallActivity, with the number placed under
                            // CALLED_NUMBER inside a bundle stored as the "bundle" extra; any
                            // other code shows the server's msg.
                            if (res.code.equals("1")) {//拨号成功
                                Intent intent = new Intent(ManageCustomerActivity.this, CallActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("CALLED_NUMBER", phoneNumber);
                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                            } else {
                                T.show(context, res.msg);
                            }
                        }

                        @Override
                        public void onDlError(String tag, int errorCode) {
                            LoadDialog.close();
                            // Uses the same error-code mapping as the list request: -3 for
                            // timeout, -2 for a network exception, and anything else a generic
                            // call-failure text.
                            switch (errorCode) {
                                case -3:
                                    T.show(context, R.string.network_timeout);
                                    break;
                                case -2:
                                    T.show(context, R.string.network_exception);
                                    break;
                                default:
                                    T.show(context, "拨号失败");
                                    break;
                            }
                        }
                    });
            DownloadManager.getInstance().startDlTask("call");
        }

        /**
         * Opens the customer detail screen with the id as a string under "ID". Returning true
         * marks the click as handled.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ResCustomerInfo info = groupList.get(groupPosition).getList().get(childPosition);
            Bundle bundle = new Bundle();
            bundle.putString("ID", info.id + "");
            startActivity(CustomerInfoActivity0.class, bundle);
            return true;
        }

        /**
         * Shared by every child row's swipe listener; it holds the swipe layouts that are
         * currently open so onStartOpen can close them.
         */
        LinkedList<SwipeLayout> opendItems = new LinkedList<>();
    }
}
