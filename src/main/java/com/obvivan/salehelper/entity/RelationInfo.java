/*
 * Serializable record of one related customer. Its public fields are bound to JSON keys of the
 * same names, and date is kept as an unparsed string.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 关联客户
 */
public class RelationInfo implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("relationName")
    public String relationName;

    /** yyyy-MM-dd HH:mm:ss */
    @SerializedName("date")
    public String date;
}
