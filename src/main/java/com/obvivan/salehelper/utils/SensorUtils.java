/*
 * Switches audio between normal and earpiece mode from proximity sensor readings, holding a
 * proximity screen-off wake lock while something is near. The constructor only gathers system
 * services and the lock. register starts callbacks to onSensorChanged, and unRegister stops them
 * after releasing the lock and restoring normal audio mode.
 */
package com.obvivan.salehelper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.widget.Toast;

public class SensorUtils implements SensorEventListener {

	private Context context;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private AudioManager audioManager;
	private String Tag = "TAG";
	public SensorUtils(Context context) {
		super();
		this.context = context;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, Tag);
	}
	/**
	 * 注册传感器
	 */
	public void register() {
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	/**
	 * 注销传感器
	 */
	public void unRegister() {
		if(wakeLock !=null && wakeLock.isHeld()){
			wakeLock.release();
		}
		if(audioManager != null){
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		mSensorManager.unregisterListener(this);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@SuppressLint("InlinedApi")
	@Override   
	public void onSensorChanged(SensorEvent event) {
		// 当前距离等于最大距离时则说明未感应到有物体靠近，正常模式，否则是感应模式。  
        float value = event.values[0];  
        // This is an exact float comparison: a sensor that reports 0 when covered and its maximum
        // when clear maps 0 to earpiece mode and the maximum to normal mode.
        if (value == mSensor.getMaximumRange()) {//如果距离传感器检测到的数据等于最大距离  
        	 Toast.makeText(context,"正常模式",Toast.LENGTH_LONG).show();
        	 audioManager.setMode(AudioManager.MODE_NORMAL);
			 if(wakeLock.isHeld()){
				 // Turning off reference counting makes this single release drop the lock however
				 // many times it was acquired.
				 wakeLock.setReferenceCounted(false);
				 wakeLock.release();
			 }
        } else {  
        	Toast.makeText(context,"听筒模式",Toast.LENGTH_LONG).show();
			audioManager.setSpeakerphoneOn(false);
			audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE,  
			        AudioManager.ROUTE_ALL);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			 // The isHeld guard keeps repeated near readings from acquiring the lock more than
			 // once.
			 if(!wakeLock.isHeld()){
				 wakeLock.acquire();
			 }
		}  
	}

}
