// Part of the stand-in for the shop's server (see ShopServer), for local runs and tests: the
// cart, checkout (one order per store sharing a pay_sn), payment, order list and state changes,
// and review methods.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.ShopServer.find;
import static server.ShopServer.ids;
import static server.ShopServer.md5;
import static server.ShopServer.money;
import static server.ShopServer.nextId;
import static server.ShopServer.noLogin;
import static server.ShopServer.now;
import static server.ShopServer.num;
import static server.ShopServer.ok;
import static server.ShopServer.page;
import static server.ShopServer.reply;
import static server.ShopServer.where;

class OrderApi {

    private final ShopServer s;

    OrderApi(ShopServer s) {
        this.s = s;
    }

    JSONObject call(String method, ShopServer.Req r) throws Exception {
        if (!method.startsWith("mk.carts.") && !method.startsWith("mk.orders.") && !method.startsWith("mk.payment.")) {
            return null;
        }
        JSONObject m = s.member(r);
        if (m == null) return noLogin();
        switch (method) {
            case "mk.carts.cartList.get": return cartList(m, r);
            case "mk.carts.cartAdd.post": return cartAdd(m, r);
            case "mk.carts.cartDel.post": return cartDel(m, r);
            case "mk.orders.buyStep1.post": return buyStep1(m, r);
            case "mk.orders.buyStep2.post": return buyStep2(m, r);
            case "mk.payment.paymentList.get": return paymentList();
            case "mk.orders.nowOrderPay.post": return nowOrderPay(m, r);
            case "mk.orders.memberOrderList.get": return orderList(m, r);
            case "mk.orders.memberChangeOrderState.post": return changeState(m, r);
            case "mk.orders.orderDel.post": return orderDel(m, r);
            case "mk.orders.addEvaluates.post": return addEvaluates(m, r);
            default: return null;
        }
    }

    // ---- cart ----

    private JSONObject cartList(JSONObject m, ShopServer.Req r) throws JSONException {
        List<JSONObject> own = where(s.carts, "member_id", m.optString("member_id"));
        JSONObject res = new JSONObject();
        if (own.isEmpty()) return reply(1, "购物车是空的", res);
        JSONArray items = new JSONArray();
        for (JSONObject c : own) {
            JSONObject g = s.goodsById(c.optString("goods_id")), o = new JSONObject();
            double lineSum = g.getDouble("goods_price") * c.getInt("goods_num");
            o.put("cart_id", c.optString("cart_id"));
            o.put("buyer_id", c.optString("member_id"));
            o.put("store_id", g.optString("store_id"));
            o.put("store_name", s.storeById(g.optString("store_id")).optString("store_name"));
            o.put("goods_id", g.optString("goods_id"));
            o.put("goods_name", g.optString("goods_name"));
            o.put("goods_price", g.optString("goods_price"));
            o.put("goods_num", c.optString("goods_num"));
            o.put("goods_image", s.goodsImage(g));
            o.put("goods_image_url", s.goodsImageUrl(r, g));
            o.put("goods_sum", money(lineSum));
            o.put("bl_id", "0");
            items.put(o);
        }
        res.put("items", items);
        return ok(res);
    }

    private JSONObject cartAdd(JSONObject m, ShopServer.Req r) throws JSONException {
        JSONObject g = s.goodsById(r.p("goods_id"));
        if (g == null || g.getInt("goods_state") != 1) return reply(122, "商品已经下架或已不存在", null);
        if (s.storeById(g.optString("store_id")).optString("member_id").equals(m.optString("member_id"))) {
            return reply(121, "不能购买自己发布的商品", null);
        }
        int quantity = num(r.p("quantity"), 0);
        if (quantity < 1) return reply(108, "购买数量不正确", null);
        JSONObject c = null;
        for (JSONObject own : where(s.carts, "member_id", m.optString("member_id"))) {
            if (own.optString("goods_id").equals(g.optString("goods_id"))) c = own;
        }
        int total = quantity + (c == null ? 0 : c.getInt("goods_num"));
        if (total > g.getInt("goods_storage")) return reply(120, "库存不足", null);
        if (c == null) {
            c = new JSONObject();
            c.put("cart_id", nextId(s.carts, "cart_id"));
            c.put("member_id", m.getInt("member_id"));
            c.put("goods_id", g.getInt("goods_id"));
            s.carts.add(c);
        }
        c.put("goods_num", total);
        return reply(1, "添加成功", null);
    }

    private JSONObject cartDel(JSONObject m, ShopServer.Req r) throws JSONException {
        JSONObject c = find(s.carts, "cart_id", r.p("cart_id"));
        if (c == null || !c.optString("member_id").equals(m.optString("member_id"))) {
            return reply(108, "购物车中没有该商品", null);
        }
        s.carts.remove(c);
        return reply(1, "删除成功", null);
    }

    /** "cartId|num,cartId|num" -> the member's cart rows and numbers; null when any entry is bad. */
    private Map<JSONObject, Integer> picked(JSONObject m, String list) {
        Map<JSONObject, Integer> out = new LinkedHashMap<JSONObject, Integer>();
        for (String entry : ids(list)) {
            String[] kv = entry.split("\\|");
            JSONObject c = find(s.carts, "cart_id", kv[0].trim());
            if (c == null || !c.optString("member_id").equals(m.optString("member_id"))) return null;
            int n = kv.length > 1 ? num(kv[1], 0) : c.optInt("goods_num");
            if (n < 1) return null;
            out.put(c, n);
        }
        return out.isEmpty() ? null : out;
    }

    // ---- checkout ----

    private JSONObject buyStep1(JSONObject m, ShopServer.Req r) throws JSONException {
        Map<JSONObject, Integer> picked = picked(m, r.p("cart_ids"));
        if (picked == null) return reply(108, "请选择要结算的商品", null);
        Map<String, JSONObject> byStore = new LinkedHashMap<String, JSONObject>();
        double all = 0;
        for (Map.Entry<JSONObject, Integer> e : picked.entrySet()) {
            JSONObject c = e.getKey(), g = s.goodsById(c.optString("goods_id"));
            c.put("goods_num", (int) e.getValue());
            String storeId = g.optString("store_id");
            JSONObject block = byStore.get(storeId);
            if (block == null) {
                block = new JSONObject();
                block.put("store_id", storeId);
                block.put("store_name", s.storeById(storeId).optString("store_name"));
                block.put("goods_list", new JSONArray());
                byStore.put(storeId, block);
            }
            double lineSum = g.getDouble("goods_price") * e.getValue();
            JSONObject line = new JSONObject();
            line.put("cart_id", c.optString("cart_id"));
            line.put("goods_id", g.optString("goods_id"));
            line.put("goods_name", g.optString("goods_name"));
            line.put("goods_price", g.optString("goods_price"));
            line.put("goods_num", String.valueOf(e.getValue()));
            line.put("goods_image_url", s.goodsImageUrl(r, g));
            block.getJSONArray("goods_list").put(line);
            all += lineSum;
        }
        String hash = md5(m.optString("member_id") + "|" + r.p("cart_ids") + "|" + s.random.nextLong());
        s.vatHashes.put(m.optString("member_id"), hash);
        JSONObject res = new JSONObject();
        res.put("store_cart_list", new JSONArray(byStore.values()));
        res.put("order_amount", money(all));
        res.put("vat_hash", hash);
        List<JSONObject> addrs = s.addressesOf(m.optString("member_id"));
        if (!addrs.isEmpty()) res.put("address_info", s.addressRow(addrs.get(0)));
        return ok(res);
    }

    /** One order per store in state 10, all sharing a new pay_sn; the cart rows go. */
    private JSONObject buyStep2(JSONObject m, ShopServer.Req r) throws JSONException {
        String mid = m.optString("member_id");
        String hash = s.vatHashes.get(mid);
        if (hash == null || !hash.equals(r.p("vat_hash"))) return reply(108, "订单信息已变化，请重新结算", null);
        JSONObject addr = find(s.addresses, "address_id", r.p("address_id"));
        if (addr == null || !addr.optString("member_id").equals(mid)) return reply(108, "请选择收货地址", null);
        Map<JSONObject, Integer> picked = picked(m, r.p("cart_ids"));
        if (picked == null) return reply(108, "请选择要结算的商品", null);
        for (Map.Entry<JSONObject, Integer> e : picked.entrySet()) {
            JSONObject g = s.goodsById(e.getKey().optString("goods_id"));
            if (g.getInt("goods_state") != 1) return reply(122, g.getString("goods_name") + "已下架", null);
            if (e.getValue() > g.getInt("goods_storage")) return reply(120, g.getString("goods_name") + "库存不足", null);
        }
        String paySn = s.newPaySn();
        Map<String, JSONObject> byStore = new LinkedHashMap<String, JSONObject>();
        double all = 0;
        String firstName = null;
        for (Map.Entry<JSONObject, Integer> e : picked.entrySet()) {
            JSONObject g = s.goodsById(e.getKey().optString("goods_id"));
            String storeId = g.optString("store_id");
            JSONObject o = byStore.get(storeId);
            if (o == null) {
                o = new JSONObject();
                o.put("order_id", nextId(s.orders, "order_id"));
                o.put("pay_sn", paySn);
                o.put("member_id", m.getInt("member_id"));
                o.put("store_id", g.getInt("store_id"));
                o.put("order_state", 10);
                o.put("evaluation_state", 0);
                o.put("add_time", now());
                o.put("address_id", addr.getInt("address_id"));
                o.put("reciver_info", ShopServer.receiver(addr));
                o.put("order_message", r.p("order_message"));
                o.put("goods", new JSONArray());
                s.orders.add(o);
                byStore.put(storeId, o);
            }
            JSONObject line = new JSONObject();
            line.put("goods_id", g.getInt("goods_id"));
            line.put("goods_num", (int) e.getValue());
            line.put("goods_price", g.getString("goods_price"));
            o.getJSONArray("goods").put(line);
            g.put("goods_storage", g.getInt("goods_storage") - e.getValue());
            s.carts.remove(e.getKey());
            all += g.getDouble("goods_price") * e.getValue();
            if (firstName == null) firstName = g.getString("goods_name");
        }
        s.vatHashes.remove(mid);
        JSONObject info = new JSONObject();
        info.put("pay_sn", paySn);
        info.put("order_amount", money(all));
        info.put("goods_name", picked.size() == 1 ? firstName : firstName + "等" + picked.size() + "件商品");
        JSONArray orderIds = new JSONArray();
        for (JSONObject o : byStore.values()) orderIds.put(o.optString("order_id"));
        info.put("order_ids", orderIds);
        JSONObject res = new JSONObject();
        res.put("order_info", info);
        return reply(1, "下单成功", res);
    }

    // ---- payment ----

    private JSONObject paymentList() throws JSONException {
        JSONArray res = new JSONArray();
        for (JSONObject p : s.payments) if (p.optString("payment_state").equals("1")) res.put(p);
        return ok(res);
    }

    /** The Alipay order string for the member's unpaid orders of this pay_sn. */
    private JSONObject nowOrderPay(JSONObject m, ShopServer.Req r) throws JSONException {
        String paySn = r.p("pay_sn");
        double amount = 0;
        String subject = null;
        for (JSONObject o : where(s.orders, "pay_sn", paySn)) {
            if (!o.optString("member_id").equals(m.optString("member_id")) || o.getInt("order_state") != 10) continue;
            amount += amount(o);
            if (subject == null) {
                subject = s.goodsById(o.getJSONArray("goods").getJSONObject(0).optString("goods_id")).getString("goods_name");
            }
        }
        if (subject == null) return reply(108, "没有待支付的订单", null);
        JSONObject alipay = find(s.payments, "payment_code", "alipay").getJSONObject("payment_config");
        String info = "partner=\"" + alipay.getString("alipay_partner") + "\"&seller_id=\"" + alipay.getString("alipay_account")
                + "\"&out_trade_no=\"" + paySn + "\"&subject=\"" + subject + "\"&body=\"" + subject
                + "\"&total_fee=\"" + money(amount) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        info += "&sign=\"" + md5(info + alipay.getString("alipay_key")) + "\"&sign_type=\"MD5\"";
        return ok(info);
    }

    // ---- orders ----

    private static double amount(JSONObject o) throws JSONException {
        double sum = 0;
        JSONArray lines = o.getJSONArray("goods");
        for (int i = 0; i < lines.length(); i++) {
            sum += lines.getJSONObject(i).getDouble("goods_price") * lines.getJSONObject(i).getInt("goods_num");
        }
        return sum;
    }

    private JSONObject orderRow(ShopServer.Req r, JSONObject o) throws JSONException {
        JSONObject row = new JSONObject();
        for (String k : new String[]{"order_id", "pay_sn", "store_id", "order_state", "evaluation_state", "add_time",
                "order_message"}) {
            row.put(k, o.optString(k));
        }
        row.put("store_name", s.storeById(o.optString("store_id")).optString("store_name"));
        row.put("order_amount", money(amount(o)));
        row.put("goods_amount", money(amount(o)));
        row.put("payment_code", "online");
        row.put("reciver_info", o.getJSONObject("reciver_info"));
        JSONArray goods = new JSONArray(), lines = o.getJSONArray("goods");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i), g = s.goodsById(line.optString("goods_id")), og = new JSONObject();
            og.put("goods_id", line.optString("goods_id"));
            og.put("goods_name", g.optString("goods_name"));
            og.put("goods_price", line.optString("goods_price"));
            og.put("goods_num", line.optString("goods_num"));
            og.put("goods_image_url", s.goodsImageUrl(r, g));
            goods.put(og);
        }
        row.put("order_goods", goods);
        return row;
    }

    private JSONObject orderList(JSONObject m, final ShopServer.Req r) throws Exception {
        String state = r.p("order_state");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : where(s.orders, "member_id", m.optString("member_id"))) {
            if (o.optInt("delete_state") == 0 && (state.isEmpty() || o.optString("order_state").equals(state))) rows.add(o);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(b.optLong("add_time"), a.optLong("add_time"));
                return c != 0 ? c : Integer.compare(b.optInt("order_id"), a.optInt("order_id"));
            }
        });
        return ok(page(r, rows, new ShopServer.Row() {
            @Override
            public JSONObject map(JSONObject o) throws Exception {
                return orderRow(r, o);
            }
        }));
    }

    /** The member's orders for the listed ids, or null when one is missing or not in an allowed state. */
    private List<JSONObject> ownOrders(JSONObject m, Set<String> wanted, int... states) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String id : wanted) {
            JSONObject o = find(s.orders, "order_id", id);
            if (o == null || !o.optString("member_id").equals(m.optString("member_id")) || o.optInt("delete_state") != 0) {
                return null;
            }
            boolean allowed = false;
            for (int st : states) allowed |= o.optInt("order_state") == st;
            if (!allowed) return null;
            out.add(o);
        }
        return out.isEmpty() ? null : out;
    }

    /** order_status 0 cancels unpaid orders (their stock comes back), 40 confirms delivered ones. */
    private JSONObject changeState(JSONObject m, ShopServer.Req r) throws JSONException {
        String status = r.p("order_status");
        if (!status.equals("0") && !status.equals("40")) return reply(101, "参数错误", null);
        boolean cancel = status.equals("0");
        List<JSONObject> list = ownOrders(m, ids(r.p("order_id")), cancel ? 10 : 30);
        if (list == null) return reply(108, cancel ? "只能取消未付款的订单" : "只能确认正在派送的订单", null);
        for (JSONObject o : list) {
            JSONArray lines = o.getJSONArray("goods");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject g = s.goodsById(lines.getJSONObject(i).optString("goods_id"));
                int n = lines.getJSONObject(i).getInt("goods_num");
                if (cancel) {
                    g.put("goods_storage", g.getInt("goods_storage") + n);
                } else {
                    g.put("goods_salenum", g.getInt("goods_salenum") + n);
                }
            }
            o.put("order_state", cancel ? 0 : 40);
            if (!cancel) o.put("finnshed_time", now());
        }
        return reply(1, cancel ? "订单已取消" : "已确认收货", null);
    }

    private JSONObject orderDel(JSONObject m, ShopServer.Req r) throws JSONException {
        List<JSONObject> list = ownOrders(m, ids(r.p("order_ids")), 40, 0);
        if (list == null) return reply(108, "只能删除已完成或已取消的订单", null);
        for (JSONObject o : list) o.put("delete_state", 1);
        return reply(1, "删除成功", null);
    }

    /** "goodsId|value,goodsId|value" -> value by goods id (a comment may itself hold commas). */
    private static Map<String, String> pairs(String list) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String entry : list.split(",(?=\\s*\\d+\\|)")) {
            int bar = entry.indexOf('|');
            if (bar > 0) out.put(entry.substring(0, bar).trim(), entry.substring(bar + 1));
        }
        return out;
    }

    private JSONObject addEvaluates(JSONObject m, ShopServer.Req r) throws JSONException {
        List<JSONObject> list = ownOrders(m, ids(r.p("order_id")), 40);
        if (list == null || list.size() != 1 || list.get(0).optInt("evaluation_state") != 0) {
            return reply(108, "该订单不能评价", null);
        }
        JSONObject o = list.get(0);
        Map<String, String> comments = pairs(r.p("comment")), scores = pairs(r.p("score"));
        JSONArray lines = o.getJSONArray("goods");
        List<JSONObject> added = new ArrayList<JSONObject>();
        for (int i = 0; i < lines.length(); i++) {
            String goodsId = lines.getJSONObject(i).optString("goods_id");
            String content = comments.get(goodsId);
            if (content == null || content.trim().isEmpty()) continue;
            long score = 5;
            try {
                score = Math.max(1, Math.min(5, Math.round(Double.parseDouble(scores.get(goodsId)))));
            } catch (RuntimeException e) {
                // no usable score for this good: it counts as 5
            }
            JSONObject rev = new JSONObject();
            rev.put("goods_id", Integer.parseInt(goodsId));
            rev.put("member_id", m.getInt("member_id"));
            rev.put("order_id", o.getInt("order_id"));
            rev.put("score", score);
            rev.put("content", content);
            rev.put("time", now());
            added.add(rev);
        }
        if (added.isEmpty()) return reply(101, "请填写评价内容", null);
        s.reviews.addAll(added);
        o.put("evaluation_state", 1);
        for (String k : new String[]{"store_desccredit", "store_servicecredit", "store_deliverycredit"}) {
            if (r.has(k)) o.put(k, r.p(k));
        }
        return reply(1, "评价成功", null);
    }
}
