/*
 * Holds no data; it only supplies the token type for a Response holding a list of CustomerEditItem
 * entries.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.entity.customerbeans.CustomerEditItem;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResStageItems implements IResBase {
    @Override
    public Type getTokenType() {
        return new TypeToken<Response<List<CustomerEditItem>>>() {
        }.getType();
    }
}
