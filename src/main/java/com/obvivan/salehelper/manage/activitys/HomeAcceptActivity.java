/*
 * Shows the signed-in user's customers for stage 0 in a pull-to-refresh list that pages through a
 * load-more container, with row layout and actions chosen by role. initData fills mDataList from
 * the launching intent's bundle and then from a JSON cache file named by the user id plus
 * "accept". Each onResume starts a refresh, and a successful refresh replaces the list and
 * rewrites that cache. Director rows open a dialog to allot (via a staff picker that answers
 * through onActivityResult) or set invalid, while counselor rows open the customer editor. Every
 * request goes through DownloadManager with this activity as listener, and the callbacks branch on
 * the task tag string, with mDisposeCustomer carrying the chosen customer from dialog to request.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.dialog.AlertDialog;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.ToastDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.ResPersonInfo;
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

/**
 * 待处理的客户
 */
public class HomeAcceptActivity extends BaseActivity implements IDownloadListener,LoadMoreHandler,AdapterView.OnItemClickListener, RefreshListView.IXListViewListener {

    /**分配请求码**/
    private static final int ALLOT_CODE = 200;
    /**每页显示数量**/
    private static final int PAGE_SIZE = 20;
    /**上拉加载更多控件**/
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**上下拉ListView**/
    private RefreshListView mListView;
    /**数据列表**/
    private ArrayList<ResCustomerInfo> mDataList;
    /**适配器**/
    private IBaseAdapter<ResCustomerInfo> mListAdapter;
    //传过来的参数包
    private Bundle mBundle;
    /**正在处理的客户**/
    private ResCustomerInfo mDisposeCustomer;

    @Override
    public void setContentView() {
        setContentView(R.layout.common_list_layout);
    }

    /**
     * Looks up the views and picks the adapter by role: counselors get AcceptAdapter, and
     * directors get UnDisposedAdapter plus an "allot history" title action. For any other role
     * mListAdapter is not assigned here. The data list, load-more container and list view are
     * created only while still null, so the adapter is attached to the list view only on the first
     * call.
     */
    @Override
    public void initView() {
        TitleView title = (TitleView) findViewById(R.id.common_list_title);
        title.setTitleText("待处理客户");
        title.hideOperate();
        if (mDataList == null) {
            mDataList = new ArrayList<ResCustomerInfo>();
        }
        if (loadMoreListViewContainer == null) {
            loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
            loadMoreListViewContainer.useDefaultFooter();
            // With this activity as handler, onLoadMore(LoadMoreContainer) at the end of the class
            // supplies each next page.
            loadMoreListViewContainer.setLoadMoreHandler(this);
        }

        if (User.isCounselor()) {
            mListAdapter = new AcceptAdapter(this,mDataList);
        } else if (User.isDirector()) {
            title.setTitleText("待分配的客户");
            title.setOperateText("分配记录");
            title.setOperateOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HomeAcceptActivity.this, AllotHistoryActivity.class));
                    overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                }
            });

            // Each row's button carries its customer as the view tag (set in
            // UnDisposedAdapter.getView), so the listener reads the customer from the clicked view
            // rather than from a position.
            mListAdapter =new UnDisposedAdapter(this, mDataList, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDisposedDialog((ResCustomerInfo) v.getTag());
                }
            });
        }

        if (mListView == null) {
            mListView = ((RefreshListView) findViewById(R.id.common_list_view));
            // The list's own pull-up loading stays off, so paging comes from
            // loadMoreListViewContainer.
            mListView.setPullLoadEnable(false);//不启用加载更多
            mListView.setFooterDividersEnabled(false);//不显示下划线
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(this);
            mListView.setXListViewListener(this);
        }
    }

    /**
     * Fills the list before any network reply: first the list passed under "list" in the intent's
     * "bundle" extra, then the contents of the cache file, which replace whatever is already in
     * mDataList.
     */
    @Override
    public void initData() {
        //接收上个Activity 传过来的数据
        mBundle = this.getIntent().getBundleExtra("bundle");//根据bundle的key 取出bundle
        if (mBundle != null) {
            mDataList = (ArrayList<ResCustomerInfo>) mBundle.getSerializable("list");
        }

        // onDlCompleted writes this file only after a successful refresh, so it holds the raw JSON
        // of the last page-1 reply for this user.
        if (!TextUtils.isEmpty(FileUtis.getInstance().read(User.getUserId() + "accept"))) {
            String content = FileUtis.getInstance().read(User.getUserId() + "accept");
            Gson gson = new Gson();
            RespHomeAccept respAccept = gson.fromJson(content, RespHomeAccept.class);
            List<ResCustomerInfo> list = respAccept.getDatas();
            if (list != null) {
                mDataList.clear();
                mDataList.addAll(list);
                // The adapter is given mDataList again because the bundle step above may have
                // replaced the list object.
                mListAdapter.updateList(mDataList);
            }
        }

    }

    @Override
    protected void onResume() {
        // Refreshing on every resume also reloads the list after returning from the editor, the
        // staff picker or the allot history screen.
        super.onResume();
        //下拉刷新
        mListView.startRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header, so data rows are shifted by one: tapping position 3 opens
        // mDataList.get(2).
        if (position == 0) {
            return;
        }
        // Directors have no row-tap action; they act through the row button and showDisposedDialog
        // instead.
        if (!User.isDirector()) {//非总监可查看、编辑客户信息
            if (mDataList != null && mDataList.size() != 0) {
                ResCustomerInfo info= mDataList.get(position - 1);
                Intent intent = new Intent(HomeAcceptActivity.this, CustomerInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEdit", true);//真表示编辑
                bundle.putSerializable("info", info);
                intent.putExtra("customerInfo", bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);

            }
        }
    }
    //下拉刷新 待处理的客户  刷新
    @Override
    public void onRefresh() {
        // Refresh always asks for page 1 with PAGE_SIZE rows and stage 0. The tag
        // homeAcceptRefresh makes onDlCompleted clear the list before adding the reply and save it
        // to the cache.
        Map<String, Object> tokenMap = User.getTokenMap();
        tokenMap.put("stage", 0);
        tokenMap.put("page", 1);
        tokenMap.put("size", PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("homeAcceptRefresh", "http://app.example/SalesServers1_4/recommend/queryRecBystages.do", tokenMap, new ResCustomers(),this);
        DownloadManager.getInstance().startDlTask("homeAcceptRefresh");
    }
    /**
     * Builds the same request as onLoadMore(LoadMoreContainer) below, under the homeAcceptMore
     * tag, whose reply is appended to the list.
     */
    @Override
    public void onLoadMore() {
        Map<String, Object> tokenMap = User.getTokenMap();
        tokenMap.put("stage", 0);
        // The next page number comes from the rows already held, by integer division: 40 rows give
        // 40/20+1 = 3, and 39 rows give 39/20+1 = 2.
        tokenMap.put("page", (mDataList.size() / PAGE_SIZE) + 1);
        tokenMap.put("size", PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("homeAcceptMore", "http://app.example/SalesServers1_4/recommend/queryRecBystages.do", tokenMap, new ResCustomers(),this);
        DownloadManager.getInstance().startDlTask("homeAcceptMore");
    }
    /** * 分配或设为无效时，弹出窗口选择界面 * @param info */
    private void showDisposedDialog(final ResCustomerInfo info) {
        // Saved because the action runs later, after the staff picker returns or the confirm
        // button is pressed, and allot and invalid read the customer from this field.
        mDisposeCustomer= info;
        JDialog.showDialog(this, "", new String[]{"分配", "设为无效"}, new JDialog.DialogItemClickListener() {
            @Override
            public void confirm(String option) {
                JDialog.dismiss();
                if ("分配".equals(option)) {
                    Intent intent = new Intent(HomeAcceptActivity.this, SelectStaffActivity.class);
                    intent.putExtra("isBatch", true);
                    // The picker's choice comes back in onActivityResult under ALLOT_CODE, which
                    // then calls allot.
                    startActivityForResult(intent, ALLOT_CODE);
                    overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);

                } else if ("共享".equals(option)) {
                    share();
                } else if ("设为无效".equals(option)) {
                    String str = "确定把客户" + mDisposeCustomer.name + "设为无效吗？";
                    SpannableString ss = new SpannableString(str);
                    // The span starts at 5, the length of the prefix "确定把客户", and runs for the
                    // name's length, so only the customer's name is colored. Flag 0x21 is
                    // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_blue)), 5, 5 + info.name.length(), 0x21);
                    // Only the confirm button sends the request. The cancel listener is empty, so
                    // that button just closes the dialog.
                    new AlertDialog(HomeAcceptActivity.this).builder().setMsg(ss). setCancelable(false). setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invalid();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
            }
        });
    }
    /**分配方法**/
    private void allot(ResPersonInfo person) {
        // Sends the chosen staff id with the id of mDisposeCustomer. It passes null where list
        // requests pass a ResCustomers, and onDlCompleted reads only success, integral and message
        // for this tag.
        Map<String, Object> tokenMap = User.getTokenMap();
        tokenMap.put("staff_id", person.id);
        tokenMap.put("id", mDisposeCustomer.id);
        DownloadManager.getInstance().addDlTask("allot", "http://app.example/SalesServers1_4/recommend/AllotRec.do",tokenMap, null, this);
        DownloadManager.getInstance().startDlTask("allot");
    }
    /**共享**/
    private void share() {
        // Same request shape as allot with only the customer id; the reply is handled under the
        // "share" tag.
        Map<String, Object> tokenMap = User.getTokenMap();
        tokenMap.put("id", mDisposeCustomer.id);
        DownloadManager.getInstance().addDlTask("share", "http://app.example/SalesServers1_4/recommend/shareRec.do",tokenMap, null, this);
        DownloadManager.getInstance().startDlTask("share");
    }
    /**无效**/
    private void invalid() {
        // Sends only the customer id; success shows a toast and restarts the refresh.
        Map<String, Object> tokenMap = User.getTokenMap();
        tokenMap.put("id", mDisposeCustomer.id);
        DownloadManager.getInstance().addDlTask("invalid", "http://app.example/SalesServers1_4/recommend/setInvalid.do",tokenMap, null, this);
        DownloadManager.getInstance().startDlTask("invalid");
    }
    /**
     * Opens the editor in edit mode with the customer in a bundle under "customerInfo", the same
     * extras onItemClick builds.
     */
    private void edit(ResCustomerInfo info) {
        Intent intent = new Intent(HomeAcceptActivity.this, CustomerInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", true);
        bundle.putSerializable("info", info);
        intent.putExtra("customerInfo", bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
    }
    /**下载开始**/
    @Override
    public void onDlStart(String tag) {
        // A blocking load dialog appears only for the three action tags; the two list tags rely on
        // the list's own refresh and footer indicators.
        if ("allot".equals(tag)) {
            LoadDialog.showLoad(this, "正在分配，请稍后…", null);
        } else if ("share".equals(tag)) {
            LoadDialog.showLoad(this, "正在共享，请稍后…", null);
        } else if ("invalid".equals(tag)) {
            LoadDialog.showLoad(this, "正在设置无效，请稍后…", null);
        }
    }

    /**下载结束**/
    @Override
    public void onDlCompleted(String tag, Response response,String content) {
        // A refresh reply stops both list indicators and caches the raw content when it succeeds.
        // Every other tag closes the load dialog, including homeAcceptMore, which never opened
        // one.
        if (("homeAcceptRefresh").equals(tag)){
            //待处理下拉刷新
            mListView.stopRefresh();
            mListView.stopLoadMore();
            //缓存 待处理客户
            if (response.success) {
                FileUtis.getInstance().save(content, User.getUserId() + "accept");
            }
        }else {
            LoadDialog.close();
        }

        if (response.success) {
            if ("allot".equals(tag)) {
                //分配成功，并刷新数据
                if (response.integral != 0) {
                    new ToastDialog(this).builder().setTip1("恭喜，分配成功").setTip2("+" + response.integral + "积分").show();
                }else{
                    T.show(this, "分配成功"+ (response.integral == 0 ? "" : ",积分+" + response.integral));
                }
                // Restarting the refresh reloads page 1 through onRefresh, so the list reflects
                // the allotment.
                mListView.startRefresh();
            } else if ("share".equals(tag)) {
                //共享成功，类似分配
                if (response.integral != 0) {
                    new ToastDialog(this).builder().setTip1("恭喜，共享成功").setTip2("+" + response.integral + "积分").show();
                } else{
                    T.show(this, "共享成功"+ (response.integral == 0 ? "" : ",积分+" + response.integral));
                }
                mListView.startRefresh();
            } else if ("invalid".equals(tag)) {
                T.show(this, "设置成功");
                mListView.startRefresh();
            }else {
                //homeAcceptRefresh  homeAcceptMore
                if (("homeAcceptRefresh").equals(tag)){
                    // Only a refresh clears the list; a homeAcceptMore reply is appended after the
                    // rows already shown.
                    mDataList.clear();
                }
                List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;
                if (list != null) {
                    // The first flag is whether the page came back empty and the second whether it
                    // was full: 20 rows give (false, true), 7 give (false, false) and 0 give
                    // (true, false).
                    loadMoreListViewContainer.loadMoreFinish(list.size() == 0, list.size() < PAGE_SIZE ? false : true);
                    mDataList.addAll(list);
                } else {
                    // A reply with no list is treated like an empty, final page.
                    loadMoreListViewContainer.loadMoreFinish(true, false);
                }
                mListAdapter.updateList(mDataList);
            }
        } else {
            //如果失败 弹出后台返回客户message消息提示
            T.show(this, response.message);
        }
    }

    /**下载失败**/
    @Override
    public void onDlError(String tag, int errorCode) {
        // Either list tag puts the footer into its error state with a tap-to-retry text; action
        // tags leave the footer alone.
        if ("homeAcceptRefresh".equals(tag) || "homeAcceptMore".equals(tag)) {
            loadMoreListViewContainer.loadMoreError(0, "加载失败，点击重新加载");
        }
        // Mirrors onDlCompleted: a refresh stops the list indicators, and every other tag closes
        // the load dialog.
        if (("homeAcceptRefresh").equals(tag)){
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }else {
            LoadDialog.close();
        }
        // Codes -3 and -2 get the timeout and network-exception strings; any other code gets a
        // message chosen by tag, with "刷新失败" for both list tags.
        switch (errorCode) {
            case -3:
                T.show(this, R.string.network_timeout);
                break;
            case -2:
                T.show(this, R.string.network_exception);
                break;
            default:
                if ("allot".equals(tag)) {
                    T.show(this, "分配失败");
                } else if ("share".equals(tag)) {
                    T.show(this, "共享失败");
                } else if ("invalid".equals(tag)) {
                    T.show(this, "设置失败");
                }else{
                    T.show(this, "刷新失败");
                }
                break;
        }
    }

    /**待处理的客户分配提交结果**/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result for ALLOT_CODE, and skips a reply that has no "info" person.
        if (resultCode == RESULT_OK && requestCode == ALLOT_CODE) {
            ResPersonInfo info = ((ResPersonInfo) data.getSerializableExtra("info"));
            if(info != null){
                allot(info);
            }
        }
    }
    //隐藏中间
    private String getPhone(String phone){
        // Keeps the first three characters and everything from index 7, with four stars over
        // indices 3 to 6: "12345678901" becomes "123****8901". The phone must have at least 7
        // characters, or substring throws.
        return phone.substring(0, 3)+"****"+phone.substring(7);
    }
    /** 记录当前处理的客户并进入编辑界面 * @param info */
    private void showSelectDialog(ResCustomerInfo info) {
        // Records the customer in mDisposeCustomer and opens the editor directly through edit.
        mDisposeCustomer = info;
        edit(info);
    }

    /**
     * Shared by both adapters; UnDisposedAdapter never fills type.
     */
    private class ViewHolder {
        ImageView face;
        TextView name;
        TextView phone;
        TextView time;
        TextView type;
        TextView contact;
    }
    /**咨询员 待处理的客户列表*/
    private class AcceptAdapter extends IBaseAdapter<ResCustomerInfo> {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options =new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.mipmap.default_face).
                    showImageOnFail(R.mipmap.default_face).
                    showImageOnLoading(R.mipmap.default_face).
                    displayer(new RoundedBitmapDisplayer(100))
                    .build();
        /**
         * Rows show counselors' pending customers; each button opens the editor for its own row.
         */
        public AcceptAdapter(Context context, List<ResCustomerInfo> list) {
            super(context, list);
        }
        /**
         * Recycles convertView through the ViewHolder kept in its tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.home_accept_customer_item, null);
                holder = new ViewHolder();
                holder.face = (ImageView) convertView.findViewById(R.id.home_accept_item_face);
                // The face view is hidden in counselor rows, though the image load below still
                // targets it.
                holder.face.setVisibility(View.GONE);
                holder.name = (TextView) convertView.findViewById(R.id.home_accept_item_name);
                holder.phone = (TextView) convertView.findViewById(R.id.home_accept_item_phone);
                holder.type = (TextView) convertView.findViewById(R.id.home_accept_item_type);
                holder.time = (TextView) convertView.findViewById(R.id.home_accept_item_time);
                holder.contact = (TextView) convertView.findViewById(R.id.home_accept_item_contact);
                // The button label is set once at inflation because recycled rows keep it.
                holder.contact.setText("马上处理");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ResCustomerInfo info = getItem(position);

            // The image path is the customer's face field appended to a fixed server prefix, with
            // the default face used while loading, on failure or for an empty path.
            imageLoader.displayImage("http://app.example/SalesServers1_4/" + info.face, holder.face, options);
            holder.name.setText(info.name);
            // Same masking as getPhone: the first three digits, four stars, then the rest from
            // index 7.
            holder.phone.setText(info.phone.substring(0,3)+"****"+info.phone.substring(7));
            // allotTime holds seconds, so it is multiplied by 1000 for milliseconds. When it is
            // empty the time view is not set in this call.
            if (!TextUtils.isEmpty(info.allotTime)) {
                holder.time.setText(DateUtils.getTime(Long.parseLong(info.allotTime) * 1000, new SimpleDateFormat("MM-dd HH:mm")));//时间戳转时间
            }
            // Stage 2 shows "分配" on the general-level background; any other stage shows "抢" on the
            // senior-level background.
            holder.type.setText(info.stage == 2 ? "分配" : "抢");
            holder.type.setBackgroundResource(info.stage == 2 ? R.drawable.level_general_item : R.drawable.level_senior_item);
            // The listener is rebound on every call, so a recycled row always acts on its current
            // customer.
            holder.contact
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSelectDialog(info);
                        }
                    });
            return convertView;
        }
    }
    /**总监 待分配的客户列表*/
    private class UnDisposedAdapter extends IBaseAdapter<ResCustomerInfo> {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options =new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.mipmap.default_face).
                showImageOnFail(R.mipmap.default_face).
                showImageOnLoading(R.mipmap.default_face).
                displayer(new RoundedBitmapDisplayer(100)).
                build();
        private View.OnClickListener mListener;
        /**
         * Rows show customers waiting for a director; each button hands its customer to the
         * listener passed in here.
         */
        protected UnDisposedAdapter(Context context, List<ResCustomerInfo> list, View.OnClickListener clickListener) {
            super(context, list);
            mListener = clickListener;
        }

        /**
         * Uses the same holder pattern as AcceptAdapter but with customer_item_layout, and the
         * level view serves as the red "马上处理" button.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.customer_item_layout, null);
                holder = new ViewHolder();
                holder.face = (ImageView) convertView.findViewById(R.id.customer_item_face);
                holder.name = (TextView) convertView.findViewById(R.id.customer_item_name);
                holder.phone = (TextView) convertView.findViewById(R.id.customer_item_phone);
                holder.time = (TextView) convertView.findViewById(R.id.customer_item_time);
                holder.contact = (TextView) convertView.findViewById(R.id.customer_item_level);
                // Background, label and color are set once at inflation and survive recycling.
                holder.contact.setBackgroundResource(R.drawable.circle_rectangle_red_bg);
                holder.contact.setText("马上处理");
                holder.contact.setTextColor(getResources().getColor(R.color.main_red));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResCustomerInfo resCustomerInfo = getItem(position);
            holder.name.setText(resCustomerInfo.name);
            holder.phone.setText(getPhone(resCustomerInfo.phone));
            // refereeTime is parsed as seconds with no empty check, so every director row needs a
            // numeric value.
            holder.time.setText(cc.zhipu.library.utils.DateUtils.getTime(Long.parseLong(resCustomerInfo.refereeTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
            holder.contact.setOnClickListener(mListener);
            // The tag is reset on every bind so the shared listener gets the customer shown in
            // this row.
            holder.contact.setTag(resCustomerInfo);
            return convertView;
        }
    }

    /**
     * Callback from loadMoreListViewContainer. It sends the same next-page request as
     * onLoadMore(), and the reply is appended in onDlCompleted.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        Map<String, Object> tokenMap = User.getTokenMap();
        tokenMap.put("stage", 0);
        tokenMap.put("page", (mDataList.size() / PAGE_SIZE) + 1);
        tokenMap.put("size", PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("homeAcceptMore", "http://app.example/SalesServers1_4/recommend/queryRecBystages.do", tokenMap, new ResCustomers(),this);
        DownloadManager.getInstance().startDlTask("homeAcceptMore");
    }
}
