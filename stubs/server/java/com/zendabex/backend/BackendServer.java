// Stands in for the hotel service backend (the HTTP API under RequestUrl._URL), which cannot be had: written from the
// app's callers, with all state in memory.
package com.zendabex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendabex.backend.Store.Hotel;
import com.zendabex.backend.Store.Member;
import com.zendabex.backend.Store.Order;
import com.zendabex.backend.Store.Picture;
import com.zendabex.backend.Store.Provider;
import com.zendabex.backend.Store.Room;
import com.zendabex.backend.Store.Session;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The replacement backend: JDK HttpServer on 127.0.0.1, JSON through Gson, state in {@link Store}.
 *
 * <h3>Seed (the same after every {@link #reset()}; ids are strings)</h3>
 * <ul>
 * <li>Areas: 云南省 530000 (昆明市 530100, 丽江市 530700, 大理白族自治州 532900), 四川省 510000 (成都市 510100).
 *     queryCitys lists only cities with a listed hotel: 530700 and 532900.</li>
 * <li>Traveller (member) id "1": mobile/userName 13800000001, password 123456, realName 张三, gender 男.</li>
 * <li>Owner (provider) id "1", approved: mobile/userName 13900000001, password 123456, contact 李四,
 *     realName (merchant name) 花间客栈, licence upload/businessLicence/1/1.jpg.</li>
 * <li>Hotel "1" 丽江古城花间客栈, area 530700, nid "26.8721,100.2352", flags heritageType + interestsType, recommend "".
 *     Rooms: "1" 双人间/大床 288 x5, "2" 豪华间/大床 588 x2, "3" 单人间/单人床 168 x3 hidden. List price 288.
 *     Pictures "1" (cover, upload/hotelPicture/1/2.jpg) and "2" (upload/hotelPicture/1/3.jpg).</li>
 * <li>Hotel "2" 大理洱海边的院子, area 532900, nid "25.9102,100.1953", flags regionalType + healthLeisureType,
 *     recommend "1". Rooms: "4" 单人间/单人床 128 x4, "5" 三人间/三床 388 x3. List price 128.
 *     Pictures "3" (cover, upload/hotelPicture/2/4.jpg) and "4" (upload/hotelPicture/2/5.jpg).</li>
 * <li>No orders, no comments (ratings 0, averageRating "0"). Next ids: member "2", provider "2", hotel "3",
 *     room "6", picture "5", order "1"; uploads are upload/&lt;dir&gt;/&lt;id&gt;/&lt;n&gt;.&lt;ext&gt;, n from 6.</li>
 * <li>Hotel lists page 10 rows (change with {@link #setRows}).</li>
 * <li>Version answer: code "1.0.1" (change with {@link #setVersion}); the APK is a small zip.</li>
 * </ul>
 * Sessions: cookie SID (Path=/) set by both loginApp.do on msg "0"; session-only calls without it answer
 * {"success":false,"msg":"请先登录"}. SMS codes, check-in codes and payments are printed to System.out.
 */
public class BackendServer {
    private static final String LOGIN_FIRST = "请先登录";
    private static final String PAY_KEY = "zendabex-test-key";
    private static final String[] FLAGS = {"heritageType", "regionalType", "healthLeisureType", "famalyActivityType",
            "interestsType"};
    private static final Map<String, String> LABELS = new HashMap<>();
    static {
        String[] s = {"waitPay", "待付款", "waitCheckin", "待入住", "waitComment", "待点评", "finished", "已完成",
                "canceled", "已取消", "refundsed", "已退款"};
        for (int i = 0; i < s.length; i += 2) LABELS.put(s[i], s[i + 1]);
    }
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply that is refused: becomes {"success":false,"msg":...}. */
    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    private static final class Upload {
        final String filename;
        final byte[] data;
        Upload(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    private static final class Raw {
        final String type;
        final byte[] data;
        Raw(String type, byte[] data) { this.type = type; this.data = data; }
    }

    private static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        Session session;
        String token, setCookie;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<>();
    private Store st = new Store();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        routes();
    }

    // ------------------------------------------------------------------------------------------------ test API
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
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

    public synchronized void reset() {
        st = new Store();
    }

    public synchronized String lastSmsCode(String mobile) {
        for (int i = st.sms.size() - 1; i >= 0; i--) if (st.sms.get(i).mobile.equals(mobile)) return st.sms.get(i).code;
        return null;
    }

    /** The payment provider's notification: waitPay becomes waitCheckin with a new check-in code. */
    public synchronized void notifyPaid(String sn, String paymentType) {
        Order o = bySn(sn);
        if (o == null) throw new IllegalArgumentException("no order " + sn);
        if (!"waitPay".equals(o.status)) throw new IllegalStateException("order " + sn + " is " + o.status);
        o.status = "waitCheckin";
        o.paymentType = paymentType;
        o.payTime = Store.now();
        o.validatePassword = String.format("%06d", st.random.nextInt(1000000));
        System.out.println("[PAY " + sn + "] " + paymentType + " " + Store.money(o.totalPrice));
        System.out.println("[SMS " + o.mobile + "] 您的订单" + sn + "已支付，入住编码：" + o.validatePassword);
    }

    public synchronized String checkinCode(String sn) {
        Order o = bySn(sn);
        return o == null || o.validatePassword.isEmpty() ? null : o.validatePassword;
    }

    public synchronized void approveProvider(String mobile) {
        Provider p = st.providerByName(mobile);
        if (p == null) throw new IllegalArgumentException("no provider " + mobile);
        p.state = "approved";
    }

    /** The admin withdraws an owner's approval: the owner's hotels leave every list. */
    public synchronized void suspendProvider(String mobile) {
        st.providerByName(mobile).state = "rejected";
    }

    /** Page size of the hotel lists (10 after reset). */
    public synchronized void setRows(int rows) {
        st.rows = rows;
    }

    public synchronized void setVersion(String code) {
        st.versionCode = code;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend running at http://127.0.0.1:" + s.port() + "/");
    }

    // ------------------------------------------------------------------------------------------------ HTTP
    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] file;
            synchronized (this) {
                file = st.files.get(path);
            }
            if (file != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file, null);
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "application/json;charset=UTF-8", json(fail("接口不存在")), null);
                return;
            }
            Req r = new Req();
            parse(ex, r);
            Object out;
            synchronized (this) {
                r.session = r.token == null ? null : st.sessions.get(r.token);
                try {
                    out = h.handle(r);
                } catch (Fail f) {
                    out = fail(f.getMessage());
                }
            }
            if (out instanceof Raw) send(ex, 200, ((Raw) out).type, ((Raw) out).data, null);
            else send(ex, 200, "application/json;charset=UTF-8", json(out), r.setCookie);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", json(fail("服务器错误：" + e)), null);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void parse(HttpExchange ex, Req r) throws IOException {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SID")) r.token = kv[1];
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded, decoded as UTF-8 (OkHttp sends UTF-8 without a charset). */
    private static void form(String s, Req r) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become params (UTF-8), parts with a filename become uploads. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) r.files.put(name, new Upload(filename, data));
                else r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(\"([^\"]*)\"|([^;\\s]*))").matcher(head);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------------ helpers
    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> map = m("success", true, "msg", msg);
        map.putAll(m(kv));
        return map;
    }

    private static Map<String, Object> fail(String msg) {
        return m("success", false, "msg", msg);
    }

    private static Map<String, Object> list(List<?> results) {
        return ok("", "results", results);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (DateTimeParseException e) {
            throw new Fail("日期格式不正确");
        }
    }

    private static int integer(String s, int min, String error) {
        try {
            int n = Integer.parseInt(s.trim());
            if (n < min) throw new Fail(error);
            return n;
        } catch (NumberFormatException e) {
            throw new Fail(error);
        }
    }

    private static double amount(String s, String error) {
        try {
            double d = Double.parseDouble(s.trim());
            if (d < 0 || Double.isNaN(d) || Double.isInfinite(d)) throw new Fail(error);
            return d;
        } catch (NumberFormatException e) {
            throw new Fail(error);
        }
    }

    private static Double optAmount(String s) {
        try {
            return s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void mobileFormat(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ext(String filename) {
        String e = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return Arrays.asList("jpg", "jpeg", "png", "gif", "webp").contains(e) ? e : "jpg";
    }

    private static String dir(Req r, String fallback) {
        String d = r.p("rootPath").replaceAll("[^A-Za-z]", "");
        return d.isEmpty() ? fallback : d;
    }

    /** Stores the licence picture uploaded as "pic", if one was sent. */
    private void licence(Req r, Provider p) {
        Upload u = r.files.get("pic");
        if (u != null && u.data.length > 0)
            p.businessLicence = st.storeFile(dir(r, "businessLicence") + "/" + p.id, ext(u.filename), u.data);
    }

    private void login(Req r, boolean provider, String id) {
        r.token = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(r.token, new Session(provider, id));
        r.setCookie = "SID=" + r.token + "; Path=/; HttpOnly";
    }

    private Member me(Req r) {
        Member m = r.session == null || r.session.provider ? null : st.members.get(r.session.id);
        if (m == null) throw new Fail(LOGIN_FIRST);
        return m;
    }

    private Provider owner(Req r) {
        Provider p = r.session == null || !r.session.provider ? null : st.providers.get(r.session.id);
        if (p == null) throw new Fail(LOGIN_FIRST);
        return p;
    }

    private Hotel ownHotel(Req r, String id) {
        Provider p = owner(r);
        Hotel h = st.hotels.get(id);
        if (h == null || h.deleted || !h.providerId.equals(p.id)) throw new Fail("酒店不存在");
        return h;
    }

    private Room ownRoom(Req r, String id) {
        Room room = st.rooms.get(id);
        if (room == null || room.deleted) {
            owner(r);
            throw new Fail("房间不存在");
        }
        ownHotel(r, room.hotel);
        return room;
    }

    private Order myOrder(Req r, String id) {
        Member m = me(r);
        Order o = st.orders.get(id);
        if (o == null || !o.memberId.equals(m.id)) throw new Fail("订单不存在");
        return o;
    }

    private Order hotelOrder(Req r, String id) {
        Provider p = owner(r);
        Order o = st.orders.get(id);
        if (o == null || !st.hotels.get(o.hotel).providerId.equals(p.id)) throw new Fail("订单不存在");
        return o;
    }

    private Order bySn(String sn) {
        for (Order o : st.orders.values()) if (o.sn.equals(sn)) return o;
        return null;
    }

    private List<Order> ordersOf(String memberId, String providerId, String status) {
        List<Order> list = new ArrayList<>();
        for (Order o : st.orders.values()) {
            boolean mine = memberId != null ? o.memberId.equals(memberId)
                    : st.hotels.get(o.hotel).providerId.equals(providerId);
            if (mine && (status.isEmpty() || status.equals(o.status))) list.add(o);
        }
        list.sort(Comparator.comparingInt((Order o) -> Integer.parseInt(o.id)).reversed());
        return list;
    }

    private int count(List<Order> list, String status) {
        int n = 0;
        for (Order o : list) if (o.status.equals(status)) n++;
        return n;
    }

    // ------------------------------------------------------------------------------------------------ views
    private Map<String, Object> memberData(Member m) {
        return m("id", m.id, "userName", m.userName, "realName", m.realName, "gender", m.gender, "email", m.email,
                "identificationCard", m.identificationCard, "address", m.address, "headPortrait", m.headPortrait);
    }

    private Map<String, Object> providerData(Provider p) {
        return m("id", p.id, "userName", p.userName, "contact", p.contact, "realName", p.realName,
                "identificationCard", p.identificationCard, "businessLicence", p.businessLicence,
                "bankName", p.bankName, "bankSubName", p.bankSubName, "bankAccount", p.bankAccount,
                "telephone", p.telephone, "qq", p.qq, "weixin", p.weixin, "email", p.email,
                "detailAddress", p.detailAddress);
    }

    private Map<String, Object> hotelItem(Hotel h) {
        Double price = st.listPrice(h);
        return m("id", h.id, "name", h.name, "brief", h.brief, "address", h.address,
                "areaFullName", st.areaFullName(h.areaId), "coverImage", st.cover(h), "averageRating", st.averageRating(h),
                "reviews", h.reviews, "price", price == null ? "" : Store.num(price));
    }

    private Map<String, Object> roomItem(Room r) {
        return m("id", r.id, "hotel", r.hotel, "hotelName", st.hotels.get(r.hotel).name, "name", r.roomType,
                "roomType", r.roomType, "bedType", r.bedType, "price", Store.num(r.price), "roomCount",
                String.valueOf(r.roomCount), "orders", r.orders, "hide", r.hide, "area", r.area, "floor", r.floor,
                "breakfastType", r.breakfastType, "internetType", r.internetType, "windowsType", r.windowsType,
                "bathroomType", r.bathroomType);
    }

    /** The fields both order lists share; the caller adds status (label for members, code for owners). */
    private Map<String, Object> orderItem(Order o) {
        return m("id", o.id, "sn", o.sn, "hotel", o.hotel, "room", o.room, "hotelName", o.hotelName,
                "hotelAddress", o.hotelAddress, "coverImage", o.coverImage, "roomType", o.roomType,
                "rooms", String.valueOf(o.rooms), "price", Store.num(o.price), "totalPrice", Store.money(o.totalPrice),
                "startDate", o.start.toString(), "stopDate", o.stop.toString(), "createTime", o.createTime,
                "arrivelateTime", o.arrivelateTime, "comeNames", o.comeNames, "contact", o.contact, "mobile", o.mobile,
                "description", o.description, "srcOrderId", o.srcOrderId, "paymentType", o.paymentType,
                "refundsFlag", o.refundsFlag, "refundsAmount", o.refundsAmount);
    }

    // ------------------------------------------------------------------------------------------------ routes
    private void routes() {
        // ---- member account
        routes.put("front/postRegistMsg.do", r -> {
            String mobile = r.p("mobile");
            mobileFormat(mobile);
            if (st.memberByName(mobile) != null) throw new Fail("该手机号已注册");
            return sms(mobile, "member-register", "您的注册验证码：");
        });
        routes.put("front/register.do", r -> {
            String mobile = r.p("mobile");
            mobileFormat(mobile);
            if (st.memberByName(mobile) != null) throw new Fail("该手机号已注册");
            if (r.p("password").length() < 6) throw new Fail("密码不能少于6位");
            if (!st.useSms(mobile, "member-register", r.p("regRandNum"))) throw new Fail("验证码错误或已过期");
            Member m = new Member();
            m.id = st.next("member");
            m.userName = mobile;
            m.pwd = Store.hash(r.p("password"));
            st.members.put(m.id, m);
            return ok("注册成功");
        });
        routes.put("front/loginApp.do", r -> {
            Member m = st.memberByName(r.p("userName"));
            if (m == null) return fail("1");
            if (!m.pwd.equals(Store.hash(r.p("password")))) return fail("2");
            login(r, false, m.id);
            return ok("0", "data", memberData(m));
        });
        Handler logout = r -> {
            if (r.token != null) st.sessions.remove(r.token);
            return ok("退出成功");
        };
        routes.put("front/logoutApp.do", logout);
        routes.put("provider/logoutApp.do", logout);
        routes.put("front/modifyPassword.do", r -> {
            Member m = st.members.get(r.p("id"));
            if (m == null) throw new Fail("用户不存在");
            return changePassword(r, m.pwd, pwd -> m.pwd = pwd);
        });
        routes.put("front/getMember.do", r -> {
            Member me = me(r);
            Member m = r.p("id").isEmpty() ? st.memberByName(r.p("userName")) : st.members.get(r.p("id"));
            if (m != me) throw new Fail("用户不存在");
            return ok("", "data", memberData(m));
        });
        routes.put("front/modifyMember.do", r -> {
            Member m = me(r);
            if (!r.p("id").isEmpty() && !r.p("id").equals(m.id)) throw new Fail("用户不存在");
            if (!Arrays.asList("男", "女").contains(r.p("gender"))) throw new Fail("性别不正确");
            m.realName = r.p("realName");
            m.gender = r.p("gender");
            m.email = r.p("email");
            m.identificationCard = r.p("identificationCard");
            m.address = r.p("address");
            return ok("保存成功", "data", memberData(m));
        });
        routes.put("front/headPortrait.do", r -> {
            Member m = me(r);
            Upload u = r.files.get("Image");
            if (u == null || u.data.length == 0) throw new Fail("请选择头像");
            m.headPortrait = st.storeFile("headPortrait/" + m.id, ext(u.filename), u.data);
            return ok("头像上传成功", "data", m.headPortrait);
        });
        routes.put("front/postPassword.do", r -> {
            String mobile = r.p("mobile");
            boolean provider = "2".equals(r.p("flag"));
            if ((provider ? st.providerByName(mobile) : st.memberByName(mobile)) == null) throw new Fail("用户不存在");
            return sms(mobile, provider ? "reset-provider" : "reset-member", "您的找回密码验证码：");
        });
        routes.put("front/resetPassword.do", r -> {
            String mobile = r.p("mobile");
            boolean provider = "2".equals(r.p("flag"));
            Member m = provider ? null : st.memberByName(mobile);
            Provider p = provider ? st.providerByName(mobile) : null;
            if (m == null && p == null) throw new Fail("用户不存在");
            if (r.p("password").length() < 6) throw new Fail("密码不能少于6位");
            if (!st.useSms(mobile, provider ? "reset-provider" : "reset-member", r.p("regRandNum")))
                throw new Fail("验证码错误或已过期");
            if (m != null) m.pwd = Store.hash(r.p("password"));
            else p.pwd = Store.hash(r.p("password"));
            return ok("密码重置成功");
        });
        routes.put("front/feedback/userFeedback.do", r -> {
            if (r.p("content").trim().isEmpty()) throw new Fail("请输入反馈内容");
            String member = r.session != null && !r.session.provider ? r.session.id : "";
            System.out.println("[FEEDBACK] member=" + member + " contact=" + r.p("contact") + ": " + r.p("content"));
            return ok("感谢您的反馈");
        });
        routes.put("admin/version/versionCode.do", r -> ok("", "data", m("code", st.versionCode,
                "updateContent", st.updateContent)));
        routes.put("admin/version/downApk.do", r -> new Raw("application/vnd.android.package-archive", apk()));

        // ---- browsing
        routes.put("front/hotel/queryFrontHotHotels.do", r -> hotels(r, true));
        routes.put("front/hotel/queryHotels.do", r -> hotels(r, false));
        routes.put("front/hotel/queryHotelDetail.do", r -> {
            Hotel h = st.hotels.get(r.p("hotelId"));
            if (h == null || !st.listed(h)) throw new Fail("酒店不存在");
            List<String> paths = new ArrayList<>();
            for (Picture p : st.picturesOf(h.id)) paths.add(p.path);
            Map<String, Object> data = hotelItem(h);
            data.putAll(m("mobile", h.mobile, "nid", h.nid, "facility", h.facility, "pictures", String.join(",", paths),
                    "rating0", h.rating[0], "rating1", h.rating[1], "rating2", h.rating[2], "rating3", h.rating[3],
                    "additionalServices", html(h.additionalServices), "description", html(h.environment),
                    "hotTip", html(h.hotTip), "traffic", html(h.traffic)));
            return ok("", "data", data);
        });
        routes.put("front/hotel/queryRooms.do", r -> {
            Hotel h = st.hotels.get(r.p("hotelId"));
            if (h == null || !st.listed(h)) return m("success", false, "msg", "酒店不存在", "results", new ArrayList<>());
            LocalDate from = date(r.p("startDate")), to = date(r.p("stopDate"));
            if (!to.isAfter(from)) throw new Fail("离店日期必须晚于入住日期");
            List<Object> out = new ArrayList<>();
            for (Room room : st.roomsOf(h.id, true)) {
                Map<String, Object> item = roomItem(room);
                item.put("roomCount", String.valueOf(st.free(room, from, to)));
                out.add(item);
            }
            return list(out);
        });
        routes.put("front/hotel/queryCitys.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Store.Area a : st.areas.values()) {
                if (a.parentId.isEmpty()) continue;
                for (Hotel h : st.hotels.values()) {
                    if (h.areaId.equals(a.id) && st.listed(h)) {
                        out.add(m("id", a.id, "name", a.name, "fullName", st.areaFullName(a.id)));
                        break;
                    }
                }
            }
            return list(out);
        });
        // ---- member orders and payments
        routes.put("front/order/orderCount.do", r -> {
            List<Order> mine = ordersOf(me(r).id, null, "");
            return ok("", "data", m("waitingPayment", String.valueOf(count(mine, "waitPay")),
                    "waitingCheckin", String.valueOf(count(mine, "waitCheckin")),
                    "waitingComment", String.valueOf(count(mine, "waitComment"))));
        });
        routes.put("front/order/queryOrders.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Order o : ordersOf(me(r).id, null, r.p("status"))) {
                Map<String, Object> item = orderItem(o);
                item.put("status", LABELS.get(o.status));
                out.add(item);
            }
            return list(out);
        });
        routes.put("front/order/orderDetail.do", r -> {
            Order o = myOrder(r, r.p("id"));
            Map<String, Object> out = ok("");
            out.putAll(orderItem(o));
            out.put("status", LABELS.get(o.status));
            out.put("remark", o.description);
            return out;
        });
        routes.put("front/order/orderInfo.do", r -> {
            Member me = me(r);
            Room room = st.rooms.get(r.p("roomId"));
            Hotel h = room == null ? null : st.hotels.get(room.hotel);
            if (room == null || room.deleted || room.hide || !st.listed(h)
                    || !r.p("hotelId").equals(h.id)) throw new Fail("房间不存在");
            return ok("", "data", m("hotelName", h.name, "roomType", room.roomType, "bedType", room.bedType,
                    "contact", me.realName, "mobile", me.userName));
        });
        routes.put("front/order/checkrooms.do", r -> {
            Room room = st.rooms.get(r.p("roomId"));
            if (room == null || room.deleted || !st.listed(st.hotels.get(room.hotel))) throw new Fail("房间不存在");
            int n = integer(r.p("rooms"), 1, "房间数不正确");
            LocalDate from = date(r.p("startDate")), to = date(r.p("stopDate"));
            if (!to.isAfter(from)) throw new Fail("离店日期必须晚于入住日期");
            int free = st.free(room, from, to);
            if (free < n) throw new Fail("房间不足，仅剩" + free + "间");
            return ok("可以预订");
        });
        routes.put("front/order/createOrder.do", this::createOrder);
        routes.put("front/order/cancelOrder.do", r -> {
            Order o = myOrder(r, r.p("id"));
            if (!"waitPay".equals(o.status)) throw new Fail("该订单不能取消");
            o.status = "canceled";
            return ok("订单已取消");
        });
        routes.put("front/payment/paymentReqStrAPP.do", r -> {
            Order o = payable(r);
            String info = "partner=\"2088000000000000\"&seller_id=\"2088000000000000\"&out_trade_no=\"" + o.sn
                    + "\"&subject=\"" + o.hotelName + "\"&body=\"" + o.roomType + "x" + o.rooms + "间\"&total_fee=\""
                    + Store.money(o.totalPrice) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return ok("", "data", info + "&sign=\"" + md5(info + PAY_KEY) + "\"&sign_type=\"MD5\"");
        });
        routes.put("front/payment/wxPayUnifiedorderApp.do", r -> {
            Order o = payable(r);
            String prepayId = "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            Map<String, Object> data = m("appid", "wx0000000000000000", "noncestr",
                    UUID.randomUUID().toString().replace("-", ""), "package", "Sign=WXPay", "partnerid", "1900000001",
                    "prepayid", prepayId, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : data.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            data.put("sign", md5(sb + "key=" + PAY_KEY));
            return ok("", "data", data);
        });
        routes.put("front/refunds/weixinrefundsapp.do", r -> refund(r, "weixin"));
        routes.put("front/refunds/refundssubmitasync.do", r -> refund(r, "alipay"));
        routes.put("front/comment/addComment.do", r -> {
            Order o = myOrder(r, r.p("orderid"));
            if (!r.p("hotel").equals(o.hotel)) throw new Fail("订单不存在");
            if (!"waitComment".equals(o.status)) throw new Fail("该订单不能点评");
            if (r.p("comment").trim().length() < 10) throw new Fail("点评内容不能少于10个字");
            if (r.p("impression").trim().isEmpty()) throw new Fail("请选择印象");
            int[] rating = new int[4];
            for (int i = 0; i < 4; i++) {
                rating[i] = integer(r.p("rating" + i), 1, "请为每一项评分");
                if (rating[i] > 5) throw new Fail("评分不正确");
            }
            Hotel h = st.hotels.get(o.hotel);
            for (int i = 0; i < 4; i++) h.rating[i] += rating[i];
            h.reviews++;
            o.status = "finished";
            return ok("点评成功");
        });

        // ---- provider account
        routes.put("provider/postRegistMsg.do", r -> {
            String mobile = r.p("mobile");
            mobileFormat(mobile);
            if (st.providerByName(mobile) != null) throw new Fail("该手机号已注册");
            return sms(mobile, "provider-register", "您的商家注册验证码：");
        });
        routes.put("provider/register.do", r -> {
            String mobile = r.p("mobile");
            mobileFormat(mobile);
            if (st.providerByName(mobile) != null) throw new Fail("该手机号已注册");
            if (r.p("password").length() < 6) throw new Fail("密码不能少于6位");
            if (r.p("contact").trim().isEmpty() || r.p("realName").trim().isEmpty()) throw new Fail("请填写联系人和客栈名称");
            Upload u = r.files.get("pic");
            if (u == null || u.data.length == 0) throw new Fail("请上传营业执照");
            if (!st.useSms(mobile, "provider-register", r.p("regRandNum"))) throw new Fail("验证码错误或已过期");
            Provider p = new Provider();
            p.id = st.next("provider");
            p.userName = mobile;
            p.pwd = Store.hash(r.p("password"));
            p.contact = r.p("contact");
            p.realName = r.p("realName");
            p.identificationCard = r.p("identificationCard");
            licence(r, p);
            st.providers.put(p.id, p);
            System.out.println("[ADMIN] provider " + mobile + " (" + p.realName + ") waits for approval");
            return ok("注册成功，请耐心等待审核");
        });
        routes.put("provider/loginApp.do", r -> {
            Provider p = st.providerByName(r.p("userName"));
            if (p == null) return fail("1");
            if (!p.pwd.equals(Store.hash(r.p("password")))) return fail("2");
            if (!"approved".equals(p.state)) return m("success", false, "msg", "3", "data", providerData(p));
            login(r, true, p.id);
            return ok("0", "data", providerData(p));
        });
        routes.put("provider/appeditreg.do", r -> {
            Provider p = st.providers.get(r.p("id"));
            if (p == null) throw new Fail("用户不存在");
            if ("approved".equals(p.state)) throw new Fail("该账号已通过审核");
            p.contact = r.p("contact");
            p.identificationCard = r.p("identificationCard");
            p.realName = r.p("realName");
            licence(r, p);
            p.state = "pending";
            System.out.println("[ADMIN] provider " + p.userName + " (" + p.realName + ") waits for approval");
            return ok("提交成功，请耐心等待审核");
        });
        routes.put("provider/ModifyProviderPassword.do", r -> {
            Provider p = st.providers.get(r.p("id"));
            if (p == null) throw new Fail("用户不存在");
            return changePassword(r, p.pwd, pwd -> p.pwd = pwd);
        });
        routes.put("provider/getproviderinfo.do", r -> {
            Provider p = owner(r);
            if (!r.p("id").isEmpty() && !r.p("id").equals(p.id)) throw new Fail("用户不存在");
            return ok("", "data", providerData(p));
        });
        routes.put("provider/modifyproviderinfo.do", r -> {
            Provider p = owner(r);
            if (!r.p("id").isEmpty() && !r.p("id").equals(p.id)) throw new Fail("用户不存在");
            if (r.p("contact").trim().isEmpty()) throw new Fail("联系人不能为空");
            if (r.p("realName").trim().isEmpty()) throw new Fail("客栈名称不能为空");
            p.contact = r.p("contact");
            p.realName = r.p("realName");
            p.bankName = r.p("bankName");
            p.bankSubName = r.p("bankSubName");
            p.bankAccount = r.p("bankAccount");
            p.telephone = r.p("telephone");
            p.qq = r.p("qq");
            p.weixin = r.p("weixin");
            p.email = r.p("email");
            p.detailAddress = r.p("detailAddress");
            licence(r, p);
            return ok("保存成功");
        });
        routes.put("provider/main/providerCount.do", r -> {
            List<Order> list = ordersOf(null, owner(r).id, "");
            double sales = 0;
            for (Order o : list) if (!o.payTime.isEmpty()) sales += o.totalPrice - o.refundsAmount;
            return ok("", "data", m("waitingPaymentCountLong", String.valueOf(count(list, "waitPay")),
                    "waitingCheckinCountLong", String.valueOf(count(list, "waitCheckin")),
                    "waitingCommentCountLong", String.valueOf(count(list, "waitComment")),
                    "salesAmount", Double.valueOf(Store.money(sales))));
        });

        // ---- provider orders
        routes.put("provider/order/apporderlist.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Order o : ordersOf(null, owner(r).id, r.p("status"))) {
                Map<String, Object> item = orderItem(o);
                item.put("status", o.status);
                item.put("member", m("userName", st.members.get(o.memberId).userName));
                out.add(item);
            }
            return list(out);
        });
        routes.put("provider/order/checkin.do", r -> {
            Order o = hotelOrder(r, r.p("id"));
            if (!"waitCheckin".equals(o.status)) throw new Fail("该订单不能办理入住");
            if (!o.validatePassword.equals(r.p("validatePassword").trim())) throw new Fail("入住编码错误");
            o.status = "waitComment";
            return ok("入住成功");
        });
        routes.put("provider/order/dounsubscribe.do", r -> {
            Order o = hotelOrder(r, r.p("id"));
            if (!Arrays.asList("waitCheckin", "waitComment", "finished").contains(o.status) || !o.srcOrderId.isEmpty()
                    || ChronoUnit.DAYS.between(o.start, o.stop) < 2 || !LocalDate.now().isBefore(o.stop))
                throw new Fail("该订单不能退订");
            LocalDate stop = date(r.p("stopDate"));
            if (!stop.isAfter(o.start) || !stop.isBefore(o.stop)) throw new Fail("退订日期不正确");
            double refund = amount(r.p("refundsPrice"), "退款金额不正确");
            if (refund > o.totalPrice) throw new Fail("退款金额不能超过订单金额");
            if (r.p("cancelReason").trim().isEmpty()) throw new Fail("请填写退订原因");
            o.stop = stop;
            o.refundsAmount = refund;
            o.status = "refundsed";
            o.refundsFlag = "退款成功";
            o.partial = true;
            System.out.println("[REFUND " + o.sn + "] until " + stop + " " + Store.money(refund) + ": " + r.p("cancelReason"));
            return ok("退订成功");
        });

        // ---- provider hotels
        routes.put("provider/hotel/providerhotellist.do", r -> {
            Provider p = owner(r);
            List<Object> out = new ArrayList<>();
            for (Hotel h : st.hotels.values()) {
                if (h.deleted || !h.providerId.equals(p.id)) continue;
                Map<String, Object> item = hotelItem(h);
                item.put("provider", m("realName", p.realName));
                out.add(item);
            }
            return list(out);
        });
        routes.put("provider/hotel/deletehotel.do", r -> {
            Hotel h = ownHotel(r, r.p("id"));
            for (Order o : st.orders.values())
                if (o.hotel.equals(h.id) && ("waitPay".equals(o.status) || "waitCheckin".equals(o.status)))
                    throw new Fail("该客栈还有未完成的订单，不能删除");
            h.deleted = true;
            return ok("删除成功");
        });
        routes.put("provider/hotel/queryhotelinfo.do", r -> {
            Hotel h = ownHotel(r, r.p("id"));
            Map<String, Object> data = m("name", h.name, "brief", h.brief, "address", h.address, "areaId", h.areaId,
                    "areaFullName", st.areaFullName(h.areaId), "mobile", h.mobile, "nid", h.nid, "facility", h.facility,
                    "additionalServices", html(h.additionalServices), "environment", html(h.environment),
                    "hotTip", html(h.hotTip), "traffic", html(h.traffic));
            for (String f : FLAGS) data.put(f, h.flag(f));
            return ok("", "data", data);
        });
        routes.put("provider/hotel/addorupdatehotel.do", r -> {
            Provider p = owner(r);
            Hotel h = r.p("id").isEmpty() ? null : ownHotel(r, r.p("id"));
            if (r.p("name").trim().isEmpty()) throw new Fail("请填写客栈名称");
            Store.Area a = st.areas.get(r.p("areaId"));
            if (a == null || a.parentId.isEmpty()) throw new Fail("请选择所在城市");
            if (!r.p("nid").isEmpty() && !r.p("nid").matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*"))
                throw new Fail("坐标格式不正确");
            if (h == null) {
                h = new Hotel();
                h.id = st.next("hotel");
                h.providerId = p.id;
                st.hotels.put(h.id, h);
            }
            h.name = r.p("name");
            h.brief = r.p("brief");
            h.address = r.p("address");
            h.areaId = r.p("areaId");
            h.mobile = r.p("mobile");
            h.nid = r.p("nid").replace(" ", "");
            h.facility = r.p("facility");
            for (String f : FLAGS) h.flags.put(f, r.p(f));
            return ok("保存成功", "data", m("id", h.id));
        });
        routes.put("provider/hotel/addorupdateext.do", r -> {
            Hotel h = ownHotel(r, r.p("id"));
            h.additionalServices = r.p("additionalServices");
            h.environment = r.p("environment");
            h.hotTip = r.p("hotTip");
            h.traffic = r.p("traffic");
            return ok("保存成功");
        });
        routes.put("provider/hotel/queryProvinceCity.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Store.Area a : st.areas.values())
                if (a.parentId.equals(r.p("parentId")))
                    out.add(m("id", a.id, "name", a.name, "fullName", st.areaFullName(a.id)));
            return list(out);
        });

        // ---- provider pictures
        routes.put("provider/picture/querypictures.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Picture p : st.picturesOf(ownHotel(r, r.p("hotelId")).id))
                out.add(m("id", p.id, "path", p.path, "cover", p.cover));
            return list(out);
        });
        routes.put("provider/picture/doaddorupdate.do", r -> {
            // PictureMangerFragment only adds (id ""); the new picture becomes the only cover when it says so.
            Hotel h = ownHotel(r, r.p("hotel"));
            Upload u = r.files.get("pic");
            if (u == null || u.data.length == 0) throw new Fail("请选择图片");
            Picture pic = new Picture();
            pic.id = st.next("picture");
            pic.hotel = h.id;
            pic.path = st.storeFile(dir(r, "hotelPicture") + "/" + h.id, ext(u.filename), u.data);
            pic.orders = r.p("orders");
            pic.cover = "true".equals(r.p("cover"));
            if (pic.cover) for (Picture other : st.picturesOf(h.id)) other.cover = false;
            st.pictures.put(pic.id, pic);
            return ok("保存成功");
        });
        routes.put("provider/picture/dodel.do", r -> {
            Picture pic = st.pictures.get(r.p("id"));
            if (pic == null) {
                owner(r);
                throw new Fail("图片不存在");
            }
            ownHotel(r, pic.hotel);
            st.pictures.remove(pic.id);
            st.files.remove(pic.path);
            return ok("删除成功");
        });

        // ---- provider rooms
        routes.put("provider/room/roomlist.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Room room : st.roomsOf(ownHotel(r, r.p("hotelId")).id, false)) out.add(roomItem(room));
            return list(out);
        });
        routes.put("provider/room/quickqueryroom.do", r -> {
            Provider p = owner(r);
            List<Object> out = new ArrayList<>();
            for (Hotel h : st.hotels.values()) {
                if (h.deleted || !h.providerId.equals(p.id)) continue;
                for (Room room : st.roomsOf(h.id, false)) out.add(roomItem(room));
            }
            if (out.isEmpty()) throw new Fail("没有房源信息");
            return list(out);
        });
        routes.put("provider/room/addorupdateroom.do", this::saveRoom);
        routes.put("provider/room/quickmodifyroom.do", this::saveRoom);
        routes.put("provider/room/delroom.do", r -> {
            Room room = ownRoom(r, r.p("id"));
            for (Order o : st.orders.values())
                if (o.room.equals(room.id) && ("waitPay".equals(o.status) || "waitCheckin".equals(o.status)))
                    throw new Fail("该房型还有未完成的订单，不能删除");
            room.deleted = true;
            return ok("删除成功");
        });
    }

    // ------------------------------------------------------------------------------------------------ bigger handlers
    private interface Setter {
        void set(String hash);
    }

    private Object changePassword(Req r, String current, Setter setter) {
        if (!current.equals(Store.hash(r.p("password")))) throw new Fail("原密码错误");
        if (r.p("newpassword").length() < 6) throw new Fail("新密码不能少于6位");
        setter.set(Store.hash(r.p("newpassword")));
        return ok("密码修改成功");
    }

    private Object sms(String mobile, String purpose, String text) {
        if (st.secondsSinceSms(mobile, purpose) < 60) throw new Fail("验证码已发送，请60秒后再试");
        st.sendSms(mobile, purpose, text);
        return ok("验证码已发送");
    }

    private Object hotels(Req r, boolean hotList) {
        List<Hotel> list = new ArrayList<>();
        Double begin = optAmount(r.p("priceBegin")), end = optAmount(r.p("priceEnd"));
        String city = r.p("city"), content = r.p("content").trim(), roomType = r.p("roomType");
        next:
        for (Hotel h : st.hotels.values()) {
            if (!st.listed(h)) continue;
            for (String f : FLAGS) if ("1".equals(r.p(f)) && !"1".equals(h.flag(f))) continue next;
            if (!city.isEmpty() && !city.equals(h.areaId)) continue;
            if (!content.isEmpty() && !h.name.contains(content) && !h.address.contains(content) && !h.brief.contains(content))
                continue;
            if (!roomType.isEmpty()) {
                boolean found = false;
                for (Room room : st.roomsOf(h.id, true)) found |= room.roomType.equals(roomType);
                if (!found) continue;
            }
            Double price = st.listPrice(h);
            if ((begin != null || end != null) && (price == null || (begin != null && price < begin)
                    || (end != null && price >= end))) continue;
            list.add(h);
        }
        Comparator<Hotel> byId = Comparator.comparingInt(h -> Integer.parseInt(h.id));
        Comparator<Hotel> recommended = Comparator.comparing(h -> !"1".equals(h.recommend));
        Comparator<Hotel> hot = Comparator.comparingInt((Hotel h) -> -st.paidOrders(h.id)).thenComparing(recommended);
        Comparator<Hotel> rating = Comparator.comparingDouble(h -> Double.parseDouble(st.averageRating(h)));
        String sort = hotList ? "hot" : r.p("sortType");
        switch (sort) {
            case "hot": list.sort(hot.thenComparing(byId)); break;
            case "priceAsc": list.sort(Comparator.comparing(st::listPrice, Comparator.nullsLast(Comparator.<Double>naturalOrder()))
                    .thenComparing(byId)); break;
            case "priceDesc": list.sort(Comparator.comparing(st::listPrice, Comparator.nullsLast(Comparator.<Double>reverseOrder()))
                    .thenComparing(byId)); break;
            case "ratingAsc": list.sort(rating.thenComparing(byId)); break;
            case "ratingDesc": list.sort(rating.reversed().thenComparing(byId)); break;
            default: list.sort(recommended.thenComparing(byId));
        }
        int page = r.p("page").isEmpty() ? 1 : integer(r.p("page"), 1, "页码不正确");
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * st.rows; i < Math.min(list.size(), page * st.rows); i++) out.add(hotelItem(list.get(i)));
        return ok("", "total", list.size(), "rows", st.rows, "results", out);
    }

    private Object createOrder(Req r) {
        Member me = me(r);
        Room room = st.rooms.get(r.p("room"));
        Hotel h = room == null ? null : st.hotels.get(room.hotel);
        if (room == null || room.deleted || !st.listed(h) || !r.p("hotel").equals(h.id))
            throw new Fail("房间不存在");
        int n = integer(r.p("rooms"), 1, "房间数不正确");
        LocalDate start = date(r.p("startDate")), stop = date(r.p("stopDate"));
        if (!stop.isAfter(start)) throw new Fail("离店日期必须晚于入住日期");
        if (start.isBefore(LocalDate.now())) throw new Fail("入住日期不能早于今天");
        String src = r.p("srcOrderId");
        if (!src.isEmpty()) {
            Order s = st.orders.get(src);
            if (s == null || !s.memberId.equals(me.id)) throw new Fail("原订单不存在");
            if (!("waitComment".equals(s.status) || "finished".equals(s.status)) || !s.srcOrderId.isEmpty()
                    || !LocalDate.now().isBefore(s.stop)) throw new Fail("该订单不能续住");
            if (!s.room.equals(room.id) || !start.equals(s.stop)) throw new Fail("续住须从原离店日期开始");
        } else if (room.hide) {
            throw new Fail("房间不存在");
        }
        int free = st.free(room, start, stop);
        if (free < n) throw new Fail("房间不足，仅剩" + free + "间");
        Order o = new Order();
        o.id = st.next("order");
        o.sn = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d",
                Integer.parseInt(o.id));
        o.memberId = me.id;
        o.hotel = h.id;
        o.room = room.id;
        o.hotelName = h.name;
        o.hotelAddress = h.address;
        o.coverImage = st.cover(h);
        o.roomType = room.roomType;
        o.rooms = n;
        o.price = room.price;
        o.start = start;
        o.stop = stop;
        o.totalPrice = room.price * n * ChronoUnit.DAYS.between(start, stop);
        o.arrivelateTime = r.p("arrivelateTime");
        o.comeNames = r.p("comeNames");
        o.contact = r.p("contact").isEmpty() ? me.realName : r.p("contact");
        o.mobile = r.p("mobile").isEmpty() ? me.userName : r.p("mobile");
        o.description = r.p("description");
        o.srcOrderId = src;
        st.orders.put(o.id, o);
        return ok("下单成功", "sn", o.sn, "hotelName", o.hotelName, "roomType", o.roomType, "rooms", String.valueOf(n),
                "totalPrice", Store.money(o.totalPrice));
    }

    private Order payable(Req r) {
        Member me = me(r);
        Order o = bySn(r.p("sn"));
        if (o == null || !o.memberId.equals(me.id)) throw new Fail("订单不存在");
        if (!"waitPay".equals(o.status)) throw new Fail("该订单不是待付款状态");
        return o;
    }

    private Object refund(Req r, String paymentType) {
        Order o = myOrder(r, r.p("orderId"));
        if (!"waitCheckin".equals(o.status)) throw new Fail("该订单不能退款");
        if (!paymentType.equals(o.paymentType)) throw new Fail("支付方式不符，无法退款");
        o.status = "refundsed";
        o.refundsFlag = "退款成功";
        o.refundsAmount = o.totalPrice;
        System.out.println("[REFUND " + o.sn + "] " + paymentType + " " + Store.money(o.totalPrice));
        return ok("退款成功");
    }

    /** Adds (no id) or updates a room; RoomManagerActivity's quick edit sends only hotel, id, price, roomCount, orders, hide. */
    private Object saveRoom(Req r) {
        Room room;
        if (r.p("id").isEmpty()) {
            room = new Room();
            room.hotel = ownHotel(r, r.p("hotel")).id;
            if (r.p("roomType").isEmpty()) throw new Fail("请选择房型");
        } else {
            room = ownRoom(r, r.p("id"));
        }
        double price = amount(r.p("price"), "价格不正确");
        room.roomCount = integer(r.p("roomCount"), 0, "房间数不正确");
        room.price = price;
        if (r.has("roomType")) room.roomType = r.p("roomType");
        if (r.has("bedType")) room.bedType = r.p("bedType");
        if (r.has("orders")) room.orders = r.p("orders");
        if (r.has("hide")) room.hide = Boolean.parseBoolean(r.p("hide"));
        if (r.has("area")) room.area = r.p("area");
        if (r.has("floor")) room.floor = r.p("floor");
        if (r.has("breakfastType")) room.breakfastType = r.p("breakfastType");
        if (r.has("internetType")) room.internetType = r.p("internetType");
        if (r.has("windowsType")) room.windowsType = r.p("windowsType");
        if (r.has("bathroomType")) room.bathroomType = r.p("bathroomType");
        if (room.id != null) return ok("修改成功");
        room.id = st.next("room");
        st.rooms.put(room.id, room);
        return ok("添加成功");
    }

    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\r\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write((st.versionCode + "\n" + st.updateContent + "\n").getBytes(StandardCharsets.UTF_8));
            byte[] filler = new byte[64 * 1024];
            new java.util.Random(st.versionCode.hashCode()).nextBytes(filler);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(filler);
        }
        return out.toByteArray();
    }
}
