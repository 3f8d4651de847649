/*
 * Handles one recorder and one player at a time. recordAudio and stopRecord manage the
 * MediaRecorder, and getVolumn samples it. Both play entry points go through play, which swaps in
 * a new player under the object lock and prepares it outside the lock. It starts the player only
 * if no stop or newer play replaced it meanwhile. mPlayer is the current player; mPreparing marks
 * one whose release belongs to its preparing thread.
 */
package com.obvivan.salehelper.referee.ui.customer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.Map;

/**
 * 录音与播放：MediaRecorder 把麦克风录成 AAC 文件(AUDOI_DIR 下)，MediaPlayer 播放本地文件或网络语音。
 * 播放的开始与结束在主线程告诉 OnPlayListener。
 */
public class RecordButtonUtil {

	public static final String AUDOI_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "salehelper" + File.separator + "audio";

	public interface OnPlayListener {
		void stopPlay();

		void starPlay();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAudioPath;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	/** 正在 prepare 的播放器，由工作线程负责释放 */
	private MediaPlayer mPreparing;
	private OnPlayListener mPlayListener;

	public void setAudioPath(String path) {
		mAudioPath = path;
	}

	public void setOnPlayListener(OnPlayListener listener) {
		mPlayListener = listener;
	}

	/** 开始录到 setAudioPath 给的文件 */
	public void recordAudio() {
		// Releases any earlier recorder first, so repeated calls never leave one open.
		stopRecord();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mAudioPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e("RecordButtonUtil", "record", e);
			mRecorder.release();
			// Cleared so stopRecord and getVolumn treat a failed start as not recording.
			mRecorder = null;
		}
	}

	public void stopRecord() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音太短时 stop 会失败，文件由调用者删除
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 当前音量等级 0–5 */
	public int getVolumn() {
		if (mRecorder == null) {
			return 0;
		}
		// Scales the amplitude to 0–5, e.g. 16384 gives 16384*6/32768 = 3 and 32767 gives 5.
		return Math.min(5, mRecorder.getMaxAmplitude() * 6 / 32768);
	}

	/** 播放 setAudioPath 给的录音 */
	public void startPlay() {
		play(null, mAudioPath, null);
	}

	/** 播放网络语音(在工作线程中调用) */
	public void startPlay2(Context context, String url, Map<String, String> headers) {
		play(context, url, headers);
	}

	public synchronized void stopPlay() {
		if (mPlayer != null) {
			// A player still in prepare() is left to its own thread, which sees mPlayer changed
			// and releases it.
			if (mPlayer != mPreparing) {
				mPlayer.release();
			}
			mPlayer = null;
			onStop();
		}
	}

	public synchronized boolean isPlaying() {
		return mPlayer != null;
	}

	private void play(Context context, String source, Map<String, String> headers) {
		final MediaPlayer player = new MediaPlayer();
		// prepare() can block on a network source, so the lock covers only the swap and stopPlay
		// callers are not held up.
		synchronized (this) {
			stopPlay();
			mPlayer = player;
			mPreparing = player;
		}
		boolean started = false;
		try {
			if (context == null) {
				player.setDataSource(source);
			} else {
				player.setDataSource(context, Uri.parse(source), headers);
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					synchronized (RecordButtonUtil.this) {
						// Only the current player ends playback; a stale player that finishes is
						// ignored.
						if (mPlayer == player) {
							stopPlay();
						}
					}
				}
			});
			player.prepare();
			synchronized (this) {
				if (mPreparing == player) {
					mPreparing = null;
				}
				// A stopPlay or a newer play during prepare() has made this player stale.
				if (mPlayer != player) {
					player.release();
					return;
				}
				started = true;
				player.start();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mPlayListener != null) {
							mPlayListener.starPlay();
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e("RecordButtonUtil", "play " + source, e);
			synchronized (this) {
				// A player that is still current has mPreparing cleared first, so stopPlay
				// releases it and notifies the listener. A stale player that never started is
				// released here.
				if (mPlayer == player) {
					if (mPreparing == player) {
						mPreparing = null;
					}
					stopPlay();
				} else if (!started) {
					player.release();
				}
			}
		}
	}

	private void onStop() {
		// Listener calls go to the main thread through mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayListener != null) {
					mPlayListener.stopPlay();
				}
			}
		});
	}
}
