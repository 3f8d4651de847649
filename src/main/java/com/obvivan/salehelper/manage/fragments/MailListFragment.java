/*
 * Shows a per-user work contact directory as an always-expanded list grouped by a leading letter,
 * with a side index that jumps to a group. onViewCreated builds the views and adapter and shows
 * any cached JSON at once; onResume and pull-to-refresh call initDatas, which queues a download
 * whose completion caches the raw text and passes it to resolveJson. resolveJson fills the single
 * list that the adapter also holds, so the views must exist before any parse runs. Rows in group 0
 * start a group chat when tapped; rows in other groups offer a private chat, a call dialog and
 * swipe handling.
 */
package com.obvivan.salehelper.manage.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.scrollview.PullToRefreshBase;
import cc.zhipu.library.scrollview.PullToRefreshExpandableListView;
import cc.zhipu.library.utils.Helper;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.listener.SwipeOnClickListner;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.CallActivity;
import com.obvivan.salehelper.manage.fragments.mailbeans.ListEntity;
import com.obvivan.salehelper.manage.fragments.mailbeans.MailEntity;
import com.obvivan.salehelper.manage.fragments.mailbeans.MailListResp;
import com.obvivan.salehelper.textdrawable.TextDrawable;
import com.obvivan.salehelper.textdrawable.util.ColorGenerator;
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.widgets.QuickIndexView;
import com.obvivan.salehelper.widgets.SwipeLayout;
import com.obvivan.salehelper.widgets.TitleView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The fragment registers itself as the pull-to-refresh listener, the index bar listener and the
 * download listener, so all three callbacks land in the methods below.
 */
public class MailListFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ExpandableListView>,
        QuickIndexView.OnIndexChangedListener, IDownloadListener {

    private PullToRefreshExpandableListView pullToRefreshExpandableListView;
    private ExpandableListView expandableListView;
    private QuickIndexView indexView;

    /**
     * When true, resolveJson clears the list before appending. It is set in onViewCreated and
     * onRefresh, and nothing in this class sets it back to false, so once the view exists each
     * parse replaces the contents.
     */
    private boolean isRefresh = false;
    /**
     * Set when the view is inflated and cleared by the first onDlStart after that.
     */
    private boolean isFrist = false;
    /**
     * The same list object is handed to the adapter, so it changes along with it;
     * adapter.notifyDataSetChanged is still needed to redraw.
     */
    private List<ListEntity> list;
    TextView empty;
    private CustomerAdapter adapter;


    /**
     * Plain construction with no arguments, so every instance starts from the same empty state.
     */
    public static synchronized MailListFragment newInstance() {
        return new MailListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFrist = true;
        // Inflating with a null parent means the root's layout_* attributes are not applied.
        return inflater.inflate(R.layout.customer_fragment_layout, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitle(view);
        empty = (TextView) view.findViewById(R.id.emptyView);
        pullToRefreshExpandableListView = (PullToRefreshExpandableListView) view
                .findViewById(R.id.c1_customer_list);
        pullToRefreshExpandableListView
                .setOnRefreshListener(this);
        pullToRefreshExpandableListView
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        expandableListView = pullToRefreshExpandableListView
                .getRefreshableView();
        expandableListView
                .setGroupIndicator(null);
        // The adapter constructor also sets itself as the list's child click listener, so
        // onChildClick below receives child taps.
        adapter = new CustomerAdapter(getContext(), expandableListView);
        expandableListView.setAdapter(adapter);

        indexView = (QuickIndexView) view.findViewById(R.id.quickView);
        indexView.setOnIndexChangedListener(this);

        // Set before the cached parse so the first resolveJson starts from an empty list.
        isRefresh = true;

        // The field outlives a recreated view, so the list is created once and reused.
        if (list == null)
            list = new ArrayList<>();

        // The index stays hidden until a parse yields at least one group.
        indexView.setVisibility(View.GONE);
        // The cache key is the user id followed by "mail", so each user reads only their own saved
        // response.
        if (!TextUtils.isEmpty((FileUtis.getInstance().read(User.getUserId() + "mail")))) {
            String json = FileUtis.getInstance().read(User.getUserId() + "mail");
            Log.e("CR", "" + json);
            resolveJson(json);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen always reloads from the server after
        // the cached copy is shown.
        initDatas();

    }

    private void initTitle(View v) {
        TitleView title = (TitleView) v.findViewById(R.id.customer_title);
        title.setTitleText("工作通讯录");
        title.showBack(false);
        title.hideOperate();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        isRefresh = true;
        initDatas();
    }


    /**
     * Linear scan for the first group whose letter equals the index word exactly, case included.
     * Example: word "C" with groups A, B, C selects group 2; a word with no matching group leaves
     * the list where it is.
     */
    @Override
    public void onIndexChanged(String word) {
        for (int i = 0; i < list.size(); i++) {
            String fWord = list.get(i).getFirst();
            if (word.equals(fWord)) {
                expandableListView.setSelectedGroup(i);
                break;
            }
        }
    }


    @Override
    public void onUp() {

    }
    /**
     * Queues the task under the tag "c1Customer" with the user token and starts it right away; the
     * result comes back through onDlCompleted or onDlError on this fragment.
     */
    private void initDatas() {
        Map<String, Object> map = new HashMap<>();
            map.put("token", User.getToken());
        DownloadManager.getInstance().addDlTask("c1Customer", "http://app.salesapp.example/SalesServers1_4/keBangChat/allGroupUser.do", map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("c1Customer");
    }

    @Override
    public void onDlStart(String tag) {
        if (isFrist) {
            isFrist = false;
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        // The raw response is saved before parsing, so the next onViewCreated can show it before
        // the network replies.
        FileUtis.getInstance().save(result, User.getUserId() + "mail");
        resolveJson(result);
        // The refresh indicator is ended after the adapter has been updated with the new data.
        pullToRefreshExpandableListView.startLayoutAnimation();
        pullToRefreshExpandableListView.onRefreshComplete();
    }

    /**
     * Parses the response as MailListResp and copies its groups into the shared list. If the
     * response holds no group list, the list stays as cleared and the empty view appears. Example:
     * a reply with groups A, B and C leaves three groups, shows the index and hides the empty
     * view.
     */
    private void resolveJson(String json) {
        Gson gson = new Gson();
        MailListResp resp = gson.fromJson(json, MailListResp.class);
        List<ListEntity> entities = resp.getDatas();
        if (isRefresh) {
            list.clear();
        }
        if (entities != null) {
            list.addAll(entities);
            if (list != null && list.size() > 0) {
                List<String> strings = new ArrayList<>();
                for (ListEntity entity : list) {
                    strings.add(entity.getFirst());
                }
                indexView.setList(null);
                indexView.setVisibility(View.VISIBLE);
            }
        }

        // The adapter gets the same list object, so later clear and addAll calls change what it
        // shows.
        adapter.setGroupList(list);
        adapter.notifyDataSetChanged();
        // Checks the list after any clear, so a refresh that returns nothing shows the empty view
        // again.
        if (list.size() != 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        pullToRefreshExpandableListView.onRefreshComplete();
        switch (errorCode) {
            case -2:
                T.show(getContext(), R.string.network_exception);
                break;
            case -3:
                T.show(getContext(), R.string.network_timeout);
                break;
            default:
                T.show(getContext(), "加载失败");
                break;
        }
    }

    private void saveFile(String s) {
    }

    /**
     * Groups are ListEntity objects (a letter plus its people) and children are their MailEntity
     * items. The adapter also handles child taps for the list it was built with.
     */
    public class CustomerAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        private Context context;
        private ExpandableListView listView;
        private List<ListEntity> groupList;
        ColorGenerator mColorGenerator;

        /**
         * Swipe rows that are currently open, kept so that opening one row can close all the
         * others.
         */
        LinkedList<SwipeLayout> opendItems = new LinkedList<>();

        public CustomerAdapter(Context context, ExpandableListView listView) {
            this.context = context;
            this.listView = listView;
            // Supplies the background color for the letter avatars drawn when a person has no face
            // URL.
            mColorGenerator = ColorGenerator.MATERIAL;
            //这句话  把当前类对象  设置成  孩子的监听器
            listView.setOnChildClickListener(this);
        }

        public List<ListEntity> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<ListEntity> groupList) {
            this.groupList = groupList;
        }

        @Override
        public MailEntity getChild(int groupPosition, int childPosition) {
            return groupList.get(groupPosition).getData().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose data is null or empty reports zero children instead of throwing.
            return groupList.get(groupPosition).getData() == null || groupList.get(groupPosition).getData().size() == 0  ? 0 : groupList.get(groupPosition).getData().size();
        }

        @Override
        public ListEntity getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Reports zero groups until setGroupList has been called, so the list can be attached
            // before any data arrives.
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions; hasStableIds below reports them as stable.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.group_item, null);
                groupHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.group_tv);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            //保持分组始终展开
            listView.collapseGroup(groupPosition);
            // Collapsing and expanding on every bind means a group the user collapses opens again
            // on the next redraw.
            listView.expandGroup(groupPosition);
            ListEntity datasEntity = groupList.get(groupPosition);
            // The letter is shown upper-cased, so a group keyed "a" shows "A".
            groupHolder.tvTitle.setText("" + datasEntity.getFirst().toUpperCase());
            return convertView;
        }

        class GroupHolder {
            TextView tvTitle;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Group 0 uses its own child layout and every other group shares the second one.
            // Example: group 0, child 3 gives 0; group 2, child 0 gives 1. The two types keep
            // recycled views from being reused across layouts.
            return groupPosition == 0 ? 0 : 1;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Type 0 inflates a new view on every call and ignores convertView; only type 1 reuses
            // views through ChildHolder.
            int type = getChildType(groupPosition, childPosition);
            View view = null;
            final MailEntity dataEntity;
            switch (type) {
                case 0:
                    // Group 0 rows show the entity name, its role name and a fixed default
                    // picture.
                    view = LayoutInflater.from(context).inflate(R.layout.child_item0, null);
                        dataEntity = groupList.get(groupPosition).getData().get(childPosition);
                    ImageView face = (ImageView) view.findViewById(R.id.face_img);
                    TextView name = (TextView) view.findViewById(R.id.item_name);
                    TextView desc = (TextView) view.findViewById(R.id.state);
                    name.setText(dataEntity.getName());
                    desc.setText(dataEntity.getRolename());
                    face.setImageResource(R.mipmap.group_default_face);
                    break;
                case 1:
                    if (convertView == null) {
                        // childHolder is an adapter field reassigned on each bind. The click
                        // listeners capture the final local dataEntity, not the holder, so each
                        // one acts on the person it was bound with.
                        childHolder = new ChildHolder();
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.child_item, null);
                        childHolder.faceImg = (ImageView) convertView.findViewById(R.id.face_img);
                        childHolder.name = (TextView) convertView.findViewById(R.id.item_name);
                        childHolder.state = (TextView) convertView.findViewById(R.id.state);
                        childHolder.sex = (CheckBox) convertView.findViewById(R.id.sex);
                        childHolder.phoneImg = (ImageView) convertView.findViewById(R.id.phone);
                        childHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.item);
                        childHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                        convertView.setTag(childHolder);
                    } else {
                        childHolder = (ChildHolder) convertView.getTag();
                    }
                    dataEntity = groupList.get(groupPosition).getData().get(childPosition);
                    // The checkbox is checked when getSex returns 0 and made non-clickable, so it
                    // only displays the value.
                    childHolder.sex.setChecked(dataEntity.getSex() == 0);
                    childHolder.sex.setClickable(false);
                    childHolder.name.setText(dataEntity.getName());
                    childHolder.state.setText(dataEntity.getRolename());
                    // The listener is replaced on every bind, so a recycled row opens a private
                    // chat with the person it now shows, using their id and name.
                    childHolder.swipeLayout.setSwipeOnClickListner(new SwipeOnClickListner() {
                        @Override
                        public void onClick() {
                            RongIM.getInstance().startPrivateChat(getContext(), dataEntity.getId(), dataEntity.getName());
                        }
                    });
                    childHolder.phoneImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCallDialog(dataEntity);
                        }
                    });
                    // With a face URL, the image loader draws it with corners rounded by 40dp
                    // converted to pixels, caches it in memory and on disk, and falls back to the
                    // default face on failure. Without one, a round text avatar holds the name's
                    // first character. Example: "Li" shows "L", colored by mColorGenerator keyed
                    // on the whole name.
                    if (!TextUtils.isEmpty(dataEntity.getFace())) {
                        DisplayImageOptions options =
                                new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.default_face).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(Helper.dip2px(getContext(), 40))).
                                        build();
                        ImageLoader.getInstance().displayImage(dataEntity.getFace(), childHolder.faceImg, options);
                    } else {
                        TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(dataEntity.getName().charAt(0)), mColorGenerator.getColor(dataEntity.getName()));
                        childHolder.faceImg.setImageDrawable(drawable);
                    }
                    // Opening a row closes every row in opendItems and clears it; a row that
                    // finishes opening is added and a row that closes is removed.
                    childHolder.swipeLayout.setSwipeLayoutListener(new SwipeLayout.OnSwipeLayoutListener() {
                        @Override
                        public void onStartOpen(SwipeLayout mSwipeLayout) {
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
                            opendItems.remove(mSwipeLayout);
                        }
                    });
                    view = convertView;
                    break;
            }
            return view;
        }

        /**
         * Shared by all type 1 rows; it only points at the holder of the view being bound at that
         * moment.
         */
        ChildHolder childHolder;

        class ChildHolder {
            ImageView faceImg, phoneImg;
            TextView name, state;
            CheckBox sex;
            LinearLayout layout;
            SwipeLayout swipeLayout;
            ImageView chatImg;
        }

        @Override
        public boolean hasStableIds() {
            // Combined with the positional ids above.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to be called.
            return true;
        }

        public int getPosition(int index) {
            groupList.get(index);
            return 0;
        }

        /**
         * Stops with a toast when the entity or its phone is missing; otherwise opens the system
         * SMS composer through a smsto: URI with the number.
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
         * A missing entity or phone gives a toast and no dialog. Choosing the first option dials
         * straight through a tel: intent, which is started only when CALL_PHONE has been granted.
         * Choosing the second option passes the number to call. The dialog is dismissed before
         * either action.
         */
        private void showCallDialog(MailEntity dataEntity) {
            if (dataEntity == null || TextUtils.isEmpty(dataEntity.getPhone())) {
                T.show(context, "手机号码为空");
                return;
            }
            final String phone = dataEntity.getPhone();
            JDialog.showDialog(context, "", new String[]{"本地拨打", "省钱电话"}, new JDialog.DialogItemClickListener() {

                @Override
                public void confirm(String result) {
                    JDialog.dismiss();
                    if ("本地拨打".equals(result)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            context.startActivity(intent);
                        }

                    } else if ("省钱电话".equals(result)) {
                        call(phone);
                    }
                }
            });
        }

        /**
         * Requests a call through the server with the called number, the phone token and the phone
         * key under the tag "call". A loading dialog covers the request, and the listener closes
         * it on both success and error.
         */
        private void call(final String phoneNumber) {
            Map<String, Object> map = new HashMap<>();
            map.put("called", phoneNumber);
            map.put("token", User.getPhoneToken());
            map.put("key", User.getPhoneKey());
            DownloadManager.getInstance().addDlTask("call", "http://app.salesapp.example/cellphoneservice/call?agent_id=4506", map, null, new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {
                    LoadDialog.showLoad(context, "正在拨打，请稍后…", null);
                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    LoadDialog.close();
                    ResCall res = new Gson().fromJson(result, ResCall.class);
                    // The result code is compared as the string "1"; any other code shows the
                    // server's msg as a toast.
                    if (res.code.equals("1")) {
                        Intent intent = new Intent(getContext(), CallActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("CALLED_NUMBER", phoneNumber);
                        // The number is nested in a Bundle stored under the extra "bundle", so
                        // CallActivity must read that bundle before it can read CALLED_NUMBER.
                        intent.putExtra("bundle", bundle);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                    } else {
                        T.show(context, res.msg);
                    }
                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    LoadDialog.close();
                    // Maps the error codes the same way as the fragment's onDlError, with a
                    // dialing-failed toast as the fallback.
                    switch (errorCode) {
                        case -2:
                            T.show(context, R.string.network_exception);
                            break;
                        case -3:
                            T.show(context, R.string.network_timeout);
                            break;
                        default:
                            T.show(context, "拨号失败");
                            break;
                    }
                }
            });
            // The task has to be added before it is started, since start looks it up by the same
            // tag.
            DownloadManager.getInstance().startDlTask("call");
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            MailEntity dataEntity;
            if (groupPosition == 0) {
                dataEntity = groupList.get(groupPosition).getData().get(childPosition);
                Log.e("CR", dataEntity.getId() + "/" + dataEntity.getName());
                if(RongIM.getInstance()!=null){
                    RongIM.getInstance().startGroupChat(getContext(), dataEntity.getId(), dataEntity.getName());
                }
            }
            return true;
        }
    }

}
