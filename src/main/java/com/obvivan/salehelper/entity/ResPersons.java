/*
 * Same fields as ResPersonInfo, but getTokenType requests a Response holding a list of ResPersons,
 * so one response yields many records.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResPersons extends ResPersonInfo implements IResBase {

    @Override
    public Type getTokenType() {
        return new TypeToken<Response<List<ResPersons>>>() {
        }.getType();
    }
}
