/*
 * Follows app start-up: the splash page, the first-run page that leads to login, reopening after
 * the app is left from the splash, and how a restart chooses its page from the saved login and
 * certification.
 */
package com.ralnetro.gateway.install;

import com.ralnetro.gateway.install.bean.User;

import host.Host;

import org.junit.Test;

public class LaunchTest extends AppCase {

    @Test
    public void firstRunShowsSplashThenFirstRunPageThenLogin() throws Exception {
        host.launch();
        assertPage("LodingFragment");
        run("wait 6000");
        assertPage("BootFragment");
        run("tap go");
        assertPage("LoginFragment");
    }

    @Test
    public void anAppClosedOnTheSplashOpensAgainFromItsIcon() throws Exception {
        host.launch();
        run("back", "back", "launch", "wait 6000");
        assertPage("BootFragment");
    }

    @Test
    public void relaunchGoesByTheSavedLoginAndCertification() throws Exception {
        loginCertified("13800000001");
        relaunch();
        assertPage("MainFragment");

        // The certification of 0 has to outlive the new User that relaunch makes, since the next
        // start is expected on the certification page instead of the main page.
        StaticManager.user.setCertification(0);
        relaunch();
        assertPage("SmrzFragment");
    }

    /** A new process: the user in memory is empty again, the saved preferences stay. */
    private void relaunch() throws Exception {
        StaticManager.user = new User();
        host = new Host();
        host.launch();
        assertPage("LodingFragment");
        run("wait 6000");
    }
}
