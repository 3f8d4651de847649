/*
 * Shows the details of one listing passed in through the intent's "bundle" extra and, in selection
 * mode, lets the user confirm it. initData reads the bundle (the mode flag "marks", the serialized
 * DatasEntity and an optional group label), fills the text views and loads the listing image.
 * onClick later reuses the same bundle. Confirming posts the bundle on EventBus with an "add"
 * entry, closes addHouseActivity and then this screen. Tapping the image opens LookPicActivity
 * full screen.
 */
package com.obvivan.salehelper.fragment.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.widgets.Info;
import com.obvivan.salehelper.widgets.PhotoView;
import com.obvivan.salehelper.manage.ActivityCollector;
import com.obvivan.salehelper.fragment.personal.houseinfo.DatasEntity;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.MoneyFormatUtils;

public class HouseInfoActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;

    private PhotoView room_img_view;

    private TextView group, room_info_tv,
            isVendibility_tv, purpose_number_tv,
            house_type, unit_price_tv,
            Total_price, actual_price, orientation;
    private TextView buildingArea;
    /**
     * Set in initData and read again in onClick, so the click handlers depend on initData having
     * run.
     */
    DatasEntity datasEntity;
    String groups;
    Info mRectF;
    /**
     * The incoming bundle, kept so the add action can post it back with an extra "add" entry.
     */
    Bundle value;


    @Override
    public void setContentView() {
        setContentView(R.layout.choice_house_info_fragment);
    }

    @Override
    public void initView() {

        titleView = (TitleView) findViewById(R.id.choice_house_title);
        room_img_view = (PhotoView) findViewById(R.id.room_img_view);
        room_img_view.setOnClickListener(this);
        room_img_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        room_img_view.disenable();

        group = (TextView) findViewById(R.id.group_tv);
        room_info_tv = (TextView) findViewById(R.id.room_info_tv);
        isVendibility_tv = (TextView) findViewById(R.id.isVendibility_tv);
        purpose_number_tv = (TextView) findViewById(R.id.purpose_number_tv);
        house_type = (TextView) findViewById(R.id.house_type);
        unit_price_tv = (TextView) findViewById(R.id.unit_price_tv);
        Total_price = (TextView) findViewById(R.id.Total_price);
        actual_price = (TextView) findViewById(R.id.actual_price);
        orientation = (TextView) findViewById(R.id.orientation);
        buildingArea = (TextView) findViewById(R.id.building_area);
    }

    public String getSquare() {
        // 178 is the Unicode superscript two, so this returns "m²".
        char c = 178;
        return "m" + String.valueOf(c);
    }

    @Override
    public void initData() {

        value = getIntent().getBundleExtra("bundle");


        // marks 0 means selection mode, with an add button wired to onClick; any other value gives
        // a read-only view. Bundle.getInt returns 0 for a missing key, so a bundle without "marks"
        // also opens in selection mode.
        if (value.getInt("marks") == 0) {
            titleView.setTitleText("选择房源");

            titleView.setOperateText("添加");
            titleView.setOperateOnClick(this);
        } else {
            titleView.setTitleText("房源信息");
            titleView.hideOperate();
        }

        datasEntity = (DatasEntity) value.getSerializable("datasEntity");
        groups = value.getString("group");
        Log.e("==>", "imagpath->" + datasEntity.getImgpath());

        // The stored image path is relative and is prefixed with the image host.
        ImageLoader.getInstance().displayImage("http://img.example/" + datasEntity.getImgpath(), room_img_view);

        // An empty or null group falls back to the topic. If the topic is also empty, the view
        // keeps whatever text the layout gives it.
        if ("".equals(groups) || groups == null) {
            //没有团号时显示主题
            if (datasEntity.getTopic() != null && !"".equals(datasEntity.getTopic())) {
                group.setText(datasEntity.getTopic());
            }
        } else {
            group.setText(groups);
        }

        room_info_tv.setText(datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");

        // Only isState 1 counts as for sale; the same check gates the add action in onClick.
        if (1 == datasEntity.getIsState()) {
            isVendibility_tv.setText("可售");
            isVendibility_tv.setTextColor(getResources().getColor(R.color.general));
            isVendibility_tv.setBackgroundResource(R.drawable.text_circle);

        } else {
            isVendibility_tv.setText("不可售");
            isVendibility_tv.setTextColor(getResources().getColor(R.color.main_red));
            isVendibility_tv.setBackgroundResource(R.drawable.red_frame);
        }

        // A count of 0 clears the text instead of showing "0人有意向".
        if (datasEntity.getCount() != 0) {
            purpose_number_tv.setText(datasEntity.getCount() + "人有意向");
        } else {
            purpose_number_tv.setText("");
        }

        house_type.setText(datasEntity.getShi() + "室" + datasEntity.getTing() + "厅");
        if (!"".equals(datasEntity.getPrice()) && datasEntity.getPrice() != null) {
            // The price string is parsed as a whole number of type long before formatting.
            unit_price_tv.setText("￥" + MoneyFormatUtils.moneyFormat(Long.parseLong(datasEntity.getPrice())));
        }
        //总价=面积*单价
        if (datasEntity.getArea() != null && datasEntity.getPrice() != null
                && !"".equals(datasEntity.getArea()) && !"".equals(datasEntity.getPrice())) {
            // Example: area "98.5" and price "12000" give 98.5 * 12000 = 1182000.0, which is
            // rounded to 1182000 before formatting. The total is shown only when both strings are
            // non-empty.
            Total_price.setText("￥" + MoneyFormatUtils.moneyFormat(Math.round(Double.parseDouble(datasEntity.getArea()) * Long.parseLong(datasEntity.getPrice()))));
        }
        // A deal amount of 0 is treated as having no deal price, so the field is left blank.
        if (datasEntity.getDealmony() != 0) {
            actual_price.setText("￥" + MoneyFormatUtils.moneyFormat(datasEntity.getDealmony()));
        } else {
            actual_price.setText("");
        }
        Log.e("==", ">>" + datasEntity.getArea() + "/" + (datasEntity.getArea() == null) + "/" + (datasEntity.getArea() == ""));
        if ("".equals(datasEntity.getArea()) || datasEntity.getArea() == null) {
            buildingArea.setText("");

        } else {
            // Example: area "98.5" is shown as "98.5m²".
            buildingArea.setText(datasEntity.getArea() + getSquare());
        }
        orientation.setText(datasEntity.getChaoXiang());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_img_view:
                // Opens the viewer only when there is a path, and passes it still relative.
                // zoom_in/fade_out here pairs with the fade_in/zoom_out LookPicActivity plays when
                // it closes.
                if (null != datasEntity.getImgpath() && !"".equals(datasEntity.getImgpath())) {
                    Intent intent = new Intent(HouseInfoActivity.this, LookPicActivity.class);
                    intent.putExtra("picPath", datasEntity.getImgpath());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
                }
                break;
            // Both the operate text and the operate image lead to the same add action.
            case R.id.title_operate:
            case R.id.title_operate_img:
                if (1 == datasEntity.getIsState()) {
                    if (value != null) {
                        // The bundle gets an "add" marker and is posted on EventBus to any
                        // subscriber for Bundles. Then addHouseActivity is closed through
                        // ActivityCollector and this activity finishes, so both screens leave the
                        // stack.
                        value.putString("add", "add");
                        EventBus.getDefault().post(value);
                        ActivityCollector.finishActivity(addHouseActivity.class);
                        T.show(HouseInfoActivity.this, "添加成功");
                        finish();
                    } else {
                        T.show(HouseInfoActivity.this, "添加失败，请重新添加");
                    }
                } else {
                    T.show(HouseInfoActivity.this, "该房已售出，请选择其他可售房源");
                }
                break;
        }
    }


}
