// Stand-in for the maker's private utility library (cc.zhipu.library), written from this app's callers.
package cc.zhipu.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Formats times given in milliseconds. */
public class DateUtils {

    public static String getTime(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    /** Now as "yyyy-MM-dd HH:mm:ss": callers split it at the space into date and time. */
    public static String getCurrentTimeInString() {
        return getTime(System.currentTimeMillis(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }
}
