/* Stand-in for AlexMofer's CircleProgressBar (am.widget:circleprogressbar), not served by any registry:
 * only what the app calls. */
package am.widget.circleprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring with the progress drawn as an arc over it and, when {@code cpbShowProgressValue} is set,
 * the progress value in its centre. Layout attributes (app namespace, looked up by name, so they
 * need {@code <attr>} declarations in the app's res/values): {@code cpbMax} (integer, 100),
 * {@code cpbProgress} (integer, 0), {@code cpbStartAngle} (float, -90), {@code cpbSweepAngle}
 * (float, 360), {@code cpbBackgroundSize} and {@code cpbProgressSize} (dimension, ring widths,
 * 8dp), {@code cpbBackgroundColor} and {@code cpbFirstGradientColors} (color: ring and arc),
 * {@code cpbShowProgressValue} (boolean, false), {@code cpbProgressDuration} (integer ms, 1000).
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max;
    private int progress;
    private float startAngle;
    private float sweepAngle;
    private float backgroundSize;
    private float progressSize;
    private int backgroundColor;
    private int progressColor;
    private boolean showProgressValue;
    private int duration;
    private ValueAnimator animator;

    public CircleProgressBar(Context context) { this(context, null); }
    public CircleProgressBar(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        max = intAttr(attrs, "cpbMax", 100);
        progress = intAttr(attrs, "cpbProgress", 0);
        startAngle = floatAttr(attrs, "cpbStartAngle", -90);
        sweepAngle = floatAttr(attrs, "cpbSweepAngle", 360);
        backgroundSize = floatAttr(attrs, "cpbBackgroundSize", 8 * dp);
        progressSize = floatAttr(attrs, "cpbProgressSize", 8 * dp);
        backgroundColor = intAttr(attrs, "cpbBackgroundColor", 0xFFEEEEEE);
        progressColor = intAttr(attrs, "cpbFirstGradientColors", 0xFFECA0C0);
        showProgressValue = intAttr(attrs, "cpbShowProgressValue", 0) != 0;
        duration = intAttr(attrs, "cpbProgressDuration", 1000);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Resolved value of the app-namespace attribute {@code name}; null when absent or undeclared. */
    private TypedValue attr(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (attrs == null || id == 0) {
            return null;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        TypedValue v = a.peekValue(0) == null ? null : new TypedValue();
        if (v != null) {
            v.setTo(a.peekValue(0));
        }
        a.recycle();
        return v;
    }

    private int intAttr(AttributeSet attrs, String name, int def) {
        TypedValue v = attr(attrs, name);
        return v == null ? def : v.data;
    }

    private float floatAttr(AttributeSet attrs, String name, float def) {
        TypedValue v = attr(attrs, name);
        if (v == null) {
            return def;
        }
        return v.type == TypedValue.TYPE_DIMENSION ? v.getDimension(getResources().getDisplayMetrics())
                : v.type == TypedValue.TYPE_FLOAT ? v.getFloat() : v.data;
    }

    public int getProgress() { return progress; }

    /** Moves the progress to {@code target} (kept within 0..max) in an animation. */
    public void animationToProgress(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(progress, Math.max(0, Math.min(max, target))).setDuration(duration);
        animator.addUpdateListener(a -> {
            progress = (Integer) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(backgroundSize, progressSize) / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(backgroundSize);
        paint.setColor(backgroundColor);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
        if (max > 0 && progress > 0) {
            paint.setStrokeWidth(progressSize);
            paint.setColor(progressColor);
            canvas.drawArc(oval, startAngle, sweepAngle * progress / max, false, paint);
        }
        if (showProgressValue) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size / 4);
            canvas.drawText(Integer.toString(progress), oval.centerX(),
                    oval.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
