/*
 * Shows the home screen's list of rows: fixed entries such as receiving customers, announcements,
 * notices, applications and follow-ups, plus private and group chat rows, all read from a local
 * RongYunDataDao table scoped to the current user. onCreate seeds any missing fixed rows;
 * onCreateView and onResume render from the database, and onResume also queues a server fetch
 * whose result is upserted by type before the list is re-rendered. Chat events and received-info
 * events re-render the list or fetch again. Each row is a SwipeLayout whose click opens a screen
 * chosen by type and whose swipe actions pin or delete the row.
 */
package com.obvivan.salehelper.manage.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.bean.HomeData;
import com.obvivan.salehelper.bean.ServerHomeData;
import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.listener.MoveClickInteface;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.DynamicAnnounceActivity;
import com.obvivan.salehelper.manage.activitys.FollowRemindListActivity;
import com.obvivan.salehelper.manage.activitys.HomeAcceptActivity;
import com.obvivan.salehelper.manage.activitys.MessageListActivity;
import com.obvivan.salehelper.manage.activitys.MyRecieveActivity;
import com.obvivan.salehelper.manage.activitys.NoPaymentActivity;
import com.obvivan.salehelper.manage.event.RongYunEvent;
import com.obvivan.salehelper.utils.EventEntity;
import com.obvivan.salehelper.utils.PreferencesUtils;
import com.obvivan.salehelper.widgets.DCMScrollView;
import com.obvivan.salehelper.widgets.SwipeLayout;
import com.obvivan.salehelper.widgets.TitleView;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class HomeFragment extends Fragment implements IDownloadListener {
    /**
     * Parses the home-page response in onDlCompleted into a ServerHomeData.
     */
    Gson gson = new Gson();
    /**
     * Guards the clear-and-refill of mlist in onDlCompleted and the chat-event handler, so one
     * rebuild finishes before the other starts.
     */
    Object mLock = new Object();
    private boolean isFrist = false;
    /**
     * Rows currently on screen, in display order; the delete action removes from it by the index
     * captured when its row view was built.
     */
    LinkedList<HomeData> mlist = new LinkedList<>();
    LinkedList<HomeData> hDatas, uniqueRows;
    /**
     * Swipe rows that are currently open, so opening one can close the others first.
     */
    LinkedList<SwipeLayout> opendItems = new LinkedList<SwipeLayout>();
    private LayoutInflater inflater;
    DCMScrollView main_scrollview;
    LinearLayout ll_content;
    /**
     * Renders the up_time of each row as month-day hour:minute.
     */
    SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Row types whose delete button is hidden; onCreateView adds 1 to 5, so only types outside
     * that range, such as the chat types 6 and 7, can be deleted.
     */
    ArrayList<Integer> testInteger = new ArrayList<>();
    TitleView titleView;

    public HomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        System.out.println("homefrag onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy keeps both event handlers live for the
        // fragment's whole lifetime, including while its view is gone.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        isFrist = true;
        RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
        dao.openDB();
        LinkedList<HomeData> datas = new LinkedList<>();
        // Default rows are built in display order; their list index becomes both position and the
        // userId value below.
        datas.add(new HomeData(getResources().getString(R.string.no_resource), getResources().getString(R.string.receive_new_cus), 1, "", "", 0, ""));
        datas.add(new HomeData(getResources().getString(R.string.no_resource), getResources().getString(R.string.announce), 5, "", "", 0, ""));
        datas.add(new HomeData(getResources().getString(R.string.no_resource), getResources().getString(R.string.notice), 3, "", "", 0, ""));
        datas.add(new HomeData(getResources().getString(R.string.no_resource), getResources().getString(R.string.apply), 2, "", "", 0, ""));
        // Only counselors get the follow-up row, so a counselor seeds five rows and other roles
        // four.
        if (User.isCounselor()) {
            datas.add(new HomeData(getResources().getString(R.string.no_resource), getResources().getString(R.string.follow), 4, "", "", 0, ""));
        }
        for (int i = 0; i < datas.size(); i++) {
            HomeData row = datas.get(i);
            int type = row.getType();
            // A row is inserted only when its type is not stored yet for this user, so repeated
            // creation adds no duplicates. Example: a counselor's fresh install inserts indices 0
            // to 4 with userId values -6 to -2.
            if (!dao.isExistTableByType(type, User.getUserId())) {
                row.setPosition(i);
                row.setUserId(i-6);
                row.setIsTop(0);
                dao.insert(row);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mlist.clear();
        testInteger.add(1);
        testInteger.add(2);
        testInteger.add(3);
        testInteger.add(4);
        testInteger.add(5);
        // Kept for getItemView, which inflates every row with it.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.layout_homeview, null);
        titleView = (TitleView) view.findViewById(R.id.home_title);
        titleView.showBack(false);
        titleView.hideOperate();
        // The title uses the stored house name when there is one and the app name otherwise.
        String name = PreferencesUtils.getString("house_name");
        if (!TextUtils.isEmpty(name)) {
            titleView.setTitleText(name);
        } else {
            titleView.setTitleText(getResources().getString(R.string.app_name));
        }
        main_scrollview = (DCMScrollView) view.findViewById(R.id.main_scrollview);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
        // The first render uses the database rows as stored, with no de-duplication.
        LinkedList<HomeData> homeDatas = dao.queryAllData(User.getUserId());
        mlist.clear();
        mlist.addAll(homeDatas);
        refreshView(mlist);
        return view;
    }

    boolean exeRusum = false;


    @Override
    public void onResume() {
        super.onResume();
        RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
        // Reloads from the database and de-duplicates before rendering, so the screen shows local
        // data while the network request runs.
        hDatas = dao.queryAllData(User.getUserId());
        uniqueRows = singleElement(hDatas);
        mlist.clear();
        mlist.addAll(uniqueRows);
        refreshView(mlist);
        Map<String, Object> map = User.getTokenMap();
        // The task tag is shared with the received-info handler, so both paths register and start
        // the same named task and report to this fragment's listener methods.
        DownloadManager.getInstance().addDlTask("HomeDatas", "http://sales.example/SalesServers1_4/home/home_page.do", map, null, this);
        DownloadManager.getInstance().startDlTask("HomeDatas");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Each call returns a new fragment; no state is shared between instances apart from the DAO
     * and event bus singletons.
     */
    public synchronized static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onDlStart(String tag) {
        // Clears the flag set in onCreate on the first download start.
        if (isFrist) {
            isFrist = false;
        }
    }


    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
        // Opens the database before upserting, since this callback can arrive at any point in the
        // lifecycle.
        dao.openDB();
        synchronized (mLock) {
            exeRusum = true;
            ServerHomeData serverHomeData = gson.fromJson(result, ServerHomeData.class);

            // On failure nothing in the database changes, and the response message is shown only
            // while the fragment is attached.
            if (serverHomeData.getSuccess()) {
                LinkedList<HomeData> datas = serverHomeData.getDatas();
                //根据type查询数据库中是否已经存在，如果存在就更新，如果没有就插入
                for (int i = 0; i < datas.size(); i++) {
                    HomeData row = datas.get(i);
                    int type = row.getType();
                    // Existing rows of this type get new content, time and count and keep their
                    // position and pin state; new types are inserted at their index in the server
                    // list with userId set to the index minus six.
                    if (dao.isExistTableByType(type, User.getUserId())) {
                        dao.updateFieldByType(row.getContent(), row.getUp_time(), row.getCount(), User.getUserId(), row.getType());
                    } else {
                        row.setPosition(i);
                        row.setUserId(i -6);
                        row.setIsTop(0);
                        dao.insert(row);
                    }
                }
                LinkedList<HomeData> homeDatas = dao.queryAllData(User.getUserId());
                LinkedList<HomeData> uniqueRows = singleElement(homeDatas);
                mlist.clear();
                mlist.addAll(uniqueRows);
                // The database is updated even when detached; only the view rebuild needs the
                // fragment to be attached.
                if (isAdded()) {
                    refreshView(mlist);
                }
            } else if (isAdded()) {
                T.show(getContext(), response.message);
            }
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        // Toasts need an attached context, so errors after detachment are dropped.
        if (!isAdded()) {
            return;
        }
        // Code -3 maps to the timeout message and -2 to the network exception message; any other
        // code shows a generic failure text.
        switch (errorCode) {
            case -3:
                T.show(getContext(), R.string.network_timeout);
                break;

            case -2:
                T.show(getContext(), R.string.network_exception);
                break;

            default:
                T.show(getContext(), "加载失败");
                break;
        }
    }

    public void onEventMainThread(RongYunEvent event)  {
        // Runs on the main thread via EventBus; it rebuilds from the database only and does not
        // call the server.
        synchronized (mLock) {
            RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
            LinkedList<HomeData> homeDatas = dao.queryAllData(User.getUserId());
            LinkedList<HomeData> uniqueRows = singleElement(homeDatas);
            mlist.clear();
            mlist.addAll(uniqueRows);
            refreshView(mlist);
        }
    }

    /**
     * Both overloads start the screen with a right-to-left slide; the Bundle variant stores its
     * bundle under the extra key "bundle".
     */
    public void startActivity(Class Class) {
        Intent intent = new Intent(getContext(), Class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
    }

    public void startActivity(Class Class, Bundle bundle) {
        Intent intent = new Intent(getContext(), Class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
    }
    public void onEventMainThread(EventEntity.ReceivedInfo info) {//跟接收融云的刷新唯一区别是只请求服务器获取新的均数据
        Map<String, Object> map = User.getTokenMap();
        DownloadManager.getInstance().addDlTask("HomeDatas", "http://sales.example/SalesServers1_4/home/home_page.do", map, null, this);
        DownloadManager.getInstance().startDlTask("HomeDatas");
    }

    public void refreshView(LinkedList<HomeData> mlist) {
        // An empty list leaves the current row views on screen instead of clearing them.
        if (mlist.size() > 0) {
            ll_content.removeAllViews();
            for (int i = 0; i < mlist.size(); i++) {
                HomeData row = mlist.get(i);
                // Writes each row's display index back into it, so positions follow the order
                // returned by the query.
                row.setPosition(i);
                View itemView = getItemView(row, i);
                ll_content.addView(itemView);
            }
            // Returns to the top after every rebuild.
            main_scrollview.smoothScrollTo(0, 0);
        }
    }

    public View getItemView(final HomeData data, final int position) {
        View view = inflater.inflate(R.layout.item_homemainview, null);
        LinearLayout item = (LinearLayout) view.findViewById(R.id.item_layout);
        TextView setting_top = (TextView) view.findViewById(R.id.setting_top);
        TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
        // Hidden for the fixed types listed in testInteger, shown for all others.
        if (testInteger.contains((Integer) data.getType())) {
            tv_del.setVisibility(View.GONE);
        } else {
            tv_del.setVisibility(View.VISIBLE);
        }
        TextView up_time = (TextView) view.findViewById(R.id.up_time);
        try {
            // up_time holds seconds and is scaled to milliseconds; a null or non-numeric value
            // throws and leaves the time blank.
            long longtime = Long.parseLong(data.getUp_time())*1000;
            up_time.setText(mFormat.format(new Date(longtime)));
        } catch (Exception e) {
            up_time.setText("");
            e.printStackTrace();
        }
        // The row layout's root must be a SwipeLayout, since it is cast without a check.
        final SwipeLayout swipeLayout = (SwipeLayout) view;
        swipeLayout.setItemPosition(position);
        swipeLayout.setmData(data);
        swipeLayout.setMoveClick(new MoveClickInteface() {

            @Override
            public void onClick(int position, final HomeData data) {
                Bundle bundle = new Bundle();
                // Type 1 opens a screen chosen by role, checked as manager, counselor, then
                // director; a user matching none of them opens nothing.
                switch (data.getType()) {
                    case 1:
                        if (User.isManager()) {
                            startActivity(NoPaymentActivity.class);
                        } else if(User.isCounselor()){
                            startActivity(MyRecieveActivity.class);
                        }else if(User.isDirector()){
                            startActivity(HomeAcceptActivity.class);
                        }
                        break;
                    case 2:
                        // Counselors open the message list with int 1, while directors and
                        // managers both use int 3; type 3 below always uses int 0.
                        if(User.isCounselor()){
                            bundle.putInt("int", 1);
                            startActivity(MessageListActivity.class, bundle);
                        }else if(User.isDirector()){
                            bundle.putInt("int", 3);
                            startActivity(MessageListActivity.class, bundle);
                        }else if(User.isManager()){
                            bundle.putInt("int", 3);
                            startActivity(MessageListActivity.class, bundle);
                        }
                        break;
                    case 3:
                        bundle.putInt("int", 0);
                        startActivity(MessageListActivity.class, bundle);
                        break;
                    case 4:
                        startActivity(FollowRemindListActivity.class);
                        break;
                    case 5:
                        startActivity(DynamicAnnounceActivity.class);
                        break;
                    case 6: {
                        RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
                        // Opening a chat first resets that row's unread count in the database; the
                        // chat starts only when the chat client instance exists.
                        dao.updateCountByUserId(0, data.getUserId(), User.getUserId());
                        if (RongIM.getInstance() != null)
                            RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(data.getUserId()), data.getName());
                    }
                    break;
                    case 7: {
                        RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
                        dao.updateCountByUserId(0, data.getUserId(), User.getUserId());
                        if (RongIM.getInstance() != null) {
                            // The group id is the prefix "kbchatroom_" followed by the row's
                            // userId.
                            RongIM.getInstance().startGroupChat(getContext(), "kbchatroom_" + data.getUserId(), data.getName());
                        }
                    }
                    break;
                }
            }
        });

        ImageView imageView = (ImageView) view.findViewById(R.id.img_item);
        TextView title = (TextView) view.findViewById(R.id.item_title);
        TextView desc = (TextView) view.findViewById(R.id.item_desc);
        TextView tips = (TextView) view.findViewById(R.id.item_tips);
        int count = data.getCount();
        // Counts of zero or less hide the badge; 1 to 99 show as is, and 100 or more show as 99+.
        if (count <= 0) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setVisibility(View.VISIBLE);
            if (count <= 99) {
                tips.setText(String.valueOf(count));
            } else {
                tips.setText("99+");
            }
        }
        // Types 1 to 5 take their text from the row itself, while type 6 looks up the friend's
        // name and avatar in the database and type 7 shows the group name.
        switch (data.getType()) {
            case 1:
                imageView.setBackgroundResource(R.mipmap.item_home_recieve);
                title.setText(data.getTitle());
                desc.setText(data.getContent());
                break;
            case 2:
                imageView.setBackgroundResource(R.mipmap.item_home_apply);
                title.setText(data.getTitle());
                desc.setText(data.getContent());
                break;
            case 3:
                imageView.setBackgroundResource(R.mipmap.item_home_notice);
                title.setText(data.getTitle());
                desc.setText(data.getContent());
                break;
            case 4:
                imageView.setBackgroundResource(R.mipmap.item_home_follow);
                title.setText(data.getTitle());
                desc.setText(data.getContent());
                break;
            case 5:
                imageView.setBackgroundResource(R.mipmap.item_home_announce);
                title.setText(data.getTitle());
                desc.setText(data.getContent());
                break;
            case 6: {
                imageView.setBackgroundResource(R.mipmap.default_face);
                RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
                String name = dao.querySingleName(String.valueOf(data.getUserId()), User.getUserId());
                String face = dao.querySingleImageUrl(String.valueOf(data.getUserId()), User.getUserId());
                // Loads the avatar with the options field below, which falls back to the default
                // face for an empty or failing URL and draws it with rounded corners.
                ImageLoader.getInstance().displayImage(face, imageView, options);
                if (TextUtils.isEmpty(name)) {
                    // A friend with no stored name is shown with a fixed fallback label.
                    title.setText("好友");
                } else {
                    title.setText(name);
                }
                desc.setText(data.getMessage());
            }
            break;
            case 7: {
                imageView.setBackgroundResource(R.mipmap.gtanlun);
                title.setText(data.getName());
                desc.setText(data.getMessage());
            }
            break;
        }
        // isTop equal to 2 marks a pinned row, drawn with a gray background and a button labelled
        // to cancel pinning; every other value draws a white row and a pin label.
        if (data.getIsTop() == 2) {
            item.setBackgroundColor(getResources().getColor(R.color.gray_10));
            setting_top.setText("取消置顶");
        } else {
            item.setBackgroundColor(getResources().getColor(R.color.white));
            setting_top.setText("置顶");
        }
        setting_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pinned rows are reset to isTop 0, while others are pinned through
                // updateTopByUserId; either way the list is reloaded from the database without
                // de-duplication and redrawn.
                if (data.getIsTop() == 2) {
                    RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
                    dao.updateTopValueUserId(0, data.getUserId(), User.getUserId());
                    LinkedList<HomeData> homeDatas = dao.queryAllData(User.getUserId());
                    mlist.clear();
                    mlist.addAll(homeDatas);
                    refreshView(mlist);
                } else {
                    RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
                    dao.updateTopByUserId(data.getUserId(),  User.getUserId());
                    LinkedList<HomeData> homeDatas = dao.queryAllData(User.getUserId());
                    mlist.clear();
                    mlist.addAll(homeDatas);
                    refreshView(mlist);
                }

            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index given to this row when it was built; this stays valid
                // because every change above rebuilds all row views.
                HomeData remove = mlist.remove(position);
                System.out.println("remove==" + remove.getName());
                RongYunDataDao dao = RongYunDataDao.getInstance(getActivity());
                // The database row is deleted by the removed item's userId, and the screen is then
                // rebuilt from what remains.
                dao.deleteDataByuserId(String.valueOf(remove.getUserId()), User.getUserId());
                LinkedList<HomeData> homeDatas = dao.queryAllData(User.getUserId());
                mlist.clear();
                mlist.addAll(homeDatas);
                refreshView(mlist);
            }
        });
        swipeLayout.setSwipeLayoutListener(new SwipeLayout.OnSwipeLayoutListener() {
            @Override
            public void onStartOpen(SwipeLayout mSwipeLayout) {
                // Closes every previously opened row before this one opens, so at most one row
                // stays swiped open.
                for (SwipeLayout layout : opendItems)
                    layout.close();
                opendItems.clear();
            }

            @Override
            public void onStartClose(SwipeLayout mSwipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout mSwipeLayout) {
                // Only fully opened rows are tracked, and onClose removes them again.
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
        return view;
    }

    /*
    定义图片加载初始化
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().
            showImageForEmptyUri(R.mipmap.default_face).
            showImageOnFail(R.mipmap.default_face).
            cacheInMemory(true).
            cacheOnDisk(true).
            imageScaleType(ImageScaleType.EXACTLY).
            bitmapConfig(Bitmap.Config.RGB_565).
            displayer(new FadeInBitmapDisplayer(300)).
            displayer(new RoundedBitmapDisplayer(10)).
            delayBeforeLoading(100).build();


    /**
     * Keeps the first of each run of elements that contains treats as equal, which uses
     * HomeData.equals, and preserves order; for example rows A, B, A give A, B. Each contains
     * scans the result so far, so the cost grows with the square of the list size.
     */
    public LinkedList<HomeData> singleElement(LinkedList<HomeData> al) {
        LinkedList<HomeData> alt = new LinkedList<>();
        Iterator<HomeData> it = al.iterator();
        while (it.hasNext()) {
            HomeData next = it.next();
            if (!alt.contains(next)) {
                alt.add(next);
            }
        }
        return alt;
    }
}
