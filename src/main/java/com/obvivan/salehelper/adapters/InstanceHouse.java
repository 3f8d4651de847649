package com.obvivan.salehelper.adapters;

import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;

/**
 * 单个房源的查询结果
 */
public class InstanceHouse {

    private String message;
    private boolean success;
    private DatasEntity data;

    public DatasEntity getData() {
        return data;
    }
}
