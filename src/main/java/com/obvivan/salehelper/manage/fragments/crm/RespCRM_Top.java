/*
 * Carries a success flag and message with integer day and total counts, stored and returned
 * unchanged through getters and setters.
 */
package com.obvivan.salehelper.manage.fragments.crm;

public class RespCRM_Top {

    private String message;
    /**
     * Both counts are primitive ints, so an unset count reads as 0 rather than null.
     */
    private int day_count;
    private int total_count;
    private boolean success;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDay_count(int day_count) {
        this.day_count = day_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public int getDay_count() {
        return day_count;
    }

    public int getTotal_count() {
        return total_count;
    }

    public boolean isSuccess() {
        return success;
    }
}
