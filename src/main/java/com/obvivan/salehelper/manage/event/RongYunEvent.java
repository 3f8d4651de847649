package com.obvivan.salehelper.manage.event;

/**
 * EventBus 事件：收到融云消息，首页据此刷新
 */
public class RongYunEvent {
}
