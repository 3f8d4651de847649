/*
 * Shows one customer's record in a fragment that switches among adding, editing, showing and
 * reassigning, and keeps the screen in step with server data. initData reads the argument bundle
 * and picks a mode through changeMode, and each init*Mode method sets which widgets are visible
 * and editable. Label choices made in the pop-up menus are held in the temp* fields until
 * saveCustomer lays them over mInfo's stored ids and posts them; a successful save replaces mInfo
 * and returns to show mode. EventBus delivers the "edit" string and house Bundles, while
 * DownloadManager tasks load house details, the latest visit and follow records, label lists and
 * call requests. Reassign and reactivate results come back through this fragment's own listener
 * methods, told apart by tag.
 */
package com.obvivan.salehelper.fragment.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.entity.customerbeans.housebeans.InstanceHouse;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.ToastDialog;
import com.obvivan.salehelper.entity.customerbeans.CustomerEditItem;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.customerbeans.ResCustomerEdit;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.fragment.call.CallFragment;
import com.obvivan.salehelper.fragment.customer.recordbean.RecordInfo;
import com.obvivan.salehelper.fragment.customer.recordbean.RelativeDateFormat;
import com.obvivan.salehelper.fragment.customer.recordbean.ResqRecordInfo;
import com.obvivan.salehelper.manage.activitys.HouseInfoActivity;
import com.obvivan.salehelper.manage.activitys.RecordActivity;
import com.obvivan.salehelper.fragment.personal.RelationFragment;
import com.obvivan.salehelper.manage.activitys.AddHouseActivity;
import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.SelectStaffActivity;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.Tst;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 客户信息
 * 
 */
public class CustomerInfoFragment extends IFragment implements
		OnClickListener, IDownloadListener {
	/**
	 * Title bar whose operate button is set up differently by each mode's init method.
	 */
	private TitleView mTitleView;
	/**
	 * Which label menu is open; mCurrentItem keeps it across the asynchronous fetch of menu
	 * options so the same menu opens once they arrive.
	 */
	private enum Item {
		TYPE, LEVEL, AREA, ACTION, CAUSE
	}

	private EditText nameView, phoneView, remarksEditor;
	private ImageView typeIconView, levelIconView, actionIconView,
			causeIconView, relevanceIconView, houseInfoview;
	private TextView typeView, levelView, actionView, causeView,
			relevanceView, sexManView, sexWomanView, addBookView,
			home_where_info, tvVisit, tvFollow;
	private LinearLayout sexLayout, visitLayout, followLayout,
			addHouseLayout, house_display_container;
	private View divider, divider1;
	private ImageView visitRecordView, followRecordView, callView, addHouseView;
	private Button submitView;
	private static final int PAGE_SIZE = 10;
	/**
	 * tempSex is -1 when no sex has been picked, and saveCustomer then sends "0"; add and show
	 * modes reset it to 0. dealmony holds the deal total typed into showDialog and is only sent
	 * when it is nonzero.
	 */
	private int tempSex = -1, dealmony;
	/**
	 * Customer loaded from the arguments or returned by a successful save; it is null in add mode,
	 * and show mode reads its fields directly, so show mode needs it set.
	 */
	private ResCustomerInfo mInfo;
	/**
	 * Label option lists cached after the first download; while null, showMenu fetches them before
	 * opening any menu.
	 */
	private ResCustomerEdit mResCustomerEdit;
	private Item mCurrentItem;
	private Mode mMode;
	/**
	 * Label choices not yet saved; they win over mInfo's ids both for menu preselection and in the
	 * save request, and add and show modes clear them.
	 */
	private CustomerEditItem tempType, tempArea, tempLevel, tempAction,
			tempCause;
	/**
	 * Set when the user leaves for another screen or enters edit from show mode; the default click
	 * branch then returns to show mode instead of leaving the fragment.
	 */
	private boolean isCancle = false;
	/**
	 * House chosen through a Bundle event or loaded by queryHouseById; when set, its id is saved
	 * as the customer's roomNumber.
	 */
	DatasEntity datasEntity ;
	/**
	 * Value of the "add" key from the house Bundle; the signed-level check requires it to equal
	 * "add" when no room is stored on the customer.
	 */
	String poStr ;
	/**
	 * Optional address prefix from the house Bundle; when null the house topic is used instead.
	 */
	String groups;

	@Override
	protected int getLayoutId() {
		return R.layout.customer_info_layout;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate so the bus stops delivering events to a
		// destroyed fragment.
		super.onDestroy();
		// 注销事件总线
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sticky registration also delivers the most recent event already posted for each type, so
		// a house Bundle or "edit" posted before this fragment existed still arrives.
		super.onCreate(savedInstanceState);
		// 注册事件总线（粘性事件）
		EventBus.getDefault().registerSticky(this);
	}

	/**
	 * 接收事件
	 */
	public void onEventMainThread(String event) {
		// Only "edit" is handled; it calls initEditMode directly without changing mMode, so menu
		// and house clicks keep following whatever mode was set earlier.
		if (event.equals("edit")) {
			initEditMode();
			Log.e("--->", "onEventMainThread>>>" + event);
		}
	}

	@Override
	protected void initView() {
		// Any clickable view not matched by a case in onClick, such as the title back button wired
		// in initEditMode, falls to its default branch.
		mTitleView = (TitleView) $(R.id.customer_info_title);
		$(R.id.customer_info_type_layout).setOnClickListener(this);
		$(R.id.customer_info_level_layout).setOnClickListener(this);
		$(R.id.customer_info_action_layout).setOnClickListener(this);
		$(R.id.customer_info_cause_layout).setOnClickListener(this);
		$(R.id.customer_info_relevance_layout).setOnClickListener(this);

		divider = $(R.id.id_view);
		divider1 = $(R.id.id_view1);

		visitLayout = (LinearLayout) $(R.id.visit_record_layout);
		visitLayout.setOnClickListener(this);
		followLayout = (LinearLayout) $(R.id.follow_record_layout);
		followLayout.setOnClickListener(this);

		callView = (ImageView) $(R.id.customer_info_call);
		callView.setOnClickListener(this);

		addBookView = (TextView) $(R.id.customer_info_address_book);
		addBookView.setOnClickListener(this);

		sexLayout = (LinearLayout) $(R.id.customer_info_sex_layout);

		sexManView = (TextView) $(R.id.customer_info_sex_man);
		sexManView.setOnClickListener(this);
		sexWomanView = (TextView) $(R.id.customer_info_sex_woman);
		sexWomanView.setOnClickListener(this);
		remarksEditor = (EditText) $(R.id.remarks_editor);

		nameView = (EditText) $(R.id.customer_info_name);
		phoneView = (EditText) $(R.id.customer_info_phone);

		typeView = (TextView) $(R.id.customer_info_type);
		levelView = (TextView) $(R.id.customer_info_level);
		actionView = (TextView) $(R.id.customer_info_action);
		causeView = (TextView) $(R.id.customer_info_cause);
		relevanceView = (TextView) $(R.id.customer_info_relevance);

		typeIconView = (ImageView) $(R.id.customer_info_type_icon);
		levelIconView = (ImageView) $(R.id.customer_info_level_icon);
		actionIconView = (ImageView) $(R.id.customer_info_action_icon);
		causeIconView = (ImageView) $(R.id.customer_info_cause_icon);
		relevanceIconView = (ImageView) $(R.id.customer_info_relevance_icon);

		visitRecordView = (ImageView) $(R.id.visit_record);
		followRecordView = (ImageView) $(R.id.follow_record);
		addHouseView = (ImageView) $(R.id.add_house);

		$(R.id.add_house_layout).setOnClickListener(this);
		addHouseView.setOnClickListener(this);
		submitView = (Button) $(R.id.customer_info_submit);
		submitView.setOnClickListener(this);
		// 房源信息布局
		house_display_container = (LinearLayout) $(R.id.house_display_container);
		home_where_info = (TextView) $(R.id.home_where_info);
		addHouseLayout = (LinearLayout) $(R.id.add_house_layout);
		houseInfoview = (ImageView) $(R.id.house_info_view);
		tvVisit = (TextView) $(R.id.tv_visit);
		// Visit and follow summaries start blank and stay blank until queryRecord finds a record.
		tvVisit.setText("");
		tvFollow = (TextView) $(R.id.tv_follow);
		tvFollow.setText("");

	}

	/**
	 * 房源
	 */
	public void onEventMainThread(Bundle bundle) {
		// The address is the prefix plus building, unit and room with their Chinese suffixes; for
		// example prefix "A区", lnum 3, danYuan 2, num 501 gives "A区3栋2单元501室".
		Log.e(">>>", "Bundle==" + bundle.getSerializable("datasEntity").toString());
		if (bundle != null) {
			house_display_container.setVisibility(View.VISIBLE);
			datasEntity = (DatasEntity) bundle.getSerializable("datasEntity");
			poStr = bundle.getString("add");
			groups = bundle.getString("group");
			if (groups != null) {
				Log.e("groups0", "groups=" + groups);
				home_where_info.setText(groups + datasEntity.getLnum() + "栋"
						+ datasEntity.getDanYuan() + "单元" + datasEntity.getNum()
						+ "室");
			} else {
				Log.e("groups1", "groups=" + datasEntity.getTopic());
				home_where_info.setText(datasEntity.getTopic()
						+ datasEntity.getLnum() + "栋" + datasEntity.getDanYuan()
						+ "单元" + datasEntity.getNum() + "室");
			}
			// Once a house is known, tapping its row opens HouseInfoActivity with that house.
			house_display_container.setOnClickListener(this);
		}

	}

	// 房源通过id查询房源信息
	public void queryHouseById(int roomNumber) {
		// Fetches one house by id and parses the raw content with Gson as InstanceHouse rather
		// than using res.data; a result is stored in datasEntity so a later save sends it again as
		// roomNumber.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", roomNumber);
		String url = "http://service.example/SalesServers1_1//selecthouse/queryonehouse.do";
		DownloadManager.getInstance().addDlTask("queryHouseById", url, params,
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
					public void onDlCompleted(String tag, Response res,
							String content) {
						Gson gson = new Gson();
						InstanceHouse list = gson.fromJson(content,
								InstanceHouse.class);
						// A failed request or an empty body leaves the address text and
						// datasEntity unchanged without telling the user.
						if (!res.success || list == null || list.getData() == null) {
							return;
						}
						// 解析房源数据
						datasEntity = list.getData();
						home_where_info.setText(datasEntity.getTopic()
								+ datasEntity.getLnum() + "栋"
								+ datasEntity.getDanYuan() + "单元"
								+ datasEntity.getNum() + "室");
						house_display_container
								.setOnClickListener(CustomerInfoFragment.this);
						Log.e(">>", "queryHouseById" + datasEntity.getTopic());

					}
				});
		// Tasks are registered under a tag and then started by the same tag, the pattern every
		// request here follows.
		DownloadManager.getInstance().startDlTask("queryHouseById");
	}

	@Override
	protected void initData() {
		// With no bundle or no "info" key the screen opens empty in add mode.
		if (mBundle != null) {
			if (mBundle.containsKey("info")) {// 有传入客户信息
				mInfo = (ResCustomerInfo) mBundle.getSerializable("info");
				Log.e("", "---->mInfo.roomNumber>" + mInfo.roomNumber);
				// A roomNumber of 0 means no house is bound to this customer.
				if (mInfo.roomNumber != 0) {
					house_display_container.setVisibility(View.VISIBLE);
					queryHouseById(mInfo.roomNumber);
				} else {
					house_display_container.setVisibility(View.GONE);
				}
				Log.e("==>", "=====>" + mInfo.name + "/" + mInfo.id);
				if (mBundle.containsKey("isEdit")
						&& mBundle.getBoolean("isEdit")) {// 直接显示编辑界面
					// Show mode runs first so every field is filled from mInfo, then edit mode
					// only unlocks widgets on top of that filled state.
					changeMode(Mode.SHOW);
					changeMode(Mode.EDIT);
				} else if (User.isDirector()) {
					changeMode(Mode.SHOW);
				} else {
					changeMode(Mode.SHOW);
				}
			} else {
				changeMode(Mode.ADD);
			}
		} else {
			changeMode(Mode.ADD);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the fragment comes back, for example from RecordActivity, so the latest
		// visit (type 2) and follow (type 3) summaries are refreshed.
		if (mInfo != null) {
			queryRecord(2);// 查询最近一次拜访
			queryRecord(3);// 查询最近一次跟进
		}

	}

	// 最近一次跟进时间
	public void queryRecord(final int type) {
		// Does nothing for a customer that has not been saved yet. Requests page 1 of up to
		// PAGE_SIZE records, and only the first entry is shown. The tag includes the type so the
		// visit and follow requests can run side by side.
		if (mInfo != null) {
			String url = "http://service.example/SalesServers1_1/properToken/queryFollowRecord.do";// 查询跟进记录接口
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", User.getToken());
			params.put("recommendId", mInfo.id);
			params.put("type", type);
			params.put("page", 1);
			params.put("size", PAGE_SIZE);
			DownloadManager.getInstance().addDlTask(
					"queryRecord" + type,
					url,
					params,
					new ResCustomers(),
					new IDownloadListener() {
						@Override
						public void onDlStart(String tag) {
							Log.e(">>>>onDlStart", ">>>>" + tag);

						}

						@Override
						public void onDlError(String tag, int errorCode) {
							Log.e(">>>>onDlError", ">>>>" + tag + errorCode);
							// The callback can arrive after the fragment is detached, so toasts
							// need an attached activity; codes other than -3 and -2 are ignored
							// here.
							if (getActivity() != null) {
								switch (errorCode) {
								case -3:
									T.show(getActivity(),
											R.string.network_timeout);
									break;
								case -2:
									T.show(getActivity(),
											R.string.network_exception);
									break;
								default:
									break;
								}
							}
						}

						@Override
						public void onDlCompleted(String tag, Response res,
								String content) {
							if (res.success) {
								Gson gson = new Gson();
								ResqRecordInfo list = gson.fromJson(content,
										ResqRecordInfo.class);
								Log.e("onDlCompleted", "onDlCompleted"
										+ list.toString());
								// An empty list or an empty record time leaves the summary text as
								// it was.
								if (list == null || list.getDatas() == null
										|| list.getDatas().size() == 0
										|| "".equals(list.getDatas().get(0)
												.getRecodeTime())
										|| "" == list.getDatas().get(0)
												.getRecodeTime()) {

								} else {
									// recodeTime is in seconds and is multiplied by 1000 for Date;
									// for example "1500000000" becomes 1500000000000 ms before
									// relative formatting. The visit text uses followType as the
									// visit count, as in "第3次到访(...)".
									if (2 == type) {
										tvVisit.setText("第"
												+ list.getDatas().get(0)
														.getFollowType()
												+ "次到访("
												+ RelativeDateFormat
														.format(new Date(
																Long.parseLong(list
																		.getDatas()
																		.get(0)
																		.getRecodeTime()) * 1000))
												+ ")");
									} else if (3 == type) {
										Log.e(">>>>>>", ">>>record" + type);
										tvFollow.setText(RelativeDateFormat
												.format(new Date(
														Long.parseLong(list
																.getDatas()
																.get(0)
																.getRecodeTime()) * 1000)));
									}
								}

							}
						}
					});
			DownloadManager.getInstance().startDlTask("queryRecord" + type);
		}
	}

	@Override
	public void onClick(View v) {
		// Built before the switch and shared by both record branches, where "Record" is 0 for
		// visits and 1 for follows.
		Intent intent = new Intent(getActivity(), RecordActivity.class);
		switch (v.getId()) {
		case R.id.customer_info_call:
			showCallDialog();
			break;
		case R.id.customer_info_address_book:
			// Opens the system contact picker; the result arrives in onActivityResult's
			// non-ALLOT_CODE branch, which fills name and phone.
			Intent contactIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactIntent, 0);
			getActivity().overridePendingTransition(R.anim.push_right_to_left_in,
					R.anim.push_right_to_left_out);
			break;
		case R.id.customer_info_sex_man:
			// Man sets tempSex to 0 and woman sets it to 1, and each swaps the colours and
			// backgrounds so the selected side looks active.
			tempSex = 0;
			sexManView.setBackgroundColor(Color.TRANSPARENT);
			sexManView.setTextColor(getResources().getColor(R.color.gray_11));
			sexWomanView.setTextColor(getResources().getColor(
					R.color.auxiliary_blue));
			sexWomanView
					.setBackgroundResource(R.drawable.sex_select_woman_bg);
			sexLayout.setBackgroundResource(R.drawable.sex_select_blue_bg);
			break;
		case R.id.customer_info_sex_woman:
			tempSex = 1;
			sexManView.setTextColor(getResources().getColor(R.color.main_red));
			sexWomanView.setTextColor(getResources().getColor(R.color.gray_11));
			sexManView.setBackgroundResource(R.drawable.sex_select_man_bg);
			sexWomanView.setBackgroundColor(Color.TRANSPARENT);
			sexLayout.setBackgroundResource(R.drawable.sex_select_red_bg);
			break;
		case R.id.visit_record_layout:
			intent.putExtra("Record", 0);
			intent.putExtra("info", mInfo);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_to_left_in,
					R.anim.push_right_to_left_out);
			isCancle = true;
			break;
		case R.id.follow_record_layout:
			intent.putExtra("Record", 1);
			intent.putExtra("info", mInfo);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_to_left_in,
					R.anim.push_right_to_left_out);
			isCancle = true;
			break;
		case R.id.add_house_layout:
		case R.id.add_house:// 点+号绑定房源
			// House binding is only allowed outside show mode; the chosen house comes back as a
			// Bundle event.
			if (mMode != Mode.SHOW) {
				getActivity().startActivity(
						new Intent(getActivity(), AddHouseActivity.class));
				getActivity().overridePendingTransition(R.anim.push_right_to_left_in,
						R.anim.push_right_to_left_out);
				isCancle = true;
			}
			break;
		case R.id.house_display_container:
			Intent intanceHouseIntent = new Intent(getActivity(),
					HouseInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("marks", 1);
			if (datasEntity != null) {
				bundle.putSerializable("datasEntity", datasEntity);
			}
			// The group prefix is forwarded only when it is non-empty.
			if (!"".equals(groups) && groups != null) {
				bundle.putString("group", groups);
			}
			intanceHouseIntent.putExtra("bundle", bundle);
			getActivity().startActivity(intanceHouseIntent);
			getActivity().overridePendingTransition(R.anim.push_right_to_left_in,
					R.anim.push_right_to_left_out);
			isCancle = true;
			break;
		case R.id.customer_info_type_layout:
			showMenu(Item.TYPE);
			break;
		case R.id.customer_info_level_layout:
			showMenu(Item.LEVEL);
			break;
		case R.id.customer_info_action_layout:
			showMenu(Item.ACTION);
			break;
		case R.id.customer_info_cause_layout:
			showMenu(Item.CAUSE);
			break;
		case R.id.customer_info_relevance_layout:
			// Relations can only be edited for a saved customer, since RelationFragment receives
			// mInfo.
			if (mMode != Mode.SHOW) {
				RelationFragment fragment = new RelationFragment();
				Bundle bundle2 = new Bundle();
				if (mInfo != null) {
					bundle2.putSerializable("info", mInfo);
					fragment.setArguments(bundle2);
					openFragment(fragment);
				} else {
					T.show(getActivity(), "请先保存客户信息");
				}
				isCancle = false;
			}
			break;
		case R.id.customer_info_submit:
			saveCustomer();
			break;
		default:
			// Handles the title back button and any other unmatched view: it leaves the fragment
			// unless isCancle says to fall back to show mode, and clears the flag when it does.
			if (!isCancle) {
				backFragment();
			} else {
				changeMode(Mode.SHOW);
				isCancle = false;
			}
			break;
		}
	}

	/**
	 * Offers a direct dial through ACTION_CALL, which needs the call-phone permission, or a call
	 * placed through the server by call().
	 */
	private void showCallDialog() {
		if (mInfo != null && !TextUtils.isEmpty(mInfo.phone)) {
			final String phone = mInfo.phone;
			JDialog.showDialog(getActivity(), "", new String[] { "本地拨打", "省钱电话" },
					new JDialog.DialogItemClickListener() {
						@Override
						public void confirm(String item) {
							JDialog.dismiss();
							if ("本地拨打".equals(item)) {
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phone));
								getActivity().startActivity(intent);
							} else if ("省钱电话".equals(item)) {
								call(phone);
							}
						}
					});
		} else {
			T.show(getActivity(), "手机号码为空");
		}
	}

	/**
	 * Sends the called number with the user's phone token and key. The response body is parsed
	 * with Gson as ResCall; code "1" opens CallFragment with the number, and any other code shows
	 * the server's message.
	 */
	private void call(final String phoneNumber) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("called", phoneNumber);
		map.put("token", User.getPhoneToken());
		map.put("key", User.getPhoneKey());
		DownloadManager
				.getInstance()
				.addDlTask(
						"call",
						"http://service.example/cellphoneservice/call?agent_id=YOUR_AGENT_ID",
						map, null, new IDownloadListener() {
							@Override
							public void onDlStart(String tag) {
								// The loading dialog opened here is closed in both the completed
								// and the error callback.
								LoadDialog.showLoad(getActivity(), "正在拨打，请稍后…",
										null);
							}

							@Override
							public void onDlCompleted(String tag, Response res,
									String content) {
								LoadDialog.close();
								ResCall resCall = new Gson().fromJson(content,
										ResCall.class);
								if (resCall.code.equals("1")) {
									CallFragment fragment = new CallFragment();
									Bundle bundle = new Bundle();
									bundle.putString("CALLED_NUMBER",
											phoneNumber);
									fragment.setArguments(bundle);
									openFragment(fragment);
								} else {
									T.show(getActivity(), resCall.msg);
								}
							}

							@Override
							public void onDlError(String tag, int errorCode) {
								LoadDialog.close();
								switch (errorCode) {
								case -3:
									T.show(getActivity(),
											R.string.network_timeout);
									break;
								case -2:
									T.show(getActivity(),
											R.string.network_exception);
									break;
								default:
									T.show(getActivity(), "拨号失败");
									break;
								}
							}
						});
		DownloadManager.getInstance().startDlTask("call");
	}

	private void showMenu(final Item item) {
		// Menus are read-only in show mode.
		if (mMode == Mode.SHOW) {
			return;
		}
		mCurrentItem = item;
		// On first use the options are downloaded and cached, and the completion handler calls
		// showMenu again with mCurrentItem to open the menu that was requested.
		if (mResCustomerEdit == null) {
			DownloadManager.getInstance().addDlTask(
					"getEditList",
					"http://service.example/SalesServers1_1/recommend/queryRecLabels.do",
					null, new ResCustomerEdit(), new IDownloadListener() {
						@Override
						public void onDlStart(String tag) {
							LoadDialog.showLoad(getActivity(), "正在获取选项…", null);
						}

						@Override
						public void onDlCompleted(String tag, Response res,
								String content) {
							LoadDialog.close();
							if (res.success) {
								mResCustomerEdit = (ResCustomerEdit) res.data;
								showMenu(mCurrentItem);
							}
						}

						@Override
						public void onDlError(String tag, int errorCode) {
							LoadDialog.close();
							switch (errorCode) {
							case -3:
								T.show(getActivity(), R.string.network_timeout);
								break;
							case -2:
								T.show(getActivity(), R.string.network_exception);
								break;
							default:
								T.show(getActivity(), "获取失败");
								break;
							}
						}
					});
			DownloadManager.getInstance().startDlTask("getEditList");
		} else {
			List<CustomerEditItem> list = null;
			// Preselection takes the unsaved choice first, then the customer's stored id; -1 marks
			// nothing when neither exists.
			int selectId = -1;
			switch (mCurrentItem) {
			case TYPE:
				list = mResCustomerEdit.typeList;
				if (tempType != null) {
					selectId = tempType.id;
				} else if (mInfo != null) {
					selectId = mInfo.typeId;
				}
				break;
			case LEVEL:
				list = mResCustomerEdit.levelList;
				if (tempLevel != null) {
					selectId = tempLevel.id;
				} else if (mInfo != null) {
					selectId = mInfo.stage;
				}
				break;
			case AREA:
				list = mResCustomerEdit.areaList;
				if (tempArea != null) {
					selectId = tempArea.id;
				} else if (mInfo != null) {
					selectId = mInfo.areaId;
				}
				break;
			case ACTION:
				list = mResCustomerEdit.actionList;
				if (tempAction != null) {
					selectId = tempAction.id;
				} else if (mInfo != null) {
					selectId = mInfo.actionId;
				}
				break;
			case CAUSE:
				list = mResCustomerEdit.causeList;
				if (tempCause != null) {
					selectId = tempCause.id;
				} else if (mInfo != null) {
					selectId = mInfo.causeId;
				}
				break;
			default:
				break;
			}
			final List<CustomerEditItem> tempList = list;
			// Only the level menu passes the customer's current stage to the adapter so lower
			// levels can be greyed out; other menus pass -1.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setAdapter(
					new MenuAdapter(getActivity(), tempList, selectId, (mCurrentItem == Item.LEVEL && mInfo != null) ? mInfo.stage : -1),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					CustomerEditItem item = tempList.get(which);
					if (mCurrentItem == Item.LEVEL) {
						// Finds the list position of the customer's current stage. A pick at a
						// lower position is rejected only when the current position is above 2:
						// current at 4 and pick at 1 is refused, while current at 2 and pick at 0
						// is allowed.
						int levelPosition = -1;
						if(mInfo != null) {
							for(int i = 0; i < tempList.size(); i++) {
								if(tempList.get(i).id == mInfo.stage) {
									levelPosition = i;
									break;
								}
							}
						}
						// 已达较高级别的客户不能降低意向级别
						if (levelPosition > which && levelPosition > 2) {
							T.show(getActivity(), "无法修改意向级别");
							return;
						}
					}
					
					switch (mCurrentItem) {
					case TYPE:
						tempType = item;
						break;
					case LEVEL:
						tempLevel = item;
						Log.e("===", "tempLevel.name="+tempLevel.name);
						// Choosing "已签约" needs a house. A saved room with a zero deal total asks
						// for the total; without a saved room, a house picked through the "add"
						// Bundle is required and otherwise a message is shown and the view is not
						// refreshed.
						if("已签约".equals(tempLevel.name)){
							if(mInfo != null && mInfo.roomNumber != 0){
								if(mInfo.dealmony == 0){//成交总价为0
									showDialog();
								}
							}else{
								if(datasEntity != null && poStr.equals("add")){
									showDialog();
								}else{
									T.show(getActivity(), "请在已添加房源的情况下选择此项");
									return;
								}
							}
						}
						break;
					case AREA:
						tempArea = item;
						break;
					case ACTION:
						tempAction = item;
						break;
					case CAUSE:
						tempCause = item;
						break;
					default:
						break;
					}
					// Refreshes only the labels that have a choice; the area choice has no view to
					// update here.
					reFreshView();
				}
			});
			builder.show();
		}
	}

	private void reFreshView() {
		if (tempType != null) {
			typeView.setText(tempType.name);
		}
		if (tempLevel != null) {
			levelView.setText(tempLevel.name);
		}
		if (tempAction != null) {
			actionView.setText(tempAction.name);
		}
		if (tempCause != null) {
			causeView.setText(tempCause.name);
		}
	}

	public void showDialog(){
		
		// The dialog cannot be cancelled, and blank or non-integer input shows a toast and opens
		// it again, so it repeats until an integer is entered. For example "12a" fails parseInt
		// and reopens, while "350000" sets dealmony to 350000.
		View view = View.inflate(getActivity(), R.layout.dialog_edit_view, null);
				final EditText et = (EditText) view.findViewById(R.id.editText);
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String num = et.getText().toString().trim();
						if(TextUtils.isEmpty(num)){
							Tst.showShort(getActivity(), "请输入成交总额");
							showDialog();
							
						}else{
							try {
								dealmony = Integer.parseInt(num);
							} catch (NumberFormatException e) {
								Tst.showShort(getActivity(), "请输入成交总额");
								showDialog();
							}
						}
					}
				}).setCancelable(false).setTitle("请输入成交总额").setView(view)
				.show();
		
	}

	/**
	 * Colours the selected id red and the rest gray_80. When a level is given and its position is
	 * above 2, rows before that position are drawn in gray_20, matching the downgrade rule in
	 * showMenu's click handler. An unknown level leaves levelPosition at -1, so nothing is greyed.
	 */
	public static class MenuAdapter extends IBaseAdapter<CustomerEditItem> {
		private int selectId = -1;
		private int levelId = 0;
		private int levelPosition = -1;

		public MenuAdapter(Context context, List<CustomerEditItem> list, int select, int level) {
			super(context, list);
			this.selectId = select;
			this.levelId = level;
			// Finds the position of the current level once, so getView does not search the list
			// for every row.
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).id == levelId) {
					levelPosition = i;
					break;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and the pop_menu_text layout root is cast to a TextView.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.pop_menu_text,
						null);
			}
			TextView tv = (TextView) convertView;
			CustomerEditItem item = getItem(position);
			tv.setText(item.toString());
			tv.setTextColor(mContext.getResources().getColor(
					item.id == selectId ? R.color.main_red
							: R.color.gray_80));
			if(levelId > 0 
					&& position < levelPosition 
					&& levelPosition > 2) {
				tv.setTextColor(mContext.getResources().getColor(R.color.gray_20));
			}
			return convertView;
		}
	}

	private void changeMode(Mode mode) {
		// The mode is stored before the init method runs, so checks made during and after the
		// switch see the new mode.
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
		default:
			break;
		}
	}

	private void initAddMode() {
		// Clears every pending choice and field and hides the house, visit and follow sections,
		// which only make sense for a saved customer.
		tempSex = 0;
		tempType = null;
		tempArea = null;
		tempCause = null;
		tempLevel = null;
		tempAction = null;
		mTitleView.setTitleText("添加客户");
		mTitleView.hideOperate();
		callView.setVisibility(View.GONE);
		addBookView.setVisibility(View.VISIBLE);
		divider.setVisibility(View.GONE);
		divider1.setVisibility(View.GONE);
		visitLayout.setVisibility(View.GONE);
		followLayout.setVisibility(View.GONE);
		house_display_container.setVisibility(View.GONE);
		addHouseLayout.setVisibility(View.GONE);
		
		phoneView.setEnabled(true);
		nameView.setEnabled(true);
		phoneView.setText("");
		nameView.setText("");

		sexLayout.setVisibility(View.VISIBLE);
		typeView.setText("");
		typeIconView.setVisibility(View.VISIBLE);
		levelView.setText("");
		levelIconView.setVisibility(View.VISIBLE);
		actionView.setText("");
		actionIconView.setVisibility(View.VISIBLE);
		causeView.setText("");
		causeIconView.setVisibility(View.VISIBLE);
		relevanceView.setText("");
		relevanceIconView.setVisibility(View.VISIBLE);
		submitView.setVisibility(View.VISIBLE);
		remarksEditor.setVisibility(View.VISIBLE);
	}

	private void initEditMode() {
		Log.e("-->", "====>initEditMode");
		mTitleView.setTitleText("编辑客户");
		mTitleView.setOperateText("");
		// Routes the title back button to onClick's default branch, which uses isCancle to decide
		// between show mode and leaving.
		mTitleView.setBackOnClick(this);
		phoneView.setEnabled(false);
		nameView.setEnabled(false);
		callView.setVisibility(View.GONE);
		addBookView.setVisibility(View.GONE);

		sexLayout.setVisibility(View.VISIBLE);
		// Clicking the woman option lets tempSex and the styling match a stored sex of 1;
		// otherwise tempSex keeps its earlier value.
		if (mInfo != null && mInfo.sex == 1) {
			sexWomanView.performClick();
		}

		typeIconView.setVisibility(View.VISIBLE);

		levelIconView.setVisibility(View.VISIBLE);

		actionIconView.setVisibility(View.VISIBLE);

		causeIconView.setVisibility(View.VISIBLE);

		relevanceIconView.setVisibility(View.VISIBLE);

		submitView.setVisibility(View.VISIBLE);
		remarksEditor.setVisibility(View.VISIBLE);

		followRecordView.setVisibility(View.VISIBLE);
		visitRecordView.setVisibility(View.VISIBLE);
		houseInfoview.setVisibility(View.VISIBLE);

		addHouseView.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		divider1.setVisibility(View.VISIBLE);
		visitLayout.setVisibility(View.VISIBLE);
		followLayout.setVisibility(View.VISIBLE);
		addHouseLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Only directors get a title action: stage 10 hides it, stage 11 offers reactivation after a
	 * confirm dialog, and any other stage opens SelectStaffActivity for reassignment under
	 * ALLOT_CODE. It reads mInfo directly, so a loaded customer is required.
	 */
	private void initReAllocateMode() {
		divider.setVisibility(View.VISIBLE);
		divider1.setVisibility(View.VISIBLE);
		visitLayout.setVisibility(View.VISIBLE);
		followLayout.setVisibility(View.VISIBLE);
		addHouseLayout.setVisibility(View.VISIBLE);
		mTitleView.setTitleText("客户信息");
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
						new cc.zhipu.library.widget.dialog.AlertDialog(getActivity()).builder()
								.setMsg("重新激活？")
								.setPositiveButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										active(mInfo.id);
									}
								})
								.setNegativeButton("取消", new View.OnClickListener() {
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
						Intent intent = new Intent(getActivity(),
								SelectStaffActivity.class);
						intent.putExtra("staffId", mInfo.staffId);
						getActivity().startActivityForResult(intent, ALLOT_CODE);
						getActivity().overridePendingTransition(
								R.anim.push_right_to_left_in,
								R.anim.push_right_to_left_out);
					}
				});
				break;
			}
		} else {
			mTitleView.hideOperate();
		}
	}

	private void initShowMode() {
		// Clears unsaved choices so selections from an earlier edit are not reused by a later edit
		// or save.
		tempSex = 0;
		tempType = null;
		tempArea = null;
		tempCause = null;
		tempLevel = null;
		tempAction = null;
		mTitleView.setTitleText("客户信息");
		if (User.isCounselor()) {
			mTitleView.setOperateText("编辑");
			// The edit button sets isCancle so a later back press returns to show mode instead of
			// leaving.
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
		// Fills every field from mInfo, which must already be loaded.
		phoneView.setText(mInfo.phone);
		phoneView.setEnabled(false);
		addBookView.setVisibility(View.GONE);
		callView.setVisibility(View.VISIBLE);
		nameView.setText(mInfo.name);
		nameView.setEnabled(false);

		sexLayout.setVisibility(View.GONE);
		typeView.setText(mInfo.type);
		typeIconView.setVisibility(View.GONE);
		levelView.setText(mInfo.stageName);
		levelIconView.setVisibility(View.GONE);
		actionView.setText(mInfo.action);
		actionIconView.setVisibility(View.GONE);
		causeView.setText(mInfo.cause);
		causeIconView.setVisibility(View.GONE);
		visitRecordView.setVisibility(View.VISIBLE);
		followRecordView.setVisibility(View.VISIBLE);
		addHouseView.setVisibility(View.GONE);
		houseInfoview.setVisibility(View.VISIBLE);
		relevanceView.setText(mInfo.relationContent);

		relevanceIconView.setVisibility(View.GONE);

		submitView.setVisibility(View.GONE);
		remarksEditor.setVisibility(View.GONE);
		divider.setVisibility(View.VISIBLE);
		divider1.setVisibility(View.VISIBLE);
		visitLayout.setVisibility(View.VISIBLE);
		followLayout.setVisibility(View.VISIBLE);
		addHouseLayout.setVisibility(View.VISIBLE);
	}

	private void saveCustomer() {
		String name = nameView.getText().toString().trim();
		String phone = phoneView.getText().toString().trim();
		// Checks run in order: phone, then name, then level; both level branches show the same
		// message, so a level choice is always required to save.
		if (TextUtils.isEmpty(phone)) {
			T.show(getActivity(), "请输入客户手机号码");
		} else if (TextUtils.isEmpty(name)) {
			T.show(getActivity(), "请输入客户姓名");
		} else if (mInfo != null && mInfo.stage <= 6 && tempLevel == null) {
			T.show(getActivity(), "请选择客户意向级别");
		}else if(tempLevel == null){
			T.show(getActivity(), "请选择客户意向级别");
		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", User.getToken());
			params.put("name", name);
			params.put("phone", phone);
			// Optional values are only sent when present: a nonzero deal total and the bound house
			// id.
			if(dealmony != 0){
				params.put("dealmony", dealmony);			
			}
			if(datasEntity != null){
				params.put("roomNumber", datasEntity.getId());			
			}
			if (tempSex == -1) {
				params.put("sexId", "0");
			} else {
				params.put("sexId", tempSex + "");
			}
			// Stored ids go in first and any pending choice then overwrites the same key. For
			// example a stored typeId 5 with a chosen type id 8 sends labelId 8, while a new
			// customer with no chosen type sends no labelId.
			if (mInfo != null) {
				params.put("id", mInfo.id);
				params.put("labelId", mInfo.typeId);
				params.put("stage", mInfo.stage);
				params.put("labelSquareId", mInfo.areaId);
				params.put("labelUseId", mInfo.actionId);
				params.put("labelFactorId", mInfo.causeId);
			}
			if (tempType != null) {
				params.put("labelId", tempType.id);
			}
			if (tempLevel != null) {
				params.put("stage", tempLevel.id);
			}
			if (tempArea != null) {
				params.put("labelSquareId", tempArea.id);
			}
			if (tempAction != null) {
				params.put("labelUseId", tempAction.id);
			}
			if (tempCause != null) {
				params.put("labelFactorId", tempCause.id);
			}
			DownloadManager.getInstance().addDlTask(
					"saveCustomer",
					"http://service.example/SalesServers1_1/recommend/AddRec.do",
					params, new ResCustomerInfo(), new IDownloadListener() {
						@Override
						public void onDlStart(String tag) {
							LoadDialog.showLoad(getActivity(), "正在保存客户信息…",
									null);
						}

						@Override
						public void onDlCompleted(String tag, Response res,
								String content) {
							LoadDialog.close();
							if (res.success) {
								// Points earned show a ToastDialog; otherwise a plain toast is
								// shown, in which the integral part adds nothing because the value
								// is 0.
								if(res.integral != 0){
									new ToastDialog(getActivity()).builder()
												.setTip1("恭喜，状态更改成功")
												.setTip2("+" + res.integral + "积分").show();
									}else{
										T.show(getActivity(), "保存成功"
												+ (res.integral == 0 ? "" : ",积分+"
												+ res.integral));
									}
								// The server's copy replaces mInfo, and show mode then redraws
								// every field from it.
								mInfo = (ResCustomerInfo) res.data;
								changeMode(Mode.SHOW);
							} else {
								T.show(getActivity(), res.message);
							}
						}

						@Override
						public void onDlError(String tag, int errorCode) {
							LoadDialog.close();
							switch (errorCode) {
							case -3:
								T.show(getActivity(), R.string.network_timeout);
								break;
							case -2:
								T.show(getActivity(), R.string.network_exception);
								break;
							default:
								T.show(getActivity(), "保存失败");
								break;
							}
						}
					});
			DownloadManager.getInstance().startDlTask("saveCustomer");
		}
	}

	/**
	 * Request code that marks a staff-selection result in onActivityResult.
	 */
	private static final int ALLOT_CODE = 200;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			// A staff choice reassigns the current customer; mInfo must be set, as it is in
			// reassign mode.
			if (requestCode == ALLOT_CODE) {
				ResPersonInfo person = (ResPersonInfo) intent
						.getSerializableExtra("info");
				if (person != null) {
					allocate(person.id, mInfo.id);
				}
			} else{
				// Every other OK result is treated as a picked contact: the first row gives the
				// display name and contact id, then each phone row overwrites the fields, so the
				// last number wins, e.g. a contact with two numbers shows the second.
				ContentResolver reContentResolverol = getActivity()
						.getContentResolver();
				Uri contactData = intent.getData();
				Cursor cursor = getActivity().managedQuery(contactData, null,
						null, null, null);
				cursor.moveToFirst();
				String username = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = reContentResolverol.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + contactId, null, null);
				while (phone.moveToNext()) {
					String usernumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					nameView.setText(username);
					phoneView.setText(usernumber);
				}
				phone.close();
			}
		}
	}

	/**
	 * Both requests use this fragment as listener, and the tags "allot" and "active" checked in
	 * the callbacks tell them apart.
	 */
	private void allocate(final int consult_id, final int constom_id) {
		HttpUtils.allot(consult_id, constom_id, this);
	}

	private void active(final int constom_id) {
		HttpUtils.active(constom_id, this);
	}

	@Override
	public void onDlStart(String tag) {
		// One shared listener serves both requests, so messages are chosen by tag.
		if ("allot".equals(tag)) {
			LoadDialog.showLoad(getActivity(), "正在分配，请稍后…", null);
		} else if ("active".equals(tag)) {
			LoadDialog.showLoad(getActivity(), "正在激活，请稍后…", null);
		}
	}

	@Override
	public void onDlCompleted(String tag, Response res, String content) {
		LoadDialog.close();
		// A success on either request leaves the fragment; a failure shows the server's message.
		if (res.success) {
			if ("allot".equals(tag)) {
				T.show(getActivity(), "分配成功");
				backFragment();
			} else if ("active".equals(tag)) {
				T.show(getActivity(), "激活成功");
				backFragment();
			}
		} else {
			T.show(getActivity(), res.message);
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
		LoadDialog.close();
		// Codes -3 and -2 show the shared timeout and network messages, and any other code is
		// appended to a message specific to the request's tag.
		switch (errorCode) {
		case -3:
			T.show(getActivity(), R.string.network_timeout);
			break;
		case -2:
			T.show(getActivity(), R.string.network_exception);
			break;
		default:
			if ("allot".equals(tag)) {
				T.show(getActivity(), "分配失败:" + errorCode);
			} else if ("active".equals(tag)) {
				T.show(getActivity(), "激活失败" + errorCode);
			}
			break;
		}
	}

	/**
	 * Screen states handled by changeMode, which calls one init method for each.
	 */
	private enum Mode {
		ADD, EDIT, SHOW, ALLOCATE
	}
}
