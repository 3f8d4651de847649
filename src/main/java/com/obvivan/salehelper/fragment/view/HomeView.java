/*
 * Home tab of the sales app. It loads per-stage customer counts from the server into a static
 * ResHome and shows them as level counters, up to two recent untreated customers and a receive
 * total. Taps go either to the customer tab or to new fragments. Requests are DownloadManager
 * tasks that are added under a tag and then started by it, and their completion callbacks update
 * the views. onResume and EventBus ReceivedInfo events both reload the counts, and for counselors
 * they also query the pending grab count to swap the title's back icon. The title's add button
 * opens a popup whose scan item returns through onActivityResult, where the scanned code is
 * checked and submitted.
 */
package com.obvivan.salehelper.fragment.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.L;
import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshScrollView;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.utils.EventEntity;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.ResHome;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.fragment.abstracts.ISubTabView;
import com.obvivan.salehelper.fragment.customer.CustomerInfoFragment;
import com.obvivan.salehelper.fragment.home.GrabFragment;
import com.obvivan.salehelper.fragment.home.HomeAcceptFragment;
import com.obvivan.salehelper.fragment.home.NoPaymentFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.ViewController;
import com.obvivan.salehelper.qrcode.CaptureActivity;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.PopWindowUtil;
import com.obvivan.salehelper.utils.Tst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeView extends ISubTabView implements View.OnClickListener ,RefreshScrollView.OnRefreshScrollViewListener {
	private TitleView titleView;
	private RefreshScrollView mScrollView;
	/**
	 * Static, so the last loaded counts outlive a rebuilt view and are shared by every HomeView
	 * instance. It is null until the first successful load, and onResume and the click handlers
	 * branch on that.
	 */
	public static ResHome mResHome;
	private TextView itemView1;
	private TextView itemView2;
	private TextView levelView1;
	private TextView levelView2;
	private TextView levelView3;
	private TextView levelView4;
	private TextView levelView5;
	private TextView levelView6;
	private TextView receiveView;
	private TextView tipsView;
	
	public HomeView(Context context) {
		this(context, null);
	}
	
	public HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initView() {
		titleView = $(R.id.home_title);		
		titleView.setTitleText("客邦");
		titleView.setBackImage(R.drawable.home_grab);
		titleView.setOperateImage(R.drawable.home_add);
		titleView.setBackOnClick(this);
		titleView.setOperateOnClick(this);
		/* 经理和主管隐藏“抢”按钮和添加按钮 */
		if (User.isManager()) {
			titleView.hideOperate();
			titleView.showBack(false);;
		}
		if (User.isDirector()) {
			titleView.hideOperate();
			titleView.showBack(false);
		}
		mScrollView = $(R.id.home_scroll);
		mScrollView.setOnRefreshScrollViewListener(this);
		
		itemView1 = $(R.id.home_item_1);
		itemView2 = $(R.id.home_item_2);
		$(R.id.home_accept_layout).setOnClickListener(this);
		$(R.id.home_face_img).setOnClickListener(this);
		
		receiveView = $(R.id.home_total_count);
		levelView1 = $(R.id.home_level_number_1);
		levelView2 = $(R.id.home_level_number_2);
		levelView3 = $(R.id.home_level_number_3);
		levelView4 = $(R.id.home_level_number_4);
		levelView5 = $(R.id.home_level_number_5);
		levelView6 = $(R.id.home_level_number_6);
		tipsView = $(R.id.home_tips);		
		$(R.id.home_level_1_layout).setOnClickListener(this);
		$(R.id.home_level_2_layout).setOnClickListener(this);
		$(R.id.home_level_3_layout).setOnClickListener(this);
		$(R.id.home_level_4_layout).setOnClickListener(this);
		$(R.id.home_level_5_layout).setOnClickListener(this);
		$(R.id.home_level_6_layout).setOnClickListener(this);
		
		// Registration is what routes posted ReceivedInfo events to onEventMainThread; it happens
		// here once per initView.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.d("home", "onResume");
		// With nothing cached, the refresh goes through the scroll view's startRefresh. Once
		// counts exist, onRefresh is called directly and the old numbers stay on screen until the
		// new ones arrive.
		if (mResHome == null) {
			mScrollView.startRefresh();
		} else {
			onRefresh();
		}
		
		//查询是否有抢客请求
		if (User.isCounselor()) {
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("token", User.getToken());
			// The task is added under the tag grabHome and then started by that same tag, so both
			// calls must use one tag and run in this order.
			DownloadManager.getInstance().addDlTask("grabHome", "http://app.sales-service.example/SalesServers1_1/recommend/queryGrabRecCount.do",
					param, null, new IDownloadListener() {
				@Override
				public void onDlStart(String tag) {}
				
				@Override
				public void onDlCompleted(String tag, Response response, String result) {
					if (response.success) {
						// The data is read as a count: any value above zero switches the back
						// button to the tip icon, and zero restores the plain grab icon. Failed
						// responses and errors leave the icon as it was.
						if ((double)response.data > 0) {
							titleView.setBackImage(R.drawable.home_grab_tip);	
						} else {
							titleView.setBackImage(R.drawable.home_grab);
						}	
					} 					 
				}
				
				@Override
				public void onDlError(String tag, int errorCode) {
				}
			});
			DownloadManager.getInstance().startDlTask("grabHome");
		}
	}
	
	/**
	 * Runs on the main thread for each ReceivedInfo event posted on the default EventBus. It
	 * repeats the grab-count query from onResume and then reloads the home counts.
	 */
	public void onEventMainThread(EventEntity.ReceivedInfo info) {
		//查询是否有抢客请求
		if (User.isCounselor()) {
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("token", User.getToken());
			DownloadManager.getInstance().addDlTask("grabHome", "http://app.sales-service.example/SalesServers1_1/recommend/queryGrabRecCount.do",
					param, null, new IDownloadListener() {
				@Override
				public void onDlStart(String tag) {}
				
				@Override
				public void onDlCompleted(String tag, Response response, String result) {
					if (response.success) {
						if ((double)response.data > 0) {
							if (tipsView != null) {
								titleView.setBackImage(R.drawable.home_grab_tip);	
							}							
						} else {
							if (tipsView != null) {
								titleView.setBackImage(R.drawable.home_grab);
							}							
						}	
					} 					 
				}
				
				@Override
				public void onDlError(String tag, int errorCode) {
				}
			});
			DownloadManager.getInstance().startDlTask("grabHome");
		}
		
		onRefresh();
	}
	
    @Override  
    public void onRefresh() {  
    	Map<String,Object> param = new HashMap<String, Object>();
		param.put("token", User.getToken());
		DownloadManager.getInstance().addDlTask("home", "http://app.sales-service.example/SalesServers1_1/recommend/queryAllStageCount.do",
				param, new ResHome(), new IDownloadListener() {			
			@Override
			public void onDlStart(String tag) {}
			
			@Override
			public void onDlCompleted(String tag, Response response, String result) {
				mScrollView.stopRefresh();
				if (response.success) {
					mResHome = (ResHome)response.data;
					Log.e("==--==->", "---------->" + response.success );
					Log.e("==--==->", "---------->" + mResHome.toString() + "/" + mResHome.myReceive );
					
					updateView();
				} else {
					T.show(getContext(), response.message);
				}				
			}
			
			@Override
			public void onDlError(String tag, int errorCode) {
				mScrollView.stopRefresh();
				// -3 maps to the timeout text and -2 to the network-exception text; any other code
				// gets a generic refresh-failed toast.
				switch (errorCode) {
					case -3:
						T.show(getContext(), R.string.network_timeout);
						break;
					case -2:
						T.show(getContext(), R.string.network_exception);
						break;
					default:
						T.show(getContext(), "刷新失败");
						break;
				}	
			}
		});
		DownloadManager.getInstance().startDlTask("home");
    } 
    
    /**
     * Copies the cached counts into the views. It returns early when there is no data yet or when
     * initView has not bound the views, using levelView1 as the marker for all of them.
     */
    public void updateView() {
    	if (mResHome == null || levelView1 == null) {
			return;
		}
		
		levelView1.setText("" + mResHome.general);
		levelView2.setText("" + mResHome.senior);
		levelView3.setText("" + mResHome.sure);
		levelView4.setText("" + mResHome.from);
		levelView5.setText("" + mResHome.sign);
		levelView6.setText("" + mResHome.noAvail);
		tipsView.setText("" + mResHome.myReceive);
		tipsView.setVisibility(mResHome.myReceive>0 ? View.VISIBLE : View.GONE);

		// Shows at most the first two untreated customers. An empty list hides both rows, a list
		// of one shows only the first row, and two or more fill both.
		if (ListUtils.isEmpty(mResHome.untreatedList)) {
			itemView1.setVisibility(View.GONE);
			itemView2.setVisibility(View.GONE);
		} else {
			if (mResHome.untreatedList.size() >=1) {
				itemView1.setVisibility(View.VISIBLE);
				itemView1.setText(getItemString(mResHome.untreatedList.get(0)));
			}
			if (mResHome.untreatedList.size() >= 2) {
				itemView2.setVisibility(View.VISIBLE);
				itemView2.setText(getItemString(mResHome.untreatedList.get(1)));
			} else {
				itemView2.setVisibility(View.GONE);
			}
		}
		receiveView.setText(mResHome.myCountReceive + "");
    }
	
	/**
	 * Builds one untreated-list row: the formatted referral time, fixed new-customer text, the
	 * customer name in red, then a role tag. refereeTime is a string of seconds, so it is parsed
	 * and multiplied by 1000 to get milliseconds; a non-numeric value throws
	 * NumberFormatException.
	 */
	private SpannableString getItemString(ResCustomerInfo info) {
		String time = DateUtils.getTime(Long.parseLong(info.refereeTime) * 1000, new SimpleDateFormat("MM-dd HH:mm"));
		String text = time + " 新增客户 ";
		String tag = "";
        if (User.isCounselor()) {
        	// For counselors, allotOrGrab picks the tag: 2 gives the assigned label, 4 the grab
        	// label, and any other value the added label.
        	switch (info.allotOrGrab) {
				case 2:
					tag = " (分配)";
					break;
				case 4:
					tag = " (抢)";
					break;
				default:
					tag = " (添加)";
			}       
        } else if (User.isDirector()) {
        	tag = " (待分配)";
        } else if (User.isManager()) {
        	tag = " (待付款)";
        }
        // 客户名标红
        SpannableString ss = new SpannableString(text + info.name + tag);
        // The span starts right after the prefix text and covers only the name. For a time of
        // 03-05 14:20 the prefix is 17 characters, so a two-character name is coloured from index
        // 17 to 19.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), text.length(), text.length() + info.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       return ss;
	}
	
	@Override
	protected void openFragment(IFragment fragment) {
		Message msg = Message.obtain();
		msg.what = ViewController.MSG_NEXT_VIEW;		
		msg.obj = fragment;
		((MainActivity)getContext()).sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// One Bundle serves every branch. Each level layout puts a fixed level value, 6 through 11
		// in layout order, and switches to the customer tab with it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.home_level_1_layout:
				bundle.putInt("level", 6);
				mTabView.changeTab(R.id.tab_customer, bundle);
				break;
				
			case R.id.home_level_2_layout:
				bundle.putInt("level", 7);
				mTabView.changeTab(R.id.tab_customer, bundle);
				break;
				
			case R.id.home_level_3_layout:
				bundle.putInt("level", 8);
				mTabView.changeTab(R.id.tab_customer, bundle);
				break;
				
			case R.id.home_level_4_layout:
				bundle.putInt("level", 9);
				mTabView.changeTab(R.id.tab_customer, bundle);
				break;
				
			case R.id.home_level_5_layout:
				bundle.putInt("level", 10);
				mTabView.changeTab(R.id.tab_customer, bundle);
				break;
				
			case R.id.home_level_6_layout:
				bundle.putInt("level", 11);
				mTabView.changeTab(R.id.tab_customer, bundle);
				break;
				
			case R.id.home_accept_layout:
				// Nothing opens until counts have loaded. Counselors get the full untreated list
				// as an argument; directors and managers open their screens without one.
				if (mResHome != null) {
					if (User.isCounselor()) {
						HomeAcceptFragment fragment = new HomeAcceptFragment(getContext());
						bundle.putSerializable("list", mResHome.untreatedList);
						fragment.setArguments(bundle);
						openFragment(fragment);
					} else if (User.isDirector()) {
						//待分配
						HomeAcceptFragment fragment = new HomeAcceptFragment(getContext());
						openFragment(fragment);
					} else if (User.isManager()) {
						//待付款
						openFragment(new NoPaymentFragment());
					}
				}				
				break;
				
			case R.id.home_face_img:
				// Unlike the accept row, this needs a non-empty untreated list. Counselors get
				// only the entries whose stage is 2, kept in their original order.
				if (mResHome != null &&!ListUtils.isEmpty(mResHome.untreatedList)) {
					if (User.isCounselor()) {
						HomeAcceptFragment fragment = new HomeAcceptFragment(getContext());
						ArrayList<ResCustomerInfo> list = new ArrayList<ResCustomerInfo>();
						for (ResCustomerInfo info: mResHome.untreatedList) {
							if (info.stage == 2) {
								list.add(info);
							}
						}
						bundle.putSerializable("list", list);
						fragment.setArguments(bundle);
						openFragment(fragment);
					} else if (User.isDirector()) {
						//待分配
						HomeAcceptFragment fragment = new HomeAcceptFragment(getContext());
						openFragment(fragment);
					} else if (User.isManager()) {
						//待付款
						openFragment(new NoPaymentFragment());
					}
				}				
				break;

			case R.id.title_back://抢
				openFragment(new GrabFragment());
				break;
				
			case R.id.title_operate:
			case R.id.title_operate_img:
				// 启动popWindow 录入顾客表单
				List<PopWindowUtil.Item> l = new ArrayList<PopWindowUtil.Item>();
				l.add(new PopWindowUtil.Item(R.drawable.add_person, "录入客户"));
				l.add(new PopWindowUtil.Item(R.drawable.qr_code, "扫带看码"));
				PopWindowUtil.showPopWindow(getContext(), l, this.findViewById(R.id.ahcor),
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								switch (position) {
									case 1:// 扫描二维码
										// The result comes back through onActivityResult under
										// QR_SCAN, so the request code here and the case there
										// must match.
										Intent intent = new Intent(getContext(), CaptureActivity.class);
										((Activity)getContext()).startActivityForResult(intent, QR_SCAN);
										break;
									default:// 录入顾客
										openFragment(new CustomerInfoFragment());
								}
							}
						});
				break;
		}
	}

	// 扫描二维码的请求码
	public static final int QR_SCAN = 12345;
	/**
	 * 二维码回传值
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only an OK result for QR_SCAN is handled; other request codes and cancelled scans do
		// nothing here.
		super.onActivityResult(requestCode,resultCode,data);

		switch(requestCode){
			case QR_SCAN:// 获取扫二维码的值
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					String s = bundle.getString("result");
					// 带看码格式: ThinkPower_<id>
					if (s.startsWith("ThinkPower_")) {
						s = s.substring("ThinkPower_".length());
						if(!TextUtils.isEmpty(s))	{
							int qrcodeId;
							try {
								qrcodeId = Integer.parseInt(s);
							} catch (NumberFormatException e) {
								Tst.showLong(getContext(), "无效的带看码");
								// This break leaves the switch, so submitQrCode is skipped for an
								// id that does not parse.
								break;
							}
							submitQrCode(qrcodeId);
						} else {
							Tst.showLong(getContext(), "无效的带看码");
						}
					} else {
						Tst.showLong(getContext(), "无效的带看码");
					}
				}
				break;
		}
	}

	/**
	 * Sends the scanned id through HttpUtils, with a loading dialog shown from start until
	 * completion or error. On completion the server message is shown whether it reports success or
	 * not, and nothing on this view is refreshed.
	 */
	private void submitQrCode(int qrcodeId) {
		HttpUtils.submitQrcode(qrcodeId, new IDownloadListener() {
			@Override
			public void onDlStart(String tag) {
				LoadDialog.showLoad(getContext(), "正在确认，请稍后…", null);
			}

			@Override
			public void onDlCompleted(String tag, Response response, String result) {
				LoadDialog.close();
				Tst.showLong(getContext(),response.message);
			}

			@Override
			public void onDlError(String tag, int errorCode) {
				LoadDialog.close();
				switch (errorCode) {
					case -3:
						T.show(getContext(), R.string.network_timeout);
						break;
					case -2:
						T.show(getContext(), R.string.network_exception);
						break;
					default:
						// Codes with no mapping are appended to the connection-error text so the
						// raw value is visible.
						T.show(getContext(), "网络连接错误" + errorCode);
						break;
				}
			}
		});

	}
}
