/*
 * The data and the rules of the laundry service's server that Backend stands in for: users,
 * sessions, stores, orders, payments, member cards. Kept in memory, seeded from seed.json.
 */
package com.dalsabex.laundry.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

class Store {
    static final String TIME = "yyyy-MM-dd HH:mm";
    /** Endpoints whose "data" the app reads as an array: it is there ([]) even on a refusal. */
    static final List<String> LISTS = Arrays.asList("get_home_list", "chooseCityList", "merchantList", "merchantSearch",
            "evaluateList", "shoucang_list", "address", "getCity", "user_cancel", "memberCardList");
    final JsonObject db;
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 2000;

    Store(JsonObject seed) {
        db = seed;
        db.add("payments", new JsonObject());
        db.add("feedback", new JsonArray());
        for (JsonObject o : objs(a(db, "orders"))) {
            // the seed gives each order its state; its history is the steps up to that state
            int state = o.get("state").getAsInt();
            long t = parse(s(o, "created"));
            JsonArray history = new JsonArray();
            // The seeded history is made up, one step per hour after "created": state 3 gives
            // steps 0 to 3 at +0 to +3 hours, while a cancelled state such as 12 jumps from step 0
            // straight to 12, stamped 12 hours after creation, with the order's reason on that
            // step.
            for (int st = 0; st <= state; st = state > 6 && st < state ? state : st + 1) {
                history.add(step(st, fmt(t + st * 3600_000L), st > 6 ? s(o, "reason") : null));
            }
            o.add("history", history);
            o.addProperty("evaluate", "0");
            computePrice(o);
        }
    }

    /** A refused request: its retCode and message. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static <T> T need(T value, String message) {
        check(value != null, 1, message);
        return value;
    }

    static void check(boolean condition, int code, String message) {
        if (!condition) {
            throw new Refusal(code, message);
        }
    }

    // ---- the answers, by endpoint name ----

    JsonElement answer(String name, Map<String, String> p) {
        JsonObject answer;
        try {
            answer = route(name, p);
        } catch (Refusal r) {
            answer = fail(r.code, r.getMessage());
            if (name.equals("memberPayCallback")) {
                answer.add("data", obj("code", String.valueOf(r.code), "message", r.getMessage()));
            }
        }
        if (answer != null && !answer.has("data") && LISTS.contains(name)) {
            answer.add("data", new JsonArray());
        }
        return answer;
    }

    private JsonObject route(String name, Map<String, String> p) {
        switch (name) {
            case "sendCode": return sendCode(p.get("mobile"));
            case "userLogin": return userLogin(p);
            case "get_home_list": return homeList(p.get("city"));
            case "chooseCityList": return chooseCityList();
            case "isPopularize": return isPopularize(p.get("cityCode"));
            case "merchantList": return merchantList(p);
            case "merchantSearch": return merchantSearch(p);
            case "merchant_detail": return merchantDetail(p);
            case "evaluateList": return ok(map(page(comments(p.get("mid")), p), c -> obj("username", mask(s(c, "mobile")),
                    "time", s(c, "time"), "grade", s(c, "grade"), "userContent", s(c, "tag") + s(c, "content"),
                    "merchantContent", c.has("reply") ? s(c, "reply") : null)));
            case "getCity": return getCity(p.get("cityCode"));
            case "user_cancel": return ok(db.get("cancelReasons"));
            case "user_feedback": return feedback(user(p), p.get("content"));
            default:
        }
        JsonObject user = user(p);
        check(user != null, 2, "请先登录");
        switch (name) {
            case "personalCenter": return ok(obj("name", s(user, "name"), "integral", s(user, "integral"),
                    "orderCount", String.valueOf(userOrders(user).size()), "cardCount", String.valueOf(a(user, "cards").size()),
                    "balance", s(user, "balance"), "inviteCode", s(user, "inviteCode")));
            case "shoucang": return favourite(user, p.get("mid"), true);
            case "quxiaoshoucang": return favourite(user, p.get("mid"), false);
            case "shoucang_list": return ok(map(objs(a(user, "favourites")), null));
            case "address": return ok(map(objs(a(user, "addresses")), this::address));
            case "addressAdd": return saveAddress(user, null, p);
            case "addressMod": return saveAddress(user, p.get("adid"), p);
            case "address_del": return deleteAddress(user, p.get("adid"));
            case "unifiedOrder": return unifiedOrder(user, p);
            case "do_order": return doOrder(user, p);
            case "orderList": return orderList(user, p);
            case "orderDetail": return orderDetail(user, p.containsKey("orderid") ? p.get("orderid") : p.get("id"));
            case "orderHandle": return orderHandle(user, p);
            case "evaluate": return evaluate(user, p);
            case "orderPay": return orderPay(user, p.get("orderid"));
            case "memberPayCallback": return memberPay(user, p);
            case "order": return payOrder(user, p, "ALIPAY");
            case "wechat_pay": return payOrder(user, p, "WECHAT");
            case "order_check": return ok(obj("status", s(userOrder(user, p.get("orderid")), "pay").equals("1") ? 1 : 0));
            case "memberCardList": return memberCards(user);
            case "buyMemberCard": return buyCard(user, p);
            case "rechargeMemberCard": return rechargeCard(user, p);
            case "cashBack": return cashBack(user, p);
            case "integralRecord": return integralRecord(user, p);
            case "userInvite": return ok(obj("inviteCode", s(user, "inviteCode"), "title", "清新衣坊邀请您一起洗衣",
                    "content", "注册时填写邀请码" + s(user, "inviteCode") + "，邀请人得" + s(db, "inviteIntegral") + "积分",
                    "url", "http://laundry.example//index.php/Home/Index/invite?code=" + s(user, "inviteCode")));
            case "inviteIntegral": return ok(obj("integral", String.valueOf(a(user, "invited").size() * db.get("inviteIntegral").getAsInt())));
            default: return null;
        }
    }

    // ---- account ----

    private JsonObject sendCode(String mobile) {
        check(mobile != null && mobile.matches("1\\d{10}"), 1, "请输入正确手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        // The code goes only to the backend log; no text message is sent, so callers read it back
        // through Backend.codeFor.
        Backend.log("验证码 for " + mobile + ": " + code);
        return fail(0, "验证码已发送");
    }

    private JsonObject userLogin(Map<String, String> p) {
        String mobile = p.get("mobile");
        check(mobile != null && p.get("code") != null && p.get("code").equals(codes.get(mobile)), 1, "验证码错误");
        String invite = p.get("inviteCode");
        JsonObject inviter = null;
        if (userByMobile(mobile) == null && invite != null && !invite.isEmpty()) {
            inviter = need(find(a(db, "users"), "inviteCode", invite), "邀请码不存在");
        }
        codes.remove(mobile);
        JsonObject answer = fail(0, "登录成功");
        answer.addProperty("token", login(mobile));
        if (inviter != null) {
            userByMobile(mobile).addProperty("invitedBy", s(inviter, "mobile"));
            a(inviter, "invited").add(obj("mobile", mobile, "time", now()));
            addIntegral(inviter, db.get("inviteIntegral").getAsInt(), "邀请好友" + mobile);
        }
        return answer;
    }

    /** Starts a session for the mobile, making the user on a first login. */
    String login(String mobile) {
        if (userByMobile(mobile) == null) {
            JsonObject user = obj("mobile", mobile, "name", mask(mobile), "integral", 0, "balance", "0.00",
                    "inviteCode", "QX" + mobile.substring(7) + (100 + random.nextInt(900)));
            for (String list : new String[]{"cards", "favourites", "addresses", "integralLog", "invited", "cashBack"}) {
                user.add(list, new JsonArray());
            }
            a(db, "users").add(user);
        }
        String token = Long.toHexString(random.nextLong() | 1L << 62);
        tokens.put(token, mobile);
        return token;
    }

    private JsonObject user(Map<String, String> p) {
        String mobile = tokens.get(p.get("token"));
        return mobile == null ? null : userByMobile(mobile);
    }

    private JsonObject userByMobile(String mobile) {
        return find(a(db, "users"), "mobile", mobile);
    }

    // ---- cities and stores ----

    private JsonObject homeList(String cityName) {
        JsonObject city = city(cityName);
        if (city == null || a(city, "banners").size() == 0) {
            JsonArray none = new JsonArray();
            none.add(obj("status", 0, "message", s(db, "noService")));
            return ok(none);
        }
        return ok(map(objs(a(city, "banners")), b -> obj("status", 1, "message", "", "image", s(b, "image"), "url", s(b, "url"))));
    }

    /** The cities with stores: first the hot ones (with a promoted store) under 热门, then all by pinyin. */
    private JsonObject chooseCityList() {
        List<JsonObject> hot = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject pr : objs(a(db, "provinces"))) {
            for (JsonObject c : objs(a(pr, "cities"))) {
                JsonObject city = obj("name", s(c, "name"), "province", s(pr, "name"), "pinyin", s(c, "pinyin"));
                for (JsonObject st : stores(s(c, "adcode"))) {
                    if (!all.contains(city)) {
                        all.add(city);
                    }
                    if (s(st, "promoted").equals("1")) {
                        hot.add(obj("name", s(c, "name"), "province", s(pr, "name"), "pinyin", "1" + s(c, "pinyin")));
                    }
                }
            }
        }
        all.sort(Comparator.comparing(c -> s(c, "pinyin")));
        hot.addAll(all);
        return ok(map(hot, c -> c));
    }

    private JsonObject isPopularize(String cityCode) {
        for (JsonObject st : stores(cityCode)) {
            if (s(st, "promoted").equals("1") && city(cityCode) != null) {
                return ok(obj("retCode", 0, "merchantId", s(st, "id"), "state", s(st, "open")));
            }
        }
        JsonObject answer = fail(1, "该城市暂无推广商家");
        answer.add("data", obj("retCode", 1));
        return answer;
    }

    private JsonObject merchantList(Map<String, String> p) {
        List<JsonObject> list = stores(p.get("cityCode"));
        // no position sent (the store list fragment): the distance is from the user's default address
        JsonObject user = user(p);
        JsonObject home = user == null ? null : find(a(user, "addresses"), "default", "1");
        double[] at = position(p) != null || home == null ? position(p) : position(Map.of("lng", s(home, "lng"), "lat", s(home, "lat")));
        String type = p.get("type") == null ? "" : p.get("type").trim();
        list.sort(type.equals("hot") ? Comparator.comparingDouble(st -> -d(st, "orders"))
                : type.equals("integral") ? Comparator.comparingDouble(st -> -d(st, "grade"))
                : Comparator.comparingDouble(st -> distance(st, at)));
        return ok(map(list, st -> storeRow(st, at)));
    }

    private JsonObject merchantSearch(Map<String, String> p) {
        String word = p.get("search") == null ? "" : p.get("search");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : stores(p.get("cityCode"))) {
            if ((s(st, "name") + s(st, "address") + st.get("services")).contains(word)) {
                list.add(st);
            }
        }
        list.sort(Comparator.comparingDouble(st -> -d(st, "orders")));
        return ok(map(list, null));
    }

    /** A store as the lists show it; its distance from at (lng, lat) when given. */
    private JsonObject storeRow(JsonObject st, double[] at) {
        double km = distance(st, at);
        return obj("storeId", s(st, "id"), "storeName", s(st, "name"), "address", s(st, "address"), "latitude", s(st, "lat"),
                "longitude", s(st, "lng"), "status", s(st, "open"), "isPopularize", s(st, "promoted"), "imageUrl", s(st, "logo"),
                "shopType", s(st, "promoted"), "freeSendNote", "满" + Math.round(d(st, "free")) + "元免运费", "orderCount", s(st, "orders"),
                "score", s(st, "grade"), "distance", km == Double.MAX_VALUE ? null : String.format(Locale.US, "%.1f", km));
    }

    private JsonObject merchantDetail(Map<String, String> p) {
        JsonObject st = need(shop(p.get("id")), "商家不存在");
        JsonObject user = user(p);
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonElement> type : st.getAsJsonObject("services").entrySet()) {
            JsonArray items = new JsonArray();
            for (JsonElement e : type.getValue().getAsJsonArray()) {
                JsonArray it = e.getAsJsonArray();
                items.add(obj("name", it.get(0), "price", it.get(1), "days", it.get(2).getAsString()));
            }
            groups.add(obj("typeName", type.getKey(), "services", items));
        }
        JsonObject data = storeRow(st, null);
        data.addProperty("commentCount", String.valueOf(comments(s(st, "id")).size()));
        data.addProperty("collectStatus", user != null && a(user, "favourites").contains(new JsonPrimitive(s(st, "id"))) ? 1 : 0);
        data.addProperty("tel", s(st, "phone"));
        data.add("serviceGroups", groups);
        return ok(data);
    }

    private JsonObject favourite(JsonObject user, String mid, boolean add) {
        need(shop(mid), "商家不存在");
        JsonArray favs = a(user, "favourites");
        favs.remove(new JsonPrimitive(mid));
        if (add) {
            favs.add(mid);
        }
        return fail(0, add ? "收藏成功" : "取消收藏成功");
    }

    private JsonObject getCity(String provinceId) {
        if (provinceId == null || provinceId.isEmpty()) {
            return ok(map(objs(a(db, "provinces")), pr -> obj("id", s(pr, "id"), "name", s(pr, "name"))));
        }
        JsonObject pr = need(find(a(db, "provinces"), "id", provinceId), "省份不存在");
        return ok(map(objs(a(pr, "cities")), c -> obj("id", s(c, "id"), "name", s(c, "name"))));
    }

    // ---- addresses ----

    private JsonObject address(JsonObject a) {
        JsonObject pro = find(a(db, "provinces"), "name", s(a, "pro"));
        return obj("addressId", s(a, "id"), "name", s(a, "name"), "mobile", s(a, "mobile"), "sex", a.has("sex") ? s(a, "sex") : "1",
                "proId", pro == null ? null : s(pro, "id"), "province", s(a, "pro"), "city", s(a, "city"), "area", s(a, "area"),
                "address", s(a, "address"), "detailAddress", s(a, "detail"), "latitude", s(a, "lat"), "longitude", s(a, "lng"));
    }

    private JsonObject saveAddress(JsonObject user, String id, Map<String, String> p) {
        JsonArray list = a(user, "addresses");
        JsonObject a;
        if (id == null) {
            a = obj("id", String.valueOf(++seq), "default", list.size() == 0 ? 1 : 0);
            list.add(a);
        } else {
            a = need(find(list, "id", id), "地址不存在");
        }
        String[] fields = {"name", "name", "mobile", "mobile", "pro", "pro", "city", "city", "area", "area", "address", "address",
                "detail", "detail_adres", "sex", "sex", "lng", "lng", "lat", "lat"};
        for (int i = 0; i < fields.length; i += 2) {
            if (p.get(fields[i + 1]) != null) {
                a.addProperty(fields[i], p.get(fields[i + 1]));
            }
        }
        return ok(obj("state", 0, "addressId", s(a, "id")));
    }

    private JsonObject deleteAddress(JsonObject user, String id) {
        JsonArray list = a(user, "addresses");
        JsonObject a = need(find(list, "id", id), "地址不存在");
        list.remove(a);
        if (s(a, "default").equals("1") && list.size() > 0) {
            list.get(0).getAsJsonObject().addProperty("default", 1);
        }
        return fail(0, "删除成功");
    }

    // ---- orders ----

    private JsonObject unifiedOrder(JsonObject user, Map<String, String> p) {
        JsonObject st = need(shop(p.get("mid")), "商家不存在");
        JsonObject a = find(a(user, "addresses"), "default", "1");
        JsonObject def = a != null ? address(a) : a(user, "addresses").size() > 0 ? address(objs(a(user, "addresses")).get(0)) : obj();
        def.addProperty("service", "<font color='#ff6600'>" + s(st, "note") + "</font>");
        JsonObject answer = fail(0, "成功");
        answer.add("default_address", def);
        return answer;
    }

    private JsonObject doOrder(JsonObject user, Map<String, String> p) {
        JsonObject st = need(shop(p.get("merid")), "商家不存在");
        for (JsonObject o : userOrders(user)) {
            if (s(o, "store").equals(s(st, "id")) && s(o, "state").equals("0")) {
                JsonObject answer = fail(10, "您在该店铺还有未处理的单子，请联系店铺处理后才能继续下单");
                answer.add("data", obj("retCode", 10, "orderId", s(o, "id")));
                return answer;
            }
        }
        check(s(st, "open").equals("1"), 3, "商家休息中");
        need(find(a(user, "addresses"), "id", p.get("adid")), "请选择收货地址");
        check(p.get("time") != null && !p.get("time").isEmpty(), 5, "请选择取件时间");
        JsonObject o = obj("id", String.valueOf(++seq), "user", s(user, "mobile"), "store", s(st, "id"), "state", 0,
                "address", p.get("adid"), "time", p.get("time"), "created", now(), "content", p.get("content") == null ? "" : p.get("content"),
                "items", new JsonArray(), "evaluate", "0", "history", new JsonArray());
        a(o, "history").add(step(0, now(), null));
        computePrice(o);
        a(db, "orders").add(o);
        st.addProperty("orders", st.get("orders").getAsInt() + 1);
        return ok(obj("retCode", 0, "orderId", s(o, "id")));
    }

    private JsonObject orderList(JsonObject user, Map<String, String> p) {
        boolean finished = "selling".equals(p.get("status"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : userOrders(user)) {
            if ((o.get("state").getAsInt() >= 6) == finished) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> s(o, "created")).reversed());
        return ok(obj("count", pages(list.size(), p), "orders", map(page(list, p), this::orderRow)));
    }

    private JsonObject orderRow(JsonObject o) {
        JsonObject st = shop(s(o, "store"));
        JsonArray items = new JsonArray();
        for (JsonElement e : a(o, "items")) {
            JsonArray it = e.getAsJsonArray();
            items.add(obj("name", it.get(0), "image", "/Uploads/goods/" + s(st, "id") + "_" + (items.size() + 1) + ".jpg",
                    "price", it.get(1), "number", it.get(2).getAsString(), "special", it.get(3), "hedging", it.get(4).getAsDouble()));
        }
        return obj("id", s(o, "id"), "orderSn", sn(o), "orderStatus", s(o, "state"), "merchantId", s(st, "id"),
                "merchantLogo", s(st, "logo"), "name", s(st, "name"), "tel", s(st, "phone"), "createTime", s(o, "created"),
                "freight", s(o, "freight"), "amount", s(o, "total"), "payAmount", o.has("payAmount") ? s(o, "payAmount") : s(o, "total"),
                "couponPrice", o.has("couponPrice") ? s(o, "couponPrice") : "0.00", "payState", o.has("pay") ? s(o, "pay") : "0",
                "evaluate", s(o, "evaluate"), "items", items.size() == 0 ? null : items, "time", s(o, "time"), "content", s(o, "content"));
    }

    /** The order, its progress (newest first), its photos and its address. */
    private JsonObject orderDetail(JsonObject user, String id) {
        JsonObject o = userOrder(user, id);
        JsonObject data = orderRow(o);
        data.add("schedules", map(objs(a(o, "history"), true), h -> h));
        data.add("images", o.has("images") ? o.get("images") : new JsonArray());
        JsonObject a = find(a(user, "addresses"), "id", s(o, "address"));
        data.add("address", a == null ? null : address(a));
        return ok(data);
    }

    private JsonObject orderHandle(JsonObject user, Map<String, String> p) {
        JsonObject o = userOrder(user, p.get("orderid"));
        int state = o.get("state").getAsInt();
        String action = String.valueOf(p.get("state"));
        if (action.equals("1")) {
            check(state >= 6, 2, "订单进行中，不能删除");
            o.addProperty("deleted", 1);
            return fail(0, "删除成功");
        }
        check(action.equals("6") && state == 5 || action.equals("12") && state <= 1, 2,
                action.equals("6") ? "订单尚未送达" : action.equals("12") ? "订单已取件，不能取消" : "不支持的操作");
        setState(o, Integer.parseInt(action), p.get("content"));
        return fail(0, action.equals("6") ? "收件完成" : "取消成功");
    }

    void setState(JsonObject o, int state, String reason) {
        if (state >= 2 && state <= 6 && a(o, "items").size() == 0) {
            // picked up: the store counts the clothes, here two of its first service
            JsonArray first = shop(s(o, "store")).getAsJsonObject("services").entrySet().iterator().next().getValue()
                    .getAsJsonArray().get(0).getAsJsonArray();
            JsonArray item = new JsonArray();
            item.add(first.get(0));
            item.add(first.get(1));
            item.add(2);
            item.add("0.00");
            item.add("0.00");
            a(o, "items").add(item);
            computePrice(o);
        }
        o.addProperty("state", state);
        if (reason != null) {
            o.addProperty("reason", reason);
        }
        a(o, "history").add(step(state, now(), state > 6 ? reason : null));
    }

    private JsonObject evaluate(JsonObject user, Map<String, String> p) {
        JsonObject o = userOrder(user, p.get("orderid"));
        check(s(o, "state").equals("6") && s(o, "evaluate").equals("0"), 2, "该订单不能评价");
        JsonObject st = shop(s(o, "store"));
        double grade = p.get("grade") == null ? 5 : Double.parseDouble(p.get("grade"));
        int n = comments(s(st, "id")).size();
        st.addProperty("grade", String.format(Locale.US, "%.1f", (d(st, "grade") * n + grade) / (n + 1)));
        a(db, "comments").add(obj("store", s(st, "id"), "mobile", s(user, "mobile"), "grade", String.format(Locale.US, "%.1f", grade),
                "content", p.get("user_content"), "time", now()));
        o.addProperty("evaluate", "1");
        return fail(0, "评论成功");
    }

    // ---- payments ----

    private JsonObject orderPay(JsonObject user, String id) {
        JsonObject o = userOrder(user, id);
        JsonArray cards = new JsonArray();
        int discount = 0;
        for (JsonObject c : objs(a(user, "cards"))) {
            int disc = (int) d(cardKind(s(c, "type")), "discount");
            discount = discount == 0 ? disc : Math.min(discount, disc);
            cards.add(obj("cardId", s(c, "id"), "cardType", s(c, "type"), "discount", String.valueOf(disc), "balance", d(c, "balance")));
        }
        return ok(obj("orderId", s(o, "id"), "totalPrice", d(o, "total"), "discount", discount, "integral", s(user, "integral"),
                "integralCash", integralCash(user, d(o, "total")), "balance", d(user, "balance"), "cards", cards));
    }

    private double integralCash(JsonObject user, double total) {
        return Math.min(Math.floor(d(user, "integral") * 100 / d(db, "integralPerYuan")) / 100, total);
    }

    /** An unpaid order and what paying it costs: the total, less the points' cash value if used, at the card's discount. */
    private double[] price(JsonObject user, JsonObject o, Map<String, String> p, JsonObject card) {
        check(o.get("state").getAsInt() >= 2 && !s(o, "pay").equals("1"), 1, "该订单无需支付");
        double total = d(o, "total");
        double integral = p.get("integralCash") != null && Double.parseDouble(p.get("integralCash")) > 0 ? integralCash(user, total) : 0;
        double pay = total - integral;
        if (card != null) {
            pay = Math.round(pay * d(cardKind(s(card, "type")), "discount") * 10) / 100.0;
        }
        return new double[]{pay, integral, total - integral - pay};
    }

    /** Pays from the member card or the cash-back balance when it covers the price. */
    private JsonObject memberPay(JsonObject user, Map<String, String> p) {
        JsonObject o = userOrder(user, p.get("orderid"));
        boolean byCard = "MEMBER_CARD".equals(p.get("type"));
        JsonObject card = byCard ? need(find(a(user, "cards"), "id", p.get("cardId")), "会员卡不存在") : null;
        double[] price = price(user, o, p, card);
        JsonObject from = byCard ? card : user;
        check(d(from, "balance") >= price[0], 1, "余额不足");
        from.addProperty("balance", money(d(from, "balance") - price[0]));
        paid(user, o, price);
        return ok(obj("code", "0", "message", "支付成功"));
    }

    private void paid(JsonObject user, JsonObject o, double[] price) {
        o.addProperty("pay", "1");
        o.addProperty("payAmount", money(price[0]));
        o.addProperty("couponPrice", money(price[2]));
        if (price[1] > 0) {
            addIntegral(user, (int) -Math.round(price[1] * d(db, "integralPerYuan")), "订单" + sn(o) + "积分抵现");
        }
        addIntegral(user, (int) price[0], "订单" + sn(o) + "消费赠送");
        JsonObject inviter = userByMobile(s(user, "invitedBy"));
        if (inviter != null) {
            double cash = Math.round(price[0] * d(db, "cashBackRate") * 100) / 100.0;
            inviter.addProperty("balance", money(d(inviter, "balance") + cash));
            a(inviter, "cashBack").add(obj("mobile", s(user, "mobile"), "time", now(), "cash", money(cash)));
        }
    }

    private JsonObject payOrder(JsonObject user, Map<String, String> p, String via) {
        JsonObject o = userOrder(user, p.get("orderid"));
        double[] price = price(user, o, p, null);
        return payment(user, via, "订单" + sn(o), price[0], obj("kind", "order", "orderId", s(o, "id"), "integralCash", price[1]));
    }

    /** Makes a payment order for the billing stand-ins: an Alipay order string, or WeChat's PayReq fields. */
    private JsonObject payment(JsonObject user, String via, String subject, double amount, JsonObject pay) {
        String id = "P" + (++seq);
        pay.addProperty("user", s(user, "mobile"));
        pay.addProperty("amount", money(amount));
        pay.addProperty("paid", 0);
        db.getAsJsonObject("payments").add(id, pay);
        String nonce = Long.toHexString(random.nextLong() | 1L << 62);
        if (!"WECHAT".equals(via)) {
            // The app_id is fixed, and the sign is the hex of Java's String.hashCode over the
            // order string and a random nonce, not the RSA signature that Alipay order strings
            // carry, so Alipay's own SDK would refuse it.
            String info = "app_id=2016000000000000&out_trade_no=" + id + "&subject=" + subject + "&total_amount=" + money(amount);
            return ok(obj("data", info + "&sign=" + Integer.toHexString((info + nonce).hashCode())));
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The appId, merchantId and prepayId here are fixed or local values, and the sign is an
        // uppercased String.hashCode hex rather than WeChat Pay's MD5 or HMAC-SHA256 signature.
        return ok(obj("appId", "YOUR_WECHAT_APP_ID", "merchantId", "1900000109", "prepayId", id, "nonceStr", nonce,
                "timestamp", time, "sign", Integer.toHexString((id + nonce + time).hashCode()).toUpperCase(Locale.US)));
    }

    /** The billing side confirms a payment: the order is paid, or the card bought or recharged. */
    void confirm(String payId) {
        // No request from the app or a payment provider reaches this method: in the shown code
        // only Backend.confirmPayment calls it, so an Alipay or WeChat order, card purchase or
        // recharge stays unpaid until that hook runs.
        JsonObject pay = need(db.getAsJsonObject("payments").getAsJsonObject(payId), "no payment " + payId);
        if (s(pay, "paid").equals("1")) {
            return;
        }
        pay.addProperty("paid", 1);
        JsonObject user = userByMobile(s(pay, "user"));
        double amount = d(pay, "amount");
        if (s(pay, "kind").equals("order")) {
            JsonObject o = find(a(db, "orders"), "id", s(pay, "orderId"));
            double integral = d(pay, "integralCash");
            paid(user, o, new double[]{amount, integral, d(o, "total") - integral - amount});
        } else if (s(pay, "kind").equals("card")) {
            a(user, "cards").add(obj("id", String.valueOf(++seq), "type", s(pay, "cardType"), "no", "QX" + (100000 + seq),
                    "manager", s(pay, "manager"), "balance", money(amount)));
        } else {
            JsonObject card = find(a(user, "cards"), "id", s(pay, "cardId"));
            card.addProperty("balance", money(d(card, "balance") + amount));
        }
        Backend.log("payment " + payId + " confirmed");
    }

    private JsonObject memberCards(JsonObject user) {
        return ok(map(objs(a(db, "cards")), kind -> {
            JsonObject c = find(a(user, "cards"), "type", s(kind, "type"));
            return obj("memberId", c == null ? "" : s(c, "id"), "cardType", s(kind, "type"), "state", c == null ? "0" : "1",
                    "cardManager", c == null ? "" : s(c, "manager"), "cardNumber", c == null ? "" : s(c, "no"),
                    "cardDiscount", s(kind, "discount"), "cardSum", c == null ? s(kind, "price") : s(c, "balance"));
        }));
    }

    private JsonObject buyCard(JsonObject user, Map<String, String> p) {
        JsonObject kind = need(cardKind(p.get("cardType")), "会员卡不存在");
        check(find(a(user, "cards"), "type", s(kind, "type")) == null, 1, "您已购买该会员卡");
        String manager = p.get("manager") == null || p.get("manager").isEmpty() ? s(user, "name") : p.get("manager");
        return payment(user, p.get("payType"), "购买" + s(kind, "name"), d(kind, "price"),
                obj("kind", "card", "cardType", s(kind, "type"), "manager", manager));
    }

    private JsonObject rechargeCard(JsonObject user, Map<String, String> p) {
        JsonObject card = need(find(a(user, "cards"), "id", p.get("cardId")), "会员卡不存在");
        check(String.valueOf(p.get("amount")).matches("\\d+(\\.\\d+)?") && Double.parseDouble(p.get("amount")) > 0, 1, "请输入充值金额");
        return payment(user, p.get("payType"), "会员卡充值", Double.parseDouble(p.get("amount")),
                obj("kind", "recharge", "cardId", s(card, "id")));
    }

    // ---- records, feedback ----

    private JsonObject cashBack(JsonObject user, Map<String, String> p) {
        List<JsonObject> list = objs(a(user, "cashBack"), true);
        double total = 0;
        for (JsonObject c : list) {
            total += d(c, "cash");
        }
        return ok(obj("totalFee", money(total), "personalNumber", String.valueOf(a(user, "invited").size()), "count", pages(list.size(), p),
                "records", map(page(list, p), c -> obj("username", mask(s(c, "mobile")), "time", s(c, "time"), "cash", s(c, "cash")))));
    }

    private JsonObject integralRecord(JsonObject user, Map<String, String> p) {
        List<JsonObject> list = objs(a(user, "integralLog"), true);
        return ok(obj("count", pages(list.size(), p), "records", map(page(list, p), c -> obj("info", s(c, "note"),
                "time", s(c, "time"), "integral", s(c, "num"), "state", s(c, "num").startsWith("-") ? "0" : "1"))));
    }

    private JsonObject feedback(JsonObject user, String text) {
        check(text != null && !text.trim().isEmpty(), 1, "请输入反馈内容");
        a(db, "feedback").add(obj("mobile", user == null ? null : s(user, "mobile"), "content", text, "time", now()));
        return fail(0, "感谢您的反馈");
    }

    // ---- helpers ----

    String[] page(String name) {
        JsonArray page = a(db.getAsJsonObject("pages"), name);
        return page == null ? null : new String[]{page.get(0).getAsString(), page.get(1).getAsString()};
    }

    JsonObject order(String id) {
        return need(find(a(db, "orders"), "id", id), "no order " + id);
    }

    private JsonObject userOrder(JsonObject user, String id) {
        JsonObject o = find(a(db, "orders"), "id", id);
        check(o != null && s(o, "user").equals(s(user, "mobile")) && !o.has("deleted"), 1, "订单不存在");
        return o;
    }

    private List<JsonObject> userOrders(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objs(a(db, "orders"))) {
            if (s(o, "user").equals(s(user, "mobile")) && !o.has("deleted")) {
                list.add(o);
            }
        }
        return list;
    }

    /** Sums the items; below the store's free-delivery amount an order with items pays its freight. */
    private void computePrice(JsonObject o) {
        JsonObject st = shop(s(o, "store"));
        double amount = 0;
        for (JsonElement e : a(o, "items")) {
            JsonArray it = e.getAsJsonArray();
            amount += (it.get(1).getAsDouble() + it.get(3).getAsDouble() + it.get(4).getAsDouble()) * it.get(2).getAsInt();
        }
        double freight = amount > 0 && amount < d(st, "free") ? d(st, "freight") : 0;
        o.addProperty("freight", money(freight));
        o.addProperty("total", money(amount + freight));
    }

    private static String sn(JsonObject o) {
        return s(o, "created").replaceAll("\\D", "") + s(o, "id");
    }

    private static JsonObject step(int state, String time, String reason) {
        return obj("status", String.valueOf(state), "time", time, "reason", reason);
    }

    private void addIntegral(JsonObject user, int num, String note) {
        user.addProperty("integral", user.get("integral").getAsInt() + num);
        a(user, "integralLog").add(obj("num", String.valueOf(num), "note", note, "time", now()));
    }

    private JsonObject cardKind(String type) {
        return find(a(db, "cards"), "type", type);
    }

    private JsonObject shop(String id) {
        return find(a(db, "stores"), "id", id);
    }

    /** A city by id, name, adcode, city code, or a district adcode within it. */
    private JsonObject city(String key) {
        for (JsonObject pr : objs(a(db, "provinces"))) {
            for (JsonObject c : objs(a(pr, "cities"))) {
                if (key != null && (Arrays.asList(s(c, "id"), s(c, "name"), s(c, "adcode"), s(c, "code")).contains(key)
                        || key.matches("\\d{6}") && key.startsWith(s(c, "adcode").substring(0, 4)))) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The stores of the city named by key (see city), or every store when no key is given. */
    private List<JsonObject> stores(String key) {
        JsonObject city = city(key);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : objs(a(db, "stores"))) {
            if (key == null || key.isEmpty() || city != null && s(st, "city").equals(s(city, "adcode"))) {
                list.add(st);
            }
        }
        return list;
    }

    private List<JsonObject> comments(String storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objs(a(db, "comments"), true)) {
            if (s(c, "store").equals(storeId)) {
                list.add(c);
            }
        }
        return list;
    }

    private static double[] position(Map<String, String> p) {
        try {
            return new double[]{Double.parseDouble(p.get("lng")), Double.parseDouble(p.get("lat"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in km; unknown positions sort last. */
    private static double distance(JsonObject st, double[] at) {
        if (at == null) {
            return Double.MAX_VALUE;
        }
        double lat1 = Math.toRadians(at[1]), lat2 = Math.toRadians(d(st, "lat"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(d(st, "lng") - at[0]) / 2), 2);
        return 12742 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int limit = num(p.get("limit"), 10);
        int from = Math.min(list.size(), (num(p.get("page"), 1) - 1) * limit);
        return list.subList(from, Math.min(list.size(), from + limit));
    }

    private static int pages(int size, Map<String, String> p) {
        return (size + num(p.get("limit"), 10) - 1) / num(p.get("limit"), 10);
    }

    private static int num(String text, int fallback) {
        return text != null && text.matches("0*[1-9]\\d{0,5}") ? Integer.parseInt(text) : fallback;
    }

    /** The array's objects (store ids are looked up as stores), newest first if reversed. */
    private List<JsonObject> objs(JsonArray array, boolean reversed) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(reversed ? 0 : list.size(), e.isJsonObject() ? e.getAsJsonObject() : shop(e.getAsString()));
        }
        return list;
    }

    private List<JsonObject> objs(JsonArray array) {
        return objs(array, false);
    }

    /** Each object as the app gets it; a null function gives store rows. */
    private JsonArray map(List<JsonObject> list, Function<JsonObject, JsonElement> f) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(f == null ? storeRow(o, null) : f.apply(o));
        }
        return out;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray a(JsonObject o, String key) {
        return o.getAsJsonArray(key);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String key) {
        return s(o, key).isEmpty() ? 0 : Double.parseDouble(s(o, key));
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value + 1e-9);
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static String now() {
        return fmt(System.currentTimeMillis());
    }

    private static String fmt(long millis) {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date(millis));
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat(TIME, Locale.US).parse(time).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** A JSON object from key, value pairs (Strings, Numbers, JSON values; null stays null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v == null ? null : new JsonPrimitive((String) v));
        }
        return o;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = fail(0, "成功");
        answer.add("data", data);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        return obj("retCode", code, "message", message);
    }
}
