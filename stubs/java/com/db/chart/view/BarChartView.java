/* Stand-in for WilliamChart 2.x (com.db.chart), not served by any registry: only what the app calls. */
package com.db.chart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.db.chart.Tools;
import com.db.chart.animation.Animation;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.BarSet;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.tooltip.Tooltip;

import java.util.ArrayList;

/**
 * Bar chart: one column per entry (the sets' bars side by side in it), each bar drawn from the zero
 * line (or the nearest axis bound) to its value, scaled to the axis bounds, entry labels below.
 * Axis lines and Y labels are not drawn (the app turns them off). Nothing is drawn before
 * {@link #show()}. Tooltips are child views.
 */
public class BarChartView extends RelativeLayout {

    private final ArrayList<BarSet> sets = new ArrayList<>();
    private final ArrayList<Tooltip> tooltips = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float barSpacing;
    private float roundCorners;
    private int barBackgroundColor;
    private float minValue = 0;
    private float maxValue = 100;
    private int labelsColor = 0xFF000000;
    private OnEntryClickListener entryClickListener;
    private boolean shown;
    private Animation animation;
    private float animationFraction = 1f;

    public BarChartView(Context context) { this(context, null); }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextSize(Tools.fromDpToPx(12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addData(BarSet set) { sets.add(set); }
    public void setBarSpacing(float spacing) { barSpacing = spacing; }
    public void setRoundCorners(float radius) { roundCorners = radius; }
    /** Colour of a full-height bar drawn behind each bar. */
    public void setBarBackgroundColor(int color) { barBackgroundColor = color; }
    /**
     * These four setters ignore their arguments and return the chart unchanged in this stub, while
     * WilliamChart's chart view uses them to show or hide the X and Y axis lines, to place or hide
     * the Y labels, and to colour the axes.
     */
    public BarChartView setXAxis(boolean draw) { return this; }
    public BarChartView setYAxis(boolean draw) { return this; }
    public BarChartView setYLabels(AxisRenderer.LabelPosition position) { return this; }
    public BarChartView setAxisColor(int color) { return this; }

    public BarChartView setAxisBorderValues(float min, float max) {
        minValue = min;
        maxValue = max;
        return this;
    }

    public BarChartView setLabelsColor(int color) {
        labelsColor = color;
        return this;
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) { entryClickListener = listener; }

    public void show() {
        shown = true;
        invalidate();
    }

    /** Shows the chart, growing the bars as {@code anim} says, then runs its end action. */
    public void show(final Animation anim) {
        shown = true;
        animation = anim;
        animationFraction = 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(anim.getDuration());
        animator.addUpdateListener(a -> {
            animationFraction = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (anim.getEndAction() != null) {
                    anim.getEndAction().run();
                }
            }
        });
        animator.start();
    }

    public void updateValues(int setIndex, float[] values) { sets.get(setIndex).updateValues(values); }
    public void notifyDataUpdate() { invalidate(); }

    /** Areas of the bars of set {@code setIndex} at their full values. */
    public ArrayList<Rect> getEntriesArea(int setIndex) {
        ArrayList<Rect> areas = new ArrayList<>();
        BarSet set = sets.get(setIndex);
        for (int i = 0; i < set.size(); i++) {
            barRect(setIndex, i, set.getValue(i));
            areas.add(new Rect(Math.round(bar.left), Math.round(bar.top),
                    Math.round(bar.right), Math.round(bar.bottom)));
        }
        return areas;
    }

    public void showTooltip(Tooltip tooltip, boolean correctPosition) {
        if (correctPosition) {
            tooltip.correctPosition(getWidth(), getHeight());
        }
        tooltips.add(tooltip);
        addView(tooltip);
        tooltip.animateEnter();
    }

    public void dismissAllTooltips() {
        for (final Tooltip tooltip : tooltips) {
            tooltip.animateExit(new Runnable() {
                @Override
                public void run() { removeView(tooltip); }
            });
        }
        tooltips.clear();
    }

    private float areaBottom() {
        return getHeight() - getPaddingBottom() - paint.getTextSize() * 1.5f;
    }

    private float valueY(float value) {
        float v = Math.max(minValue, Math.min(maxValue, value));
        return areaBottom() - (v - minValue) / (maxValue - minValue) * (areaBottom() - getPaddingTop());
    }

    private float zeroValue() {
        return Math.max(minValue, Math.min(maxValue, 0f));
    }

    private float column(int count) {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
    }

    /** Sets {@link #bar} to the bar of entry {@code index} of set {@code setIndex} drawn at {@code value}. */
    private void barRect(int setIndex, int index, float value) {
        float column = column(sets.get(setIndex).size());
        float width = Math.max(0f, column - barSpacing) / sets.size();
        bar.left = getPaddingLeft() + index * column + barSpacing / 2 + setIndex * width;
        bar.right = bar.left + width;
        bar.top = Math.min(valueY(zeroValue()), valueY(value));
        bar.bottom = Math.max(valueY(zeroValue()), valueY(value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || sets.isEmpty()) {
            return;
        }
        BarSet first = sets.get(0);
        paint.setColor(labelsColor);
        for (int i = 0; i < first.size(); i++) {
            canvas.drawText(first.getLabel(i), getPaddingLeft() + (i + 0.5f) * column(first.size()),
                    areaBottom() + paint.getTextSize() * 1.2f, paint);
        }
        for (int s = 0; s < sets.size(); s++) {
            BarSet set = sets.get(s);
            for (int i = 0; i < set.size(); i++) {
                if (barBackgroundColor != 0) {
                    barRect(s, i, 0);
                    bar.top = getPaddingTop();
                    bar.bottom = areaBottom();
                    paint.setColor(barBackgroundColor);
                    canvas.drawRoundRect(bar, roundCorners, roundCorners, paint);
                }
                float f = animation == null ? 1f : animation.entryFraction(i, set.size(), animationFraction);
                barRect(s, i, zeroValue() + (set.getValue(i) - zeroValue()) * f);
                paint.setColor(set.getColor());
                canvas.drawRoundRect(bar, roundCorners, roundCorners, paint);
            }
        }
    }

    /** A tap in an entry's slot (its bar's width plus half the spacing, full height) calls the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entryClickListener == null || !shown) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() <= areaBottom()) {
            for (int s = 0; s < sets.size(); s++) {
                for (int i = 0; i < sets.get(s).size(); i++) {
                    barRect(s, i, 0);
                    if (event.getX() >= bar.left - (s == 0 ? barSpacing / 2 : 0)
                            && event.getX() < bar.right + (s == sets.size() - 1 ? barSpacing / 2 : 0)) {
                        entryClickListener.onClick(s, i, getEntriesArea(s).get(i));
                        return true;
                    }
                }
            }
        }
        return true;
    }
}
