/* Stand-in for the jeek calendar widget (com.jeek.calendar.widget.calendar, a modified copy of
 * xiaojianglaile/Calendar), not served by any registry: only what the app calls. */
package com.jeek.calendar.widget.calendar.schedule;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jeek.calendar.widget.calendar.CalendarDaysView;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;
import com.jeek.calendar.widget.calendar.month.MonthCalendarView;
import com.jeek.calendar.widget.calendar.week.WeekCalendarView;

/**
 * Holds a month calendar and a week calendar (found among its descendants once inflated) and the
 * content below them. Expanded, the month calendar shows and the week calendar is GONE;
 * {@link #changeStateCa()} collapses to the week row (month calendar GONE), and a downward drag
 * on the week row expands again. Both calendars keep the same selected date. Its children are laid
 * out in a vertical column.
 */
public class ScheduleLayout extends LinearLayout {

    private MonthCalendarView monthCalendar;
    private WeekCalendarView weekCalendar;
    private OnCalendarClickListener listener;
    private boolean collapsed;
    private float downY;
    private boolean downOnWeek;

    public ScheduleLayout(Context context) { this(context, null); }
    public ScheduleLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ScheduleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        monthCalendar = find(this, MonthCalendarView.class);
        weekCalendar = find(this, WeekCalendarView.class);
        weekCalendar.setVisibility(GONE);
        monthCalendar.getCurrentMonthView().setOnCalendarClickListener(relay(weekCalendar.getCurrentWeekView()));
        weekCalendar.getCurrentWeekView().setOnCalendarClickListener(relay(monthCalendar.getCurrentMonthView()));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Passes one calendar's events on to the listener after selecting the same date in {@code other}. */
    private OnCalendarClickListener relay(final CalendarDaysView other) {
        return new OnCalendarClickListener() {
            @Override
            public void onClickDate(int year, int month, int day) {
                other.setSelectDate(year, month, day);
                if (listener != null) {
                    listener.onClickDate(year, month, day);
                }
            }

            @Override
            public void onPageChange(int year, int month, int day) {
                other.setSelectDate(year, month, day);
                if (listener != null) {
                    listener.onPageChange(year, month, day);
                }
            }
        };
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) { this.listener = listener; }
    public MonthCalendarView getMonthCalendar() { return monthCalendar; }
    public WeekCalendarView getWeekCalendar() { return weekCalendar; }

    /** Month (0..11) of the selected date. */
    public int getCurrentSelectMonth() { return monthCalendar.getCurrentMonthView().getSelectMonth(); }

    /** Collapses the month calendar to the week row of the selected date. */
    public void changeStateCa() {
        if (!collapsed) {
            collapsed = true;
            monthCalendar.setVisibility(GONE);
            weekCalendar.setVisibility(VISIBLE);
        }
    }

    /** Watches, without taking them, the touches that drag down from the week row to expand. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && collapsed) {
            Rect week = new Rect();
            weekCalendar.getDrawingRect(week);
            offsetDescendantRectToMyCoords(weekCalendar, week);
            downY = ev.getY();
            downOnWeek = week.contains((int) ev.getX(), (int) ev.getY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downOnWeek && collapsed
                && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            collapsed = false;
            downOnWeek = false;
            monthCalendar.setVisibility(VISIBLE);
            weekCalendar.setVisibility(GONE);
        }
        return false;
    }
}
