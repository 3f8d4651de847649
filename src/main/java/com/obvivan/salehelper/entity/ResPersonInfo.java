/*
 * User profile parsed as one Response payload. It extends Person with account balances, credits,
 * identity, push keys, platform and withdrawal credentials, and the nested procesLines list of
 * ResPersonDetail. Several Java names differ from their keys: for example, paySum fills
 * alreadyMoney and prepaidBalance fills totalBalance. The double and int fields read 0 when a key
 * is missing. ResPersons reuses every field but switches the token type to a list.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResPersonInfo extends Person implements IResBase {
    private static final String TAG = "ResLogin";

    /**账户际额*/
    @SerializedName("paySum")
    public double alreadyMoney;

    /**身份*/
    @SerializedName("identity")
    public int identity;
    /**手机的key 用于推送*/
    @SerializedName("phoneKey")
    public String phoneKey;
    /**手机的token*/
    @SerializedName("phoneToken")
    public String phoneToken;

    /**
     * property_id and payPwd arrive as strings, and each key keeps its snake_case spelling.
     */
    @SerializedName("property_id")
    public String property_id;//钥匙圈房地产ID

    @SerializedName("payPwd")
    public String payPwd;//钥匙圈支付密码

    /**物业信息*/
    @SerializedName("propertyName")
    public String propertyInfo;

    /**钥匙圈账号*/
    @SerializedName("phoneAccount")
    public String phoneAccount;

    /**钥匙圈密码*/
    @SerializedName("pwd")
    public String password;

    /**积分*/
    @SerializedName("credit")
    public int credits;

    /**总计预存款*/
    @SerializedName("prepaidBalance")
    public double totalBalance;

    /**
     *  正在处理了谁--
     */
    @SerializedName("procesLines")
    public List<ResPersonDetail> list;

    /** 成交套数 */
    @SerializedName("dealSum")
    public int dealSum;

    /**
     * 提现账号
     */
    @SerializedName("withdrawAccount")
    public String withdrawAccount;

    /**
     * 提现密码
     */
    @SerializedName("withdrawPwd")
    public String withdrawPwd;

    /**
     * 是否开启推送
     */
    @SerializedName("open_push")
    public String open_push;

    /**
     * 分配条数
     */
    @SerializedName("allotCount")
    public int allotCount;

    /**
     * 平台账号ID
     */
    @SerializedName("sflId")
    public int sflId;
    /**
     * 平台密码
     */
    @SerializedName("sflPwd")
    public String sflPwd;

    /**
     * Reads id, face, user, name, age, sex and phone, inherited from Person, alongside identity
     * and property_id.
     */
    @Override
    public String toString() {
        return "ResLogin [user_id=" + id + ", identity=" + identity + ", property_id=" + property_id + ", face=" + face
                + ", user=" + user + ", name=" + name + ", age=" + age
                + ", sex=" + sex + ", token=, phone="
                + phone + ", sfl_pwd=";
    }

    /**
     * Token type for a Response wrapping one ResPersonInfo; ResPersons overrides it.
     */
    @Override
    public Type getTokenType() {
        return new TypeToken<Response<ResPersonInfo>>() {
        }.getType();
    }

}
