/*
 * Full-screen image viewer for the "picPath" extra. It builds a zoomable PhotoView in code on a
 * black background and loads the image from the same fixed base address as HouseInfoActivity. A
 * tap or the back key closes it with the reverse of the opening animation.
 */
package com.obvivan.salehelper.manage.activitys;

import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.PhotoView;

public class LookPicActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void setContentView() {
        String picPath=getIntent().getStringExtra("picPath");
        // If the path is empty or null, no content view is set and the screen stays blank.
        if(!"".equals(picPath)&&null!=picPath) {
            PhotoView photoView = new PhotoView(this);
            photoView.setOnClickListener(this);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setBackgroundColor(0xff000000);
            photoView.enable();
            ImageLoader.getInstance().displayImage("http://img.example/" + picPath, photoView);
            setContentView(photoView);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that the exit uses fade_in/zoom_out, mirroring the opening
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.zoom_out);
    }
}
