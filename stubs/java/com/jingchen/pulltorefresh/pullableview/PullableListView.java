/* Stand-in for jingchen's PullToRefreshLayout library (com.jingchen.pulltorefresh), not served by any
 * registry: only what the app calls. */
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that may be pulled down when scrolled to its top and up when scrolled to its bottom (or empty). */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) { super(context); }
    public PullableListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public PullableListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public boolean canPullDown() {
        return getCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean canPullUp() {
        return getCount() == 0
                || (getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
                && getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight());
    }
}
