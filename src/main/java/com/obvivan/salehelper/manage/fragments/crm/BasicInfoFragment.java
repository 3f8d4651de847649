/*
 * Shows and edits one customer's basic CRM record: intention level, follow-up stage, linked house
 * and signed total price. onCreate reads the customer and referee from the fragment arguments, and
 * onViewCreated binds views by user role and renders them through iniDataView. Tapping the stage
 * or intention row goes through showMenuForC1, which fetches the option lists once and then shows
 * a picker. The pick is held in tempProcess or tempIntention, checked, and posted to AddRec.do by
 * one of the commit methods, whose success handlers replace mInfo and re-render. A house chosen in
 * another screen arrives as an EventBus Bundle in onEventMainThread, which may commit it too.
 */
package com.obvivan.salehelper.manage.fragments.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.RespUpDateCus;
import com.obvivan.salehelper.entity.customerbeans.CustomerEditItem;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.customerbeans.RespCusEdit;
import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;
import com.obvivan.salehelper.entity.customerbeans.housebeans.InstanceHouse;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.CallBackListner;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.manage.activitys.AddHouseActivity;
import com.obvivan.salehelper.manage.activitys.FollowRemindActivity;
import com.obvivan.salehelper.manage.activitys.HouseInfoActivity;
import com.obvivan.salehelper.manage.activitys.RecordsActivity;
import com.obvivan.salehelper.utils.MoneyFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基本资料
 */
@SuppressLint("ValidFragment")
public class BasicInfoFragment extends Fragment implements View.OnClickListener {
    private TextView intentionLevel;
    private TextView stageLevel;
    private RelativeLayout stageLayout, intentionLayout, recordLayout, remindLayout, houseLayout, priceLayout;
    /**
     * Option lists for both pickers; null until the first fetch in showMenuForC1, then reused for
     * every later menu.
     */
    private RespCusEdit datas;
    /**
     * Which picker is open; read again later by the download callback and by the dialog click
     * handler.
     */
    private Item mCurrentItem;
    /**
     * Customer record taken from the arguments and replaced by the server's copy after a
     * successful stage, house or house-and-price commit.
     */
    private ResCustomerInfo mInfo;
    /**
     * House picked in another screen or loaded by queryHouseById; null until one of those happens,
     * and a non-null value counts as having a house.
     */
    private DatasEntity datasEntity;
    private TextView display_houseInfo;
    /**
     * Digits-only total price cleaned from priceEdit, sent as dealmony when not empty.
     */
    private String price;//总价
    private EditText priceEdit;
    private ImageView addHoseImg, arrow0, arrow1;
    /**
     * Group name delivered with a picked house; when present it prefixes the house label in place
     * of the house topic.
     */
    private String groups;
    /**
     * Null when the fragment is built with the no-argument constructor; every use checks for null
     * first.
     */
    private CallBackListner backListner;
    // true可以操作 false 不可操作
    boolean isClick = true;
    /**
     * Last stage id that getStageName could name, set in iniDataView; picking this same stage
     * again is refused.
     */
    int beforeStage = 0;
    /**
     * Referee id from the arguments; null, empty or the text "null" all mean a walk-in customer,
     * who gets the full stage list.
     */
    String refereeId;
    /**
     * Pending user picks; once set they take precedence over mInfo's values in every commit and in
     * reFreshView.
     */
    private CustomerEditItem tempIntention;
    private CustomerEditItem tempProcess;
    /**
     * Holds the last instance made by newInstance.
     */
    private static BasicInfoFragment basicInfoFragment;

    /**
     * onCreate reads getArguments() without a null check, so callers must set arguments holding
     * "customerInfo" and "refereeId" before the fragment is created.
     */
    public static BasicInfoFragment newInstance(CallBackListner backListner) {
        basicInfoFragment = new BasicInfoFragment(backListner);
        return basicInfoFragment;
    }

    /**
     * Delegates to the no-argument constructor, then keeps the listener that commit handlers
     * notify with the new stage name.
     */
    public BasicInfoFragment(CallBackListner backListner) {
        this();
        this.backListner = backListner;
    }

    /**
     * Leaves backListner null, so no stage-name callback is made.
     */
    public BasicInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets EventBus deliver posted Bundles to onEventMainThread; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        mInfo = (ResCustomerInfo) getArguments().getSerializable("customerInfo");
        refereeId = getArguments().getString("refereeId");
        System.out.println("refereeId onCreate--:" + refereeId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_basicinfo_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Back in the title bar closes the whole host activity, not just this fragment.
        view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        display_houseInfo = (TextView) view.findViewById(R.id.house_info);
        // Shows the stored house name straight away; a later queryHouseById success or house event
        // overwrites it.
        if (!TextUtils.isEmpty(mInfo.newroomNumber_name)) {
            display_houseInfo.setText(mInfo.newroomNumber_name);
        }

        stageLayout = (RelativeLayout) view.findViewById(R.id.stage_item);
        intentionLayout = (RelativeLayout) view.findViewById(R.id.intention_item);
        houseLayout = (RelativeLayout) view.findViewById(R.id.house_item);
        priceLayout = (RelativeLayout) view.findViewById(R.id.price_layout);
        priceEdit = (EditText) view.findViewById(R.id.price_edit);
        stageLevel = (TextView) view.findViewById(R.id.stage_tv);
        intentionLevel = (TextView) view.findViewById(R.id.intention_tv);
        addHoseImg = (ImageView) view.findViewById(R.id.add_house);
        // Only counselors get listeners on the add-house icon and the stage and intention rows, so
        // other roles cannot open any picker.
        if (User.isCounselor()) {
            addHoseImg.setOnClickListener(this);
            stageLayout.setOnClickListener(this);
            intentionLayout.setOnClickListener(this);
        } else {
            addHoseImg.setVisibility(View.GONE);
        }
        // A roomNumber of 0 means no house is linked; any other value is fetched so datasEntity
        // and the label get filled.
        if (mInfo.roomNumber != 0) {
            queryHouseById(mInfo.roomNumber);
        }
        recordLayout = (RelativeLayout) view.findViewById(R.id.track_record_layout);
        recordLayout.setOnClickListener(this);

        remindLayout = (RelativeLayout) view.findViewById(R.id.follow_reminders_layout);
        remindLayout.setOnClickListener(this);

        arrow0 = (ImageView) view.findViewById(R.id.img_arrow0);
        arrow1 = (ImageView) view.findViewById(R.id.img_arrow1);

        // Counselors see both arrows and the remind row; other roles keep only the records row.
        if (User.isCounselor()) {
            arrow0.setVisibility(View.VISIBLE);
            arrow1.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.VISIBLE);
            remindLayout.setVisibility(View.VISIBLE);
        } else {
            arrow0.setVisibility(View.GONE);
            arrow1.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
            remindLayout.setVisibility(View.GONE);
        }

        // Must run after all the view fields above are bound, because iniDataView writes into
        // them.
        iniDataView();
    }

    /**
     * Maps intention 1, 2 and 3 to low, medium and high labels; any other value gives an empty
     * string, which iniDataView treats as not set.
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

    @Override
    public void onClick(View v) {
        // Shared by the records and reminders branches, both of which pass the customer under
        // "customerInfo".
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.add_house://添加房源
                startActivitys(AddHouseActivity.class);
                break;
            case R.id.stage_item:
                showMenuForC1(Item.PROCESS);
                break;
            case R.id.intention_item:
                showMenuForC1(Item.INTENTION);
                break;
            // house_info only gets this listener after queryHouseById succeeds; it opens the house
            // screen with marks 1 and the optional group, and does nothing while datasEntity is
            // null.
            case R.id.house_info:
                Bundle value = new Bundle();
                value.putInt("marks", 1);
                if (datasEntity != null) {
                    value.putSerializable("datasEntity", datasEntity);
                    if (!TextUtils.isEmpty(groups)) {
                        value.putString("group", groups);
                    }
                    startActivity(HouseInfoActivity.class, value);
                }
                break;
            case R.id.track_record_layout:
                bundle.putSerializable("customerInfo", mInfo);
                startActivity(RecordsActivity.class, bundle);
                break;
            case R.id.follow_reminders_layout:
                bundle.putSerializable("customerInfo", mInfo);
                startActivity(FollowRemindActivity.class, bundle);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread with each posted Bundle carrying a picked house. It
     * rebuilds the label, then commits the house when no stage is pending and the stored stage is
     * 9, or when the pending stage is 20; a pending stage 10 only re-checks the price.
     */
    public void onEventMainThread(Bundle value) {
        if (value != null) {
            datasEntity = (DatasEntity) value.getSerializable("datasEntity");
            groups = value.getString("group");
            if (groups != null) {
                // Label example: group "A区", building 3, unit 2, room 501 gives "A区3栋2单元501室".
                display_houseInfo.setText(groups + datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");
            } else {
                display_houseInfo.setText(datasEntity.getTopic() + datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");
            }
            System.out.println("receive send receive sendreceive sendreceive send");
            // With no pending stage, only a stored stage of 9 leads to a house commit here.
            if (tempProcess == null) {
                if (mInfo.stage == 9) {
                    commitHouse();
                }
            } else {
                if (20 == tempProcess.id){
                    commitHouse();
                }
                if (10 == tempProcess.id) {
                    // Cleans the typed price: "￥1,280,000" drops the first character to
                    // "1,280,000", then the comma-split parts are joined into "1280000". Text
                    // without ￥ is kept as typed.
                    price = priceEdit.getText().toString().trim();
                    if (price.contains("￥")) {
                        price = price.substring(1);
                        StringBuilder sb = new StringBuilder();
                        if (price.contains(",")) {
                            String[] ss = price.split(",");
                            for (int i = 0; i < ss.length; i++) {
                                sb.append(ss[i]);
                            }
                        } else {
                            sb.append(price);
                        }
                        price = sb.toString();
                    }

                    // When the server has no stored price and none was typed, the price row is
                    // revealed with a prompt; no commit happens on this path.
                    if(mInfo.dealmony == 0 && TextUtils.isEmpty(price)){
                        priceLayout.setVisibility(View.VISIBLE);
                        T.show(getContext(),"请输入房屋总价");
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed fragment receives no more house
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs in two passes: when datas is null it only starts the option download, whose success
     * calls this method again. With datas present it builds the list and highlighted id for the
     * chosen picker and shows a dialog whose click handler checks the pick and commits it.
     */
    private void showMenuForC1(Item item) {
        int selectId = -1;
        int defaultLevel = -1;
        mCurrentItem = item;
        // mCurrentItem is stored above so the callback can reopen the same picker after the
        // download.
        if (datas == null) {
            DownloadManager.getInstance().addDlTask("getEditLists", "http://sales.example/SalesServers1_4/recommend/queryLabelsStatus.do", null, new RespCusEdit(), new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {
                    LoadDialog.showLoad(getContext(), "正在获取选项…", null);
                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    LoadDialog.close();
                    // Error code -2 maps to the network-exception string and -3 to the timeout
                    // string; any other code gets a generic failure message. No dialog is opened.
                    switch (errorCode) {
                        case -2:
                            T.show(getContext(), R.string.network_exception);
                            break;
                        case -3:
                            T.show(getContext(), R.string.network_timeout);
                            break;
                        default:
                            T.show(getContext(), "获取失败");
                            break;
                    }
                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    LoadDialog.close();
                    // An unsuccessful response only closes the loading dialog; datas stays null,
                    // so the next tap fetches again.
                    if (response.success) {
                        datas = (RespCusEdit) response.data;
                        showMenuForC1(mCurrentItem);
                        System.out.println("item--item--:" + result);
                    }
                }
            });
            DownloadManager.getInstance().startDlTask("getEditLists");
        } else {
            List<CustomerEditItem> list = null;
            switch (mCurrentItem) {
                case INTENTION:
                    list = datas.intentionList;
                    if (tempIntention != null) {
                        selectId = tempIntention.id;
                    } else {
                        if (mInfo != null) {
                            // Intention ids in the option list are offset from the stored
                            // intention by 32, so intention 2 highlights the option with id 34.
                            selectId = mInfo.intention + 32;
                        }
                    }
                    break;
                case PROCESS:
                    // Normalises the text forms "null" and "" to a real null, so the check below
                    // has only one empty case.
                    if ("null".equals(refereeId) || "".equals(refereeId)) {
                        refereeId = null;
                    }
                    // Referred customers are offered only the first two process options; this
                    // reads index 1, so processList needs at least two entries.
                    if (refereeId != null) {
                        List<CustomerEditItem> mList = datas.processList;
                        CustomerEditItem firstStage = mList.get(0);
                        CustomerEditItem secondStage = mList.get(1);
                        list = new ArrayList<>();
                        list.add(firstStage);
                        list.add(secondStage);
                    } else {
                        System.out.println("自然到访");
                        list = datas.processList;
                    }
                    // A pending pick is highlighted in preference to the stored stage.
                    if (tempProcess != null) {
                        selectId = tempProcess.id;
                        System.out.println("tempProcesstempProcess--:" + selectId);
                    } else {
                        if (mInfo != null) {
                            selectId = mInfo.stage;
                            System.out.println("tempmInfo--:" + selectId);
                        }
                    }
                    break;
            }
            final List<CustomerEditItem> tempList = list;
            // Only the process picker passes the stored stage as the level; the intention picker
            // passes -1, so nothing in it is greyed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setAdapter(new MenuAdapter(getContext(), tempList, selectId, mCurrentItem == Item.PROCESS && mInfo != null ? mInfo.stage : defaultLevel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The pick is stored in its temp field first; lastProcess keeps the previous
                    // pending stage so a refused pick can be undone.
                    final CustomerEditItem item = tempList.get(which);
                    CustomerEditItem lastProcess = tempProcess;
                    switch (mCurrentItem) {
                        case INTENTION:
                            tempIntention = item;
                            break;
                        case PROCESS:
                            tempProcess = item;
                            break;
                    }
                    if (mCurrentItem == Item.PROCESS) {

                        // Finds where the stored stage sits in the shown list; picking an earlier
                        // position is refused. Example: ids [2, 19, 21, 9, 10] with stage 9 give
                        // position 3, so tapping position 1 restores the previous pick and stops.
                        // A stage not in the list leaves -1, so nothing is refused.
                        int levelPosition = -1;
                        if (mInfo != null) {
                            for (int i = 0; i < tempList.size(); i++) {
                                if (tempList.get(i).id == mInfo.stage) {
                                    levelPosition = i;
                                    break;
                                }
                            }
                        }
                        if (levelPosition > which) {
                            tempProcess = lastProcess;
                            T.show(getContext(), "无法修改当前状态");
                            return;
                        }
                        // Stages 10 and 20 need a house, either a stored roomNumber or a picked
                        // datasEntity. Without one the house row is shown and the method stops
                        // with tempProcess still set, so a house later delivered to
                        // onEventMainThread for stage 20 commits it.
                        if (10 == tempProcess.id || 20 == tempProcess.id) {
                            if(mInfo.roomNumber == 0 && datasEntity == null){
                                houseLayout.setVisibility(View.VISIBLE);
                                T.show(getContext(), "请先添加房源");
                                return;
                            }
                        } else {
                            houseLayout.setVisibility(View.GONE);
                        }
                        // Refuses a pick equal to the last named stage; tempProcess still keeps
                        // that item.
                        if (tempProcess.id == beforeStage) {
                            T.show(getContext(),"请不要重复提交……");
                            return;
                        }
                        // Stage 10 needs a total price: the typed text is cleaned as in
                        // onEventMainThread, and a missing stored price plus empty text stops here
                        // with the price row shown.
                        if (10 == tempProcess.id) {
                            price = priceEdit.getText().toString().trim();
                            if (price.contains("￥")) {
                                price = price.substring(1);
                                StringBuilder sb = new StringBuilder();
                                if (price.contains(",")) {
                                    String[] ss = price.split(",");
                                    for (int i = 0; i < ss.length; i++) {
                                        sb.append(ss[i]);
                                    }
                                } else {
                                    sb.append(price);
                                }
                                price = sb.toString();
                            }
                            if (mInfo.dealmony == 0 && TextUtils.isEmpty(price)) {
                                priceLayout.setVisibility(View.VISIBLE);
                                T.show(getContext(), "请输入房屋总价");
                                return;
                            }
                            // With no stored room the house comes from datasEntity, so house and
                            // price go together through commitHouseAndPrice; otherwise commitStage
                            // sends the stage with the price.
                            if(mInfo.roomNumber == 0){
                                commitHouseAndPrice();
                                reFreshView();
                                return;
                            }
                            commitStage();
                            reFreshView();
                            return;
                        } else {
                            priceLayout.setVisibility(View.GONE);
                            commitStage();
                        }
                    }
                    // Intention picks are committed without any of the stage checks.
                    if (mCurrentItem == Item.INTENTION) {
                        commitIntention();
                    }
                    // Updates the rows from the pending picks right away, before any server reply
                    // arrives.
                    reFreshView();
                }
            });
            builder.show();
        }
    }

    /**
     * 跟进阶段
     */
    private void commitStage() {
        // The stage starts as mInfo.stage and is overwritten by a pending pick. Intention 3 is
        // added only when the customer has none stored and none is pending, and dealmony only when
        // price is not empty.
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        if (mInfo != null) {
            map.put("id", mInfo.id);
            map.put("stage", mInfo.stage);
            if (tempIntention == null && mInfo.intention == 0) {
                map.put("intention", 3);
            }
        }
        if (tempProcess != null) {
            map.put("stage", tempProcess.id);
        }
        if (!TextUtils.isEmpty(price)) {
            map.put("dealmony", price);
        }
        // On success the stage name goes to backListner, the raw result is parsed again with Gson,
        // and any returned customer replaces mInfo before iniDataView re-renders from it.
        DownloadManager.getInstance().addDlTask("commitStage", "http://sales.example/SalesServers1_4/recommend/AddRec.do", map, null, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(getContext(), "正在提交", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                Log.e("cr", "" + result);
                if (tempProcess != null && backListner != null) {
                    backListner.callBack(tempProcess.name);
                }
                // The server's message is passed on whatever the outcome, since response.success
                // is not checked here.
                T.show(getContext(), response.message);
                RespUpDateCus upDateCus = new Gson().fromJson(result, RespUpDateCus.class);
                if (upDateCus.getDatas() != null) {
                    mInfo = upDateCus.getDatas();
                }
                iniDataView();
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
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
        });
        DownloadManager.getInstance().startDlTask("commitStage");
    }

    /**
     * 意向提交
     */
    private void commitIntention() {
        // Sends the pending intention's remark, falling back to the stored intention number, along
        // with the current or pending stage.
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        if (mInfo != null) {
            map.put("id", mInfo.id);
            map.put("stage", mInfo.stage);
        }
        if (tempProcess != null) {
            map.put("stage", tempProcess.id);
        }
        if (mInfo != null) {
            map.put("id", mInfo.id);
            map.put("intention", mInfo.intention);
        }
        if (tempIntention != null) {
            map.put("intention", tempIntention.remark);
        }
        DownloadManager.getInstance().addDlTask("commitIntention", "http://sales.example/SalesServers1_4/recommend/AddRec.do", map, null, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(getContext(), "正在提交", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                // Unlike the other commits this keeps mInfo as it is; the screen shows the pick
                // only through reFreshView.
                LoadDialog.close();
                Log.e("cr", "" + result);
                T.show(getContext(), response.message);
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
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
        });
        DownloadManager.getInstance().startDlTask("commitIntention");
    }

    /**
     * 提交房源
     */
    private void commitHouse() {
        // roomNumber starts from mInfo and is overwritten by the picked house's id when one is
        // present; stage and intention follow the same pending-over-stored rule as
        // commitIntention.
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        if (mInfo != null) {
            map.put("id", mInfo.id);
            map.put("stage", mInfo.stage);
        }
        if (tempProcess != null) {
            map.put("stage", tempProcess.id);
        }
        if (mInfo != null) {
            map.put("id", mInfo.id);
            map.put("intention", mInfo.intention);
        }
        if (tempIntention != null) {
            map.put("intention", tempIntention.remark);
        }
        if (mInfo != null) {
            map.put("roomNumber", mInfo.roomNumber);
        }
        if (datasEntity != null) {
            map.put("roomNumber", datasEntity.getId());
        }
        DownloadManager.getInstance().addDlTask("commitHouse", "http://sales.example/SalesServers1_4/recommend/AddRec.do", map, null, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(getContext(), "正在提交", null);
            }

            // The stage-name callback fires before the message and the re-render, matching
            // commitStage.
            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                if (tempProcess != null && backListner != null) {
                    backListner.callBack(tempProcess.name);
                }
                Log.e("cr", "" + result);
                T.show(getContext(), response.message);
                RespUpDateCus upDateCus = new Gson().fromJson(result, RespUpDateCus.class);
                if (upDateCus.getDatas() != null) {
                    mInfo = upDateCus.getDatas();
                }
                iniDataView();
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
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
        });
        DownloadManager.getInstance().startDlTask("commitHouse");
    }


    /**
     * 签约时提交房源和总价
     */
    private void commitHouseAndPrice() {
        // Called from the stage-10 path only when mInfo.roomNumber is 0; the room comes only from
        // datasEntity, and price is sent as dealmony when present.
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        if (mInfo != null) {
            map.put("id", mInfo.id);
            map.put("stage", mInfo.stage);
        }
        if (tempProcess != null) {
            map.put("stage", tempProcess.id);
        }
        if (mInfo != null) {
            map.put("intention", mInfo.intention);
        }
        if (tempIntention != null) {
            map.put("intention", tempIntention.remark);
        }
        if (datasEntity != null) {
            map.put("roomNumber", datasEntity.getId());
        }
        if (!TextUtils.isEmpty(price)) {
            map.put("dealmony", price);
        }
        // Uses its own task tag, so it can be queued alongside the other commit tasks.
        DownloadManager.getInstance().addDlTask("commitHouseAndPrice", "http://sales.example/SalesServers1_4/recommend/AddRec.do", map, null, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(getContext(), "正在提交", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                Log.e("cr", "" + result);
                if (tempProcess != null && backListner != null) {
                    backListner.callBack(tempProcess.name);
                }
                T.show(getContext(), response.message);
                RespUpDateCus upDateCus = new Gson().fromJson(result, RespUpDateCus.class);
                if (upDateCus.getDatas() != null) {
                    mInfo = upDateCus.getDatas();
                }
                iniDataView();
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                switch (errorCode) {
                    case -2:
                        T.show(getContext(), R.string.network_exception);
                        break;
                    case -3:
                        T.show(getContext(), R.string.network_timeout);
                        break;
                    default:
                        T.show(getContext(), "提交失败");
                        break;
                }
            }
        });
        DownloadManager.getInstance().startDlTask("commitHouseAndPrice");
    }

    /**
     * 初始化显示意向和阶段跟进
     */
    private void iniDataView() {
        // Nothing is rendered when mInfo is null; all rows keep their current state.
        if (mInfo != null) {
            // Shows only the first character of the intention label, so intention 3 displays "高".
            if (!TextUtils.isEmpty(getPurpose(mInfo.intention))) {
                intentionLevel.setText(getPurpose(mInfo.intention).substring(0, 1));
            } else {
                // An unset intention invites counselors to choose and tells other roles there is
                // none.
                if (User.isCounselor()) {
                    intentionLevel.setText("请选择");
                } else {
                    intentionLevel.setText("暂无");
                }
            }
            // beforeStage is updated only for stages that have a name; both branches show the
            // name, which is empty for unknown ids.
            if (!TextUtils.isEmpty(getStageName(mInfo.stage))) {
                System.out.println("mInfo.stage--" + mInfo.stage);
                System.out.println("mInfo.name--" + mInfo.stageName);
                beforeStage = mInfo.stage;
                stageLevel.setText(getStageName(mInfo.stage));
            } else {
                stageLevel.setText(getStageName(mInfo.stage));
            }
            // 有意向、已到访、已认筹才显示意向
            if (6 == mInfo.stage || 7 == mInfo.stage || 8 == mInfo.stage || 21 == mInfo.stage || 19 == mInfo.stage || 9 == mInfo.stage) {
                intentionLayout.setVisibility(View.VISIBLE);
            } else {
                intentionLayout.setVisibility(View.GONE);
            }
            // 认筹、签约、认购才显示房屋信息
            if (9 == mInfo.stage || 10 == mInfo.stage || 20 == mInfo.stage) {
                houseLayout.setVisibility(View.VISIBLE);
            } else {
                houseLayout.setVisibility(View.GONE);
            }
            // 签约才显示总价
            if (10 == mInfo.stage) {
                addHoseImg.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                if (mInfo.dealmony != 0) {
                    priceEdit.setText("￥" + MoneyFormatUtils.moneyFormat(mInfo.dealmony));
                    priceEdit.setEnabled(false);
                    priceEdit.setFocusable(false);
                }
            } else {
                addHoseImg.setVisibility(User.isCounselor() ? View.VISIBLE : View.GONE);
                priceLayout.setVisibility(View.GONE);
            }
            // Walk-in customers skip the lock below.
            if ("null".equals(refereeId) || refereeId == null || "".equals(refereeId)) {//自然到访
                System.out.println("11111111");
            } else {
                // 只有 2、21、22 三种状态可以修改阶段，其他状态不可操作
                System.out.println("22222222222");
                // isClick is only ever set to false, so once a referred customer is seen outside
                // stages 2, 21 and 22 the stage row stays disabled for this fragment.
                if (mInfo.stage != 21 && mInfo.stage != 22 && mInfo.stage != 2) {
                    isClick = false;
                }
                if (!isClick) {
                    stageLayout.setEnabled(false);
                    addHoseImg.setVisibility(View.GONE);
                    // 已认筹时隐藏房屋信息
                    if (mInfo.stage == 9) {
                        houseLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 根据所选意向和阶段刷新显示
     */
    private void reFreshView() {
        // Renders pending picks without waiting for the server; the intention shows only the first
        // character of the option name.
        if (tempIntention != null) {
            intentionLevel.setVisibility(View.VISIBLE);
            intentionLevel.setText(tempIntention.name.substring(0,1));
        }
        if (tempProcess != null) {
            stageLevel.setText(tempProcess.name);

            // 有意向、已到访、已认筹 刷新意向
            if (6 == tempProcess.id || 7 == tempProcess.id || 8 == tempProcess.id || 21 == tempProcess.id || 19 == tempProcess.id || 9 == tempProcess.id ) {
                intentionLayout.setVisibility(View.VISIBLE);
            } else {
                intentionLayout.setVisibility(View.GONE);
            }
            // 签约、认购 有房屋信息
            if (10 == tempProcess.id || 20 == tempProcess.id) {
                houseLayout.setVisibility(View.VISIBLE);
            } else {
                houseLayout.setVisibility(View.GONE);
            }
            // 签约后显示总价layout
            if (10 == mInfo.stage) {
                priceLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(price)) {
                    priceEdit.setText("￥" + MoneyFormatUtils.moneyFormat(Long.parseLong(price)));
                    priceEdit.setEnabled(false);
                    priceEdit.setFocusable(false);
                }
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 查询房源
     */
    public void queryHouseById(int roomNumber) {
        // Looks up one house by id and fills datasEntity and the label; starting and failing
        // produce no output.
        Map<String, Object> map = new HashMap<>();
        map.put("id", roomNumber);
        DownloadManager.getInstance().addDlTask("queryHouseById", "http://sales.example/SalesServers1_4//selecthouse/queryonehouse.do", map, new ResCustomers(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {

            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                // The raw result is parsed separately into InstanceHouse; an unsuccessful response
                // or a missing data part leaves everything unchanged.
                InstanceHouse instanceHouse = new Gson().fromJson(result, InstanceHouse.class);
                if (!response.success || instanceHouse == null || instanceHouse.getData() == null) {
                    return;
                }
                datasEntity = instanceHouse.getData();
                display_houseInfo.setText(datasEntity.getTopic() + datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");
                // Registers the label as clickable only once a house is known, which the
                // house_info case in onClick relies on.
                display_houseInfo.setOnClickListener(BasicInfoFragment.this);
            }

            @Override
            public void onDlError(String tag, int errorCode) {

            }
        });
        DownloadManager.getInstance().startDlTask("queryHouseById");
    }

    /**
     * Several ids share a label (2, 3 and 4; 6, 7, 8 and 21); any id not listed gives "", which
     * keeps beforeStage unchanged.
     */
    private String getStageName(int stage) {
        String name = "";
        switch (stage) {
            case 11:
                name = "无效客户";
                break;
            case 2:
            case 3:
            case 4:
                name = "已分配";
                break;
            case 6:
            case 7:
            case 8:
                name = "有意向";
                break;
            case 21:
                name = "有意向";
                break;
            case 22:
                name = "无意向";
                break;
            case 9:
                name = "已认筹";
                break;
            case 10:
                name = "已签约";
                break;
            case 19:
                name = "已到访";
                break;
            case 20:
                name = "已认购";
                break;
        }
        return name;
    }

    /**
     * Selects which option list and temp field a picker works on.
     */
    private enum Item {
        INTENTION, PROCESS
    }

    /**
     * Colours picker rows: the highlighted id in red, others grey, and rows before the customer's
     * current stage in a lighter grey.
     */
    public static class MenuAdapter extends IBaseAdapter<CustomerEditItem> {
        private int selectId = -1;
        private int levelId = 0;
        private int levelPosition = -1;

        public MenuAdapter(Context context, List<CustomerEditItem> list, int select, int level) {
            super(context, list);
            selectId = select;
            levelId = level;

            // Finds the position of the level id in the list; it stays -1 when the id is absent.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == levelId) {
                    levelPosition = i;
                    break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.pop_menu_text, null);
            }
            TextView tv = (TextView) convertView;
            CustomerEditItem item = getItem(position);
            tv.setText(item.toString());
            // Reuses the inflated row, which is a single TextView, and colours only the option
            // matching selectId in red.
            tv.setTextColor(mContext.getResources().getColor(item.id == selectId ? R.color.main_red : R.color.gray_80));

            // Earlier rows are greyed even if selected. Example: level 9 at position 3 greys
            // positions 0 to 2; a level of -1 greys nothing.
            if (levelId > 0 && position < levelPosition) {
                tv.setTextColor(mContext.getResources().getColor(R.color.gray_20));
            }

            return convertView;
        }
    }

    /**
     * Opens a screen with no extras and a right-to-left slide.
     */
    public void startActivitys(Class Class) {
        Intent intent = new Intent(getContext(), Class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
    }

    /**
     * Wraps the extras in the Intent under the key "bundle", so the target reads them from there,
     * then applies the same slide.
     */
    public void startActivity(Class Class, Bundle bundle) {
        Intent intent = new Intent(getContext(), Class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
    }
}
