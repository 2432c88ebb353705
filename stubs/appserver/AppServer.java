// Replacement for the app's HTTP API (its real server can't be had here): a small in-memory server
// on the JDK's HttpServer that answers each /api path the app calls, with {"code":1,"msg":..,"data":..}
// and code 1 for success. SMS codes go to the log instead of a phone; each registered user also
// gets a chat account with username = password = user_id.
package appserver;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;

public class AppServer {
    interface Api {
        Object answer(Map<String, String> p, Map<String, Object> me) throws Failure;
    }

    /** A reply that carries a message and no data. */
    static class Msg {
        final String text;

        Msg(String text) {
            this.text = text;
        }
    }

    static class Failure extends Exception {
        Failure(String msg) {
            super(msg);
        }
    }

    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("1", "关于我们");
        PAGES.put("2", "用户协议");
        PAGES.put("3", "帮助与反馈");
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
    private final Map<String, String> payPasswords = new HashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> friends = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, List<String>> groups = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> emoji = new HashMap<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private int nextId = 10001;

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        api("/api/public/send_verify", true, this::sendVerify);
        api("/api/login/register", true, this::register);
        api("/api/login/index", true, this::login);
        api("/api/login/forget_pwd", true, this::forgetPwd);
        api("/api/friend/user_info", false, this::userInfo);
        api("/api/public/upload", false, (p, me) -> origin() + need(p, "file", "请选择文件"));
        api("/api/user/update", false, this::update);
        api("/api/user/set_pwd", false, this::setPwd);
        api("/api/user/set_mobile", false, this::setMobile);
        api("/api/user/set_account", false, this::setAccount);
        api("/api/circle/setting", false, (p, me) -> set(me, "circle_time", need(p, "circle_time", "参数错误")));
        api("/api/user/add_type", false, this::addType);
        api("/api/user/feedback", false, (p, me) -> {
            feedback.add(need(p, "content", "请输入反馈内容"));
            return new Msg("感谢您的反馈");
        });
        // An article as the web screen fetches it (its type 3): a title and an HTML body.
        api("/api/portal/article", true, (p, me) -> {
            Map<String, Object> article = new LinkedHashMap<>();
            article.put("post_title", PAGES.get("2"));
            article.put("post_content", "<p>详见<a href=\"http://www.app.example/portal/page/index/id/2\">用户协议</a></p>");
            return article;
        });
        api("/api/user/device", false, (p, me) -> devices.get(me.get("id")));
        api("/api/friend/index", false, this::friendIndex);
        api("/api/friend/set_rule", false, this::setRule);
        api("/api/friend/add", false, this::addFriend);
        api("/api/friend/apply", false, this::applies);
        api("/api/friend/delete", false, (p, me) -> {
            String other = need(p, "friend_id", "参数错误");
            friendsOf(me).remove(other);
            friendsOf(user(other)).remove(me.get("id"));
            return new Msg("已删除");
        });
        api("/api/friend/set_remark", false, (p, me) -> {
            Map<String, Object> set = friendsOf(me).get(need(p, "id", "参数错误"));
            if (set == null) {
                throw new Failure("对方不是您的好友");
            }
            set.put("remark", p.containsKey("remark") ? p.get("remark") : "");
            set.put("phone", p.containsKey("phone") ? p.get("phone") : "");
            return new Msg("设置成功");
        });
        api("/api/search/user", false, this::searchUser);
        api("/api/search/by_mobile", false, this::searchByMobile);
        api("/api/group/create", false, (p, me) -> {
            List<String> members = new ArrayList<>(java.util.Arrays.asList(need(p, "members", "请选择群成员").split(",")));
            members.add(0, (String) me.get("id"));
            groups.put(need(p, "groupid", "参数错误"), members);
            return new Msg("创建成功");
        });
        api("/api/public/scan", false, this::scan);
        api("/api/circle/index", false, this::feed);
        api("/api/circle/get_zone_number", false, this::zoneNumber);
        api("/api/circle/add", false, this::addPost);
        api("/api/circle/praise", false, this::praise);
        api("/api/circle/comment", false, this::comment);
        api("/api/circle/delete", false, (p, me) -> {
            Map<String, Object> post = post(p.get("id"));
            if (!me.get("id").equals(post.get("user_id"))) {
                throw new Failure("只能删除自己的动态");
            }
            posts.remove(post);
            return new Msg("删除成功");
        });
        api("/api/circle/del_comment", false, this::deleteComment);
        api("/api/circle/details_list", false, (p, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : p.getOrDefault("ids", "").split(",")) {
                for (Map<String, Object> post : posts) {
                    if (id.equals(post.get("id")) && sees(me, post)) {
                        list.add(shown(post, me));
                    }
                }
            }
            return list;
        });
        api("/api/friend/zone_none", false, (p, me) -> set(me, "zone_none", 1));
        api("/api/user/emoji", false, (p, me) -> emojiOf(me));
        api("/api/user/add_emoji", false, (p, me) -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(nextId++));
            row.put("url", need(p, "url", "请选择图片"));
            emojiOf(me).add(row);
            return new Msg("添加成功");
        });
        api("/api/user/del_emoji", false, (p, me) -> {
            String id = need(p, "id", "参数错误");
            if (!emojiOf(me).removeIf(row -> id.equals(row.get("id")))) {
                throw new Failure("表情不存在");
            }
            return new Msg("删除成功");
        });
        // Albums and favourites.
        api("/api/album/index", false, this::albumIndex);
        api("/api/album/create", false, (p, me) -> {
            Map<String, Object> album = row();
            album.put("user_id", me.get("id"));
            album.put("name", need(p, "name", "请输入相册名称"));
            album.put("view", "1".equals(p.get("view")) ? "1" : "0");
            album.put("cover", "");
            albums.put((String) album.get("id"), album);
            return new Msg("创建成功");
        });
        api("/api/album/setting", false, (p, me) -> {
            Map<String, Object> album = myAlbum(need(p, "pid", "参数错误"), me);
            for (String key : new String[]{"name", "view", "cover"}) {
                if (p.containsKey(key)) {
                    album.put(key, key.equals("name") ? need(p, key, "请输入相册名称") : p.get(key));
                }
            }
            return new Msg("设置成功");
        });
        api("/api/album/delete", false, (p, me) -> {
            Map<String, Object> album = myAlbum(need(p, "id", "参数错误"), me);
            albums.remove(album.get("id"));
            pictures.values().removeIf(pic -> album.get("id").equals(pic.get("pid")));
            return new Msg("相册已删除");
        });
        api("/api/album/picture", false, this::albumPictures);
        api("/api/album/add_picture", false, (p, me) -> {
            Map<String, Object> album = myAlbum(need(p, "pid", "参数错误"), me);
            for (String url : need(p, "picture", "请选择图片").split(",")) {
                Map<String, Object> pic = row();
                pic.put("pid", album.get("id"));
                pic.put("url", url);
                pic.put("praise", new ArrayList<String>());
                pic.put("comment", new ArrayList<Map<String, Object>>());
                pictures.put((String) pic.get("id"), pic);
            }
            if ("0".equals(album.get("view"))) {
                Map<String, String> post = new HashMap<>();
                post.put("type", "3");
                post.put("zone", "1");
                String[] urls = p.get("picture").split(",");
                for (int i = 0; i < urls.length; i++) {
                    post.put("files[" + i + "]", urls[i]);
                }
                addPost(post, me);
                posts.get(posts.size() - 1).put("album_id", album.get("id"));
            }
            return new Msg("上传成功");
        });
        api("/api/album/del_picture", false, (p, me) -> {
            Map<String, Object> pic = picture(need(p, "id", "参数错误"));
            myAlbum((String) pic.get("pid"), me);
            pictures.remove(pic.get("id"));
            return new Msg("删除成功");
        });
        api("/api/album/praise", false, (p, me) -> {
            Map<String, Object> liked = picture(need(p, "id", "参数错误"));
            List<String> praise = praiseOf(liked);
            if (praise.contains(me.get("id"))) {
                throw new Failure("已经赞过了");
            }
            praise.add((String) me.get("id"));
            albumNotice(liked, me, "");
            return new Msg("点赞成功");
        });
        api("/api/album/details", false, this::pictureDetails);
        api("/api/album/comment", false, (p, me) -> {
            Map<String, Object> pic = picture(need(p, "pic_id", "参数错误"));
            Map<String, Object> comment = row();
            comment.put("user_id", me.get("id"));
            comment.put("content", need(p, "content", "请输入评论内容"));
            String reply = p.get("reply_id");
            comment.put("reply_id", reply == null || reply.isEmpty() ? "" : reply);
            comment.put("reply_nickname", reply == null || reply.isEmpty() ? "" : user(reply).get("nickname"));
            comments(pic).add(comment);
            albumNotice(pic, me, (String) comment.get("content"));
            return new Msg("评论成功");
        });
        api("/api/album/del_comment", false, (p, me) -> {
            String id = need(p, "id", "参数错误");
            for (Map<String, Object> pic : pictures.values()) {
                for (Map<String, Object> comment : comments(pic)) {
                    if (id.equals(comment.get("id"))) {
                        if (!me.get("id").equals(comment.get("user_id"))
                                && !me.get("id").equals(albums.get(pic.get("pid")).get("user_id"))) {
                            throw new Failure("只能删除自己的评论");
                        }
                        comments(pic).remove(comment);
                        return new Msg("删除成功");
                    }
                }
            }
            throw new Failure("评论不存在");
        });
        api("/api/favorite/add", false, (p, me) -> {
            Map<String, Object> item = row();
            item.put("type", need(p, "type", "参数错误"));
            item.put("content", need(p, "content", "参数错误"));
            item.put("thumb", p.containsKey("thumb") ? p.get("thumb") : "");
            item.put("friend_id", need(p, "friend_id", "参数错误"));
            item.put("nickname", user(p.get("friend_id").trim()).get("nickname"));
            favouritesOf(me).add(0, item);
            return new Msg("收藏成功");
        });
        api("/api/favorite/index", false, (p, me) -> favouritesOf(me));
        api("/api/favorite/delete", false, (p, me) -> {
            String id = need(p, "id", "参数错误");
            if (!favouritesOf(me).removeIf(item -> id.equals(item.get("id")))) {
                throw new Failure("收藏不存在");
            }
            return new Msg("删除成功");
        });
        // wallet, red packets and the timetable
        api("/api/user/wallet", false, this::wallet);
        api("/api/user/recharge", false, (p, me) -> order(me, money(p, "price"), null));
        api("/api/user/transfer", false, this::transfer);
        api("/api/red/add", false, this::redAdd);
        api("/api/red/pay", false, this::redPay);
        api("/api/red/details", false, this::redDetails);
        api("/api/red/receive", false, this::redReceive);
        api("/api/red/records", false, this::redRecords);
        api("/api/table/index", false, (p, me) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> cells : table(user(need(p, "user_id", "参数错误")))) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (char c = 'A'; c <= 'H'; c++) {
                    row.put(String.valueOf(c), cells.getOrDefault(String.valueOf(c), new LinkedHashMap<>()));
                }
                rows.add(row);
            }
            return rows;
        });
        api("/api/table/add", false, this::tableAdd);
        api("/api/table/copy", false, (p, me) -> {
            List<Map<String, Object>> mine = table(me);
            List<Map<String, Object>> theirs = table(user(need(p, "user_id", "参数错误")));
            for (int i = 0; i < mine.size(); i++) {
                mine.get(i).clear();
                for (Map.Entry<String, Object> cell : theirs.get(i).entrySet()) {
                    mine.get(i).put(cell.getKey(), new LinkedHashMap<>((Map<?, ?>) cell.getValue()));
                }
            }
            return new Msg("复制成功");
        });
    }

    public AppServer start() {
        http.start();
        return this;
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
        if (path.startsWith("/portal/page/index/id/")) {
            String title = PAGES.get(path.substring(path.lastIndexOf('/') + 1));
            if (title != null) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                        + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        byte[] file;
        synchronized (this) {
            file = files.get(path);
        }
        if (path.equals("/api/public/er")) {
            Map<String, String> p = params(ex);
            file = qr(p.get("type") + ":" + p.get("id"));
        } else if (path.equals("/api/public/photo")) {
            synchronized (this) {
                Map<String, Object> u = users.get(params(ex).get("id"));
                String avatar = u == null ? "" : String.valueOf(u.get("avatar"));
                file = files.get(avatar.startsWith(origin()) ? avatar.substring(origin().length()) : avatar);
            }
        }
        if (file != null) {
            send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : "image/png", file);
            return;
        }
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
                reply.put("msg", data instanceof Msg ? ((Msg) data).text : "");
                if (!(data instanceof Msg)) {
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

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parts(body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1), p);
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String text : new String[]{query, type.startsWith("multipart") ? null : new String(body, StandardCharsets.UTF_8)}) {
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

    /** The fields of a multipart body into p; each file is kept under a new /upload/ path, which p holds under the part's name. */
    private void parts(byte[] body, byte[] boundary, Map<String, String> p) {
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int head = at + boundary.length + 2;
            int end = indexOf(body, boundary, head);
            int blank = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            if (end < 0 || blank < 0 || blank > end) {
                return;
            }
            String headers = new String(body, head, blank - head, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, blank + 4, end - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename == null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String path = "/upload/" + UUID.randomUUID() + (filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "");
                files.put(path, content);
                p.put(name, path);
            }
            at = end;
        }
    }

    /** The QR code of text, as a PNG. */
    static byte[] qr(String text) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode("luolong:" + text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
        return new Msg("验证码已发送");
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
        return new Msg("密码已重置");
    }

    private Object set(Map<String, Object> me, String key, Object value) {
        me.put(key, value);
        return new Msg("设置成功");
    }

    private Object update(Map<String, String> p, Map<String, Object> me) throws Failure {
        for (String key : new String[]{"avatar", "nickname", "sex", "province", "city", "sign", "background", "circle_bg", "zone_bg",
                "alipay_account", "alipay_name"}) {
            if (p.containsKey(key)) {
                me.put(key, p.get(key).trim());
            }
        }
        return new Msg("修改成功");
    }

    /** The log-in password, or with type=pay the pay password: proved by the old one or an SMS code; a first pay password needs neither. */
    private Object setPwd(Map<String, String> p, Map<String, Object> me) throws Failure {
        String id = (String) me.get("id");
        String pwd = need(p, "pwd", "请输入密码");
        boolean pay = "pay".equals(p.get("type"));
        Map<String, String> store = pay ? payPasswords : passwords;
        if (p.containsKey("old")) {
            if (!p.get("old").equals(store.get(id))) {
                throw new Failure("原密码错误");
            }
        } else if (p.containsKey("code")) {
            if (!me.get("mobile").equals(p.get("mobile"))) {
                throw new Failure("手机号不匹配");
            }
            useCode((String) me.get("mobile"), p.get("code"));
        } else if (!pay || store.containsKey(id)) {
            throw new Failure("请输入原密码或验证码");
        }
        if (pay && !pwd.matches("\\d{6}")) {
            throw new Failure("支付密码为6位数字");
        }
        store.put(id, pwd);
        if (pay) {
            me.put("pay_pwd", "1");
        }
        return new Msg("密码设置成功");
    }

    private Object setMobile(Map<String, String> p, Map<String, Object> me) throws Failure {
        String mobile = need(p, "mobile", "请输入手机号");
        if (byLogin(mobile) != null) {
            throw new Failure("该手机号已注册");
        }
        String oldCode = need(p, "old_code", "请输入验证码");
        if (!oldCode.equals(codes.get(me.get("mobile")))) {
            throw new Failure("验证码错误");
        }
        useCode(mobile, need(p, "code", "请输入验证码"));
        useCode((String) me.get("mobile"), oldCode);
        me.put("mobile", mobile);
        return new Msg("手机号修改成功");
    }

    private Object setAccount(Map<String, String> p, Map<String, Object> me) throws Failure {
        String account = need(p, "account", "请输入账号");
        if (!"0".equals(me.get("re_account"))) {
            throw new Failure("账号只能设置一次");
        }
        Map<String, Object> other = byLogin(account);
        if (other != null && other != me) {
            throw new Failure("该账号已被使用");
        }
        me.put("account", account);
        me.put("re_account", "1");
        return new Msg("设置成功");
    }

    /** With not_confirm, only that switch; otherwise each way of being added: 1 (closed) when sent, else 0. */
    private Object addType(Map<String, String> p, Map<String, Object> me) throws Failure {
        if (p.containsKey("not_confirm")) {
            me.put("not_confirm", Integer.parseInt(p.get("not_confirm")));
        } else {
            for (int i = 1; i <= 4; i++) {
                me.put("add_" + i, "1".equals(p.get("add_" + i)) ? 1 : 0);
            }
        }
        return new Msg("设置成功");
    }

    /** My friends, each with their profile and my rules about them. */
    private Object friendIndex(Map<String, String> p, Map<String, Object> me) throws Failure {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> f : friendsOf(me).entrySet()) {
            if (!friendsOf(user(f.getKey())).containsKey(me.get("id"))) {
                continue;
            }
            Map<String, Object> row = profile(user(f.getKey()));
            row.put("friend_id", f.getKey());
            for (String rule : RULES) {
                row.put(rule, String.valueOf(f.getValue().get(rule)));
            }
            list.add(row);
        }
        return list;
    }

    private static final String[] RULES = {"black", "circle", "circle_black", "zone", "zone_black"};

    private Map<String, Map<String, Object>> friendsOf(Map<String, Object> me) {
        return friends.computeIfAbsent((String) me.get("id"), k -> new LinkedHashMap<>());
    }

    /** A rule (field) set to value for one friend id or a comma-joined list of them (none: nothing changes). */
    private Object setRule(Map<String, String> p, Map<String, Object> me) throws Failure {
        String field = need(p, "field", "参数错误");
        if (!java.util.Arrays.asList(RULES).contains(field)) {
            throw new Failure("参数错误");
        }
        for (String id : String.valueOf(p.getOrDefault("id", "")).split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            Map<String, Object> set = friendsOf(me).get(id);
            if (set == null || !friendsOf(user(id)).containsKey(me.get("id"))) {
                throw new Failure("对方不是您的好友");
            }
            set.put(field, "1".equals(p.get("value")) ? 1 : 0);
        }
        if ("zone".equals(field)) {
            me.put("zone_none", 0);
        }
        return new Msg("设置成功");
    }

    /** A user's profile; for another user also my record about them (me_set), theirs about me (friend_set) and the
     * pictures of their latest circle posts that I may see (a video after its cover). */
    private Object userInfo(Map<String, String> p, Map<String, Object> me) throws Failure {
        settle(me);
        Map<String, Object> u = user(p.get("id"));
        Map<String, Object> row = profile(u);
        if (u != me) {
            row.put("me_set", friendsOf(me).get(u.get("id")));
            row.put("friend_set", friendsOf(u).get(me.get("id")));
            List<String> images = new ArrayList<>();
            for (int i = posts.size() - 1; i >= 0 && images.size() < 4; i--) {
                Map<String, Object> post = posts.get(i);
                if (u.get("id").equals(post.get("user_id")) && "0".equals(post.get("zone")) && sees(me, post)) {
                    for (Object file : (List<?>) post.get("files")) {
                        images.add(String.valueOf(((Map<?, ?>) file).get("url")));
                    }
                }
            }
            row.put("circle_images", images);
        }
        return row;
    }

    /** My record about another user: made by a request (agree absent) or an acceptance (agree 1); agree 2 refuses theirs.
     * A request to a user who needs no verification (not_confirm 1) makes us friends at once, in the chat service too. */
    private Object addFriend(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> other = user(need(p, "id", "参数错误"));
        String id = (String) other.get("id");
        String type = p.containsKey("type") ? p.get("type") : "add_1";
        if ("2".equals(p.get("agree"))) {
            friendsOf(other).remove(me.get("id"));
            return new Msg("已拒绝");
        }
        if (other == me) {
            throw new Failure("不能添加自己为好友");
        }
        if ("1".equals(p.get("agree"))) {
            if (!friendsOf(other).containsKey(me.get("id"))) {
                throw new Failure("好友申请已失效");
            }
        } else if (Integer.valueOf(1).equals(other.get(type))) {
            throw new Failure("对方不允许通过此方式添加");
        }
        Map<String, Object> set = new LinkedHashMap<>();
        set.put("remark", p.containsKey("remark") ? p.get("remark") : "");
        set.put("phone", p.containsKey("phone") ? p.get("phone") : p.containsKey("iphone") ? p.get("iphone") : "");
        for (String rule : RULES) {
            set.put(rule, 0);
        }
        set.put("add_type", type);
        friendsOf(me).put(id, set);
        if (!"1".equals(p.get("agree")) && Integer.valueOf(1).equals(other.get("not_confirm"))) {
            Map<String, Object> theirs = new LinkedHashMap<>(set);
            theirs.put("remark", "");
            theirs.put("phone", "");
            friendsOf(other).put((String) me.get("id"), theirs);
            EMClient.getInstance().contactManager().addContacts((String) me.get("id"), id);
            return new Msg("已添加");
        }
        return new Msg("1".equals(p.get("agree")) ? "已添加" : "好友申请已发送");
    }

    /** The users whose request to me waits for my answer. */
    private Object applies(Map<String, String> p, Map<String, Object> me) throws Failure {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : friends.entrySet()) {
            if (e.getValue().containsKey(me.get("id")) && !friendsOf(me).containsKey(e.getKey())) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_id", e.getKey());
                list.add(row);
            }
        }
        return list;
    }

    /** Other users by mobile (who allow it, add_1), account (add_2) or nickname, 20 a page. */
    private Object searchUser(Map<String, String> p, Map<String, Object> me) throws Failure {
        String keyword = need(p, "keyword", "请输入关键字");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : users.values()) {
            boolean found = keyword.equals(u.get("mobile")) && Integer.valueOf(0).equals(u.get("add_1"))
                    || keyword.equals(u.get("account")) && Integer.valueOf(0).equals(u.get("add_2"))
                    || String.valueOf(u.get("nickname")).contains(keyword);
            if (found && u != me) {
                list.add(profile(u));
            }
        }
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        return list.subList(Math.min(list.size(), (page - 1) * 20), Math.min(list.size(), page * 20));
    }

    /** The users among the phone-book numbers, with the records between us. */
    private Object searchByMobile(Map<String, String> p, Map<String, Object> me) throws Failure {
        List<String> mobiles = java.util.Arrays.asList(String.valueOf(p.get("mobile")).split(","));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : users.values()) {
            if (u != me && mobiles.contains(u.get("mobile"))) {
                Map<String, Object> row = profile(u);
                row.put("me_set", friendsOf(me).get(u.get("id")));
                row.put("friend_set", friendsOf(u).get(me.get("id")));
                list.add(row);
            }
        }
        return list;
    }

    /** The space (zone=1; with my_zone=1 the says alone, not the album posts) or circle posts that I may see, newest first,
     * 10 a page: of user_id, or with none, mine and my friends'. */
    private Object feed(Map<String, String> p, Map<String, Object> me) throws Failure {
        String zone = "1".equals(p.get("zone")) ? "1" : "0";
        String of = p.containsKey("user_id") ? user(p.get("user_id")).get("id").toString() : null;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Map<String, Object> post = posts.get(i);
            boolean whose = of == null ? post.get("user_id").equals(me.get("id")) || friendsOf(me).containsKey(post.get("user_id"))
                    : of.equals(post.get("user_id"));
            boolean say = !"1".equals(p.get("my_zone")) || !"3".equals(post.get("type"));
            if (whose && say && zone.equals(post.get("zone")) && sees(me, post)) {
                list.add(shown(post, me));
            }
        }
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        return list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10));
    }

    /** Whether I may see the post: mine, or a friend's that his rules about me and the post's audience allow. */
    private boolean sees(Map<String, Object> me, Map<String, Object> post) throws Failure {
        String id = (String) me.get("id");
        Map<String, Object> owner = user((String) post.get("user_id"));
        if (owner == me) {
            return true;
        }
        Map<String, Object> rules = friendsOf(owner).get(id);
        if (rules == null || !friendsOf(me).containsKey(owner.get("id"))) {
            return false;
        }
        if ("1".equals(post.get("zone"))) {
            return !Integer.valueOf(1).equals(owner.get("zone_none")) && !Integer.valueOf(1).equals(rules.get("zone"));
        }
        @SuppressWarnings("unchecked")
        List<String> users = (List<String>) post.get("users");
        String view = (String) post.get("view");
        long days = Long.parseLong(String.valueOf(owner.get("circle_time")));
        boolean inRange = days == 0 || Long.parseLong((String) post.get("create_time")) > System.currentTimeMillis() - days * 86400000L;
        return inRange && !Integer.valueOf(1).equals(rules.get("circle")) && ("0".equals(view)
                || "1".equals(view) && users.contains(id) || "2".equals(view) && !users.contains(id));
    }

    /** The post as the app reads it, with the author's name and whether I liked it. */
    private Map<String, Object> shown(Map<String, Object> post, Map<String, Object> me) throws Failure {
        Map<String, Object> row = new LinkedHashMap<>(post);
        Map<String, Object> author = user((String) post.get("user_id"));
        row.put("nickname", author.get("nickname"));
        row.put("avatar", author.get("avatar"));
        boolean liked = false;
        for (Map<String, Object> zan : praises(post)) {
            liked |= me.get("id").equals(zan.get("user_id"));
        }
        row.put("is_praise", liked ? "1" : "0");
        return row;
    }

    private Map<String, Object> post(String id) throws Failure {
        for (Map<String, Object> post : posts) {
            if (post.get("id").equals(id)) {
                return post;
            }
        }
        throw new Failure("动态不存在");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> praises(Map<String, Object> post) {
        return (List<Map<String, Object>>) post.get("praise");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> comments(Map<String, Object> post) {
        return (List<Map<String, Object>>) post.get("comment");
    }

    /** A user's space counts as I may see them: says, and the pictures of the albums. */
    private Object zoneNumber(Map<String, String> p, Map<String, Object> me) throws Failure {
        String of = p.containsKey("user_id") ? p.get("user_id") : (String) me.get("id");
        int number = 0, pic = 0;
        for (Map<String, Object> post : posts) {
            if (of.equals(post.get("user_id")) && "1".equals(post.get("zone")) && sees(me, post) && !"3".equals(post.get("type"))) {
                number++;
            }
        }
        for (Map<String, Object> album : albums.values()) {
            if (of.equals(album.get("user_id")) && (of.equals(me.get("id")) || "0".equals(album.get("view")))) {
                pic += picturesOf(album.get("id"), me).size();
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("number", number);
        data.put("pic", pic);
        return data;
    }

    private Object addPost(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> post = new LinkedHashMap<>();
        List<Map<String, Object>> files = new ArrayList<>();
        for (int i = 0; p.containsKey("files[" + i + "]"); i++) {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("url", p.get("files[" + i + "]"));
            files.add(file);
        }
        String title = p.containsKey("title") ? p.get("title").trim() : "";
        if (title.isEmpty() && files.isEmpty()) {
            throw new Failure("请输入内容");
        }
        post.put("id", String.valueOf(nextId++));
        post.put("type", p.containsKey("type") ? p.get("type") : "0");
        post.put("user_id", me.get("id"));
        post.put("create_time", String.valueOf(System.currentTimeMillis()));
        post.put("title", title);
        for (String key : new String[]{"location", "lat", "lng"}) {
            post.put(key, p.containsKey(key) ? p.get(key) : "");
        }
        post.put("zone", "1".equals(p.get("zone")) ? "1" : "0");
        post.put("view", p.containsKey("view") ? p.get("view") : "0");
        String users = p.containsKey("users") ? p.get("users") : "";
        post.put("users", users.isEmpty() ? new ArrayList<String>() : new ArrayList<>(java.util.Arrays.asList(users.split(","))));
        post.put("files", files);
        post.put("praise", new ArrayList<Map<String, Object>>());
        post.put("comment", new ArrayList<Map<String, Object>>());
        posts.add(post);
        return new Msg("发布成功");
    }

    /** Likes the post, or takes the like back; a like tells the post's owner. */
    private Object praise(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> post = post(p.get("id"));
        if (!sees(me, post)) {
            throw new Failure("动态不存在");
        }
        if (praises(post).removeIf(zan -> me.get("id").equals(zan.get("user_id")))) {
            return new Msg("已取消");
        }
        Map<String, Object> zan = new LinkedHashMap<>();
        zan.put("cid", post.get("id"));
        zan.put("user_id", me.get("id"));
        zan.put("nickname", me.get("nickname"));
        zan.put("create_time", String.valueOf(System.currentTimeMillis()));
        praises(post).add(zan);
        notice(post, me, "");
        return new Msg("点赞成功");
    }

    /** A comment on the post, or with reply_id an answer to that user; it tells the post's owner. */
    private Object comment(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> post = post(p.get("id"));
        String content = need(p, "content", "请输入评论内容");
        if (!sees(me, post)) {
            throw new Failure("动态不存在");
        }
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("id", String.valueOf(nextId++));
        comment.put("cid", post.get("id"));
        comment.put("user_id", me.get("id"));
        comment.put("nickname", me.get("nickname"));
        comment.put("avatar", me.get("avatar"));
        String reply = p.containsKey("reply_id") ? p.get("reply_id") : "";
        comment.put("reply_id", reply);
        comment.put("reply_nickname", reply.isEmpty() ? "" : user(reply).get("nickname"));
        comment.put("content", content);
        comment.put("create_time", String.valueOf(System.currentTimeMillis()));
        comments(post).add(comment);
        notice(post, me, content);
        return new Msg("评论成功");
    }

    /** A comment that the post's owner or its writer deletes. */
    private Object deleteComment(Map<String, String> p, Map<String, Object> me) throws Failure {
        String id = need(p, "id", "参数错误");
        for (Map<String, Object> post : posts) {
            for (Map<String, Object> comment : comments(post)) {
                if (id.equals(comment.get("id"))) {
                    if (!me.get("id").equals(post.get("user_id")) && !me.get("id").equals(comment.get("user_id"))) {
                        throw new Failure("无权删除该评论");
                    }
                    comments(post).remove(comment);
                    return new Msg("删除成功");
                }
            }
        }
        throw new Failure("评论不存在");
    }

    /** Tells the post's owner, as the chat user "admin", that someone liked (empty content) or commented on it. */
    private void notice(Map<String, Object> post, Map<String, Object> me, String content) {
        List<?> files = (List<?>) post.get("files");
        notice((String) post.get("user_id"), me, content, "1".equals(post.get("zone")) ? "zone" : "circle", (String) post.get("id"),
                files.isEmpty() ? "" : String.valueOf(((Map<?, ?>) files.get(0)).get("url")));
    }

    /** The notice itself: about the post or album id of model, whose picture is url. */
    private void notice(String owner, Map<String, Object> me, String content, String model, String id, String url) {
        if (owner.equals(me.get("id"))) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content.isEmpty() ? "赞了你的动态" : content, owner);
        message.setFrom("admin");
        message.setAttribute("id", id);
        message.setAttribute("model", model);
        message.setAttribute("user_id", (String) me.get("id"));
        message.setAttribute("content", content);
        message.setAttribute("url", url);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private List<Map<String, Object>> emojiOf(Map<String, Object> me) {
        return emoji.computeIfAbsent((String) me.get("id"), k -> new ArrayList<>());
    }

    /** The text of a QR image from /api/public/er: a user's (type 0), a group's (1) or a timetable's (2) code answers type:id. */
    private Object scan(Map<String, String> p, Map<String, Object> me) throws Failure {
        String[] code = need(p, "code", "无效的二维码").split(":");
        if (code.length != 3 || !"luolong".equals(code[0]) || !code[1].matches("[012]")
                || !("1".equals(code[1]) ? groups : users).containsKey(code[2])) {
            throw new Failure("无效的二维码");
        }
        return code[1] + ":" + code[2];
    }

    // ---- Albums (each picture keeps its likers and comments) and favourites ----
    private final Map<String, Map<String, Object>> albums = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> pictures = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> favourites = new HashMap<>();

    /** A new record with its id and the time it was made. */
    private Map<String, Object> row() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(nextId++));
        row.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        return row;
    }

    private Map<String, Object> myAlbum(String id, Map<String, Object> me) throws Failure {
        Map<String, Object> album = albums.get(id);
        if (album == null) {
            throw new Failure("相册不存在");
        }
        if (!me.get("id").equals(album.get("user_id"))) {
            throw new Failure("这不是您的相册");
        }
        return album;
    }

    /** Tells the album's owner of a like or comment on one of its pictures. */
    private void albumNotice(Map<String, Object> pic, Map<String, Object> me, String content) {
        Map<String, Object> album = albums.get(pic.get("pid"));
        notice((String) album.get("user_id"), me, content, "album", (String) album.get("id"), (String) pic.get("url"));
    }

    private Map<String, Object> picture(String id) throws Failure {
        Map<String, Object> pic = pictures.get(id);
        if (pic == null) {
            throw new Failure("照片不存在");
        }
        return pic;
    }

    @SuppressWarnings("unchecked")
    private static List<String> praiseOf(Map<String, Object> pic) {
        return (List<String>) pic.get("praise");
    }

    /** The album's pictures, newest first, as the app reads them. */
    private List<Map<String, Object>> picturesOf(Object albumId, Map<String, Object> me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> pic : pictures.values()) {
            if (albumId.equals(pic.get("pid"))) {
                Map<String, Object> shown = new LinkedHashMap<>();
                for (String key : new String[]{"id", "pid", "url", "create_time"}) {
                    shown.put(key, pic.get(key));
                }
                shown.put("praise_count", String.valueOf(praiseOf(pic).size()));
                shown.put("comment_count", String.valueOf(comments(pic).size()));
                shown.put("is_praise", praiseOf(pic).contains(me.get("id")) ? "1" : "0");
                list.add(0, shown);
            }
        }
        return list;
    }

    /** Albums of user id (others see only those visible to everyone), with their counts and covers. */
    private Object albumIndex(Map<String, String> p, Map<String, Object> me) throws Failure {
        String owner = need(p, "id", "参数错误");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> album : albums.values()) {
            if (owner.equals(album.get("user_id")) && (owner.equals(me.get("id")) || "0".equals(album.get("view")))) {
                list.add(0, shownAlbum(album, picturesOf(album.get("id"), me)));
            }
        }
        return list;
    }

    private static Map<String, Object> shownAlbum(Map<String, Object> album, List<Map<String, Object>> pics) {
        Map<String, Object> shown = new LinkedHashMap<>(album);
        shown.put("count", String.valueOf(pics.size()));
        if ("".equals(album.get("cover")) && !pics.isEmpty()) {
            shown.put("cover", pics.get(0).get("url"));
        }
        return shown;
    }

    private Object albumPictures(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> album = albums.get(need(p, "id", "参数错误"));
        if (album == null || "1".equals(album.get("view")) && !me.get("id").equals(album.get("user_id"))) {
            throw new Failure("相册不存在");
        }
        List<Map<String, Object>> list = picturesOf(album.get("id"), me);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("album", shownAlbum(album, list));
        data.put("list", list);
        return data;
    }

    /** A picture's likers and comments, with the names of who wrote and who was answered. */
    private Object pictureDetails(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> pic = picture(need(p, "id", "参数错误"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", pic.get("id"));
        data.put("user_id", albums.get(pic.get("pid")).get("user_id"));
        List<Map<String, Object>> praise = new ArrayList<>();
        for (String id : praiseOf(pic)) {
            Map<String, Object> zan = new LinkedHashMap<>();
            zan.put("user_id", id);
            zan.put("nickname", user(id).get("nickname"));
            praise.add(zan);
        }
        data.put("praise", praise);
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, Object> comment : comments(pic)) {
            Map<String, Object> shown = new LinkedHashMap<>(comment);
            shown.put("nickname", user((String) comment.get("user_id")).get("nickname"));
            comments.add(shown);
        }
        data.put("comment", comments);
        return data;
    }

    private List<Map<String, Object>> favouritesOf(Map<String, Object> me) {
        return favourites.computeIfAbsent((String) me.get("id"), k -> new ArrayList<>());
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

    // ---- wallet, red packets and the timetable ----

    private final Map<String, List<Map<String, Object>>> walletLog = new HashMap<>();
    /** Orders handed to the payment service, not yet confirmed paid: order text to {user, price, red}. */
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> reds = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    /** A positive amount of money from p[key], two decimals. */
    private static java.math.BigDecimal money(Map<String, String> p, String key) throws Failure {
        try {
            java.math.BigDecimal v = new java.math.BigDecimal(need(p, key, "请输入金额"));
            if (v.signum() <= 0 || v.scale() > 2) {
                throw new Failure("金额错误");
            }
            return v.setScale(2);
        } catch (NumberFormatException e) {
            throw new Failure("金额错误");
        }
    }

    private static java.math.BigDecimal balance(Map<String, Object> u) {
        return new java.math.BigDecimal(String.valueOf(u.get("balance")));
    }

    /** Adds change to u's balance and logs it in the wallet history. */
    private void change(Map<String, Object> u, java.math.BigDecimal change, String description) {
        u.put("balance", balance(u).add(change).setScale(2).toPlainString());
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("description", description);
        row.put("create_time", String.valueOf(System.currentTimeMillis()));
        row.put("change", (change.signum() > 0 ? "+" : "") + change.setScale(2).toPlainString());
        walletLog.computeIfAbsent((String) u.get("id"), k -> new ArrayList<>()).add(0, row);
    }

    /** A new order text for the payment service; what it pays for happens once the service confirms it. */
    private String order(Map<String, Object> me, java.math.BigDecimal price, String red) {
        String text = "app_id=luolong&out_trade_no=" + UUID.randomUUID().toString().replace("-", "")
                + "&total_amount=" + price.toPlainString() + "&subject=" + (red == null ? "recharge" : "red");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("user", me.get("id"));
        order.put("price", price);
        order.put("red", red);
        orders.put(text, order);
        return text;
    }

    /** Asks the payment service about my open orders: a paid one credits the balance or pays its red packet. */
    private void settle(Map<String, Object> me) {
        for (java.util.Iterator<Map.Entry<String, Map<String, Object>>> it = orders.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Map<String, Object>> e = it.next();
            if (!me.get("id").equals(e.getValue().get("user")) || !com.alipay.sdk.app.PayTask.isPaid(e.getKey())) {
                continue;
            }
            it.remove();
            if (e.getValue().get("red") == null) {
                change(me, (java.math.BigDecimal) e.getValue().get("price"), "余额充值");
            } else {
                reds.get(e.getValue().get("red")).put("paid", true);
            }
        }
    }

    /** My wallet history, newest first, 10 a page. */
    private Object wallet(Map<String, String> p, Map<String, Object> me) {
        List<Map<String, Object>> list = walletLog.getOrDefault(me.get("id"), new ArrayList<>());
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        return new ArrayList<>(list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10)));
    }

    /** Withdraws to the bound Alipay account. */
    private Object transfer(Map<String, String> p, Map<String, Object> me) throws Failure {
        java.math.BigDecimal fee = money(p, "total_fee");
        if (String.valueOf(me.get("alipay_account")).isEmpty()) {
            throw new Failure("请先绑定支付宝");
        }
        if (balance(me).compareTo(fee) < 0) {
            throw new Failure("余额不足");
        }
        change(me, fee.negate(), "提现到支付宝");
        return new Msg("提现成功");
    }

    /** A new red packet, unpaid: sum is the total, or for fixed shares in a group the share. */
    private Object redAdd(Map<String, String> p, Map<String, Object> me) throws Failure {
        java.math.BigDecimal sum = money(p, "sum");
        int number;
        try {
            number = Integer.parseInt(need(p, "number", "请输入红包个数"));
        } catch (NumberFormatException e) {
            throw new Failure("红包个数错误");
        }
        boolean group = "1".equals(p.get("wtype"));
        String type = group && "1".equals(p.get("type")) ? "1" : "0";
        if (number < 1 || !group && number != 1) {
            throw new Failure("红包个数错误");
        }
        java.math.BigDecimal total = group && "0".equals(type) ? sum.multiply(new java.math.BigDecimal(number)) : sum;
        if (total.compareTo(new java.math.BigDecimal("0.01").multiply(new java.math.BigDecimal(number))) < 0) {
            throw new Failure("每个红包至少0.01元");
        }
        Map<String, Object> red = new LinkedHashMap<>();
        String id = String.valueOf(nextId++);
        red.put("id", id);
        red.put("user_id", me.get("id"));
        red.put("title", need(p, "title", "请输入祝福语"));
        red.put("sum", total.toPlainString());
        red.put("number", String.valueOf(number));
        red.put("type", type);
        red.put("wtype", group ? "1" : "0");
        red.put("wid", need(p, "wid", "参数错误"));
        red.put("create_time", String.valueOf(System.currentTimeMillis()));
        red.put("paid", false);
        red.put("list", new ArrayList<Map<String, Object>>());
        reds.put(id, red);
        return id;
    }

    /** Pays my packet from the balance (type 0, with the pay password) or through the payment service (type 1). */
    private Object redPay(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> red = reds.get(need(p, "id", "参数错误"));
        if (red == null || !me.get("id").equals(red.get("user_id")) || Boolean.TRUE.equals(red.get("paid"))) {
            throw new Failure("红包不存在");
        }
        java.math.BigDecimal total = new java.math.BigDecimal((String) red.get("sum"));
        if ("1".equals(p.get("type"))) {
            return order(me, total, (String) red.get("id"));
        }
        String pwd = payPasswords.get(me.get("id"));
        if (pwd == null) {
            throw new Failure("请先设置支付密码");
        }
        if (!pwd.equals(p.get("pay_pwd"))) {
            throw new Failure("支付密码错误");
        }
        if (balance(me).compareTo(total) < 0) {
            throw new Failure("余额不足");
        }
        change(me, total.negate(), "发红包");
        red.put("paid", true);
        return new Msg("发送成功");
    }

    /** The packet of p[id], paid once the payment service took its sender's order. */
    private Map<String, Object> red(Map<String, String> p) throws Failure {
        Map<String, Object> red = reds.get(need(p, "id", "参数错误"));
        if (red == null) {
            throw new Failure("红包不存在");
        }
        settle(user((String) red.get("user_id")));
        return red;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> takers(Map<String, Object> red) {
        return (List<Map<String, Object>>) red.get("list");
    }

    /** A packet with its takers; l_status 1 once I took a share of it. */
    private Object redDetails(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> red = red(p);
        Map<String, Object> row = new LinkedHashMap<>(red);
        row.remove("paid");
        row.put("l_status", takers(red).stream().anyMatch(t -> me.get("id").equals(t.get("user_id"))) ? "1" : "0");
        return row;
    }

    /** Takes a share: random (at least 0.01 left for each share still to go) or fixed; the last takes what is left. */
    private Object redReceive(Map<String, String> p, Map<String, Object> me) throws Failure {
        Map<String, Object> red = red(p);
        List<Map<String, Object>> list = takers(red);
        int number = Integer.parseInt((String) red.get("number"));
        if (!Boolean.TRUE.equals(red.get("paid"))) {
            throw new Failure("红包未支付");
        }
        if (list.stream().anyMatch(t -> me.get("id").equals(t.get("user_id")))) {
            throw new Failure("您已领过这个红包");
        }
        if (list.size() >= number) {
            throw new Failure("红包已被领完");
        }
        if ("0".equals(red.get("wtype")) && me.get("id").equals(red.get("user_id"))) {
            throw new Failure("不能领取自己发的红包");
        }
        java.math.BigDecimal left = new java.math.BigDecimal((String) red.get("sum"));
        for (Map<String, Object> t : list) {
            left = left.subtract(new java.math.BigDecimal((String) t.get("price")));
        }
        int still = number - list.size();
        java.math.BigDecimal share;
        if (still == 1) {
            share = left;
        } else if ("1".equals(red.get("type"))) {
            long cents = left.movePointRight(2).longValue();
            long most = Math.min(cents - (still - 1), 2 * cents / still);
            share = new java.math.BigDecimal(1 + random.nextInt((int) most)).movePointLeft(2);
        } else {
            share = left.divide(new java.math.BigDecimal(still), 2, java.math.RoundingMode.DOWN);
        }
        Map<String, Object> taker = new LinkedHashMap<>();
        taker.put("user_id", me.get("id"));
        taker.put("create_time", String.valueOf(System.currentTimeMillis()));
        taker.put("price", share.toPlainString());
        list.add(taker);
        change(me, share, "领取红包");
        return new Msg("领取成功");
    }

    /** What I sent (paid packets) and took, with their totals, newest first. */
    private Object redRecords(Map<String, String> p, Map<String, Object> me) {
        settle(me);
        java.math.BigDecimal push = java.math.BigDecimal.ZERO.setScale(2), pull = push;
        int pushNumber = 0, pullNumber = 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> red : reds.values()) {
            if (me.get("id").equals(red.get("user_id")) && Boolean.TRUE.equals(red.get("paid"))) {
                push = push.add(new java.math.BigDecimal((String) red.get("sum")));
                pushNumber++;
                list.add(record("1", me.get("id"), red.get("create_time"), red.get("sum")));
            }
            for (Map<String, Object> t : takers(red)) {
                if (me.get("id").equals(t.get("user_id"))) {
                    pull = pull.add(new java.math.BigDecimal((String) t.get("price")));
                    pullNumber++;
                    list.add(record("0", red.get("user_id"), t.get("create_time"), t.get("price")));
                }
            }
        }
        list.sort((x, y) -> Long.compare(Long.parseLong((String) y.get("create_time")), Long.parseLong((String) x.get("create_time"))));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("push", push.toPlainString());
        data.put("push_number", String.valueOf(pushNumber));
        data.put("pull", pull.toPlainString());
        data.put("pull_number", String.valueOf(pullNumber));
        data.put("list", list);
        return data;
    }

    private Map<String, Object> record(String push, Object user, Object time, Object price) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("push", push);
        row.put("user_id", user);
        row.put("create_time", time);
        row.put("price", price);
        return row;
    }

    /** u's timetable: ten periods, each the filled cells by column (A the time, B to H the weekdays). */
    private List<Map<String, Object>> table(Map<String, Object> u) {
        return tables.computeIfAbsent((String) u.get("id"), k -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                rows.add(new LinkedHashMap<>());
            }
            return rows;
        });
    }

    /** Sets one cell; all fields empty deletes it. */
    private Object tableAdd(Map<String, String> p, Map<String, Object> me) throws Failure {
        String column = need(p, "column", "参数错误");
        int row;
        try {
            row = Integer.parseInt(need(p, "row", "参数错误"));
        } catch (NumberFormatException e) {
            throw new Failure("参数错误");
        }
        if (!column.matches("[A-H]") || row < 1 || row > 10) {
            throw new Failure("参数错误");
        }
        Map<String, Object> cell = new LinkedHashMap<>();
        for (String key : new String[]{"name", "location", "week", "length", "teacher"}) {
            String v = p.getOrDefault(key, "").trim();
            if (!v.isEmpty()) {
                cell.put(key, v);
            }
        }
        if (cell.isEmpty()) {
            table(me).get(row - 1).remove(column);
            return new Msg("删除成功");
        }
        table(me).get(row - 1).put(column, cell);
        return new Msg("保存成功");
    }
}
