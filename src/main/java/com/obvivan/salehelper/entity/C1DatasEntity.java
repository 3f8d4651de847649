/*
 * Read-only group made of a title and its customers. Neither field has a default, so either may be
 * null.
 */
package com.obvivan.salehelper.entity;

import java.util.List;

/**
 * 客户分组：首字母 title 与该组客户
 */
public class C1DatasEntity {

    private String title;
    private List<ResCustomerInfo> list;

    public String getTitle() {
        return title;
    }

    public List<ResCustomerInfo> getList() {
        return list;
    }
}
