/*
 * Holds no data; it only supplies the token type for a Response holding a list of GrabInfo.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 可抢订单列表类
 *
 */
public class ResGrabs implements IResBase {
    @Override
    public Type getTokenType() {
        return new TypeToken<Response<List<GrabInfo>>>() {
        }.getType();
    }
}
