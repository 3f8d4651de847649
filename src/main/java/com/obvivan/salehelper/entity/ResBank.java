/*
 * Account record whose fields Gson fills from each annotated key; it is Serializable, so a whole
 * instance can pass through Java serialization.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ResBank implements IResBase, Serializable {
    private static final String TAG = "Banks";

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("icon")
    public String icon;

    @SerializedName("account")
    public String account;

    @SerializedName("type")
    public int type;

    /**
     * The key is lowercase bankid; only the annotation string has to match the server, the Java
     * name may change.
     */
    @SerializedName("bankid")
    public int bankId;

    @SerializedName("bankName")
    public String bankName;

    @SerializedName("bankIcon")
    public String bankIcon;

    @Override
    public String toString() {
        return "Banks [id=" + id + ", name=" + name + ", icon=" + icon
                + ", account=" + account + ", type=" + type + ", bank=";
    }

    @Override
    public Type getTokenType() {
        // The anonymous TypeToken subclass keeps the generic arguments at runtime, asking for a
        // Response wrapping a list of ResBank.
        return new TypeToken<Response<List<ResBank>>>() {
        }.getType();
    }
}
