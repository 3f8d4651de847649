package com.obvivan.salehelper.entity;

/**
 * 跟进提醒分组：标题(如今日需跟进客户)与该组客户，同客户分组
 */
public class RemindEntity extends C1DatasEntity {
}
