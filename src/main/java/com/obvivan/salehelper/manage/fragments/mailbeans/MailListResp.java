/*
 * Address-book response; of its three fields, only datas has a getter.
 */
package com.obvivan.salehelper.manage.fragments.mailbeans;

import java.util.List;

/**
 * 通讯录(按首字母分组)
 */
public class MailListResp {

    private String message;
    private boolean success;
    private List<ListEntity> datas;

    public List<ListEntity> getDatas() {
        return datas;
    }
}
