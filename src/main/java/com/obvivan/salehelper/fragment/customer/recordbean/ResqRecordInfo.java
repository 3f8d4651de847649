/*
 * Response envelope of a success flag and a RecordInfo list. message has no getter, so only
 * success and datas can be read.
 */
package com.obvivan.salehelper.fragment.customer.recordbean;

import java.util.List;

/**
 * 到访/跟进记录列表
 */
public class ResqRecordInfo {

    private String message;
    private boolean success;
    private List<RecordInfo> datas;

    public boolean isSuccess() {
        return success;
    }

    public List<RecordInfo> getDatas() {
        return datas;
    }
}
