package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's pay endpoints: public-IP lookup, pay channels and amounts, order numbers, WeChat and
 * Alipay pay pages, bank-card recharge with an SMS code, bound card, fund password, withdrawal and the
 * recharge/withdrawal records. A recharge stays unpaid (status 1) until {@link #markPaid} is called,
 * as the payment provider's notice would; only then does the balance grow.
 */
public class PayEndpoints {
    private final MallServer s;
    private final Random random = new Random();
    /** Order numbers issued by payOrderNum: number -> mobile + " " + type ("in" or "out"). */
    private final Map<String, String> orderNums = new HashMap<>();
    /** Bank-card recharges whose SMS code was sent and not yet confirmed, by order number. */
    private final Map<String, JsonObject> pending = new HashMap<>();

    private PayEndpoints(MallServer s) {
        this.s = s;
    }

    static void register(MallServer s) {
        final PayEndpoints p = s.pay = new PayEndpoints(s);
        Map<String, MallServer.Endpoint> e = s.endpoints;
        String root = URI.create(s.base).getPath();
        s.http.createContext(root + "ip", x -> send(x, "text/plain", x.getRemoteAddress().getAddress().getHostAddress()));
        s.http.createContext(root + "h5/wxpay", x -> { // the WeChat H5 pay page of an unpaid recharge: it hands over to the WeChat app
            String num = String.valueOf(x.getRequestURI().getQuery()).replaceAll(".*orderNum=([^&]*).*", "$1");
            JsonObject r;
            synchronized (s) {
                r = p.recharge(num);
            }
            send(x, "text/html", r == null ? "<p>订单不存在</p>" : String.format("<p>微信支付 %.2f元</p><script>location.href='weixin://wap/pay?prepayid=%s';</script>",
                    r.get("amount").getAsDouble() / 100, num));
        });
        s.http.createContext(root + "h5/alipay", x -> send(x, "text/html", "<p>支付宝支付</p><script>location.href='alipays://platformapi/startapp?appId=20000067';</script>"));

        e.put("mall-home-api/home/findPayChannel", f -> s.data.getAsJsonObject("payChannels").get(MallServer.need(f, "groupid")));
        e.put("mall-user-api/user/other/getPagAmount", f -> {
            s.userById(MallServer.need(f, "userId"));
            return s.data.get("rechargeAmounts");
        });
        e.put("mall-trade-api/recharge/payOrderNum", f -> {
            String mobile = s.userByMobile(MallServer.need(f, "mobileNum")).mobile;
            String type = MallServer.need(f, "type");
            String num = (type.equals("in") ? "RI" : "RO") + System.currentTimeMillis() + p.random.nextInt(1000);
            p.orderNums.put(num, mobile + " " + type);
            JsonObject o = new JsonObject();
            o.addProperty("orderNum", num);
            return o;
        });
        e.put("mall-trade-api/recharge/wechatpay", f -> { // amount in cents
            MallServer.User u = s.userByMobile(MallServer.need(f, "mobileNum"));
            MallServer.need(f, "userIp");
            String num = "WX" + System.currentTimeMillis() + p.random.nextInt(1000);
            p.addRecharge(u, num, p.amount(f), "WECHAT");
            JsonObject o = new JsonObject();
            o.addProperty("codeUrl", s.base + "h5/wxpay?orderNum=" + num);
            return o;
        });
        e.put("mall-trade-api/recharge/zmAlipay", f -> { // amount in yuan
            MallServer.User u = p.orderUser(f, "in");
            String num = f.get("orderNum");
            p.orderNums.remove(num);
            p.addRecharge(u, num, Math.round(p.amount(f) * 100), "ALIPAY");
            JsonObject o = new JsonObject();
            o.addProperty("form", "<form method=\"post\" action=\"" + s.base + "h5/alipay\"><input type=\"hidden\" name=\"orderNum\" value=\""
                    + num + "\"/><input type=\"hidden\" name=\"amount\" value=\"" + f.get("amount") + "\"/></form>");
            return o;
        });
        e.put("mall-trade-api/recharge/unionPay", f -> { // sends a 6-digit code to the card's phone
            MallServer.User u = p.orderUser(f, "in");
            String phone = MallServer.need(f, "phone");
            JsonObject card = p.card(f, "bankCard", "bankCode", phone);
            card.addProperty("certNo", MallServer.need(f, "certNo"));
            s.smsCodes.put(phone, String.format("%06d", p.random.nextInt(1000000)));
            JsonObject order = new JsonObject();
            order.addProperty("amount", Math.round(p.amount(f) * 100));
            order.add("card", card);
            p.pending.put(f.get("orderNum"), order);
            if (u.card == null) u.card = card;
            return null;
        });
        e.put("mall-trade-api/recharge/payInfoConfirm", f -> {
            MallServer.User u = p.orderUser(f, "in");
            JsonObject order = p.pending.get(f.get("orderNum"));
            if (order == null) throw new MallServer.Fail("ORDER_NOT_EXIST", "订单不存在");
            if (!MallServer.need(f, "verifyCode").equals(s.smsCodes.get(order.getAsJsonObject("card").get("phone").getAsString()))) {
                throw new MallServer.Fail("VERIFY_CODE_NOT_MATCH", "验证码错误");
            }
            p.pending.remove(f.get("orderNum"));
            p.orderNums.remove(f.get("orderNum"));
            p.addRecharge(u, f.get("orderNum"), order.get("amount").getAsDouble(), order.getAsJsonObject("card").get("bank").getAsString());
            return null;
        });
        e.put("mall-trade-api/recharge/getTbHgFundInByMobile", f -> page(s.userByMobile(MallServer.need(f, "mobile")).fundIns, f));
        e.put("mall-trade-api/recharge/getTbHgFundOutByMobile", f -> page(s.userByMobile(MallServer.need(f, "mobile")).fundOuts, f));

        e.put("mall-trade-api/recharge/personCardQuery", f -> {
            JsonObject card = s.userByMobile(MallServer.need(f, "mobileNum")).card;
            JsonObject o = new JsonObject();
            for (String name : new String[]{"bankAccount", "bank", "name", "certNo", "phone"}) {
                o.addProperty(name, card == null || !card.has(name) ? "" : card.get(name).getAsString());
            }
            return o;
        });
        e.put("mall-trade-api/recharge/unbindCard", f -> {
            MallServer.User u = s.userByMobile(MallServer.need(f, "mobileNum"));
            if (u.card == null) throw new MallServer.Fail("CARD_NOT_BOUND", "未绑定银行卡");
            u.card = null;
            return null;
        });
        e.put("mall-trade-api/trade/isCashOrdering", f -> !s.userByMobile(MallServer.need(f, "mobileNum")).positions.isEmpty());
        e.put("mall-user-api/user/other/toVerifyPwd", f -> {
            MallServer.User u = s.userById(MallServer.need(f, "userId"));
            if (u.fundPassword == null) throw new MallServer.Fail("FUND_PASSWORD_NOT_SET", "未设置资金密码");
            return u.fundPassword.equals(f.get("accountPassword")) ? "验证通过" : "资金密码错误";
        });
        e.put("mall-trade-api/recharge/outfund", f -> { // amount in yuan
            MallServer.User u = p.orderUser(f, "out");
            if (u.fundPassword == null || !u.fundPassword.equals(f.get("fundPassword"))) throw new MallServer.Fail("FUND_PASSWORD_ERROR", "资金密码错误");
            if (!MallServer.need(f, "verifyCode").equals(s.smsCodes.get(u.mobile))) throw new MallServer.Fail("VERIFY_CODE_NOT_MATCH", "验证码错误");
            double amount = p.amount(f);
            if (amount > u.balance) throw new MallServer.Fail("BALANCE_NOT_ENOUGH", "余额不足");
            JsonObject card = p.card(f, "bankAccount", "bank", null);
            if (u.card == null) u.card = card;
            else if (!u.card.get("bankAccount").equals(card.get("bankAccount"))) throw new MallServer.Fail("CARD_NOT_MATCH", "银行卡与绑定的不一致");
            s.smsCodes.remove(u.mobile);
            p.orderNums.remove(f.get("orderNum"));
            u.balance -= amount;
            u.fundOuts.add(0, record(f.get("orderNum"), amount, null));
            return null;
        });
    }

    /**
     * Marks a recharge paid, as the payment provider's notice would: its record shows success (status 2)
     * and the amount (kept in cents) is added to the balance. Returns false when no unpaid recharge has
     * this order number.
     */
    public boolean markPaid(String orderNum) {
        synchronized (s) {
            JsonObject r = recharge(orderNum);
            if (r == null || !"1".equals(r.get("status").getAsString())) return false;
            r.addProperty("status", "2");
            s.users.get(r.get("mobile").getAsString()).balance += r.get("amount").getAsDouble() / 100;
            return true;
        }
    }

    /** The recharge record of an order number, or null. */
    private JsonObject recharge(String orderNum) {
        for (MallServer.User u : s.users.values()) {
            for (JsonObject r : u.fundIns) {
                if (r.get("orderNum").getAsString().equals(orderNum)) return r;
            }
        }
        return null;
    }

    /** The user of an order number issued to them for this type ("in" or "out"). */
    private MallServer.User orderUser(Map<String, String> f, String type) {
        MallServer.User u = s.userByMobile(MallServer.need(f, "mobileNum"));
        if (!(u.mobile + " " + type).equals(orderNums.get(MallServer.need(f, "orderNum")))) {
            throw new MallServer.Fail("ORDER_NOT_EXIST", "订单不存在");
        }
        return u;
    }

    private double amount(Map<String, String> f) {
        try {
            double amount = Double.parseDouble(MallServer.need(f, "amount"));
            if (amount > 0) return amount;
        } catch (NumberFormatException ignored) {
        }
        throw new MallServer.Fail("AMOUNT_INVALID", "金额不正确");
    }

    /** A bank card from the form: its number (15 to 20 digits), a bank code of the bank list, the holder and the phone. */
    private JsonObject card(Map<String, String> f, String numberField, String bankField, String phone) {
        String number = MallServer.need(f, numberField);
        if (!number.matches("\\d{15,20}")) throw new MallServer.Fail("CARD_INVALID", "银行卡号不正确");
        String bank = MallServer.need(f, bankField);
        boolean known = false;
        for (JsonElement b : s.data.getAsJsonArray("banks")) known |= b.getAsJsonObject().get("value").getAsString().equals(bank);
        if (!known) throw new MallServer.Fail("BANK_INVALID", "不支持该银行");
        JsonObject card = new JsonObject();
        card.addProperty("bankAccount", number);
        card.addProperty("bank", bank);
        card.addProperty("name", MallServer.need(f, "name"));
        if (phone != null) card.addProperty("phone", phone);
        return card;
    }

    private void addRecharge(MallServer.User u, String orderNum, double cents, String bankCode) {
        JsonObject r = record(orderNum, cents, bankCode);
        r.addProperty("mobile", u.mobile);
        u.fundIns.add(0, r);
    }

    /** A record as the records screens read it; status 1 is in progress. */
    private static JsonObject record(String orderNum, double amount, String bankCode) {
        JsonObject r = new JsonObject();
        r.addProperty("orderNum", orderNum);
        r.addProperty("amount", amount);
        r.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        r.addProperty("status", "1");
        if (bankCode != null) r.addProperty("bankCode", bankCode);
        return r;
    }

    private static JsonArray page(List<JsonObject> records, Map<String, String> f) {
        int size = Integer.parseInt(MallServer.need(f, "pageSize"));
        int from = (Integer.parseInt(MallServer.need(f, "pageIndex")) - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = Math.max(from, 0); i < records.size() && i < from + size; i++) a.add(records.get(i));
        return a;
    }

    private static void send(HttpExchange x, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
        x.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }
}
