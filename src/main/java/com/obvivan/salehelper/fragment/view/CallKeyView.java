/*
 * Implements an on-screen dial pad. Ten digit keys append to showStr and a delete key trims it. A
 * toggle button hides or reveals the pad. Pressing the call key while the pad shows checks the
 * number and offers two routes: a direct ACTION_CALL intent or a server-placed call. The server
 * route sends the number with the stored phone token and key, and on success code "1" opens
 * CallFragment with that number.
 */
package com.obvivan.salehelper.fragment.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.ResEmpty;
import com.obvivan.salehelper.fragment.abstracts.ISubTabView;
import com.obvivan.salehelper.fragment.call.CallFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 拨号按键 拨打电话
 */
public class CallKeyView extends ISubTabView implements View.OnClickListener {

	private TextView showTv;
	
	private ImageView showBtn;
	
	private LinearLayout keyLayout;
	
	private TextView callView;
	
	/**
	 * Digits typed or preset so far. It starts empty, and the key handlers, dialog and call
	 * request all read or change it.
	 */
	private String showStr = "";
	
	public CallKeyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CallKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CallKeyView(Context context) {
		this(context, null);
	}
	
	/**
	 * Trims the phone and strips each "+86" occurrence before storing it; a null phone throws on
	 * trim. The view updates are posted to a Handler of the calling thread, so they run on a later
	 * pass of its message loop, after showStr is already set.
	 */
	public void setCalledPhone(String phone) {
		String s = phone.trim();
		showStr = s.contains("+86") ? s.replace("+86", "") : s;
		new Handler().post(new Runnable(){
			
			@Override
			public void run() {
				keyLayout.setVisibility(VISIBLE);
				showBtn.setImageResource(R.drawable.key_show_false_btn);
				showTv.setText(showStr);
			}
			
		});
	}

	@Override
	protected void initView() {
		showTv = (TextView)$(R.id.show_key_tv);
		keyLayout = (LinearLayout)$(R.id.key_layout);
		showBtn = (ImageView)$(R.id.key_show);
		showBtn.setOnClickListener(this);
		callView = (TextView)$(R.id.key_phone);
		callView.setOnClickListener(this);
		$(R.id.key_delete).setOnClickListener(this);
		initKey();
	}
	
	private void initKey(){
		// The call_key array must hold at least ten entries, read in digit order 0 to 9.
		String[] value = getResources().getStringArray(R.array.call_key);
		setNumberKey(R.id.key_0, value[0]);
		setNumberKey(R.id.key_1, value[1]);
		setNumberKey(R.id.key_2, value[2]);
		setNumberKey(R.id.key_3, value[3]);
		setNumberKey(R.id.key_4, value[4]);
		setNumberKey(R.id.key_5, value[5]);
		setNumberKey(R.id.key_6, value[6]);
		setNumberKey(R.id.key_7, value[7]);
		setNumberKey(R.id.key_8, value[8]);
		setNumberKey(R.id.key_9, value[9]);
	}
	
	private void setNumberKey(int id, String num){
		TextView tv = (TextView)$(id);
		SpannableString ss = new SpannableString(num);   
		// Only the first character gets the gray colour and large size. An empty label makes
		// setSpan throw, because the span ends at index 1.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_80)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_large)), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tv.setText(ss); 
		tv.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// performClick runs the key_show branch of onClick, so a hidden pad is shown again with
		// the matching button image whenever the view resumes.
		if (keyLayout.getVisibility() != VISIBLE)
			showBtn.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.key_1:
			show("1");
			break;
		case R.id.key_2:
			show("2");
			break;
		case R.id.key_3:
			show("3");
			break;
		case R.id.key_4:
			show("4");
			break;
		case R.id.key_5:
			show("5");
			break;
		case R.id.key_6:
			show("6");
			break;
		case R.id.key_7:
			show("7");
			break;
		case R.id.key_8:
			show("8");
			break;
		case R.id.key_9:
			show("9");
			break;
		case R.id.key_0:
			show("0");
			break;
		case R.id.key_show:
			if (keyLayout.getVisibility() == VISIBLE) {
				keyLayout.setVisibility(GONE);
				showBtn.setImageResource(R.drawable.key_show_true_btn);
			} else {
				keyLayout.setVisibility(VISIBLE);
				showBtn.setImageResource(R.drawable.key_show_false_btn);
			}
			break;
		case R.id.key_phone:
			// A press while the pad is hidden only reveals it; the dialog opens only on a press
			// made while the pad is visible.
			if (keyLayout.getVisibility() != VISIBLE) {
				keyLayout.setVisibility(VISIBLE);
				showBtn.setImageResource(R.drawable.key_show_false_btn);
			} else showCallDialog();
			break;
		case R.id.key_delete:
			deleteShow();
			break;
		default:
			break;
		}
	}

	private void show(String str){
		// Digits are added only while the text is not exactly 11 long, so typing stops at 11. Each
		// accepted digit turns the call key green.
		if (showStr.length() != 11) {
			showStr += str;
			showTv.setText(showStr);
			callView.setBackgroundResource(R.drawable.call_btn_green_bg);
		}
	}
	
	private void deleteShow() {
		if (!TextUtils.isEmpty(showStr)) {
			// Removing the last remaining digit also sets the call key back to gray_60, undoing
			// the green set in show. An empty string is ignored.
			if (showStr.length() == 1) {
				showStr = "";
				showTv.setText(showStr);
				callView.setBackgroundColor(getResources().getColor(R.color.gray_60));
			} else {
				showStr = showStr.substring(0, showStr.length()-1);
				showTv.setText(showStr);
			}
		}
	}
	
	private void showCallDialog() {
		// Empty input and input under 11 characters are refused with a message before any dialog;
		// for example, "138" stops at the second check.
		if (showStr.equals("")) {
			T.show(getContext(), "请输入对方手机号码");
			return;
		}
		if (showStr.length() < 11) {
			T.show(getContext(), "手机号码格式不对");
			return;
		}
		JDialog.showDialog(getContext(), "", new String[]{"本地拨打", "省钱电话"}, new JDialog.DialogItemClickListener() {
			
			@Override
			public void confirm(String result) {
				JDialog.dismiss();
				// The chosen label is compared with the same strings passed as items, so renaming
				// an option means changing both places. ACTION_CALL places the call directly and
				// needs the CALL_PHONE permission.
				if ("本地拨打".equals(result)) {
					Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:" + showStr));
					getContext().startActivity(intent);
				} else if ("省钱电话".equals(result)){
					call();
				}
			}
		});
	}
	
	
	private void call(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("called", showStr);
		map.put("token", User.getPhoneToken());
		map.put("key", User.getPhoneKey());
		// The task is registered under the tag "call" and runs only when startDlTask is called
		// with that same tag below, so this call must come first.
		DownloadManager.getInstance().addDlTask("call", "http://app.example/cellphoneservice/call?agent_id=YOUR_AGENT_ID", map, new ResEmpty(), new IDownloadListener() {
			
			@Override
			public void onDlStart(String tag) {
				LoadDialog.showLoad(getContext(), "正在拨打，请稍后…", null);
			}
			
			@Override
			public void onDlError(String tag, int errorCode) {
				LoadDialog.close();
				switch (errorCode) {
				case -3: // timeout
					T.show(getContext(), R.string.network_timeout);
					break;
				case -2: // network exception
					T.show(getContext(), R.string.network_exception);
					break;
				default:
					T.show(getContext(), "拨号失败");
					break;
				}
			}
			
			@Override
			public void onDlCompleted(String tag, Response response, String result) {
				LoadDialog.close();
				ResCall res = new Gson().fromJson(result, ResCall.class);
				// Only code "1" counts as success. showStr is read when the reply arrives, so the
				// number passed to CallFragment is whatever the field holds at that moment.
				if (res.code.equals("1")) {
					CallFragment fragment = new CallFragment();
					Bundle bundle = new Bundle();
					bundle.putString("CALLED_NUMBER", showStr);
					fragment.setArguments(bundle);
					openFragment(fragment);
				} else {
					T.show(getContext(), res.msg);
				}
			}
		});
		
		DownloadManager.getInstance().startDlTask("call");
	}

}
