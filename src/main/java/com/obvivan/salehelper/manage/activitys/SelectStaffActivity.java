/*
 * Lets the user pick a sales consultant from a server-loaded list. The choice is either returned
 * to the caller as an activity result or, in style 2, sent to the server as a reassignment. Staff
 * pages are fetched through DownloadManager with this activity as the download listener, and
 * onDlCompleted hands each page to fillData. fillData refills mPersonList, the list wrapped by the
 * ConsultantAdapter built in initView. The intent extras isBatch, style, customerid and staffId
 * decide which confirmation dialog a group click shows and what its confirm button does.
 * Reassignment runs as a DCTaskMonitorCallBack task whose callbacks switch to the UI thread before
 * touching views.
 */
package com.obvivan.salehelper.manage.activitys;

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

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.entity.ResPersons;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.manage.activitys.adapters.ConsultantAdapter;
import com.obvivan.salehelper.taskframework.DCTaskMonitorCallBack;
import com.obvivan.salehelper.utils.HttpClientUtils;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SelectStaffActivity extends BaseActivity implements RefreshListView.IXListViewListener, AdapterView.OnItemClickListener,IDownloadListener {

    /**
     * Page size sent with every staff query; onLoadMore also uses it to work out the next page
     * number from how many rows are held.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Read from the "isBatch" extra, default false. True makes a group click an assignment
     * confirmation; false makes it a "query this consultant's customers" confirmation.
     */
    private boolean isBatch;
    /**
     * Backing list shared with mConsultantAdapter; fillData changes it in place, so the adapter
     * sees new rows without being rebuilt.
     */
    private List<ResPersonInfo> mPersonList;
    private ConsultantAdapter mConsultantAdapter;
    /**
     * Consultant id from the "staffId" extra, 0 when absent. In batch mode choosing this id is
     * refused, and the adapter is also given it.
     */
    private int staffId;
    private ExpandableListView exListView;
    /**
     * Read from the "style" extra, -1 when absent; only the value 2 makes a confirmed batch choice
     * call reAllocation instead of returning a result.
     */
    int style = 0;
    /**
     * Customer id passed to reAllocation, read from the "customerid" extra; null when the extra is
     * missing.
     */
    String customerid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isBatch = intent.getBooleanExtra("isBatch", false);
        style = intent.getIntExtra("style", -1);
        customerid = intent.getStringExtra("customerid"); // 客户

    }


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_select_staff);
    }

    @Override
    public void initView() {
        TitleView title = (TitleView) findViewById(R.id.common_list_title);
        title.setTitleText("选择置业顾问");
        title.hideOperate();
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectStaffActivity.this.finish();
            }
        });

        staffId = getIntent().getIntExtra("staffId",0);

        mPersonList = new ArrayList<ResPersonInfo>();
        exListView = (ExpandableListView) findViewById(R.id.exListView);
        mConsultantAdapter = new ConsultantAdapter(mPersonList, this, exListView, staffId);
        exListView.setAdapter(mConsultantAdapter);
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
             @Override
             public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Final because both dialog click handlers below capture it.
                    final ResPersonInfo info = mConsultantAdapter.getGroup(groupPosition);
                    if (isBatch) {
                        // Compares the tapped consultant's id with staffId; e.g. staffId 7 and
                        // info.id 7 stop here with a warning and no dialog.
                        if (info.id == staffId) {
                            T.show(getApplicationContext(), "不能分配给当前顾问");
                        } else {
                            String str = "确定分配给" + info.name + "？";
                            SpannableString ss = new SpannableString(str);
                            // The prefix "确定分配给" is five characters, so the colour span starts at
                            // index 5 and runs for the name's length, covering exactly the name;
                            // e.g. a three-character name colours indices 5 to 7.
                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_blue)), 5, 5 + info.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            new AlertDialog(SelectStaffActivity.this).builder()
                                .setMsg(ss)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Style 2 settles the reassignment on the server, and the
                                        // screen closes itself only on success; any other style
                                        // hands the chosen consultant back to the caller.
                                        if (style == 2) {
                                            reAllocation(customerid , String.valueOf(info.id));
                                        } else {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("isEdit", false);
                                            // The consultant goes in as a Serializable under
                                            // "info", so the caller reads it back with
                                            // getSerializable; isEdit is always false here.
                                            bundle.putSerializable("info", info);
                                            intent.putExtras(bundle);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }

                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }else
                {
                    String str = "您确定要查询" + info.name + "的所有客户？";
                    SpannableString ss = new SpannableString(str);
                    // "您确定要查询" is six characters, so here the span starts at 6 and again covers
                    // just the name.
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_blue)), 6, 6 + info.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    new AlertDialog(SelectStaffActivity.this).builder()
                        .setMsg(ss)
                        .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isEdit", false);
                            bundle.putSerializable("info", info);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                 // Returning true marks the click as handled, so ExpandableListView does not
                 // expand or collapse the group on tap.
                 return true;
             }
        });
    }


    /**
     * 二次分配
     * @param idd
     * @param staff_id
     */
    public void reAllocation(final String idd, final String staff_id)
    {

        // Reassigns customer idd to consultant staff_id: the Callable sends the request off the UI
        // thread, and the monitor reports the outcome through handleDone or handleFailed.
        final DCTaskMonitorCallBack dcTaskMonitor = new  DCTaskMonitorCallBack(this, false ) {

            @Override
            protected void handleDone( Object returnVal ) {
                // 转到UI线程 更新界面
                final String result = (String) returnVal ;
                // The return value is taken as the raw response string. Parsing and every view
                // update run inside runOnUiThread because this callback is not assumed to be on
                // the main thread.
                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);

                            // A missing "success" key throws into the catch below and reports
                            // failure, the same as malformed JSON.
                            boolean isLoad = jsonObject.getBoolean("success");
                            if (isLoad) {
                                // "integral" is optional: e.g. 5 gives "分配成功,积分+5", while 0 or an
                                // absent key gives just "分配成功". The activity then finishes.
                                int jifen = jsonObject.optInt("integral", 0);
                                T.show(SelectStaffActivity.this, "分配成功" + (jifen == 0 ? "" : ",积分+" + jifen));
                                finish();
                            } else {
                                // When the server refuses, its "message" text is shown and the
                                // screen stays open so another consultant can be chosen.
                                String msg = jsonObject.getString("message");
                                T.show(SelectStaffActivity.this, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            T.show(SelectStaffActivity.this, "分配失败");
                        }
                    }
                } );
            }


            @Override
            protected void handleFailed( Throwable cause ) {
                // Errors thrown by the task end up here, and the user sees the same generic
                // failure text as for a bad response.
                cause.printStackTrace();
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        T.show(SelectStaffActivity.this, "分配失败");
                    }
                } );
            }
        };
        dcTaskMonitor.executeTaskOnMonitor( new Callable<Object>() {
            // 在这里, 我们一般可以放置 " 回调者 " 等一系列 带阻塞功能的耗时操作
            @Override
            public Object call() throws Exception {
                try {
                    // Three form fields are sent: the session token, the target consultant and the
                    // customer id.
                    List<NameValuePair> pac = new ArrayList<>();
                    NameValuePair nvp = new BasicNameValuePair("token", User.getToken());
                    NameValuePair staffid = new BasicNameValuePair("staff_id", staff_id);
                    NameValuePair id = new BasicNameValuePair("id", idd);
                    pac.add(nvp);
                    pac.add(staffid);
                    pac.add(id);

                    // Blocks until the server answers; the returned value becomes returnVal in
                    // handleDone.
                    return HttpClientUtils.runHttpPostRequest((ArrayList<NameValuePair>) pac,SelectStaffActivity.this,"http://server.example/SalesServers1_4/recommend/AllotRec.do");

                } catch ( Throwable throwable ) {
                    // Wrapping lets any Throwable, including Errors, leave through the Callable's
                    // Exception signature.
                    throw new Exception( throwable );
                }
            }
        } );

    }









    /**
     * Replaces rather than appends: the shared list is cleared, refilled with the given page and
     * the adapter is told to redraw. A null list leaves the current rows as they are and shows
     * "没有置业顾问".
     */
    public void fillData(List<ResPersonInfo> list)
    {
        if (list != null ) {
            mPersonList.clear();
            mPersonList.addAll(list);
            mConsultantAdapter.notifyDataSetChanged();
        } else {
            T.show(this, "没有置业顾问");
        }
    }


    @Override
    public void initData() {
        // Page 1 is requested under the tag "getCounselorRefresh", the same tag onRefresh uses;
        // results are parsed into a ResPersons and delivered to this activity's listener methods.
        Map<String, Object> map = User.getTokenMap();
        map.put("page", 1);// 页码
        map.put("size", PAGE_SIZE); // 每页条数
        DownloadManager.getInstance().addDlTask("getCounselorRefresh",
                "http://server.example/SalesServers1_4/recommend/queryStaffs.do", map, new ResPersons(), this);
        DownloadManager.getInstance().startDlTask("getCounselorRefresh");

    }

    @Override
    public void onRefresh() {
        // Same request as initData, so pull-to-refresh always fetches page 1 again.
        Map<String, Object> map = User.getTokenMap();
        map.put("page", 1);// 页码
        map.put("size", PAGE_SIZE); // 每页条数
        DownloadManager.getInstance().addDlTask("getCounselorRefresh",
                "http://server.example/SalesServers1_4/recommend/queryStaffs.do", map, new ResPersons(), this);
        DownloadManager.getInstance().startDlTask("getCounselorRefresh");
    }

    @Override
    public void onLoadMore() {
        Map<String, Object> map = User.getTokenMap();
        // Next page comes from the rows held: 20 rows gives 20/20+1 = 2, 35 rows also gives 2, and
        // 0 rows gives 1.
        int page = mPersonList.size() / PAGE_SIZE + 1;
        map.put("page", page);
        map.put("size", PAGE_SIZE);
        // Uses its own tag, "getCounselorMore", so it is tracked apart from a refresh; its result
        // still passes through fillData.
        DownloadManager.getInstance().addDlTask("getCounselorMore",
                "http://server.example/SalesServers1_4/recommend/queryStaffs.do", map, new ResPersons(), this);
        DownloadManager.getInstance().startDlTask("getCounselorMore");
    }

    @Override
    public void onDlStart(String dlTag) {
        // Every download start opens the loading dialog, whatever its tag; both onDlCompleted and
        // onDlError close it.
        LoadDialog.showLoad(this, "正在加载", null);
    }

    @Override
    public void onDlCompleted(String dlTag, Response response, String dlFile) {
        LoadDialog.close();
        if (response.success) {
            // Unchecked cast; it relies on ResPersons having parsed the data into a list of
            // ResPersonInfo.
            List<ResPersonInfo> list = (List<ResPersonInfo>) response.data;
            fillData(list);
        }else {
            T.show(this,response.message);
            Log.e("onDlError0","onDlError-"+response.message);
        }
    }

    @Override
    public void onDlError(String dlTag, int errorID) {
        Log.e("onDlError","onDlError-"+dlTag+"/"+errorID);
        LoadDialog.close();
        // -2 and -3 get the network_exception and network_timeout string resources; any other code
        // shows a generic load-failure text.
        switch (errorID) {
            case -2:
                T.show(this, R.string.network_exception);
                break;
            case -3:
                T.show(this, R.string.network_timeout);
                break;
            default:
                T.show(this, "加载失败");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Row adapter for a plain staff list built on IBaseAdapter; each row shows face, name, sex,
     * phone, allotment count and age.
     */
    public class StaffAdapter extends IBaseAdapter<ResPersonInfo> {

        private ImageLoader loader;
        private DisplayImageOptions options;
        /**
         * Selected row position, -1 by default; setSelect changes it and asks the list to redraw.
         */
        private int select = -1;

        public StaffAdapter(Context context, List<ResPersonInfo> list, int selectPosition) {
            super(context, list);
            select = selectPosition;
            loader = ImageLoader.getInstance();
            setOptions();
        }

        public void setSelect(int position){
            select = position;
            notifyDataSetChanged();
        }

        private void setOptions(){
            // Faces fall back to default_face when the uri is empty or loading fails. They are
            // cached in memory and on disk and drawn with a 40dp corner radius converted to
            // pixels.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.default_face)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.default_face)//设置图片加载或解码过程中发生错误显示的图片。
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(Helper.dip2px(mContext,40)))
                    .build();//构建完成
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View recycling: a new row inflates the layout once and keeps its child views in a
            // ViewHolder tag, and recycled rows reuse those lookups.
            if (convertView == null){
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
            // sex 0 shows "男"; every other value shows "女".
            holder.sex.setText(info.sex == 0 ? "男" : "女");
            holder.phone.setText("手机：" + info.phone);
            holder.count.setText(getCount(info.allotCount));
            holder.age.setText(info.age + "岁");
            // info.face is a relative path appended to the server base address.
            loader.displayImage("http://server.example/SalesServers1_4/" + info.face, holder.face,options);
            return convertView;
        }

        private SpannableString getCount(int num){
            String str = "已分配" + num +"人次";
            SpannableString ss = new SpannableString(str);
            // The span starts after the three-character "已分配" and is as long as the number's text;
            // e.g. 12 colours indices 3 to 4, and -5 also colours the minus sign.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_blue)), 3, 3+(num+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }

        private class ViewHolder{
            ImageView face;
            TextView name;
            TextView sex;
            TextView age;
            TextView count;
            TextView phone;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those triggered from the dialogs and by a successful
        // reassignment, plays the left-to-right exit animation.
        overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
    }


}
