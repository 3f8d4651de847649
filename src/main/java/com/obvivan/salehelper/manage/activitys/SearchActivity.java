/*
 * Searches the user's customer recommendations by keyword and shows them in a paged list. A search
 * starts from the title icon, from the Enter key through onKey, or from onResume when the box
 * already holds text. These requests ask for page 1 with isCliskSearch set to true, so the results
 * replace the list. onLoadMore clears the flag and requests the next page, which is worked out
 * from the current list size, so its results are appended. Every request uses the tag
 * "searchCustomer" and reports back to this activity's IDownloadListener methods.
 * SearchListAdapter draws each ResCustomerInfo with an avatar, a stage label whose colors depend
 * on the stage code, a date and, for counselors, how the customer was obtained.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.ClearEditText;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.widgets.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View
        .OnKeyListener, LoadMoreHandler, AdapterView.OnItemClickListener, IDownloadListener {

    /**
     * Used both as the page size in each request and as the threshold for deciding whether another
     * page may exist.
     */
    private int PAGE_SIZE = 20;
    private RefreshListView searchListView;
    private LoadMoreListViewContainer searchListViewCintainer;
    private SearchListAdapter adapter;
    private List<ResCustomerInfo> searchList;
    private TextView emptyView;
    private ClearEditText editText;
    /**
     * True for a fresh search, so onDlCompleted clears the list before adding results; false for
     * load-more, so results are appended.
     */
    private boolean isCliskSearch = false; // 重新搜索
    /**
     * Last keyword searched; onLoadMore reuses it for later pages, so paging continues the earlier
     * search even if the box text has changed.
     */
    private String keyWard;

    @Override
    public void setContentView() {
        setContentView(R.layout.search_layout);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.search_title);
        titleView.setOperateImage(R.mipmap.search);
        titleView.setOperateOnClick(this);

        editText = (ClearEditText) findViewById(R.id.search_edittext);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setOnKeyListener(this);
        // One-shot timer: after 288 ms the task cancels its timer and asks the input method to
        // show the keyboard for the focused search box. The task runs on the Timer's own thread,
        // not the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }

        }, 288);

        emptyView = (TextView) findViewById(R.id.emptyView);
        // 上拉加载
        if (searchListViewCintainer == null) {
            searchListViewCintainer = (LoadMoreListViewContainer) findViewById(R.id.search_list_container);
            searchListViewCintainer.useDefaultFooter();
            searchListViewCintainer.setLoadMoreHandler(this);
        }
        if (searchListView == null) {
            searchListView = (RefreshListView) findViewById(R.id.search_list);
            // The list's own pull-to-refresh and pull-to-load are turned off; paging goes through
            // the LoadMoreListViewContainer handler instead.
            searchListView.setPullLoadEnable(false);
            searchListView.setPullRefreshEnable(false);
            searchListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void initData() {
        // 搜索结果集
        searchList = new ArrayList<>();
        adapter = new SearchListAdapter(this,searchList);
        searchListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        isCliskSearch = true;
        keyWard = editText.getText().toString().trim();
        // An empty or whitespace-only keyword shows a toast, reopens the keyboard and sends no
        // request.
        if (keyWard == null || "".equals(keyWard)) {
            T.show(this, "关键字不能为空");
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        // A fresh search always starts at page 1 with PAGE_SIZE rows.
        map.put("page", 1);
        map.put("size", PAGE_SIZE);
        map.put("keyWard", keyWard);
        DownloadManager.getInstance().addDlTask("searchCustomer",
                "http://app.server.example/SalesServers1_4/recommend/searchRecByStages.do",map,new ResCustomers(),this);
        DownloadManager.getInstance().startDlTask("searchCustomer");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the search with whatever text is in the box each time the activity resumes, for
        // example after returning from a customer's details, so the list is refreshed. An empty
        // box leaves the list as it is.
        isCliskSearch = true;
        keyWard = editText.getText().toString().trim();
        if (keyWard == null || "".equals(keyWard)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("page", 1);
        map.put("size", PAGE_SIZE);
        map.put("keyWard", keyWard);
        DownloadManager.getInstance().addDlTask("searchCustomer",
                "http://app.server.example/SalesServers1_4/recommend/searchRecByStages.do",map,new ResCustomers(),this);
        DownloadManager.getInstance().startDlTask("searchCustomer");
    }

    @Override
    public void onDlStart(String tag) {
        LoadDialog.showLoad(this,"正在查询，请稍后…",null);
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        if (response.success) {
            List<ResCustomerInfo> list = (List<ResCustomerInfo>) response.data;
            if (list != null) {
                // The first argument is true when the page came back empty, and the second when it
                // was full. For example, 20 rows gives (false, true), 7 rows gives (false, false)
                // and 0 rows gives (true, false).
                searchListViewCintainer.loadMoreFinish(list.size() == 0, list
                        .size() < PAGE_SIZE ? false : true);
                // Only a fresh search clears the old results; load-more pages are added after
                // them.
                if (isCliskSearch) {
                    searchList.clear();
                }
                searchList.addAll(list);
            }
            // The empty view is shown whenever no results have built up, including after a
            // successful search that returned nothing.
            if (searchList != null && searchList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // The adapter is refreshed even when the response list was null, which redraws
            // whatever the list already holds.
            adapter.updateList(searchList);
            LoadDialog.close();
        } else {
            LoadDialog.close();
            T.show(this,response.message);
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        switch (errorCode) {
            case -2:
                // Only codes -2 and -3 report an error to the load-more footer, each with its own
                // toast.
                searchListViewCintainer.loadMoreError(0, "");
                T.show(this, R.string.network_exception);
                break;
            case -3:
                searchListViewCintainer.loadMoreError(0, "");
                T.show(this, R.string.network_timeout);
                break;
            default:
                // Other codes show a search-failure toast unless the tag is "getStages" or
                // "alterStage".
                if (!"getStages".equals(tag) && !"alterStage".equals(tag)){
                    T.show(this, "搜索失败");
                }
                break;
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        isCliskSearch = false;

        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("size", PAGE_SIZE);
        // The next page number is the list size divided by PAGE_SIZE, plus one. With 40 loaded
        // rows it asks for page 3; with 27 rows it asks for page 2, because 27/20 is 1 in integer
        // division.
        map.put("page", (searchList.size() / PAGE_SIZE) + 1);
        map.put("keyWard", keyWard);
        DownloadManager.getInstance().addDlTask("searchCustomer",
                "http://app.server.example/SalesServers1_4/recommend/searchRecByStages.do",map,new ResCustomers(),this);
        DownloadManager.getInstance().startDlTask("searchCustomer");
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 判断keyCode是否是回车键
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // 搜索
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //实现收起软键盘操作 HIDE_NOT_ALWAYS
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            onClick(v);
            return false;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.getList() != null && adapter.getList().size() > 0){
            // The list position is shifted down by one before it indexes the adapter, so position
            // 1 maps to the first result.
            ResCustomerInfo info = adapter.getItem(position - 1);
            Bundle bundle = new Bundle();
            bundle.putString("ID", info.id + "");
            startActivity(CustomerInfoActivity0.class, bundle);
        }
    }

    /**
     * adapter
     */
    private class SearchListAdapter extends IBaseAdapter<ResCustomerInfo>{

        private ImageLoader imageLoader;

        /**
         * Holds the shared ImageLoader instance used by getView for the avatars.
         */
        protected SearchListAdapter(Context context,List<ResCustomerInfo> list) {
            super(context,list);
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the cached
            // ViewHolder is read back from the view's tag.
            if (view == null){
                view = View.inflate(mContext,R.layout.customer_item_layout,null);
                holder = new ViewHolder();
                holder.face = (ImageView)view.findViewById(R.id.customer_item_face);
                holder.name = (TextView)view.findViewById(R.id.customer_item_name);
                holder.phone = (TextView)view.findViewById(R.id.customer_item_phone);
                holder.level = (TextView)view.findViewById(R.id.customer_item_level);
                holder.time = (TextView)view.findViewById(R.id.customer_item_time);
                holder.type = (TextView)view.findViewById(R.id.customer_item_type);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // 显示图片的配置
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.default_face)
                    .showImageOnFail(R.mipmap.default_face)
                    .showImageOnLoading(R.mipmap.default_face)
                    .displayer(new RoundedBitmapDisplayer(100))
                    .build();

            ResCustomerInfo info = getItem(i);
            // info.face is a relative path appended to the server base address.
            imageLoader.displayImage("http://app.server.example/SalesServers1_4/" + info.face,holder.face,options);
            holder.name.setText(info.name);
            holder.phone.setText(info.phone);
            holder.level.setText(getStageName(info));
            holder.level.setTag(info);
            holder.level.setBackgroundResource(getStateBgId(info.stage));
            holder.level.setTextColor(getResources().getColor(getStateTextColorBgId(info.stage)));
            holder.time.setText(getLevelTime(info,User.getIdentify()));
            //顾问身份显示
            if (User.isCounselor()) {
                switch (info.allotOrGrab) {
                    case 2:
                        holder.type.setText("分配");
                        holder.type.setBackgroundResource(R.drawable.stage_allot_bg);
                        break;
                    case 4:
                        holder.type.setText("抢");
                        holder.type.setBackgroundResource(R.drawable.stage_grab_bg);
                        break;
                    default:
                        holder.type.setText("添加");
                        holder.type.setBackgroundResource(R.drawable.stage_add_bg);
                        break;
                }
            }
            return view;
        }

        /**
         * Maps a stage code to a text color. Codes 6, 7, 8 and 21, and any unlisted code, get
         * no_intention; 9, 10, 19 and 20 each get their own color; 11 and 22 get invalid.
         */
        private int getStateTextColorBgId(int stage) {
            int colorId = R.color.no_intention;
            switch (stage) {
                case 6:
                case 7:
                case 8:
                case 21:
                    colorId = R.color.no_intention;
                    break;
                case 9:
                    colorId = R.color.identified;
                    break;
                case 10:
                    colorId = R.color.signed;
                    break;
                case 19:
                    colorId = R.color.visited;
                    break;
                case 20:
                    colorId = R.color.subscribed;
                    break;
                case 11:
                case 22:
                    colorId = R.color.invalid;
                    break;
            }
            return colorId;
        }

        /**
         * Follows the same grouping as the color method, using backgrounds state_0 to state_5. Any
         * unlisted code gets state_0.
         */
        private int getStateBgId(int stage) {
            int id = R.drawable.state_0;
            switch (stage) {
                case 6:
                case 7:
                case 8:
                case 21:
                    id = R.drawable.state_0;
                    break;
                case 9:
                    id = R.drawable.state_1;
                    break;
                case 10:
                    id = R.drawable.state_2;
                    break;
                case 19:
                    id = R.drawable.state_3;
                    break;
                case 20:
                    id = R.drawable.state_4;
                    break;
                case 11:
                case 22:
                    id = R.drawable.state_5;
                    break;
            }
            return id;
        }

        /**
         * The label grouping differs from the two methods above: 22 gets its own label, while 11
         * and any unlisted code share the default label. So an unknown stage shows the label of
         * code 11 with the colors of code 6.
         */
        private  String getStageName(ResCustomerInfo info) {
            String flag = "";
            switch (info.stage) {
                case 6:
                case 7:
                case 8:
                case 21:
                    flag = "有意向";
                    break;
                case 22:
                    flag = "无意向";
                    break;
                case 9:
                    flag = "已认筹";
                    break;
                case 10:
                    flag = "已签约";
                    break;
                case 19:
                    flag = "已到访";
                    break;
                case 20:
                    flag = "已认购";
                    break;
                case 11:
                default:
                    flag = "无效客户";
                    break;
            }
            return flag;
        }

        /**
         * Every branch picks processTime, so the role passed in does not change the result.
         * processTime is a decimal string of seconds since the epoch, scaled to milliseconds and
         * printed as yyyy-MM-dd; for example "1500000000" becomes 1500000000000 ms.
         */
        private String getLevelTime(ResCustomerInfo item, int identify) {
            String textTime = "";
            switch (identify) {
                case 1: {
                    textTime = item.processTime;
                }
                break;
                case 2: {
                    textTime = item.processTime;
                }
                break;
                case 3: {
                    textTime = item.processTime;
                }
                break;
                default: {
                    textTime = item.processTime;
                }
                break;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return DateUtils.getTime(Long.parseLong(textTime) * 1000l, dateFormat);
        }

        /**
         * Caches the six child views of a row so that recycled rows skip findViewById.
         */
        private class ViewHolder{
            public ImageView face;
            public TextView name;
            public TextView phone;
            public TextView level;
            public TextView time;
            public TextView type;
        }

    }
}
