/*
 * Shows a manager's customer list, filtered by state, source, time range and staff member, fetched
 * from the server and grouped under letter headings with a quick-index bar. initData builds the
 * filter lists, selects the first entry of each, and either renders the response cached under the
 * user id or starts a refresh. Refreshes, filter picks and staff selection all go through
 * getCutomerBy, whose response is flattened into infoList, sorted and handed to SortAdapter.
 * SortAdapter keeps per-position check flags and a selected-customer list for batch allotment, and
 * each change posts message 0 to mHandler, which updates the confirm button's count.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.C1DatasEntity;
import com.obvivan.salehelper.entity.Condition;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.entity.RespCustC1;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.listener.SwipeOnClickListner;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.utils.PinyinComparator;
import com.obvivan.salehelper.widgets.QuickIndexView;
import com.obvivan.salehelper.widgets.SwipeLayout;
import com.obvivan.salehelper.widgets.TitleView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ManageCustC2C3Activity0 extends BaseActivity implements
		QuickIndexView.OnIndexChangedListener, View.OnClickListener,
		RefreshListView.IXListViewListener, AdapterView.OnItemClickListener {

	private RelativeLayout stateType, sourceType, purposeType;
	private ImageView state_img, source_img, purpose_img;
	private TextView tvState, tvSource, tvPurpose, empty;
	private RefreshListView listView;
	private QuickIndexView indexView;
	private SortAdapter sortAdapter;
	/**
	 * mList holds the server's groups, one entry per title with its customers; infoList is the
	 * flattened, sorted list the adapter and onItemClick both read.
	 */
	private List<C1DatasEntity> mList;
	private List<ResCustomerInfo> infoList;
	private ArrayAdapter<Condition> adapter;
	private List<Condition> stateList;
	private List<Condition> sourceList;
	private List<Condition> dataList;
	private List<Condition> mConsultList;
	/**
	 * The currently chosen filter values; their ids become request parameters, and the cache is
	 * only written while all four are at their defaults (0, 0, 100, 0).
	 */
	private Condition currentstate;
	private Condition currentsource;
	private Condition currentdata;
	private Condition mCurrentConsult;
	private LinearLayout btnLayout;
	private TextView mTextBtn;
	/**
	 * Request codes that tell onActivityResult which of the two SelectStaffActivity launches is
	 * returning.
	 */
	private static final int CONSULT_CODE = 100;
	private static final int ALLOT_CODE = 200;

	public void setContentView() {
		setContentView(R.layout.activity_maneger_customer_layout0);
	}

	/**
	 * The index bar and the batch button bar start hidden; the index bar appears once data arrives
	 * and the button bar appears in batch mode.
	 */
	public void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.manage_customer_title);
		titleView.setTitleText("客户管理");
		titleView.setOperateImage(R.mipmap.more_menu);
		titleView.setOperateOnClick(this);

		stateType = (RelativeLayout) findViewById(R.id.c1_state);
		sourceType = (RelativeLayout) findViewById(R.id.c1_source);
		purposeType = (RelativeLayout) findViewById(R.id.c1_purpose);
		stateType.setOnClickListener(onPopClick);
		sourceType.setOnClickListener(onPopClick);
		purposeType.setOnClickListener(onPopClick);
		state_img = (ImageView) findViewById(R.id.img_state);
		source_img = (ImageView) findViewById(R.id.img_source);
		purpose_img = (ImageView) findViewById(R.id.img_purpose);
		tvState = (TextView) findViewById(R.id.state);
		tvSource = (TextView) findViewById(R.id.source);
		tvPurpose = (TextView) findViewById(R.id.purpose);

		indexView = (QuickIndexView) findViewById(R.id.quickView);
		indexView.setOnIndexChangedListener(this);
		indexView.setVisibility(View.GONE);
		btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
		btnLayout.setVisibility(View.GONE);
		mTextBtn = (TextView) findViewById(R.id.confirm);
		mTextBtn.setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
		empty = (TextView) findViewById(R.id.emptyView);
		listView = (RefreshListView) findViewById(R.id.c1_customer_list);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// mHandler is a field initializer, so it is already set when the adapter captures it here.
		sortAdapter = new SortAdapter(this, mHandler);
		listView.setAdapter(sortAdapter);
	}

	@Override
	public void initData() {
		stateList = getStateList();
		sourceList = getSourceList();
		dataList = getDataList();
		mConsultList = getConsultList();

		// Index 0 of each list is the "all" entry, so the first request is unfiltered and matches
		// the condition under which getCutomerBy saves the cache.
		currentstate = stateList.get(0);
		currentsource = sourceList.get(0);
		currentdata = dataList.get(0);
		mCurrentConsult = mConsultList.get(0);
		tvState.setText(currentstate.name);
		tvSource.setText(currentsource.name);
		tvPurpose.setText(currentdata.name);
		// Replaces mConsultList's contents asynchronously; mCurrentConsult keeps pointing at the
		// default object created above.
		getCondition();

		// The cache key is the user id followed by "manage", the same key getCutomerBy saves
		// under.
		String json = FileUtis.getInstance().read(
				User.getUserId() + "manage");
		if (TextUtils.isEmpty(json)){
			listView.startRefresh();
		}else{
			json = FileUtis.getInstance().read(
					User.getUserId() + "manage");
			Log.e("CR",""+json);
			resolveJson(json);
		}
	}

	/**
	 * Parses a cached response the same way getCutomerBy does, but shows no message on failure and
	 * does not stop the refresh. If isSuccess is false, mList stays empty and the empty view is
	 * shown.
	 */
	private void resolveJson(String json){
		if (mList == null) {
			mList = new ArrayList<>();
		}
		RespCustC1 respCustC1 = new Gson().fromJson(json,
				RespCustC1.class);
		mList.clear();
		if (respCustC1.isSuccess()) {
			mList.addAll(respCustC1.getDatas());
		}
		if (infoList == null) {
			infoList = new ArrayList<>();
		}
		infoList.clear();
		// Each customer takes its group's title as its sort letters. Example: group "A" with two
		// customers and group "B" with one give infoList three entries tagged "A", "A", "B".
		for (int i = 0; i < mList.size(); i++) {

			C1DatasEntity entity = mList.get(i);
			List<ResCustomerInfo> list = entity.getList();
			for (int j = 0; j < list.size(); j++) {
				ResCustomerInfo info = list.get(j);
				info.setSortLetters(entity.getTitle());
				infoList.add(info);
			}

		}
		Collections.sort(infoList, new PinyinComparator());
		if (infoList.size() != 0) {
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
		}
		// updateListView also clears every check flag and the selected customers for the new list.
		sortAdapter.updateListView(infoList);
		if (mList != null&&mList.size()>0) {
			indexView.setList(null);
			indexView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Starts the list refresh on every resume, so the list reloads with the current filters after
	 * returning from detail, search or staff screens.
	 */
	protected void onResume() {
		super.onResume();
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		getCutomerBy();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * All three filter headers share this listener; the anchor is the whole filter bar, so the
	 * popup matches its width and drops below it.
	 */
	View.OnClickListener onPopClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View anchor = findViewById(R.id.customer_type_layout);

			popWindow(anchor, v.getId());
		}
	};

	/**
	 * Highlights the tapped header, fills the popup list with that header's conditions and shows
	 * it. viewId is captured so the item click knows which filter to change; dismissal resets all
	 * three headers, whichever one opened.
	 */
	private void popWindow(View anchor, final int viewId) {
		switch (viewId) {
		case R.id.c1_state:
			state_img.setImageResource(R.mipmap.up_arrow_c1);
			setTextColors(tvState, R.color.tv_red);
			adapter = new ArrayAdapter<>(this,
					R.layout.pop_menu_text, stateList);
			break;
		case R.id.c1_source:
			source_img.setImageResource(R.mipmap.up_arrow_c1);
			setTextColors(tvSource, R.color.tv_red);
			adapter = new ArrayAdapter<>(this,
					R.layout.pop_menu_text, sourceList);
			break;
		case R.id.c1_purpose:
			purpose_img.setImageResource(R.mipmap.up_arrow_c1);
			setTextColors(tvPurpose, R.color.tv_red);
			adapter = new ArrayAdapter<>(this,
					R.layout.pop_menu_text, dataList);
			break;
		}

		// This local ListView shadows the customer list field inside this method.
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setBackgroundResource(R.drawable.btn_rectangle_white_frame);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(layoutParams);

		final PopupWindow mPopupWindow = new PopupWindow(listView,
				anchor.getWidth(), WindowManager.LayoutParams.MATCH_PARENT,
				false);
		// 下拉列表弹出以后点击别的地方就可以让它消失了
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Alpha stays at 1 here and on dismiss, so the window is never dimmed.
		backgroundAlpha(1f);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.showAsDropDown(anchor);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopupWindow.dismiss();
				switch (viewId) {
				case R.id.c1_state:
					currentstate = stateList.get(position);
					tvState.setText(currentstate.toString());
					break;
				case R.id.c1_source:
					currentsource = sourceList.get(position);
					tvSource.setText(currentsource.toString());

					break;
				case R.id.c1_purpose:
					currentdata = dataList.get(position);
					tvPurpose.setText(currentdata.toString());
					break;
				}
				// Every pick reloads, even when the same value is chosen again.
				getCutomerBy();
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				state_img.setImageResource(R.mipmap.down_arrow);
				source_img.setImageResource(R.mipmap.down_arrow);
				purpose_img.setImageResource(R.mipmap.down_arrow);
				setTextColors(tvState, R.color.tv_black);
				setTextColors(tvSource, R.color.tv_black);
				setTextColors(tvPurpose, R.color.tv_black);
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	public void setTextColors(TextView textView, int color) {
		textView.setTextColor(getResources().getColor(color));
	}

	/**
	 * Ids here are the server's stage codes; getStageName maps the same codes (19, 9, 20, 10, 21,
	 * 22, 11) back to labels, plus 6, 7 and 8.
	 */
	private List<Condition> getStateList() {
		List<Condition> list = new ArrayList<>();
		list.add(new Condition(0, "所有状态"));
		list.add(new Condition(19, "已到访"));
		list.add(new Condition(9, "已认筹"));
		list.add(new Condition(20, "已认购"));
		list.add(new Condition(10, "已签约"));
		list.add(new Condition(21, "有意向"));
		list.add(new Condition(22, "无意向"));
		list.add(new Condition(11, "无效客户"));

		return list;
	}

	private List<Condition> getSourceList() {
		List<Condition> list = new ArrayList<>();
		list.add(new Condition(0, "所有渠道"));
		list.add(new Condition(2, "经纪人"));
		list.add(new Condition(13, "自然到访"));

		return list;
	}

	/**
	 * "All time" uses id 100 rather than 0, and getCutomerBy checks for 100 before caching.
	 */
	private List<Condition> getDataList() {
		List<Condition> list = new ArrayList<>();
		list.add(new Condition(100, "全部时间"));
		list.add(new Condition(1, "本周"));
		list.add(new Condition(2, "本月"));
		list.add(new Condition(3, "三个月"));
		list.add(new Condition(4, "本年"));

		return list;
	}

	private List<Condition> getConsultList() {
		List<Condition> list = new ArrayList<>();
		list.add(new Condition(0, "全部顾问"));
		return list;
	}

	/**
	 * Fetches filter options; on success the first inner list becomes the staff list, after a
	 * fresh "all" entry with id 0. Errors are ignored, leaving only the default entry. The cast
	 * depends on response.data being a list of condition lists.
	 */
	private void getCondition() {
		HttpUtils.queryCondition(new IDownloadListener() {
			@Override
			public void onDlStart(String tag) {

			}

			@Override
			public void onDlCompleted(String tag, Response response,
					String result) {
				if (response.success) {
					List<List<Condition>> l = (List<List<Condition>>) response.data;
					List<Condition> l1 = l.get(0);
					mConsultList.clear();
					mConsultList.add(new Condition(0, "全部顾问"));
					mConsultList.addAll(l1);
				}
			}

			@Override
			public void onDlError(String tag, int errorCode) {

			}
		});
	}

	/**
	 * Sends the four current filter ids under task tag "C1Manage" and starts it. On error it stops
	 * the refresh and maps -2 to the network-exception text, -3 to the timeout text and anything
	 * else to a generic failure.
	 */
	private void getCutomerBy() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", User.getToken());
		map.put("state", currentstate.id);
		map.put("source", currentsource.id);
		map.put("dateId", currentdata.id);
		map.put("staffId", mCurrentConsult.id);

		DownloadManager
				.getInstance()
				.addDlTask(
						"C1Manage",
						"http://app.salesserver.example/SalesServers1_4/recommend/queryCulsomerList.do",
						map, new ResCustomers(), new IDownloadListener() {
							@Override
							public void onDlStart(String tag) {

							}

							@Override
							public void onDlError(String tag, int errorCode) {
								LoadDialog.close();
								listView.stopRefresh();
								switch (errorCode) {
								case -2:
									T.show(ManageCustC2C3Activity0.this,
											R.string.network_exception);
									break;
								case -3:
									T.show(ManageCustC2C3Activity0.this,
											R.string.network_timeout);
									break;
								default:
									T.show(ManageCustC2C3Activity0.this, "加载失败");
									break;
								}
							}

							@Override
							public void onDlCompleted(String tag,
													  Response response, String result) {
								// Only the unfiltered result is cached. Example: after picking a
								// date entry with id 1, dateId is 1, nothing is saved, and the
								// cache keeps the full list.
								if (currentstate.id == 0 && currentsource.id == 0 && 100 == currentdata.id && mCurrentConsult.id == 0 && response.success){
									FileUtis.getInstance().save(result, User.getUserId()+"manage");
								}
								if (mList == null) {
									mList = new ArrayList<>();
								}
								// If isSuccess is false, the server message is shown and the list
								// is rendered empty.
								RespCustC1 respCustC1 = new Gson().fromJson(result,
										RespCustC1.class);
								mList.clear();
								if (respCustC1.isSuccess()) {
									mList.addAll(respCustC1.getDatas());
								} else {
									T.show(ManageCustC2C3Activity0.this, respCustC1.getMessage());
								}
								if (infoList == null) {
									infoList = new ArrayList<>();
								}
								infoList.clear();
								for (int i = 0; i < mList.size(); i++) {

									C1DatasEntity entity = mList.get(i);
									List<ResCustomerInfo> list = entity.getList();
									for (int j = 0; j < list.size(); j++) {
										ResCustomerInfo info = list.get(j);
										info.setSortLetters(entity.getTitle());
										infoList.add(info);
									}

								}
								Collections.sort(infoList, new PinyinComparator());
								if (infoList.size() != 0) {
									empty.setVisibility(View.GONE);
								} else {
									empty.setVisibility(View.VISIBLE);
								}
								sortAdapter.updateListView(infoList);
								if (mList != null && mList.size() > 0) {
									List<String> strings = new ArrayList<>();
									for (C1DatasEntity entity : mList) {
										strings.add(entity.getTitle());
									}
									indexView.setList(null);
									indexView.setVisibility(View.VISIBLE);

								}
								// Stopped only after the adapter has the new data.
								listView.stopRefresh();

							}
						});
		DownloadManager.getInstance().startDlTask("C1Manage");
	}

	@Override
	public void onIndexChanged(String word) {
		int position = sortAdapter.getPositionForSection(word.charAt(0));
		if (position != -1) {
			listView.setSelection(position + listView.getHeaderViewsCount());
		}

	}

	@Override
	public void onUp() {

	}

	/**
	 * Inner class, so it can use the activity's resources and startActivity. isSelected is keyed
	 * by adapter position; selectedCustomer holds the entities whose flag is true.
	 */
	public class SortAdapter extends BaseAdapter implements SectionIndexer {
		private List<ResCustomerInfo> list = null;
		private Context mContext;
		/**
		 * Swipe rows currently open, so opening one row can close the others first.
		 */
		LinkedList<SwipeLayout> opendItems = new LinkedList<SwipeLayout>();
		private Handler mHandler;
		private boolean showCheckBox = false;
		SparseBooleanArray isSelected;
		private List<ResCustomerInfo> selectedCustomer;

		public SortAdapter(Context mContext, Handler mHandler) {
			this.mContext = mContext;
			this.mHandler = mHandler;
			isSelected = new SparseBooleanArray();
			selectedCustomer = new ArrayList<>();
		}

		public List<ResCustomerInfo> getSelectedCustomer() {
			return selectedCustomer;
		}

		public void setShowCheckBox(boolean showCheckBox) {
			this.showCheckBox = showCheckBox;
		}

		/**
		 * Needs list to be non-null; both callers check getList() first.
		 */
		private void cancleSelect() {
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
			selectedCustomer.clear();
		}

		public List<ResCustomerInfo> getList() {
			return list;
		}

		/**
		 * Posts message 0 so the confirm button loses any stale count.
		 */
		public void updateListView(List<ResCustomerInfo> list) {
			this.list = list;
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
			selectedCustomer.clear();
			mHandler.sendEmptyMessage(0);
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list == null ? 0 : this.list.size();
		}

		public ResCustomerInfo getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final ResCustomerInfo dataEntity = list.get(position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.manage_c2c3_child_item0, null);

				viewHolder.tvLetter = (TextView) view
						.findViewById(R.id.catalog);
				viewHolder.name = (TextView) view.findViewById(R.id.item_name);
				viewHolder.state = (TextView) view.findViewById(R.id.state);
				viewHolder.purpose = (TextView) view.findViewById(R.id.purpose);
				viewHolder.smsImg = (ImageView) view.findViewById(R.id.sms);
				viewHolder.consultant_name = (TextView) view
						.findViewById(R.id.consultant_name);
				viewHolder.swipeLayout = (SwipeLayout) view
						.findViewById(R.id.swipeLayot);
				viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// Only the first row of a section shows its letter heading; later rows in the same
				// section hide it.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(dataEntity.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			viewHolder.name.setText(dataEntity.name);
			viewHolder.state.setText(getStageName(dataEntity.stage));
			viewHolder.state.setBackgroundResource(getStateBgId(dataEntity.stage));
			viewHolder.state.setTextColor(getResources().getColor(
					getStateTextColorBgId(dataEntity.stage)));
			viewHolder.consultant_name.setText(dataEntity.staffName);
			// The intention label is shown as its first character only, and only for stages 6, 7,
			// 8, 21, 19 and 9. Other stages use GONE, while an empty label uses INVISIBLE and
			// keeps the space. Example: intention 2 with stage 10 is GONE.
			if (!TextUtils.isEmpty(getPurpose(dataEntity.intention))) {
				viewHolder.purpose.setVisibility(View.VISIBLE);
				viewHolder.purpose.setText(getPurpose(dataEntity.intention)
						.substring(0, 1));
				if (6 == dataEntity.stage || 7 == dataEntity.stage
						|| 8 == dataEntity.stage || 21 == dataEntity.stage
						|| 19 == dataEntity.stage || 9 == dataEntity.stage) {
					viewHolder.purpose.setVisibility(View.VISIBLE);
				} else {
					viewHolder.purpose.setVisibility(View.GONE);
				}

			} else {
				viewHolder.purpose.setVisibility(View.INVISIBLE);
			}
			if (showCheckBox) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			// Restoring the flag on every bind stops a recycled row from showing another
			// position's check.
			viewHolder.checkBox.setChecked(isSelected.get(position));
			// The listener captures this bind's position and entity. It flips the flag, adds or
			// removes the entity to match, and posts message 0 to refresh the count.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isSelected.put(position, !isSelected.get(position));
					if (isSelected.get(position)) {
						selectedCustomer.add(dataEntity);
					} else {
						selectedCustomer.remove(dataEntity);
					}
					mHandler.sendEmptyMessage(0);
				}
			});
			viewHolder.smsImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens a RongIM private chat with the customer's assigned staff member,
					// passing the id as a string; nothing happens when staffId is 0.
					if (null != RongIM.getInstance()&&dataEntity.staffId !=0) {
						RongIM.getInstance().startPrivateChat(ManageCustC2C3Activity0.this,
								dataEntity.staffId+"", dataEntity.staffName);

					}
				}
			});

			// A tap that is not a swipe opens customer details, passing the id as a string under
			// "ID".
			viewHolder.swipeLayout.setSwipeOnClickListner(new SwipeOnClickListner() {
				public void onClick() {
					if (list!=null&&list.size()>0){
						ResCustomerInfo info = list.get(position);
						Bundle bundle = new Bundle();
						bundle.putString("ID",""+info.id);
						startActivity(CustomerInfoActivity0.class,bundle);
					}
				}
			});

			viewHolder.swipeLayout
					.setSwipeLayoutListener(new SwipeLayout.OnSwipeLayoutListener() {
						@Override
						public void onStartOpen(SwipeLayout mSwipeLayout) {
							// 关闭已经打开的item,用一个队列来管理
							for (SwipeLayout layout : opendItems) {
								layout.close();
							}
							opendItems.clear();
						}

						@Override
						public void onStartClose(SwipeLayout mSwipeLayout) {

						}

						@Override
						public void onOpen(SwipeLayout mSwipeLayout) {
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

		/**
		 * Returns the character code of the first sort letter. Example: "B" gives 66, which
		 * getPositionForSection compares against.
		 */
		public int getSectionForPosition(int position) {
			return list.get(position).getSortLetters().charAt(0);
		}

		/**
		 * Linear scan that returns the first match, or -1 when no row's upper-cased first letter
		 * equals the section.
		 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Example: " zhang" trims to "Z"; any first character outside A to Z gives "#".
		 */
		private String getAlpha(String str) {

			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		public Object[] getSections() {
			return null;
		}

		/**
		 * Codes 6, 7, 8 and 21 share one label, and unknown codes fall back to the same label as
		 * 11.
		 */
		private String getStageName(int stage) {
			String name;
			switch (stage) {
			case 19:
				name = "已到访";

				break;
			case 6:
			case 7:
			case 8:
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
			case 20:
				name = "已认购";
				break;
			case 11:
				name = "无效客户";
				break;
			default:
				name = "无效客户";
			}
			return name;

		}

		/**
		 * 22 and 11 share state_5; unknown codes use state_0, the same background as the intention
		 * group.
		 */
		private int getStateBgId(int stage) {
			int id;
			switch (stage) {
			case 19:
				id = R.drawable.state_3;
				break;
			case 6:
			case 7:
			case 8:
			case 21:
				id = R.drawable.state_0;
				break;
			case 22:
				id = R.drawable.state_5;
				break;
			case 9:
				id = R.drawable.state_1;
				break;
			case 10:
				id = R.drawable.state_2;
				break;
			case 20:
				id = R.drawable.state_4;

				break;
			case 11:
				id = R.drawable.state_5;
				break;
			default:
				id = R.drawable.state_0;
			}
			return id;

		}

		/**
		 * Returns a color resource id, which getView resolves through getResources; 22 and 11
		 * share the invalid color.
		 */
		private int getStateTextColorBgId(int stage) {
			int id;
			switch (stage) {
			case 19:
				id = R.color.visited;
				break;
			case 6:
			case 7:
			case 8:
			case 21:
				id = R.color.no_intention;

				break;
			case 22:
				id = R.color.invalid;

				break;
			case 9:
				id = R.color.identified;

				break;
			case 10:
				id = R.color.signed;
				break;
			case 20:
				id = R.color.subscribed;
				break;
			case 11:
				id = R.color.invalid;
				break;
			default:
				id = R.color.no_intention;
			}
			return id;

		}

		/**
		 * Only 1 to 3 have labels; any other value returns the empty string, which getView treats
		 * as "no intention".
		 */
		private String getPurpose(int intention) {
			String purp = "";
			switch (intention) {
			case 3:
				purp = "高意向";
				break;
			case 2:
				purp = "中意向";
				break;
			case 1:
				purp = "低意向";
				break;
			}
			return purp;
		}

		class ViewHolder {
			TextView tvLetter;
			TextView name;
			CheckBox checkBox;
			TextView state;
			TextView purpose;
			ImageView smsImg;
			TextView consultant_name;
			SwipeLayout swipeLayout;
		}
	}

	/**
	 * Confirm needs at least one selected customer before opening staff selection in batch mode;
	 * cancel leaves batch mode, clears all selections and resets the button text through message
	 * 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_operate:
		case R.id.title_operate_img:
			showMenu();
			break;
		case R.id.confirm:
			if (sortAdapter == null || sortAdapter.getSelectedCustomer() == null
					|| sortAdapter.getSelectedCustomer().size() == 0) {
				T.show(this, "请选择要分配的客户");
			} else {
				Intent intent = new Intent(this, SelectStaffActivity.class);
				intent.putExtra("isBatch", true);
				startActivityForResult(intent, ALLOT_CODE);
				overridePendingTransition(R.anim.push_right_to_left_in,
						R.anim.push_right_to_left_out);
			}
			break;
		case R.id.cancle:
			sortAdapter.setShowCheckBox(false);
			if (sortAdapter.getList() != null) {
				sortAdapter.cancleSelect();
			}
			mHandler.sendEmptyMessage(0);
			sortAdapter.notifyDataSetChanged();
			btnLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An allot result starts the batch allotment. A staff result changes the id on the
		// mCurrentConsult object itself, so later refreshes keep that staff filter and skip
		// caching while the id is non-zero.
		if (resultCode == RESULT_OK && requestCode == ALLOT_CODE) {
			ResPersonInfo info = (ResPersonInfo) data
					.getSerializableExtra("info");
			if (info != null) {
				allot(info);
			}
		} else if (resultCode == RESULT_OK && requestCode == CONSULT_CODE) {
			ResPersonInfo info = (ResPersonInfo) data
					.getSerializableExtra("info");
			if (info != null) {
				mCurrentConsult.id = info.id;
				getCutomerBy();
			}

		}
	}

	/**
	 * 批量分配代码
	 * 
	 * @param person
	 */
	private void allot(ResPersonInfo person) {
		// Joins the selected ids with commas and drops the trailing one, e.g. 12 and 15 give
		// "12,15". An empty selection would make substring throw, so this relies on the confirm
		// handler's non-empty check.
		List<ResCustomerInfo> list = sortAdapter.getSelectedCustomer();
		StringBuilder sb = new StringBuilder();
		for (ResCustomerInfo info : list) {
			sb.append(info.id + ",");
		}
		String customId = sb.toString();
		customId = customId.substring(0, customId.length() - 1);
		Map<String, Object> map = User.getTokenMap();
		map.put("staffId", person.id);
		map.put("recommendIds", customId);
		DownloadManager
				.getInstance()
				.addDlTask(
						"allot",
						"http://app.salesserver.example/SalesServers1_4/crm/batchAllotCustomer.do",
						map, null, new IDownloadListener() {
							@Override
							public void onDlStart(String tag) {
								LoadDialog.showLoad(
										ManageCustC2C3Activity0.this,
										"正在分配，请稍后…", null);
							}

							@Override
							public void onDlCompleted(String tag,
													  Response response, String result) {
								LoadDialog.close();
								Log.e("CRE","" + result);
								// Only an explicit unsuccessful response counts as failure; a null
								// response falls through to the success path.
								if (response != null && !response.success) {
									T.show(ManageCustC2C3Activity0.this, "分配失败");
									return;
								}
								T.show(ManageCustC2C3Activity0.this, "分配成功");
								// After success it leaves batch mode and reloads the list so new
								// assignments show.
								sortAdapter.setShowCheckBox(false);
								if (sortAdapter.getList() != null) {
									sortAdapter.cancleSelect();
								}
								sortAdapter.notifyDataSetChanged();
								btnLayout.setVisibility(View.GONE);
								listView.startRefresh();
							}

							@Override
							public void onDlError(String tag, int errorCode) {
								LoadDialog.close();
								T.show(ManageCustC2C3Activity0.this, "分配失败");
							}
						});
		DownloadManager.getInstance().startDlTask("allot");

	}

	/**
	 * 展示按钮菜单
	 */
	private void showMenu() {
		// The menu depends on role, and only directors get batch allotment; a user with neither
		// role gets an empty item array.
		String[] items = new String[0];
		if (User.isManager()) {
			items = new String[] { "搜索客户", "我的下属" };
		} else if (User.isDirector()) {
			items = new String[] { "批量分配", "搜索客户", "我的下属" };
		}
		JDialog.showDialog(this, "", items,
				new JDialog.DialogItemClickListener() {
					@Override
					public void confirm(String result) {
						JDialog.dismiss();
						// Dispatch matches on label text, so these cases must equal the menu
						// strings above exactly.
						if (User.isDirector()) {
							switch (result) {
							case "批量分配":
								sortAdapter.setShowCheckBox(true);
								sortAdapter.notifyDataSetChanged();
								btnLayout.setVisibility(View.VISIBLE);
								break;
							case "搜索客户":
								startActivity(SearchActivity.class);
								break;
							case "我的下属":
								Intent intent = new Intent(
										ManageCustC2C3Activity0.this,
										SelectStaffActivity.class);
								intent.putExtra("isBatch", false);
								startActivityForResult(intent, CONSULT_CODE);
								overridePendingTransition(
										R.anim.push_right_to_left_in,
										R.anim.push_right_to_left_out);
								break;
							}
						} else if (User.isManager()) {
							switch (result) {
							case "搜索客户":
								startActivity(SearchActivity.class);
								break;
							case "我的下属":
								Intent intent = new Intent(
										ManageCustC2C3Activity0.this,
										SelectStaffActivity.class);
								intent.putExtra("isBatch", false);
								startActivityForResult(intent, CONSULT_CODE);
								overridePendingTransition(
										R.anim.push_right_to_left_in,
										R.anim.push_right_to_left_out);
								break;
							}
						}
					}
				});
	}

	/**
	 * Message 0 shows the selection count on the confirm button, e.g. three selected customers
	 * give the label followed by " (3)".
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (sortAdapter.getSelectedCustomer() != null
						&& sortAdapter.getSelectedCustomer().size() > 0) {
					mTextBtn.setText("确定分配 ("
							+ sortAdapter.getSelectedCustomer().size() + ")");
				} else {
					mTextBtn.setText("确定分配");
				}
				break;
			}
		}
	};

	/**
	 * Subtracts 1 for the list's header row; infoList is the same list object the adapter
	 * displays.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ResCustomerInfo info = infoList.get(position-1);
		Bundle bundle = new Bundle();
		bundle.putString("ID",""+info.id);
		startActivity(CustomerInfoActivity0.class,bundle);
	}
}
