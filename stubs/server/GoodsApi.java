// Part of the stand-in for the shop's server (see ShopServer), for local runs and tests: the
// browsing methods - home banners and recommendations, categories, goods lists and details,
// reviews, and stores with their distance.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.ShopServer.money;
import static server.ShopServer.newestFirst;
import static server.ShopServer.ok;
import static server.ShopServer.page;
import static server.ShopServer.reply;
import static server.ShopServer.where;

class GoodsApi {

    private final ShopServer s;

    GoodsApi(ShopServer s) {
        this.s = s;
    }

    JSONObject call(String method, ShopServer.Req r) throws Exception {
        switch (method) {
            case "mk.slider.homeSlider.get": return ok(advs(r, s.data.getJSONArray("sliders")));
            case "mk.slider.homeRecommend.get": return recommend(r);
            case "mk.goods_class.getRootClass.get": return rootClasses();
            case "mk.goods.goodsList.get": return goodsList(r);
            case "mk.goods.goodsInfo.get": return goodsInfo(r);
            case "mk.goods.goodsComments.get": return comments(r);
            case "mk.store.storeList.get": return storeList(r);
            default: return null;
        }
    }

    private JSONArray advs(ShopServer.Req r, JSONArray list) throws JSONException {
        JSONArray res = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i), o = new JSONObject();
            o.put("adv_title", a.getString("adv_title"));
            o.put("adv_img", s.imageUrl(r, a.getString("adv_img")));
            o.put("adv_url", a.getString("adv_url"));
            res.put(o);
        }
        return res;
    }

    private JSONObject recommend(ShopServer.Req r) throws JSONException {
        JSONObject rec = s.data.getJSONObject("recommend"), res = new JSONObject();
        for (String kind : new String[]{"theme", "dailysale", "famous_brand"}) res.put(kind, advs(r, rec.getJSONArray(kind)));
        return ok(res);
    }

    private JSONObject rootClasses() throws JSONException {
        JSONArray res = new JSONArray();
        for (JSONObject root : s.classes) {
            JSONObject o = new JSONObject();
            JSONArray children = root.getJSONArray("child_class"), kids = new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                JSONObject c = new JSONObject();
                c.put("gc_id", children.getJSONObject(i).optString("gc_id"));
                c.put("gc_name", children.getJSONObject(i).optString("gc_name"));
                kids.put(c);
            }
            o.put("gc_id", root.optString("gc_id"));
            o.put("gc_name", root.optString("gc_name"));
            o.put("child_class", kids);
            res.put(o);
        }
        return ok(res);
    }

    /** A root class stands for itself and its child classes. */
    private Set<String> classIds(String gcId) throws JSONException {
        Set<String> out = new HashSet<String>();
        out.add(gcId);
        JSONObject root = ShopServer.find(s.classes, "gc_id", gcId);
        if (root != null) {
            JSONArray children = root.getJSONArray("child_class");
            for (int i = 0; i < children.length(); i++) out.add(children.getJSONObject(i).optString("gc_id"));
        }
        return out;
    }

    private JSONObject goodsList(final ShopServer.Req r) throws Exception {
        String gcId = r.p("gc_id"), keyword = r.p("keyword"), storeId = r.p("store_id");
        Set<String> gcs = classIds(gcId);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject g : s.goods) {
            if (g.getInt("goods_state") == 1
                    && (gcId.isEmpty() || gcs.contains(g.optString("gc_id")))
                    && (keyword.isEmpty() || g.getString("goods_name").contains(keyword))
                    && (storeId.isEmpty() || g.optString("store_id").equals(storeId))) {
                rows.add(g);
            }
        }
        return ok(page(r, rows, new ShopServer.Row() {
            @Override
            public JSONObject map(JSONObject g) throws Exception {
                return item(r, g);
            }
        }));
    }

    private JSONObject item(ShopServer.Req r, JSONObject g) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"goods_id", "gc_id", "store_id", "goods_name", "goods_jingle", "goods_price",
                "goods_marketprice", "goods_unit", "goods_atr"}) {
            o.put(k, g.optString(k));
        }
        o.put("goods_commonid", g.optString("goods_id"));
        o.put("store_name", s.storeById(g.optString("store_id")).optString("store_name"));
        o.put("goods_image", s.goodsImage(g));
        o.put("goods_image_url", s.goodsImageUrl(r, g));
        List<JSONObject> revs = where(s.reviews, "goods_id", g.optString("goods_id"));
        double sum = 0;
        for (JSONObject rev : revs) sum += rev.getInt("score");
        o.put("evaluation_good_star", String.valueOf(revs.isEmpty() ? 5 : Math.round(sum / revs.size())));
        return o;
    }

    private boolean isFavorite(JSONObject m, String type, String id) {
        return m != null && s.favorite(m, type, id) != null;
    }

    /** The token is optional here: it only decides the is_favorites flags. */
    private JSONObject goodsInfo(ShopServer.Req r) throws JSONException {
        JSONObject g = s.goodsById(r.p("goods_id"));
        if (g == null) return reply(122, "商品不存在", null);
        JSONObject m = s.member(r), st = s.storeById(g.optString("store_id"));
        JSONObject info = item(r, g);
        info.put("is_favorites", isFavorite(m, "goods", g.optString("goods_id")) ? "1" : "0");
        JSONObject store = new JSONObject();
        JSONObject owner = ShopServer.find(s.members, "member_id", st.optString("member_id"));
        store.put("store_id", st.optString("store_id"));
        store.put("store_name", st.optString("store_name"));
        store.put("member_id", st.optString("member_id"));
        store.put("member_name", owner == null ? "" : owner.optString("member_name"));
        store.put("store_qq", st.optString("store_qq"));
        store.put("is_favorites", isFavorite(m, "store", st.optString("store_id")) ? "1" : "0");
        JSONArray imgs = new JSONArray(), names = g.getJSONArray("images");
        for (int i = 0; i < names.length(); i++) {
            JSONObject o = new JSONObject();
            o.put("goods_url", s.imageUrl(r, names.getString(i)));
            imgs.put(o);
        }
        JSONObject res = new JSONObject();
        res.put("goods_info", info);
        res.put("store_info", store);
        res.put("goods_image", imgs);
        return ok(res);
    }

    private JSONObject comments(final ShopServer.Req r) throws Exception {
        List<JSONObject> revs = where(s.reviews, "goods_id", r.p("goods_id"));
        newestFirst(revs, "time");
        return ok(page(r, revs, new ShopServer.Row() {
            @Override
            public JSONObject map(JSONObject rev) throws Exception {
                JSONObject from = ShopServer.find(s.members, "member_id", rev.optString("member_id")), o = new JSONObject();
                o.put("geval_frommembername", from.optString("member_name"));
                o.put("geval_frommemberavatar", s.avatarUrl(r, from.optString("member_avatar")));
                o.put("geval_scores", rev.optString("score"));
                o.put("geval_content", rev.optString("content"));
                o.put("geval_addtime", rev.optString("time"));
                return o;
            }
        }));
    }

    /** Stores nearest first with "distance" in km from latitude/longitude; "" when none was given. */
    private JSONObject storeList(final ShopServer.Req r) throws Exception {
        final double[] here = coordinates(r);
        List<JSONObject> rows = new ArrayList<JSONObject>(s.stores);
        if (here != null) {
            Collections.sort(rows, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(km(here, a), km(here, b));
                }
            });
        }
        return ok(page(r, rows, new ShopServer.Row() {
            @Override
            public JSONObject map(JSONObject st) throws Exception {
                JSONObject o = new JSONObject();
                for (String k : new String[]{"store_id", "store_name", "store_description"}) {
                    o.put(k, st.optString(k));
                }
                o.put("store_banner", s.imageUrl(r, st.optString("store_banner")));
                o.put("distance", here == null ? "" : money(km(here, st)));
                return o;
            }
        }));
    }

    private static double[] coordinates(ShopServer.Req r) {
        try {
            double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
            return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    private static double km(double[] here, JSONObject st) {
        double lat1 = Math.toRadians(here[0]), lat2 = Math.toRadians(st.optDouble("latitude"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(st.optDouble("longitude") - here[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
