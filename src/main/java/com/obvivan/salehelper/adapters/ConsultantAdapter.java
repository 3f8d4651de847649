/*
 * Fills an expandable list with consultants as groups and each consultant's detail entries as
 * children. Group rows show name, sex, phone, an allocation count with the number in colour, age
 * and an avatar loaded by Universal Image Loader. The current consultant, whose id equals staffId,
 * gets a marker. The arrow expands or collapses its group directly on the list view and collapses
 * all the others. Both row kinds reuse their views through holders stored in the view tag.
 */
package com.obvivan.salehelper.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.Helper;

import com.obvivan.salehelper.entity.ResPersonDetail;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.manage.R;

import java.util.List;

/**
 *职能顾问列表
 * 
 */
public class ConsultantAdapter extends BaseExpandableListAdapter {
	/**
	 * Stored by reference, so changes to the caller's list show after the list view refreshes.
	 */
	private List<ResPersonInfo> mList;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Kept so the arrow's click handler can expand and collapse groups itself.
	 */
	private ExpandableListView mListView;
	private int staffId;

	public ConsultantAdapter(List<ResPersonInfo> list, Context context,ExpandableListView listView,int staffId) {
		mList = list;
		mContext = context;
		mImageLoader = ImageLoader.getInstance();
		this.mListView = listView;
		this.staffId=staffId;
		// Empty URIs and failed loads show default_face, and images are cached in memory and on
		// disk; the corner radius comes from Helper.dip2px(mContext, 40).
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_face)
				.showImageOnFail(R.drawable.default_face).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(Helper.dip2px(mContext, 40))).build();
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group's list must be non-null, or this throws NullPointerException.
		return getGroup(groupPosition).list.size();
	}

	@Override
	public ResPersonInfo getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public ResPersonDetail getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).list.get(childPosition);
	}

	/**
	 * Ids are plain positions, so child ids repeat across groups (the first child of every group
	 * has id 0).
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupHolder holder;
		// A null convertView means a fresh row, so it is inflated and its holder made; otherwise
		// the holder comes back from the tag.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.staff_item_layout, parent, false);
			holder.face = (ImageView) convertView.findViewById(R.id.staff_item_face);
			holder.name= (TextView) convertView.findViewById(R.id.staff_item_name);
			holder.sex= (TextView) convertView.findViewById(R.id.staff_item_sex);
			holder.phone= (TextView) convertView.findViewById(R.id.staff_item_phone);
			holder.count= (TextView) convertView.findViewById(R.id.staff_item_count);
			holder.age= (TextView) convertView.findViewById(R.id.staff_item_age);
			holder.arrow= (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		final ResPersonInfo info = getGroup(groupPosition);
		if(staffId==info.id){
			holder.name.setText(info.name+"[当前顾问]");
		}else{
			holder.name.setText(info.name);
		}
		// A sex of 0 shows male and any other value shows female.
		holder.sex.setText(info.sex==0?"男":"女");
		holder.phone.setText("手机："+info.phone);
		holder.count.setText(getCount(info.allotCount));
		holder.age.setText(info.age+"岁");
		// The avatar URL is a fixed media path followed by info.face.
		mImageLoader.displayImage("http://media.example/SalesServers1_1/"+info.face, holder.face, options);
		// Set on every bind because recycled rows keep the last arrow image.
		if(isExpanded){
			holder.arrow.setImageResource(R.drawable.arrow_up);
		}else{
			holder.arrow.setImageResource(R.drawable.arrow_down);
		}
		 // Uses isExpanded as captured at bind time, then collapses every other group, so after a
		 // click only the clicked group can stay open.
		 holder.arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if (isExpanded) {
						mListView.collapseGroup(groupPosition);
						holder.arrow.setImageResource(R.drawable.arrow_down);
					} else {
						mListView.expandGroup(groupPosition);
						holder.arrow.setImageResource(R.drawable.arrow_up);
					}
					for (int i = 0; i < getGroupCount(); i++) {
						if (i != groupPosition) {
							mListView.collapseGroup(i);
						}
					}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.staff_item_child_layout, parent, false);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.category = (TextView) convertView
					.findViewById(R.id.tv_staff_category);
			holder.num = (TextView) convertView.findViewById(R.id.tv_staff_num);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		ResPersonDetail detail = getChild(groupPosition, childPosition);
		holder.category.setText(detail.getName());
		holder.num.setText(detail.getRecSum() + "");
		// Hides the divider under the last child of each group only.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		// code must be a decimal integer, or parseInt throws NumberFormatException. Codes 6 to 11
		// map to face1 to face6. Other codes clear the image, so a recycled row shows none.
		int code=Integer.parseInt(detail.getCode());
		switch (code) {
		case 6:
			holder.face.setImageResource(R.drawable.face1);
			break;
		case 7:
			holder.face.setImageResource(R.drawable.face2);
			break;
		case 8:
			holder.face.setImageResource(R.drawable.face3);
			break;
		case 9:
			holder.face.setImageResource(R.drawable.face4);
			break;
		case 10:
			holder.face.setImageResource(R.drawable.face5);
			break;
		case 11:
			holder.face.setImageResource(R.drawable.face6);
			break;
		default:
			holder.face.setImageDrawable(null);
			break;
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		ImageView face;
		TextView name,sex,phone,count,age;
		ImageView arrow;
		
	}

	class ChildHolder {
		ImageView face;
		TextView category;
		TextView num;
		View line;
	}
	
	
	/**
	 * Builds "已分配" + num + "人次" and colours just the number: for num 12 the span covers characters
	 * 3 to 5, "12"; for -5 it also covers the minus sign.
	 */
	private SpannableString getCount(int num) {
		String str = "已分配" + num + "人次";
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
				R.color.auxiliary_blue)), 3, new StringBuilder(String.valueOf(num)).toString().length() +3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
