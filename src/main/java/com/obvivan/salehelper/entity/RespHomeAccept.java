/*
 * Holds message, success and a list of ResCustomerInfo in datas; it has only getters, so it is
 * filled reflectively by those field names.
 */
package com.obvivan.salehelper.entity;

import java.util.List;

/**
 * 首页接收数据类
 *
 */
public class RespHomeAccept {

    // 响应结果描述信息
    private String message;
    private boolean success;
    private List<ResCustomerInfo> datas;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<ResCustomerInfo> getDatas() {
        return datas;
    }
}
