/*
 * Lets the user spend part of their cached credit balance on a recharge, showing the balance left
 * as they type and posting the amount with the session token. initView seeds the remaining-balance
 * label and totalPoint from User. The text watcher recomputes that label from totalPoint on every
 * edit. recharge checks the amount, then queues and starts a download task tagged
 * "integralCharge". On a successful reply, the label's value is saved as the new local credits and
 * the screen closes.
 */
package com.obvivan.salehelper.manage.activitys;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResBase;
import com.obvivan.salehelper.entity.ResEmpty;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

public class PointRechargeActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etPointIn, etPwd;
	private TextView tvRemainPoint;
	/**
	 * Balance captured once when the screen opens; every remaining-balance figure is totalPoint
	 * minus the typed amount, never a running total.
	 */
	private long totalPoint;
	private Button btnRrcharge;

	@Override
	public void setContentView() {
		setContentView(R.layout.fragment_point_recharge);
	}

	@Override
	public void initView() {
		TitleView tvTitle = (TitleView) findViewById(R.id.point_recharge_title);
		tvTitle.setTitleText("积分充值");

		tvRemainPoint = (TextView) findViewById(R.id.tv_point_recharge_remain);
		tvRemainPoint.setText(User.getCredits() == 0 ? "0"
				: (User.getCredits() + ""));
		// Reads back the label just set, so totalPoint equals User.getCredits() as a long.
		totalPoint = Long.parseLong(tvRemainPoint.getText().toString().trim());

		etPointIn = (EditText) findViewById(R.id.et_point_recharge_input);
		etPointIn.addTextChangedListener(new PointTextWatch());

		etPwd = (EditText) findViewById(R.id.et_point_recharge_pass);

		btnRrcharge = (Button) findViewById(R.id.btn_recharge_confirm);
		btnRrcharge.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	/**
	 * Only onTextChanged does work; it reads the whole field rather than the changed range.
	 */
	class PointTextWatch implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String inputPoint = etPointIn.getText().toString().trim();
			long inPoint = 0;
			// An empty field counts as 0, so clearing it shows the full balance again.
			if (!TextUtils.isEmpty(inputPoint)) {
				inPoint = Long.parseLong(inputPoint);
			}
			// Example: balance 500, typing 800 shows the error, sets remaining to 0 and disables
			// the button, then the field is reset to "500". That setText fires this method again,
			// which takes the else branch: remaining stays 0, the error clears and the button is
			// enabled.
			if (inPoint > totalPoint) {
				etPointIn.setError("积分不足");
				tvRemainPoint.setText("0");
				btnRrcharge.setEnabled(false);
				etPointIn.setText(totalPoint + "");
			} else {
				tvRemainPoint.setText((totalPoint - inPoint) + "");
				etPointIn.setError(null);
				btnRrcharge.setEnabled(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge_confirm:
			recharge();
			break;

		}
	}

	/**
	 * 充值
	 */
	private void recharge() {
		String code = etPointIn.getText().toString().trim();
		// Empty input gets the same message; "250" is rejected, "300" passes.
		if (TextUtils.isEmpty(code) || Long.parseLong(code) % 100 != 0) {
			T.show(this, "积分必须为100的倍数");
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("token", User.getToken());
			map.put("integral", code);
			// The task is registered under a tag and started by that same tag below, so both
			// strings must match.
			DownloadManager.getInstance().addDlTask("integralCharge",
					"http://api.example/SalesServers1_4/login/savePhoneMoney.do", map, new ResEmpty(),
					new IDownloadListener() {

						@Override
						public void onDlStart(String tag) {
							LoadDialog
									.showLoad(PointRechargeActivity.this,
											"正在充值，请稍后…", null);
						}

						@Override
						public void onDlCompleted(String tag, Response response,
								String result) {

							LoadDialog.close();
							ResBase res = new Gson().fromJson(result,
									ResBase.class);
							if (res.state) {
								// 充值成功
								T.show(PointRechargeActivity.this, "充值成功");
								PointRechargeActivity.this.finish();

								// 充值成功后及时修改本地积分数
								User.putCredits(Integer
										.parseInt(tvRemainPoint.getText()
												.toString()));
							} else {
								T.show(PointRechargeActivity.this, res.msg);
							}

						}

						@Override
						public void onDlError(String tag, int errorCode) {
							LoadDialog.close();
							// Codes -3 and -2 map to the timeout and network-exception strings;
							// any other code shows a generic failure.
							switch (errorCode) {
							case -3:
								T.show(PointRechargeActivity.this, R.string.network_timeout);
								break;
							case -2:
								T.show(PointRechargeActivity.this, R.string.network_exception);
								break;
							default:
								T.show(PointRechargeActivity.this, "充值失败");
								break;
							}

						}
					});
			DownloadManager.getInstance().startDlTask("integralCharge");
		}
	}
}
