/*
 * Runs a six-box PIN entry screen: an EditText takes the input, and each text change copies its
 * characters into six TextViews, one per box. When the text reaches six characters, the screen
 * shows a success message, hides the keyboard and goes back. onResume brings the keyboard up on
 * the edit field every time the screen is shown.
 */
package com.obvivan.salehelper.fragment.personal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cc.zhipu.library.utils.Helper;
import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

public class WithdrawSetPassword extends IFragment {
	private EditText mPassEdit;
	private TextView[] mPassView;

	@Override
	protected int getLayoutId() {
		return R.layout.withdraw_setting_pass_layout;
	}

	@Override
	protected void initView() {
		TitleView title = $(R.id.withdraw_setting_pass_title);
		title.setTitleText("提现密码");

		mPassView = new TextView[6];
		mPassView[0] = $(R.id.withdraw_setting_pass_1);
		mPassView[1] = $(R.id.withdraw_setting_pass_2);
		mPassView[2] = $(R.id.withdraw_setting_pass_3);
		mPassView[3] = $(R.id.withdraw_setting_pass_4);
		mPassView[4] = $(R.id.withdraw_setting_pass_5);
		mPassView[5] = $(R.id.withdraw_setting_pass_6);

		mPassEdit = $(R.id.withdraw_setting_pass_edit);
		mPassEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				for (int i = 0; i < 6; i++) {
					// Boxes past the text length are cleared; "123" fills boxes 0 to 2 and empties
					// 3 to 5, and adding "" turns the char into a String.
					mPassView[i].setText((s.length() > i ? s.charAt(i) : "") + "");
				}
				// The check is for exactly six characters, so each edit that reaches six triggers
				// the success path.
				if (s.length() == 6) {
					T.show(getActivity(), "设置成功");
					//键盘隐藏
					Helper.hideSoftInput(getActivity());
					//页面退出
					backFragment();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	protected void initData() {}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Calling this in onResume rather than initView brings the keyboard back when the user
		// returns to this screen.
		Helper.showSoftInput(mPassEdit);
	}
}
