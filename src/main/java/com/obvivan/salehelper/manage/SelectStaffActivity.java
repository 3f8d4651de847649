/*
 * Lets the user pick a consultant to assign, from a list shown in an ExpandableListView through
 * ConsultantAdapter, and returns the pick to the calling activity. initData requests page one from
 * the staff query service through the shared DownloadManager under a named task. The download
 * callbacks then open and close a loading dialog and refill mPersonList, the list the adapter was
 * built on. Tapping a group either refuses the staff whose id matches the staffId passed in, or
 * asks for confirmation and finishes with RESULT_OK and the chosen ResPersonInfo in the extras.
 */
package com.obvivan.salehelper.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.Helper;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.dialog.AlertDialog;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.adapters.ConsultantAdapter;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.entity.ResPersons;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <b>选择置业顾问</b></br></br> 
 * 显示可以分配的置业顾问
 */
public class SelectStaffActivity extends BaseActivity 
	implements RefreshListView.IXListViewListener,AdapterView.OnItemClickListener,IDownloadListener{
	
	/**
	 * Page length sent as the size parameter; onLoadMore also divides the current list length by
	 * it to find the next page number.
	 */
	private static final int PAGE_SIZE = 20;//每页顾问个数
	/**
	 * Read from the staffId extra in initView; defaults to 0 when the extra is absent, and the
	 * group with this id cannot be picked.
	 */
	private int staffId;//当前顾问ID
	private ExpandableListView exListView;
	
	//输出列表
	private List<ResPersonInfo> mPersonList;
	/**
	 * Built on mPersonList itself, so fillData changes that list in place and then notifies this
	 * adapter rather than creating a new one.
	 */
	private ConsultantAdapter mConsultantAdapter;
	

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_select_staff);
	}

	@Override
	public void initView() {
		TitleView mTitle = (TitleView) findViewById(R.id.common_list_title);
		mTitle.setTitleText("选择置业顾问");
		mTitle.hideOperate();
		mTitle.setBackOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		staffId = getIntent().getIntExtra("staffId", 0);
		
		//初始化列表
		mPersonList = new ArrayList<ResPersonInfo>();
		
		exListView = (ExpandableListView) this.findViewById(R.id.exListView);
	    // mPersonList is created first because the adapter receives it here; it stays empty until
	    // the first download completes.
	    mConsultantAdapter = new ConsultantAdapter(mPersonList, this,exListView,staffId);  
	    exListView.setAdapter(mConsultantAdapter); 
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  
		 
		 @Override
		 public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		  final ResPersonInfo info = mConsultantAdapter.getGroup(groupPosition);
		  // The consultant currently holding the assignment cannot be the target, so only a toast
		  // is shown and no dialog opens.
		  if(info.id==staffId){
			  T.show(getApplicationContext(), "不能分配给当前顾问");
		  }else{
			  String msg = "确定分配给"+info.name+"？";
			    // The prefix 确定分配给 is five characters, so the highlight on the next line starts at
			    // index 5 and covers exactly the name; a two-character name colours indices 5 to 7
			    // and leaves the trailing question mark plain.
			    SpannableString sp = new SpannableString(msg);  
			    //高亮顾问姓名
			    sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_blue)), 5, 5+info.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  new AlertDialog(SelectStaffActivity.this).builder()
				.setMsg(sp)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle data = new Bundle();
						// The result carries isEdit false plus the chosen ResPersonInfo, which
						// goes into the Bundle as a Serializable.
						data.putBoolean("isEdit", false);
						data.putSerializable("info", info);
						intent.putExtras(data);

						// The result must be set before finish so it reaches the caller's
						// onActivityResult.
						setResult(RESULT_OK,intent);
						finish();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				})
				.show();
			  }
		  // Returning true consumes the click, so tapping a group never expands or collapses it;
		  // the tap only drives selection.
		  return true;
		 }  
		});  
		
	}
	//加载列表数据
	public void fillData(List<ResPersonInfo> list){
		// Replaces rather than appends: every completed download, including a load-more page,
		// overwrites the list, and a null list leaves it empty.
		mPersonList.clear();
		if (list != null) {
			mPersonList.addAll(list);
		}
		mConsultantAdapter.notifyDataSetChanged();
	}

	@Override
	public void initData() {
		// The token map from User is the base of every request; page and size are added to it.
		Map<String, Object> map = User.getTokenMap();
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		// The task is added and then started by the same key, so both calls must use an identical
		// name.
		DownloadManager.getInstance().addDlTask("getCounselorRefresh",
				"http://server.example/SalesServers1_1/recommend/queryStaffs.do", map, new ResPersons(), this);
		DownloadManager.getInstance().startDlTask("getCounselorRefresh");
	}

	@Override
	public void onRefresh() {
		Map<String, Object> map = User.getTokenMap();
		map.put("page", 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("getCounselorRefresh",
				"http://server.example/SalesServers1_1/recommend/queryStaffs.do", map, new ResPersons(), this);
		DownloadManager.getInstance().startDlTask("getCounselorRefresh");
	}

	@Override
	public void onLoadMore() {
		Map<String, Object> map = User.getTokenMap();
		// Integer division picks the next page: 40 loaded items give 40/20+1 = 3, and 45 items
		// also give 3.
		map.put("page", mPersonList.size() / PAGE_SIZE + 1);
		map.put("size", PAGE_SIZE);
		DownloadManager.getInstance().addDlTask("getCounselorMore",
				"http://server.example/SalesServers1_1/recommend/queryStaffs.do", map, new ResPersons(), this);
		DownloadManager.getInstance().startDlTask("getCounselorMore");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onDlStart(String mark) {
		
		// Opened for each started task and closed in both onDlCompleted and onDlError, so every
		// finished request removes it.
		LoadDialog.showLoad(this, "正在加载", null);
	}

	@Override
	public void onDlCompleted(String mark, Response response, String url) {
		LoadDialog.close();
		if (response.success) {
			// The data is cast unchecked to a list of ResPersonInfo, relying on the ResPersons
			// parser handed to addDlTask.
			List<ResPersonInfo> list = (List<ResPersonInfo>) response.data;
			fillData(list);
		} else {
			T.show(SelectStaffActivity.this, response.message);
			Log.e("onDlError0", "onDlError-" + response.message);
		}
	}

	@Override
	public void onDlError(String mark, int error) {
		Log.e("onDlError", "onDlError-" + mark+"/"+error);
		LoadDialog.close();
		// -3 and -2 map to the timeout and network exception string resources; any other code gets
		// a generic failure toast.
		switch (error) {
		case -3:
			T.show(SelectStaffActivity.this, R.string.network_timeout);
			break;
		case -2:
			T.show(SelectStaffActivity.this, R.string.network_exception);
			break;
		default:
			T.show(SelectStaffActivity.this, "加载失败");
			break;
		}
	}
	
	
	/**
	 * 顾问列表适配器
	 */
	public class StaffAdapter extends IBaseAdapter<ResPersonInfo> {
		
		/**
		 * Index of the chosen row, or -1 for none; setSelect updates it and redraws.
		 */
		private int select = -1;//选择的一项
		private ImageLoader loader;
		private DisplayImageOptions options;
		
		public StaffAdapter(Context mContext, List<ResPersonInfo> mList,int select) {
			super(mContext, mList);
			this.select = select;
			loader = ImageLoader.getInstance();
			setOptions();
		}
		
		public void setSelect(int select) {
			this.select = select;
			notifyDataSetChanged();
		}
		
		private void setOptions(){
			// Corner radius for the rounded avatar is 40dp converted to pixels; an empty or failed
			// image URI falls back to default_face, and images are cached in memory and on disk.
			int size = Helper.dip2px(mContext, 40);
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_face) 
			.showImageOnFail(R.drawable.default_face)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(size))
			.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view is inflated and its children looked up once, then the
			// ViewHolder stored as the tag saves those lookups on reuse.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.staff_item_layout, null);
				holder.face = (ImageView) convertView.findViewById(R.id.staff_item_face);
				holder.name = (TextView) convertView.findViewById(R.id.staff_item_name);
				holder.sex = (TextView) convertView.findViewById(R.id.staff_item_sex);
				holder.phone = (TextView) convertView.findViewById(R.id.staff_item_phone);
				holder.count = (TextView) convertView.findViewById(R.id.staff_item_count);
				holder.age = (TextView) convertView.findViewById(R.id.staff_item_age);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ResPersonInfo info = getItem(position);
			holder.name.setText(info.name);
			// Sex 0 shows 男; every other value shows 女.
			holder.sex.setText((info.sex == 0 ? "男" : "女"));
			holder.phone.setText("手机："+info.phone);
			holder.count.setText(getCount(info.allotCount));
			holder.age.setText(info.age + "岁");
			
			// The face field is appended to the server base path to form the avatar URL.
			loader.displayImage("http://server.example/SalesServers1_1/"+info.face,holder.face,options);
			return convertView;
		}

		private SpannableString getCount(int num){
			String str = "已分配"+num+"人次";
			  SpannableString sp = new SpannableString(str);  
			  // 已分配 is three characters, so the highlight starts at index 3 and spans the digits
			  // of num: 12 gives 已分配12人次 with indices 3 to 5 coloured; a negative count's minus
			  // sign is included in that length.
			  sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_blue)), 3, 3+String.valueOf(num).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return sp;
		}
		
		private class ViewHolder {
			TextView name,sex,phone,count,age;
			ImageView face;
		}

	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the left-to-right slide replaces the default exit animation
		// both for the title back button and for a confirmed selection.
		overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
	}
	
}
