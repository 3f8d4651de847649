/*
 * Shows the user's phone number and calling balance, and offers two ways to recharge. initData
 * registers and starts a balance request. Its callback parses the raw result text itself and
 * writes the balance into the view saved by initView. The title's operate button opens a two-item
 * menu, and the chosen label decides which recharge fragment opens.
 */
package com.obvivan.salehelper.fragment.personal;

import android.view.View;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.obvivan.salehelper.dialog.JDialog;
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

/**
 * 省钱电话界面
 */
public class SavingCallFragment extends IFragment {

    /**
     * Saved in initView so the balance callback can write into it later.
     */
    private TextView balanceView;

    @Override
    protected int getLayoutId() {
        return R.layout.saving_call_layout;
    }

    @Override
    protected void initView() {
        // The title's operate text opens the recharge menu.
        TitleView title = $(R.id.saving_call_title);
        title.setTitleText("省钱电话");
        title.setOperateText("充值");
        title.setOperateOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        TextView phoneView = $(R.id.saving_call_number);
        phoneView.setText(User.getPhoneNumber());

        balanceView = $(R.id.saving_call_balance);
    }

    @Override
    protected void initData() {
        // Uses the phone token and key stored in User, not the login token sent by other requests.
        Map<String, Object> map = new HashMap<>();
        map.put("token", User.getPhoneToken());
        map.put("key", User.getPhoneKey());

        // ResEmpty is passed as the response type, but the callback ignores the parsed response
        // and decodes the raw result string itself.
        DownloadManager.getInstance().addDlTask("savingBalance",
                "https://api.sales.example/cellphoneservice/user/getBalance?agent_id=YOUR_AGENT_ID",
                map, new ResEmpty(), new IDownloadListener() {
                    @Override
                    public void onDlStart(String tag) {
                        LoadDialog.showLoad(getActivity(), "正在查询，请稍后…", null);
                    }

                    @Override
                    public void onDlCompleted(String tag, Response response, String result) {
                        LoadDialog.close();
                        // Gson maps the raw text onto ResCall; a null or unparseable result leaves
                        // res null or throws before the code check.
                        ResCall res = new Gson().fromJson(result, ResCall.class);
                        // A code of "1" shows the balance, converted to text through string
                        // concatenation; any other code shows the returned msg as a toast.
                        if (res.code.equals("1")) {
                            balanceView.setText(res.balance+"");
                        } else {
                            T.show(getActivity(), res.msg);
                        }
                    }

                    @Override
                    public void onDlError(String tag, int errorCode) {
                        LoadDialog.close();
                        // -3 and -2 map to the timeout and network-exception strings; any other
                        // code shows a generic query-failed toast.
                        switch (errorCode) {
                            case -3:
                                T.show(getActivity(), R.string.network_timeout);
                                break;
                            case -2:
                                T.show(getActivity(), R.string.network_exception);
                                break;
                            default:
                                T.show(getActivity(), "查询失败");
                                break;
                        }
                    }
                });

        DownloadManager.getInstance().startDlTask("savingBalance");
    }

    /**
     * The menu passes the chosen label back through confirm. The label is compared with the same
     * two literals, so changing one without the other opens nothing. The dialog is dismissed
     * before the chosen fragment is opened.
     */
    private void showMenu() {
        JDialog.showDialog(getActivity(), "", new String[]{"积分充值", "充值卡充值"},
                new JDialog.DialogItemClickListener() {
            @Override
            public void confirm(String result) {
                JDialog.dismiss();
                if ("积分充值".equals(result)) {
                    openFragment(new PointRechargeFragment());
                } else if ("充值卡充值".equals(result)) {
                    openFragment(new SavingRechargeFragment());
                }
            }
        });
    }
}
