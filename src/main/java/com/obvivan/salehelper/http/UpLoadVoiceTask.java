/*
 * Uploads one audio file on a background thread, parses the reply with Gson and hands the result
 * to the listener on the main thread. The listener never receives null.
 */
package com.obvivan.salehelper.http;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.obvivan.salehelper.utils.FileImageUpload;
import com.obvivan.salehelper.voicebean.ReqVoiceInfo;

import java.util.Collections;

/**
 * 上传录音：execute(url, 音频文件路径)，结果(失败时 success 为 false)交给 UpdateVoiceListner
 */
public class UpLoadVoiceTask extends AsyncTask<String, Void, ReqVoiceInfo> {

	public interface UpdateVoiceListner {
		void getVoicerReq(ReqVoiceInfo bean);
	}

	private UpdateVoiceListner listener;

	public UpLoadVoiceTask(UpdateVoiceListner listener) {
		this.listener = listener;
	}

	@Override
	protected ReqVoiceInfo doInBackground(String... params) {
		// params[0] is the upload URL and params[1] the single file path. The reply body is read
		// from result[1].
		String[] result = new FileImageUpload().multiParts(Collections.singletonList(params[1]), params[0], null);
		ReqVoiceInfo info = null;
		if (result != null) {
			try {
				info = new Gson().fromJson(result[1], ReqVoiceInfo.class);
			} catch (RuntimeException e) {
				info = null;
			}
		}
		// A null upload result, a Gson parse exception or a null parse all end here as the failure
		// bean.
		return info != null ? info : new ReqVoiceInfo(false, "上传失败");
	}

	@Override
	protected void onPostExecute(ReqVoiceInfo info) {
		listener.getVoicerReq(info);
	}
}
