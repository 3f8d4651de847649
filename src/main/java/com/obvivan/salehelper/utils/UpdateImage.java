package com.obvivan.salehelper.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像：拍照(请求码 2)、相册(3)、裁剪(4，结果 Bitmap 在 extras 的 "data")
 */
public class UpdateImage {

	private static String path;

	public static void takePhoto(Activity activity) {
		path = Environments.getSDPath() + "/zhipu/manage/photo_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 最近一次拍照的文件
	 */
	public static String getPath() {
		return path;
	}

	public static void chooseAlblum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 3);
	}

	public static void startPhotoZoom(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 4);
	}
}
