/*
 * Full-screen image viewer on a black background for the relative path in the "picPath" extra,
 * built in code rather than from a layout. Tapping the image or pressing back finishes with a
 * fade_in/zoom_out transition that mirrors the one HouseInfoActivity plays when opening it.
 */
package com.obvivan.salehelper.fragment.personal;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.obvivan.salehelper.widgets.PhotoView;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;

public class LookPicActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void setContentView() {
        String picPath = getIntent().getStringExtra("picPath");
        // With a null or empty path no content view is set, so the screen stays blank.
        if(!"".equals(picPath)&&picPath!=null){
            PhotoView photoView=new PhotoView(this);
            photoView.setOnClickListener(this);
            // -1 is MATCH_PARENT, so the image fills both width and height.
            photoView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            photoView.setBackgroundColor(Color.BLACK);
            photoView.enable();

            ImageLoader.getInstance().displayImage("http://img.example/"+picPath,photoView);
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
        overridePendingTransition(R.anim.fade_in, R.anim.zoom_out);
    }
}
