/*
 * Gson model holding five lists of CustomerEditItem; the Java field names differ from the JSON
 * keys, so the annotations decide which list fills which field.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResCustomerEdit implements IResBase {
    @SerializedName("labelList")
    public List<CustomerEditItem> typeList;

    @SerializedName("labelUseList")
    public List<CustomerEditItem> actionList;

    @SerializedName("labelFactorList")
    public List<CustomerEditItem> causeList;

    @SerializedName("labelSquareList")
    public List<CustomerEditItem> areaList;

    @SerializedName("processList")
    public List<CustomerEditItem> levelList;

    /**
     * Builds the full generic type Response<ResCustomerEdit> through an anonymous TypeToken
     * subclass, since a plain class literal drops the type argument and Gson could not fill the
     * inner object.
     */
    @Override
    public Type getTokenType() {
        Type type = new TypeToken<Response<ResCustomerEdit>>() {
        }.getType();
        return type;
    }
}
