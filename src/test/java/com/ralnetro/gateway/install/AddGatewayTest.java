/*
 * Drives the add-gateway form from a scanned IMEI to the saved gateway. It checks each field's
 * message in the order the form checks them: name, region, community, then detailed address. The
 * region is set through the province, city and district picker, then through location under a
 * denied and then a granted permission. The test ends by finding the sent IMEI and area code in
 * the captured output, then going back to see the new name on the home page.
 */
package com.ralnetro.gateway.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AddGatewayTest extends AppCase {

    @Test
    public void scannedGatewayIsAddedWithItsFormCheckedAndItsRegionPickedOrLocated() throws Exception {
        loginCertified("13800000020");
        run("tap add", "type scan_text 860000000000401", "tap scan_done");
        assertPage("AddFragment");

        run("tap next");
        assertShows("text: 请输入名称");
        // This name has fifteen characters, which the form rejects because names must be shorter
        // than 15.
        run("wait 3000", "type name 一二三四五六七八九十一二三四五", "tap next");
        assertShows("text: 设备名称长度只能小于15个字符");
        run("wait 3000", "type name 西门网关", "tap next");
        assertShows("text: 请选择地区");

        // A province picked anew drops the city picked before and offers no districts until a city is picked.
        run("wait 3000", "tap dq", "tap province_text", "row popup_city_list 0", "tap city_text", "row popup_city_list 0",
                "tap province_text", "row popup_city_list 2", "tap area_text");
        assertFalse(host.show().contains("popup"));
        assertFalse(host.show().contains("city_text"));
        run("tap city_text", "row popup_city_list 1", "tap area_text", "row popup_city_list 0");
        assertShows("dq: 浙江省-宁波市-海曙区");
        // A located district that the region list lacks leaves the region and its code as they were.
        ((com.ralnetro.gateway.install.ui.fragment.AddFragment) host.page()).backAddress("{\"results\":[{\"address_components\":"
                + "[{\"long_name\":\"未名区\"},{\"long_name\":\"未名市\"},{\"long_name\":\"未名省\"},{\"long_name\":\"中国\"}]}]}");
        assertShows("dq: 浙江省-宁波市-海曙区");
        run("tap next");
        assertShows("text: 请输入小区名称");
        run("wait 3000", "type addname 阳光小区", "tap next");
        assertShows("text: 请输入详细地址");
        // This address has 21 characters, one over the limit of 20 the message states.
        run("wait 3000", "type address 一二三四五六七八九十一二三四五六七八九十一", "tap next");
        assertShows("text: 详细地址不能超过20个字符");

        // The location is set before the tap, so only the denied permission keeps the region from
        // changing.
        run("wait 3000", "deny android.permission.ACCESS_FINE_LOCATION", "location 39.96 116.30", "tap gps");
        assertShows("text: 定位权限已被禁止，如需使用，可在系统设置中开启");
        // A second tap a little over three seconds later still meets the denial, and the picked
        // region stays.
        run("wait 3100", "tap gps");
        assertShows("text: 定位权限已被禁止，如需使用，可在系统设置中开启");
        assertShows("dq: 浙江省-宁波市-海曙区");
        // After the grant, the same coordinates give Haidian, whose area code 110108 the log check
        // below expects.
        run("wait 3100", "grant android.permission.ACCESS_FINE_LOCATION", "tap gps");
        assertShows("dq: 北京市-北京市-海淀区");
        run("type address 1栋2单元301", "tap next");
        assertPage("AddADDFragment");
        assertTrue(log.toString("UTF-8").contains("\"imei\":\"860000000000401\",\"area_code\":\"110108\""));

        run("tap left_icon");
        assertPage("MainFragment");
        assertShows("title: 西门网关");
    }
}
