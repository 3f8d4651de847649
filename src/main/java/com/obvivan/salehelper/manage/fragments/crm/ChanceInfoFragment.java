/*
 * Shows a customer's intention labels for one recommendation record and lets users edit them: age,
 * family structure, customer type, travel level, down payment, purchase purpose, attention factor
 * and house type. When the view is created it fetches the record from the server and fills the
 * text views. Where User.isCounselor() is true, tapping a label opens a choice dialog; its options
 * are downloaded once and cached in datas. Each pick goes into its own CustomerEditItem field.
 * saveCusChance then posts the whole record, with picked ids taking priority over those in mInfo,
 * and reFreshView writes the picked names back to the screen. All requests are DownloadManager
 * tasks keyed by string tags, and results arrive through IDownloadListener callbacks.
 */
package com.obvivan.salehelper.manage.fragments.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChanceInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Starts as the "customerInfo" argument and is replaced by server data in getCusChanceInfo. It
     * supplies recomId and the default label ids and names for every save and every menu
     * highlight.
     */
    private ResCustomerInfo mInfo;
    private TextView tvFamily, tvCusType, tvCusTravelTevel, tvPayment, tvBuyHousePurpose, tvAttention, tvhouseType;
    /**
     * Each field holds the option last picked in the dialog for one label and stays null until a
     * pick. Non-null fields override mInfo's ids when saving and its names on screen.
     */
    private CustomerEditItem Fm_Structure, Cus_Type, Travel_Level, Payment, House_Purpose, Attention, House_Type;
    /**
     * Option lists from the label query, fetched on the first showMenu and then kept; null means
     * they are not loaded yet.
     */
    private RespCusEdit datas;
    /**
     * The label that the open or pending menu is for. It is read again when the options download
     * finishes and when a row is picked.
     */
    private Item mCurrentItem;
    private boolean edit = false;
    /**
     * Holds the instance most recently made by newInstance. onDestroy clears it only while it
     * still points to the instance being destroyed, so a newer instance's reference is kept.
     */
    private static ChanceInfoFragment chanceInfoFragment;
    private TextView etAge;
    /**
     * The age input dialog; it is set to null on every close, so each tap on the age field builds
     * a new one.
     */
    Dialog preResultDialog;

    public static ChanceInfoFragment newInstance() {
        chanceInfoFragment = new ChanceInfoFragment();
        return chanceInfoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets no arguments, so callers must attach a Bundle with a ResCustomerInfo
        // under "customerInfo" before the fragment is created; this line reads it without a null
        // check.
        mInfo = (ResCustomerInfo) getArguments().getSerializable("customerInfo");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chanceInfoFragment == this) {
            chanceInfoFragment = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chanceinfo_layout, null);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Saves the current state and then shows any picked names at once, without waiting for the
        // server's reply.
        view.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCusChance();
                reFreshView();
            }
        });


        etAge = (TextView) view.findViewById(R.id.edit_age);
        tvFamily = (TextView) view.findViewById(R.id.tv_family);
        tvCusType = (TextView) view.findViewById(R.id.customer_type);
        tvCusTravelTevel = (TextView) view.findViewById(R.id.customer_travel_level);
        tvPayment = (TextView) view.findViewById(R.id.tv_payment);
        tvBuyHousePurpose = (TextView) view.findViewById(R.id.buy_house_purpose);
        tvAttention = (TextView) view.findViewById(R.id.tv_attention);
        tvhouseType = (TextView) view.findViewById(R.id.house_type);
        // Only counselors get click handlers on the seven label fields; for everyone else the
        // arrows are hidden and the fields stay read-only. The age listener set below is attached
        // for every user.
        if (User.isCounselor()) {

            tvFamily.setOnClickListener(this);
            tvCusType.setOnClickListener(this);
            tvCusTravelTevel.setOnClickListener(this);
            tvPayment.setOnClickListener(this);
            tvBuyHousePurpose.setOnClickListener(this);
            tvAttention.setOnClickListener(this);
            tvhouseType.setOnClickListener(this);
        } else {
            view.findViewById(R.id.img_arrow0).setVisibility(View.GONE);
            view.findViewById(R.id.img_arrow1).setVisibility(View.GONE);
            view.findViewById(R.id.img_arrow2).setVisibility(View.GONE);
            view.findViewById(R.id.img_arrow3).setVisibility(View.GONE);
            view.findViewById(R.id.img_arrow4).setVisibility(View.GONE);
            view.findViewById(R.id.img_arrow5).setVisibility(View.GONE);
            view.findViewById(R.id.img_arrow6).setVisibility(View.GONE);
        }

        // Runs after all views are found, because initCusInfo writes into them when the reply
        // arrives.
        getCusChanceInfo();


        etAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a fresh dialog layout and replaces preResultDialog.
                View view = getActivity().getLayoutInflater().inflate(R.layout.sign_dialog_layout22, null);

                preResultDialog = new Dialog(getActivity(), R.style.Dialog);
                preResultDialog.setContentView(view);

                final EditText edit = (EditText) view.findViewById(R.id.et_content);

                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preResultDialog.dismiss();
                        preResultDialog = null;
                    }
                });

                view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = edit.getText().toString().trim();
                        // Empty or whitespace-only input shows a prompt and leaves the dialog
                        // open. Otherwise the text is put into etAge first, because saveCusChance
                        // reads the age from etAge.
                        if (TextUtils.isEmpty(content)) {
                            T.show(getActivity(), "请输入年龄");
                        } else {
                            etAge.setText(content);
                            saveCusChance();
                            reFreshView();
                            preResultDialog.dismiss();
                            preResultDialog = null;
                        }

                    }
                });
                // Because the dialog is not cancelable, only the cancel and confirm buttons close
                // it, and both clear preResultDialog.
                preResultDialog.setCancelable(false);
                preResultDialog.show();
            }
        });
    }


    /**
     * 获取客户意向房子信息
     */
    private void getCusChanceInfo() {
        // The tag "getCusChanceInfo" names the task that startDlTask starts below, so the two
        // strings must match.
        Map<String, Object> map = User.getTokenMap();
        map.put("recomId", mInfo.id);


        DownloadManager.getInstance().addDlTask("getCusChanceInfo", "https://api.sales.example/SalesServers1_4/recommend/gotoCustomerChange.do", map, new ResCustomerInfo(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {

            }

            @Override
            public void onDlError(String tag, int errorCode) {

                Log.e("", "" + errorCode);
                // Error code -3 shows the timeout message and -2 the network exception message;
                // any other code shows a generic load failure.
                switch (errorCode) {
                    case -3:
                        T.show(getContext(), R.string.network_timeout);
                        break;
                    case -2:
                        T.show(getContext(), R.string.network_exception);
                        break;
                    default:
                        T.show(getContext(), "加载失败");
                        break;
                }
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                if (response.success) {
                    System.out.println("person info--:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        // The raw result string is parsed again with Gson into the RespChanceInfo
                        // wrapper, whose data is the customer record.
                        RespChanceInfo respInfo = new Gson().fromJson(result, RespChanceInfo.class);

                        // Server data replaces the copy passed in the arguments, and later saves
                        // use its ids as defaults. Nothing is updated when the response fails,
                        // the result is empty or it carries no data.
                        if (respInfo.getData() != null) {
                            mInfo = respInfo.getData();
                            initCusInfo();
                        }
                    }
                }
            }
        });
        DownloadManager.getInstance().startDlTask("getCusChanceInfo");
    }


    /**
     * For each label, non-empty server text is shown. Empty or null text shows the "请选择" prompt to
     * counselors and "暂无" to others, which matches whether the field can be tapped. Age is
     * overwritten only when the server sends one, so the age field's existing text stays
     * otherwise.
     */
    private void initCusInfo() {

        if (mInfo != null) {

            if (mInfo.age != null && !TextUtils.isEmpty(mInfo.age)) {

                etAge.setText(mInfo.age);
            }

            if (!TextUtils.isEmpty(mInfo.labelFamilyinfo)) {
                tvFamily.setText(mInfo.labelFamilyinfo);
            } else {
                if (User.isCounselor()) {
                    tvFamily.setText("请选择");
                } else {

                    tvFamily.setText("暂无");
                }
            }

            if (!TextUtils.isEmpty(mInfo.type)) {
                tvCusType.setText("" + mInfo.type);

            } else {
                if (User.isCounselor()) {
                    tvCusType.setText("请选择");
                } else {

                    tvCusType.setText("暂无");
                }
            }

            if (!TextUtils.isEmpty(mInfo.labelCar)) {
                tvCusTravelTevel.setText("" + mInfo.labelCar);

            } else {
                if (User.isCounselor()) {
                    tvCusTravelTevel.setText("请选择");
                } else {

                    tvCusTravelTevel.setText("暂无");
                }
            }

            if (!TextUtils.isEmpty(mInfo.labelFirstpay)) {
                tvPayment.setText("" + mInfo.labelFirstpay);

            } else {
                if (User.isCounselor()) {
                    tvPayment.setText("请选择");
                } else {

                    tvPayment.setText("暂无");
                }
            }

            if (!TextUtils.isEmpty(mInfo.action)) {
                tvBuyHousePurpose.setText("" + mInfo.action);

            } else {
                if (User.isCounselor()) {
                    tvBuyHousePurpose.setText("请选择");
                } else {

                    tvBuyHousePurpose.setText("暂无");
                }
            }


            if (!TextUtils.isEmpty(mInfo.cause)) {
                tvAttention.setText("" + mInfo.cause);

            } else {
                if (User.isCounselor()) {
                    tvAttention.setText("请选择");
                } else {

                    tvAttention.setText("暂无");
                }
            }

            if (!TextUtils.isEmpty(mInfo.labelHxrequery)) {
                tvhouseType.setText("" + mInfo.labelHxrequery);

            } else {
                if (User.isCounselor()) {
                    tvhouseType.setText("请选择");
                } else {

                    tvhouseType.setText("暂无");
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Maps each tappable view id to its Item; ids without a case are ignored. The age field
        // has its own listener and never reaches this method.
        switch (v.getId()) {
            case R.id.house_type:
                showMenu(Item.HOUSE_TYPE);

                break;
            case R.id.tv_family:
                showMenu(Item.FM_STRUCTURE);
                break;
            case R.id.customer_type:
                showMenu(Item.CUS_TYPE);
                break;
            case R.id.customer_travel_level:
                showMenu(Item.TRAVEL_LEVEL);
                break;
            case R.id.tv_payment:
                showMenu(Item.PAYMENT);
                break;
            case R.id.buy_house_purpose:
                showMenu(Item.HOUSE_PURPOSE);
                break;
            case R.id.tv_attention:
                showMenu(Item.ATTENTION);
                break;
        }
    }

    /**
     * Works in two passes. While datas is null, it downloads the options under a loading dialog,
     * stores them, and calls itself again, which then takes the second path. If the response is
     * not successful, the loader closes and no menu appears.
     */
    private void showMenu(final Item item) {
        mCurrentItem = item;

        if (datas == null) {
            Map<String, Object> map = User.getTokenMap();
            DownloadManager.getInstance().addDlTask("getEditList", "https://api.sales.example/SalesServers1_4/recommend/queryChangeLabels.do", map, new RespCusEdit(), new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {
                    LoadDialog.showLoad(getContext(), "正在获取选项…", null);
                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    LoadDialog.close();
                    switch (errorCode) {
                        case -3:
                            T.show(getContext(), R.string.network_timeout);
                            break;
                        case -2:
                            T.show(getContext(), R.string.network_exception);
                            break;
                        default:
                            T.show(getContext(), "获取失败");
                            break;
                    }
                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    LoadDialog.close();
                    if (response.success) {
                        // Once datas is set, later calls skip the download for the rest of the
                        // fragment's life.
                        datas = (RespCusEdit) response.data;
                        // Passes mCurrentItem rather than item, so the menu opens for whichever
                        // label was set last before the reply arrived.
                        showMenu(mCurrentItem);
                    }
                }
            });
            DownloadManager.getInstance().startDlTask("getEditList");
            return;
        }

        // selectId is matched against option names, not ids. It is the name of the earlier pick if
        // there is one, otherwise mInfo's text for that label. For example, if nothing has been
        // picked and mInfo.labelCar is "A", the row named "A" is highlighted.
        List<CustomerEditItem> list = null;
        String selectId = "";
        switch (mCurrentItem) {
            case FM_STRUCTURE:
                list = datas.familyInforList;
                if (Fm_Structure != null) selectId = Fm_Structure.name;
                else if (mInfo != null) selectId = mInfo.labelFamilyinfo;
                break;
            case CUS_TYPE:
                list = datas.labelList;
                if (Cus_Type != null) selectId = Cus_Type.name;
                else if (mInfo != null) selectId = mInfo.type;
                break;
            case TRAVEL_LEVEL:
                list = datas.carList;
                if (Travel_Level != null) selectId = Travel_Level.name;
                else if (mInfo != null) selectId = mInfo.labelCar;
                break;
            case PAYMENT:
                list = datas.firstPayList;
                if (Payment != null) selectId = Payment.name;
                else if (mInfo != null) selectId = mInfo.labelFirstpay;
                break;
            case HOUSE_PURPOSE:
                list = datas.labelUseList;
                if (House_Purpose != null) selectId = House_Purpose.name;
                else if (mInfo != null) selectId = mInfo.action;
                break;
            case ATTENTION:
                list = datas.labelFactorList;
                if (Attention != null) selectId = Attention.name;
                else if (mInfo != null) selectId = mInfo.cause;
                break;

            case HOUSE_TYPE:
                list = datas.hxList;
                if (House_Type != null) selectId = House_Type.name;
                else if (mInfo != null) selectId = mInfo.labelHxrequery;
                break;
        }

        final List<CustomerEditItem> tempList = list;
        // A null or empty option list shows a toast and opens no dialog.
        if (tempList == null || tempList.size() == 0) {
            T.show(getContext(), "当前没有可选项");
            return;
        }

        // For FM_STRUCTURE, mInfo.familyInfo is passed as the level so the adapter can grey
        // earlier rows. Every other label passes -1, which fails the adapter's levelId > 0 test,
        // so no rows are greyed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setAdapter(
                        new MenuAdapter(getContext(), tempList, selectId, mCurrentItem == Item.FM_STRUCTURE && mInfo != null ? mInfo.familyInfo : -1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is a row position in tempList, the same list given to the
                                // adapter. A pick is saved at once and then shown in its text
                                // view.
                                CustomerEditItem item = tempList.get(which);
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
                                saveCusChance();
                                reFreshView();
                            }
                        });
        builder.show();
    }

    /**
     * The trimmed age text read by the last saveCusChance call; it is overwritten on every save.
     */
    String age;

    /**
     * 保存客户意向房子信息
     */
    private void saveCusChance() {


        // The request is built in layers, and later puts replace earlier ones under the same key.
        // First come the token and recomId, then the age, then mInfo's ids, then the ids of any
        // picked items. For example, if mInfo.car is 3 and a travel level with id 5 was picked,
        // "car" is sent as 5.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", User.getToken());
        map.put("recomId", mInfo.id);
        age = etAge.getText().toString().trim();
        map.put("age", age);
        // Blank age text is replaced by the stored age, so clearing the field does not send an
        // empty age.
        if (TextUtils.isEmpty(age)) {
            map.put("age", mInfo.age);
        }

        if (mInfo != null) {
            map.put("familyInfo", mInfo.familyInfo);
            map.put("labelId", mInfo.typeId);
            map.put("car", mInfo.car);
            map.put("firstPay", mInfo.firstPay);
            map.put("labelUseId", mInfo.actionId);
            map.put("labelFactorId", mInfo.causeId);
            map.put("hxrequery", mInfo.hxrequery);
        }

        // Only labels picked in this fragment override mInfo's ids; labels that were never picked
        // keep the server's values.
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

        // A loading dialog shows while the save runs. On completion the server's message is shown
        // as a toast whether or not the save succeeded. Errors only close the dialog and log the
        // code.
        DownloadManager.getInstance().addDlTask("saveCusChance", "https://api.sales.example/SalesServers1_4/recommend/addCustomerChange.do", map, new ResCustomerInfo(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(getContext(), "正在保存客户信息…", null);
                Log.e("onDlStart", "-=-=");
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                Log.e("onDlError", "-=-=" + errorCode);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                T.show(getContext(), response.message);
                Log.e("onDlCompleted", "-=-=" + result);
            }
        });
        DownloadManager.getInstance().startDlTask("saveCusChance");
    }


    /**
     * Touches only labels with a picked item; labels never picked keep the text set by
     * initCusInfo. It runs right after the save starts, so the screen shows a pick before the
     * server confirms it.
     */
    private void reFreshView() {
        if (Fm_Structure != null) tvFamily.setText(Fm_Structure.name);
        if (Cus_Type != null) tvCusType.setText(Cus_Type.name);
        if (Travel_Level != null) tvCusTravelTevel.setText(Travel_Level.name);
        if (Payment != null) tvPayment.setText(Payment.name);
        if (House_Purpose != null) tvBuyHousePurpose.setText(House_Purpose.name);
        if (Attention != null) tvAttention.setText(Attention.name);
        if (House_Type != null) tvhouseType.setText(House_Type.name);
    }

    /**
     * One constant per choice label. showMenu and the dialog's click handler use it to choose the
     * option list, the highlight source and the field that receives the pick.
     */
    private enum Item {
        FM_STRUCTURE, CUS_TYPE, TRAVEL_LEVEL, PAYMENT, HOUSE_PURPOSE, ATTENTION, HOUSE_TYPE
    }

    /**
     * Renders the option rows. The row whose name equals selectName is red. For family structure,
     * rows before the current level can be greyed out.
     */
    public static class MenuAdapter extends IBaseAdapter<CustomerEditItem> {
        private String selectName = "";
        private int levelId = 0;
        /**
         * Index of the first row whose id equals levelId; it stays -1 if no row matches or the
         * list is empty.
         */
        private int levelPosition = -1;

        public MenuAdapter(Context context, List<CustomerEditItem> list, String selectName, int level) {
            super(context, list);
            this.selectName = selectName;
            this.levelId = level;

            // Stops at the first match, so when ids repeat the earliest row sets the greying
            // limit.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == levelId) {
                    levelPosition = i;
                    break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. The cast below requires the root of
            // pop_menu_text to be a TextView.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.pop_menu_text, null);
            }
            TextView tv = (TextView) convertView;
            CustomerEditItem item = getItem(position);
            tv.setText(item.toString());
            // Color is main_red when the option name equals selectName and gray_80 otherwise. A
            // null selectName simply matches nothing, but item.name must not be null.
            tv.setTextColor(mContext.getResources().getColor(item.name.equals(selectName) ? R.color.main_red : R.color.gray_80));
            // Greying needs three things: levelId > 0, a match at index 3 or later, and a row
            // before the match. If the match is at row 4, rows 0 to 3 turn gray_20, overriding
            // even the red highlight. If the match is at row 2, nothing is greyed.
            if (levelId > 0 && position < levelPosition && levelPosition > 2) {
                tv.setTextColor(mContext.getResources().getColor(R.color.gray_20));
            }
            return convertView;
        }
    }
}
