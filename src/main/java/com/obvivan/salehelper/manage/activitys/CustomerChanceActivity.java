/*
 * Shows one customer's opportunity profile: phone, name, age and seven label fields. Counselors
 * can change the labels by picking from server-supplied option lists, then post the result.
 * initData reads the customer from the intent and fetches the full record, which replaces mInfo
 * and fills the views. Tapping a field calls showMenu, which fetches all option lists once into
 * datas and then re-enters itself to open a list dialog. A pick is stored in one of seven
 * CustomerEditItem fields and shown by reFreshView. saveCusChance starts from mInfo's ids, lets
 * each pick override its entry and leaves the screen on success; non-counselors get a read-only
 * screen.
 */
package com.obvivan.salehelper.manage.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.CustomerEditItem;
import com.obvivan.salehelper.entity.customerbeans.RespCusEdit;
import com.obvivan.salehelper.entity.customerbeans.housebeans.RespChanceInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录客户机会
 */

public class CustomerChanceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Editable only for counselors; its trimmed text is sent as the age on save.
     */
    private EditText etAge;
    private TextView tvFamily, tvCusType, tvCusTravelTevel, tvPayment, tvBuyHousePurpose, tvAttention, tvhouseType;
    private TextView tvPhone, tvname;
    private ResCustomerInfo mInfo;
    /**
     * Picks made in this session, one per field. Null means the field was not changed here, so the
     * value from mInfo is used for the menu highlight and the save request; once set, a pick
     * overrides mInfo in both.
     */
    private CustomerEditItem Fm_Structure, Cus_Type, Travel_Level, Payment, House_Purpose, Attention, House_Type;
    /**
     * Cache of every option list, null until the first showMenu fetch succeeds; while null, each
     * menu tap starts a new fetch.
     */
    private RespCusEdit datas;

    @Override
    public void setContentView() {
        setContentView(R.layout.customer_chance_layout);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.customer_info_title);
        titleView.setTitleText("客户机会");
        tvPhone = (TextView) findViewById(R.id.tv_phone_nm);
        tvname = (TextView) findViewById(R.id.tv_name);
        etAge = (EditText) findViewById(R.id.edit_age);
        tvFamily = (TextView) findViewById(R.id.tv_family);
        tvCusType = (TextView) findViewById(R.id.customer_type);
        tvCusTravelTevel = (TextView) findViewById(R.id.customer_travel_level);
        tvPayment = (TextView) findViewById(R.id.tv_payment);
        tvBuyHousePurpose = (TextView) findViewById(R.id.buy_house_purpose);
        tvAttention = (TextView) findViewById(R.id.tv_attention);
        tvhouseType = (TextView) findViewById(R.id.house_type);

        // Click listeners and the save button are set up only here, so for other users onClick
        // never runs and nothing can be edited or saved.
        if (User.isCounselor()) {
            titleView.setOperateText("保存");
            titleView.setOperateOnClick(this);
            tvFamily.setOnClickListener(this);
            tvCusType.setOnClickListener(this);
            tvCusTravelTevel.setOnClickListener(this);
            tvPayment.setOnClickListener(this);
            tvBuyHousePurpose.setOnClickListener(this);
            tvAttention.setOnClickListener(this);
            tvhouseType.setOnClickListener(this);
        } else {
            titleView.hideOperate();
            // Read-only mode: age cannot be edited or focused, and the arrow images next to the
            // label fields are hidden.
            etAge.setEnabled(false);
            etAge.setFocusable(false);
            findViewById(R.id.img_fm_struction).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_cus_type).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_travel).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_payment).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_buy_purpose).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_attention).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_house_type).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData() {
        // The "info" extra must be present, because getCusChanceInfo reads its id with no null
        // check.
        mInfo = (ResCustomerInfo) getIntent().getSerializableExtra("info");
        getCusChanceInfo();
    }

    /**
     * Copies mInfo into the views; any empty field keeps the layout's default text instead of
     * being blanked.
     */
    private void initCusInfo() {
        if (mInfo != null) {
            tvPhone.setText(mInfo.phone);
            tvname.setText(mInfo.name);
            if (mInfo.age != null && !TextUtils.isEmpty(mInfo.age))
            {
                etAge.setText(mInfo.age);
                // Selects the whole age so that typing replaces it rather than appending.
                etAge.setSelection(0, etAge.getText().toString().length());
            }
            if (!TextUtils.isEmpty(mInfo.labelFamilyinfo)) {
                tvFamily.setText(mInfo.labelFamilyinfo);
            }
            if (!TextUtils.isEmpty(mInfo.type)) {
                tvCusType.setText("" + mInfo.type);
            }
            if (!TextUtils.isEmpty(mInfo.labelCar)) {
                tvCusTravelTevel.setText("" + mInfo.labelCar);
            }
            if (!TextUtils.isEmpty(mInfo.labelFirstpay)) {
                tvPayment.setText("" + mInfo.labelFirstpay);
            }
            if (!TextUtils.isEmpty(mInfo.action)) {
                tvBuyHousePurpose.setText("" + mInfo.action);
            }
            if (!TextUtils.isEmpty(mInfo.cause)) {
                tvAttention.setText("" + mInfo.cause);
            }
            if (!TextUtils.isEmpty(mInfo.labelHxrequery)) {
                tvhouseType.setText("" + mInfo.labelHxrequery);
            }
        }
    }

    /**
     * 获取客户机会的信息
     */
    private void getCusChanceInfo() {
        // Request is the token map plus the customer's id as recomId.
        Map<String, Object> map = User.getTokenMap();
        map.put("recomId", mInfo.id);
        // The listener parses the raw JSON itself with Gson into the RespChanceInfo wrapper
        // instead of using response.data.
        DownloadManager.getInstance().addDlTask("getCusChanceInfo", "http://app.sales.example/SalesServers1_4/recommend/gotoCustomerChange.do", map, new ResCustomerInfo(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(CustomerChanceActivity.this, "正在加载页面…", null);
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                Log.e("", "" + errorCode);
                LoadDialog.close();
                // Error code -2 shows the network-exception message and -3 the timeout message;
                // any other code shows a generic load failure.
                switch (errorCode) {
                    case -2:
                        T.show(CustomerChanceActivity.this, R.string.network_exception);
                        break;
                    case -3:
                        T.show(CustomerChanceActivity.this, R.string.network_timeout);
                        break;
                    default:
                        T.show(CustomerChanceActivity.this, "加载失败");
                        break;
                }
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                // On failure or an empty body nothing is filled, and the views keep their layout
                // defaults since initCusInfo has not run yet.
                if (response.success) {
                    Log.e("", "" + result);
                    if (!TextUtils.isEmpty(result)) {
                        RespChanceInfo respInfo = new Gson().fromJson(result, RespChanceInfo.class);
                        // Replaces the intent's object, so later menus and the save request use
                        // the server's labels and ids.
                        mInfo = respInfo.getData();
                        initCusInfo();
                    }
                }
            }
        });
        // The task is registered under a tag and then started by that same tag.
        DownloadManager.getInstance().startDlTask("getCusChanceInfo");
    }

    /**
     * Field whose menu is open or waiting for option lists; both the fetch callback and the dialog
     * click read it, so it must be set before either runs.
     */
    private Item mCurrentItem;

    /**
     * One constant for each selectable label field; showMenu and the dialog click switch on it.
     */
    private enum Item {
        FM_STRUCTURE, CUS_TYPE, TRAVEL_LEVEL, PAYMENT, HOUSE_PURPOSE, ATTENTION, HOUSE_TYPE
    }

    /**
     * 显示下拉框
     */
    private void showMenu(Item item) {
        // Stored first so the fetch callback can reopen the menu for this same field.
        mCurrentItem = item;
        // First tap fetches the option lists; on success the callback stores them and calls
        // showMenu again, which now takes the else branch. If the fetch fails, datas stays null
        // and the next tap retries.
        if (datas == null) {
            Map<String, Object> map = User.getTokenMap();
            DownloadManager.getInstance().addDlTask("getEditList", "http://app.sales.example/SalesServers1_4/recommend/queryChangeLabels.do", map, new RespCusEdit(), new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {
                    LoadDialog.showLoad(CustomerChanceActivity.this, "正在获取选项…", null);
                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    LoadDialog.close();
                    switch (errorCode) {
                        case -2:
                            T.show(CustomerChanceActivity.this, R.string.network_exception);
                            break;
                        case -3:
                            T.show(CustomerChanceActivity.this, R.string.network_timeout);
                            break;
                        default:
                            T.show(CustomerChanceActivity.this, "获取失败");
                            break;
                    }
                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    LoadDialog.close();
                    if (response.success) {
                        // Cast matches the RespCusEdit instance passed to addDlTask as the parse
                        // target.
                        datas = (RespCusEdit) response.data;
                        showMenu(mCurrentItem);
                    }
                }
            });
            DownloadManager.getInstance().startDlTask("getEditList");
        } else {
            List<CustomerEditItem> tempList = null;
            String selectId = "";
            // For each field this picks its option list and the name to highlight: the session
            // pick if there is one, else the label text in mInfo. For example, if Payment was
            // picked as "A" earlier, selectId is "A"; if not, it is mInfo.labelFirstpay.
            switch (mCurrentItem) {
                case FM_STRUCTURE:
                    tempList = datas.familyInforList;
                    if (Fm_Structure != null) {
                        selectId = Fm_Structure.name;
                    } else if (mInfo != null) {
                        selectId = mInfo.labelFamilyinfo;
                    }
                    break;
                case CUS_TYPE:
                    tempList = datas.labelList;
                    if (Cus_Type != null) {
                        selectId = Cus_Type.name;
                    } else if (mInfo != null) {
                        selectId = mInfo.type;
                    }
                    break;
                case TRAVEL_LEVEL:
                    tempList = datas.carList;
                    if (Travel_Level != null) {
                        selectId = Travel_Level.name;
                    } else if (mInfo != null) {
                        selectId = mInfo.labelCar;
                    }
                    break;
                case PAYMENT:
                    tempList = datas.firstPayList;
                    if (Payment != null) {
                        selectId = Payment.name;
                    } else if (mInfo != null) {
                        selectId = mInfo.labelFirstpay;
                    }
                    break;
                case HOUSE_PURPOSE:
                    tempList = datas.labelUseList;
                    if (House_Purpose != null) {
                        selectId = House_Purpose.name;
                    } else if (mInfo != null) {
                        selectId = mInfo.action;
                    }
                    break;
                case ATTENTION:
                    tempList = datas.labelFactorList;
                    if (Attention != null) {
                        selectId = Attention.name;
                    } else if (mInfo != null) {
                        selectId = mInfo.cause;
                    }
                    break;
                case HOUSE_TYPE:
                    tempList = datas.hxList;
                    if (House_Type != null) {
                        selectId = House_Type.name;
                    } else if (mInfo != null) {
                        selectId = mInfo.labelHxrequery;
                    }
                    break;
            }

            // A null or empty option list shows a toast and opens no dialog.
            if (tempList == null || tempList.size() == 0) {
                T.show(CustomerChanceActivity.this, "当前没有可选项");
                return;
            }

            // Final copy so the anonymous click listener can index into it.
            final List<CustomerEditItem> list = tempList;

            // Only the family-structure menu passes mInfo.familyInfo as the level id; every other
            // menu passes -1, which turns off the adapter's greying because it requires a positive
            // id.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setAdapter(new MenuAdapter(this, tempList, selectId, (mCurrentItem == Item.FM_STRUCTURE && mInfo != null) ? mInfo.familyInfo : -1), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the row index in the same list the adapter shows, so it
                            // maps straight to the picked item.
                            CustomerEditItem item = list.get(which);
                            switch (mCurrentItem) {
                                case FM_STRUCTURE:
                                    Fm_Structure = item;
                                    break;
                                case CUS_TYPE:
                                    Cus_Type = item;
                                    break;
                                case TRAVEL_LEVEL:
                                    Travel_Level = item;
                                    break;
                                case PAYMENT:
                                    Payment = item;
                                    break;
                                case HOUSE_PURPOSE:
                                    House_Purpose = item;
                                    break;
                                case ATTENTION:
                                    Attention = item;
                                    break;
                                case HOUSE_TYPE:
                                    House_Type = item;
                                    break;
                            }
                            // Redraws every field that has a pick, not only the one just changed.
                            reFreshView();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Only fields with a non-null pick are rewritten; the rest keep the text set by initCusInfo.
     */
    private void reFreshView() {
        if (Fm_Structure != null) {
            tvFamily.setText(Fm_Structure.name);
        }
        if (Cus_Type != null) {
            tvCusType.setText(Cus_Type.name);
        }
        if (Travel_Level != null) {
            tvCusTravelTevel.setText(Travel_Level.name);
        }
        if (Payment != null) {
            tvPayment.setText(Payment.name);
        }
        if (House_Purpose != null) {
            tvBuyHousePurpose.setText(House_Purpose.name);
        }
        if (Attention != null) {
            tvAttention.setText(Attention.name);
        }
        if (House_Type != null) {
            tvhouseType.setText(House_Type.name);
        }
    }

    /**
     * Both title buttons trigger a save; every case here is reachable only for counselors, who are
     * the only users given listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.house_type://意向房型
                showMenu(Item.HOUSE_TYPE);
                break;
            case R.id.tv_family://家庭结构
                showMenu(Item.FM_STRUCTURE);
                break;
            case R.id.customer_type://客户类型
                showMenu(Item.CUS_TYPE);
                break;
            case R.id.customer_travel_level://座驾水平
                showMenu(Item.TRAVEL_LEVEL);
                break;
            case R.id.tv_payment://首付情况
                showMenu(Item.PAYMENT);
                break;
            case R.id.buy_house_purpose://购房目的
                showMenu(Item.HOUSE_PURPOSE);
                break;
            case R.id.tv_attention://关注因素
                showMenu(Item.ATTENTION);
                break;
            case R.id.title_operate:
            case R.id.title_operate_img:
                saveCusChance();
                break;
            default:
                break;
        }
    }


    /**
     * Builds the save request in two layers: first every id from mInfo, then each non-null pick's
     * id replaces its key through HashMap.put. For example, with mInfo.firstPay 3 and Payment
     * picked with id 5, firstPay is sent as 5. The age is sent even when empty.
     */
    private void saveCusChance() {
        String age = etAge.getText().toString().trim();
        // A fresh map with the token added explicitly, not User.getTokenMap as the two fetches
        // use.
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("age", age);
        // If mInfo is null, only the token, age and picked ids are sent, with no recomId.
        if (mInfo != null) {
            map.put("recomId", mInfo.id);
            map.put("familyInfo", mInfo.familyInfo);
            map.put("labelId", mInfo.typeId);
            map.put("car", mInfo.car);
            map.put("firstPay", mInfo.firstPay);
            map.put("labelUseId", mInfo.actionId);
            map.put("labelFactorId", mInfo.causeId);
            map.put("hxrequery", mInfo.hxrequery);
        }
        if (Fm_Structure != null) {
            map.put("familyInfo", Fm_Structure.id);
        }
        if (Cus_Type != null) {
            map.put("labelId", Cus_Type.id);
        }
        if (Travel_Level != null) {
            map.put("car", Travel_Level.id);
        }
        if (Payment != null) {
            map.put("firstPay", Payment.id);
        }
        if (House_Purpose != null) {
            map.put("labelUseId", House_Purpose.id);
        }
        if (Attention != null) {
            map.put("labelFactorId", Attention.id);
        }
        if (House_Type != null) {
            map.put("hxrequery", House_Type.id);
        }


        // On success the screen closes through onBackPressed; on failure it stays open with the
        // user's picks intact, so a retry resends them.
        DownloadManager.getInstance().addDlTask("saveCusChance", "http://app.sales.example/SalesServers1_4/recommend/addCustomerChange.do", map, new ResCustomerInfo(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(CustomerChanceActivity.this, "正在保存客户信息…", null);
                Log.e("onDlStart", "-=-=");
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                Log.e("onDlError", "-=-=" + errorCode);
                switch (errorCode) {
                    case -2:
                        T.show(CustomerChanceActivity.this, R.string.network_exception);
                        break;
                    case -3:
                        T.show(CustomerChanceActivity.this, R.string.network_timeout);
                        break;
                    default:
                        T.show(CustomerChanceActivity.this, "保存失败");
                        break;
                }
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                if (response.success) {
                    onBackPressed();
                } else {
                    T.show(CustomerChanceActivity.this, "保存失败");
                }
                Log.e("onDlCompleted", "-=-=" + result);
            }
        });
        DownloadManager.getInstance().startDlTask("saveCusChance");
    }

    /**
     * Renders one option per row. The option whose name equals selectName is shown in main_red and
     * the others in gray_80. In the family-structure menu, options listed before the customer's
     * current level are greyed out.
     */
    public static class MenuAdapter extends IBaseAdapter<CustomerEditItem> {
        private String selectName = "";
        /**
         * Positive only for the family-structure menu; -1 otherwise.
         */
        private int levelId = 0;
        /**
         * Index of the first option whose id equals levelId, or -1 if none matches.
         */
        private int levelPosition = -1;

        public MenuAdapter(Context context, List<CustomerEditItem> list, String selectName, int id) {
            super(context, list);
            this.selectName = selectName;
            this.levelId = id;
            // Stops at the first match, so duplicate ids resolve to the earliest row.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == levelId) {
                    levelPosition = i;
                    break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; pop_menu_text must inflate to a TextView
            // root because of the cast below.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.pop_menu_text, null);
            }
            TextView tv = (TextView) convertView;
            CustomerEditItem item = getItem(position);
            tv.setText(item.toString());
            // Row text comes from the item's toString, while the highlight compares item.name with
            // selectName.
            tv.setTextColor(mContext.getResources().getColor(item.name.equals(selectName) ? R.color.main_red : R.color.gray_80));

            // Greying applies only when levelId is positive and the matching row is past index 2,
            // and it overrides the red highlight. For example, a match at index 4 greys rows 0 to
            // 3; a match at index 2, or no match (-1), greys nothing.
            if (levelId > 0 && position < levelPosition && levelPosition > 2) {
                tv.setTextColor(mContext.getResources().getColor(R.color.gray_20));
            }
            return convertView;
        }
    }
}
