package com.ralnetro.gateway.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FailureAndBackTest extends AppCase {

    @Test
    public void aRequestThatCannotReachTheServerOpensTheErrorPageWhoseRetrySendsItAgain() throws Exception {
        loginCertified("13800000060");
        gateway("860000000000801", "东门", null, null);
        server.stop();
        run("drag refresh2 400");
        assertPage("ErrorFragment");
        run("tap restar");
        assertShows("text: 请求失败，请检查网络设置");
        assertPage("ErrorFragment");

        server.start();
        run("wait 3000", "tap restar");
        assertPage("MainFragment");
        assertShows("title: 东门");

        // A loading dialog stays through a tap outside it.
        ((com.ralnetro.gateway.install.ui.base.BaseFragment) host.page()).showDialog(2, null, "加载中", null, null, -1);
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        loading.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(loading.isShowing());
    }

    @Test
    public void backOnARootPageAsksTwiceWithinTwoSecondsElsewhereGoesBack() throws Exception {
        loginCertified("13800000061");
        // From the page that left_icon opens, back returns to the home page rather than closing.
        run("tap left_icon", "back");
        assertPage("MainFragment");

        run("back");
        assertEquals("再按下返回键退出", ShadowToast.getTextOfLatestToast());
        // After 2.5 seconds the first press has lapsed, so this press shows the toast again
        // instead of closing; the next, immediate press closes.
        run("wait 2500", "back");
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(host.isClosed());
        run("back");
        assertTrue(host.isClosed());
    }
}
