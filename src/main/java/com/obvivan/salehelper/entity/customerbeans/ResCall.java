/*
 * Gson-mapped reply with a numeric balance and code and msg strings; TAG is a fixed label.
 */
package com.obvivan.salehelper.entity.customerbeans;

import com.google.gson.annotations.SerializedName;

public class ResCall
{
    static final String TAG = "ResCall";


    @SerializedName("balance")
    public double balance;

    @SerializedName("code")
    public String code;

    @SerializedName("msg")
    public String msg;
}
