/*
 * Holds message, success and one ResCustomerInfo in datas; it has only getters, so its values are
 * set reflectively by field name.
 */
package com.obvivan.salehelper.entity;

/**
 * 客户详情数据类
 *
 */
public class RespCustDetail {

    private String message;

    private boolean success;
    private ResCustomerInfo datas;

    public ResCustomerInfo getDatas() {
        return datas;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
