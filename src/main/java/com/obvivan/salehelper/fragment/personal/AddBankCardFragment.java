/*
 * Lets the user bind a bank card. A bank is picked in SelectBankActivity and comes back through
 * onActivityResult, the card number is regrouped into blocks of four as it is typed, and confirm
 * checks the three inputs before posting them with the token map through DownloadManager.
 * mSelectBank is the state shared between the result callback and confirm, so nothing is submitted
 * until a bank has come back. On a successful reply the fragment leaves through backFragment.
 */
package com.obvivan.salehelper.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.ClearEditText;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResBank;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.SelectBankActivity;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.Map;

public class AddBankCardFragment extends IFragment implements View.OnClickListener {
	/**
	 * Request code sent with the bank picker intent and matched in onActivityResult to recognise
	 * that reply.
	 */
	private static final int SELECT_CODE = 100;
	private TextView mBankNameView;
	private ClearEditText mBankNumberView;
	private ClearEditText mUserNameView;
	private ImageView mBankIconView;

	/**
	 * Bank returned by the picker; it stays null until a result arrives, and confirm will not
	 * submit while it is null.
	 */
	private ResBank mSelectBank;

	@Override
	protected int getLayoutId() {
		return R.layout.add_bank_card_layout;
	}

	@Override
	protected void initView() {
		TitleView title = (TitleView) $(R.id.add_bank_title);
		title.setTitleText("添加银行卡");
		title.hideOperate();
		mBankNameView = (TextView) $(R.id.add_bank_type_name);
		mBankNumberView = (ClearEditText) $(R.id.add_bank_card_num);
		mUserNameView = (ClearEditText) $(R.id.add_bank_person_name);
		mBankIconView = (ImageView) $(R.id.add_bank_type_icon);
		bankCardNumAddSpace();
		$(R.id.add_bank_type_layout).setOnClickListener(this);
		$(R.id.add_bank_confirm).setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	// 控制每四位加一个空格

	private void bankCardNumAddSpace() {
		mBankNumberView.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			// Set when the current edit should be reformatted. It is still true while
			// afterTextChanged calls setText, so the nested onTextChanged flips it to false and
			// the nested afterTextChanged does nothing, which stops the watcher from recursing on
			// its own edit.
			boolean isChanged = false;
			int location = 0;
			// 监听到输入模式为添加时prev的空格数
			int spaceNumberB = 0;
			private StringBuffer buffer = new StringBuffer();

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The length and space count are taken before the edit so afterTextChanged can
				// tell how many spaces its regrouping added ahead of the cursor.
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				spaceNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						spaceNumberB++;
				}
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Only edits that change the length of text longer than three characters are
				// reformatted; text of three characters or fewer is left as typed.
				if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
					isChanged = true;
				} else {
					isChanged = false;
				}
			}

			public void afterTextChanged(Editable s) {

				if (isChanged) {
					location = mBankNumberView.getSelectionEnd();
					int index = 0;
					// All existing spaces are removed first so the digits can be regrouped from
					// scratch wherever the edit happened, including deletions in the middle.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int spaceNumberC = 0;
					// Spaces go in at indexes 4, 9, 14 and 19 of the growing buffer, so each index
					// already counts the spaces inserted before it; 16 digits "1234567890123456"
					// become "1234 5678 9012 3456", and digits after the fifth group are not split
					// further.
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14 || index == 19) {
							buffer.insert(index, ' ');
							spaceNumberC++;
						}
						index++;
					}

					// The cursor moves right by the number of spaces gained, so typing a fifth
					// digit after "1234" with the cursor at 5 gives "1234 5" with the cursor at 6.
					// When spaces are lost, as on deletion, it stays put and is then clamped to
					// the text length.
					if (spaceNumberC > spaceNumberB) {
						location += (spaceNumberC - spaceNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText re-enters this watcher; isChanged is cleared only afterwards, which
					// is what makes the nested pass skip formatting.
					mBankNumberView.setText(str);
					Editable editAble = mBankNumberView.getText();
					Selection.setSelection(editAble, location);
					isChanged = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bank_type_layout:
			Intent intent = new Intent(getActivity(), SelectBankActivity.class);
			getActivity().startActivityForResult(intent, SELECT_CODE);
			getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
			break;
		case R.id.add_bank_confirm:
			confirm();
			break;
		default:
			break;

		}
	}

	private void confirm() {
		// Display spaces are stripped so only digits are sent. The checks then run in the order
		// bank, number, name, and only the first missing one is reported.
		String number = mBankNumberView.getText().toString().replace(" ", "").trim();
		String name = mUserNameView.getText().toString().trim();
		if (mSelectBank == null) {
			T.show(getActivity(), "请选择银行卡类型");
		} else if (TextUtils.isEmpty(number)) {
			T.show(getActivity(), "请输入银行卡号");
		} else if (TextUtils.isEmpty(name)) {
			T.show(getActivity(), "请输入用户姓名");
		} else {
			// User.getTokenMap supplies the base request parameters, and the bank id, digits and
			// holder name are added to it.
			Map<String, Object> map = User.getTokenMap();
			map.put("bankId", mSelectBank.id);
			map.put("bankNumber", number);
			map.put("name", name);
			// The task is registered under the id "addBankCard" and only runs once startDlTask is
			// called with the same id below.
			DownloadManager.getInstance().addDlTask("addBankCard", "http://app.server.example/SalesServers1_1/withdraw/saveUserBank.do", map, null, new IDownloadListener() {
				public void onDlStart(String id) {
					LoadDialog.showLoad(getActivity(), "正在绑定，请稍后…", null);
				}

				public void onDlCompleted(String id, Response res, String result) {
					LoadDialog.close();
					// A reply with success set closes this fragment; otherwise the server's
					// message is shown and the form stays open for another try.
					if (res.success) {
						T.show(getActivity(), "绑定成功");
						backFragment();
					} else {
						T.show(getActivity(), res.message);
					}
				}

				public void onDlError(String id, int error) {
					LoadDialog.close();
					// Error -3 shows the timeout message, -2 shows the network exception message,
					// and any other code shows a generic binding failure.
					switch (error) {
					case -3:
						T.show(getActivity(), R.string.network_timeout);
						break;
					case -2:
						T.show(getActivity(), R.string.network_exception);
						break;
					default:
						T.show(getActivity(), "绑定失败");
						break;
					}
				}
			});

			DownloadManager.getInstance().startDlTask("addBankCard");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply carrying SELECT_CODE is handled. The labels are updated only when
		// the "bank" extra actually holds a bank.
		if (requestCode == SELECT_CODE && resultCode == Activity.RESULT_OK) {
			mSelectBank = (ResBank) data.getSerializableExtra("bank");
			if (mSelectBank != null) {
				mBankNameView.setText(mSelectBank.name);
				// The icon is loaded from the bank's icon URL with disk caching, exact scaling and
				// RGB_565 bitmaps, and the hint view is hidden once a bank is shown.
				ImageLoader.getInstance().displayImage(
						mSelectBank.icon,
						mBankIconView,
						new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
								.bitmapConfig(Bitmap.Config.RGB_565).build());
				$(R.id.add_bank_type_tip).setVisibility(View.GONE);
			}

		}
	}
}
