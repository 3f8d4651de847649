/*
 * Lets the user withdraw credits to a bank card. initData fetches the user's first bank card from
 * the server and shows it. Tapping the card area opens SelectBankCardActivity, and its result
 * replaces the selection. The confirm button checks the entered amount against User.getCredits()
 * before a PayDialog asks for the withdrawal password, and confirm then posts the card id, amount
 * and password, finishing the screen on success. mSelectBank is the state shared by the fetch, the
 * picker result and the submit, and it must be non-null before a submit can start.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PayDialog;
import com.obvivan.salehelper.entity.ResBank;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.List;
import java.util.Map;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks to recognise the card picker's result; results for
     * any other code are ignored there.
     */
    private static final int SELECT_CODE = 101;

    /**
     * Placeholder shown while no card is selected; it is hidden in favour of accountLayout once a
     * card is set, and both layouts open the card picker.
     */
    private RelativeLayout noAccountLayout;
    private LinearLayout accountLayout;
    private EditText creditsView;
    /**
     * Null until a card comes from the server or the picker; showDialog refuses to go on while it
     * is null, and confirm reads its id.
     */
    private ResBank mSelectBank;//选中的银行

    private ImageView bankIconView;
    private TextView bankNameView;
    private TextView bankNumView;
    private TextView creditsUseView;

    @Override
    public void setContentView() {
        setContentView(R.layout.person_withdraw_layout);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.person_withdraw_title);
        titleView.setTitleText("提现");

        noAccountLayout = (RelativeLayout) findViewById(R.id.withdraw_no_account_layout);
        noAccountLayout.setOnClickListener(this);

        accountLayout = (LinearLayout) findViewById(R.id.withdraw_account_layout);
        accountLayout.setOnClickListener(this);
        bankIconView = (ImageView) findViewById(R.id.withdraw_account_icon);
        bankNameView = (TextView) findViewById(R.id.withdraw_account_name);
        bankNumView = (TextView) findViewById(R.id.withdraw_account_num);
        creditsUseView = (TextView) findViewById(R.id.withdraw_use_credits);
        // Shows the balance as read when the view is created; concatenating with an empty string
        // turns the number into text, because setText(int) would instead look up a string
        // resource.
        creditsUseView.setText(User.getCredits() + "");

        creditsView = (EditText) findViewById(R.id.withdraw_credits);

        findViewById(R.id.withdraw_confirm).setOnClickListener(this);
        findViewById(R.id.withdraw_forget_password).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Token map plus page 1 and size 1, so the request asks for a single card, which becomes
        // the default selection.
        Map<String, Object> stringObjectMap = User.getTokenMap();
        stringObjectMap.put("page", 1);
        stringObjectMap.put("size", 1);
        // Registered under the tag getBanksW, which startDlTask below uses to launch it; a ResBank
        // instance is passed with the request, and onDlCompleted casts response.data to a list of
        // ResBank.
        DownloadManager.getInstance().addDlTask("getBanksW", "http://server.example/SalesServers1_4/withdraw/queryUserBanks.do", stringObjectMap, new ResBank(), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
            }

            @Override
            public void onDlCompleted(String tag, Response response, String md5) {
                LoadDialog.close();
                if (response.success) {
                    @SuppressWarnings("unchecked")
                    List<ResBank> list = (List<ResBank>) response.data;
                    // An empty or missing list leaves noAccountLayout visible, so the user has to
                    // pick a card before withdrawing.
                    if (!ListUtils.isEmpty(list)) {
                        mSelectBank = list.get(0);
                        if (mSelectBank != null) {
                            bankNameView.setText(mSelectBank.bankName);
                            // Shows only the last four characters of the account after the label
                            // "ending in"; for example, an account ending 5678 shows as 尾号5678.
                            bankNumView.setText("尾号" + mSelectBank.account.substring(mSelectBank.account.length() - 4));
                            //加载图片
                            ImageLoader.getInstance().displayImage(mSelectBank.bankIcon, bankIconView, new DisplayImageOptions.Builder()
                                    .cacheOnDisk(true)
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .build());
                            // Swaps the placeholder for the filled card row.
                            noAccountLayout.setVisibility(View.GONE);
                            accountLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A request that reached the server but failed shows the server's own message.
                    T.show(WithdrawActivity.this, response.message);
                }
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                // Any transport error gets one generic message asking the user to retry later.
                T.show(WithdrawActivity.this, "获取银行卡失败,请稍后重试");
            }
        });
        DownloadManager.getInstance().startDlTask("getBanksW");
    }

    @Override
    public void onClick(View v) {
        // Both card layouts open the picker for a result, the forget entry opens
        // UpdatePayActivity, and confirm only runs validation; no request is sent from here.
        switch (v.getId()) {
            case R.id.withdraw_no_account_layout:
            case R.id.withdraw_account_layout://切换银行卡
                Intent intent = new Intent(WithdrawActivity.this, SelectBankCardActivity.class);
                startActivityForResult(intent, SELECT_CODE);
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.withdraw_forget_password://忘记提现密码
                Intent intentForget = new Intent(WithdrawActivity.this, UpdatePayActivity.class);
                Bundle bundle = new Bundle();
                // UpdatePayActivity reads its mode from a Bundle nested under the extra key
                // "bundle", the same convention WithdrawPassActivity uses.
                bundle.putString("mode", getString(R.string.pwd_withdraw_forget));
                intentForget.putExtra("bundle", bundle);
                startActivity(intentForget);
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.withdraw_confirm://确认提现
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order: a card is selected, the amount is not blank, it parses as an int,
     * it does not exceed the balance, and it is a multiple of 100; only then is the password asked
     * for. For example, with a balance of 250, input 200 passes, 300 fails the balance check and
     * 150 fails the multiple-of-100 check.
     */
    private void showDialog() {
        if (mSelectBank == null) {
            T.show(this, "请选择银行卡");
        } else if (TextUtils.isEmpty(creditsView.getText().toString().trim())) {
            T.show(this, "请输入提现积分");
        } else {
            final int credit;
            try {
                // Non-numeric or int-overflowing input, such as 12a or 99999999999, falls into the
                // catch and shows the same insufficient-credits message.
                credit = Integer.parseInt(creditsView.getText().toString().trim());
            } catch (NumberFormatException e) {
                T.show(WithdrawActivity.this, "可提现积分不足");
                return;
            }
            if (credit > User.getCredits()) {
                T.show(WithdrawActivity.this, "可提现积分不足");
            } else if (credit % 100 != 0) {
                T.show(WithdrawActivity.this, "提现金额必须为100的整数倍");
            } else {
                PayDialog payDialog = new PayDialog(this, "请输入提现密码");
                payDialog.setOnPassListener(new PayDialog.OnPassResultListener() {
                    @Override
                    public void onPassResult(String pass) {
                        // The amount was fixed as a final value during validation, so editing the
                        // field after the dialog opens does not change what is submitted.
                        confirm(pass, credit);
                    }
                });
                payDialog.show();
            }
        }
    }

    /**
     * Submits the withdrawal for mSelectBank, whose non-null state showDialog has already checked;
     * null is passed where initData passed a ResBank, since only success and message are read from
     * the reply.
     */
    private void confirm(final String passWord, final int credit) {
        Map<String, Object> stringObjectMap = User.getTokenMap();
        stringObjectMap.put("withdrawId", mSelectBank.id);
        stringObjectMap.put("withdrawSum", credit);
        stringObjectMap.put("withdrawPwd", passWord);
        DownloadManager.getInstance().addDlTask("withdraw", "http://server.example/SalesServers1_4/withdraw/saveWithdrawRecord.do", stringObjectMap, null, new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                // The loading dialog opens when the task starts and is closed in both the
                // completion and the error callbacks.
                LoadDialog.showLoad(WithdrawActivity.this, "提现中，请稍后…", null);
            }

            @Override
            public void onDlCompleted(String tag, Response response, String md5) {
                LoadDialog.close();
                if (response.success) {
                    T.show(WithdrawActivity.this, "提现成功");
                    // Finishing returns to the previous screen, so this screen's stale balance is
                    // never shown after a withdrawal.
                    finish();
                } else {
                    T.show(WithdrawActivity.this, response.message);
                }
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                // Error code -2 shows the network-exception text, -3 shows the timeout text, and
                // any other code shows a generic failure.
                switch (errorCode) {
                    case -2:
                        T.show(WithdrawActivity.this, R.string.network_exception);
                        break;
                    case -3:
                        T.show(WithdrawActivity.this, R.string.network_timeout);
                        break;
                    default:
                        T.show(WithdrawActivity.this, "提现失败,请稍后重试");
                        break;
                }
            }
        });
        DownloadManager.getInstance().startDlTask("withdraw");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a different request code leaves the current selection unchanged.
        if (requestCode == SELECT_CODE && resultCode == RESULT_OK) {
            mSelectBank = (ResBank) data.getSerializableExtra("bank");
            if (mSelectBank != null) {
                bankNameView.setText(mSelectBank.bankName);
                // Repeats the display steps of the initial fetch, so a picked card replaces
                // whichever card was shown.
                bankNumView.setText("尾号" + mSelectBank.account.substring(mSelectBank.account.length() - 4));
                //加载图片
                ImageLoader.getInstance().displayImage(mSelectBank.bankIcon, bankIconView, new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());
                noAccountLayout.setVisibility(View.GONE);
                accountLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
