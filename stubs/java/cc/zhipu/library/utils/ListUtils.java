// Stand-in for the maker's private utility library (cc.zhipu.library), written from this app's callers.
package cc.zhipu.library.utils;

import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
