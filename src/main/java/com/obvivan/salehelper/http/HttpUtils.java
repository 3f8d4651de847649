/*
 * Wraps a handful of server calls and one connectivity check. Each request method starts from the
 * map returned by User.getTokenMap(), adds its own fields, registers a task with the
 * DownloadManager singleton under a fixed task id and a URL from UrlConfig, then starts that task
 * by the same id. Results come back only through the IDownloadListener the caller passes in.
 * netIsConnect answers at once from the system ConnectivityManager.
 */
package com.obvivan.salehelper.http;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvivan.salehelper.entity.ResList;
import com.obvivan.salehelper.manage.User;

import java.util.Map;

/**
 * 网络相关的工具类
 */
public class HttpUtils {

    /**
     * 上传二维码结果
     */
    public static void submitQrcode(int customerId, IDownloadListener listener) {
        Map<String, Object> param = User.getTokenMap();
        param.put("id", customerId);
        // The task id "qrcode" is the key startDlTask uses on the next line, so the two strings
        // must match; null is passed where queryCondition passes a new ResList.
        DownloadManager.getInstance().addDlTask("qrcode", UrlConfig.commitQrcode, param, null, listener);
        DownloadManager.getInstance().startDlTask("qrcode");
    }

    /**
     * 开通或关闭推荐旁观
     */
    public static void active(int customerId, IDownloadListener listener) {
        Map<String, Object> param = User.getTokenMap();
        param.put("id", customerId);
        DownloadManager.getInstance().addDlTask("active", UrlConfig.activeCustomerUrl, param, null, listener);
        DownloadManager.getInstance().startDlTask("active");
    }

    /**
     * 分配客户
     */
    public static void allot(int staffId, int id, IDownloadListener listener) {
        Map<String, Object> param = User.getTokenMap();
        param.put("staff_id", staffId);
        param.put("id", id);
        // The body carries the token entries plus both "staff_id" and "id".
        DownloadManager.getInstance().addDlTask("allot", UrlConfig.allotCustomerUrl, param, null, listener);
        DownloadManager.getInstance().startDlTask("allot");
    }

    /**
     * 签到
     */
    public static void sign(IDownloadListener listener) {
        Map<String, Object> param = User.getTokenMap();
        DownloadManager.getInstance().addDlTask("sign", UrlConfig.signUrl, param, null, listener);
        DownloadManager.getInstance().startDlTask("sign");
    }

    /**
     * 查询推荐客户的查询条件
     */
    public static void queryCondition(IDownloadListener listener) {
        Map<String, Object> param = User.getTokenMap();
        // This is the only request here that hands addDlTask a ResList instead of null.
        DownloadManager.getInstance().addDlTask("query", UrlConfig.queryRecConditionsUrl, param, new ResList(), listener);
        DownloadManager.getInstance().startDlTask("query");
    }

    /**
     * 判断是否有网络
     */
    public static boolean netIsConnect(Activity act) {
        boolean netstate = false;
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; if the manager comes back
        // null, the method returns false.
        ConnectivityManager connManager = (ConnectivityManager) act.getApplicationContext().getSystemService("connectivity");
        if (connManager != null) {
            NetworkInfo[] info = connManager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (NetworkInfo anInfo : info) {
                    // Returns true as soon as any network reports CONNECTED; a null or empty
                    // array, or no connected entry, gives false.
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        netstate = true;
                        break;
                    }
                }
            }
        }
        return netstate;
    }

}
