/*
 * Gson model of the reply to an outbound call: code and msg are read as strings, while the
 * remaining balance is parsed as a double.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

public class ResCall {
    final static String TAG = "ResCall";
    
    /**
     * 错误码
     */
    @SerializedName("code")
    public String code;
    
    /**
     * 错误说明
     */
    @SerializedName("msg")
    public String msg;
    
    /**
     * 外呼后的余额
     */
    @SerializedName("balance")
    public double balance;
}
