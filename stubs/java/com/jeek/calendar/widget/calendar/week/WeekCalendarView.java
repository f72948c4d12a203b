/* Stand-in for the jeek calendar widget (com.jeek.calendar.widget.calendar, a modified copy of
 * xiaojianglaile/Calendar), not served by any registry: only what the app calls. */
package com.jeek.calendar.widget.calendar.week;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds the week view; a sideways swipe on it turns the week. Give it a height in the layout. */
public class WeekCalendarView extends FrameLayout {

    private final WeekView weekView;

    public WeekCalendarView(Context context) { this(context, null); }

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekView = new WeekView(context);
        addView(weekView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public WeekView getCurrentWeekView() { return weekView; }
}
