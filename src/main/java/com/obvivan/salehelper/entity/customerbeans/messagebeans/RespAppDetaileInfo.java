/*
 * Response envelope with a message, a success flag that reads false when unset, and a single
 * detail record.
 */
package com.obvivan.salehelper.entity.customerbeans.messagebeans;

public class RespAppDetaileInfo {
    private String message;
    private boolean success;
    /**
     * This DatasEntity resolves to the class in this same package, not the customerbeans or
     * housebeans one.
     */
    private DatasEntity datas;

    public String getMessage()
    {
        return message;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public DatasEntity getDatas()
    {
        return datas;
    }

    @Override
    public String toString() {
        return "RespAppDetaileInfo [message=" + message + ", success="
                + success + ", datas=" + datas + "]";
    }
}
