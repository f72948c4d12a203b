/* Stand-in for the jeek calendar widget (com.jeek.calendar.widget.calendar, a modified copy of
 * xiaojianglaile/Calendar), not served by any registry: only what the app calls. */
package com.jeek.calendar.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Common part of the month and week views (not in the original library): the selected date, the
 * day marks, drawing one day, and touch (tap a day to select it, swipe sideways to turn the page).
 */
public abstract class CalendarDaysView extends View {

    private static final int SELECTED_COLOR = 0xFFECA0C0;
    private static final int TEXT_COLOR = 0xFF333333;
    /** Mark colours by status: holidays[day] 1, 2, 3 or more. */
    private static final int[] MARK_COLORS = {0xFF5EC7D2, 0xFFFFB74D, 0xFFE57373};

    protected int selectYear;
    protected int selectMonth;
    protected int selectDay;
    private int hintYear = -1;
    private int hintMonth;
    private final List<Integer> hintDays = new ArrayList<>();
    private int[] holidays = new int[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    private OnCalendarClickListener listener;

    protected CalendarDaysView(Context context) {
        super(context);
        Calendar today = Calendar.getInstance();
        setSelectDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) { this.listener = listener; }
    public int getSelectMonth() { return selectMonth; }

    /** Selects a date (month 0..11) and shows its page, without telling the listener. */
    public void setSelectDate(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        invalidate();
    }

    /** Selects a date and tells the listener, as a tap on it does. */
    public void clickDate(int year, int month, int day) {
        setSelectDate(year, month, day);
        if (listener != null) {
            listener.onClickDate(year, month, day);
        }
    }

    /**
     * Marks the days in {@code days} (days of the selected date's month) with a dot under the
     * number, coloured by {@code holidays[day]} (status + 1).
     */
    public void initTaskHint(List<Integer> days, int[] holidays) {
        hintYear = selectYear;
        hintMonth = selectMonth;
        hintDays.clear();
        hintDays.addAll(days);
        this.holidays = holidays.clone();
        invalidate();
    }

    /** The date {year, month, day} drawn at (x, y), or null. */
    protected abstract int[] dateAt(float x, float y);

    /** Selects the date one page (month or week) forward (+1) or back (-1). */
    protected abstract void turnPage(int direction);

    /** Draws a day centred at (cx, cy) in a cell {@code size} wide: number, selection, today, mark. */
    protected void drawDay(Canvas canvas, int year, int month, int day, float cx, float cy, float size) {
        Calendar today = Calendar.getInstance();
        boolean isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                && day == today.get(Calendar.DAY_OF_MONTH);
        boolean selected = year == selectYear && month == selectMonth && day == selectDay;
        paint.setTextSize(size * 0.4f);
        if (selected) {
            paint.setColor(SELECTED_COLOR);
            canvas.drawCircle(cx, cy, size * 0.4f, paint);
        }
        paint.setColor(selected ? 0xFFFFFFFF : isToday ? SELECTED_COLOR : TEXT_COLOR);
        paint.setFakeBoldText(isToday);
        canvas.drawText(Integer.toString(day), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        if (year == hintYear && month == hintMonth && hintDays.contains(day)) {
            int status = day < holidays.length ? holidays[day] : 0;
            paint.setColor(MARK_COLORS[Math.max(0, Math.min(MARK_COLORS.length - 1, status - 1))]);
            canvas.drawCircle(cx, cy + size * 0.3f, size * 0.06f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                turnPage(dx < 0 ? 1 : -1);
                if (listener != null) {
                    listener.onClickDate(selectYear, selectMonth, selectDay);
                    listener.onPageChange(selectYear, selectMonth, selectDay);
                }
            } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                int[] date = dateAt(event.getX(), event.getY());
                if (date != null) {
                    clickDate(date[0], date[1], date[2]);
                }
            }
        }
        return true;
    }
}
