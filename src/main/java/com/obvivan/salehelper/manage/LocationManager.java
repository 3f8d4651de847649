/*
 * Two ways to get a position, sharing the static last fix. The one-argument startLocation asks
 * every enabled provider for a single update on the main looper, and each arrival overwrites last.
 * The callback variant picks the newest of last and each provider's last known fix. It then
 * resolves a place name on a new thread and reports through the Rong callback.
 */
package com.obvivan.salehelper.manage;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 * 定位：位置来自系统的定位服务(设备)，地名来自系统的 Geocoder；没有地图 SDK
 */
public class LocationManager {

	private static Location last;

	/**
	 * 向各个开着的定位源要一次位置，留作最近的位置
	 */
	public static void startLocation(Context context) {
		android.location.LocationManager lm = service(context);
		try {
			// A missing permission throws here and skips all remaining providers, and last keeps
			// its old value.
			for (String provider : lm.getProviders(true)) {
				lm.requestSingleUpdate(provider, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						// Whichever provider answers last wins, regardless of accuracy.
						last = location;
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				}, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
	}

	/**
	 * 融云发送位置：最近的位置(没有时用系统记下的最后位置)在后台线程查好地名后交给 callback
	 */
	public static void startLocation(final Context context, final RongIM.LocationProvider.LocationCallback callback) {
		Location fix = last;
		android.location.LocationManager lm = service(context);
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Chooses the newest fix by time, e.g. with last at 1000 and a provider fix at
				// 1500, the provider fix is used.
				if (l != null && (fix == null || l.getTime() > fix.getTime())) {
					fix = l;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
		if (fix == null) {
			callback.onFailure("定位失败，请打开定位后重试");
			return;
		}
		final Location location = fix;
		// Geocoder lookups can block on network I/O, so they run off the caller's thread. The
		// callback is therefore invoked from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String poi = String.format(Locale.CHINA, "纬度 %.6f，经度 %.6f", location.getLatitude(), location.getLongitude());
				try {
					List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
						poi = found.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					// 查不到地名时用经纬度
				}
				callback.onSuccess(LocationMessage.obtain(location.getLatitude(), location.getLongitude(), poi));
			}
		}).start();
	}

	private static android.location.LocationManager service(Context context) {
		return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
