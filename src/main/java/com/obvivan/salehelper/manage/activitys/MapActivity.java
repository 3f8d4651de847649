/*
 * Shows a chat location message as text. initView sets up the title bar and place view, then
 * initData fills in the place name and coordinates from the "location" extra.
 */
package com.obvivan.salehelper.manage.activitys;

import android.widget.TextView;

import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.Locale;

import io.rong.message.LocationMessage;

/**
 * 聊天中的位置消息(extra "location")：显示地名和经纬度；不接地图服务
 */
public class MapActivity extends BaseActivity {

	private TextView placeView;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_map);
	}

	@Override
	public void initView() {
		TitleView title = (TitleView) findViewById(R.id.map_title);
		title.setTitleText(getString(R.string.chat_map_title));
		title.hideOperate();
		placeView = (TextView) findViewById(R.id.map_place);
	}

	@Override
	public void initData() {
		LocationMessage location = getIntent().getParcelableExtra("location");
		// Without the extra, the place view keeps its layout text.
		if (location != null) {
			// Prints coordinates with six decimals, e.g. latitude 31.2304 prints as 31.230400.
			placeView.setText(String.format(Locale.CHINA, "%s\n纬度 %.6f，经度 %.6f",
					location.getPoi(), location.getLat(), location.getLng()));
		}
	}
}
