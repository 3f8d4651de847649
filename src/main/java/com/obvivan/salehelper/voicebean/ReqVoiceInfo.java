package com.obvivan.salehelper.voicebean;

/**
 * 语音上传结果：datas 为语音文件地址
 */
public class ReqVoiceInfo {

    private String message;
    private boolean success;
    private String datas;

    public ReqVoiceInfo() {
    }

    public ReqVoiceInfo(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "ReqVoiceInfo{message='" + message + "', success=" + success + ", datas='" + datas + "'}";
    }
}
