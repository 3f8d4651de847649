/*
 * Shows the visit or follow-up history of one customer passed in through the intent, picking one
 * of two refreshable lists by the "Record" extra (0 for visits, otherwise follow-ups).
 * Pull-to-refresh and load-more both call queryFollowRecord, which sends type record+2 and a page
 * number and merges the parsed RecordInfo items into the active list. The shared isRefresh flag
 * tells the response handler whether to clear the list before adding. Counselors can open
 * AddRecordActivity, whose result triggers a fresh refresh, or pick a next reminder time that is
 * posted to the server. Each row can play a voice recording, tracked per position by the adapter,
 * and audio and the sensor helper are stopped when the screen pauses or is left.
 */
package com.obvivan.salehelper.manage.activitys;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.fragment.customer.recordbean.RecordInfo;
import com.obvivan.salehelper.fragment.customer.recordbean.ResqRecordInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;
import com.obvivan.salehelper.manage.BaseActivitys;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.referee.ui.customer.RecordButtonUtil;
import com.obvivan.salehelper.utils.SensorUtils;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 到访详情
 */
public class RecordActivity  extends BaseActivitys implements View.OnClickListener,RefreshListView.IXListViewListener ,LoadMoreHandler{
	/**
	 * Set by onRefresh and cleared by the first successful response that handles it, so that
	 * response replaces the list instead of appending to it.
	 */
	private  boolean isRefresh = false;
	private RefreshListView visitListView;
	private RefreshListView followListView;
	@Override
	public void setContentView() {
		setContentView(R.layout.visit_detailes_layout);
	}
	private List<RecordInfo> visitList;
	private List<RecordInfo> followList;
	private ListAdapter visitAdapter;
	private ListAdapter followAdapter;
	/**
	 * 记录是到访还是跟进【0表示到访，非0表示跟进】
	 */
	private int record;
	/**
	 * Customer from the "info" extra; its id keys every request and its returnTime seeds the
	 * reminder picker.
	 */
	private ResCustomerInfo mInfo;
	private RecordButtonUtil mAudioUtil;
	private TextView emptyView;
	/**
	 * Assigned in the ListAdapter constructor; registered while a recording plays and unregistered
	 * when playback stops, on pause and on destroy.
	 */
	SensorUtils sensorUtils;
	@Override
	public void initView() {
		// -1 when the extra is missing; such a value takes the follow-up branch below, but
		// onResume and the paging callbacks only act on 0 and 1.
		record =  getIntent().getIntExtra("Record", -1);
		mInfo = (ResCustomerInfo) getIntent().getSerializableExtra("info");
		TitleView t = (TitleView) findViewById(R.id.record_title);
		t.setBackOnClick(this);
		emptyView = (TextView)findViewById(R.id.emptyView);
		emptyView.setVisibility(View.GONE);
		// The operate button reaches the default branch of onClick, which opens AddRecordActivity,
		// so only counselors get a way to add records here.
		if(User.isCounselor()){
			t.setOperateImage(R.mipmap.home_add);
			t.setOperateOnClick(this);
		}else{
			Log.e("", "==>other");
		}
		img_clock = (ImageView) findViewById(R.id.img_clock);
		visitListViewCintainer = (LoadMoreListViewContainer) findViewById(R.id.visit_list_container);
		followListViewCintainer = (LoadMoreListViewContainer) findViewById(R.id.follow_list_container);
		// Both containers report to this activity; onLoadMore tells them apart by record, not by
		// which container called.
		visitListViewCintainer.useDefaultFooter();
		visitListViewCintainer.setLoadMoreHandler(this);
		followListViewCintainer.useDefaultFooter();
		followListViewCintainer.setLoadMoreHandler(this);
		visitListView = (RefreshListView) findViewById(R.id.visit_list);
		followListView = (RefreshListView) findViewById(R.id.follow_list);
		// The list's own pull-load is turned off so paging runs through the container footer
		// instead.
		visitListView.setPullLoadEnable(false);
		followListView.setPullLoadEnable(false);
		// Only the list for the chosen mode gets a backing list and adapter; the other mode's list
		// and adapter stay null for the life of the screen.
		if(record == 0){
			img_clock.setVisibility(View.GONE);
			t.setTitleText("到访详情"); 
			visitListView.setVisibility(View.VISIBLE);
			followListView.setVisibility(View.GONE);
			visitList = new ArrayList<RecordInfo>();
			visitAdapter = new ListAdapter(this, visitList);
			visitListView.setAdapter(visitAdapter);
			visitListView.setXListViewListener(this);
		}else{
			if(User.isCounselor()){
				// The reminder clock is offered to counselors on the follow-up page unless the
				// customer's stage is 10.
				if(10==mInfo.stage){
					img_clock.setVisibility(View.GONE);
				}else{
					img_clock.setVisibility(View.VISIBLE);
					img_clock.setOnClickListener(this);
				}
			}else{
				img_clock.setVisibility(View.GONE);
			}
			t.setTitleText("跟进详情");
			visitListView.setVisibility(View.GONE);
			followListView.setVisibility(View.VISIBLE);
			followList = new ArrayList<RecordInfo>();
			followAdapter = new ListAdapter(this, followList);
			followListView.setAdapter(followAdapter);
			followListView.setXListViewListener(this);
		}
	}
	private Calendar mcalendar;
	private ImageView img_clock;
	private long inTimeInMillis;
	
	@Override
	protected void onResume() {
		super.onResume();
		// returnTime is in seconds, so it is scaled to milliseconds; without one the picker starts
		// at the current time.
		if(!TextUtils.isEmpty(mInfo.returnTime)){
			inTimeInMillis = Long.parseLong(mInfo.returnTime)*1000;
		}else{
			inTimeInMillis = System.currentTimeMillis();
		}
		mcalendar = Calendar.getInstance(Locale.CHINA);
		mcalendar.setTime(new Date(inTimeInMillis));
		// Runs on every resume, so returning to the screen always reloads page 1 of the active
		// list.
		if(record == 0){
			visitListView.startRefresh();//是到访记录
		}else if(1 == record){
			followListView.startRefresh();//跟进记录
		}
	}
	
	@Override
	public void initData() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.img_clock:
			// The picker opens at mcalendar, and its listener sends the chosen time to the server.
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
			.setListener(listener)
			.setInitialDate(mcalendar.getTime())
			.setIs24HourTime(true)
			.setTitle("请设置下次提醒时间")
			.build()
			.show();
		break;
		// Any other clicked view, here the title's operate button, opens AddRecordActivity with
		// request code 0 and the same Record and info extras; onActivityResult reacts to its
		// result.
		default:
			Intent intent = new Intent(this, AddRecordActivity.class);
			intent.putExtra("Record", getIntent().getIntExtra("Record", -1));
			intent.putExtra("info", mInfo);
			startActivityForResult(intent,0);
			overridePendingTransition(R.anim.push_right_to_left_in,R.anim.push_right_to_left_out);
			break;
		}
	}
	private long clockTime;
	private SlideDateTimeListener listener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			mcalendar.setTime(date);
			// The server takes whole seconds, so milliseconds are divided by 1000 and the fraction
			// dropped.
			clockTime  = mcalendar.getTimeInMillis()/1000;
			addWarnTime();
		}
        @Override
		public void onDateTimeCancel() { 
			
		}
	};
	
	/**
	 * Posts the reminder time with the token map; a loading dialog covers the request, the server
	 * message is shown either way, and on success the screen closes.
	 */
	private void addWarnTime() {
		Map<String, Object> map = User.getTokenMap();
		map.put("rceomId", mInfo.id);
		map.put("returnTime", clockTime);
		DownloadManager.getInstance().addDlTask("addWarnTime", "http://service.example/SalesServers1_4/recommend/addReturnTime.do", map, null, new IDownloadListener() {
			
			@Override
			public void onDlStart(String tag) {
				LoadDialog.showLoad(RecordActivity.this, "正在提交", null);
			}
			
			@Override
			public void onDlError(String tag, int errorCode) {
				LoadDialog.close();
				T.show(RecordActivity.this, R.string.network_exception);
			}
			
			@Override
			public void onDlCompleted(String tag, Response response,
					String result) {
				LoadDialog.close();
				T.show(RecordActivity.this, response.message);
				if(response.success){
					onBackPressed();
				}
			}
		});
		// Adding under the tag only registers the task; it runs once started by the same tag.
		DownloadManager.getInstance().startDlTask("addWarnTime");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request 0 counts as a saved record; the Record extra in the
		// returned data, not this screen's mode, picks the list to reload.
		if(requestCode == 0  && resultCode == 1){
			if(data.getIntExtra("Record", -1) == 0){
				visitListView.startRefresh();//是到访记录
			}else if(1 == data.getIntExtra("Record", -1)){
				followListView.startRefresh();//跟进记录
			}
		}
	}
	
	/**
	 * Binds RecordInfo rows for either mode and keeps per-position playing state in isClicked.
	 */
	private class ListAdapter extends IBaseAdapter<RecordInfo> {
		SparseBooleanArray isClicked;
		@SuppressWarnings("deprecation")
		public ListAdapter(Context context, List<RecordInfo> list) {
			super(context, list);
			// Constructing the adapter also sets the activity's shared audio player and sensor
			// helper used by every row.
			mAudioUtil = new RecordButtonUtil();
			isClicked = new SparseBooleanArray();
			sensorUtils = new SensorUtils(mContext);
		}
		
		@Override
		public void updateList(List<RecordInfo> list) {
			super.updateList(list);
			// Every position starts as not playing whenever new data arrives, since row indexes
			// may now point at different records.
			for(int i=0;i<getList().size();i++){
				isClicked.put(i, false);
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.visit_detailes_item, null);
				holder = new ViewHolder();
				holder.record_date = (TextView) convertView.findViewById(R.id.record_date);
				holder.record_info = (TextView) convertView.findViewById(R.id.record_info);
				holder.remarks_info = (TextView) convertView.findViewById(R.id.remarks_info);
				holder.voice_info = (ImageView) convertView.findViewById(R.id.voice_info);
				holder.item_icon = (ImageView) convertView.findViewById(R.id.grab_history_time_dot_img);
				holder.audio_layout = (FrameLayout) convertView.findViewById(R.id.audio_test);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows may carry a previous row's remarks and audio block, so both are hidden
			// first and shown again only when this item needs them.
			holder.remarks_info.setVisibility(View.GONE);
			holder.audio_layout.setVisibility(View.GONE);
			final RecordInfo info = this.getItem(position);
			// The time is in seconds; an empty value or the literal text "(null)" leaves the date
			// blank instead of failing to parse.
			if(!TextUtils.isEmpty(info.getRecodeTime()) && !"(null)".equals(info.getRecodeTime())){
				holder.record_date.setText(DateFormat.format("MM-dd kk:mm", Long.parseLong(info.getRecodeTime())*1000).toString());
			}else{
				holder.record_date.setText("");
			}
			// Visit rows show the count from getFollowType inside the visit phrase with the number
			// in red; follow-up rows show a phone icon when the type equals "电话跟进" and a message
			// icon otherwise.
			if(record == 0){
				holder.item_icon.setImageResource(R.mipmap.grab_history_time_dot);
				holder.record_info.setText(getColorString(info.getFollowType()));
			}else{
				if("电话跟进".equals(info.getFollowType())){
					holder.item_icon.setImageResource(R.mipmap.follow_phone);
				}else{
					holder.item_icon.setImageResource(R.mipmap.follow_message);
				}
				holder.record_info.setText(info.getFollowType());
			}
			
			if(!TextUtils.isEmpty(info.getRemarks())){
				holder.remarks_info.setVisibility(View.VISIBLE);
				holder.remarks_info.setText("备注："+info.getRemarks());
			}
			// The background is reset to the animation on every bind, because stopPlay swaps it
			// for a single frame.
			holder.voice_info.setBackgroundResource(R.drawable.audio_list);
			final AnimationDrawable drawable = (AnimationDrawable) holder.voice_info.getBackground();
			if(!TextUtils.isEmpty(info.getVoiceUrl())){
				holder.audio_layout.setVisibility(View.VISIBLE);
				// The position is stored on the view so the click handler reads back the row it
				// was bound for.
				holder.audio_layout.setTag(position);
				holder.audio_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//录音播放
						if(HttpUtils.netIsConnect(RecordActivity.this)){
							final FrameLayout view = (FrameLayout) v;
							final int po = (Integer) view.getTag();
							// Each tap flips this position's state: on starts playback and the
							// animation, off stops them.
							isClicked.put(po, !isClicked.get(po));
							if(isClicked.get(po)){
								drawable.start();
								// Playback is started off the main thread with the voice path
								// appended to the server address.
								new Thread(new Runnable() {
									@Override
									public void run() {
										mAudioUtil.startPlay2(mContext,"http://service.example/"+info.getVoiceUrl(),null);
									}
								}).start();
								sensorUtils.register();
								// When playback ends, the flag for this position is cleared and
								// the list redrawn so the icon returns to its first frame.
								mAudioUtil.setOnPlayListener(new RecordButtonUtil.OnPlayListener(){
									@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
									@Override
									public void stopPlay() {
										sensorUtils.unRegister();
										drawable.stop();
										isClicked.put(po, false);
										holder.voice_info.setBackground(drawable.getFrame(0));
										notifyDataSetChanged();
									}
									@Override
									public void starPlay() {
									}
								});
							}else{
								sensorUtils.unRegister();
								notifyDataSetChanged();
								mAudioUtil.stopPlay();
								drawable.stop();
							}
						}else{
							T.show(mContext, "请打开网络收听网络消息");
						}
					}
				});
			}
			
			// The animation follows the stored state, so a recycled view animates only if its
			// current position is playing.
			if(isClicked.get(position)){
				drawable.start();
			}else{
				drawable.stop();
			}
			return convertView;
		}
		/**
		 * Wraps the count in the visit phrase and colours only the count; for name "3" the text is
		 * "第3次到访" and the span runs from index 1 to 2, the digit alone. Empty input gives an empty
		 * string.
		 */
		private SpannableString getColorString(String name) {
			String str1 ="第";
			String str2 ="次到访";
			SpannableString ss ;
			if(TextUtils.isEmpty(name)){
				ss=new SpannableString("");
			}else{
				ss = new SpannableString(str1+name+str2);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), str1.length(), str1.length()+name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return ss;
		}
		private class ViewHolder {
			public TextView record_date;//记录时间
			public TextView record_info;//第*次到访 电话方式
			public TextView remarks_info;//备注
			public ImageView voice_info;//录音图标
			public ImageView item_icon;
			public FrameLayout audio_layout;
		}
	}
	
	/**
	 * Page size sent to the server and the threshold for whether another page may exist.
	 */
	private static final int PAGE_SIZE =20;
	private LoadMoreListViewContainer visitListViewCintainer;
	private LoadMoreListViewContainer followListViewCintainer;
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		if(record == 0){//是到访记录
			queryFollowRecord(record+2, visitList.size()/PAGE_SIZE+1);
		}else if(1 == record){//跟进记录
			Log.e(">>>>>>",">>>record"+record);
			queryFollowRecord(record+2, followList.size()/PAGE_SIZE+1);
		}
	}
	@Override
	public void onLoadMore() {
	}
	@Override
	public void onRefresh() {
		isRefresh=true;
		if(record == 0){//是到访记录
			queryFollowRecord(record+2,1);
		}else if(1 == record){//跟进记录
			Log.e(">>>>>>",">>>record"+record);
			queryFollowRecord(record+2,1);
		}
	}
	
	/**
	 * 请求跟进记录
	 */
	public void queryFollowRecord(final int type,int page){
		// Sends type 2 for visits or 3 for follow-ups; without a customer nothing is requested.
		if(mInfo != null){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", User.getToken());
			map.put("recommendId", mInfo.id);
			map.put("type", type);
			map.put("page", page);
			map.put("size",PAGE_SIZE);
			IDownloadListener handler = new IDownloadListener() {
				@Override
				public void onDlStart(String tag) {
					Log.e(">>>>onDlStart", ">>>>"+tag);
				}
				
				@Override
				public void onDlError(String tag, int errorCode) {
					Log.e(">>>>onDlError", ">>>>onDlError");
					// The refresh and load-more indicators are stopped first; error codes -2 and
					// -3 get their own messages, others show nothing.
					if( 2 == type){//到访记录
						visitListView.stopRefresh();
						visitListView.stopLoadMore();
					}else{//跟进记录
						followListView.stopLoadMore();
						followListView.stopRefresh();
					}
					switch (errorCode) {
						case -2:
							T.show(RecordActivity.this, R.string.network_exception);
							break;
						case -3:
							T.show(RecordActivity.this, R.string.network_timeout);
							break;
						default:
							break;
					}
				}

				@Override
				public void onDlCompleted(String tag, Response response, String result) {
					Log.e(">>>>onDlError", ">>>>onDlCompleted");
					if( 2 == type){//到访记录
						visitListView.stopRefresh();
						visitListView.stopLoadMore();
					}else{//跟进记录
						followListView.stopLoadMore();
						followListView.stopRefresh();
					}
					if(response.success){
						ResqRecordInfo info = new Gson().fromJson(result, ResqRecordInfo.class);
						Log.e(">>>>onDlError", ">>>>onDlCompleted>>"+(info != null && info.getDatas() != null ? info.getDatas().size() : 0));
						// An empty page still has to settle the list: on refresh it is cleared,
						// the empty label follows whether anything remains, and the footer is told
						// there is no more to load.
						if(info == null || info.getDatas() == null || info.getDatas().size() == 0){
							List<RecordInfo> list = 2 == type ? visitList : followList;
							if (isRefresh) {
								list.clear();
								isRefresh = false;
							}
							emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
							if(2 == type){//到访记录
								emptyView.setText("没有到访记录");
								visitListViewCintainer.loadMoreFinish(list.isEmpty(), false);
								visitAdapter.updateList(list);
							}else{//跟进记录
								emptyView.setText("没有跟进记录");
								followListViewCintainer.loadMoreFinish(list.isEmpty(), false);
								followAdapter.updateList(list);
							}
							return;
						}else{
							emptyView.setVisibility(View.GONE);
						}
						if( 2 == type){//到访记录
							if (isRefresh) {
								visitList.clear();
								isRefresh = false;
							}
							visitList.addAll(info.getDatas());
							Log.e(">>>>>", "----=->" + visitList.size() + " / " + info.getDatas().size());
							// hasMore is true only when a full page of 20 came back; a shorter
							// page ends paging.
							visitListViewCintainer.loadMoreFinish(info.getDatas().size() == 0, info.getDatas().size()<PAGE_SIZE?false:true);
							visitAdapter.updateList(visitList);
						}else if( 3 == type){
							Log.e("", ">>>record"+info.getDatas().size());
							if (isRefresh) {
								followList.clear();
								isRefresh = false;
							}
							followList.addAll(info.getDatas());
							Log.e(">>>>>", "----=->" + followList.size() + " / " + info.getDatas().size());
							followListViewCintainer.loadMoreFinish(info.getDatas().size() == 0, info.getDatas().size()<PAGE_SIZE?false:true);
							followAdapter.updateList(followList);
						}
					}
				}
			};
			// The tag includes the type, such as "queryRecord3", so visit and follow-up requests
			// are registered separately.
			DownloadManager.getInstance().addDlTask("queryRecord"+type, "http://service.example/SalesServers1_4/properToken/queryFollowRecord.do",map,new ResCustomers(),handler);
			DownloadManager.getInstance().startDlTask("queryRecord"+type);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Playback would otherwise go on after the screen is left, so it is stopped here.
		if(mAudioUtil != null && mAudioUtil.isPlaying()){
			mAudioUtil.stopPlay();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback and the sensor helper whenever the screen leaves the foreground; rows
		// keep their isClicked state until the next data update.
		if(mAudioUtil != null && mAudioUtil.isPlaying()){
			mAudioUtil.stopPlay();
		}
		if(sensorUtils != null){
			sensorUtils.unRegister();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sensorUtils != null){
			sensorUtils.unRegister();
		}
	}
}
