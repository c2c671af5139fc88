/*
 * Stand-in for the calendar view library (com.dsw.calendar): holds the day-tap callback type.
 */
package com.dsw.calendar.component;

public class MonthView {
    /** month is 1-12 */
    public interface IDateClick {
        void onClickOnDate(int year, int month, int day);
    }
}
