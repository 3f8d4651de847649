/*
 * Holds a top-level query reply: a success flag, a message and a list of ZuTuansEntity. Each
 * ZuTuansEntity nests buildings, those nest units, and the units nest VhuxingEntity rows. It is a
 * plain getter-and-setter bean, and its toString prints the whole nested tree through each level's
 * own toString.
 */
package com.obvivan.salehelper.fragment.personal.houseconres;

import java.util.List;

/**
 * Description :自定义的对象  用于解析后台json
 */
public class QueryResInfo {


    private String message;
    private boolean success;
    private List<ZuTuansEntity> zuTuans;
	public void setMessage(String message) {
        this.message = message;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public void setZuTuans(List<ZuTuansEntity> zuTuans) {
        this.zuTuans = zuTuans;
    }
    public String getMessage() {
        return message;
    }
    public boolean isSuccess() {
        return success;
    }
    public List<ZuTuansEntity> getZuTuans() {
        return zuTuans;
    }
    @Override
    public String toString() {
        return "QueryResInfo [message=" + message + ", success=" + success + ", zuTuans=" + zuTuans + "]";
    }

}
