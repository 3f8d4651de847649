/*
 * Gson-mapped option lists for a customer edit form, with field names that differ from their JSON
 * keys, such as labelUseList read into actionList. getTokenType supplies
 * Response<ResCustomerEdit>, so a caller can parse the wrapped reply in one step.
 */
package com.obvivan.salehelper.entity.customerbeans;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.entity.IResBase;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ResCustomerEdit implements IResBase
{


    //行动意向
    @SerializedName("labelUseList")
    public List<CustomerEditItem> actionList;

    //阶段
    @SerializedName("processList")
    public List<CustomerEditItem> levelList;

    @SerializedName("labelSquareList")
    public List<CustomerEditItem> areaList;

    //变化因素
    @SerializedName("labelFactorList")
    public List<CustomerEditItem> causeList;

    @SerializedName("labelList")
    public List<CustomerEditItem> typeList;


    @Override
    public Type getTokenType()
    {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, which erasure
        // would otherwise drop.
        return new TypeToken<Response<ResCustomerEdit>>()
        {}.getType();
    }

}
