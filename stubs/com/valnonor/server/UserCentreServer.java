/*
 * Every request goes through serve, which strips leading slashes from the path and picks a handler
 * by exact match or, failing that, by the path without its trailing digits, so msg/3 reaches msg/.
 * Query and body form pairs, plus the path itself, go into one map. The handler runs while holding
 * this object's lock, which is the same lock the public getters take, so a test reads the account
 * state consistently. start must run before any request, because fill builds the lists and their
 * links from the base URL, which carries the chosen port.
 */
package com.valnonor.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the user centre's server (not the real service): a plain HTTP server on 127.0.0.1
 * holding one account in memory (user name, password, platform-coin balance, real-name state,
 * phone, sub-accounts, coupons, gifts, tasks, messages, guides, schedule, trades, GM schemes,
 * welfare and announcement). Each endpoint answers from that state and the request's form values;
 * the pages the web window opens are plain HTML, and the logo and avatar are the placeholder PNGs
 * beside this file. start() picks a free port and returns the base URL to put in
 * UConstants.setBaseUrl; stop() ends it. An endpoint is one on(path, handler) line in endpoints()
 * and one method; a path ending in "/" also answers that path with a number after it.
 */
public class UserCentreServer {

    /**
     * Answers one request; the returned object is sent as JSON, a String as an HTML page, bytes as a
     * PNG image, null as not found.
     */
    private interface Endpoint {
        Object answer(Map<String, String> form);
    }

    private static final int PAGE_SIZE = 10;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private HttpServer server;
    private String base;

    // The one account.
    public final String username = "player01";
    private String password = "123456";
    private int balance = 100;
    private boolean realNamed;
    private boolean cancelled;
    private String phone;
    private String smsPhone;
    private String smsCode;
    private Map<String, Object> role;
    private Map<String, Object> notice;
    private final List<Map<String, Object>> subAccounts = new ArrayList<>();
    private final List<Map<String, Object>> coupons = new ArrayList<>();
    private final List<Map<String, Object>> myCoupons = new ArrayList<>();
    private final List<Map<String, Object>> gifts = new ArrayList<>();
    private final List<Map<String, Object>> tasks = new ArrayList<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> strategies = new ArrayList<>();
    private final List<Map<String, Object>> schedule = new ArrayList<>();
    private final List<Map<String, Object>> trades = new ArrayList<>();
    private final List<Map<String, Object>> gmSchemes = new ArrayList<>();
    private final List<Map<String, Object>> gmSent = new ArrayList<>();

    public UserCentreServer() {
        endpoints();
    }

    /** Fills the account; pages the account links to live under the server's base URL. */
    private void fill(String base) {
        subAccounts.add(map("username", username + "_1", "nickname", "小号1"));
        subAccounts.add(map("username", username + "_2", "nickname", "小号2"));
        for (int i = 1; i <= 3; i++) coupons.add(map("cid", i, "name", "满" + i * 10 + "减" + i, "money", String.valueOf(i)));
        for (int i = 1; i <= 12; i++) gifts.add(map("id", i, "name", "礼包" + i, "content", "金币x" + i * 100, "getstatus", 0, "code", ""));
        tasks.add(map("id", 1, "tid", 1, "title", "每日登录", "task_condition", "登录1次", "redpacket", "5", "finished", "1", "type", 1));
        tasks.add(map("id", 2, "tid", 2, "title", "角色升到10级", "task_condition", "10级", "redpacket", "10", "finished", "0", "type", 1));
        tasks.add(map("id", 3, "tid", 3, "title", "首次充值", "task_condition", "充值1次", "redpacket", "20", "finished", "0", "type", 0));
        for (int i = 1; i <= 15; i++) messages.add(map("title", "消息" + i, "time", "2026-01-" + (10 + i), "url", base + "msg/" + i));
        notice = map("t_title", "公告", "t_desc", "新服今日开启", "url", base + "post/1");
        for (int i = 1; i <= 8; i++) strategies.add(map("post_title", "攻略" + i, "url", base + "guide/" + i));
        for (int i = 1; i <= 14; i++) schedule.add(map("sname", "S" + i + "服", "time", "2026-02-" + (10 + i), "type", i % 2));
        for (int i = 1; i <= 11; i++) trades.add(map("title", "账号" + i, "price", String.valueOf(i * 50), "time", "2026-01-0" + (i % 9 + 1)));
        List<Map<String, Object>> modes = new ArrayList<>();
        modes.add(map("id", 1, "name", "新手礼包"));
        modes.add(map("id", 2, "name", "进阶礼包"));
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(map("id", 101, "name", "钻石", "number", 1000));
        items.add(map("id", 102, "name", "金币", "number", 50000));
        gmSchemes.add(map("id", 1, "name", "GM方案一", "av", 1, "lists1", modes, "lists2", items));
        gmSchemes.add(map("id", 2, "name", "GM方案二", "av", 0, "lists1", new ArrayList<>(), "lists2", new ArrayList<>()));
    }

    private void endpoints() {
        on("User/login", this::login);
        on("User/role", this::role);
        on("User/ptb_pay", this::ptbPay);
        on("User/pay_order", this::payOrder);
        on("User/info", this::info);
        on("User/sub_accounts", f -> map("a", 1, "data", subAccounts));
        on("User/sub_rename", this::subRename);
        on("User/cancel", this::cancel);
        on("User/coupons", f -> map("a", 1, "c", map("data", coupons)));
        on("User/my_coupons", f -> page(myCoupons, f));
        on("User/coupon_get", this::couponGet);
        on("User/gifts", f -> page(gifts, f));
        on("User/gift_get", this::giftGet);
        on("User/strategies", f -> page(strategies, f));
        on("User/sms", this::sms);
        on("User/real_name", this::realName);
        on("User/bind_phone", this::bindPhone);
        on("User/messages", this::messages);
        on("User/recharge", this::recharge);
        on("User/schedule", f -> page(filter(schedule, f.get("type")), f));
        on("User/tasks", f -> map("a", 1, "d", "每日0点刷新任务", "c", filter(tasks, f.get("type"))));
        on("User/task_get", this::taskGet);
        on("User/trades", f -> page(trades, f));
        on("UserFL/flscheme", f -> map("a", 1, "c", gmSchemes));
        on("UserFL/flschemeinfo", f -> map("a", 1, "c", find(gmSchemes, "id", f.get("t"))));
        on("UserFL/send_good", this::sendGood);
        on("UserFL/send_package", this::sendPackage);
        on("UserFL/goods_clean", f -> clean("good"));
        on("UserFL/mails_clean", f -> clean("package"));
        // The channel SDK's role report (com.pelvito.sdk.GetDataImpl.upload).
        on("sdk/setGameRoleInfo", this::channelRole);
        // The pages the user centre's web window opens.
        on("msg/", f -> entryPage(messages, "title", f));
        on("guide/", f -> entryPage(strategies, "post_title", f));
        on("post/", f -> html(notice.get("t_title"), notice.get("t_desc")));
        on("agreement.html", f -> html("用户协议"));
        on("policy.html", f -> html("隐私政策"));
        on("statement.html", f -> html("免责声明"));
        on("service", f -> html("客服"));
        on("gm_permission", f -> html("GM权限"));
        on("wxpay", f -> html("微信支付", f.get("total_amount") + "元",
                "<a href=\"weixin://wxpay/bizpayurl?out_trade_no=" + f.get("out_trade_no") + "\">立即支付</a>"));
        // The 个人中心 page the avatar opens in the browser, and the images the floating button,
        // the main window and the avatar show.
        on("user", f -> username.equals(f.get("z")) ? html("个人中心", "账号：" + username, "平台币：" + balance) : null);
        on("logo.png", f -> image("logo.png"));
        on("avatar.png", f -> image("avatar.png"));
    }

    /** Registers an endpoint under its path (no leading slash). */
    private void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        fill(base);
        server.createContext("/", this::serve);
        server.start();
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The last code sent by SMS: what the user would read on the phone. */
    public synchronized String getSmsCode() {
        return smsCode;
    }

    public synchronized int getBalance() {
        return balance;
    }

    /** The last role reported, null before the first report. */
    public synchronized Map<String, Object> getRole() {
        return role;
    }

    /** What the GM windows sent and no clean has removed yet: kind "good" or "package", id. */
    public synchronized List<Map<String, Object>> getGmSent() {
        return new ArrayList<>(gmSent);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Endpoint endpoint = endpoints.getOrDefault(path, endpoints.get(path.replaceFirst("\\d+$", "")));
        Object answer = null;
        if (endpoint != null) {
            Map<String, String> form = new HashMap<>();
            form.put("path", path);
            parse(exchange.getRequestURI().getRawQuery(), form);
            parse(read(exchange.getRequestBody()), form);
            synchronized (this) {
                answer = endpoint.answer(form);
            }
        }
        int status = answer == null ? 404 : 200;
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : (answer == null ? "not found" : answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png"
                : (answer instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object login(Map<String, String> f) {
        if (cancelled || !username.equals(f.get("z")) || !password.equals(f.get("p"))) {
            return map("z", 0, "x", cancelled ? "账号已注销" : "用户名或密码错误");
        }
        return map("z", 1, "x", "登录成功", "b", username, "d", Long.toHexString(random.nextLong()),
                "e", String.valueOf(System.currentTimeMillis() / 1000), "sid", "1", "rz", realNamed ? "1" : "0",
                "gm", 1, "ptb", 1);
    }

    private Object role(Map<String, String> f) {
        role = map("id", f.get("c"), "name", f.get("d"), "level", f.get("l"), "serverId", f.get("f"), "serverName", f.get("x"));
        return map("a", 1, "b", "角色已上报");
    }

    /** authcode is the role as Base64 JSON; the answer echoes who was reported where. */
    private Object channelRole(Map<String, String> f) {
        try {
            String json = new String(java.util.Base64.getDecoder().decode(f.get("authcode")), "UTF-8");
            Map<?, ?> reported = gson.fromJson(json, Map.class);
            return map("code", 1, "msg", "角色上报成功", "data", map("username", reported.get("username"),
                    "roleid", reported.get("roleid"), "rolename", reported.get("rolename"), "zoneid", reported.get("zoneid")));
        } catch (Exception e) {
            return map("code", 0, "msg", "authcode无效");
        }
    }

    private Object ptbPay(Map<String, String> f) {
        if (!username.equals(f.get("z"))) return map("z", 0, "b", "请先登录");
        int amount = toInt(f.get("m"));
        if (amount <= 0) return map("z", 0, "b", "金额错误");
        if (amount > balance) return map("z", 0, "b", "平台币余额不足");
        balance -= amount;
        trades.add(0, map("title", f.get("n"), "price", String.valueOf(amount), "time", "now"));
        return map("z", 1, "b", "支付成功", "c", String.valueOf(balance));
    }

    /** An order paid by Alipay or WeChat: what the pay SDK or page needs; the order stays unpaid. */
    private Object payOrder(Map<String, String> f) {
        if (!username.equals(f.get("z"))) return map("z", 0, "b", "请先登录");
        if (empty(f.get("o")) || !(toDouble(f.get("m")) > 0)) return map("z", 0, "b", "订单错误");
        return order(f.get("type"), f.get("o"), f.get("m"));
    }

    /** Alipay's order string, or WeChat's pay page. */
    private Object order(String type, String order, Object amount) {
        String query = "out_trade_no=" + order + "&total_amount=" + amount;
        return map("z", 1, "b", "下单成功", "c", "zfb".equals(type) ? "alipay_sdk=stand-in&" + query : base + "wxpay?" + query);
    }

    private Object info(Map<String, String> f) {
        return map("a", "1", "c", map(
                "uinfo", map("money", String.valueOf(balance), "avatar", base + "avatar.png", "id_card", realNamed ? "1" : "0",
                        "nicename", username, "mobile", phone != null ? "1" : "0"),
                "ginfo", map("redpacket", 1, "fanli", "充值返利10%", "flshow", 1, "qun", "", "gid", 1, "gamename", "测试游戏"),
                "tinfo", map("t_button", "领取", "t_title", "福利", "t_desc", "每日福利"),
                "post", notice));
    }

    /** The page of the list entry whose url was asked for: its title; null (not found) for no such entry. */
    private Object entryPage(List<Map<String, Object>> all, String titleKey, Map<String, String> f) {
        Map<String, Object> entry = find(all, "url", base + f.get("path"));
        return entry == null ? null : html(entry.get(titleKey));
    }

    private Object subRename(Map<String, String> f) {
        Map<String, Object> account = find(subAccounts, "username", f.get("u"));
        if (account == null) return map("a", 0, "b", "小号不存在");
        if (empty(f.get("n"))) return map("a", 0, "b", "请输入小号名称");
        account.put("nickname", f.get("n"));
        return map("a", 1, "b", "修改成功");
    }

    private Object cancel(Map<String, String> f) {
        if (!password.equals(f.get("p"))) return map("a", 0, "b", "密码错误");
        cancelled = true;
        return map("a", 1, "b", "账号已注销");
    }

    private Object couponGet(Map<String, String> f) {
        Map<String, Object> coupon = find(coupons, "cid", f.get("cid"));
        if (coupon == null) return map("a", 0, "b", "优惠券不存在");
        if (find(myCoupons, "cid", f.get("cid")) != null) return map("a", 0, "b", "已领取过该优惠券");
        myCoupons.add(coupon);
        return map("a", 1, "b", "领取成功");
    }

    private Object giftGet(Map<String, String> f) {
        Map<String, Object> gift = find(gifts, "id", f.get("id"));
        if (gift == null) return map("a", 0, "b", "礼包不存在");
        if (Integer.valueOf(1).equals(gift.get("getstatus"))) return map("a", 0, "b", "已领取", "c", gift.get("code"));
        gift.put("getstatus", 1);
        gift.put("code", "GIFT" + gift.get("id") + "-" + Integer.toHexString(random.nextInt(0x100000) + 0x100000).toUpperCase());
        return map("a", 1, "b", "领取成功", "c", gift.get("code"));
    }

    private Object sms(Map<String, String> f) {
        String number = f.get("phone");
        if (number == null || !number.matches("1\\d{10}")) return map("a", 0, "b", "手机号格式错误");
        smsPhone = number;
        smsCode = String.valueOf(100000 + random.nextInt(900000));
        return map("a", 1, "b", "验证码已发送");
    }

    private Object realName(Map<String, String> f) {
        if (empty(f.get("name"))) return map("z", 0, "b", "请输入真实姓名");
        if (f.get("card") == null || !f.get("card").matches("\\d{17}[\\dXx]")) return map("z", 0, "b", "身份证号码格式错误");
        realNamed = true;
        return map("z", 1, "b", "实名认证成功");
    }

    /**
     * With the bound phone's code, p becomes the new password; any other phone is bound once p is
     * the account's password.
     */
    private Object bindPhone(Map<String, String> f) {
        boolean change = f.get("phone") != null && f.get("phone").equals(phone);
        if (!change && !password.equals(f.get("p"))) return map("a", 0, "b", "密码错误");
        if (smsCode == null || !smsCode.equals(f.get("code")) || !smsPhone.equals(f.get("phone"))) {
            return map("a", 0, "b", "验证码错误");
        }
        if (change && empty(f.get("p"))) return map("a", 0, "b", "请输入新密码");
        smsCode = null;
        if (change) {
            password = f.get("p");
            return map("a", 1, "b", "密码已修改");
        }
        phone = smsPhone;
        return map("a", 1, "b", "绑定成功");
    }

    private Object messages(Map<String, String> f) {
        List<?> lists = (List<?>) page(messages, f).get("lists");
        return lists.isEmpty() ? map("a", 0, "b", "没有更多消息") : map("a", 1, "c", lists);
    }

    private Object recharge(Map<String, String> f) {
        int amount = toInt(f.get("m"));
        if (amount <= 0) return map("z", 0, "b", "请输入正确的金额");
        return order(f.get("type"), "R" + System.currentTimeMillis(), amount);
    }

    private Object taskGet(Map<String, String> f) {
        Map<String, Object> task = find(tasks, "tid", f.get("tid"));
        if (task == null) return map("a", 0, "b", "任务不存在");
        if (!"1".equals(task.get("finished"))) return map("a", 0, "b", "2".equals(task.get("finished")) ? "奖励已领取" : "任务未完成");
        task.put("finished", "2");
        balance += toInt((String) task.get("redpacket"));
        return map("a", 1, "b", "领取成功", "c", task.get("redpacket"));
    }

    private Object sendGood(Map<String, String> f) {
        Map<String, Object> scheme = find(gmSchemes, "id", f.get("t"));
        @SuppressWarnings("unchecked")
        Map<String, Object> item = scheme == null ? null : find((List<Map<String, Object>>) scheme.get("lists2"), "id", f.get("g"));
        if (item == null) return map("a", 0, "b", "物品不存在");
        int num = toInt(f.get("num"));
        if (num <= 0 || num > (Integer) item.get("number")) return map("a", 0, "b", "超出可发放数量");
        item.put("number", (Integer) item.get("number") - num);
        gmSent.add(map("kind", "good", "id", item.get("id"), "num", num, "role", f.get("c")));
        return map("a", 1, "b", "发放成功");
    }

    private Object sendPackage(Map<String, String> f) {
        Map<String, Object> scheme = find(gmSchemes, "id", f.get("t"));
        @SuppressWarnings("unchecked")
        Map<String, Object> mode = scheme == null ? null : find((List<Map<String, Object>>) scheme.get("lists1"), "id", f.get("g"));
        if (mode == null) return map("a", 0, "b", "礼包不存在");
        gmSent.add(map("kind", "package", "id", mode.get("id"), "role", f.get("c")));
        return map("a", 1, "b", "发放成功");
    }

    private Object clean(String kind) {
        gmSent.removeIf(sent -> kind.equals(sent.get("kind")));
        return map("a", 1, "b", "清理成功");
    }

    /** A plain page: the title as its heading, then each line as a paragraph. */
    private static String html(Object title, Object... lines) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>");
        for (Object line : lines) page.append("<p>").append(line).append("</p>");
        return page.append("</body></html>").toString();
    }

    /** The bytes of the image file beside this class; null (not found) when it cannot be read. */
    private static byte[] image(String name) {
        try (InputStream in = UserCentreServer.class.getResourceAsStream(name)) {
            return in == null ? null : bytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The page asked for ("page", from 1; "size", default 10) with now_page and total_page. */
    private Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> f) {
        int page = Math.max(1, toInt(f.get("page")));
        int size = f.containsKey("size") ? Math.max(1, toInt(f.get("size"))) : PAGE_SIZE;
        int from = Math.min(all.size(), (page - 1) * size);
        return map("a", 1, "lists", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))),
                "now_page", page, "total_page", Math.max(1, (all.size() + size - 1) / size));
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> all, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : all) if (String.valueOf(row.get("type")).equals(type)) out.add(row);
        return out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> all, String key, String value) {
        for (Map<String, Object> row : all) if (String.valueOf(row.get(key)).equals(value)) return row;
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), "UTF-8");
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
