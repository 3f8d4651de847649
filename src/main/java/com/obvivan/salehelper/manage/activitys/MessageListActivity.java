/*
 * Shows one of three paged message lists: notices, visit applications awaiting review, or signing
 * applications awaiting review. The choice comes from the integer "int" in the launching intent's
 * bundle. All three list views and load-more containers are built up front, but initListView shows
 * only the one for the current mode, and onRefresh and onLoadMore send work to the matching fetch
 * method. Each fetch sends the user's token map plus page and PAGE_SIZE through DownloadManager,
 * and its callback either replaces the backing list (when isRefresh is set) or appends to it
 * before passing it to the adapter. Page-1 results for notices and applications are saved to a
 * per-user file, which initData reads back so rows can appear before the network answers.
 */
package com.obvivan.salehelper.manage.activitys;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.bean.NewSign;
import com.obvivan.salehelper.entity.customerbeans.messagebeans.DatasEntity;
import com.obvivan.salehelper.entity.customerbeans.messagebeans.NoticeEntity;
import com.obvivan.salehelper.entity.customerbeans.messagebeans.RespMessagesInfo;
import com.obvivan.salehelper.entity.customerbeans.messagebeans.RespNopticeInfo;
import com.obvivan.salehelper.fragment.customer.recordbean.RelativeDateFormat;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.widgets.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息展示界面，包含3种：通知提醒、到访申请待审核、签约待审核
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener, LoadMoreHandler, RefreshListView.IXListViewListener, AdapterView.OnItemClickListener {
	private TitleView titleView;
	/**
	 * Each of the three containers registers this activity as its handler, so
	 * onLoadMore(LoadMoreContainer) picks what to load from mode, not from the container it
	 * receives.
	 */
	private LoadMoreListViewContainer noticeContainer;
	private LoadMoreListViewContainer applyContainer;
	private LoadMoreListViewContainer signContainer;
	private RefreshListView noticeListView, applyListView, signListView;
	/**
	 * The adapters are built around these same list instances, so the callbacks change them in
	 * place and then call updateList with the same reference.
	 */
	private List<NoticeEntity> noticeList;
	private List<DatasEntity> applyList;
	/**
	 * Stays 0 when the bundle is missing or has no "int" key.
	 */
	private int mode = 0;// 0 表示公告点开;3表示签约待审核;其余表示到访申请
	private Bundle bundle;
	private MessageAdapter adapter;
	private NoticeAdapter noticeAdapter;
	/**
	 * One flag shared by all three fetches: onRefresh sets it, and the first callback that gets
	 * data clears its list, resets the flag and appends, so later load-more pages append instead
	 * of replace.
	 */
	private boolean isRefresh = false;
	/**
	 * Sent as "size" and also used to work out the next page number and whether another page may
	 * exist.
	 */
	private final int PAGE_SIZE = 20;
	private List<NewSign> signList;
	private SignAdapter mSigndapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.message_list_layout);
		// Only captured here; initData reads the mode out of it.
		bundle = getIntent().getBundleExtra("bundle");

	}

	@Override
	public void initView() {
		titleView = (TitleView) findViewById(R.id.message_title_layout);

		titleView.hideOperate();
		// The null checks let initView run again without replacing existing views, lists or
		// adapters.
		if (noticeContainer == null) {
			noticeContainer = (LoadMoreListViewContainer) findViewById(R.id.notice_container);
			noticeContainer.useDefaultFooter();
			noticeContainer.setLoadMoreHandler(this);
		}

		if (applyContainer == null) {
			applyContainer = (LoadMoreListViewContainer) findViewById(R.id.application_container);
			applyContainer.useDefaultFooter();
			applyContainer.setLoadMoreHandler(this);
		}
		if (this.signContainer == null) {
			this.signContainer = (LoadMoreListViewContainer) findViewById(R.id.sign_container);
			this.signContainer.useDefaultFooter();
			this.signContainer.setLoadMoreHandler(this);
		}

		if (noticeListView == null) {
			noticeListView = (RefreshListView) findViewById(R.id.notice_listview);
			// The list's own pull-to-load stays off, and the no-argument onLoadMore is empty;
			// paging comes from the container footer through onLoadMore(LoadMoreContainer).
			noticeListView.setPullLoadEnable(false);
			noticeListView.setFooterDividersEnabled(false);
			noticeListView.setXListViewListener(this);
			noticeListView.setOnItemClickListener(this);
			// The list is created before the adapter so the activity and adapter hold the same
			// instance.
			noticeList = new ArrayList<NoticeEntity>();
			noticeAdapter = new NoticeAdapter(this, noticeList);
			noticeListView.setAdapter(noticeAdapter);
		}

		if (applyListView == null) {
			applyListView = (RefreshListView) findViewById(R.id.application_listview);
			applyListView.setPullLoadEnable(false);
			applyListView.setFooterDividersEnabled(false);
			applyListView.setXListViewListener(this);
			applyListView.setOnItemClickListener(this);
			applyList = new ArrayList<DatasEntity>();
			adapter = new MessageAdapter(this, applyList);
			applyListView.setAdapter(adapter);
		}

		if (signListView == null) {
			signListView = (RefreshListView) findViewById(R.id.sign_listview);
			signListView.setPullLoadEnable(false);
			signListView.setFooterDividersEnabled(false);
			signListView.setXListViewListener(this);
			signListView.setOnItemClickListener(this);
			signList = new ArrayList<NewSign>();
			mSigndapter = new SignAdapter(this, signList);
			signListView.setAdapter(mSigndapter);
		}
	}

	@Override
	public void initData() {
		if (bundle != null && bundle.containsKey("int")) {
			mode = bundle.getInt("int");
			System.out.println("current mode--:" + mode);
		}

		if (mode == 0) {// 通知公告
			// Cache key is the user id followed by "notice", the same key getNoticeDatas writes
			// after a page-1 response, so this parses the same JSON shape as a live reply.
			if (!TextUtils.isEmpty(FileUtis.getInstance().read(String.valueOf(User.getUserId()) + "notice"))) {
				String json = FileUtis.getInstance().read(String.valueOf(User.getUserId()) + "notice");
				Gson gson = new Gson();
				RespNopticeInfo info = gson.fromJson(json, RespNopticeInfo.class);
				List<NoticeEntity> list = info.getDatas();
				noticeList.clear();
				noticeList.addAll(list);
			}
		} else if (mode == 3) {

		} else {
			// Mode 3 keeps no cache, so its list starts empty and initListView begins a refresh.
			// Every other non-zero mode reads the application cache written by
			// getApplicationDatas.
			if (!TextUtils.isEmpty(FileUtis.getInstance().read(String.valueOf(User.getUserId()) + "application"))) {
				String json = FileUtis.getInstance().read(String.valueOf(User.getUserId()) + "application");
				Gson gson = new Gson();
				RespMessagesInfo info = gson.fromJson(json, RespMessagesInfo.class);
				applyListView.stopRefresh();
				List<DatasEntity> list = info.getDatas();
				applyList.clear();
				applyList.addAll(list);
			}
		}
		// Runs after the cache is loaded, so a non-empty list is shown at once and an empty one
		// triggers a refresh.
		initListView(mode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh starts on all three views, hidden ones included. onRefresh never checks which
		// view called it, so a refresh from any of them reloads only the current mode's list.
		noticeListView.startRefresh();
		applyListView.startRefresh();
		signListView.startRefresh();
	}

	@Override
	public void onRefresh() {
		// Always page 1. The flag makes the next successful callback replace the list instead of
		// appending to it.
		isRefresh = true;
		if (mode == 0) {
			getNoticeDatas(1);
		} else if (mode == 3) {
			getData(1);
		} else {
			getApplicationDatas(1);
		}
	}

	/** 获取待审签约数据 */
	private void getData(final int page) {
		System.out.println("pagepagepagepage");
		// The token map gets the page and size added. The task is registered under the tag
		// "apply_sign" and then started by that same tag at the end.
		Map<String, Object> map = User.getTokenMap();

		map.put("page", page);
		map.put("size", PAGE_SIZE);

		DownloadManager.getInstance().addDlTask("apply_sign", "http://sales.example/SalesServers1_4/recommend/queryFinish.do", map, null,
				new IDownloadListener() {
					@Override
					public void onDlStart(String tag) {

					}

					@Override
					public void onDlError(String tag, int errorCode) {
						// A failure stops the spinner and marks the footer as failed but keeps the
						// rows already shown.
						signListView.stopRefresh();
						signContainer.loadMoreError(0, "");
						T.show(MessageListActivity.this, "加载失败");
					}

					@Override
					public void onDlCompleted(String tag, Response response, String result) {
						System.out.println("apply sign--:" + result);
						signListView.stopRefresh();
						JSONObject json;
						try {
							json = new JSONObject(result);
							// A missing "success" or "datas" key throws and lands in a catch
							// block, so the list stays unchanged; stopRefresh has already run by
							// then.
							boolean success = json.getBoolean("success");
							if (success) {
								try {
									JSONArray datas = json.getJSONArray("datas");
									if (datas != null) {
										String datasJson = datas.toString();
										Gson gson = new Gson();
										// A TypeToken is needed because a plain class literal
										// cannot carry the ArrayList<NewSign> element type for
										// Gson.
										Type type = new TypeToken<ArrayList<NewSign>>() {
										}.getType();
										ArrayList<NewSign> listContent = gson.fromJson(datasJson, type);
										if (listContent != null) {
											// Arguments are (empty, more pages possible). For
											// example, 20 rows give (false, true), 7 rows give
											// (false, false), and 0 rows give (true, false).
											signContainer.loadMoreFinish(listContent.size() == 0, listContent.size() >= PAGE_SIZE);
											if (isRefresh) {
												signList.clear();
												isRefresh = false;
											}
											signList.addAll(listContent);
											mSigndapter.updateList(signList);

										}

									}
								} catch (Exception e) {
									e.printStackTrace();

								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		DownloadManager.getInstance().startDlTask("apply_sign");
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// The next page is the count of loaded rows divided by PAGE_SIZE, plus one; with 40 rows
		// loaded, 40 / 20 + 1 requests page 3.
		if (this.mode == 0) {
			int pageNum = noticeList.size() / PAGE_SIZE + 1;
			getNoticeDatas(pageNum);
		} else if (3 == this.mode) {
			int pageNum = signList.size() / PAGE_SIZE + 1;
			getData(pageNum);
		} else {
			int pageNum = applyList.size() / PAGE_SIZE + 1;
			getApplicationDatas(pageNum);
		}
	}

	private void initListView(int mode) {
		// Sets the title, shows only this mode's list view, and then either starts a refresh when
		// the list is empty or shows the rows it already holds.
		if (mode == 0) {
			titleView.setTitleText("通知提醒");
			noticeListView.setVisibility(View.VISIBLE);
			applyListView.setVisibility(View.GONE);
			this.signListView.setVisibility(View.GONE);
			// 通知提醒
			if (this.noticeList == null || this.noticeList.size() == 0) {
				this.noticeListView.startRefresh();
			} else {
				this.noticeAdapter.updateList(noticeList);
			}

		} else if (mode == 3) {
			titleView.setTitleText("待审核提醒");
			this.signListView.setVisibility(View.VISIBLE);
			noticeListView.setVisibility(View.GONE);
			applyListView.setVisibility(View.GONE);

			// 签约待审核
			if (this.signList == null || this.signList.size() == 0) {
				this.signListView.startRefresh();
			} else {
				this.mSigndapter.updateList(signList);
			}

		} else {
			titleView.setTitleText("待审核提醒");
			noticeListView.setVisibility(View.GONE);
			applyListView.setVisibility(View.VISIBLE);
			this.signListView.setVisibility(View.GONE);
			if (this.applyList == null || this.applyList.size() == 0) {
				this.applyListView.startRefresh();
			} else {
				this.adapter.updateList(applyList);
			}

		}
	}

	@TargetApi(16)
	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void getApplicationDatas(final int page) {
		Map<String, Object> map = User.getTokenMap();

		map.put("page", page);
		map.put("size", PAGE_SIZE);
		// Same request shape as getData, registered and started under the tag "getApplications".
		DownloadManager.getInstance().addDlTask("getApplications", "http://sales.example/SalesServers1_4/recommend/queryApplicatVisit1_4.do", map, null, new IDownloadListener() {

			@Override
			public void onDlStart(String tag) {
			}

			@Override
			public void onDlError(String tag, int errorCode) {
				applyListView.stopRefresh();
				applyContainer.loadMoreError(0, "");
				// Error codes are turned into messages only for counselors: -2 shows the
				// network-exception string, -3 the timeout string, and anything else a generic
				// failure. Other users see one fixed message whatever the code.
				if (User.isCounselor()) {
					switch (errorCode) {
					case -2:
						T.show(MessageListActivity.this, R.string.network_exception);
						break;

					case -3:
						T.show(MessageListActivity.this, R.string.network_timeout);
						break;

					default:
						T.show(MessageListActivity.this, "加载失败");
						break;
					}
				} else {
					T.show(MessageListActivity.this, "暂无");
				}

			}

			@Override
			public void onDlCompleted(String tag, Response response, String result) {
				Gson gson = new Gson();
				// The whole reply is parsed into RespMessagesInfo before the spinner stops; only a
				// successful reply with non-null datas changes the list.
				RespMessagesInfo info = gson.fromJson(result, RespMessagesInfo.class);
				applyListView.stopRefresh();
				if (info.isSuccess()) {

					List<DatasEntity> list = info.getDatas();
					if (list != null) {
						// Only page 1 is saved, so the cache always holds the first page that
						// initData reloads on the next launch.
						if (1 == page) {
							FileUtis.getInstance().save(result, String.valueOf(User.getUserId()) + "application");
						}
						// Same rule as the sign list: a full page of 20 marks more pages as
						// possible, and a shorter one ends paging.
						applyContainer.loadMoreFinish(list.size() == 0, list.size() < PAGE_SIZE ? false : true);
						if (isRefresh) {
							applyList.clear();
							isRefresh = false;
						}
						applyList.addAll(list);
						adapter.updateList(applyList);
					}
				}
			}
		});
		DownloadManager.getInstance().startDlTask("getApplications");
	}

	private void getNoticeDatas(final int page) {
		Map<String, Object> map = User.getTokenMap();

		map.put("page", page);
		map.put("size", PAGE_SIZE);
		// Registered and started under the tag "getNoticeDatas", with the same page and size
		// parameters as the other two fetches.
		DownloadManager.getInstance().addDlTask("getNoticeDatas", "http://sales.example/SalesServers1_4/recommend/queryManagerPushMsg.do", map, null, new IDownloadListener() {

			@Override
			public void onDlStart(String tag) {
			}

			@Override
			public void onDlError(String tag, int errorCode) {
				noticeListView.stopRefresh();
				noticeContainer.loadMoreError(0, "");
				// Unlike the application fetch, every user gets the message matching the error
				// code.
				switch (errorCode) {
				case -2:
					T.show(MessageListActivity.this, R.string.network_exception);
					break;

				case -3:
					T.show(MessageListActivity.this, R.string.network_timeout);
					break;

				default:
					T.show(MessageListActivity.this, "加载失败");
					break;
				}

			}

			@Override
			public void onDlCompleted(String tag, Response response, String result) {
				noticeListView.stopRefresh();
				Gson gson = new Gson();
				RespNopticeInfo info = gson.fromJson(result, RespNopticeInfo.class);
				// Needs both the success flag and non-null datas; otherwise the list and the cache
				// stay as they were.
				if (info.isSuccess() && info.getDatas() != null) {
					if (1 == page) {
						FileUtis.getInstance().save(result, String.valueOf(User.getUserId()) + "notice");
					}
					List<NoticeEntity> list = info.getDatas();
					noticeContainer.loadMoreFinish(list.size() == 0, list.size() < PAGE_SIZE ? false : true);
					if (isRefresh) {
						noticeList.clear();
						isRefresh = false;
					}
					noticeList.addAll(list);
					noticeAdapter.updateList(noticeList);
				}
			}
		});
		DownloadManager.getInstance().startDlTask("getNoticeDatas");
	}

	private class MessageAdapter extends IBaseAdapter<DatasEntity> {

		protected MessageAdapter(Context context, List<DatasEntity> list) {
			super(context, list);
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			// Rows reuse convertView and keep their TextViews in a ViewHolder stored as the view
			// tag, so findViewById runs only when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DatasEntity entity = getList().get(positon);
			if (!TextUtils.isEmpty(entity.getTitle())) {
				holder.title.setText("" + entity.getTitle());
				// The row text uses the title minus its first three characters: for an 8-character
				// title, substring(3, 8) keeps characters 3 to 7.
				holder.content.setText("您有一组客户申请" + entity.getTitle().substring(3, entity.getTitle().length()) + "，请及时确认");
			} else {
				holder.title.setText("申请到访");
				// Without a title, the row falls back to a fixed heading and names the referee in
				// the content.
				holder.content.setText(entity.getRefereeName() + "申请了一组客户到访，请及时确认");

			}
			if (!TextUtils.isEmpty(entity.getAddTime())) {
				// addTime is taken as seconds and multiplied by 1000 for Date's milliseconds;
				// "1000" becomes 1,000,000 ms.
				Date date = new Date(Long.parseLong(entity.getAddTime()) * 1000L);
				holder.time.setText(RelativeDateFormat.format(date));
			}

			// A status other than 0 gets the lighter colours for both lines, and 0 gets the darker
			// unread ones.
			if (entity.getStatu() != 0) {// 已读
				holder.title.setTextColor(getResources().getColor(R.color.gray_24));
				holder.content.setTextColor(getResources().getColor(R.color.gray_24));
			} else {// 未读
				holder.title.setTextColor(getResources().getColor(R.color.gray_80));
				holder.content.setTextColor(getResources().getColor(R.color.gray_23));
			}

			return convertView;
		}

		private class ViewHolder {
			TextView title, content, time;
		}
	}

	
	private class SignAdapter extends IBaseAdapter<NewSign> {

		protected SignAdapter(Context context, List<NewSign> list) {
			super(context, list);
		}
		
		

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
				NewSign entity = getList().get(positon);
				// Sign rows always show the same fixed title and content; only the time and
				// colours vary with the entity.
				holder.title.setText("申请签约");
				holder.content.setText("您有一组客户申请签约，请及时确认");
				if (!TextUtils.isEmpty(entity.getReferee_time())) {
					Date date = new Date(Long.parseLong(entity.getReferee_time()) * 1000L);
					holder.time.setText(RelativeDateFormat.format(date));
				}

				// Read colours are set first so that, on a reused row, a signChecked value that
				// fails to parse does not keep the previous row's unread colours.
				holder.title.setTextColor(getResources().getColor(R.color.gray_24));
				holder.content.setTextColor(getResources().getColor(R.color.gray_24));
				
				String signChecked = entity.getSignChecked();
				
				
				try {
					// parseInt throws for null or non-numeric text; the catch leaves the read
					// colours set above.
					int colorStyle=Integer.parseInt(signChecked);
					if (colorStyle != 0) {//已读
						
						
						holder.title.setTextColor(getResources().getColor(R.color.gray_24));
						holder.content.setTextColor(getResources().getColor(R.color.gray_24));
					} else {// 未读
						
						
						holder.title.setTextColor(getResources().getColor(R.color.gray_80));
						holder.content.setTextColor(getResources().getColor(R.color.gray_23));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			
				

			return convertView;
		}

		private class ViewHolder {
			TextView title, content, time;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {

		// Positions are shifted down by one before indexing the adapter list, so position 1 opens
		// the first entry. Mode 0 has no click action.
		if (1 == mode) {// 到访
			Intent intent = new Intent(this, ApplyDetailsActivity.class);
			Bundle bundle = new Bundle();
			DatasEntity entity = adapter.getList().get(position - 1);
			bundle.putSerializable("entityInfo", entity);
			intent.putExtra("bundle", bundle);
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
		}
		
		// Opens the same detail screen as visits, but passes the entity under "signbean" along
		// with "mode" = 3 so that screen can tell the two apart.
		if (3 == mode) {// 签约
			Intent intent = new Intent(this, ApplyDetailsActivity.class);
			Bundle bundle = new Bundle();
			NewSign entity = mSigndapter.getList().get(position - 1);
			bundle.putSerializable("signbean", entity);
			bundle.putInt("mode", 3);
			intent.putExtra("bundle", bundle);
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
		}
	}

	private class NoticeAdapter extends IBaseAdapter<NoticeEntity> {

		protected NoticeAdapter(Context context, List<NoticeEntity> list) {
			super(context, list);
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Notice rows use their own layout but the same holder and view-reuse pattern as
				// the other adapters.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NoticeEntity entity = getList().get(positon);
			holder.title.setText(entity.getTitle());
			holder.content.setText(entity.getContent());
			if (!TextUtils.isEmpty(entity.getTime())) {
				// Notice times arrive as formatted text, not epoch seconds, so they go through
				// timeStringToLong and are shown with format1.
				Date date = new Date(timeStringToLong(entity.getTime()));
				holder.time.setText(RelativeDateFormat.format1(date));
			}
			return convertView;
		}

		/**
		 * Parses text in the pattern "yyyy-MM-dd HH:mm:ss" and returns its epoch milliseconds as a
		 * boxed Long, which is unboxed when passed to the Date constructor.
		 */
		private Long timeStringToLong(String time) {

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date = null;

			try {
				date = simpleDateFormat.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date.getTime();

		}

		private class ViewHolder {
			TextView title, content, time;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes explicitly after the default back handling.
		finish();
	}

	
	/**
	 * Writes the text to the named file in the external storage root, deleting any existing file
	 * with that name first; bytes use the platform default charset.
	 */
	public void lookLog(String product_content,String filename) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(product_content.toString().getBytes());
		fos.close();
	}
}
