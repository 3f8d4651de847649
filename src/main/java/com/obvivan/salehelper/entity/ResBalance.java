/*
 * Gson model of a balance reply with an error code, message and balance; all three stay strings,
 * unlike ResCall where balance is a double.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

public class ResBalance {
    private static String TAG = "ResBalance";
    
    /**
     * 错误编号
     */
    @SerializedName("code")
    public String code;
    /**
     * 错误描述
     */
    @SerializedName("msg")
    public String msg;
    /**
     * 余额
     */
    @SerializedName("balance")
    public String balance;
}
