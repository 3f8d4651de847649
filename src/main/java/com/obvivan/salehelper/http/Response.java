/*
 * Gson-mapped envelope for server replies; each field is filled from the JSON key named in its
 * @SerializedName. A reply without "success" reads as false and one without "integral" reads as 0.
 * The "datas" payload lands in data as E only when Gson is given the full parameterized type.
 */
package com.obvivan.salehelper.http;

import com.google.gson.annotations.SerializedName;

/**
 * 网络请求结果一般包含,是否成功,提示信息,返回数据
 */
public class Response<E> {

    /** 返回信息 */
    @SerializedName("message")
    public String message;

    /** 令牌 */
    @SerializedName("token")
    public String token; // 令牌

    /** 融云令牌 */
    @SerializedName("rc_token")
    public String rc_token; // 融云令牌


    /** 用户ID */
    @SerializedName("phoneKey")
    public String phoneKey; // 用户id
    /**
     * 请求结果,true成功,false失败
     */
    @SerializedName("success")
    public boolean success;

    /**
     * 用户的积分
     */
    @SerializedName("integral")
    public int integral;

    /**
     * 返回数据
     */
    @SerializedName("datas")
    public E data;



    /**
     * Prints every field for logging; rc_token comes last although it is declared second.
     */
    @Override
    public String toString() {
        return "Response{" +
                "message='" + message + '\'' +
                ", token='" + token + '\'' +
                ", phoneKey='" + phoneKey + '\'' +
                ", success=" + success +
                ", integral=" + integral +
                ", data=" + data +
                ", rc_token='" + rc_token + '\'' +
                '}';
    }
}
