/*
 * Response envelope of message, success flag and the lettered customer groups, kept in the order
 * they arrive.
 */
package com.obvivan.salehelper.entity;

import java.util.List;

/**
 * 置业顾问的客户列表(按首字母分组)
 */
public class RespCustC1 {

    private String message;
    private boolean success;
    private List<C1DatasEntity> datas;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<C1DatasEntity> getDatas() {
        return datas;
    }
}
