/*
 * Binds each DatasEntity from the base adapter's list into a row showing its number, total price,
 * interest count and sale state. getView inflates the row layout only when no recycled view is
 * passed in, caches its four text views in a ViewHolder tag, and refreshes them on every call.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.utils.MoneyFormatUtils;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class HouseAdapter extends IBaseAdapter<DatasEntity> {
	/**
	 * Kept for inflating rows and reading colors from resources.
	 */
	Context context;

	public HouseAdapter(Context context, List<DatasEntity> myList) {
		super(context, myList);
		this.context = context;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated with no parent, while a recycled row reuses the holder from its
		// tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.house_info_item, null);
			holder = new ViewHolder();
			holder.roomNum = (TextView) convertView.findViewById(R.id.room_number);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.purposeNumber = (TextView) convertView.findViewById(R.id.purpose_number);
			holder.isVendibility = (TextView) convertView.findViewById(R.id.isVendibility);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DatasEntity datasEntity = getItem(position);
		// Concatenating with an empty string turns the value into text, so setText never receives
		// an int, which it would treat as a resource id.
		holder.roomNum.setText(""+datasEntity.getNum());
		// The price is shown only when both strings are non-empty, and both must parse as numbers. The
		// total is area times unit price rounded to int: area 90 and price 12000 give 1080000
		// before formatting.
		if(!"".equals(datasEntity.getPrice()) && !"".equals(datasEntity.getArea())){
			holder.price.setText("￥"+MoneyFormatUtils.moneyFormat((int) Math.round(Double.parseDouble(datasEntity.getArea()) * Double.parseDouble(datasEntity.getPrice())))); 
		}else{
			holder.price.setText("");
		}
		Log.e("--->", "datasEntity.getCount()>>"+datasEntity.getCount());
		// A count of zero shows blank text, and this branch also clears text left on a recycled
		// row.
		if(datasEntity.getCount() != 0){
			holder.purposeNumber.setText(datasEntity.getCount()+"人有意向");
		}else{
			holder.purposeNumber.setText("");
		}
		// States 1 and 2 each set their own label, text color and background.
		if (1==datasEntity.getIsState()) {
			holder.isVendibility.setText("可售");
			holder.isVendibility.setTextColor(context.getResources().getColor(R.color.general));
			holder.isVendibility.setBackgroundResource(R.drawable.text_circle);
		}else if (2==datasEntity.getIsState()) {
			holder.isVendibility.setText("不可售");
			holder.isVendibility.setTextColor(context.getResources().getColor(R.color.main_red));
			holder.isVendibility.setBackgroundResource(R.drawable.red_frame);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView roomNum;
		TextView price;
		TextView purposeNumber;
		TextView isVendibility;
	}

}
