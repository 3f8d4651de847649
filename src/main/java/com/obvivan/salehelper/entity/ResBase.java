/*
 * Shared result fields: the JSON key success fills state, and message fills msg.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器响应数据基类
 *
 */
public class ResBase {

    @SerializedName("success")
    public boolean state;

    // 响应结果描述信息
    @SerializedName("message")
    public String msg;

}
