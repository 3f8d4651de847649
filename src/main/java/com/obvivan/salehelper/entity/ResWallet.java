/*
 * Holds no data; it supplies the token type for a Response holding a flat list of WalletItem.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResWallet implements IResBase {

    @Override
    public Type getTokenType() {
        return new TypeToken<Response<List<WalletItem>>>() {
        }.getType();
    }

}
