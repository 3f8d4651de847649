/*
 * Shared base of customer and staff records. The public fields are bound by SerializedName to the
 * JSON keys of the same names. Serializable lets a whole record, subclass fields included, go
 * through Java serialization.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 人员基类：客户(ResCustomerInfo)与员工(ResPersonInfo)共有的字段
 */
public class Person implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    /** 头像(相对地址) */
    @SerializedName("face")
    public String face;

    /**
     * age is kept as a String, not a number, so it is shown as received.
     */
    @SerializedName("age")
    public String age;

    /** 0:男 */
    @SerializedName("sex")
    public int sex;

    /** 登录账号 */
    @SerializedName("user")
    public String user;

    /** 选择列表(ArrayAdapter)里显示姓名 */
    @Override
    public String toString() {
        return name;
    }
}
