/*
 * Shows the signed-in user's profile (name, phone, role title, stored position) and lets them
 * replace the avatar. A tap on the face row opens a camera/album chooser, and onActivityResult
 * chains the camera and album results into a crop step and the crop result into uploadAvatar.
 * uploadAvatar writes the cropped bitmap to filePath and uploads it on a background thread, which
 * updates User, the local Rong table and the Rong cache before posting a Message to handler. On
 * success the handler calls saveFace to store the new face path on the server and redraws the
 * avatar.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.Helper;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.FileImageUpload;
import com.obvivan.salehelper.utils.PreferencesUtils;
import com.obvivan.salehelper.utils.UpdateImage;
import com.obvivan.salehelper.widgets.TitleView;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mFaceView;
	private TextView nameView;
	private TextView phoneView;
	private TextView cityView;

	/**
	 * Shared by uploadAvatar, which writes the compressed JPEG here, and the upload thread, which
	 * sends the file at this path; each new crop overwrites the same file.
	 */
	private String filePath = Environments.getSDPath()+"/zhipu/manage/face.jpg";

	@Override
	public void setContentView() {
		setContentView(R.layout.person_info_layout);
	}

	@Override
	public void initView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.person_info_title);
		mTitleView.hideOperate();
		mTitleView.setTitleText("个人信息");
		mFaceView = (ImageView) findViewById(R.id.person_info_face);
		nameView = (TextView) findViewById(R.id.person_info_name);
		phoneView = (TextView) findViewById(R.id.person_info_phone);
		TextView postView = (TextView) findViewById(R.id.person_info_post);
		// Checked in order and the first true role wins; if none match, the post view keeps the
		// layout's own text.
		if(User.isCounselor()){
			postView.setText("置业顾问");
		}else if(User.isDirector()){
			postView.setText("销售经理");
		}else if(User.isManager()){
			postView.setText("总经理");
		}
		cityView = (TextView) findViewById(R.id.person_info_city);
		// Reads the stored "position" preference, or an empty string if it was never saved.
		cityView.setText(PreferencesUtils.getString("position", ""));
		findViewById(R.id.person_info_face_layout).setOnClickListener(this);
		findViewById(R.id.person_info_password_layout).setOnClickListener(this);
		// default_face stands in while loading, for an empty URL and on failure; the corner radius
		// is 30dp converted to pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.default_face)
		.showImageOnFail(R.mipmap.default_face)
		.showImageOnLoading(R.mipmap.default_face)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.displayer(new RoundedBitmapDisplayer(Helper.dip2px(PersonInfoActivity.this, 30)))
		.build();
		ImageLoader.getInstance().displayImage(
				User.getFaceUrl(),
				mFaceView,options);
	}

	@Override
	public void initData() {
		nameView.setText(User.getName());
		phoneView.setText(User.getUser());
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.person_info_face_layout:
			// confirm gets the chosen label text, so it is compared with the same strings passed
			// as items; any other value only dismisses the dialog.
			JDialog.showDialog(PersonInfoActivity.this, "修改头像",new String[]{"拍照","相册"}, new JDialog.DialogItemClickListener() {
				@Override
				public void confirm(String pos) {
					if(pos.equals("拍照")){
						JDialog.dismiss();
						UpdateImage.takePhoto(PersonInfoActivity.this);
					}else if(pos.equals("相册")){
						JDialog.dismiss();
						UpdateImage.chooseAlblum(PersonInfoActivity.this);
					}else{
						JDialog.dismiss();
					}
				}
			});
			break;
		case R.id.person_info_password_layout:
			startActivity(new Intent(PersonInfoActivity.this,
					UpdatePassActivity.class));
			overridePendingTransition(R.anim.push_right_to_left_in,R.anim.push_right_to_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes must match those used when the camera, album and crop activities were
		// started.
		switch (requestCode) {
		// photo taken with the camera
		case 2:
			String paths = UpdateImage.getPath();
			System.out.println(paths);
			// The camera path comes from UpdateImage rather than from the result intent, and
			// cropping starts only for RESULT_OK with a non-empty path.
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(paths)) {
				UpdateImage.startPhotoZoom(Uri.fromFile(new File(paths)),
						PersonInfoActivity.this);
			}
			break;
		// picture chosen from the album
		case 3:
			// No resultCode check here; a null intent is simply skipped.
			if (data != null) {
				UpdateImage.startPhotoZoom(data.getData(), PersonInfoActivity.this);
			}
			break;
		// cropped picture
		case 4:
			if (data != null) {
				uploadAvatar(data);
			}
			break;
		default:
			break;
		}
	}

	private void uploadAvatar(Intent picdata) {
		// The crop result carries the bitmap in its extras under "data".
		Bitmap b = (Bitmap) picdata.getExtras().get("data");

		FileOutputStream fis;
		try {
			fis = new FileOutputStream(filePath);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fis);
		
		new Thread() {
			public void run() {
				super.run();
				FileImageUpload post = new FileImageUpload();
				List<String> src = new ArrayList<String>();
				src.add(filePath);
				Map<String, String> params = new HashMap<String, String>();
				// multiParts returns a string array whose element 1 is parsed as a JSON
				// Response<String>; a null array is treated as failure.
				String[] data = post
						.multiParts(
								src,
								"http://app.example/SalesServers1_4/upload/uploadImages.do",
								params);
				if (data != null) {
					Message message = Message.obtain();
					Gson gson = new Gson();
					Type type = new TypeToken<Response<String>>() {
					}.getType();

					Response<String> bean = gson.fromJson(data[1], type);
					if (bean != null&&bean.success) {
						// bean.data is a path relative to the server host, so the host prefix is
						// added to form the full URL; saveFace later strips that same prefix.
						User.setFaceUrl("http://app.example/"+bean.data);
						RongYunDataDao dao = RongYunDataDao.getInstance(PersonInfoActivity.this);
						// The local Rong row is updated only if one already exists for this user
						// id.
						if(dao.isHaveDataInTable(String.valueOf(User.getUserId()), User.getUserId())){
							dao.updateUserNameAndImage_ByUserId(User.getName(), "http://app.example/"+bean.data, String.valueOf(User.getUserId()), User.getUserId());
						}
						// Replaces the cached UserInfo for this id so the new name and avatar URI
						// are used.
						if (RongContext.getInstance() != null) {
				            RongContext.getInstance().getUserInfoCache().put(String.valueOf(User.getUserId()),new UserInfo(String.valueOf(User.getUserId()),User.getName(), Uri.parse("http://app.example/"+bean.data)));
				        }
						message.obj = "上传成功!";
						message.what = 0;
					} else {
						message.obj = "上传失败!";
						message.what = 1;
					}
					// what 0 means success and what 1 failure; obj holds the toast text.
					handler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.obj = "上传失败!";
					message.what = 1;
					handler.sendMessage(message);
				}
				
			}
		}.start();
		fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			T.show(PersonInfoActivity.this, "上传失败!");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field while the activity is built, so messages are handled on that thread's
	 * looper, where the views and toasts can be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				// Stores the new path on the server before the avatar is redisplayed from the
				// updated User face URL.
				saveFace();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.mipmap.default_face)
						.showImageOnFail(R.mipmap.default_face)
						.cacheOnDisk(true)
						.cacheInMemory(true)
						.displayer(new RoundedBitmapDisplayer(Helper.dip2px(PersonInfoActivity.this, 30)))
						.build();
				ImageLoader.getInstance().displayImage(
						User.getFaceUrl(),
						mFaceView,options);
				T.show(PersonInfoActivity.this, (String)msg.obj);
			}else{
				T.show(PersonInfoActivity.this, (String)msg.obj);
			}
		}
	};
	
	private void saveFace(){
		// Sends the token map plus the name and the face path with the host prefix removed, e.g. a
		// data value "x.jpg" saved as host+"x.jpg" is sent back as "x.jpg".
		Map<String, Object> params = User.getTokenMap();
		params.put("name", User.getName());
		params.put("face",
				User.getFaceUrl().substring(
						("http://app.example/").length()));
		// The task is registered under the key "saveFace" and then started by that key, so add
		// must come before start; its callbacks are empty, so the server's reply is ignored.
		DownloadManager.getInstance().addDlTask(
				"saveFace",
				"http://app.example/SalesServers1_4/login/saveUserNameAnd.do", params,
				null, new IDownloadListener() {

					@Override
					public void onDlStart(String s) {
					}

					@Override
					public void onDlCompleted(String s, Response response,
							String s1) {
					}

					@Override
					public void onDlError(String s, int i) {
					}
				});
		DownloadManager.getInstance().startDlTask("saveFace");
	}
}
