/*
 * Stand-in for the calendar view library (com.dsw.calendar): this month as a grid of seven
 * columns (Sunday first), each day showing its number and, where one is given, its text on a
 * marked background. Tapping a day reports it.
 */
package com.dsw.calendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dsw.calendar.component.MonthView;
import com.dsw.calendar.entity.CalendarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GridCalendarView extends GridView {
    private final int year, month, firstDay, days;
    private List<CalendarInfo> infos = new ArrayList<>();
    private MonthView.IDateClick dateClick;

    public GridCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        firstDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setNumColumns(7);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int day = position - firstDay + 1;
                if (day >= 1 && dateClick != null) {
                    dateClick.onClickOnDate(year, month, day);
                }
            }
        });
    }

    public void setDateClick(MonthView.IDateClick dateClick) {
        this.dateClick = dateClick;
    }

    public void setCalendarInfos(List<CalendarInfo> infos) {
        this.infos = infos;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every week row is shown: the grid is as tall as its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return firstDay + days;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView == null ? new TextView(getContext()) : (TextView) convertView;
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 12, 0, 12);
            cell.setTextColor(0xFF333333);
            cell.setBackgroundColor(0x00000000);
            int day = position - firstDay + 1;
            String text = day >= 1 ? String.valueOf(day) : "";
            for (CalendarInfo info : infos) {
                if (day >= 1 && info.year == year && info.month == month && info.day == day) {
                    text += "\n" + info.des;
                    cell.setBackgroundColor(0xFFBBDEFB);
                }
            }
            cell.setText(text);
            return cell;
        }
    };
}
