/*
 * Wraps a house-list reply: a success flag, a message and the DatasEntity list that HouseAdapter
 * can display. It is a plain bean whose toString prints each record through DatasEntity.toString.
 */
package com.obvivan.salehelper.fragment.personal.houseinfo;

import java.util.List;

/**
 * Description :自定义的对象  用于解析后台json
 */
public class ResHouseInfo {


    private String message;
    private boolean success;
    /**
     * Stays null until setDatas is called.
     */
    private List<DatasEntity> datas;
    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDatas(List<DatasEntity> datas) {
        this.datas = datas;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<DatasEntity> getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "ResHouseInfo [message=" + message + ", success=" + success + ", datas=" + datas + "]";
    }

}
