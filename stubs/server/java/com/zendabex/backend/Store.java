// Part of the stand-in for the hotel service backend, which cannot be had: the in-memory state behind BackendServer.
package com.zendabex.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/** Entities, seed data and the rules that several endpoints share (availability, derived hotel fields). */
class Store {
    static final List<String> HELD = Arrays.asList("waitPay", "waitCheckin", "waitComment", "finished");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Area {
        final String id, parentId, name;
        Area(String id, String parentId, String name) { this.id = id; this.parentId = parentId; this.name = name; }
    }

    static class Member {
        String id, userName, pwd, realName = "", gender = "", email = "", identificationCard = "", address = "",
                headPortrait = "";
    }

    static class Provider {
        String id, userName, pwd, contact = "", realName = "", identificationCard = "", businessLicence = "",
                state = "pending", bankName = "", bankSubName = "", bankAccount = "", telephone = "", qq = "",
                weixin = "", email = "", detailAddress = "";
    }

    static class Hotel {
        String id, providerId, name = "", brief = "", address = "", areaId = "", mobile = "", nid = "", facility = "",
                recommend = "", additionalServices = "", environment = "", hotTip = "", traffic = "";
        final Map<String, String> flags = new HashMap<>(); // the five category flags ("1", "" or absent)
        int[] rating = new int[4];
        int reviews;
        boolean deleted;

        String flag(String name) {
            String v = flags.get(name);
            return v == null ? "" : v;
        }
    }

    static class Room {
        String id, hotel, roomType = "", bedType = "", orders = "", area = "", floor = "", breakfastType = "无",
                internetType = "无", windowsType = "有窗", bathroomType = "独立卫浴";
        double price;
        int roomCount;
        boolean hide, deleted;
    }

    static class Picture {
        String id, hotel, path, orders = "";
        boolean cover;
    }

    static class Order {
        String id, sn, memberId, hotel, room, hotelName, hotelAddress, coverImage, roomType, arrivelateTime = "",
                comeNames = "", contact = "", mobile = "", description = "", srcOrderId = "", status = "waitPay",
                paymentType = "", payTime = "", validatePassword = "", refundsFlag = "", createTime = now();
        int rooms;
        double price, totalPrice, refundsAmount;
        LocalDate start, stop;
        boolean partial; // refunded in part by the owner (dounsubscribe): the remaining nights stay held
    }

    static class Sms {
        String mobile, purpose, code;
        long sentAt;
        boolean used;
    }

    static class Session {
        final boolean provider;
        final String id;
        Session(boolean provider, String id) { this.provider = provider; this.id = id; }
    }

    final Map<String, Area> areas = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Provider> providers = new LinkedHashMap<>();
    final Map<String, Hotel> hotels = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Picture> pictures = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<Sms> sms = new ArrayList<>();
    final Random random = new Random();
    int rows = 10;
    String versionCode = "1.0.1";
    String updateContent = "1. 新增城市选择与找回密码\n2. 修复订单列表刷新问题";
    private final Map<String, Integer> seq = new HashMap<>();

    Store() {
        seed();
    }

    String next(String kind) {
        return String.valueOf(seq.merge(kind, 1, Integer::sum));
    }

    // ------------------------------------------------------------------------------------------------ seed
    private void seed() {
        area("530000", "", "云南省");
        area("530100", "530000", "昆明市");
        area("530700", "530000", "丽江市");
        area("532900", "530000", "大理白族自治州");
        area("510000", "", "四川省");
        area("510100", "510000", "成都市");

        Member m = new Member();
        m.id = next("member");
        m.userName = "13800000001";
        m.pwd = hash("123456");
        m.realName = "张三";
        m.gender = "男";
        m.email = "zhangsan@example.com";
        m.address = "云南省昆明市五华区青年路1号";
        members.put(m.id, m);

        Provider p = new Provider();
        p.id = next("provider");
        p.userName = "13900000001";
        p.pwd = hash("123456");
        p.contact = "李四";
        p.realName = "花间客栈";
        p.identificationCard = "53070219800101001X";
        p.state = "approved";
        p.bankName = "中国工商银行";
        p.bankSubName = "丽江古城支行";
        p.bankAccount = "6222020000000000001";
        p.telephone = "0888-5100001";
        p.email = "huajian@example.com";
        p.detailAddress = "云南省丽江市古城区五一街文治巷12号";
        p.businessLicence = storeFile("businessLicence/" + p.id, "jpg", image(new Color(0xE0E0E0)));
        providers.put(p.id, p);

        Hotel h1 = hotel(p.id, "丽江古城花间客栈", "530700", "云南省丽江市古城区五一街文治巷12号", "26.8721,100.2352",
                "古城中心的纳西四合院，步行五分钟到四方街。", "免费WiFi,停车场,行李寄存,24小时热水,茶室");
        h1.flags.put("heritageType", "1");
        h1.flags.put("interestsType", "1");
        h1.environment = "三坊一照壁的纳西院落，院中有花园和茶室。\n每间客房都可看到玉龙雪山。";
        h1.additionalServices = "免费接站（古城口）\n代订玉龙雪山门票";
        h1.hotTip = "入住时间14:00以后，退房时间12:00以前。\n古城内禁止车辆通行。";
        h1.traffic = "丽江三义机场乘机场大巴到古城口，步行10分钟。";
        room(h1, "双人间", "大床", 288, 5, "1", false);
        room(h1, "豪华间", "大床", 588, 2, "2", false);
        room(h1, "单人间", "单人床", 168, 3, "3", true);
        picture(h1, true, new Color(0x8FB8DE));
        picture(h1, false, new Color(0xC9A66B));

        Hotel h2 = hotel(p.id, "大理洱海边的院子", "532900", "云南省大理市双廊镇洱海东路88号", "25.9102,100.1953",
                "洱海边的白族院子，露台正对苍山。", "免费WiFi,空调,观景露台,洗衣服务");
        h2.flags.put("regionalType", "1");
        h2.flags.put("healthLeisureType", "1");
        h2.recommend = "1";
        h2.environment = "白族民居改建，共八间客房，露台可看日出。";
        h2.additionalServices = "自行车租赁\n洱海游船代订";
        h2.hotTip = "入住时间14:00以后，退房时间12:00以前。";
        h2.traffic = "大理火车站乘出租车约50分钟。";
        room(h2, "单人间", "单人床", 128, 4, "1", false);
        room(h2, "三人间", "三床", 388, 3, "2", false);
        picture(h2, true, new Color(0x6FA8A0));
        picture(h2, false, new Color(0xB5C99A));
    }

    private void area(String id, String parentId, String name) {
        areas.put(id, new Area(id, parentId, name));
    }

    private Hotel hotel(String providerId, String name, String areaId, String address, String nid, String brief,
            String facility) {
        Hotel h = new Hotel();
        h.id = next("hotel");
        h.providerId = providerId;
        h.name = name;
        h.areaId = areaId;
        h.address = address;
        h.nid = nid;
        h.brief = brief;
        h.facility = facility;
        h.mobile = "0888-5100001";
        hotels.put(h.id, h);
        return h;
    }

    private void room(Hotel h, String type, String bed, double price, int count, String orders, boolean hide) {
        Room r = new Room();
        r.id = next("room");
        r.hotel = h.id;
        r.roomType = type;
        r.bedType = bed;
        r.price = price;
        r.roomCount = count;
        r.orders = orders;
        r.hide = hide;
        r.area = "25";
        r.floor = "2";
        r.breakfastType = "有(免费)";
        r.internetType = "有(免费)";
        rooms.put(r.id, r);
    }

    private void picture(Hotel h, boolean cover, Color color) {
        Picture pic = new Picture();
        pic.id = next("picture");
        pic.hotel = h.id;
        pic.cover = cover;
        pic.orders = pic.id;
        pic.path = storeFile("hotelPicture/" + h.id, "jpg", image(color));
        pictures.put(pic.id, pic);
    }

    /** A 320x240 JPEG of one colour with a lighter band, drawn pixel by pixel (no AWT graphics environment needed). */
    static byte[] image(Color color) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        int light = color.brighter().getRGB();
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 320; x++) img.setRGB(x, y, y >= 160 && y < 200 ? light : color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Keeps the bytes under "upload/<dir>/<n>.<ext>" and returns that path (relative, no leading slash). */
    String storeFile(String dir, String ext, byte[] data) {
        String path = "upload/" + dir + "/" + next("file") + "." + ext;
        files.put(path, data);
        return path;
    }

    // ------------------------------------------------------------------------------------------------ rules
    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String hash(String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("zendabex:" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 288.0 -> "288", 288.5 -> "288.5". */
    static String num(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    static String money(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    Member memberByName(String userName) {
        for (Member m : members.values()) if (m.userName.equals(userName)) return m;
        return null;
    }

    Provider providerByName(String userName) {
        for (Provider p : providers.values()) if (p.userName.equals(userName)) return p;
        return null;
    }

    String areaFullName(String areaId) {
        Area a = areas.get(areaId);
        if (a == null) return "";
        Area parent = areas.get(a.parentId);
        return parent == null ? a.name : parent.name + " " + a.name;
    }

    /** Shown to travellers: not deleted and its owner approved. */
    boolean listed(Hotel h) {
        Provider p = providers.get(h.providerId);
        return !h.deleted && p != null && "approved".equals(p.state);
    }

    static int orderOf(String orders) {
        try {
            return Integer.parseInt(orders.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    List<Room> roomsOf(String hotelId, boolean visibleOnly) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values())
            if (r.hotel.equals(hotelId) && !r.deleted && !(visibleOnly && r.hide)) list.add(r);
        list.sort(Comparator.comparingInt((Room r) -> orderOf(r.orders)).thenComparingInt(r -> Integer.parseInt(r.id)));
        return list;
    }

    /** Cover first, then by orders, then by id. */
    List<Picture> picturesOf(String hotelId) {
        List<Picture> list = new ArrayList<>();
        for (Picture p : pictures.values()) if (p.hotel.equals(hotelId)) list.add(p);
        list.sort(Comparator.comparing((Picture p) -> !p.cover).thenComparingInt(p -> orderOf(p.orders))
                .thenComparingInt(p -> Integer.parseInt(p.id)));
        return list;
    }

    String cover(Hotel h) {
        List<Picture> list = picturesOf(h.id);
        return list.isEmpty() ? "" : list.get(0).path;
    }

    /** Lowest price of the visible rooms, or null when the hotel has none. */
    Double listPrice(Hotel h) {
        Double min = null;
        for (Room r : roomsOf(h.id, true)) if (min == null || r.price < min) min = r.price;
        return min;
    }

    String averageRating(Hotel h) {
        if (h.reviews == 0) return "0";
        int sum = h.rating[0] + h.rating[1] + h.rating[2] + h.rating[3];
        return BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(4L * h.reviews), 1, RoundingMode.HALF_UP).toPlainString();
    }

    int paidOrders(String hotelId) {
        int n = 0;
        for (Order o : orders.values()) if (o.hotel.equals(hotelId) && !o.payTime.isEmpty()) n++;
        return n;
    }

    boolean holds(Order o) {
        return HELD.contains(o.status) || ("refundsed".equals(o.status) && o.partial);
    }

    /** Rooms of r free on every night of [from, to). */
    int free(Room r, LocalDate from, LocalDate to) {
        int min = Integer.MAX_VALUE;
        for (LocalDate night = from; night.isBefore(to); night = night.plusDays(1)) {
            int used = 0;
            for (Order o : orders.values())
                if (o.room.equals(r.id) && holds(o) && !night.isBefore(o.start) && night.isBefore(o.stop)) used += o.rooms;
            min = Math.min(min, r.roomCount - used);
        }
        return min == Integer.MAX_VALUE ? r.roomCount : Math.max(0, min);
    }

    void sendSms(String mobile, String purpose, String text) {
        Sms s = new Sms();
        s.mobile = mobile;
        s.purpose = purpose;
        s.code = String.format("%06d", random.nextInt(1000000));
        s.sentAt = System.currentTimeMillis();
        sms.add(s);
        System.out.println("[SMS " + mobile + "] " + text + s.code + " (" + purpose + ")");
    }

    /** Seconds since the last code of this purpose to that mobile, or a large number. */
    long secondsSinceSms(String mobile, String purpose) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            Sms s = sms.get(i);
            if (s.mobile.equals(mobile) && s.purpose.equals(purpose)) return (System.currentTimeMillis() - s.sentAt) / 1000;
        }
        return Long.MAX_VALUE;
    }

    /** Marks the newest matching code used: it must be unused and at most 10 minutes old. */
    boolean useSms(String mobile, String purpose, String code) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            Sms s = sms.get(i);
            if (!s.mobile.equals(mobile) || !s.purpose.equals(purpose)) continue;
            if (s.used || !s.code.equals(code) || System.currentTimeMillis() - s.sentAt > 10 * 60 * 1000L) return false;
            s.used = true;
            return true;
        }
        return false;
    }
}
