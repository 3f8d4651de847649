/*
 * Second step of adding a customer. It takes the name, phone and sex passed in the "bundle" extra,
 * lets the user pick a current state and an intention level from server-provided lists, and posts
 * everything as a new customer. Both label lists are fetched on first use, kept in datas and shown
 * in a single-choice dialog. Each pick is stored in tempProcess or tempIntention, and reFreshView
 * shows or hides the intention, house and price rows by the chosen state id. A house chosen
 * elsewhere arrives as a Bundle over EventBus and is kept in datasEntity and groups. saveCustomer
 * checks the fields the chosen state needs, sends them, and on success closes this screen and
 * AddCustomerActivity.
 */
package com.obvivan.salehelper.manage.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.SaveErrorDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.CustomerEditItem;
import com.obvivan.salehelper.entity.customerbeans.RespCusEdit;
import com.obvivan.salehelper.entity.customerbeans.SaveErrorResp;
import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.ActivityCollector;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 到添加客户第二个页面
 */
public class NextAddCustActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout currentStateLayout;
    private RelativeLayout currentIntentionLayout;
    private RelativeLayout intentionHouseLayout;
    private TextView intention_level;
    private TextView process_level;
    //当前菜单栏tag
    private Item mCurrentItem;
    //缓存当前标签页的entity
    private CustomerEditItem tempIntention;
    /**
     * The selected state. It is null until the user picks one, and saveCustomer refuses to send
     * while it is null.
     */
    private CustomerEditItem tempProcess;
    //缓存默认的Intention标签页的entity（高意向）
    private CustomerEditItem defautIntention;
    //获取标签页列表的响应实体
    private RespCusEdit datas;
    //添加房源参数
    DatasEntity datasEntity;
    /**
     * Group text from the house Bundle. When non-null, it replaces the house topic at the start of
     * the house label.
     */
    String groups;
    private TextView houseText;
    private EditText priceEdit;
    /**
     * Set only by saveCustomer, and only when the state id is 10.
     */
    private String price;
    private RelativeLayout priceLayout;
    /**
     * These three values come from the launching screen's Bundle and are sent unchanged as sexId,
     * name and phone.
     */
    private int tempSex;
    private String name;
    private String phone;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_next_addcustomer_layout);
        // Registration here pairs with the unregister call in onDestroy. While registered,
        // onEventMainThread receives each Bundle posted on the default bus.
        EventBus.getDefault().register(this);
        // The launching screen must supply the "bundle" extra. A missing key reads as 0 for sex
        // and null for the strings.
        Bundle bundle=getIntent().getBundleExtra("bundle");
        tempSex=bundle.getInt("tempSex");
        name=bundle.getString("name");
        phone=bundle.getString("phone");

    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.add_customer_title);
        titleView.setTitleText("添加客户");
        titleView.hideOperate();

        currentStateLayout = ((RelativeLayout) findViewById(R.id.current_state_layout));
        currentIntentionLayout = ((RelativeLayout) findViewById(R.id.current_intention_layout));
        intentionHouseLayout = ((RelativeLayout) findViewById(R.id.intention_house_layout));
        priceLayout= ((RelativeLayout) findViewById(R.id.price_layout));
        priceEdit= ((EditText) findViewById(R.id.price_edit));

        // The intention, house and price rows start hidden; reFreshView reveals them once a state
        // is chosen.
        currentIntentionLayout.setVisibility(View.GONE);
        intentionHouseLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);

        currentStateLayout.setOnClickListener(this);
        currentIntentionLayout.setOnClickListener(this);
        intentionHouseLayout.setOnClickListener(this);

        intention_level = (TextView) findViewById(R.id.intention_text);
        process_level = (TextView) findViewById(R.id.process_text);
        houseText= (TextView) findViewById(R.id.house_text);
        findViewById(R.id.add_house).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void initData() {
        defautIntention = new CustomerEditItem();
        defautIntention.name = "高意向";
        defautIntention.remark="3";
        // The default is the high-intention label with remark "3". Its remark is sent as intention
        // if the user never opens that menu, and the label shows only its first character.
        intention_level.setText(defautIntention.name.substring(0, 1));
        tempIntention = defautIntention;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                saveCustomer();
                break;
            case R.id.current_state_layout:
                showMenuForC1(Item.PROCESS);
                break;
            case R.id.current_intention_layout:
                showMenuForC1(Item.INTENTION);
                break;
            case R.id.intention_house_layout:
                Bundle value = new Bundle();
                // Passes marks 1 and the chosen house along. This tap does nothing until a house
                // has arrived over EventBus.
                value.putInt("marks", 1);
                if (datasEntity != null) {
                    value.putSerializable("datasEntity", datasEntity);
                    if(!TextUtils.isEmpty(groups)){
                        value.putString("group", groups);
                    }
                    startActivity(HouseInfoActivity.class, value);
                }
                break;
            case R.id.add_house:
                startActivity(AddHouseActivity.class);
                break;
        }
    }
    /**
     * 保存客户
     */
    private void saveCustomer() {
        Map<String,Object> map=new HashMap<>();
        map.put("token",User.getToken());
        map.put("name",name);
        map.put("phone",phone);
        map.put("sexId",tempSex);
        // Fields are checked in order, and the first missing one stops the save with a toast. The
        // request is only queued after every check passes.
        if(tempProcess==null){
            T.show(this,"请选择客户当前状态");
            return;
        }else{
            map.put("stage",tempProcess.id);
        }
        if(tempIntention!=null){
            // The intention's remark is sent, not its id.
            map.put("intention",tempIntention.remark);
        }
        // States 10 and 20 need a house, sent by its id as roomNumber. State 10 also needs a total
        // price, sent as dealmony. For example, state 20 with a house selected is sent without a
        // price, while state 10 with an empty price box stops at the toast.
        if(10==tempProcess.id||20==tempProcess.id){
            if(datasEntity==null){
                T.show(this,"请添加房源");
                return;
            }else{
                map.put("roomNumber",datasEntity.getId());
            }
        }
        if(10==tempProcess.id){
            price=priceEdit.getText().toString().trim();
            if(TextUtils.isEmpty(price)){
                T.show(this,"请输入总价");
                return;
            }
            map.put("dealmony",price);
        }
        DownloadManager.getInstance().addDlTask("saveCustomer", "http://sales.example/SalesServers1_4/recommend/AddRec.do", map,
                new ResCustomerInfo(), new IDownloadListener() {
                    @Override
                    public void onDlStart(String tag) {
                        LoadDialog.showLoad(NextAddCustActivity.this,"正在保存客户信息…",null);
                    }

                    @Override
                    public void onDlCompleted(String tag, Response response, String result) {
                        LoadDialog.close();
                        if(response.success){
                                    T.show(NextAddCustActivity.this, response.message);
                                    // On success, ActivityCollector is asked to finish the first
                                    // add-customer screen before this one finishes itself.
                                    ActivityCollector.finishActivity(AddCustomerActivity.class);
                                    NextAddCustActivity.this.finish();
                        }else{
                            // A failed reply is parsed again as SaveErrorResp. When it carries a
                            // time, a dialog shows the server message, adviser, company and
                            // registration date, with the time read as seconds and multiplied by
                            // 1000. Otherwise only the message is shown as a toast.
                            SaveErrorResp datas=new Gson().fromJson(result,SaveErrorResp.class);
                            if(!TextUtils.isEmpty(datas.getTime())){
                                new SaveErrorDialog(NextAddCustActivity.this).builder()
                                        .setTip1(datas.getMessage()).setTip2("置业顾问:"+datas.getAdviser())
                                        .setTip3("中介公司:"+datas.getDeveloperName()).setTip4("注册时间:"+ DateFormat.format("yyyy-MM-dd", Long.parseLong(datas.getTime()) * 1000L).toString())
                                        .show();
                            }else{
                                T.show(NextAddCustActivity.this, response.message);
                            }

                        }
                    }

                    @Override
                    public void onDlError(String tag, int errorCode) {
                        LoadDialog.close();
                        switch (errorCode){
                            case -3:
                                T.show(NextAddCustActivity.this, R.string.network_timeout);
                                break;
                            case -2:
                                T.show(NextAddCustActivity.this, R.string.network_exception);
                                break;
                            default:
                                T.show(NextAddCustActivity.this, "保存失败");
                                break;
                        }
                    }
                });
        DownloadManager.getInstance().startDlTask("saveCustomer");
    }

    /**
     * 显示弹出菜单
     *
     * @param item
     */
    private void showMenuForC1(Item item) {
        mCurrentItem = item;
        // The first call for either menu fetches both lists in one request. On success it stores
        // them in datas and calls itself again, which now takes the dialog branch for
        // mCurrentItem. On failure datas stays null, so the next tap retries the fetch.
        if (datas == null) {//没有切换列表 首次请求数据
            DownloadManager.getInstance().addDlTask("getEditLists", "http://sales.example/SalesServers1_4/recommend/queryLabelsStatus.do", null,
                    new RespCusEdit(), new IDownloadListener() {
                        @Override
                        public void onDlStart(String tag) {
                            LoadDialog.showLoad(NextAddCustActivity.this, "正在获取选项…", null);
                        }

                        @Override
                        public void onDlError(String tag, int errorCode) {
                            LoadDialog.close();
                            switch (errorCode) {
                                case -3:
                                    T.show(NextAddCustActivity.this, R.string.network_timeout);
                                    break;
                                case -2:
                                    T.show(NextAddCustActivity.this, R.string.network_exception);
                                    break;
                                default:
                                    T.show(NextAddCustActivity.this, "获取失败");
                                    break;
                            }
                        }

                        @Override
                        public void onDlCompleted(String tag, Response response, String result) {
                            LoadDialog.close();
                            if (response.success) {
                                datas = (RespCusEdit) response.data;
                                showMenuForC1(mCurrentItem);
                            }
                        }
                    });
            DownloadManager.getInstance().startDlTask("getEditLists");
        } else {
            List<CustomerEditItem> list = null;
            // Stays -1 when nothing is picked for this menu; otherwise the current pick's id goes
            // to MenuAdapter for highlighting.
            int selectId = -1;
            switch (mCurrentItem) {
                case INTENTION:
                    list = datas.intentionList;
                    if (tempIntention != null) {
                        selectId = tempIntention.id;
                    }
                    break;
                case PROCESS:
                    list = datas.processList;
                    if (tempProcess != null) {
                        selectId = tempProcess.id;
                    }
                    break;
            }
            // A final copy, so the click listener indexes the same list the adapter shows.
            final List<CustomerEditItem> tempList = list;
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setAdapter(new MenuAdapter(
                    this, tempList, selectId),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's index in tempList. mCurrentItem is read
                            // again at click time to decide which pick to replace.
                            CustomerEditItem item = tempList.get(which);
                            switch (mCurrentItem) {
                                case INTENTION:
                                    tempIntention = item;
                                    break;
                                case PROCESS:
                                    tempProcess = item;
                                    break;
                            }
                            reFreshView();
                        }
                    });
            builder.show();
        }
    }


    /**
     * Updates only the fields whose pick is non-null.
     */
    private void reFreshView() {
        if (tempIntention != null) {
            intention_level.setVisibility(View.VISIBLE);
            intention_level.setText(tempIntention.name.substring(0, 1));
        }
        if (tempProcess != null) {
            process_level.setText(tempProcess.name);
            // State ids 6, 7, 8, 9, 19 and 21 reveal the intention row; any other state hides it.
            // Ids 10 and 20 reveal the house row, and only 10 also reveals the price row, matching
            // the checks in saveCustomer.
            if (6 == tempProcess.id || 7 == tempProcess.id || 8 == tempProcess.id || 21 == tempProcess.id || 19 == tempProcess.id || 9 == tempProcess.id) {
                currentIntentionLayout.setVisibility(View.VISIBLE);
            } else {
                currentIntentionLayout.setVisibility(View.GONE);
            }
            if (10 == tempProcess.id || 20 == tempProcess.id) {
                intentionHouseLayout.setVisibility(View.VISIBLE);
            } else {
                intentionHouseLayout.setVisibility(View.GONE);

            }
            if(10 == tempProcess.id){
                priceLayout.setVisibility(View.VISIBLE);
            }else{
                priceLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * EventBus calls this on the main thread for each posted Bundle. The label joins group (or
     * topic when group is null), building number plus 栋, unit plus 单元 and room plus 室. For
     * example, group "A", lnum 3, danYuan 2 and num 101 give "A3栋2单元101室".
     */
    public void onEventMainThread(Bundle value) {
        if (value != null) {
            datasEntity = (DatasEntity) value.getSerializable("datasEntity");
            groups = value.getString("group");
            if(groups!=null){
                houseText.setText(groups+datasEntity.getLnum()+"栋"+datasEntity.getDanYuan()+"单元"+datasEntity.getNum() +"室");
            }else{
                houseText.setText(datasEntity.getTopic()+datasEntity.getLnum()+"栋"+datasEntity.getDanYuan()+"单元"+datasEntity.getNum() +"室");
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops posted Bundles from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 切换列表tag
     *
     */
    private static enum Item {
        /**
         * Tells the shared dialog code in showMenuForC1 which list to show and which pick to
         * replace.
         */
        INTENTION, PROCESS
    }

    /**
     * 菜单adapter
     *
     */
    public static class MenuAdapter extends IBaseAdapter<CustomerEditItem> {
        /**
         * The id of the current pick. Rows with this id are drawn in the highlight colour.
         */
        private int selectId = -1;

        public MenuAdapter(Context context, List<CustomerEditItem> list, int select) {
            super(context, list);
            selectId = select;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.pop_menu_text, null);
            }
            TextView tv = (TextView) convertView;
            CustomerEditItem item = getItem(position);
            // Row text comes from CustomerEditItem.toString(). The current pick is drawn in
            // main_red and every other row in gray_80.
            tv.setText(item.toString());
            tv.setTextColor(mContext.getResources().getColor(item.id == selectId ? R.color.main_red : R.color.gray_80));
            return convertView;
        }
    }

}
