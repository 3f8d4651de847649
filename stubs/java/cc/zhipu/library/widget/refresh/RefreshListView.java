// Stand-in for the maker's private utility library (cc.zhipu.library), written from this app's callers.
package cc.zhipu.library.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header (always list position 0) and a load-more footer that
 * works once setPullLoadEnable(true) is called. The views are built in code. It installs no
 * OnScrollListener of its own, so a container may set one.
 */
public class RefreshListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float FRICTION = 1.8f;

    private final LinearLayout headerContent;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final int headerHeight;
    private final TextView footerText;

    private IXListViewListener listener;
    private boolean refreshEnabled = true;
    private boolean loadEnabled;
    private boolean refreshing;
    private boolean loading;
    private boolean pulling;
    private int footerPull;
    private float lastY;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float d = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * d);

        // The content's own height is what shows: a ListView would measure a 0-high item as wrap.
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setPadding((int) (8 * d), 0, 0, 0);
        headerContent.addView(headerProgress);
        headerContent.addView(headerText);
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.GRAY);
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * d)));
        addFooterView(footer, null, false);
        showFooterState();
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Shows the refreshing header and asks the listener to refresh. */
    public void startRefresh() {
        refreshing = true;
        if (refreshEnabled) {
            setHeaderVisibleHeight(headerHeight);
            setSelection(0);
        }
        showHeaderState();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderVisibleHeight(0);
        showHeaderState();
    }

    public void stopLoadMore() {
        loading = false;
        showFooterState();
    }

    private void startLoadMore() {
        if (!loadEnabled || loading) {
            return;
        }
        loading = true;
        showFooterState();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerVisibleHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        headerContent.getLayoutParams().height = Math.max(0, height);
        headerContent.requestLayout();
    }

    private void showHeaderState() {
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        headerText.setText(refreshing ? "正在加载..." : headerVisibleHeight() > headerHeight ? "松开刷新数据" : "下拉刷新");
    }

    private void showFooterState() {
        footerText.setText(loading ? "正在加载..." : footerPull > headerHeight / 2 ? "松开载入更多" : "查看更多");
        footerText.setPadding(0, 0, 0, footerPull);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerVisibleHeight() > 0 || dy > 0)) {
                    pulling = true;
                    setHeaderVisibleHeight(headerVisibleHeight() + (int) (dy / FRICTION));
                    showHeaderState();
                    setSelection(0);
                    return true;
                }
                if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || dy < 0)) {
                    pulling = true;
                    footerPull = Math.max(0, footerPull - (int) (dy / FRICTION));
                    showFooterState();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (headerVisibleHeight() > headerHeight && !refreshing) {
                        startRefresh();
                    } else if (!refreshing) {
                        setHeaderVisibleHeight(0);
                    }
                    boolean load = footerPull > headerHeight / 2;
                    footerPull = 0;
                    showFooterState();
                    if (load) {
                        startLoadMore();
                    }
                    // The list must not take the release as a click on an item.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
