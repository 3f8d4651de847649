/*
 * Shows the customers linked to one customer and lets the user add another link through a chain of
 * three dialogs. The customer comes from the "info" entry of the fragment bundle, and its lines
 * list backs the adapter. The chain is a phone-number prompt, a list of search results, and then a
 * list of relation types. The customer picked in the second dialog is kept in a field so the third
 * dialog can send both ids in the add request. Each request is registered with DownloadManager
 * under a tag and then started by that same tag. A successful add appends a locally built entry to
 * the customer's lines and refreshes the list without fetching it again.
 */
package com.obvivan.salehelper.fragment.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.RelationInfo;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 关联客户Fragment
 */
public class RelationFragment extends IFragment {

    /**
     * The list view shows the relations of mInfo through mListAdapter.
     */
    private ListView mListView;
    private ListAdapter mListAdapter;
    /**
     * Set when the user picks a search result, then read by the relation-type dialog and by its
     * success callback to fill the new entry.
     */
    private ResCustomerInfo tempInfo;
    /**
     * The customer whose relations are shown. The add request sends its id, and on success its
     * lines list is extended in place.
     */
    private ResCustomerInfo mInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.relation_layout;
    }

    @Override
    protected void initView() {
        TitleView title = $(R.id.relation_title);
        title.setTitleText("关联客户");
        title.hideOperate();


        mListView = $(R.id.relation_list_view);
        // Starts empty; initData swaps in the customer's existing relations when the bundle
        // carries them.
        mListAdapter = new ListAdapter(getActivity(), new ArrayList<RelationInfo>());
        mListView.setAdapter(mListAdapter);
        $(R.id.relation_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // With no bundle, no "info" entry, or a null lines list, the list stays empty. mInfo may
        // then be null, and the add flow needs it non-null when it builds the request.
        if (mBundle != null) {
            mInfo = (ResCustomerInfo) mBundle.getSerializable("info");
            if (mInfo != null && mInfo.lines != null) {
                mListAdapter.updateList(mInfo.lines);
            }
        }
    }

    /**
     * 验证电话号码格式
     */
    public boolean isPhoneNum(String num) {
        // Accepts exactly 11 digits: a leading 1, a second digit that is one of 3, 4, 7, 5 or 8,
        // then nine more digits. For example, "13812345678" matches, and "12812345678" fails at
        // the second digit. Because the pattern has ^ and $ anchors, find() behaves as a full
        // match.
        String reg = "^1[34758][0-9]\\d{8}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(num);
        return matcher.find();
    }

    /**
     * 显示搜索框
     */
    private void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Digit keyboard, single line and an 11-character limit, which matches the length the
        // phone check requires.
        final EditText edit = new EditText(getActivity());
        edit.setHint("请输入手机号码");
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        builder.setView(edit)
                .setTitle("筛选客户")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AlertDialog button closes the dialog when tapped. On invalid input
                        // the code shows a toast and reopens the prompt so the user can retry.
                        if (isPhoneNum(edit.getText().toString())) {
                            // Starts from the user's token map and adds the trimmed number as the
                            // search condition.
                            Map<String, Object> map = User.getTokenMap();
                            map.put("condition", edit.getText().toString().trim());
                            // The task is registered under a tag and only runs when startDlTask is
                            // called with the same tag below. ResCustomers is passed as the
                            // response type, and its data is later cast to a list of
                            // ResCustomerInfo.
                            DownloadManager.getInstance().addDlTask("customerRelationSearchUrl",
                                    "https://api.sales.example/SalesServers1_1/recommend/queryRecByNameOrPhone.do",
                                    map, new ResCustomers(), new IDownloadListener() {

                                        @Override
                                        public void onDlStart(String tag) {
                                            LoadDialog.showLoad(getActivity(), "正在搜索，请稍后…", null);
                                        }

                                        @Override
                                        public void onDlCompleted(String tag, Response response, String result) {
                                            LoadDialog.close();
                                            Log.e("", "===--===?>" + response.data);

                                            // A successful response with null or empty data shows
                                            // a not-found toast; otherwise the results go to the
                                            // customer chooser. A failed response shows the server
                                            // message.
                                            if (response.success) {
                                                if (response.data == null || ((List) response.data).size() == 0) {
                                                    T.show(getActivity(), "没有查到该客户");
                                                } else {
                                                    showCustomerListDialog((List<ResCustomerInfo>) response.data);
                                                }
                                            } else {
                                                T.show(getActivity(), response.message);
                                            }
                                        }

                                        @Override
                                        public void onDlError(String tag, int errorCode) {
                                            LoadDialog.close();
                                            // Only -3 and -2 show a message, the timeout and the
                                            // network-exception strings; any other code just
                                            // closes the loader.
                                            switch (errorCode) {
                                                case -3:
                                                    T.show(getActivity(), R.string.network_timeout);
                                                    break;
                                                case -2:
                                                    T.show(getActivity(), R.string.network_exception);
                                                    break;
                                            }
                                        }
                                    });

                            DownloadManager.getInstance().startDlTask("customerRelationSearchUrl");
                        } else {
                            T.show(getActivity(), "请输入正确的手机号码格式!");
                            // Reopens the prompt, because the invalid entry has already closed it.
                            showSearchDialog();
                        }
                    }
                })
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // The cancel button's empty listener simply closes the dialog, and setCancelable(false)
        // prevents closing it any other way.
        builder.show();
    }

    /**
     * 显示客户列表
     */
    private void showCustomerListDialog(final List<ResCustomerInfo> list) {
        // ArrayAdapter fills each row of the pop_menu_text layout with the toString of a
        // ResCustomerInfo, so how that class formats itself decides what the user sees.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setAdapter(
                new ArrayAdapter<>(getActivity(), R.layout.pop_menu_text, list),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeps the chosen customer for the relation dialog, which is opened next.
                        tempInfo = list.get(which);
                        showRelationListDialog();
                    }
                });
        builder.setTitle("请选择客户");
        builder.show();
    }

    /**
     * 显示关系列表
     */
    private void showRelationListDialog() {
        // The label picked from this array is sent as relationName and stored in the new local
        // entry.
        final String[] relation = new String[]{"父亲",
                "母亲",
                "夫妻",
                "子女",
                "朋友"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setAdapter(new ArrayAdapter<>(getActivity(), R.layout.pop_menu_text, relation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                // The request carries the login token, the current customer's id,
                                // the picked customer's id and the chosen label; mInfo and
                                // tempInfo must both be set by this point.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("token", User.getToken());
                                map.put("id", mInfo.id);
                                map.put("relationId", tempInfo.id);
                                map.put("relationName", relation[which]);

                                // No response type is passed; the callback reads only success and
                                // message.
                                DownloadManager.getInstance().addDlTask("customerRelationAddUrl",
                                        "https://api.sales.example/SalesServers1_1/recommend/addRelationRec.do", map,
                                        null, new IDownloadListener() {
                                            @Override
                                            public void onDlStart(String tag) {
                                                LoadDialog.showLoad(getActivity(), "正在保存，请稍后…", null);
                                            }

                                            @Override
                                            public void onDlCompleted(String tag, Response response, String result) {
                                                LoadDialog.close();
                                                if (response.success) {
                                                    // Builds the new row from the picked customer's
                                                    // fields, the chosen label and the current time
                                                    // string, so the list updates without reloading.
                                                    RelationInfo info = new RelationInfo();
                                                    info.id = tempInfo.id;
                                                    info.name = tempInfo.name;
                                                    info.phone = tempInfo.phone;
                                                    info.relationName = relation[which];
                                                    info.date = DateUtils.getCurrentTimeInString();
                                                    // A customer with no relations yet gets a new list,
                                                    // so the first link can be added.
                                                    if (mInfo.lines == null) {
                                                        mInfo.lines = new ArrayList<RelationInfo>();
                                                    }
                                                    mInfo.lines.add(info);
                                                    mListAdapter.updateList(mInfo.lines);
                                                } else {
                                                    T.show(getActivity(), response.message);
                                                }
                                            }

                                            @Override
                                            public void onDlError(String tag, int errorCode) {
                                                LoadDialog.close();
                                                // Unlike the search callback, any code other than -3
                                                // or -2 still shows a generic save-failed toast.
                                                switch (errorCode) {
                                                    case -3:
                                                        T.show(getActivity(), R.string.network_timeout);
                                                        break;
                                                    case -2:
                                                        T.show(getActivity(), R.string.network_exception);
                                                        break;
                                                    default:
                                                        T.show(getActivity(), "保存失败");
                                                        break;
                                                }
                                            }
                                        });

                                DownloadManager.getInstance().startDlTask("customerRelationAddUrl");
                            }
                        });
        builder.setTitle("与客户关系");
        builder.show();
    }

    /**
     * Row adapter over RelationInfo that uses the same holder-caching pattern as other adapters.
     */
    private class ListAdapter extends IBaseAdapter<RelationInfo> {

        protected ListAdapter(Context context, List<RelationInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.relation_item_layout, null);
                holder = new ViewHolder();
                holder.label = $(convertView, R.id.relation_item_label);
                holder.name = $(convertView,R.id.relation_item_name);
                holder.time = $(convertView,R.id.relation_item_time);
                holder.phone = $(convertView,R.id.relation_item_phone);
                holder.date = $(convertView, R.id.relation_item_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the relation label, name and phone, with date and time split from
            // info.date.
            RelationInfo info = getItem(position);
            holder.label.setText(info.relationName);
            holder.name.setText(info.name);
            // info.date is split on whitespace: part 0 becomes the date and part 1 the time, so
            // "yyyy-MM-dd HH:mm:ss" shows "HH:mm:ss" here and "yyyy-MM-dd" below. A date with no
            // whitespace makes index 1 throw ArrayIndexOutOfBoundsException.
            holder.time.setText(info.date.split("\\s")[1]);
            holder.date.setText(info.date.split("\\s")[0]);
            holder.phone.setText(info.phone);
            return convertView;
        }

        private class ViewHolder {
            private TextView label;
            private TextView name;
            private TextView time;
            private TextView phone;
            private TextView date;
        }
    }
}
