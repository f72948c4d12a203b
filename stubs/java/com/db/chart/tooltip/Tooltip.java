/* Stand-in for WilliamChart 2.x (com.db.chart), not served by any registry: only what the app calls. */
package com.db.chart.tooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * A view (inflated from a layout) that a chart shows over one of its entries. {@link #prepare}
 * places it, centred horizontally on the entry's area; the chart adds it as a child.
 */
public class Tooltip extends RelativeLayout {

    /** BOTTOM_TOP: the tooltip's bottom sits on the area's top; TOP_TOP: its top on the area's top. */
    public enum Alignment {
        BOTTOM_TOP, TOP_TOP
    }

    private Alignment verticalAlignment = Alignment.TOP_TOP;
    private int width = LayoutParams.WRAP_CONTENT;
    private int height = LayoutParams.WRAP_CONTENT;
    private int marginTop;
    private int marginBottom;
    private ObjectAnimator enterAnimator;
    private ObjectAnimator exitAnimator;

    public Tooltip(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    public void setVerticalAlignment(Alignment alignment) { verticalAlignment = alignment; }

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Only the top and bottom margins are used: they keep the tooltip off the entry's top. */
    public void setMargins(int left, int top, int right, int bottom) {
        marginTop = top;
        marginBottom = bottom;
    }

    public ObjectAnimator setEnterAnimation(PropertyValuesHolder... values) {
        enterAnimator = ObjectAnimator.ofPropertyValuesHolder(this, values);
        return enterAnimator;
    }

    public ObjectAnimator setExitAnimation(PropertyValuesHolder... values) {
        exitAnimator = ObjectAnimator.ofPropertyValuesHolder(this, values);
        return exitAnimator;
    }

    /** Places the tooltip for the entry {@code area}; {@code value} is unused (no value text here). */
    public void prepare(Rect area, float value) {
        if (width < 0 || height < 0) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        int w = width >= 0 ? width : getMeasuredWidth();
        int h = height >= 0 ? height : getMeasuredHeight();
        LayoutParams lp = new LayoutParams(w, h);
        lp.leftMargin = area.centerX() - w / 2;
        lp.topMargin = verticalAlignment == Alignment.BOTTOM_TOP
                ? area.top - h - marginBottom : area.top + marginTop;
        setLayoutParams(lp);
    }

    /** Moves the tooltip back inside a chart of the given size. */
    public void correctPosition(int chartWidth, int chartHeight) {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.leftMargin = Math.max(0, Math.min(lp.leftMargin, chartWidth - lp.width));
        lp.topMargin = Math.max(0, Math.min(lp.topMargin, chartHeight - lp.height));
        setLayoutParams(lp);
    }

    public void animateEnter() {
        if (enterAnimator != null) {
            enterAnimator.start();
        }
    }

    /** Runs the exit animation, if any, then {@code endAction}. */
    public void animateExit(final Runnable endAction) {
        if (exitAnimator == null) {
            endAction.run();
            return;
        }
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) { endAction.run(); }
        });
        exitAnimator.start();
    }
}
