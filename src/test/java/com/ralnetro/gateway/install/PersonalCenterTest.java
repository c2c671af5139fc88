/*
 * Covers the pages reached from the personal centre: the installer summary with masked phone and
 * ID, the history of responsible persons, help, logout with its confirmation, the monthly install
 * statistics, the paged message list and feedback. The counts on these pages follow from the
 * gateways, positions, persons and pairings each test adds first.
 */
package com.ralnetro.gateway.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class PersonalCenterTest extends AppCase {

    @Test
    public void personalCenterShowsTheInstallerOpensItsPagesAndLogsOut() throws Exception {
        loginCertified("13800000050");
        gateway("860000000000701", "东门", "客厅", "钱七");
        gateway("860000000000702", "西门", null, null);
        run("tap left_icon");
        assertPage("MyFragment");
        assertShows("name: 张三");
        assertShows("phone: 138 **** 0050");
        assertShows("card: 110*** **** **77");
        // There are two gateways but only one person, since only 东门 was given one.
        assertShows("wgnum: 2台");
        assertShows("zrrnum: 1人");

        run("tap lszrr");
        assertPage("LszrrFragment");
        assertShows("name: 钱七 | phone: 13900000000 | card: 440*** **** **18");
        assertEquals(View.GONE, host.activity().findViewById(R.id.right_text).getVisibility());
        // A gateway added while the history page is open appears in the summary count after back,
        // so the summary reloads on return.
        gateway("860000000000703", "北门", null, null);
        run("back");
        assertShows("wgnum: 3台");

        run("tap help");
        assertPage("HelpFragment");
        assertShows("扫描网关上的二维码");
        // Cancel in the logout dialog stays on the summary. A later confirm logs out and clears
        // the login.
        run("tap left_icon", "tap exit", "tap cancel");
        assertPage("MyFragment");
        run("tap exit", "tap comfirm");
        assertPage("LoginFragment");
        assertFalse(StaticManager.user.isLogin());
    }

    @Test
    public void statisticsMarkEachInstallDayAndShowTheTappedDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The expected day numbers are worked out in GMT+8, the zone the server groups install
        // days by. The previous default zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            loginCertified("13800000051");
            gateway("860000000000711", "东门", null, null);
            gateway("860000000000712", "西门", null, null);
            serverAct("check_gateway", new JSONObject().put("imei", "860000000000712"));
            // set_pair is refused for an offline gateway, so 712 is checked first. Today then
            // counts two gateways and one paired device, while 711 stays offline.
            serverAct("set_pair", new JSONObject().put("imei", "860000000000712"));
            run("tap left_icon", "tap wg");
            assertPage("DataFragment");
            Calendar today = Calendar.getInstance();
            int day = today.get(Calendar.DATE);
            Calendar first = (Calendar) today.clone();
            first.set(Calendar.DATE, 1);
            // offset is the number of blank cells before the 1st in a Sunday-first grid, since
            // DAY_OF_WEEK runs from 1 (Sunday) to 7. If the 1st is a Wednesday (4), offset is 3,
            // and day 10 sits in cell 3 + 10 - 1 = 12.
            int offset = first.get(Calendar.DAY_OF_WEEK) - 1;
            assertShows(String.format("data: %d年%d月%d日", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, day));
            assertShows("gnum: 安装网关：2台");
            assertShows("num: 关联设备：1个");
            // Today's cell holds the day number, a line break and gateways/devices, here 2/1.
            assertShows("row " + (offset + day - 1) + ": -: " + day + "\\n2/1");

            // Picks another day of the same month with no installs: day 2 when today is the 1st,
            // otherwise day 1.
            int other = day == 1 ? 2 : 1;
            run("row gridMonthView " + (offset + other - 1));
            assertShows("data: " + today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月" + other + "日");
            assertShows("gnum: 安装网关：0台");
            assertShows("row " + (offset + other - 1) + ": -: " + other + "\n");
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void messagesLoadNewestFirstAndMoreBelow() throws Exception {
        loginCertified("13800000052");
        run("tap right_icon");
        assertShows("暂无消息");
        run("back");
        for (int i = 1; i <= 5; i++) {
            gateway("86000000000072" + i, "网关" + i, "客厅", "责任人" + i);
        }
        run("tap right_icon");
        // Five gateways with position and person are expected to give fifteen messages, three
        // each. The first page holds the newest ten.
        assertEquals(10, messages());
        assertShows("row 0: time: ");
        assertShows("message_title: 责任人已设置 | message_body: 网关“网关5”的第一责任人为责任人5");
        run("drag list -3000");
        assertEquals(15, messages());
        // Item 14, the oldest message, is the install notice of the first gateway.
        Object oldest = ((android.widget.ListView) host.view("list")).getItemAtPosition(14);
        assertEquals("网关“网关1”（860000000000721）已安装", ((com.ralnetro.gateway.install.bean.Message) oldest).getContent());
        run("drag list 3000");
        assertEquals(15, messages());
        String screen = host.show();
        // indexOf equals lastIndexOf only when the end-of-list text appears at most once, even
        // after the extra drag.
        assertEquals(screen.indexOf("没有更多消息了"), screen.lastIndexOf("没有更多消息了"));
    }

    private int messages() {
        android.widget.ListView list = (android.widget.ListView) host.view("list");
        // Footer rows are subtracted so that only message rows are counted.
        return list.getCount() - list.getFooterViewsCount();
    }

    @Test
    public void feedbackCountsItsTextAndIsSentAfterConfirmation() throws Exception {
        loginCertified("13800000053");
        run("tap left_icon", "tap fankui", "tap comfirm");
        assertShows("text: 请输入意见反馈");
        run("wait 3000", "type fktxt 扫码很方便");
        // The counter counts characters: 扫码很方便 is 5 of 200.
        assertShows("count: 5/200");
        // The first confirm asks for confirmation and the second sends. The counter then resets to
        // 0/200.
        run("tap comfirm", "tap comfirm");
        assertShows("text: 反馈成功");
        assertShows("count: 0/200");
        assertTrue(log.toString("UTF-8").contains("feedback from 13800000053: 扫码很方便"));
    }
}
