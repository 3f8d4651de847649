/*
 * Shows the signed-in user's follow-up reminders as an expandable list with pull-down refresh,
 * where each group is a RemindEntity and each child is a customer. initView builds the list and
 * adapter. initData shows text cached under the user id plus "fremind", or requests it from the
 * server when nothing is stored, and onResume requests it again. The download callbacks copy the
 * reply's groups into groupList, the same list object the inner adapter reads. Tapping a child
 * opens the customer detail screen with that customer's id.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.zhipu.library.PulltoRefreshLayout;
import cc.zhipu.library.scrollview.PullToRefreshBase;
import cc.zhipu.library.scrollview.PullToRefreshExpandableListView;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.RemindEntity;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.RespRemind;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.textdrawable.util.ColorGenerator;
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* 跟进提醒列表
* */
public class FollowRemindListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ExpandableListView>, IDownloadListener {
    /**
     * Refresh events from this wrapper come back to this activity through onRefresh.
     */
    private PullToRefreshExpandableListView pullToRefreshExpandableListView;
    private ExpandableListView expandableListView;
    private CustomerAdapter adapter;
    private TextView empty;
    /**
     * Cleared and refilled in place rather than replaced, because the adapter is handed this same
     * object and keeps reading it.
     */
    private List<RemindEntity> groupList ;
    /**
     * Set true in initView and cleared by onDlStart, so only the first request after the view is
     * built shows the loading dialog; later refreshes rely on the pull indicator alone.
     */
    private boolean isFrist = false;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_remind_layout);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.reminder_title);
        titleView.setTitleText("跟进提醒");
        titleView.hideOperate();
        empty = (TextView) findViewById(R.id.emptyView);
        pullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.reminder_listView);
        PulltoRefreshLayout.newInstance().initLayoutExpandListView(pullToRefreshExpandableListView, this);
        pullToRefreshExpandableListView.setOnRefreshListener(this);
        // Only pull-down is enabled, so there is no pull-up paging; every refresh reloads the
        // whole reminder list.
        pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        expandableListView = pullToRefreshExpandableListView.getRefreshableView();
        // A null indicator removes the default expand arrow; groups are kept expanded by
        // getGroupView instead.
        expandableListView.setGroupIndicator(null);
        // The constructor also registers the adapter as the list's child-click listener, so no
        // separate listener is set here.
        adapter = new CustomerAdapter(this, expandableListView);
        expandableListView.setAdapter(adapter);
        isFrist = true;
        // The list must exist before resolveJson or onDlCompleted run, since both call clear() on
        // it.
        if (groupList == null){
            groupList = new ArrayList<RemindEntity>();
        }
    }

    @Override
    public void initData() {


        // The cache key is the user id followed by "fremind", the same key onDlCompleted saves
        // under, so each user has a separate cache; TextUtils.isEmpty counts a null read as empty
        // and falls back to a server request.
        if (TextUtils.isEmpty(FileUtis.getInstance().read(User.getUserId()+"fremind"))){
            onRefresh(pullToRefreshExpandableListView);
        }else {
            String json = FileUtis.getInstance().read(User.getUserId()+"fremind");
            Log.e("CR", ""+json);
            // Cached text is shown at once; onResume still starts a fresh request whether or not a
            // cache was found.
            resolveJson(json);
        }
    }

    /**
     * Unlike onDlCompleted, this path does not check isSuccess and never shows the empty view on
     * failure; unparsable text or a null result returns early and leaves the list as it was.
     */
    private void resolveJson(String json) {
        //解析Json生成对象
        RespRemind respCustomer;
        try {
            respCustomer = new Gson().fromJson(json,RespRemind.class);
        } catch (JsonParseException e) {
            return;
        }
        if (respCustomer == null) {
            return;
        }
        List<RemindEntity> list = respCustomer.getDatas();
        // Clearing before the null check means a reply with no datas ends with an empty list
        // rather than the old rows.
        groupList.clear();
        if (list != null){
            groupList.addAll(list);
        }
        // Only the first two groups decide the empty view: for example, child counts 0 and 0 show
        // it, while 0 and 3 hide it. With fewer than two groups, the visibility is left as it was.
        if (groupList != null && groupList.size() >= 2) {
            if ((groupList.get(0).getList() == null || groupList.get(0).getList().size() == 0) && (groupList.get(1).getList() == null || groupList.get(1).getList().size() == 0))
                empty.setVisibility(View.VISIBLE);
            else
                empty.setVisibility(View.GONE);
        }
        // The adapter receives the same list object, so notifyDataSetChanged is what makes the
        // redraw pick up the new content.
        adapter.setGroupList(groupList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        //刷新客户列表
        super.onResume();
        // Every return to this screen triggers a network refresh, including the first display
        // after initData has shown cached data.
        onRefresh(pullToRefreshExpandableListView);

    }
    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        //下拉刷新
        Map<String, Object> map = User.getTokenMap();
        // The task is registered under the tag "remind" with the token map as its parameters and
        // this activity as the listener; startDlTask then runs it by the same tag. The reply text
        // is parsed in onDlCompleted as RespRemind.
        DownloadManager.getInstance().addDlTask("remind", "https://api.sales.example/SalesServers1_4/recommend/queryReturnTime.do", map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("remind");
    }

    @Override
    public void onDlStart(String tag) {
        if (isFrist) {
            LoadDialog.showLoad(this, "正在加载...", null);
            isFrist = false;
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        // The dialog and the refresh indicator are closed first, whatever the reply holds.
        LoadDialog.close();
        pullToRefreshExpandableListView.onRefreshComplete();
        // The raw response is stored once it parses, before its success flag is checked. initData
        // later parses whatever text was stored under this key.
        RespRemind respCustomer = null;
        try {
            respCustomer = new Gson().fromJson(result, RespRemind.class);
        } catch (JsonParseException e) {
            respCustomer = null;
        }
        if (respCustomer != null) {
            // The key matches the one initData reads, so the next launch can start from this
            // reply.
            FileUtis.getInstance().save(result, User.getUserId()+"fremind");
        }
        // A successful reply refills the list with the same empty-view rule as resolveJson.
        if (respCustomer != null && respCustomer.isSuccess()) {
            List<RemindEntity> list = respCustomer.getDatas();
            groupList.clear();
            if (list != null){
                groupList.addAll(list);
            }
            if (groupList != null && groupList.size() >= 2) {
                if ((groupList.get(0).getList() == null || groupList.get(0).getList().size() == 0) && (groupList.get(1).getList() == null || groupList.get(1).getList().size() == 0))
                    empty.setVisibility(View.VISIBLE);
                else
                    empty.setVisibility(View.GONE);
            }
            adapter.setGroupList(groupList);
            adapter.notifyDataSetChanged();

        } else {
            // A failed parse or an unsuccessful reply shows the empty view but does not clear
            // groupList, so the adapter still holds the previous rows.
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        Log.e("CR", "" + tag);
        pullToRefreshExpandableListView.onRefreshComplete();
        // A code of -2 shows the network_exception string, -3 shows network_timeout, and any other
        // code shows a generic load-failure message.
        switch (errorCode) {
            case -2:
                T.show(this, R.string.network_exception);
                break;
            case -3:
                T.show(this, R.string.network_timeout);
                break;
            default:
                T.show(this, "加载失败");
        }
    }

    /**
     * Adapter over RemindEntity groups, whose getList holds the ResCustomerInfo children; it also
     * handles child taps.
     */
    public class CustomerAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener{
        /**
         * Separate from the activity's field of the same name; it stays null until setGroupList is
         * called, and getGroupCount returns 0 until then.
         */
        private List<RemindEntity> groupList ;
        ColorGenerator mColorGenerator ;
        private Context context;
        private ExpandableListView listView;

        public List<RemindEntity> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<RemindEntity> groupList) {
            this.groupList = groupList;
        }

        public CustomerAdapter(Context context, ExpandableListView listView) {
            this.context = context;
            this.listView = listView;
            mColorGenerator = ColorGenerator.MATERIAL;
            listView.setOnChildClickListener(this);
        }

        @Override
        public ResCustomerInfo getChild(int groupPosition, int childPosition) {
            // Safe only for positions below getChildrenCount, which is 0 when a group's list is
            // null.
            return getGroupList().get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds reports true even though a refill can put
            // different customers at the same position.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null child list counts as zero children, so a group without data shows no rows.
            return getGroupList().get(groupPosition).getList() == null || getGroupList().get(groupPosition).getList().size() == 0 ? 0 : getGroupList().get(groupPosition).getList().size();
        }

        @Override
        public RemindEntity getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (null == convertView) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.group_item, null);
                groupHolder.tvTitle = (TextView) convertView.findViewById(R.id.group_tv);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // Collapsing and then expanding each time a header is drawn keeps every group open, so
            // the user cannot keep a group collapsed.
            listView.collapseGroup(groupPosition);
            listView.expandGroup(groupPosition);
            RemindEntity datasEntity = getGroupList().get(groupPosition);
            // A group with no children hides its title, so empty groups show no header text.
            if (datasEntity.getList() == null || datasEntity.getList().size() == 0)
                groupHolder.tvTitle.setVisibility(View.GONE);
            else
                groupHolder.tvTitle.setVisibility(View.VISIBLE);
            groupHolder.tvTitle.setText(datasEntity.getTitle().toUpperCase());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            if (null == convertView) {
                childHolder = new ChildHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.remind_child_item, null);
                //initialize the views
                childHolder.name = (TextView) convertView.findViewById(R.id.item_name);
                childHolder.state = (TextView) convertView.findViewById(R.id.state);
                childHolder.purpose = (TextView) convertView.findViewById(R.id.purpose);
                childHolder.phone = (TextView) convertView.findViewById(R.id.phone);
                childHolder.type = (TextView) convertView.findViewById(R.id.type);
                childHolder.time = (TextView) convertView.findViewById(R.id.time);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            //initialize the values
            ResCustomerInfo resCustomer =  getGroupList().get(groupPosition).getList().get(childPosition);
            RemindEntity remindEntity = getGroupList().get(groupPosition);
            childHolder.name.setText(resCustomer.name);
            childHolder.phone.setText(resCustomer.phone);
            // Stage name, background and text color come from three switches on the same stage
            // codes; a new stage code must be added to all three to display consistently.
            childHolder.state.setText(getStageName(resCustomer.stage));
            childHolder.state.setBackgroundResource(getStateBgId(resCustomer.stage));
            // getResources belongs to the enclosing activity; the switch returns a color resource
            // id, which getColor resolves to a color value.
            childHolder.state.setTextColor(getResources().getColor(getStateTextColorBgId(resCustomer.stage)));
            // Intention 1 to 3 gives a label, and only its first character is shown; for example,
            // 3 gives "高意向", which shows "高". The mark is visible only for stages 6, 7, 8, 9, 19
            // and 21. An unknown intention makes it INVISIBLE, which keeps its space in the row.
            if (!TextUtils.isEmpty(getPurpose(resCustomer.intention))) {
                childHolder.purpose.setVisibility(View.VISIBLE);
                childHolder.purpose.setText(getPurpose(resCustomer.intention).substring(0, 1));
                if (6 == resCustomer.stage || 7 == resCustomer.stage || 8 == resCustomer
                        .stage || 21 == resCustomer.stage || 19 == resCustomer.stage || 9 == resCustomer.stage)
                    childHolder.purpose.setVisibility(View.VISIBLE);
                else
                    childHolder.purpose.setVisibility(View.GONE);
            } else {
                childHolder.purpose.setVisibility(View.INVISIBLE);
            }
            //时间
            if ("今日需跟进客户".equals(remindEntity.getTitle())){
                childHolder.type.setText("跟进时间");
                if (!TextUtils.isEmpty(resCustomer.returnTime)) {
                    // returnTime holds seconds as a string and is multiplied by 1000 to give
                    // milliseconds; kk formats the hour as 1 to 24. Non-numeric text throws
                    // NumberFormatException from parseLong.
                    childHolder.time.setText(DateFormat.format("MM-dd kk:mm", Long.parseLong(resCustomer.returnTime) * 1000).toString());
                }
            }else {
                childHolder.type.setText("逾期时间");
                if (!TextUtils.isEmpty(resCustomer.outTime + "")) {
                    // The number is shown with the days suffix; for example, an outTime of 3 shows
                    // "3天".
                    childHolder.time.setText(resCustomer.outTime + "天");
                }
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Maps 1, 2 and 3 to low, medium and high intention; any other value gives an empty
         * string, which getChildView treats as no intention.
         */
        private String getPurpose(int i) {
            String p = "";
            switch (i) {
                case 1:
                    p = "低意向";
                    break;
                case 2:
                    p = "中意向";
                    break;
                case 3:
                    p = "高意向";
                    break;
            }
            return p;
        }

       /**
        * 获取状态
        * */
        private String getStageName(int i) {
            String stage = "";
            switch (i) {
                case 6:
                case 7:
                case 8:
                case 21:
                    stage = "有意向";
                    break;
                case 9:
                    stage = "已认筹";
                    break;
                case 10:
                    stage = "已签约";
                    break;
                case 11:
                    stage = "无效客户";
                    break;
                case 19:
                    stage = "已到访";
                    break;
                case 20:
                    stage = "已认购";
                    break;
                case 22:
                    stage = "无意向";
                    break;
                default:
                    stage = "无效客户";
            }
            return stage;
        }
       /**
        * 获取客户状态字体颜色
        * */
        private int getStateTextColorBgId(int i) {
            int stage = R.color.invalid;
            switch (i) {
                case 6:
                case 7:
                case 8:
                case 21:
                    stage = R.color.no_intention;
                    break;
                case 9:
                    stage = R.color.identified;
                    break;
                case 10:
                    stage = R.color.signed;
                    break;
                case 11:
                    stage = R.color.invalid;
                    break;
                case 19:
                    stage = R.color.visited;
                    break;
                case 20:
                    stage = R.color.subscribed;
                    break;
                case 22:
                    stage = R.color.invalid;
                    break;
            }
            return stage;
        }
        /**
         * 获取客户状态对应颜色的背景
         * */
        private int getStateBgId(int i) {
            int stage = R.drawable.state_5;
            switch (i) {
                case 6:
                case 7:
                case 8:
                case 21:
                    stage = R.drawable.state_0;
                    break;
                case 9:
                    stage = R.drawable.state_1;
                    break;
                case 10:
                    stage = R.drawable.state_2;
                    break;
                case 11:
                    stage = R.drawable.state_5;
                    break;
                case 19:
                    stage = R.drawable.state_3;
                    break;
                case 20:
                    stage = R.drawable.state_4;
                    break;
                case 22:
                    stage = R.drawable.state_5;
                    break;
            }
            return stage;
        }

        /**
         * Passes the child's id as a string under the key "ID" to the activity's
         * startActivity(Class, Bundle) helper; returning true marks the click as handled.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ResCustomerInfo resCustomerInfo =  getGroupList().get(groupPosition).getList().get(childPosition);
            Bundle bundle = new Bundle();
            bundle.putString("ID", resCustomerInfo.id+"");
            FollowRemindListActivity.this.startActivity(CustomerInfoActivity0.class, bundle);
            return true;
        }
        /**
         * Holders are stored in each row's tag so recycled rows skip repeated findViewById calls.
         */
        class GroupHolder {
            TextView tvTitle;
        }

        class ChildHolder {

            TextView name;
            TextView phone;
            TextView state;
            TextView purpose;
            TextView type;
            TextView time;
        }
    }
}
