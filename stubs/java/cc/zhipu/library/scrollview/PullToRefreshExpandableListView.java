// Stand-in for the maker's private utility library (cc.zhipu.library), written from this app's callers.
package cc.zhipu.library.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/** An ExpandableListView under a pull-to-refresh header; the list takes the XML element's list attributes. */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView list = new ExpandableListView(context, attrs);
        // The list must not carry this layout's own id.
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ExpandableListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }
}
