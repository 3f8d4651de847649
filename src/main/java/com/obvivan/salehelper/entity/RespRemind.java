/*
 * Response envelope of message, success flag and the reminder groups. Each group is a RemindEntity
 * with the same title and list as a C1DatasEntity.
 */
package com.obvivan.salehelper.entity;

import java.util.List;

/**
 * 跟进提醒列表
 */
public class RespRemind {

    private String message;
    private boolean success;
    private List<RemindEntity> datas;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<RemindEntity> getDatas() {
        return datas;
    }
}
