/*
 * Performance counters parsed as the payload of a Response, with message and success also held in
 * the object itself. Every counter is an int that stays 0 when its key is missing. The JSON keys
 * keep their own spelling, such as noIntntion and haveIntntion, and must match exactly.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;

public class RespStatistics implements IResBase {
    /**
     * message : 个人绩效统计成功
     * visited : 5
     * noIntntion : 0
     * signed : 0
     * already : 0
     * identified : 0
     * success : true
     * invalid : 0
     * haveIntntion : 0
     */
    @SerializedName("message")
    public String message;
    @SerializedName("visited")
    public int visited;
    @SerializedName("noIntntion")
    public int noIntntion;
    @SerializedName("signed")
    public int signed;
    @SerializedName("already")
    public int already;
    @SerializedName("identified")
    public int identified;
    /**
     * success is a primitive boolean, so a missing key reads as false.
     */
    @SerializedName("success")
    public boolean success;
    @SerializedName("invalid")
    public int invalid;
    @SerializedName("haveIntntion")
    public int haveIntntion;

    /**
     * Prints all nine fields, with message in single quotes.
     */
    @Override
    public String toString() {
        return "RespStatistics{" +
                "message='" + message + '\'' +
                ", visited=" + visited +
                ", noIntntion=" + noIntntion +
                ", signed=" + signed +
                ", already=" + already +
                ", identified=" + identified +
                ", success=" + success +
                ", invalid=" + invalid +
                ", haveIntntion=" + haveIntntion +
                '}';
    }

    /**
     * Token type for a Response wrapping one RespStatistics.
     */
    @Override
    public Type getTokenType() {
        return new TypeToken<Response<RespStatistics>>() {
        }.getType();
    }
}
