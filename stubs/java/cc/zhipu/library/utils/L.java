// Stand-in for the maker's private utility library (cc.zhipu.library), written from this app's callers.
package cc.zhipu.library.utils;

import android.util.Log;

/** Debug log. */
public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
