/*
 * Plain record filled by Gson, each public field from the JSON key named in its @SerializedName;
 * ResGrabs's token type parses a list of these, and any int key missing from the JSON leaves its
 * field at 0.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 抢单类
 *
 */
public class GrabInfo {

    /**
     * 人id
     */
    @SerializedName("id")
    public int id;
    @SerializedName("date")
    public String date;
    /**
     * 经理id
     */
    @SerializedName("managerId")
    public int managerId;
    @SerializedName("refereeName")
    public String refereeName ;
    @SerializedName("refereePhone")
    public String refereePhone;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    @SerializedName("phone")
    public String phone;
    @SerializedName("recommendId")
    public int recommendId;
    @SerializedName("staffId")
    public int staffId;
    @SerializedName("staffName")
    public String staffName;
}
