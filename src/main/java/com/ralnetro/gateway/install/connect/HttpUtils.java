/*
 * Talks to the app's server (the address is the string resource server_url, set by
 * MainApplication): JSON posts, multipart uploads and plain GETs, each on a thread of its own.
 * Answers reach the page only through its UIInterface callbacks, which hop to the page's handler.
 * The server keeps the HTTP session in a cookie; its id is kept in session, which the login page
 * saves and the splash page restores.
 */
package com.ralnetro.gateway.install.connect;

import com.ralnetro.gateway.install.ui.ins.UIInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpUtils {
    public static String session = "";
    public static String server;
    private static final String COOKIE = "sessionid";
    private static final String FAILED = "请求失败，请检查网络设置";

    /**
     * Posts the request JSON; a server that cannot be reached hands the same JSON to
     * callbackreset, so the error page can send it again.
     */
    public static void httpPost(final String json, final UIInterface ui) {
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = open(server);
                    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    ui.callBack(send(con, json.getBytes("UTF-8")));
                } catch (IOException e) {
                    ui.callbackreset(json);
                }
            }
        });
    }

    /**
     * Uploads a file as multipart/form-data with the given fields and the field act.
     */
    public static void httpPostFile(final Map<String, String> params, final File file, final String act, final UIInterface ui) {
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    String boundary = "----gjc" + System.currentTimeMillis();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (Map.Entry<String, String> field : params.entrySet()) {
                        part(body, boundary, "name=\"" + field.getKey() + "\"", field.getValue().getBytes("UTF-8"));
                    }
                    part(body, boundary, "name=\"act\"", act.getBytes("UTF-8"));
                    part(body, boundary, "name=\"file\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg",
                            readAll(new FileInputStream(file)));
                    body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    HttpURLConnection con = open(server);
                    con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    ui.callBack(send(con, body.toByteArray()));
                } catch (IOException e) {
                    ui.callBackException(FAILED);
                }
            }
        });
    }

    /**
     * Fetches a URL with GET; the body goes to excute.
     */
    public static void postAddress(final String url, final UIInterface ui) {
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(10 * 1000);
                    con.setReadTimeout(10 * 1000);
                    ui.excute(new String(readAll(con.getInputStream()), "UTF-8"));
                } catch (IOException e) {
                    ui.callBackException(FAILED);
                }
            }
        });
    }

    private static void start(Runnable runnable) {
        new Thread(runnable, "HttpUtils").start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(10 * 1000);
        con.setReadTimeout(30 * 1000);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        if (session != null && session.length() > 0) {
            con.setRequestProperty("Cookie", COOKIE + "=" + session);
        }
        return con;
    }

    private static String send(HttpURLConnection con, byte[] body) throws IOException {
        OutputStream out = con.getOutputStream();
        out.write(body);
        out.close();
        String answer = new String(readAll(con.getInputStream()), "UTF-8");
        for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    if (cookie.startsWith(COOKIE + "=")) {
                        session = cookie.substring(COOKIE.length() + 1).split(";")[0];
                    }
                }
            }
        }
        con.disconnect();
        return answer;
    }

    private static void part(ByteArrayOutputStream body, String boundary, String disposition, byte[] value) throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes("UTF-8"));
        body.write(value);
        body.write("\r\n".getBytes("UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
