/*
 * Stand-in for the app's server, which cannot be had here, and for the map geocoder the app asks
 * for an address. A plain JVM program (com.sun.net.httpserver, org.json) that keeps its data in
 * memory and answers every act of ../shared/backend.md from what the app sent.
 *
 * - get_code makes a random six-digit code and prints it to the log (the SMS gateway's part);
 *   login takes only that code. The caller is known by the session in the request or, for the
 *   uploads, by the cookie "sessionid" the server set; any other act without a valid one answers
 *   ret 13010. A request it cannot read or a wrong value answers another non-zero ret.
 * - What nothing the app sends decides is kept plain: a gateway counts as offline until 测试
 *   (check_gateway) reaches it, and a gateway that is offline cannot be put into pairing mode;
 *   set_pair pairs one device at once, of the next type code in DEVICE_TYPES (the real server
 *   commands the gateway); the second and third responsible persons are never set, so "liable"
 *   stays empty.
 * - A message is written for each gateway installed, each position set and each responsible
 *   person set.
 * - GET /maps/api/geocode/json?latlng=LAT,LNG answers the nearest district of DISTRICTS, with its
 *   city and province from src/main/assets/province.xml; the app reaches it as an HTTP proxy.
 *
 * Run alone: StandInServer [PORT] (default: the port of server_url in src/main/res/values/strings.xml).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    /** the device type codes the app knows, in pairing order, with their names */
    static final String[][] DEVICE_TYPES = {{"0x00020001", "烟雾报警器"}, {"0x00020002", "可燃气体报警器"},
            {"0x00020003", "紧急按钮"}, {"0x00020005", "一氧化碳报警器"}, {"0x00020007", "天然气报警器"},
            {"0x00020020", "流量开关阀"}, {"0x00030001", "智能开关"}};
    /** district, latitude, longitude: the districts of province.xml */
    static final Object[][] DISTRICTS = {{"东城区", 39.928, 116.416}, {"西城区", 39.912, 116.366},
            {"朝阳区", 39.948, 116.486}, {"海淀区", 39.960, 116.298}, {"黄浦区", 31.231, 121.484},
            {"徐汇区", 31.188, 121.437}, {"浦东新区", 31.221, 121.544}, {"上城区", 30.242, 120.169},
            {"西湖区", 30.260, 120.130}, {"海曙区", 29.860, 121.551}, {"鄞州区", 29.817, 121.547},
            {"越秀区", 23.129, 113.267}, {"天河区", 23.125, 113.361}, {"福田区", 22.541, 114.055},
            {"南山区", 22.531, 113.930}};
    static final int SESSION_INVALID = 13010, BAD_REQUEST = 10001, WRONG_VALUE = 10002;

    static class Installer {
        String phone, name = "", idNum = "";
        int certification;
        final Map<String, JSONObject> history = new LinkedHashMap<>();
        final List<JSONObject> messages = new ArrayList<>();
    }

    static class Gateway {
        String imei, owner, name, areaCode, village, address, position = "", userName = "", idNum = "", phone = "";
        int online;
        long installTime;
        JSONArray phones = new JSONArray();
        final List<JSONObject> devs = new ArrayList<>();
    }

    /** a request's answer that is not ret 0 */
    static class Refusal extends Exception {
        final int ret;

        Refusal(int ret, String error) {
            super(error);
            this.ret = ret;
        }
    }

    private final int port;
    private HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> cookies = new HashMap<>();
    private final Map<String, Installer> installers = new HashMap<>();
    private final Map<String, Gateway> gateways = new LinkedHashMap<>();
    private final Map<String, String[]> uploads = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private long lastMessageTime;

    public StandInServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher url = Pattern.compile("name=\"server_url\">[^<]*:(\\d+)/").matcher(strings);
            port = url.find() ? Integer.parseInt(url.group(1)) : 8686;
        }
        new StandInServer(port).start();
        log("listening on 127.0.0.1:" + port);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    /** all sessions expire: every caller has to log in again */
    public synchronized void forgetSessions() {
        sessions.clear();
        cookies.clear();
    }

    static void log(String text) {
        System.out.println("[server] " + text);
    }

    private synchronized void exchange(HttpExchange exchange) throws IOException {
        String cookie = null;
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null && header.contains("sessionid=")) {
            cookie = header.replaceAll(".*sessionid=([^;]*).*", "$1");
        }
        if (cookie == null || !cookies.containsKey(cookie)) {
            cookie = UUID.randomUUID().toString().replace("-", "");
            cookies.put(cookie, "");
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + cookie + "; Path=/");
        }
        String answer;
        URI uri = exchange.getRequestURI();
        if (uri.getPath().startsWith("/maps/api/geocode/json")) {
            answer = geocode(uri.getRawQuery()).toString();
        } else {
            answer = answer(exchange, cookie).toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(HttpExchange exchange, String cookie) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0).put("error", "");
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JSONObject request;
            JSONObject data;
            if (type != null && type.startsWith("multipart/form-data")) {
                data = multipart(body, type.substring(type.indexOf("boundary=") + 9));
                request = new JSONObject().put("act", data.optString("act")).put("data", data);
            } else {
                try {
                    request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new Refusal(BAD_REQUEST, "请求格式错误");
                }
                data = request.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
            }
            String act = request.optString("act");
            answer.put("act", act).put("req", request);
            log(act + " " + data);
            Object result = act(act, data, caller(act, request, data, cookie), cookie);
            if (result != null) {
                answer.put("data", result);
            }
        } catch (Refusal refusal) {
            putQuietly(answer, "ret", refusal.ret);
            putQuietly(answer, "error", refusal.getMessage());
        } catch (JSONException e) {
            putQuietly(answer, "ret", BAD_REQUEST);
            putQuietly(answer, "error", "请求参数错误");
        }
        return answer;
    }

    private static void putQuietly(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the installer behind a request: by its session field, else by the cookie */
    private Installer caller(String act, JSONObject request, JSONObject data, String cookie) throws Refusal {
        if (act.equals("get_code") || act.equals("login")) {
            return null;
        }
        String session = request.optString("session", data.optString("session", ""));
        String phone = session.isEmpty() ? cookies.get(cookie) : sessions.get(session);
        if (phone == null || phone.isEmpty()) {
            throw new Refusal(SESSION_INVALID, "登录已失效，请重新登录");
        }
        return installers.get(phone);
    }

    private Object act(String act, JSONObject data, Installer me, String cookie) throws Refusal, JSONException {
        switch (act) {
            case "get_code": {
                String phone = data.optString("phone");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    throw new Refusal(WRONG_VALUE, "手机号码格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                log("SMS to " + phone + ": 您的动态密码是 " + code);
                return null;
            }
            case "login": {
                String phone = data.optString("phone");
                String code = codes.get(phone);
                if (code == null || !code.equals(data.optString("code"))) {
                    throw new Refusal(WRONG_VALUE, "动态密码错误");
                }
                codes.remove(phone);
                Installer installer = installers.get(phone);
                if (installer == null) {
                    installer = new Installer();
                    installer.phone = phone;
                    installers.put(phone, installer);
                }
                cookies.put(cookie, phone);
                return new JSONObject().put("session", newSession(phone)).put("certification", installer.certification);
            }
            case "upload_id_image":
            case "upload_id_image_user": {
                String id = UUID.randomUUID().toString();
                uploads.put(id, new String[]{required(data, "name"), required(data, "id_num")});
                return new JSONObject().put("id", id);
            }
            case "certification": {
                String[] upload = uploads.get(data.optString("id"));
                if (upload == null) {
                    throw new Refusal(WRONG_VALUE, "请先拍摄身份证");
                }
                me.name = required(data, "name");
                me.idNum = required(data, "id_num");
                me.certification = 1;
                return new JSONObject().put("session", newSession(me.phone));
            }
            case "list_gateway":
                return listGateways(me, data);
            case "input_gateway_info": {
                String imei = required(data, "imei");
                if (gateways.containsKey(imei)) {
                    throw new Refusal(WRONG_VALUE, "该网关已被添加");
                }
                Gateway gateway = new Gateway();
                gateway.imei = imei;
                gateway.owner = me.phone;
                gateway.name = required(data, "gl_name");
                gateway.areaCode = required(data, "area_code");
                gateway.village = required(data, "village");
                gateway.address = required(data, "address");
                gateway.installTime = System.currentTimeMillis();
                gateways.put(imei, gateway);
                message(me, "网关安装成功", "网关“" + gateway.name + "”（" + imei + "）已安装");
                return null;
            }
            case "modify_position": {
                Gateway gateway = gateway(me, data);
                gateway.position = required(data, "position");
                message(me, "网关位置已设置", "网关“" + gateway.name + "”的位置设置为" + gateway.position);
                return null;
            }
            case "set_user_info": {
                Gateway gateway = gateway(me, data);
                gateway.userName = required(data, "name");
                gateway.idNum = required(data, "id_num");
                gateway.phone = required(data, "phone");
                gateway.phones = data.has("phones") ? data.getJSONArray("phones") : new JSONArray();
                me.history.put(gateway.idNum, new JSONObject().put("name", gateway.userName)
                        .put("phone", gateway.phone).put("id_num", gateway.idNum));
                message(me, "责任人已设置", "网关“" + gateway.name + "”的第一责任人为" + gateway.userName);
                return null;
            }
            case "history_user":
                return new JSONArray(me.history.values());
            case "gateway_detail": {
                Gateway gateway = gateway(me, data);
                return new JSONObject().put("name", gateway.name).put("user_name", gateway.userName)
                        .put("id_num", gateway.idNum).put("phone", gateway.phone).put("phones", gateway.phones)
                        .put("liable", new JSONObject()).put("devs", new JSONArray(gateway.devs))
                        .put("address", gateway.village + gateway.address).put("position", gateway.position)
                        .put("install_time", gateway.installTime).put("ver", "1.0.0");
            }
            case "check_gateway":
                gateway(me, data).online = 1;
                return null;
            case "set_pair": {
                Gateway gateway = gateway(me, data);
                if (gateway.online == 0) {
                    throw new Refusal(WRONG_VALUE, "网关不在线，无法进入配对模式");
                }
                String[] type = DEVICE_TYPES[gateway.devs.size() % DEVICE_TYPES.length];
                gateway.devs.add(new JSONObject().put("dev", type[0]).put("name", type[1]).put("type", type[1])
                        .put("position", "").put("imei", gateway.imei + "-" + (gateway.devs.size() + 1))
                        .put("online", 1).put("link_time", System.currentTimeMillis()).put("ver", "1.0"));
                return null;
            }
            case "remove_device":
                gateways.remove(gateway(me, data).imei);
                return null;
            case "input_device_info": {
                String imei = data.optString("imei");
                for (Gateway gateway : gateways.values()) {
                    for (JSONObject dev : gateway.devs) {
                        if (gateway.owner.equals(me.phone) && dev.getString("imei").equals(imei)) {
                            dev.put("name", required(data, "name")).put("position", required(data, "position"));
                            return null;
                        }
                    }
                }
                throw new Refusal(WRONG_VALUE, "设备不存在");
            }
            case "personal_center":
                return new JSONObject().put("name", me.name).put("phone", me.phone).put("id_num", me.idNum)
                        .put("gateway_num", mine(me).size()).put("user_num", me.history.size());
            case "install_date":
                return installDates(me);
            case "news_center": {
                long maxTime = data.optLong("max_time", Long.MAX_VALUE);
                int size = data.optInt("size", 10);
                JSONArray page = new JSONArray();
                for (int i = me.messages.size() - 1; i >= 0 && page.length() < size; i--) {
                    if (me.messages.get(i).getLong("time") < maxTime) {
                        page.put(me.messages.get(i));
                    }
                }
                return page;
            }
            case "install_feedback":
                feedback.add(required(data, "message"));
                log("feedback from " + me.phone + ": " + data.getString("message"));
                return null;
            default:
                throw new Refusal(BAD_REQUEST, "未知的请求");
        }
    }

    private String newSession(String phone) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, phone);
        return session;
    }

    private static String required(JSONObject data, String name) throws Refusal {
        String value = data.optString(name).trim();
        if (value.isEmpty() || value.equals("null")) {
            throw new Refusal(BAD_REQUEST, "缺少参数" + name);
        }
        return value;
    }

    private Gateway gateway(Installer me, JSONObject data) throws Refusal {
        Gateway gateway = gateways.get(data.optString("imei"));
        if (gateway == null || !gateway.owner.equals(me.phone)) {
            throw new Refusal(WRONG_VALUE, "网关不存在");
        }
        return gateway;
    }

    /** the caller's gateways, newest first */
    private List<Gateway> mine(Installer me) {
        List<Gateway> mine = new ArrayList<>();
        for (Gateway gateway : gateways.values()) {
            if (gateway.owner.equals(me.phone)) {
                mine.add(0, gateway);
            }
        }
        return mine;
    }

    private JSONArray listGateways(Installer me, JSONObject data) throws JSONException {
        String key = data.optString("key_word");
        List<Gateway> found = new ArrayList<>();
        for (Gateway gateway : mine(me)) {
            if (gateway.name.contains(key) || (gateway.village + gateway.address).contains(key) || gateway.imei.contains(key)) {
                found.add(gateway);
            }
        }
        int size = data.optInt("size", 10);
        JSONArray page = new JSONArray();
        for (int i = data.optInt("page") * size; i < found.size() && page.length() < size; i++) {
            Gateway gateway = found.get(i);
            page.put(new JSONObject().put("imei", gateway.imei).put("gl_name", gateway.name)
                    .put("address", gateway.village + gateway.address).put("online", gateway.online)
                    .put("position_set", gateway.position.isEmpty() ? 0 : 1)
                    .put("user_set", gateway.userName.isEmpty() ? 0 : 1));
        }
        return page;
    }

    /** per day (China time): gateways installed and devices paired */
    private JSONArray installDates(Installer me) throws JSONException {
        Map<String, JSONObject> days = new LinkedHashMap<>();
        for (Gateway gateway : mine(me)) {
            day(days, gateway.installTime, "gateway_num");
            for (JSONObject dev : gateway.devs) {
                day(days, dev.getLong("link_time"), "device_num");
            }
        }
        return new JSONArray(days.values());
    }

    private static void day(Map<String, JSONObject> days, long time, String count) throws JSONException {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1, day = calendar.get(Calendar.DATE);
        String key = year + "-" + month + "-" + day;
        if (!days.containsKey(key)) {
            days.put(key, new JSONObject().put("year", year).put("month", month).put("day", day)
                    .put("gateway_num", 0).put("device_num", 0));
        }
        days.get(key).put(count, days.get(key).getInt(count) + 1);
    }

    private void message(Installer me, String title, String content) throws JSONException {
        lastMessageTime = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
        me.messages.add(new JSONObject().put("title", title).put("content", content).put("time", lastMessageTime));
    }

    /** the nearest known district, with its city and province, in the geocoder's answer form */
    private JSONObject geocode(String query) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            Matcher latlng = Pattern.compile("latlng=([-\\d.]+),([-\\d.]+)").matcher(query == null ? "" : query);
            JSONArray results = new JSONArray();
            // Any readable coordinates get the nearest district of the table, however far away
            // they are. The public Geocoding API answers ZERO_RESULTS when it finds no place.
            if (latlng.find()) {
                double lat = Double.parseDouble(latlng.group(1)), lng = Double.parseDouble(latlng.group(2));
                Object[] nearest = DISTRICTS[0];
                for (Object[] district : DISTRICTS) {
                    if (distance(district, lat, lng) < distance(nearest, lat, lng)) {
                        nearest = district;
                    }
                }
                String[] place = place((String) nearest[0]);
                JSONArray components = new JSONArray();
                for (String name : new String[]{place[2], place[1], place[0], "中国"}) {
                    // Each component carries only long_name. The public Geocoding API also gives
                    // short_name and types for every component, and formatted_address and geometry
                    // for each result, so nothing in this answer can be matched by its type.
                    components.put(new JSONObject().put("long_name", name));
                }
                results.put(new JSONObject().put("address_components", components));
            }
            answer.put("results", results).put("status", results.length() > 0 ? "OK" : "INVALID_REQUEST");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return answer;
    }

    private static double distance(Object[] district, double lat, double lng) {
        return Math.hypot((Double) district[1] - lat, (Double) district[2] - lng);
    }

    /** province, city and district of a district name, as province.xml has them */
    private static String[] place(String district) throws IOException {
        String province = "", city = "";
        for (String line : Files.readAllLines(Paths.get("src/main/assets/province.xml"), StandardCharsets.UTF_8)) {
            Matcher name = Pattern.compile("<(province|city|district) name=\"([^\"]*)\"").matcher(line);
            if (name.find()) {
                if (name.group(1).equals("province")) {
                    province = name.group(2);
                } else if (name.group(1).equals("city")) {
                    city = name.group(2);
                } else if (name.group(2).equals(district)) {
                    break;
                }
            }
        }
        return new String[]{province, city, district};
    }

    /** the text fields of a multipart body (the file is received and not kept) */
    private static JSONObject multipart(byte[] body, String boundary) throws JSONException {
        JSONObject fields = new JSONObject();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || part.substring(0, split).contains("filename=")) {
                continue;
            }
            String value = part.substring(split + 4, part.lastIndexOf("\r\n"));
            fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
