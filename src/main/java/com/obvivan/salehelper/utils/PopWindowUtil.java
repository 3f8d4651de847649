/*
 * Shows a dropdown list below an anchor view, one row per Item with its icon on the left of its
 * name. The popup is focusable and dismissible by touching outside. Choosing a row closes the
 * popup and then passes the click on to the caller's listener.
 */
package com.obvivan.salehelper.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivan.salehelper.adapters.CommonAdapter;
import com.obvivan.salehelper.adapters.ViewHolder;
import com.obvivan.salehelper.manage.R;

import java.util.List;

public class PopWindowUtil {
    public static void showPopWindow(Context context, List<Item> dataList, View anchor, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setDividerHeight(1);
        CommonAdapter<Item> adapter = new CommonAdapter<Item>(context, dataList, R.layout.pop_item) {

            @Override
            public void setViewBinder(ViewHolder viewHolder, Item item, int position) {
                // Fills each pop_item row: name as text, resId as the left compound drawable.
                viewHolder.setText(R.id.text, item.name);
                TextView textView = (TextView) viewHolder.getView(R.id.text);
                textView.setCompoundDrawablesWithIntrinsicBounds(item.resId, 0, 0, 0);
            }
        };
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.drawable.pop_black);
        final PopupWindow mPopupWindow = new PopupWindow(listView, Environments.dp2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A transparent background drawable lets outside touches dismiss the popup while the
        // list's own background shows.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAsDropDown(anchor, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Dismisses before forwarding, so the listener runs with the popup closed.
                mPopupWindow.dismiss();
                listener.onItemClick(adapterView, view, position, id);
            }
        });
    }

    /**
     * Fields are package-private and read directly by the row binder.
     */
    public static class Item {
        int resId;
        String name;

        public Item(int resId, String name) {
            this.resId = resId;
            this.name = name;
        }
    }
}
