// Part of the stand-in for the shop's server (see ShopServer), for local runs and tests: the
// member methods - log in, register, profile and avatar, order-state names, addresses, goods and
// store favourites, and system messages.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static server.ShopServer.find;
import static server.ShopServer.ids;
import static server.ShopServer.newestFirst;
import static server.ShopServer.nextId;
import static server.ShopServer.noLogin;
import static server.ShopServer.now;
import static server.ShopServer.ok;
import static server.ShopServer.page;
import static server.ShopServer.reply;
import static server.ShopServer.where;

class MemberApi {

    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
            "mk.user.userlogin.post", "mk.user.userregister.post", "mk.user.memberOrderStaus.get"));
    private static final String[] PROFILE = {"member_id", "member_name", "member_avatar", "member_mobile",
            "member_qq", "member_ww"};

    private final ShopServer s;

    MemberApi(ShopServer s) {
        this.s = s;
    }

    JSONObject call(String method, ShopServer.Req r) throws Exception {
        if (!method.startsWith("mk.user") && !method.startsWith("mk.address.")
                && !method.startsWith("mk.member_favorites.") && !method.startsWith("mk.message.")) {
            return null;
        }
        JSONObject m = s.member(r);
        if (m == null && !OPEN.contains(method)) return noLogin();
        switch (method) {
            case "mk.user.userlogin.post": return login(r);
            case "mk.user.userregister.post": return register(r);
            case "mk.user.memberOrderStaus.get": return orderStates();
            case "mk.user_center.getMemberInfo.get": return ok(info(m));
            case "mk.user_center.editMemberInfo.post": return editInfo(m, r);
            case "mk.user_center.editMemberAvatar.post": return editAvatar(m, r);
            case "mk.address.addressList.get": return addressList(m);
            case "mk.address.addressAdd.post": return addressSave(m, r, null);
            case "mk.address.addressEdit.post": return addressEdit(m, r);
            case "mk.address.addressDel.post": return addressDel(m, r);
            case "mk.member_favorites.myGoodsFavorites.get": return goodsFavorites(m, r);
            case "mk.member_favorites.myStoresFavorites.get": return storeFavorites(m, r);
            case "mk.member_favorites.addGoodFavorites.post": return addGoodsFavorite(m, r);
            case "mk.member_favorites.addStoreFavorites.post": return addStoreFavorite(m, r);
            case "mk.member_favorites.delBatchFavorites.post": return deleteFavorites(m, r);
            case "mk.message.sysMessageList.get": return messageList(m);
            case "mk.message.delMessage.post": return deleteMessage(m, r);
            default: return null;
        }
    }

    // ---- account ----

    private JSONObject login(ShopServer.Req r) throws JSONException {
        String name = r.p("member_name"), password = r.p("password");
        if (name.isEmpty() || password.isEmpty()) return reply(111, "登录失败：帐号和密码不能为空", null);
        JSONObject m = s.memberByAccount(name);
        if (m == null || !m.getString("password").equalsIgnoreCase(password)) {
            return reply(105, "用户名或密码错误", null);
        }
        if (m.getInt("member_state") != 1) return reply(106, "帐号已被停用", null);
        JSONObject res = new JSONObject();
        for (String k : PROFILE) res.put(k, m.optString(k));
        res.put("token", s.newToken(m));
        return reply(1, "登录成功", res);
    }

    private JSONObject register(ShopServer.Req r) throws JSONException {
        String mobile = r.p("member_mobile"), password = r.p("password");
        if (mobile.isEmpty() || password.isEmpty()) return reply(110, "系统错误：手机号和密码不能为空", null);
        if (s.memberByAccount(mobile) != null) return reply(112, "该手机号已注册", null);
        String code = s.smsCodes.get(mobile);
        if (code == null || !code.equals(r.p("vcode"))) return reply(117, "验证码错误", null);
        JSONObject m = new JSONObject();
        m.put("member_id", nextId(s.members, "member_id"));
        m.put("member_name", mobile);
        m.put("member_mobile", mobile);
        m.put("password", password.toLowerCase(Locale.US));
        for (String k : new String[]{"member_qq", "member_ww", "member_avatar", "member_birthday", "greeting"}) {
            m.put(k, "");
        }
        m.put("member_state", 1);
        s.members.add(m);
        JSONObject res = new JSONObject();
        res.put("member_id", m.optString("member_id"));
        res.put("member_name", mobile);
        return reply(1, "注册成功", res);
    }

    private JSONObject info(JSONObject m) throws JSONException {
        JSONObject res = new JSONObject();
        for (String k : PROFILE) res.put(k, m.optString(k));
        res.put("member_birthday", m.optString("member_birthday"));
        res.put("greeting", m.optString("greeting"));
        return res;
    }

    /** The order states by name and code. */
    private JSONObject orderStates() throws JSONException {
        String[][] states = {{"未支付", "10"}, {"待接单", "20"}, {"正在派送", "30"}, {"已完成", "40"}, {"已取消", "0"}};
        JSONArray res = new JSONArray();
        for (String[] st : states) {
            JSONObject o = new JSONObject();
            o.put("name", st[0]);
            o.put("code", st[1]);
            res.put(o);
        }
        return ok(res);
    }

    /** Changes only the fields sent; any bad value changes nothing and answers 101. */
    private JSONObject editInfo(JSONObject m, ShopServer.Req r) throws JSONException {
        if (r.has("member_name")) {
            String v = r.p("member_name");
            JSONObject other = s.memberByAccount(v);
            if (v.trim().isEmpty() || v.length() > 20 || (other != null && other != m)) {
                return reply(101, "昵称为空、过长或已被使用", null);
            }
        }
        if (r.has("member_mobile")) {
            JSONObject other = s.memberByAccount(r.p("member_mobile"));
            if (!r.p("member_mobile").matches("1\\d{10}") || (other != null && other != m)) {
                return reply(101, "手机号格式不正确或已被使用", null);
            }
        }
        if (r.has("member_birthday") && !r.p("member_birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return reply(101, "生日格式应为 年-月-日", null);
        }
        if (r.has("greeting") && r.p("greeting").length() > 100) return reply(101, "个性签名过长", null);
        for (String k : new String[]{"member_name", "member_mobile", "member_birthday", "greeting"}) {
            if (r.has(k)) m.put(k, r.p(k));
        }
        return reply(1, "保存成功", info(m));
    }

    private JSONObject editAvatar(JSONObject m, ShopServer.Req r) throws JSONException {
        byte[] file = r.files.get("member_avatar");
        if (file == null || file.length == 0) return reply(101, "参数错误：没有收到头像文件", null);
        String original = r.fileNames.get("member_avatar").toLowerCase(Locale.US);
        String ext = original.matches(".*\\.[a-z0-9]{1,5}") ? original.substring(original.lastIndexOf('.')) : ".jpg";
        String name = "avatar_" + m.optString("member_id") + "_" + System.currentTimeMillis() + ext;
        s.avatars.put(name, file);
        m.put("member_avatar", name);
        JSONObject res = new JSONObject();
        res.put("member_avatar", name);
        return reply(1, "头像上传成功", res);
    }

    // ---- addresses ----

    private JSONObject addressList(JSONObject m) throws JSONException {
        JSONArray res = new JSONArray();
        for (JSONObject a : s.addressesOf(m.optString("member_id"))) res.put(s.addressRow(a));
        return ok(res);
    }

    /** Adds (a == null) or edits an address; "1" in is_default makes it the member's only default. */
    private JSONObject addressSave(JSONObject m, ShopServer.Req r, JSONObject a) throws JSONException {
        String mid = m.optString("member_id");
        boolean adding = a == null;
        for (String k : new String[]{"true_name", "mob_phone", "address"}) {
            if ((adding || r.has(k)) && r.p(k).trim().isEmpty()) return reply(101, "收货人、手机号和详细地址不能为空", null);
        }
        boolean first = s.addressesOf(mid).isEmpty();
        if (adding) {
            a = new JSONObject();
            a.put("address_id", nextId(s.addresses, "address_id"));
            a.put("member_id", m.getInt("member_id"));
            a.put("area_info", r.p("address"));
            a.put("area_id", "1");
            a.put("city_id", "1");
            a.put("is_default", "0");
            s.addresses.add(a);
        }
        for (String k : new String[]{"true_name", "mob_phone", "address", "area_info", "area_id", "city_id"}) {
            if (r.has(k)) a.put(k, r.p(k));
        }
        if (first || r.p("is_default").equals("1")) {
            for (JSONObject other : where(s.addresses, "member_id", mid)) other.put("is_default", "0");
            a.put("is_default", "1");
        }
        JSONObject res = new JSONObject();
        res.put("address_id", a.optString("address_id"));
        return reply(1, adding ? "地址添加成功" : "地址修改成功", res);
    }

    private JSONObject ownAddress(JSONObject m, ShopServer.Req r) {
        JSONObject a = find(s.addresses, "address_id", r.p("address_id"));
        return a != null && a.optString("member_id").equals(m.optString("member_id")) ? a : null;
    }

    private JSONObject addressEdit(JSONObject m, ShopServer.Req r) throws JSONException {
        JSONObject a = ownAddress(m, r);
        return a == null ? reply(108, "未发现对应的收货地址", null) : addressSave(m, r, a);
    }

    private JSONObject addressDel(JSONObject m, ShopServer.Req r) throws JSONException {
        JSONObject a = ownAddress(m, r);
        if (a == null) return reply(108, "未发现对应的收货地址", null);
        s.addresses.remove(a);
        List<JSONObject> rest = s.addressesOf(m.optString("member_id"));
        if (a.optString("is_default").equals("1") && !rest.isEmpty()) rest.get(0).put("is_default", "1");
        return reply(1, "地址删除成功", null);
    }

    // ---- favourites ----

    private List<JSONObject> favoritesOf(JSONObject m, String type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : where(s.favorites, "member_id", m.optString("member_id"))) {
            if (f.optString("type").equals(type)) out.add(f);
        }
        newestFirst(out, "fav_time");
        return out;
    }

    private JSONObject goodsFavorites(JSONObject m, final ShopServer.Req r) throws Exception {
        return ok(page(r, favoritesOf(m, "goods"), new ShopServer.Row() {
            @Override
            public JSONObject map(JSONObject f) throws Exception {
                JSONObject g = s.goodsById(f.optString("id")), o = new JSONObject();
                o.put("fav_id", g.optString("goods_id"));
                o.put("goods_id", g.optString("goods_id"));
                o.put("goods_name", g.optString("goods_name"));
                o.put("goods_price", g.optString("goods_price"));
                o.put("goods_image", s.goodsImage(g));
                o.put("goods_image_url", s.goodsImageUrl(r, g));
                o.put("store_id", g.optString("store_id"));
                o.put("store_name", s.storeById(g.optString("store_id")).optString("store_name"));
                return o;
            }
        }));
    }

    private JSONObject storeFavorites(JSONObject m, final ShopServer.Req r) throws Exception {
        return ok(page(r, favoritesOf(m, "store"), new ShopServer.Row() {
            @Override
            public JSONObject map(JSONObject f) throws Exception {
                JSONObject st = s.storeById(f.optString("id")), o = new JSONObject();
                int collect = 0;
                for (JSONObject other : where(s.favorites, "id", st.optString("store_id"))) {
                    if (other.optString("type").equals("store")) collect++;
                }
                o.put("fav_id", st.optString("store_id"));
                o.put("store_id", st.optString("store_id"));
                o.put("store_name", st.optString("store_name"));
                o.put("store_description", st.optString("store_description"));
                o.put("store_collect", String.valueOf(collect));
                o.put("store_banner", s.imageUrl(r, st.optString("store_banner")));
                return o;
            }
        }));
    }

    private JSONObject addFavorite(JSONObject m, String type, String id) throws JSONException {
        JSONObject f = new JSONObject();
        f.put("member_id", m.getInt("member_id"));
        f.put("type", type);
        f.put("id", Integer.parseInt(id));
        f.put("fav_time", now());
        s.favorites.add(f);
        return reply(1, "收藏成功", null);
    }

    private JSONObject addGoodsFavorite(JSONObject m, ShopServer.Req r) throws JSONException {
        String id = r.p("goods_id");
        if (s.goodsById(id) == null) return reply(122, "商品不存在", null);
        if (s.favorite(m, "goods", id) != null) return reply(108, "您已经收藏过该商品", null);
        return addFavorite(m, "goods", id);
    }

    private JSONObject addStoreFavorite(JSONObject m, ShopServer.Req r) throws JSONException {
        String id = r.p("store_id");
        JSONObject st = s.storeById(id);
        if (st == null) return reply(101, "店铺不存在", null);
        if (st.optString("member_id").equals(m.optString("member_id"))) return reply(108, "不能收藏自己的店铺", null);
        if (s.favorite(m, "store", id) != null) return reply(123, "您已经收藏过该店铺", null);
        return addFavorite(m, "store", id);
    }

    /** fav_ids are goods ids (type goods) or store ids (type store). */
    private JSONObject deleteFavorites(JSONObject m, ShopServer.Req r) throws JSONException {
        String type = r.p("type");
        Set<String> wanted = ids(r.p("fav_ids"));
        if (!(type.equals("goods") || type.equals("store")) || wanted.isEmpty()) return reply(101, "参数错误", null);
        int removed = 0;
        for (String id : wanted) {
            JSONObject f = s.favorite(m, type, id);
            if (f != null && s.favorites.remove(f)) removed++;
        }
        return removed == 0 ? reply(108, "没有找到要删除的收藏", null) : reply(1, "删除成功", null);
    }

    // ---- system messages ----

    private JSONObject messageList(JSONObject m) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject msg : s.messages) {
            if (!s.deletedMessages.contains(m.optString("member_id") + ":" + msg.optString("message_id"))) list.add(msg);
        }
        newestFirst(list, "message_time");
        JSONArray res = new JSONArray();
        for (JSONObject msg : list) {
            JSONObject o = new JSONObject();
            for (Iterator<String> k = msg.keys(); k.hasNext(); ) {
                String key = k.next();
                o.put(key, msg.optString(key));
            }
            res.put(o);
        }
        return ok(res);
    }

    /** Hides the message for this member only. */
    private JSONObject deleteMessage(JSONObject m, ShopServer.Req r) throws JSONException {
        String key = m.optString("member_id") + ":" + r.p("message_id");
        if (find(s.messages, "message_id", r.p("message_id")) == null || !s.deletedMessages.add(key)) {
            return reply(108, "消息不存在", null);
        }
        return reply(1, "消息删除成功", null);
    }
}
