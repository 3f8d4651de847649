/*
 * Lists the customers linked to the current customer and lets the user add a new link through a
 * chain of three dialogs. The first dialog takes a phone number, the second picks one of the
 * matching customers, and the third picks the kind of relation. The current customer comes from
 * the intent in initData. Its lines list is both what the list view shows and where a new relation
 * is appended once the server accepts it. tempInfo carries the picked customer from the second
 * dialog to the third. Both server calls are DownloadManager tasks: addDlTask registers a tag with
 * its URL, parameters and listener, and startDlTask with the same tag runs it.
 */
package com.obvivan.salehelper.manage.activitys;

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
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.ActivityCollector;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelationActivity extends BaseActivity {
    private ListView mListView;
    private RelationAdapter mListAdapter;
    /**
     * Set by the customer-choice dialog just before the relation dialog opens, and read there and
     * in that dialog's save callback.
     */
    private ResCustomerInfo tempInfo;
    private ResCustomerInfo mInfo;

    @Override
    public void setContentView() {
        setContentView(R.layout.relation_layout);
    }

    @Override
    public void initView() {
        TitleView title = (TitleView) findViewById(R.id.relation_title);
        title.setTitleText("关联客户");
        title.hideOperate();
        mListView = (ListView) findViewById(R.id.relation_list_view);
        // Starts empty; initData fills it from the customer's existing lines.
        mListAdapter = new RelationAdapter(this, new ArrayList<RelationInfo>());
        mListView.setAdapter(mListAdapter);
        findViewById(R.id.relation_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

    }

    @Override
    public void initData() {
        // Needs a Bundle extra "mInfo" holding the customer under "info"; a null customer or null
        // lines just leaves the list empty.
        mInfo = (ResCustomerInfo) getIntent().getBundleExtra("mInfo").getSerializable("info");
        System.out.println("" + mInfo);
        if (mInfo != null) {
            if (mInfo.lines != null)
                mListAdapter.updateList(mInfo.lines);
        }
    }


    //展示搜索框
    EditText edit;

    private void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A fresh EditText is created on each call, and the field always points at the one in the
        // newest dialog, which the OK handler reads.
        edit = new EditText(this);
        edit.setHint("请输入手机号码");
        edit.setSingleLine(true);
        // The number keypad plus the 11-character filter below limit input to digits of at most a
        // phone number's length.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        //设置输入字符最大位数
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        builder.setView(edit).setTitle("筛选客户").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Invalid input shows a format warning and reopens a new input dialog instead of
                // sending a request.
                if (isPhoneNum(edit.getText().toString())) {
                    // Starts from User.getTokenMap() and adds the trimmed number as the search
                    // condition.
                    Map<String, Object> map = User.getTokenMap();
                    map.put("condition", edit.getText().toString().trim());
                    // ResCustomers is passed as the result type, and the success branch treats
                    // response.data as a List of customers.
                    DownloadManager.getInstance().addDlTask("customerRelationSearchUrl", "http://app.example/SalesServers1_4/recommend/queryRecByNameOrPhone.do", map, new ResCustomers(), new IDownloadListener() {
                        @Override
                        public void onDlStart(String tag) {
                            LoadDialog.showLoad(RelationActivity.this, "正在搜索，请稍后…", null);
                        }

                        @Override
                        public void onDlCompleted(String tag, Response response, String result) {
                            LoadDialog.close();
                            Log.e("", "===--===?>" + response.data);
                            if (response.success) {
                                // A null or empty result list is reported as "customer not found";
                                // otherwise the user picks from the matches.
                                if (response.data == null || ((List) response.data).size() == 0) {
                                    T.show(RelationActivity.this, "没有查到该客户");
                                } else {
                                    showCustomerListDialog((List) response.data);
                                }
                            } else {
                                T.show(RelationActivity.this, response.message);
                            }
                        }

                        @Override
                        public void onDlError(String tag, int errorCode) {
                            LoadDialog.close();
                            // Only codes -2 and -3 show a message; any other error code just
                            // closes the loading dialog.
                            switch (errorCode) {
                                case -2:
                                    T.show(RelationActivity.this, R.string.network_exception);
                                    break;
                                case -3:
                                    T.show(RelationActivity.this, R.string.network_timeout);
                                    break;
                            }
                        }
                    });
                    // The tag must equal the one given to addDlTask above, or the registered task
                    // is not the one started.
                    DownloadManager.getInstance().startDlTask("customerRelationSearchUrl");
                } else {
                    T.show(RelationActivity.this, "请输入正确的手机号码格式!");
                    showSearchDialog();
                }
            }
        }).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * 客户列表选择
     */
    private void showCustomerListDialog(final List<ResCustomerInfo> list) {
        // ArrayAdapter renders each customer with its toString() in the pop_menu_text row layout,
        // and the tapped index maps straight back into list.
        final AlertDialog.Builder builder2 = new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<>(this, R.layout.pop_menu_text, list), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tempInfo = list.get(i);
                showRelationListDialog();
            }
        });
        builder2.setTitle("请选择客户");
        builder2.show();
    }

    /**
     * 关联选择
     */
    private void showRelationListDialog() {
        // The label at the tapped index is both sent to the server as relationName and stored on
        // the local row; the array and the index are final so the network callbacks can read them.
        final String[] relation = {"父亲", "母亲", "夫妻", "子女", "朋友"};
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<>(this, R.layout.pop_menu_text, relation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int i) {
                // Builds the parameters by hand with the token, the current customer's id and the
                // picked customer's id, rather than starting from getTokenMap.
                Map<String, Object> map = new HashMap<>();
                map.put("token", User.getToken());
                map.put("id", mInfo.id);
                map.put("relationId", tempInfo.id);
                map.put("relationName", relation[i]);
                // No result type is given; the callback only reads response.success and
                // response.message.
                DownloadManager.getInstance().addDlTask("customerRelationAddUrl", "http://app.example/SalesServers1_4/recommend/addRelationRec.do", map, null, new IDownloadListener() {
                    @Override
                    public void onDlStart(String tag) {
                        LoadDialog.showLoad(RelationActivity.this, "正在保存，请稍后…", null);
                    }

                    @Override
                    public void onDlCompleted(String tag, Response response, String result) {
                        LoadDialog.close();
                        if (response.success) {
                            // On success the row is built locally from tempInfo instead of
                            // reloading the list. Its date is the current time string, which
                            // getView later splits into day and time.
                            RelationInfo info = new RelationInfo();
                            info.id = tempInfo.id;
                            info.name = tempInfo.name;
                            info.phone = tempInfo.phone;
                            info.relationName = relation[i];
                            info.date = DateUtils.getCurrentTimeInString();
                            // The lines list is created on first use so that a customer with no
                            // relations yet can still receive one.
                            if (mInfo.lines == null)
                                mInfo.lines = new ArrayList<>();
                            mInfo.lines.add(info);
                            mListAdapter.updateList(mInfo.lines);

                        } else {
                            T.show(RelationActivity.this, response.message);
                        }
                    }

                    @Override
                    public void onDlError(String tag, int errorCode) {
                        LoadDialog.close();
                        switch (errorCode) {
                            case -2:
                                T.show(RelationActivity.this, R.string.network_exception);
                                break;
                            case -3:
                                T.show(RelationActivity.this, R.string.network_timeout);
                                break;
                            // Unlike the search, any other error code here shows a generic
                            // save-failed message.
                            default:
                                T.show(RelationActivity.this, "保存失败");
                                break;
                        }
                    }
                });
                DownloadManager.getInstance().startDlTask("customerRelationAddUrl");
            }
        });
        builder2.setTitle("与客户关系");
        builder2.show();
    }

    /**
     * 验证手机格式
     */
    public boolean isPhoneNum(String num) {
        // Matches 11 digits that start with 1 and then one of 3, 4, 5, 7 or 8. For example
        // "13912345678" passes, while "12912345678" fails at the second digit. The ^ and $ anchors
        // make find() behave as a whole-string match.
        String reg = "^1[34758][0-9]\\d{8}$";//第1位为1，第2位为3、4、5、7、8中的一个，后面是9位0～9的数字
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(num);
        return matcher.find();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, the activity is also handed to
        // ActivityCollector.finishActivity.
        ActivityCollector.finishActivity(this);
    }

    /**
     * Renders RelationInfo rows; IBaseAdapter supplies mContext, getItem and the updateList used
     * by the activity.
     */
    private class RelationAdapter extends IBaseAdapter<RelationInfo> {

        protected RelationAdapter(Context context, List<RelationInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row views are looked up once per inflated row and cached in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.relation_item_layout, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.relation_item_label);
                holder.name = (TextView) convertView.findViewById(R.id.relation_item_name);
                holder.time = (TextView) convertView.findViewById(R.id.relation_item_time);
                holder.phone = (TextView) convertView.findViewById(R.id.relation_item_phone);
                holder.date = (TextView) convertView.findViewById(R.id.relation_item_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RelationInfo info = getItem(position);
            holder.label.setText(info.relationName);
            holder.name.setText(info.name);
            // The date must hold a day part and a time part separated by whitespace: token 1 goes
            // to the time view and token 0 to the date view. A date with no whitespace makes index
            // 1 throw.
            holder.time.setText(info.date.split("\\s")[1]);
            holder.date.setText(info.date.split("\\s")[0]);
            holder.phone.setText(info.phone);
            return convertView;
        }

        private class ViewHolder {
            private TextView label;
            private TextView name;
            private TextView date;
            private TextView time;
            private TextView phone;
        }
    }
}
