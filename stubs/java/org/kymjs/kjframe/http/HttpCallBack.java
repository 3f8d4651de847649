// Stand-in for the KJFrame HTTP library (org.kymjs.kjframe), written from this app's callers.
package org.kymjs.kjframe.http;

/** Callbacks of a KJHttp request, all run on the main thread; each does nothing unless overridden. */
public abstract class HttpCallBack {

    public void onPreStart() {
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
