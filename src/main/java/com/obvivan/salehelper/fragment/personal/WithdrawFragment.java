/*
 * Runs the withdrawal screen, where the user turns credits into a payout to a bank card. initView
 * binds the views and shows the user's current credits. initData asks the server for one bank card
 * and, if one comes back, fills in the card's name, last four digits and icon. Tapping the card
 * area opens a card picker, and onActivityResult fills the same views with the chosen card.
 * Confirming checks the card and the amount, asks for a password in a PayDialog, then confirm
 * sends the request and leaves the screen on success; mSelectBank, set by the load or the picker,
 * is what both steps read.
 */
package com.obvivan.salehelper.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PayDialog;
import com.obvivan.salehelper.entity.ResBank;
import com.obvivan.salehelper.fragment.UpdatePayFragment;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.SelectBankCardActivity;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.List;
import java.util.Map;

public class WithdrawFragment extends IFragment implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the card picker's answer.
	 */
	private static final int SELECT_CODE = 101;
	private RelativeLayout noAccountLayout;
	private LinearLayout accountLayout;
	private ImageView bankIconView;
	private TextView bankNameView;
	private TextView bankNumView;
	private TextView creditsUseView;
	private EditText creditsView;
	/**
	 * Card to withdraw to; it stays null until the initial load or the picker sets it, and
	 * showDialog stops while it is null.
	 */
	private ResBank mSelectBank;

	@Override
	protected int getLayoutId() {
		return R.layout.person_withdraw_layout;
	}

	@Override
	protected void initView() {
		TitleView title = $(R.id.person_withdraw_title);
		title.setTitleText("提现");

		noAccountLayout = $(R.id.withdraw_no_account_layout);
		noAccountLayout.setOnClickListener(this);
		accountLayout = $(R.id.withdraw_account_layout);
		accountLayout.setOnClickListener(this);
		bankIconView = $(R.id.withdraw_account_icon);
		bankNameView = $(R.id.withdraw_account_name);
		bankNumView = $(R.id.withdraw_account_num);
		creditsUseView = $(R.id.withdraw_use_credits);
		// Credits are read once, when the view is built, so this text does not change while the
		// screen is open.
		creditsUseView.setText(User.getCredits() + "");
		creditsView = $(R.id.withdraw_credits);

		$(R.id.withdraw_confirm).setOnClickListener(this);
		$(R.id.withdraw_forget_password).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Page 1 with size 1 asks the server for only its first card.
		Map<String, Object> map = User.getTokenMap();
		map.put("page", 1);
		map.put("size", 1);
		// The tag given here must match the one passed to startDlTask below, which is what starts
		// the request.
		DownloadManager.getInstance().addDlTask("getBanksW", "https://api.sales.example/SalesServers1_1/withdraw/queryUserBanks.do", map, new ResBank(), new IDownloadListener() {

			@Override
			public void onDlStart(String tag) {}

			@SuppressWarnings("unchecked")
			@Override
			public void onDlCompleted(String tag, Response response, String result) {
				// This task's onDlStart shows no loading dialog, so this close only matters if
				// another dialog is open.
				LoadDialog.close();

				if (response.success) {
					List<ResBank> list = (List<ResBank>) response.data;
					if (!ListUtils.isEmpty(list)) {
						mSelectBank = list.get(0);
						if (mSelectBank != null) {
							bankNameView.setText(mSelectBank.bankName);
							// Only the last four characters of the account are shown; for
							// "6222020012345678" the text ends in "5678".
							bankNumView.setText("尾号" + mSelectBank.account.substring(mSelectBank.account.length() - 4));
							// Options cache the icon on disk, scale it exactly to the view, and
							// decode at RGB_565, which uses two bytes per pixel instead of four.
							ImageLoader.getInstance().displayImage(mSelectBank.bankIcon, bankIconView,
									new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build());

							noAccountLayout.setVisibility(View.GONE);
							accountLayout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					T.show(getActivity(), response.message);
				}
			}

			@Override
			public void onDlError(String tag, int errorCode) {}
		});
		DownloadManager.getInstance().startDlTask("getBanksW");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.withdraw_no_account_layout:
			case R.id.withdraw_account_layout:
				// The activity, not the fragment, starts the picker, so onActivityResult below
				// only runs if the hosting activity passes the result on.
				Intent intent = new Intent(getActivity(), SelectBankCardActivity.class);
				getActivity().startActivityForResult(intent, SELECT_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
				break;
			case R.id.withdraw_forget_password:
				UpdatePayFragment fragment = new UpdatePayFragment();
				Bundle bundle = new Bundle();
				// The "mode" argument tells UpdatePayFragment which password flow to run, here the
				// one for a forgotten withdrawal password.
				bundle.putString("mode", getString(R.string.pwd_withdraw_forget));
				fragment.setArguments(bundle);
				openFragment(fragment);
				break;
			case R.id.withdraw_confirm:
				showDialog();
				break;
		}
	}

	/**
	 * Checks run in order and each failure shows a message and returns: card chosen, amount not
	 * blank, amount numeric, amount at most the user's credits, amount a multiple of 100; with
	 * 1000 credits, 250 fails the last check and 300 opens the password dialog.
	 */
	private void showDialog() {
		if (mSelectBank == null) {
			T.show(getActivity(), "请选择银行卡");
			return;
		}
		if (TextUtils.isEmpty(creditsView.getText().toString().trim())) {
			T.show(getActivity(), "请输入提现积分");
			return;
		}
		// Declared final so the dialog's listener can capture it.
		final int credit;
		try {
			credit = Integer.parseInt(creditsView.getText().toString().trim());
		} catch (NumberFormatException e) {
			T.show(getActivity(), "可提现积分不足");
			return;
		}
		if (credit > User.getCredits()) {
			T.show(getActivity(), "可提现积分不足");
			return;
		}
		if (credit % 100 != 0) {
			T.show(getActivity(), "提现金额必须为100的整数倍");
			return;
		}
		PayDialog dialog = new PayDialog(getActivity(), "请输入提现密码");
		dialog.setOnPassListener(new PayDialog.OnPassResultListener() {

			@Override
			public void onPassResult(String pass) {
				confirm(pass, credit);
			}
		});
		dialog.show();
	}

	private void confirm(String pass, final int credit) {
		Map<String, Object> map = User.getTokenMap();
		// mSelectBank is not null here, because showDialog checks it before opening the dialog.
		map.put("withdrawId", mSelectBank.id);
		map.put("withdrawSum", credit);
		map.put("withdrawPwd", pass);
		// Unlike the card load, no result object is passed, since only the success flag and
		// message are read.
		DownloadManager.getInstance().addDlTask("withdraw", "https://api.sales.example/SalesServers1_1/withdraw/saveWithdrawRecord.do", map, null, new IDownloadListener() {

			@Override
			public void onDlStart(String tag) {
				// The loading dialog opened here is closed in both onDlCompleted and onDlError.
				LoadDialog.showLoad(getActivity(), "提现中，请稍后…", null);
			}

			@Override
			public void onDlCompleted(String tag, Response response, String result) {
				LoadDialog.close();

				if (response.success) {
					T.show(getActivity(), "提现成功");
					backFragment();
				} else {
					T.show(getActivity(), response.message);
				}
			}

			@Override
			public void onDlError(String tag, int errorCode) {
				LoadDialog.close();

				// Codes -2 and -3 map to the network-exception and timeout strings; any other code
				// gets a generic failure message.
				switch (errorCode) {
					case -2:
						T.show(getActivity(), R.string.network_exception);
						break;
					case -3:
						T.show(getActivity(), R.string.network_timeout);
						break;
					default:
						T.show(getActivity(), "提现失败,请稍后重试");
						break;
				}
			}
		});
		DownloadManager.getInstance().startDlTask("withdraw");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes are ignored.
		if (requestCode == SELECT_CODE && resultCode == Activity.RESULT_OK) {
			// If the "bank" extra is missing, mSelectBank becomes null while the views keep the
			// previous card, so confirming will ask for a card again.
			mSelectBank = (ResBank) data.getSerializableExtra("bank");
			if (mSelectBank != null) {
				bankNameView.setText(mSelectBank.bankName);
				bankNumView.setText("尾号" + mSelectBank.account.substring(mSelectBank.account.length() - 4));
				ImageLoader.getInstance().displayImage(mSelectBank.bankIcon, bankIconView,
						new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build());

				noAccountLayout.setVisibility(View.GONE);
				accountLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
