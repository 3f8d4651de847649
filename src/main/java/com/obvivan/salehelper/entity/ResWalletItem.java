/*
 * Named group of WalletItem entries; its token type reads a Response holding a list of such
 * groups, unlike ResWallet's flat list of items.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResWalletItem implements IResBase {

    @SerializedName("name")
    public String name;

    @SerializedName("data")
    public List<WalletItem> data;

    @Override
    public Type getTokenType() {
        return new TypeToken<Response<List<ResWalletItem>>>() {
        }.getType();
    }

}
