/*
 * Callbacks a download task reports to, each carrying a task id string.
 */
package com.obvivan.salehelper.http;

/**
 * DownloadTask下载的回调接口
 */
public interface IDownloadListener {

    /**
     * 下载开始
     */
    void onDlStart(String taskId);

    void onDlCompleted(String taskId, Response response, String datas);

    /**
     * 下载失败
     *
     * @param cause 失败的原因
     */
    void onDlError(String taskId, int cause);
}
