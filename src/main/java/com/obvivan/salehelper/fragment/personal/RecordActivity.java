/*
 * Shows a customer's visit or follow-up records in a paged list and lets rows with a voice note
 * play it with an animated icon. The "Record" extra chosen in initView decides which of the two
 * list views, lists and adapters exist, and onRefresh and onLoadMore map it to request type 2 or 3
 * for queryFollowRecord. The download callbacks stop the matching list's indicators, merge the
 * parsed page into that list and tell the load-more container whether more pages remain. The
 * shared isRefresh flag makes the next successful response replace the list instead of appending
 * to it.
 */
package com.obvivan.salehelper.fragment.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.google.gson.Gson;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.ResCustomers;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.customer.recordbean.RecordInfo;
import com.obvivan.salehelper.fragment.customer.recordbean.ResqRecordInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.referee.ui.customer.RecordButtonUtil;
import com.obvivan.salehelper.widgets.TitleView;

import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordActivity extends BaseActivity
		implements View.OnClickListener, RefreshListView.IXListViewListener, LoadMoreHandler {

	@Override
	public void setContentView() {
		setContentView(R.layout.visit_detailes_layout);
	}

	/**
	 * Mode from the "Record" extra: 0 means visit records, anything else builds the follow-up
	 * list, and -1 is used when the extra is missing.
	 */
	private int record;
	private TextView emptyView;

	@Override
	public void initView() {
		// The mode and customer are read here, before anything uses them; queryFollowRecord later
		// sends mInfo.id and does nothing while mInfo is null.
		record = getIntent().getIntExtra("Record", -1);
		mInfo = (ResCustomerInfo) getIntent().getSerializableExtra("info");
		TitleView title = (TitleView) findViewById(R.id.record_title);
		title.setBackOnClick(this);
		emptyView = (TextView) findViewById(R.id.emptyView);
		emptyView.setVisibility(View.GONE);
		// Only counselors get the add button, whose click falls through to the default branch of
		// onClick.
		if (User.isCounselor()) {
			title.setOperateImage(R.drawable.home_add);
			title.setOperateOnClick(this);
		} else {
			Log.e("", "==>other");
		}
		// Both containers get this activity as their handler, so paging always arrives through
		// onLoadMore(LoadMoreContainer) and is routed by record.
		visitListViewCintainer = (LoadMoreListViewContainer) findViewById(R.id.visit_list_container);
		followListViewCintainer = (LoadMoreListViewContainer) findViewById(R.id.follow_list_container);
		visitListViewCintainer.useDefaultFooter();
		visitListViewCintainer.setLoadMoreHandler(this);
		followListViewCintainer.useDefaultFooter();
		followListViewCintainer.setLoadMoreHandler(this);
		visitListView = (RefreshListView) findViewById(R.id.visit_list);
		followListView = (RefreshListView) findViewById(R.id.follow_list);

		// Pull-to-load on the list views is turned off, which leaves the no-argument onLoadMore
		// empty and the container footer in charge of paging.
		visitListView.setPullLoadEnable(false);
		followListView.setPullLoadEnable(false);

		// 0 = visit records, anything else = follow-up records
		if (record == 0) {
			// Only the chosen mode's list and adapter are created; the other pair stays null,
			// which is why stopVoice checks for null.
			title.setTitleText("到访详情");
			visitListView.setVisibility(View.VISIBLE);
			followListView.setVisibility(View.GONE);
			visitList = new ArrayList<RecordInfo>();
			visitAdapter = new ListAdapter(this, visitList);
			visitListView.setAdapter(visitAdapter);
			visitListView.setXListViewListener(this);
		} else {
			title.setTitleText("跟进详情");
			visitListView.setVisibility(View.GONE);
			followListView.setVisibility(View.VISIBLE);
			followList = new ArrayList<RecordInfo>();
			followAdapter = new ListAdapter(this, followList);
			followListView.setAdapter(followAdapter);
			followListView.setXListViewListener(this);
		}

	}

	private ListAdapter followAdapter;
	private ListAdapter visitAdapter;
	private RefreshListView followListView;
	private RefreshListView visitListView;

	private List<RecordInfo> visitList;
	private List<RecordInfo> followList;
	private LoadMoreListViewContainer visitListViewCintainer;
	private LoadMoreListViewContainer followListViewCintainer;
	/**
	 * Set by onRefresh and cleared by the first successful response, which then clears the list
	 * before adding rows; an unsuccessful response leaves it set.
	 */
	private boolean isRefresh = false;
	/**
	 * Page length sent as "size" and used to judge whether another page may exist and which page
	 * to ask for next.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Reloads page 1 every time the screen resumes, but only for mode 0 or 1; any other mode shows
	 * the follow-up list without loading it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (record == 0) {
			visitListView.startRefresh();
		} else if (1 == record) {
			followListView.startRefresh();
		}
	}

	/**
	 * Type is record + 2, so mode 0 asks for type 2 (visits) and mode 1 for type 3 (follow-ups),
	 * always starting at page 1.
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		if (record == 0) {
			queryFollowRecord(record + 2, 1);
		} else if (1 == record) {
			Log.e(">>>>>>", ">>>record" + record);
			queryFollowRecord(record + 2, 1);
		}

	}

	@Override
	public void initData() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		// Any id other than back comes from the add button; the add screen gets the same mode and
		// customer and is started with request code 0.
		default:
			Intent intent = new Intent(this, AddRecordActivity.class);
			intent.putExtra("Record", getIntent().getIntExtra("Record", -1));
			intent.putExtra("info", mInfo);
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * Only request code 0 with result code 1 triggers a reload, and the mode returned in the
	 * result picks the list; a missing extra yields -1 and refreshes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("--------", "----返回了1----");
		if (requestCode == 0 && resultCode == 1) {
			Log.e("--------", "----返回了0----");
			Log.e("----", "------" + data.getIntExtra("Record", -1));
			if (data.getIntExtra("Record", -1) == 0) {
				visitListView.startRefresh();
			} else if (1 == data.getIntExtra("Record", -1)) {
				followListView.startRefresh();
			}
		}
	}

	/**
	 * Binds RecordInfo rows and owns one audio player shared by all of its rows, so onDestroy can
	 * stop playback through it.
	 */
	private class ListAdapter extends IBaseAdapter<RecordInfo> {
		private RecordButtonUtil mAudioUtil = new RecordButtonUtil();

		public ListAdapter(Context mContext, List<RecordInfo> list) {
			super(mContext, list);
		}

		/**
		 * Playing state per row position; a tap toggles it and getView reads it so recycled rows
		 * show the right animation.
		 */
		SparseBooleanArray isClicked = new SparseBooleanArray();

		/**
		 * New data invalidates positions, so every row is marked as not playing after the list is
		 * replaced.
		 */
		@Override
		public void updateList(List<RecordInfo> mList) {
			super.updateList(mList);
			for (int i = 0; i < getList().size(); i++) {
				isClicked.put(i, false);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.visit_detailes_item, null);
				holder = new ViewHolder();
				holder.record_date = (TextView) convertView.findViewById(R.id.record_date);
				holder.record_info = (TextView) convertView.findViewById(R.id.record_info);
				holder.record_update = (ImageView) convertView.findViewById(R.id.record_update);
				holder.remarks_info = (TextView) convertView.findViewById(R.id.remarks_info);
				holder.voice_info = (ImageView) convertView.findViewById(R.id.voice_info);
				holder.item_icon = (ImageView) convertView.findViewById(R.id.grab_history_time_dot_img);
				holder.audio_layout = (FrameLayout) convertView.findViewById(R.id.audio_test);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views may still show a previous row's remark or audio block, so both start
			// hidden and are shown again only when this row has data.
			holder.remarks_info.setVisibility(View.GONE);
			holder.audio_layout.setVisibility(View.GONE);

			final RecordInfo info = getItem(position);
			// The record time is parsed as epoch seconds and multiplied by 1000 because DateFormat
			// expects milliseconds; a non-numeric value makes parseLong throw.
			holder.record_date.setText(
					DateFormat.format("MM-dd kk:mm", Long.parseLong(info.getRecodeTime()) * 1000L).toString());
			if (RecordActivity.this.record == 0) {
				holder.item_icon.setImageResource(R.drawable.grab_history_time_dot);
				holder.record_info.setText(getColorString(info.getFollowType()));
			} else {
				// Only a follow type exactly equal to the phone follow-up label gets the phone
				// icon; every other type, including null, gets the message icon.
				if ("电话跟进".equals(info.getFollowType())) {
					holder.item_icon.setImageResource(R.drawable.follow_phone);
				} else {
					holder.item_icon.setImageResource(R.drawable.follow_message);
				}
				holder.record_info.setText(info.getFollowType());
			}
			if (!TextUtils.isEmpty(info.getRemarks())) {
				holder.remarks_info.setVisibility(View.VISIBLE);
				holder.remarks_info.setText("备注：" + info.getRemarks());
			}

			// Resetting the background gives each bind the animation list again, replacing the
			// single still frame a finished playback may have set.
			holder.voice_info.setBackgroundResource(R.anim.audio_list);
			final ViewHolder holder1 = holder;
			final AnimationDrawable drawable = (AnimationDrawable) holder.voice_info.getBackground();

			// Rows without a voice URL keep the audio block hidden and get no click listener; the
			// position tag lets the listener know which row was tapped.
			if (!TextUtils.isEmpty(info.getVoiceUrl())) {
				holder.audio_layout.setVisibility(View.VISIBLE);
				holder.audio_layout.setTag(position);
				holder.audio_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (HttpUtils.netIsConnect(RecordActivity.this)) {
							FrameLayout view = (FrameLayout) v;
							final int po = (Integer) view.getTag();
							Log.e("------->", "----po=" + po);

							// Flips the row's state: false to true starts playback, true to false
							// stops it.
							isClicked.put(po, !isClicked.get(po));

							if (isClicked.get(po)) {
								// 播放动画
								drawable.start();
								mAudioUtil.startPlay2(mContext, "http://app.example/" + info.getVoiceUrl(), null);
								// The listener is replaced on every start; when playback ends it
								// stops the animation, clears the row's flag and freezes the icon
								// on the first frame.
								mAudioUtil.setOnPlayListener(new RecordButtonUtil.OnPlayListener() {
									@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
									@Override
									public void stopPlay() {
										drawable.stop();
										isClicked.put(po, false);
										holder1.voice_info.setBackground(drawable.getFrame(0));

										Log.e("--->>", "====>stopPlay" + isClicked.get(po));
									}

									@Override
									public void starPlay() {
										Log.e("-->", "starPlay" + (drawable == null));
									}
								});

							} else {
								// A second tap on a playing row stops the shared player and the
								// animation without waiting for the stop callback.
								mAudioUtil.stopPlay();
								drawable.stop();
							}

						} else {
							T.show(mContext, "请打开网络收听网络消息");
						}
					}
				});
			}
			// Reapplies the stored playing state after binding, so a scrolled-back row keeps
			// animating only while its flag is true.
			if (isClicked.get(position)) {
				drawable.start();
			} else {
				drawable.stop();
			}
			return convertView;
		}

		private class ViewHolder {
			public FrameLayout audio_layout;
			public TextView record_date;
			public TextView record_info;
			public ImageView record_update;
			public TextView remarks_info;
			public ImageView voice_info;
			public ImageView item_icon;
		}

		/**
		 * Builds the visit count label, for example name "3" gives "第3次到访" with the span over
		 * index 1 to 2, colouring only the count; empty or null yields an empty label.
		 */
		private SpannableString getColorString(String name) {
			String s1 = "第";
			String l = "次到访";
			SpannableString ss;
			if (TextUtils.isEmpty(name)) {
				ss = new SpannableString("");
			} else {
				ss = new SpannableString(s1 + name + l);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), s1.length(),
						s1.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return ss;
		}
	}

	private ResCustomerInfo mInfo;

	/**
	 * Type 2 loads visit records and type 3 follow-ups; the download task tag includes the type,
	 * so the same tag is added and then started.
	 */
	public void queryFollowRecord(final int type, int page) {
		if (mInfo != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", User.getToken());
			map.put("recommendId", mInfo.id);
			map.put("type", type); // 2 — 查询 到访记录 3 跟进记录
			map.put("page", page);
			map.put("size", PAGE_SIZE);

			DownloadManager.getInstance().addDlTask("queryRecord" + type,
					"http://app.example/SalesServers1_1/properToken/queryFollowRecord.do", map, new ResCustomers(),
					new IDownloadListener() {

						@Override
						public void onDlStart(String tag) {
							Log.e(">>>>onDlStart", ">>>>" + tag);

						}

						@Override
						public void onDlError(String tag, int errorCode) {
							Log.e(">>>>onDlError", ">>>>onDlError");
							// Only type 2 touches the visit list view; every other type stops the
							// follow-up list's indicators.
							if (2 == type) {
								visitListView.stopRefresh();
								visitListView.stopLoadMore();

							} else {
								followListView.stopLoadMore();
								followListView.stopRefresh();

							}
							// Only -3 (timeout) and -2 (network failure) show a message; other
							// error codes just end the loading indicators.
							switch (errorCode) {
							case -3: // timeout
								T.show(RecordActivity.this, R.string.network_timeout);
								break;
							case -2: // network failure
								T.show(RecordActivity.this, R.string.network_exception);
								break;
							default:
								break;
							}

						}

						@Override
						public void onDlCompleted(String tag, Response response, String result) {
							Log.e(">>>>onDlError", ">>>>onDlCompleted");
							if (2 == type) {
								visitListView.stopRefresh();
								visitListView.stopLoadMore();
							} else {
								followListView.stopLoadMore();
								followListView.stopRefresh();

							}

							// Unsuccessful responses change nothing beyond stopping the
							// indicators.
							if (response.success) {
								Gson gson = new Gson();
								ResqRecordInfo info = gson.fromJson(result, ResqRecordInfo.class);
								Log.e(">>>>onDlError", ">>>>onDlCompleted>>"
										+ (info != null && info.getDatas() != null ? info.getDatas().size() : 0));
								// On an empty or missing page a refresh clears the list, paging
								// ends, and the empty view shows only when no rows remain.
								if (info == null || info.getDatas() == null || info.getDatas().size() == 0) {
									List<RecordInfo> list = 2 == type ? visitList : followList;
									// A refresh that returns nothing empties the list and adapter;
									// load-more then reports no further pages.
									if (isRefresh) {
										list.clear();
										isRefresh = false;
										(2 == type ? visitAdapter : followAdapter).updateList(list);
									}
									(2 == type ? visitListViewCintainer : followListViewCintainer)
											.loadMoreFinish(list.isEmpty(), false);
									emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
									if (2 == type) {
										emptyView.setText("没有到访记录");
									} else {
										emptyView.setText("没有跟进记录");
									}
								} else {
									// Example: a full page of 20 rows reports that more may
									// follow, while 15 rows report the end, so onLoadMore stops
									// asking.
									emptyView.setVisibility(View.GONE);
									if (2 == type) {
										if (isRefresh) {
											visitList.clear();
											isRefresh = false;
										}
										visitList.addAll(info.getDatas());
										Log.e(">>>>>", "----=->" + visitList.size() + " / " + info.getDatas().size());
										visitListViewCintainer.loadMoreFinish(info.getDatas().size() == 0,
												info.getDatas().size() < PAGE_SIZE ? false : true);
										visitAdapter.updateList(visitList);
									} else if (3 == type) {
										Log.e("", ">>>record" + info.getDatas().size());
										if (isRefresh) {
											followList.clear();
											isRefresh = false;
										}

										followList.addAll(info.getDatas());
										Log.e(">>>>>", "----=->" + followList.size() + " / " + info.getDatas().size());
										followListViewCintainer.loadMoreFinish(info.getDatas().size() == 0,
												info.getDatas().size() < PAGE_SIZE ? false : true);
										followAdapter.updateList(followList);
									}

								}
							}
						}
					});
			// Starts the task registered just above under the same tag.
			DownloadManager.getInstance().startDlTask("queryRecord" + type);
		}
	}

	/**
	 * Stops any voice playback before the activity goes; the adapter never created for this mode
	 * is null and skipped.
	 */
	@Override
	protected void onDestroy() {
		stopVoice(visitAdapter);
		stopVoice(followAdapter);
		super.onDestroy();
	}

	private void stopVoice(ListAdapter adapter) {
		if (adapter != null) {
			adapter.mAudioUtil.stopPlay();
		}
	}

	/**
	 * Left empty because pull-to-load is disabled on both list views.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Next page is rows held / 20 + 1: 40 rows ask for page 3, an empty list asks for page 1.
	 */
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		if (record == 0) {
			queryFollowRecord(record + 2, visitList.size() / PAGE_SIZE + 1);
		} else if (1 == record) {
			Log.e(">>>>>>", ">>>record" + record);
			queryFollowRecord(record + 2, followList.size() / PAGE_SIZE + 1);
		}
	}

}
