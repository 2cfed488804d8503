/*
 * A small working replacement of the app's server, for runs and tests here.
 *
 * It stands in for the app's backend: JSON-over-POST endpoints under Consultant/, File/ and
 * Business/, plus plain GETs for the pages, uploaded pictures and logos it hands out. Every
 * reply is computed from the request and the small seeded data and state held below.
 */
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class AppServer {

    // ---- Seeded data (public so tests can use it) ----

    public static final String CONSULTANT_MOBILE = "13800138000";
    public static final String CONSULTANT_NAME = "张晓明";
    public static final String CONSULTANT_APP_USER_ID = "skb_gw_1001";
    public static final String CONSULTANT_SKB_ID = "1001";
    public static final int CONSULTANT_SKB_TYPE = 1;
    /** Relative to baseUrl(); replies carry baseUrl() + this. */
    public static final String CONSULTANT_LOGO_PATH = "File/Logo/1001.png";

    public static final String CONSULTANT2_MOBILE = "13900139000";
    public static final String CONSULTANT2_NAME = "李丽";
    public static final String CONSULTANT2_APP_USER_ID = "skb_gw_1002";
    public static final String CONSULTANT2_SKB_ID = "1002";
    public static final int CONSULTANT2_SKB_TYPE = 2;
    public static final String CONSULTANT2_LOGO_PATH = "File/Logo/1002.png";

    public static final String BUSINESS_MOBILE = "13700137000";
    public static final String BUSINESS_PASSWORD = "abc123";
    public static final String BUSINESS_APP_USER_ID = "skb_biz_2001";
    public static final String BUSINESS_ID = "2001";
    public static final String BUSINESS_DISTRIBUTION_ID = "3001";
    public static final String BUSINESS_LOGIN_TYPE = "1";
    public static final String BUSINESS_SHOW_NAME = "海风旅行社";
    public static final String BUSINESS_LOGO_PATH = "File/Logo/2001.png";

    /** One product page of the first consultant: path, id and the price its share Desc ends with. */
    public static final String PRODUCT_PATH = "Page/1001/Product/101";
    public static final String PRODUCT_ID = "101";
    public static final int PRODUCT_PRICE = 2999;
    public static final String NOTICE_PATH = "Page/1001/Notice/1";

    public static final String LATEST_VERSION = "2.0";
    /** Versions below this must update. */
    public static final String MIN_VERSION = "1.0";

    private record Consultant(String mobile, String name, String appUserId, String skbId, int skbType,
                              String logoPath) {}

    private record Business(String mobile, String password, String appUserId, String businessId,
                            String distributionId, String loginType, String showName, String logoPath,
                            String substationId, String substationName) {}

    private record Product(String skbId, String id, String title, int price) {}

    private record Page(String path, String type, String productId, String title, String desc, String picPath) {}

    private static final class Customer {
        final String id, easemobPwd;
        Consultant consultant;
        String mobile = "", isValidMobile = "0", nickName, userName = "", headUrl = "";

        Customer(String id, String easemobPwd) {
            this.id = id;
            this.easemobPwd = easemobPwd;
            this.nickName = "游客" + id;
        }
    }

    /** Thrown to answer with an error reply: HTTP 200 for refusals of an endpoint, else 400/404. */
    private static final class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Failure(String code, String message) {
            this(200, code, message);
        }
    }

    private static final List<Consultant> CONSULTANTS = List.of(
            new Consultant(CONSULTANT_MOBILE, CONSULTANT_NAME, CONSULTANT_APP_USER_ID, CONSULTANT_SKB_ID,
                    CONSULTANT_SKB_TYPE, CONSULTANT_LOGO_PATH),
            new Consultant(CONSULTANT2_MOBILE, CONSULTANT2_NAME, CONSULTANT2_APP_USER_ID, CONSULTANT2_SKB_ID,
                    CONSULTANT2_SKB_TYPE, CONSULTANT2_LOGO_PATH));

    private static final List<Business> BUSINESSES = List.of(
            new Business(BUSINESS_MOBILE, BUSINESS_PASSWORD, BUSINESS_APP_USER_ID, BUSINESS_ID,
                    BUSINESS_DISTRIBUTION_ID, BUSINESS_LOGIN_TYPE, BUSINESS_SHOW_NAME, BUSINESS_LOGO_PATH,
                    "10", "三亚分站"));

    private static final List<Product> PRODUCTS = List.of(
            new Product(CONSULTANT_SKB_ID, PRODUCT_ID, "5天4晚 三亚自由行", PRODUCT_PRICE),
            new Product(CONSULTANT_SKB_ID, "102", "3日 桂林山水游", 1680),
            new Product(CONSULTANT_SKB_ID, "103", "7天6晚 云南大理丽江", 4599),
            new Product(CONSULTANT2_SKB_ID, "201", "6天5晚 普吉岛海岛游", 5299),
            new Product(CONSULTANT2_SKB_ID, "202", "2日 杭州西湖休闲游", 899));

    /** Page name, PageType and title suffix of each consultant's five own pages. */
    private static final String[][] CONSULTANT_PAGES = {
            {"Home", "1", "的旅行主页"}, {"Self", "0", "的个人中心"}, {"TeJia", "3", "的特价线路"},
            {"Navi", "4", "的导航"}, {"Found", "5", "的发现"}};

    private static final Map<String, Page> PAGES = buildPages();

    private static Map<String, Page> buildPages() {
        Map<String, Page> pages = new LinkedHashMap<>();
        for (Consultant c : CONSULTANTS) {
            for (String[] p : CONSULTANT_PAGES) {
                String path = "Page/" + c.skbId() + "/" + p[0];
                pages.put(path, new Page(path, p[1], "", c.name() + p[2], "旅游顾问" + c.name() + "为您服务", c.logoPath()));
            }
        }
        for (Product p : PRODUCTS) {
            String path = "Page/" + p.skbId() + "/Product/" + p.id();
            pages.put(path, new Page(path, "2", p.id(), p.title(), p.title() + " 仅售 " + p.price() + " 元",
                    logoOf(p.skbId())));
        }
        pages.put(NOTICE_PATH, new Page(NOTICE_PATH, "9", "", "春节出游须知", "春节期间出行请提前预订", CONSULTANT_LOGO_PATH));
        return pages;
    }

    private static String logoOf(String skbId) {
        return CONSULTANTS.stream().filter(c -> c.skbId().equals(skbId)).findFirst().orElseThrow().logoPath();
    }

    // ---- Server state ----

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsTexts = new HashMap<>();
    private final List<byte[]> pictures = new ArrayList<>();
    private int customerCounter;

    private final Map<String, Function<JsonObject, JsonObject>> routes = Map.ofEntries(
            Map.entry("Consultant/BindConsultantApp", this::bindConsultant),
            Map.entry("Consultant/GetMobileCaptche", this::sendCaptcha),
            Map.entry("Consultant/BindCustomerMobile", this::bindMobile),
            Map.entry("Consultant/GetConsultantInfo", this::consultantInfo),
            Map.entry("Consultant/GetAppSkbCustomerUserInfo", this::customerInfo),
            Map.entry("Consultant/UpdateAppSkbCustomerUserInfo", this::updateCustomer),
            Map.entry("Consultant/GetPageType", this::pageType),
            Map.entry("Consultant/NewVersion", this::newVersion),
            Map.entry("File/UploadPicture", this::uploadPicture),
            Map.entry("Business/LoginQuick", this::loginQuick),
            Map.entry("Business/BindingSkb", this::bindingSkb));

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static AppServer start() {
        try {
            AppServer server = new AppServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS text "sent" to that mobile, or null. */
    public synchronized String lastSms(String mobile) {
        return smsTexts.get(mobile);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            // The raw target: getPath() would read "//Consultant/X" as host "Consultant", path "/X".
            String path = pathOf(ex.getRequestURI().toString());
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            try {
                sendJson(ex, 200, answer(path, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Failure f) {
                sendJson(ex, f.status, error(f.code, f.getMessage()));
            } catch (RuntimeException e) {
                sendJson(ex, 500, error("SERVER", "服务器错误: " + e));
            }
        }
    }

    /** Runs the endpoint at path on a JSON request body; state changes happen one request at a time. */
    private synchronized JsonObject answer(String path, String text) {
        Function<JsonObject, JsonObject> route = routes.get(path);
        if (route == null) throw new Failure(404, "NOT_FOUND", "接口不存在: " + path);
        JsonElement body;
        try {
            body = JsonParser.parseString(text);
        } catch (JsonParseException e) {
            body = null;
        }
        if (body == null || !body.isJsonObject()) throw new Failure(400, "BAD_JSON", "请求格式错误");
        JsonObject reply = route.apply(body.getAsJsonObject());
        reply.addProperty("IsSuccess", "1");
        reply.addProperty("ErrorMsg", "");
        reply.addProperty("ErrorCode", "");
        return reply;
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        Page page = PAGES.get(path);
        if (page != null) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.title()
                    + "</title></head><body><h1>" + page.title() + "</h1><p>" + page.desc() + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (picture(path) instanceof byte[] bytes) {
            send(ex, 200, "image/jpeg", bytes);
        } else if (isLogo(path)) {
            send(ex, 200, "image/png", logoImage(path));
        } else {
            sendJson(ex, 404, error("NOT_FOUND", "资源不存在: " + path));
        }
    }

    /** The uploaded picture at a "File/Picture/<n>.jpg" path, or null. */
    private synchronized byte[] picture(String path) {
        if (!path.matches("File/Picture/\\d{1,9}\\.jpg")) return null;
        int n = Integer.parseInt(path.substring("File/Picture/".length(), path.length() - ".jpg".length()));
        return n >= 1 && n <= pictures.size() ? pictures.get(n - 1) : null;
    }

    private static boolean isLogo(String path) {
        return CONSULTANTS.stream().anyMatch(c -> c.logoPath().equals(path))
                || BUSINESSES.stream().anyMatch(b -> b.logoPath().equals(path));
    }

    /** A small square PNG, its colour derived from the logo path. */
    private static byte[] logoImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16 * 16; i++) image.setRGB(i % 16, i / 16, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * The routing path of a URL or request target: scheme, host, port, query and fragment dropped,
     * repeated slashes collapsed, no leading or trailing slash ("http://h:1//Page/1001/Home?x" -> "Page/1001/Home").
     */
    private static String pathOf(String url) {
        int scheme = url.indexOf("://");
        if (scheme >= 0) {
            int slash = url.indexOf('/', scheme + 3);
            url = slash < 0 ? "" : url.substring(slash);
        }
        return url.replaceAll("[?#].*", "").replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private static JsonObject error(String code, String message) {
        return json("IsSuccess", "", "ErrorMsg", message, "ErrorCode", code);
    }

    /** A JSON object from key, value pairs; values are strings, numbers or JSON elements. */
    private static JsonObject json(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            switch (pairs[i + 1]) {
                case JsonElement e -> json.add(key, e);
                case Number n -> json.addProperty(key, n);
                case Object o -> json.addProperty(key, o.toString());
            }
        }
        return json;
    }

    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static String required(JsonObject body, String key, String what) {
        String value = str(body, key);
        if (value.isEmpty()) throw new Failure("PARAM", what + "不能为空");
        return value;
    }

    private Customer customer(JsonObject body) {
        Customer c = customers.get(str(body, "AppSkbUserId"));
        if (c == null) throw new Failure("NO_USER", "用户不存在，请先绑定顾问");
        return c;
    }

    // ---- Consultant endpoints ----

    private JsonObject bindConsultant(JsonObject body) {
        String mobile = required(body, "Mobile", "顾问手机号");
        Consultant consultant = CONSULTANTS.stream().filter(c -> c.mobile().equals(mobile)).findFirst()
                .orElseThrow(() -> new Failure("NO_CONSULTANT", "未找到该手机号的顾问"));
        Customer c = customers.get(str(body, "AppSkbUserId"));
        if (c == null) {
            c = new Customer("c" + (++customerCounter), Long.toHexString(random.nextLong() | Long.MIN_VALUE));
            customers.put(c.id, c);
        }
        c.consultant = consultant;
        return json("AppSkbUserId", c.id, "EasemobPwd", c.easemobPwd, "AppUserID", consultant.appUserId(),
                "SkbID", consultant.skbId(), "SkbType", consultant.skbType());
    }

    private JsonObject sendCaptcha(JsonObject body) {
        String mobile = required(body, "Mobile", "手机号");
        String captcha = String.valueOf(100000 + random.nextInt(900000));
        captchas.put(mobile, captcha);
        smsTexts.put(mobile, "您的验证码是 " + captcha + "，请勿泄露");
        return json();
    }

    private JsonObject bindMobile(JsonObject body) {
        String mobile = required(body, "Mobile", "手机号");
        Customer c = customer(body);
        String expected = captchas.get(mobile);
        if (expected == null || !expected.equals(str(body, "Captche"))) throw new Failure("CAPTCHA", "验证码错误");
        captchas.remove(mobile);
        c.mobile = mobile;
        c.isValidMobile = "1";
        return json("AppSkbUserId", c.id);
    }

    private JsonObject consultantInfo(JsonObject body) {
        Consultant consultant = customer(body).consultant;
        if (consultant == null) throw new Failure("NO_CONSULTANT", "尚未绑定顾问");
        String pages = baseUrl() + "Page/" + consultant.skbId() + "/";
        JsonObject reply = json("ConsultantUrl", pages + "Home", "ConsultantLogo", baseUrl() + consultant.logoPath(),
                "ConsultantName", consultant.name());
        for (String[] p : CONSULTANT_PAGES) reply.addProperty("Consultant" + p[0] + "Url", pages + p[0]);
        return reply;
    }

    private JsonObject customerInfo(JsonObject body) {
        return customerJson(customer(body));
    }

    private JsonObject updateCustomer(JsonObject body) {
        Customer c = customer(body);
        String value = required(body, "UpdateValue", "修改内容");
        switch (str(body, "UpdateType")) {
            case "1" -> c.headUrl = value;
            case "2" -> c.nickName = value;
            case "3" -> c.userName = value;
            case "4" -> {
                c.mobile = value;
                c.isValidMobile = "1";
            }
            default -> throw new Failure("PARAM", "未知的修改类型");
        }
        return customerJson(c);
    }

    private static JsonObject customerJson(Customer c) {
        return json("AppSkbUserId", c.id, "CustomerMobile", c.mobile,
                "IsVaildMobile", c.isValidMobile, "NickName", c.nickName, "UserName", c.userName, "HeadUrl", c.headUrl);
    }

    private JsonObject pageType(JsonObject body) {
        Page page = PAGES.get(pathOf(required(body, "PageUrl", "页面地址")));
        if (page == null) throw new Failure("NO_PAGE", "未知页面");
        JsonObject share = json("Title", page.title(), "Desc", page.desc(), "Url", baseUrl() + page.path(),
                "Pic", baseUrl() + page.picPath());
        return json("PageType", page.type(), "ProductID", page.productId(), "ShareInfo", share);
    }

    private JsonObject newVersion(JsonObject body) {
        String version = str(body, "Version");
        return json("NewVersion", json(
                "IsHaveNewVersion", compareVersions(version, LATEST_VERSION) < 0 ? 1 : 0,
                "RemindType", "1",
                "IsMustUpdate", compareVersions(version, MIN_VERSION) < 0 ? 1 : 0,
                "VersionCode", LATEST_VERSION,
                "Size", "12.5MB",
                "LinkUrl", baseUrl() + "File/App/" + LATEST_VERSION + ".apk",
                "IOSUpdateType", 0));
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"); non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int cmp = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (cmp != 0) return cmp;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---- File endpoint ----

    private JsonObject uploadPicture(JsonObject body) {
        String data = required(body, "FileStreamData", "图片数据").replaceAll("\\s", "");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Failure("BAD_PICTURE", "图片数据格式错误");
        }
        if (bytes.length == 0) throw new Failure("BAD_PICTURE", "图片数据为空");
        pictures.add(bytes);
        return json("PicUrl", baseUrl() + "File/Picture/" + pictures.size() + ".jpg");
    }

    // ---- Business endpoints ----

    private JsonObject loginQuick(JsonObject body) {
        String mobile = str(body, "Mobile"), password = str(body, "LoginPassword");
        return loginResult(BUSINESSES.stream()
                .filter(b -> b.mobile().equals(mobile) && b.password().equals(password)).findFirst()
                .orElseThrow(() -> new Failure("LOGIN", "手机号或密码错误")));
    }

    private JsonObject bindingSkb(JsonObject body) {
        return loginResult(BUSINESSES.stream()
                .filter(b -> b.appUserId().equals(str(body, "AppUserID")) && b.businessId().equals(str(body, "BusinessID"))
                        && b.distributionId().equals(str(body, "DistributionID"))
                        && b.loginType().equals(str(body, "LoginType")))
                .findFirst()
                .orElseThrow(() -> new Failure("BINDING", "商家账号信息不匹配")));
    }

    private JsonObject loginResult(Business b) {
        return json("AppUserID", b.appUserId(), "BusinessID", b.businessId(), "LoginType", b.loginType(),
                "DistributionID", b.distributionId(), "ShowName", b.showName(), "LoginName", b.mobile(),
                "LoginAvatar", baseUrl() + b.logoPath(), "DisturbSwitch", "0",
                "SubstationId", b.substationId(), "SubstationName", b.substationName());
    }
}
