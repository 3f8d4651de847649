/*
 * A compound hold-to-talk view that records audio through RecordButtonUtil while a finger is down.
 * A press starts recording plus a polling thread that posts elapsed seconds and volume every 300
 * ms to ShowVolumeHandler. The handler updates the icon and time text, or finishes the recording
 * once more than 60 seconds have passed. Vertical drag decides the release: dragging up cancels,
 * dragging down past 100 px finishes and plays, and anything else finishes. finishRecord and
 * cancelRecord stop the thread and recorder and report to OnFinishedRecordListener; recordings
 * under 900 ms are deleted and reported as cancelled.
 */
package com.obvivan.salehelper.referee.ui.customer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivan.salehelper.manage.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 录音按钮
 */
public class RecordButton extends RelativeLayout {

	/**
	 * 录音和播放的工具
	 */
	private RecordButtonUtil mAudioUtil;
	/**
	 * 显示声音的布局
	 */
	private ImageView mImgVolume;
	/**
	 * 设置按住录音button
	 */
	private ImageView mImgPlay;

	/**
	 * 显示时间
	 */
	private TextView mTvRecordTime;
	/**
	 * 录音保存地址
	 */
	private String mAudioFile = null;

	/**
	 * Wall-clock time of the press; it drives both the minimum-length check and the seconds shown.
	 */
	private long mStartTime;

	/**
	 * Milliseconds, compared against a raw millisecond difference in finishRecord.
	 */
	private static final int MIN_INTERVAL_TIME = 900;

	/**
	 * Seconds, compared against getRecordTime's truncated whole seconds, so recording ends on the
	 * first 300 ms tick that reads 61.
	 */
	private static final int MAX_INTERVAL_TIME = 60;

	/**
	 * 录音完成的监听器
	 */
	private OnFinishedRecordListener mFinishedListerer;

	/**
	 * Non-null only between startRecording and stopRecording; finish and cancel use it as their
	 * is-recording guard.
	 */
	private ObtainDecibelThread mThread;

	private Handler mVolumeHandler;

	private TextView recordView;

	private TextView rightFlag;
	private View leftFlag;

	private float downY;
	private boolean mIsCancel = false;

	public RecordButton(Context context) {
		super(context);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	

	private boolean isInit = false;

	private void init() {
		mVolumeHandler = new ShowVolumeHandler(this);
		mAudioUtil = new RecordButtonUtil();
		initSavePath();
		LayoutInflater.from(getContext()).inflate(R.layout.record_view, this);

		mImgPlay = (ImageView) findViewById(R.id.recordview_start);
		rightFlag = (TextView) findViewById(R.id.recordview_text);
		leftFlag = findViewById(R.id.recordview_layout);
		recordView = (TextView) findViewById(R.id.record_view);
		mTvRecordTime = (TextView) findViewById(R.id.recordview_text_time);
		mImgVolume = (ImageView) findViewById(R.id.recordview_img_volume);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a path the touch is refused, and returning false drops the rest of that gesture.
		if (mAudioFile == null) {
			initSavePath();
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initRecorder();
			rightFlag.setText("松开 结束");
			mIsCancel = false;
			downY = event.getY();
			leftFlag.setVisibility(VISIBLE);
			recordView.setVisibility(GONE);
			mImgPlay.setImageResource(R.mipmap.voice_down);
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = event.getY();
			// Offsets are in pixels from the press point. For example, with downY 200, moveY 120
			// gives 80 > 50, so cancel mode; moveY 190 gives 10, so finish mode; moveY 320 gives
			// -120, so play mode. Offsets in 20..50 or -100..-50 keep the previous state.
			if (downY - moveY > 50) {
				mIsCancel = true;
				rightFlag.setText("松开手指 取消录音");
			}
			if (downY - moveY < 20 && downY - moveY > -50) {
				mIsCancel = false;
				rightFlag.setText("松开手指 完成录音");
			}
			if (downY - moveY < -100) {
				mIsCancel = false;
				rightFlag.setText("松开手指 播放录音");
			}
			break;
		case MotionEvent.ACTION_UP:
			mImgPlay.setImageResource(R.mipmap.voice_defalt);
			// Final position also counts: a release 60 px above the press cancels even if no MOVE
			// set the flag.
			if (mIsCancel || (event.getY() - downY) < -50) {
				cancelRecord();
			} else if (event.getY() - downY > 100) {
				finishRecord();
				playRecord();
			} else {
				finishRecord();
			}
			rightFlag.setText("按住 说话");
			leftFlag.setVisibility(GONE);
			recordView.setVisibility(VISIBLE);
			// Left true after each gesture; the next ACTION_DOWN resets it to false.
			mIsCancel = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			mImgPlay.setImageResource(R.mipmap.voice_defalt);
			cancelRecord();
			rightFlag.setText("按住 说话");
			leftFlag.setVisibility(GONE);
			recordView.setVisibility(VISIBLE);
			mIsCancel = true;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 改变音量图标
	 * 
	 * @param volume 音量等级
	 */
	private void changeVolume(int volume) {
		// 显示声波幅度
		switch (volume) {
		// Levels 0–5 map to three images; any other value leaves the current image unchanged.
		case 0:
		case 1:
		case 2:
			mImgVolume.setImageResource(R.mipmap.voice_bg_1);
			break;
		case 3:
		case 4:
			mImgVolume.setImageResource(R.mipmap.voice_bg_2);
			break;
		case 5:
			mImgVolume.setImageResource(R.mipmap.voice_bg_3);
			break;
		}

	}

	private void initSavePath() {
		// mAudioFile is only rebuilt here, which happens in init or when it is null, so later
		// recordings of this view reuse the same timestamped path.
		mAudioFile = RecordButtonUtil.AUDOI_DIR;
		File file = new File(mAudioFile);
		if (!file.exists()) {
			file.mkdirs();
		}
		mAudioFile = mAudioFile + File.separator
				+ System.currentTimeMillis() + ".aac";
	}

	private void initRecorder() {
		mStartTime = System.currentTimeMillis();
		startRecording();

	}

	private int getRecordTime() {
		// Truncated whole seconds, for example 1,950 ms gives 1.
		return (int) ((System.currentTimeMillis() - mStartTime) / 1000);
	}

	private void finishRecord() {
		// This guard makes a second stop harmless, for example an ACTION_UP after the handler
		// already auto-finished at 60 seconds.
		if (mThread == null) {
			return;
		}
		stopRecording();
		// For example, a release after 600 ms: 600 < 900, so the toast shows, the file is deleted
		// and onCancleRecord fires instead of onFinishedRecord.
		if (System.currentTimeMillis() - mStartTime < MIN_INTERVAL_TIME) {
			showWarnToast();
			File file = new File(mAudioFile);
			file.delete();
			if (mFinishedListerer != null) {
				mFinishedListerer.onCancleRecord();
			}
		} else {
			if (mFinishedListerer != null) {
				mFinishedListerer.onFinishedRecord(mAudioFile, getRecordTime());
			}
		}
	}

	private void cancelRecord() {
		if (mThread == null) {
			return;
		}
		stopRecording();
		File file = new File(mAudioFile);
		file.delete();
		if (mFinishedListerer != null) {
			mFinishedListerer.onCancleRecord();
		}
	}

	private void startRecording() {
		mAudioUtil.setAudioPath(mAudioFile);
		mAudioUtil.recordAudio();
		mThread = new ObtainDecibelThread();
		mThread.start();
	}

	private void stopRecording() {
		if (mThread != null) {
			// The flag is cleared first, so the polling loop skips reading the volume once it sees
			// the thread stopped.
			mThread.exit();
			mThread = null;
		}
		if (mAudioUtil != null) {
			mAudioUtil.stopRecord();
		}
	}

	public RecordButtonUtil getAudioUtil() {
		return mAudioUtil;
	}

	public void playRecord() {
		mAudioUtil.startPlay();
	}

	public String getCurrentAudioPath() {
		return mAudioFile;
	}

	/**
	 * 设置要播放的录音路径
	 */
	public void setAudioPath(String path) {
		mAudioUtil.setAudioPath(path);
	}

	public void startPlay() {
		mAudioUtil.startPlay();
	}

	public void delete() {
		File file = new File(mAudioFile);
		if (file.exists()) {
			file.delete();
		}
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mFinishedListerer = listener;
	}

	public void setOnPlayListener(RecordButtonUtil.OnPlayListener l) {
		mAudioUtil.setOnPlayListener(l);
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath, int recordTime);

		public void onCancleRecord();
	}

	private class ObtainDecibelThread extends Thread {

		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					// Sleep comes first, so the first UI update arrives about 300 ms after the
					// press.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = mVolumeHandler.obtainMessage();
				msg.what = HANDLE_FLAG;
				msg.arg1 = getRecordTime();
				// When stopped, the message still goes out with arg2 left at 0, which shows the
				// lowest volume image.
				if (mAudioUtil != null && running) {
					msg.arg2 = mAudioUtil.getVolumn();
				} else {
					exit();
				}
				mVolumeHandler.sendMessage(msg);
			}
		}

	}

	private static final int HANDLE_FLAG = 33333721;

	static class ShowVolumeHandler extends Handler {
		/**
		 * A weak reference keeps queued messages from holding the view alive.
		 */
		private final WeakReference<RecordButton> mOuterInstance;

		public ShowVolumeHandler(RecordButton outer) {
			this.mOuterInstance = new WeakReference<RecordButton>(outer);
		}

		@Override
		public void handleMessage(Message msg) {
			RecordButton outerButton = mOuterInstance.get();
			switch (msg.what) {
			case HANDLE_FLAG:
				// finishRecord nulls mThread, so ticks after the limit do nothing beyond this
				// branch.
				if (msg.arg1 > MAX_INTERVAL_TIME) {
					outerButton.finishRecord();
				} else {
					outerButton.changeVolume(msg.arg2);
					outerButton.mTvRecordTime.setText(msg.arg1 + "\"");
				}
				break;
			}
		}
	}

	private void showWarnToast() {
		// Uses a custom layout, centred, instead of a text toast.
		Toast toast = new Toast(getContext());
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.toast_warn, null);
		toast.setView(v);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
