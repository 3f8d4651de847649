/*
 * Shows the signed-in user's "mine" page: a title bar with a settings button, the user's name,
 * avatar and role label, and rows whose visibility depends on the user's role. onViewCreated
 * caches the views and attaches click handlers. onResume runs each time the page comes back to the
 * foreground; it reloads the avatar and recomputes the role label and row visibility. onClick
 * opens the activity for the tapped row with the same slide animation. All user data comes from
 * static User accessors, so changes made on other screens, such as switching user, appear on the
 * next resume.
 */
package com.obvivan.salehelper.manage.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cc.zhipu.library.utils.Helper;

import com.obvivan.salehelper.dialog.ToastDialog;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.manage.LogoutListener;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.CalcuWebViewActivity;
import com.obvivan.salehelper.manage.activitys.PersonInfoActivity;
import com.obvivan.salehelper.manage.activitys.PersonWalletActivity;
import com.obvivan.salehelper.manage.activitys.SavingCallActivity;
import com.obvivan.salehelper.manage.activitys.SettingActivity;
import com.obvivan.salehelper.manage.activitys.UserSwitchActivity;
import com.obvivan.salehelper.manage.activitys.WithdrawPassActivity;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人界面
 */

public class PersonFragment extends Fragment implements View.OnClickListener{

    /**
     * Assigned from User in onResume and only written to the log there.
     */
    private String mFaceUrl="";

    /**
     * Cached in onViewCreated so onResume can refresh the avatar and role label without looking
     * the views up again.
     */
    private ImageView mFace;
    private TextView roleText;
    /**
     * 获取实例
     */
    public synchronized static PersonFragment newInstance(){
        // Returns a new fragment on every call with no arguments bundle; the page state comes from
        // User, not from arguments.
        return new PersonFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.person_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title bar has no back button, and its operate icon opens the settings screen with
        // the right-to-left slide used by every navigation on this page.
        TitleView title = (TitleView) view.findViewById(R.id.person_title);
        title.showBack(false);
        title.setTitleText("我的");
        title.setOperateImage(R.mipmap.person_setting_icon);
        title.setOperateOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SettingActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
            }
        });

        roleText = (TextView) view.findViewById(R.id.person_role);
        mFace = (ImageView) view.findViewById(R.id.person_face);
        TextView name = (TextView) view.findViewById(R.id.person_name);

        name.setText(User.getName());

        // 适配相应角色页面
        if(User.isCounselor()){
            // Counselor and director get the same rows (wallet and call), while manager gets
            // pay-money, pay-password and call. onResume repeats this after hiding all four rows,
            // so this first pass only covers the time before the first resume.
            view.findViewById(R.id.person_wallet_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.person_call_layout).setVisibility(View.VISIBLE);
        }else if(User.isDirector()){
            view.findViewById(R.id.person_wallet_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.person_call_layout).setVisibility(View.VISIBLE);
        }else if(User.isManager()){
            view.findViewById(R.id.person_pay_money_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.person_pay_password_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.person_call_layout).setVisibility(View.VISIBLE);
        }

        // All rows share this fragment as their listener and are told apart by id in onClick. Rows
        // left hidden for the role still get a listener, but a GONE view cannot be tapped.
        view.findViewById(R.id.rl_mine_account_manage).setOnClickListener(this);//切换角色
        view.findViewById(R.id.person_face_layout).setOnClickListener(this);//个人头像设置
        view.findViewById(R.id.person_wallet_layout).setOnClickListener(this);//设置电子钱包
        view.findViewById(R.id.person_pay_money_layout).setOnClickListener(this);//设置电子钱包
        view.findViewById(R.id.person_pay_password_layout).setOnClickListener(this);//设置支付密码
        view.findViewById(R.id.person_call_layout).setOnClickListener(this);//智薪电话
        view.findViewById(R.id.rl_mine_calculator).setOnClickListener(this);//商贷计算器

        // This row is handled separately and only shows a ToastDialog; it does not navigate
        // anywhere.
        view.findViewById(R.id.rl_mine_account_manage_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ToastDialog(getContext()).builder().show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through the switch with no action.
        switch (v.getId()) {
            case R.id.person_face_layout:
                Intent intent = new Intent(getContext(), PersonInfoActivity.class);
                getContext().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.person_wallet_layout:
                getContext().startActivity(new Intent(getContext(), PersonWalletActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            // Opens the same wallet activity as the wallet row, which counselors and directors see
            // instead.
            case R.id.person_pay_money_layout:
                getContext().startActivity(new Intent(getContext(), PersonWalletActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.person_pay_password_layout:
                getContext().startActivity(new Intent(getContext(), WithdrawPassActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.rl_mine_account_manage:
                Intent intent_manage = new Intent(getContext(), UserSwitchActivity.class);
                getContext().startActivity(intent_manage);
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.person_call_layout:
                getContext().startActivity(new Intent(getContext(), SavingCallActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.rl_mine_calculator://商贷计算器
                Intent calcuIntent =new Intent(getContext(), CalcuWebViewActivity.class);
                // The calculator page address is passed to the web view activity under the "url"
                // extra key.
                calcuIntent.putExtra("url", "http://sys.example/Public/Data/fangdai/shangye.html");
                getContext().startActivity(calcuIntent);
                getActivity().overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mFaceUrl = User.getFaceUrl();
        Log.e("mFaceUrl",""+mFaceUrl);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // An empty or failed URI shows default_face. Loaded images are cached in memory and on
        // disk and are drawn with rounded corners of 40 dp, converted to pixels for this screen.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_face)
                .showImageOnFail(R.mipmap.default_face)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(Helper.dip2px(getContext(), 40)))
                .build();
        // Reads the face URL from User again rather than using mFaceUrl.
        imageLoader.displayImage(User.getFaceUrl(), mFace, options);

        // 适配相应角色页面
        View view = getView();
        // Hiding all four rows first keeps the last resume's choice from leaking into this one.
        // For example, after a switch from manager to counselor, the pay rows would otherwise stay
        // visible beside the wallet row. getView() is available here because onResume runs after
        // onViewCreated.
        view.findViewById(R.id.person_wallet_layout).setVisibility(View.GONE);
        view.findViewById(R.id.person_pay_money_layout).setVisibility(View.GONE);
        view.findViewById(R.id.person_pay_password_layout).setVisibility(View.GONE);
        view.findViewById(R.id.person_call_layout).setVisibility(View.GONE);
        if(User.isCounselor()){
            // If the user has none of the three roles, no row is shown and roleText keeps whatever
            // text it already had.
            roleText.setText("置业顾问");
            view.findViewById(R.id.person_wallet_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.person_call_layout).setVisibility(View.VISIBLE);
        }else if(User.isDirector()){
            roleText.setText("销售经理");
            view.findViewById(R.id.person_wallet_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.person_call_layout).setVisibility(View.VISIBLE);
        }else if(User.isManager()){
            roleText.setText("总经理");
            view.findViewById(R.id.person_pay_money_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.person_pay_password_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.person_call_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the current token to the logout endpoint through DownloadManager.
     */
    private void loginOut() {
        Map<String,Object> map = new HashMap<>();
        map.put("token",User.getToken());

        // The task is registered under the name "logout" and then started by that same name, so
        // the add must come first. The LogoutListener gets the context and the current User to
        // handle the response.
        DownloadManager.getInstance().addDlTask("logout", "http://app.example/SalesServers1_4/login/outLogin.do",map,
                null, new LogoutListener(getContext(),User.getUser()));
        DownloadManager.getInstance().startDlTask("logout");
    }
}
