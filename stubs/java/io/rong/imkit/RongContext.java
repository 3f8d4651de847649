// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The IM's context (the application's) and its cache of user infos by user id. */
public class RongContext extends ContextWrapper {

    private static RongContext instance;
    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<String, UserInfo>();

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    /** Null until RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    public Map<String, UserInfo> getUserInfoCache() {
        return userInfoCache;
    }
}
