/*
 * Lets the user switch a follow-up reminder on or off for one customer and pick the reminder time.
 * The customer is read from the "bundle" extra in setContentView, before initView uses its id to
 * ask the server for the current switch state. Every toggle change is posted to the server at
 * once, and while the switch is on, the title's operate button submits the chosen time. All three
 * requests use this activity as listener, and onDlCompleted handles each by its tag. toggleState
 * holds the server's code: 1 on, 2 off, 0 before any answer.
 */
package com.obvivan.salehelper.manage.activitys;

import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.ToggleButton;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.RespToggleState;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivitys;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 提醒跟进
 * 
 */
public class FollowRemindActivity extends BaseActivitys implements View.OnClickListener, IDownloadListener {

	TitleView titleView;
	ToggleButton toggleButton;

	RelativeLayout timeLayout;
	TextView timeText;

    // 客户信息
    private ResCustomerInfo mInfo;

	private long inTimeInMillis;// 进入时间，用于作为时间戳过滤
	private String recordsTime;// 转化秒给服务器用的时间

	private Calendar mcalendar;// 时间选择器
	private long clockTime;// 闹钟时间戳，时间选择器选择后的时间，备用关闭闹钟时间

	private int toggleState = 0;// 0异常，没有进入提交条件，1开启，2关闭

	/**
	 * Picker callback: stores the chosen date in mcalendar, shows it, and keeps it in whole
	 * seconds for the server, so 1700000000123 ms becomes "1700000000".
	 */
	private SlideDateTimeListener listener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			mcalendar.setTime(date);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 E HH:mm");
			timeText.setText(sdf.format(date));
			recordsTime = mcalendar.getTimeInMillis() / 1000 + "";// 获取秒级时间戳
			clockTime = mcalendar.getTimeInMillis() / 1000;
		}

		@Override
		public void onDateTimeCancel() {
			// Overriding onDateTimeCancel() is optional.
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_reminder_layout);
        // Read here because initView calls queryToggleState, which needs mInfo.id; a missing
        // bundle throws.
        mInfo = (ResCustomerInfo) getIntent().getBundleExtra("bundle").getSerializable("customerInfo");
	}

	@Override
	public void initView() {
		titleView = (TitleView) findViewById(R.id.reminder_title);
		titleView.setTitleText("跟进提醒");

		toggleButton = (ToggleButton) findViewById(R.id.setting_remind_time_switch);
		timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		timeText = (TextView) findViewById(R.id.time_text);

		timeLayout.setOnClickListener(this);
		timeLayout.setVisibility(View.GONE);
		// The switch starts off with the time row hidden until the query answer sets the real
		// state.
		toggleButton.setToggleOff();
		toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
                    titleView.setOperateText("完成");
                    titleView.setOperateOnClick(FollowRemindActivity.this);
					toggleState = 1;
					timeLayout.setVisibility(View.VISIBLE);
				} else {
                    titleView.hideOperate();
					toggleState = 2;
					timeLayout.setVisibility(View.GONE);
				}

				// Runs on every toggle change and posts the new state; its response is only
				// logged.
				commitToggle();
			}
		});

		queryToggleState();
	}

	@Override
	public void initData() {

	}

	@SuppressWarnings("deprecation")
	private void queryToggleState() {
		Map<String, Object> map = User.getTokenMap();
		// requestType 1 reads the switch state, and commitToggle sends requestType 2 to the same
		// endpoint to write it.
		map.put("requestType", 1);
		map.put("recommendId", mInfo.id);

		DownloadManager.getInstance().addDlTask("queryToggleState",
				"http://api.example/SalesServers1_4/crm/followUpRemindSwitch.do", map, null, this);
		DownloadManager.getInstance().startDlTask("queryToggleState");
	}

	@SuppressWarnings("deprecation")
	private void commitToggle() {
		Map<String, Object> map = User.getTokenMap();
		map.put("requestType", 2);
		map.put("recommendId", mInfo.id);
		map.put("openReturnTime", toggleState);

		DownloadManager.getInstance().addDlTask("commitToggle",
				"http://api.example/SalesServers1_4/crm/followUpRemindSwitch.do", map, null, this);
		DownloadManager.getInstance().startDlTask("commitToggle");
	}

	@SuppressWarnings("deprecation")
	private void addWarnTime() {
		Map<String, Object> map = User.getTokenMap();
		map.put("rceomId", mInfo.id);
		// recordsTime is a string of seconds: either the entry time set in onResume or the time
		// picked in the picker.
		map.put("returnTime", recordsTime);

		DownloadManager.getInstance().addDlTask("addWarnTime",
				"http://api.example/SalesServers1_4/recommend/addReturnTime.do", map, null, this);
		DownloadManager.getInstance().startDlTask("addWarnTime");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mcalendar is set only once, so later resumes keep the chosen time instead of resetting
		// it to now.
		if (mcalendar != null) {
			return;
		}

		// 获取当前的时间戳
		inTimeInMillis = System.currentTimeMillis();
		timeText.setText(DateFormat.format("MM月dd日 E kk:mm", inTimeInMillis).toString());
		recordsTime = inTimeInMillis / 1000 + "";

		mcalendar = Calendar.getInstance(Locale.CHINA);
		mcalendar.setTime(new Date(inTimeInMillis));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_layout:
			new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener)
					.setInitialDate(mcalendar.getTime()).setIs24HourTime(true).setMinDate(new Date()).build().show();
			break;
		case R.id.title_operate:
		case R.id.title_operate_img:
			// Submits only while the reminder is on; with state 0 or 2 the button does nothing.
			if (1 == toggleState) {
				addWarnTime();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDlStart(String tag) {
		Log.e("cr", "onDlStart");
		// Only the query and the time submit show a loading dialog; commitToggle runs without one,
		// though LoadDialog.close is still called when it completes.
		if (tag.equals("addWarnTime")) {
			LoadDialog.showLoad(this, "正在提交", null);
		} else if (tag.equals("queryToggleState")) {
			LoadDialog.showLoad(this, "正在加载页面", null);
		}
	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		Log.e("cr", "onDlCompleted" + result);
		LoadDialog.close();
		switch (tag) {
		case "queryToggleState":
			RespToggleState respToggleState = new Gson().fromJson(result,RespToggleState.class);
			if (respToggleState.isSuccess()) {
				// The server's value becomes toggleState as is, so any value other than 1 is shown
				// as off.
				toggleState = respToggleState.getOpenReturnTime();
				if (respToggleState.getOpenReturnTime()==1) {
					titleView.setOperateText("完成");
					titleView.setOperateOnClick(this);
					toggleButton.setToggleOn();
					timeLayout.setVisibility(View.VISIBLE);
				} else {
					titleView.hideOperate();
					toggleButton.setToggleOff();
					timeLayout.setVisibility(View.GONE);
				}
			}else{
				titleView.hideOperate();
				toggleButton.setToggleOff();
				timeLayout.setVisibility(View.GONE);
			}
			break;
		case "commitToggle":
			Log.e("cr", "commitToggle" + result);
			break;
		case "addWarnTime":
			// Shows the server's message and closes the screen, whether or not the submit
			// succeeded.
			T.show(this, response.message);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		// On error it only logs and closes the dialog; the switch and time row stay as they were.
		Log.e("cr", "onDlError" + errorCode);
		LoadDialog.close();
	}
}
