// Stand-in for the shop's back-end (which can't be had here). A small HTTP server on 127.0.0.1
// (the JDK's com.sun.net.httpserver) that answers the app's appapi calls from a store loaded from
// the seed file: it checks each signed call's X-SIGNATURE the way the app computes it and each call
// after login's X-USER-TOKEN, sends SMS codes (printed, and kept for tests), logs employees in,
// lists activities, contracts, devices and orders, stores uploads and serves them under the share
// URL (reading the ID card's QR code on an ID front), creates, cancels and completes orders, makes
// payment QR codes, and serves the APK download. Payment is a billing service: an order stays unpaid
// until a call to its payment address (<baseUrl>pay/<order_num>) marks it paid.
// Run: java stubs.backend.BackendStandIn [port]   (default 8099); in-process: BackendStandIn.start(0).
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final String baseUrl;
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new SecureRandom();

    public static void main(String[] args) {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Back-end stand-in: base URL " + backend.baseUrl() + " share URL " + backend.shareUrl());
        System.out.println("Point the app at it with -Dnewshare.baseUrl=" + backend.baseUrl()
                + " -Dnewshare.shareUrl=" + backend.shareUrl());
    }

    /** Starts on 127.0.0.1:port (0: a free port) with a fresh store loaded from the seed. */
    public static BackendStandIn start(int port) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        try {
            return new BackendStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendStandIn(int port) throws IOException {
        store = SeedLoader.load();
        // The setting that raises the release above the installed version, so the upgrade screen shows.
        String releaseVersionCode = System.getProperty("newshare.releaseVersionCode");
        if (releaseVersionCode != null) {
            setReleaseVersionCode(Integer.parseInt(releaseVersionCode));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        route("appapi/common/versionlastone", false, false, this::versionLastOne);
        route("appapi/login/sendcode", true, false, this::sendCode);
        route("appapi/login/verifycode", true, false, this::verifyCode);
        route("appapi/common/checktoken", true, true, this::checkToken);
        route("appapi/employee/info", true, true, this::employeeInfo);
        route("appapi/lists/actives", true, true,
                r -> page(Store.filter(store.actives, "merid", r.employee.get("merchant_id")), r));
        route("appapi/lists/contracts", true, true,
                r -> page(Store.filter(store.contracts, "activeid", r.need("activeid")), r));
        route("appapi/lists/devices", true, true,
                r -> page(Store.filter(store.devices, "activeid", r.need("activeid")), r));
        route("appapi/order/payMethod", true, true, r -> store.payMethods);
        route("appapi/common/upload", true, true, this::upload);
        route("appapi/order/addOrder", true, true, this::addOrder);
        route("appapi/order/addCustom", true, true, this::addCustom);
        route("appapi/pay/qrCode", true, true, this::qrCode);
        route("appapi/order/list", true, true, this::orderList);
        route("appapi/order/info", true, true, r -> join(order(r)));
        route("appapi/order/share", true, true, r -> join(order(r)));
        route("appapi/order/cancel", true, true, this::cancel);
        route("appapi/order/complement", true, true, this::complement);
        route("appapi/order/refundinfo", true, true, this::refundInfo);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String shareUrl() {
        return baseUrl + "share/";
    }

    /** The last SMS code sent to phone for userType ("employee" or "custom"), or null. */
    public String lastCode(String phone, String userType) {
        synchronized (store) {
            return store.codes.get(Store.codeKey(phone, userType));
        }
    }

    /** Sets the version_code of the seed's last release (raise it to offer an upgrade). */
    public void setReleaseVersionCode(int versionCode) {
        synchronized (store) {
            store.releases.get(store.releases.size() - 1).put("version_code", versionCode);
        }
    }

    /** The address whose call (GET or POST) pays the order, as its payment QR code encodes it. */
    public String paymentAddress(String orderNum) {
        return baseUrl + "pay/" + orderNum;
    }

    /** A copy of the stored order (its seed or created fields, status an Integer), or null. */
    public Map<String, Object> order(String orderNum) {
        synchronized (store) {
            JSONObject order = store.orders.get(orderNum);
            return order == null ? null : new JSONObject(new LinkedHashMap<>(order));
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req r) throws Refusal;
    }

    static class Route {
        final boolean signed, tokened;
        final Handler handler;

        Route(boolean signed, boolean tokened, Handler handler) {
            this.signed = signed;
            this.tokened = tokened;
            this.handler = handler;
        }
    }

    /** A refused call: a non-zero code and its message in the envelope. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        /** The envelope's message on success; a handler may set its own. */
        String msg = "成功";
        String rawQuery;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        String fileName;
        byte[] file;
        JSONObject employee;

        String p(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        String need(String name) throws Refusal {
            String v = p(name);
            if (v == null || v.isEmpty()) {
                throw new Refusal("10001", "缺少参数" + name);
            }
            return v;
        }

        int number(String name, int defaultValue) throws Refusal {
            String v = p(name);
            try {
                return v == null || v.isEmpty() ? defaultValue : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Refusal("10001", "参数错误" + name);
            }
        }
    }

    private void route(String path, boolean signed, boolean tokened, Handler handler) {
        routes.put(path, new Route(signed, tokened, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Route route = routes.get(path);
            if (route != null) {
                api(ex, route);
            } else if (path.startsWith("share/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring("share/".length()));
                }
                send(ex, file == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        file == null ? "not found".getBytes(StandardCharsets.UTF_8) : file);
            } else if (path.startsWith("pay/")) {
                pay(ex, path.substring("pay/".length()));
            } else if (path.startsWith("download/")) {
                download(ex, path.substring("download/".length()));
            } else {
                sendJson(ex, 404, envelope("404", "接口不存在", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope("500", "服务器错误", null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Route route) throws IOException {
        Req r = parse(ex);
        JSONObject answer;
        try {
            synchronized (store) {
                if (route.signed && !sign(decode(r.rawQuery, false)).equals(ex.getRequestHeaders().getFirst("X-SIGNATURE"))) {
                    throw new Refusal("80001", "签名校验失败");
                }
                if (route.tokened) {
                    String token = ex.getRequestHeaders().getFirst("X-USER-TOKEN");
                    r.employee = Store.find(store.employees, "id", token == null ? null : store.tokens.get(token));
                    if (r.employee == null) {
                        throw new Refusal("80012", "登录已失效，请重新登录");
                    }
                }
                Object data = route.handler.handle(r);
                answer = envelope("0", r.msg, data);
            }
        } catch (Refusal refusal) {
            answer = envelope(refusal.code, refusal.getMessage(), null);
        }
        sendJson(ex, 200, answer);
    }

    private static JSONObject envelope(String code, String msg, Object data) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data);
        return envelope;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    // ---- request parsing and the app's signature ----

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.rawQuery = ex.getRequestURI().getRawQuery();
        pairs(r.rawQuery, false, r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            pairs(new String(body, StandardCharsets.UTF_8), true, r.form);
        }
        return r;
    }

    private static void pairs(String text, boolean plusIsSpace, Map<String, String> into) {
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    into.put(decode(pair.substring(0, i), plusIsSpace), decode(pair.substring(i + 1), plusIsSpace));
                }
            }
        }
    }

    /** Percent-decoding; a query's '+' stays '+' as the app's Uri.getQuery() leaves it. */
    private static String decode(String s, boolean plusIsSpace) {
        try {
            return s == null ? null : URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body: the "file" part's bytes and name, the others as fields. */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(b, start + 2, headersEnd - start - 2, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headersEnd + 4, next);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            Matcher name = NAME.matcher(disposition);
            Matcher fileName = FILE_NAME.matcher(disposition);
            if (name.find()) {
                if (fileName.find()) {
                    r.fileName = fileName.group(1);
                    r.file = content;
                } else {
                    r.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The app's signature of a decoded query: key+value pairs in key order, MD5, after the key. */
    static String sign(String query) {
        TreeMap<String, String> params = null;
        if (query != null && !query.isEmpty()) {
            params = new TreeMap<>();
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    params.put(keyValue[0], keyValue[1]);
                }
            }
        }
        String concatenated = null;
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append(entry.getValue());
            }
            concatenated = sb.toString();
        }
        return ("YOUR_SIGN_KEY" + "&" + md5Hex(concatenated)).toUpperCase();
    }

    private static String md5Hex(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the calls ----

    private Object versionLastOne(Req r) {
        JSONObject release = store.newestRelease(r.p("platform_type"));
        if (release == null) {
            return null;
        }
        JSONObject out = copy(release);
        out.put("app_address", baseUrl + "download/" + apkName(release));
        return out;
    }

    private Object sendCode(Req r) throws Refusal {
        String phone = r.need("telphone");
        String userType = r.need("usertype");
        if (!phone.matches("\\d{11}")) {
            throw new Refusal("10002", "手机号格式不正确");
        }
        if ("employee".equals(userType)) {
            if (Store.find(store.employees, "phone", phone) == null) {
                throw new Refusal("10003", "该手机号不是本店员工");
            }
        } else if (!"custom".equals(userType)) {
            throw new Refusal("10002", "用户类型不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.codes.put(Store.codeKey(phone, userType), code);
        System.out.println("SMS to " + phone + " (" + userType + "): " + code);
        return "验证码已发送";
    }

    private void checkCode(String phone, String userType, String code) throws Refusal {
        if (code == null || code.isEmpty()) {
            throw new Refusal("10004", "请输入验证码");
        }
        if (!code.equals(store.codes.get(Store.codeKey(phone, userType)))) {
            throw new Refusal("10004", "验证码错误");
        }
    }

    private Object verifyCode(Req r) throws Refusal {
        String phone = r.need("telphone");
        String userType = r.need("usertype");
        checkCode(phone, userType, r.p("identifynum"));
        JSONObject employee = "employee".equals(userType) ? Store.find(store.employees, "phone", phone) : null;
        if (employee == null) {
            throw new Refusal("10003", "该手机号不是本店员工");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, employee.get("id"));
        JSONObject out = new JSONObject(true);
        out.put("oid", employee.getString("id"));
        out.put("employee_token", token);
        return out;
    }

    private Object checkToken(Req r) throws Refusal {
        if (!r.need("telphone").equals(r.employee.getString("phone"))) {
            throw new Refusal("10005", "手机号与登录用户不符");
        }
        JSONObject out = new JSONObject(true);
        out.put("id", r.employee.getString("id"));
        out.put("merchant_id", r.employee.getString("merchant_id"));
        return out;
    }

    private Object employeeInfo(Req r) throws Refusal {
        JSONObject employee = Store.find(store.employees, "id", r.need("id"));
        if (employee == null) {
            throw new Refusal("10006", "员工不存在");
        }
        JSONObject out = copy(employee);
        out.put("store_name", get(Store.find(store.stores, "id", employee.get("store_id")), "name"));
        return out;
    }

    private static Object page(List<JSONObject> rows, Req r) throws Refusal {
        int page = Math.max(1, r.number("page", 1));
        int size = Math.max(1, r.number("page_size", 20));
        int from = Math.min(rows.size(), (page - 1) * size);
        JSONObject out = new JSONObject(true);
        out.put("current_page", page);
        out.put("items", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        out.put("page_size", size);
        out.put("total_count", rows.size());
        out.put("total_page", (rows.size() + size - 1) / size);
        return out;
    }

    private Object upload(Req r) throws Refusal {
        if (r.file == null) {
            throw new Refusal("10001", "缺少参数file");
        }
        String name = r.fileName == null ? "" : r.fileName.toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        String path = "upload/" + (++store.uploadSeq) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
        store.files.put(path, r.file);
        JSONObject out = new JSONObject(true);
        out.put("image", path);
        String identityType = r.p("identityType");
        out.put("identityType", identityType);
        String text = "1".equals(identityType) ? Images.readQr(r.file) : null;
        String[] fields = text == null ? new String[0] : text.split("\\|", -1);
        if (fields.length == 6) {
            JSONObject identity = new JSONObject(true);
            identity.put("name", fields[0]);
            identity.put("number", fields[1]);
            identity.put("sex", fields[2]);
            identity.put("nation", fields[3]);
            identity.put("birth", fields[4]);
            identity.put("address", fields[5]);
            out.put("identityData", identity);
        }
        return out;
    }

    private Object addOrder(Req r) throws Refusal {
        String phone = r.need("telphone");
        checkCode(phone, "custom", r.p("identifynum"));
        String activeId = r.need("activity");
        JSONObject active = Store.find(store.actives, "id", activeId);
        if (active == null || !active.getString("merid").equals(r.need("merchant_id"))) {
            throw new Refusal("10007", "活动不存在");
        }
        JSONObject contract = Store.find(store.contracts, "id", r.need("contract"));
        if (contract == null || !activeId.equals(contract.getString("activeid"))) {
            throw new Refusal("10008", "合约不属于该活动");
        }
        JSONObject device = Store.find(store.devices, "id", r.need("device"));
        if (device == null || !activeId.equals(device.getString("activeid"))) {
            throw new Refusal("10009", "设备不属于该活动");
        }
        Date now = new Date();
        String orderNum = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(now)
                + String.format("%04d", ++store.orderSeq);
        JSONObject order = new JSONObject(true);
        order.put("order_num", orderNum);
        order.put("mid", r.number("mid", 0));
        order.put("merchant_id", r.p("merchant_id"));
        order.put("active", activeId);
        order.put("contract", contract.getString("id"));
        order.put("device", device.getString("id"));
        order.put("product_name", r.p("product_name"));
        order.put("device_name", r.p("device_name"));
        order.put("price", r.need("price"));
        order.put("channel", r.number("channel", 0));
        order.put("pay_stages", r.number("ali_stages", 0));
        order.put("telphone", phone);
        order.put("status", 0);
        order.put("c_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
        store.orders.put(orderNum, order);
        return orderNum;
    }

    private Object addCustom(Req r) throws Refusal {
        JSONObject order = order(r);
        String phone = r.need("telphone");
        checkCode(phone, "custom", r.p("identifynum"));
        JSONObject out = new JSONObject(true);
        out.put("order_num", order.getString("order_num"));
        for (String key : new String[]{"name", "card_num", "idcard_main", "idcard_negative", "idcard_hand", "imei"}) {
            out.put(key, r.need(key));
        }
        out.put("telphone", phone);
        order.putAll(out);
        return out;
    }

    private Object qrCode(Req r) throws Refusal {
        JSONObject order = order(r);
        if (!Store.unpaid(order)) {
            throw new Refusal("10011", "订单不是待支付状态");
        }
        String path = "qrcode/" + order.getString("order_num") + ".png";
        store.files.put(path, Images.qrPng(paymentAddress(order.getString("order_num")), 400));
        JSONObject out = new JSONObject(true);
        out.put("qrcode", shareUrl() + path);
        return out;
    }

    private void pay(HttpExchange ex, String orderNum) throws IOException {
        synchronized (store) {
            JSONObject order = store.orders.get(orderNum);
            if (order == null) {
                sendJson(ex, 404, envelope("10010", "订单不存在", null));
            } else if (!Store.unpaid(order)) {
                sendJson(ex, 409, envelope("10011", "订单不是待支付状态", null));
            } else {
                order.put("status", 1);
                System.out.println("Payment received for order " + orderNum);
                sendJson(ex, 200, envelope("0", "支付成功", null));
            }
        }
    }

    private Object orderList(Req r) throws Refusal {
        String mid = r.need("mid");
        String phone = r.p("telphone");
        String day = r.p("c_time");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : store.orders.values()) {
            if (mid.equals(order.getString("mid"))
                    && (phone == null || phone.equals(order.getString("telphone")))
                    && (day == null || order.getString("c_time").startsWith(day.replace('/', '-')))) {
                JSONObject item = new JSONObject(true);
                for (String key : new String[]{"status", "name", "c_time", "complement_img", "order_num", "telphone"}) {
                    item.put(key, order.get(key));
                }
                rows.add(item);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = b.getString("c_time").compareTo(a.getString("c_time"));
                return byTime != 0 ? byTime : b.getString("order_num").compareTo(a.getString("order_num"));
            }
        });
        return page(rows, r);
    }

    private JSONObject order(Req r) throws Refusal {
        JSONObject order = store.orders.get(r.need("order_num"));
        if (order == null) {
            throw new Refusal("10010", "订单不存在");
        }
        return order;
    }

    /** The order with its activity, contract, device, employee and store (detail and share). */
    private JSONObject join(JSONObject order) {
        JSONObject employee = Store.find(store.employees, "id", order.get("mid"));
        JSONObject shop = employee == null ? null : Store.find(store.stores, "id", employee.get("store_id"));
        JSONObject contract = Store.find(store.contracts, "id", order.get("contract"));
        String remark = order.getString("device_name");
        JSONObject out = copy(order);
        out.put("active_activename", get(Store.find(store.actives, "id", order.get("active")), "activename"));
        out.put("contract_name", get(contract, "name"));
        out.put("contract_stages", get(contract, "stages"));
        out.put("contract_price", get(contract, "price"));
        out.put("device_device_name", remark != null && !remark.isEmpty() ? remark
                : get(Store.find(store.devices, "id", order.get("device")), "device_name"));
        out.put("employee_name", get(employee, "name"));
        out.put("employee_code", get(employee, "code"));
        out.put("employee_alipay_account", get(employee, "alipay_account"));
        out.put("store_name", get(shop, "name"));
        out.put("profited", order.getIntValue("profited"));
        return out;
    }

    private Object cancel(Req r) throws Refusal {
        JSONObject order = order(r);
        if (!Store.unpaid(order)) {
            throw new Refusal("10011", "订单当前状态不能取消");
        }
        order.put("status", 8);
        r.msg = "取消成功";
        return null;
    }

    private Object complement(Req r) throws Refusal {
        JSONObject order = order(r);
        int status = order.getIntValue("status");
        if (status != 1 && status != 5) {
            throw new Refusal("10012", "订单未支付，不能补录合约");
        }
        String images = r.need("complement_img");
        try {
            JSON.parseArray(images, String.class);
        } catch (RuntimeException e) {
            throw new Refusal("10001", "参数错误complement_img");
        }
        order.put("complement_img", images);
        order.put("ngcrm", r.need("ngcrm"));
        r.msg = "补录成功";
        return null;
    }

    private Object refundInfo(Req r) throws Refusal {
        JSONObject order = order(r);
        JSONObject refund = store.refunds.get(order.getString("order_num"));
        if (refund == null) {
            throw new Refusal("10013", "该订单没有退款记录");
        }
        JSONObject out = copy(refund);
        out.put("status", order.getIntValue("status"));
        return out;
    }

    // ---- the APK download ----

    private static String apkName(JSONObject release) {
        return "app-" + release.getString("version_name") + ".apk";
    }

    private void download(HttpExchange ex, String name) throws IOException {
        boolean known = false;
        synchronized (store) {
            for (JSONObject release : store.releases) {
                known |= apkName(release).equals(name);
            }
        }
        // The body is 256 KiB of bytes from a Random seeded with the name's hash, with only the
        // two-byte "PK" that opens a ZIP file written over the start. A real APK is a whole ZIP
        // archive, so this file cannot be installed. The same name always yields the same bytes.
        // An unknown name gets 404 with the text "not found".
        byte[] apk = new byte[256 * 1024];
        new Random(name.hashCode()).nextBytes(apk);
        apk[0] = 'P';
        apk[1] = 'K';
        send(ex, known ? 200 : 404, "application/vnd.android.package-archive",
                known ? apk : "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject copy(JSONObject row) {
        return new JSONObject(new LinkedHashMap<>(row));
    }

    private static String get(JSONObject row, String key) {
        return row == null ? null : row.getString(key);
    }
}
