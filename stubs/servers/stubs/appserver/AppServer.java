/*
 * Stand-in for the app's own backend (the swim-api server), for tests and local runs.
 * Plain JDK HTTP server on 127.0.0.1 with an in-memory store loaded from the seed file "/seed.json".
 * Answers {code, msg, data}: 0 ok, 400 bad or missing parameter / rule broken, 401 missing or unknown token.
 * Also serves the web pages that the app's WebViews load (api/hfive/...): plain UTF-8 HTML, the user named by the
 * "token" parameter; an unknown id or page answers an error page with 404, an unknown token with 401.
 * Point the app at it with the system property swimming.baseUrl = baseUrl().
 */
package stubs.appserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class AppServer {
    interface Handler { Object run(Req r) throws Fail; }

    static class Fail extends Exception {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static class Req {
        Map<String, String> p = new HashMap<>();
        String arg, token, fileName, location, msg = "OK";
        boolean post;
        byte[] file;
        Map<String, Object> user;
        String phone() { return (String) user.get("phone"); }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String SENT = "https://www.baidu.com";  // where a sent form redirects: the screens catch it

    // State a test may read (guard with synchronized (server) while the app runs).
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();   // by phone
    public final Map<String, String> tokens = new HashMap<>();         // access token -> phone
    public final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> phone
    public final Map<String, String> regCodes = new HashMap<>();       // phone -> SMS code from regPwdValidCode
    public final Map<String, String> forgetCodes = new HashMap<>();    // phone -> SMS code from forgetPwdValidCode
    public final Map<String, String> captchas = new HashMap<>();       // phone -> text from validatecode
    public final Map<String, byte[]> images = new HashMap<>();         // served path -> uploaded bytes
    public final List<Map<String, Object>> stores, orders, couponLogs = new ArrayList<>(), babyInfo = new ArrayList<>(),
            suggestions = new ArrayList<>();

    private final List<Map<String, Object>> items, teachers, courses, news, banners, coupons, goods, messages, pointsLog, locations, cards;
    private final Map<String, Object> texts;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>(Arrays.asList("autho/login", "autho/sysLogin", "autho/checkToken",
            "autho/getToken", "autho/regPwdValidCode", "autho/forgetPwdValidCode", "autho/registered",
            "autho/validatecode", "autho/checkvalidatecode", "autho/forgetPwd",
            "hfive/index", "hfive/banner", "hfive/rule", "hfive/about", "hfive/mdxx"));
    private final Random random = new Random();
    private HttpServer server;
    private int nextId = 1000;

    public AppServer() throws IOException {
        Map<String, Object> seed;
        try (InputStream in = AppServer.class.getResourceAsStream("/seed.json")) {
            seed = JSON.readValue(in, Map.class);
        }
        for (Map<String, Object> u : list(seed, "users")) users.put((String) u.get("phone"), u);
        stores = list(seed, "stores"); items = list(seed, "items"); teachers = list(seed, "teachers");
        courses = list(seed, "courses"); news = list(seed, "news"); banners = list(seed, "banners");
        coupons = list(seed, "coupons"); goods = list(seed, "goods"); messages = list(seed, "messages");
        pointsLog = list(seed, "pointsLog"); locations = list(seed, "locations"); orders = list(seed, "orders");
        cards = list(seed, "cards"); texts = (Map<String, Object>) seed.get("texts");
        for (Map<String, Object> o : orders) fill(o);
        routes();
        pages();
    }

    public synchronized AppServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public String baseUrl() { return root() + "/swim-api"; }

    private String root() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        routes.put("autho/login", r -> login(r, "commen"));
        routes.put("autho/sysLogin", r -> login(r, "jiamen"));
        routes.put("autho/checkToken", r -> {
            if (!tokens.containsKey(need(r, "token"))) throw new Fail(401, "登录已失效");
            return null;
        });
        routes.put("autho/getToken", r -> {
            String phone = refreshTokens.remove(need(r, "refreshToken"));
            if (phone == null) throw new Fail(401, "登录已失效，请重新登录");
            return issue(phone);
        });
        routes.put("autho/regPwdValidCode", r -> {
            String phone = need(r, "phone");
            if (users.containsKey(phone)) throw new Fail(400, "该手机号已注册");
            regCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        routes.put("autho/forgetPwdValidCode", r -> {
            String phone = need(r, "phone");
            if (!users.containsKey(phone)) throw new Fail(400, "该手机号未注册");
            forgetCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        routes.put("autho/registered", r -> {
            String phone = need(r, "phone"), code = need(r, "validCode"), pwd = need(r, "pwd");
            if (users.containsKey(phone)) throw new Fail(400, "该手机号已注册");
            if (!code.equals(regCodes.get(phone))) throw new Fail(400, "验证码错误");
            regCodes.remove(phone);
            users.put(phone, m("id", ++nextId, "phone", phone, "account", phone, "pwd", pwd, "role", "commen",
                    "userName", phone, "sex", 0, "age", 0, "birthday", "", "headImg", "", "province", 0, "city", 0,
                    "area", 0, "procitydis", "", "address", "", "ispush", 1, "remainingPoints", "0", "memberCard", "",
                    "balance", "0.00"));
            r.msg = "注册成功";
            return null;
        });
        routes.put("autho/validatecode", r -> {
            String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", text = "";
            for (int i = 0; i < 4; i++) text += chars.charAt(random.nextInt(chars.length()));
            captchas.put(need(r, "phone"), text);
            return text;
        });
        routes.put("autho/checkvalidatecode", r -> {
            String phone = need(r, "phone");
            if (!need(r, "code").equalsIgnoreCase(captchas.get(phone))) throw new Fail(400, "验证码错误");
            captchas.remove(phone);
            return null;
        });
        routes.put("autho/forgetPwd", r -> {
            String phone = need(r, "phone"), code = need(r, "validCode"), pwd = need(r, "newPwd");
            if (!users.containsKey(phone)) throw new Fail(400, "该手机号未注册");
            if (!code.equals(forgetCodes.get(phone))) throw new Fail(400, "验证码错误");
            forgetCodes.remove(phone);
            users.get(phone).put("pwd", pwd);
            r.msg = "密码修改成功";
            return null;
        });
        routes.put("autho/changePwd", r -> {
            String old = need(r, "pwd"), pwd = need(r, "newPwd");
            if (!old.equals(r.user.get("pwd"))) throw new Fail(400, "原密码错误");
            if (!pwd.equals(need(r, "newPwds"))) throw new Fail(400, "两次输入的新密码不一致");
            r.user.put("pwd", pwd);
            r.msg = "密码修改成功";
            return null;
        });
        Handler logout = r -> { tokens.remove(r.token); r.msg = "退出成功"; return null; };
        routes.put("autho/logout", logout);
        routes.put("autho/syslogout", logout);

        routes.put("homePage/getUserInfo", r -> userInfo(r.user));
        routes.put("homePage/updateUserInfo", this::updateUser);
        routes.put("homePage/bannerList", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : banners) {
                Map<String, Object> c = new LinkedHashMap<>(b);
                if (((String) c.get("url")).startsWith("/")) c.put("url", root() + c.get("url"));
                out.add(c);
            }
            return out;
        });
        routes.put("homePage/informationList", r -> page(r, news));
        routes.put("homePage/courseList", r -> page(r, courses));
        routes.put("upload/uploadImg", r -> {
            if (r.file == null || r.file.length == 0) throw new Fail(400, "请选择图片");
            String name = r.fileName == null ? "" : r.fileName;
            String path = "/swim-api/upload/" + (++nextId) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
            images.put(path, r.file);
            return path;
        });
        routes.put("location/locationList", r -> locations);
        routes.put("messageSendlog/list", r -> {
            List<Map<String, Object>> out = mine(messages, r);
            out.sort((a, b) -> ((String) b.get("createDate")).compareTo((String) a.get("createDate")));
            return page(r, out);
        });

        routes.put("babyInfo/saveBabyInfo", r -> {
            babyInfo.add(m("id", ++nextId, "phone", r.phone(), "age", num(r, "age"),
                    "weight", decimal(r, "weight"), "height", decimal(r, "height")));
            r.msg = "保存成功";
            return null;
        });
        routes.put("babyInfo/list", r -> mine(babyInfo, r));
        routes.put("babyInfo/delBabyInfo", r -> {
            if (!babyInfo.remove(find(mine(babyInfo, r), need(r, "id"), "记录不存在"))) throw new Fail(400, "记录不存在");
            r.msg = "删除成功";
            return null;
        });

        routes.put("storeInfo/list", this::storeList);
        routes.put("storeInfo/detail", r -> storeOut(find(stores, need(r, "id"), "门店不存在"), false));
        routes.put("storeInfo/items", r -> {
            Object storeId = find(stores, need(r, "storeId"), "门店不存在").get("id");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> i : items)
                if (same(i.get("storeId"), storeId)) out.add(m("id", i.get("id"), "itemName", i.get("itemName"), "name", i.get("itemName")));
            return out;
        });
        routes.put("storeInfo/teachers", r -> {
            String at = need(r, "begin");
            Set<String> wanted = new HashSet<>(Arrays.asList(need(r, "itemId").split(",")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : teachers) {
                boolean teaches = false;
                for (Object i : (List<?>) t.get("items")) teaches |= wanted.contains(String.valueOf(i));
                if (teaches && !teacherBusy(t.get("id"), at)) out.add(m("id", t.get("id"), "name", t.get("name"), "headImg", t.get("headImg")));
            }
            return out;
        });
        routes.put("storeInfo/saveDevInfo", r -> {
            Map<String, Object> s = ownStore(r, need(r, "id"));
            String devTid = need(r, "devTid"), ctrlKey = need(r, "ctrlKey");
            s.put("devTid", devTid);
            s.put("ctrlKey", ctrlKey);
            r.msg = "设备保存成功";
            return null;
        });
        routes.put("franchisee/listByFranchisee", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : stores) if (same(s.get("franchisee"), franchisee(r))) out.add(storeOut(s, true));
            return page(r, out);
        });

        routes.put("order/index", this::orderIndex);
        routes.put("order/save", this::saveOrder);
        routes.put("order/list", r -> {
            String status = r.p.get("status");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : mine(orders, r)) {
                int s = status(o);
                if (status == null || status.isEmpty() || status.equals("" + s) || (status.equals("2") && s == 3)) out.add(0, o);
            }
            return page(r, out);
        });
        routes.put("order/cancel", r -> {
            Map<String, Object> o = find(mine(orders, r), r.arg, "订单不存在");
            if (status(o) != 1) throw new Fail(400, "该订单不能取消");
            o.put("status", 5);
            r.msg = "取消成功";
            return null;
        });
        routes.put("order/del", r -> {
            Map<String, Object> o = find(mine(orders, r), r.arg, "订单不存在");
            if (status(o) == 1) throw new Fail(400, "未完成的订单不能删除");
            orders.remove(o);
            r.msg = "删除成功";
            return null;
        });
        routes.put("order/listByStore", r -> {
            Object storeId = ownStore(r, need(r, "sore")).get("id");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : orders) {
                if (!same(o.get("storeId"), storeId) || status(o) == 5) continue;
                Map<String, Object> u = users.get(o.get("phone"));
                out.add(0, m("id", o.get("id"), "reservationProjectname", o.get("reservationProjectname"),
                        "reservationTeachertname", o.get("reservationTeachertname"), "arriveTime", o.get("arriveTime"),
                        "note", o.get("note"), "status", o.get("status"),
                        "reservationUsername", u == null ? "" : u.get("userName"), "img", u == null ? "" : u.get("headImg")));
            }
            return page(r, out);
        });

        routes.put("coupon/couponlist", r -> {
            int storeId = num(r, "sore");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : coupons) {
                if (!same(c.get("storeId"), storeId)) continue;
                Map<String, Object> row = new LinkedHashMap<>(c);
                row.put("isHave", log(r, c.get("id")) == null ? 0 : 1);
                out.add(row);
            }
            return page(r, out);
        });
        routes.put("coupon/receive", r -> {
            Map<String, Object> c = find(coupons, need(r, "couponId"), "优惠券不存在");
            if (log(r, c.get("id")) != null) throw new Fail(400, "您已领取过该优惠券");
            couponLogs.add(m("logId", ++nextId, "couponId", c.get("id"), "phone", r.phone(), "used", false,
                    "receiveDate", LocalDateTime.now().format(TIME)));
            r.msg = "领取成功";
            return null;
        });
        routes.put("coupon/couponlistById", r -> {
            String store = r.p.get("sore");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : mine(couponLogs, r)) {
                Map<String, Object> c = find(coupons, l.get("couponId"), "优惠券不存在");
                if (Boolean.TRUE.equals(l.get("used")) || (store != null && !store.isEmpty() && !same(c.get("storeId"), store))) continue;
                Map<String, Object> row = new LinkedHashMap<>(c);
                row.put("logId", l.get("logId"));
                out.add(row);
            }
            return page(r, out);
        });
        routes.put("coupon/use", r -> {
            String id = need(r, "id");
            for (Map<String, Object> l : mine(couponLogs, r)) {
                if (!same(l.get("logId"), id)) continue;
                if (Boolean.TRUE.equals(l.get("used"))) throw new Fail(400, "该优惠券已使用");
                l.put("used", true);
                r.msg = "使用成功";
                return null;
            }
            throw new Fail(400, "优惠券不存在");
        });

        routes.put("pointsMall/pointsMallList", r -> {
            String shop = r.p.get("shop");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : goods) if (shop == null || shop.isEmpty() || same(g.get("storeId"), shop)) out.add(g);
            return page(r, out);
        });
        routes.put("pointsMall/exchangeLogList", r -> page(r, mine(pointsLog, r)));
    }

    // ---------------------------------------------------------------- web pages

    private void pages() {
        routes.put("hfive/index", r -> {
            Map<String, Object> s = find(stores, need(r, "sore"), "门店不存在");
            int waiting = 0;
            for (Map<String, Object> o : orders) if (same(o.get("storeId"), s.get("id")) && status(o) == 1) waiting++;
            return html(s.get("name"), p("地址：", s.get("address")), p("未完成的预约：", waiting));
        });
        routes.put("hfive/detallesson", r -> article(find(courses, need(r, "id"), "课程不存在")));
        routes.put("hfive/detalinfo", r -> article(find(news, need(r, "id"), "资讯不存在")));
        routes.put("hfive/banner", r -> {
            Map<String, Object> b = find(banners, need(r, "id"), "广告不存在");
            return html(b.get("name"), img(b.get("img")));
        });
        routes.put("hfive/rule", r -> html("积分规则", p(texts.get("rule"))));
        routes.put("hfive/about", r -> html("关于我们", p(texts.get("about")), "<p><a href=\"/swim-api/api/hfive/rule\">积分规则</a></p>"));
        routes.put("hfive/growth", r -> {
            List<Map<String, Object>> rows = mine(babyInfo, r);
            rows.sort(Comparator.comparingInt(b -> ((Number) b.get("age")).intValue()));
            String table = "<table>" + tr("年龄", "身高(cm)", "体重(kg)");
            for (Map<String, Object> b : rows) table += tr(b.get("age"), b.get("height"), b.get("weight"));
            return html("成长数据", table + "</table>");
        });
        routes.put("hfive/advice", r -> {
            String text = r.p.getOrDefault("content", "").trim();
            if (r.post && !text.isEmpty()) {
                suggestions.add(m("phone", r.phone(), "content", text));
                r.location = SENT;
                return null;
            }
            return html("意见反馈", r.post ? p("请填写您的建议") : "", postForm());
        });
        routes.put("hfive/assess", r -> {
            Map<String, Object> o = find(mine(orders, r), need(r, "orderId"), "订单不存在");
            if (status(o) != 2) return html("订单评价", order(o), p("只有已完成的订单可以评价"));
            if (!r.post) return html("订单评价", order(o), postForm("<p>评分：<input type=\"number\" name=\"score\" min=\"1\" max=\"5\" value=\"5\"></p>"));
            o.put("score", r.p.get("score"));
            o.put("comment", r.p.get("content"));
            o.put("status", 3);
            r.location = SENT;
            return null;
        });
        routes.put("hfive/assessok", r -> {
            Map<String, Object> o = find(mine(orders, r), need(r, "orderId"), "订单不存在");
            return html("订单详情", order(o), o.containsKey("comment") ? p("评分：", o.get("score")) + p("评价：", o.get("comment"))
                    : status(o) == 2 ? "<p><a href=\"https://www.qq.com\">去评价</a></p>" : "");
        });
        routes.put("hfive/mdxx", r -> {
            Map<String, Object> s = find(stores, need(r, "id"), "门店不存在");
            return html(s.get("name"), p(s.get("introduce")));
        });
        routes.put("hfive/card", r -> {
            Map<String, Object> s = find(stores, need(r, "id"), "门店不存在");
            for (Map<String, Object> c : mine(cards, r))
                if (same(c.get("storeId"), s.get("id"))) return html("会员卡", p(s.get("name")), p("卡号：", c.get("cardNo")), p("余额：", c.get("balance")));
            return html("会员卡", p(s.get("name")), p("您在本店还没有会员卡"));
        });
        routes.put("hfive/couponuse", r -> {
            Map<String, Object> c = find(coupons, need(r, "couponid"), "优惠券不存在");
            for (Map<String, Object> l : mine(couponLogs, r))
                if (same(l.get("logId"), need(r, "logId")) && same(l.get("couponId"), c.get("id")))
                    return html(c.get("name"), p(c.get("note")), p("领取时间：", l.get("receiveDate")), p("有效期至：", c.get("endTime")),
                            p(Boolean.TRUE.equals(l.get("used")) ? "已使用" : "未使用"));
            throw new Fail(404, "优惠券不存在");
        });
        routes.put("hfive/couponget", r -> {
            Map<String, Object> c = find(coupons, need(r, "couponid"), "优惠券不存在");
            return html(c.get("name"), p(c.get("note")), p("适用门店：", find(stores, c.get("storeId"), "门店不存在").get("name")));
        });
    }

    private static String article(Map<String, Object> a) {
        return html(a.get("title"), img(a.get("imgUrl")), p(a.get("content")));
    }

    private static String order(Map<String, Object> o) {
        return p("门店：", ((Map<?, ?>) o.get("storeInfo")).get("name")) + p("项目：", o.get("reservationProjectname"))
                + p("教练：", o.get("reservationTeachertname")) + p("时间：", o.get("arriveTime"));
    }

    private Object login(Req r, String role) throws Fail {
        Map<String, Object> u = users.get(need(r, "phone"));
        String pwd = need(r, "pwd");
        if (u == null || !role.equals(u.get("role")) || !pwd.equals(u.get("pwd"))) throw new Fail(400, "账号或密码错误");
        Map<String, Object> data = issue((String) u.get("phone"));
        data.put("user", userInfo(u));
        return data;
    }

    private Map<String, Object> issue(String phone) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, phone);
        refreshTokens.put(refresh, phone);
        return m("access_token", access, "refresh_token", refresh);
    }

    private Map<String, Object> userInfo(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.remove("pwd");
        return out;
    }

    private Object updateUser(Req r) throws Fail {
        Map<String, Object> u = r.user, changes = new HashMap<>();
        for (String k : new String[]{"province", "city", "area", "sex", "ispush"})
            if (r.p.containsKey(k)) changes.put(k, num(r, k));
        for (String k : new String[]{"address", "userName", "birthday", "headImg"})
            if (r.p.containsKey(k)) changes.put(k, r.p.get(k));
        if (changes.isEmpty()) throw new Fail(400, "没有要修改的内容");
        u.putAll(changes);
        if (r.p.containsKey("province") || r.p.containsKey("city") || r.p.containsKey("area")) {
            String names = "";
            List<Map<String, Object>> level = locations;
            for (String k : new String[]{"province", "city", "area"}) {
                Map<String, Object> node = null;
                for (Map<String, Object> n : level) if (same(n.get("id"), u.get(k))) node = n;
                if (node == null) break;
                names += node.get("name");
                level = node.get("items") == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) node.get("items");
            }
            u.put("procitydis", names);
        }
        r.msg = "修改成功";
        return null;
    }

    private Object storeList(Req r) throws Fail {
        String city = r.p.get("city");
        double lng = decimalOr(r, "longitude"), lat = decimalOr(r, "latitude");
        boolean located = lng != 0 || lat != 0;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : stores) {
            String c = (String) s.get("city");
            if (city != null && !city.isEmpty() && !c.contains(city) && !city.contains(c)) continue;
            Map<String, Object> row = storeOut(s, false);
            row.put("lnglat", "");
            row.put("awaytime", "");
            if (located) {
                double km = distance(lat, lng, ((Number) s.get("latitude")).doubleValue(), ((Number) s.get("longitude")).doubleValue());
                row.put("km", km);
                row.put("lnglat", String.format(Locale.US, "%.1fkm", km));
                row.put("awaytime", "约" + Math.max(1, Math.round(km * 2)) + "分钟");
            }
            out.add(row);
        }
        if (located) out.sort(Comparator.comparingDouble(x -> (Double) x.get("km")));
        return page(r, out);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Map<String, Object> storeOut(Map<String, Object> s, boolean withDevice) {
        Map<String, Object> out = new LinkedHashMap<>(s);
        out.remove("slots");
        out.remove("franchisee");
        if (!withDevice) { out.remove("devTid"); out.remove("ctrlKey"); }
        return out;
    }

    private Object orderIndex(Req r) throws Fail {
        Map<String, Object> s = find(stores, need(r, "storeId"), "门店不存在");
        String day = need(r, "day");
        List<Object> out = new ArrayList<>();
        for (String time : slots(s, day)) {
            String at = day + " " + time;
            boolean taken = false, mineToo = false;
            for (Map<String, Object> o : orders)
                if (same(o.get("storeId"), s.get("id")) && at.equals(o.get("arriveTime")) && status(o) != 5) {
                    taken = true;
                    mineToo |= r.phone().equals(o.get("phone"));
                }
            List<Object> names = new ArrayList<>();
            for (Map<String, Object> t : teachers)
                if (same(t.get("storeId"), s.get("id")) && !teacherBusy(t.get("id"), at)) names.add(m("name", t.get("name")));
            out.add(m("time", time, "teachers", names, "canReserve", taken ? "0" : "1",
                    "isReserved", mineToo ? "1" : "", "reason", taken ? "已约满" : ""));
        }
        return out;
    }

    private List<String> slots(Map<String, Object> store, String day) {
        int weekday = LocalDate.parse(day).getDayOfWeek().getValue();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) store.get("slots")).entrySet())
            if (e.getKey().contains("" + weekday)) return (List<String>) e.getValue();
        return Collections.emptyList();
    }

    private Object saveOrder(Req r) throws Fail {
        Map<String, Object> s = find(stores, need(r, "sore"), "门店不存在");
        String itemIds = need(r, "items"), teacher = need(r, "reservationTeacherid"), at = need(r, "arriveTime");
        int type = num(r, "type");
        if (!slots(s, at.substring(0, 10)).contains(at.substring(11))) throw new Fail(400, "该时段不可预约");
        for (Map<String, Object> o : orders)
            if (same(o.get("storeId"), s.get("id")) && at.equals(o.get("arriveTime")) && status(o) != 5) throw new Fail(400, "该时段已被预约");
        if (!teacher.equals("0") && teacherBusy(teacher, at)) throw new Fail(400, "该教练此时段已有预约");
        String note = r.p.get("note") == null ? "" : r.p.get("note");
        orders.add(fill(m("id", ++nextId, "phone", r.phone(), "storeId", s.get("id"), "items", itemIds,
                "reservationTeacherid", teacher, "arriveTime", at, "note", note, "type", type, "status", 1)));
        r.msg = "预约成功";
        return null;
    }

    private Map<String, Object> fill(Map<String, Object> o) {
        String names = "";
        for (String id : String.valueOf(o.get("items")).split(","))
            for (Map<String, Object> i : items) if (same(i.get("id"), id.trim())) names += (names.isEmpty() ? "" : "、") + i.get("itemName");
        o.put("reservationProjectname", names);
        String teacher = "到店分配";
        for (Map<String, Object> t : teachers) if (same(t.get("id"), o.get("reservationTeacherid"))) teacher = (String) t.get("name");
        o.put("reservationTeachertname", teacher);
        for (Map<String, Object> s : stores) if (same(s.get("id"), o.get("storeId"))) o.put("storeInfo", m("id", s.get("id"), "name", s.get("name")));
        return o;
    }

    /** Status as now: an open order whose time has passed becomes expired (4). */
    private int status(Map<String, Object> o) {
        int s = ((Number) o.get("status")).intValue();
        if (s == 1 && ((String) o.get("arriveTime")).compareTo(LocalDateTime.now().format(TIME)) < 0) o.put("status", s = 4);
        return s;
    }

    private boolean teacherBusy(Object teacherId, String at) {
        for (Map<String, Object> o : orders)
            if (same(o.get("reservationTeacherid"), teacherId) && at.equals(o.get("arriveTime")) && status(o) != 5) return true;
        return false;
    }

    private String franchisee(Req r) throws Fail {
        if (!"jiamen".equals(r.user.get("role"))) throw new Fail(400, "仅加盟商可用");
        return r.phone();
    }

    private Map<String, Object> ownStore(Req r, String id) throws Fail {
        Map<String, Object> s = find(stores, id, "门店不存在");
        if (!same(s.get("franchisee"), franchisee(r))) throw new Fail(400, "门店不存在");
        return s;
    }

    private Map<String, Object> log(Req r, Object couponId) {
        for (Map<String, Object> l : mine(couponLogs, r)) if (same(l.get("couponId"), couponId)) return l;
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
        return seed.containsKey(key) ? (List<Map<String, Object>>) seed.get(key) : new ArrayList<Map<String, Object>>();
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static boolean same(Object a, Object b) { return a != null && b != null && String.valueOf(a).equals(String.valueOf(b)); }

    private static List<Map<String, Object>> mine(List<Map<String, Object>> all, Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : all) if (r.phone().equals(e.get("phone"))) out.add(e);
        return out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> all, Object id, String missing) throws Fail {
        for (Map<String, Object> e : all) if (same(e.get("id"), id)) return e;
        throw new Fail(400, missing);
    }

    private static String need(Req r, String key) throws Fail {
        String v = r.p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "缺少参数" + key);
        return v.trim();
    }

    private static int num(Req r, String key) throws Fail {
        try { return Integer.parseInt(need(r, key)); } catch (NumberFormatException e) { throw new Fail(400, "参数错误" + key); }
    }

    private static double decimal(Req r, String key) throws Fail {
        try { return Double.parseDouble(need(r, key)); } catch (NumberFormatException e) { throw new Fail(400, "参数错误" + key); }
    }

    private static double decimalOr(Req r, String key) throws Fail {
        return r.p.get(key) == null || r.p.get(key).isEmpty() ? 0 : decimal(r, key);
    }

    private static Map<String, Object> page(Req r, List<?> all) throws Fail {
        int offset = r.p.containsKey("offset") ? num(r, "offset") : 0, limit = r.p.containsKey("limit") ? num(r, "limit") : 10;
        int from = Math.min(offset, all.size()), to = Math.min(offset + limit, all.size());
        return m("rows", new ArrayList<Object>(all.subList(from, to)), "total", all.size());
    }

    /** A plain page: the title as its heading, then the body parts (HTML already). */
    private static String html(Object title, String... body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + String.join("", body) + "</body></html>";
    }

    private static String p(Object... texts) {
        String out = "<p>";
        for (Object t : texts) out += esc(t);
        return out + "</p>";
    }

    private static String tr(Object... cells) {
        String out = "<tr>";
        for (Object c : cells) out += "<td>" + esc(c) + "</td>";
        return out + "</tr>";
    }

    private static String img(Object src) { return "<p><img src=\"" + esc(src) + "\" alt=\"\"></p>"; }

    /** A form that posts back to its page: the fields, then a text field "content". */
    private static String postForm(String... fields) {
        return "<form method=\"post\">" + String.join("", fields) + "<p><textarea name=\"content\"></textarea></p><button type=\"submit\">提交</button></form>";
    }

    private static String esc(Object v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), prefix = "/swim-api/api/";
            byte[] body = read(ex.getRequestBody());
            if (!path.startsWith(prefix)) {
                byte[] img;
                synchronized (this) { img = images.get(path); }
                try (InputStream seeded = AppServer.class.getResourceAsStream(path.replaceFirst("^/swim-api", ""))) {
                    if (img == null && seeded != null) img = read(seeded); // the seed's pictures (stubs/servers/upload)
                }
                if (img == null) { send(ex, 404, "text/plain", new byte[0]); return; }
                send(ex, 200, URLConnection.guessContentTypeFromName(path), img);
                return;
            }
            String name = path.substring(prefix.length());
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (this) {
                try {
                    out.put("data", handle(ex, name, body, out));
                } catch (Fail f) {
                    out.put("code", f.code);
                    out.put("msg", f.getMessage());
                    out.put("data", null);
                }
            }
            if (name.startsWith("hfive/")) {  // a web page, a redirect, or an error page (an unknown id or page: 404)
                int code = (Integer) out.get("code");
                Object to = out.get("location");
                if (to != null) ex.getResponseHeaders().set("Location", (String) to);
                String html = code != 0 ? html(out.get("msg")) : to == null ? (String) out.get("data") : "";
                send(ex, code == 401 ? 401 : code != 0 ? 404 : to == null ? 200 : 302, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, out.get("code").equals(404) ? 404 : 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(out));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json;charset=UTF-8", JSON.writeValueAsBytes(m("code", 500, "msg", e.toString(), "data", null)));
        } finally {
            ex.close();
        }
    }

    private Object handle(HttpExchange ex, String path, byte[] body, Map<String, Object> out) throws Fail {
        Req r = new Req();
        Handler h = routes.get(path);
        if (h == null && path.contains("/")) {
            h = routes.get(path.substring(0, path.lastIndexOf('/')));
            r.arg = path.substring(path.lastIndexOf('/') + 1);
        }
        if (h == null) throw new Fail(404, "接口不存在");
        r.post = "POST".equals(ex.getRequestMethod());
        form(ex.getRequestURI().getRawQuery(), r.p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(body, type, r);
        else form(new String(body, StandardCharsets.UTF_8), r.p);
        if (!open.contains(path)) {
            r.token = path.startsWith("hfive/") ? r.p.get("token") : ex.getRequestHeaders().getFirst("token");
            String phone = r.token == null ? null : tokens.get(r.token);
            if (phone == null || (r.user = users.get(phone)) == null) throw new Fail(401, "登录已过期，请重新登录");
        }
        Object data = h.run(r);
        out.put("code", 0);
        out.put("msg", r.msg);
        if (r.location != null) out.put("location", r.location);
        return data;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Reads the parts of a multipart/form-data body: fields into r.p, the first file into r.file. */
    private static void multipart(byte[] body, String type, Req r) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);  // one char per byte
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                r.file = bytes;
                r.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            } else if (name.equals("imggggg") && bytes.length > 0) {
                r.file = bytes;
            } else {
                r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
