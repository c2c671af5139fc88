/*
 * Walks the login page through its checks on phone and code, then a wrong and then the right SMS
 * code, and finally the return to login once the server forgets every session.
 */
package com.ralnetro.gateway.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppCase {

    @Test
    public void loginChecksThePhoneAndTheCodeThenOpensCertification() throws Exception {
        host.launch();
        run("wait 6000", "tap go", "tap yzm");
        assertShows("text: 请输入手机号码");
        run("wait 3000", "type phone 12345678901", "tap yzm");
        assertShows("text: 手机号码输入错误");
        run("wait 3000", "type phone 13800000002", "tap login");
        assertShows("text: 请输入动态密码");

        run("wait 3000", "tap yzm");
        // After a code is requested, the button counts down from 59s.
        assertShows("yzm: 59s后重试");
        String code = smsCode("13800000002");
        // Builds a code that surely differs from the real one: 111111 when the sent code happens
        // to be 000000, and 000000 otherwise.
        run("type yzmtxt " + (code.equals("000000") ? "111111" : "000000"), "tap login");
        assertShows("text: 动态密码错误");
        assertPage("LoginFragment");

        run("type yzmtxt " + code, "tap login");
        assertPage("SmrzFragment");
        assertTrue(StaticManager.user.isLogin());
        assertEquals(0, StaticManager.user.getCertification());
    }

    @Test
    public void anExpiredSessionSendsThePageBackToLogin() throws Exception {
        loginCertified("13800000003");
        server.forgetSessions();
        run("tap left_icon");
        assertPage("LoginFragment");
        assertShows("text: 登录已失效，请重新登录");
    }
}
