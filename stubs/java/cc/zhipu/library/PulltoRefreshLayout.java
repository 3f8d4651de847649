// Stand-in for the maker's private utility library (cc.zhipu.library), written from this app's callers.
package cc.zhipu.library;

import android.content.Context;

import cc.zhipu.library.scrollview.PullToRefreshExpandableListView;

/** Sets up the pull header of a PullToRefreshExpandableListView with the app's labels. */
public class PulltoRefreshLayout {

    public static PulltoRefreshLayout newInstance() {
        return new PulltoRefreshLayout();
    }

    public void initLayoutExpandListView(PullToRefreshExpandableListView listView, Context context) {
        listView.setLabels("下拉刷新", "松开立即刷新", "正在刷新...");
    }
}
