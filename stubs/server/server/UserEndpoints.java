package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The user area's endpoints: login and register with the SMS code, logout, the fund password, the fund flow,
 * system messages, and the coin mall (coins, exchange, coin history). Coin-mall items and system messages come
 * from data.json ("coinMall", "systemMessages").
 */
final class UserEndpoints {

    private UserEndpoints() {
    }

    static void register(final MallServer s) {
        final Map<String, Integer> sold = new HashMap<>(); // coin-mall exchanges by activityCode

        s.endpoints.put("mall-user-api/user/login/toLogin", f -> {
            String mobile = MallServer.need(f, "mobileNum");
            MallServer.User u = s.users.get(mobile);
            if (u == null) throw new MallServer.Fail("USER_NOT_EXIST", "该手机号未注册");
            checkCode(s, mobile, f);
            return session(s, u);
        });
        s.endpoints.put("mall-user-api/user/register/toRegist", f -> {
            String mobile = MallServer.need(f, "mobileNum");
            if (s.users.containsKey(mobile)) throw new MallServer.Fail("MOBILE_REGISTERED", "该手机号已注册");
            checkCode(s, mobile, f);
            return session(s, s.seedUser(mobile));
        });
        s.endpoints.put("mall-user-api/user/login/toLogout", f -> {
            s.userById(MallServer.need(f, "userId"));
            return null;
        });
        s.endpoints.put("mall-user-api/user/other/toResetFundPassword", f -> {
            MallServer.User u = s.userById(MallServer.need(f, "userId"));
            String password = MallServer.need(f, "accountPassword");
            if (!password.matches("\\d{6}")) throw new MallServer.Fail("PASSWORD_INVALID", "资金密码须为6位数字");
            checkCode(s, u.mobile, f);
            u.fundPassword = password;
            return null;
        });
        s.endpoints.put("mall-trade-api/trade/fundFlow", f -> { // a row per order paid and per order settled, newest first
            MallServer.User u = s.userByMobile(MallServer.need(f, "mobileNum"));
            JsonArray rows = new JsonArray();
            for (JsonObject p : u.positions) {
                int status = p.get("status").getAsInt();
                boolean coupon = p.has("is58") && p.get("is58").getAsBoolean(); // paid with a coupon, pays back its profit only
                if (status == 2 || status == 3) {
                    double pl = number(p, "plamount");
                    double back = status == 3 ? 0 : coupon ? Math.max(pl, 0) : p.get("buymoney").getAsDouble() + pl;
                    rows.add(flow(p, p.has("selltime") ? p.get("selltime").getAsString() : p.get("addtime").getAsString(),
                            status == 2 ? "退订" : "提货", back));
                }
                rows.add(flow(p, p.get("addtime").getAsString(), "订货", coupon ? 0 : -p.get("buymoney").getAsDouble() - number(p, "fee")));
            }
            return page(rows, f, "pageIndex");
        });
        s.endpoints.put("mall-user-api/user/msg/getMsgList", f -> {
            s.userById(MallServer.need(f, "userId"));
            JsonArray rows = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonElement e : s.fromData("systemMessages").getAsJsonArray()) {
                JsonObject m = new JsonObject();
                m.addProperty("content", e.getAsJsonObject().get("content").getAsString());
                m.addProperty("createTime", "" + (now - e.getAsJsonObject().get("minutesAgo").getAsLong() * 60000));
                rows.add(m);
            }
            return page(rows, f, "pageNo");
        });

        s.endpoints.put("mall-user-api/user/coin/getUserCoin", f -> {
            JsonObject o = new JsonObject();
            o.addProperty("coin", s.userById(MallServer.need(f, "userId")).coins);
            return o;
        });
        s.endpoints.put("mall-user-api/user/coin/getTradeProds", f -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : s.fromData("coinMall").getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                String code = item.get("activityCode").getAsString();
                item.addProperty("soldNum", item.get("soldNum").getAsInt() + sold.getOrDefault(code, 0));
                item.remove("coupon");
                items.add(item);
            }
            return items;
        });
        s.endpoints.put("mall-user-api/user/coin/buyConpon", f -> {
            MallServer.User u = s.userById(MallServer.need(f, "userId"));
            String code = MallServer.need(f, "activityCode");
            JsonObject item = null;
            for (JsonElement e : s.fromData("coinMall").getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (code.equals(o.get("activityCode").getAsString()) && o.get("state").getAsInt() == 1) item = o;
            }
            if (item == null) throw new MallServer.Fail("ACTIVITY_NOT_EXIST", "兑换活动不存在");
            int coin = item.get("coin").getAsInt(); // the mall's price, whatever the app sent
            if (u.coins < coin) throw new MallServer.Fail("COIN_NOT_ENOUGH", "金币不足");
            u.coins -= coin;
            for (int i = 0; i < item.get("buyNum").getAsInt(); i++) s.giveCoupon(u, item.getAsJsonObject("coupon"));
            sold.put(code, sold.getOrDefault(code, 0) + 1);
            JsonObject log = new JsonObject();
            log.addProperty("type", 2);
            log.addProperty("coin", coin);
            log.addProperty("desc", "兑换" + item.get("productName").getAsString());
            log.addProperty("time", "" + System.currentTimeMillis());
            u.coinLog.add(0, log);
            return null;
        });
        s.endpoints.put("mall-user-api/user/coin/getCoinDetails", f -> { // type 1 got, 2 spent
            MallServer.User u = s.userById(MallServer.need(f, "userId"));
            String type = MallServer.need(f, "type");
            JsonArray rows = new JsonArray();
            for (JsonObject o : u.coinLog) {
                if (type.equals(o.get("type").getAsString())) rows.add(o);
            }
            return rows;
        });
    }

    /** The code the stand-in last sent to this mobile must be the form's verifyCode; it is used up. */
    private static void checkCode(MallServer s, String mobile, Map<String, String> f) {
        String code = MallServer.need(f, "verifyCode");
        if (!code.equals(s.smsCodes.get(mobile))) throw new MallServer.Fail("VERIFY_CODE_ERROR", "验证码错误");
        s.smsCodes.remove(mobile);
    }

    private static JsonObject session(MallServer s, MallServer.User u) {
        JsonObject o = s.userJson(u);
        o.addProperty("token", u.token);
        o.addProperty("roleType", u.roleType);
        o.addProperty("status", 1);
        return o;
    }

    private static JsonObject flow(JsonObject p, String time, String type, double money) {
        JsonObject o = new JsonObject();
        try {
            o.addProperty("addTime", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
        } catch (ParseException e) {
            o.addProperty("addTime", time);
        }
        o.addProperty("orderTypeStr", type);
        o.addProperty("money", String.format("%.2f", money));
        o.addProperty("orderNumber", p.get("ordernum").getAsString());
        o.addProperty("proDesc", p.get("name").getAsString());
        return o;
    }

    private static double number(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsDouble() : 0;
    }

    /** The 1-based page the form's pageName and pageSize ask for. */
    private static JsonArray page(JsonArray rows, Map<String, String> f, String pageName) {
        int size = Integer.parseInt(MallServer.need(f, "pageSize"));
        int from = (Integer.parseInt(MallServer.need(f, pageName)) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) page.add(rows.get(i));
        return page;
    }
}
