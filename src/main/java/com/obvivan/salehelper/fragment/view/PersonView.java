/*
 * Personal tab: it fills in the user's name and phone, shows only the rows allowed for the current
 * role, and opens the matching fragment or activity for each row. Fragments open through
 * openFragment. onResume reloads the rounded avatar only when the user's face URL has changed
 * since the last load, with mFaceUrl remembering that URL. Exit asks for confirmation before
 * posting a logout request whose result LogoutListener handles.
 */
package com.obvivan.salehelper.fragment.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.Helper;

import com.obvivan.salehelper.dialog.PromptDialog;
import com.obvivan.salehelper.dialog.ToastDialog;
import com.obvivan.salehelper.fragment.abstracts.ISubTabView;
import com.obvivan.salehelper.fragment.personal.PersonInfoFragment;
import com.obvivan.salehelper.fragment.personal.PersonPushFragment;
import com.obvivan.salehelper.fragment.personal.PersonWalletFragment;
import com.obvivan.salehelper.fragment.personal.SavingCallFragment;
import com.obvivan.salehelper.fragment.personal.SettingFragment;
import com.obvivan.salehelper.fragment.personal.WithdrawPassFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.manage.LogoutListener;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.UserSwitchActivity;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

public class PersonView extends ISubTabView implements View.OnClickListener {
	private ImageView mFace;
	/**
	 * Last face URL passed to the image loader; onResume compares against it so repeated resumes
	 * do not reload an unchanged avatar.
	 */
	private String mFaceUrl = "";
		
	public PersonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PersonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PersonView(Context context) {
		this(context, null);
	}

	@Override
	public void initView() {
		TitleView titleView = $(R.id.person_title);
		titleView.showBack(false);
		titleView.setTitleText("我的");
		titleView.setOperateImage(R.drawable.person_setting_icon);
		// The title's operate button opens settings, and the back button is hidden above because
		// this is a top-level tab.
		titleView.setOperateOnClick(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openFragment(new SettingFragment());
			}
		});
		
		mFace = $(R.id.person_face);
		TextView userName = $(R.id.person_name);
		TextView phone = $(R.id.person_phone);
		userName.setText(User.getName());
		phone.setText(User.getPhoneNumber());
		
		// Role decides which rows become visible. Counselors get wallet, push settings and saving
		// calls; directors get wallet and saving calls; managers get payment, payment password and
		// saving calls. The listeners below are attached to every row whatever the role.
		if (User.isCounselor()) {
			$(R.id.person_wallet_layout).setVisibility(View.VISIBLE);
			$(R.id.person_push_setting_layout).setVisibility(View.VISIBLE);
			$(R.id.person_call_layout).setVisibility(View.VISIBLE);
		} else if (User.isDirector()) {
			$(R.id.person_wallet_layout).setVisibility(View.VISIBLE);
			$(R.id.person_call_layout).setVisibility(View.VISIBLE);
		} else if (User.isManager()) {
			$(R.id.person_pay_money_layout).setVisibility(View.VISIBLE);
			$(R.id.person_pay_password_layout).setVisibility(View.VISIBLE);
			$(R.id.person_call_layout).setVisibility(View.VISIBLE);
		}		
		$(R.id.rl_mine_account_manage).setOnClickListener(this);
		$(R.id.person_exit).setOnClickListener(this);
		$(R.id.person_face_layout).setOnClickListener(this);
		$(R.id.person_wallet_layout).setOnClickListener(this);
		$(R.id.person_push_setting_layout).setOnClickListener(this);
		$(R.id.person_pay_money_layout).setOnClickListener(this);
		$(R.id.person_pay_password_layout).setOnClickListener(this);
		$(R.id.person_call_layout).setOnClickListener(this);

		// This test row shows a ToastDialog directly instead of going through onClick.
		$(R.id.rl_mine_account_manage_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ToastDialog(getContext()).builder().show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.person_face_layout:
				openFragment(new PersonInfoFragment());
				break;
			case R.id.person_wallet_layout:
				openFragment(new PersonWalletFragment());
				break;
			case R.id.person_push_setting_layout:
				openFragment(new PersonPushFragment());
				break;
			case R.id.person_pay_money_layout:
				// The payment row shown to managers opens the same wallet fragment as the
				// counselor and director wallet row.
				openFragment(new PersonWalletFragment());
				break;
			case R.id.person_pay_password_layout:
				openFragment(new WithdrawPassFragment());
				break;
			case R.id.person_call_layout:// 省钱电话
				openFragment(new SavingCallFragment());
				break;
			case R.id.rl_mine_account_manage:// 跳转切换账号
				Intent intent = new Intent(getContext(),UserSwitchActivity.class);
				getContext().startActivity(intent);

				break;
			case R.id.person_exit:// 退出登陆处理
				// Logout runs only from the second button. The first button just dismisses, so
				// cancelling sends no request.
				PromptDialog.Builder pDialog = new PromptDialog.Builder(getContext());
				pDialog.setTitle("提示");
				pDialog.setMessage("您确认要退出客邦吗?");
				pDialog.setButton1("取消", new PromptDialog.OnClickListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
					}
				});
				pDialog.setButton2("确认", new PromptDialog.OnClickListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
						loginOut();
					}
				});
				pDialog.create().show();
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Skips the reload when the URL matches the last one loaded; otherwise it records the new
		// URL first, then displays it.
		if (User.getFaceUrl().equals(mFaceUrl)) {
			return;
		} 
		mFaceUrl = User.getFaceUrl();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Empty or failing URLs fall back to the default face. The bitmap is cached in memory and
		// on disk and drawn with corners rounded to 40dp, converted to pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_face) // 设置图片Uri为空或是错误的时候显示的图片	
			.showImageOnFail(R.drawable.default_face) // 设置图片加载或解码过程中发生错误显示的图片					
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(Helper.dip2px(getContext(), 40)))
			.build();// 创建配置过得DisplayImageOption对象 
		imageLoader.displayImage(User.getFaceUrl(), mFace, options);
	}
	
	/**
	 * Posts the current token under the logout tag and then starts that task; LogoutListener,
	 * given the context and the current user, handles the response.
	 */
	private void loginOut() {
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("token", User.getToken());	
		DownloadManager.getInstance().addDlTask("logout", "http://app.sales-service.example/SalesServers1_1/login/outLogin.do",
				param, null, new LogoutListener(getContext(), User.getUser()));
		DownloadManager.getInstance().startDlTask("logout");
	}
}
