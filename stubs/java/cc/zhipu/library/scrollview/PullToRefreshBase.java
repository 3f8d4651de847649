// Stand-in for the maker's private utility library (cc.zhipu.library), written from this app's callers.
package cc.zhipu.library.scrollview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a pull header over a refreshable view. Pulling the view down from
 * its top past the header's height and releasing calls the OnRefreshListener; onRefreshComplete()
 * hides the header again. The header is built in code.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START;

        /** The older name of PULL_FROM_START. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final LinearLayout header;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final int headerHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private CharSequence pullLabel = "", releaseLabel = "", refreshingLabel = "";
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * d);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setPadding((int) (8 * d), 0, 0, 0);
        header.addView(headerProgress);
        header.addView(headerText);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first row at the top, so a pull should start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** The header's texts while pulling, once far enough to release, and while refreshing. */
    public void setLabels(CharSequence pull, CharSequence release, CharSequence refreshing) {
        pullLabel = pull;
        releaseLabel = release;
        refreshingLabel = refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = Math.max(0, height);
        header.requestLayout();
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        headerText.setText(refreshing ? refreshingLabel : height > headerHeight ? releaseLabel : pullLabel);
    }

    /** Follows a gesture; true once it has become a pull down from the top. */
    private boolean checkDrag(MotionEvent ev) {
        if (mode != Mode.PULL_FROM_START || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && ev.getY() - downY > touchSlop
                && isReadyForPull()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!checkDrag(ev)) {
            // Stays the touch target (no child took the gesture) while a pull may still start.
            return mode == Mode.PULL_FROM_START && !refreshing;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight((int) ((ev.getY() - downY) / FRICTION));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (header.getLayoutParams().height > headerHeight && listener != null) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    listener.onRefresh(this);
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        return true;
    }
}
