package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.java_websocket.WebSocket;

import static server.MallServer.round2;

/**
 * The stand-in's trade endpoints: positions bought at the goods' price of the moment (现价 up / 结算价 down), which
 * follows its metal's quote, closed at the goods' price of the moment, their stop limits, and resting orders that the app's RegisterService buys when the quote
 * enters their range. Every order made or closed is pushed to the order sockets bound with its owner's token.
 */
final class TradeEndpoints {
    private static int nextRestingId = 1;

    private TradeEndpoints() {
    }

    static void register(final MallServer s) {
        s.endpoints.put("mall-trade-api/trade/position/currentPrice", f -> open(s, s.userByMobile(MallServer.need(f, "mobileNum")), f, 2));
        s.endpoints.put("mall-trade-api/trade/position/settlePrice", f -> open(s, s.userByMobile(MallServer.need(f, "mobileNum")), f, 1));
        s.endpoints.put("mall-trade-api/trade/position/close", f -> {
            MallServer.User u = s.userByMobile(MallServer.need(f, "mobileNum"));
            JsonObject p = position(u, MallServer.need(f, "orderId"));
            double pl = s.close(p, s.price(p.get("productid").getAsInt()), new Date());
            // a coupon order pays back its profit only; a bought one its money and its profit or loss
            u.balance = round2(u.balance + (p.get("is58").getAsBoolean() ? Math.max(pl, 0) : p.get("buymoney").getAsDouble() + pl));
            push(s, u, "CODE_CLOSE_SUCCESS", p);
            return p;
        });
        // after a coupon order closed without profit: its registration coupon is given again, for three such closes at most
        s.endpoints.put("mall-trade-api/trade/other/ifThreeSendCoupon", f -> {
            MallServer.User u = s.userByMobile(MallServer.need(f, "mobileNum"));
            int sent = 0;
            JsonObject lost = null;
            for (JsonObject p : u.positions) {
                if (p.has("couponSent")) sent++;
                else if (lost == null && p.has("is58") && p.get("is58").getAsBoolean() && p.get("status").getAsInt() == 2 && p.get("plamount").getAsDouble() <= 0) lost = p;
            }
            if (lost == null || sent >= 3) return false;
            for (JsonElement t : s.fromData("registerCoupons").getAsJsonArray()) {
                if (t.getAsJsonObject().get("productId").getAsInt() != lost.get("productid").getAsInt()) continue;
                s.giveCoupon(u, t.getAsJsonObject());
                lost.addProperty("couponSent", true);
                return true;
            }
            return false;
        });
        s.endpoints.put("mall-trade-api/trade/position/topLimit", f -> limit(s, f, "topLimit", "toplimit"));
        s.endpoints.put("mall-trade-api/trade/position/bottomLimit", f -> limit(s, f, "bottomLimit", "bottomlimit"));

        s.endpoints.put("mall-trade-api/trade/resting/order", f -> {
            MallServer.User u = s.userByMobile(MallServer.need(f, "mobileNum"));
            double price = Double.parseDouble(MallServer.need(f, "price"));
            double top = Double.parseDouble(MallServer.need(f, "topPrice"));
            double bottom = Double.parseDouble(MallServer.need(f, "bottomPrice"));
            if (price <= 0 || bottom > top) throw new MallServer.Fail("PRICE_INVALID", "挂单价格不正确");
            JsonObject goods = s.product(Integer.parseInt(MallServer.need(f, "productId")));
            JsonObject o = new JsonObject();
            o.addProperty("restingOrderId", nextRestingId++);
            o.addProperty("productId", goods.get("productId").getAsInt());
            o.addProperty("goodsId", Integer.parseInt(MallServer.need(f, "goodsId")));
            o.addProperty("name", goods.get("name").getAsString());
            o.addProperty("area", goods.get("area").getAsString());
            o.addProperty("number", Integer.parseInt(MallServer.need(f, "number")));
            o.addProperty("buyDirection", Integer.parseInt(MallServer.need(f, "buyDirection")));
            o.addProperty("topLimit", Integer.parseInt(f.getOrDefault("topLimit", "0")));
            o.addProperty("bottomLimit", Integer.parseInt(f.getOrDefault("bottomLimit", "0")));
            o.addProperty("price", price);
            o.addProperty("topPrice", top);
            o.addProperty("bottomPrice", bottom);
            o.addProperty("isJuan", "1".equals(f.get("isJuan")) ? 1 : 0);
            o.addProperty("CouponId", f.getOrDefault("CouponId", ""));
            u.restingOrders.add(o);
            return o;
        });
        // status 2 (the price jumped over the range) and 3 (cancelled) both end the resting order
        s.endpoints.put("mall-trade-api/trade/resting/status", f -> {
            String status = MallServer.need(f, "status");
            if (!"2".equals(status) && !"3".equals(status)) throw new MallServer.Fail("STATUS_INVALID", "挂单状态不正确");
            take(s, MallServer.need(f, "restingOrderId"));
            return null;
        });
        s.endpoints.put("mall-trade-api/trade/resting/buy", f -> {
            Object[] found = take(s, MallServer.need(f, "restingOrderId"));
            JsonObject o = (JsonObject) found[1];
            Map<String, String> order = new java.util.HashMap<>();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) order.put(e.getKey(), e.getValue().getAsString());
            order.put("toplimit", order.get("topLimit"));
            order.put("Bottomlimit", order.get("bottomLimit"));
            return open(s, (MallServer.User) found[0], order, o.get("buyDirection").getAsInt());
        });
    }

    /** A position of number goods (productId) at their price; paid from the balance, or with the user's coupon CouponId when isJuan is 1. */
    private static JsonObject open(MallServer s, MallServer.User u, Map<String, String> f, int direction) {
        int productId = Integer.parseInt(MallServer.need(f, "productId"));
        int count = Integer.parseInt(MallServer.need(f, "number"));
        JsonObject goods = s.product(productId);
        double price = s.price(productId);
        JsonObject coupon = null;
        if ("1".equals(f.get("isJuan"))) {
            for (JsonObject c : u.coupons) {
                if (c.get("couponId").getAsString().equals(f.get("CouponId")) && "GIVED".equals(c.get("status").getAsString())) coupon = c;
            }
            if (coupon == null) throw new MallServer.Fail("COUPON_INVALID", "体验券不可用");
        } else {
            double cost = round2(count * (price + goods.get("fee").getAsDouble()));
            if (cost > u.balance) throw new MallServer.Fail("BALANCE_NOT_ENOUGH", "余额不足，请先充值");
            u.balance = round2(u.balance - cost);
        }
        JsonObject p = s.addPosition(u, productId, direction, count, price, 1);
        if (coupon != null) {
            coupon.addProperty("status", "USED");
            p.addProperty("ordertype", 2);
            p.addProperty("fee", 0);
        }
        p.addProperty("is58", coupon != null);
        p.addProperty("toplimit", Integer.parseInt(f.getOrDefault("toplimit", "0")) / 100.0);
        p.addProperty("bottomlimit", Integer.parseInt(f.getOrDefault("Bottomlimit", "0")) / 100.0);
        MallServer.Quote quote = f.containsKey("goodsId") ? s.quote(Integer.parseInt(f.get("goodsId"))) : null;
        if (quote != null) p.addProperty("productPrice", quote.last);
        push(s, u, "CODE_CREATE_SUCCESS", p);
        return p;
    }

    private static Object limit(MallServer s, Map<String, String> f, String param, String field) {
        JsonObject p = position(s.userByMobile(MallServer.need(f, "mobileNum")), MallServer.need(f, "orderId"));
        p.addProperty(field, Integer.parseInt(MallServer.need(f, param)) / 100.0);
        return p;
    }

    private static JsonObject position(MallServer.User u, String orderId) {
        for (JsonObject p : u.positions) {
            if (p.get("orderid").getAsString().equals(orderId) && p.get("status").getAsInt() == 1) return p;
        }
        throw new MallServer.Fail("ORDER_NOT_EXIST", "订单不存在或已平仓");
    }

    /** Removes a resting order from its owner's list: {owner, order}. */
    private static Object[] take(MallServer s, String restingOrderId) {
        for (MallServer.User u : s.users.values()) {
            for (Iterator<JsonObject> i = u.restingOrders.iterator(); i.hasNext(); ) {
                JsonObject o = i.next();
                if (o.get("restingOrderId").getAsString().equals(restingOrderId)) {
                    i.remove();
                    return new Object[]{u, o};
                }
            }
        }
        throw new MallServer.Fail("RESTING_NOT_EXIST", "挂单不存在");
    }

    /** Tells the user's bound order sockets: {"type":"ORDER","data":{"code":..., "order":...}}. */
    private static void push(MallServer s, MallServer.User u, String code, JsonObject order) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.add("order", order);
        JsonObject message = new JsonObject();
        message.addProperty("type", "ORDER");
        message.add("data", data);
        for (Map.Entry<WebSocket, String> e : s.push.bindings.entrySet()) {
            if (u.token.equals(e.getValue()) && e.getKey().isOpen()) e.getKey().send(message.toString());
        }
    }
}
