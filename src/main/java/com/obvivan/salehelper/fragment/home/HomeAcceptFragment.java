/*
 * Shows a paged list of customers for the signed-in user and lets directors allot, share or mark a
 * customer invalid. initView picks one of two adapters by role, and initData seeds the shared
 * mDataList from the bundle and starts a refresh. onRefresh and both onLoadMore methods queue
 * requests on DownloadManager with this fragment as the listener. The callbacks onDlStart,
 * onDlCompleted and onDlError branch on the task tag to show progress, merge pages into mDataList
 * or report errors. A disposal action first stores the chosen customer in mDisposeCustomer, which
 * allot, share and invalid then read, so the dialog must run before them.
 */
package com.obvivan.salehelper.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.ToastDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.fragment.customer.CustomerInfoFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.SelectStaffActivity;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class HomeAcceptFragment extends
		IFragment implements AdapterView.OnItemClickListener, RefreshListView.IXListViewListener,
		IDownloadListener, LoadMoreHandler {

	/**
	 * Footer container that drives paging; it is set up once in initView and told after each page
	 * whether more data remains.
	 */
	LoadMoreListViewContainer loadMoreListViewContainer;

	private RefreshListView mListView;
    Context context;

    public HomeAcceptFragment() {
        super();
    }

    public HomeAcceptFragment(Context context) {
        super();
        this.context = context;
    }

    /**
     * Either AcceptAdapter or UnDisposedAdapter, chosen by role in initView; both read mDataList.
     */
    private IBaseAdapter<ResCustomerInfo> mListAdapter;
	/**
	 * Backing list shared with the adapter; a refresh clears it and each page appends to it, so
	 * its size also gives the next page number.
	 */
	private ArrayList<ResCustomerInfo> mDataList;

	/**
	 * Customer picked in the director's dialog or from the counselor's row button; allot, share
	 * and invalid send its id.
	 */
	private ResCustomerInfo mDisposeCustomer;

	/**
	 * Request code for the staff picker; onActivityResult acts only on results carrying this code.
	 */
	private static final int ALLOT_CODE = 200;

	/**
	 * Number of rows asked for per page; a page with at least this many rows is taken as a sign
	 * that more may follow.
	 */
	private static final int PAGE_SIZE = 20;

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		TitleView title = (TitleView) $(R.id.common_list_title);
		title.setTitleText("我收到的客户");
		title.hideOperate();
		mDataList = new ArrayList<ResCustomerInfo>();
		mListView = (RefreshListView) $(R.id.common_list_view);

        // The guard keeps a single container and handler if initView runs again on the same
        // instance.
        if(loadMoreListViewContainer == null){
            loadMoreListViewContainer = (LoadMoreListViewContainer) $(R.id.load_more_list_view_container);
            //默认点击加载更多的布局样式
            loadMoreListViewContainer.useDefaultFooter();
            loadMoreListViewContainer.setLoadMoreHandler(this);
        }

		// Role decides the adapter and the title. A counselor gets tappable rows; a director gets
		// the pending list with a history button, and each row's button opens the disposal dialog
		// with the customer held in the button tag.
		if (User.isCounselor()) {
			mListAdapter = new AcceptAdapter(getActivity(), mDataList);
		} else if (User.isDirector()) {
			title.setTitleText("待分配的客户");
			title.setOperateText("历史记录");
			title.setOperateOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFragment(new AllotHistoryFragment());
				}
			});
			mListAdapter = new UnDisposedAdapter(getActivity(), mDataList, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDisposedDialog((ResCustomerInfo) v.getTag());
				}
			});
		}
        // Pull-up loading on the list itself is turned off, so paging goes through the load-more
        // container instead.
        mListView.setPullLoadEnable(false);
        mListView.setFooterDividersEnabled(false);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		// A passed-in "list" replaces the list made in initView, so updateList is needed to point
		// the adapter at it; a null or missing entry falls back to an empty list.
		if (mBundle != null) {
			mDataList = (ArrayList<ResCustomerInfo>) mBundle
					.getSerializable("list");
		}
		if (mDataList == null) {
			mDataList = new ArrayList<ResCustomerInfo>();
		}
		mListAdapter.updateList(mDataList);

		// Starts the refresh on the list, whose listener was set to this fragment in initView.
		mListView.startRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Row 0 is skipped and items are read at position - 1, so row 1 maps to item 0. Directors
		// act through the row button, so taps on their rows do nothing.
		if (position == 0 || User.isDirector()) {
			return;
		}
		ResCustomerInfo info = mListAdapter.getItem(position - 1);
        CustomerInfoFragment fragment = new CustomerInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", true);
        bundle.putSerializable("info", info);
        fragment.setArguments(bundle);
        openFragment(fragment);
	}

	/**
	 * Requests page 1 under the tag "homeAcceptRefresh"; onDlCompleted clears mDataList for this
	 * tag before adding the rows.
	 */
	@Override
	public void onRefresh() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 0);
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("homeAcceptRefresh",
				"http://app.example/SalesServers1_1/recommend/queryRecBystages.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("homeAcceptRefresh");
	}

	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		map.put("stage", 0);
		// The page number follows from the rows held: with 40 rows, 40 / 20 + 1 = 3; with 25,
		// integer division gives 25 / 20 + 1 = 2.
		map.put("page", mDataList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("homeAcceptMore",
				"http://app.example/SalesServers1_1/recommend/queryRecBystages.do", map, new ResCustomers(), this);
		DownloadManager.getInstance().startDlTask("homeAcceptMore");
	}

	/**
	 * Stores the customer before showing the choices, so share, invalid and the later allot know
	 * which id to send; allot waits for the staff picker to return through onActivityResult.
	 */
	private void showDisposedDialog(ResCustomerInfo item) {
		mDisposeCustomer = item;
		JDialog.showDialog(getActivity(), "", new String[] { "分配", "共享",
				"设为无效" }, new JDialog.DialogItemClickListener() {
			@Override
			public void confirm(String result) {
				JDialog.dismiss();

				if ("分配".equals(result)) {
					Intent intent = new Intent(getActivity(),
							SelectStaffActivity.class);
					// The picker is started on the activity, with a slide-in transition applied
					// right after.
					getActivity().startActivityForResult(intent, ALLOT_CODE);
					getActivity().overridePendingTransition(
							R.anim.push_right_to_left_in,
							R.anim.push_right_to_left_out);
				} else if ("共享".equals(result)) {
					share();
				} else if ("设为无效".equals(result)) {
					invalid();
				}
			}
		});
	}
	
	/**
	 * Sends the chosen staff id with the stored customer id, passing null where list requests pass
	 * a ResCustomers.
	 */
	private void allot(ResPersonInfo info) {
		Map<String, Object> map = User.getTokenMap();
		map.put("staff_id", info.id);
		map.put("id", mDisposeCustomer.id);
		DownloadManager.getInstance().addDlTask("allot",
				"http://app.example/SalesServers1_1/recommend/AllotRec.do", map, null, this);
		DownloadManager.getInstance().startDlTask("allot");
	}

	private void share() {
		Map<String, Object> map = User.getTokenMap();
		map.put("id", mDisposeCustomer.id);
		DownloadManager.getInstance().addDlTask("share",
				"http://app.example/SalesServers1_1/recommend/shareRec.do", map, null, this);
		DownloadManager.getInstance().startDlTask("share");
	}

	private void invalid() {
		Map<String, Object> map = User.getTokenMap();
		map.put("id", mDisposeCustomer.id);
		DownloadManager.getInstance().addDlTask("invalid",
				"http://app.example/SalesServers1_1/recommend/setInvalid.do", map, null, this);
		DownloadManager.getInstance().startDlTask("invalid");
	}
	
	/**
	 * Opens the customer details with isEdit true, using the same bundle that onItemClick builds.
	 */
	private void edit(ResCustomerInfo info) {
        CustomerInfoFragment fragment = new CustomerInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", true);
        bundle.putSerializable("info", info);
        fragment.setArguments(bundle);
        openFragment(fragment);
	}
	
	/**
	 * Only the three disposal tags show a blocking progress dialog; list loads rely on the list's
	 * own indicators.
	 */
	@Override
	public void onDlStart(String tag) {
		if ("allot".equals(tag)) {
			LoadDialog.showLoad(getActivity(), "正在分配，请稍后…", null);
		} else if ("share".equals(tag)) {
			LoadDialog.showLoad(getActivity(), "正在共享，请稍后…", null);
		} else if ("invalid".equals(tag)) {
			LoadDialog.showLoad(getActivity(), "正在设置无效，请稍后…", null);
		}
	}

	@Override
	public void onDlCompleted(String tag, Response response, String result) {
		// Refresh results stop the list indicators; every other tag, including "homeAcceptMore",
		// closes the progress dialog.
		if("homeAcceptRefresh".equals(tag)){
			mListView.stopRefresh();
            mListView.stopLoadMore();
		}else{
			LoadDialog.close();
		}
		// On success, each disposal tag shows a message and then refreshes from page 1; any other
		// tag is handled as a page of customers.
		if (response.success) {
			if ("allot".equals(tag)) {
                // A nonzero integral shows a dialog with, for example, "+5"; otherwise a short
                // toast is shown.
                if (response.integral != 0) {
                    new ToastDialog(getActivity()).builder().setTip1("恭喜，分配成功").setTip2("+"
                            + response.integral + "积分").show();
                } else {
                    T.show(getActivity(), "分配成功" + (response.integral == 0 ? "" : ",积分+" + response.integral));
                }
				mListView.startRefresh();
			} else if ("share".equals(tag)) {
                if (response.integral != 0) {
                    new ToastDialog(getActivity()).builder().setTip1("恭喜，共享成功").setTip2("+"
                            + response.integral + "积分").show();
                } else {
                    T.show(getActivity(), "共享成功" + (response.integral == 0 ? "" : ",积分+" + response.integral));
                }
				mListView.startRefresh();
			} else if ("invalid".equals(tag)) {
				T.show(getActivity(), "设置成功");
				mListView.startRefresh();
			} else {
				if ("homeAcceptRefresh".equals(tag)) {
					mDataList.clear();
				}
				List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;
                if (list != null) {
                    // The first argument is true when the page came back empty, and the second
                    // only when it was full: 20 rows give (false, true) and 7 give (false, false).
                    // Null data gives (true, false).
                    loadMoreListViewContainer.loadMoreFinish(list.size() == 0, list.size() >= PAGE_SIZE);
                    mDataList.addAll(list);
                } else {
                    loadMoreListViewContainer.loadMoreFinish(true, false);
                }

				mListAdapter.updateList(mDataList);
			}
		} else {
			// A server-side failure shows the server's message for any tag.
			T.show(getActivity(), response.message);
		}
	}

	@Override
	public void onDlError(String tag, int errorCode) {
        // Both list tags mark the load-more footer as failed, with text asking the user to tap to
        // reload.
        if ("homeAcceptRefresh".equals(tag) || "homeAcceptMore".equals(tag)) {
            loadMoreListViewContainer.loadMoreError(0, "加载失败，点击重新加载");
        }

		if("homeAcceptRefresh".equals(tag)){
            mListView.stopRefresh();
            mListView.stopLoadMore();
		}else{
            LoadDialog.close();
		}
		// -3 and -2 map to the timeout and network messages; any other code gets a message chosen
		// by tag, with "刷新失败" for both list tags.
		switch (errorCode) {
		case -3:
			T.show(getActivity(), R.string.network_timeout);
			break;
		case -2:
			T.show(getActivity(), R.string.network_exception);
			break;
		default:
			if ("allot".equals(tag)) {
				T.show(getActivity(), "分配失败");
			} else if ("share".equals(tag)) {
				T.show(getActivity(), "共享失败");
			} else if ("invalid".equals(tag)) {
				T.show(getActivity(), "设置失败");
			} else {
				T.show(getActivity(), "刷新失败");
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for ALLOT_CODE with a non-null "info" extra calls allot, which uses
		// the mDisposeCustomer stored earlier.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ALLOT_CODE) {
				ResPersonInfo person = (ResPersonInfo) data.getSerializableExtra("info");
				if (person != null) {
					allot(person);
				}
			}
		}
	}
	
	/**
	 * Keeps the first three characters and everything from index 7 on, masking the four in
	 * between: "12345678901" becomes "123****8901".
	 */
	private String getPhone(String phone) {
		StringBuffer sb = new StringBuffer();
		sb.append(phone.substring(0, 3)).append("****").append(phone.substring(7));
		return sb.toString();
	}

	/**
	 * Handles the counselor's row button: it records the customer, then opens it for editing.
	 */
	private void showSelectDialog(ResCustomerInfo info) {
		mDisposeCustomer = info;
		edit(info);
	}

    /**
     * The container's load-more callback; it sends the same request as onLoadMore() under the same
     * tag.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        Map<String, Object> map = User.getTokenMap();
        map.put("stage", 0);
        map.put("page", mDataList.size() / PAGE_SIZE + 1);
        map.put("size", PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("homeAcceptMore",
                "http://app.example/SalesServers1_1/recommend/queryRecBystages.do", map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("homeAcceptMore");
    }

    /**
     * Counselor rows: each bind creates a click listener that captures that row's customer.
     */
    private class AcceptAdapter extends IBaseAdapter<ResCustomerInfo> {
		
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Shows the default face for empty, failed or loading images, drawn with a corner radius
		 * of 100 px.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_face)
        .showImageOnFail(R.drawable.default_face)
        .showImageOnLoading(R.drawable.default_face)
        .displayer(new RoundedBitmapDisplayer(100))
        .build();
		
		public AcceptAdapter(Context context, List<ResCustomerInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder reuse: a fresh view is inflated and its children cached in its tag, while a
			// recycled view reuses the cached children.
			ViewHolder hold = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.home_accept_customer_item, null);
				hold = new ViewHolder();
				hold.face = (ImageView) $(convertView, R.id.home_accept_item_face);
				// The face view is hidden here, and displayImage is still called on it below.
				hold.face.setVisibility(View.GONE);
				hold.name = (TextView) $(convertView, R.id.home_accept_item_name);
				hold.phone = (TextView) $(convertView, R.id.home_accept_item_phone);
				hold.type = (TextView) $(convertView, R.id.home_accept_item_type);
				hold.time = (TextView) $(convertView, R.id.home_accept_item_time);
				hold.contact = (TextView) $(convertView, R.id.home_accept_item_contact);
				hold.contact.setText("马上处理");
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			final ResCustomerInfo info = getItem(position);
			imageLoader.displayImage("http://app.example/SalesServers1_1/" + info.face, hold.face, options);
			hold.name.setText(info.name);
			hold.phone.setText(getPhone(info.phone));
			// allotTime is parsed as seconds and multiplied by 1000 for milliseconds, then shown
			// as month-day hour:minute.
			hold.time.setText(DateUtils.getTime(Long.parseLong(info.allotTime) * 1000, new SimpleDateFormat("MM-dd HH:mm")));
            // Stage 2 labels the row "分配" on the general background; any other stage shows "抢" on
            // the senior background.
            hold.type.setText(info.stage == 2 ? "分配" : "抢");
            hold.type.setBackgroundResource(info.stage == 2 ? R.drawable.level_general_item : R.drawable.level_senior_item);
			hold.contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectDialog(info);
				}
			});
			return convertView;
		}
	}

	/**
	 * Director rows: every row shares the one listener passed in, which reads the customer from
	 * the button tag.
	 */
	private class UnDisposedAdapter extends IBaseAdapter<ResCustomerInfo> {
    	
		private View.OnClickListener mListener;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_face)
        .showImageOnFail(R.drawable.default_face)
        .showImageOnLoading(R.drawable.default_face)
        .displayer(new RoundedBitmapDisplayer(100))
        .build();
		
		protected UnDisposedAdapter(Context context, List<ResCustomerInfo> list, View.OnClickListener listener) {
			super(context, list);
			mListener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.customer_item_layout, null);
				hold = new ViewHolder();
				hold.face = (ImageView) $(convertView, R.id.customer_item_face);
				hold.name = (TextView) $(convertView, R.id.customer_item_name);
				hold.phone = (TextView) $(convertView, R.id.customer_item_phone);
				hold.time = (TextView) $(convertView, R.id.customer_item_time);
				hold.contact = (TextView) $(convertView, R.id.customer_item_level);
				hold.contact.setBackgroundResource(R.drawable.circle_rectangle_red_bg);
				hold.contact.setText("马上处理");
				hold.contact.setTextColor(getResources().getColor(R.color.main_red));
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			ResCustomerInfo info = getItem(position);
            hold.name.setText(info.name);
			hold.phone.setText(getPhone(info.phone));
			// refereeTime is also parsed as seconds and shown with the year.
			hold.time.setText(DateUtils.getTime(Long.parseLong(info.refereeTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
			hold.contact.setOnClickListener(mListener);
			// The tag is reset on each bind because a recycled view would otherwise carry the
			// previous row's customer.
			hold.contact.setTag(info);
			return convertView;
		}
    	
    }
	
	/**
	 * Shared by both adapters; type is filled only by AcceptAdapter.
	 */
	private class ViewHolder {
		ImageView face;
		TextView name;
		TextView phone;
		TextView type;
		TextView time;
		TextView contact;
	}
}
