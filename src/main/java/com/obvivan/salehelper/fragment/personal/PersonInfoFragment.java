/*
 * Shows the signed-in user's profile (face image, name, phone, role label and city) and lets them
 * replace the face image. A tap on the face row opens a camera-or-album choice, and UpdateImage
 * starts that activity. onActivityResult then routes the returned request codes: 2 and 3 both lead
 * into cropping through startPhotoZoom, and 4 carries the cropped bitmap to uploadAvatar.
 * uploadAvatar writes the bitmap to filePath and uploads it on a new thread, which reports back
 * through mHandler. handMessage then stores the new face on the server with saveFace and redraws
 * the image from User's updated face URL.
 */
package com.obvivan.salehelper.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.FileImageUpload;
import com.obvivan.salehelper.utils.PreferencesUtils;
import com.obvivan.salehelper.utils.UpdateImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 */
public class PersonInfoFragment extends IFragment implements View.OnClickListener {
    private ImageView mFaceView; // 头像
    private TextView nameView; // 用户名
    private TextView phoneView; // 电话
    private TextView cityView; // 城市名

    private MyHandler mHandler;
    /**
     * Fixed file under the SD card path, shared by uploadAvatar, which writes it, and the upload
     * thread, which reads it; each new avatar overwrites the previous one.
     */
    private String filePath = Environments.getSDPath() + "/zhipu/manage/face.jpg";

    @Override
    protected int getLayoutId() {
        return R.layout.person_info_layout;
    }

    @Override
    protected void initView() {
        TitleView view = (TitleView) $(R.id.person_info_title);
        view.hideOperate();
        view.setTitleText("个人信息");
        mFaceView = (ImageView) $(R.id.person_info_face);
        nameView = (TextView) $(R.id.person_info_name);
        phoneView = (TextView) $(R.id.person_info_phone);
        TextView postView = (TextView) $(R.id.person_info_post);
        // If the user matches none of the three roles, the post label keeps whatever text the
        // layout gave it.
        if (User.isCounselor()) {
            postView.setText("置业顾问");
        } else if (User.isDirector()) {
            postView.setText("销售经理");
        } else if (User.isManager()) {
            postView.setText("总经理");
        }
        cityView = (TextView) $(R.id.person_info_city);
        // The city comes from the "position" preference and is blank when that key was never
        // stored.
        cityView.setText(PreferencesUtils.getString("position", ""));

        $(R.id.person_info_face_layout).setOnClickListener(this);
        $(R.id.person_info_password_layout).setOnClickListener(this);
        // The default face image stands in while loading, on failure and when the URL is empty;
        // the image is cached on disk and in memory and drawn with a 30dp corner radius converted
        // to pixels.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_face)
                .showImageOnFail(R.drawable.default_face)
                .showImageOnLoading(R.drawable.default_face).cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(Helper.dip2px(getActivity(), 30)))
                .build();
        ImageLoader.getInstance().displayImage(User.getFaceUrl(), mFaceView, options);
    }

    @Override
    protected void initData() {
        // The upload thread sends its result to this handler, so it must be created before any
        // upload can finish.
        mHandler = new MyHandler(getActivity(), this);
        nameView.setText(User.getName());
        phoneView.setText(User.getUser());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_info_face_layout: // 头像
                JDialog.showDialog(getActivity(), "修改头像", new String[] { "拍照", "相册" },
                        new JDialog.DialogItemClickListener() {
                            @Override
                            public void confirm(String name) {
                                // The chosen option is matched by its label text; any other label
                                // only closes the dialog.
                                if (name.equals("拍照")) {
                                    JDialog.dismiss();
                                    UpdateImage.takePhoto(getActivity());
                                } else if (name.equals("相册")) {
                                    JDialog.dismiss();
                                    UpdateImage.chooseAlblum(getActivity());
                                } else {
                                    JDialog.dismiss();
                                }
                            }
                        });
                break;
            case R.id.person_info_password_layout: // 修改密码
                openFragment(new UpdatePasswordFragment());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes drive the multi-step flow: 2 reads the path UpdateImage stored, 3 uses the
        // Uri in the returned intent, and both start cropping, whose result comes back as 4.
        switch (requestCode) {
            case 2:
                String path = UpdateImage.getPath();
                System.out.println(path);
                // Only a successful result with a non-empty stored path goes on to cropping;
                // otherwise nothing happens.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(path)) {
                    UpdateImage.startPhotoZoom(Uri.fromFile(new File(path)), getActivity());
                }
                break;
            case 3:
                // For codes 3 and 4 only a null intent stops the step; resultCode is not checked
                // here.
                if (data != null) {
                    UpdateImage.startPhotoZoom(data.getData(), getActivity());
                }
                break;
            case 4:
                if (data != null) {
                    uploadAvatar(data);
                }
                break;
        }
    }

    private void uploadAvatar(Intent data) {
        // The cropped image arrives as a Bitmap in the "data" extra and is written as a
        // full-quality JPEG to filePath on the calling thread before the upload thread starts.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    FileImageUpload fileImageUpload = new FileImageUpload();
                    List<String> filePaths = new ArrayList<String>();
                    filePaths.add(filePath);
                    Map<String, String> textParams = new HashMap<String, String>();
                    String URL = "http://server.example/SalesServers1_1/upload/uploadImages.do";
                    // The upload returns a String array whose second element holds the JSON body;
                    // a null array is reported as a failure.
                    String[] result = fileImageUpload.multiParts(filePaths, URL, textParams);
                    if (result != null) {
                        Message msg = Message.obtain();
                        Type type = new TypeToken<Response<String>>() {
                        }.getType();
                        Response<String> response = new Gson().fromJson(result[1], type);
                        // On success the server's relative path is prefixed with the server base
                        // to build the stored face URL; what 0 marks success and what 1 failure,
                        // and handMessage branches on it.
                        if (response != null && response.success) {
                            User.setFaceUrl("http://server.example/" + response.data);
                            msg.obj = new String("上传成功!");
                            msg.what = 0;
                        } else {
                            msg.obj = new String("上传失败!");
                            msg.what = 1;
                        }
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.obj = "上传失败!";
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }
            };
            thread.start();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            T.show(getActivity(), "上传失败!");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the name and the face path to the server; the substring strips the base prefix that
     * uploadAvatar added, so the stored face URL must start with that prefix. The listener ignores
     * every callback, so the outcome of this save is never shown.
     */
    private void saveFace() {
        Map<String, Object> params = User.getTokenMap();
        params.put("name", User.getName());
        params.put("face", User.getFaceUrl().substring("http://server.example/".length()));
        DownloadManager.getInstance().addDlTask("saveFace",
                "http://server.example/SalesServers1_1/login/saveUserNameAnd.do",
                params, null, new IDownloadListener() {

                    @Override
                    public void onDlStart(String tag) {

                    }

                    @Override
                    public void onDlCompleted(String tag, Response res, String msg) {

                    }

                    @Override
                    public void onDlError(String tag, int errCode) {

                    }
                });
        DownloadManager.getInstance().startDlTask("saveFace");
    }

    @Override
    protected void handMessage(Message msg) {
        if (msg.what == 0) {
            saveFace();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_face)
                    .showImageOnFail(R.drawable.default_face).cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new RoundedBitmapDisplayer(Helper.dip2px(getActivity(), 30)))
                    .build();
            ImageLoader.getInstance().displayImage(User.getFaceUrl(), mFaceView, options);
            T.show(getActivity(), (String) msg.obj);
        } else {
            T.show(getActivity(), (String) msg.obj);
        }
    }
}
