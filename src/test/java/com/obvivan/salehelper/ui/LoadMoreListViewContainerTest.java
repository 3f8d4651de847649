/*
 * Tests LoadMoreListViewContainer around a plain two-row ListView, counting each call of the
 * load-more handler in asked. Each step sets the container's state with loadMoreFinish or
 * loadMoreError and then calls layout, which asks for a new layout and runs the main looper 100
 * ms. After each layout, the test checks whether the container asked for more. The order matters:
 * the count only rises when the end is on screen, more was promised and no load is under way, or
 * when the error footer is tapped.
 */
package com.obvivan.salehelper.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewContainerTest {

    private final int[] asked = {0};

    @Test
    public void asksOnceWhenTheEndShowsAndRetriesOnFooterTapAfterAnError() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final ListView list = new ListView(activity);
        // as inflated from XML: the list is the container's first child
        LoadMoreListViewContainer container = new LoadMoreListViewContainer(activity) {
            {
                // These run in an initializer, after the superclass constructor, so
                // onFinishInflate finds the list as the first child, as with XML.
                addView(list);
                onFinishInflate();
            }
        };
        container.useDefaultFooter();
        container.setLoadMoreHandler(c -> asked[0]++);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        activity.setContentView(container);
        layout(list);
        assertEquals(0, asked[0]); // no page has said there is more

        // The count rises to 1 on the next layout. It stays at 1 after the second layout because
        // that load has not been reported as finished.
        container.loadMoreFinish(false, true); // page 1 came, more to come; the end is on screen
        layout(list);
        assertEquals(1, asked[0]);
        layout(list);
        assertEquals(1, asked[0]); // still loading

        container.loadMoreError(0, "加载失败，点击重新加载");
        layout(list);
        assertEquals(1, asked[0]); // no retry by itself
        // The footer comes after the two rows, so it is the list's last child.
        TextView footer = (TextView) list.getChildAt(list.getChildCount() - 1);
        assertEquals("加载失败，点击重新加载", footer.getText().toString());
        footer.performClick();
        assertEquals(2, asked[0]);

        // Once no more is promised, a layout asks nothing and the same footer view shows the end
        // text.
        container.loadMoreFinish(false, false);
        layout(list);
        assertEquals(2, asked[0]);
        assertEquals("没有更多了", footer.getText().toString());
    }

    private static void layout(ListView list) {
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
