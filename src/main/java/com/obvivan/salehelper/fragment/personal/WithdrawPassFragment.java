/*
 * Shows a fixed menu of password actions and opens UpdatePayFragment in the mode that matches the
 * tapped entry. initView builds mList from User flags: managers get pay-password entries and
 * title, others get withdrawal-password entries. If the password is already set the menu offers
 * change and forgot; otherwise it offers only set. onItemClick maps the tapped row back to mList
 * and picks the mode by comparing the entry's label, so the labels added in initView and the ones
 * compared in onItemClick must stay identical.
 */
package com.obvivan.salehelper.fragment.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.fragment.UpdatePayFragment;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;

public class WithdrawPassFragment extends IFragment implements AdapterView.OnItemClickListener {
	private List<String> mList;

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_layout;
	}

	@Override
	protected void initView() {
		TitleView title = $(R.id.common_list_title);
		title.setTitleText("提现密码");

		mList = new ArrayList<String>();
		// For managers the title set just above is replaced with the pay-password title.
		if (User.isManager()) {
			((TitleView) $(R.id.common_list_title)).setTitleText("支付密码");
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

		// Each string is shown in the item_text view of the row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_text_arrow_layout, R.id.item_text, mList);
		RefreshListView listView = $(R.id.common_list_view);
		// Pull-to-refresh is turned off because the entries come from local flags, not from a
		// server.
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setFooterDividersEnabled(false);
	}

	/**
	 * Nothing to load; the menu is fixed when the view is built.
	 */
	@Override
	protected void initData() {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position == 0) {
			return;
		}
		// The entry is position - 1 because the header takes position 0; tapping the first entry
		// gives position 1 and reads mList.get(0).
		if (User.isManager()) {
			// The label text decides the mode, so renaming an entry in initView without changing
			// it here makes that tap do nothing.
			if ("设置支付密码".equals(mList.get(position - 1))) {
				UpdatePayFragment fragment = new UpdatePayFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mode", getString(R.string.pwd_pay_set));
				fragment.setArguments(bundle);
				openFragment(fragment);
			} else if ("修改支付密码".equals(mList.get(position - 1))) {
				UpdatePayFragment fragment = new UpdatePayFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mode", getString(R.string.pwd_pay_update));
				fragment.setArguments(bundle);
				openFragment(fragment);
			} else if ("忘记支付密码".equals(mList.get(position - 1))) {
				UpdatePayFragment fragment = new UpdatePayFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mode", getString(R.string.pwd_pay_forget));
				fragment.setArguments(bundle);
				openFragment(fragment);
			}
		} else {
			if ("设置提现密码".equals(mList.get(position - 1))) {
				UpdatePayFragment fragment = new UpdatePayFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mode", getString(R.string.pwd_withdraw_set));
				fragment.setArguments(bundle);
				openFragment(fragment);
			} else if ("修改提现密码".equals(mList.get(position - 1))) {
				UpdatePayFragment fragment = new UpdatePayFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mode", getString(R.string.pwd_withdraw_update));
				fragment.setArguments(bundle);
				openFragment(fragment);
			} else if ("忘记提现密码".equals(mList.get(position - 1))) {
				UpdatePayFragment fragment = new UpdatePayFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mode", getString(R.string.pwd_withdraw_forget));
				fragment.setArguments(bundle);
				openFragment(fragment);
			}
		}
	}
}
