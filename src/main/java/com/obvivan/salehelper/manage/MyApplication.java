/*
 * Process-wide setup in onCreate, in dependency order: preferences and file helpers first, then
 * the image loader. Its network access follows the Wi-Fi image setting and is re-evaluated on
 * every connectivity broadcast. Push is initialized in every process, Rong and its receive events
 * only in the main one. exit closes all registered activities and can also end the process.
 */
package com.obvivan.salehelper.manage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Process;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obvivan.salehelper.manage.event.ReceiveEvent;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.utils.PreferencesUtils;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

/**
 * 应用：初始化偏好设置、文件缓存、图片加载、推送、融云
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance works for anything the later initializers call.
		instance = this;
		PreferencesUtils.init(this);
		FileUtis.init(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, "zhipu/manage/")))
				.build());
		// Needs both PreferencesUtils and the ImageLoader initialized above.
		applyWifiImageSetting(this);
		// Registered once for the life of the process; each connectivity change re-applies the
		// setting.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				applyWifiImageSetting(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		JPushInterface.init(this);
		// 只在主进程初始化融云
		if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
			// Application.onCreate runs in every process of the app. getCurProcessName returns
			// null when the pid is not found, which also skips this block.
			RongIM.init(this);
			ReceiveEvent.init(this);
		}
	}

	/**
	 * 仅Wi-Fi下加载图片：设置开启且当前网络不是Wi-Fi时，图片加载不走网络
	 */
	public static void applyWifiImageSetting(Context context) {
		// When no preference is stored, the setting counts as on. Downloads are denied only while
		// it is on and the network state is anything other than 1.
		ImageLoader.getInstance().denyNetworkDownloads(PreferencesUtils.getBoolean(Constants.SETTING_WIFI_IMAGE, true)
				&& Environments.getNetworkState(context) != 1);
	}

	/**
	 * 关闭所有界面；kill 为 true 时结束进程
	 */
	public void exit(boolean kill) {
		ActivityCollector.finishAll();
		if (kill) {
			Process.killProcess(Process.myPid());
		}
	}

	public static String getCurProcessName(Context context) {
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
