/*
 * Shows one customer's detail screen: a header with avatar, masked phone, source badge and a
 * five-dot stage indicator, the latest follow record, a profile-label section, related-customer
 * and contact rows, and three tabbed fragments. initData reads the customer id from the launching
 * intent, and each onResume posts it to the detail endpoint through DownloadManager, with this
 * activity as the listener for that one request. A successful detail response fills customerInfo
 * and refereeId, redraws the header and related-customer rows, and then fires three follow-up
 * requests: follow records and contacts through DCTaskMonitorCallBack, and profile labels through
 * a second DownloadManager task. It then rebuilds the tab adapter. Click handlers hand the loaded
 * customerInfo and refereeId to child screens, so what they pass depends on the detail response
 * having arrived. Calls and SMS go through showCallDialog and sendMsg, which reject a missing
 * number.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import cc.zhipu.library.utils.Helper;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.bean.DetailContact;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.RelationInfo;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.RespCustDetail;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.customerbeans.housebeans.RespChanceInfo;
import com.obvivan.salehelper.fragment.customer.recordbean.RecordInfo;
import com.obvivan.salehelper.fragment.customer.recordbean.ResqRecordInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivitys;
import com.obvivan.salehelper.manage.CallBackListner;
import com.obvivan.salehelper.manage.NewCustomerDetailActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.fragments.crm.BasicInfoFragment;
import com.obvivan.salehelper.manage.fragments.crm.ChanceInfoFragment;
import com.obvivan.salehelper.manage.fragments.crm.RelatedCustFragment;
import com.obvivan.salehelper.taskframework.DCTaskMonitorCallBack;
import com.obvivan.salehelper.textdrawable.TextDrawable;
import com.obvivan.salehelper.textdrawable.util.ColorGenerator;
import com.obvivan.salehelper.utils.HttpClientUtils;
import com.obvivan.salehelper.widgets.TitleView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on its own header and section views and serves as the IDownloadListener for the
 * customer-detail task only, since the other tasks use anonymous listeners. It is also the
 * CallBackListner passed to BasicInfoFragment.newInstance.
 */
public class CustomerInfoActivity0 extends BaseActivitys implements View.OnClickListener, IDownloadListener, CallBackListner {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView faceView;
    private TextView nameView, phoneView, stage0, stage1, stage2, stage3, stage4;
    /**
     * Set once in initData and re-sent on every onResume. The follow-up requests use
     * customerInfo.id from the response instead of this string.
     */
    String C_Id;
    /**
     * Null until the first successful detail response. The reassign button returns early while it
     * is null, and onClick passes it to child screens as it stands, null included.
     */
    private ResCustomerInfo customerInfo;
    RelativeLayout track_record_layout_detail, follow_reminders_layout_detail;
    TextView follow_time_add, tv_follow_count, follow_type, follow_remarks;
    TextView tv_showtext1, etAge;
    /**
     * Used for contact avatars in getContactsItemView, with memory and disk caching and the
     * default face on failure. The header avatar instead builds its own rounded options on each
     * updateView call.
     */
    DisplayImageOptions contactFaceOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.mipmap.default_face)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new SimpleBitmapDisplayer())
            .build();
    ColorGenerator mColorGenerator;
    private BasicInfoFragment basicInfoFragment;
    TextView follow_type_nocontent, relative_tv_nodata;

    //其他字段
    TextView tvFamily, tvCusType, tvCusTravelTevel, tvPayment, tvBuyHousePurpose, tvAttention, tvhouseType;
    /**
     * Profile-label data from the chance-info request, rendered by initCusInfo. Each successful
     * response replaces it.
     */
    private ResCustomerInfo mInfo;
    TextView change_tv_nodata;
    /**
     * Containers for related-customer rows and contact rows. Each is cleared before it is
     * refilled, so repeated responses replace rows instead of stacking them.
     */
    LinearLayout ll_relative_allcontent, ll_lianxiren;
    /**
     * Created in initView. Both row builders inflate through it, so they must not run before
     * initView.
     */
    LayoutInflater inflater;
    private MyAdapter myadapter;
    /**
     * Recomputed by initCusInfo, where it starts true and any label row shown sets it false. It
     * decides whether change_tv_nodata appears.
     */
    boolean isNochage = true;
    LinearLayout linear_age, linear_jiegou, linear_kehuleixing, linear_chuxing, linear_shoufu, linear_goufangyongtu, linear_guanzhuyinsu, linear_huxingyaoqiu;
    /**
     * Holds null unless the detail response has a non-empty value other than the text null. It
     * picks the source badge and is forwarded to NewCustomerDetailActivity and to every tab
     * fragment.
     */
    String refereeId;
    TextView cus_state;

    @Override
    public void setContentView() {
        setContentView(R.layout.customerinfor_layout0);

    }

    /**
     * Binds every view and click listener. Fields such as inflater, the stage dots and the label
     * rows are used by response handlers later, so this must run before any request completes.
     */
    @Override
    public void initView() {
        // The display density is read only to print it to standard output; nothing else uses it.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float densityValue = metric.density;
        System.out.println("densityValue--:" + densityValue);

        TitleView titleView = findViewById(R.id.home_title);
        titleView.hideOperate();
        titleView.setTitleText("客户详情");
        // The reassign action's click handler is attached only when User.isDirector() is true.
        if (User.isDirector()) {
            titleView.setOperateText("重新分配");
            titleView.setOperateOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until the detail response has set customerInfo, because the
                    // staff picker needs its id.
                    if (customerInfo == null) {
                        return;
                    }
                    Intent intent = new Intent(CustomerInfoActivity0.this, SelectStaffActivity.class);
                    // Opens SelectStaffActivity with isBatch true and style 2, and passes the
                    // customer id as a string under customerid.
                    intent.putExtra("isBatch", true);
                    intent.putExtra("style", 2);
                    intent.putExtra("customerid", String.valueOf(customerInfo.id));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                    System.out.println("click");
                }
            });
        }

        // initCusInfo shows or hides these eight label rows one by one, depending on which fields
        // of mInfo are filled.
        linear_age = findViewById(R.id.linear_age);
        linear_jiegou = findViewById(R.id.linear_jiegou);
        linear_kehuleixing = findViewById(R.id.linear_kehuleixing);
        linear_chuxing = findViewById(R.id.linear_chuxing);
        linear_shoufu = findViewById(R.id.linear_shoufu);
        linear_goufangyongtu = findViewById(R.id.linear_goufangyongtu);
        linear_guanzhuyinsu = findViewById(R.id.linear_guanzhuyinsu);
        linear_huxingyaoqiu = findViewById(R.id.linear_huxingyaoqiu);

        // Placeholder texts for the profile-label section, the follow-record section and the
        // related-customer section when their data is empty.
        change_tv_nodata = findViewById(R.id.change_tv_nodata);
        follow_type_nocontent = findViewById(R.id.follow_type_nocontent);
        relative_tv_nodata = findViewById(R.id.relative_tv_nodata);

        inflater = LayoutInflater.from(this);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.IndicatorColor));

        faceView = findViewById(R.id.person_face);
        nameView = findViewById(R.id.name);
        phoneView = findViewById(R.id.phone);
        stage0 = findViewById(R.id.stage0);
        stage1 = findViewById(R.id.stage1);
        stage2 = findViewById(R.id.stage2);
        stage3 = findViewById(R.id.stage3);
        stage4 = findViewById(R.id.stage4);
        follow_time_add = findViewById(R.id.follow_time_add);
        tv_follow_count = findViewById(R.id.tv_follow_count);
        follow_type = findViewById(R.id.follow_type);
        follow_remarks = findViewById(R.id.follow_remarks);
        tv_showtext1 = findViewById(R.id.tv_showtext1);


        // The header call and SMS icons act on the loaded customer's own phone through the onClick
        // switch.
        findViewById(R.id.phone_img).setOnClickListener(this);
        findViewById(R.id.sms_img).setOnClickListener(this);

        mColorGenerator = ColorGenerator.MATERIAL;
        // Created with this activity as its callback. Each MyAdapter replaces it with a fresh instance.
        basicInfoFragment = BasicInfoFragment.newInstance(CustomerInfoActivity0.this);

        // All six section views below route to the same onClick switch, which picks the target
        // screen from the view id.
        track_record_layout_detail = findViewById(R.id.track_record_layout_detail);
        follow_reminders_layout_detail = findViewById(R.id.follow_reminders_layout_detail);
        track_record_layout_detail.setOnClickListener(this);
        follow_reminders_layout_detail.setOnClickListener(this);
        findViewById(R.id.iv_currentstatus).setOnClickListener(this);
        findViewById(R.id.iv_follow_second).setOnClickListener(this);
        findViewById(R.id.change_infor_second).setOnClickListener(this);
        findViewById(R.id.guanliankehu).setOnClickListener(this);

        etAge = findViewById(R.id.etAge);
        tvFamily = findViewById(R.id.tvFamily);
        tvCusType = findViewById(R.id.tvCusType);
        tvCusTravelTevel = findViewById(R.id.tvCusTravelTevel);
        tvPayment = findViewById(R.id.tvPayment);
        tvBuyHousePurpose = findViewById(R.id.tvBuyHousePurpose);
        tvAttention = findViewById(R.id.tvAttention);
        tvhouseType = findViewById(R.id.tvhouseType);

        ll_relative_allcontent = findViewById(R.id.ll_relative_allcontent);
        ll_lianxiren = findViewById(R.id.ll_lianxiren);

        cus_state = findViewById(R.id.cus_state);
    }

    /**
     * Builds one related-customer row with the name and relation text. Its call and SMS icons wrap
     * the row's phone in a new ResCustomerInfo that carries only phone, so showCallDialog and
     * sendMsg can be reused, including their empty-number check.
     */
    public View getRelativeContactsView(final RelationInfo bean) {
        // Inflated without a parent, so the root's XML layout attributes are not applied against a
        // container. The caller attaches the view with addView.
        final View view = inflater.inflate(R.layout.relative_customer_item, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_relation_name = view.findViewById(R.id.tv_relation_name);
        tv_name.setText(bean.name);
        tv_relation_name.setText("与客户关系:" + bean.relationName);
        final ImageView iv_phone = view.findViewById(R.id.iv_phone);
        final ImageView iv_message = view.findViewById(R.id.iv_message);
        iv_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResCustomerInfo entiy = new ResCustomerInfo();
                entiy.phone = bean.phone;
                showCallDialog(entiy);
            }
        });
        iv_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResCustomerInfo entiy = new ResCustomerInfo();
                entiy.phone = bean.phone;
                sendMsg(entiy);
            }
        });
        return view;
    }

    /**
     * Builds one contact row with name, role and circular avatar. As with related customers, call
     * and SMS wrap the contact's phone in a bare ResCustomerInfo.
     */
    public View getContactsItemView(final DetailContact bean) {
        final View view = inflater.inflate(R.layout.contacts_customer_item, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_role = view.findViewById(R.id.tv_role);
        tv_name.setText(bean.getName());
        tv_role.setText(bean.getRolename());
        final ImageView iv_phone = view.findViewById(R.id.iv_phone);
        final ImageView iv_message = view.findViewById(R.id.iv_message);
        iv_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResCustomerInfo entiy = new ResCustomerInfo();
                entiy.phone = bean.getPhone();
                showCallDialog(entiy);
            }
        });
        iv_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResCustomerInfo entiy = new ResCustomerInfo();
                entiy.phone = bean.getPhone();
                sendMsg(entiy);
            }
        });

        // Each avatar load is queued on the shared ImageLoader instance, and the image arrives in
        // the view once it loads.
        CircleImageView iv_head = view.findViewById(R.id.iv_head);
        // The face value is a relative path appended to the server root. Failures fall back to the
        // default face from contactFaceOptions.
        ImageLoader.getInstance().displayImage("https://crm.example/" + bean.getFace(), iv_head, contactFaceOptions);
        return view;
    }

    /**
     * Requires the launch intent to carry a Bundle extra named bundle that holds the id under ID.
     * Without that bundle, getBundleExtra returns null and the getString call throws.
     */
    @Override
    public void initData() {
        C_Id = getIntent().getBundleExtra("bundle").getString("ID");
    }

    /**
     * Posts the token, the customer id as recommendId, type 3, page 1 and size 20 inside the
     * monitor's Callable. handleDone then updates the follow section on the UI thread through
     * runOnUiThread.
     */
    public void queryfollow(final String id) {
        DCTaskMonitorCallBack dcTaskMonitor = new DCTaskMonitorCallBack(this, false) {
            @Override
            protected void handleDone(final Object returnVal) {
                final String result = (String) returnVal;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ResqRecordInfo info = new Gson().fromJson(result, ResqRecordInfo.class);
                            // A null body, missing list or empty list takes the else branch, which
                            // hides the three record fields and shows follow_type_nocontent.
                            if (info != null && info.getDatas() != null && info.getDatas().size() != 0) {
                                RecordInfo recordInfo = info.getDatas().get(0);

                                // The count is the size of the returned page, which was requested
                                // with size 20, and not a separate total. The first element is
                                // treated as the record to display.
                                tv_follow_count.setText(info.getDatas().size() + "个");

                                follow_type.setVisibility(View.VISIBLE);
                                follow_remarks.setVisibility(View.VISIBLE);
                                follow_time_add.setVisibility(View.VISIBLE);


                                follow_type.setText(recordInfo.getFollowType());

                                follow_remarks.setText(recordInfo.getRemarks());

                                // recodeTime is parsed as seconds and scaled to milliseconds, so
                                // "1600000000" becomes 1600000000000 ms before formatting. A
                                // non-numeric value throws NumberFormatException after type and
                                // remarks are already set, and follow_type_nocontent then keeps
                                // its earlier visibility.
                                follow_time_add.setText(DateFormat.format("yyyy-MM-dd kk:mm", Long.parseLong(recordInfo.getRecodeTime()) * 1000).toString());
                                follow_type_nocontent.setVisibility(View.GONE);

                            } else {
                                follow_type.setVisibility(View.GONE);
                                follow_remarks.setVisibility(View.GONE);
                                follow_time_add.setVisibility(View.GONE);
                                follow_type_nocontent.setVisibility(View.VISIBLE);
                                System.out.println("------------empy nul----------");
                            }

                        } catch (Exception e) {
                            // Parse and format failures are only printed, and the follow views
                            // keep whatever they showed before.
                            e.printStackTrace();
                        }

                    }
                });
            }

            // A failed request is only printed, so the follow section keeps its previous content
            // and no message is shown.
            @Override
            protected void handleFailed(Throwable cause) {
                cause.printStackTrace();
                System.out.println("causeprintStackTrace");
            }
        };
        dcTaskMonitor.executeTaskOnMonitor(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    // The list is built as an ArrayList so the cast required by runHttpPostRequest
                    // succeeds.
                    List<NameValuePair> pac = new ArrayList<>();
                    BasicNameValuePair nameValuePair = new BasicNameValuePair("token", User.getToken());
                    BasicNameValuePair nameValuePair1 = new BasicNameValuePair("recommendId", id);
                    BasicNameValuePair nameValuePair2 = new BasicNameValuePair("type", "3");
                    BasicNameValuePair nameValuePair3 = new BasicNameValuePair("page", "1");
                    BasicNameValuePair nameValuePair4 = new BasicNameValuePair("size", "20");
                    pac.add(nameValuePair);
                    pac.add(nameValuePair1);
                    pac.add(nameValuePair2);
                    pac.add(nameValuePair3);
                    pac.add(nameValuePair4);
                    return HttpClientUtils.runHttpPostRequest((ArrayList<NameValuePair>) pac, CustomerInfoActivity0.this, "https://crm.example/SalesServers1_4/properToken/queryFollowRecord.do");
                } catch (Throwable throwable) {
                    // Any Throwable, errors included, is wrapped in an Exception to fit the
                    // signature of Callable.call.
                    throw new Exception(throwable);
                }
            }
        });


    }

    /**
     * Fetches the customer's contacts with the token and the id as recid, then rebuilds
     * ll_lianxiren with one getContactsItemView row per DetailContact on the UI thread.
     */
    public void queryContacts(final String id) {
        DCTaskMonitorCallBack dcTaskMonitor = new DCTaskMonitorCallBack(this, false) {
            @Override
            protected void handleDone(final Object returnVal) {
                final String result = (String) returnVal;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getBoolean throws when success is missing or not a boolean. The
                            // catch below then logs it and leaves the rows untouched.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // getJSONArray throws JSONException when datas is absent or not an
                                // array, so that case also ends in the catch, and the existing
                                // contact rows remain.
                                JSONArray datas = jsonObject.getJSONArray("datas");
                                if (datas != null) {
                                    String datasJson = datas.toString();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ArrayList<DetailContact>>() {
                                    }.getType();
                                    ArrayList<DetailContact> listContent = gson.fromJson(datasJson, type);
                                    // Rows are cleared before adding, so an empty array leaves the
                                    // list empty instead of keeping stale contacts.
                                    ll_lianxiren.removeAllViews();
                                    if (listContent != null && listContent.size() > 0) {
                                        for (DetailContact bean : listContent) {
                                            ll_lianxiren.addView(getContactsItemView(bean));
                                        }
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            protected void handleFailed(Throwable cause) {
                cause.printStackTrace();
            }
        };
        dcTaskMonitor.executeTaskOnMonitor(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    List<NameValuePair> pac = new ArrayList<>();
                    BasicNameValuePair nameValuePair = new BasicNameValuePair("token", User.getToken());
                    BasicNameValuePair nameValuePair1 = new BasicNameValuePair("recid", id);
                    pac.add(nameValuePair);
                    pac.add(nameValuePair1);
                    return HttpClientUtils.runHttpPostRequest((ArrayList<NameValuePair>) pac, CustomerInfoActivity0.this, "https://crm.example/SalesServers1_4/recommend/getConn.do");
                } catch (Throwable throwable) {
                    throw new Exception(throwable);
                }
            }
        });


    }

    /**
     * Reloads the detail on every resume. From the second resume on, customerInfo is already set,
     * so follow records and chance info are requested here at once, and again when the new detail
     * response arrives in onDlCompleted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryCustomerById(C_Id);
        // The id > 0 test skips the direct requests while no customer has been loaded yet.
        if (customerInfo != null && customerInfo.id > 0) {
            queryfollow(String.valueOf(customerInfo.id));
            getCusChanceInfo(customerInfo.id);
        }
    }

    /**
     * Opens the screen chosen by the view id. All cases read customerInfo at tap time, so before
     * the detail loads they pass null.
     */
    @Override
    public void onClick(View v) {
        // This bundle is shared by the two RecordsActivity cases and the FollowRemindActivity
        // case. The three NewCustomerDetailActivity cases each build their own bundle with
        // refereeId and mstyle 1, 3 or 5.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.phone_img:
                // With customerInfo still null, showCallDialog and sendMsg show the empty-number
                // toast and go no further.
                showCallDialog(customerInfo);
                break;
            case R.id.sms_img:
                sendMsg(customerInfo);
                break;
            case R.id.iv_currentstatus:
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("customerInfo", customerInfo);
                bundle1.putString("refereeId",refereeId);
                bundle1.putInt("mstyle", 1);
                startActivity(NewCustomerDetailActivity.class, bundle1);
                break;
            case R.id.iv_follow_second:
                // This entry to RecordsActivity adds style 5, while the track-record layout below
                // sends only customerInfo.
                bundle.putSerializable("customerInfo", customerInfo);
                bundle.putInt("style", 5);
                startActivity(RecordsActivity.class, bundle);
                break;
            case R.id.change_infor_second:
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("customerInfo", customerInfo);
                bundle3.putString("refereeId",refereeId);
                bundle3.putInt("mstyle", 3);
                startActivity(NewCustomerDetailActivity.class, bundle3);
                break;
            case R.id.guanliankehu:
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("customerInfo", customerInfo);
                bundle4.putString("refereeId",refereeId);
                bundle4.putInt("mstyle", 5);
                startActivity(NewCustomerDetailActivity.class, bundle4);
                break;
            case R.id.track_record_layout_detail:
                bundle.putSerializable("customerInfo", customerInfo);
                startActivity(RecordsActivity.class, bundle);
                break;
            case R.id.follow_reminders_layout_detail:
                bundle.putSerializable("customerInfo", customerInfo);
                startActivity(FollowRemindActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the token entries from User.getTokenMap and adds the id. The task is registered under
     * the tag queryCustomerDetail with this activity as listener, then started by that same tag,
     * so the two calls must stay in this order.
     */
    private void queryCustomerById(String id) {
        Map<String, Object> map = User.getTokenMap();
        map.put("id", id);
        // A null fourth argument here, where getCusChanceInfo passes a ResCustomerInfo, is what
        // addDlTask receives for this task.
        DownloadManager.getInstance().addDlTask("queryCustomerDetail",
                "https://crm.example/SalesServers1_4/recommend/getRecInfoByid.do", map, null, this);
        DownloadManager.getInstance().startDlTask("queryCustomerDetail");
    }

    /**
     * Requests profile labels by recomId under the tag getCusChanceInfoDetail. Its own listener
     * shows no loading dialog, shows a toast on error, and on success stores the data in mInfo and
     * renders it with initCusInfo.
     */
    private void getCusChanceInfo(int id) {
        Map<String, Object> map = User.getTokenMap();
        map.put("recomId", id);
        DownloadManager.getInstance().addDlTask("getCusChanceInfoDetail",
                "https://crm.example/SalesServers1_4/recommend/gotoCustomerChange.do", map, new ResCustomerInfo(), new IDownloadListener() {
                    @Override
                    public void onDlStart(String tag) {

                    }

                    @Override
                    public void onDlError(String tag, int errorCode) {
                        Log.e("", errorCode + "");
                        // Error code -3 shows the network_timeout string, -2 shows
                        // network_exception, and any other code shows the generic load-failed
                        // text.
                        switch (errorCode) {
                            case -3:
                                T.show(CustomerInfoActivity0.this, R.string.network_timeout);
                                break;
                            case -2:
                                T.show(CustomerInfoActivity0.this, R.string.network_exception);
                                break;
                            default:
                                T.show(CustomerInfoActivity0.this, "加载失败");
                                break;
                        }
                    }

                    @Override
                    public void onDlCompleted(String tag, Response response, String result) {
                        // A failed response or an empty body leaves mInfo and the label rows as
                        // they were.
                        if (response.success && !TextUtils.isEmpty(result)) {
                            RespChanceInfo respInfo = new Gson().fromJson(result, RespChanceInfo.class);
                            mInfo = respInfo.getData();
                            initCusInfo();
                        }
                    }
                });
        DownloadManager.getInstance().startDlTask("getCusChanceInfoDetail");
    }

    /**
     * Renders seven label rows from mInfo. A non-empty text field shows its row with the value; an
     * empty one hides the row and sets the placeholder, which is the same whichever branch of
     * User.isCounselor runs. For example, with only labelCar filled and age "0", one row is
     * visible and change_tv_nodata is hidden; with every field empty, all rows hide and it shows.
     */
    private void initCusInfo() {
        isNochage = true;
        if (null != mInfo) {
            // Age is handled apart from the rest. "0" is rewritten in mInfo to the placeholder and
            // hides its row, and any other non-empty value shows the row. A null or empty age
            // leaves both the row's visibility and its text as they were.
            if (null != mInfo.age && !TextUtils.isEmpty(mInfo.age)) {
                if ("0".equals(mInfo.age)) {
                    mInfo.age = "暂无";
                    linear_age.setVisibility(View.GONE);
                } else {
                    isNochage = false;
                    linear_age.setVisibility(View.VISIBLE);
                }
                etAge.setText(mInfo.age);
            }
            if (!TextUtils.isEmpty(mInfo.labelFamilyinfo)) {
                isNochage = false;
                tvFamily.setText(mInfo.labelFamilyinfo);
                linear_jiegou.setVisibility(View.VISIBLE);
            } else {
                linear_jiegou.setVisibility(View.GONE);
                if (User.isCounselor()) {
                    tvFamily.setText("暂无");

                } else {
                    tvFamily.setText("暂无");

                }
            }
            if (!TextUtils.isEmpty(mInfo.type)) {
                tvCusType.setText("" + mInfo.type);
                isNochage = false;
                linear_kehuleixing.setVisibility(View.VISIBLE);
            } else {
                linear_kehuleixing.setVisibility(View.GONE);
                if (User.isCounselor()) {
                    tvCusType.setText("暂无");

                } else {
                    tvCusType.setText("暂无");

                }
            }
            if (!TextUtils.isEmpty(mInfo.labelCar)) {
                tvCusTravelTevel.setText("" + mInfo.labelCar);
                isNochage = false;
                linear_chuxing.setVisibility(View.VISIBLE);
            } else {
                linear_chuxing.setVisibility(View.GONE);
                if (User.isCounselor()) {
                    tvCusTravelTevel.setText("暂无");

                } else {
                    tvCusTravelTevel.setText("暂无");

                }
            }
            if (!TextUtils.isEmpty(mInfo.labelFirstpay)) {
                tvPayment.setText("" + mInfo.labelFirstpay);
                isNochage = false;
                linear_shoufu.setVisibility(View.VISIBLE);
            } else {
                linear_shoufu.setVisibility(View.GONE);
                if (User.isCounselor()) {
                    tvPayment.setText("暂无");

                } else {
                    tvPayment.setText("暂无");

                }
            }
            if (!TextUtils.isEmpty(mInfo.action)) {
                tvBuyHousePurpose.setText("" + mInfo.action);
                isNochage = false;
                linear_goufangyongtu.setVisibility(View.VISIBLE);
            } else {
                linear_goufangyongtu.setVisibility(View.GONE);
                if (User.isCounselor()) {
                    tvBuyHousePurpose.setText("暂无");

                } else {
                    tvBuyHousePurpose.setText("暂无");

                }
            }
            if (!TextUtils.isEmpty(mInfo.cause)) {
                tvAttention.setText("" + mInfo.cause);
                isNochage = false;
                linear_guanzhuyinsu.setVisibility(View.VISIBLE);
            } else {
                linear_guanzhuyinsu.setVisibility(View.GONE);
                if (User.isCounselor()) {
                    tvAttention.setText("暂无");

                } else {
                    tvAttention.setText("暂无");

                }
            }
            if (!TextUtils.isEmpty(mInfo.labelHxrequery)) {
                tvhouseType.setText("" + mInfo.labelHxrequery);
                isNochage = false;
                linear_huxingyaoqiu.setVisibility(View.VISIBLE);
            } else {
                linear_huxingyaoqiu.setVisibility(View.GONE);
                if (User.isCounselor()) {
                    tvhouseType.setText("暂无");

                } else {
                    tvhouseType.setText("暂无");

                }
            }
            // isNochage stays true only if no branch above showed a row.
            if (isNochage) {
                change_tv_nodata.setVisibility(View.VISIBLE);
            } else {
                change_tv_nodata.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the customer-detail task uses this activity as listener, so the loading dialog covers
     * that request alone. The tag is not checked. onDlCompleted or onDlError closes the dialog.
     */
    @Override
    public void onDlStart(String tag) {
        LoadDialog.showLoad(this, "正在加载,请稍后", null);
    }

    /**
     * Parses the body twice: first as raw JSON to get refereeId and set the source badge, then
     * with Gson into RespCustDetail for everything else. The order matters because MyAdapter,
     * built at the end, copies the refereeId field into the fragments' arguments.
     */
    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        LoadDialog.close();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            boolean success = jsonObject.getBoolean("success");
            if(success){
                // Android's org.json returns the text "null" from optString for a JSON null value,
                // which is why the next check treats that string like a missing one.
                refereeId = jsonObject.getJSONObject("datas").optString("refereeId","");
                System.out.println("refereeId--:"+refereeId);

                if("null".equals(refereeId)||"".equals(refereeId)){
                    refereeId  = null;
                }
                // A non-null refereeId selects the state_2 background with its text colour and
                // label; otherwise state_1 is used with the other label.
                if(refereeId != null){
                    cus_state.setTextColor(Color.parseColor("#FFF26D6E"));
                    cus_state.setBackgroundResource(R.drawable.state_2);
                    cus_state.setText("销邦推荐");
                }
                else {
                    cus_state.setTextColor(Color.parseColor("#FF66C1C4"));
                    cus_state.setBackgroundResource(R.drawable.state_1);
                    cus_state.setText("自然到访");
                }
            }
        } catch (Exception e) {
            // A body that is not JSON, or one whose datas object is missing, is only logged here.
            // The Gson parse below still runs on the same text.
            e.printStackTrace();
        }

        RespCustDetail respCustDetail = new Gson().fromJson(result, RespCustDetail.class);
        // Everything below runs only when the Gson model reports success. On failure, customerInfo
        // keeps its previous value.
        if (respCustDetail.isSuccess()) {
            customerInfo = respCustDetail.getDatas();
            System.out.println("first reuslt--:"+result);

            // Related rows are cleared first so each response replaces them. customerInfo.lines
            // gives one row per relation, and a null or empty list shows relative_tv_nodata
            // instead.
            ll_relative_allcontent.removeAllViews();
            List<RelationInfo> contactsData = customerInfo.lines;
            System.out.println("contactsData.size()--:"+(contactsData != null ? contactsData.size() : 0));
            if (contactsData != null && contactsData.size() > 0) {
                for (RelationInfo bean : contactsData) {
                    ll_relative_allcontent.addView(getRelativeContactsView(bean));
                }
                relative_tv_nodata.setVisibility(View.GONE);

            } else {
                System.out.println("vbmnnn----mnmnm");
                relative_tv_nodata.setVisibility(View.VISIBLE);
            }
            updateView(customerInfo);
            // The three follow-up requests use the numeric id from the response, not C_Id.
            queryfollow(String.valueOf(customerInfo.id));
            getCusChanceInfo(customerInfo.id);
            queryContacts(String.valueOf(customerInfo.id));

            // A new adapter is built on every detail response, so this runs on each resume.
            // All three fragments are created fresh each time.
            myadapter = new MyAdapter(getSupportFragmentManager(), customerInfo);
            viewPager.setAdapter(myadapter);
            // setupWithViewPager takes each tab's text from getPageTitle, so the tabs follow
            // tabTitles.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setupWithViewPager(viewPager);

        }
    }

    @Override
    public void startActivity(Class Class) {
        super.startActivity(Class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds three fragments built up front and sharing one Bundle that carries customerInfo and
     * refereeId. getCount comes from tabTitles and getItem from fragments, so the two must stay
     * the same length. With three titles, positions 0 to 2 map to BasicInfoFragment,
     * ChanceInfoFragment and RelatedCustFragment.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        private String[] tabTitles = new String[]{"基本信息", "机会信息", "关联客户"};
        List<Fragment> fragments = new ArrayList<>();

        public MyAdapter(FragmentManager fm, ResCustomerInfo customerInfo) {
            super(fm);
            Bundle bundle = new Bundle();
            bundle.putSerializable("customerInfo", customerInfo);
            // Reads the outer refereeId field at construction time, which is why onDlCompleted
            // must set that field before creating the adapter.
            bundle.putString("refereeId",refereeId);

            // Overwrites the activity's basicInfoFragment field, so after each rebuild the field
            // points at the fragment this adapter returns for position 0.
            basicInfoFragment = BasicInfoFragment.newInstance(CustomerInfoActivity0.this);
            basicInfoFragment.setArguments(bundle);

            ChanceInfoFragment chanceInfoFragment = ChanceInfoFragment.newInstance();
            chanceInfoFragment.setArguments(bundle);
            RelatedCustFragment relatedCustFragment = RelatedCustFragment.newInstance();
            relatedCustFragment.setArguments(bundle);

            fragments.add(basicInfoFragment);
            fragments.add(chanceInfoFragment);

            fragments.add(relatedCustFragment);
        }

        /**
         * Returns the prebuilt instance for the position instead of creating a fragment on each
         * call.
         */
        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }


    /**
     * Draws the header from customerInfo. It shows the server avatar when face is set and a round
     * letter tile otherwise, then the masked phone, then the stage dots through showStatus.
     */
    private void updateView(ResCustomerInfo customerInfo) {
        // The avatar corners are rounded with a radius of 40 dp converted to pixels by
        // Helper.dip2px.
        if (!TextUtils.isEmpty(customerInfo.face)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.default_face)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(Helper.dip2px(this, 40)))
                    .build();
            ImageLoader.getInstance().displayImage("https://crm.example/" + customerInfo.face, faceView, options);

        } else {
            // Without a face, the tile uses the first character of name and a colour that
            // mColorGenerator picks from the name. This branch needs a non-empty name for
            // charAt(0).
            TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(customerInfo.name.charAt(0)),
                    mColorGenerator.getColor(customerInfo.name));
            faceView.setImageDrawable(drawable);
        }
        nameView.setText(customerInfo.name);

        // 隐藏手机号中间四位
        try {
            // Masks four digits starting at index 3, e.g. "13812345678" gives "138****5678".
            // The digits at indices 3 to 6 are always the ones masked. A phone shorter than 7
            // characters or a null phone throws, and the catch shows the number unmasked.
            String substring = customerInfo.phone.substring(3, 7);
            String maskedPhone = customerInfo.phone.substring(0, 3) + "****" + customerInfo.phone.substring(7);
            phoneView.setText(maskedPhone);
        } catch (Exception e) {
            phoneView.setText(customerInfo.phone);
        }


        System.out.println("customerInfo.stageName--:" + customerInfo.stageName);
        System.out.println("customerInfo.stage--:" + customerInfo.stage);

        // stage is the numeric code that showStatus maps to the dots.
        showStatus(customerInfo.stage);
    }

    /**
     * Closes the loading dialog opened by onDlStart before showing the toast. Error code -3 shows
     * network_timeout, -2 shows network_exception, and any other code shows the generic
     * load-failed text.
     */
    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        switch (errorCode) {
            case -3:
                T.show(this, R.string.network_timeout);
                break;
            case -2:
                T.show(this, R.string.network_exception);
                break;
            default:
                T.show(this, "加载失败");
                break;
        }
    }

    /*
     * 有意向=21,无意向=22,无效=11,已到访=19,已认筹=9,已认购=20,已签约=10
     */
    @Override
    public void callBack(String stageName) {
        // Applies the same dot layout as showStatus but is keyed by stage name instead of code,
        // lighting one dot per name listed in the comment above. Each case resets all five
        // backgrounds so no earlier highlight is left, one matched name leaves all five gray, and
        // an unmatched name changes nothing.
        switch (stageName) {
            case "有意向":
                stage0.setBackgroundResource(R.drawable.small_round_red_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:有意向");
                break;
            case "失效":
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:失效");
                break;
            case "无意向":
                stage0.setBackgroundResource(R.drawable.small_round_red_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:无意向");
                break;
            case "已到访":
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_red_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:已到访");
                break;
            case "已认筹":
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_red_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:已认筹");
                break;
            case "已认购":
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_red_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:已认购");
                break;
            case "已签约":
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_red_bg);
                tv_showtext1.setText("当前状态:已签约");
                break;
            default:
                break;
        }
    }

    /**
     * Maps the numeric stage to the five dots and rewrites all five each time. Codes 21 and 22
     * light stage0, 19 lights stage1, 9 lights stage2, 20 lights stage3 and 10 lights stage4,
     * while 2, 11 and 17 keep every dot gray with their own status text.
     */
    private void showStatus(int stutas) {
        // For example, stage 20 makes only stage3 red. A code with no case, such as 5, leaves the
        // dots and status text as they were.
        switch (stutas) {
            case 2:
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:已分配");
                break;
            case 9:
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_red_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:已认筹");
                break;
            case 10:
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_red_bg);
                tv_showtext1.setText("当前状态:已签约");
                break;
            case 11:
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:无效");
                break;
            case 17:
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:失效");
                break;
            case 19:
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_red_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:已到访");
                break;
            case 20:
                stage0.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_red_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:已认购");
                break;
            case 21:
                stage0.setBackgroundResource(R.drawable.small_round_red_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:有意向");
                break;
            case 22:
                stage0.setBackgroundResource(R.drawable.small_round_red_bg);
                stage1.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage2.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage3.setBackgroundResource(R.drawable.small_round_gray_bg);
                stage4.setBackgroundResource(R.drawable.small_round_gray_bg);
                tv_showtext1.setText("当前状态:无意向");
                break;
        }
    }

    /**
     * Offers a choice between local dialing and the call-back service through call(). Either
     * choice first dismisses the dialog.
     */
    private void showCallDialog(final ResCustomerInfo dataEntity) {
        // A null entity or empty phone shows a toast and opens no dialog.
        if (dataEntity == null || TextUtils.isEmpty(dataEntity.phone)) {
            T.show(this, "手机号码为空");
            return;
        }
        final String phone = dataEntity.phone;

        // The option texts double as the keys compared in confirm, so renaming one label requires
        // changing its comparison too.
        JDialog.showDialog(this, "", new String[]{"本地拨打", "省钱电话"}, new JDialog.DialogItemClickListener() {
            @Override
            public void confirm(String result) {
                JDialog.dismiss();
                if ("本地拨打".equals(result)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    // ACTION_CALL is started only if CALL_PHONE is already granted; otherwise the
                    // choice ends after the dismiss with nothing further.
                    if (ActivityCompat.checkSelfPermission(CustomerInfoActivity0.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    }

                } else if ("省钱电话".equals(result)) {
                    call(phone);
                }
            }
        });
    }

    /**
     * Asks the phone service to place a call to phoneNumber, using the user's phone token and key.
     * The task runs under the tag call with its own listener, which opens and closes its own
     * loading dialog.
     */
    private void call(final String phoneNumber) {
        Map<String, Object> map = new HashMap<>();
        map.put("called", phoneNumber);
        map.put("token", User.getPhoneToken());
        map.put("key", User.getPhoneKey());



        // The task is registered and then started by the tag call, matching the queryCustomerById
        // pattern.
        DownloadManager.getInstance().addDlTask("call", "https://crm.example/cellphoneservice/call?agent_id=YOUR_AGENT_ID", map, null, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(CustomerInfoActivity0.this, "正在拨打，请稍后…", null);
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                switch (errorCode) {
                    case -3:
                        T.show(CustomerInfoActivity0.this, R.string.network_timeout);
                        break;
                    case -2:
                        T.show(CustomerInfoActivity0.this, R.string.network_exception);
                        break;
                    default:
                        T.show(CustomerInfoActivity0.this, "拨号失败");
                        break;
                }
            }

            // Closes the dialog, then reads the service reply. This expects a JSON body whose code
            // field is present.
            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                ResCall res = new Gson().fromJson(result, ResCall.class);
                // Code "1" opens CallActivity with the number under CALLED_NUMBER, inside a Bundle
                // extra named bundle. Any other code shows the server's msg as a toast.
                if (res.code.equals("1")) {
                    Intent intent = new Intent(CustomerInfoActivity0.this, CallActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CALLED_NUMBER", phoneNumber);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_to_left_in,
                            R.anim.push_right_to_left_out);
                } else {
                    T.show(CustomerInfoActivity0.this, res.msg);
                }
            }
        });
        DownloadManager.getInstance().startDlTask("call");
    }

    /**
     * Opens an SMS composer for the number. A null entity or empty phone shows a toast instead.
     */
    private void sendMsg(final ResCustomerInfo dataEntity) {
        if (dataEntity == null || TextUtils.isEmpty(dataEntity.phone)) {
            T.show(this, "手机号码为空");
        } else {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with an smsto: URI limits the chooser to messaging apps and fills in
            // the recipient.
            intent.setData(Uri.parse("smsto:" + dataEntity.phone));

            startActivity(intent);
        }
    }

}
