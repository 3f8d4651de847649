/*
 * Shows the relations of one customer and lets a counselor link another customer to it. The
 * customer from the fragment arguments supplies the starting rows. A phone-number search queries
 * the server, a pick list stores the chosen match in tempInfo, and a relation pick list posts the
 * link and appends a row locally. Each network step registers a task by tag with DownloadManager
 * and then starts it by that same tag, opening a loading dialog in onDlStart and closing it in
 * both the completion and error callbacks. Each row lets the user call the related person, either
 * directly or through a server request, or text them.
 */
package com.obvivan.salehelper.manage.fragments.crm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.zhipu.library.utils.DateUtils;
import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.RelationInfo;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 关联客户
 * 先搜索联系人， 搜到后选择联系人，然后添加联系人社会关系。
 * 客户已有的关联关系以列表显示，顾问可在列表下方添加关联客户。
 */
public class RelatedCustFragment extends Fragment {

    private ListView listView;
    /**
     * Starts empty and is only the adapter's first backing list; rows shown later are supplied by
     * passing mInfo.lines to adapter.updateList.
     */
    private List<RelationInfo> list;
    private RelationAdapter adapter;

    // 搜到的用作添加关联关系的用户，可能越界使用 所以变全局
    private ResCustomerInfo tempInfo;
    /**
     * Holds the instance built by the most recent newInstance call.
     */
    private static RelatedCustFragment relatedCustFragment;

    /**
     * Creates a fragment with no arguments; before onCreate runs, the caller must attach a Bundle
     * holding the customer under the key customerInfo.
     */
    public static RelatedCustFragment newInstance() {
        relatedCustFragment = new RelatedCustFragment();
        return relatedCustFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here; if the key is missing, mInfo stays null, which
        // initData treats as a customer with no relations.
        mInfo = (ResCustomerInfo) getArguments().getSerializable("customerInfo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relation_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        listView = (ListView) view.findViewById(R.id.relation_list_view);
        // Footer row holding the add button; it is attached below only for counselors, so only
        // they can reach the search dialog.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.btn_item, null);
        v.findViewById(R.id.relation_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        empty = (TextView) view.findViewById(R.id.emptyView);
        empty.setVisibility(View.GONE);
        // Counselors get the add footer, while other users get the empty text as the list's empty
        // view; that text stays hidden until initData decides.
        if (User.isCounselor()) listView.addFooterView(v);
        else listView.setEmptyView(empty);
        list = new ArrayList<>();

        // The adapter starts on an empty list so the ListView is usable before initData supplies
        // rows.
        adapter = new RelationAdapter(getContext(), list);
        listView.setAdapter(adapter);
        initData();
    }

    /**
     * Customer whose relations are shown; its lines list is handed to the adapter and is appended
     * to after each successful link.
     */
    ResCustomerInfo mInfo;
    TextView empty;

    /**
     * A customer with lines, even an empty list, goes to the adapter; with no customer or null
     * lines, non-counselors see the empty text and counselors see only the add footer.
     */
    public void initData() {
        if (mInfo != null && mInfo.lines != null) adapter.updateList(mInfo.lines);
        else if (!User.isCounselor())
            empty.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索关联的客户
     */
    private void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EditText edit = new EditText(getContext());
        edit.setHint("请输入手机号码");
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Limits input to digits and at most 11 characters, the length isPhoneNum requires.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        builder.setView(edit)
                .setTitle("筛选客户")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Invalid input such as 12812345678, whose second digit is 2, shows a hint
                        // and opens a fresh dialog, because pressing the positive button has
                        // already dismissed this one.
                        if (isPhoneNum(edit.getText().toString())) {
                            // Starts from the user's token map and adds the trimmed number as the
                            // search condition.
                            Map<String, Object> map = User.getTokenMap();
                            map.put("condition", edit.getText().toString().trim());
                            // Registers the search under the tag customerRelationSearchUrl with a
                            // ResCustomers parser; startDlTask below must use the same tag to run
                            // it.
                            DownloadManager.getInstance().addDlTask("customerRelationSearchUrl", "http://app.salesbackend.example/SalesServers1_4/recommend/queryRecByNameOrPhone.do", map, new ResCustomers(), new IDownloadListener() {
                                @Override
                                public void onDlStart(String tag) {
                                    LoadDialog.showLoad(getContext(), "正在搜索，请稍后…", null);
                                }

                                @Override
                                public void onDlCompleted(String tag, com.obvivan.salehelper.http.Response response, String result) {
                                    System.out.println("name result--:" + result);
                                    LoadDialog.close();
                                    if (response.success) {
                                        // A successful reply with null or empty data is reported
                                        // as no customer found; otherwise the data is cast to a
                                        // customer list and offered for picking.
                                        if (response.data == null || ((List) response.data).size() == 0)
                                            T.show(getContext(), "没有查到该客户");
                                        else showCustomerListDialog((List<ResCustomerInfo>) response.data);
                                    } else T.show(getContext(), response.message);
                                }

                                @Override
                                public void onDlError(String tag, int errorCode) {
                                    LoadDialog.close();
                                    // Only codes -3 and -2 show a message here; any other error
                                    // code just closes the loader.
                                    switch (errorCode) {
                                        case -3:
                                            T.show(getContext(), R.string.network_timeout);
                                            break;
                                        case -2:
                                            T.show(getContext(), R.string.network_exception);
                                            break;
                                    }
                                }
                            });
                            DownloadManager.getInstance().startDlTask("customerRelationSearchUrl");
                        } else {
                            T.show(getContext(), "请输入正确的手机号码格式!");
                            //验证失败继续请求输入框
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
        builder.show();
    }

    /**
     * 显示查找到的客户列表
     */
    private void showCustomerListDialog(final List<ResCustomerInfo> list) {
        // ArrayAdapter shows each ResCustomerInfo's toString as the row text. Tapping a row stores
        // that customer in tempInfo, which the relation step reads both when posting and again
        // when the save completes.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setAdapter(new ArrayAdapter<>(getContext(), R.layout.pop_menu_text, list), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tempInfo = list.get(which);
                showRelationListDialog();
            }
        });
        builder.setTitle("请选择客户");
        builder.show();
    }

    /**
     * 选择关系
     */
    private void showRelationListDialog() {
        // The label picked here is sent as relationName and is also stored on the new local row.
        final String[] relation = {"父亲", "母亲", "夫妻", "子女", "朋友"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setAdapter(new ArrayAdapter<>(getContext(), R.layout.pop_menu_text, relation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Links mInfo, the shown customer, to tempInfo, the picked one. The token comes
                // from User.getToken() rather than from the token map used for the search.
                Map<String, Object> map = new HashMap<>();
                map.put("token", User.getToken());
                map.put("id", mInfo.id);
                map.put("relationId", tempInfo.id);
                map.put("relationName", relation[which]);
                // Registered with a null parser; the completion handler reads only
                // response.success and response.message.
                DownloadManager.getInstance().addDlTask("customerRelationAddUrl", "http://app.salesbackend.example/SalesServers1_4/recommend/addRelationRec.do", map, null, new IDownloadListener() {
                    @Override
                    public void onDlStart(String tag) {
                        LoadDialog.showLoad(getContext(), "正在保存，请稍后…", null);
                    }

                    @Override
                    public void onDlCompleted(String tag, com.obvivan.salehelper.http.Response response, String result) {
                        LoadDialog.close();
                        if (response.success) {
                            T.show(getContext(), "关联成功！");
                            // The new row is built locally from the picked customer, the chosen
                            // label and the current time, so the list updates without fetching the
                            // relations again.
                            RelationInfo info = new RelationInfo();
                            info.id = tempInfo.id;
                            info.name = tempInfo.name;
                            info.phone = tempInfo.phone;
                            info.relationName = relation[which];
                            info.date = DateUtils.getCurrentTimeInString();
                            // Creates the list when the customer had none, so the first link for
                            // such a customer still has somewhere to append.
                            if (mInfo.lines == null) mInfo.lines = new ArrayList<>();
                            mInfo.lines.add(info);
                            if (mInfo.lines.size() != 0) adapter.updateList(mInfo.lines);
                            else if (!User.isCounselor()) empty.setVisibility(View.VISIBLE);
                        } else T.show(getContext(), response.message);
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
                            // Unlike the search, any error code other than -3 or -2 here shows a
                            // generic save-failed toast.
                            default:
                                T.show(getContext(), "保存失败");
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
     * Requires exactly 11 digits: a leading 1, then 3, 4, 5, 7 or 8, then nine more digits.
     * Because of the ^ and $ anchors, find() succeeds only on the whole string, so 13812345678
     * passes and the 10-digit 1381234567 fails.
     */
    public boolean isPhoneNum(String num) {
        String reg = "^1[34758][0-9]\\d{8}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(num);
        return matcher.find();
    }

    /**
     * 电话拨打Dialog
     */
    private void showCallDialog(final String phone) {
        // A null or empty number only shows a toast; otherwise the user picks between dialing on
        // the device and the server request in call().
        if (TextUtils.isEmpty(phone)) T.show(getContext(), "手机号码为空");
        else
            JDialog.showDialog(getContext(), "", new String[]{"本地拨打", "省钱电话"}, new JDialog.DialogItemClickListener() {
                @Override
                public void confirm(String result) {
                    JDialog.dismiss();
                    // The chosen item text is compared with the same two labels passed to
                    // showDialog, so both places must keep identical strings.
                    if ("本地拨打".equals(result)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        // ACTION_CALL dials at once and needs CALL_PHONE; when that permission is
                        // not already granted, the method returns without starting a call.
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        getActivity().startActivity(intent);
                    } else if ("省钱电话".equals(result)) {
                        call(phone);
                    }

                }
            });
    }

    /**
     * 省钱电话拨打
     */

    private void call(String phoneNumber) {
        // Posts the callee number with the phone-service token and key. No parser is given, so the
        // raw result string is parsed below with Gson.
        Map<String, Object> map = new HashMap<>();
        map.put("called", phoneNumber);
        map.put("token", User.getPhoneToken());
        map.put("key", User.getPhoneKey());
        DownloadManager.getInstance().addDlTask("call", "http://app.salesbackend.example/cellphoneservice/call?agent_id=YOUR_AGENT_ID", map, null, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(getContext(), "正在拨打，请稍后…", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                ResCall res = new Gson().fromJson(result, ResCall.class);
                // A code other than "1" shows the service's msg; code "1" shows nothing further.
                if (!res.code.equals("1")) {
                    T.show(getContext(), res.msg);
                }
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
                        T.show(getContext(), "拨号失败");
                        break;
                }
            }
        });
        DownloadManager.getInstance().startDlTask("call");
    }

    /**
     * 发送短信
     */
    private void sendMsg(String phone) {
        if (TextUtils.isEmpty(phone)) T.show(getContext(), "手机号码为空");
        else {
            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number;
            // nothing is sent until the user does so.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + phone));
            getActivity().startActivity(intent);
        }
    }

    /**
     * 关联联系人适配器
     */
    private class RelationAdapter extends IBaseAdapter<RelationInfo> {

        protected RelationAdapter(Context context, List<RelationInfo> list) {
            super(context, list);
        }

        /**
         * Recycled rows reuse the ViewHolder kept in the view's tag. Listeners are set on each
         * bind, not only at inflation, so a recycled row acts on the RelationInfo it now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.relation_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.relation_item_label);
                holder.phone = (TextView) convertView.findViewById(R.id.relation_item_phone);
                holder.phoneImg = (ImageView) convertView.findViewById(R.id.relation_phone);
                holder.smsImg = (ImageView) convertView.findViewById(R.id.relation_sms);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            final RelationInfo info = getItem(position);
            holder.label.setText(info.relationName);
            holder.phone.setText(info.phone);
            holder.phoneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed so stray spaces in the stored number don't reach the tel: URI or the
                    // call request.
                    showCallDialog(info.phone.trim());
                }
            });
            holder.smsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMsg(info.phone);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            private TextView name, phone, label, date, time;
            private ImageView phoneImg, smsImg;
        }
    }
}
