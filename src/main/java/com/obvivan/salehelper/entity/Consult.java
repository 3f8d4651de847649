/*
 * Holds one record that Gson fills from JSON, each public field taking the value of the key named
 * in its @SerializedName annotation; a key missing from the JSON leaves its field at the Java
 * default, 0 for numbers and null for strings.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

public class Consult {

    @SerializedName("age")
    public int age;

    @SerializedName("allotCount")
    public int allotCount;

    @SerializedName("credit")
    public int credit;

    @SerializedName("dealSum")
    public int dealSum;

    @SerializedName("developerName")
    public String developerName;

    @SerializedName("face")
    public String face;

    @SerializedName("id")
    public int id;

    @SerializedName("identity")
    public int identity;

    @SerializedName("lines")
    public String lines;

    @SerializedName("name")
    public String name;

    @SerializedName("openPush")
    public String openPush;

    @SerializedName("payPwd")
    public String payPwd;

    @SerializedName("paySum")
    public String paySum;

    @SerializedName("phone")
    public String phone;

    @SerializedName("prepaidBalance")
    public double prepaidBalance;

    @SerializedName("procesLines")
    public String procesLines;

    @SerializedName("propertyId")
    public int propertyId;

    @SerializedName("sex")
    public int sex;

    @SerializedName("status")
    public int status;

    @SerializedName("superId")
    public int superId;

    @SerializedName("user")
    public String user;

    @SerializedName("withdrawPwd")
    public String withdrawPwd;

    /**
     * Returns only name, so widgets that render items through toString, such as an ArrayAdapter,
     * show just the name, or null when the JSON had none.
     */
    @Override
    public String toString() {
        return name;
    }
}
