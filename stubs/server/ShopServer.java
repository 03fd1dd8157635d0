// Stand-in for the shop's server, for local runs and tests. The app reaches it as its HTTP proxy
// (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests arrive with absolute URIs such as
// POST http://203.0.113.10/mobile/api.php?act=appapi; they are answered by path and by the
// "method" parameter from the server's own state, loaded fresh on each start from
// stubs/server/shop-data.json. It also serves avatars and placeholder images and makes SMS codes
// for the SMSSDK stand-in. This file is the HTTP side, the state and the shared helpers; the
// methods are in MemberApi, GoodsApi and OrderApi.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ShopServer {

    static final String DATA_FILE = "stubs/server/shop-data.json";
    static final String IMAGE_DIR = "/data/upload/shop/common/";
    static final String AVATAR_DIR = "/data/upload/shop/avatar/";

    final JSONObject data;
    final List<JSONObject> members, stores, classes, goods, addresses, carts, orders, reviews,
            messages, favorites, payments;
    final Map<String, String> tokens = new HashMap<String, String>();      // token -> member_id
    final Map<String, String> smsCodes = new HashMap<String, String>();    // phone -> code
    final Map<String, String> vatHashes = new HashMap<String, String>();   // member_id -> hash
    final Set<String> deletedMessages = new HashSet<String>();             // "member:message"
    final Map<String, byte[]> avatars = new HashMap<String, byte[]>();     // uploaded files
    final Set<String> images = new HashSet<String>();                      // names in the data
    final Random random = new Random();
    private long serial;

    private final MemberApi memberApi = new MemberApi(this);
    private final GoodsApi goodsApi = new GoodsApi(this);
    private final OrderApi orderApi = new OrderApi(this);
    private HttpServer http;
    private ExecutorService pool;
    /** For tests: requests for this method are answered with code 108 (a server-side failure). */
    public volatile String failing;

    ShopServer(String dataPath) throws IOException, JSONException {
        data = new JSONObject(new String(readAll(new FileInputStream(dataPath)), "UTF-8"));
        members = rows("members");
        stores = rows("stores");
        classes = rows("classes");
        goods = rows("goods");
        addresses = rows("addresses");
        carts = rows("carts");
        orders = rows("orders");
        reviews = rows("reviews");
        messages = rows("messages");
        favorites = rows("favorites");
        payments = rows("payments");
        for (JSONObject g : goods) {
            JSONArray names = g.getJSONArray("images");
            for (int i = 0; i < names.length(); i++) images.add(names.getString(i));
        }
        for (JSONObject st : stores) images.add(st.getString("store_banner"));
        List<JSONObject> advs = rows("sliders");
        JSONObject rec = data.getJSONObject("recommend");
        for (String kind : new String[]{"theme", "dailysale", "famous_brand"}) {
            JSONArray a = rec.getJSONArray(kind);
            for (int i = 0; i < a.length(); i++) advs.add(a.getJSONObject(i));
        }
        for (JSONObject a : advs) images.add(a.getString("adv_img"));
        // Orders keep the receiver and the prices as they were when they were placed.
        for (JSONObject o : orders) {
            o.put("reciver_info", receiver(find(addresses, "address_id", o.getString("address_id"))));
            JSONArray lines = o.getJSONArray("goods");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                line.put("goods_price", goodsById(line.getString("goods_id")).getString("goods_price"));
            }
        }
    }

    // ---- start, stop and the accessors tests use ----

    public static ShopServer start(int port) throws IOException {
        return start(port, DATA_FILE);
    }

    public static ShopServer start(int port, String dataPath) throws IOException {
        final ShopServer s;
        try {
            s = new ShopServer(dataPath);
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataPath + ": " + e.getMessage(), e);
        }
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shop-stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", ex -> s.handle(ex));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (what the member would read in the text), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Logs the member (by member name or mobile) in as the app would and gives the new token. */
    public synchronized String tokenFor(String account) {
        JSONObject m = memberByAccount(account);
        return m == null ? null : newToken(m);
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : DATA_FILE);
        JSONObject demo = s.data.getJSONObject("demo_login");
        System.out.println("Shop stub server on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy); demo member: "
                + demo.getString("account") + " / " + demo.getString("password"));
    }

    // ---- HTTP ----

    static class Req {
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();
        String host;

        /** The parameter, or "" when it is missing (xUtils may send a null value as "null"). */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.equals("null") ? "" : v;
        }

        boolean has(String name) {
            return params.containsKey(name) && !"null".equals(params.get(name));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            Req r = new Req();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (r.host == null) r.host = uri.getAuthority() != null ? uri.getAuthority() : "127.0.0.1:" + port();
            parseForm(uri.getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
                parseMultipart(body, ctype, r);
            } else if (body.length > 0) {
                parseForm(new String(body, "UTF-8"), r.params);
            }
            synchronized (this) {
                if (path.endsWith("/mobile/api.php")) {
                    out = api(r).toString().getBytes("UTF-8");
                } else if (path.equals("/verificationCode")) {
                    out = sms(r).toString().getBytes("UTF-8");
                } else {
                    out = image(path);
                    type = path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "image/png";
                    if (out == null) {
                        status = 404;
                        type = "text/plain";
                        out = "not found".getBytes("UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject api(Req r) throws Exception {
        String method = r.p("method");
        if (method.equals(failing)) return reply(108, "系统错误", null);
        JSONObject res = memberApi.call(method, r);
        if (res == null) res = goodsApi.call(method, r);
        if (res == null) res = orderApi.call(method, r);
        return res != null ? res : reply(101, "未知的接口方法：" + method, null);
    }

    private JSONObject sms(Req r) throws JSONException {
        String phone = r.p("phone");
        if (phone.isEmpty()) return reply(101, "手机号不能为空", null);
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": your code is " + code);
        return reply(1, "验证码已发送", null);
    }

    /** An uploaded avatar, or a placeholder for an image the data names; null when unknown. */
    private byte[] image(String path) throws IOException, JSONException {
        if (path.startsWith("/mashangdao/")) path = path.substring("/mashangdao".length());
        if (path.startsWith(AVATAR_DIR)) {
            String name = path.substring(AVATAR_DIR.length());
            if (avatars.containsKey(name)) return avatars.get(name);
            return !name.isEmpty() && find(members, "member_avatar", name) != null ? png(name) : null;
        }
        if (path.startsWith(IMAGE_DIR)) {
            String name = path.substring(IMAGE_DIR.length());
            return images.contains(name) ? png(name) : null;
        }
        return null;
    }

    static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body at its boundary; text parts become parameters. */
    static void parseMultipart(byte[] body, String ctype, Req r) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1).trim()).getBytes("ISO-8859-1");
        byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, "UTF-8");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) {
                r.files.put(name, content);
                r.fileNames.put(name, file);
            } else if (name != null) {
                r.params.put(name, new String(content, "UTF-8"));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A 96x96 PNG of one colour derived from the name. */
    static byte[] png(String name) throws IOException {
        int h = name.hashCode(), w = 96;
        byte[] rgb = {(byte) (64 + (h & 0x9f)), (byte) (64 + ((h >> 8) & 0x9f)), (byte) (64 + ((h >> 16) & 0x9f))};
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) System.arraycopy(rgb, 0, raw, y * (1 + w * 3) + 1 + x * 3, 3);
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dz = new DeflaterOutputStream(z);
        dz.write(raw);
        dz.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(w);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    // ---- helpers shared by the method groups ----

    interface Row {
        JSONObject map(JSONObject row) throws Exception;
    }

    private List<JSONObject> rows(String key) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray a = data.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    static JSONObject reply(int code, String msg, Object result) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        o.put("result", result == null ? JSONObject.NULL : result);
        return o;
    }

    static JSONObject ok(Object result) throws JSONException {
        return reply(1, "操作成功", result);
    }

    static JSONObject noLogin() throws JSONException {
        return reply(100, "登录已失效，请重新登录", null);
    }

    /** The first row whose field, as text, equals value. */
    static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject o : rows) if (o.optString(key).equals(value)) return o;
        return null;
    }

    static List<JSONObject> where(List<JSONObject> rows, String key, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : rows) if (o.optString(key).equals(value)) out.add(o);
        return out;
    }

    static int nextId(List<JSONObject> rows, String key) {
        int max = 0;
        for (JSONObject o : rows) max = Math.max(max, o.optInt(key));
        return max + 1;
    }

    static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** The distinct non-empty entries of a comma-separated list. */
    static Set<String> ids(String list) {
        Set<String> out = new LinkedHashSet<String>();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One page of rows: {"items": [...], "page_data": {"hasmore": later page?}}. */
    static JSONObject page(Req r, List<JSONObject> rows, Row f) throws Exception {
        int size = Math.max(1, num(r.p("pagesize"), 10)), cur = Math.max(1, num(r.p("curpage"), 1));
        int total = Math.max(1, (rows.size() + size - 1) / size);
        JSONArray items = new JSONArray();
        for (int i = (cur - 1) * size; i < Math.min(rows.size(), cur * size); i++) items.put(f.map(rows.get(i)));
        JSONObject pageData = new JSONObject();
        pageData.put("hasmore", cur < total);
        JSONObject res = new JSONObject();
        res.put("items", items);
        res.put("page_data", pageData);
        return res;
    }

    /** Sorts the rows newest first by the time (in seconds) in the given field. */
    static void newestFirst(List<JSONObject> rows, final String timeKey) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(timeKey), a.optLong(timeKey));
            }
        });
    }

    /** The member's favourite of this type ("goods" or "store") and id, or null. */
    JSONObject favorite(JSONObject m, String type, String id) {
        for (JSONObject f : where(favorites, "member_id", m.optString("member_id"))) {
            if (f.optString("type").equals(type) && f.optString("id").equals(id)) return f;
        }
        return null;
    }

    JSONObject member(Req r) {
        String id = tokens.get(r.p("token"));
        return id == null ? null : find(members, "member_id", id);
    }

    JSONObject memberByAccount(String account) {
        JSONObject m = find(members, "member_name", account);
        return m != null ? m : find(members, "member_mobile", account);
    }

    String newToken(JSONObject m) {
        String token = md5(m.optString("member_id") + ":" + System.nanoTime() + ":" + random.nextLong());
        tokens.put(token, m.optString("member_id"));
        return token;
    }

    String newPaySn() {
        return String.format(Locale.US, "%d%04d", System.currentTimeMillis(), ++serial % 10000);
    }

    JSONObject goodsById(String id) {
        return find(goods, "goods_id", id);
    }

    JSONObject storeById(String id) {
        return find(stores, "store_id", id);
    }

    String imageUrl(Req r, String name) {
        return "http://" + r.host + IMAGE_DIR + name;
    }

    String avatarUrl(Req r, String name) {
        return name.isEmpty() ? "" : "http://" + r.host + AVATAR_DIR + name;
    }

    String goodsImage(JSONObject g) throws JSONException {
        JSONArray a = g.getJSONArray("images");
        return a.length() > 0 ? a.getString(0) : "";
    }

    String goodsImageUrl(Req r, JSONObject g) throws JSONException {
        return imageUrl(r, goodsImage(g));
    }

    JSONObject addressRow(JSONObject a) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"address_id", "member_id", "true_name", "area_id", "city_id", "area_info",
                "address", "mob_phone", "is_default"}) {
            o.put(k, a.optString(k));
        }
        return o;
    }

    /** The member's addresses, the default one first. */
    List<JSONObject> addressesOf(String memberId) {
        List<JSONObject> own = where(addresses, "member_id", memberId), out = new ArrayList<JSONObject>();
        for (JSONObject a : own) if (a.optString("is_default").equals("1")) out.add(a);
        for (JSONObject a : own) if (!out.contains(a)) out.add(a);
        return out;
    }

    static JSONObject receiver(JSONObject a) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("reciver_name", a == null ? "" : a.optString("true_name"));
        o.put("mob_phone", a == null ? "" : a.optString("mob_phone"));
        o.put("address", a == null ? "" : a.optString("address"));
        return o;
    }
}
