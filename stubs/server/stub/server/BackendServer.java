// Backend stand-in: replaces the app's server (JDK only, in-memory state from a seed); run `java stubs/server/stub/server/BackendServer.java [port] [seed]`.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {
    private static final String[] SHOP = ("shopName shopAddress provinces cities counties citiesId longitude latitude telephone facilityRent qualificationStatus "
            + "licenseNumber reason qualificationReason idcard idcardHandImg licenseImg id businessLicenseImg businessLicenseNumber idcardFrontImg idcardBackImg status").split(" ");
    private static final String[] EDIT = ("shopName shopAddress provinces cities counties longitude latitude logoImg idcard idcardHandImg idcardFrontImg idcardBackImg "
            + "licenseImg licenseNumber businessLicenseImg businessLicenseNumber").split(" ");
    private final HttpServer http;
    private final String base;
    private final Map<String, Object> db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 5000;

    public static void main(String[] a) throws IOException {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8989, Path.of(a.length > 1 ? a[1] : "stubs/server/seed.json"));
        System.out.println("后台替身已启动：" + s.base);
    }

    public static BackendServer start(int port, Path seed) throws IOException {
        return new BackendServer(port, seed);
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code the SMS stand-in sent to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    @SuppressWarnings("unchecked")
    private BackendServer(int port, Path seed) throws IOException {
        base = "http://127.0.0.1:" + port;
        db = (Map<String, Object>) files(parse(Files.readString(seed)));
        for (String k : "merchants devices orders leases recharges spending invoices ads refunds regions".split(" ")) db.putIfAbsent(k, new ArrayList<>());
        ((Map<String, Object>) db.getOrDefault("files", Map.of())).forEach((k, v) -> files.put(k, Base64.getMimeDecoder().decode((String) v)));
        ((Map<String, Object>) db.getOrDefault("tokens", Map.of())).forEach((k, v) -> tokens.put(k, (String) v));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Seed paths "/files/x" become absolute URLs of this server. */
    @SuppressWarnings("unchecked")
    private Object files(Object o) {
        if (o instanceof Map) ((Map<String, Object>) o).replaceAll((k, v) -> files(v));
        if (o instanceof List) ((List<Object>) o).replaceAll(this::files);
        return o instanceof String && ((String) o).startsWith("/files/") ? base + o : o;
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=utf-8";
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            out = files.get(path.substring(7));
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        } else {
            Object r;
            try {
                Map<String, Object> m = null;
                if (path.startsWith("/servers/") && (m = find(L("merchants"), tokens.get(ex.getRequestHeaders().getFirst("token")))) == null) throw new Fail(401, "登录超时");
                r = route(path, params(ex), m);
            } catch (Fail f) {
                r = map("status", f.code, "message", f.getMessage(), "data", null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = map("status", 400, "message", "参数错误", "data", null);
            }
            out = json(r).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) p.putAll((Map<String, Object>) parse(body));
        for (String q : (Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + (body.startsWith("{") ? "" : body)).split("&")) {
            String[] kv = q.split("=", 2);
            if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return p;
    }

    private Object route(String path, Map<String, Object> p, Map<String, Object> m) {
        switch (path) {
            case "/app/common/sendSmsForPhoneCode": {
                String phone = phone(p, "phone"), code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(phone, code);
                lastCodes.put(phone, code);
                codeTimes.put(phone, System.currentTimeMillis());
                System.out.println("[短信] 验证码 " + code + " 已发送至 " + phone + "，5分钟内有效");
                return ok("验证码已发送");
            }
            case "/app/common/sendSmsForPhoneCodeExists":
                if (byPhone(phone(p, "phone")) != null) throw new Fail(403, "该手机号已被注册");
                return ok(null);
            case "/app/merchants/merchantsSignBySmscode": {
                String phone = s(p, "telephone");
                code(phone, s(p, "smsCode"));
                Map<String, Object> me = byPhone(phone);
                if (me == null) L("merchants").add(me = map("id", String.valueOf(L("merchants").stream().mapToInt(x -> i(x.get("id"))).max().orElse(0) + 1),
                        "telephone", phone, "status", "1", "qualificationStatus", "1", "areaId", 0L, "balance", 0.0, "cashPledge", 0.0));
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, s(me, "id"));
                return ok(map("id", me.get("id"), "token", token, "status", me.get("status")));
            }
            case "/app/merchantsRederFacility/getProvince":
                return ok(names(L("regions")));
            case "/app/merchantsRederFacility/getCity":
                return ok(names(list(need(find(L("regions"), s(p, "province")), "地区不存在"))));
            case "/app/merchantsRederFacility/getCounty":
                return ok(names(list(need(find(cities(), s(p, "city")), "地区不存在"))));
            case "/servers/merchants/selectStatus":
                return ok(m.get("status"));
            case "/servers/appMerchants/details":
                return ok(shop(m));
            case "/servers/appMerchants/completion": {
                String st = s(p, "status"), qs = s(p, "qualificationStatus"), ms = s(m, "status"), mq = s(m, "qualificationStatus");
                if (st.equals("2") && !ms.equals("1") && !ms.equals("3")) throw new Fail(403, ms.equals("2") ? "店铺信息审核中，请勿重复提交" : "当前状态不能提交审核");
                if (st.equals("4") && !ms.equals("4")) throw new Fail(403, "店铺未通过审核，不能修改");
                if (qs.equals("2") && !mq.equals("1") && !mq.equals("3")) throw new Fail(403, mq.equals("2") ? "资质审核中，请勿重复提交" : "资质已通过审核");
                for (String k : EDIT) if (!s(p, k).isBlank()) m.put(k, s(p, k));
                if (i(p.get("citiesId")) > 0) m.put("citiesId", s(p, "citiesId"));
                if (i(p.get("areaId")) > 0) m.put("areaId", (long) i(p.get("areaId")));
                for (Map<String, Object> c : cities()) for (Map<String, Object> k : list(c)) if (s(k, "id").equals(s(m, "areaId"))) m.put("citiesId", s(c, "id"));
                if (st.equals("2")) { m.put("status", "2"); m.put("reason", ""); }
                if (qs.equals("2")) { m.put("qualificationStatus", "2"); m.put("qualificationReason", ""); }
                return ok("提交成功");
            }
            case "/servers/common/uploadbase64": {
                String img = s(p, "img");
                byte[] b = Base64.getMimeDecoder().decode(img.startsWith("data:") ? img.substring(img.indexOf(',') + 1) : img);
                if (b.length == 0) throw new Fail(400, "图片不能为空");
                String name = "img" + ++seq + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
                files.put(name, b);
                return ok(base + "/files/" + name);
            }
            case "/servers/appMerchants/serviceTelephone":
                return ok(db.get("servicePhone"));
            case "/servers/appMerchants/updateTelephone": {
                String phone = phone(p, "newTelephone");
                if (!s(p, "oldTelephone").equals(s(m, "telephone"))) throw new Fail(403, "原手机号不正确");
                if (byPhone(phone) != null) throw new Fail(403, "该手机号已被注册");
                code(phone, s(p, "smsCode"));
                m.put("telephone", phone);
                return ok("修改成功");
            }
            case "/servers/home/gather": {
                List<Map<String, Object>> os = mine("orders", m);
                String today = now().substring(0, 10);
                return ok(map("merchants", shop(m), "statistical", map("orderToday", count(os, o -> s(o, "sealTime").startsWith(today)), "ordersTotal", os.size(),
                        "sealNumber", count(os, this::sealed)), "activate", activate(m), "facility", devices(m),
                        "balance", d(m.get("balance")) < d(db.get("lowBalance")) ? "1" : "0"));
            }
            case "/servers/merchantsRederFacility/facilityStatistical": {
                List<Map<String, Object>> ds = devices(m);
                int used = count(ds, x -> "1".equals(x.get("status")));
                return ok(map("sumNumber", ds.size(), "employNumber", used, "leisureNumber", ds.size() - used, "activate", activate(m)));
            }
            case "/servers/merchantsRederFacility/facilityList":
                return ok(devices(m));
            case "/servers/merchantsRederFacility/selectMAC":
                return ok(free(by(L("devices"), "bluetooth", s(p, "bluetooth"))).get("facilityId"));
            case "/servers/merchantsRederFacility/facilityBound": {
                Map<String, Object> d = free(by(L("devices"), "facilityId", s(p, "facilityId")));
                if (activate(m) <= 0) throw new Fail(403, "可激活设备数量不足，请先租赁设备");
                d.put("merchantId", m.get("id"));
                d.put("electricity", s(p, "electricity").isBlank() ? "" : String.valueOf(Math.round(d(p.get("electricity")))));
                return ok("激活成功");
            }
            case "/servers/appOrder/orderList": {
                String st = s(p, "status");
                return ok(desc(mine("orders", m).stream().filter(o -> st.equals("0") || st.equals(s(o, "status"))), "sealTime"));
            }
            case "/servers/appOrder/orderDetail":
                return ok(need(find(mine("orders", m), s(p, "id")), "订单不存在"));
            case "/servers/common/getHandselPrice": {
                Map<String, Object> pr = price(i(p.get("areaId")));
                return ok(map("price", d(pr.get("price")), "maxNum", Math.max(0, i(pr.get("maxNum")) - leased(m))));
            }
            case "/servers/common/addOrder": {
                String type = s(p, "paymentType"), id;
                double money;
                if (type.equals("1")) {
                    Map<String, Object> pr = price(i(m.get("areaId")));
                    int n = i(p.get("deviceNmuber"));
                    if (n < 1 || n > i(pr.get("maxNum")) - leased(m)) throw new Fail(403, "租赁数量超出可租赁范围");
                    money = r2(n * d(pr.get("price")));
                    L("leases").add(map("id", id = "ZL" + ++seq, "merchantId", m.get("id"), "deviceNmuber", n, "cashPledge", money, "pay", "", "orderStatus", "2", "createTime", now()));
                } else if (type.equals("2")) {
                    money = r2(d(p.get("money")));
                    if (money <= 0) throw new Fail(400, "充值金额不正确");
                    L("recharges").add(map("id", id = "CZ" + ++seq, "merchantId", m.get("id"), "money", money, "pay", "", "orderStatus", 2, "createTime", now()));
                } else throw new Fail(400, "支付类型错误");
                return ok(map("id", id, "orderInfo", type.equals("1") ? "设备押金" : "账户充值", "money", String.valueOf(money)));
            }
            case "/servers/finPayment/balancePay": {
                String type = s(p, "paymentType"), way = s(p, "paymentMethod");
                if (!type.equals("1") && !type.equals("2")) throw new Fail(400, "支付类型错误");
                if (!way.equals("1") && !way.equals("2")) throw new Fail(400, "支付方式错误");
                Map<String, Object> o = need(find(mine(type.equals("1") ? "leases" : "recharges", m), s(p, "orderNo")), "订单不存在");
                if (s(o, "orderStatus").equals("1")) throw new Fail(403, "订单已支付");
                o.put("pay", way);
                String subject = type.equals("1") ? "设备押金" : "账户充值", money = String.format("%.2f", d(o.get(type.equals("1") ? "cashPledge" : "money")));
                // The sign is the fixed text SANDBOX rather than an RSA2 signature over these
                // parameters, so Alipay's app payment, which verifies that signature, would not
                // accept this order string.
                if (way.equals("1")) return ok("app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&version=1.0&timestamp=" + now()
                        + "&biz_content=" + json(map("out_trade_no", o.get("id"), "total_amount", money, "subject", subject)) + "&sign_type=RSA2&sign=SANDBOX");
                // The appid, partnerid and sign are fixed here and the prepayid is built from the
                // order id, whereas WeChat Pay's app payment needs a prepay id that WeChat Pay
                // issues and a signature it can verify.
                return ok(json(map("appid", "wxstub0000000001", "partnerid", "1900000001", "prepayid", "wx" + o.get("id"), "package", "Sign=WXPay",
                        "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "SANDBOX")));
            }
            case "/servers/appLeaseRecord/list":
                return ok(desc(mine("leases", m).stream(), "createTime"));
            case "/servers/appLeaseRecord/recordDetail":
                return ok(need(find(mine("leases", m), s(p, "id")), "记录不存在"));
            case "/servers/appSpendingDetail/spendingList":
                return ok(period(mine("spending", m), s(p, "time")));
            case "/servers/appSpendingDetail/spendingDetail":
                return ok(need(find(mine("spending", m), s(p, "id")), "记录不存在"));
            case "/servers/appRechargeRecord/rechargeList":
                return ok(period(mine("recharges", m), s(p, "time")));
            case "/servers/appRechargeRecord/rechargeDetail":
                return ok(need(find(mine("recharges", m), s(p, "id")), "记录不存在"));
            case "/servers/refundApplication/apply": {
                List<Map<String, Object>> rs = desc(mine("refunds", m).stream(), "createTime");
                return ok(map("cashPledge", d(m.get("cashPledge")), "balance", d(m.get("balance")), "status", rs.isEmpty() ? null : rs.get(0).get("status")));
            }
            case "/servers/refundApplication/application":
                if (count(mine("refunds", m), x -> "3".equals(x.get("status"))) > 0) throw new Fail(403, "退费申请审核中，请勿重复提交");
                L("refunds").add(map("id", "TF" + ++seq, "merchantId", m.get("id"), "cashPledge", d(m.get("cashPledge")), "balance", d(m.get("balance")), "status", "3", "createTime", now()));
                return ok(true);
            case "/servers/appMerchantsInvoice/invoiceList":
                return ok(desc(mine("invoices", m).stream(), "createTime"));
            case "/servers/appMerchantsInvoice/invoiceApply": {
                Map<String, Object> v = need(find(mine("invoices", m), s(p, "id")), "发票记录不存在");
                if (!"2".equals(v.get("status"))) throw new Fail(403, "该记录不能申请开票");
                for (String k : "ein rise riseName type email".split(" ")) v.put(k, s(p, k));
                v.put("status", "3");
                return ok(true);
            }
            case "/servers/appMerchantsAdvertising/advertisingAdd":
                if (s(p, "img").isBlank()) throw new Fail(400, "请上传广告图片");
                L("ads").add(map("id", (long) L("ads").stream().mapToInt(x -> i(x.get("id"))).max().orElse(0) + 1, "merchantId", m.get("id"), "img", s(p, "img"), "link", s(p, "link")));
                return ok("添加成功");
            case "/servers/appMerchantsAdvertising/advertisingList":
                return ok(mine("ads", m));
            case "/servers/appMerchantsAdvertising/advertisingDelete": {
                List<String> ids = Arrays.asList(s(p, "ids").split(","));
                if (!L("ads").removeIf(x -> m.get("id").equals(x.get("merchantId")) && ids.contains(s(x, "id")))) throw new Fail(404, "广告不存在");
                return ok(true);
            }
            case "/servers/common/getVersion":
                return ok(db.get("version"));
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    // ---- state helpers

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> L(String k) {
        return (List<Map<String, Object>>) db.get(k);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> x) {
        return (List<Map<String, Object>>) x.getOrDefault("list", List.of());
    }

    private List<Map<String, Object>> cities() {
        return L("regions").stream().flatMap(x -> list(x).stream()).collect(Collectors.toList());
    }

    private static List<Object> names(List<Map<String, Object>> l) {
        return l.stream().map(x -> map("id", x.get("id"), "name", x.get("name"))).collect(Collectors.toList());
    }

    private List<Map<String, Object>> mine(String k, Map<String, Object> m) {
        String key = k.equals("invoices") ? "merchantsId" : "merchantId";
        return L(k).stream().filter(x -> m.get("id").equals(x.get(key))).collect(Collectors.toList());
    }

    private static Map<String, Object> by(List<Map<String, Object>> l, String k, String v) {
        return l.stream().filter(x -> s(x, k).equals(v)).findFirst().orElse(null);
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String id) {
        return id == null ? null : by(l, "id", id);
    }

    private static <T> T need(T t, String msg) {
        if (t == null) throw new Fail(404, msg);
        return t;
    }

    private Map<String, Object> byPhone(String phone) {
        return by(L("merchants"), "telephone", phone);
    }

    private static String phone(Map<String, Object> p, String k) {
        if (!s(p, k).matches("1[3-9]\\d{9}")) throw new Fail(400, "手机号格式不正确");
        return s(p, k);
    }

    /** Checks the code sent to this phone and uses it up. */
    private void code(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone)) || System.currentTimeMillis() - codeTimes.get(phone) > 300_000) throw new Fail(400, "验证码错误或已过期");
        codes.remove(phone);
    }

    private Map<String, Object> shop(Map<String, Object> m) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : SHOP) r.put(k, s(m, k));
        r.put("logoImg", s(m, "logoImg").isEmpty() ? null : m.get("logoImg"));
        r.put("areaId", i(m.get("areaId")));
        r.put("balance", d(m.get("balance")));
        r.put("cashPledge", d(m.get("cashPledge")));
        r.put("deviceNmuber", String.valueOf(leased(m)));
        r.put("spending", String.valueOf(r2(mine("spending", m).stream().filter(x -> s(x, "status").equals("2")).mapToDouble(x -> d(x.get("money"))).sum())));
        return r;
    }

    private boolean sealed(Map<String, Object> o) {
        return s(o, "status").equals("1") || s(o, "status").equals("2");
    }

    private List<Map<String, Object>> devices(Map<String, Object> m) {
        return mine("devices", m).stream().map(d -> {
            List<Map<String, Object>> os = L("orders").stream().filter(o -> s(o, "bluetooth").equals(s(d, "bluetooth"))).collect(Collectors.toList());
            return map("serial", s(d, "serial"), "status", count(os, this::sealed) > 0 ? "1" : "0", "bluetooth", d.get("bluetooth"), "facilityId", d.get("facilityId"),
                    "useNumber", String.valueOf(os.size() - count(os, this::sealed)), "electricity", s(d, "electricity"));
        }).collect(Collectors.toList());
    }

    private Map<String, Object> free(Map<String, Object> d) {
        if (!s(need(d, "设备不存在"), "merchantId").isEmpty()) throw new Fail(403, "该设备已被绑定");
        return d;
    }

    /** Devices of paid lease orders. */
    private int leased(Map<String, Object> m) {
        return mine("leases", m).stream().filter(x -> s(x, "orderStatus").equals("1")).mapToInt(x -> i(x.get("deviceNmuber"))).sum();
    }

    private int activate(Map<String, Object> m) {
        return Math.max(0, leased(m) - mine("devices", m).size());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> price(int areaId) {
        Map<String, Object> ps = (Map<String, Object>) db.get("prices");
        return (Map<String, Object>) ps.getOrDefault(String.valueOf(areaId), ps.get("default"));
    }

    /** One summary for the month (yyyy-MM, grouped by day) or year (yyyy, grouped by month). */
    private List<Object> period(List<Map<String, Object>> recs, String time) {
        if (!time.matches("\\d{4}(-\\d{2})?")) throw new Fail(400, "时间格式错误");
        List<Map<String, Object>> in = desc(recs.stream().filter(x -> s(x, "createTime").startsWith(time)), "createTime");
        if (in.isEmpty()) return List.of();
        boolean month = time.length() == 7;
        Map<String, List<Map<String, Object>>> g = new LinkedHashMap<>();
        for (Map<String, Object> x : in) {
            String t = s(x, "createTime");
            g.computeIfAbsent(t.substring(5, 7) + "月" + (month ? t.substring(8, 10) + "日" : ""), k -> new ArrayList<>()).add(x);
        }
        List<Object> l2 = g.entrySet().stream().map(e -> sum(e.getKey(), e.getValue(), e.getValue())).collect(Collectors.toList());
        return List.of(sum(time.substring(0, 4) + "年" + (month ? time.substring(5) + "月" : ""), in, l2));
    }

    private static Map<String, Object> sum(String label, List<Map<String, Object>> recs, List<?> list) {
        return map("createTime", label, "money", r2(recs.stream().mapToDouble(x -> d(x.get("money"))).sum()), "monad", recs.size(), "list", list);
    }

    private static List<Map<String, Object>> desc(java.util.stream.Stream<Map<String, Object>> l, String k) {
        return l.sorted(Comparator.comparing((Map<String, Object> x) -> s(x, k)).reversed()).collect(Collectors.toList());
    }

    private static <T> int count(List<T> l, Predicate<T> f) {
        return (int) l.stream().filter(f).count();
    }

    // ---- values

    private static Map<String, Object> ok(Object data) {
        return map("status", 200, "message", "操作成功", "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v instanceof Number && !(v instanceof Double) ? String.valueOf(((Number) v).longValue()) : v.toString();
    }

    private static double d(Object o) {
        return o == null || o.toString().isBlank() ? 0 : Double.parseDouble(o.toString());
    }

    private static int i(Object o) {
        return (int) d(o);
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---- tiny JSON reader and writer

    static Object parse(String s) {
        return val(s, new int[]{0});
    }

    private static void ws(String s, int[] i) {
        while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
    }

    private static Object val(String s, int[] i) {
        ws(s, i);
        char c = s.charAt(i[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i[0]++;
            ws(s, i);
            if (s.charAt(i[0]) == (c == '{' ? '}' : ']')) i[0]++;
            else do {
                if (c == '[') l.add(val(s, i));
                else {
                    String k = (String) val(s, i);
                    ws(s, i);
                    i[0]++;
                    m.put(k, val(s, i));
                }
                ws(s, i);
            } while (s.charAt(i[0]++) == ',');
            return c == '{' ? m : l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (char ch = s.charAt(++i[0]); ch != '"'; ch = s.charAt(++i[0])) {
                if (ch == '\\') {
                    ch = s.charAt(++i[0]);
                    int e = "nrtbf".indexOf(ch);
                    if (e >= 0) ch = "\n\r\t\b\f".charAt(e);
                    else if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16); i[0] += 4; }
                }
                b.append(ch);
            }
            i[0]++;
            return b.toString();
        }
        for (String w : new String[]{"true", "false", "null"}) if (s.startsWith(w, i[0])) { i[0] += w.length(); return w.equals("null") ? null : w.equals("true"); }
        int st = i[0];
        while (i[0] < s.length() && "+-.eE0123456789".indexOf(s.charAt(i[0])) >= 0) i[0]++;
        String n = s.substring(st, i[0]);
        return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
    }

    static String json(Object o) {
        if (o instanceof Map) return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection) return ((Collection<?>) o).stream().map(BackendServer::json).collect(Collectors.joining(",", "[", "]"));
        if (!(o instanceof String)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) o).toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
