/*
 * Shows a month calendar of gateway and device install counts per day. Each onResume shows a
 * loading dialog and calls putAllReq with "install_date"; handleReq turns the "data" array into
 * calendar labels of the form "gateways/devices" and into map entries keyed "year-month-day". It
 * then calls clickDay for today. clickDay, also run when a date is tapped, fills the three text
 * views from format strings kept in their view tags, using the map entry for that day.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dsw.calendar.component.MonthView;
import com.dsw.calendar.entity.CalendarInfo;
import com.dsw.calendar.views.GridCalendarView;
import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataFragment extends BaseFragment {
    GridCalendarView gridCalendarView;
    TextView data;
    TextView gnum;
    TextView num;
    /**
     * Keys have no zero padding, so month 3, day 5 becomes "…-3-5"; the map is never cleared, so
     * later replies overwrite matching days and keep the rest.
     */
    Map<String, Hole> map = new HashMap<>();

    public DataFragment() {
        super(R.layout.datalayout);
    }

    @Override
    public void onCreateView(View v, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        left.setImageResource(R.mipmap.ic_back);
        left.setVisibility(View.VISIBLE);
        title.setText("网关安装数量");
        right_text.setText("网关数量/关联设备");
        right_text.setVisibility(View.VISIBLE);
        data = v.findViewById(R.id.data);
        gnum = v.findViewById(R.id.gnum);
        num = v.findViewById(R.id.num);
        gridCalendarView = v.findViewById(R.id.gridMonthView);
        gridCalendarView.setDateClick(new MonthView.IDateClick() {
            @Override
            public void onClickOnDate(int year, int month, int day) {
                clickDay(year, month, day);
            }
        });
    }

    public void clickDay(int year, int month, int day) {
        data.setText(String.format(data.getTag().toString(), year, month, day));
        // The key is built exactly as in handleReq, so month must be 1-based here as well.
        Hole hole = map.get(String.format("%d-%d-%d", year, month, day));
        // A day with no entry shows 0 gateways and 0 devices through a fresh Hole.
        if (hole == null) {
            hole = new Hole();
        }
        gnum.setText(String.format(gnum.getTag().toString(), hole.wgnum));
        num.setText(String.format(num.getTag().toString(), hole.sbnum));
    }

    @Override
    public void onResume() {
        super.onResume();
        showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "加载中，请稍后", null, null, -1);
        putAllReq("install_date");
    }

    @Override
    public JSONObject getReqStr(String Act) throws Throwable {
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }

    @Override
    public void handleReq(JSONObject jsobj) {
        // "Today" is computed in GMT+8 whatever the phone's time zone.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        Calendar calendar = Calendar.getInstance(timeZone);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, so adding one makes it comparable with the server's month,
        // which is matched as 1-based.
        ++m;
        try {
            if (isJsonName("data", jsobj)) {
                JSONArray array = jsobj.getJSONArray("data");
                List<CalendarInfo> calendarInfos = new ArrayList<>();
                boolean istoday = false;
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // jsobj is reused for each array element; the full reply is not needed
                        // after this point.
                        jsobj = array.getJSONObject(i);
                        Hole hole = new Hole();
                        hole.sbnum = jsobj.getInt("device_num");
                        hole.wgnum = jsobj.getInt("gateway_num");
                        int year = jsobj.getInt("year");
                        int month = jsobj.getInt("month");
                        int day = jsobj.getInt("day");
                        calendarInfos.add(new CalendarInfo(year, month, day, hole.wgnum + "/" + hole.sbnum));
                        map.put(String.format("%d-%d-%d", year, month, day), hole);
                        if (y == year && month == m && day == d) {
                            istoday = true;
                        }
                    }
                }
                // If the reply has no entry for today, a "0/0" label is added so the current date
                // still shows a value.
                if (!istoday) {
                    calendarInfos.add(new CalendarInfo(y, m, d, "0/0"));
                }
                gridCalendarView.setCalendarInfos(calendarInfos);
            }
        } catch (Throwable e) {
            // A failure partway through keeps map entries already added, but the calendar is not
            // updated.
            e.printStackTrace();
        }
        // Runs even when "data" was missing or parsing failed, so the text views always show
        // today.
        clickDay(y, m, d);
    }

    @Override
    public void Click_Title_Left() {
        activityInterface.back();
    }

    /**
     * Per-day counts: wgnum comes from gateway_num and sbnum from device_num, both 0 until set.
     */
    class Hole {
        int wgnum = 0;
        int sbnum = 0;

    }
}
