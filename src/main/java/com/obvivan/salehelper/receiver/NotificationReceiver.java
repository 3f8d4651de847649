/*
 * Handles push broadcasts from the JPush SDK, but only while User.getToken() is non-empty. A
 * connection-change broadcast that reports a disconnect resumes push when the "setting_push"
 * preference is on and the network is reachable. Every other action has its extras JSON parsed
 * into a PushType and dispatched on two axes: whether Environments.isTopActivity(context) reports
 * the app in front, and whether the action is notification-received or notification-opened.
 * Foreground receipts become EventBus posts. Background receipts and any opened notification
 * either clear the "is_remember" preference or launch an activity.
 */
package com.obvivan.salehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.event.EventBus;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.entity.PushType;
import com.obvivan.salehelper.manage.Constants;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.WelcomeActivity;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.EventEntity;
import com.obvivan.salehelper.utils.NetWorkUtils;
import com.obvivan.salehelper.utils.PreferencesUtils;

public class NotificationReceiver extends BroadcastReceiver {
	private static final String TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no token nothing below runs, so pushes arriving while logged out are ignored,
		// connection changes included.
		if (!TextUtils.isEmpty(User.getToken())) {
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			String jsonData = bundle
					.getString(JPushInterface.EXTRA_EXTRA);
			int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				boolean connected = bundle.getBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				if (!connected) {
					// The setting defaults to true when it was never stored, so push is resumed
					// unless the user turned it off, and only if NetWorkUtils reports a
					// connection.
					if (PreferencesUtils.getBoolean("setting_push",true) && NetWorkUtils.isConnective(context.getApplicationContext())) {
						JPushInterface.resumePush(context.getApplicationContext());
					}
				}
			}
			else {
				Log.d("NotificationReceiver", "收到通知");
				Log.i("NotificationReceiver", "action=" + action);
				Log.i("NotificationReceiver", "EXTRA_EXTRA=" + jsonData);
				try {
					Gson gson = new Gson();
					// Parsing runs for every non-connection action. A malformed or empty payload,
					// or a PushType whose type is null, throws inside this try and is only printed
					// by the catch below.
					PushType pushType = gson.fromJson(jsonData,
							new TypeToken<PushType>() {
							}.getType());
					
					if (Environments.isTopActivity(context)) {
						// Actions other than received and opened fall through both branches and do
						// nothing.
						if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
							// 当app在栈顶的act时
							topReceivedApplication(pushType, id);
						} else if (JPushInterface.ACTION_NOTIFICATION_OPENED
								.equals(action)) {
							// 当app在栈顶的act时
							topOpenedApplication(context, pushType);
						}
					} else {
						// 当app不在栈顶的act时 包括打开了app和app在后台
						if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
							backReceivedApplication(context, pushType);
						} else if (JPushInterface.ACTION_NOTIFICATION_OPENED
								.equals(action)) {
							backOpenedApplication(context, pushType);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 推送的消息来的时候---当app在栈顶的act时
	private void topReceivedApplication(PushType pushType, int id) {
		// Codes are split into two groups: one posts ReceivedInfo and the other ReceivedMessage,
		// so subscribers tell them apart only by event class, never by code. An unrecognised code
		// is only logged.
		if (pushType.type.equals("101")) {
			EventBus.getDefault().post(new EventEntity.ReceivedInfo());
		}else if(pushType.type.equals("300")){
			Log.e("", ""+pushType.type);
			EventBus.getDefault().post(new EventEntity.ReceivedInfo());
		}else if (pushType.type.equals("201")) {
			Log.i(TAG, "接到推荐");
			EventBus.getDefault().post(new EventEntity.ReceivedInfo());
		} else if (pushType.type.equals("902")) {//通知提醒
			Log.i(TAG, "通知提醒");
			EventBus.getDefault().post(new EventEntity.ReceivedInfo());
		}  else if (pushType.type.equals("205")) {//申请
			Log.i(TAG, "申请");
			EventBus.getDefault().post(new EventEntity.ReceivedInfo());
		}  else if (pushType.type.equals("10001")) {//分配客户
			Log.i(TAG, "分配客户");
			EventBus.getDefault().post(new EventEntity.ReceivedInfo());
		} else if (pushType.type.equals("102")) {
			Log.i(TAG, "收到积分");
			EventBus.getDefault().post(new EventEntity.ReceivedMessage());
		} else if (pushType.type.equals("103")) {
			Log.i(TAG, "兑礼成功");
			EventBus.getDefault().post(new EventEntity.ReceivedMessage());
		} else if (pushType.type.equals("202")) {
			Log.i(TAG, "收到积分");
			EventBus.getDefault().post(new EventEntity.ReceivedMessage());
		} else if (pushType.type.equals("203")) {
			Log.i(TAG, "兑礼成功");
			EventBus.getDefault().post(new EventEntity.ReceivedMessage());
		} else if (pushType.type.equals("301")) {
			Log.i(TAG, "接到付款通知");
			EventBus.getDefault().post(new EventEntity.ReceivedMessage());
		} else if (pushType.type.equals(Constants.TYPE_OTHER_LOGIN)) {
			// 退出登陆
			EventEntity.OtherLogin login = new EventEntity.OtherLogin(id);
			// The flag is cleared before posting, so any subscriber handling OtherLogin already
			// sees it reset; the notification id travels inside the event.
			PreferencesUtils.putBoolean("is_remember", false);
			EventBus.getDefault().post(login);
		}else {
			Log.i(TAG, "其他");
		}
	}

	// 通知被点开时---当app在栈顶的act时
	private void topOpenedApplication(Context context, PushType pushType) {
		// Only code "10001" reacts when a notification is opened in the foreground, by posting
		// OpenMessage.
		if (pushType.type.equals("10001")) {
			EventBus.getDefault().post(new EventEntity.OpenMessage());
			Bundle bundle = new Bundle();
			bundle.putString("APPLY", "APPLY");
		}
	}

	// 推送的消息来的时候---当app不在栈顶的act时
	private void backReceivedApplication(Context context, PushType pushType) {
		// In the background a receipt never posts events. Only the other-login type has an effect,
		// clearing the flag even though no screen may be listening.
		if (pushType.type.equals(Constants.TYPE_OTHER_LOGIN)) {
			PreferencesUtils.putBoolean("is_remember", false);
		}
	}

	// 推送的消息来的时候---当app不在栈顶的act时 包括打开了app和app在后台
	private void backOpenedApplication(Context context, PushType pushType) {
		// Opening a notification while the app is not in front always restarts the app:
		// other-login goes to LoginActivity and every other type goes to WelcomeActivity.
		if (pushType.type.equals(Constants.TYPE_OTHER_LOGIN)) {
			enterApp(context, LoginActivity.class);
		} else {
			enterApp(context, WelcomeActivity.class);
		}
	}

	// 跳转到指定界面
	private void enterApp(Context context, Class<?> cls) {
		// NEW_TASK is needed because the context here is a receiver context, not an activity.
		// CLEAR_TASK discards the existing task, so the target becomes its only activity.
		Intent myIntent = new Intent(context, cls);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(myIntent);
	}
	
	//跳转到指定界面并携带bundle
	private void enterApp(Context context, Bundle bundle, Class<?> cls) {
		// The bundle is nested under the extra key "bundle". CLEAR_TOP finishes the activities
		// above an existing instance of cls instead of wiping the whole task.
		Intent myIntent = new Intent(context, cls);
		myIntent.putExtra("bundle", bundle);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(myIntent);
	}

}
