/*
 * Gson model of a recharge reply carrying only the code and msg strings, with no balance field.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

public class ResRecharge {
    final static String TAG = "ResRecharge";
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
}
