package com.ralnetro.gateway.install;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class GatewayDetailTest extends AppCase {

    /** Logs in, installs a set-up gateway with two emergency phones and opens its detail. */
    private void openDetail(String phone, String imei) throws Exception {
        loginCertified(phone);
        gateway(imei, "南门", "客厅", null);
        // Sets the responsible person and two emergency phones, which the detail counts as 2 and
        // lists in its contact popup.
        serverAct("set_user_info", new JSONObject().put("imei", imei).put("name", "王五").put("id_num", "440305198512310018")
                .put("phone", "13912345678").put("phones", new JSONArray().put("13700000001").put("13700000002")));
        // The refresh drag loads the installed gateway into the home list, so row 0 is this
        // gateway.
        run("drag refresh2 400", "row list 0");
        assertPage("WgDetileFragment");
    }

    @Test
    public void detailShowsTheGatewayTestsItAndPairsADevice() throws Exception {
        openDetail("13800000040", "860000000000601");
        assertShows("text: 南门");
        assertShows("name: 王五");
        // The phone and ID number are masked: 13912345678 shows as 139 **** 5678, and the card
        // keeps only its first three and last two digits.
        assertShows("phone: 139 **** 5678");
        assertShows("card: 440*** **** **18");
        assertShows("jjlxrnum: 2个");
        // The address joins the village and the room that gateway() builds from the IMEI's last
        // three digits, 601 here.
        assertShows("address: 阳光小区601室");
        assertShows("wgwz: 客厅");
        assertShows("bjnum: 0个");
        assertShows("version: v1.0.0");

        // Pairing before a test is refused as offline; after a successful test the same tap pairs,
        // and after a wait the alarm count goes from 0 to 1.
        run("tap abave");
        assertShows("text: 网关不在线，无法进入配对模式");
        assertShows("abave: 关联新设备");
        run("wait 3000", "tap test");
        assertShows("text: 测试成功");
        run("wait 3000", "tap abave");
        assertShows("text: 关联成功");
        assertShows("abave: 关联新设备");
        run("wait 3000");
        assertShows("bjnum: 1个");

        run("tap jjlxrclick");
        // The popup lists three contact slots with the third empty; the screen text shows its line
        // breaks as \n.
        assertShows("text: 联系人1:13700000001\\n联系人2:13700000002\\n联系人3:暂未添加");
        run("tap title", "tap zrrclick");
        assertShows("text: 第二责任人信息\\n未添加\\n第三责任人信息\\n未添加");
        run("tap title", "tap addressclick");
        assertShows("title: 地址");
    }

    @Test
    public void aGatewayRemovedElsewhereOpensWithNoDevices() throws Exception {
        loginCertified("13800000043");
        gateway("860000000000604", "北门", "客厅", "王五");
        run("drag refresh2 400");
        // The gateway is removed on the server after the list has loaded, so the row still opens
        // but the detail reports the gateway missing.
        serverAct("remove_device", new JSONObject().put("imei", "860000000000604"));
        run("row list 0");
        assertShows("text: 网关不存在");
        run("wait 3000", "tap glbjsbclick");
        assertPage("DevListFragment");
    }

    @Test
    public void theMorePanelEditsTheResponsiblePerson() throws Exception {
        openDetail("13800000041", "860000000000602");
        run("tap right_icon");
        assertShows("edit: 修改第一责任人");
        // A second tap on right_icon hides the more panel again.
        run("tap right_icon");
        assertEquals(android.view.View.GONE, host.activity().findViewById(R.id.more).getVisibility());
        // The edit action takes a card photo and opens ZrrFragment with the name read from it;
        // saving with a phone returns home, where the detail shows the new person.
        run("tap right_icon", "camera " + scene("周九", "110101199003074477"), "tap edit", "tap take_picture");
        assertPage("ZrrFragment");
        assertShows("name: 周九");
        run("type phone 13900000009", "tap next");
        assertPage("MainFragment");
        run("row list 0");
        assertShows("name: 周九");
    }

    @Test
    public void devicesGetAPositionAndANameThenShowReadOnly() throws Exception {
        openDetail("13800000042", "860000000000603");
        // A test followed by two pairings adds two devices on the server, which the list shows as
        // smoke and gas alarms, both still unset.
        serverAct("check_gateway", new JSONObject().put("imei", "860000000000603"));
        serverAct("set_pair", new JSONObject().put("imei", "860000000000603"));
        serverAct("set_pair", new JSONObject().put("imei", "860000000000603"));
        // Back leaves the detail that openDetail opened, so the row can be reopened with the new
        // devices.
        run("back", "row list 0", "tap glbjsbclick");
        assertPage("DevListFragment");
        assertShows("row 0: image: [image] | title: 烟雾报警器 | body: 点击设置");
        assertShows("row 1: image: [image] | title: 可燃气体报警器 | body: 点击设置");

        run("row list 0");
        assertPage("AddADDFragment");
        // Choosing layout2 sets the position that the detail then shows as 厨房.
        run("tap layout2", "tap next");
        assertPage("DevDetile");
        assertShows("address: 厨房");
        // An empty name is refused; a name is then saved through right_text and the confirm
        // dialog.
        run("type name_edit ", "tap right_text");
        assertShows("text: 请输入设备名称");
        run("wait 3000", "type name_edit 厨房烟感", "tap right_text", "tap comfirm");
        assertShows("text: 修改成功");
        assertShows("name_txt: 厨房烟感");

        run("tap left_icon");
        assertPage("DevListFragment");
        assertShows("row 0: image: [image] | title: 厨房烟感 | body: 厨房");
        run("row list 0");
        assertPage("DevDetile");
        assertShows("name_txt: 厨房烟感");
        // Once a device is named and placed, its detail hides the right_text edit action, so it is
        // read-only.
        assertEquals(android.view.View.GONE, host.activity().findViewById(R.id.right_text).getVisibility());
    }
}
