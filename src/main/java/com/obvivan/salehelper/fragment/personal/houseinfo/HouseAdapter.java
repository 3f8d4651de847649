/*
 * Turns a list of DatasEntity records into list rows. Each row shows the room number, a total
 * price computed from area and price, how many people showed interest, and a sale-state badge. It
 * relies on IBaseAdapter for the data list and getItem. It reuses row views through a ViewHolder
 * kept in each view's tag.
 */
package com.obvivan.salehelper.fragment.personal.houseinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.utils.MoneyFormatUtils;

import java.util.List;

/**
 * Description :楼盘信息适配器
 */
@SuppressLint("ResourceAsColor")
public class HouseAdapter extends IBaseAdapter<DatasEntity> {
    /**
     * Kept for inflating rows and looking up colour resources inside getView.
     */
    Context context;

    public HouseAdapter(Context context, List<DatasEntity> data) {
        super(context, data);
        this.context = context;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available. The layout is then inflated, and
        // its four TextViews are looked up once and cached in the tag; recycled rows skip
        // findViewById and read the holder back.
        if (null == convertView) {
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
        // 房号
        holder.roomNum.setText(datasEntity.getNum() + "");
        // 总价
        if (!"".equals(datasEntity.getPrice()) && !"".equals(datasEntity.getArea())) {
            // The total is area times price, rounded. For example, area "90" and price "12000" give
            // 1080000 before MoneyFormatUtils formats it.
            holder.price.setText("￥"
                    + MoneyFormatUtils.moneyFormat((int) Math.round(Double.parseDouble(datasEntity.getArea()) * Double.parseDouble(datasEntity.getPrice()))));
        } else {
            // Clearing the text matters because a recycled row would otherwise still show the
            // previous item's total.
            holder.price.setText("");
        }
        Log.e("--->", "datasEntity.getCount()>>"+datasEntity.getCount());
        //意向人数
        if (datasEntity.getCount()!=0) {
            holder.purposeNumber.setText(datasEntity.getCount()+ "人有意向");
        }else {
            // Cleared for the same reason as the price, so a recycled view does not keep another
            // house's count.
            holder.purposeNumber.setText("");
        }
        
        // State 1 shows the sale badge with the general colour and circle background, and state 2
        // shows red text in a red frame.
        if (1 == datasEntity.getIsState()) {
            holder.isVendibility.setText("可售");
            holder.isVendibility.setTextColor(context.getResources().getColor(R.color.general));
            holder.isVendibility.setBackgroundResource(R.drawable.text_circle);
        } else if (2 == datasEntity.getIsState()) {
            holder.isVendibility.setText("不可售");
            holder.isVendibility.setTextColor(context.getResources().getColor(R.color.main_red));
            holder.isVendibility.setBackgroundResource(R.drawable.red_frame);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView roomNum;//房号
        TextView price; //总价
        TextView purposeNumber;//意向人
        TextView isVendibility;//是否可售

    }
    
}
