/*
 * Drives a certified installer's home page through scripted gestures. It checks paging and
 * searching of the gateway list and the title colour that marks a gateway online or offline. It
 * also checks the title-bar and add buttons, and where a tapped row leads given what has been set
 * for that gateway. Each test logs in with its own phone number and adds its gateways before
 * refreshing, so the rows seen come only from that test's data.
 */
package com.ralnetro.gateway.install;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class HomeTest extends AppCase {

    /**
     * ListView.getCount counts every item the adapter holds, including header and footer views,
     * not only the rows drawn on screen.
     */
    private int rows() {
        return ((ListView) host.view("list")).getCount();
    }

    @Test
    public void listPagesSearchesAndShowsTheEmptyView() throws Exception {
        loginCertified("13800000010");
        assertShows("暂无网关，点击下方按钮添加");
        // Makes twelve gateways with imei 860000000000101 to 860000000000112 and names 东门01 to
        // 东门12, which is more than one page of ten rows.
        for (int i = 1; i <= 12; i++) {
            gateway(String.format("8600000000001%02d", i), String.format("东门%02d", i), null, null);
        }
        run("drag refresh2 400");
        assertEquals(10, rows());
        // Dragging up past the end brings the second page to 12 rows. The drag the other way
        // leaves the count at 12, so no row is loaded twice.
        run("drag list -3000");
        assertEquals(12, rows());
        run("drag list 3000");
        assertEquals(12, rows());

        run("type searchtxt 东门07");
        assertEquals(1, rows());
        assertShows("title: 东门07");
        // 112室 is in no gateway name and no imei, so 东门12 has to be found through another of its
        // fields.
        run("type searchtxt 112室");
        assertShows("title: 东门12");
        run("type searchtxt 860000000000103");
        assertShows("title: 东门03");
        run("type searchtxt 西门");
        // With no match, view1 is hidden and the empty text shows. Refreshing with the keyword
        // still typed keeps the empty result.
        assertEquals(View.GONE, host.activity().findViewById(R.id.view1).getVisibility());
        assertShows("暂无网关，点击下方按钮添加");
        run("drag refresh2 400");
        assertShows("暂无网关，点击下方按钮添加");
    }

    @Test
    public void rowsShowOnlineStateAndTheTitleAndAddButtonsWork() throws Exception {
        loginCertified("13800000011");
        gateway("860000000000201", "南门", null, null);
        gateway("860000000000202", "北门", null, null);
        // Only 201 (南门) is put online. With the newest gateway first, row 0 is 北门 in the offline
        // colour and row 1 is 南门 in the online colour.
        serverAct("check_gateway", new JSONObject().put("imei", "860000000000201"));
        run("drag refresh2 400");
        ListView list = (ListView) host.view("list");
        int online = host.activity().getResources().getColor(R.color.textcolor);
        int offline = host.activity().getResources().getColor(R.color.tishifontcolor);
        assertEquals(offline, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(online, ((TextView) list.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());

        // The first tap on click hides the add button, and the second brings it back with its
        // label.
        run("tap click");
        assertEquals(View.GONE, host.activity().findViewById(R.id.add).getVisibility());
        run("tap click");
        assertShows("add: 添加网关");
        run("tap right_icon");
        assertPage("MessageFragment");
        run("back", "tap left_icon");
        assertPage("MyFragment");
    }

    @Test
    public void tappingARowGoesByItsSetupStep() throws Exception {
        loginCertified("13800000012");
        gateway("860000000000301", "一号", null, null);
        gateway("860000000000302", "二号", "客厅", null);
        gateway("860000000000303", "三号", "厨房", "王五");
        // Rows run newest first. Row 2 is 一号 with neither position nor person and opens the
        // position page. Row 1 is 二号 with only a position and opens the camera. Row 0 is 三号 with
        // both set and opens its detail page.
        run("drag refresh2 400", "row list 2");
        assertPage("AddADDFragment");
        run("back", "row list 1");
        assertEquals("CameraActivity", host.activity().getClass().getSimpleName());
        run("back", "wait 3000", "row list 0");
        assertPage("WgDetileFragment");
        assertShows("text: 三号");
    }
}
