/*
 * Stand-in for the calendar view library (com.dsw.calendar): a text shown under one day.
 */
package com.dsw.calendar.entity;

public class CalendarInfo {
    public int year;
    public int month;
    public int day;
    public String des;

    public CalendarInfo(int year, int month, int day, String des) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.des = des;
    }
}
