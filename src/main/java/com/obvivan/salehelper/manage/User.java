/*
 * Gives static access to the logged-in user's data, stored in preferences through PreferencesUtils
 * under fixed key names. saveUserInfo copies a login response in and clearUserInfo blanks it on
 * logout. The token and rc_token keys here are also written directly by MainActivity. Several
 * reads fall back to defaults when a key is unset, so a read after clearUserInfo can differ from a
 * read on a fresh install.
 */
package com.obvivan.salehelper.manage;

import android.text.TextUtils;

import com.obvivan.salehelper.encrypt.Sec;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class User {


    /**
     * These are the preference key names; renaming one orphans any value already stored under the
     * old name.
     */
    private static final String USER_ID = "user_id";//用户id
    private static final String PHONE_NUMBER = "phone"; //电话号码
    private static final String NAME = "name"; //姓名
    private static final String AGE = "age"; //年龄
    private static final String SEX = "sex"; //性别
    private static final String FACE_URL = "face_url"; //头像
    private static final String USER = "user";
    private static final String LOCAL_PASS = "local_pass";
    private static final String IDENTIFY = "identify"; //用户身份
    private static final String PROPERTY_INFO = "property_info"; //公盘名字
    private static final String CREDITS = "credit"; //积分
    private static final String WITHDRAW_ACCOUNT = "withdrawAccount"; //提现账号
    private static final String WITHDRAW_PWD = "withdrawPwd"; //提现密码
    private static final String SFL_ID = "sflId";//用户sfl id
    private static final String SFL_PWD = "sflPwd";//用户sfl密码
    /**
     * Key for the stored password hash; it is also passed as the second argument to Sec.DESEncrypt
     * and Sec.DESDecrypt for LOCAL_PASS.
     */
    private static final String PASSWORD = "password"; //密码
    private static final String PROPERTY_ID = "property_id"; //公排id
    private static final String IS_SET_WITHDRAW = "is_set_withdraw";
    private static final String IS_SET_PAY_PWD = "is_set_pay_pwd";
    private static final String OPEN_PUSH = "open_push";

    /**
     * 判断用户是否是置业顾问
     *
     * @return
     */
    public static boolean isCounselor() {
        // An unset identity reads as 1, so a fresh install counts as counselor. clearUserInfo
        // writes 0, after which isCounselor, isDirector and isManager are all false.
        return 1 == PreferencesUtils.getInt(IDENTIFY, 1);
    }

    public static boolean isDirector() {
        return 2 == PreferencesUtils.getInt(IDENTIFY, 1);
    }

    public static boolean isManager() {
        return 3 == PreferencesUtils.getInt(IDENTIFY, 1);
    }

    /**
     * Returns 1 when unset and 0 after clearUserInfo.
     */
    public static int getIdentify() {
        return PreferencesUtils.getInt(IDENTIFY, 1);
    }

    /**
     * 获得积分
     *
     * @return
     */
    public static int getCredits() {
        return PreferencesUtils.getInt(CREDITS, 0);
    }

    public static void putCredits(int point) {
        PreferencesUtils.putInt(CREDITS, point);
    }

    /**
     * 获得姓名
     *
     * @return
     */
    public static String getName() {
        return PreferencesUtils.getString(NAME, "");
    }

    /**
     * true:男
     *
     * @return
     */
    public static boolean getSex() {
        // Both 0 and an unset sex read as true, so cleared data also reports true.
        return PreferencesUtils.getInt(SEX, 0) == 0;
    }

    public static String getAge() {
        return PreferencesUtils.getString(AGE, "");
    }

    public static String getPhoneNumber() {
        return PreferencesUtils.getString(PHONE_NUMBER, "");
    }

    public static String getFaceUrl() {
        return PreferencesUtils.getString(FACE_URL, "");
    }

    public static void setFaceUrl(String faceUrl) {
        PreferencesUtils.putString(FACE_URL, faceUrl);
    }

    public static String getUser() {
        return PreferencesUtils.getString(USER, "");
    }

    public static void setUser(String user) {
        PreferencesUtils.putString(USER, user);
    }

    public static String getLocalPass() {
        // Must decrypt with the same PASSWORD argument that setLocalPass encrypts with;
        // clearUserInfo leaves this value in place.
        return Sec.DESDecrypt(PreferencesUtils.getString(LOCAL_PASS), PASSWORD);
    }

    public static void setLocalPass(String pass) {
        PreferencesUtils.putString(LOCAL_PASS, Sec.DESEncrypt(pass, PASSWORD));
    }

    /**
     * 0 means no user, and clearUserInfo writes 0.
     */
    public static int getUserId() {
        return PreferencesUtils.getInt(USER_ID, 0);
    }

    public static String getToken() {
        return PreferencesUtils.getString("token", "");
    }

    public static String getRCToken() {
        return PreferencesUtils.getString("rc_token", "");
    }

    /**
     * 是否设置提现密码
     *
     * @return
     */
    public static boolean isSetWithdrawPwd() {
        return PreferencesUtils.getBoolean(IS_SET_WITHDRAW, false);
    }

    public static void setWithdraw(boolean yes) {
        PreferencesUtils.putBoolean(IS_SET_WITHDRAW, yes);
    }

    public static boolean isSetPayPwd() {
        return PreferencesUtils.getBoolean(IS_SET_PAY_PWD, false);
    }

    public static void setPayPwd(boolean yes) {
        PreferencesUtils.putBoolean(IS_SET_PAY_PWD, yes);
    }

    /**
     * The first block always overwrites, even with empty values. Later fields are written only
     * when the response has a non-zero or non-empty value, so they keep what an earlier login
     * stored. For example, a response with credits 0 keeps the stored credit count.
     */
    public static void saveUserInfo(ResPersonInfo info) {
        PreferencesUtils.putInt(USER_ID, info.id);
        PreferencesUtils.putString(USER, info.user);
        PreferencesUtils.putString(NAME, info.name);
        PreferencesUtils.putString(PHONE_NUMBER, info.phone);
        PreferencesUtils.putString(AGE, info.age);
        // house_name gets propertyInfo unconditionally, while PROPERTY_INFO below is written only
        // when it is non-empty.
        PreferencesUtils.putString("house_name", info.propertyInfo);
        PreferencesUtils.putInt(SEX, info.sex);
        // The stored face URL is the server base joined with the relative path from the response.
        PreferencesUtils.putString(FACE_URL, "http://app.sales.example/" + info.face);

        if (info.identity != 0) {
            PreferencesUtils.putInt(IDENTIFY, info.identity);
        }
        if (!TextUtils.isEmpty(info.property_id)) {
            PreferencesUtils.putString(PROPERTY_ID, info.property_id);
        }
        if (!TextUtils.isEmpty(info.propertyInfo)) {
            PreferencesUtils.putString(PROPERTY_INFO, info.propertyInfo);
        }
        if (info.credits != 0) {
            PreferencesUtils.putInt(CREDITS, info.credits);
        }

        if (!TextUtils.isEmpty(info.password)) {
            // The password is kept as the output of Sec.PBKDF2Encrypt, not as received.
            PreferencesUtils.putString(PASSWORD, Sec.PBKDF2Encrypt(info.password));
        }

        if (!TextUtils.isEmpty(info.withdrawAccount)) {
            PreferencesUtils.putString(WITHDRAW_ACCOUNT, info.withdrawAccount);
        }

        if (!TextUtils.isEmpty(info.withdrawPwd)) {
            PreferencesUtils.putString(WITHDRAW_PWD, info.withdrawPwd);
        }

        if (!TextUtils.isEmpty(info.sflPwd)) {
            PreferencesUtils.putString(SFL_PWD, info.sflPwd);
        }

        if (info.sflId != 0) {
            PreferencesUtils.putInt(SFL_ID, info.sflId);
        }
        if (!TextUtils.isEmpty(info.open_push)) {
            // The value is stored exactly as received, so push counts as on only when the server
            // sends the string 1.
            PreferencesUtils.putString(OPEN_PUSH, info.open_push);
        }
        if (!TextUtils.isEmpty(info.phoneAccount)) {
            PreferencesUtils.putString("phone_account", info.phoneAccount);
        }
        if (!TextUtils.isEmpty(info.phoneKey)) {
            PreferencesUtils.putString("phone_key", info.phoneKey);
        }
        if (!TextUtils.isEmpty(info.phoneToken)) {
            PreferencesUtils.putString("phone_token", info.phoneToken);
        }
    }

    public static boolean isOpenPush() {
        // Anything but the string 1, including an unset value, reads as off.
        return "1".equals(PreferencesUtils.getString(OPEN_PUSH, "0"));
    }

    public static void setPush(boolean yes) {
        PreferencesUtils.putString(OPEN_PUSH, yes ? "1" : "0");
    }

    /**
     * Blanks the session: tokens, profile, identity, credits and stored secrets. USER, LOCAL_PASS,
     * IS_SET_PAY_PWD and OPEN_PUSH are left untouched, which is what lets reLogin in MainActivity
     * reuse the saved account and password.
     */
    public static void clearUserInfo() {
        PreferencesUtils.putString("house_name", "");
        PreferencesUtils.putString("token", "");
        PreferencesUtils.putString("rc_token", "");
        PreferencesUtils.putBoolean(IS_SET_WITHDRAW, false);
        PreferencesUtils.putInt(USER_ID, 0);
        PreferencesUtils.putString(NAME, "");
        PreferencesUtils.putString(PHONE_NUMBER, "");
        PreferencesUtils.putString(AGE, "");
        PreferencesUtils.putInt(SEX, 0);
        PreferencesUtils.putString(FACE_URL, "");
        PreferencesUtils.putInt(IDENTIFY, 0);
        PreferencesUtils.putString(PROPERTY_ID, "");
        PreferencesUtils.putString(PROPERTY_INFO, "");
        PreferencesUtils.putInt(CREDITS, 0);
        PreferencesUtils.putString(PASSWORD, "");
        PreferencesUtils.putString(WITHDRAW_ACCOUNT, "");
        PreferencesUtils.putString(WITHDRAW_PWD, "");
        PreferencesUtils.putString(SFL_PWD, "");
        PreferencesUtils.putInt(SFL_ID, 0);
        PreferencesUtils.putString(WITHDRAW_ACCOUNT, "");
        PreferencesUtils.putString(WITHDRAW_PWD, "");
        PreferencesUtils.putString("phone_account", "");
        PreferencesUtils.putString("phone_key", "");
        PreferencesUtils.putString("phone_token", "");

    }

    /**
     * Builds a fresh map on every call, so callers can add request parameters next to the token.
     */
    public static Map<String, Object> getTokenMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", getToken());
        return map;

    }

    //获得容联电话的account
    public static String getPhoneAccount() {
        return PreferencesUtils.getString("phone_account", "");
    }

    //获得容联电话的token
    public static String getPhoneToken() {
        return PreferencesUtils.getString("phone_token", "");
    }

    //获得容联电话的keys
    public static String getPhoneKey() {
        return PreferencesUtils.getString("phone_key", "");
    }


}
