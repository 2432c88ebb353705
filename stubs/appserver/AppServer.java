// Replacement for the app's HTTP API (its real server can't be had here): a small in-memory server
// on the JDK's HttpServer that answers each /api path the app calls, with {"code":1,"msg":..,"data":..}
// and code 1 for success. SMS codes go to the log instead of a phone; each registered user also
// gets a chat account with username = password = user_id.
package appserver;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppServer {
    interface Api {
        Object answer(Map<String, String> p, Map<String, Object> me) throws Failure;
    }

    static class Failure extends Exception {
        Failure(String msg) {
            super(msg);
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> devices = new HashMap<>();
    private int nextId = 10001;

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        api("/api/public/send_verify", true, this::sendVerify);
        api("/api/login/register", true, this::register);
        api("/api/login/index", true, this::login);
        api("/api/login/forget_pwd", true, this::forgetPwd);
        api("/api/friend/user_info", false, (p, me) -> profile(user(p.get("id"))));
    }

    public AppServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:PORT */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last SMS code sent to mobile, as the log shows it. */
    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    private void api(String path, boolean withoutSession, Api api) {
        apis.put(path, api);
        open.put(path, withoutSession);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> reply = new LinkedHashMap<>();
        Api api = apis.get(path);
        if (api == null) {
            send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            try {
                Map<String, String> p = params(ex);
                Map<String, Object> me = users.get(sessions.get(ex.getRequestHeaders().getFirst("token")));
                if (me == null && !open.get(path)) {
                    throw new Failure("登录已过期，请重新登录");
                }
                Object data = api.answer(p, me);
                reply.put("code", 1);
                reply.put("msg", data instanceof String ? data : "");
                if (!(data instanceof String)) {
                    reply.put("data", data);
                }
            } catch (Failure f) {
                reply.put("code", 0);
                reply.put("msg", f.getMessage());
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String need(Map<String, String> p, String key, String msg) throws Failure {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Failure(msg);
        }
        return v.trim();
    }

    private Map<String, Object> user(String id) throws Failure {
        Map<String, Object> u = users.get(id);
        if (u == null) {
            throw new Failure("用户不存在");
        }
        return u;
    }

    private Map<String, Object> byLogin(String name) {
        for (Map<String, Object> u : users.values()) {
            if (name.equals(u.get("mobile")) || name.equals(u.get("account"))) {
                return u;
            }
        }
        return null;
    }

    private void useCode(String mobile, String code) throws Failure {
        if (!code.equals(codes.get(mobile))) {
            throw new Failure("验证码错误");
        }
        codes.remove(mobile);
    }

    private Object sendVerify(Map<String, String> p, Map<String, Object> me) throws Failure {
        String mobile = need(p, "mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new Failure("手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[server] SMS code for " + mobile + ": " + code);
        return "验证码已发送";
    }

    private Object register(Map<String, String> p, Map<String, Object> me) throws Failure {
        String mobile = need(p, "mobile", "请输入手机号");
        String pwd = need(p, "pwd", "请输入密码");
        if (byLogin(mobile) != null) {
            throw new Failure("该手机号已注册");
        }
        useCode(mobile, need(p, "code", "请输入验证码"));
        String id = String.valueOf(nextId++);
        try {
            EMClient.getInstance().createAccount(id, id);
        } catch (Exception e) {
            throw new Failure(e.getMessage());
        }
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("account", id);
        u.put("re_account", "0");
        u.put("pay_pwd", "");
        u.put("mobile", mobile);
        for (String key : new String[]{"avatar", "nickname", "sex", "sign", "province", "city",
                "alipay_account", "alipay_name", "background", "circle_bg", "zone_bg"}) {
            u.put(key, "");
        }
        u.put("balance", "0.00");
        u.put("circle_time", "0");
        for (String key : new String[]{"zone_none", "add_1", "add_2", "add_3", "add_4", "not_confirm"}) {
            u.put(key, 0);
        }
        u.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        users.put(id, u);
        passwords.put(id, pwd);
        return session(u, p.get("device"));
    }

    private Object login(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> u = byLogin(need(p, "mobile", "请输入手机号"));
        if (u == null || !passwords.get(u.get("id")).equals(p.get("pwd"))) {
            throw new Failure("账号或密码错误");
        }
        return session(u, p.get("device"));
    }

    private Object forgetPwd(Map<String, String> p, Map<String, Object> me) throws Failure {
        String mobile = need(p, "mobile", "请输入手机号");
        String pwd = need(p, "pwd", "请输入密码");
        Map<String, Object> u = byLogin(mobile);
        if (u == null || !mobile.equals(u.get("mobile"))) {
            throw new Failure("该手机号未注册");
        }
        useCode(mobile, need(p, "code", "请输入验证码"));
        passwords.put((String) u.get("id"), pwd);
        return "密码已重置";
    }

    /** A new token for u, and the log-in record of the device it came from. */
    private Map<String, Object> session(Map<String, Object> u, String device) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, (String) u.get("id"));
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("device", device == null ? "" : device);
        login.put("login_time", String.valueOf(System.currentTimeMillis() / 1000));
        devices.computeIfAbsent((String) u.get("id"), k -> new ArrayList<>()).add(0, login);
        Map<String, Object> data = profile(u);
        data.put("user_id", u.get("id"));
        data.put("token", token);
        return data;
    }

    private static Map<String, Object> profile(Map<String, Object> u) {
        return new LinkedHashMap<>(u);
    }
}
