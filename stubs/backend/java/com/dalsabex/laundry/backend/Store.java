/*
 * The data and the rules of the laundry service's server that Backend stands in for: users,
 * sessions, stores, orders, payments, member cards. Kept in memory, seeded from seed.json.
 */
package com.dalsabex.laundry.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.MessageDigest;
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

class Store {
    static final String TIME = "yyyy-MM-dd HH:mm";
    static final List<String> LISTS = Arrays.asList("get_home_list", "chooseCityList", "merchantList", "merchantSearch",
            "evaluateList", "shoucang_list", "address", "getCity", "user_cancel", "memberCardList", "inviteIntegral");
    final JsonObject db;
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 2000;

    Store(JsonObject seed) {
        db = seed;
        db.add("payments", new JsonObject());
        db.add("feedback", new JsonArray());
        for (JsonElement e : db.getAsJsonArray("orders")) {
            // the seed gives each order its state; its history is the steps up to that state
            JsonObject o = e.getAsJsonObject();
            int state = o.get("state").getAsInt();
            JsonArray history = new JsonArray();
            long t = parse(s(o, "created"));
            for (int st = 0; st <= Math.min(state, 6); st++) {
                history.add(step(st, fmt(t + st * 3600_000L * 5), null));
            }
            if (state > 6) {
                history = new JsonArray();
                history.add(step(0, s(o, "created"), null));
                history.add(step(state, fmt(t + 3600_000L), s(o, "reason")));
            }
            o.add("history", history);
            o.addProperty("evaluate", "0");
            computePrice(o);
        }
    }

    // ---- the answers, by endpoint name ----

    /** The reply to one request; list endpoints always carry a "data" array, as the app's parsers need. */
    JsonElement answer(String name, Map<String, String> p) {
        JsonElement answer = route(name, p);
        if (answer != null && !answer.getAsJsonObject().has("data") && LISTS.contains(name)) {
            answer.getAsJsonObject().add("data", new JsonArray());
        }
        return answer;
    }

    private JsonElement route(String name, Map<String, String> p) {
        switch (name) {
            case "sendCode": return sendCode(p.get("mobile"));
            case "userLogin": return userLogin(p);
            case "get_home_list": return homeList(p.get("city"));
            case "chooseCityList": return chooseCityList();
            case "isPopularize": return isPopularize(p.get("cityCode"));
            case "merchantList": return merchantList(p);
            case "merchantSearch": return merchantSearch(p);
            case "merchant_detail": return merchantDetail(p);
            case "evaluateList": return evaluateList(p);
            case "getCity": return getCity(p.get("cityCode"));
            case "user_cancel": return ok(db.get("cancelReasons"));
            default:
        }
        JsonObject user = user(p);
        if (user == null) {
            return fail(2, "请先登录");
        }
        switch (name) {
            case "personalCenter": return personalCenter(user);
            case "shoucang": return favourite(user, p.get("mid"), true);
            case "quxiaoshoucang": return favourite(user, p.get("mid"), false);
            case "shoucang_list": return favourites(user);
            case "address": return ok(addresses(user));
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
            case "order_check": return orderCheck(user, p.get("orderid"));
            case "memberCardList": return memberCards(user);
            case "buyMemberCard": return buyCard(user, p);
            case "rechargeMemberCard": return rechargeCard(user, p);
            case "cashBack": return cashBack(user, p);
            case "integralRecord": return integralRecord(user, p);
            case "userInvite": return userInvite(user);
            case "inviteIntegral": return inviteIntegral(user);
            case "user_feedback": return feedback(user, p);
            default: return null;
        }
    }

    // ---- account ----

    private JsonElement sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(1, "请输入正确手机号");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        Backend.log("验证码 for " + mobile + ": " + code);
        return fail(0, "验证码已发送");
    }

    private JsonElement userLogin(Map<String, String> p) {
        String mobile = p.get("mobile");
        String code = p.get("code");
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return fail(1, "验证码错误");
        }
        String invite = p.get("inviteCode");
        JsonObject inviter = null;
        if (find(db.getAsJsonArray("users"), "mobile", mobile) == null && invite != null && !invite.isEmpty()) {
            inviter = find(db.getAsJsonArray("users"), "inviteCode", invite);
            if (inviter == null) {
                return fail(1, "邀请码不存在");
            }
        }
        codes.remove(mobile);
        String token = login(mobile);
        if (inviter != null) {
            JsonObject user = userByMobile(mobile);
            user.addProperty("invitedBy", s(inviter, "mobile"));
            inviter.getAsJsonArray("invited").add(obj("mobile", mobile, "time", now()));
            addIntegral(inviter, db.get("inviteIntegral").getAsInt(), "邀请好友" + mobile);
        }
        JsonObject answer = fail(0, "登录成功");
        answer.addProperty("token", token);
        return answer;
    }

    /** Starts a session for the mobile, making the user on a first login. */
    String login(String mobile) {
        if (userByMobile(mobile) == null) {
            db.getAsJsonArray("users").add(obj("mobile", mobile, "name", mobile.substring(0, 3) + "****" + mobile.substring(7),
                    "integral", 0, "balance", "0.00", "inviteCode", "QX" + mobile.substring(7) + (100 + random.nextInt(900)),
                    "cards", new JsonArray(), "favourites", new JsonArray(), "addresses", new JsonArray(),
                    "integralLog", new JsonArray(), "invited", new JsonArray(), "cashBack", new JsonArray()));
        }
        String token;
        do {
            token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        } while (tokens.containsKey(token));
        tokens.put(token, mobile);
        return token;
    }

    private JsonObject user(Map<String, String> p) {
        String mobile = tokens.get(p.get("token"));
        return mobile == null ? null : userByMobile(mobile);
    }

    private JsonObject userByMobile(String mobile) {
        return find(db.getAsJsonArray("users"), "mobile", mobile);
    }

    private JsonElement personalCenter(JsonObject user) {
        return ok(obj("name", s(user, "name"), "integral", s(user, "integral"), "orderCount", String.valueOf(userOrders(user).size()),
                "cardCount", String.valueOf(user.getAsJsonArray("cards").size()), "balance", money(d(user, "balance")),
                "inviteCode", s(user, "inviteCode")));
    }

    // ---- cities and stores ----

    private JsonElement homeList(String cityName) {
        JsonObject city = city(cityName);
        JsonArray list = new JsonArray();
        if (city != null && city.getAsJsonArray("banners").size() > 0) {
            for (JsonElement e : city.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                list.add(obj("status", 1, "message", "", "image", s(b, "image"), "url", s(b, "url")));
            }
        } else {
            list.add(obj("status", 0, "message", s(db, "noService")));
        }
        return ok(list);
    }

    private JsonElement chooseCityList() {
        JsonArray list = new JsonArray();
        for (JsonElement pe : db.getAsJsonArray("provinces")) {
            for (JsonElement ce : pe.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject c = ce.getAsJsonObject();
                if (!stores(s(c, "adcode")).isEmpty()) {
                    list.add(obj("name", s(c, "name"), "province", s(pe.getAsJsonObject(), "name"), "pinyin", s(c, "pinyin")));
                }
            }
        }
        return ok(list);
    }

    private JsonElement isPopularize(String cityCode) {
        JsonObject city = city(cityCode);
        for (JsonObject st : city == null ? new ArrayList<JsonObject>() : stores(s(city, "adcode"))) {
            if (st.get("promoted").getAsInt() == 1) {
                JsonObject data = obj("retCode", 0, "merchantId", s(st, "id"), "state", s(st, "open"));
                JsonObject answer = ok(data);
                return answer;
            }
        }
        JsonObject answer = fail(1, "该城市暂无推广商家");
        answer.add("data", obj("retCode", 1, "message", "该城市暂无推广商家"));
        return answer;
    }

    private JsonElement merchantList(Map<String, String> p) {
        JsonObject city = city(p.get("cityCode"));
        List<JsonObject> list = city == null ? allStores() : stores(s(city, "adcode"));
        double[] at = position(p);
        String type = p.get("type") == null ? "range" : p.get("type").trim();
        Comparator<JsonObject> order;
        if (type.equals("hot")) {
            order = Comparator.comparingInt((JsonObject st) -> st.get("orders").getAsInt()).reversed();
        } else if (type.equals("integral")) {
            order = Comparator.comparingDouble((JsonObject st) -> d(st, "grade")).reversed();
        } else {
            order = Comparator.comparingDouble((JsonObject st) -> distance(st, at));
        }
        list.sort(order);
        JsonArray out = new JsonArray();
        for (JsonObject st : list) {
            out.add(storeRow(st, at));
        }
        return ok(out);
    }

    private JsonElement merchantSearch(Map<String, String> p) {
        JsonObject city = city(p.get("cityCode"));
        List<JsonObject> list = city == null ? allStores() : stores(s(city, "adcode"));
        String word = p.get("search");
        list.sort(Comparator.comparingInt((JsonObject st) -> st.get("orders").getAsInt()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject st : list) {
            if (word == null || word.isEmpty() || (s(st, "name") + s(st, "address") + st.get("services")).contains(word)) {
                out.add(storeRow(st, null));
            }
        }
        return ok(out);
    }

    private JsonObject storeRow(JsonObject st, double[] at) {
        double km = distance(st, at);
        return obj("storeId", s(st, "id"), "storeName", s(st, "name"), "address", s(st, "address"), "latitude", s(st, "lat"),
                "longitude", s(st, "lng"), "status", s(st, "open"), "isPopularize", s(st, "promoted"), "imageUrl", s(st, "logo"),
                "shopType", s(st, "promoted"), "freeSendNote", "满" + Math.round(d(st, "free")) + "元免运费", "orderCount", s(st, "orders"),
                "score", s(st, "grade"), "distance", km == Double.MAX_VALUE ? null : String.format(Locale.US, "%.1f", km));
    }

    private JsonElement merchantDetail(Map<String, String> p) {
        JsonObject st = find(db.getAsJsonArray("stores"), "id", p.get("id"));
        if (st == null) {
            return fail(1, "商家不存在");
        }
        JsonObject user = user(p);
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonElement> type : st.getAsJsonObject("services").entrySet()) {
            JsonArray items = new JsonArray();
            for (JsonElement e : type.getValue().getAsJsonArray()) {
                JsonArray it = e.getAsJsonArray();
                items.add(obj("name", it.get(0).getAsString(), "price", it.get(1).getAsString(), "days", it.get(2).getAsString()));
            }
            groups.add(obj("typeName", type.getKey(), "services", items));
        }
        JsonObject data = storeRow(st, null);
        data.addProperty("commentCount", String.valueOf(comments(s(st, "id")).size()));
        data.addProperty("collectStatus", user != null && user.getAsJsonArray("favourites").contains(new JsonPrimitive(s(st, "id"))) ? 1 : 0);
        data.addProperty("tel", s(st, "phone"));
        data.add("serviceGroups", groups);
        return ok(data);
    }

    private JsonElement evaluateList(Map<String, String> p) {
        List<JsonObject> list = comments(p.get("mid"));
        JsonArray out = new JsonArray();
        for (JsonObject c : page(list, p)) {
            out.add(obj("username", mask(s(c, "mobile")), "time", s(c, "time"), "grade", s(c, "grade"),
                    "userContent", s(c, "tag") + s(c, "content"), "merchantContent", c.has("reply") ? s(c, "reply") : null));
        }
        return ok(out);
    }

    private JsonElement favourite(JsonObject user, String mid, boolean add) {
        if (find(db.getAsJsonArray("stores"), "id", mid) == null) {
            return fail(1, "商家不存在");
        }
        JsonArray favs = user.getAsJsonArray("favourites");
        favs.remove(new JsonPrimitive(mid));
        if (add) {
            favs.add(mid);
        }
        return fail(0, add ? "收藏成功" : "取消收藏成功");
    }

    private JsonElement favourites(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("favourites")) {
            out.add(storeRow(find(db.getAsJsonArray("stores"), "id", e.getAsString()), null));
        }
        return ok(out);
    }

    private JsonElement getCity(String provinceId) {
        JsonArray out = new JsonArray();
        for (JsonElement pe : db.getAsJsonArray("provinces")) {
            JsonObject pr = pe.getAsJsonObject();
            if (provinceId == null || provinceId.isEmpty()) {
                out.add(obj("id", s(pr, "id"), "name", s(pr, "name")));
            } else if (provinceId.equals(s(pr, "id"))) {
                for (JsonElement ce : pr.getAsJsonArray("cities")) {
                    JsonObject c = ce.getAsJsonObject();
                    out.add(obj("id", s(c, "id"), "name", s(c, "name")));
                }
            }
        }
        return ok(out);
    }

    // ---- addresses ----

    private JsonArray addresses(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("addresses")) {
            out.add(address(e.getAsJsonObject()));
        }
        return out;
    }

    private JsonObject address(JsonObject a) {
        JsonObject pro = find(db.getAsJsonArray("provinces"), "name", s(a, "pro"));
        return obj("addressId", s(a, "id"), "name", s(a, "name"), "mobile", s(a, "mobile"), "sex", a.has("sex") ? s(a, "sex") : "1",
                "proId", pro == null ? null : s(pro, "id"), "province", s(a, "pro"), "city", s(a, "city"), "area", s(a, "area"),
                "address", s(a, "address"), "detailAddress", s(a, "detail"), "latitude", s(a, "lat"), "longitude", s(a, "lng"));
    }

    private JsonElement saveAddress(JsonObject user, String id, Map<String, String> p) {
        JsonArray list = user.getAsJsonArray("addresses");
        JsonObject a;
        if (id == null) {
            a = obj("id", String.valueOf(++seq), "default", list.size() == 0 ? 1 : 0);
            list.add(a);
        } else if ((a = find(list, "id", id)) == null) {
            return fail(1, "地址不存在");
        }
        String[][] fields = {{"name", "name"}, {"mobile", "mobile"}, {"pro", "pro"}, {"city", "city"}, {"area", "area"},
                {"address", "address"}, {"detail", "detail_adres"}, {"sex", "sex"}, {"lng", "lng"}, {"lat", "lat"}};
        for (String[] f : fields) {
            if (p.get(f[1]) != null) {
                a.addProperty(f[0], p.get(f[1]));
            }
        }
        return ok(obj("state", 0, "addressId", s(a, "id")));
    }

    private JsonElement deleteAddress(JsonObject user, String id) {
        JsonArray list = user.getAsJsonArray("addresses");
        JsonObject a = find(list, "id", id);
        if (a == null) {
            return fail(1, "地址不存在");
        }
        list.remove(a);
        if (s(a, "default").equals("1") && list.size() > 0) {
            list.get(0).getAsJsonObject().addProperty("default", 1);
        }
        return fail(0, "删除成功");
    }

    private JsonObject defaultAddress(JsonObject user) {
        JsonArray list = user.getAsJsonArray("addresses");
        JsonObject a = find(list, "default", "1");
        return a != null ? a : list.size() > 0 ? list.get(0).getAsJsonObject() : null;
    }

    // ---- orders ----

    private JsonElement unifiedOrder(JsonObject user, Map<String, String> p) {
        JsonObject st = find(db.getAsJsonArray("stores"), "id", p.get("mid"));
        if (st == null) {
            return fail(1, "商家不存在");
        }
        JsonObject answer = fail(0, "");
        JsonObject a = defaultAddress(user);
        JsonObject def = a == null ? obj() : address(a);
        def.addProperty("service", "<font color='#ff6600'>" + s(st, "note") + "</font>");
        answer.add("default_address", def);
        return answer;
    }

    private JsonElement doOrder(JsonObject user, Map<String, String> p) {
        JsonObject st = find(db.getAsJsonArray("stores"), "id", p.get("merid"));
        if (st == null) {
            return fail(1, "商家不存在");
        }
        for (JsonObject o : userOrders(user)) {
            if (s(o, "store").equals(s(st, "id")) && o.get("state").getAsInt() == 0) {
                JsonObject answer = fail(10, "您在该店铺还有未处理的单子，请联系店铺处理后才能继续下单");
                answer.add("data", obj("retCode", 10, "orderId", s(o, "id")));
                return answer;
            }
        }
        if (!s(st, "open").equals("1")) {
            return fail(3, "商家休息中");
        }
        if (find(user.getAsJsonArray("addresses"), "id", p.get("adid")) == null) {
            return fail(4, "请选择收货地址");
        }
        if (p.get("time") == null || p.get("time").isEmpty()) {
            return fail(5, "请选择取件时间");
        }
        JsonObject o = obj("id", String.valueOf(++seq), "user", s(user, "mobile"), "store", s(st, "id"), "state", 0,
                "address", p.get("adid"), "time", p.get("time"), "created", now(), "content", p.get("content") == null ? "" : p.get("content"),
                "items", new JsonArray(), "evaluate", "0", "history", new JsonArray());
        o.getAsJsonArray("history").add(step(0, now(), null));
        computePrice(o);
        db.getAsJsonArray("orders").add(o);
        st.addProperty("orders", st.get("orders").getAsInt() + 1);
        return ok(obj("retCode", 0, "orderId", s(o, "id")));
    }

    private JsonElement orderList(JsonObject user, Map<String, String> p) {
        boolean finished = "selling".equals(p.get("status"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : userOrders(user)) {
            if ((o.get("state").getAsInt() >= 6) == finished) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> s(o, "created")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : page(list, p)) {
            out.add(orderRow(o));
        }
        return ok(obj("count", pages(list.size(), p), "orders", out));
    }

    private JsonObject orderRow(JsonObject o) {
        JsonObject st = find(db.getAsJsonArray("stores"), "id", s(o, "store"));
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonArray it = e.getAsJsonArray();
            items.add(obj("name", it.get(0).getAsString(), "image", "/Uploads/goods/" + s(st, "id") + "_" + (items.size() + 1) + ".jpg",
                    "price", it.get(1).getAsString(), "number", it.get(2).getAsString(), "special", it.get(3).getAsString(),
                    "hedging", it.get(4).getAsDouble()));
        }
        return obj("id", s(o, "id"), "orderSn", sn(o), "orderStatus", s(o, "state"), "merchantId", s(st, "id"),
                "merchantLogo", s(st, "logo"), "name", s(st, "name"), "tel", s(st, "phone"), "createTime", s(o, "created"),
                "freight", s(o, "freight"), "amount", s(o, "total"), "payAmount", o.has("payAmount") ? s(o, "payAmount") : s(o, "total"),
                "couponPrice", o.has("couponPrice") ? s(o, "couponPrice") : "0.00", "payState", o.has("pay") ? s(o, "pay") : "0",
                "evaluate", s(o, "evaluate"), "items", items.size() == 0 ? null : items, "time", s(o, "time"), "content", s(o, "content"));
    }

    private JsonElement orderDetail(JsonObject user, String id) {
        // the order's progress, items, prices, photos and address
        JsonObject o = userOrder(user, id);
        if (o == null) {
            return fail(1, "订单不存在");
        }
        JsonObject data = orderRow(o);
        JsonArray schedule = new JsonArray();
        JsonArray history = o.getAsJsonArray("history");
        for (int i = history.size() - 1; i >= 0; i--) {
            schedule.add(history.get(i));
        }
        data.add("schedules", schedule);
        data.add("images", o.has("images") ? o.get("images") : new JsonArray());
        JsonObject a = find(user.getAsJsonArray("addresses"), "id", s(o, "address"));
        data.add("address", a == null ? null : address(a));
        return ok(data);
    }

    private JsonElement orderHandle(JsonObject user, Map<String, String> p) {
        JsonObject o = userOrder(user, p.get("orderid"));
        if (o == null) {
            return fail(1, "订单不存在");
        }
        int state = o.get("state").getAsInt();
        switch (p.get("state") == null ? "" : p.get("state")) {
            case "1":
                if (state < 6) {
                    return fail(2, "订单进行中，不能删除");
                }
                o.addProperty("deleted", 1);
                return fail(0, "删除成功");
            case "6":
                if (state != 5) {
                    return fail(2, "订单尚未送达");
                }
                setState(o, 6, null);
                return fail(0, "收件完成");
            case "12":
                if (state > 1) {
                    return fail(2, "订单已取件，不能取消");
                }
                setState(o, 12, p.get("content"));
                return fail(0, "取消成功");
            default:
                return fail(2, "不支持的操作");
        }
    }

    void setState(JsonObject o, int state, String reason) {
        o.addProperty("state", state);
        if (reason != null) {
            o.addProperty("reason", reason);
        }
        o.getAsJsonArray("history").add(step(state, now(), reason));
    }

    private JsonElement evaluate(JsonObject user, Map<String, String> p) {
        JsonObject o = userOrder(user, p.get("orderid"));
        if (o == null) {
            return fail(1, "订单不存在");
        }
        if (o.get("state").getAsInt() != 6 || s(o, "evaluate").equals("1")) {
            return fail(2, "该订单不能评价");
        }
        JsonObject st = find(db.getAsJsonArray("stores"), "id", s(o, "store"));
        double grade = p.get("grade") == null ? 5 : Double.parseDouble(p.get("grade"));
        int n = comments(s(st, "id")).size();
        st.addProperty("grade", String.format(Locale.US, "%.1f", (d(st, "grade") * n + grade) / (n + 1)));
        db.getAsJsonArray("comments").add(obj("store", s(st, "id"), "mobile", s(user, "mobile"),
                "grade", String.format(Locale.US, "%.1f", grade), "tag", "", "content", p.get("user_content"), "time", now()));
        o.addProperty("evaluate", "1");
        return fail(0, "评论成功");
    }

    // ---- payments ----

    private JsonElement orderPay(JsonObject user, String id) {
        JsonObject o = userOrder(user, id);
        if (o == null) {
            return fail(1, "订单不存在");
        }
        JsonArray cards = new JsonArray();
        int discount = 0;
        for (JsonElement e : user.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            int disc = (int) d(cardKind(s(c, "type")), "discount");
            discount = discount == 0 ? disc : Math.min(discount, disc);
            cards.add(obj("cardId", s(c, "id"), "cardType", s(c, "type"), "balance", d(c, "balance"),
                    "discount", s(cardKind(s(c, "type")), "discount")));
        }
        return ok(obj("orderId", s(o, "id"), "totalPrice", d(o, "total"), "integral", s(user, "integral"),
                "integralCash", integralCash(user, d(o, "total")), "balance", d(user, "balance"), "discount", discount,
                "cards", cards));
    }

    private double integralCash(JsonObject user, double total) {
        double cash = Math.floor(user.get("integral").getAsInt() * 100.0 / db.get("integralPerYuan").getAsInt()) / 100;
        return Math.min(cash, total);
    }

    /** What the user pays for the order: the total less the integral's cash value if used, less the card discount. */
    private double[] price(JsonObject user, JsonObject o, Map<String, String> p, JsonObject card) {
        double total = d(o, "total");
        double integral = p.get("integralCash") != null && Double.parseDouble(p.get("integralCash")) > 0 ? integralCash(user, total) : 0;
        double pay = total - integral;
        if (card != null) {
            pay = Math.round(pay * d(cardKind(s(card, "type")), "discount") * 10) / 100.0;
        }
        return new double[]{pay, integral, total - integral - pay};
    }

    private JsonElement memberPay(JsonObject user, Map<String, String> p) {
        JsonObject o = userOrder(user, p.get("orderid"));
        if (o == null || o.get("state").getAsInt() < 2 || s(o, "pay").equals("1")) {
            return ok(obj("code", "1", "message", o == null ? "订单不存在" : "该订单无需支付"));
        }
        boolean byCard = "MEMBER_CARD".equals(p.get("type"));
        JsonObject card = byCard ? find(user.getAsJsonArray("cards"), "id", p.get("cardId")) : null;
        if (byCard && card == null) {
            return ok(obj("code", "1", "message", "会员卡不存在"));
        }
        double[] price = price(user, o, p, card);
        JsonObject from = byCard ? card : user;
        if (d(from, "balance") < price[0]) {
            return ok(obj("code", "1", "message", "余额不足"));
        }
        from.addProperty("balance", money(d(from, "balance") - price[0]));
        paid(user, o, price);
        return ok(obj("code", "0", "message", "支付成功"));
    }

    private void paid(JsonObject user, JsonObject o, double[] price) {
        o.addProperty("pay", "1");
        o.addProperty("payAmount", money(price[0]));
        o.addProperty("couponPrice", money(price[2]));
        if (price[1] > 0) {
            addIntegral(user, -(int) Math.round(price[1] * db.get("integralPerYuan").getAsInt()), "订单" + sn(o) + "积分抵现");
        }
        addIntegral(user, (int) price[0], "订单" + sn(o) + "消费赠送");
        JsonObject inviter = user.has("invitedBy") ? userByMobile(s(user, "invitedBy")) : null;
        if (inviter != null) {
            double cash = Math.round(price[0] * db.get("cashBackRate").getAsDouble() * 100) / 100.0;
            inviter.addProperty("balance", money(d(inviter, "balance") + cash));
            inviter.getAsJsonArray("cashBack").add(obj("mobile", s(user, "mobile"), "time", now(), "cash", money(cash)));
        }
    }

    private JsonElement payOrder(JsonObject user, Map<String, String> p, String via) {
        JsonObject o = userOrder(user, p.get("orderid"));
        if (o == null || o.get("state").getAsInt() < 2 || s(o, "pay").equals("1")) {
            return fail(1, o == null ? "订单不存在" : "该订单无需支付");
        }
        double[] price = price(user, o, p, null);
        return payment(user, via, "订单" + sn(o), price[0], obj("kind", "order", "orderId", s(o, "id"),
                "integralCash", price[1]));
    }

    /** Makes a payment order for the billing stand-ins: an Alipay order string, or WeChat's PayReq fields. */
    private JsonElement payment(JsonObject user, String via, String subject, double amount, JsonObject pay) {
        String id = "P" + (++seq);
        pay.addProperty("id", id);
        pay.addProperty("user", s(user, "mobile"));
        pay.addProperty("amount", money(amount));
        pay.addProperty("via", via);
        pay.addProperty("paid", 0);
        db.getAsJsonObject("payments").add(id, pay);
        if (via.equals("ALIPAY")) {
            String info = "app_id=2016000000000000&out_trade_no=" + id + "&subject=" + subject + "&total_amount=" + money(amount);
            return ok(obj("data", info + "&sign=" + md5(info)));
        }
        String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&partnerid=1900000109&prepayid=" + id + "&timestamp=" + time).toUpperCase(Locale.US);
        return ok(obj("appId", "YOUR_WECHAT_APP_ID", "merchantId", "1900000109", "prepayId", id, "nonceStr", nonce,
                "timestamp", time, "sign", sign));
    }

    /** The billing side confirms a payment: the order is paid, or the card bought or recharged. */
    void confirm(String payId) {
        JsonObject pay = db.getAsJsonObject("payments").getAsJsonObject(payId);
        if (pay == null || pay.get("paid").getAsInt() == 1) {
            return;
        }
        pay.addProperty("paid", 1);
        JsonObject user = userByMobile(s(pay, "user"));
        double amount = d(pay, "amount");
        switch (s(pay, "kind")) {
            case "order":
                JsonObject o = find(db.getAsJsonArray("orders"), "id", s(pay, "orderId"));
                double integral = d(pay, "integralCash");
                paid(user, o, new double[]{amount, integral, d(o, "total") - integral - amount});
                break;
            case "card":
                user.getAsJsonArray("cards").add(obj("id", String.valueOf(++seq), "type", s(pay, "cardType"),
                        "no", "QX" + (100000 + seq), "manager", s(pay, "manager"), "balance", money(amount)));
                break;
            default:
                JsonObject card = find(user.getAsJsonArray("cards"), "id", s(pay, "cardId"));
                card.addProperty("balance", money(d(card, "balance") + amount));
        }
        Backend.log("payment " + payId + " confirmed");
    }

    private JsonElement orderCheck(JsonObject user, String id) {
        JsonObject o = userOrder(user, id);
        return o == null ? fail(1, "订单不存在") : ok(obj("status", s(o, "pay").equals("1") ? 1 : 0));
    }

    private JsonElement memberCards(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("cards")) {
            JsonObject kind = e.getAsJsonObject();
            JsonObject c = find(user.getAsJsonArray("cards"), "type", s(kind, "type"));
            out.add(obj("memberId", c == null ? "" : s(c, "id"), "cardType", s(kind, "type"), "state", c == null ? "0" : "1",
                    "name", s(kind, "name"), "cardManager", c == null ? "" : s(c, "manager"), "cardNumber", c == null ? "" : s(c, "no"),
                    "cardDiscount", s(kind, "discount"), "cardSum", c == null ? s(kind, "price") : s(c, "balance")));
        }
        return ok(out);
    }

    private JsonElement buyCard(JsonObject user, Map<String, String> p) {
        JsonObject kind = cardKind(p.get("cardType"));
        if (kind == null) {
            return fail(1, "会员卡不存在");
        }
        if (find(user.getAsJsonArray("cards"), "type", s(kind, "type")) != null) {
            return fail(1, "您已购买该会员卡");
        }
        return payment(user, "WECHAT".equals(p.get("payType")) ? "WECHAT" : "ALIPAY", "购买" + s(kind, "name"),
                d(kind, "price"), obj("kind", "card", "cardType", s(kind, "type"), "manager", p.get("manager") == null ? s(user, "name") : p.get("manager")));
    }

    private JsonElement rechargeCard(JsonObject user, Map<String, String> p) {
        JsonObject card = find(user.getAsJsonArray("cards"), "id", p.get("cardId"));
        if (card == null) {
            return fail(1, "会员卡不存在");
        }
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return fail(1, "请输入充值金额");
        }
        return payment(user, "WECHAT".equals(p.get("payType")) ? "WECHAT" : "ALIPAY", "会员卡充值", amount,
                obj("kind", "recharge", "cardId", s(card, "id")));
    }

    // ---- records, invites, feedback ----

    private JsonElement cashBack(JsonObject user, Map<String, String> p) {
        List<JsonObject> list = reversed(user.getAsJsonArray("cashBack"));
        double total = 0;
        for (JsonObject c : list) {
            total += d(c, "cash");
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : page(list, p)) {
            out.add(obj("username", mask(s(c, "mobile")), "time", s(c, "time"), "cash", s(c, "cash")));
        }
        return ok(obj("totalFee", money(total), "personalNumber", String.valueOf(user.getAsJsonArray("invited").size()),
                "count", pages(list.size(), p), "records", out));
    }

    private JsonElement integralRecord(JsonObject user, Map<String, String> p) {
        List<JsonObject> list = reversed(user.getAsJsonArray("integralLog"));
        JsonArray out = new JsonArray();
        for (JsonObject c : page(list, p)) {
            int num = c.get("num").getAsInt();
            out.add(obj("state", num < 0 ? "0" : "1", "integral", String.valueOf(num), "info", s(c, "note"), "time", s(c, "time")));
        }
        return ok(obj("count", pages(list.size(), p), "records", out));
    }

    private JsonElement userInvite(JsonObject user) {
        return ok(obj("inviteCode", s(user, "inviteCode"), "title", "清新衣坊邀请您一起洗衣",
                "content", "注册时填写邀请码" + s(user, "inviteCode") + "，邀请人得" + s(db, "inviteIntegral") + "积分",
                "url", "http://laundry.example//index.php/Home/Index/invite?code=" + s(user, "inviteCode")));
    }

    private JsonElement inviteIntegral(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject c : reversed(user.getAsJsonArray("invited"))) {
            out.add(obj("mobile", mask(s(c, "mobile")), "time", s(c, "time"), "integral", db.get("inviteIntegral").getAsString()));
        }
        return ok(out);
    }

    private JsonElement feedback(JsonObject user, Map<String, String> p) {
        String text = p.get("content");
        if (text == null || text.trim().isEmpty()) {
            return fail(1, "请输入反馈内容");
        }
        db.getAsJsonArray("feedback").add(obj("mobile", s(user, "mobile"), "content", text, "time", now()));
        return fail(0, "感谢您的反馈");
    }

    // ---- helpers ----

    String[] page(String name) {
        JsonElement page = db.getAsJsonObject("pages").get(name);
        return page == null ? null : new String[]{page.getAsJsonArray().get(0).getAsString(), page.getAsJsonArray().get(1).getAsString()};
    }

    JsonObject order(String id) {
        JsonObject o = find(db.getAsJsonArray("orders"), "id", id);
        if (o == null) {
            throw new IllegalArgumentException("no order " + id);
        }
        return o;
    }

    private JsonObject userOrder(JsonObject user, String id) {
        JsonObject o = find(db.getAsJsonArray("orders"), "id", id);
        return o != null && s(o, "user").equals(s(user, "mobile")) && !o.has("deleted") ? o : null;
    }

    private List<JsonObject> userOrders(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "user").equals(s(user, "mobile")) && !o.has("deleted")) {
                list.add(o);
            }
        }
        return list;
    }

    /** Sums the items; below the store's free-delivery amount an order with items pays its freight. */
    private void computePrice(JsonObject o) {
        JsonObject st = find(db.getAsJsonArray("stores"), "id", s(o, "store"));
        double amount = 0;
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonArray it = e.getAsJsonArray();
            amount += (it.get(1).getAsDouble() + it.get(3).getAsDouble() + it.get(4).getAsDouble()) * it.get(2).getAsInt();
        }
        double freight = amount > 0 && amount < d(st, "free") ? d(st, "freight") : 0;
        o.addProperty("amount", money(amount));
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
        user.getAsJsonArray("integralLog").add(obj("num", String.valueOf(num), "note", note, "time", now()));
    }

    private JsonObject cardKind(String type) {
        return find(db.getAsJsonArray("cards"), "type", type);
    }

    /** A city by id, name, adcode, city code, or a district adcode within it. */
    private JsonObject city(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (JsonElement pe : db.getAsJsonArray("provinces")) {
            for (JsonElement ce : pe.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject c = ce.getAsJsonObject();
                if (key.equals(s(c, "id")) || key.equals(s(c, "name")) || key.equals(s(c, "adcode")) || key.equals(s(c, "code"))
                        || key.matches("\\d{6}") && key.substring(0, 4).equals(s(c, "adcode").substring(0, 4))) {
                    return c;
                }
            }
        }
        return null;
    }

    private List<JsonObject> stores(String adcode) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : allStores()) {
            if (s(st, "city").equals(adcode)) {
                list.add(st);
            }
        }
        return list;
    }

    private List<JsonObject> allStores() {
        return reversed(db.getAsJsonArray("stores"), false);
    }

    private List<JsonObject> comments(String storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : reversed(db.getAsJsonArray("comments"))) {
            if (s(c, "store").equals(storeId)) {
                list.add(c);
            }
        }
        return list;
    }

    private String grade(JsonObject st) {
        return s(st, "grade");
    }

    /** lng/lat from the request, else none. */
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
        double dLng = Math.toRadians(d(st, "lng") - at[0]);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int page = num(p.get("page"), 1), limit = num(p.get("limit"), 10);
        int from = Math.min(list.size(), Math.max(0, (page - 1) * limit));
        return list.subList(from, Math.min(list.size(), from + limit));
    }

    private static int pages(int size, Map<String, String> p) {
        int limit = num(p.get("limit"), 10);
        return (size + limit - 1) / limit;
    }

    private static int num(String text, int fallback) {
        try {
            int n = Integer.parseInt(text);
            return n > 0 ? n : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static List<JsonObject> reversed(JsonArray array) {
        return reversed(array, true);
    }

    private static List<JsonObject> reversed(JsonArray array, boolean reverse) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(reverse ? 0 : list.size(), e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has(key) && s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        return array.contains(new JsonPrimitive(value));
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String key) {
        String text = s(o, key);
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value + 1e-9);
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    /** A JSON object from key, value pairs; Booleans are written 0/1 as the app reads them. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v ? 1 : 0);
            } else {
                o.addProperty(k, (String) v);
            }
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
