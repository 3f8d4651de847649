/*
 * Shows one image passed in the intent as "photo", with an optional "thumbnail", through the
 * PhotoFragment in the layout, and lets the user copy it to an image folder on external storage.
 * The fragment's download listener stores the local Uri in mDownloaded. The save action in
 * onOptionsItemSelected works only once that is set, and then copyFile streams the bytes across.
 */
package com.obvivan.salehelper.manage.activitys;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.obvivan.salehelper.manage.BaseActivitys;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoActivity extends BaseActivitys {

    /**
     * Stays null until the fragment reports a finished download; saving checks it.
     */
    Uri mDownloaded;
    PhotoFragment mPhotoFragment;
    Uri mUri;
    TitleView titleView;

    @Override
    public void setContentView() {
        setContentView(R.layout.de_ac_photo);
    }

    @Override
    public void initView() {
        titleView = (TitleView) findViewById(R.id.pic_title);
        titleView.setTitleLayoutColor(getResources().getColor(R.color.transparent_color));
        titleView.setBackImage(R.mipmap.back_bg);
        titleView.setTitleLineGone();
        mPhotoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentById(R.id.photo_fragment);
    }

    @Override
    public void initData() {
        mUri = getIntent().getParcelableExtra("photo");
        Uri thumbUri = getIntent().getParcelableExtra("thumbnail");

        Log.e("uri", "-->" + mUri);
        Log.e("thumbUri", "-->" + thumbUri);
        // Without a "photo" extra the fragment is never initialised, so mDownloaded stays null and
        // saving only shows the please-wait message.
        if (mUri != null) {
            mPhotoFragment.initPhoto(mUri, thumbUri, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    mDownloaded = uri;
                }

                @Override
                public void onDownloadError() {
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means Android does not display an options menu for this activity.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.icon) {

            if (mDownloaded == null) {

                Toast.makeText(this, "正在下载，请稍后保存！", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                File sdcard = Environment.getExternalStorageDirectory();
                File saveDirectory = new File(sdcard, "RongCloud/Image");

                if (!saveDirectory.exists()) {
                    saveDirectory.mkdirs();
                }

                File downFile = new File(mDownloaded.getPath());
                // The saved name is the downloaded file's name plus ".jpg", so "abc" becomes
                // "abc.jpg". If that file already exists, success is reported without copying.
                String fileName = downFile.getName() + ".jpg";
                File save = new File(saveDirectory.getAbsolutePath(), fileName);

                if (save.exists()) {
                    Toast.makeText(this, "文件保存成功！", Toast.LENGTH_SHORT).show();
                    return true;
                }

                copyFile(downFile.getAbsolutePath(), save.getAbsolutePath());

            }

        }
        // Reached after a copy attempt and for every other item, so the base class still handles
        // the selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies in 1444-byte chunks, and the nested finally blocks close the output and then the
     * input even when a read or write fails. A missing source or any exception leads to the error
     * message. bytesum is used only for printing the running total.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1444];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread;
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
                Toast.makeText(this, "文件保存成功！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "文件保存出错！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "文件保存出错！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
