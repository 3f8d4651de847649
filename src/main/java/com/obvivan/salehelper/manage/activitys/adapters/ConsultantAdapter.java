/*
 * Backs an expandable list where each group row is a ResPersonInfo from the given list and its
 * children are the ResPersonDetail entries in that person's own list. getGroupView and
 * getChildView inflate a row only when no recycled view is passed in, cache its subviews in a
 * GroupHolder or ChildHolder tag, and rebind the data on every call. Tapping a group's arrow
 * drives the ExpandableListView passed to the constructor, opening or closing that group and then
 * closing all the others. The staffId given at construction marks the matching person's row, and
 * getCount builds the highlighted count text.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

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
 * 顾问列表适配器
 *
 */
public class ConsultantAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference rather than copied, so every count and lookup reads the caller's current
	 * list.
	 */
	private List<ResPersonInfo> mList;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Kept so the arrow click handler can expand and collapse groups directly.
	 */
	private ExpandableListView mListView;
	/**
	 * Compared with each person's id to mark the current consultant's row.
	 */
	private int staffId;

	public ConsultantAdapter(List<ResPersonInfo> list, Context mContext,
			ExpandableListView mListView, int staffId) {
		this.mList = list;
		this.mContext = mContext;
		mImageLoader = ImageLoader.getInstance();
		this.mListView = mListView;
		this.staffId = staffId;

		// Shared image options: failed loads fall back to the default face, results are cached in
		// memory and on disk, and bitmaps get corners rounded by 40dp converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.default_face)
				.showImageOnFail(R.mipmap.default_face).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(Helper.dip2px(mContext, 40.0F)))
				.build();
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes every group's list is non-null; a null list throws here, and the same holds for
		// getChild.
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
		GroupHolder groupHolder = null;
		// A recycled row reuses the holder stored in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.staff_item_layout, parent, false);
			groupHolder.face = (ImageView) convertView
					.findViewById(R.id.staff_item_face);
			groupHolder.name = (TextView) convertView
					.findViewById(R.id.staff_item_name);
			groupHolder.sex = (TextView) convertView
					.findViewById(R.id.staff_item_sex);
			groupHolder.phone = (TextView) convertView
					.findViewById(R.id.staff_item_phone);
			groupHolder.count = (TextView) convertView
					.findViewById(R.id.staff_item_count);
			groupHolder.age = (TextView) convertView
					.findViewById(R.id.staff_item_age);
			groupHolder.arrow = (ImageView) convertView
					.findViewById(R.id.arrow);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		ResPersonInfo info = getGroup(groupPosition);
		// A row whose id equals staffId gets a current-consultant marker appended to the name.
		if (staffId == info.id) {
			groupHolder.name.setText(info.name + "[当前顾问]");
		} else {
			groupHolder.name.setText(info.name);
		}
		// Only 0 gives the first label; any other value shows the second.
		groupHolder.sex.setText(info.sex == 0 ? "男" : "女");
		groupHolder.phone.setText("手机：" + info.phone);
		groupHolder.count.setText(getCount(info.allotCount));
		groupHolder.age.setText(info.age + "岁");
		// The face field is appended to a fixed host prefix, and a failed load shows the default
		// face through options.
		mImageLoader.displayImage("http://images.example/"+info.face,
				groupHolder.face, options);
		// The arrow image is set on every bind because a recycled view may come from a group in
		// the other state.
		if (isExpanded) {
			groupHolder.arrow.setImageResource(R.mipmap.arrow_up);
		} else {
			groupHolder.arrow.setImageResource(R.mipmap.arrow_down);
		}
		// Final copy so the anonymous listener can change this row's arrow.
		final GroupHolder gH = groupHolder;
		groupHolder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isExpanded is the state captured when the row was bound, so the tap toggles
				// relative to that state.
				if (isExpanded) {
					mListView.collapseGroup(groupPosition);
					gH.arrow.setImageResource(R.mipmap.arrow_down);
				} else {
					mListView.expandGroup(groupPosition);
					gH.arrow.setImageResource(R.mipmap.arrow_up);
				}
				// Closing every other group after the toggle leaves at most one group open among
				// those opened through the arrow.
				for (int i = 0; i < getGroupCount(); i++) {
					if (i != groupPosition) {
						mListView.collapseGroup(i);
					}
				}
			}
		});
		return convertView;
	}
	//组类中的对象
	class GroupHolder {
		ImageView face;
		TextView name;
		TextView sex;
		TextView phone;
		TextView count;
		TextView age;
		ImageView arrow;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.staff_item_child_layout, parent, false);
			childHolder.category = (TextView) convertView
					.findViewById(R.id.tv_staff_category);
			childHolder.num = (TextView) convertView
					.findViewById(R.id.tv_staff_num);
			childHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		ResPersonDetail detail = getChild(groupPosition, childPosition);
		childHolder.category.setText(detail.getName());
		// Concatenating with an empty string turns the value into text, so setText never receives
		// an int, which it would treat as a resource id.
		childHolder.num.setText(detail.getRecSum()+"");
		// The divider is hidden under a group's last child and shown again on the others, because
		// a recycled view may still carry GONE from an earlier last row.
		if(childPosition==getChildrenCount(groupPosition)-1){
			childHolder.line.setVisibility(View.GONE);
		}else{
			childHolder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	//子类中的对象
	class ChildHolder {
		ImageView face;
		TextView category;
		TextView num;
		View line;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 颜色高亮
	 */
	private SpannableString getCount(int num) {
		// The colored span starts at index 3, right after the three-character prefix, and runs for
		// the number's characters: for 12 the text is 已分配12人次, and indices 3 to 5 cover 12.
		String str = "已分配" + num + "人次";
		SpannableString spanStr = new SpannableString(str);
		spanStr.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
						R.color.auxiliary_blue)), 3, ("" + num).length() + 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}
}
