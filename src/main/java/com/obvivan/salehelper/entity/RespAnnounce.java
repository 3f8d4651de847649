/*
 * Response envelope with a success flag, a message and the announcement list. datas stays null
 * when the response has no datas key.
 */
package com.obvivan.salehelper.entity;

import java.util.List;

/**
 * 动态公告列表
 */
public class RespAnnounce {

    private String message;
    private boolean success;
    private List<AnnounceEntity> datas;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<AnnounceEntity> getDatas() {
        return datas;
    }
}
