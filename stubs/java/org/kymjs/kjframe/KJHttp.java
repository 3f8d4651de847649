// Stand-in for the KJFrame HTTP library (org.kymjs.kjframe), written from this app's callers.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous HTTP GET: the request runs on a worker thread through HttpURLConnection (so the JVM's
 * proxy settings apply); the callbacks run on the main thread in the order onPreStart, then
 * onSuccess(body) or onFailure(code, message), then onFinish.
 */
public class KJHttp {

    public KJHttp() {
    }

    public void get(final String url, final HttpCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onPreStart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        request(url, callBack, main);
                    }
                }, "KJHttp").start();
            }
        });
    }

    private void request(String url, final HttpCallBack callBack, Handler main) {
        int code;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            body = in == null ? conn.getResponseMessage() : read(in);
            conn.disconnect();
        } catch (IOException e) {
            code = -1;
            body = String.valueOf(e.getMessage());
        }
        final int status = code;
        final String text = body;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (status >= 200 && status < 300) {
                    callBack.onSuccess(text);
                } else {
                    callBack.onFailure(status, text);
                }
                callBack.onFinish();
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
