package com.ralnetro.gateway.install;

import backend.StandInServer;

import com.bumptech.glide.request.target.ViewTarget;
import com.ralnetro.gateway.install.bean.User;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.tools.SharedPreferenceManager;

import host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app through its host, against the server stand-in on a free port (also the HTTP proxy, for
 * the geocoder). Resets the app's static state after each test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected StandInServer server;
    protected Host host = new Host();
    protected final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StandInServer(port);
        server.start();
        HttpUtils.server = "http://127.0.0.1:" + port + "/api";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        out = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
    }

    @After
    public void reset() throws Exception {
        System.setOut(out);
        server.stop();
        System.clearProperty("camera.scene");
        set(ViewTarget.class, "tagId", null);
        set(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        set(SharedPreferenceManager.class, "spManager", null);
        StaticManager.user = new User();
        HttpUtils.session = "";
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs host commands, one a line. */
    protected void run(String... commands) throws Exception {
        for (String command : commands) {
            assertEquals("", host.command(command));
        }
    }

    protected void assertPage(String page) throws Exception {
        assertEquals(host.show() + log, page, host.page().getClass().getSimpleName());
    }

    protected void assertShows(String text) {
        String screen = host.show();
        assertTrue(text + " not in\n" + screen, screen.contains(text));
    }

    /** The last code the SMS gateway was given for the phone. */
    protected String smsCode(String phone) throws Exception {
        Matcher code = Pattern.compile("SMS to " + phone + ": \\D*(\\d{6})").matcher(log.toString("UTF-8"));
        String last = null;
        while (code.find()) {
            last = code.group(1);
        }
        return last;
    }

    /** From a first launch to a logged-in installer: the certification page for a new one. */
    protected void login(String phone) throws Exception {
        host.launch();
        run("wait 6000", "tap go", "type phone " + phone, "tap yzm");
        run("type yzmtxt " + smsCode(phone), "tap login");
    }

    /** From a first launch to a logged-in, certified installer on the home page. */
    protected void loginCertified(String phone) throws Exception {
        login(phone);
        run("camera " + scene("张三", "110101199003074477"), "tap pz", "tap take_picture", "tap comfirm");
        assertPage("MainFragment");
    }

    /** Sends an act to the server stand-in as the logged-in installer (to set up data); returns the answer. */
    protected JSONObject serverAct(String act, JSONObject data) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(HttpUtils.server).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(new JSONObject().put("act", act).put("session", StaticManager.user.getSession())
                .put("data", data).toString().getBytes("UTF-8"));
        JSONObject answer = new JSONObject(new String(readAll(con.getInputStream()), "UTF-8"));
        assertEquals(answer.toString(), 0, answer.getInt("ret"));
        return answer;
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Installs a gateway for the logged-in installer, with its position and responsible person where given. */
    protected void gateway(String imei, String name, String position, String person) throws Exception {
        serverAct("input_gateway_info", new JSONObject().put("imei", imei).put("gl_name", name)
                .put("area_code", "110108").put("village", "阳光小区").put("address", imei.substring(imei.length() - 3) + "室"));
        if (position != null) {
            serverAct("modify_position", new JSONObject().put("imei", imei).put("position", position));
        }
        if (person != null) {
            serverAct("set_user_info", new JSONObject().put("imei", imei).put("name", person)
                    .put("id_num", "440305198512310018").put("phone", "13900000000"));
        }
    }

    /** A picture file of an ID card as the OCR stand-in reads it. */
    protected static String scene(String name, String idNumber) throws Exception {
        java.io.File file = java.io.File.createTempFile("scene", ".jpg");
        java.nio.file.Files.write(file.toPath(), (name + "\n" + idNumber + "\n").getBytes("UTF-8"));
        return file.getAbsolutePath();
    }
}
