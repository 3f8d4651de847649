package com.obvivan.salehelper.entity;

import java.util.List;

/**
 * 跟进提醒分组：标题(如今日需跟进客户)与该组客户
 */
public class RemindEntity {

    private String title;
    private List<ResCustomerInfo> list;

    public String getTitle() {
        return title;
    }

    public List<ResCustomerInfo> getList() {
        return list;
    }
}
