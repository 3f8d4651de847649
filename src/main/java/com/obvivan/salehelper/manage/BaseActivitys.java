package com.obvivan.salehelper.manage;

/**
 * 带 Fragment / TabLayout 的界面基类，约定同 BaseActivity
 */
public abstract class BaseActivitys extends BaseActivity {
}
