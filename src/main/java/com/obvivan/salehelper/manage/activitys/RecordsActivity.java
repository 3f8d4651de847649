/*
 * Shows one customer's visit records and follow-up records as two tabs of a ViewPager. Both tab
 * fragments are built with the same customer object, which comes from the launching intent's
 * "bundle" extra. setContentView reads that customer and a style flag, and initView then builds
 * the pager with them. Counselors get an add button that opens a two-item menu and starts
 * AddRecordActivity with a record-type code and the same customer. A style of 5 makes the screen
 * open on the follow-up tab.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.manage.BaseActivitys;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.fragments.recordsfragment.FollowRecordFragment;
import com.obvivan.salehelper.manage.fragments.recordsfragment.VisitRecordFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 到访记录 和 跟进记录 组合
 */
public class RecordsActivity extends BaseActivitys {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ResCustomerInfo mInfo;
    /**
     * The initial 0 never survives, because setContentView overwrites it with the intent value or
     * -1 when "style" is absent; only the value 5 changes behaviour.
     */
    int style = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_records_layout);
        // The intent must carry a Bundle extra named "bundle"; without it getBundleExtra returns
        // null and this line throws before the screen is built.
        mInfo = (ResCustomerInfo) getIntent().getBundleExtra("bundle").getSerializable("customerInfo");
        style = getIntent().getBundleExtra("bundle").getInt("style", -1);
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.IndicatorColor));

        // The adapter receives mInfo here, so the customer must already have been read in
        // setContentView.
        MyAdapter myadapter = new MyAdapter(getSupportFragmentManager(), mInfo);
        viewPager.setAdapter(myadapter);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置模式，如果要滑动的话，就是MODE_SCROLLABLE。滑动的话是左对齐，固定的话是平铺开，居中对齐

        // The tab strip takes its labels from the adapter's getPageTitle and keeps the selected
        // tab and the visible page in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(myadapter);
        findViewById(R.id.message_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addView = (ImageView) findViewById(R.id.add_records);
        // Only counselors may add records; for everyone else the button is INVISIBLE, so it still
        // keeps its space in the layout.
        if (User.isCounselor()) {
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });
        } else {
            addView.setVisibility(View.INVISIBLE);
        }
        // Index 1 is the follow-up fragment, because the adapter adds the visit fragment first and
        // the follow-up fragment second.
        if (style == 5) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void initData() {

    }

    private void showMenu() {
        String[] strings = {"到访记录", "跟进记录"};
        // JDialog hands back the tapped label text, and the switch below matches these exact
        // literals, so a renamed menu item needs the matching case renamed too.
        JDialog.showDialog(this, "", strings, new JDialog.DialogItemClickListener() {
            @Override
            public void confirm(String result) {
                JDialog.dismiss();
                // "Record" carries 0 for a visit and 1 for a follow-up, the same order as the tab
                // indexes; both branches also pass the customer under "info".
                Intent intent = new Intent(RecordsActivity.this, AddRecordActivity.class);
                switch (result) {
                    case "到访记录":
                        intent.putExtra("Record", 0);
                        intent.putExtra("info", mInfo);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                        break;
                    case "跟进记录":
                        intent.putExtra("Record", 1);
                        intent.putExtra("info", mInfo);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                        break;
                }
            }
        });
    }

    private ImageView addView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Builds both page fragments up front in its constructor, and getItem returns those same
     * instances rather than creating new ones.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        //tab名的列表
        private String[] tabTitles = new String[]{"到访记录", "跟进记录"};
        /**
         * Holds the visit fragment at index 0 and the follow-up fragment at index 1; getCount uses
         * tabTitles.length, so this list and tabTitles must stay the same length.
         */
        List<Fragment> fragments = new ArrayList<Fragment>();

        public MyAdapter(FragmentManager fm, ResCustomerInfo customerInfo) {
            super(fm);
            // A single Bundle holding the customer is set as the arguments of both fragments.
            Bundle bundle = new Bundle();
            bundle.putSerializable("customerInfo", customerInfo);

            VisitRecordFragment visitRecordFragment = VisitRecordFragment.newInstance();
            visitRecordFragment.setArguments(bundle);
            FollowRecordFragment followRecordFragment = FollowRecordFragment.newInstance();
            followRecordFragment.setArguments(bundle);
            fragments.add(visitRecordFragment);
            fragments.add(followRecordFragment);

        }

        @Override
        public Fragment getItem(int position) {
            //根据Tab页的下标来获取对应的Fragment
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return tabTitles.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
