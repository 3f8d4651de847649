/*
 * Holds no fields and only reports the type Response<List<ResCustomerInfo>>, so parsing with it
 * yields a wrapped list of customer records.
 */
package com.obvivan.salehelper.entity.customerbeans;

import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.entity.IResBase;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResCustomers implements IResBase
{


    @Override
    public Type getTokenType()
    {
        return new TypeToken<Response<List<ResCustomerInfo>>>()
        {}.getType();
    }
}
