/* Stand-in for the jeek calendar widget (com.jeek.calendar.widget.calendar, a modified copy of
 * xiaojianglaile/Calendar), not served by any registry: only what the app calls. */
package com.jeek.calendar.widget.calendar.month;

import android.content.Context;
import android.graphics.Canvas;

import com.jeek.calendar.widget.calendar.CalendarDaysView;

import java.util.Calendar;

/** The selected date's month as a grid of 6 rows of 7 days, Sunday first. */
public class MonthView extends CalendarDaysView {

    public MonthView(Context context) { super(context); }

    /** Column of the 1st of the shown month (0 = Sunday) and the month's length. */
    private int[] monthShape() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selectYear, selectMonth, 1);
        return new int[]{c.get(Calendar.DAY_OF_WEEK) - 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)};
    }

    @Override
    protected int[] dateAt(float x, float y) {
        int[] shape = monthShape();
        int cell = (int) (y / (getHeight() / 6f)) * 7 + (int) (x / (getWidth() / 7f));
        int day = cell - shape[0] + 1;
        return day >= 1 && day <= shape[1] ? new int[]{selectYear, selectMonth, day} : null;
    }

    @Override
    protected void turnPage(int direction) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selectYear, selectMonth, 1);
        c.add(Calendar.MONTH, direction);
        int day = Math.min(selectDay, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        setSelectDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] shape = monthShape();
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / 6f;
        for (int day = 1; day <= shape[1]; day++) {
            int cell = shape[0] + day - 1;
            drawDay(canvas, selectYear, selectMonth, day, (cell % 7 + 0.5f) * cellWidth,
                    (cell / 7 + 0.5f) * cellHeight, Math.min(cellWidth, cellHeight));
        }
    }
}
