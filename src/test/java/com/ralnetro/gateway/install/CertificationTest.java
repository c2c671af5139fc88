package com.ralnetro.gateway.install;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CertificationTest extends AppCase {

    @Test
    public void certificationReadsTheCardUploadsItAndOpensHome() throws Exception {
        login("13800000004");
        assertPage("SmrzFragment");

        // An empty scene reads as nothing, an ID number the app refuses gives the invalid message,
        // and backing out of the camera gives a read failure.
        run("camera " + scene("", ""), "tap pz", "tap take_picture");
        assertShows("text: 识别失败，请重新拍照");
        run("wait 3000", "camera " + scene("李四", "110101199003074478"), "tap pz", "tap take_picture");
        assertShows("text: 无效身份信息，请扫描真实身份证件");
        run("wait 3000", "tap pz", "back");
        assertShows("text: 身份证信息读取失败，请重试!");

        run("wait 3000", "camera " + scene("李四", "440305198512310018"), "tap pz", "tap take_picture");
        assertShows("name: 李四");
        assertShows("card: 440305198512310018");
        assertShows("phone: 13800000004");
        run("type name ", "tap comfirm");
        assertShows("text: 请输入姓名");
        run("wait 3000", "type name 李四", "type card ", "tap comfirm");
        assertShows("text: 请输入身份证号码");
        run("wait 3000", "tap left_text");
        assertShows("pz: 拍照");

        // The camera still holds the last valid card, so this shot fills the form again, and
        // certification sets the user's flag to 1.
        run("tap pz", "tap take_picture", "tap comfirm");
        assertPage("MainFragment");
        assertEquals(1, StaticManager.user.getCertification());
    }

    @Test
    public void agreementLinksOpenATextPopupThatClosesOnTap() throws Exception {
        login("13800000005");
        run("tap htmltxt");
        assertShows("title: 证件服务协议");
        assertShows("仅用于安装人员及网关责任人的实名认证");
        run("tap title");
        assertEquals(null, dialogText());

        run("link ddp://xmgf");
        assertShows("title: 姓名填写规范");
    }

    /**
     * Returns the screen text from the dialog marker on, or null when no dialog shows.
     */
    private String dialogText() {
        String screen = host.show();
        return screen.contains("dialog:") ? screen.substring(screen.indexOf("dialog:")) : null;
    }
}
