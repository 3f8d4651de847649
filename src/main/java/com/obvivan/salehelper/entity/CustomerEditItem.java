/*
 * One option record parsed by Gson into the lists of ResCustomerEdit; toString returns name, so an
 * option list built from these items displays the names.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

public class CustomerEditItem {
    @SerializedName("id")
    public int id;

    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;

    @SerializedName("seq")
    public String seq;

    @SerializedName("type")
    public String type;

    @SerializedName("remark")
    public String remark;

    @Override
    public String toString() {
        return name;
    }
}
