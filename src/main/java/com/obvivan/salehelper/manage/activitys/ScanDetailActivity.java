/*
 * Shows the details of a scanned customer record and lets the user call either the referee or the
 * customer. setContentView reads the message and the ResCustomerInfo from the launching intent's
 * "bundle" extra, and initData then copies them into the text views, so initData depends on
 * setContentView having run first. Both phone icons lead to showCallDialog, which either dials
 * directly with ACTION_CALL or goes through call(). call() sends a request to a call service and
 * opens CallActivity when the reply's code is "1". The confirm button shows a success prompt that
 * either goes back or opens CustomerInfoActivity0 for the same record.
 */
package com.obvivan.salehelper.manage.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PromptDialog;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

public class ScanDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView recommendTime;
    private String message;  // 扫码结果信息
    private TextView name;
    private TextView phone;
    private TextView buildingName;
    private TextView consultantName;
    private TextView agentName;
    private TextView scanStatus;
    private TextView scanPerson;
    private TextView scanTime;
    /**
     * Customer record passed in by the launcher; when it is null, initData leaves every field
     * blank.
     */
    private ResCustomerInfo datas;

    @Override
    public void setContentView() {
        setContentView(R.layout.scan_detail_layout);
        // The intent must carry a Bundle under "bundle"; without it, getBundleExtra gives null and
        // the next line throws.
        Bundle bg = getIntent().getBundleExtra("bundle");
        message = bg.getString("message");
        datas = (ResCustomerInfo) bg.getSerializable("ResCustomerInfo");
    }

    @Override
    public void initView() {
        TitleView mTitle = (TitleView) findViewById(R.id.scan_title);
        mTitle.setTitleText("扫描详情");

        name = (TextView) findViewById(R.id.scan_item_name);
        phone = (TextView) findViewById(R.id.scan_phone);
        buildingName = (TextView) findViewById(R.id.building_name);
        consultantName = (TextView) findViewById(R.id.counselor_name);
        agentName = (TextView) findViewById(R.id.agent_name);
        recommendTime = (TextView) findViewById(R.id.scan_time);
        scanStatus = (TextView) findViewById(R.id.checking_situation);
        scanPerson = (TextView) findViewById(R.id.checking_person);
        scanTime = (TextView) findViewById(R.id.checking_time);


        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.img_scan_sms).setOnClickListener(this);
        findViewById(R.id.img_phone).setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (datas != null) {
            name.setText(datas.name);
            phone.setText(datas.phone);
            buildingName.setText(datas.propertyName);
            consultantName.setText(datas.staffName);
            agentName.setText(datas.refereeName);
            if (!TextUtils.isEmpty(datas.refereeTime)) {
                // refereeTime holds seconds since the epoch as a decimal string, so it is
                // multiplied by 1000 to get milliseconds; for example "1500000000" becomes
                // 1500000000000 ms. The "kk" field is the 1–24 hour of the day.
                recommendTime.setText(DateFormat.format("yyyy-MM-dd kk:mm", Long.parseLong(datas.refereeTime) * 1000).toString());
            }
            if (!TextUtils.isEmpty(message)) {
                scanStatus.setText(message);
            }
            // The checking person and time are the logged-in user and the current clock, not
            // values from the record.
            scanPerson.setText(User.getName());
            scanTime.setText(DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()).toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_phone:
                // A null record or null referee phone passes null on, and showCallDialog then
                // shows the empty-number toast instead of a dialog.
                showCallDialog(datas == null || datas.refereePhone == null ? null : datas.refereePhone.trim());
                break;
            case R.id.img_scan_sms:
                // The SMS icon also opens the call dialog, here for the customer's own number.
                showCallDialog(datas.phone.trim());
                break;
            // Only three views are registered with this listener, so the default branch handles
            // btn_confirm.
            default:
                PromptDialog.Builder pDialog = new PromptDialog.Builder(this);
                pDialog.setTitle("扫描成功!");
                pDialog.setTitleColor(getResources().getColor(R.color.gray_60));
                pDialog.setButton1("确定", new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });

                pDialog.setButton2("去完善资料", new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        // The record id is sent as a string under "ID", which
                        // CustomerInfoActivity0 receives in its bundle.
                        bundle.putString("ID", datas.id + "");
                        startActivity(CustomerInfoActivity0.class, bundle);
                    }
                });
                pDialog.create().show();
                break;
        }
    }

    /**
     * 拨打电话
     */
    private void showCallDialog(String phoneNum) {
        // A null or empty number only shows a toast; no dialog is opened.
        if (TextUtils.isEmpty(phoneNum)) {
            T.show(this, "手机号码为空");
        } else {
            // Copied into a final local so the anonymous listener below can capture it.
            final String phone = phoneNum;
            JDialog.showDialog(ScanDetailActivity.this, "", new String[]{"本地拨打", "省钱电话"}, new JDialog.DialogItemClickListener() {
                @Override
                public void confirm(String result) {
                    JDialog.dismiss();
                    // The choice is matched by its label text, so these strings must stay
                    // identical to the ones in the options array above.
                    if ("本地拨打".equals(result)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        // Direct dialing runs only when CALL_PHONE is already granted; otherwise
                        // this choice starts nothing.
                        if (ActivityCompat.checkSelfPermission(ScanDetailActivity.this,
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                    } else if ("省钱电话".equals(result)) {
                        call(phone);// 省钱电话
                    }
                }
            });
        }
    }

    /**
     * Registers a task under the tag "call" with the called number and the user's phone token and
     * key, then starts it. Progress and results come back through the anonymous listener.
     */
    private void call(final String phoneNumber) {
        Map<String, Object> map = new HashMap<>();
        map.put("called", phoneNumber);
        map.put("token", User.getPhoneToken());
        map.put("key", User.getPhoneKey());
        DownloadManager.getInstance().addDlTask("call",
                "http://app.server.example/cellphoneservice/call?agent_id=4506", map, null, new IDownloadListener() {
                    @Override
                    public void onDlStart(String tag) {
                        // 正在拨号
                        LoadDialog.showLoad(ScanDetailActivity.this, "正在拨打，请稍后…", null);
                    }

                    @Override
                    public void onDlCompleted(String tag, Response response, String result) {
                        LoadDialog.close();
                        // The raw response text is parsed with Gson into ResCall; a code of "1"
                        // opens CallActivity with the number, and any other code shows the
                        // server's msg.
                        ResCall res = new Gson().fromJson(result, ResCall.class);
                        if (res.code.equals("1")) {
                            Intent intent = new Intent(ScanDetailActivity.this,CallActivity.class);
                            Bundle bundleInfo = new Bundle();
                            bundleInfo.putString("CALLED_NUMBER", phoneNumber);
                            intent.putExtra("bundle", bundleInfo);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                        } else {
                            T.show(ScanDetailActivity.this, res.msg);
                        }
                    }

                    @Override
                    public void onDlError(String tag, int errorCode) {
                        LoadDialog.close();
                        // Error code -2 shows the network-exception text and -3 the timeout text;
                        // every other code shows a generic dial-failure toast.
                        switch (errorCode) {
                            case -2:
                                T.show(ScanDetailActivity.this, R.string.network_exception);
                                break;
                            case -3:
                                T.show(ScanDetailActivity.this, R.string.network_timeout);
                                break;
                            default:
                                T.show(ScanDetailActivity.this, "拨号失败");
                        }
                    }
                }
        );
        // The task must be added under the same tag before it can be started here.
        DownloadManager.getInstance().startDlTask("call");
    }
}
