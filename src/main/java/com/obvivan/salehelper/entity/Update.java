/*
 * Version record with an id, message, app name, version name and code, download address and a
 * must_update int flag, each read from its snake_case JSON key. getTokenType returns null, as
 * ResEmpty's does.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class Update implements IResBase {
    @SerializedName("id")
    public int id;

    @SerializedName("update_msg")
    public String update_msg;

    @SerializedName("app_name")
    public String app_name;

    @SerializedName("version_name")
    public String version_name;

    @SerializedName("download_url")
    public String download_url;

    @SerializedName("must_update")
    public int must_update;

    @SerializedName("version_code")
    public int version_code;

    /**
     * Prints all seven fields, with update_msg last.
     */
    @Override
    public String toString() {
        return "Update [id=" + id + ", app_name=" + app_name
                + ", version_name=" + version_name + ", download_url="
                + download_url + ", must_update=" + must_update
                + ", version_code=" + version_code + ", update_msg="
                + update_msg + "]";
    }

    /**
     * Returns null rather than a Response type.
     */
    @Override
    public Type getTokenType() {
        return null;
    }
}
