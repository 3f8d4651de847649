/*
 * Envelope for one customer's chance info. getData returns the field named datas, so the getter
 * and the field do not share a name.
 */
package com.obvivan.salehelper.entity.customerbeans.housebeans;

import com.obvivan.salehelper.entity.ResCustomerInfo;

/**
 * 客户机会信息
 */
public class RespChanceInfo {

    private String message;
    private boolean success;
    private ResCustomerInfo datas;

    public ResCustomerInfo getData() {
        return datas;
    }
}
