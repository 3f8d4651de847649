/*
 * Response envelope with a message, a success flag and a list of NoticeEntity items, read through
 * getters only.
 */
package com.obvivan.salehelper.entity.customerbeans.messagebeans;

import java.util.List;

public class RespNopticeInfo {

    private String message;
    private boolean success;
    private List<NoticeEntity>  datas;

    public String getMessage()
    {
        return message;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public List<NoticeEntity> getDatas()
    {
        return datas;
    }

    @Override
    public String toString() {
        // Prints datas through the list's toString, which calls NoticeEntity.toString for each
        // item.
        return "RespNopticeInfo [message=" + message + ", success=" + success
                + ", datas=" + datas + "]";
    }


}
