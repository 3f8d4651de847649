/*
 * Carries one type string, read by Gson from the JSON key type.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

public class PushType {
    private static final String TAG = "PushType";

    @SerializedName("type")
    public String type;
}
