/*
 * Gson model in which count, sumCount, result, module and error_msg are strings and record is a
 * list of strings; the JSON key sumcount fills the field sumCount.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WidthAccount {

    @SerializedName("count")
    public String count;

    @SerializedName("sumcount")
    public String sumCount;

    @SerializedName("record")
    public ArrayList<String> record;

    @SerializedName("result")
    public String result;

    @SerializedName("module")
    public String module;

    @SerializedName("error_msg")
    public String error_msg;

    /**
     * Prints every field in one bracketed string; fields missing from the JSON appear as null.
     */
    @Override
    public String toString() {
        return "WidthAccount [count=" + count + ", sumCount=" + sumCount + ", record=" + record + ", result=" + result
                + ", module=" + module + ", error_msg=" + error_msg + "]";
    }
}
