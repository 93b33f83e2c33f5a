/*
 * Backend replacement for the app's server: a plain JDK HTTP server on 127.0.0.1 that keeps
 * accounts, SMS codes, carriers, express and in-city (BWS) orders, coupons,
 * notifications and uploaded images in memory. Every JSON answer is HTTP 200 with
 * {"errno","errmsg","data"}. Couriers of express orders have no app here, so their steps are the
 * public courier* methods. Order status changes are pushed as LeanCloud-style payloads to the
 * device tokens of the accounts concerned through pushSink.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    /** Receives (deviceToken, LeanCloud JSON payload) for every push; may be null. */
    public static volatile BiConsumer<String, String> pushSink;

    static final int OK = 1, ERR = 100001, AUTH_FAIL = 103101001, FORCE_UPDATE = 101101008;
    static final int TRACK_NO_NUMBER = 104102001, TRACK_NO_DATA = 104102002,
            TRACK_NO_RESPONSE = 104102003, TRACK_NOT_SUPPORTED = 104102004;
    static final int ORDER_TIMEOUT = 900, ACCEPT_TIMEOUT = 900, TAKE_TIMEOUT = 1800, DELIVER_TIMEOUT = 3600;
    static final int MAX_DISTANCE = 50000, SERVICE_RADIUS = 50000, NEARBY = 5000;
    static final double MAX_WEIGHT = 20, MAX_VALUE = 5000;
    static final String FULL = "yyyy-MM-dd HH:mm:ss", MIN = "yyyy-MM-dd HH:mm";
    /** Texts of the express cancel reason codes (the app's cancelReasonCode and cancelReasonCode2). */
    static final Map<Integer, String> CANCEL_REASONS = Map.of(1, "快递员迟迟未上门", 2, "快递员要求加价", 3, "寄件信息填写错误",
            4, "暂时不需要寄件了", 21, "等待时间太长", 22, "寄件信息填写错误", 23, "想换一家快递公司", 24, "暂时不需要寄件了");

    /** id, name, short name, phone */
    static final Object[][] EXPRESS = {
            {1, "顺丰速运", "顺丰", "95338"}, {2, "圆通速递", "圆通", "95554"}, {3, "中通快递", "中通", "95311"},
            {4, "申通快递", "申通", "95543"}, {5, "韵达快递", "韵达", "95546"}, {6, "EMS", "EMS", "11183"}};
    /** companyId, expressId, name, kind (0 franchiser, 1 node, 2 other), phone, first price, second price, lat, lng */
    static final Object[][] COMPANIES = {
            {101, 1, "顺丰速运东城营业部", 0, "010-65120001", 12.0, 2.0, 39.9120, 116.4100},
            {102, 2, "圆通速递王府井网点", 0, "010-65120002", 10.0, 1.5, 39.9150, 116.4110},
            {103, 3, "中通快递朝阳网点", 1, "010-65120003", 8.0, 1.0, 39.9100, 116.4550},
            {104, 5, "韵达快递海淀网点", 2, "010-62510004", 8.0, 1.0, 39.9800, 116.3150},
            {105, 6, "EMS北京东城营业部", 2, "11183", 20.0, 6.0, 39.9060, 116.3980},
            {111, 1, "顺丰速运天河营业部", 0, "020-38880111", 12.0, 2.0, 23.1370, 113.3270},
            {112, 2, "圆通速递体育中心网点", 0, "020-38880112", 10.0, 1.5, 23.1400, 113.3250},
            {113, 3, "中通快递天河北网点", 1, "020-38880113", 8.0, 1.0, 23.1450, 113.3330},
            {114, 6, "EMS广州天河营业部", 2, "11183", 20.0, 6.0, 23.1330, 113.3220},
            {121, 1, "顺丰速运黄浦营业部", 0, "021-63510121", 12.0, 2.0, 31.2390, 121.4850},
            {131, 4, "申通快递福田网点", 0, "0755-83510131", 10.0, 1.5, 22.5450, 114.0700},
            {141, 5, "韵达快递西湖网点", 0, "0571-87010141", 8.0, 1.0, 30.2600, 120.1600}};
    /** cid, name, phone, companyId, lat, lng, score */
    static final Object[][] COURIERS = {
            {201, "张师傅", "13800000201", 101, 39.9110, 116.4080, 4.8},
            {202, "李师傅", "13800000202", 102, 39.9140, 116.4120, 4.6},
            {203, "王师傅", "13800000203", 103, 39.9095, 116.4560, 4.5},
            {204, "赵师傅", "13800000204", 104, 39.9810, 116.3170, 4.7},
            {211, "陈师傅", "13800000211", 111, 23.1375, 113.3280, 4.9},
            {212, "黄师傅", "13800000212", 112, 23.1395, 113.3260, 4.6},
            {213, "周师傅", "13800000213", 113, 23.1445, 113.3320, 4.5},
            {221, "吴师傅", "13800000221", 121, 31.2400, 121.4860, 4.7},
            {231, "郑师傅", "13800000231", 131, 22.5440, 114.0710, 4.6},
            {241, "孙师傅", "13800000241", 141, 30.2610, 120.1610, 4.8}};
    /** province, city, district, street, lat, lng: reverse geocoding and the in-city service area */
    static final Object[][] PLACES = {
            {"北京市", "北京市", "东城区", "东长安街", 39.9087, 116.3975},
            {"北京市", "北京市", "海淀区", "中关村大街", 39.9834, 116.3160},
            {"北京市", "北京市", "朝阳区", "建国路", 39.9088, 116.4610},
            {"上海市", "上海市", "黄浦区", "南京东路", 31.2397, 121.4998},
            {"广东省", "广州市", "天河区", "天河路", 23.1312, 113.3271},
            {"广东省", "深圳市", "福田区", "深南大道", 22.5431, 114.0579},
            {"浙江省", "杭州市", "西湖区", "延安路", 30.2590, 120.1650}};

    static final class Account {
        int uid, carrier = 10;
        String phone, pwd, name = "";
        boolean working, located;
        double lat, lng;
        Map<String, Object> carrierInfo;
        final Set<String> devices = new LinkedHashSet<>();
    }

    static final class Ex {
        int id, uid, status = 100, type, companyId, courier, imgId, reasonType, couponId;
        boolean liked;
        double lat, lng, money, total;
        Map<String, Object> sender, receiver;
        String goods, comment, waybill = "", reason = "", cancelComment = "";
        long ctime, mtime, offered;
        final List<String[]> track = new ArrayList<>();
    }

    static final class Bw {
        int id, uid, carrier, status = 100, customerImg;
        Map<String, Object> sender, receiver;
        String goods, comment, signCode, goodsCode = "", cancelReason = "", cancelComment = "";
        double weight, value, price, minPrice, step, distance, paid;
        long ctime, mtime, offered, accepted, taken, delivered, canceled, appointment;
        final List<Integer> carrierImgs = new ArrayList<>();
        final List<Map<String, Object>> locations = new ArrayList<>();
    }

    static final class Coupon {
        int id, uid, companyId, status = 100, orderId;
        double value;
        long begin, end;
    }

    static final class Noti {
        int uid, type, orderid, courier;
        String content, time;
        boolean read;
    }

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        String base;
        Account acc;
        byte[] file;
        String fileType;

        String get(String k) {
            return p.get(k);
        }

        int i(String k) {
            try {
                return Integer.parseInt(p.get(k).trim());
            } catch (RuntimeException e) {
                throw new Fail(ERR, "参数错误: " + k);
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(p.get(k).trim());
            } catch (RuntimeException e) {
                throw new Fail(ERR, "参数错误: " + k);
            }
        }
    }

    static final class Fail extends RuntimeException {
        final int errno;
        Object data;

        Fail(int errno, String msg) {
            super(msg, null, false, false);
            this.errno = errno;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<Integer, Account> byUid = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>();
    private final Map<Integer, Ex> orders = new LinkedHashMap<>();
    private final Map<Integer, Bw> bwsOrders = new LinkedHashMap<>();
    private final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    private final List<Noti> notis = new ArrayList<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final Map<Integer, String> imageTypes = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    private int nextUid = 10001, nextOrder = 1001, nextBws = 5001, nextCoupon = 1, nextImage = 1;
    private int latestCode;
    private String latestName, latestNotes = "";
    private boolean latestForced;
    private byte[] apk;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on port " + port, e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(Integer.getInteger("backend.port", 8360));
        System.out.println("Backend replacement listening on " + s.getUrl());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Base URL with the trailing slash, e.g. http://127.0.0.1:8360/ */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Last SMS code issued to this phone and not used yet, or null. */
    public synchronized String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    /** An account made on another phone with this password (stored as the client hashes it). */
    public synchronized void addAccount(String phone, String password) {
        Account a = new Account();
        a.uid = nextUid++;
        a.phone = phone;
        a.pwd = clientHash(password);
        byPhone.put(phone, a);
        byUid.put(a.uid, a);
    }

    public synchronized boolean hasPassword(String phone, String password) {
        Account a = byPhone.get(phone);
        return a != null && clientHash(password).equals(a.pwd);
    }

    /** Ends every session of the account, as a password reset on another phone does. */
    public synchronized void dropTokens(String phone) {
        tokens.values().removeAll(Collections.singleton(byPhone.get(phone)));
    }

    private static String clientHash(String password) {
        return md5(password + "_Hn57^r%4n").substring(0, 12) + md5(password + "_shs%@AaDn2").substring(12, 32);
    }

    /** Sign code of an in-city order (what the receiver is told), or null. */
    public synchronized String signCodeFor(int orderId) {
        Bw o = bwsOrders.get(orderId);
        return o == null ? null : o.signCode;
    }

    /** In-city order: no carrier took it within the accept timeout (its offer is that old now). */
    public synchronized void expireBwsOffer(int orderId) {
        Bw o = bwsOrders.get(orderId);
        o.offered -= ACCEPT_TIMEOUT * 1000L;
    }

    /** Approves a pending carrier application (status 50 becomes 100). */
    public void approveCarrier(String phone) {
        synchronized (this) {
            Account a = byPhone.get(phone);
            if (a == null || a.carrier != 50) {
                throw new IllegalStateException("no pending carrier application for " + phone);
            }
            a.carrier = 100;
        }
    }

    public void setLatestVersion(int code, String name, String notes) {
        setLatestVersion(code, name, notes, false);
    }

    /** A forced release: calls from older versions are answered with FORCE_UPDATE and the release. */
    public void setLatestVersion(int code, String name, String notes, boolean forced) {
        byte[] bytes = makeApk(code, name, notes);
        synchronized (this) {
            latestForced = forced;
            latestCode = code;
            latestName = name;
            latestNotes = notes == null ? "" : notes;
            apk = bytes;
        }
    }

    /** Gives a coupon (companyId 0 = any company, valid 30 days) to the account; returns its id. */
    public int addCoupon(String phone, double value, int companyId) {
        int id;
        synchronized (this) {
            Account a = byPhone.get(phone);
            if (a == null) {
                throw new IllegalStateException("no account " + phone);
            }
            id = grantCoupon(a, value, companyId);
        }
        flush();
        return id;
    }

    /** Express order: a courier of the order's company takes it (100 -> 300). */
    public void courierAccept(int orderId) {
        synchronized (this) {
            Ex o = courierStep(orderId, 100);
            Object[] c = COURIERS[0];
            for (Object[] row : COURIERS) {
                if ((Integer) row[3] == o.companyId) {
                    c = row;
                    break;
                }
            }
            o.courier = (Integer) c[0];
            exStatus(o, 300, "快递员" + c[1] + "（" + c[2] + "）已接单");
        }
        flush();
    }

    /** Express order: the courier is at the sender's door (300 -> 400). */
    public void courierArrive(int orderId) {
        synchronized (this) {
            exStatus(courierStep(orderId, 300), 400, "快递员已上门取件");
        }
        flush();
    }

    /** Express order: the courier takes the parcel and enters the waybill number (400 -> 450). */
    public void courierTake(int orderId, String waybill) {
        synchronized (this) {
            if (waybill == null || !waybill.matches("[A-Za-z0-9]{6,20}")) {
                throw new IllegalArgumentException("bad waybill number " + waybill);
            }
            Ex o = courierStep(orderId, 400);
            o.waybill = waybill;
            exStatus(o, 450, "快递员已揽件，运单号 " + waybill);
        }
        flush();
    }

    private Ex courierStep(int orderId, int from) {
        Ex o = orders.get(orderId);
        if (o == null || o.status != from) {
            throw new IllegalStateException("order " + orderId + " is not in status " + from);
        }
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".html")) {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            int f = path.indexOf("/files/");
            if (f >= 0) {
                serveFile(ex, path.substring(f + 7));
                return;
            }
            Req r = parse(ex);
            String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
            String key = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
            Map<String, Object> env = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (this) {
                    if (latestForced && r.get("version") != null && compareVersions(latestName, r.get("version")) > 0) {
                        Fail old = new Fail(FORCE_UPDATE, "请升级到最新版本");
                        old.data = version(r);
                        throw old;
                    }
                    String token = r.get("token");
                    if (token != null && !token.isEmpty() && !anonymous(key)) {
                        r.acc = tokens.get(token);
                        if (r.acc == null) {
                            throw new Fail(AUTH_FAIL, "登录已失效，请重新登录");
                        }
                    }
                    data = api(key, r);
                }
                env.put("errno", OK);
                env.put("errmsg", "");
                env.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
            } catch (Fail e) {
                env.put("errno", e.errno);
                env.put("errmsg", e.getMessage());
                env.put("data", e.data != null ? e.data : new LinkedHashMap<String, Object>());
            }
            flush();
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            String body = GSON.toJson(obj("errno", ERR, "errmsg", "服务器错误: " + e, "data", obj()));
            send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Endpoints the app calls without an account (Util.createReqParams(null)). */
    private static boolean anonymous(String key) {
        return key.equals("Login/requestSms") || key.equals("Login/register") || key.equals("Login/login")
                || key.equals("Bws/getBwsInfo") || key.equals("Order/getCompany");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
        form(r.p, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.US).startsWith("multipart/")) {
            multipart(r, body, ct);
        } else if (body.length > 0) {
            form(r.p, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(Map<String, String> p, String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(Req r, byte[] b, String ct) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(b, delim, start);
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            int from = head + 4, to = Math.max(from, next - 2);
            Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            String type = tm.find() ? tm.group(1).trim() : null;
            if (filename != null || type != null && !type.startsWith("text/")) {
                if (r.file == null) {
                    r.file = java.util.Arrays.copyOfRange(b, from, to);
                    r.fileType = type != null ? type : "image/jpeg";
                }
            } else if (name != null) {
                r.p.put(name, new String(b, from, to - from, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] body = null;
        String type = "application/octet-stream";
        synchronized (this) {
            Matcher m = Pattern.compile("(img|logo)/(\\d+)\\.\\w+").matcher(name);
            if (m.matches() && m.group(1).equals("img")) {
                int pid = Integer.parseInt(m.group(2));
                body = images.get(pid);
                type = imageTypes.get(pid);
            } else if (m.matches()) {
                body = png(Integer.parseInt(m.group(2)));
                type = "image/png";
            } else if (name.startsWith("apk/") && apk != null) {
                body = apk;
                type = "application/vnd.android.package-archive";
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, body);
        }
    }

    /** Pushes queued under the lock are delivered after it is released. */
    private void flush() {
        List<String[]> batch;
        synchronized (this) {
            batch = new ArrayList<>(outbox);
            outbox.clear();
        }
        BiConsumer<String, String> sink = pushSink;
        for (String[] p : batch) {
            if (sink != null) {
                try {
                    sink.accept(p[0], p[1]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void push(Account a, String alert, int type, Map<String, Object> extra) {
        if (a == null) {
            return;
        }
        String json = GSON.toJson(obj("alert", alert, "extra", obj("type", type, "extra", extra)));
        for (String d : a.devices) {
            outbox.add(new String[]{d, json});
        }
    }

    private void pushOrder(Account a, String alert, int type, int orderId, int status, int userType) {
        if (a != null) {
            push(a, alert, type, obj("uid", a.uid, "orderid", orderId, "status", status, "userType", userType));
        }
    }

    // ---------------------------------------------------------------- API

    private Object api(String key, Req r) {
        switch (key) {
            case "Login/requestSms": return requestSms(r);
            case "Login/register": return register(r);
            case "Login/login": return login(r);
            case "Login/password": return password(r);
            case "Login/registerCarrier": return registerCarrier(r);
            case "User/regDeviceToken": regDevice(need(r), r.get("deviceToken")); return null;
            case "User/reportLocation": return reportLocation(r);
            case "Version/Check": return version(r);
            case "Advert/getOnHome": return advert(r);
            case "Notification/hasUnread": return hasUnread(r);
            case "Notification/getList": return notifications(r);
            case "Location/address": return address(r);
            case "Location/expressInfo": return expressInfo(r);
            case "Order/getCompany": return companies(r);
            case "Order/getPrices": return franchisers(r);
            case "Resource/uploadImg": return upload(r);
            case "Order/sendOrder": return sendOrder(r);
            case "Order/getList": return orderList(r);
            case "Order/getStatus": return exJson(myOrder(r, "orderid"), r.base);
            case "Order/cancelOrder": return cancelOrder(r);
            case "Order/arrive": exStatus(myOrder(r, 300), 400, "您已确认快递员到达"); return null;
            case "Order/take": exStatus(myOrder(r, 450), 550, "您已确认交件"); return null;
            case "Order/like": return like(r);
            case "Order/submitOffer2": return submitOffer(r);
            case "Order/payWithCoupon": return payWithCoupon(r);
            case "Track/find": return trackOrder(r);
            case "Track/findExpressBill": return trackBill(r);
            case "Express/getList": return expressList(r);
            case "Coupon/getCouponList": return couponList(r, null);
            case "Coupon/getAvailableCouponList": return couponList(r, myOrder(r, "orderid"));
            case "Coupon/lockCoupon": return lockCoupon(r);
            case "Bws/getBwsInfo": return bwsInfo(r);
            case "Bws/getCarrierInfo": return carrierInfo(r);
            case "Bws/startWork": carrierReady(need(r)).working = true; return null;
            case "Bws/endWork": need(r).working = false; return null;
            case "Bws/getPrices": return bwsPrices(r);
            case "Bws/sendOrder": return bwsSend(r);
            case "Bws/getCustomerList": return bwsCustomerList(r);
            case "Bws/getCustomerStatus": return bwsJson(myBws(r), true, r.base);
            case "Bws/getCarrierStatus": return bwsCarrierStatus(r);
            case "Bws/resend": return bwsResend(r, false);
            case "Bws/modifyPrice": return bwsResend(r, true);
            case "Bws/cancelCustomerOrder": return bwsCancelByCustomer(r);
            case "Bws/cancelCarrierOrder": return bwsCancelByCarrier(r);
            case "Bws/getWaitList": return bwsCarrierList(r, 0);
            case "Bws/getTaskList": return bwsCarrierList(r, 1);
            case "Bws/getCompleteList": return bwsCarrierList(r, 2);
            case "Bws/accept": return bwsAccept(r);
            case "Bws/confirm": return bwsConfirm(r);
            case "Bws/signCode": return bwsSign(r);
            default: throw new Fail(ERR, "未知接口: " + key);
        }
    }

    private Account need(Req r) {
        if (r.acc == null) {
            throw new Fail(AUTH_FAIL, "请先登录");
        }
        return r.acc;
    }

    private static String required(Req r, String k) {
        String v = r.get(k);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail(ERR, "缺少参数: " + k);
        }
        return v.trim();
    }

    // accounts

    private Object requestSms(Req r) {
        String phone = required(r, "phoneNum");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(ERR, "手机号格式不正确");
        }
        if (!md5(phone + "_Aghr49#8").equalsIgnoreCase(String.valueOf(r.get("secret")))) {
            throw new Fail(ERR, "请求校验失败");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsTimes.put(phone, now());
        // Unlike a real SMS gateway, no text message is sent. The code is only printed here,
        // returned as the answer's data and readable through smsCodeFor.
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return code;
    }

    private void checkSms(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || now() - smsTimes.get(phone) > 10 * 60 * 1000L) {
            throw new Fail(ERR, "验证码已失效，请重新获取");
        }
        if (code == null || !expected.equals(code.trim())) {
            throw new Fail(ERR, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private Object register(Req r) {
        String phone = required(r, "phoneNum");
        checkSms(phone, required(r, "smsCode"));
        Account a = byPhone.get(phone);
        if (a == null) {
            a = new Account();
            a.uid = nextUid++;
            a.phone = phone;
            byPhone.put(phone, a);
            byUid.put(a.uid, a);
            grantCoupon(a, 5, 0);
        }
        String pwd = r.get("password");
        if (pwd != null && !pwd.isEmpty()) {
            a.pwd = pwd.toLowerCase(Locale.US);
            tokens.values().removeAll(Collections.singleton(a));
        }
        regDevice(a, r.get("deviceToken"));
        return obj("uid", a.uid, "token", issueToken(a), "noPswd", a.pwd == null);
    }

    private String issueToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) {
            t.append(String.format("%02x", x));
        }
        tokens.put(t.toString(), a);
        return t.toString();
    }

    private Object login(Req r) {
        Account a = byPhone.get(required(r, "phoneNum"));
        if (a == null) {
            throw new Fail(ERR, "该手机号尚未注册");
        }
        if (a.pwd == null || !a.pwd.equalsIgnoreCase(String.valueOf(r.get("password")))) {
            throw new Fail(ERR, "手机号或密码错误");
        }
        return obj("uid", a.uid, "token", issueToken(a));
    }

    private Object password(Req r) {
        Account a = need(r);
        String phone = r.get("phoneNum");
        if (phone != null && !phone.trim().equals(a.phone)) {
            throw new Fail(ERR, "手机号与当前账号不符");
        }
        String neu = required(r, "new");
        if (a.pwd != null) {
            String old = r.get("password");
            if (old == null || old.isEmpty()) {
                throw new Fail(ERR, "请输入原密码");
            }
            if (!a.pwd.equalsIgnoreCase(old)) {
                throw new Fail(ERR, "原密码错误");
            }
        }
        a.pwd = neu.toLowerCase(Locale.US);
        return null;
    }

    private void regDevice(Account a, String device) {
        if (device == null || device.isEmpty()) {
            return;
        }
        for (Account other : byUid.values()) {
            other.devices.remove(device);
        }
        a.devices.add(device);
    }

    private Object registerCarrier(Req r) {
        Account a = need(r);
        Map<String, Object> info = jsonParam(r, "info");
        if (a.carrier == 100) {
            throw new Fail(ERR, "您已经是配送员");
        }
        if (str(info, "name").isEmpty()) {
            throw new Fail(ERR, "请填写姓名");
        }
        if (!str(info, "icNum").matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw new Fail(ERR, "身份证号码不正确");
        }
        if (!images.containsKey((int) num(info.get("icImg")))) {
            throw new Fail(ERR, "请上传身份证照片");
        }
        if (str(info, "emergencyContactName").isEmpty() || str(info, "emergencyContactPhone").isEmpty()) {
            throw new Fail(ERR, "请填写紧急联系人");
        }
        a.carrierInfo = info;
        a.name = str(info, "name");
        a.carrier = 50;
        System.out.println("[backend] carrier application from " + a.phone + " (" + a.name + ") waits for approval");
        return null;
    }

    private Object reportLocation(Req r) {
        Account a = need(r);
        a.lat = r.d("lat");
        a.lng = r.d("lng");
        a.located = true;
        for (Bw o : bwsOrders.values()) {
            if (o.carrier == a.uid && (o.status == 300 || o.status == 450)) {
                addLocation(o, a.lng, a.lat);
            }
        }
        return null;
    }

    private void addLocation(Bw o, double lng, double lat) {
        o.locations.add(obj("lng", lng, "lat", lat, "time", fmt(FULL, now())));
        if (o.locations.size() > 100) {
            o.locations.remove(0);
        }
    }

    // version, advert, notifications, places

    private Object version(Req r) {
        String client = r.get("version");
        boolean newer = latestName != null && compareVersions(latestName, client) > 0;
        return obj("hasNewVersion", newer ? 1 : 0, "forceUpdate", newer && latestForced ? 1 : 0,
                "pkgVersion", latestName != null ? latestName : client != null ? client : "",
                "updateMsg", latestNotes, "pkgUrl", latestName != null ? r.base + "files/apk/ixnenia-" + latestCode + ".apk" : "");
    }

    static int compareVersions(String a, String b) {
        if (b == null || b.isEmpty()) {
            return 1;
        }
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long p = k < x.length && !x[k].isEmpty() ? Long.parseLong(x[k]) : 0;
            long q = k < y.length && !y[k].isEmpty() ? Long.parseLong(y[k]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private Object advert(Req r) {
        int n = 0;
        if (r.acc != null) {
            for (Coupon c : coupons.values()) {
                n += c.uid == r.acc.uid && couponStatus(c) == 100 ? 1 : 0;
            }
        }
        return obj("html", n > 0 ? "<p style=\"text-align:center\">您有 " + n + " 张优惠券可用，寄件时自动抵扣</p>" : "");
    }

    private Object hasUnread(Req r) {
        Account a = need(r);
        for (Noti n : notis) {
            if (n.uid == a.uid && !n.read) {
                return obj("hasUnread", 1);
            }
        }
        return obj("hasUnread", 0);
    }

    private Object notifications(Req r) {
        Account a = need(r);
        List<Object> list = new ArrayList<>();
        for (int k = notis.size() - 1; k >= 0; k--) {
            Noti n = notis.get(k);
            if (n.uid == a.uid) {
                n.read = true;
                list.add(obj("type", n.type, "orderid", n.orderid, "content", n.content, "time", n.time,
                        "courier", courierJson(n.courier, 0, false, r.base)));
            }
        }
        return obj("list", list);
    }

    private static Object[] nearestPlace(double lat, double lng) {
        Object[] best = null;
        for (Object[] p : PLACES) {
            if (best == null || dist(lat, lng, (Double) p[4], (Double) p[5]) < dist(lat, lng, (Double) best[4], (Double) best[5])) {
                best = p;
            }
        }
        return dist(lat, lng, (Double) best[4], (Double) best[5]) <= SERVICE_RADIUS ? best : null;
    }

    private Object address(Req r) {
        Object[] p = nearestPlace(r.d("lat"), r.d("lng"));
        if (p == null) {
            throw new Fail(ERR, "无法识别该位置的地址");
        }
        return obj("address", obj("province", p[0], "city", p[1], "district", p[2], "street", p[3]));
    }

    private Object expressInfo(Req r) {
        double lat = r.d("lat"), lng = r.d("lng");
        List<Object> cos = new ArrayList<>(), crs = new ArrayList<>();
        for (Object[] c : COMPANIES) {
            if (dist(lat, lng, (Double) c[7], (Double) c[8]) <= NEARBY) {
                cos.add(obj("location", obj("lat", c[7], "lng", c[8]), "expressName", express((Integer) c[1])[1],
                        "name", c[2], "logo", logo(r.base, (Integer) c[1])));
            }
        }
        for (Object[] c : COURIERS) {
            if (dist(lat, lng, (Double) c[4], (Double) c[5]) <= NEARBY) {
                Object[] co = company((Integer) c[3]);
                crs.add(obj("location", obj("lat", c[4], "lng", c[5]), "name", c[1],
                        "company", obj("name", co[2], "logo", logo(r.base, (Integer) co[1])), "star", c[6]));
            }
        }
        return obj("company", cos, "courier", crs);
    }

    // express companies and orders

    static Object[] express(int id) {
        for (Object[] e : EXPRESS) {
            if ((Integer) e[0] == id) {
                return e;
            }
        }
        return null;
    }

    static Object[] company(int id) {
        for (Object[] c : COMPANIES) {
            if ((Integer) c[0] == id) {
                return c;
            }
        }
        return null;
    }

    static String logo(String base, int expressId) {
        return base + "files/logo/" + expressId + ".png";
    }

    private static Map<String, Object> companyJson(Object[] c, String base) {
        Object[] e = express((Integer) c[1]);
        return obj("companyId", c[0], "expressId", c[1], "companyName", c[2], "expressName", e[1], "shortName", e[2],
                "logo", logo(base, (Integer) c[1]), "phone", c[4], "firstPrice", c[5], "secondPrice", c[6]);
    }

    private Object companies(Req r) {
        double lat = r.d("lat"), lng = r.d("lng");
        List<Object> fr = new ArrayList<>(), node = new ArrayList<>(), other = new ArrayList<>();
        for (Object[] c : COMPANIES) {
            if (dist(lat, lng, (Double) c[7], (Double) c[8]) > SERVICE_RADIUS) {
                continue;
            }
            int kind = (Integer) c[3];
            (kind == 0 ? fr : kind == 1 ? node : other).add(companyJson(c, r.base));
        }
        return obj("franchiser", fr, "node", node, "company", other);
    }

    private Object franchisers(Req r) {
        List<Object> fr = new ArrayList<>();
        for (Object[] c : COMPANIES) {
            if ((Integer) c[3] == 0) {
                fr.add(companyJson(c, r.base));
            }
        }
        return fr;
    }

    private Object upload(Req r) {
        need(r);
        if (r.file == null || r.file.length == 0) {
            throw new Fail(ERR, "没有收到图片");
        }
        int pid = nextImage++;
        images.put(pid, r.file);
        imageTypes.put(pid, r.fileType);
        return obj("pid", pid);
    }

    private static String imgUrl(String base, int pid) {
        return pid > 0 ? base + "files/img/" + pid + ".jpg" : "";
    }

    private static void contactRequired(Map<String, Object> c, String who) {
        if (str(c, "name").isEmpty() || str(c, "phone").isEmpty() || str(c, "address").isEmpty()) {
            throw new Fail(ERR, "请填写" + who + "的姓名、电话和地址");
        }
    }

    private Object sendOrder(Req r) {
        Account a = need(r);
        Map<String, Object> info = jsonParam(r, "info");
        Object[] c = company((int) num(info.get("companyId")));
        if (c == null || (Integer) c[3] != 0) {
            throw new Fail(ERR, "请选择可下单的快递公司");
        }
        Ex o = new Ex();
        o.sender = sub(info, "sender");
        o.receiver = sub(info, "receiver");
        contactRequired(o.sender, "寄件人");
        contactRequired(o.receiver, "收件人");
        o.imgId = (int) num(info.get("imgId"));
        if (o.imgId > 0 && !images.containsKey(o.imgId)) {
            throw new Fail(ERR, "图片不存在");
        }
        o.id = nextOrder++;
        o.uid = a.uid;
        o.type = r.get("type") != null ? r.i("type") : 2;
        o.companyId = (Integer) c[0];
        o.lat = num(sub(info, "location").get("lat"));
        o.lng = num(sub(info, "location").get("lng"));
        o.goods = str(sub(info, "goods"), "name");
        o.comment = str(info, "comment");
        o.ctime = o.mtime = o.offered = now();
        orders.put(o.id, o);
        exStatus(o, 100, "订单已提交，等待" + c[2] + "接单");
        return obj("orderid", o.id);
    }

    private void exStatus(Ex o, int status, String text) {
        o.status = status;
        o.mtime = now();
        o.track.add(new String[]{fmt(FULL, o.mtime), text});
        Noti n = new Noti();
        n.uid = o.uid;
        n.type = status == 400 ? 300 : status == 550 ? 600 : status;
        n.orderid = o.id;
        n.courier = o.courier;
        n.content = "订单" + o.id + "：" + text;
        n.time = fmt(FULL, o.mtime);
        notis.add(n);
        if (status != 100) {
            pushOrder(byUid.get(o.uid), n.content, 2000, o.id, status, 1);
        }
    }

    static int exCategory(int status) {
        return status == 700 ? 4 : status >= 550 ? 3 : 2;
    }

    private Ex myOrder(Req r, String key) {
        Ex o = orders.get(r.i(key));
        if (o == null || o.uid != need(r).uid) {
            throw new Fail(ERR, "订单不存在");
        }
        return o;
    }

    private Ex myOrder(Req r, int status) {
        Ex o = myOrder(r, "orderid");
        if (o.status != status) {
            throw new Fail(ERR, "订单状态已变化，请刷新");
        }
        return o;
    }

    private Object orderList(Req r) {
        Account a = need(r);
        int type = r.i("type");
        List<Ex> mine = new ArrayList<>();
        for (Ex o : orders.values()) {
            if (o.uid == a.uid && exCategory(o.status) == type) {
                mine.add(o);
            }
        }
        mine.sort((x, y) -> Long.compare(y.mtime, x.mtime));
        List<Object> list = new ArrayList<>();
        for (Ex o : mine) {
            list.add(exJson(o, r.base));
        }
        return obj("list", list);
    }

    private Map<String, Object> courierJson(int cid, int companyId, boolean liked, String base) {
        Object[] cr = null;
        for (Object[] c : COURIERS) {
            if ((Integer) c[0] == cid) {
                cr = c;
            }
        }
        Object[] co = company(cr != null ? (Integer) cr[3] : companyId);
        String coName = co != null ? (String) co[2] : "";
        String lg = co != null ? logo(base, (Integer) co[1]) : "";
        if (cr == null) {
            return obj("cid", 0, "name", "", "phone", "- -", "companyId", companyId, "companyName", coName, "logo", lg,
                    "score", 0, "myscore", 0);
        }
        return obj("cid", cr[0], "name", cr[1], "phone", cr[2], "companyId", cr[3], "companyName", coName, "logo", lg,
                "score", cr[6], "myscore", liked ? 5 : 0);
    }

    private static Map<String, Object> exContact(Map<String, Object> c, int type) {
        return obj("name", str(c, "name"), "phone", str(c, "phone"), "address", str(c, "address"),
                "district", obj("province", 0, "city", 0, "county", 0), "type", type,
                "lng", num(c.get("lng")), "lat", num(c.get("lat")));
    }

    private Map<String, Object> exJson(Ex o, String base) {
        Object[] c = company(o.companyId);
        return obj("orderid", o.id, "status", o.status, "type", o.type, "category", exCategory(o.status),
                "mtime", fmt(FULL, o.mtime), "formatMtime", fmt("MM-dd HH:mm", o.mtime), "formatCtime", fmt(MIN, o.ctime),
                "basic", obj("location", obj("lng", o.lng, "lat", o.lat), "sender", exContact(o.sender, 1),
                        "receiver", exContact(o.receiver, 0), "goods", obj("name", o.goods, "weight", 0),
                        "comment", o.comment, "imgId", o.imgId, "imgUrl", imgUrl(base, o.imgId)),
                "courier", courierJson(o.courier, o.companyId, o.liked, base),
                "pay", obj("type", 1, "money", o.money, "totalMoney", o.total, "firstPrice", c[5], "secondPrice", c[6], "activity", ""),
                "zhs", obj("company_id", c[0], "company_name", c[2], "first_price", c[5], "second_price", c[6]),
                "waybill", obj("companyName", c[2], "companyId", c[0], "id", o.waybill),
                "timeout", obj("timeout", ORDER_TIMEOUT, "elapse", sec(now() - o.offered)),
                "cancel", obj("reason_type", o.reasonType, "reason", o.reason, "comment", o.cancelComment));
    }

    private Object cancelOrder(Req r) {
        Ex o = myOrder(r, "orderid");
        if (o.status != 100 && o.status != 300 && o.status != 400) {
            throw new Fail(ERR, "快递员已揽件，订单不能取消");
        }
        o.reasonType = r.get("reason") != null ? r.i("reason") : 0;
        o.cancelComment = r.get("comment") != null ? r.get("comment") : "";
        o.reason = o.cancelComment.isEmpty() ? CANCEL_REASONS.getOrDefault(o.reasonType, "其他原因") : o.cancelComment;
        releaseCoupons(o.id);
        exStatus(o, 700, "订单已取消");
        return null;
    }

    private Object like(Req r) {
        Ex o = myOrder(r, 550);
        o.liked = true;
        exStatus(o, 600, "您已评价快递员");
        return null;
    }

    private Object submitOffer(Req r) {
        Ex o = myOrder(r, 100);
        Object[] c = company(r.i("companyId"));
        if (c == null || (Integer) c[3] != 0) {
            throw new Fail(ERR, "请选择可下单的快递公司");
        }
        o.companyId = (Integer) c[0];
        o.offered = now();
        releaseCoupons(o.id);
        o.mtime = now();
        o.track.add(new String[]{fmt(FULL, o.mtime), "订单已改发给" + c[2]});
        return null;
    }

    private Object trackOrder(Req r) {
        Ex o = myOrder(r, "orderId");
        if (o.waybill.isEmpty()) {
            throw new Fail(TRACK_NO_NUMBER, "该订单还没有运单号");
        }
        return trackJson(o);
    }

    private static List<Object> trackJson(Ex o) {
        List<Object> list = new ArrayList<>();
        for (int k = o.track.size() - 1; k >= 0; k--) {
            list.add(obj("time", o.track.get(k)[0], "context", o.track.get(k)[1]));
        }
        return list;
    }

    private Object trackBill(Req r) {
        String bill = r.get("billCode") == null ? "" : r.get("billCode").trim();
        if (bill.isEmpty() || bill.equals("null")) {
            throw new Fail(TRACK_NO_NUMBER, "请输入运单号");
        }
        int expressId = r.i("expressId");
        if (express(expressId) == null) {
            throw new Fail(TRACK_NOT_SUPPORTED, "暂不支持该快递公司的查询");
        }
        if (!bill.matches("[A-Za-z0-9]{6,20}")) {
            throw new Fail(TRACK_NO_RESPONSE, "运单号格式不正确，查询无结果");
        }
        for (Ex o : orders.values()) {
            if (bill.equalsIgnoreCase(o.waybill) && (Integer) company(o.companyId)[1] == expressId) {
                return trackJson(o);
            }
        }
        throw new Fail(TRACK_NO_DATA, "暂无该运单的物流信息");
    }

    private Object expressList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Object[] e : EXPRESS) {
            list.add(obj("id", String.valueOf(e[0]), "name", e[1], "phone", e[3], "logo", logo(r.base, (Integer) e[0])));
        }
        return list;
    }

    // coupons

    private int grantCoupon(Account a, double value, int companyId) {
        Coupon c = new Coupon();
        c.id = nextCoupon++;
        c.uid = a.uid;
        c.value = value;
        c.companyId = companyId;
        c.begin = now();
        c.end = c.begin + 30L * 24 * 3600 * 1000;
        coupons.put(c.id, c);
        push(a, "您获得一张" + (int) value + "元优惠券", 1000, obj("type", 1, "uid", a.uid));
        return c.id;
    }

    private static int couponStatus(Coupon c) {
        return c.status == 100 && now() > c.end ? 300 : c.status;
    }

    private Object couponList(Req r, Ex order) {
        Account a = need(r);
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (c.uid != a.uid || order != null && !(couponStatus(c) == 100 || c.status == 150 && c.orderId == order.id)
                    || order != null && c.companyId != 0 && c.companyId != order.companyId) {
                continue;
            }
            Object[] co = company(c.companyId);
            list.add(obj("couponid", c.id, "value", c.value, "company_name", co == null ? "全部快递公司" : co[2],
                    "begin_time", fmt(FULL, c.begin), "end_time", fmt(FULL, c.end),
                    "will_expire", couponStatus(c) == 100 && c.end - now() < 3L * 24 * 3600 * 1000, "status", couponStatus(c)));
        }
        return list;
    }

    private Coupon usableCoupon(Req r, Ex o) {
        Coupon c = coupons.get(r.i("couponid"));
        if (c == null || c.uid != o.uid || c.companyId != 0 && c.companyId != o.companyId
                || !(couponStatus(c) == 100 || c.status == 150 && c.orderId == o.id)) {
            throw new Fail(ERR, "优惠券不可用");
        }
        return c;
    }

    private void releaseCoupons(int orderId) {
        for (Coupon c : coupons.values()) {
            if (c.status == 150 && c.orderId == orderId) {
                c.status = 100;
                c.orderId = 0;
            }
        }
    }

    private Object lockCoupon(Req r) {
        Ex o = myOrder(r, "orderid");
        Coupon c = usableCoupon(r, o);
        releaseCoupons(o.id);
        c.status = 150;
        c.orderId = o.id;
        return null;
    }

    private Object payWithCoupon(Req r) {
        Ex o = myOrder(r, "orderid");
        if (o.status < 300 || o.status > 450 || o.total > 0) {
            throw new Fail(ERR, o.total > 0 ? "订单已支付" : "当前状态不能支付");
        }
        double pay = r.d("shouldPay");
        if (pay < 0) {
            throw new Fail(ERR, "支付金额不正确");
        }
        Coupon c = r.get("couponid") == null || r.i("couponid") == 0 ? null : usableCoupon(r, o);
        if (c != null) {
            c.status = 200;
            c.orderId = o.id;
            o.couponId = c.id;
        }
        releaseCoupons(o.id);
        o.total = pay;
        o.money = Math.max(pay - (c == null ? 0 : c.value), 0);
        return obj("money", o.money);
    }

    // in-city delivery (BWS)

    private Object bwsInfo(Req r) {
        boolean support = r.get("lat") != null && r.get("lng") != null && nearestPlace(r.d("lat"), r.d("lng")) != null;
        long now = now();
        return obj("openTime", 8, "formatOpenTime", "08:00", "closeTime", 22, "formatCloseTime", "22:00",
                "maxWeight", MAX_WEIGHT, "maxDistance", MAX_DISTANCE, "maxValue", MAX_VALUE, "isSupport", support,
                "maxAppointmentTake", fmt(MIN, now + 24 * 3600 * 1000L), "minAppointmentTake", fmt(MIN, now + 30 * 60 * 1000L),
                "maxAppointmentDeliver", fmt(MIN, now + 48 * 3600 * 1000L));
    }

    private Object carrierInfo(Req r) {
        Account a = need(r);
        return obj("status", a.carrier, "isWorking", a.working);
    }

    private static Account carrierReady(Account a) {
        if (a.carrier != 100) {
            throw new Fail(ERR, a.carrier == 50 ? "配送员资格审核中" : a.carrier == 200 ? "配送员账号已锁定" : "您还不是配送员");
        }
        return a;
    }

    /** {min, step}: 10 yuan for 3 km and 5 kg, 2 yuan per further km and kg, 0.5% of the declared value. */
    static double[] bwsPrice(double meters, double weight, double value) {
        double min = 10 + 2 * Math.ceil(Math.max(0, meters / 1000 - 3)) + 2 * Math.ceil(Math.max(0, weight - 5))
                + Math.ceil(value * 0.005);
        return new double[]{min, Math.max(1, Math.round(min / 10))};
    }

    private static void checkBws(double meters, double weight, double value) {
        if (meters > MAX_DISTANCE) {
            throw new Fail(ERR, "超出同城配送距离（" + MAX_DISTANCE / 1000 + "公里）");
        }
        if (weight <= 0 || weight > MAX_WEIGHT) {
            throw new Fail(ERR, "货物重量须在0到" + (int) MAX_WEIGHT + "公斤之间");
        }
        if (value < 0 || value > MAX_VALUE) {
            throw new Fail(ERR, "货物价值不能超过" + (int) MAX_VALUE + "元");
        }
    }

    private Object bwsPrices(Req r) {
        Map<String, Object> from = jsonParam(r, "from"), to = jsonParam(r, "to");
        double meters = dist(num(from.get("lat")), num(from.get("lng")), num(to.get("lat")), num(to.get("lng")));
        double weight = r.d("weight"), value = r.get("value") != null ? r.d("value") : 0;
        checkBws(meters, weight, value);
        double[] p = bwsPrice(meters, weight, value);
        return obj("min", p[0], "step", p[1], "distance", Math.round(meters));
    }

    private Object bwsSend(Req r) {
        Account a = need(r);
        Map<String, Object> info = jsonParam(r, "info");
        Bw o = new Bw();
        o.sender = sub(info, "sender");
        o.receiver = sub(info, "receiver");
        contactRequired(o.sender, "寄件人");
        contactRequired(o.receiver, "收件人");
        if (num(o.sender.get("lat")) == 0 || num(o.receiver.get("lat")) == 0) {
            throw new Fail(ERR, "请在地图上选择地址位置");
        }
        Map<String, Object> goods = sub(info, "goods");
        o.goods = str(goods, "name");
        if (o.goods.isEmpty()) {
            throw new Fail(ERR, "请填写物品名称");
        }
        o.weight = num(goods.get("weight"));
        o.value = num(goods.get("value"));
        o.distance = dist(num(o.sender.get("lat")), num(o.sender.get("lng")), num(o.receiver.get("lat")), num(o.receiver.get("lng")));
        checkBws(o.distance, o.weight, o.value);
        double[] p = bwsPrice(o.distance, o.weight, 0);
        o.minPrice = p[0];
        o.step = p[1];
        o.price = num(info.get("price"));
        if (o.price < o.minPrice - 0.001) {
            throw new Fail(ERR, "价格不能低于" + (int) o.minPrice + "元");
        }
        o.customerImg = (int) num(goods.get("imgId"));
        if (o.customerImg > 0 && !images.containsKey(o.customerImg)) {
            throw new Fail(ERR, "图片不存在");
        }
        String take = str(sub(info, "appointment"), "takeTime");
        if (!take.isEmpty()) {
            try {
                o.appointment = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.US).parse(take).getTime();
            } catch (ParseException e) {
                throw new Fail(ERR, "预约取件时间格式不正确");
            }
            if (o.appointment < now()) {
                throw new Fail(ERR, "预约取件时间已过");
            }
        }
        o.comment = str(info, "comment");
        o.id = nextBws++;
        o.uid = a.uid;
        o.signCode = String.format(Locale.US, "%04d", random.nextInt(10000));
        o.ctime = o.mtime = o.offered = now();
        bwsOrders.put(o.id, o);
        System.out.println("[backend] in-city order " + o.id + " sign code for " + str(o.receiver, "phone") + ": " + o.signCode);
        offerToCarriers(o);
        return obj("orderid", o.id, "timeout", ACCEPT_TIMEOUT);
    }

    private void offerToCarriers(Bw o) {
        for (Account c : byUid.values()) {
            if (c.carrier == 100 && c.working && c.uid != o.uid) {
                pushOrder(c, "新的同城订单：" + str(o.sender, "address"), 4000, o.id, o.status, 2);
            }
        }
    }

    private void bwsStatus(Bw o, int status, Account actor) {
        o.status = status;
        o.mtime = now();
        String text = status == 300 ? "配送员已接单" : status == 450 ? "配送员已取件，正在配送" : status == 550 ? "货物已送达"
                : status == 700 ? "订单已被用户取消" : "配送员取消了订单";
        text = "同城订单" + o.id + "：" + text;
        pushOrder(byUid.get(o.uid), text, 4001, o.id, status, 1);
        if (o.carrier != 0 && actor.uid != o.carrier) {
            pushOrder(byUid.get(o.carrier), text, 4001, o.id, status, 2);
        }
    }

    static int bwsCategory(int status) {
        return status >= 700 ? 4 : status >= 550 ? 3 : 2;
    }

    private Bw bws(Req r) {
        Bw o = bwsOrders.get(r.i("orderid"));
        if (o == null) {
            throw new Fail(ERR, "订单不存在");
        }
        return o;
    }

    private Bw myBws(Req r) {
        Bw o = bws(r);
        if (o.uid != need(r).uid) {
            throw new Fail(ERR, "订单不存在");
        }
        return o;
    }

    private Bw carrierBws(Req r, int status) {
        Bw o = bws(r);
        if (o.carrier != carrierReady(need(r)).uid) {
            throw new Fail(ERR, "订单不存在");
        }
        if (o.status != status) {
            throw new Fail(ERR, "订单状态已变化，请刷新");
        }
        return o;
    }

    private Object bwsCustomerList(Req r) {
        Account a = need(r);
        int category = r.i("category"), start = r.get("start") != null ? r.i("start") : 0;
        int count = r.get("count") != null ? r.i("count") : -1;
        List<Object> list = new ArrayList<>();
        List<Bw> all = new ArrayList<>(bwsOrders.values());
        Collections.reverse(all);
        int skipped = 0;
        for (Bw o : all) {
            if (o.uid == a.uid && bwsCategory(o.status) == category && skipped++ >= start && (count < 0 || list.size() < count)) {
                list.add(bwsJson(o, true, r.base));
            }
        }
        return obj("list", list);
    }

    private Object bwsCarrierStatus(Req r) {
        Account a = carrierReady(need(r));
        Bw o = bws(r);
        if (o.carrier != a.uid && !(o.status == 100 && o.uid != a.uid)) {
            throw new Fail(ERR, "订单不存在或已被其他配送员接单");
        }
        return bwsJson(o, false, r.base);
    }

    private Object bwsCarrierList(Req r, int which) {
        Account a = carrierReady(need(r));
        List<Object> list = new ArrayList<>();
        List<Bw> all = new ArrayList<>(bwsOrders.values());
        Collections.reverse(all);
        for (Bw o : all) {
            boolean in = which == 0 ? o.status == 100 && o.uid != a.uid
                    && (!a.located || dist(a.lat, a.lng, num(o.sender.get("lat")), num(o.sender.get("lng"))) <= MAX_DISTANCE)
                    : o.carrier == a.uid && (which == 1 ? o.status == 300 || o.status == 450 : o.status == 550 || o.status == 560);
            if (in) {
                list.add(bwsJson(o, false, r.base));
            }
        }
        return list;
    }

    private Object bwsResend(Req r, boolean newPrice) {
        Bw o = myBws(r);
        if (o.status != 100) {
            throw new Fail(ERR, "订单已被接单或已结束");
        }
        if (newPrice) {
            double price = r.d("price");
            if (price < o.minPrice - 0.001) {
                throw new Fail(ERR, "价格不能低于" + (int) o.minPrice + "元");
            }
            o.price = price;
        }
        o.offered = o.mtime = now();
        offerToCarriers(o);
        return null;
    }

    private Object bwsCancelByCustomer(Req r) {
        Bw o = myBws(r);
        if (o.status != 100 && o.status != 300) {
            throw new Fail(ERR, o.status == 450 ? "配送员已取件，订单不能取消" : "订单已结束");
        }
        o.cancelReason = "用户取消";
        o.cancelComment = r.get("comment") != null ? r.get("comment") : "";
        o.canceled = now();
        bwsStatus(o, 700, r.acc);
        return null;
    }

    private Object bwsCancelByCarrier(Req r) {
        Bw o = carrierBws(r, 300);
        o.cancelReason = "配送员取消";
        o.cancelComment = r.get("comment") != null ? r.get("comment") : "";
        o.canceled = now();
        bwsStatus(o, 701, r.acc);
        return null;
    }

    private Object bwsAccept(Req r) {
        Account a = carrierReady(need(r));
        Bw o = bws(r);
        if (o.uid == a.uid) {
            throw new Fail(ERR, "不能接自己的订单");
        }
        if (o.status != 100) {
            throw new Fail(ERR, "订单已被接单或已取消");
        }
        double lng = r.get("lng") != null ? r.d("lng") : 0, lat = r.get("lat") != null ? r.d("lat") : 0;
        if (lng != 0 || lat != 0) {
            a.lng = lng;
            a.lat = lat;
            a.located = true;
            addLocation(o, lng, lat);
        }
        o.carrier = a.uid;
        o.accepted = now();
        bwsStatus(o, 300, a);
        return null;
    }

    private Object bwsConfirm(Req r) {
        Bw o = carrierBws(r, 300);
        List<Integer> ids = new ArrayList<>();
        Map<String, Object> info = jsonParam(r, "info");
        Object arr = info.get("imgId");
        if (arr instanceof List) {
            for (Object id : (List<?>) arr) {
                if (!images.containsKey((int) num(id))) {
                    throw new Fail(ERR, "图片不存在");
                }
                ids.add((int) num(id));
            }
        }
        if (ids.isEmpty()) {
            throw new Fail(ERR, "请拍摄货物照片");
        }
        o.carrierImgs.addAll(ids);
        o.goodsCode = str(sub(info, "basic"), "goodsCode");
        if (r.get("lng") != null && r.get("lat") != null && (r.d("lng") != 0 || r.d("lat") != 0)) {
            addLocation(o, r.d("lng"), r.d("lat"));
        }
        o.taken = now();
        bwsStatus(o, 450, r.acc);
        return null;
    }

    private Object bwsSign(Req r) {
        Bw o = carrierBws(r, 450);
        if (!o.signCode.equals(required(r, "code"))) {
            throw new Fail(ERR, "签收码错误");
        }
        o.delivered = now();
        o.paid = o.price;
        bwsStatus(o, 550, r.acc);
        return null;
    }

    private Map<String, Object> bwsJson(Bw o, boolean customer, String base) {
        long now = now();
        int takeTimeout = o.appointment > o.accepted && o.accepted > 0 ? sec(o.appointment - o.accepted) : TAKE_TIMEOUT;
        List<Object> urls = new ArrayList<>();
        for (int id : o.carrierImgs) {
            urls.add(imgUrl(base, id));
        }
        Map<String, Object> goods = obj("name", o.goods, "weight", o.weight, "value", o.value,
                "customerImgId", o.customerImg, "customerImgUrl", imgUrl(base, o.customerImg),
                "carrierImgId", o.carrierImgs, "carrierImgUrl", urls);
        Map<String, Object> m = obj("orderid", o.id, "status", o.status, "category", bwsCategory(o.status),
                "basic", obj("sender", bwsContact(o.sender), "receiver", bwsContact(o.receiver), "goods", goods,
                        "comment", o.comment, "goodsCode", o.goodsCode, "price", o.price),
                "locations", o.locations,
                "time", obj("mtime", fmt(FULL, o.mtime), "formatMtime", fmt("MM-dd HH:mm", o.mtime),
                        "ctime", fmt(FULL, o.ctime), "formatCtime", fmt(MIN, o.ctime),
                        "acceptElapse", sec((o.accepted > 0 ? o.accepted : now) - o.offered), "acceptTimeout", ACCEPT_TIMEOUT,
                        "formatAcceptTimeout", fmt("HH:mm", o.offered + ACCEPT_TIMEOUT * 1000L),
                        "takeElapse", o.accepted > 0 ? sec((o.taken > 0 ? o.taken : now) - o.accepted) : 0, "takeTimeout", takeTimeout,
                        "formatTakeTimeout", o.accepted > 0 ? fmt("HH:mm", o.accepted + takeTimeout * 1000L) : "",
                        "deliverElapse", o.taken > 0 ? sec((o.delivered > 0 ? o.delivered : now) - o.taken) : 0, "deliverTimeout", DELIVER_TIMEOUT,
                        "formatDeliverTime", o.delivered > 0 ? fmt(MIN, o.delivered) : "",
                        "formatCancelTime", o.canceled > 0 ? fmt(MIN, o.canceled) : "",
                        "formatPayTime", o.delivered > 0 ? fmt(MIN, o.delivered) : "", "formatRefundTime", "",
                        "formatAppointmentTakeTime", o.appointment > 0 ? fmt(MIN, o.appointment) : "",
                        "formatAppointmentDeliverTime", ""),
                "signCode", customer ? o.signCode : "",
                "pay", obj("totalMoney", o.price, "money", o.paid, "refundMoney", 0, "minPrice", o.minPrice, "step", o.step),
                "cancel", obj("reason_type", 0, "reason", o.cancelReason, "comment", o.cancelComment),
                "score", obj("myscore", 0, "isLike", 0, "customer_score", 0, "carrier_score", 0));
        Account c = byUid.get(o.carrier);
        if (c != null) {
            String d = c.located ? String.format(Locale.US, "%.1fkm",
                    dist(c.lat, c.lng, num(o.sender.get("lat")), num(o.sender.get("lng"))) / 1000) : "";
            m.put("carrier", obj("cid", c.uid, "name", c.name, "phone", c.phone, "lng", c.lng, "lat", c.lat,
                    "distanceFormat", d, "score", 5.0, "myscore", 0));
        }
        return m;
    }

    private static Map<String, Object> bwsContact(Map<String, Object> c) {
        return obj("name", str(c, "name"), "phone", str(c, "phone"), "address", str(c, "address"),
                "lng", num(c.get("lng")), "lat", num(c.get("lat")));
    }

    // pages and generated files

    private String page(String path) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        if (path.contains("Coupon")) {
            b.append("<h3>优惠券使用说明</h3><ol><li>新用户注册即得5元优惠券，有效期30天。</li>")
                    .append("<li>每个订单限用一张优惠券，抵扣快递费，不找零、不兑现。</li>")
                    .append("<li>注明快递公司的优惠券只能用于该公司的订单。</li>")
                    .append("<li>订单取消后，锁定的优惠券自动退回。</li></ol>");
        } else {
            b.append("<h3>同城配送服务条款</h3><ol><li>服务时间每天08:00至22:00。</li>")
                    .append("<li>单件物品不超过").append((int) MAX_WEIGHT).append("公斤，声明价值不超过")
                    .append((int) MAX_VALUE).append("元，配送距离不超过").append(MAX_DISTANCE / 1000).append("公里。</li>")
                    .append("<li>起步价10元（3公里、5公斤以内），超出部分每公里、每公斤各加2元。</li>")
                    .append("<li>配送员取件时拍照留存，收件人出示签收码后完成签收。</li>")
                    .append("<li>配送员取件前，寄件人可随时取消订单。</li></ol>");
        }
        return b.append("</body></html>").toString();
    }

    /**
     * Unlike a real APK, which needs a manifest, compiled code and a signature, this is a zip
     * holding only assets/version.txt, so Android's package installer cannot install it. It only
     * carries the version code, name and notes.
     */
    private static byte[] makeApk(int code, String name, String notes) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("versionCode=" + code + "\nversionName=" + name + "\nnotes=" + notes + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 48x48 PNG in a colour derived from the id (express logos). */
    static byte[] png(int id) {
        int w = 48, rgb = 0x204080 + id * 0x3a2717;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0, k = 0; y < w; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                boolean inner = x > 11 && x < 36 && y > 11 && y < 36;
                raw[k++] = (byte) (inner ? 255 : rgb >> 16);
                raw[k++] = (byte) (inner ? 255 : rgb >> 8);
                raw[k++] = (byte) (inner ? 255 : rgb);
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = def.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // helpers

    /** JSON of answers and pushes (nulls kept, no HTML escaping) and of parameters (numbers Long or Double). */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonParam(Req r, String k) {
        try {
            return GSON.fromJson(required(r, k), Map.class);
        } catch (JsonParseException e) {
            throw new Fail(ERR, "参数格式错误: " + k);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sub(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString().trim();
    }

    static double num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null || v.toString().trim().isEmpty() ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new Fail(ERR, "数字格式错误: " + v);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static int sec(long millis) {
        return (int) Math.max(0, millis / 1000);
    }

    static String fmt(String pattern, long t) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
    }

    /** Haversine distance in metres. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
