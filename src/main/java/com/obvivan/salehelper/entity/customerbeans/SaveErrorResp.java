/*
 * Read-only reply for a failed save. Besides message and success, it carries the time, adviser and
 * agency strings. time holds seconds as text, so it must be parsed before it can be shown as a
 * date.
 */
package com.obvivan.salehelper.entity.customerbeans;

/**
 * 保存客户失败(客户已被报备)时的返回
 */
public class SaveErrorResp {

    private String message;
    private boolean success;
    /** 首次报备时间(秒) */
    private String time;
    /** 置业顾问 */
    private String adviser;
    /** 中介公司 */
    private String developerName;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTime() {
        return time;
    }

    public String getAdviser() {
        return adviser;
    }

    public String getDeveloperName() {
        return developerName;
    }
}
