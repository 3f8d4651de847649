/*
 * Lists password actions for the current user and opens UpdatePayActivity in the matching mode.
 * initView offers pay-password items to managers and withdraw-password items to everyone else: a
 * set item when no password exists, or modify and forget items when one does. onItemClick maps the
 * tapped label back to a mode string, so the labels in mList must match the strings compared there
 * exactly.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码管理：支付密码、提现密码
 */

public class WithdrawPassActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Item labels in display order; both building the list and handling clicks depend on this
     * exact text.
     */
    private List<String> mList;

    @Override
    public void setContentView() {
        setContentView(R.layout.common_list_layout);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.common_list_title);
        // Default title, which is replaced below for managers.
        titleView.setTitleText("提现密码");
        mList = new ArrayList<>();
        if (User.isManager()) {
            titleView.setTitleText("支付密码");
            if (User.isSetPayPwd()) {
                mList.add("修改支付密码");
                mList.add("忘记支付密码");
            } else {
                mList.add("设置支付密码");
            }
        } else {
            if (User.isSetWithdrawPwd()) {
                mList.add("修改提现密码");
                mList.add("忘记提现密码");
            } else {
                mList.add("设置提现密码");
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_text_arrow_layout, R.id.item_text, mList);
        RefreshListView mNotifyList = (RefreshListView) findViewById(R.id.common_list_view);
        // Pull-to-refresh is turned off because the list is built once in initView and initData
        // loads nothing.
        mNotifyList.setPullRefreshEnable(false);
        mNotifyList.setAdapter(adapter);
        mNotifyList.setOnItemClickListener(this);
        mNotifyList.setFooterDividersEnabled(false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(WithdrawPassActivity.this, UpdatePayActivity.class);
        Bundle bundle = new Bundle();
        // List positions are offset by one from mList: position 0 is ignored and position n reads
        // mList.get(n - 1). For example, for a manager who has a pay password, position 2 picks
        // 忘记支付密码 ("forget pay password").
        if (position == 0) {
            return;
        } else if (User.isManager()) {
            if ("设置支付密码".equals(mList.get(position - 1))) {
                bundle.putString("mode", getString(R.string.pwd_pay_set));
            } else if ("修改支付密码".equals(mList.get(position - 1))) {
                bundle.putString("mode", getString(R.string.pwd_pay_update));
            } else if ("忘记支付密码".equals(mList.get(position - 1))) {
                bundle.putString("mode", getString(R.string.pwd_pay_forget));
            }
        } else {
            if ("设置提现密码".equals(mList.get(position - 1))) {
                bundle.putString("mode", getString(R.string.pwd_withdraw_set));
            } else if ("修改提现密码".equals(mList.get(position - 1))) {
                bundle.putString("mode", getString(R.string.pwd_withdraw_update));
            } else if ("忘记提现密码".equals(mList.get(position - 1))) {
                bundle.putString("mode", getString(R.string.pwd_withdraw_forget));
            }
        }
        // UpdatePayActivity receives the mode inside a nested Bundle under the key "bundle",
        // matching the forget-password path in WithdrawActivity.
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
    }
}
