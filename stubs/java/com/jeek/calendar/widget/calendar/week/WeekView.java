/* Stand-in for the jeek calendar widget (com.jeek.calendar.widget.calendar, a modified copy of
 * xiaojianglaile/Calendar), not served by any registry: only what the app calls. */
package com.jeek.calendar.widget.calendar.week;

import android.content.Context;
import android.graphics.Canvas;

import com.jeek.calendar.widget.calendar.CalendarDaysView;

import java.util.Calendar;

/** The selected date's week (Sunday to Saturday) as one row of days. */
public class WeekView extends CalendarDaysView {

    public WeekView(Context context) { super(context); }

    /** The date in column {@code column} (0 = Sunday) of the shown week. */
    private Calendar dayOfWeek(int column) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selectYear, selectMonth, selectDay);
        c.add(Calendar.DAY_OF_MONTH, column - (c.get(Calendar.DAY_OF_WEEK) - 1));
        return c;
    }

    @Override
    protected int[] dateAt(float x, float y) {
        Calendar c = dayOfWeek(Math.max(0, Math.min(6, (int) (x / (getWidth() / 7f)))));
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    @Override
    protected void turnPage(int direction) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selectYear, selectMonth, selectDay);
        c.add(Calendar.DAY_OF_MONTH, 7 * direction);
        setSelectDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        for (int column = 0; column < 7; column++) {
            Calendar c = dayOfWeek(column);
            drawDay(canvas, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    (column + 0.5f) * cellWidth, getHeight() / 2f, Math.min(cellWidth, getHeight()));
        }
    }
}
