/* Stand-in for jingchen's PullToRefreshLayout library (com.jingchen.pulltorefresh), not served by any
 * registry: only what the app calls. */
package com.jingchen.pulltorefresh.pullableview;

/** A content view that says when it may be pulled down (at its top) or up (at its bottom). */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
