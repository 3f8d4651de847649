/*
 * Formats and submits a new bank card for the current user. The card-number field is reformatted
 * on every edit into groups of four digits separated by spaces, and the cursor is kept in place.
 * The bank comes back from SelectBankActivity through onActivityResult, which stores it in
 * mSelectBank and shows its name and icon. confirm() checks the bank, number and name, then adds
 * the card fields to the user's token map. It then registers and starts a DownloadManager task
 * under one tag, whose callbacks drive a loading dialog and close the screen on success.
 */
package com.obvivan.salehelper.manage.activitys;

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
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.Map;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code that links the bank-picker launch in onClick to its result in onActivityResult.
	 */
	private static final int SELECT_CODE = 100;

	/**
	 * Null until the picker returns a bank; confirm() will not submit while it is null.
	 */
	private ResBank mSelectBank;
	
	private TextView mBankNameView;
	private ClearEditText mBankNumberView;
	private ClearEditText mUserNameView;
	
	private ImageView mBankIconView;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.add_bank_card_layout);
	}

	@Override
	public void initView() {
		TitleView title = (TitleView) findViewById(R.id.add_bank_title);
		title.setTitleText("添加银行卡");
		title.hideOperate();
		
		mBankNameView = (TextView) findViewById(R.id.add_bank_type_name);
		mBankNumberView = (ClearEditText) findViewById(R.id.add_bank_card_num);
		mUserNameView = (ClearEditText) findViewById(R.id.add_bank_person_name);
		mBankIconView = (ImageView) findViewById(R.id.add_bank_type_icon);
		
		bankCardNumAddSpace();
		
		findViewById(R.id.add_bank_type_layout).setOnClickListener(this);
		findViewById(R.id.add_bank_confirm).setOnClickListener(this);
		
		
	}

	@Override
	public void initData() {

	}
	
	/**
	 * The watcher compares the text before and after each edit, rebuilds the digits with spaces,
	 * writes the result back once and moves the cursor past any spaces added before it.
	 */
	private void bankCardNumAddSpace() {
		mBankNumberView.addTextChangedListener(new TextWatcher() {
			int beforeTextLength = 0;
			int onTextLength = 0;
			// isChanged marks a pending reformat, and it also blocks the setText call in
			// afterTextChanged from starting a second reformat.
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			// Spaces in the text before the edit, compared with the spaces after reformatting to
			// shift the cursor.
			int spaceNumberB = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTextLength = s.length();
				// Cleared on every edit so that onTextChanged appends only the new full text.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				spaceNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						spaceNumberB++;
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Skips formatting when the length did not change or the text has three or fewer
				// characters. It also skips the nested call caused by setText below, where
				// isChanged is still true; that call just clears the flag.
				if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					// The cursor is read before the text is replaced, so it still refers to the
					// old layout.
					location = mBankNumberView.getSelectionEnd();
					int index = 0;
					// index only advances when nothing was deleted, so runs of spaces are removed
					// completely.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					index = 0;
					int spaceNumberC = 0;
					// Positions are checked in the growing buffer, so each inserted space shifts
					// the next group. For example, "123456789" becomes "1234 5678 9". After the
					// space at 19, no more are added, so digits past the sixteenth stay in one
					// final group.
					while (index < buffer.length()) {
						if ((index == 4 || index == 9 || index == 14 || index == 19)) {
							buffer.insert(index, ' ');
							spaceNumberC++;
						}
						index++;
					}
					// Typing a fifth digit into "1234" gives "1234 5". The space count goes from 0
					// to 1, so the cursor moves from 5 to 6, after the new digit.
					if (spaceNumberC > spaceNumberB) {
						location += (spaceNumberC - spaceNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Clamps the cursor into 0..length so setSelection cannot go out of range.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					// This triggers the watcher again. The nested pass does nothing because
					// isChanged is still true until the line after.
					mBankNumberView.setText(str);
					Editable etextable = mBankNumberView.getText();
					Selection.setSelection(etextable, location);
					isChanged = false;
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bank_type_layout:
			Intent intent = new Intent(this, SelectBankActivity.class);
			startActivityForResult(intent, SELECT_CODE);
			overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
			break;
		case R.id.add_bank_confirm:
			confirm();
			break;
		default:
			break;

		}
	}

	private void confirm() {
		// Display spaces are removed so only the digits are sent.
		String number = mBankNumberView.getText().toString().replace(" ", "").trim();
		String name = mUserNameView.getText().toString().trim();
		// Checks run in order (bank, number, name), and only the first missing item is prompted.
		if (null == mSelectBank) {
			T.show(this, "请选择银行卡类型");
		} else if(TextUtils.isEmpty(number)){
			T.show(this, "请输入银行卡号");
		} else if(TextUtils.isEmpty(name)){
			T.show(this, "请输入用户姓名");
		} else {
			Map<String, Object> map = User.getTokenMap();
			map.put("bankId", mSelectBank.id);
			map.put("bankNumber", number);
			map.put("name", name);
			
			// Registers the task under the tag "addBankCard". startDlTask below must use the same
			// tag and run after this call.
			DownloadManager.getInstance().addDlTask("addBankCard", "http://app.example/SalesServers1_4/withdraw/saveUserBank.do", map, null, new IDownloadListener() {
				
				@Override
				public void onDlStart(String tag) {
					LoadDialog.showLoad(AddBankCardActivity.this, "正在绑定，请稍后…", null);
				}
				
				@Override
				public void onDlError(String tag, int errorCode) {
					LoadDialog.close();
					// Error code -2 shows the network-exception message and -3 the timeout
					// message. Any other code shows a generic failure text.
					switch (errorCode) {
					case -2:
						T.show(AddBankCardActivity.this, R.string.network_exception);
						break;
					case -3:
						T.show(AddBankCardActivity.this, R.string.network_timeout);
						break;
					default:
						T.show(AddBankCardActivity.this, "绑定失败");
						break;
					}
				}
				
				@Override
				public void onDlCompleted(String tag, Response response, String result) {
					LoadDialog.close();
					// On success the screen closes; otherwise the server's message is shown and
					// the user can retry.
					if(response.success) {
						T.show(AddBankCardActivity.this, "绑定成功");
						finish();
					} else {
						T.show(AddBankCardActivity.this, response.message);
					}
				}
			});
			
			DownloadManager.getInstance().startDlTask("addBankCard");
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SELECT_CODE && resultCode == RESULT_OK) {
			// Assigned even when the extra is missing. In that case confirm() keeps prompting for
			// a bank.
			mSelectBank = (ResBank) data.getSerializableExtra("bank");
			if(null != mSelectBank) {
				mBankNameView.setText(mSelectBank.name);
				// The icon is cached on disk and decoded in RGB_565, scaled exactly to the view.
				ImageLoader.getInstance().displayImage(mSelectBank.icon, mBankIconView,  new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build());
				findViewById(R.id.add_bank_type_tip).setVisibility(View.GONE);
			}
		}
	}

}
