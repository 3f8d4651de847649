/*
 * Declares no fields; its one method gives Gson Response<List<ResCustomerInfo>> as the parse type,
 * so the reply payload decodes as a list.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResCustomers implements IResBase {
    @Override
    public Type getTokenType() {
        Type type = new TypeToken<Response<List<ResCustomerInfo>>>() {
        }.getType();
        return type;
    }
}
