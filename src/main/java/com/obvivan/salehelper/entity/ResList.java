/*
 * Holds no data; it supplies the token type for a Response holding a list of lists of Condition.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResList implements IResBase {

    @Override
    public Type getTokenType() {
        return new TypeToken<Response<List<List<Condition>>>>() {
        }.getType();
    }

}
