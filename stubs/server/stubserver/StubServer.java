// Server stand-in, not the real backend: a small HTTP server on 127.0.0.1 (free port) that answers
// every request of the app (start config, version, users and sites, tokens, captcha and SMS codes,
// passwords, home URLs and pages, search lists, bills, uploads, packets) from state kept in memory.
// Built for the tests and the start command only, never into the app.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** The key the app encrypts new passwords with (AES/CBC/PKCS5Padding, key bytes as IV). */
    static final String AES_KEY = "AES_KEY_16_BYTES";
    static final int PAGE_SIZE = 10;
    /** 7-segment masks of the digits 0-9, bit 0 = top ... bit 6 = middle. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static class Site {
        String id;
        String name;
        String unionId;
        String domainName;
        String loginBgFileUrl;
        String loginLogoFileUrl;
        String appLoginImgUrl;
        String appType = "5";
    }

    static class User {
        String id;
        String name;
        String password;
        String mobile;
        String uploadSet = "2";
        List<Site> sites = new ArrayList<>();
    }

    static class Sms {
        String msgId;
        String mobile;
        String code;
        boolean forReset;
    }

    static class Bill {
        String id;
        String fileName;
        byte[] content;
        String digest;
        String remark;
        String billCode;
        boolean abandoned;
        List<String> notes = new ArrayList<>();
    }

    static class SearchList {
        boolean paged;
        List<Map<String, String>> records = new ArrayList<>();
    }

    /** A failed request: answered with success false and this message. */
    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    /** A token this server did not issue: answered with status 800. */
    static class Expired extends RuntimeException {
    }

    static class NotFound extends RuntimeException {
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer server;

    private final Map<String, Site> sites = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Sms> smsById = new HashMap<>();
    private Sms lastSms;
    private final Map<String, Boolean> resetAllowed = new HashMap<>();
    private final List<Map<String, String>> environments = new ArrayList<>();
    private int lastVersion = 1;
    private int minVersion = 1;
    private String updateContext = "";
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private final Map<String, User> reimbOwners = new LinkedHashMap<>();
    private final Map<String, List<String>> reimbBills = new LinkedHashMap<>();
    private final Map<String, List<String>> packedBills = new LinkedHashMap<>();
    private final List<Map<String, Object>> packetRequests = new ArrayList<>();
    private final Map<String, SearchList> searchLists = new LinkedHashMap<>();
    private int sequence;

    public StubServer() {
        seedSearchLists();
    }

    public synchronized StubServer start() throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        environments.add(env("本机", url()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address, e.g. http://127.0.0.1:40123/ (what the app keeps as "baseUrl"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- set-up and getters for the tests and the start command ----

    /** Adds a user; an empty mobile means no phone is bound yet. Returns the user id. */
    public synchronized String addUser(String name, String password, String mobile, String... siteNames) {
        User user = new User();
        user.id = "U" + (++sequence);
        user.name = name;
        user.password = password;
        user.mobile = mobile == null ? "" : mobile;
        for (String siteName : siteNames) {
            Site site = sites.get(siteName);
            if (site == null) {
                site = new Site();
                site.id = "S" + (++sequence);
                site.name = siteName;
                site.unionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                site.domainName = "127.0.0.1:" + server.getAddress().getPort();
                site.loginBgFileUrl = url() + "files/" + site.id + "-bg";
                site.loginLogoFileUrl = url() + "files/" + site.id + "-logo";
                site.appLoginImgUrl = url() + "files/" + site.id + "-login";
                sites.put(siteName, site);
            }
            user.sites.add(site);
        }
        users.add(user);
        return user.id;
    }

    /** Lists one more environment in the start config. */
    public synchronized void addEnvironment(String name, String url) {
        environments.add(env(name, url));
    }

    public synchronized void setVersion(int lastVersion, int minVersion, String updateContext) {
        this.lastVersion = lastVersion;
        this.minVersion = minVersion;
        this.updateContext = updateContext;
    }

    /** The code the last captcha picture for this mobile shows. */
    public synchronized String captchaCode(String mobile) {
        return captchas.get(mobile);
    }

    /** The last SMS code sent, as the phone would receive it. */
    public synchronized String lastSmsCode() {
        return lastSms == null ? null : lastSms.code;
    }

    public synchronized String passwordOf(String name) {
        return userByName(name).password;
    }

    public synchronized String mobileOf(String name) {
        return userByName(name).mobile;
    }

    public synchronized String uploadSetOf(String name) {
        return userByName(name).uploadSet;
    }

    /** The user a token was issued to, or null. */
    public synchronized String userOfToken(String token) {
        User user = tokens.get(token);
        return user == null ? null : user.name;
    }

    /** Stores a bill image as an upload would; returns its id. */
    public synchronized String addBill(String fileName, byte[] content) {
        return storeBill(fileName, content, null).id;
    }

    /** Adds an exception the recognition found on a bill. */
    public synchronized void addBillException(String billId, String text) {
        bill(billId).notes.add(text);
    }

    public synchronized boolean isBillAbandoned(String billId) {
        return bill(billId).abandoned;
    }

    public synchronized String billRemark(String billId) {
        return bill(billId).remark;
    }

    /** The bill ids joined to a reimbursement (applyReimbNo). */
    public synchronized List<String> reimbursementBills(String applyReimbNo) {
        List<String> ids = reimbBills.get(applyReimbNo);
        return ids == null ? new ArrayList<>() : new ArrayList<>(ids);
    }

    public synchronized List<Map<String, Object>> packetRequests() {
        return new ArrayList<>(packetRequests);
    }

    /** Address of a search list: company, staff, payeeDept, reimbType, project, positionInfo, ... */
    public String searchUrl(String kind) {
        return url() + "app/search/" + kind + ".json";
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;
        try {
            Map<String, Object> p = new HashMap<>();
            List<Object[]> files = new ArrayList<>();
            readParams(exchange, p, files);
            Object answer;
            synchronized (this) {
                answer = route(exchange.getRequestURI().getPath(), p, files);
            }
            if (answer instanceof byte[]) {
                type = exchange.getRequestURI().getPath().startsWith("/files/") ? "image/jpeg" : "application/octet-stream";
                body = (byte[]) answer;
            } else if (answer instanceof String) {
                type = "text/html;charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure e) {
            // The packet answer has no envelope, so its failure is told by the status.
            status = exchange.getRequestURI().getPath().endsWith("/packet.json") ? 400 : 200;
            body = gson.toJson(result(false, 400, e.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        } catch (Expired e) {
            status = 800;
            body = gson.toJson(result(false, 800, "登录已失效", null)).getBytes(StandardCharsets.UTF_8);
        } catch (NotFound e) {
            status = 404;
            body = gson.toJson(result(false, 404, "not found", null)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(result(false, 500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Map<String, Object> p, List<Object[]> files) {
        switch (path) {
            case "/appRh/user/login/checkStartConfig.json":
                return ok(startConfig());
            case "/appRh/app/version/lastVersion.json":
                return ok(version());
            case "/appRh/user/login/checkUser.json":
                return ok(checkUser(p));
            case "/appRh/user/login/login.json":
                return ok(login(p));
            case "/appRh/user/login/appTokenLogin.json":
                return ok(appTokenLogin(p));
            case "/appRh/home/homeInfo.json":
                return ok(homeInfo(p));
            case "/appRh/user/register/checkMobile.json":
                return ok(checkMobile(p));
            case "/appRh/user/register/vcode.json":
                return ok(vcode(p));
            case "/appRh/user/register/sendPhoneCode.json":
                return ok(sendSms(p, false));
            case "/appRh/user/register/addUserSystemRelInfo.json":
                return ok(bindPhone(p));
            case "/appRh/user/password/checkUser.json":
                return ok(resetCheckUser(p));
            case "/appRh/user/password/sendPhoneCode.json":
                return ok(sendSms(p, true));
            case "/appRh/user/password/validateRegistInfo.json":
                return ok(validateSms(p));
            case "/appRh/user/password/resetPassword.json":
                return ok(resetPassword(p));
            case "/appRh/user/checkUserActivation.json":
                return ok(activation(p));
            case "/appRh/user/getUserUploadSet.json":
                return ok(uploadSet(p, false));
            case "/appRh/user/updateUserUploadSet.json":
                return ok(uploadSet(p, true));
            case "/app/sso/getTodoCount.json":
                return ok(todoCount(p));
            case "/appRh/bill/uploadImage.json":
                return ok(upload(p, files));
            case "/appRh/bill/packet.json":
                return packet(p);
            case "/appRh/reimb/queryReimbImages.json":
                return ok(reimbImages(p));
            case "/app/bill/exceptions.json":
                return ok(billExceptions(p));
            case "/app/bill/updateDelStatus.json":
                return ok(updateDelStatus(p));
            case "/app/bill/updateRemark.json":
                return ok(updateRemark(p));
            case "/app/reimb/joinPack.json":
                return ok(joinPack(p));
            case "/download/app.apk":
                return ("apk " + lastVersion).getBytes(StandardCharsets.UTF_8);
            default:
                if (path.startsWith("/app/search/") && path.endsWith(".json")) {
                    return ok(search(path.substring("/app/search/".length(), path.length() - 5), p));
                }
                if (path.startsWith("/files/")) {
                    return bill(path.substring("/files/".length())).content;
                }
                if (path.startsWith("/h5/")) {
                    return page(path.substring(4), p);
                }
                throw new NotFound();
        }
    }

    // ---- start, version, login ----

    private List<Map<String, Object>> startConfig() {
        Map<String, Object> start = new LinkedHashMap<>();
        start.put("typeKey", "APP_START_TYPE_KEY");
        start.put("typeValue", "1");
        start.put("configMap", environments);
        return Arrays.asList(start);
    }

    private Map<String, Object> version() {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("lastVersion", lastVersion);
        version.put("lastVersionName", "1." + lastVersion);
        version.put("minVersion", minVersion);
        version.put("updateUrl", url() + "download/app.apk");
        version.put("updateContext", updateContext);
        return version;
    }

    private User checkPassword(Map<String, Object> p) {
        User user = userByAccount(str(p, "account"));
        if (user == null || !user.password.equals(str(p, "password"))) {
            throw new Failure("用户名或密码错误");
        }
        return user;
    }

    private Map<String, Object> checkUser(Map<String, Object> p) {
        User user = checkPassword(p);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("code", user.mobile.isEmpty() ? 108 : 200);
        info.put("sites", user.sites);
        info.put("bigCorpUrl", url() + "h5/bigCorp.htm");
        return info;
    }

    private Map<String, Object> login(Map<String, Object> p) {
        User user = checkPassword(p);
        String unionId = str(p, "unionId");
        if (!unionId.isEmpty() && user.sites.stream().noneMatch(site -> site.unionId.equals(unionId))) {
            throw new Failure("该账号不属于此站点");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appToken", token);
        info.put("sites", user.sites);
        info.put("misBusiCenterUrl", url() + "h5/main.htm?token=" + token);
        info.put("velbevioFinUrl", url() + "h5/fin.htm");
        info.put("misDomainApp", url().substring(0, url().length() - 1));
        info.put("appScanHeaders", Arrays.asList(url()));
        info.put("user", userJson(user));
        return info;
    }

    private Map<String, Object> appTokenLogin(Map<String, Object> p) {
        User user = userOf(p);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appToken", token(p));
        info.put("user", userJson(user));
        return info;
    }

    private Map<String, Object> homeInfo(Map<String, Object> p) {
        userOf(p);
        String query = "?token=" + token(p);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("myReimbListUrl", url() + "h5/myReimbList.htm" + query);
        info.put("joinPackUrl", url() + "app/reimb/joinPack.json" + query);
        info.put("createReimbUrl", url() + "h5/createReimb.htm" + query);
        info.put("billExceptionsUrl", url() + "app/bill/exceptions.json" + query);
        info.put("updateBillDelStatusUrl", url() + "app/bill/updateDelStatus.json" + query);
        info.put("myReimbBillResultUrl", url() + "h5/reimbBillResult.htm" + query);
        info.put("updateReimbStatusUrl", url() + "h5/updateReimbStatus.htm" + query);
        info.put("userCenterUrl", url() + "h5/userCenter.htm");
        info.put("getOssConfigUrl", url() + "app/bpo/ossConfig.json" + query);
        info.put("selectBillUrl", url() + "h5/selectBill.htm" + query);
        info.put("pushReimbToOutSystemUrl", url() + "h5/pushReimb.htm" + query);
        info.put("submitReimbUrl", url() + "h5/submitReimb.htm" + query);
        info.put("myNewReimbDetailUrl", url() + "h5/reimbDetail.htm" + query);
        info.put("myOldReimbDetailUrl", url() + "h5/oldReimbDetail.htm" + query);
        info.put("isUploadImageUrl", url() + "h5/isUploadImage.htm" + query);
        info.put("auditResultPageUrl", url() + "h5/auditResult.htm" + query);
        info.put("queryNewReimbListUrl", url() + "h5/newReimbList.htm" + query);
        info.put("billPackIndexUrl", url() + "h5/billPack.htm" + query);
        info.put("querySelectBillNumUrl", url() + "h5/selectBillNum.htm" + query);
        info.put("updateAttachmentRemarkUrl", url() + "app/bill/updateRemark.json" + query);
        return info;
    }

    // ---- captcha, SMS codes, phone binding, password reset ----

    private String vcode(Map<String, Object> p) {
        String mobile = str(p, "mobile").trim();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(random.nextInt(10));
        }
        captchas.put(mobile, code.toString());
        return "data:image/png;base64," + captchaPng(code.toString());
    }

    /** Draws the digits as 7-segment figures, so no font is needed. */
    private String captchaPng(String code) {
        int cell = 22;
        BufferedImage image = new BufferedImage(cell * code.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 80 + random.nextInt(120)));
            int mask = SEGMENTS[code.charAt(i) - '0'];
            int x = 6 + i * cell;
            int y = 6 + random.nextInt(4);
            int w = 14;
            int h = 24;
            int t = 3;
            int[][] rects = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 3; i++) {
            g.drawLine(0, random.nextInt(36), image.getWidth(), random.nextInt(36));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private String sendSms(Map<String, Object> p, boolean forReset) {
        String mobile = str(p, "mobile").trim();
        String expected = captchas.get(mobile);
        if (expected == null || !expected.equals(str(p, "vcode").trim())) {
            throw new Failure("图形验证码错误");
        }
        captchas.remove(mobile);
        if (forReset && userByMobile(mobile) == null) {
            throw new Failure("该手机号未绑定账号");
        }
        Sms sms = new Sms();
        sms.msgId = UUID.randomUUID().toString().replace("-", "");
        sms.mobile = mobile;
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.forReset = forReset;
        smsById.put(sms.msgId, sms);
        lastSms = sms;
        return sms.msgId;
    }

    /** The SMS sent for this msgId to this mobile, if the code matches; it is used up. */
    private Sms checkSms(Map<String, Object> p, boolean forReset) {
        Sms sms = smsById.get(str(p, "msgId"));
        if (sms == null || sms.forReset != forReset || !sms.mobile.equals(str(p, "mobilePhoneNo").trim())
                || !sms.code.equals(str(p, "authCode").trim())) {
            throw new Failure("短信验证码错误");
        }
        smsById.remove(sms.msgId);
        return sms;
    }

    private Object checkMobile(Map<String, Object> p) {
        String mobile = str(p, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Failure("请输入正确的手机号");
        }
        if (userByMobile(mobile) != null) {
            throw new Failure("该手机号已绑定其他账号");
        }
        return mobile;
    }

    private Object bindPhone(Map<String, Object> p) {
        User user = userByName(str(p, "account"));
        Sms sms = checkSms(p, false);
        User other = userByMobile(sms.mobile);
        if (other != null && other != user) {
            throw new Failure("该手机号已绑定其他账号");
        }
        user.mobile = sms.mobile;
        return sms.mobile;
    }

    private Map<String, Object> resetCheckUser(Map<String, Object> p) {
        User user = userByAccount(str(p, "account"));
        if (user == null) {
            throw new Failure("账号不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("sites", user.sites);
        return info;
    }

    private Object validateSms(Map<String, Object> p) {
        Sms sms = checkSms(p, true);
        resetAllowed.put(sms.mobile, true);
        return sms.mobile;
    }

    private Object resetPassword(Map<String, Object> p) {
        String mobile = str(p, "mobile");
        User user = userByMobile(mobile);
        if (user == null || resetAllowed.remove(mobile) == null) {
            throw new Failure("请先验证手机号");
        }
        try {
            byte[] key = AES_KEY.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            user.password = new String(cipher.doFinal(Base64.getDecoder().decode(str(p, "newPassword"))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Failure("密码格式错误");
        }
        return user.id;
    }

    // ---- settings, counts ----

    private Map<String, Object> activation(Map<String, Object> p) {
        User user = users.stream().filter(u -> u.id.equals(str(p, "userId"))).findFirst()
                .orElseThrow(() -> new Failure("用户不存在"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("code", user.mobile.isEmpty() ? 100 : 200);
        return info;
    }

    private Map<String, Object> uploadSet(Map<String, Object> p, boolean update) {
        User user = userOf(p);
        if (update) {
            String value = str(p, "uploadSet");
            if (!value.equals("1") && !value.equals("2")) {
                throw new Failure("uploadSet 只能为 1 或 2");
            }
            user.uploadSet = value;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uploadSet", user.uploadSet);
        return info;
    }

    private Map<String, Object> todoCount(Map<String, Object> p) {
        User user = userOf(p);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("count", reimbOwners.values().stream().filter(owner -> owner == user).count());
        return info;
    }

    // ---- images, bills, packets ----

    private Map<String, Object> upload(Map<String, Object> p, List<Object[]> files) {
        userOf(p);
        if (files.isEmpty()) {
            throw new Failure("没有上传文件");
        }
        Object[] file = files.get(0);
        Bill bill = storeBill((String) file[0], (byte[]) file[1], str(p, "remark"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", bill.id);
        info.put("imageUrl", url() + "files/" + bill.id);
        info.put("imageThumbUrl", url() + "files/" + bill.id);
        return info;
    }

    private Bill storeBill(String fileName, byte[] content, String remark) {
        Bill bill = new Bill();
        bill.id = "B" + (++sequence);
        bill.fileName = fileName;
        bill.content = content;
        bill.remark = remark == null || remark.isEmpty() ? null : remark;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content);
            bill.digest = Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        bills.put(bill.id, bill);
        return bill;
    }

    /** Answers the bare packet (no envelope), as the app reads it. */
    private Object packet(Map<String, Object> p) {
        userOf(p);
        packetRequests.add(p);
        Map<String, Object> keyBillMap = new LinkedHashMap<>();
        for (Object image : list(p.get("images"))) {
            Bill bill = bill(str(asMap(image), "id"));
            if (bill.billCode == null) {
                bill.billCode = "BC" + (++sequence);
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("billCode", bill.billCode);
            value.put("imageUrl", url() + "files/" + bill.id);
            value.put("thumbnailUrl", url() + "files/" + bill.id);
            keyBillMap.put(bill.id, value);
            List<String> packed = packedBills.computeIfAbsent(str(p, "reimbursementId"), key -> new ArrayList<>());
            if (!packed.contains(bill.id)) {
                packed.add(bill.id);
            }
        }
        if (keyBillMap.isEmpty()) {
            throw new Failure("没有影像");
        }
        Map<String, Object> packet = new LinkedHashMap<>();
        packet.put("packetId", "P" + (++sequence));
        packet.put("packetCode", "PC" + sequence);
        packet.put("keyBillMap", keyBillMap);
        return packet;
    }

    /** The images packed for a reimbursement (its id), as the details screen lists them. */
    private List<Map<String, Object>> reimbImages(Map<String, Object> p) {
        userOf(p);
        List<Map<String, Object>> images = new ArrayList<>();
        for (String id : packedBills.getOrDefault(str(p, "reimbId"), new ArrayList<>())) {
            Bill bill = bill(id);
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("id", bill.id);
            image.put("billId", bill.id);
            image.put("imageUrl", url() + "files/" + bill.id);
            image.put("imageThumbUrl", url() + "files/" + bill.id);
            image.put("fileName", bill.fileName);
            image.put("remark", bill.remark);
            image.put("hasError", bill.notes.isEmpty() ? 0 : 1);
            image.put("isAbandoned", bill.abandoned ? 1 : 0);
            images.add(image);
        }
        return images;
    }

    private Map<String, Object> joinPack(Map<String, Object> p) {
        User user = userOf(p);
        Map<String, Object> params = asMap(p.get("params"));
        String applyReimbNo = str(params, "applyReimbNo");
        if (applyReimbNo.isEmpty()) {
            throw new Failure("缺少报销单号");
        }
        List<String> ids = new ArrayList<>();
        for (Object item : list(params.get("attachmentList"))) {
            Map<String, Object> attachment = asMap(item);
            String barcode = str(attachment, "barcode");
            Bill bill = barcode.isEmpty() ? bill(str(attachment, "id"))
                    : bills.values().stream().filter(b -> barcode.equals(b.billCode)).findFirst()
                    .orElseThrow(() -> new Failure("票据不存在: " + barcode));
            ids.add(bill.id);
        }
        reimbOwners.put(applyReimbNo, user);
        List<String> joined = reimbBills.computeIfAbsent(applyReimbNo, key -> new ArrayList<>());
        for (String id : ids) {
            if (!joined.contains(id)) {
                joined.add(id);
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("applyReimbNo", applyReimbNo);
        return info;
    }

    private Map<String, Object> billExceptions(Map<String, Object> p) {
        userOf(p);
        Bill bill = bill(str(p, "billId"));
        List<String> errors = new ArrayList<>(bill.notes);
        for (Bill other : bills.values()) {
            if (other != bill && other.digest.equals(bill.digest)) {
                errors.add("与票据 " + other.id + " 重复");
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("errorInfo", errors);
        info.put("isAbandoned", bill.abandoned ? 1 : 0);
        return info;
    }

    private Object updateDelStatus(Map<String, Object> p) {
        userOf(p);
        Bill bill = bill(str(p, "billId"));
        String status = str(p, "status");
        if (!status.equals("2") && !status.equals("0")) {
            throw new Failure("状态错误");
        }
        bill.abandoned = status.equals("2");
        return bill.id;
    }

    private Object updateRemark(Map<String, Object> p) {
        userOf(p);
        Bill bill = bill(str(p, "id"));
        if (str(p, "remark").trim().isEmpty()) {
            throw new Failure("备注不能为空");
        }
        bill.remark = str(p, "remark");
        return bill.id;
    }

    // ---- search lists ----

    private void seedSearchLists() {
        seed("company", false, "corpId,corpName,name,type",
                "C1,示例科技有限公司,示例科技有限公司,1", "C2,示例贸易有限公司,示例贸易有限公司,1",
                "C3,示例建设集团,示例建设集团,2");
        String[] names = {"张伟", "王芳", "李娜", "刘洋", "陈静", "杨磊", "赵敏", "黄强", "周杰", "吴婷", "徐亮", "孙丽"};
        SearchList staff = seed("staff", true, "id");
        for (int i = 0; i < names.length; i++) {
            staff.records.add(record("id,userId,name,orgName,deptName,phone,corpId",
                    "E" + (i + 1) + ",E" + (i + 1) + "," + names[i] + ",示例科技有限公司,财务部,1380000" + (1000 + i) + ",C1"));
        }
        seed("payeeDept", false, "id,code,name,corpId", "D1,FIN,财务部,C1", "D2,HR,人力资源部,C1", "D3,SAL,销售部,C2");
        seed("reimbType", false, "id,code,name,bizCode", "R1,TRV,差旅费,REIMB", "R2,ENT,招待费,REIMB", "R3,OFF,办公费,REIMB");
        seed("project", true, "id,code,name,projectName,corpId", "PJ1,P001,办公楼改造,办公楼改造,C1",
                "PJ2,P002,信息化建设,信息化建设,C1", "PJ3,P003,市场推广,市场推广,C2");
        seed("positionInfo", true, "id,postId,postName,name,corpId", "PO1,PO1,会计,会计,C1", "PO2,PO2,出纳,出纳,C1");
        seed("positionLevel", true, "id,code,name", "L1,L1,初级,", "L2,L2,中级", "L3,L3,高级");
        seed("trafficTool", false, "id,code,name", "T1,PLANE,飞机", "T2,TRAIN,火车", "T3,CAR,汽车");
        seed("reimbTypeList", false, "id,code,name", "RT1,DAILY,日常报销", "RT2,TRAVEL,差旅报销");
        seed("outFeeType", false, "id,code,name", "O1,MEAL,外出餐费", "O2,TAXI,外出交通费");
        seed("travelType", false, "id,code,name", "TT1,BIZ,出差", "TT2,TRAIN,培训");
        seed("otherFeeType", false, "id,code,name", "OF1,POST,邮寄费", "OF2,PRINT,印刷费");
        seed("applyInfo", true, "id,name,code", "A1,出差申请-北京,SQ001", "A2,出差申请-上海,SQ002");
        seed("borrower", true, "id,loanNo,loanName,name,loanAmt,unRushAmt",
                "LN1,JK001,备用金,备用金,5000,5000", "LN2,JK002,差旅借款,差旅借款,2000,1500");
    }

    private SearchList seed(String kind, boolean paged, String keys, String... rows) {
        SearchList list = new SearchList();
        list.paged = paged;
        for (String row : rows) {
            list.records.add(record(keys, row));
        }
        searchLists.put(kind, list);
        return list;
    }

    private static Map<String, String> record(String keys, String row) {
        String[] k = keys.split(",");
        String[] v = row.split(",", -1);
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i < k.length && i < v.length; i++) {
            record.put(k[i], v[i]);
        }
        return record;
    }

    /**
     * Filters by keyword (name, also inside "params") on name, corpName, projectName or code, by
     * corpId, type and bizCode where the record has them, leaves out excludeIdsList, and pages by
     * pageInfo.currentPage.
     */
    private Object search(String kind, Map<String, Object> p) {
        SearchList list = searchLists.get(kind);
        if (list == null) {
            throw new NotFound();
        }
        Map<String, Object> q = new HashMap<>(p);
        if (p.get("params") instanceof Map) {
            q.putAll(asMap(p.get("params")));
        }
        String keyword = str(q, "name");
        List<Object> excluded = list(q.get("excludeIdsList"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : list.records) {
            boolean match = !excluded.contains(record.get("id"));
            for (String key : new String[]{"corpId", "type", "bizCode"}) {
                String wanted = str(q, key);
                if (!wanted.isEmpty() && record.containsKey(key) && !wanted.equals(record.get(key))) {
                    match = false;
                }
            }
            if (!keyword.isEmpty() && Arrays.asList("name", "corpName", "projectName", "code").stream()
                    .noneMatch(key -> record.containsKey(key) && record.get(key).contains(keyword))) {
                match = false;
            }
            if (match) {
                found.add(record);
            }
        }
        Map<String, Object> pageInfo = q.get("pageInfo") instanceof Map ? asMap(q.get("pageInfo")) : q;
        String pageText = str(pageInfo, "currentPage");
        List<Map<String, String>> page = found;
        if (!pageText.isEmpty()) {
            int from = Math.min(found.size(), (Integer.parseInt(pageText) - 1) * PAGE_SIZE);
            page = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
        }
        if (!list.paged) {
            return page;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("records", page);
        info.put("total", found.size());
        return info;
    }

    // ---- pages ----

    private String page(String name, Map<String, Object> p) {
        String title = name.replace(".htm", "");
        User user = tokens.get(token(p));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p>" + (user == null ? "" : user.name) + "</p></body></html>";
    }

    // ---- helpers ----

    private static Map<String, String> env(String name, String url) {
        Map<String, String> env = new LinkedHashMap<>();
        env.put("name", name);
        env.put("url", url);
        return env;
    }

    private static Map<String, Object> userJson(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("name", user.name);
        json.put("mobile", user.mobile);
        return json;
    }

    private static Map<String, Object> result(boolean success, int code, String msg, Object info) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("code", code);
        result.put("msg", msg);
        result.put("info", info);
        return result;
    }

    private static Map<String, Object> ok(Object info) {
        return result(true, 200, "成功", info);
    }

    private static String token(Map<String, Object> p) {
        return first(p, "appToken", "token");
    }

    private User userOf(Map<String, Object> p) {
        User user = tokens.get(token(p));
        if (user == null) {
            throw new Expired();
        }
        return user;
    }

    private User userByAccount(String account) {
        return users.stream().filter(u -> u.name.equals(account) || (!u.mobile.isEmpty() && u.mobile.equals(account)))
                .findFirst().orElse(null);
    }

    private User userByName(String name) {
        return users.stream().filter(u -> u.name.equals(name)).findFirst()
                .orElseThrow(() -> new Failure("账号不存在"));
    }

    private User userByMobile(String mobile) {
        return users.stream().filter(u -> !u.mobile.isEmpty() && u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private Bill bill(String id) {
        Bill bill = bills.get(id);
        if (bill == null) {
            throw new Failure("票据不存在: " + id);
        }
        return bill;
    }

    private static String first(Map<String, Object> p, String... keys) {
        for (String key : keys) {
            String value = str(p, key);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    /** A parameter as text ("" when absent); JSON numbers lose a ".0". */
    static String str(Map<String, ?> p, String key) {
        Object value = p.get(key);
        if (value == null) {
            return "";
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        if (!(value instanceof Map)) {
            throw new Failure("参数错误");
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof Collection ? new ArrayList<>((Collection<Object>) value) : new ArrayList<>();
    }

    /**
     * Query, form, JSON and multipart parameters go into p (JSON keeps its nesting); each
     * multipart file goes into files as {fileName, bytes}.
     */
    private void readParams(HttpExchange exchange, Map<String, Object> p, List<Object[]> files) throws IOException {
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (body.length == 0) {
            return;
        }
        if (type.contains("json")) {
            Map<String, Object> json = gson.fromJson(new String(body, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            if (json != null) {
                p.putAll(json);
            }
        } else if (type.contains("multipart/form-data")) {
            String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), p, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void parseForm(String text, Map<String, Object> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, byte[] boundary, Map<String, Object> p, List<Object[]> files) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int partStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, partStart);
            if (next < 0 || partStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                files.add(new Object[]{headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content});
            } else {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Starts the stand-in for a manual run: prints its address (store it as the app's baseUrl) and
     * serves until stopped. Args: user password mobile site (default demo / demo123 / 13800000000 /
     * 演示站点).
     */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start();
        String[] a = args.length >= 4 ? args : new String[]{"demo", "demo123", "13800000000", "演示站点"};
        server.addUser(a[0], a[1], a[2], a[3]);
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
