/* Stand-in for the jeek calendar widget (com.jeek.calendar.widget.calendar, a modified copy of
 * xiaojianglaile/Calendar), not served by any registry: only what the app calls. */
package com.jeek.calendar.widget.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;

/** Holds the month view; a sideways swipe on it turns the month. Give it a height in the layout. */
public class MonthCalendarView extends FrameLayout {

    private final MonthView monthView;

    public MonthCalendarView(Context context) { this(context, null); }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthView = new MonthView(context);
        addView(monthView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public MonthView getCurrentMonthView() { return monthView; }

    /** Shows today's month, selects today and tells the listener as a tap on today does. */
    public void setTodayToView() {
        Calendar today = Calendar.getInstance();
        monthView.clickDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
