/*
 * Lets the user turn push reminders on or off and choose a reminder interval for each of four
 * customer stages. initData fetches the current settings under the "getPush" tag and fills the
 * switch and the stage labels. Flipping the switch sends "saveOpen", and picking an interval sends
 * "saveSetting" for the stage held in mStage. All three requests use this fragment as listener and
 * are told apart by tag in the callbacks. User's push flag changes only after a successful
 * request, and a failed "saveOpen" resets the switch from that flag.
 */
package com.obvivan.salehelper.fragment.personal;

import android.view.View;
import android.widget.TextView;

import cc.zhipu.library.utils.ListUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.ToggleButton;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.IResBase;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 提醒设置
 */
public class PersonPushFragment extends IFragment implements View.OnClickListener, IDownloadListener {
    private ToggleButton mSwitchView; // 是否推送开关

    private TextView mNoConTactView; // 未接触
    private TextView mGeneralView; // 初步意向
    private TextView mHighView; // 有意意向
    private TextView mCertainlyView; // 一定购买

    /**
     * Stage code of the last tapped row (2, 6, 7 or 8), set in showDialog and read when an option
     * is chosen and again in saveSetting.
     */
    private int mStage; // 第几阶段的按钮

    @Override
    protected int getLayoutId() {
        return R.layout.person_push_layout;
    }

    @Override
    protected void initView() {
        TitleView view = (TitleView) $(R.id.person_push_title);
        view.hideOperate();
        view.setTitleText("提醒设置");

        mSwitchView = (ToggleButton) $(R.id.person_push_switch);
        if (User.isOpenPush()) {
            mSwitchView.setToggleOn();
        } else {
            mSwitchView.setToggleOff();
        }
        mSwitchView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                // The new toggle value is ignored; saveOpen builds its request from
                // User.isOpenPush, which still holds the state before this tap.
                saveOpen();
            }
        });

        mNoConTactView = (TextView) $(R.id.person_push_no_contact);
        mGeneralView = (TextView) $(R.id.person_push_general);
        mHighView = (TextView) $(R.id.person_push_high);
        mCertainlyView = (TextView) $(R.id.person_push_certainly);
        $(R.id.person_push_no_contact_layout).setOnClickListener(this);
        $(R.id.person_push_general_layout).setOnClickListener(this);
        $(R.id.person_push_high_layout).setOnClickListener(this);
        $(R.id.person_push_certainly_layout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        Map<String, Object> params = User.getTokenMap();
        DownloadManager.getInstance().addDlTask("getPush",
                "http://server.example/SalesServers1_1/login/queryUserPushs.do", params,
                new ResPush(), this);
        DownloadManager.getInstance().startDlTask("getPush");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These stage codes are the same ones getTextView maps back to rows and the server
            // returns as each entry's status.
            case R.id.person_push_no_contact_layout: // 未接触
                showDialog(2);
                break;
            case R.id.person_push_general_layout: // 初步意向
                showDialog(6);
                break;
            case R.id.person_push_high_layout: // 有意意向
                showDialog(7);
                break;
            case R.id.person_push_certainly_layout: // 一定购买
                showDialog(8);
                break;
        }
    }

    /**
     * Maps a stage code to its row label; an unknown code returns a new detached TextView, so
     * callers can set text without a null check and the text is simply never shown.
     */
    private TextView getTextView(int stage) {
        TextView textView = null;
        switch (stage) {
            case 2:
                textView = mNoConTactView;
                break;
            case 6:
                textView = mGeneralView;
                break;
            case 7:
                textView = mHighView;
                break;
            case 8:
                textView = mCertainlyView;
                break;
            default:
                textView = new TextView(getActivity());
                break;
        }
        return textView;
    }

    private void showDialog(int stage) {
        mStage = stage;
        JDialog.showDialog(getActivity(), "", new String[] { "三天提醒一次", "二天提醒一次", "一天提醒一次" },
                new JDialog.DialogItemClickListener() {

                    @Override
                    public void confirm(String name) {
                        JDialog.dismiss();
                        // The label changes before the request is sent, and a failed saveSetting
                        // does not change it back.
                        getTextView(mStage).setText(name);
                        // Each label maps to its day count, for example "二天提醒一次" sends day 2; any
                        // other label sends no request.
                        if ("三天提醒一次".equals(name)) {
                            saveSetting(3);
                        } else if ("二天提醒一次".equals(name)) {
                            saveSetting(2);
                        } else if ("一天提醒一次".equals(name)) {
                            saveSetting(1);
                        }
                    }
                });
    }

    private void saveSetting(int day) {
        Map<String, Object> params = User.getTokenMap();
        params.put("stage", mStage);
        params.put("day", day);
        DownloadManager.getInstance().addDlTask("saveSetting",
                "http://server.example/SalesServers1_1/login/setPushInfo.do",
                params, null, this);
        DownloadManager.getInstance().startDlTask("saveSetting");
    }

    private void saveOpen() {
        Map<String, Object> params = User.getTokenMap();
        // The request asks for the opposite of the stored state: while push is open it sends "0"
        // (close), and while closed it sends "1" (open).
        params.put("type", (User.isOpenPush()) ? "0" : "1");
        DownloadManager.getInstance().addDlTask("saveOpen",
                "http://server.example/SalesServers1_1/login/openOrClosePushInfo.do",
                params, null, this);
        DownloadManager.getInstance().startDlTask("saveOpen");
    }

    /**
     * Only "saveOpen" changes the switch; it is reset from User's flag, which was not flipped
     * because the request did not succeed.
     */
    private void restoreSwitch(String tag) {
        if ("saveOpen".equals(tag)) {
            if (User.isOpenPush()) {
                mSwitchView.setToggleOn();
            } else {
                mSwitchView.setToggleOff();
            }
        }
    }

    @Override
    public void onDlStart(String tag) {
        if ("getPush".equals(tag)) {
            LoadDialog.showLoad(getActivity(), "正在查询设置，请稍后…", null);
        } else {
            LoadDialog.showLoad(getActivity(), "正在设置，请稍后…", null);
        }
    }

    @Override
    public void onDlCompleted(String tag, Response res, String msg) {
        LoadDialog.close();
        if (res.success) {
            if ("saveOpen".equals(tag)) {
                // Flipping the stored flag confirms the toggle the user already made on screen, so
                // a later saveOpen asks for the opposite again.
                User.setPush(!User.isOpenPush());
            } else if ("saveSetting".equals(tag)) {
                T.show(getActivity(), "设置成功");
            } else {
                ResPush push = (ResPush) res.data;
                // Only the string "0" means off; any other value, including null, counts as on.
                User.setPush(!"0".equals(push.openPush));
                if ("0".equals(push.openPush)) {
                    mSwitchView.setToggleOff();
                } else {
                    mSwitchView.setToggleOn();
                }
                // The server's setup value indexes this array directly, so it must be between 0
                // and 3; 1 to 3 match the day counts sent by saveSetting, and 0 clears the label.
                String[] text = { "", "一天提醒一次", "二天提醒一次", "三天提醒一次" };
                if (!ListUtils.isEmpty(push.list)) {
                    for (int i = 0; i < push.list.size(); i++) {
                        ResPushInfo info = push.list.get(i);
                        // Each entry's status chooses the row; an entry with an unknown status
                        // writes into a detached view and changes nothing on screen.
                        TextView view = getTextView(info.status);
                        view.setText(text[info.setup]);
                    }
                }
            }
        } else {
            restoreSwitch(tag);
            T.show(getActivity(), res.message);
        }
    }

    @Override
    public void onDlError(String tag, int errCode) {
        LoadDialog.close();
        restoreSwitch(tag);
        // Codes -2 and -3 get the network-exception and timeout messages; any other code gets a
        // query or setting failure message chosen by tag.
        switch (errCode) {
            case -2:
                T.show(getActivity(), R.string.network_exception);
                break;
            case -3:
                T.show(getActivity(), R.string.network_timeout);
                break;
            default:
                if ("getPush".equals(tag)) {
                    T.show(getActivity(), "查询失败");
                } else {
                    T.show(getActivity(), "设置失败");
                }
                break;
        }
    }

    /**
     * Body of the "getPush" response; getTokenType gives the full Response<ResPush> wrapper type,
     * so the parsed data field comes back as this class, and onDlCompleted casts it back.
     */
    public class ResPush implements IResBase {
        @SerializedName("openPush")
        public String openPush;
        @SerializedName("lines")
        public List<ResPushInfo> list;

        @Override
        public Type getTokenType() {
            return new TypeToken<Response<ResPush>>() {
            }.getType();
        }
    }

    /**
     * One reminder setting per stage; this fragment reads only status (the stage code) and setup
     * (the day count), and the JSON key "nextPhshDate" is used exactly as spelled.
     */
    public class ResPushInfo {
        @SerializedName("staffId")
        public int staffId;
        @SerializedName("setup")
        public int setup;
        @SerializedName("recCount")
        public int recCount;
        @SerializedName("nextPhshDate")
        public String nextPushDate;
        @SerializedName("openPush")
        public int openPush;
        @SerializedName("nowDate")
        public String nowDate;
        @SerializedName("lastpushtime")
        public String lastPushTime;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public int status;
        @SerializedName("statusName")
        public String statusName;
    }
}
