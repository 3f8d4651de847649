/*
 * Shows one customer application and lets the user approve or reject it. The screen works in one
 * of two flows, chosen by the integer "mode" read from the intent's "bundle" extra. In mode 3 it
 * renders a NewSign signing record and sends pass or unpass decisions through a task monitor. In
 * any other mode it renders a message DatasEntity and posts record and audit updates through
 * DownloadManager, then re-renders from the server's reply. setContentView must run before
 * initView, which must run before initData: the first reads the intent, the second binds every
 * view, and the third fills those views. A house picked on another screen comes back as a Bundle
 * over EventBus and is stored in datasEntity for the next submission.
 */
package com.obvivan.salehelper.manage.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.bean.NewSign;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;
import com.obvivan.salehelper.entity.customerbeans.housebeans.InstanceHouse;
import com.obvivan.salehelper.entity.customerbeans.messagebeans.RespAppDetaileInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.taskframework.DCTaskMonitorCallBack;
import com.obvivan.salehelper.utils.HttpClientUtils;
import com.obvivan.salehelper.utils.MoneyFormatUtils;
import com.obvivan.salehelper.widgets.MyGridView;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *	申请详情页
 */
public class ApplyDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btn_confirm;
	private TextView name,phone,seeTimes,buildingName,counselorName,agentName,applyTimes,checkingSituation
					,checkingPerson,checkingTimes,remaksView,houseText,time_marks;
	private LinearLayout additionalInfoLayout;
	FrameLayout ll_jingjirenlayout;
	private RelativeLayout	intentionHouseLayout;
	private LinearLayout priceLayout;
	private LinearLayout remarkLayout;
	private LinearLayout buttonLayout,checkingSituationLayout,applyHouseLayout,applySignedPriceLayout;
	private EditText priceEdit;
	private MyGridView gridView;
	private ImageAdapter adapter;
	/**
	 * House chosen for this application, either returned over EventBus or loaded by
	 * queryHouseById; when set, confirming sends its id as roomNumber and tapping the house text
	 * opens HouseInfoActivity with it.
	 */
	private DatasEntity datasEntity;
	/**
	 * Group name that came with an EventBus house selection; when non-null it replaces the house
	 * topic as the prefix of the displayed address.
	 */
	private String groups;
	/**
	 * Application shown outside mode 3; commitResult and commitResult2 replace it with the record
	 * the audit endpoint returns.
	 */
	private com.obvivan.salehelper.entity.customerbeans.messagebeans.DatasEntity entity;
	/**
	 * Signing record shown in mode 3; confirmSign and refuseSign replace it with the server's copy
	 * after a successful reply.
	 */
	private NewSign useBean;
	private View v;

	/**
	 * Recommendation record nested in entity; confirming outside mode 3 stops with a failure
	 * message while this is null.
	 */
	private ResCustomerInfo mInfo;

	private String price;
	private ImageView imgBtn;
	//已签约  house+price
    TextView applyHouseText, applyPriceText;
    LayoutInflater inflater;
    /**
     * Reason dialog for a rejection, kept in a field so the network callbacks can dismiss it and
     * clear it once a request completes.
     */
    Dialog preResultDialog;
    /**
     * Overwritten in setContentView by the intent value, which falls back to -1; only 3 selects
     * the signing flow.
     */
    int mode = 0;
    LinearLayout ll_zhiyeguwen;

	@Override
	public void setContentView() {
		setContentView(R.layout.application_details);
		// Registered here and unregistered in onDestroy, so house selections posted as a Bundle
		// reach onEventMainThread for as long as the activity lives.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		inflater = LayoutInflater.from(this);
		// The intent must carry a "bundle" extra; getBundleExtra returns null without it, and this
		// line and the two after it then throw.
		entity = (com.obvivan.salehelper.entity.customerbeans.messagebeans.DatasEntity) intent.getBundleExtra("bundle").getSerializable("entityInfo");
		useBean= (NewSign) intent.getBundleExtra("bundle").getSerializable("signbean");
		mode = intent.getBundleExtra("bundle").getInt("mode", -1);
		// In mode 3 the "signbean" extra must be present, because its room number is read here and
		// used later by loadSecondView.
		if (mode==3) {
			room_number=useBean.getRoom_number();
		}
	}
	/**
	 * Room id from the starting signing record; loadSecondView queries it again on every reload,
	 * even after useBean has been replaced.
	 */
	String room_number;

	/**
	 * Looks up one house by id on a background task and writes its readable address into the
	 * signed-house text; a null reply or missing data leaves the text unchanged.
	 */
	private void queryHouse(String id) {
        DCTaskMonitorCallBack dcTaskMonitor = new DCTaskMonitorCallBack(this, false) {
            @Override
            protected void handleDone(Object returnVal) {
                String result = (String) returnVal;
                InstanceHouse instanceHouse = new Gson().fromJson(result, InstanceHouse.class);
                if (instanceHouse == null || instanceHouse.getData() == null) {
                    return;
                }
                DatasEntity datasEntity = instanceHouse.getData();
                // Builds the address from four parts, so topic "A", building 3, unit 2 and room
                // 1201 become "A3栋2单元1201室".
                houseaddress = datasEntity.getTopic() + datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室";
                // The text change is posted with runOnUiThread so the view is only touched on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyHouseText.setText(houseaddress);
                    }
                });
            }

            @Override
            protected void handleFailed(Throwable cause) {
                cause.printStackTrace();
            }
        };

        // Posts the id to the single-house endpoint, the same one queryHouseById uses; any
        // Throwable is rethrown wrapped in an Exception.
        dcTaskMonitor.executeTaskOnMonitor(() -> {
            try {
                List<NameValuePair> pac = new ArrayList<>();
                pac.add(new BasicNameValuePair("id", id));
                return HttpClientUtils.runHttpPostRequest((ArrayList<NameValuePair>) pac, ApplyDetailsActivity.this, "http://server.example/SalesServers1_4//selecthouse/queryonehouse.do");
            } catch (Throwable throwable) {
                throw new Exception(throwable);
            }
        });
    }

	/**
	 * Approves the current signing record by posting ispass "pass" with the token and record id,
	 * then reloads the signing view from the "datas" object in the reply.
	 */
	public void confirmSign(){
		DCTaskMonitorCallBack dcTaskMonitor = new DCTaskMonitorCallBack(this, false) {
            @Override
            protected void handleDone(Object returnVal) {
                String result = (String) returnVal;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                // Replacing useBean means any later pass or refuse request uses
                                // the id of the record the server just returned.
                                useBean = new Gson().fromJson(jsonObject.getString("datas"), NewSign.class);
                                loadSecondView(useBean);
                                T.show(ApplyDetailsActivity.this, "申请成功");
                            } else {
                                T.show(ApplyDetailsActivity.this, "申请失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that is not JSON, or that lacks "success" or "datas", ends
                            // here and gets the same failure message as success=false.
                            T.show(ApplyDetailsActivity.this, "申请失败");
                        }
                    }
                });
            }

            @Override
            protected void handleFailed(Throwable cause) {
                cause.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.show(ApplyDetailsActivity.this, "申请失败");
                    }
                });
            }
        };

        dcTaskMonitor.executeTaskOnMonitor(() -> {
            try {
                List<NameValuePair> pac = new ArrayList<>();
                NameValuePair tokenPair = new BasicNameValuePair("token", User.getToken());
                // useBean is read inside the task, so the id sent is the one the field holds when
                // the task body runs.
                NameValuePair recIdPair = new BasicNameValuePair("recid", useBean.getId());
				NameValuePair ispassPair = new BasicNameValuePair("ispass", "pass");
                pac.add(tokenPair);
                pac.add(recIdPair);
                pac.add(ispassPair);
                return HttpClientUtils.runHttpPostRequest((ArrayList<NameValuePair>) pac, ApplyDetailsActivity.this, "http://server.example/SalesServers1_4/recommend/setSginPass.do");
            } catch (Throwable throwable) {
                throw new Exception(throwable);
            }
        });
	}
	/**
	 * Rejects the current signing record with the user's reason, using the same endpoint as
	 * confirmSign but with ispass "unpass".
	 */
	public void refuseSign(String reason){
		DCTaskMonitorCallBack dcTaskMonitor = new DCTaskMonitorCallBack(this, false) {
            @Override
            protected void handleDone(Object returnVal) {
                String result = (String) returnVal;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // When success is false nothing is shown and the reason dialog stays
                            // open, so the user can edit the reason and send it again.
                            if (jsonObject.getBoolean("success")) {
                                useBean = new Gson().fromJson(jsonObject.getString("datas"), NewSign.class);
                                loadSecondView(useBean);
                                // The dialog is closed only after the server accepts the
                                // rejection.
                                if (preResultDialog!=null) {
										preResultDialog.dismiss();
										preResultDialog = null;
								}
                                T.show(ApplyDetailsActivity.this, "操作成功");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            protected void handleFailed(Throwable cause) {
                cause.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.show(ApplyDetailsActivity.this, "操作失败");
                    }
                });
            }
        };

        dcTaskMonitor.executeTaskOnMonitor(() -> {
            try {
                List<NameValuePair> pac = new ArrayList<>();
                NameValuePair tokenPair = new BasicNameValuePair("token", User.getToken());
                NameValuePair recIdPair = new BasicNameValuePair("recid", useBean.getId());
                NameValuePair ispassPair = new BasicNameValuePair("ispass", "unpass");
                NameValuePair reasonPair = new BasicNameValuePair("reason", reason);
								pac.add(tokenPair);
                pac.add(recIdPair);
                pac.add(ispassPair);
								pac.add(reasonPair);
                return HttpClientUtils.runHttpPostRequest((ArrayList<NameValuePair>) pac, ApplyDetailsActivity.this, "http://server.example/SalesServers1_4/recommend/setSginPass.do");
            } catch (Throwable throwable) {
                throw new Exception(throwable);
            }
        });
	}
	@Override
	public void initView() {
        ll_zhiyeguwen = (LinearLayout)findViewById(R.id.ll_zhiyeguwen);
        // ll_zhiyeguwen is hidden for the counselor role.
        if (User.isCounselor()) {
            ll_zhiyeguwen.setVisibility(View.GONE);
        }
        ll_jingjirenlayout = (FrameLayout) findViewById(R.id.ll_jingjirenlayout);

        TitleView titleView = (TitleView)  findViewById(R.id.apply_title);
        titleView.setTitleText("申请详情");

        checkingSituationLayout = (LinearLayout)  findViewById(R.id.checking_situation_layout);
        buttonLayout = (LinearLayout)  findViewById(R.id.button_layout);

        additionalInfoLayout = (LinearLayout)  findViewById(R.id.additional_info_layout);
        intentionHouseLayout = (RelativeLayout) findViewById(R.id.intention_house_layout);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);

        imgBtn = (ImageView) findViewById(R.id.add_house);
        imgBtn.setOnClickListener(this);
        houseText = (TextView) findViewById(R.id.house_text);
        priceEdit = (EditText) findViewById(R.id.price_edit);
        // Starts hidden; loadView and loadSecondView decide which of the stage sections to show.
        additionalInfoLayout.setVisibility(View.GONE);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
		// Reject button; onClick opens the reason dialog for it in both flows.
		findViewById(R.id.btn_cancle).setOnClickListener(this);
        findViewById(R.id.img_apply_sms).setOnClickListener(this);
        findViewById(R.id.img_phone).setOnClickListener(this);

        name = (TextView) findViewById(R.id.apply_item_name);
        phone = (TextView) findViewById(R.id.apply_phone);
        seeTimes = (TextView) findViewById(R.id.seeingTime);
        buildingName = (TextView) findViewById(R.id.building_name);
        counselorName = (TextView) findViewById(R.id.counselor_name);
        agentName = (TextView) findViewById(R.id.agent_name);
        applyTimes = (TextView) findViewById(R.id.apply_time);

        checkingSituation = (TextView) findViewById(R.id.checking_situation);
        checkingPerson = (TextView) findViewById(R.id.checking_person);
        checkingTimes = (TextView) findViewById(R.id.checking_time);
        time_marks = (TextView) findViewById(R.id.time_marks);

        remarkLayout =(LinearLayout) findViewById(R.id.remarks_layout);
        gridView = (MyGridView) findViewById(R.id.gridView);
        // Tapping a thumbnail opens the image pager at that position through onItemClick.
        gridView.setOnItemClickListener(this);
        remaksView = (TextView) findViewById(R.id.remarks);
        v =  findViewById(R.id.view);

        //已签约  house+price
        applyHouseLayout = (LinearLayout)  findViewById(R.id.apply_house_layout);
        applySignedPriceLayout = (LinearLayout)  findViewById(R.id.apply_signed_price_layout);
        applyHouseText = (TextView) findViewById(R.id.apply_house_text);
        applyPriceText = (TextView) findViewById(R.id.apply_price_text);
	}

	@Override
	public void initData() {
		// Any mode other than 3, including the -1 fallback, renders the message entity.
		if (mode!=3) {
			loadView(entity);
		}else {
			loadSecondView(useBean);
		}
	}

	/**
	 * Renders a signing record: it shows the signed-house and price rows, hides the agent block,
	 * fills customer fields, and picks audit info or action buttons from the signed status and the
	 * user's role.
	 */
	public void loadSecondView(NewSign useBean){
		additionalInfoLayout.setVisibility(View.VISIBLE);
        intentionHouseLayout.setVisibility(View.VISIBLE);
        priceLayout.setVisibility(View.VISIBLE);
        applyHouseLayout.setVisibility(View.VISIBLE);
        applySignedPriceLayout.setVisibility(View.VISIBLE);
        ll_jingjirenlayout.setVisibility(View.GONE);
        btn_confirm.setText("确认已签约");
        name.setText(useBean.getName());
        phone.setText(useBean.getPhone());
        time_marks.setText("已签约时间");

        // Shown at the top of this method and hidden again here, so the additional-info section
        // ends up hidden.
        additionalInfoLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(useBean.getReferee_time())) {
            // The stored value is Unix seconds, so it is multiplied by 1000 to get the
            // milliseconds that DateFormat expects; "kk" gives the hour as 1 to 24.
            seeTimes.setText(DateFormat.format("yyyy-MM-dd kk:mm", Long.parseLong(useBean.getReferee_time()) * 1000).toString());
        }
        buildingName.setText(useBean.getProperty_name());
		// Starts an asynchronous lookup whose result fills applyHouseText later.
		queryHouse(room_number);
		System.out.println("getDealmony--:"+useBean.getDealmoney());
		// The deal money is shown as received, with only the currency sign added and no thousands
		// formatting.
		applyPriceText.setText("￥" + useBean.getDealmoney());
        counselorName.setText(useBean.getStaff_name());

        
        try {
            if (!TextUtils.isEmpty(useBean.getAddtime())) {
                applyTimes.setText(DateFormat.format("yyyy-MM-dd kk:mm", Long.parseLong(useBean.getAddtime()) * 1000).toString());
            }
        } catch (Exception e) {
            applyTimes.setText("");
        }
        // 根据签约审核状态切换审核信息与操作按钮
        if (User.isDirector() && useBean.getSignChecked().equals("0")) {
            checkingSituationLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }
        // A director sees the audit result instead of buttons once the status is "1" or "2".
        boolean isChecked2 = useBean.getSignChecked().equals("2");
        boolean isChecked1 = useBean.getSignChecked().equals("1");
        if (User.isDirector() && (isChecked2 || isChecked1)) {
            checkingSituationLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
            checkingSituation.setText(useBean.getStatusname());
            checkingPerson.setText(useBean.getStaff_name());
            try {
                checkingTimes.setText(DateFormat.format("yyyy-MM-dd kk:mm", Long.parseLong(useBean.getAudittime()) * 1000).toString());
            } catch (Exception e) {
                checkingTimes.setText("");
            }
        }
        // A manager acts on status "2". If a user is both director and manager, these checks run
        // after the director's and decide the final visibility.
        if (User.isManager() && useBean.getSignChecked().equals("2")) {
            checkingSituationLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }
        boolean isChecked3 = useBean.getSignChecked().equals("3");
        boolean isChecked4 = useBean.getSignChecked().equals("4");
        // For a manager, statuses "3" and "4" show the audit name, staff and audit time, and hide
        // the buttons.
        if (User.isManager() && (isChecked3 || isChecked4)) {
            checkingSituationLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
            checkingSituation.setText(useBean.getStatusname());
            checkingPerson.setText(useBean.getStaff_name());
            try {
                // A missing or non-numeric audit time falls through to an empty text instead of
                // crashing.
                checkingTimes.setText(DateFormat.format("yyyy-MM-dd kk:mm", Long.parseLong(useBean.getAudittime()) * 1000).toString());
            } catch (Exception e) {
                checkingTimes.setText("");
            }
        }
	}
	/**
	 * Renders a message-type application: button labels, audit state, customer and staff fields,
	 * remarks and images, the house and price linked to the recommendation, and the rows that
	 * depend on the stage. A null entity leaves the screen untouched.
	 */
	public void loadView(com.obvivan.salehelper.entity.customerbeans.messagebeans.DatasEntity entity) {
		if (entity != null) {
			if (!TextUtils.isEmpty(entity.getTitle())) {
				// The first two characters of the title are dropped, so the title must have at
				// least two characters; a title whose tail is "已签约" gives the button "确认已签约".
				btn_confirm.setText("确认"+entity.getTitle().substring(2, entity.getTitle().length()));
				time_marks.setText(entity.getTitle().substring(2, entity.getTitle().length())+"时间");
			}else {
				btn_confirm.setText("确认已到访");
			}
			//这里处理审核状态改变 比如：0正在审核中
			if (entity.getStatu() == 0 ) {
				// Status 0 shows the approve and reject buttons; any other status shows the audit
				// block instead.
				checkingSituationLayout.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
			} else {
				checkingSituationLayout.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
			}

			name.setText(entity.getName());

			phone.setText(entity.getPhone());

			// Times here are Unix seconds converted to milliseconds; an empty value leaves the
			// previous text, but a non-numeric one throws.
			if (!TextUtils.isEmpty(entity.getApplicantTime())) {
				seeTimes.setText(DateFormat
						.format("yyyy-MM-dd kk:mm",
								Long.parseLong(entity.getApplicantTime()) * 1000)
						.toString());
			}

			buildingName.setText(entity.getPropertyName());

			counselorName.setText(entity.getStaffName());

			agentName.setText(entity.getRefereeName());

			if (!TextUtils.isEmpty(entity.getAddTime())) {
                applyTimes.setText(DateFormat
                        .format("yyyy-MM-dd kk:mm", Long.parseLong(entity.getAddTime()) * 1000)
                        .toString());
            }
			
	       // Statuses 1 and 2 lock the price field and hide the add-house button, and only the
	       // text color differs; other non-zero statuses keep both editable.
	       if (1 == entity.getStatu()) {
	    	   imgBtn.setVisibility(View.INVISIBLE);
	    	   priceEdit.setEnabled(false);
	    	   priceEdit.setFocusable(false);
            checkingSituation.setTextColor(getResources().getColor(R.color.green));
			} else if (2 == entity.getStatu()) {
				priceEdit.setEnabled(false);
				priceEdit.setFocusable(false);
				imgBtn.setVisibility(View.INVISIBLE);
				checkingSituation.setTextColor(getResources().getColor(R.color.main_red));
			}
			checkingSituation.setText(entity.getStatuName());

			checkingPerson.setText(entity.getStaffName());
			Log.e("", "LIST" + entity.getImagesList());
			if (!TextUtils.isEmpty(entity.getAuditTime())) {
                checkingTimes.setText(DateFormat
                        .format("yyyy-MM-dd kk:mm", Long.parseLong(entity.getAuditTime()) * 1000)
                        .toString());
            }
			// The remarks section appears when there is a remark, at least one image, or both;
			// inside it the text and the grid are shown or hidden separately.
			if ((entity.getImagesList() != null && entity.getImagesList().size() != 0)
					|| !TextUtils.isEmpty(entity.getRemark())) {
				remarkLayout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(entity.getRemark())) {
					remaksView.setVisibility(View.GONE);
				} else {
					remaksView.setVisibility(View.VISIBLE);
					remaksView.setText(entity.getRemark());
				}
				if (entity.getImagesList() != null && entity.getImagesList().size() != 0) {
	                gridView.setVisibility(View.VISIBLE);
	                // A new adapter is created on each render with images, so onItemClick reads
	                // the current list; with no images the adapter is not created here.
	                adapter = new ImageAdapter(this, new ArrayList<String>());
	                gridView.setAdapter(adapter);
	                adapter.updateList(entity.getImagesList());
	            } else {
	                gridView.setVisibility(View.GONE);
	            }
			} else {
				remarkLayout.setVisibility(View.GONE);
			}
			mInfo = entity.getVrecommendRecord();
			if (mInfo != null) {
				// A room number of 0 means no house is linked, so no lookup is made.
				if (mInfo.roomNumber != 0) {
					queryHouseById(mInfo.roomNumber);
				}
                // A non-zero stored deal amount is pre-filled with a leading "￥" and money
                // formatting; onClick strips that prefix and the commas before sending.
                if (mInfo.dealmony != 0) {
                    priceEdit.setText(
                            "￥"
                                    + MoneyFormatUtils.moneyFormat(mInfo.dealmony),
                            TextView.BufferType.NORMAL);
                }
            }
			// For "已认购" only the house rows are shown; for "已签约" the house and both price rows are
			// shown; other stages hide the signed house and price rows.
			if (!TextUtils.isEmpty(entity.getTitle()) && "已认购".equals(entity.getTitle().substring(2, entity.getTitle().length()))) {
				additionalInfoLayout.setVisibility(View.GONE);
				intentionHouseLayout.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.GONE);
				applyHouseLayout.setVisibility(View.VISIBLE);
				applySignedPriceLayout.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(entity.getTitle()) && "已签约".equals(entity.getTitle().substring(2, entity.getTitle().length()))) {
	            additionalInfoLayout.setVisibility(View.GONE);
	            intentionHouseLayout.setVisibility(View.VISIBLE);
	            priceLayout.setVisibility(View.VISIBLE);
	            applyHouseLayout.setVisibility(View.VISIBLE);
	            applySignedPriceLayout.setVisibility(View.VISIBLE);
	        } else {
	            applyHouseLayout.setVisibility(View.GONE);
	            applySignedPriceLayout.setVisibility(View.GONE);
	        }  
			
			if (!TextUtils.isEmpty(entity.getPropertyresource_name())) {
                applyHouseText.setText(entity.getPropertyresource_name());
            }
            if (!TextUtils.isEmpty(entity.getDealmoney())) {
                // dealmoney must be a plain integer string, because Long.parseLong throws on
                // anything else.
                applyPriceText.setText("￥" + MoneyFormatUtils.moneyFormat(Long.parseLong(entity.getDealmoney())));
            }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.house_text:
			Bundle value = new Bundle();
			value.putInt("marks", 1);
			
			// The house text gets its listener only after a house has been set, yet the null check
			// still keeps HouseInfoActivity from opening without data.
			if (datasEntity!=null) {
				value.putSerializable("datasEntity", datasEntity);
			
				if (!TextUtils.isEmpty(groups)) {
					value.putString("group", groups);
				}
				startActivity(HouseInfoActivity.class, value);
			}
			break;
		case R.id.add_house:
			startActivity(AddHouseActivity.class);
			break;

			case R.id.img_apply_sms:
			// This icon opens the call dialog for the customer's phone, taken from useBean in mode
			// 3 and from entity otherwise.
			if (mode == 3) {
				showCallDialog(useBean.getPhone().trim());
			} else {
				showCallDialog(entity.getPhone().trim());
			}
			break;
			case R.id.img_phone:
			// Uses the referee's phone from entity.
			showCallDialog(entity.getRefereePhone().trim());
			break;


		case R.id.btn_confirm:
			/**
			 * 通过 id 报备状态 推荐信息的id 楼盘信息 推荐的阶段 改变推荐信息的状态
			 */
            if (mode==3) {
            	confirmSign();
            }else {
				// Every non-signing submission needs the recommendation id and intention from
				// mInfo.
				if (mInfo == null) {
					T.show(this, "操作失败");
					break;
				}
				// Stages other than "已认购" and "已签约" only save the record, with no price or room,
				// and then exit the switch.
				if (!"已认购".equals(entity.getTitle().substring(2, entity.getTitle().length()))
						&& !"已签约".equals(entity.getTitle().substring(2, entity.getTitle().length()))) {
					Map<String, Object> map = User.getTokenMap();
					map.put("id", mInfo.id);
					map.put("applyId", entity.getId());
					map.put("stage", entity.getApplicantStage());
					map.put("intention", mInfo.intention);
					// addDlTask registers the request under the tag "saveCustomer" and startDlTask
					// starts it by that tag, so the two names must match.
					DownloadManager.getInstance().addDlTask("saveCustomer",
							"http://server.example/SalesServers1_4/recommend/AddRec.do", map,
							new ResCustomerInfo(), new IDownloadListener() {
								@Override
								public void onDlStart(String tag) {
									LoadDialog.showLoad(ApplyDetailsActivity.this, "正在提交，请耐心等待...", null);
								}

								@Override
								public void onDlError(String tag, int errorCode) {
									LoadDialog.close();
									T.show(ApplyDetailsActivity.this, "操作失败");

								}

								@Override
								public void onDlCompleted(String tag, Response response, String result) {
									if (response.success) {
										// Saving the record alone does not approve it; a
										// successful save is followed by commitResult(1), the
										// audit call that approves.
										commitResult(1);
									} else {
										LoadDialog.close();
										T.show(ApplyDetailsActivity.this, response.message);
									}

								}
							});
					DownloadManager.getInstance().startDlTask("saveCustomer");
					break;
				}
				price = priceEdit.getText().toString().trim();
            	// The title is again cut at index 2, so the same two-character minimum applies on
            	// this path.
            	if ("已认购".equals(entity.getTitle().substring(2, entity.getTitle().length()))){
				}
				if ("已签约".equals(entity.getTitle().substring(2, entity.getTitle().length()))){
					//总价必填
                    if (mInfo.dealmony==0) {
						if (TextUtils.isEmpty(price)) {
							T.show(this, "请输入总价");
							return;
						}
					}
				}
				Map<String, Object> map = User.getTokenMap();
				map.put("applyId", entity.getId());
				map.put("id", mInfo.id);
				map.put("stage", entity.getApplicantStage());
				map.put("intention", mInfo.intention);
				// An empty price or "0" is left out of the request. A pre-filled "￥1,234,567"
				// loses its first character and then its commas, so "1234567" is sent.
				if (!TextUtils.isEmpty(price) && !price.equals("0")) {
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
					map.put("dealmony", price);
				}
				// The room id is sent only if a house was picked or loaded.
				if (datasEntity != null) {
					map.put("roomNumber", datasEntity.getId());
				}

				DownloadManager.getInstance().addDlTask("saveCustomer",
						"http://server.example/SalesServers1_4/recommend/AddRec.do", map,
						new ResCustomerInfo(), new IDownloadListener() {
							@Override
							public void onDlStart(String tag) {
								LoadDialog.showLoad(ApplyDetailsActivity.this, "正在提交，请耐心等待...", null);
							}

							@Override
							public void onDlError(String tag, int errorCode) {
								LoadDialog.close();
								T.show(ApplyDetailsActivity.this, "操作失败");
							}

							@Override
							public void onDlCompleted(String tag, Response response, String result) {
								if (response.success) {
									commitResult(1);
								} else {
									LoadDialog.close();
									T.show(ApplyDetailsActivity.this, response.message);
								}

							}
						});
				DownloadManager.getInstance().startDlTask("saveCustomer");
			}
			break;

			case R.id.btn_cancle:
			// Both flows ask for a reason in the same dialog layout; mode 3 sends it with
			// refuseSign, and other modes send it with commitResult2 as status 2.
			if (mode == 3) {
				View view = inflater.inflate(R.layout.sign_dialog_layout, null);
                preResultDialog = new Dialog(this, R.style.Dialog);
                preResultDialog.setContentView(view);
                final EditText edit = (EditText) view.findViewById(R.id.et_content);
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						preResultDialog.dismiss();
						preResultDialog = null;
					}
				});
                view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = edit.getText().toString().trim();
                        // An empty or blank reason is refused and the dialog stays open.
                        if (TextUtils.isEmpty(content)) {
                            T.show(ApplyDetailsActivity.this, "理由不能为空……");
                        } else {
                            refuseSign(content);
                        }
                    }
                });
                // Back and outside taps cannot close it, so the dialog closes only through its
                // cancel button or after a request completes.
                preResultDialog.setCancelable(false);
                preResultDialog.show();
			}else {

				View view = inflater.inflate(R.layout.sign_dialog_layout, null);
                preResultDialog = new Dialog(this, R.style.Dialog);
                preResultDialog.setContentView(view);
                final EditText edit = (EditText) view.findViewById(R.id.et_content);
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						preResultDialog.dismiss();
						preResultDialog = null;
					}
				});
                view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = edit.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            T.show(ApplyDetailsActivity.this, "理由不能为空……");
                        } else {
                            commitResult2(2, content);
                        }
                    }
                });
                preResultDialog.setCancelable(false);
                preResultDialog.show();
			}
			break;
		}
	};

	//点击楼盘返回的地址
	public void onEventMainThread(Bundle value) {
		if (value != null) {
			// The Bundle must carry a "datasEntity"; a Bundle without it leaves datasEntity null,
			// and the address lines below then throw.
			datasEntity = (DatasEntity) value.getSerializable("datasEntity");
			groups = value.getString("group");
			if (groups != null) {
				houseText.setText(groups + datasEntity.getLnum() + "栋"
						+ datasEntity.getDanYuan() + "单元" + datasEntity.getNum()
						+ "室");
			} else {
				houseText.setText(datasEntity.getTopic() + datasEntity.getLnum()
						+ "栋" + datasEntity.getDanYuan() + "单元"
						+ datasEntity.getNum() + "室");
			}
			
			// The listener is attached only now, so the house text becomes tappable once a house
			// exists.
			houseText.setOnClickListener(this);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering matches the register call in setContentView, so the bus stops delivering
		// to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Address built by queryHouse on the task side and read by the Runnable it posts.
	 */
	String houseaddress;

	/**
	 * 根据推荐房源id 查询楼盘信息
	 */
	public void queryHouseById(int roomNumber) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", roomNumber);
		DownloadManager.getInstance().addDlTask("queryHouseById",
				"http://server.example/SalesServers1_4//selecthouse/queryonehouse.do", map,
				new ResCustomers(), new IDownloadListener() {
					@Override
					public void onDlStart(String tag) {
						Log.e(">>", "queryHouseById" + tag);
					}

					@Override
					public void onDlError(String tag, int errorCode) {
						Log.e(">>", "queryHouseById" + tag);
					}

					@Override
					public void onDlCompleted(String tag, Response response, String result) {

						InstanceHouse instanceHouse = new Gson().fromJson(result, InstanceHouse.class);

						// Both a failed response and a body without data leave datasEntity and the
						// text as they were.
						if (!response.success || instanceHouse == null || instanceHouse.getData() == null) {
							return;
						}
						datasEntity = instanceHouse.getData();

						houseText.setText(datasEntity.getTopic() + datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");

						// Making the text clickable here lets the user open the loaded house in
						// HouseInfoActivity.
						houseText.setOnClickListener(ApplyDetailsActivity.this);

					}
				});
		DownloadManager.getInstance().startDlTask("queryHouseById");

	}

	/**
	 * Sends an audit status for the application, where 1 is used after a successful save, then
	 * replaces entity with the returned record and re-renders with loadView.
	 */
	private void commitResult(int status) {
		Map<String, Object> map = User.getTokenMap();
		map.put("id", entity.getId());
		map.put("status", status);
		DownloadManager.getInstance().addDlTask("commitResult", "http://server.example/SalesServers1_4/recommend/auditCustomer.do", map,
				null, new IDownloadListener() {
					@Override
					public void onDlStart(String tag) {
						LoadDialog.showLoad(ApplyDetailsActivity.this, "正在提交，请耐心等待...", null);
					}

					@Override
					public void onDlError(String tag, int errorCode) {

						LoadDialog.close();
					}

					@Override
					public void onDlCompleted(String tag, Response response, String result) {
						LoadDialog.close();
						RespAppDetaileInfo info = new Gson().fromJson(result, RespAppDetaileInfo.class);

						// The reply must parse to a non-null object with "datas"; if datas is
						// null, loadView does nothing.
						entity = info.getDatas();
						T.show(ApplyDetailsActivity.this, info.getMessage());
						loadView(entity);
					}
				});
		DownloadManager.getInstance().startDlTask("commitResult");
	}

	/**
	 * Same audit request as commitResult with a reason added; it is used with status 2 for
	 * rejection and closes the reason dialog on both success and error.
	 */
	private void commitResult2(int status, String reason) {
		Map<String, Object> map = User.getTokenMap();
		map.put("id", entity.getId());
		map.put("status", status);
		map.put("reason", reason);
		// It shares the "commitResult" tag with commitResult.
		DownloadManager.getInstance().addDlTask("commitResult",
				"http://server.example/SalesServers1_4/recommend/auditCustomer.do",
				map, null, new IDownloadListener() {
					@Override
					public void onDlStart(String tag) {
						LoadDialog.showLoad(ApplyDetailsActivity.this,
								"正在提交，请耐心等待...", null);
					}

					@Override
					public void onDlError(String tag, int errorCode) {
						LoadDialog.close();
						if (preResultDialog!=null) {
							preResultDialog.dismiss();
							preResultDialog = null;
						}
					}

					@Override
					public void onDlCompleted(String tag, Response response,
											  String result) {
						LoadDialog.close();
						if (preResultDialog!=null) {
							preResultDialog.dismiss();
							preResultDialog = null;
						}

						RespAppDetaileInfo info = new Gson().fromJson(result, RespAppDetaileInfo.class);

                        entity = info.getDatas();
                        T.show(ApplyDetailsActivity.this, info.getMessage());
                        loadView(entity);
					}
				});
		DownloadManager.getInstance().startDlTask("commitResult");
	}

	/**
	 * Opens the system SMS composer addressed to the entity's phone; a null entity or empty phone
	 * only shows the empty-number message.
	 */
	private void sendMsg(com.obvivan.salehelper.entity.customerbeans.messagebeans.DatasEntity entity) {
		if (entity == null || TextUtils.isEmpty(entity.getPhone())) {
			T.show(this, "手机号码为空");
			return;
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + entity.getPhone()));
		startActivity(intent);
	}

	/**
	 * Offers two ways to call: "本地拨打" dials directly and "省钱电话" goes through call(); a null or
	 * empty number stops with a message.
	 */
	private void showCallDialog(final String phone) {
		if (phone == null || TextUtils.isEmpty(phone)) {
			T.show(this, "手机号码为空");
			return;
		}

		JDialog.showDialog(this, "", new String[]{"本地拨打", "省钱电话"},
				new JDialog.DialogItemClickListener() {
					@Override
					public void confirm(String result) {
						JDialog.dismiss();
						if ("本地拨打".equals(result)) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
							// A value of 0 is PackageManager.PERMISSION_GRANTED; without the
							// CALL_PHONE permission the tap does nothing.
							if (ActivityCompat.checkSelfPermission(ApplyDetailsActivity.this, Manifest.permission.CALL_PHONE) == 0) {
								startActivity(intent);
							}
						} else if ("省钱电话".equals(result)) {
							call(phone);
						}
					}
				});
	}

	/**
	 * Asks the calling service to place a call to phoneNumber with the user's phone token and key,
	 * and on code "1" opens CallActivity with the number.
	 */
	private void call(final String phoneNumber) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("called", phoneNumber);
		map.put("token", User.getPhoneToken());
		map.put("key", User.getPhoneKey());

		DownloadManager.getInstance().addDlTask("call", "http://server.example/cellphoneservice/call?agent_id=4506",
				map, null, new IDownloadListener() {

					@Override
					public void onDlStart(String tag) {
						LoadDialog.showLoad(ApplyDetailsActivity.this, "正在拨打，请稍后…", null);
					}

					@Override
					public void onDlError(String tag, int errorCode) {
						LoadDialog.close();

						// Error code -3 shows the timeout string, -2 shows the network-exception
						// string, and any other code shows a generic dial failure.
						switch (errorCode) {
							case -3:
								T.show(ApplyDetailsActivity.this, R.string.network_timeout);
								break;

							case -2:
								T.show(ApplyDetailsActivity.this, R.string.network_exception);
								break;

							default:
								T.show(ApplyDetailsActivity.this, "拨号失败");
								break;
						}
					}

					@Override
					public void onDlCompleted(String tag, Response response, String result) {
						LoadDialog.close();
						ResCall res = new Gson().fromJson(result, ResCall.class);

						// The reply must parse to a non-null ResCall with a non-null code; any
						// code other than "1" shows the service's msg.
						if (res.code.equals("1")) {
							Intent intent = new Intent(ApplyDetailsActivity.this, CallActivity.class);

							Bundle bundle = new Bundle();
							bundle.putString("CALLED_NUMBER", phoneNumber);

							intent.putExtra("bundle", bundle);
							startActivity(intent);

							overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
						} else {
							T.show(ApplyDetailsActivity.this, res.msg);
						}
					}
				});

		DownloadManager.getInstance().startDlTask("call");
	}

	/**
	 * PagerView 实现
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter exists only after loadView found images, and the grid is visible only then,
		// so a click always has a list to send along with the tapped position.
		ArrayList<String> list = (ArrayList<String>) adapter.getList();
		Intent intent = new Intent(this, ViewPagerActivity.class);

		intent.putExtra("CurrentPage", position);
		intent.putStringArrayListExtra("list", list);
		startActivity(intent);

		overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
	}


	/**
	 * Grid adapter for the remark images; each item is a relative path that getView appends to the
	 * image server base.
	 */
	private class ImageAdapter extends IBaseAdapter<String> {

		ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Empty or failed loads show the default drawable, results are cached in memory and on
		 * disk, and images are scaled exactly to the view.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.defaut_kb).showImageOnFail(R.mipmap.defaut_kb).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

		protected ImageAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int positon, View itemView, ViewGroup parent) {

			ViewHolder holder = null;
			// Reuses recycled item views and their holder, so findViewById runs only when a new
			// item view is inflated.
			if (itemView == null) {
				holder = new ViewHolder();
				itemView = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item, null);
				holder.imageView = (ImageView) itemView
						.findViewById(R.id.item_img);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			String url = getList().get(positon);
			// The loader fetches and binds each image asynchronously, so getView returns before
			// the image has arrived.
			imageLoader.displayImage("http://server.example/" + url, holder.imageView, options);
			return itemView;
		}

		public class ViewHolder {
			ImageView imageView;
		}
	}
}
