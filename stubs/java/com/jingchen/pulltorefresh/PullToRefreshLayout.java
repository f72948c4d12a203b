/* Stand-in for jingchen's PullToRefreshLayout library (com.jingchen.pulltorefresh), not served by any
 * registry: only what the app calls. */
package com.jingchen.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * Pull-to-refresh and pull-up-to-load layout. Its three children are, in order: the head (shown
 * above the content when pulled down), the content (a {@link Pullable}), the foot (shown below it
 * when pulled up); head and foot heights are the pull distances that start a refresh / a load. The
 * first TextView in the head and in the foot shows the state. Pulling down starts
 * {@link OnRefreshListener#onRefresh}, pulling up {@link OnRefreshListener#onLoadMore}; the layout
 * stays open until {@link #refreshFinish} / {@link #loadmoreFinish}.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /** The views move this many times less than the finger. */
    private static final float RATIO = 2f;

    /** Told when the user asks for a refresh or for more. */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** False turns pulling down (refresh) off; pulling up stays. */
    public boolean canPullDown_self = true;

    private OnRefreshListener listener;
    private int state = INIT;
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    private ValueAnimator backAnimator;

    public PullToRefreshLayout(Context context) { super(context); }
    public PullToRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setOnRefreshListener(OnRefreshListener listener) { this.listener = listener; }

    /** Opens the head and starts a refresh as if the user had pulled. */
    public void autoRefresh() {
        changeState(REFRESHING);
        requestLayout();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** Ends a refresh with {@link #SUCCEED} or {@link #FAIL}: shows the result, then closes. */
    public void refreshFinish(int refreshResult) {
        finish(getChildAt(0), refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
    }

    /** Ends a load with {@link #SUCCEED} or {@link #FAIL}: shows the result, then closes. */
    public void loadmoreFinish(int loadResult) {
        finish(getChildAt(2), loadResult == SUCCEED ? "加载成功" : "加载失败");
    }

    private void finish(View holder, String text) {
        state = DONE;
        setText(holder, text);
        postDelayed(() -> {
            if (state == DONE) {
                animateBack();
            }
        }, 1000);
    }

    private void changeState(int newState) {
        state = newState;
        setText(getChildAt(0), newState == RELEASE_TO_REFRESH ? "释放立即刷新"
                : newState == REFRESHING ? "正在刷新..." : "下拉刷新");
        setText(getChildAt(2), newState == RELEASE_TO_LOAD ? "释放立即加载"
                : newState == LOADING ? "正在加载..." : "上拉加载更多");
    }

    /** Writes {@code text} into the first TextView found in {@code view}. */
    private static boolean setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (setText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Slides head and foot back out of sight, then returns to the idle state. */
    private void animateBack() {
        final float down = pullDownY;
        final float up = pullUpY;
        backAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(200);
        backAnimator.addUpdateListener(a -> {
            pullDownY = down * (Float) a.getAnimatedValue();
            pullUpY = up * (Float) a.getAnimatedValue();
            requestLayout();
        });
        backAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) { changeState(INIT); }
        });
        backAnimator.start();
    }

    private boolean can(boolean down) {
        View content = getChildAt(1);
        return content instanceof Pullable
                && (down ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp());
    }

    /** Moves head, content and foot with the finger; the content gets a cancel once a pull begins. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                if (backAnimator != null && backAnimator.isRunning()) {
                    backAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / RATIO;
                lastY = ev.getY();
                if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
                    break;
                }
                if (pullUpY == 0 && canPullDown_self && (pullDownY > 0 || (dy > 0 && can(true)))) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    changeState(pullDownY >= getChildAt(0).getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                } else if (pullDownY == 0 && (pullUpY < 0 || (dy < 0 && can(false)))) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    changeState(-pullUpY >= getChildAt(2).getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                }
                if (pullDownY > 0 || pullUpY < 0) {
                    requestLayout();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    requestLayout();
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    requestLayout();
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else if (state == INIT && (pullDownY > 0 || pullUpY < 0)) {
                    animateBack();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Head above the content, foot below it, all shifted by the current pull. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View head = getChildAt(0);
        View content = getChildAt(1);
        View foot = getChildAt(2);
        if (state == REFRESHING) {
            pullDownY = head.getMeasuredHeight();
        } else if (state == LOADING) {
            pullUpY = -foot.getMeasuredHeight();
        }
        int offset = (int) (pullDownY + pullUpY);
        int bottom = offset + content.getMeasuredHeight();
        head.layout(0, offset - head.getMeasuredHeight(), head.getMeasuredWidth(), offset);
        content.layout(0, offset, content.getMeasuredWidth(), bottom);
        foot.layout(0, bottom, foot.getMeasuredWidth(), bottom + foot.getMeasuredHeight());
    }
}
