/*
 * Screen that adds, shows and edits one sales customer record. initData picks a layout from the
 * launching Intent's "customerInfo" bundle, and changeMode applies it: add, show, edit,
 * re-allocate or apply-edit. The intention and stage pickers load their option lists from the
 * server once, keep the user's choice in temp fields, and reFreshView mirrors those choices on
 * screen. saveCustomer gathers the text fields, the temp choices, the linked house and any deal
 * amount into one request; on success it replaces mInfo with the response and returns to show
 * mode. House choices arrive as sticky EventBus Bundles, while record summaries, house details,
 * calls, allocation and reactivation each run as DownloadManager tasks reported through
 * IDownloadListener callbacks.
 */
package com.obvivan.salehelper.manage.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.SaveErrorDialog;
import com.obvivan.salehelper.dialog.ToastDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.entity.customerbeans.CustomerEditItem;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.customerbeans.ResCustomerEdit;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.customerbeans.RespCusEdit;
import com.obvivan.salehelper.entity.customerbeans.SaveErrorResp;
import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;
import com.obvivan.salehelper.entity.customerbeans.housebeans.InstanceHouse;
import com.obvivan.salehelper.fragment.customer.recordbean.RelativeDateFormat;
import com.obvivan.salehelper.fragment.customer.recordbean.ResqRecordInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.utils.Tst;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IDownloadListener itself to receive the results of the allot and active requests;
 * every other request in this class passes its own anonymous listener instead.
 */
public class CustomerInfoActivity extends BaseActivity implements OnClickListener, IDownloadListener {

    /**
     * Request code for SelectStaffActivity. onActivityResult treats every other RESULT_OK as a
     * contact pick, so this value must stay different from the contact picker's request code 0.
     */
    private static final int ALLOT_CODE = 200;
    /**
     * Page size sent by queryRecord; only the first returned record is ever read.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Screen layouts applied by changeMode. mMode holds the current one, and SHOW disables the
     * pickers, the house entry and the relation entry.
     */
    private enum Mode {
        ADD, EDIT, SHOW, ALLOCATE, EDITAPPLY
    }
    /**
     * Picker kinds stored in mCurrentItem; showMenuForC1 has list branches only for INTENTION and
     * PROCESS.
     */
    private enum Item {
        TYPE, LEVEL, AREA, ACTION, CAUSE, INTENTION, PROCESS
    }
    /**
     * Extras bundle read from the launching Intent under "customerInfo"; when it is null the
     * screen starts in add mode.
     */
    Bundle mBundle;
    private TitleView mTitleView;
    /**
     * Row holding the intention badge. Tapping it opens the intention picker, and the stage rules
     * in showIntention and reFreshView decide whether it is visible.
     */
    private LinearLayout intentionLayout;
    /**
     * Stage row that opens the stage picker; the apply-edit setup makes it not clickable, because
     * the stage comes from the message record there.
     */
    private LinearLayout currentProcess;
    private EditText nameView;
    private EditText phoneView;
    private TextView intention_level;
    private TextView sexManView;
    private TextView sexWomanView;
    private EditText remarksEditor;
    private TextView levelView;
    private TextView actionView;
    private TextView relevanceView;
    private LinearLayout sexLayout;
    private ImageView typeIconView;
    private ImageView levelIconView;
    private ImageView actionIconView;
    private ImageView relevanceIconView;
    private View idView;
    private View viewEdtTop;
    private LinearLayout visitLayout;
    private LinearLayout followLayout;
    private ImageView visitRecordView;
    private ImageView followRecordView;
    private ImageView callView;
    private TextView addBookView;
    /**
     * Customer being shown or edited. It is null in add mode until a save succeeds and the
     * response data replaces it; the show and edit setups read it directly, so it must be set
     * before they run.
     */
    private ResCustomerInfo mInfo;
    private ResCustomerEdit mResCustomerEdit;
    private Mode mMode;
    /**
     * Pending picker choices. tempIntention and tempProcess override mInfo's intention and stage
     * when saving, and the add and show setups reset the other fields to null.
     */
    private CustomerEditItem tempType;
    private CustomerEditItem tempArea;
    private CustomerEditItem tempCause;
    private CustomerEditItem tempLevel;
    private CustomerEditItem tempAction;
    private CustomerEditItem tempIntention;
    /**
     * Fallback intention item built in initView with remark "3", which saveCustomer sends as the
     * intention value; getPurpose(3) returns the same label.
     */
    private CustomerEditItem defautIntention;
    private CustomerEditItem tempProcess;
    /**
     * Picker kind currently being chosen. It is kept in a field so that the retry after the option
     * download reopens the same picker.
     */
    private Item mCurrentItem;
    /**
     * Cached option lists. They stay null until the first successful getEditLists download; after
     * that the pickers open without a request.
     */
    private RespCusEdit datas;
    /**
     * Set to 0 or 1 by the sex buttons. -1 means nothing was picked and is sent as "0"; the add,
     * show and apply-show setups reset it to 0.
     */
    private int tempSex = -1;
    /**
     * When true, the title back button returns to SHOW mode instead of leaving. It is set after
     * switching to edit or opening a child screen, and cleared when that revert happens.
     */
    private boolean isCancle = false;
    /**
     * True in the add and edit setups; only then does a pending house requirement (isNotAllowSave)
     * block saveCustomer.
     */
    private boolean isSave = false;
    /**
     * House linked to the customer, filled by queryHouseById or by an EventBus Bundle. Its id is
     * sent as roomNumber on save, and it is passed to HouseInfoActivity.
     */
    private DatasEntity datasEntity;
    private ImageView addHouseView;
    /**
     * Shows the linked house address. It only gets a click handler once house data is known.
     */
    private LinearLayout house_display_container;
    private TextView home_where_info;
    private LinearLayout addHouseLayout;
    private ImageView houseInfoview;
    private TextView tvVisit;
    private TextView tvFollow;
    /**
     * Group text from the EventBus house Bundle. When it is non-null it replaces the house topic
     * as the address prefix, and it is forwarded to HouseInfoActivity.
     */
    private String groups;
    /**
     * Deal amount, sent on save only when it is non-zero. It is filled from priceEdit in
     * saveCustomer or from showDialog.
     */
    private int dealmony;
    /**
     * Message record used in the apply flow. Its title, after the first two characters, names the
     * stage, and its applicant stage overrides every other stage value on save.
     */
    private com.obvivan.salehelper.entity.customerbeans.messagebeans.DatasEntity entity;
    /**
     * Read from the "apply" extra in the apply flow; it stays 0 otherwise. A value of -1 makes
     * back set result 2, and makes a successful save set result 3 and close the screen.
     */
    private int apply;
    /**
     * True while a deal amount must be typed before saving; saveCustomer clears it after a
     * successful parse.
     */
    private boolean input=false;
    /**
     * True when the chosen stage needs a house and none is linked. A house arriving by EventBus
     * clears it.
     */
    private boolean isNotAllowSave=false;
    /**
     * Shared title-bar save action, installed by the add, edit and apply-edit setups.
     */
    View.OnClickListener saveListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            saveCustomer();
        }
    };
    private LinearLayout priceLayout;
    private EditText priceEdit;
    /**
     * The "add" string from the house Bundle. The stage checks accept a picked house only when
     * this equals "add".
     */
    private String poStr;
    /**
     * False only in apply-edit mode. There the stage comes from entity, so saveCustomer skips the
     * rule that a stage must be picked.
     */
    private boolean isNotApply=true;

    /**
     * Supplies the layout whose view ids initView looks up.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.customerinfor_layout);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initView() {
        // Builds the default intention item before any mode setup reads it, since initData's
        // setups copy its name and use it as tempIntention.
        defautIntention = new CustomerEditItem();
        defautIntention.name = "高意向";
        defautIntention.remark = "3";
        // Sticky registration delivers the latest posted event of each subscribed type at once, so
        // a house Bundle or "edit" string posted before this screen existed still reaches it;
        // onDestroy unregisters.
        EventBus.getDefault().registerSticky(this);
        mTitleView = (TitleView) findViewById(R.id.customer_info_title);
        intentionLayout = (LinearLayout) findViewById(R.id.customer_info_type_layout);
        intentionLayout.setOnClickListener(this);
        currentProcess = (LinearLayout) findViewById(R.id.customer_info_level_layout);
        currentProcess.setOnClickListener(this);
        findViewById(R.id.customer_info_relevance_layout).setOnClickListener(this);
        idView = findViewById(R.id.id_view);
        viewEdtTop = findViewById(R.id.view_edt_top);
        visitLayout = (LinearLayout) findViewById(R.id.visit_record_layout);
        visitLayout.setOnClickListener(this);
        followLayout = (LinearLayout) findViewById(R.id.follow_record_layout);
        followLayout.setOnClickListener(this);
        callView = (ImageView) findViewById(R.id.customer_info_call);
        callView.setOnClickListener(this);
        addBookView = (TextView) findViewById(R.id.customer_info_address_book);
        addBookView.setOnClickListener(this);
        sexLayout = (LinearLayout) findViewById(R.id.customer_info_sex_layout);
        sexManView = (TextView) findViewById(R.id.customer_info_sex_man);
        sexManView.setOnClickListener(this);
        sexWomanView = (TextView) findViewById(R.id.customer_info_sex_woman);
        sexWomanView.setOnClickListener(this);
        remarksEditor = (EditText) findViewById(R.id.remarks_editor);
        nameView = (EditText) findViewById(R.id.customer_info_name);
        phoneView = (EditText) findViewById(R.id.customer_info_phone);
        intention_level = (TextView) findViewById(R.id.intention_level);
        // The intention badge starts without a frame; the mode setups and reFreshView add the
        // frame once a label is shown.
        intention_level.setBackground(null);
        levelView = (TextView) findViewById(R.id.customer_info_process);
        actionView = (TextView) findViewById(R.id.customer_info_action);
        relevanceView = (TextView) findViewById(R.id.customer_info_relevance);
        typeIconView = (ImageView) findViewById(R.id.customer_info_type_icon);
        levelIconView = (ImageView) findViewById(R.id.customer_info_level_icon);
        actionIconView = (ImageView) findViewById(R.id.customer_info_action_icon);
        relevanceIconView = (ImageView) findViewById(R.id.customer_info_relevance_icon);
        visitRecordView = (ImageView) findViewById(R.id.visit_record);
        followRecordView = (ImageView) findViewById(R.id.follow_record);
        addHouseView = (ImageView) findViewById(R.id.add_house);
        findViewById(R.id.add_house_layout).setOnClickListener(this);
        addHouseView.setOnClickListener(this);
        house_display_container = (LinearLayout) findViewById(R.id.house_display_container);
        home_where_info = (TextView) findViewById(R.id.home_where_info);
        addHouseLayout = (LinearLayout) findViewById(R.id.add_house_layout);
        houseInfoview = (ImageView) findViewById(R.id.house_info_view);
        tvVisit = (TextView)findViewById(R.id.tv_visit);
        // Record summaries start empty; queryRecord fills them only when a record with a non-empty
        // time exists.
        tvVisit.setText("");
        tvFollow = (TextView)findViewById(R.id.tv_follow);
        tvFollow.setText("");
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        // The price row stays hidden until a stage that needs a deal amount is picked, or until a
        // stored amount is shown.
        priceLayout.setVisibility(View.GONE);
        priceEdit = (EditText) findViewById(R.id.price_edit);
        findViewById(R.id.customer_chance_action_layout).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Chooses the mode from the extras. "info" shows an existing customer, or edits it when
        // "isEdit" is true. "entity" opens the apply flow. Anything else, including a missing
        // bundle, starts add mode.
        mBundle = getIntent().getBundleExtra("customerInfo");
        if (mBundle != null) {
            if (mBundle.containsKey("info")) {
                mInfo = (ResCustomerInfo) mBundle.getSerializable("info");
                if (mBundle.containsKey("isEdit") && mBundle.getBoolean("isEdit")) {
                    // SHOW runs first to fill name, phone, stage and intention from mInfo; EDIT
                    // then turns on the editing controls over that content. EDIT alone would leave
                    // those fields empty.
                    changeMode(Mode.SHOW);
                    changeMode(Mode.EDIT);
                } else {
                    // Both branches set SHOW; the role-specific title actions are chosen inside
                    // initShowMode.
                    if (User.isDirector()) {
                        changeMode(Mode.SHOW);
                    } else {
                        changeMode(Mode.SHOW);
                    }
                }
                // roomNumber 0 means no linked house. Otherwise the house is fetched
                // asynchronously, and its address fills the container when the fetch returns.
                if (mInfo.roomNumber != 0) {
                    house_display_container.setVisibility(View.VISIBLE);
                    queryHouseById(mInfo.roomNumber);
                } else {
                    house_display_container.setVisibility(View.GONE);
                }
            } else if (mBundle.containsKey("entity")) {
                entity = (com.obvivan.salehelper.entity.customerbeans.messagebeans.DatasEntity) mBundle.getSerializable("entity");
                // The apply flow reads the customer out of the message record, so mInfo is set
                // before any mode setup reads it.
                mInfo = entity.getVrecommendRecord();
                if (mInfo.roomNumber != 0) {
                    house_display_container.setVisibility(View.VISIBLE);
                    queryHouseById(mInfo.roomNumber);
                } else {
                    house_display_container.setVisibility(View.GONE);
                }
                // Without a true "isEdit", the apply flow calls no changeMode, so mMode stays null
                // and no setup runs.
                if (mBundle.containsKey("isEdit") && mBundle.getBoolean("isEdit")) {
                    changeMode(Mode.EDITAPPLY);
                    if (mBundle.containsKey("apply")) {
                        apply=mBundle.getInt("apply");
                    }
                }
            } else {
                changeMode(Mode.ADD);
            }
        } else {
            changeMode(Mode.ADD);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the sticky registration in initView, so the destroyed screen receives no
        // further events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers a posted String here on the main thread. Only "edit" acts: it applies the
     * edit layout through initEditMode directly, so mMode keeps its previous value.
     */
    public void onEventMainThread(String s) {
        if (s.equals("edit")) {
            initEditMode();
            Log.e("--->", "onEventMainThread>>>" + s);
        }
    }

    /**
     * Receives a house chosen on another screen as a Bundle holding "datasEntity", "add" and
     * "group". Linking the house clears the house requirement and lets the container open
     * HouseInfoActivity.
     */
    public void onEventMainThread(Bundle b) {
        Log.e(">>>", "Bundle==" + b.getSerializable("datasEntity").toString());
        if (b != null) {
            house_display_container.setVisibility(View.VISIBLE);
            datasEntity = (DatasEntity) b.getSerializable("datasEntity");
            isNotAllowSave=false;
            poStr=b.getString("add");
            groups=b.getString("group");
            if(groups!=null){
                Log.e("groups0","groups="+groups);
                // Address example: group "G", building 3, unit 2, room 501 gives "G3栋2单元501室".
                // Without a group, the house topic is used as the prefix.
                home_where_info.setText(groups + datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");
            }else{
                Log.e("groups1","groups="+datasEntity.getTopic());
                home_where_info.setText(datasEntity.getTopic() + datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");
            }
                house_display_container.setOnClickListener(this);
        }
    }

    /**
     * Loads one house by id. On success it stores the house as datasEntity, shows its address and
     * makes the container clickable; a failed response or empty data returns early and leaves the
     * container text as it was.
     */
    public void queryHouseById(int id) {
        final Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // addDlTask and startDlTask are tied together by the tag string, so both calls must use
        // the same value.
        DownloadManager.getInstance().addDlTask("queryHouseById", "http://app.server.example/SalesServers1_4//selecthouse/queryonehouse.do", params, new ResCustomers(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                Log.e(">>", "queryHouseById" + tag);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                if (!response.success) {
                    return;
                }
                // The body is parsed as InstanceHouse from the raw result string, not taken from
                // response.data.
                InstanceHouse instanceHouse = new Gson().fromJson(result, InstanceHouse.class);
                if (instanceHouse == null || instanceHouse.getData() == null) {
                    return;
                }
                datasEntity = instanceHouse.getData();
                home_where_info.setText(datasEntity.getTopic() + datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");
                // The click handler is attached only after data arrives, so tapping the container
                // before then does nothing.
                house_display_container.setOnClickListener(CustomerInfoActivity.this);
                Log.e(">>", "queryHouseById" + datasEntity.getTopic());
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                Log.e(">>", "queryHouseById" + tag);
            }
        });
        DownloadManager.getInstance().startDlTask("queryHouseById");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the latest visit (type 2) and follow (type 3) summaries each time the screen
        // comes back, so records added in RecordActivity show up. Add mode has no mInfo and skips
        // this.
        if (mInfo != null) {
            queryRecord(2);
            queryRecord(3);
        }
    }

    /**
     * Requests page 1 of one record type for this customer and writes a summary of the first
     * returned record: type 2 fills tvVisit, type 3 fills tvFollow, and other types change
     * nothing.
     */
    public void queryRecord(final int record) {
        if (mInfo != null) {
            final Map<String, Object> params = new HashMap<>();
            params.put("token", User.getToken());
            params.put("recommendId", mInfo.id);
            params.put("type", record);
            params.put("page", 1);
            params.put("size", PAGE_SIZE);
            // The tag includes the type, so the visit and follow requests started together in
            // onResume are separate tasks.
            DownloadManager.getInstance().addDlTask("queryRecord" + record, "http://app.server.example/SalesServers1_4/properToken/queryFollowRecord.do", params, new ResCustomers(), new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {
                    Log.e(">>>>onDlStart", ">>>>" + tag);
                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    Log.e(">>>>onDlError", ">>>>" + tag + errorCode);
                    if (CustomerInfoActivity.this != null) {
                        // Codes -2 and -3 show the network exception and timeout messages; other
                        // codes are silent here.
                        switch (errorCode) {
                            case -2:
                                T.show(CustomerInfoActivity.this, R.string.network_exception);
                                break;
                            case -3:
                                T.show(CustomerInfoActivity.this, R.string.network_timeout);
                                break;
                        }
                    }
                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    if (response.success) {
                        ResqRecordInfo info = new Gson().fromJson(result, ResqRecordInfo.class);
                        Log.e("onDlCompleted", "onDlCompleted" + info.toString());
                        // An empty list, or a first record with an empty time, leaves the text
                        // unchanged.
                        if (info == null || info.getDatas() == null || info.getDatas().size() == 0 || "".equals(info.getDatas().get(0).getRecodeTime())
                                || "" == (info.getDatas().get(0).getRecodeTime()))
                            return;
                        if (2 == record){
                            // Record times are in seconds and are multiplied by 1000 for Date; for
                            // example "1500000000" becomes 1500000000000 ms. The visit text
                            // combines the first record's followType count with that relative
                            // time.
                            tvVisit.setText("第" + info.getDatas().get(0).getFollowType() + "次到访("
                                    +RelativeDateFormat.format(new Date(Long.parseLong(info.getDatas().get(0).getRecodeTime())*1000))
                                    +")");
                        }else if (3==record){
                            Log.e(">>>>>>",">>>record"+record);
                            tvFollow.setText(RelativeDateFormat.format(new Date(Long.parseLong(info.getDatas().get(0).getRecodeTime())*1000)));

                        }

                    }
                }
            });
            DownloadManager.getInstance().startDlTask("queryRecord" + record);
        }

    }

    @Override
    public void onClick(View v) {
        // Built up front for the two record rows, which differ only in the "Record" extra: 0 for
        // visits, 1 for follow-ups.
        Intent intent = new Intent(this, RecordActivity.class);
        switch (v.getId()) {
            case R.id.customer_info_address_book:
                Intent addBook = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // Uses request code 0. The result arrives in onActivityResult's contact branch,
                // which handles any RESULT_OK not tied to ALLOT_CODE.
                startActivityForResult(addBook, 0);
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.customer_info_sex_man:
                // tempSex 0 is sent as sexId "0". The chosen button loses its background and gets
                // gray text, while the other button keeps a framed style.
                tempSex = 0;
                sexManView.setBackgroundColor(0);
                sexManView.setTextColor(getResources().getColor(R.color.gray_11));
                sexWomanView.setTextColor(getResources().getColor(R.color.auxiliary_blue));
                sexWomanView.setBackgroundResource(R.drawable.sex_select_woman_bg);
                sexLayout.setBackgroundResource(R.drawable.sex_select_blue_bg);
                break;
            case R.id.customer_info_sex_woman:
                // Mirrors the first case with value 1; initEditMode triggers it through
                // performClick when mInfo.sex is 1.
                tempSex = 1;
                sexManView.setTextColor(getResources().getColor(R.color.main_red));
                sexWomanView.setTextColor(getResources().getColor(R.color.gray_11));
                sexManView.setBackgroundResource(R.drawable.sex_select_man_bg);
                sexWomanView.setBackgroundColor(0);
                sexLayout.setBackgroundResource(R.drawable.sex_select_red_bg);
                break;
            case R.id.title_back:
                // Title back, wired only by the edit setups. In the apply flow (-1), result 2 is
                // set first, so the caller gets it whether the screen closes or reverts.
                if(-1==apply){
                    setResult(2,new Intent());
                }
                // With isCancle set, back leaves edit by re-running SHOW instead of finishing,
                // which refills name, phone, stage and intention from mInfo.
                if (!isCancle) {
                    onBackPressed();
                } else {
                    changeMode(Mode.SHOW);
                    isCancle = false;
                }
                break;

            case R.id.add_house_layout:
            case R.id.add_house:
                // House choice is offered only outside SHOW. The pick comes back as an EventBus
                // Bundle, not as an activity result.
                if (mMode != Mode.SHOW) {
                    startActivity(new Intent(this, AddHouseActivity.class));
                    overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                    isCancle = true;
                }
                break;
            case R.id.customer_info_type_layout:
                // The type row opens the intention picker, and the level row opens the stage
                // picker.
                showMenuForC1(Item.INTENTION);
                break;
            case R.id.customer_info_level_layout:
                showMenuForC1(Item.PROCESS);
                break;
            case R.id.customer_info_call:
                showCallDialog();
                break;
            case R.id.house_display_container:
                // Opens the house details with "marks" 1, plus the linked house and the group text
                // when they are present.
                Intent houseIntent = new Intent(this, HouseInfoActivity.class);
                Bundle value = new Bundle();
                value.putInt("marks", 1);
                if (datasEntity != null) {
                    value.putSerializable("datasEntity", this.datasEntity);
                }
                if (!"".equals(groups)&&groups!=null) {
                    value.putString("group",groups);
                }
                houseIntent.putExtra("bundle", value);
                startActivity(houseIntent);
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                isCancle = true;
                break;
            case R.id.visit_record_layout:
                // The record screens get the customer and a "Record" flag. isCancle is set so that
                // back from the title bar afterwards reverts to SHOW rather than leaving.
                intent.putExtra("Record", 0);
                intent.putExtra("info", mInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                isCancle = true;
                break;
            case R.id.follow_record_layout:
                intent.putExtra("Record", 1);
                intent.putExtra("info", mInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                isCancle = true;
                break;
            case R.id.customer_chance_action_layout:
                // The chance screen needs a saved customer, so in add mode before saving it only
                // asks the user to save first.
                if (mInfo != null) {
                    Intent chanceIntent = new Intent(this, CustomerChanceActivity.class);
                    chanceIntent.putExtra("info", mInfo);
                    startActivity(chanceIntent);
                    overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                    isCancle = true;
                } else {
                    T.show(this, "请先保存客户信息");
                }
                break;
            case R.id.customer_info_relevance_layout:
                // The relation screen opens only outside SHOW and only for a saved customer.
                // Unlike the other child screens, this branch clears isCancle.
                if (mMode != Mode.SHOW) {
                    Intent relationIntent = new Intent(this, RelationActivity.class);
                    Bundle bundle = new Bundle();
                    if (mInfo != null) {
                        bundle.putSerializable("info", mInfo);
                        relationIntent.putExtra("mInfo", bundle);
                        overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                        startActivity(relationIntent);
                    }else{
                        T.show(this, "请先保存客户信息");
                    }
                    isCancle = false;
                }
                break;
        }
    }

    private void showCallDialog() {
        // Offers local dialing or the callback service for the stored phone; with no number it
        // shows an empty-phone notice.
        if (mInfo != null && !TextUtils.isEmpty(mInfo.phone)) {
            final String phone = mInfo.phone;
            JDialog.showDialog(this, "", new String[]{"本地拨打", "省钱电话"}, new JDialog.DialogItemClickListener() {
                @Override
                public void confirm(String s) {
                    JDialog.dismiss();
                    if ("本地拨打".equals(s)) {
                        // Local dialing starts ACTION_CALL only when CALL_PHONE is already
                        // granted. Otherwise the choice does nothing, and no permission is
                        // requested here.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        if (ActivityCompat.checkSelfPermission(CustomerInfoActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                    } else if ("省钱电话".equals(s)) {
                        call(phone);
                    }
                }
            });
        } else {
            T.show(this, "手机号码为空");
        }
    }

    /**
     * Asks the call service to connect the number, using the user's phone token and key. A
     * response code "1" opens CallActivity with the number under "CALLED_NUMBER"; any other code
     * shows the response message.
     */
    private void call(final String phone) {
        final Map<String, Object> params = new HashMap<>();
        params.put("called", phone);
        params.put("token", User.getPhoneToken());
        params.put("key", User.getPhoneKey());
        // No response type is given; the body is read by parsing the raw result string as ResCall.
        DownloadManager.getInstance().addDlTask("call", "http://app.server.example/cellphoneservice/call?agent_id=YOUR_AGENT_ID", params, null, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(CustomerInfoActivity.this, "正在拨打，请稍后…", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                ResCall res = new Gson().fromJson(result, ResCall.class);
                if (res.code.equals("1")) {
                    Intent intent = new Intent(CustomerInfoActivity.this, CallActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CALLED_NUMBER", phone);
                    intent.putExtra("bundle", bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);

                } else {
                    T.show(CustomerInfoActivity.this, res.msg);
                }
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                switch (errorCode) {
                    // Call failures: -2 and -3 show the network messages, and any other code shows
                    // a generic dial failure.
                    case -2:
                        T.show(CustomerInfoActivity.this, R.string.network_exception);
                        break;
                    case -3:
                        T.show(CustomerInfoActivity.this, R.string.network_timeout);
                        break;
                    default:
                        T.show(CustomerInfoActivity.this, "拨号失败");
                }
            }
        });
        DownloadManager.getInstance().startDlTask("call");
    }

    /**
     * Opens the intention or stage picker, and does nothing in SHOW. The first call downloads the
     * option lists, caches them in datas and calls itself again; later calls build the list dialog
     * straight away.
     */
    private void showMenuForC1(final Item item) {
        // Passed as the greying level when the picker is not the stage picker, so MenuAdapter
        // greys no rows.
        int defaultLevel = -1;
        if (mMode == Mode.SHOW)
            return;
        mCurrentItem = item;
        if (datas == null) {
            DownloadManager.getInstance().addDlTask("getEditLists", "http://app.server.example/SalesServers1_4/recommend/queryLabelsStatus.do", null, new RespCusEdit(), new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {
                    LoadDialog.showLoad(CustomerInfoActivity.this,"正在获取选项…",null);
                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    LoadDialog.close();
                    switch (errorCode) {
                        case -3:
                            T.show(CustomerInfoActivity.this, R.string.network_timeout);
                            break;
                        case -2:
                            T.show(CustomerInfoActivity.this, R.string.network_exception);
                            break;
                        default:
                            T.show(CustomerInfoActivity.this, "获取失败");
                            break;
                    }
                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    LoadDialog.close();
                    if (response.success) {
                        datas = (RespCusEdit) response.data;
                        // Reopens with mCurrentItem, the picker last requested, now that datas is
                        // set.
                        showMenuForC1(mCurrentItem);
                    }
                }
            });
            DownloadManager.getInstance().startDlTask("getEditLists");
        } else {
            List<CustomerEditItem> list = null;
            // The highlighted id comes from the pending choice first and from mInfo second; with
            // neither, -1 matches no item.
            int selectId = -1;
            switch (mCurrentItem) {
                case INTENTION:
                    list = datas.intentionList;
                    if (tempIntention != null) {
                        selectId = tempIntention.id;
                    } else if (mInfo != null) {
                        // intention item ids are offset by 32 from the stored intention value
                        selectId = mInfo.intention + 32;
                    }
                    break;
                case PROCESS:
                    list = datas.processList;
                    if (tempProcess != null) {
                        selectId = tempProcess.id;
                    } else if (mInfo != null) {
                        // Stage ids are used directly as item ids, with no offset.
                        selectId = mInfo.stage;
                    }
                    break;
            }
            final List<CustomerEditItem> tempList = list;

            // MenuAdapter receives mInfo's stored stage only for the stage picker, so the rows
            // before that stage are drawn greyed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setAdapter(new MenuAdapter(this, list, selectId, (mCurrentItem == Item.PROCESS && mInfo != null) ? mInfo.stage : defaultLevel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CustomerEditItem item = tempList.get(which);
                    // Stages cannot move backward. The index of mInfo's stored stage is found, and
                    // any pick with a smaller index is refused. Example: stored stage at index 3,
                    // tapping index 1 shows the cannot-change notice and keeps the old pick. With
                    // no match or no mInfo the index is -1, and every pick passes.
                    if (mCurrentItem == Item.PROCESS) {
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
                            T.show(CustomerInfoActivity.this, "无法修改当前状态");
                            return;
                        }
                    }

                    switch (mCurrentItem) {
                        case INTENTION:
                            tempIntention = item;
                            break;
                        case PROCESS:
                            tempProcess = item;
                            // These two stage names need a linked house. Saving stays allowed if
                            // mInfo already has a room, or if a house was picked with "add";
                            // otherwise isNotAllowSave blocks it. Both names also hide and clear
                            // the price entry.
                            if ("已认筹".equals(tempProcess.name)||"已认购".equals(tempProcess.name)) {
                                if (mInfo!=null&&mInfo.roomNumber!=0) {
                                    isNotAllowSave=false;
                                } else if (datasEntity!=null&&poStr.equals("add")) {
                                    isNotAllowSave=false;
                                } else {
                                    isNotAllowSave=true;
                                }
                                priceLayout.setVisibility(View.GONE);
                                input=false;
                                priceEdit.setText("");
                            }else{
                                // The signed stage shows the price row. If mInfo has a room, an
                                // amount is required only when no dealmony is stored. Without a
                                // room, a picked house makes the amount required; otherwise the
                                // row shows but saving is blocked for a missing house. With mInfo
                                // null, nothing changes.
                                if ("已签约".equals(tempProcess.name)){
                                    if (mInfo!=null) {
                                        if (mInfo.roomNumber!=0) {
                                            if (mInfo.dealmony==0){
                                                isNotAllowSave=false;
                                                priceLayout.setVisibility(View.VISIBLE);
                                                input=true;
                                            }
                                        } else {
                                            if (datasEntity!=null&&poStr.equals("add")) {
                                                isNotAllowSave=false;
                                                priceLayout.setVisibility(View.VISIBLE);
                                                input=true;
                                            }else{
                                                isNotAllowSave=true;
                                                priceLayout.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }

                                }else{
                                    // Any other stage clears the house requirement and hides and
                                    // empties the price entry.
                                    isNotAllowSave=false;
                                    priceLayout.setVisibility(View.GONE);
                                    input=false;
                                    priceEdit.setText("");
                                }

                            }
                            break;
                    }

                    // Redraws the badge and the stage text from the temp choices after any
                    // accepted pick.
                    reFreshView();
                }
            });
            builder.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void reFreshView() {
        // Shows the first character of the chosen intention's name, and the chosen stage's name.
        // The intention row is visible only for stage ids 6, 7, 8, 9, 19 and 21, the same set
        // showIntention checks against mInfo.
        if (tempIntention != null) {
            intention_level.setVisibility(View.VISIBLE);
            intention_level.setText(tempIntention.name.substring(0, 1));
            intention_level.setBackground(getResources().getDrawable(R.drawable.purpose_tv_frame));

        }
        if (tempProcess != null) {
            levelView.setText(tempProcess.name);
            if (6 == tempProcess.id || 7 == tempProcess.id || 8 == tempProcess.id || 21 == tempProcess.id || 19 == tempProcess.id || 9 == tempProcess.id) {
                intentionLayout.setVisibility(View.VISIBLE);
            } else {
                intentionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Modal prompt for the deal amount that cannot be cancelled by back. OK with empty text only
     * shows a notice; non-empty text is parsed into dealmony.
     */
    public void showDialog(){
        View view=View.inflate(CustomerInfoActivity.this,R.layout.dialog_edit_view,null);
        final EditText et=(EditText)view.findViewById(R.id.editText);
        AlertDialog.Builder b=new AlertDialog.Builder(this);
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
             String num=et.getText().toString().trim();
                if(TextUtils.isEmpty(num)){
                    Tst.showShort(CustomerInfoActivity.this,"请输入成交总额");
                }else{
                    dealmony=Integer.parseInt(num);
                }
            }
        }).setCancelable(false).setTitle("请输入成交总额").setView(view).show();
    }


    /**
     * Records the mode, then runs its setup. The setups only change visibility, text and handlers
     * and do not undo each other, so the order of calls decides the final layout, as with SHOW
     * then EDIT in initData.
     */
    private void changeMode(Mode mode) {
        this.mMode = mode;
        switch (mode) {
            case ADD:
                initAddMode();
                break;
            case EDIT:
                initEditMode();
                break;
            case SHOW:
                initShowMode();
                break;
            case ALLOCATE:
                initReAllocateMode();
                break;
            case EDITAPPLY:
                initEditForApplyMode();
                break;
        }
    }

    /**
     * Shows the intention row only for stored stage ids 6, 7, 8, 9, 19 and 21. The show, edit and
     * re-allocate setups call it last, so it overrides their earlier visibility choices. It
     * requires mInfo to be non-null.
     */
    private void showIntention() {
        if (6 == mInfo.stage || 7 == mInfo.stage || 8 == mInfo.stage || 21 == mInfo.stage || 19 == mInfo.stage || 9 == mInfo.stage) {
            intentionLayout.setVisibility(View.VISIBLE);
        } else {
            intentionLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void initAddMode() {
        // Clears the form for a new customer, preselects the default intention and wires the save
        // action. The intention row stays hidden until a stage in the visible set is picked.
        tempSex = 0;
        tempType = null;
        tempArea = null;
        tempCause = null;
        tempLevel = null;
        tempAction = null;
        mTitleView.setTitleText("添加客户");
        mTitleView.setOperateText("保存");
        isSave = true;
        mTitleView.setOperateOnClick(saveListener);
        callView.setVisibility(View.GONE);
        addBookView.setVisibility(View.VISIBLE);
        idView.setVisibility(View.GONE);
        visitLayout.setVisibility(View.GONE);
        followLayout.setVisibility(View.GONE);
        house_display_container.setVisibility(View.GONE);
        addHouseLayout.setVisibility(View.VISIBLE);
        phoneView.setEnabled(true);
        nameView.setEnabled(true);
        phoneView.setText("");
        nameView.setText("");
        sexLayout.setVisibility(View.VISIBLE);
        intention_level.setText(defautIntention.name.substring(0, 1));
        tempIntention = defautIntention;
        intention_level.setBackground(getResources().getDrawable(R.drawable.purpose_tv_frame));
        typeIconView.setVisibility(View.VISIBLE);
        levelView.setText("");
        levelIconView.setVisibility(View.VISIBLE);
        actionView.setText("");
        relevanceView.setText("");
        relevanceIconView.setVisibility(View.VISIBLE);
        viewEdtTop.setVisibility(View.VISIBLE);
        remarksEditor.setVisibility(View.VISIBLE);
        intentionLayout.setVisibility(View.GONE);
    }

    /**
     * Read-only fill that serves as the base of the apply-edit layout: name, phone, relation and
     * any stored deal amount, the amount as a locked field. mInfo must be set; the null branch
     * covers only the price row.
     */
    private void initShowApplyMode() {
        tempSex = 0;
        tempType = null;
        tempArea = null;
        tempCause = null;
        tempLevel = null;
        tempAction = null;
        if (mInfo!=null) {
            if (mInfo.dealmony != 0) {
                priceLayout.setVisibility(View.VISIBLE);
                priceEdit.setText(""+mInfo.dealmony);
                priceEdit.setFocusable(false);
                priceEdit.setEnabled(false);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }else{
            priceLayout.setVisibility(View.GONE);
        }
        phoneView.setText(mInfo.phone);
        phoneView.setEnabled(false);
        addBookView.setVisibility(View.GONE);
        callView.setVisibility(View.VISIBLE);
        nameView.setText(mInfo.name);
        nameView.setEnabled(false);
        sexLayout.setVisibility(View.GONE);
        typeIconView.setVisibility(View.GONE);
        levelIconView.setVisibility(View.GONE);
        visitRecordView.setVisibility(View.VISIBLE);
        followRecordView.setVisibility(View.VISIBLE);
        addHouseView.setVisibility(View.GONE);
        houseInfoview.setVisibility(View.VISIBLE);
        relevanceView.setText(mInfo.relationContent);
        relevanceIconView.setVisibility(View.GONE);
        viewEdtTop.setVisibility(View.GONE);
        remarksEditor.setVisibility(View.GONE);
        idView.setVisibility(View.VISIBLE);
        visitLayout.setVisibility(View.VISIBLE);
        followLayout.setVisibility(View.VISIBLE);
        addHouseLayout.setVisibility(View.VISIBLE);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initEditForApplyMode() {
        // Lays the editable apply layout over initShowApplyMode's fill. The stage is fixed by the
        // message record: the title without its first two characters is shown, and the stage row
        // stops responding to clicks.
        mTitleView.setTitleText("编辑客户");
        mTitleView.setOperateText("保存");
        isSave = true;
        initShowApplyMode();
        mTitleView.setOperateOnClick(saveListener);
        mTitleView.setBackOnClick(this);
        phoneView.setEnabled(false);
        nameView.setEnabled(false);
        callView.setVisibility(View.GONE);
        addBookView.setVisibility(View.GONE);
        sexLayout.setVisibility(View.VISIBLE);
        typeIconView.setVisibility(View.VISIBLE);
        levelIconView.setVisibility(View.GONE);
        relevanceIconView.setVisibility(View.VISIBLE);
        viewEdtTop.setVisibility(View.VISIBLE);
        remarksEditor.setVisibility(View.VISIBLE);
        followRecordView.setVisibility(View.VISIBLE);
        visitRecordView.setVisibility(View.VISIBLE);
        houseInfoview.setVisibility(View.VISIBLE);
        addHouseView.setVisibility(View.VISIBLE);
        idView.setVisibility(View.VISIBLE);
        visitLayout.setVisibility(View.VISIBLE);
        followLayout.setVisibility(View.VISIBLE);
        addHouseLayout.setVisibility(View.VISIBLE);
        currentProcess.setClickable(false);
        // substring(2) requires the title to have at least two characters; the same cut is
        // repeated for every stage comparison below.
        levelView.setText(entity.getTitle().substring(2));
        if ("已签约".equals(entity.getTitle().substring(2))){
            priceLayout.setVisibility(View.VISIBLE);
            input=true;
        }
        // The stage comes from entity here, so saveCustomer must not demand a picked stage.
        isNotApply=false;
        // Applies the stage picker's house and price rules to the message's stage. In the signed
        // case with neither a room nor a picked house it returns early, so the intention row is
        // left as it was.
        if ("已认筹".equals(entity.getTitle().substring(2))||"已认购".equals(entity.getTitle().substring(2))) {
            if (mInfo!=null&&mInfo.roomNumber!=0) {
                isNotAllowSave=false;
            } else if (datasEntity!=null&&poStr.equals("add")) {
                isNotAllowSave=false;
            } else {
                isNotAllowSave=true;
            }
        }else{
            if ("已签约".equals(entity.getTitle().substring(2))){
                if (mInfo!=null) {
                    if (mInfo.roomNumber!=0) {
                        if (mInfo.dealmony==0){
                            isNotAllowSave=false;
                            priceLayout.setVisibility(View.VISIBLE);
                            input=true;
                        }
                    } else {
                        if (datasEntity!=null&&poStr.equals("add")) {
                            isNotAllowSave=false;
                            priceLayout.setVisibility(View.VISIBLE);
                            input=true;
                        }else{
                            isNotAllowSave=true;
                            return;
                        }
                    }

                }

            }else{
                isNotAllowSave=false;
                priceLayout.setVisibility(View.GONE);
                input=false;
            }
        }

        // The intention row appears for the interested, visited and pledged stage names. An
        // unknown stored intention falls back to the default, which also becomes the pending
        // choice.
        String s = entity.getTitle().substring(2);
        if ("有意向".equals(s)||"已到访".equals(s)||"已认筹".equals(s)) {
            intentionLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(getPurpose(mInfo.intention))) {
                intention_level.setText(getPurpose(mInfo.intention).substring(0, 1));
            } else {
                intention_level.setText(defautIntention.name.substring(0, 1));
                tempIntention = defautIntention;
            }
            intention_level.setBackground(getResources().getDrawable(R.drawable.purpose_tv_frame));
        } else {
            intentionLayout.setVisibility(View.GONE);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initEditMode() {
        // Turns on the editable controls over content already filled by SHOW. A stored intention
        // of 0 is replaced by the default, and a stored sex of 1 is applied by clicking the woman
        // button so that tempSex and the styles update together.
        mTitleView.setTitleText("编辑客户");
        mTitleView.setOperateText("保存");
        isSave = true;
        mTitleView.setOperateOnClick(saveListener);
        mTitleView.setBackOnClick(this);
        phoneView.setEnabled(false);
        nameView.setEnabled(false);
        callView.setVisibility(View.GONE);
        addBookView.setVisibility(View.GONE);
        sexLayout.setVisibility(View.VISIBLE);
        typeIconView.setVisibility(View.VISIBLE);
        levelIconView.setVisibility(View.VISIBLE);
        relevanceIconView.setVisibility(View.VISIBLE);
        viewEdtTop.setVisibility(View.VISIBLE);
        remarksEditor.setVisibility(View.VISIBLE);
        followRecordView.setVisibility(View.VISIBLE);
        visitRecordView.setVisibility(View.VISIBLE);
        houseInfoview.setVisibility(View.VISIBLE);
        addHouseView.setVisibility(View.VISIBLE);
        idView.setVisibility(View.VISIBLE);
        visitLayout.setVisibility(View.VISIBLE);
        followLayout.setVisibility(View.VISIBLE);
        addHouseLayout.setVisibility(View.VISIBLE);
        if (mInfo != null) {
            if (mInfo.intention == 0) {
                intention_level.setText(defautIntention.name.substring(0, 1));
                tempIntention = defautIntention;
                intention_level.setBackground(getResources().getDrawable(R.drawable.purpose_tv_frame));
            }
            if (mInfo.sex == 1) {
                sexWomanView.performClick();
            }
        }
        showIntention();
    }

    /**
     * For directors, the title action depends on the stored stage: 10 hides it, 11 offers
     * reactivation after a confirm dialog, and any other stage opens SelectStaffActivity to pick a
     * new assignee. Non-directors get no action. It needs mInfo set.
     */
    private void initReAllocateMode() {
        idView.setVisibility(View.VISIBLE);
        visitLayout.setVisibility(View.VISIBLE);
        followLayout.setVisibility(View.VISIBLE);
        addHouseLayout.setVisibility(View.VISIBLE);
        mTitleView.setTitleText("客户信息");
        isSave = false;
        if (User.isDirector()) {
            switch (mInfo.stage) {
                case 10:
                    mTitleView.hideOperate();
                    break;
                case 11:
                    mTitleView.setOperateText("重新激活");
                    mTitleView.setOperateOnClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation uses the library's own AlertDialog builder; only
                            // the positive button calls active, and the negative one just closes.
                            new cc.zhipu.library.widget.dialog.AlertDialog(CustomerInfoActivity.this).builder().setMsg("重新激活？").setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    active(mInfo.id);
                                }
                            }).setNegativeButton("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    });
                    break;
                default:
                    mTitleView.setOperateText("重新分配");
                    mTitleView.setOperateOnClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CustomerInfoActivity.this, SelectStaffActivity.class);
                            // Passes the current staff id along; the chosen person comes back
                            // through onActivityResult with ALLOT_CODE.
                            intent.putExtra("staffId", mInfo.staffId);
                            startActivityForResult(intent, ALLOT_CODE);
                            overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                        }
                    });
                    break;
            }
        } else {
            mTitleView.hideOperate();
        }
        showIntention();
    }

    @SuppressLint("NewApi")
    private void initShowMode() {
        // Read-only view of mInfo, which must be set. Counselors get an edit action that switches
        // to EDIT and sets isCancle, so back returns here. Directors get the re-allocate actions
        // through initReAllocateMode, and other users get no action.
        tempSex = 0;
        tempType = null;
        tempArea = null;
        tempCause = null;
        tempLevel = null;
        tempAction = null;
        mTitleView.setTitleText("客户信息");
        if (User.isCounselor()) {
            mTitleView.setOperateText("编辑");
            isSave = false;
            mTitleView.setOperateOnClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeMode(Mode.EDIT);
                    isCancle = true;
                }
            });
        } else if (User.isDirector()) {
            initReAllocateMode();
        } else {
            mTitleView.hideOperate();
        }
        if (mInfo!=null) {
            if (mInfo.dealmony != 0) {
                priceLayout.setVisibility(View.VISIBLE);
                priceEdit.setText(""+mInfo.dealmony);
                priceEdit.setFocusable(false);
                priceEdit.setEnabled(false);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }else{
            priceLayout.setVisibility(View.GONE);
        }
        phoneView.setText(mInfo.phone);
        phoneView.setEnabled(false);
        addBookView.setVisibility(View.GONE);
        callView.setVisibility(View.VISIBLE);
        nameView.setText(mInfo.name);
        nameView.setEnabled(false);
        sexLayout.setVisibility(View.GONE);
        // An intention outside 1 to 3 gives an empty label, so the badge is made invisible but
        // keeps its space in the layout.
        if (!TextUtils.isEmpty(getPurpose(mInfo.intention))) {
            intention_level.setText(getPurpose(mInfo.intention).substring(0, 1));
            intention_level.setBackground(getResources().getDrawable(R.drawable.purpose_tv_frame));
        } else {
            intention_level.setVisibility(View.INVISIBLE);
        }
        typeIconView.setVisibility(View.GONE);
        // Stage ids 6, 7, 8 and 21 are all shown under one interested label; other stages show the
        // server's stageName.
        if (mInfo.stage == 6 || mInfo.stage == 7 || mInfo.stage == 8 || mInfo.stage == 21) {
            levelView.setText("有意向");
        } else {
            levelView.setText(mInfo.stageName);
        }
        levelIconView.setVisibility(View.GONE);
        visitRecordView.setVisibility(View.VISIBLE);
        followRecordView.setVisibility(View.VISIBLE);
        addHouseView.setVisibility(View.GONE);
        houseInfoview.setVisibility(View.VISIBLE);
        relevanceView.setText(mInfo.relationContent);
        relevanceIconView.setVisibility(View.GONE);
        viewEdtTop.setVisibility(View.GONE);
        remarksEditor.setVisibility(View.GONE);
        idView.setVisibility(View.VISIBLE);
        visitLayout.setVisibility(View.VISIBLE);
        followLayout.setVisibility(View.VISIBLE);
        addHouseLayout.setVisibility(View.VISIBLE);
        showIntention();
    }

    /**
     * Maps stored intention 1, 2 and 3 to the low, medium and high labels. Any other value returns
     * an empty string, which callers treat as unknown.
     */
    private String getPurpose(int id) {
        String purp = "";
        switch (id) {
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
     * Validates in this order: phone, name, picked stage (outside the apply flow), then the house
     * requirement, showing only the first failure. It then requires a deal amount while input is
     * set, and posts everything as one add-or-update request.
     */
    private void saveCustomer() {
        final String name = nameView.getText().toString().trim();
        final String phone = phoneView.getText().toString().trim();
        final String remarks = remarksEditor.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            T.show(this, "请输入客户手机号码");
        } else if (TextUtils.isEmpty(name)) {
            T.show(this, "请输入客户姓名");
        } else if (isNotApply&&tempProcess == null) {
            T.show(this, "请选择客户当前状态");
        } else if (isSave&&isNotAllowSave) {
            T.show(this, "请添加房源");
        }else{
            if(input){
                String num = priceEdit.getText().toString().trim();
                if(TextUtils.isEmpty(num)){
                    Tst.showShort(this,"请输入成交总额");
                    input=true;
                    return;
                }else{
                    dealmony=Integer.parseInt(num);
                    input=false;
                }
            }
            // Any text in the price box is sent even when input is false, for example a stored
            // amount filled by the show setup before switching to edit.
            if(!TextUtils.isEmpty(priceEdit.getText().toString().trim())){
                dealmony=Integer.parseInt(priceEdit.getText().toString().trim());
            }
            final Map<String, Object> params = new HashMap<>();
            params.put("token", User.getToken());
            params.put("name", name);
            params.put("phone", phone);
            params.put("remarks", remarks);
            // An amount of 0 means none, so the key is left out.
            if(dealmony!=0){
                params.put("dealmony", dealmony);
            }
            if (datasEntity != null) {
                params.put("roomNumber", datasEntity.getId());
            }
            if (tempSex == -1) {
                params.put("sexId", "0");
            } else {
                params.put("sexId", "" + tempSex);
            }

            // Later puts under the same key replace earlier ones. Stage order: mInfo's stored
            // stage, then the picked stage, then the message's applicant stage. Intention: mInfo's
            // int, replaced by the picked item's remark string, e.g. "3" for the default.
            if(mInfo!=null){
                params.put("id",mInfo.id);
                params.put("stage", mInfo.stage);
                params.put("intention", mInfo.intention);
            }

            if (tempProcess != null) {
                params.put("stage", tempProcess.id);
            }
            if (tempIntention != null) {
                params.put("intention", tempIntention.remark);
            }

            if(entity!=null){
                params.put("stage",entity.getApplicantStage());
            }

            // Typed as ResCustomerInfo, so a success can replace mInfo with the saved record and
            // give later saves its id.
            DownloadManager.getInstance().addDlTask("saveCustomer", "http://app.server.example/SalesServers1_4/recommend/AddRec.do", params, new ResCustomerInfo(), new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {
                    LoadDialog.showLoad(CustomerInfoActivity.this, "正在保存客户信息…", null);
                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    LoadDialog.close();
                    Log.e("", "customerSaveUrl" + result);
                    if (response.success) {
                        // A non-zero integral shows the points dialog; otherwise a plain success
                        // toast appears.
                        if (response.integral != 0) {
                            new ToastDialog(CustomerInfoActivity.this).builder().setTip1("恭喜，状态更改成功").setTip2("+" + response.integral + "积分").show();
                        } else {
                            T.show(CustomerInfoActivity.this, "保存成功" + (response.integral == 0 ? "" : ",积分+" + response.integral));
                        }
                        mInfo = (ResCustomerInfo) response.data;
                        // In the apply flow (-1), result 3 is set and the screen closes;
                        // changeMode(SHOW) still runs afterwards on the closing screen.
                        if(-1==apply){
                            setResult(3,new Intent());
                            onBackPressed();
                            finish();
                        }
                        changeMode(Mode.SHOW);
                    } else {
                        // A failed save is parsed as SaveErrorResp. When it carries a time, a
                        // dialog shows the message, consultant, agency and registration date
                        // (seconds times 1000, formatted yyyy-MM-dd); otherwise the response
                        // message is shown.
                        SaveErrorResp resp = new Gson().fromJson(result, SaveErrorResp.class);
                        if (!TextUtils.isEmpty(resp.getTime())) {
                            new SaveErrorDialog(CustomerInfoActivity.this).builder().setTip1(resp.getMessage()).setTip2("置业顾问:" + resp.getAdviser()).setTip3("中介公司:" + resp.getDeveloperName()).setTip4("注册时间:" + DateFormat.format("yyyy-MM-dd", Long.parseLong(resp.getTime()) * 1000).toString()).show();
                        } else {
                            T.show(CustomerInfoActivity.this, response.message);
                        }
                    }
                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    LoadDialog.close();
                    switch (errorCode) {
                        case -2:
                            T.show(CustomerInfoActivity.this, R.string.network_exception);
                            break;
                        case -3:
                            T.show(CustomerInfoActivity.this, R.string.network_timeout);
                            break;
                        default:
                            T.show(CustomerInfoActivity.this, "保存失败");
                            break;
                    }
                }
            });
            DownloadManager.getInstance().startDlTask("saveCustomer");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come from two sources. ALLOT_CODE results carry the chosen person under "info"
        // and start allocation; any other RESULT_OK is taken as a picked contact. Cancelled
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == ALLOT_CODE) {
            ResPersonInfo info = (ResPersonInfo) data.getSerializableExtra("info");
            if (info != null) {
                allocate(info.id, mInfo.id);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            // Reads the picked contact's display name and id, then all of that contact's phone
            // rows. The name is set inside the loop, so a contact with no phone keeps the old
            // name, and with several numbers the last one stays in the field.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String username = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            while (phone.moveToNext()) {
                nameView.setText(username);
                String usernumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneView.setText(usernumber);
            }
            phone.close();
        }

    }

    /**
     * Hands this activity to HttpUtils as the listener, so the results arrive in the onDl methods
     * below.
     */
    private void allocate(int consult_id, int constom_id) {
        HttpUtils.allot(consult_id, constom_id, this);
    }

    private void active(int customId) {
        HttpUtils.active(customId, this);
    }

    /**
     * Listener for requests that pass the activity itself; the tags "allot" and "active" choose
     * the loading text.
     */
    @Override
    public void onDlStart(String tag) {
        if ("allot".equals(tag)) {
            LoadDialog.showLoad(this, "正在分配，请稍后…", null);
        } else if ("active".equals(tag)) {
            LoadDialog.showLoad(this, "正在激活，请稍后…", null);
        }
    }

    /**
     * On success, both allot and active leave the screen; on failure the server message is shown.
     */
    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        LoadDialog.close();
        if (response.success) {
            if ("allot".equals(tag)) {
                T.show(this, "分配成功");
                onBackPressed();
            } else if ("active".equals(tag)) {
                T.show(this, "激活成功");
                onBackPressed();
            }
        } else {
            T.show(this, response.message);
        }
    }

    /**
     * Codes -3 and -2 show the timeout and network messages; other codes are shown for allot or
     * active with the numeric code appended.
     */
    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        switch (errorCode) {
            case -3:
                T.show(this, R.string.network_timeout);
                break;
            case -2:
                T.show(this, R.string.network_exception);
                break;
            default:
                if ("allot".equals(tag)) {
                    T.show(this, "分配失败:" + errorCode);
                } else if ("active".equals(tag)) {
                    T.show(this, "激活失败" + errorCode);
                }
                break;
        }
    }

    /**
     * Only defers to the base class; title back and a successful apply-flow save both leave
     * through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Adapter for the picker list. The item whose id equals selectId is drawn red and the others
     * gray. When levelId is positive, every row before the row whose id equals levelId is drawn
     * lighter to mark stages that cannot be chosen.
     */
    public static class MenuAdapter extends IBaseAdapter<CustomerEditItem> {

        private int selectId = -1;

        private int levelId = 0;
        private int levelPosition = -1;

        public MenuAdapter(Context context, List<CustomerEditItem> list, int select, int level) {
            super(context, list);
            this.selectId = select;
            this.levelId = level;
            // Finds the row of the current level once. Example: ids [5, 6, 9] with level 6 give
            // levelPosition 1, so only row 0 is greyed; a level not in the list leaves -1 and
            // greys nothing.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == levelId) {
                    levelPosition = i;
                    break;
                }
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view; the inflated layout's root must be a TextView for the
            // cast below.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.pop_menu_text, null);
            }
            TextView tv = (TextView) convertView;
            CustomerEditItem item = getItem(position);
            tv.setText(item.toString());
            tv.setTextColor(mContext.getResources().getColor(item.id == selectId ? R.color.main_red : R.color.gray_80));
            // Greying runs after the red or gray color is set, so a greyed row stays grey even
            // when it is the selected one.
            if (levelId > 0 && position < levelPosition) {
                tv.setTextColor(mContext.getResources().getColor(R.color.gray_20));
            }
            return convertView;
        }
    }
}
