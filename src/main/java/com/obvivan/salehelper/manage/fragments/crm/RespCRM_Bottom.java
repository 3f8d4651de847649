/*
 * Holds a request outcome as a success flag and message plus integer visit and recommendation
 * counts, exposed through plain getters and setters with no other logic.
 */
package com.obvivan.salehelper.manage.fragments.crm;

public class RespCRM_Bottom {

    private int visit_count;
    private String message;
    private int recommend_count;
    /**
     * Defaults to false, so an instance whose setSuccess was never called reads as failed.
     */
    private boolean success;

    public void setVisit_count(int visit_count) {
        this.visit_count = visit_count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecommend_count(int recommend_count) {
        this.recommend_count = recommend_count;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getVisit_count() {
        return visit_count;
    }

    public String getMessage() {
        return message;
    }

    public int getRecommend_count() {
        return recommend_count;
    }

    public boolean isSuccess() {
        return success;
    }
}
