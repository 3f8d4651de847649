/*
 * Holds a message, a success flag and an int openReturnTime in private fields with getters and
 * setters, so it can be filled reflectively or built by hand; openReturnTime is 0 until set.
 */
package com.obvivan.salehelper.entity;

public class RespToggleState {

    // 响应结果描述信息
    private String message;
    private boolean success;
    private int openReturnTime;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOpenReturnTime(int openReturnTime) {
        this.openReturnTime = openReturnTime;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public int getOpenReturnTime() {
        return openReturnTime;
    }

    public boolean isSuccess() {
        return success;
    }
}
