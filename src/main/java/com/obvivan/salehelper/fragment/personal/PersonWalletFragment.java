/*
 * Shows the wallet screen for two kinds of user, picking in initView, by User.isManager(), whether
 * the list holds agent credit records (ListAdapter over WalletItem) or manager payment records
 * (C3Adapter over ResCustomerInfo). initData requests the user info under the tag "getCredit" to
 * fill the balance header. The list's refresh and load-more callbacks send paged requests. Every
 * request reports back to this fragment's IDownloadListener methods, so the tag string alone
 * decides how a result is handled and whether the list is cleared before new items are appended.
 * For agents, the title menu leads to the withdrawal, bank card and withdrawal password screens,
 * depending on whether a withdrawal password is set.
 */
package com.obvivan.salehelper.fragment.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.entity.ResWalletItem;
import com.obvivan.salehelper.entity.WalletItem;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.WalletDetailActivity;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包，业务经理和代理共用界面，业务经理的数据格式与代理不同
 *
 */
public class PersonWalletFragment extends IFragment implements RefreshListView.IXListViewListener,IDownloadListener {

	/**
	 * Sent as the page size with every paged request; a page shorter than this turns off
	 * pull-to-load-more, and the next page number is derived by dividing the held item count by
	 * it.
	 */
	private static final int PAGE_SIZE = 20;
	private TextView moneyView;	//额度
	private TextView assetsView;	// 我的资产/我的账户余额
	private TextView tvDeclare; //收支明细/付款明细
	private RefreshListView mListView;
	private IBaseAdapter mListAdapter;

	/**
	 * Stays null until the first successful agent list response, so the adapter is built with null
	 * and receives the real list later through updateList.
	 */
	private List<WalletItem> mDataList;	//代理数据
	/**
	 * Created lazily in onDlCompleted in the same way as mDataList, and filled only for managers.
	 */
	private List<ResCustomerInfo> mC3DataList; //客户经理数据
	private TextView remainView;

	@Override
	protected int getLayoutId() {
		return R.layout.person_wallet_layout;
	}
	@Override
	protected void initView() {
		TitleView title = $(R.id.person_wallet_title);
		title.setTitleText("我的钱包");
		title.setOperateImage(R.drawable.person_wallet_more);
		title.setOperateOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		mListView = $(R.id.person_wallet_list);

		// The role is read once here; the adapter chosen must match the list type that
		// onDlCompleted later passes to updateList, and managers get no menu button.
		if (User.isManager()) {
			title.hideOperate();
			mListAdapter = new C3Adapter(getActivity(), mC3DataList);
		} else {
			mListAdapter = new ListAdapter(getActivity(), mDataList);
		}
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		moneyView = $(R.id.person_wallet_money);
		assetsView = $(R.id.person_wallet_assets_text);
		remainView = $(R.id.person_wallet_remain);
		tvDeclare = $(R.id.person_wallet_details_text);

		if (User.isManager()) {
			assetsView.setText("我的账户余额(元)");
			tvDeclare.setText("付款明细");
		}  else {
			assetsView.setText("我的资产(积分)");
			tvDeclare.setText("收支明细");
		}
	}

	@Override
	protected void initData() {
		// Puts the list into its refreshing state while the header request below runs.
		mListView.startRefresh();
		Map<String,Object> map = new HashMap<>();
		map.put("token", User.getToken());
		// The "getCredit" tag is what onDlStart, onDlCompleted and onDlError check to treat this
		// as the header request, with a blocking dialog, rather than a list page.
		DownloadManager.getInstance().addDlTask("getCredit","http://app.server.example/SalesServers1_1/login/getUserInfo.do", map, new ResPersonInfo(), this);
		DownloadManager.getInstance().startDlTask("getCredit");
	}

	// 点击title显示菜单选项
	private void showMenu() {
		// The confirm callback matches these labels by string, so renaming an entry here needs the
		// comparisons below changed too.
		JDialog.showDialog(getActivity(), "", new String [] {"提现","我的银行卡","提现密码"}, new JDialog.DialogItemClickListener() {

			@Override
			public void confirm(String result) {
				JDialog.dismiss();
				if ("提现".equals(result)) {
					// Withdrawal needs a withdrawal password and at least one bound bank card;
					// without a password the user is sent to set one first.
					if (User.isSetWithdrawPwd()) {
						// 检测有无绑定银行卡
						Map<String, Object> map = User.getTokenMap();
						// Only whether the returned list is empty is used, so this query asks for
						// page 0 with a single page size.
						map.put("page", 0);
						map.put("size", PAGE_SIZE);
						DownloadManager.getInstance().addDlTask("getBankInfo", "http://app.server.example/SalesServers1_1/withdraw/queryUserBanks.do",
								map, null, new IDownloadListener() {

									@Override
									public void onDlStart(String tag) {
										LoadDialog.showLoad(getActivity(), "正在查询银行卡信息", null);
									}

									@Override
									public void onDlCompleted(String tag, Response response, String result) {
										LoadDialog.close();
										if (response.success) {
											// A null or empty card list sends the user to bind a
											// card; any card at all opens the withdrawal screen.
											if (ListUtils.isEmpty((List) response.data)) {
												// 没有绑定银行卡
												T.show(getActivity(), "请先绑定银行卡");
												openFragment(new BankCardFragment());
											} else {
												openFragment(new WithdrawFragment());
											}
										} else {
											T.show(getActivity(), response.message);
										}
									}

									@Override
									public void onDlError(String tag, int errorCode) {
										LoadDialog.close();
										// Same code mapping as the fragment's own onDlError: -3 is
										// a timeout, -2 a network exception, and anything else a
										// generic failure message.
										switch (errorCode) {
											case -3:
												//网络超时
												T.show(getActivity(), R.string.network_timeout);
												break;
											case -2:
												//网络异常
												T.show(getActivity(), R.string.network_exception);
												break;
											default:
												// 请求服务器失败
												T.show(getActivity(), "查询银行卡信息失败");
												break;
										}

									}
								});
						DownloadManager.getInstance().startDlTask("getBankInfo");

					} else {
						T.show(getActivity(), "请先设置提现密码");
						openFragment(new WithdrawPassFragment());
					}

				} else if ("我的银行卡".equals(result)) {
					if (User.isSetWithdrawPwd()) {
						openFragment(new BankCardFragment());
					} else {
						T.show(getActivity(), "请先设置提现密码");
						openFragment(new WithdrawPassFragment());
					}

				} else if ("提现密码".equals(result)) {
					openFragment(new WithdrawPassFragment());
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1 under a refresh tag, whose result replaces the list
		// instead of extending it.
		if (User.isManager()) {
			getPayHistory();
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("token", User.getToken());

			map.put("size", PAGE_SIZE);
			map.put("page", 1);
			DownloadManager.getInstance().addDlTask("getWallet", "http://app.server.example/SalesServers1_1/credit/queryCreditRecords.do", map, new ResWalletItem(), this);
			DownloadManager.getInstance().startDlTask("getWallet");
		}
	}

	@Override
	public void onLoadMore() {
		if (User.isManager()) {
			getPayHistoryMore();
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("token", User.getToken());

			map.put("size", PAGE_SIZE);
			// The next page comes from how many records are held: 40 records with PAGE_SIZE 20
			// give page 3, and by integer division 45 records also give page 3.
			map.put("page", mDataList.size()/PAGE_SIZE + 1);
			DownloadManager.getInstance().addDlTask("getWalletMore", "http://app.server.example/SalesServers1_1/credit/queryCreditRecords.do", map, new ResWalletItem(), this);
			DownloadManager.getInstance().startDlTask("getWalletMore");
		}


	}
	@Override
	public void onDlStart(String tag) {
		// Only the header request shows the blocking dialog; list requests rely on the list's own
		// refresh and load-more indicators.
		if ("getCredit".equals(tag)) {
			LoadDialog.showLoad(getActivity(), "正在获取数据…", null);
		}
	}
	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		// Every completion closes the dialog and stops both list indicators whatever the tag, so a
		// header response also ends a refresh that is still showing.
		LoadDialog.close();
		mListView.stopLoadMore();
		mListView.stopRefresh();
		if (response.success) {

			if ("getCredit".equals(tag)) {
				ResPersonInfo info = (ResPersonInfo) response.data;
				User.saveUserInfo(info);
				if (User.isManager()) {
					// The manager balance is read as a double and truncated to whole units, so
					// 1234.56 shows as 1234; agents see their credits unchanged.
					moneyView.setText(new StringBuilder().append(Double.valueOf(info.totalBalance).intValue()).toString());
				} else {
					moneyView.setText(new StringBuilder().append(info.credits).toString());
				}
			} else {
				if (User.isManager()) {	// C3经理
					if (mC3DataList == null)
						mC3DataList = new ArrayList<>();
					// Only the refresh tag clears the list; the "payHistoryRefreshMore" tag
					// appends to it.
					if ("payHistoryRefresh".equals(tag)) {
						mC3DataList.clear();
					}
					List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;
					if (list != null) {
						mC3DataList.addAll(list);
						// A full page of 20 keeps load-more on, and fewer means the last page has
						// been reached; a null list leaves the setting as it was.
						mListView.setPullLoadEnable(list.size() < PAGE_SIZE ? false : true);
					}
					mListAdapter.updateList(mC3DataList);

				} else {	// 代理
					if (mDataList == null)
						mDataList = new ArrayList<>();

					if ("getWallet".equals(tag)) {
						mDataList.clear();
					}

					// Each ResWalletItem wraps a group of records in its data field; the groups
					// are flattened into mDataList, and the page-full check counts records across
					// all groups, not groups.
					List<ResWalletItem> list = (List<ResWalletItem>) response.data;
					if (list != null) {
						int size = 0;
						for (ResWalletItem item : list) {
							size += item.data.size();
							mDataList.addAll(item.data);
						}
						mListView.setPullLoadEnable(size < PAGE_SIZE ? false : true);
					}
					mListAdapter.updateList(mDataList);
				}

			}

		} else {
			T.show(getActivity(), response.message);
		}
	}
	@Override
	public void onDlError(String tag, int errorCode) {
		// A failed header request only has the dialog to close, while a failed list request only
		// has the list indicators to stop.
		if (!"getCredit".equals(tag)) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		} else {
			LoadDialog.close();
		}
		switch (errorCode) {
			case -3:
				//网络超时
				T.show(getActivity(), R.string.network_timeout);
				break;
			case -2:
				//网络异常
				T.show(getActivity(), R.string.network_exception);
				break;
			default:
				// 请求服务器失败
				T.show(getActivity(), "获取失败");
				break;
		}
	}

	/**
	 * Manager refresh: stage 10 payment records, page 1, under the tag that makes onDlCompleted
	 * replace the list.
	 */
	private void getPayHistory() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 10);
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("payHistoryRefresh", "http://app.server.example/SalesServers1_1/payRecord/queryPayRecord.do",
				map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("payHistoryRefresh");
	}

	private void getPayHistoryMore() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 10);
		map.put("size", PAGE_SIZE);
		// The page number is derived as for agents: 20 held records with PAGE_SIZE 20 ask for page
		// 2.
		map.put("page", mC3DataList.size()/PAGE_SIZE + 1);
		DownloadManager.getInstance().addDlTask("payHistoryRefreshMore", "http://app.server.example/SalesServers1_1/payRecord/queryPayRecord.do",
				map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("payHistoryRefreshMore");
	}

	/**
	 * 列表适配器
	 */
	private class ListAdapter extends IBaseAdapter<WalletItem> {
		/**
		 * The agent list adapter; each updateList call recomputes the month and year header flags
		 * over the whole list it is given before display.
		 */
		protected ListAdapter(Context mContext, List<WalletItem> mDataList) {
			super(mContext, mDataList);
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public void updateList(List<WalletItem> list) {
			// onDlCompleted passes the accumulated mDataList, so flags are recomputed across
			// earlier pages too, and a header at a page boundary is judged against the previous
			// page's last record.
			addFlag(list);
			super.updateList(list);
		}

		/** 添加是否显示月份的标识 */
		private void addFlag(List<WalletItem> list) {
			// The first record always shows a header. For a record from the current year, a header
			// shows when its month differs from the previous record's; for older records, when its
			// year differs. Example: this year's March, March, February gives true, false, true.
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					WalletItem item = list.get(i);
					if (i == 0) {
						item.isShowMonth = true;
					} else {
						// opTime holds seconds as a decimal string and is scaled to milliseconds;
						// a non-numeric value throws NumberFormatException here.
						long time = Long.parseLong(item.opTime)*1000;	// 当前的时间戳
						long lastTime = Long.parseLong(list.get(i - 1).opTime)*1000; // 上一条存储的时间戳
						boolean isSameYear = false;
						boolean isThisYear = TimeUtils.isThisYear(time);

						if (isThisYear) {	// 今年的记录按月分组
							isSameYear = TimeUtils.isSameMonth(lastTime, time);
							if (isSameYear)
								item.isShowMonth = false;
							else
								item.isShowMonth = true;
						} else {	// 只显示到年
							isSameYear = TimeUtils.isSameYear(lastTime, time);
							if (isSameYear)
								item.isShowMonth = false;
							else
								item.isShowMonth = true;
						}

					}

				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// holder rides along in the view tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.person_wallet_item, null);
				holder = new ViewHolder();
				holder.status = $(convertView, R.id.person_wallet_item_status);
				holder.name = $(convertView, R.id.person_wallet_item_name);
				holder.time = $(convertView, R.id.person_wallet_item_date);
				holder.number = $(convertView, R.id.person_wallet_item_number);
				holder.month = $(convertView, R.id.tv_wallet_list_item_month);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WalletItem item = getItem(position);
			holder.name.setText(item.name);
			// op 0 is labelled as a withdrawal. Ops 0 and 14 are shown as a green minus and every
			// other op as a red plus, so op 14 with credit 500 shows "-500".
			holder.status.setText(item.op == 0 ? "提现" : item.opName);
			holder.number.setText(new StringBuilder().append(item.op == 0 || item.op == 14 ? "-" : "+").append(item.credit).toString());
			holder.number.setTextColor(item.op == 0 || item.op == 14 ? Color.parseColor("#ff34b97f") : Color.RED);

			// Records from this year show month-day time and a month header; older records show
			// the full date and a year header. Whether the header is visible comes only from the
			// isShowMonth flag set in addFlag.
			long timeStamp = Long.parseLong(item.opTime)*1000;
			boolean isThisYear = TimeUtils.isThisYear(timeStamp);
			if (isThisYear) {
				holder.time.setText(DateUtils.getTime(timeStamp, new SimpleDateFormat("MM-dd HH:mm")));
				holder.month.setText(TimeUtils.getMonth(timeStamp));
			} else {
				holder.time.setText(DateUtils.getTime(timeStamp, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
				holder.month.setText(TimeUtils.getYear(timeStamp));
			}

			if (item.isShowMonth) {
				holder.month.setVisibility(View.VISIBLE);
			} else {
				holder.month.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进入钱包流水详情，入参item.name
					Intent intent = new Intent(getActivity(), WalletDetailActivity.class);
					// A record with recId 0 opens the detail screen under a fixed title instead of
					// its own name.
					intent.putExtra("name", item.recId == 0 ? "收支明细" : item.name);
					intent.putExtra("recId", item.recId);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public TextView status;		// 提现或操作名称
			public TextView name;
			public TextView time;	// 日期
			public TextView number;	// 积分变动
			private TextView month;
		}
	}
	/**
	 * 业务经理列表适配器
	 */
	private class C3Adapter extends IBaseAdapter<ResCustomerInfo> {
		/**
		 * The manager list adapter; rows reuse the agent row layout, with the status slot used as
		 * a fixed label.
		 */
		protected C3Adapter(Context mContext, List<ResCustomerInfo> mDataList) {
			super(mContext, mDataList);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.person_wallet_item, null);
				holder = new ViewHolder();
				holder.tip = $(convertView, R.id.person_wallet_item_status);
				// The label is the same for every row, so it is set once when the view is inflated
				// rather than on each bind.
				holder.tip.setText("付款成功");
				holder.customer = $(convertView, R.id.person_wallet_item_name);
				holder.time = $(convertView, R.id.person_wallet_item_date);
				holder.money = $(convertView, R.id.person_wallet_item_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResCustomerInfo item = getItem(position);
			holder.customer.setText(item.rec_name);
			// An empty payment time shows blank; otherwise the seconds value is scaled to
			// milliseconds and shown as a date only.
			if (TextUtils.isEmpty(item.payMoneyTime))
				holder.time.setText("");
			else
				holder.time.setText(DateUtils.getTime(Long.parseLong(item.payMoneyTime)*1000, new SimpleDateFormat("yyyy-MM-dd")));
			// The amount is truncated to an integer, so 99.9 shows as 99.
			holder.money.setText(new StringBuilder().append(item.paymoneySum.intValue()).toString());
			return convertView;
		}

		private class ViewHolder {
			public TextView tip;
			public TextView customer;
			public TextView time;	// 日期
			public TextView money;	// 金额
			public TextView counselor;	// 顾问
		}
	}
}
