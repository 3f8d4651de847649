/*
 * Read-only announcement record with getters only. addTime stays a String, so showing it as a date
 * means parsing it first.
 */
package com.obvivan.salehelper.entity;

/**
 * 动态公告
 */
public class AnnounceEntity {

    private int id;
    private String topic;
    /** HTML */
    private String contents;
    /** 秒 */
    private String addTime;

    public int getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public String getContents() {
        return contents;
    }

    public String getAddTime() {
        return addTime;
    }
}
