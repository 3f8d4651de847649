/*
 * Gson-mapped option entry with an id, name, code, remark, type and seq, all filled from JSON keys
 * of the same name.
 */
package com.obvivan.salehelper.entity.customerbeans;

import com.google.gson.annotations.SerializedName;

public class CustomerEditItem
{

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("code")
    public String code;


    @SerializedName("remark")
    public String remark;

    @SerializedName("type")
    public String type;


    @SerializedName("seq")
    public String seq;


    /**
     * Returns only name, so anything that shows the item through toString sees that label; null
     * when name is missing.
     */
    public String toString() // 重写ToString方法
    {
        return name;
    }
}
