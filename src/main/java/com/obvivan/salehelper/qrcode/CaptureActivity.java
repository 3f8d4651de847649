/*
 * Camera use follows the activity: onResume opens the camera and starts the preview, and onPause
 * stops and releases it. The preview surface arrives separately through the SurfaceHolder
 * callbacks. So showPreview runs from both onResume and surfaceCreated, and attaches only once
 * both camera and holder exist. Each preview frame is decoded on its own, and the first successful
 * decode ends the activity with the text.
 */
package com.obvivan.salehelper.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

import java.io.IOException;

/**
 * 扫描二维码：解码相机预览的每一帧，识别到后以 "result" 返回文字
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_capture);
	}

	@Override
	public void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.capture_title);
		titleView.setTitleText("扫一扫");
		titleView.hideOperate();
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// When the camera cannot be opened, the screen closes without setting a result.
		if (camera == null) {
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		showPreview();
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera == null) {
			return;
		}
		// The callback is cleared first so no further frames reach onPreviewFrame.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void showPreview() {
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Reads the luminance plane of the whole preview frame, with no crop and no mirroring. The
		// default preview format stores it in the first width×height bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			// finish leads to onPause, which releases the camera.
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有二维码
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		showPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}
}
