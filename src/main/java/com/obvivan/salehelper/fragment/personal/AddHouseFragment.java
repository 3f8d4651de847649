/*
 * Shows a house-picking screen whose four filter rows each open a drop-down list anchored under
 * the tapped row. The lists come from fixed string arrays built on every click, and three of the
 * rows reuse the same three entries. Picking an entry only closes the drop-down. The result list
 * is given no adapter, and the title's query action is handled by the same click listener.
 */
package com.obvivan.salehelper.fragment.personal;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

public class AddHouseFragment extends IFragment implements View.OnClickListener {

	private LinearLayout house_name_info, building_where_info, unit_info, house_type_info;
	private RefreshListView houseInfoListView;

	@Override
	protected int getLayoutId() {
		return R.layout.add_house_fragment;
	}

	@Override
	protected void initView() {

		TitleView title = (TitleView) $(R.id.choice_house_title);
		title.setTitleText("选择房源");
		title.setOperateText("查询");
		// The title's operate button shares this listener, so its clicks reach onClick alongside
		// those of the four rows.
		title.setOperateOnClick(this);

		house_name_info = (LinearLayout) $(R.id.house_name_info);
		house_name_info.setOnClickListener(this);

		building_where_info = (LinearLayout) $(R.id.building_where_info);
		building_where_info.setOnClickListener(this);

		unit_info = (LinearLayout) $(R.id.unit_info);
		unit_info.setOnClickListener(this);

		house_type_info = (LinearLayout) $(R.id.house_type_info);
		house_type_info.setOnClickListener(this);

		houseInfoListView = (RefreshListView) $(R.id.house_info_list);
		houseInfoListView.setAdapter(null);

	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Both adapters are rebuilt on each click, whichever row was tapped.
		ArrayAdapter<String> houseNameInfoAdapter = new ArrayAdapter<String>(getActivity(), R.layout.pop_menu_text, new String[] { "春天里", "海岸行程",
				"世纪佳缘" });
		ArrayAdapter<String> unitInfoAdapter = new ArrayAdapter<String>(getActivity(), R.layout.pop_menu_text, new String[] { "7#", "8#", "9#" });
		switch (v.getId()) {
		case R.id.house_name_info:
			popuWindows(houseNameInfoAdapter, house_name_info);
			break;
		case R.id.building_where_info:
			popuWindows(unitInfoAdapter, building_where_info);
			break;
		case R.id.unit_info:
			popuWindows(unitInfoAdapter, unit_info);
			break;
		case R.id.house_type_info:
			popuWindows(unitInfoAdapter, house_type_info);
			break;
		// Any view id other than the four rows ends here and only shows a toast.
		default:
			T.show(getActivity(), "右侧");
			break;
		}
	}

	private void popuWindows(ArrayAdapter<String> adapter, LinearLayout layout) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundResource(R.drawable.btn_rectangle_white_frame);
		listView.setAdapter(adapter);
		// The popup width follows the anchor row's measured width, so the list lines up with the
		// row. It is created non-focusable and made focusable just below.
		final PopupWindow mPopupWindow = new PopupWindow(listView, layout.getWidth(), LayoutParams.WRAP_CONTENT, false);
		// A background drawable, here fully transparent, is set so that a tap outside the popup
		// can dismiss it once outside touches are enabled.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.showAsDropDown(layout);
		// The listener is attached after the popup is shown; tapping any item only dismisses the
		// popup.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupWindow.dismiss();
			}

		});
	}

}
