/*
 * Converts the user's points through a server request. The remaining balance is snapshotted in
 * totalPoint when the view is built, and a text watcher on the amount field updates the
 * remaining-balance label and button state on each edit. Confirming sends the amount only if it is
 * a multiple of 100, and on success stores the label's remainder as the new credit balance.
 */
package com.obvivan.salehelper.fragment.personal;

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
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分充值
 *
 */
public class PointRechargeFragment extends IFragment implements View.OnClickListener {
	private TextView tvRemainPoint;
	private EditText etPointIn;
	private EditText etPwd;
	private Button btnRrcharge;
	/**
	 * Balance snapshot taken once from the label in initView; the watcher compares against this
	 * value, not against the label it keeps rewriting.
	 */
	private long totalPoint;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_point_recharge;
	}
	@Override
	protected void initView() {
		TitleView title = $(R.id.point_recharge_title);
		title.setTitleText("积分充值");
		tvRemainPoint = $(R.id.tv_point_recharge_remain);
		// Both branches yield a plain integer string, which the next line parses back into
		// totalPoint.
		tvRemainPoint.setText(User.getCredits() == 0 ? "0" :
				new StringBuilder().append(User.getCredits()).toString());
		totalPoint = Long.parseLong(tvRemainPoint.getText().toString().trim());
		etPointIn = $(R.id.et_point_recharge_input);
		etPointIn.addTextChangedListener(new PointTextWatch());
		etPwd = $(R.id.et_point_recharge_pass);
		btnRrcharge = $(R.id.btn_recharge_confirm);
		btnRrcharge.setOnClickListener(this);
	}
	@Override
	protected void initData() {

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_recharge_confirm:
				recharge();
				break;

			default:
				break;
		}
	}
	private void recharge() {
		String code = etPointIn.getText().toString().trim();
		// The amount must be non-empty and divisible by 100: 300 is sent, while 250 or an empty
		// field only shows a toast.
		if (!TextUtils.isEmpty(code) && Long.parseLong(code) % 100 == 0) {
			Map<String, Object> map = new HashMap<>();
			map.put("token", User.getToken());
			map.put("integral", code);
			DownloadManager.getInstance().addDlTask("integralCharge", "http://app.server.example/SalesServers1_1/login/savePhoneMoney.do",
					map, new ResEmpty(), new IDownloadListener() {

						@Override
						public void onDlStart(String tag) {
							LoadDialog.showLoad(getActivity(), "正在充值，请稍后…", null);
						}

						@Override
						public void onDlCompleted(String tag, Response response, String result) {
							LoadDialog.close();
							// Success is judged by parsing the raw response text as ResBase, not
							// by response.success; state picks the path, and msg is shown on
							// failure.
							ResBase res = new Gson().fromJson(result, ResBase.class);
							if (res.state) {
								T.show(getActivity(), "充值成功");
								backFragment();
								// The stored balance is the label's value, which the watcher set
								// to totalPoint minus the amount: 1000 with 300 entered stores
								// 700.
								User.putCredits(Integer.parseInt(tvRemainPoint.getText().toString()));
							} else {
								T.show(getActivity(), res.msg);
							}

						}

						@Override
						public void onDlError(String tag, int errorCode) {
							LoadDialog.close();
							switch (errorCode) {
								case -3:
									//网络超时
									T.show(getActivity(), R.string.network_timeout);
									break;
								case -2:
									//网络异常
									T.show(getActivity(), R.string.network_exception);
									break;
								default:
									// 请求服务器失败
									T.show(getActivity(), "充值失败");
									break;
							}
						}
					});
			DownloadManager.getInstance().startDlTask("integralCharge");
		} else {
			T.show(getActivity(), "积分必须为100的倍数");
		}
	}

	class PointTextWatch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		// Reads the field itself rather than s. With 500 points, typing 600 sets an error, shows
		// 0, disables the button and writes 500 into the field. That setText runs this method
		// again: 500 is not above 500, so the label shows 0, the error clears and the button is
		// enabled again.
		String inputPoint = etPointIn.getText().toString().trim();
			long inPoint = 0;
			if (!TextUtils.isEmpty(inputPoint)) {
				inPoint = Long.parseLong(inputPoint);
			}
			if (inPoint > totalPoint) {
				etPointIn.setError("积分不足");
				tvRemainPoint.setText("0");
				btnRrcharge.setEnabled(false);
				etPointIn.setText(new StringBuilder().append(totalPoint).toString());
			} else {
				tvRemainPoint.setText(new StringBuilder().append(totalPoint - inPoint).toString());
				etPointIn.setError(null);
				btnRrcharge.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
