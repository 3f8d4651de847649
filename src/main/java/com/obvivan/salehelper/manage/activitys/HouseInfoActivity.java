/*
 * Shows the details of one house listing that arrives in the intent's "bundle" extra, and either
 * just displays it or offers an add action, depending on the bundle's "marks" value. initView
 * binds the widgets, and initData then reads the bundle's "datasEntity" and "group" entries and
 * fills those widgets, so initData needs initView to have run first. Tapping the picture opens
 * LookPicActivity on the same image path. Tapping the add action on a sellable house posts the
 * bundle through EventBus, closes AddHouseActivity through ActivityCollector and then closes this
 * screen.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;
import com.obvivan.salehelper.manage.ActivityCollector;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.utils.MoneyFormatUtils;
import com.obvivan.salehelper.widgets.Info;
import com.obvivan.salehelper.widgets.PhotoView;
import com.obvivan.salehelper.widgets.TitleView;

public class HouseInfoActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private PhotoView room_img_view;
    private TextView group;
    private TextView room_info_tv;
    private TextView isVendibility_tv;
    private TextView purpose_number_tv;
    private TextView house_type;
    private TextView unit_price_tv;
    private TextView Total_price, actual_price, orientation;
    private TextView buildingArea;
    String groups;
    /**
     * Filled in initData from the bundle; onClick reads it too, so clicks rely on initData having
     * run.
     */
    DatasEntity datasEntity;
    /**
     * Kept so the add action can post this same bundle, with its datasEntity and group entries,
     * plus an extra "add" key.
     */
    Bundle value;
    Info mRectF;

    @Override
    public void setContentView() {
        setContentView(R.layout.choice_house_info_fragment);
    }

    @Override
    public void initView() {
        titleView = (TitleView) findViewById(R.id.choice_house_title);
        room_img_view = (PhotoView) findViewById(R.id.room_img_view);
        // Clicks on the picture reach the room_img_view case of onClick.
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

    /**
     * Unit suffix: "m" followed by the character with code 178, shown after the "/" of the unit
     * price and after the area.
     */
    public String getSquare() {
        char symbol = (char) 178;
        return "m" + symbol;
    }

    @Override
    public void initData() {
        value = getIntent().getBundleExtra("bundle");
        // A "marks" value of 0 selects add mode, where the operate button is wired to onClick; any
        // other value gives a view-only screen with the operate button hidden.
        if (value.getInt("marks") == 0) {
            //add
            titleView.setTitleText("选择房源");
            titleView.setOperateText("添加");
            titleView.setOperateOnClick(this);
        } else {
            //查看
            titleView.setTitleText("房源信息");
            titleView.hideOperate();
        }
        datasEntity = (DatasEntity) value.getSerializable("datasEntity");
        groups = value.getString("group");

        // The Universal Image Loader loads the picture from a fixed base address plus the entity's
        // image path.
        ImageLoader.getInstance().displayImage("http://img.example/" + datasEntity.getImgpath(), room_img_view);


        // The bundle's group string wins; if it is empty or null, the entity topic is used, and if
        // both are empty the label keeps its layout text.
        if (!"".equals(groups) && null != groups) {
            group.setText(groups);
        } else {
            if (null != datasEntity.getTopic() && !"".equals(datasEntity.getTopic())) {
                group.setText(datasEntity.getTopic());
            }
        }

        // For example, building 3, unit 2, room 501 gives "3栋2单元501室".
        room_info_tv.setText(datasEntity.getLnum() + "栋" + datasEntity.getDanYuan() + "单元" + datasEntity.getNum() + "室");
        // An isState of 1 gets the sellable text and style; every other value gets the red
        // unsellable style, and onClick uses the same test to allow adding.
        if (1 == datasEntity.getIsState()) {
            isVendibility_tv.setText("可售");
            isVendibility_tv.setTextColor(getResources().getColor(R.color.general));
            isVendibility_tv.setBackgroundResource(R.drawable.text_circle);
        } else {
            isVendibility_tv.setText("不可售");
            isVendibility_tv.setTextColor(getResources().getColor(R.color.main_red));
            isVendibility_tv.setBackgroundResource(R.drawable.red_frame);
        }

        if (0 != datasEntity.getCount()) {
            purpose_number_tv.setText(datasEntity.getCount() + "人有意向");
        } else {
            purpose_number_tv.setText("");
        }

        house_type.setText(datasEntity.getShi() + "室" + datasEntity.getTing() + "厅");
        // The price must be an integer string, because it goes through Long.parseLong before
        // formatting.
        if (!"".equals(datasEntity.getPrice()) && null != datasEntity.getPrice()) {
            unit_price_tv.setText("￥" + MoneyFormatUtils.moneyFormat(Long.parseLong(datasEntity.getPrice())) + "/" + getSquare());
        }


        if (!"".equals(datasEntity.getArea()) && !"".equals(datasEntity.getPrice())
                && null != datasEntity.getArea() && null != datasEntity.getPrice()) {
            // Total equals area times unit price, rounded to a long. For example, area "89.5" and
            // price "12000" give 1074000, which is then passed to moneyFormat.
            Total_price.setText("￥" + MoneyFormatUtils.moneyFormat(Math.round(Double.parseDouble(datasEntity.getArea()) * Long.parseLong(datasEntity.getPrice()))));
        }

        // A deal amount of zero is treated as no deal and leaves the field blank.
        if (0 != datasEntity.getDealmony()) {
            actual_price.setText("￥" + MoneyFormatUtils.moneyFormat(datasEntity.getDealmony()));
        } else {
            actual_price.setText("");
        }


        Log.e("==", ">>" + datasEntity.getArea() + "/" + (null == datasEntity.getArea()) + "/" + ("" == datasEntity.getArea()));
        // An empty or null area clears the field instead of showing a bare unit.
        if (!"".equals(datasEntity.getArea()) && null != datasEntity.getArea()) {
            buildingArea.setText(datasEntity.getArea() + getSquare());
        } else {
            buildingArea.setText("");
        }

        orientation.setText(datasEntity.getChaoXiang());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_img_view:
                // The viewer opens only when there is an image path; zoom_in/fade_out here pairs
                // with LookPicActivity's fade_in/zoom_out on exit.
                if (null != datasEntity.getImgpath() && !"".equals(datasEntity.getImgpath())) {
                    Intent intent = new Intent(this, LookPicActivity.class);
                    intent.putExtra("picPath", datasEntity.getImgpath());
                    startActivity(intent);
                    //在两个Activity进行切换时需要添加过渡动画
                    overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);//通过资源文件添加动画
                }

                break;
            // The operate text and the operate image both lead to the add action.
            case R.id.title_operate:
            case R.id.title_operate_img:
                System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                if (1 == datasEntity.getIsState()) {
                    if (null != value) {
                        value.putString("add", "add");
                        // Subscribers get the bundle with "add" set. The picker screen
                        // (AddHouseActivity) and this one are then both closed, so the user goes
                        // back past the picker.
                        EventBus.getDefault().post(value);
                        ActivityCollector.finishActivity(AddHouseActivity.class);
                        T.show(this, "添加成功");
                        this.finish();
                    } else {
                        T.show(this, "添加失败，请重新添加");
                    }
                } else {
                    // A house that is not sellable is refused with a message, and the screen stays
                    // open.
                    T.show(this, "该房已售出，请选择其他可售房源");
                }

                break;
        }
    }
}
