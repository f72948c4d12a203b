/* Stand-in for the jeek calendar widget (com.jeek.calendar.widget.calendar, a modified copy of
 * xiaojianglaile/Calendar), not served by any registry: only what the app calls. */
package com.jeek.calendar.widget.calendar;

/** Told of a chosen date; month is 0..11. */
public interface OnCalendarClickListener {

    /** A day was tapped (or selected for the user, as by a page turn or a jump to today). */
    void onClickDate(int year, int month, int day);

    /** The calendar turned to another month or week; the date is the one now selected. */
    void onPageChange(int year, int month, int day);
}
