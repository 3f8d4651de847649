/*
 * Summary parsed as a single Response payload: ten int counters plus untreatedList, a list of
 * ResCustomerInfo records. Each int key absent from the JSON leaves its counter at 0, and an
 * absent untreatedList stays null.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 首页类
 *
 */
public class ResHome implements IResBase {
    /**已签到*/
    @SerializedName("sign")
    public int sign;
    /**已接受数*/
    @SerializedName("myReceive")
    public int myReceive;
    /**今日新增*/
    @SerializedName("todyCount")
    public int todyCount;
    /**一般集团*/
    @SerializedName("general")
    public int general;
    /**属大集团*/
    @SerializedName("senior")
    public int senior;
    /**当日跟进未处理数*/
    @SerializedName("followCount")
    public int followCount;
    /**超过24小时未跟进进处理*/
    @SerializedName("from")
    public int from;
    /**已确认**/
    @SerializedName("sure")
    public int sure;
    /**未回访*/
    @SerializedName("noAvail")
    public int noAvail;
    /**我接收数*/
    @SerializedName("myCountReceive")
    public int myCountReceive;
    /**未处理数据*/
    @SerializedName("untreatedList")
    public ArrayList<ResCustomerInfo> untreatedList;

    /**
     * Prints all eleven fields; untreatedList goes through ArrayList's own toString, which prints
     * each element in turn, or prints null when the list is absent.
     */
    @Override
    public String toString() {
        return "ResHome [sign=" + sign + ", myReceive=" + myReceive
                + ", myCountReceive=" + myCountReceive + ", general=" + general
                + ", senior=" + senior + ", from=" + from + ", sure=" + sure
                + ", noAvail=" +noAvail + ", "
                + "todyCount="+todyCount+", followCount="+followCount+","
                + " untreatedList=" + untreatedList + "]";
    }

    /**
     * Token type for a Response wrapping one ResHome object.
     */
    @Override
    public Type getTokenType() {
        return new TypeToken<Response<ResHome>>() {
        }.getType();
    }
}
