/*
 * Collects a recharge card number and password, rejects blank input, and sends both with the phone
 * token and key to the charge endpoint through the shared DownloadManager. The request is
 * registered under the tag "savingCharge" and then started by that same tag, so the two calls must
 * keep matching strings. The listener shows a loading dialog while the request runs and closes it
 * on every outcome. On completion it parses the raw result itself and returns to the previous
 * fragment only when the server code is "1".
 */
package com.obvivan.salehelper.fragment.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.customerbeans.ResCall;
import com.obvivan.salehelper.entity.ResEmpty;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

/** 充值 */
public class SavingRechargeFragment extends IFragment {

    /**
     * Card number input, read and trimmed in recharge and sent as card_number.
     */
    private EditText codeView;
    /**
     * Input whose trimmed text is sent as card_pwd.
     */
    private EditText numberView;

    @Override
    protected int getLayoutId() {
        return R.layout.saving_call_recharge_layout;
    }

    @Override
    protected void initView() {
        ((TitleView)$(R.id.saving_recharge_title)).setTitleText("充值");
        codeView = (EditText)$(R.id.saving_recharge_card);
        numberView = (EditText)$(R.id.saving_recharge_pass);
        // The confirm button is the only trigger for a recharge request.
        $(R.id.saving_recharge_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Fields are checked in order, so at most one prompt is shown: an empty card number is
     * reported before the password. Because the text is trimmed first, input of only spaces counts
     * as empty.
     */
    private void recharge(){
        String code = codeView.getText().toString().trim();
        final String pass = numberView.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            T.show(getActivity(), "请输入充值卡号");
        }else if(TextUtils.isEmpty(pass)){
            T.show(getActivity(), "请输入充值卡密码");
        }else{
            // Request parameters: the stored phone token and key identify the user, and the two
            // card fields carry the trimmed input.
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("token", User.getPhoneToken());
            map.put("key", User.getPhoneKey());
            map.put("card_number", code);
            map.put("card_pwd", pass);
            // The completion handler below ignores the parsed response object and reads the raw
            // result string instead.
            DownloadManager.getInstance().addDlTask("savingCharge",
                    "http://api.sample.example/cellphoneservice/user/charge?agent_id=4506",
                    map, new ResEmpty(), new IDownloadListener() {
                        @Override
                        public void onDlStart(String tag) {
                            LoadDialog.showLoad(getActivity(), "正在充值，请稍后…", null);
                        }
                        @Override
                        public void onDlCompleted(String tag, Response response,
                                                  String result) {
                            LoadDialog.close();
                            // Success is decided only by the code string equal to "1". Any other
                            // code shows the server's msg and leaves the fragment open for another
                            // try.
                            ResCall res = new Gson().fromJson(result, ResCall.class);
                            if(res.code.equals("1")){
                                T.show(getActivity(), "充值成功");
                                backFragment();
                            }else{
                                T.show(getActivity(), res.msg);
                            }
                        }
                        @Override
                        public void onDlError(String tag, int errorCode) {
                            LoadDialog.close();
                            // Error code -2 shows the network_exception string and -3 the
                            // network_timeout string. Any other code shows a generic recharge
                            // failure.
                            switch (errorCode) {
                                case -2:
                                    T.show(getActivity(), R.string.network_exception);
                                    break;
                                case -3:
                                    T.show(getActivity(), R.string.network_timeout);
                                    break;

                                default:
                                    T.show(getActivity(), "充值失败");
                                    break;
                            }
                        }
                    });
            // Must run after addDlTask with the same tag, since the task is looked up by that tag.
            DownloadManager.getInstance().startDlTask("savingCharge");
        }
    }
}
