/*
 * Takes a gateway with no position from the home list through the position page, the ID-card
 * camera and the responsible-person page, and also picks a person from the history. Each test
 * checks what a page refuses, what reaches the server log, and which page follows each step.
 */
package com.ralnetro.gateway.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

public class ResponsiblePersonTest extends AppCase {

    /** The check mark of a position row, null where there is none. */
    private Object check(String row) {
        return ((BitmapDrawable) ((ImageView) host.view(row).findViewById(R.id.check)).getDrawable()).getBitmap();
    }

    /** Logs in, installs a gateway without position and opens its position page from home. */
    private void openPositionPage(String phone, String imei) throws Exception {
        loginCertified(phone);
        gateway(imei, "东门", null, null);
        run("drag refresh2 400", "row list 0");
        assertPage("AddADDFragment");
    }

    @Test
    public void positionIsChosenFromTheRowsOrTypedThenTheCameraOpens() throws Exception {
        openPositionPage("13800000030", "860000000000501");
        // Row 1 is ticked when the page opens. Tapping row 3 moves the single tick there.
        assertNotNull(check("layout1"));
        run("tap layout3");
        assertNull(check("layout1"));
        assertNotNull(check("layout3"));

        // Choosing the typed position ticks layout7, and going on with no text is refused.
        run("tap qita", "tap next");
        assertNotNull(check("layout7"));
        assertShows("text: 请输入位置");
        // Eleven characters are refused against the limit of ten.
        run("wait 3000", "type qita 一二三四五六七八九十一", "tap next");
        assertShows("text: 最多可输入10个字符");
        run("wait 3000", "type qita 阳台", "tap next");
        assertEquals("CameraActivity", host.activity().getClass().getSimpleName());
        // The typed position has reached the server as modify_position by the time the camera
        // opens.
        assertTrue(log.toString("UTF-8").contains("modify_position {\"imei\":\"860000000000501\",\"position\":\"阳台\"}"));
        run("back");
        // Backing out of the camera without a card read gives the read-failure message.
        assertShows("text: 身份证信息读取失败，请重试!");
    }

    @Test
    public void responsiblePersonIsReadFromTheCardCheckedAndSent() throws Exception {
        openPositionPage("13800000031", "860000000000502");
        // The camera is shown a card with a name and number, and the person page opens filled from
        // it.
        run("camera " + scene("赵六", "330106200002290029"), "tap next", "tap take_picture");
        assertPage("ZrrFragment");
        assertShows("name: 赵六");
        assertShows("card: 330106200002290029");

        // Each required field is emptied in turn (name, then card, then phone), refused with its
        // own message, and refilled before the next one.
        run("type name ", "tap next");
        assertShows("text: 请输入姓名");
        run("wait 3000", "type name 赵六", "type card ", "tap next");
        assertShows("text: 请输入身份证号码");
        run("wait 3000", "type card 330106200002290029", "type phone ", "tap next");
        assertShows("text: 请输入手机号码");
        // Only the second number goes into phones; the first is sent as phone.
        run("wait 3000", "type phone 13911110000", "type phone2 13911112222", "tap next");
        assertPage("MainFragment");
        assertTrue(log.toString("UTF-8").contains("\"phones\":[\"13911112222\"]"));

        // With both position and person set, row 0 now opens the detail page.
        run("row list 0");
        assertPage("WgDetileFragment");
    }

    @Test
    public void aPersonIsPickedFromTheHistory() throws Exception {
        openPositionPage("13800000032", "860000000000503");
        run("tap next", "tap history");
        assertPage("LszrrFragment");
        // Confirming with no person chosen is refused.
        run("tap right_text");
        assertShows("text: 请选择责任人");

        // Two more gateways put persons into the history, 钱七 and then 孙八. The history keeps the
        // order persons were first set, which makes 钱七 row 0 and 孙八 row 1.
        gateway("860000000000504", "西门", "客厅", "钱七");
        gateway("860000000000505", "北门", "客厅", null);
        serverAct("set_user_info", new org.json.JSONObject().put("imei", "860000000000505").put("name", "孙八")
                .put("id_num", "110101199003074477").put("phone", "13900000001"));
        // Newest first, row 2 is 503, the oldest of the three gateways and still without a person.
        run("wait 3000", "back", "back", "row list 2", "tap history");
        assertShows("row 1: image: [image] | name: 孙八 | phone: 13900000001 | card: 110*** **** **77");
        assertShows("row 0: image: [image] | name: 钱七");
        run("row list 1");
        // Tapping row 1 marks 孙八 as selected.
        assertShows("row 1: image: [image] | name: 孙八 | phone: 13900000001 | card: 110*** **** **77 | sel: [image]");
        run("tap right_text");
        assertEquals("DialogActivity", host.activity().getClass().getSimpleName());
        run("tap comfirm");
        assertPage("MainFragment");
        assertShows("text: 添加成功");
        // The chosen person is sent with the imei of gateway 503.
        assertTrue(log.toString("UTF-8").contains("set_user_info {\"name\":\"孙八\",\"id_num\":\"110101199003074477\",\"phone\":\"13900000001\",\"imei\":\"860000000000503\"}"));
    }
}
