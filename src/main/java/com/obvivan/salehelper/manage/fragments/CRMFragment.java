/*
 * Drives the CRM tab: it shows customer totals, a seven-stage pie chart for the chosen month and a
 * recommend-versus-visit channel split, and it starts a QR check-in flow. Three requests go out
 * through the shared DownloadManager, and the fragment itself is their listener. Their fixed tags
 * "CustoNumber", "queryStatis" and "Chanal" route each reply in onDlCompleted to its own parser
 * and update method. A six-month list built in onCreate feeds the two month pickers, and a pick
 * re-runs only the matching statistics or channel query. Pull-to-refresh calls onRefresh, which
 * re-runs all three queries for the month held in mCurrentMonth.
 */
package com.obvivan.salehelper.manage.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.MaterialCircleView;
import cc.zhipu.library.widget.refresh.RefreshScrollView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.RespStatistics;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.entity.RespCustDetail;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.AddCustomerActivity;
import com.obvivan.salehelper.manage.activitys.ManageCustC2C3Activity0;
import com.obvivan.salehelper.manage.activitys.ManageCustomerActivity;
import com.obvivan.salehelper.manage.activitys.ScanDetailActivity;
import com.obvivan.salehelper.manage.fragments.crm.RespCRM_Bottom;
import com.obvivan.salehelper.manage.fragments.crm.RespCRM_Top;
import com.obvivan.salehelper.qrcode.CaptureActivity;
import com.obvivan.salehelper.utils.Tst;
import com.obvivan.salehelper.widgets.MyScrollView;
import com.obvivan.salehelper.widgets.PieChartView;
import com.obvivan.salehelper.widgets.RoundProgressBar;
import com.obvivan.salehelper.widgets.TitleView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the scroll listener, the click handler for the manage and scan controls, the
 * download listener for all three queries and the pull-to-refresh listener.
 */
public class CRMFragment extends Fragment implements MyScrollView.OnScrollListener, View.OnClickListener, IDownloadListener, RefreshScrollView.OnRefreshScrollViewListener{


    // 扫描动作
    public static final int QR_SCAN = 12345;

    /**
     * 获取实例
     *
     * @return CRMFragment
     */
    public static synchronized CRMFragment newInstance() {
        // Each call returns a new instance, so the synchronized keyword does not make it a
        // singleton.
        return new CRMFragment();
    }

    private TitleView titleView;

    // 我的客户的图标和文字
    private TextView manageTextView;
    private ImageView manageImg;
    private TextView scanTextView;
    private ImageView scanImg;

    /**
     * 滚动控件
     */
    private MyScrollView myScrollView;

    /**
     * 购买文字的父布局
     */
    private LinearLayout mBuyLayout;
    private LinearLayout mTopBuyLayout;

    private PieChart pieChart;
    private PieData pieData;

    private RespStatistics respStatistics;

    /**
     * Holds one count per pie slice, in the same order as getPieData's entries. updateView fills
     * it, and showChart sums it for the centre total, so updateView must fill it before showChart
     * runs.
     */
    private StatisticsInfo[] items = new StatisticsInfo[7];
    private String[] level =new String[]{"无意向客户","有意向客户","已到访客户","已认筹客户","已认购客户","已签约客户","无效用户"};

    /**
     * These labels show the six stage counts from the statistics reply and the two channel counts
     * from the channel reply. The invalid count has no label of its own and appears only in the
     * chart.
     */
    private TextView intentionCountText , noIntentionCountText , visitedCountText , identifiedCountText , subscribedCountText , signedCountText , recommendCountText , visitCountText;

    /**
     * 本月的时间
     */
    private Calendar mCurrentMonth;

    /**
     * Replaced on each "CustoNumber" reply and read by updateHead.
     */
    RespCRM_Top customerCounts;
    /**
     * Replaced on each "Chanal" reply and read by updateChanal.
     */
    RespCRM_Bottom channelCounts;

    private TextView totalCount,todayCount;

    private LinearLayout chanalLayout,salesLayout;
    private RoundProgressBar left_progress,right_progress;

    private TextView left_channal,right_channal,time_sales ,time_channal;

    private ImageView salesImg, chanaleImg;

    /**
     * Spinner for the statistics query. onDlStart shows it for the "queryStatis" tag, and the
     * handler hides it.
     */
    private MaterialCircleView circleLoadView;

    /**
     * Six "yyyy年MM月" strings, newest first, shared by both month pickers. A picked position is
     * parsed back into a year and month.
     */
    private List<String> dataList;
    /**
     * 是否是首次进入
     */
    private boolean isFrist = false;

    /**
     * Message 0 hides the spinner and message 1 shows it. A successful statistics reply sends 0
     * with a one-second delay, and an error sends it at once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                circleLoadView.setVisibility(View.GONE);
            } else if (1 == msg.what) {
                circleLoadView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDlStart clears this flag again, and each month-picker click sets it.
        isFrist = true;

        // Set only here, so the month picker never changes it. Pull-to-refresh therefore reloads
        // the current month even after another month was picked.
        if (mCurrentMonth == null) {
            mCurrentMonth = Calendar.getInstance();
        }
        //获取本月及之前5个月的月份,格式为yyyy年MM月

        dataList = new ArrayList<>();

        // i = 0 gives the current month and i = 5 the month five back. Calendar.add rolls the year
        // back when the months cross January.
        for (int i = 0; i < 6; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -i);
            SimpleDateFormat dateFormater = new SimpleDateFormat(
                    "yyyy年MM月");
            dataList.add(dateFormater.format(c.getTime()).toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the layout params in the XML root are not used by a container when
        // the view is inflated.
        return inflater.inflate(R.layout.fragment_crm_layout0,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The add-customer button in the title appears only for counselors. Other users get no
        // operate control.
        titleView = (TitleView)view.findViewById(R.id.crm_title);
        titleView.setTitleText("CRM");
        titleView.showBack(false);
        if(User.isCounselor()){
            titleView.setOperateImage(R.mipmap.add_customer);
            titleView.setOperateOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(AddCustomerActivity.class);
                }
            });
        }else{
            titleView.hideOperate();
        }

        manageTextView =(TextView)view.findViewById(R.id.text_manage);
        manageTextView.setOnClickListener(this);

        manageImg =(ImageView)view.findViewById(R.id.img_manage);
        manageImg.setOnClickListener(this);

        scanTextView =(TextView)view.findViewById(R.id.text_scan);
        scanTextView.setOnClickListener(this);

        scanImg =(ImageView)view.findViewById(R.id.img_scan);
        scanImg.setOnClickListener(this);

        // Counselors see both manage and scan. Other users see only manage, and its text and image
        // lose their margins.
        if(User.isCounselor()){
            manageTextView.setVisibility(View.VISIBLE);
            manageImg.setVisibility(View.VISIBLE);
            scanTextView.setVisibility(View.VISIBLE);
            scanImg.setVisibility(View.VISIBLE);
        }else{
            // The same params object is given to both the manage text and the manage image, so the
            // two share one margin setting.
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams)manageTextView.getLayoutParams();
            params.setMargins(0,0,0,0);
            manageTextView.setLayoutParams(params);
            manageImg.setLayoutParams(params);
            manageTextView.setVisibility(View.VISIBLE);
            manageImg.setVisibility(View.VISIBLE);
            scanTextView.setVisibility(View.GONE);
            scanImg.setVisibility(View.GONE);
        }

        myScrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        mBuyLayout = (LinearLayout) view.findViewById(R.id.buy);
        mTopBuyLayout = (LinearLayout)view.findViewById(R.id.top_buy_layout);
        myScrollView.setOnScrollListener(this);
        myScrollView.setOnRefreshScrollViewListener(this);
        // A layout pass places mTopBuyLayout back at its XML position, so onScroll is run again
        // after every global layout to restore the pinned position.
        view.findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 在这里调用onScroll
                onScroll(myScrollView.getScrollY());
            }
        });

        intentionCountText = (TextView)view.findViewById(R.id.text);
        noIntentionCountText = (TextView)view.findViewById(R.id.text1);
        visitedCountText = (TextView)view.findViewById(R.id.text2);
        identifiedCountText = (TextView)view.findViewById(R.id.text3);
        subscribedCountText = (TextView)view.findViewById(R.id.text4);
        signedCountText = (TextView)view.findViewById(R.id.text5);
        recommendCountText = (TextView)view.findViewById(R.id.text6);
        visitCountText = (TextView)view.findViewById(R.id.text7);

        left_progress = (RoundProgressBar)view.findViewById(R.id.left_progress);
        right_progress = (RoundProgressBar)view.findViewById(R.id.right_progress);
        // The two bars get opposite orientation values and the same start angle of -45.
        left_progress.setOrientation(1);
        right_progress.setOrientation(-1);
        left_progress.setStartAngle(-45);
        right_progress.setStartAngle(-45);

        left_channal = (TextView)view.findViewById(R.id.left_chanal_text);
        right_channal = (TextView)view.findViewById(R.id.right_chanal_text);
        time_sales = (TextView)view.findViewById(R.id.text_time_sales);
        time_channal = (TextView)view.findViewById(R.id.text_time_channal);
        // Calendar.MONTH is zero-based, so 1 is added. The label text is the month number followed
        // by "月/" and the year, which getTimeStrings styles.
        time_sales.setText(getTimeStrings(mCurrentMonth.get(Calendar.MONTH) + 1 +"月/" + mCurrentMonth.get(Calendar.YEAR)));
        time_channal.setText(getTimeStrings(mCurrentMonth.get(Calendar.MONTH) + 1 +"月/" + mCurrentMonth.get(Calendar.YEAR)));

        todayCount = (TextView)view.findViewById(R.id.today_count);
        totalCount = (TextView)view.findViewById(R.id.total_count);
        salesImg =(ImageView)view.findViewById(R.id.sales_img);
        chanaleImg = (ImageView)view.findViewById(R.id.channel_img);

        circleLoadView = (MaterialCircleView)view.findViewById(R.id.loadview);
        circleLoadView.setVisibility(View.GONE);

        // The chart and the pickers must be set up before onRefresh, because the replies to its
        // queries write into these views.
        initPieChat(view);
        initTimePop(view);
        onRefresh();
    }

    /**
     * Also called by pull-to-refresh. Each query uses a fixed tag, so a new call reuses that tag
     * while an earlier request may still be running.
     */
    @Override
    public void onRefresh() {
        // The totals query sends only the token and has no month.
        queryCustoNumber();
        queryStatis(mCurrentMonth.get(Calendar.YEAR), mCurrentMonth.get(Calendar.MONTH) + 1);
        queryChanal(mCurrentMonth.get(Calendar.YEAR), mCurrentMonth.get(Calendar.MONTH) + 1);
    }

    private void queryCustoNumber() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", User.getToken());
        // The tag "CustoNumber" must match the case in onDlCompleted. ResCustomers is passed as
        // the response type, but onDlCompleted parses the raw result string with Gson instead.
        DownloadManager.getInstance().addDlTask("CustoNumber", "http://app.example/SalesServers1_4/crm/queryCrmCustomerCount.do", map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("CustoNumber");
    }

    private void queryStatis(int year , int month){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", User.getToken());
        map.put("year",year);
        map.put("month",month);
        // The "queryStatis" tag is the one onDlStart and onDlError check to show the spinner, hide
        // it and set the chart's error text.
        DownloadManager.getInstance().
                addDlTask("queryStatis", "http://app.example/SalesServers1_4/recommend/countStage.do", map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("queryStatis");
    }

    /**
     * 查询渠道统计
     * @param year
     * @param month
     */
    public void queryChanal(int year , int month){
        // Used both by onRefresh and by the channel month picker. Its reply goes to the "Chanal"
        // case of onDlCompleted.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", User.getToken());
        map.put("year",year);
        map.put("month",month);
        DownloadManager.getInstance().
                addDlTask("Chanal", "http://app.example/SalesServers1_4/crm/queryChannelStatistics.do", map, new ResCustomers(), this);
        DownloadManager.getInstance().startDlTask("Chanal");
    }

    @Override
    public void onDlStart(String tag) {
        // Clears the flag that onCreate and the month pickers set. Nothing else in the fragment
        // reads it.
        if(isFrist){
            isFrist = false;
        }
        // Only the statistics query shows the spinner. The other two queries give no loading
        // feedback.
        if ("queryStatis".equals(tag)) {
            circleLoadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        // Runs for every tag, so whichever of the three replies arrives first ends the
        // pull-to-refresh animation.
        myScrollView.stopRefresh();
        switch (tag){
            // Parsed without a success check. updateHead only guards against a null result.
            case "CustoNumber":
                customerCounts = new Gson().fromJson(result, RespCRM_Top.class);
                updateHead();
                break;
            // Channel views change only when the parsed reply reports success. Otherwise the
            // previous values stay on screen.
            case "Chanal" :
                channelCounts = new Gson().fromJson(result,RespCRM_Bottom.class);
                if (channelCounts.isSuccess()) {
                    updateChanal();
                }
                break;
            // On failure the server message is shown in a toast and the chart keeps its previous
            // data.
            case "queryStatis":
                if (response.success) {
                    respStatistics = new Gson().fromJson(result, RespStatistics.class);
                    updateView();
                } else {
                    T.show(getContext(), response.message);
                }
                // Runs on success and failure alike, so the spinner always hides one second after
                // a statistics reply.
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        // The code is appended to "0" as a string, so -3 is logged as "0-3".
        Log.e("CR","0"+errorCode);
        myScrollView.stopRefresh();
        // Only a failed statistics query changes the chart: it hides the spinner at once and sets
        // the no-data text. -3 and -2 add a timeout or network hint, and other codes keep the
        // previous hint.
        if(tag.equals("queryStatis")){
            handler.sendEmptyMessage(0);
            pieChart.setDescription("");
            pieChart.setNoDataText("没有数据...");
            switch(errorCode){
                case -3:
                    pieChart.setNoDataTextDescription("网络超时!请检查网络");
                    break;
                case -2:
                    pieChart.setNoDataTextDescription("网络异常!请检查网络");
                    break;
            }
            pieChart.invalidate();
        }

        // Every failed query also shows a toast, so a refresh in which all three queries fail
        // shows three toasts.
        switch(errorCode){
            case -3:
                T.show(getContext(), R.string.network_timeout);
                break;
            case -2:
                T.show(getContext(), R.string.network_exception);
                break;
            default:
                T.show(getContext(),"加载失败");
                break;
        }

    }

    /**
     * 弹出框的初始化
     * @param view
     */
    public void initTimePop(View view){
        // Both selectors share one click listener, which tells them apart by view id.
        salesLayout = (LinearLayout)view.findViewById(R.id.sales_time_selector);
        salesLayout.setOnClickListener(onPopClick);
        chanalLayout = (LinearLayout)view.findViewById(R.id.channel_time_selector);
        chanalLayout.setOnClickListener(onPopClick);
    }

    //月份时间的Pop选择框
    View.OnClickListener onPopClick = new View.OnClickListener() {
        // Both cases build the same adapter over dataList. The tag passed to popWindow decides
        // which label is updated and which query runs.
        @Override
        public void onClick(View v) {
            isFrist = true;
            switch (v.getId()){
                case R.id.sales_time_selector :
                    adapter = new ArrayAdapter<>(getContext(),R.layout.item_pop, dataList);
                    popWindow(salesLayout,"Statis");
                    break;
                case R.id.channel_time_selector :
                    adapter = new ArrayAdapter<>(getContext(),R.layout.item_pop, dataList);
                    popWindow(chanalLayout,"Chanal");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set just before each popWindow call and read there as the list's adapter.
     */
    private ArrayAdapter<String> adapter;

    /**
     * 动态显示
     */
    private void popWindow(View v , final String tag) {
        // A new ListView and PopupWindow are built on every click, and the anchor's width becomes
        // the popup's width.
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        //设置圆角矩形背景
        listView.setBackgroundResource(R.drawable.time_pop_bg);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(layoutParams);
        final PopupWindow mPopupWindow = new PopupWindow(listView, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // setOutsideTouchable together with a background drawable lets a touch outside close the
        // popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Called with 1.0 both here and on dismiss, so the window is never dimmed.
        backgroundAlpha((float) 1.0);
        mPopupWindow.setFocusable(true);//设置PopupWindow可获得焦点
        mPopupWindow.setOutsideTouchable(true);//设置PopupWindow外部可触摸
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAsDropDown(v);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "Statis" and "Chanal" are popup tags, separate from the download tags. "Statis"
                // leads to the "queryStatis" download.
                switch (tag){
                    case "Statis":
                        // The list item is parsed back with the same "yyyy年MM月" pattern that
                        // onCreate used to format it. For example, the entry at index 2 yields the
                        // month two before the current one.
                        if (dataList != null) {
                            String times = dataList.get(position);
                            Calendar month = new GregorianCalendar();
                            DateFormat df = new SimpleDateFormat("yyyy年MM月");
                            try {
                                // If parsing fails, month stays at the current date, so the
                                // current month is queried.
                                Date monthStart = df.parse(times);
                                month.setTime(monthStart);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Month + 1 turns the zero-based Calendar month into the 1–12 value
                            // that the label and the server query use.
                            time_sales.setText(getTimeStrings(month.get(Calendar.MONTH) + 1 + "月/" + month.get(Calendar.YEAR)));
                            queryStatis(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
                        }
                        break;
                    case "Chanal"  :
                        if (dataList != null) {
                            String times = dataList.get(position);
                            Calendar month = new GregorianCalendar();
                            DateFormat df = new SimpleDateFormat("yyyy年MM月");
                            try {
                                Date monthStart = df.parse(times);
                                month.setTime(monthStart);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            time_channal.setText(getTimeStrings(month.get(Calendar.MONTH) + 1 + "月/" + month.get(Calendar.YEAR)));
                            queryChanal(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
                        }
                        break;
                    default:
                        break;
                }
                // The popup closes after any item click, whichever tag it was opened with.
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Changes the alpha of the host activity's whole window, so it needs the fragment to be
     * attached.
     */
    public void backgroundAlpha(float bgAlpha) {
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }


    // 更新顶部信息,视图
    private void updateHead(){
        // The counts are concatenated onto an empty string because a bare int passed to setText
        // would be looked up as a string resource id.
        if(customerCounts != null){
            totalCount.setText(""+customerCounts.getTotal_count());
            todayCount.setText(""+customerCounts.getDay_count());
        }
    }

    // 更新底部左右的信息和视图
    private void updateChanal() {
        // Both bars use the sum of the two counts as their maximum. With recommend 3 and visit 1
        // the maximum is 4, and the labels read 75% and 25%.
        if (channelCounts != null) {
            // When both counts are zero, the guard skips the division by a zero total and shows 0%
            // on both sides.
            if (!(channelCounts.getRecommend_count() == 0&&channelCounts.getVisit_count()==0)) {
                left_progress.setMax(channelCounts.getRecommend_count() + channelCounts.getVisit_count());
                right_progress.setMax(channelCounts.getRecommend_count() + channelCounts.getVisit_count());
                // Integer division drops the fraction, so the two labels can add up to less than
                // 100. With counts 1 and 2 they read 33% and 66%.
                left_channal.setText(channelCounts.getRecommend_count() * 100 / (channelCounts.getRecommend_count() + channelCounts.getVisit_count()) + "%");
                right_channal.setText(channelCounts.getVisit_count() * 100 / (channelCounts.getRecommend_count() + channelCounts.getVisit_count()) + "%");
            } else {
                left_channal.setText("0%");
                right_channal.setText("0%");
            }
            // Progress is set even in the all-zero case, so both bars go back to zero.
            left_progress.setProgress(channelCounts.getRecommend_count());
            right_progress.setProgress(channelCounts.getVisit_count());
            recommendCountText.setText(getStrings(channelCounts.getRecommend_count()));
            visitCountText.setText(getStrings(channelCounts.getVisit_count()));
        }
    }

    /**
     * 设置饼状图
     * @param v
     */
    private void initPieChat(View v){
        // Empty description and no-data texts keep the chart blank until the first statistics
        // reply, or until onDlError sets the error text.
        pieChart = (PieChart) v.findViewById(R.id.pieChart);
        pieChart.setDescription("");
        pieChart.setNoDataText("");
        pieChart.setNoDataTextDescription("");
        pieChart.invalidate();
    }

    /**
     * The x labels of the last built PieData. It is rebuilt on each getPieData call.
     */
    private List<String> list;
    DisplayMetrics metrics;
    float px;

    /**
     * 获取饼状图数据
     * @return PieData
     */
    private PieData getPieData(){
        // The colors, labels and entries lists are parallel. Index 0 (no intention) through 6
        // (invalid) must line up in all three, and with the order of updateView's items array.
        List<Integer> colors = new ArrayList<Integer>();
        list = new ArrayList<>();
        List<Entry> entries = new ArrayList<Entry>();
        // Reads respStatistics directly, so the method may run only after a successful statistics
        // reply has been parsed.
        float no_intention = respStatistics.noIntntion;
        float has_intention = respStatistics.haveIntntion;
        float visited =  respStatistics.visited;
        float identified =  respStatistics.identified;
        float subscribed = respStatistics.already;
        float signed = respStatistics.signed;
        float invalid = respStatistics.invalid;

        // Each block adds one slice: its color, its legend label and its value with x-index 0 to
        // 6.
        colors.add(Color.rgb(90,100,95));
        list.add("无意向");
        entries.add(new Entry(no_intention, 0));

        colors.add(Color.rgb(0,213,142));
        list.add("有意向");
        entries.add(new Entry(has_intention, 1));

        colors.add(Color.rgb(243,196,0));
        list.add("已到访");
        entries.add(new Entry(visited, 2));

        colors.add(Color.rgb(101,194,196));
        list.add("已认筹");
        entries.add(new Entry(identified, 3));

        colors.add(Color.rgb(222,111,0));
        list.add("已认购");
        entries.add(new Entry(subscribed, 4));

        colors.add(Color.rgb(241,110,110));
        list.add("已签约");
        entries.add(new Entry(signed, 5));

        colors.add(Color.rgb(120,133,126));
        list.add("无效");
        entries.add(new Entry(invalid, 6));

        // The empty label gives the dataset no name in the legend.
        PieDataSet pieDataSet = new PieDataSet(entries, "");

        pieDataSet.setSliceSpace(1f);         //设置个饼状图之间的距离
        pieDataSet.setColors(colors);
        //获取分辨率
        if (isAdded()) {
            metrics = this.getResources().getDisplayMetrics();
        }
        // Converts 2 dp to pixels as densityDpi / 160 × 2. For example, 480 dpi gives a selected
        // slice a shift of 6 px.
        px = 2 * (metrics.densityDpi / 160f);

        pieDataSet.setSelectionShift(px);    //点击后突出px 个像素

        return new PieData(list, pieDataSet);
    }

    /**
     * 显示视图
     * @param pieChart
     * @param pieData
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        // The hole and the semi-transparent circle both use radius 60, so the translucent ring has
        // no visible width. The centre text sits inside the hole.
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(60f);  //半径
        pieChart.setTransparentCircleRadius(60f); // 半透明圈
        //饼状图中间可以添加文字
        pieChart.setDescription("");  //设置pieChart图表描述信息
        pieChart.setDrawCenterText(true);  //饼状图中间的文字
        //设置pieChart图表点击Item回调接口
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            // Selecting or deselecting a slice triggers no action.
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });

        pieChart.setRotationEnabled(true);//能否拖动
        pieChart.setDrawHoleEnabled(true); //是否显示中间的洞
        pieChart.setRotationAngle(90);//初始旋转角度
        pieChart.setRotationEnabled(true); //可以手动旋转
        // With percent values on, the chart labels each slice with its share of the seven-value
        // total, not the raw count.
        pieChart.setUsePercentValues(true);  //显示成百分比

        //设置数据
        float total = 0;
        // The centre total is the sum of the seven counts, including invalid. For example, counts
        // 2, 3, 1, 0, 0, 4 and 1 give "11组".
        for (StatisticsInfo info:items) {
            total += info.getCount();
        }
        pieChart.setCenterText(getTotalString((int)total));

        // Setting the data and then starting a one-second X/Y animation redraws the chart, so no
        // separate invalidate is needed.
        pieChart.setData(pieData);

        //设置比例图
        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT); //图表下方左侧显示
        mLegend.setForm(Legend.LegendForm.CIRCLE);//设置比例图的形状，默认是方形
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        //设置动画
        pieChart.animateXY(1000, 1000);  //设置动画
    }

    /**
     * 设置资源,刷新视图
     */
    private void updateView(){
        // isAdded is required because getPieData, getStrings and the colour lookups need the
        // fragment's resources.
        if(respStatistics!=null && isAdded()){
            // These must be filled before showChart, which sums them for the centre text.
            items[0] = new StatisticsInfo(respStatistics.noIntntion);
            items[1] = new StatisticsInfo(respStatistics.haveIntntion);
            items[2] = new StatisticsInfo(respStatistics.visited);
            items[3] = new StatisticsInfo(respStatistics.identified);
            items[4] = new StatisticsInfo(respStatistics.already);
            items[5] = new StatisticsInfo(respStatistics.signed);
            items[6] = new StatisticsInfo(respStatistics.invalid);

            // This inner null check repeats the outer one, so the chart is rebuilt on every call
            // that passes the outer guard.
            if (respStatistics != null) {
                pieData = getPieData();
                showChart(pieChart, pieData);
            }


            // Each label shows a count followed by "组", styled by getStrings.
            intentionCountText.setText(getStrings(respStatistics.haveIntntion));
            noIntentionCountText.setText(getStrings(respStatistics.noIntntion));
            visitedCountText.setText(getStrings(respStatistics.visited));
            identifiedCountText.setText(getStrings(respStatistics.identified));
            subscribedCountText.setText(getStrings(respStatistics.already));
            signedCountText.setText(getStrings(respStatistics.signed));

        }
    }

    /**
     * Builds the two-line centre text. "本月收到客户" has six characters and the newline is index 6, so
     * the number starts at index 7.
     */
    private SpannableString getTotalString(int total){
        String str = "本月收到客户" + "\n"+total + "组";
        SpannableString ss = new SpannableString(str);
        // The span runs from 7 to length − 1, which covers only the number and leaves out "组".
        // With total 12 the string has length 10, and the span covers indices 7 to 8.
        ss.setSpan(new AbsoluteSizeSpan(80, true), 7, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.center_text_red)),7, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Styles only the number and leaves out the trailing "组". With num 5 the string is "5组", and
     * the span covers index 0 only.
     */
    private SpannableString getStrings(int num){
        String str = num + "组";
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new AbsoluteSizeSpan(24, true), 0, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black)),0, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 设置日期文字变色
     * @param str
     * @return
     */
    private SpannableString getTimeStrings(String str){
        SpannableString ss = new SpannableString(str);
        // The last six characters are assumed to be "月/" plus a four-digit year, so only the
        // leading month number is styled. A month of 11 gives length − 6 = 2, covering "11".
        ss.setSpan(new AbsoluteSizeSpan(25, true), 0, str.length()-6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black)),0, str.length()-6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 饼状图属性
     */
    private class StatisticsInfo implements PieChartView.IPieCharItem {
        /**
         * Chart slice value. updateView creates a new instance per stage on each statistics reply.
         */
        public float count = 0;

        public StatisticsInfo(float count){
            this.count = count;
        }

        @Override
        public float getCount() {
            return count;
        }
    }

    /**
     * Pins mTopBuyLayout to the top of the visible area once the scroll passes the in-flow layout.
     * If mBuyLayout's top is 300, scrollY 100 keeps it at 300, and scrollY 450 moves it to 450.
     */
    @Override
    public void onScroll(int scrollY) {
        // 根据滚动偏移量，重新定位购买文字按钮应该所处的位置
        int mBuyLayout2ParentTop = Math.max(scrollY, mBuyLayout.getTop());
        // Calling layout directly moves the view without changing its layout params. That is why
        // the global-layout listener has to run this method again after each layout pass.
        mTopBuyLayout.layout(0, mBuyLayout2ParentTop, mTopBuyLayout.getWidth(),
                mTopBuyLayout.getHeight() + mBuyLayout2ParentTop);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_manage:
            case R.id.img_manage:
                // Counselors open the full customer manager. Other users open the other manager
                // screen.
                if (User.isCounselor()) {
                    startActivity(ManageCustomerActivity.class);
                } else {
                    startActivity(ManageCustC2C3Activity0.class);
                }
                break;
            case R.id.text_scan:
            case R.id.img_scan:
                // Scanning opens the capture screen for a result. The reply comes back in
                // onActivityResult under request code QR_SCAN.
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                startActivityForResult(intent, QR_SCAN);
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case QR_SCAN:
                if(resultCode == Activity.RESULT_OK){
                    // The capture screen returns the scanned text under the extra key "result".
                    String s = data.getExtras().getString("result");
                    // Only text with the expected prefix is accepted. Anything else shows the same
                    // invalid-code message as an empty or non-numeric id.
                    if(s.startsWith("ThinkPower_")){
                        // The prefix is 11 characters long, so substring(11) keeps only the part
                        // after it.
                        String id = s.substring(11);
                        if(!TextUtils.isEmpty(id)){
                            try {
                                // A NumberFormatException covers both non-digit input and values
                                // outside the int range.
                                submitQrCode(Integer.parseInt(id));
                            } catch (NumberFormatException e) {
                                Tst.showLong(getContext(),"无效的带看码");
                            }
                        }else{
                            Tst.showLong(getContext(),"无效的带看码");
                        }
                    }else{
                        Tst.showLong(getContext(),"无效的带看码");
                    }

                }
                break;
        }
    }

    private void submitQrCode(int id){
        // Uses a separate anonymous listener, so this request does not go through the fragment's
        // tag-based onDlCompleted.
        HttpUtils.submitQrcode(id, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                // A blocking loading dialog is shown for the whole confirmation request. It is
                // closed in both the completed and the error callback.
                LoadDialog.showLoad(getContext(), "正在确认，请稍后…", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                // The body is parsed here whatever the transport status, and success is judged
                // only by the parsed isSuccess flag.
                RespCustDetail info = new Gson().fromJson(result, RespCustDetail.class);
                // On success the customer details and the server message travel inside a Bundle
                // under the extra "bundle", with the keys "message" and "ResCustomerInfo".
                if(info.isSuccess()){
                    Intent intent = new Intent(getContext(), ScanDetailActivity.class);
                    Bundle  args = new Bundle();
                    args.putString("message", response.message);
                    args.putSerializable("ResCustomerInfo",info.getDatas());
                    intent.putExtra("bundle",args);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                }else{
                    T.show(getContext(),info.getMessage());
                }
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                switch(errorCode){
                    case -3:
                        T.show(getContext(), R.string.network_timeout);
                        break;
                    case -2:
                        T.show(getContext(), R.string.network_exception);
                        break;
                    default:
                        T.show(getContext(), "网络连接错误"+errorCode);
                        break;
                }
            }
        });
    }

    /**
     * Overload that the title's add button and the manage click use to open an activity by class.
     */
    public void startActivity(Class Class) {
        Intent intent = new Intent(getContext(), Class);
        startActivity(intent);
        // Applies the same right-to-left slide used for the scan screen and the scan detail
        // screen.
        getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
    }
}
