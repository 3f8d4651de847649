/*
 * Holds message, success, one ResCustomerInfo in datas and an int integral; only getters exist, so
 * values arrive reflectively.
 */
package com.obvivan.salehelper.entity;

public class RespUpDateCus {
    private String message;
    private boolean success;
    private ResCustomerInfo datas;
    private int integral;
    public ResCustomerInfo getDatas() {
        return datas;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getIntegral() {
        return integral;
    }
}
