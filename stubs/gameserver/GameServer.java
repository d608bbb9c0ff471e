/*
 * Stand-in for the game's server. It is NOT the real server: a plain local replacement, built only
 * on the JDK's com.sun.net.httpserver and org.json, that answers every call the SDK code makes (the
 * missions under FN_CGI_PREFIX/box, the pay calls under FN_CGI_PREFIX/wxpay, the real-name call
 * /box/fcm) with the fields that code reads, worked out from the requests and kept in memory. It
 * also serves the pages, placeholder pictures and videos that its replies name. Listens on
 * 127.0.0.1 only.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {

    /** One answered request: path without the "/box" prefix, its form/JSON/query params, the reply. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final String reply;

        Request(String path, Map<String, String> params, String reply) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.reply = reply;
        }
    }

    // ---- knobs a test may set ----
    /** need_real_name in /app/account and /box/fcm; also sent as fcm=1 (the real-name form cannot be closed). */
    public volatile boolean needRealName = false;
    /** The order calls answer ret -100 (pay ban). */
    public volatile boolean payBan = false;
    /** /app/login answers ret 1001 with loginRefuseMsg. */
    public volatile boolean refuseLogin = false;
    public volatile String loginRefuseMsg = "login refused";
    /** -1: minor_level follows from the registered ID card's birth date; 0..3 forces it. */
    public volatile int minorLevel = -1;
    /** Seconds of play left (cutdown); -1 no limit, 0 also answers can_login=false. */
    public volatile int cutdown = -1;
    /** wx_pay_method for APP orders: "APP" (SDK pay) or "MWEB" (H5 pay). MWEB orders always get MWEB. */
    public volatile String wxPayMethod = "APP";
    /** mandatory_update_version; "" means no forced update. */
    public volatile String mandatoryUpdateVersion = "";
    public volatile boolean forumSwitch = true;
    /** register_ttl for a user whose registration was not yet posted back; -1 reports at once. */
    public volatile int registerTtl = -1;
    /** ttl (seconds) of each delayed pay postback the server hands out. */
    public volatile int postbackTtl = 0;
    public volatile boolean videoGameShow = true;
    public volatile boolean adsOn = true;
    /** A path (without "/box") answered by an HTML error page instead of its JSON, as a broken gateway does. */
    public volatile String errorPage = "";
    /** The SMS outbox: phone number -> the last code /app/vcode sent to it. */
    public final Map<String, String> sms = new ConcurrentHashMap<>();

    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private static GameServer running;
    private final HttpServer http;
    private final String base;

    public static synchronized GameServer start(int port) {
        if (running != null) {
            if (running.http.getAddress().getPort() != port) {
                throw new IllegalStateException("game server already runs on port " + running.http.getAddress().getPort());
            }
            return running;
        }
        try {
            running = new GameServer(port);
            // A knob may be set for a whole run from the command line: -Dgameserver.<knob>=<value>.
            for (java.lang.reflect.Field knob : GameServer.class.getFields()) {
                String value = System.getProperty("gameserver." + knob.getName());
                if (value != null) {
                    knob.set(running, knob.getType() == boolean.class ? (Object) Boolean.valueOf(value)
                            : knob.getType() == int.class ? (Object) Integer.valueOf(value) : value);
                }
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("cannot start the game server on port " + port, e);
        }
        return running;
    }

    public static GameServer get() {
        return running;
    }

    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Marks an order paid: /wxpay/site/qr_status then answers its transaction id. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).transactionId = "42000" + digits(orderId, 15);
    }

    private GameServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "GameServer");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts it, so a JVM
        // whose other threads have ended is not kept alive by the server.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- state ----
    private static final class Device {
        final String id;
        boolean known, privacyChecked, reportedOpenid, realNamed;
        int minor;
        String pendingTel;

        Device(String id) { this.id = id; }
    }

    private static final class User {
        final String uid;
        final long firstSeen = System.currentTimeMillis() / 1000;
        String wxOpenid = "", qqOpenid = "", tel = "";
        boolean realNamed, regPostbacked, redPacketJoined;
        int minor, maxLevel;
        long balance, withdrawn;
        final Set<String> collected = new HashSet<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();

        User(String uid) { this.uid = uid; }
    }

    private static final class Order {
        final String id, payId, title;
        final int price;
        String transactionId = "";

        Order(String id, String payId, String title, int price) {
            this.id = id; this.payId = payId; this.title = title; this.price = price;
        }
    }

    private static final class Postback {
        final Map<String, Object> entry;
        final String owner;
        boolean handedOut;

        Postback(Map<String, Object> entry, String owner) { this.entry = entry; this.owner = owner; }
    }

    private static final String[][] TASKS = {
        {"1", "Reach level 1", "1", "100"},
        {"2", "Reach level 10", "10", "300"},
        {"3", "Reach level 30", "30", "500"},
    };
    private static final List<Integer> GEARS = Arrays.asList(100, 300, 500, 2000);
    private static final long POOL = 1000000;

    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String> tokenToDevice = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> loginKeyToUid = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Postback> postbacks = new ArrayList<>();
    private final List<Map<String, Object>> broadcasts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-type");
            if (type != null && type.contains("json")) {
                // A flat JSON object (the /box/fcm body); each value is kept as its text.
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    params.put(k, String.valueOf(json.get(k)));
                }
            } else {
                parseForm(body, params);
            }
            boolean box = path.startsWith("/box/");
            String key = box ? path.substring(4) : path;
            byte[] out;
            String contentType = "application/json; charset=utf-8";
            String record;
            if (key.startsWith("/img/")) {
                out = png(key);
                contentType = "image/png";
                record = "<png " + out.length + " bytes>";
            } else if (key.startsWith("/video/")) {
                out = new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                contentType = "video/mp4";
                record = "<mp4 " + out.length + " bytes>";
            } else {
                synchronized (this) {
                    record = page(key, params);
                    if (record != null) {
                        contentType = "text/html; charset=utf-8";
                    } else {
                        Object reply = answer(key, params, box);
                        record = reply == null ? null : json(reply);
                    }
                }
                out = record == null ? null : record.getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            requests.add(new Request(key, params, record));
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Map<String, String> p, boolean box) {
        Device d = device(p);
        User u = users.get(or(p.get("fn_uid"), p.get("open_id")));
        if (u != null && p.get("lvl") != null && p.get("lvl").matches("\\d{1,9}")) {
            u.maxLevel = Math.max(u.maxLevel, Integer.parseInt(p.get("lvl")));
        }
        switch (path) {
            case "/app/account": return account(d, p);
            case "/app/login": return login(d, p);
            case "/app/vcode": return vcode(d, p);
            case "/app/bind_tel": return bindTel(d, u, p);
            case "/app/bind": return bindWx(u, p);
            case "/fcm": return realName(d, u, p);
            case "/app/v1/privacy_read": d.privacyChecked = true; return ok();
            case "/stats_sdk_new":
                if ("openId".equals(p.get("report_type"))) d.reportedOpenid = true;
                return ok();
            case "/app/client_regpostbacked":
                if (u != null) u.regPostbacked = true;
                return ok();
            case "/wxpay/v2/app_order": return wxOrder(p);
            case "/wxpay/ali/order": return aliOrder(p);
            case "/wxpay/site/qr_status": return orderStatus(p);
            case "/app/video_ad_conf": return adConf(p);
            case "/ad/client_pay/callback": return payPostback(d, u, p);
            case "/ad/client_pay/report": return reportPostback(p);
            case "/redenvelop/info": return redPacket(u, p, ok());
            case "/redenvelop/collect": return collect(u, p);
            case "/redenvelop/withdraw": return withdraw(u, p);
            case "/app/h5game/conf": return o("ret", 0, "data", o("game_url", base + "/h5game/index.html",
                    "game_level", a(o("level", "5"), o("level", "10"), o("level", "20"))));
            case "/app/text_game": return textGame(d, u);
            case "/gameVideo/info": return videoGame(d, u, p);
            case "/rfm/list": return o("ret", 0, "data", a());
            default:
                // Reports and other fire-and-forget calls (/stats/report/*, /app/push/*, /app/payfail,
                // /app/h5game/level_up, /levelup, ...) are only recorded.
                return box ? ok() : null;
        }
    }

    // ---- account and login ----
    private Device device(Map<String, String> p) {
        String id = tokenToDevice.get(p.get("account_token"));
        if (id == null) id = p.get("fn_device_id_v1");
        if (empty(id)) {
            String hw = or(p.get("guid"), or(p.get("drmid"), or(p.get("oaid"), or(p.get("android_id"), p.get("imei")))));
            if (empty(hw)) hw = p.get("package_id") + "|" + p.get("firstInstallTime") + "|" + p.get("model");
            id = "d" + hash(p.get("appid") + "|" + hw).substring(0, 20);
        }
        return devices.computeIfAbsent(id, Device::new);
    }

    private Object account(Device d, Map<String, String> p) {
        boolean isNew = !d.known;
        d.known = true;
        String token = "t" + randomHex(16);
        tokenToDevice.put(token, d.id);
        Map<String, Object> data = o("is_new", isNew, "fn_device_id", d.id, "account_token", token,
                "is_reported_openid", d.reportedOpenid,
                "cs_gh_id", "gh_" + hash("cs|" + p.get("appid")).substring(0, 12),
                "forum_gh_id", "gh_" + hash("forum|" + p.get("appid")).substring(0, 12),
                "qq_group_num", "8" + digits("qq|" + p.get("appid"), 8), "qq_group_url", base + "/qq/group",
                "mandatory_update_version", mandatoryUpdateVersion, "update_url", base + "/download",
                "release_note", "A new version is ready.");
        data.putAll(fcmConf(d.realNamed, d.minor));
        data.putAll(o("push_title", "Come back", "push_text", "Your energy is full.",
                "app_forum_switch", forumSwitch, "privacy_checked", d.privacyChecked,
                "adjust_info", o("active", "", "register", "", "create_role", "", "login", "", "game_time", "", "pay", "")));
        return o("ret", 0, "data", data);
    }

    private Map<String, Object> fcmConf(boolean realNamed, int minor) {
        return o("is_real_named", realNamed, "need_real_name", needRealName, "can_login", cutdown != 0,
                "cutdown", cutdown, "fcm", needRealName ? 1 : 0,
                "minor_level", minorLevel >= 0 ? minorLevel : realNamed ? minor : 0);
    }

    private Object login(Device d, Map<String, String> p) {
        if (refuseLogin) return err(1001, loginRefuseMsg);
        int type = p.getOrDefault("login_type", "").matches("\\d") ? Integer.parseInt(p.get("login_type")) : 0;
        String key, tel = null;
        switch (type) {
            case 1: key = "guest:" + d.id; break;
            case 2:
                if (empty(p.get("auth_code"))) return err(1002, "missing WeChat auth code");
                key = "wx:" + wxOpenid(p.get("auth_code"));
                break;
            case 3:
                if (empty(p.get("qq_openid")) || empty(p.get("qq_access_token"))) return err(1002, "missing QQ openid or token");
                key = "qq:" + p.get("qq_openid");
                break;
            case 4:
                if (!empty(p.get("code"))) {
                    tel = d.pendingTel;
                    if (tel == null || !p.get("code").equals(sms.get(tel))) return err(1003, "wrong verification code");
                    sms.remove(tel);
                } else {
                    String refresh = String.valueOf(p.get("refresh_token"));
                    String expiry = refresh.replaceAll("^r(\\d{1,12})\\..*", "$1");
                    if (!refresh.equals(refreshToken(p.get("tel"), expiry)) || Long.parseLong(expiry) < now()) {
                        return err(1004, "phone login expired, please get a new code");
                    }
                    tel = p.get("tel");
                }
                key = "tel:" + tel;
                break;
            default: return err(1005, "unknown login_type");
        }
        String uid = loginKeyToUid.get(key);
        boolean isNewUser = uid == null;
        if (isNewUser) {
            uid = "u" + hash(p.get("appid") + "|" + key).substring(0, 20);
            User nu = new User(uid);
            if (type == 2) nu.wxOpenid = key.substring(3);
            if (type == 3) nu.qqOpenid = p.get("qq_openid");
            if (type == 4) nu.tel = tel;
            users.put(uid, nu);
            loginKeyToUid.put(key, uid);
        }
        User u = users.get(uid);
        if (d.realNamed && !u.realNamed) {
            u.realNamed = true;
            u.minor = d.minor;
        }
        String token = "s" + randomHex(16);
        tokenToDevice.put(token, d.id);
        String openid = type == 2 ? u.wxOpenid : type == 3 ? u.qqOpenid : "";
        Map<String, Object> data = o("is_real_named", u.realNamed,
                "register_ttl", registerTtl >= 0 && !u.regPostbacked ? registerTtl : -1,
                "delay_pay_list", pendingPostbacks(uid, true), "login_type", type,
                "fn_uid", uid, "openid", openid, "union_id", empty(openid) ? "" : "un" + hash(openid).substring(0, 14),
                "mini_openid", "", "token", token, "nick", "Player" + digits(uid, 6), "avatar", base + "/img/avatar_" + uid + ".png",
                "is_bind_wx", !u.wxOpenid.isEmpty(), "is_bind_tel", !u.tel.isEmpty(), "tel", u.tel, "is_new_user", isNewUser);
        if (type == 4) {
            String expiry = String.valueOf(now() + 30L * 86400);
            data.put("refresh_token", refreshToken(tel, expiry));
            data.put("refresh_token_expired_at", expiry);
        }
        return o("ret", 0, "data", data);
    }

    /** A phone's refresh token holds its expiry and a hash of both, so a later run of the stand-in knows it too. */
    private static String refreshToken(String tel, String expiry) {
        return "r" + expiry + "." + hash("refresh|" + tel + "|" + expiry).substring(0, 16);
    }

    private Object vcode(Device d, Map<String, String> p) {
        String tel = p.getOrDefault("tel", "");
        if (!tel.matches("1\\d{10}")) return err(1002, "invalid phone number");
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(tel, code);
        System.out.println("sms " + tel + " <- " + code);
        d.pendingTel = tel;
        return ok();
    }

    private Object bindTel(Device d, User u, Map<String, String> p) {
        if (u == null) return err(1007, "please log in first");
        String tel = d.pendingTel;
        if (tel == null || !String.valueOf(p.get("code")).equals(sms.get(tel))) return err(1003, "wrong verification code");
        String owner = loginKeyToUid.get("tel:" + tel);
        if (owner != null && !owner.equals(u.uid)) return err(1006, "this phone is bound to another account");
        sms.remove(tel);
        u.tel = tel;
        loginKeyToUid.put("tel:" + tel, u.uid);
        return o("ret", 0, "msg", "ok");
    }

    private Object bindWx(User u, Map<String, String> p) {
        if (u == null) return err(1007, "please log in first");
        if (empty(p.get("auth_code"))) return err(1002, "missing WeChat auth code");
        String openid = wxOpenid(p.get("auth_code"));
        String owner = loginKeyToUid.get("wx:" + openid);
        if (owner != null && !owner.equals(u.uid)) return err(1006, "this WeChat is bound to another account");
        u.wxOpenid = openid;
        loginKeyToUid.put("wx:" + openid, u.uid);
        return o("ret", 0, "msg", "ok");
    }

    private Object realName(Device d, User u, Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim();
        String id = p.getOrDefault("id", "").trim().toUpperCase();
        if (name.length() < 2 || name.length() > 25) return err(1010, "invalid name");
        LocalDate birth = birthDate(id);
        if (birth == null) return err(1011, "invalid ID card number");
        int age = Period.between(birth, LocalDate.now()).getYears();
        int minor = age >= 18 ? 0 : age >= 16 ? 1 : age >= 8 ? 2 : 3;
        d.realNamed = true;
        d.minor = minor;
        if (u != null) {
            u.realNamed = true;
            u.minor = minor;
        }
        return o("ret", 0, "msg", "ok", "data", fcmConf(true, minor));
    }

    private static LocalDate birthDate(String id) {
        String date;
        if (id.matches("\\d{17}[\\dX]")) {
            int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
            if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
            date = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            date = "19" + id.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- pay ----
    private Order newOrder(Map<String, String> p) {
        int price = p.getOrDefault("price", "").matches("\\d{1,9}") ? Integer.parseInt(p.get("price")) : 0;
        if (price <= 0) return null;
        String id = "o" + (++seq) + randomHex(6);
        Order order = new Order(id, "p" + hash(id).substring(0, 12), p.getOrDefault("title", ""), price);
        orders.put(id, order);
        return order;
    }

    private Object wxOrder(Map<String, String> p) {
        if (payBan) return err(-100, "pay is banned for this account");
        Order order = newOrder(p);
        if (order == null) return err(3001, "invalid price");
        String method = "MWEB".equals(p.get("trade_type")) ? "MWEB" : wxPayMethod;
        Map<String, Object> data = o("appid", p.get("game_appid"), "partnerid", "19" + digits(String.valueOf(p.get("game_appid")), 8),
                "prepayid", "wx" + hash(order.id).substring(0, 28), "package", "Sign=WXPay",
                "noncestr", randomHex(16), "timestamp", String.valueOf(now()));
        data.put("sign", hash(data.toString()).toUpperCase());
        data.putAll(o("order_id", order.id, "pay_id", order.payId, "price", order.price, "wx_pay_method", method,
                "mweb_url", base + "/wxpay/mweb?order_id=" + order.id));
        return o("ret", 0, "data", data);
    }

    private Object aliOrder(Map<String, String> p) {
        if (payBan) return err(-100, "pay is banned for this account");
        Order order = newOrder(p);
        if (order == null) return err(3001, "invalid price");
        String info = "app_id=" + p.get("game_appid") + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + order.id
                + "&total_amount=" + String.format("%d.%02d", order.price / 100, order.price % 100) + "&subject=" + order.title
                + "&timestamp=" + now();
        return o("ret", 0, "data", o("order_info", info + "&sign=" + hash(info), "sandbox", 1, "order_id", order.id, "price", order.price));
    }

    private Object orderStatus(Map<String, String> p) {
        Order order = orders.get(p.get("order_id"));
        if (order == null) return o("ret", 3002, "msg", "no such order", "transaction_id", "");
        return o("ret", 0, "order_id", order.id, "pay_id", order.payId, "price", order.price, "transaction_id", order.transactionId);
    }

    private Object adConf(Map<String, String> p) {
        String type = p.getOrDefault("ad_type", "");
        return o("ret", 0, "data", o(type, adsOn ? o("topon", "b" + hash(p.get("appid") + "|" + type).substring(0, 13)) : o()));
    }

    /** Records a client pay for delayed attribution and hands out the postbacks not yet handed out. */
    private Object payPostback(Device d, User u, Map<String, String> p) {
        String owner = u == null ? d.id : u.uid;
        int amount = p.getOrDefault("amount", "").matches("-?\\d{1,9}") ? Integer.parseInt(p.get("amount")) : 0;
        postbacks.add(new Postback(o("report_id", ++seq, "content_type", p.getOrDefault("content_type", ""),
                "title", p.getOrDefault("title", ""), "pid", p.getOrDefault("pid", ""),
                "paymethod", p.getOrDefault("paymethod", "0"), "amount", amount, "ttl", postbackTtl), owner));
        return o("ret", 0, "delay_pay_list", pendingPostbacks(owner, false));
    }

    private List<Object> pendingPostbacks(String owner, boolean all) {
        List<Object> list = new ArrayList<>();
        for (Postback pb : postbacks) {
            if (pb.owner.equals(owner) && (all || !pb.handedOut)) {
                pb.handedOut = true;
                list.add(pb.entry);
            }
        }
        return list;
    }

    private Object reportPostback(Map<String, String> p) {
        postbacks.removeIf(pb -> String.valueOf(pb.entry.get("report_id")).equals(p.get("report_id")));
        return ok();
    }

    // ---- red packet ----
    private Object redPacket(User u, Map<String, String> p, Map<String, Object> reply) {
        if (u == null) return err(1007, "please log in first");
        u.redPacketJoined = true;
        long given = 0, collected = 0;
        int participants = 0;
        for (User x : users.values()) {
            given += x.withdrawn;
            collected += x.balance + x.withdrawn;
            if (x.redPacketJoined) participants++;
        }
        long start = p.getOrDefault("zone_open_time", "").matches("\\d{1,15}") ? Long.parseLong(p.get("zone_open_time")) : 0;
        if (start > 100000000000L) start /= 1000;
        if (start <= 0) start = u.firstSeen;
        List<Object> tasks = new ArrayList<>();
        for (String[] t : TASKS) {
            tasks.add(o("task_id", t[0], "desc", t[1], "status", taskStatus(u, t), "amount", Integer.parseInt(t[3])));
        }
        List<Object> mine = new ArrayList<>(u.withdrawals);
        Collections.reverse(mine);
        List<Object> news = new ArrayList<>(broadcasts.subList(Math.max(0, broadcasts.size() - 10), broadcasts.size()));
        Collections.reverse(news);
        reply.put("data", o("stats", o("total_withdraw_amount", given, "participants", participants, "collectable_amount", POOL - collected),
                "info", o("act_end_time", Math.max(0, start + 7 * 86400 - now()), "is_bind_wx", !u.wxOpenid.isEmpty(),
                        "total_amount", u.balance, "withdraw_amount", u.withdrawn),
                "task_details", tasks, "withdraw_details", mine, "broadcasts", news, "withdraw_gear", new ArrayList<Object>(GEARS)));
        return reply;
    }

    private static int taskStatus(User u, String[] task) {
        return u.collected.contains(task[0]) ? 2 : u.maxLevel >= Integer.parseInt(task[2]) ? 1 : 0;
    }

    private Object collect(User u, Map<String, String> p) {
        if (u == null) return err(1007, "please log in first");
        for (String[] t : TASKS) {
            if (t[0].equals(p.get("task_id"))) {
                int status = taskStatus(u, t);
                if (status != 1) return err(2001, status == 2 ? "reward already collected" : "task not finished yet");
                u.collected.add(t[0]);
                u.balance += Integer.parseInt(t[3]);
                return redPacket(u, p, ok());
            }
        }
        return err(2002, "no such task");
    }

    private Object withdraw(User u, Map<String, String> p) {
        if (u == null) return err(1007, "please log in first");
        int amount = p.getOrDefault("amount", "").matches("\\d{1,9}") ? Integer.parseInt(p.get("amount")) : 0;
        if (!GEARS.contains(amount)) return err(2003, "invalid withdrawal amount");
        if (u.wxOpenid.isEmpty()) return err(2004, "please bind WeChat first");
        if (amount > u.balance) return err(2005, "red packet balance too low");
        u.balance -= amount;
        u.withdrawn += amount;
        u.withdrawals.add(o("withdraw_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "amount", amount));
        broadcasts.add(o("id", u.uid.substring(0, 4) + "***", "amount", amount));
        return redPacket(u, p, ok());
    }

    // ---- mini games ----
    private Object textGame(Device d, User u) {
        String who = u == null ? d.id : u.uid;
        return o("ret", 0, "data", o("text_game", o(
                "desc", o("title", "Which hero are you?", "desc", "Answer three questions to find out.",
                        "result_title", "Your result", "result", "Your hero"),
                "questions", a(o("index", 1, "question", "Sword or bow?", "option_a", "Sword", "option_b", "Bow"),
                        o("index", 2, "question", "Day or night?", "option_a", "Day", "option_b", "Night"),
                        o("index", 3, "question", "Attack or defend?", "option_a", "Attack", "option_b", "Defend")),
                "answers", a(o("gift_code", giftCode(who, "warrior"), "grade_opt", a("AAA", "AAB", "ABA", "BAA"),
                                "grade_desc", "Warrior", "icons", a(base + "/img/gift_warrior.png")),
                        o("gift_code", giftCode(who, "ranger"), "grade_opt", a("BBB", "BBA", "BAB", "ABB"),
                                "grade_desc", "Ranger", "icons", a(base + "/img/gift_ranger.png"))),
                "imgs", o("cover", img("cover"), "question_bg", img("question_bg"), "result_bg", img("result_bg"),
                        "start_btn", img("start_btn"), "confirm_btn", img("confirm_btn"), "btn_a", img("btn_a"),
                        "btn_b", img("btn_b"), "question_dlg", img("question_dlg"), "question_header", img("question_header")))));
    }

    private Object videoGame(Device d, User u, Map<String, String> p) {
        if (!videoGameShow) return o("ret", 0, "data", o("is_show", false));
        String who = (u == null ? d.id : u.uid) + "|" + p.get("zone_id");
        List<Object> videos = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            videos.add(o("video", base + "/video/" + i + ".mp4", "theme_img", img("video_theme_" + i),
                    "start_img", img("video_start_" + i), "gift_code", giftCode(who, "video" + i),
                    "title_text", "Watch clip " + i + " and pick the ending", "gift_icon", a(img("video_gift_" + i)),
                    "options_text", a("Ending A", "Ending B")));
        }
        return o("ret", 0, "data", o("is_show", true, "activity_bg", img("video_bg"), "video_list", videos));
    }

    private String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private static String giftCode(String who, String what) {
        return ("G" + hash(who + "|" + what).substring(0, 9)).toUpperCase();
    }

    // ---- pages and pictures ----
    private String page(String path, Map<String, String> p) {
        String body;
        if (path.equals(errorPage)) return "<!DOCTYPE html><html><body><h3>502 Bad Gateway</h3></body></html>";
        switch (path) {
            case "/h5game/index.html":
                body = "<h3>Front game</h3><p>Gift code: <b id='code'>H5GIFT01</b></p>"
                        + "<button onclick=\"HybridAPI.sendNotifyToNative('copy', document.getElementById('code').innerText)\">Copy</button>"
                        + "<button onclick=\"HybridAPI.sendNotifyToNative('exit_game', '')\">Exit</button>";
                break;
            case "/wxpay/mweb":
                Order order = orders.get(p.get("order_id"));
                body = "<h3>WeChat H5 pay</h3><p>Order " + (order == null ? "unknown" : order.id + ", " + order.price + " fen")
                        + "</p><a href='weixin://wap/pay?order_id=" + p.get("order_id") + "'>Pay in WeChat</a>";
                break;
            case "/privacy.html":
                body = "<h3>Privacy policy</h3><p>The game keeps your device id, account and orders to run your account.</p>";
                break;
            case "/qq/group":
                body = "<h3>Player QQ group</h3>";
                break;
            case "/download":
                body = "<h3>Download the new version</h3>";
                break;
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>stand-in</title></head><body>" + body + "</body></html>";
    }

    /** A solid 64x64 picture whose colour follows from its name, so different pictures look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- small helpers ----
    private static Map<String, Object> ok() {
        return o("ret", 0);
    }

    private static Map<String, Object> err(int ret, String msg) {
        return o("ret", ret, "msg", msg);
    }

    private static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> a(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String or(String a, String b) {
        return empty(a) ? b : a;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String wxOpenid(String authCode) {
        return "o" + hash("wx|" + authCode).substring(0, 27);
    }

    private static String hash(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** n decimal digits that follow from s. */
    private static String digits(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (char c : hash(s).substring(0, n).toCharArray()) sb.append(Character.digit(c, 16) % 10);
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** JSON text with every non-ASCII character escaped, so any client charset reads it alike. */
    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        for (char c : JSONObject.wrap(v).toString().toCharArray()) {
            if (c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
}
