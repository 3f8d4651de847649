/*
 * Lets a user page through a project's houses, narrow them with cascading group, building, unit
 * and house-type pickers, and open one house in HouseInfoActivity. Startup fetches the group tree,
 * and only after that succeeds does it load the unfiltered house list. Load-more then keeps
 * fetching either that list or the filtered query, depending on whether the query button has been
 * pressed. Each picker stores its choice in the query fields, passes its children to the next
 * picker's adapter, and posts handler messages that clear lower choices and rebuild the summary
 * line. Every result page is appended to the one shared list behind houseAdapter.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.adapters.BuidingAdater;
import com.obvivan.salehelper.manage.activitys.adapters.GroupAdapter;
import com.obvivan.salehelper.manage.activitys.adapters.HouseAdapter;
import com.obvivan.salehelper.manage.activitys.adapters.HouseTypeAdapter;
import com.obvivan.salehelper.manage.activitys.adapters.QueryResInfo;
import com.obvivan.salehelper.manage.activitys.adapters.ResHouseInfo;
import com.obvivan.salehelper.manage.activitys.adapters.UnitAdapter;
import com.obvivan.salehelper.manage.activitys.adapters.VResidenceBuildingsEntity;
import com.obvivan.salehelper.manage.activitys.adapters.VhuxingEntity;
import com.obvivan.salehelper.manage.activitys.adapters.VunitsEntity;
import com.obvivan.salehelper.manage.activitys.adapters.ZuTuansEntity;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for the four picker rows, the title's query button and the retry text,
 * as load-more handler for the list container, and as item-click listener for the house list.
 */
public class AddHouseActivity extends BaseActivity implements View.OnClickListener, LoadMoreHandler, AdapterView.OnItemClickListener {

    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Pull-to-refresh is switched off in initView, so new pages arrive only through the
     * container's onLoadMore callback.
     */
    private RefreshListView houseInfoListView;

    private HouseAdapter houseAdapter;

    /**
     * condition_text shows the summary built by handler message 3; reGetCondition is a retry
     * control that is visible only after the group request fails.
     */
    private TextView group, building, unit, house_type,condition_text,reGetCondition;

    private LinearLayout house_name_info, building_where_info, unit_info, house_type_info;

    /**
     * The picker adapters start empty. groupAdapter is filled by the group request, and each lower
     * adapter is refilled from the nested list of the item picked one level up.
     */
    private GroupAdapter groupAdapter;
    private BuidingAdater buidingAdater;
    private UnitAdapter unitAdapter;
    private HouseTypeAdapter houseTypeAdapter;

    /**
     * Shared by the unfiltered list and the query results. Its size decides the next page number,
     * and onItemClick indexes into it.
     */
    private List<DatasEntity> list;
    /**
     * Replaced by initListView each time a picker opens. initPopWindow and the item listener set
     * afterwards both read this field, so initListView has to run first.
     */
    ListView listView;
    /**
     * Sent as the page size and also used in onLoadMore to turn the current row count into the
     * next page number.
     */
    private static final int PAGE_SIZE = 20;

    //queryhouse条件
    private int zstate;
    /**
     * Zero means no group is chosen, and queryHouse refuses to send a request until a group pick
     * sets this.
     */
    private int ztId;
    /**
     * buidId and danyuan use 0 for "not chosen" and are then left out of the query. They go back
     * to 0 when a higher-level picker is reopened.
     */
    private int buidId;
    private int danyuan;
    /**
     * Sent only when it is non-null and non-empty, and set back to null whenever any of the three
     * upper pickers is reopened.
     */
    private String huxing;

    //组团、楼栋、单元、户型
    private String groups,buildings,units,houseTypes;

    /**
     * Set to true only by the query button, and nothing here sets it back. From then on, load-more
     * pages come from the filtered query instead of the unfiltered list.
     */
    boolean isQuery = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.add_house_fragment);
    }

    @Override
    public void initView() {
        // The title's operate button passes its own view to onClick. That id matches no case
        // there, so the click falls to the default branch, which starts a fresh query.
        TitleView title = (TitleView) findViewById(R.id.choice_house_title);
        title.setTitleText("选择房源");
        title.setOperateText("查询");
        title.setOperateOnClick(this);

        house_name_info = (LinearLayout) findViewById(R.id.house_name_info);
        house_name_info.setOnClickListener(this);
        building_where_info = (LinearLayout) findViewById(R.id.building_where_info);
        building_where_info.setOnClickListener(this);
        unit_info = (LinearLayout) findViewById(R.id.unit_info);
        unit_info.setOnClickListener(this);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        // This activity's onLoadMore decides which request supplies the next page.
        loadMoreListViewContainer.setLoadMoreHandler(this);

        house_type_info = (LinearLayout) findViewById(R.id.house_type_info);
        house_type_info.setOnClickListener(this);

        houseInfoListView = (RefreshListView) findViewById(R.id.house_info_list);
        houseInfoListView.setPullRefreshEnable(false);
        houseInfoListView.setFooterDividersEnabled(false);
        houseInfoListView.setOnItemClickListener(this);
        // The adapter is built over this same list object, and every later page is added into it
        // before updateList is called.
        list = new ArrayList<>();
        houseAdapter = new HouseAdapter(this, list);
        houseInfoListView.setAdapter(houseAdapter);

        reGetCondition = (TextView) findViewById(R.id.reGetCondition);
        reGetCondition.setOnClickListener(this);
        // Hidden at start and after successful loads; only a failed group request shows it.
        reGetCondition.setVisibility(View.GONE);

        condition_text = (TextView) findViewById(R.id.condition_text);

        group = (TextView) findViewById(R.id.group);
        group.setText("请选择");
        building = (TextView) findViewById(R.id.building);
        building.setText("请选择");
        unit = (TextView) findViewById(R.id.unit);
        unit.setText("请选择");
        house_type = (TextView) findViewById(R.id.house_type);
        house_type.setText("请选择");

        groupAdapter = new GroupAdapter(AddHouseActivity.this, new ArrayList<ZuTuansEntity>());
        buidingAdater = new BuidingAdater(AddHouseActivity.this, new ArrayList<VResidenceBuildingsEntity>());
        unitAdapter = new UnitAdapter(AddHouseActivity.this, new ArrayList<VunitsEntity>());
        houseTypeAdapter = new HouseTypeAdapter(AddHouseActivity.this, new ArrayList<VhuxingEntity>());

        // With the summary text empty, the line stays hidden until a group is picked, because the
        // group picker's item click makes it visible.
        if(condition_text.getText().length()<=0){
            condition_text.setVisibility(View.GONE);
        }else{
            condition_text.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initData() {
        // Everything starts here: the group request must finish before the first page of houses is
        // requested.
        getHouseCondition();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

        if (isQuery) {
            //如果是查询就走这里
            isRefresh = false;
            // Integer division gives the next page. For example, 40 rows give 40 / 20 + 1 = 3.
            // Clearing isRefresh makes the query's completion append instead of replacing the
            // list.
            queryHouse((list.size() / PAGE_SIZE) + 1,"queryHouseMore");
        } else {
            //如果没有查询，就走这里
            getAllHouse((list.size() / PAGE_SIZE) + 1);
        }

    }

    public void getAllHouse(int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("pageSize", PAGE_SIZE);
        map.put("pageNumber", page);

        // The task is registered under the tag "AllHouse" and only begins when startDlTask is
        // called with the same tag below.
        DownloadManager.getInstance().addDlTask("AllHouse", "http://api.example/SalesServers1_4//selecthouse/queryAllhouse.do", map, new ResCustomers(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                Log.e("-->","onstart");
                // The dialog opens when the download starts, and both the completion and error
                // callbacks close it.
                LoadDialog.showLoad(AddHouseActivity.this, "正在加载楼盘房源，请稍后…", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                if (response.success) {
                    reGetCondition.setVisibility(View.GONE);
                    Log.e("allhouse", "==house" + result);
                    ResHouseInfo resInfoAllHouse = new Gson().fromJson(result, ResHouseInfo.class);
                    List<DatasEntity> allhouseDates = resInfoAllHouse.getDatas();
                    //设置数据是否已经全部加载完毕
                    loadMoreListViewContainer.loadMoreFinish(allhouseDates.size() == 0, allhouseDates.size() >= PAGE_SIZE);
                    // Rows are appended and never cleared, so page 1 is expected to arrive while
                    // the list is still empty, as it does after startup.
                    list.addAll(allhouseDates);
                    houseAdapter.updateList(list);

                } else {
                    T.show(AddHouseActivity.this, "当前楼盘没有房源");
                }
                LoadDialog.close();
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                T.show(AddHouseActivity.this, "加载楼盘失败");
                reGetCondition.setVisibility(View.GONE);
                LoadDialog.close();
            }
        });

        DownloadManager.getInstance().startDlTask("AllHouse");

    }

    public void getHouseCondition() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        // Unlike getAllHouse, the dialog opens before the task is registered, so it also covers
        // the retry triggered from reGetCondition.
        LoadDialog.showLoad(AddHouseActivity.this, "正在获取查询列表，请稍后…", null);
        DownloadManager.getInstance().addDlTask("choiceHouse", "http://api.example/SalesServers1_4//selecthouse/queryzt.do", map, new ResCustomers(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {

            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                if (response.success) {
                    reGetCondition.setVisibility(View.GONE);
                    QueryResInfo queryResInfo = new Gson().fromJson(result, QueryResInfo.class);

                    List<ZuTuansEntity> zuTuans = queryResInfo.getZuTuans();

                    // Only the group level is filled from this response; buildings, units and
                    // types are taken later from the nested lists of whichever item the user
                    // picks.
                    groupAdapter.updateList(zuTuans);

                    // The unfiltered first page is requested only after this success. A failed
                    // group request therefore leaves the house list empty and offers the retry
                    // control instead.
                    Log.e("zstate2", "zstate->" + zuTuans.toString());
                    //获取queryzt成功，获取所有的房源
                    getAllHouse(1);

                } else {
                    T.show(AddHouseActivity.this, "当前楼盘没有房源");
                }
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                T.show(AddHouseActivity.this, "获取失败,点击重新获取");
                // The retry control calls getHouseCondition again, which on success also loads the
                // first page of houses.
                reGetCondition.setVisibility(View.VISIBLE);
                LoadDialog.close();
            }
        });

        DownloadManager.getInstance().startDlTask("choiceHouse");

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.house_name_info:
                // The reset message goes onto the main looper and is handled after this click
                // returns, which is still before any item in the new popup can be tapped.
                handler.sendEmptyMessage(0);
                popuWindowsGroup(groupAdapter, house_name_info);
                break;
            case R.id.building_where_info:
                handler.sendEmptyMessage(1);
                popuWindowsBuilding(buidingAdater, building_where_info);
                break;
            case R.id.unit_info:
                handler.sendEmptyMessage(2);
                popuWindowsUnit(unitAdapter, unit_info);
                break;
            case R.id.house_type_info:
                // No reset message is sent here because no picker sits below the house type.
                popuWindowsHouseType(houseTypeAdapter, house_type_info);
                break;
            case R.id.reGetCondition:

                getHouseCondition();

                break;
            default:
                // A fresh query starts at page 1. isRefresh makes its completion clear the old
                // rows first, and isQuery switches later load-more calls to the query.
                isRefresh = true;
                isQuery = true;
                queryHouse(1,"queryHouseRefresh");
                break;
        }
    }

    /**
     * The tag passed in becomes the download task's name, so a refresh and a load-more are
     * registered and started as separate tasks.
     */
    public void queryHouse(int page,String tag) {

        Map<String, Object> map = new HashMap<>();
        map.put("pageSize", PAGE_SIZE);
        map.put("pageNumber", page);
        // zstate is always sent, even when it is still 0 because no group was chosen yet.
        map.put("zstate", zstate);
        Log.e("zstate1", "zstate->" + zstate);

        // Lower conditions are added only under a chosen group. For example, with ztId 5 and
        // buidId 0, the request carries ztId but no buidId, danyuan or huxing.
        if (ztId != 0) {
            map.put("ztId", ztId);
            if (buidId != 0) {
                map.put("buidId", buidId);
            }
            if (danyuan != 0) {
                map.put("danyuan", danyuan);
            }
            if (huxing != null && !"".equals(huxing)) {
                map.put("huxing", huxing);
            }
            Log.e("-->", "查询条件:" + ztId + "/" + buidId + "/" + danyuan + "/" + huxing);

            LoadDialog.showLoad(AddHouseActivity.this, "正在查询，请稍后…", null);

            DownloadManager.getInstance().addDlTask(tag, "http://api.example/SalesServers1_4//selecthouse/queryhouse.do", map, new ResCustomers(), new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {

                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    // On a refresh, the old rows are dropped as soon as the response arrives,
                    // whether it succeeded or not, and before any new page is added.
                    if (isRefresh) {
                        list.clear();
                        houseAdapter.updateList(list);
                        isRefresh = false;
                    }
                    LoadDialog.close();
                    if (response.success) {
                        Log.e("-->", "queryHouse-->>" + result);
                        ResHouseInfo resHouseInfo = new Gson().fromJson(result, ResHouseInfo.class);
                        List<DatasEntity> datasEntities = resHouseInfo.getDatas();

                        //设置数据是否已经全部加载完毕
                        loadMoreListViewContainer.loadMoreFinish(datasEntities.size() == 0, datasEntities.size() >= PAGE_SIZE);
                        // Like the unfiltered list, a page with fewer than 20 rows tells the
                        // container that no further page is expected.
                        list.addAll(datasEntities);
                        houseAdapter.updateList(list);
                    } else {
                        T.show(AddHouseActivity.this, response.message);
                    }
                    // Both list indicators are stopped after every completed response, success or
                    // not.
                    houseInfoListView.stopRefresh();
                    houseInfoListView.stopLoadMore();
                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    Log.e("", "查询条件:" + errorCode);
                    T.show(AddHouseActivity.this, "查询失败,请检查网络");
                    LoadDialog.close();
                }
            });

            DownloadManager.getInstance().startDlTask(tag);
        } else {
            // Without a group, nothing is sent and the current list stays as it was.
            T.show(AddHouseActivity.this, "请至少选择组团条件");
        }

    }

    /**
     * The popup's list shows the adapter passed in, but the item listener reads groupAdapter
     * directly. The same pattern holds for the other three pickers.
     */
    private void popuWindowsGroup(final BaseAdapter adapter, LinearLayout layout) {
        initListView(adapter);
        final PopupWindow mPopupWindow = initPopWindow(layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the adapter list directly because this popup list has no header
                // row.
                ztId = groupAdapter.getList().get(position).getId();

                zstate = groupAdapter.getList().get(position).getZstate();
                Log.e("zstate1", "zstate->" + zstate);

                group.setText(groupAdapter.getList().get(position).getTopic());
                groups = group.getText().toString();
                condition_text.setVisibility(View.VISIBLE);
                // Message 3 rebuilds the summary line from groups, buildings, units and houseTypes
                // after this pick has updated groups.
                handler.sendEmptyMessage(3);
                // The chosen group's buildings become the building picker's contents. The unit and
                // type pickers keep their old lists until a building and a unit are picked.
                buidingAdater.updateList(groupAdapter.getList().get(position).getVResidenceBuildings());
                mPopupWindow.dismiss();
            }
        });
    }

    //执行popuWindow初始化
    private PopupWindow initPopWindow(LinearLayout layout) {
        // The popup takes the width of the row it drops from and only the height its rows need.
        final PopupWindow mPopupWindow = new PopupWindow(listView, layout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background, focusability and outside touches let a tap outside the popup or the back
        // key dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAsDropDown(layout);
        return mPopupWindow;
    }

    //初始化ListView
    private void initListView(BaseAdapter adapter) {
        listView = new ListView(AddHouseActivity.this);
        listView.setBackgroundResource(R.drawable.btn_rectangle_white_frame);
        listView.setAdapter(adapter);
    }

    private void popuWindowsBuilding(final BaseAdapter adapter, LinearLayout layout) {
        initListView(adapter);
        final PopupWindow mPopupWindow = initPopWindow(layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buidId = buidingAdater.getList().get(position).getId();
                // The label adds a suffix to the building name; a name "3" shows as "3栋".
                building.setText(buidingAdater.getList().get(position).getName() + "栋");
                buildings = building.getText().toString();
                handler.sendEmptyMessage(3);
                unitAdapter.updateList(buidingAdater.getList().get(position).getVunits());
                mPopupWindow.dismiss();
            }
        });
    }

    private void popuWindowsUnit(final BaseAdapter adapter, LinearLayout layout) {
        initListView(adapter);
        final PopupWindow mPopupWindow = initPopWindow(layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same unit number is stored as the query condition and shown in the label, so
                // unit 2 shows as "2单元".
                danyuan = unitAdapter.getList().get(position).getDanyuan();
                unit.setText(unitAdapter.getList().get(position).getDanyuan() + "单元");
                units = unit.getText().toString();
                handler.sendEmptyMessage(3);
                houseTypeAdapter.updateList(unitAdapter.getList().get(position).getVhuxing());
                mPopupWindow.dismiss();
            }
        });
    }

    private void popuWindowsHouseType(final BaseAdapter adapter, LinearLayout layout) {
        initListView(adapter);
        final PopupWindow mPopupWindow = initPopWindow(layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                huxing = houseTypeAdapter.getList().get(position).getHuxing();
                // The label is built from the room and hall counts; for example, 3 and 2 show as
                // "3室2厅". The separate huxing value is what gets sent in the query.
                house_type.setText(houseTypeAdapter.getList().get(position).getShi() + "室" +
                        houseTypeAdapter.getList().get(position).getTing() + "厅");
                houseTypes = house_type.getText().toString();
                handler.sendEmptyMessage(3);
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item positions are shifted by one relative to the list, so position 1 opens list.get(0).
        DatasEntity datasEntity = list.get(position - 1);

        Intent intent = new Intent(this, HouseInfoActivity.class);

        Bundle value = new Bundle();
        value.putInt("marks", 0);
        // The group label's text as of the last group picked.
        value.putString("group",groups);
        // The entity goes into the bundle as a Serializable, which requires DatasEntity to
        // implement that interface.
        value.putSerializable("datasEntity", datasEntity);
        intent.putExtra("bundle", value);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_to_left_in,R.anim.push_right_to_left_out);

    }

    /**
     * Created during activity construction on the main thread with no looper argument, so every
     * message is handled on the UI thread in the order it was posted.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Opening the group picker clears everything below the group and the summary
                // strings below it. ztId, zstate, groups and the group label keep their values
                // until another group is picked.
                case 0:
                    building.setText("请选择");
                    unit.setText("请选择");
                    house_type.setText("请选择");
                    buildings = units = houseTypes = "";
                    buidId = danyuan = 0;
                    huxing = null;
                    break;
                // Opening the building picker resets the unit and type labels, the building, unit
                // and type summary strings, danyuan and huxing. buidId and the building label keep
                // their values.
                case 1:
                    unit.setText("请选择");
                    house_type.setText("请选择");
                    buildings = units = houseTypes = "";
                    danyuan = 0;
                    huxing = null;
                    break;
                // Opening the unit picker resets only the type label, the unit and type summary
                // strings and huxing. danyuan and the unit label stay.
                case 2:
                    house_type.setText("请选择");
                    units = houseTypes = "";
                    huxing = null;
                    break;
                case 3:
                    // Summary pieces are joined with spaces. After a first group pick "A", the
                    // other pieces are empty, so the line reads "A" followed by three spaces.
                    condition_text.setText(groups+" "+buildings+" "+units+" "+houseTypes);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Tells the query's completion callback whether to clear the list before adding rows. It is
     * set true by the query button and false by load-more and by each completed refresh.
     */
    boolean isRefresh = false;
}
