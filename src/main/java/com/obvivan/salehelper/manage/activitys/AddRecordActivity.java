/*
 * Collects a visit or follow-up record for the customer passed in the intent, with an optional
 * voice clip and a chosen time, and submits it. initView reads the mode and customer, and onResume
 * seeds the time once. The record-button callbacks keep the clip's path. The save click either
 * uploads the clip first through UpLoadVoiceTask, whose getVoicerReq callback carries the returned
 * voice URL into uploadRecord, or calls uploadRecord directly with an empty URL. uploadRecord
 * posts through DownloadManager and, on success, returns the mode to the caller and finishes.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.http.UpLoadVoiceTask;
import com.obvivan.salehelper.manage.BaseActivitys;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.referee.ui.customer.RecordButton;
import com.obvivan.salehelper.referee.ui.customer.RecordButtonUtil;
import com.obvivan.salehelper.voicebean.ReqVoiceInfo;
import com.obvivan.salehelper.widgets.TitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AddRecordActivity extends BaseActivitys implements View.OnClickListener,
		RecordButton.OnFinishedRecordListener, RecordButtonUtil.OnPlayListener, UpLoadVoiceTask.UpdateVoiceListner {
	private String remarks;//备注
	/**
	 * Mode read from the "Record" extra: 0 means a visit record, and any other value means a
	 * follow-up record, including the -1 used when the extra is absent.
	 */
	private int record;
	private TitleView title;
	/**
	 * Set by onFinishedRecord; a non-empty path makes the save click upload the voice file before
	 * the record.
	 */
	private String audiopath;
	private RecordButton mRecordBtn;
	private RelativeLayout mLayout;
	private TextView mTvTime;
	private RelativeLayout followTypeLayout;
	/**
	 * The chosen time as whole seconds in a decimal string, sent as "recodeTime"; e.g.
	 * 1700000000123 ms becomes "1700000000".
	 */
	private String recordsTime;
	private ImageView mImgVolume;
	private AnimationDrawable drawable;
	private int currentRecordTime = 0;
	private String followTypes;
	private TextView tvFollowType;
	private TextView tvFVTime;
	private TextView timeRemarks;
	private long inTimeInMillis;
	private EditText mEtFollowRemark;
	/**
	 * Null until the first onResume, so it also marks whether the default time has already been
	 * set.
	 */
	private Calendar mcalendar;
	private ResCustomerInfo mInfo;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.add_record_fragment);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		record = intent.getIntExtra("Record", -1);
		mInfo = (ResCustomerInfo) intent.getSerializableExtra("info");
		title = (TitleView) findViewById(R.id.choice_house_title);
		mRecordBtn = (RecordButton) findViewById(R.id.recordBtn);
		mEtFollowRemark = (EditText) findViewById(R.id.et_remark);
		mLayout = (RelativeLayout) findViewById(R.id.tweet_layout_record);// 显示语音
		mTvTime = (TextView) findViewById(R.id.tweet_time_record);
		mImgVolume = (ImageView) findViewById(R.id.tweet_img_volume);
		followTypeLayout = (RelativeLayout) findViewById(R.id.rl_follow_type);
		tvFollowType = (TextView) findViewById(R.id.tv_follow_type);
		tvFVTime = (TextView) findViewById(R.id.tv_follow_time);
		tvFVTime.setOnClickListener(this);
		timeRemarks = (TextView) findViewById(R.id.time_remarks);
		// In visit mode the follow-type row is hidden and never gets a click listener, and
		// uploadRecord sends no followType.
		if(record==0){
			followTypeLayout.setVisibility(View.GONE);
			timeRemarks.setText("到访时间");
		}else{
			followTypeLayout.setVisibility(View.VISIBLE);
			timeRemarks.setText("跟进时间");
			tvFollowType.setOnClickListener(this);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Seeds the time only on the first resume, so returning from the picker or from the
		// background keeps the user's choice.
		if (mcalendar == null) {
		inTimeInMillis = System.currentTimeMillis();
		// In Android's DateFormat "kk" is hour of day 1–24, while the picker callback formats with
		// "HH" (0–23).
		tvFVTime.setText(DateFormat.format("yyyy-MM-dd kk:mm",inTimeInMillis).toString());
		recordsTime = inTimeInMillis/1000 + "";
		mcalendar = Calendar.getInstance(Locale.CHINA);
		mcalendar.setTime(new Date(inTimeInMillis));
		}
	}
	@Override
	public void initData() {
		title.setOperateText("保存");
		title.setOperateOnClick(this);
		if(record==0){
			title.setTitleText("添加到访记录");
		}else{
			title.setTitleText("添加跟进记录");
			// The initial text of the type view is the value sent if the user never opens the type
			// dialog.
			followTypes = tvFollowType.getText().toString().trim();
		}

		mRecordBtn.setOnFinishedRecordListener(this);
		mLayout.setOnClickListener(this);
		// The view's background must be an AnimationDrawable; stopPlay and starPlay toggle it
		// during playback.
		drawable = (AnimationDrawable) mImgVolume.getBackground();
		mRecordBtn.getAudioUtil().setOnPlayListener(this);
	}
	@Override
	public void onCancleRecord() {
		mLayout.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onFinishedRecord(String audioPath, int recordTime) {
		currentRecordTime = recordTime;
		audiopath = audioPath;
		Log.e(">>>>", "audiopath-->"+audiopath);
		mLayout.setVisibility(View.VISIBLE);
		// Pads to two digits: 7 gives 07", and 12 stays 12".
		if (recordTime < 10) {
			mTvTime.setText("0" + recordTime + "\"");
		} else {
			mTvTime.setText(recordTime + "\"");
		}

	}
	@Override
	public void stopPlay() {
		drawable.stop();
		// After stopping, shows the first frame as the resting icon instead of the animation.
		mImgVolume.setBackgroundDrawable(drawable.getFrame(0));

	}
	@Override
	public void starPlay() {
		// Restores the animation as background, because stopPlay replaced it with a single frame.
		mImgVolume.setBackgroundDrawable(drawable);
		drawable.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_follow_type:
			JDialog.showDialog(this, "请选择跟进类型", new String[] { "电话跟进","短信跟进" },
					new JDialog.DialogItemClickListener() {

						@Override
						public void confirm(String result) {
							tvFollowType.setText(result);
							followTypes = tvFollowType.getText().toString();
						}
					});
			break;
		case R.id.tv_follow_time:
			SlideDateTimeListener listener = new SlideDateTimeListener() {
				@Override
				public void onDateTimeSet(Date date) {
					// The calendar keeps the picked date so that the next picker opens on it.
					mcalendar.setTime(date);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					tvFVTime.setText(sdf.format(date));
					// Same seconds-as-string form as onResume, so uploadRecord sends one format
					// either way.
					recordsTime = (mcalendar.getTimeInMillis()/1000) + "";
				}

				@Override
				public void onDateTimeCancel() {
				}
			};
			// Opens on the current choice, and the max date of now keeps future times out of
			// reach.
			new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener).setInitialDate(mcalendar.getTime())
					.setIs24HourTime(true).setMaxDate(new Date()).build()
					.show();
			break;
		case R.id.tweet_layout_record:
			mRecordBtn.playRecord();
			break;
		// Apart from the three ids above, the title's operate view is the only view given this
		// listener, so this branch handles save.
		default://Action_Bar_Right(保存)
			remarks = mEtFollowRemark.getText().toString().trim();
			Log.e("-->", "remarks>>>>>"+remarks);
			// The loading dialog is closed on every end of the save path: network error, server
			// reply, missing customer or failed voice upload.
			LoadDialog.showLoad(this,  "正在提交中,请稍等。。。",null);
			System.out.println("audiopath--:"+audiopath);
			// Remarks are kept in the field because the voice path finishes later in getVoicerReq,
			// which reuses them.
			if(!TextUtils.isEmpty(audiopath)){
				Log.e("audiopath", "====>>>>onPostExecute>"+audiopath);
		    	new UpLoadVoiceTask(this).execute("http://app.sales.example/SalesServers1_4/upload/uploadVoice.do", audiopath);
			}else{
				uploadRecord("",remarks);
			}
			break;
		}
	}

	/**
	 * Builds the record request: type 2 for a visit, or type 3 plus followType for a follow-up,
	 * with an empty voiceUrl when nothing was recorded. Without customer info it sends nothing and
	 * only closes the dialog.
	 */
	public void uploadRecord(String voiceUrl, String remarks){
		Map<String, Object> map = new HashMap<>();
		if(mInfo != null){
			Log.e("uploadRecord", "???>>>>>>"+mInfo.id);
			map.put("token", User.getToken());
			map.put("recommendId", mInfo.id);
			map.put("recodeTime", recordsTime);
			if(record == 0){
				map.put("type", 2);
			}else{
				map.put("type", 3);
				map.put("followType", followTypes);
			}
			map.put("voiceUrl", voiceUrl);
			map.put("remarks", remarks);
			DownloadManager.getInstance().addDlTask("uploadRecord", "http://app.sales.example/SalesServers1_4/recommend/MaddFollowRecord.do", map, new ResCustomers(), 
					new IDownloadListener() {

						@Override
						public void onDlStart(String tag) {
							Log.e("==?>>>onDlStart", "=======?result>>"+tag);
						}
					
						@Override
						public void onDlError(String tag, int errorCode) {
							Log.e("==?>>>onDlError", "=======?result>>"+errorCode);
							LoadDialog.close();
							// -3 is shown as a timeout and -2 as a network exception; any other
							// code gets a generic save-failed toast.
							switch (errorCode) {
							case -3:
								T.show(AddRecordActivity.this, R.string.network_timeout);
								break;
							case -2:
								T.show(AddRecordActivity.this, R.string.network_exception);
								break;
							default:
								T.show(AddRecordActivity.this, "保存失败1");
								break;
							}
						}
					
						@Override
						public void onDlCompleted(String tag, Response response, String result) {
							Log.e("==?>>>onDlCompleted", "=======?result>>/"+response+"/"+result);
							LoadDialog.close();
							// A server-side failure keeps the screen open with the server's
							// message so the user can retry.
							if (!response.success) {
								T.show(AddRecordActivity.this, response.message);
								return;
							}
							T.show(AddRecordActivity.this, "保存成功！");
							Intent intent = new Intent();
							intent.putExtra("Record", record);
							// Result code 1 with the mode under "Record" is handed back to the
							// calling screen.
							setResult(1, intent);
							finish();
						}
					});
			// The task is registered under a fixed tag and then started by that same tag.
			DownloadManager.getInstance().startDlTask("uploadRecord");
		}else{
			LoadDialog.close();
			T.show(this, "当前没有有效的客户");
		}
		
	}

	@Override
	public void getVoicerReq(ReqVoiceInfo bean) {
		// getDatas carries the uploaded voice URL into the record request.
		if (bean.isSuccess()) {
			uploadRecord(bean.getDatas(),remarks);
		} else {
			T.show(this, "语音上传失败，请检查网络");
			LoadDialog.close();
		}
	}

}
