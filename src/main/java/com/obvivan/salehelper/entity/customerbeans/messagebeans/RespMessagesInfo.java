/*
 * Response envelope with a message, a success flag and a list of this package's DatasEntity
 * records; an absent list stays null.
 */
package com.obvivan.salehelper.entity.customerbeans.messagebeans;

import java.util.List;

public class RespMessagesInfo {
    private String message;
    private boolean success;
    private List<DatasEntity>  datas;

    public String getMessage()
    {
        return message;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public List<DatasEntity> getDatas()
    {
        return datas;
    }

}
