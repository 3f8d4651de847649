/*
 * Shows the user's phone number and loads the remaining call balance from a phone service when the
 * screen opens. initData registers and starts a "savingBalance" task with the phone token and key.
 * The completion callback parses the raw result string with Gson into ResCall and shows the
 * balance when code is "1". The title's operate button opens a menu that leads to either points
 * recharge or card recharge.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResEmpty;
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

public class SavingCallActivity extends BaseActivity {
    /**
     * Kept as a field because the asynchronous balance callback writes into it after initView has
     * finished.
     */
    private TextView balanceView;

    @Override
    public void setContentView() {
        setContentView(R.layout.saving_call_layout);
    }

    @Override
    public void initView() {
        TitleView title = (TitleView) findViewById(R.id.saving_call_title);
        title.setTitleText("省钱电话");
        title.setOperateText("充值");
        title.setOperateOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        TextView phoneView = (TextView) findViewById(R.id.saving_call_number);
        phoneView.setText(User.getPhoneNumber());
        balanceView = (TextView) findViewById(R.id.saving_call_balance);
    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getPhoneToken());
        map.put("key", User.getPhoneKey());
        // ResEmpty is only the type handed to the download layer; the callback ignores response
        // and parses the raw result text again itself.
        DownloadManager.getInstance().addDlTask("savingBalance", "http://app.example/cellphoneservice/user/getBalance?agent_id=YOUR_AGENT_ID", map, new ResEmpty(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                LoadDialog.showLoad(SavingCallActivity.this, "正在查询，请稍后…", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String result) {
                LoadDialog.close();
                ResCall res = new Gson().fromJson(result, ResCall.class);
                // A code of "1" means success; the + "" turns the balance into text for setText.
                // Any other code shows the server's msg.
                if (res.code.equals("1"))
                    balanceView.setText(res.balance + "");
                else
                    T.show(SavingCallActivity.this, res.msg);
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                // Codes -2 and -3 get specific network messages, and every other code gets a
                // generic query-failed message.
                switch (errorCode) {
                    case -2:
                        T.show(SavingCallActivity.this, R.string.network_exception);
                        break;
                    case -3:
                        T.show(SavingCallActivity.this, R.string.network_timeout);
                        break;
                    default:
                        T.show(SavingCallActivity.this, "查询失败");
                        break;
                }
            }
        });
        DownloadManager.getInstance().startDlTask("savingBalance");
    }

    private void showMenu() {
        String[] strings = {"积分充值", "充值卡充值"};
        JDialog.showDialog(this, "", strings, new JDialog.DialogItemClickListener() {
            @Override
            public void confirm(String result) {
                JDialog.dismiss();
                // Comparing the literal against result means an unexpected or null result starts
                // neither recharge screen.
                if ("积分充值".equals(result)) {
                    startActivity(new Intent(SavingCallActivity.this, PointRechargeActivity.class));
                    overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                } else if ("充值卡充值".equals(result)) {
                    startActivity(new Intent(SavingCallActivity.this, SavingRechargeActivity.class));
                    overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                }
            }
        });
    }
}
