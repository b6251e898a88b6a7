// Part of the server stand-in (see StubServer): the endpoints and their state. Seed data comes from
// seed.json; sessions, codes, read marks and the like live in memory, uploads and logs on disk.
// Third-party codes (WeChat, DingTalk, SSO tickets) cannot be checked with their providers here, so
// a code is taken as the user's id at that provider; CRSSG codes are issued by the server's own page.
package server;

import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Routes {
    private static final String SESSION = "IWOP_SESSION";
    private static final long MINUTE = 60_000L;
    private static final long SESSION_IDLE = 120 * MINUTE;
    private static final String[] SMS_TYPES = {"SMS_IDENTITY_LOGIN_CODE", "SMS_RESET_PASSWORD", "SMS_CHANGE_MOBILE"};
    private static final String[][] FILE_TYPES = {{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"},
            {"gif", "image/gif"}, {"mp4", "video/mp4"}, {"mp3", "audio/mpeg"}, {"amr", "audio/amr"},
            {"pdf", "application/pdf"}, {"doc", "application/msword"}, {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"}, {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"txt", "text/plain"}, {"zip", "application/zip"}, {"html", "text/html; charset=utf-8"},
            {"js", "application/javascript"}, {"css", "text/css"}, {"json", "application/json"}};

    private final File mRoot;
    private final File mData;
    private final KeyPair mKeys;
    private final Map<String, Object> mSeed;
    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mSecret = new byte[32];

    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, Object[]> mTickets = new HashMap<>();   // ticket -> {userId, expiry}
    private final Map<String, Object[]> mBindIds = new HashMap<>();   // bindId -> {userId, pwdVersion}
    private final Map<String, Object[]> mSms = new HashMap<>();       // type:phone -> {code, expiry}
    private final Map<String, String> mCrssgCodes = new HashMap<>();  // code -> CRSSG account
    private final Map<String, String> mScanKeys = new HashMap<>();    // key -> "" or confirming userId
    private final Map<String, Set<String>> mRead = new HashMap<>();   // userId -> msgIds
    private final Map<String, Set<String>> mDeleted = new HashMap<>();
    private final Map<String, List<Object>> mPortal = new HashMap<>(); // userId:tenantId:kind -> ids
    private final Map<Long, List<Object>> mAlbumItems = new HashMap<>();
    private final List<Map<String, Object>> mTasks = new ArrayList<>();
    private final Set<String> mNonces = new HashSet<>();
    private String mLastSms;

    private static final class Session {
        final String id;
        final Map<String, Object> user;
        long tenantId;
        long used;

        Session(String id, Map<String, Object> user, long tenantId) {
            this.id = id;
            this.user = user;
            this.tenantId = tenantId;
        }
    }

    Routes(File root, File data, KeyPair keys) throws IOException {
        mRoot = root;
        mData = data;
        mKeys = keys;
        mSeed = obj(Json.parse(new String(Files.readAllBytes(new File(root, "seed.json").toPath()), StandardCharsets.UTF_8)));
        mRandom.nextBytes(mSecret);
    }

    synchronized Map<String, Object> data() {
        return mSeed;
    }

    synchronized void addSeed(String kind, String json) {
        ((List<Object>) mSeed.get(kind)).add(Json.parse(json));
    }

    synchronized String lastSms() {
        return mLastSms;
    }

    synchronized Result route(Req r) throws Exception {
        String p = r.path;
        String m = r.method.equals("HEAD") ? "GET" : r.method;
        // Answers with the address this server sees for the connection, which on a local network
        // is a private one; api.ipify.org answers with the caller's public address.
        if (r.host.startsWith("api.ipify.org")) return Result.text(r.ex.getRemoteAddress().getAddress().getHostAddress());
        if (r.host.startsWith("log.vendor.example") || p.startsWith("/logstores/")) return sls(r);
        if (r.host.startsWith("images.example")) return png(p, 96, 96, "icon");
        if (p.endsWith("general_privacy_statement.html")) return file("web/privacy.html");
        if (p.startsWith("/web/") && m.equals("GET")) return web(p.substring(5));
        if (p.startsWith("/pp/task/web/modules/") && m.equals("GET")) return web(p.substring(13));
        if (p.startsWith("/fs/objects/")) return object(r, m, p.substring(12));
        if (p.startsWith("/media/cameras/")) return media(p.substring(15));
        if (p.endsWith("/artemis/api/video/v1/cameras/previewURLs") && m.equals("POST")) return preview(r);
        if (p.equals("/public/app/iwop/index.html")) return downloadPage(r);
        if (p.startsWith("/services/public/")) return ok(open(r, m, p.substring(16)));
        if (p.equals("/")) return Result.text("IWOP server stand-in");
        Session s = session(r);
        Object res = member(r, s, m, p);
        return res instanceof Result ? (Result) res : ok(res);
    }

    // ---- public endpoints (no session)

    private Object open(Req r, String m, String p) throws Exception {
        switch (m + " " + p) {
            case "GET /login/modes":
                return mSeed.get("loginModes");
            case "POST /login/sms-code": {
                Map<String, Object> d = obj(unseal(r)[2]);
                String phone = need(d, "phone");
                if (!"SMS_IDENTITY_LOGIN_CODE".equals(str(d, "type"))) throw new Fail(400, "bad_type", "验证码类型错误");
                if (userBy("phoneNumber", phone) == null) throw new Fail(404, "phone_not_found", "该手机号未注册");
                sendSms(phone, "SMS_IDENTITY_LOGIN_CODE");
                return map();
            }
            case "GET /login/crssg-url":
                return Result.text(r.base + "/web/crssg-auth.html?state=" + token(6));
            case "POST /crssg/codes": {
                Map<String, Object> d = r.json();
                String code = token(12);
                mCrssgCodes.put(code, need(d, "account"));
                return map("code", code, "state", str(d, "state"));
            }
            case "GET /login/cookie": {
                Object[] t = mTickets.remove(String.valueOf(r.q("ticket")));
                if (t == null || (Long) t[1] < now()) throw new Fail(401, "invalid_ticket", "登录凭证无效或已过期");
                Map<String, Object> user = userBy("id", (String) t[0]);
                long tid = num(user, "tenantId", 0);
                if (!tenantIds(user).contains(tid)) tid = tenantIds(user).isEmpty() ? 0 : tenantIds(user).get(0);
                Session s = new Session(token(16), user, tid);
                s.used = now();
                mSessions.put(s.id, s);
                r.setCookies.add(SESSION + "=" + s.id + "; Path=/; HttpOnly");
                return map("userId", str(user, "id"), "tenantId", tid);
            }
            case "GET /users/phone": {
                Map<String, Object> u = account(r.q("loginId"));
                return map("loginId", str(u, "loginId"), "phoneNumber", masked(str(u, "phoneNumber")));
            }
            case "POST /sms-code/account": {
                Map<String, Object> u = account(r.q("loginId"));
                String phone = str(u, "phoneNumber");
                if (phone == null || phone.isEmpty()) throw new Fail(400, "no_phone", "该账号未绑定手机号");
                sendSms(phone, smsType(r.q("type")));
                return map("phoneNumber", masked(phone));
            }
            case "POST /sms-code/phone": {
                String phone = phone(r.q("phoneNumber"));
                String type = smsType(r.q("type"));
                Map<String, Object> owner = userBy("phoneNumber", phone);
                if (type.equals("SMS_CHANGE_MOBILE") && owner != null) throw new Fail(409, "phone_used", "该手机号已被使用");
                if (!type.equals("SMS_CHANGE_MOBILE") && owner == null) throw new Fail(404, "phone_not_found", "该手机号未注册");
                sendSms(phone, type);
                return map("phoneNumber", masked(phone));
            }
            case "PUT /password": {
                Map<String, Object> d = r.json();
                Map<String, Object> u = d.containsKey("loginId") ? account(str(d, "loginId")) : userBy("phoneNumber", str(d, "phoneNumber"));
                if (u == null) throw new Fail(404, "user_not_found", "账号不存在");
                String pwd = need(d, "password");
                if (pwd.length() < 6 || pwd.length() > 16) throw new Fail(400, "bad_password", "密码长度应为6到16位");
                checkSms(str(u, "phoneNumber"), "SMS_RESET_PASSWORD", str(d, "smsCode"));
                u.put("password", pwd);
                u.put("pwdVersion", num(u, "pwdVersion", 0) + 1);
                u.put("isReset", false);
                return map("success", true);
            }
            case "GET /maintenance": {
                Map<String, Object> mt = obj(mSeed.get("maintenance"));
                long t = now();
                if (mt == null || time(str(mt, "from")) > t || time(str(mt, "to")) < t) return map();
                return map("maintenance", map("title", str(mt, "title"), "message", str(mt, "message")));
            }
            case "GET /apps/market-channels": {
                update(r);
                List<Object> out = new ArrayList<>();
                for (Object o : arr(obj(mSeed.get("update")).get("channels"))) {
                    Map<String, Object> c = obj(o);
                    out.add(map("name", str(c, "name"), "marketName", str(c, "marketName"), "marketPackage", str(c, "marketPackage"),
                            "url", Boolean.TRUE.equals(c.get("direct")) ? r.base + "/services/public/apps/download/" + str(obj(mSeed.get("update")), "file") : ""));
                }
                return out;
            }
            case "GET /apps/check-update": {
                Map<String, Object> u = update(r);
                if (find(arr(u.get("channels")), "name", r.q("channel")) == null) throw new Fail(404, "unknown_channel", "未知的渠道");
                long version = num(r.query, "version", -1);
                if (version < 0) throw new Fail(400, "bad_version", "缺少版本号");
                return map("needUpdate", num(u, "build", 0) > version, "version", str(u, "version"), "build", num(u, "build", 0),
                        "force", version < num(u, "minBuild", 0), "lastestLog", str(u, "log"));
            }
            case "GET /sso/agents": {
                Map<String, Object> a = find(arr(mSeed.get("agents")), "agentId", r.q("agentId"));
                if (a == null) throw new Fail(404, "agent_not_found", "未知的应用代理");
                return a;
            }
            case "GET /scan-login/key": {
                String key = token(12);
                mScanKeys.put(key, "");
                return map("key", key);
            }
            case "GET /scan-login": {
                String uid = mScanKeys.get(String.valueOf(r.q("key")));
                if (uid == null) throw new Fail(404, "invalid_key", "二维码已失效,请刷新后重试");
                if (uid.isEmpty()) return map("state", "waiting");
                mScanKeys.remove(r.q("key"));
                return map("state", "confirmed", "ticket", ticket(uid));
            }
        }
        if (m.equals("POST") && p.startsWith("/login")) return login(r, p.substring(6));
        if (m.equals("POST") && p.startsWith("/integration/")) {
            String account = mCrssgCodes.get(p.substring(13));
            if (account == null) throw new Fail(401, "invalid_code", "授权码无效或已过期");
            Map<String, Object> u = userBy("id", str(r.json(), "userId"));
            if (u == null) throw new Fail(404, "user_not_found", "账号不存在");
            bind(u, "crssg", account);
            mCrssgCodes.remove(p.substring(13));
            return map("bindInfos", bindInfos(u));
        }
        if (m.equals("GET") && p.startsWith("/apps/download/")) {
            Map<String, Object> u = obj(mSeed.get("update"));
            if (!p.substring(15).equals(str(u, "file"))) throw notFound();
            // The body is only a zip holding version.txt, served with the Android package type;
            // Android will not install it, since it lacks the manifest and signature an
            // installable APK needs.
            return new Result(200, "application/vnd.android.package-archive",
                    zip("version.txt", str(u, "version") + " (" + num(u, "build", 0) + ")\n"));
        }
        throw notFound();
    }

    private Object login(Req r, String kind) throws Exception {
        Object[] sealed = unseal(r);
        Map<String, Object> d = obj(sealed[2]);
        if (d == null) throw new Fail(400, "bad_request", "登录数据无法解析");
        Map<String, Object> u;
        switch (kind) {
            case "":
                if (d.containsKey("bindId")) {
                    Object[] b = mBindIds.get(str(d, "bindId"));
                    if (b == null) throw new Fail(401, "no_binding_info", "登录信息已失效,请重新登录");
                    u = userBy("id", (String) b[0]);
                    if ((Long) b[1] != num(u, "pwdVersion", 0)) throw new Fail(401, "password_changed", "密码已修改,请重新登录");
                } else if (d.containsKey("username")) {
                    String name = need(d, "username");
                    u = userBy("loginId", name.replace("@dravibex", ""));
                    if (u == null) u = userBy("phoneNumber", name);
                    if (u == null || !str(u, "password").equals(str(d, "password")))
                        throw new Fail(401, "invalid_credentials", "用户名或密码错误");
                } else {
                    String phone = need(d, "phone");
                    checkSms(phone, "SMS_IDENTITY_LOGIN_CODE", str(d, "code"));
                    u = userBy("phoneNumber", phone);
                    if (u == null) throw new Fail(404, "phone_not_found", "该手机号未注册");
                }
                break;
            case "/wechat":
                u = bound("wechat", need(d, "code"));
                break;
            case "/wechat-auth":
                u = bound("wechat", d.containsKey("openid") ? str(d, "openid") : need(d, "unionid"));
                break;
            case "/sso":
                u = bound(need(d, "from"), need(d, "ticket"));
                break;
            case "/crssg": {
                String account = mCrssgCodes.get(need(d, "code"));
                if (account == null) throw new Fail(401, "invalid_code", "授权码无效或已过期");
                u = bound("crssg", account);
                mCrssgCodes.remove(str(d, "code"));
                break;
            }
            case "/common-sso":
                if (find(arr(mSeed.get("agents")), "agentId", need(d, "agentId")) == null)
                    throw new Fail(400, "agent_not_found", "未知的应用代理");
                u = bound("agent-" + str(d, "agentId"), need(d, "code"));
                break;
            case "/dingtalk":
                u = bound("dingtalk", need(d, "code"));
                break;
            default:
                throw notFound();
        }
        String uid = str(u, "id");
        String bindId = token(16);
        mBindIds.put(bindId, new Object[]{uid, num(u, "pwdVersion", 0)});
        String secures = Json.write(map("ticket", ticket(uid), "bindId", bindId, "pushAlias", uid));
        byte[] enc = aes(Cipher.ENCRYPT_MODE, (String) sealed[0], (String) sealed[1], secures.getBytes(StandardCharsets.UTF_8));
        return map("user", userJson(u), "secures", Base64.getEncoder().encodeToString(enc));
    }

    /**
     * The LoginEntryScheduler envelope {data, salt, version}: {key, iv, parsed data}.
     */
    private Object[] unseal(Req r) {
        Map<String, Object> env = r.json();
        if (!"ver2018".equals(str(env, "version"))) throw new Fail(400, "bad_version", "不支持的登录数据版本");
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, mKeys.getPrivate());
            String salt = new String(rsa.doFinal(Base64.getMimeDecoder().decode(str(env, "salt"))), StandardCharsets.US_ASCII);
            String key = salt.substring(0, 16);
            String iv = salt.substring(20, 36);
            byte[] data = aes(Cipher.DECRYPT_MODE, key, iv, Base64.getMimeDecoder().decode(str(env, "data")));
            return new Object[]{key, iv, Json.parse(new String(data, StandardCharsets.UTF_8))};
        } catch (Exception e) {
            throw new Fail(400, "bad_request", "登录数据无法解密");
        }
    }

    private static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
        return c.doFinal(data);
    }

    private String ticket(String uid) {
        String t = token(16);
        mTickets.put(t, new Object[]{uid, now() + 5 * MINUTE});
        return t;
    }

    private Map<String, Object> bound(String provider, String id) {
        for (Object o : arr(mSeed.get("users"))) {
            if (find(arr(obj(o).get("bindings")), "provider", provider, "openId", id) != null) return obj(o);
        }
        throw new Fail(438, "not_bound", "该账号尚未绑定,请先绑定");
    }

    private void bind(Map<String, Object> u, String provider, String id) {
        for (Object o : arr(mSeed.get("users"))) {
            if (o != u && find(arr(obj(o).get("bindings")), "provider", provider, "openId", id) != null)
                throw new Fail(409, "already_bound", "该账号已绑定其他用户");
        }
        unbind(u, provider);
        if (!u.containsKey("bindings")) u.put("bindings", new ArrayList<>());
        arr(u.get("bindings")).add(map("provider", provider, "openId", id));
    }

    private boolean unbind(Map<String, Object> u, String provider) {
        Map<String, Object> b = find(arr(u.get("bindings")), "provider", provider);
        return b != null && arr(u.get("bindings")).remove(b);
    }

    private void sendSms(String phone, String type) {
        String code = String.format("%06d", mRandom.nextInt(1_000_000));
        mSms.put(type + ":" + phone, new Object[]{code, now() + 5 * MINUTE});
        mLastSms = code;
        // The code is printed to standard output and kept for lastSms(), not sent to the phone.
        System.out.println("[SMS] to " + phone + ": 验证码 " + code + " (" + type + "), 5分钟内有效");
    }

    private void checkSms(String phone, String type, String code) {
        Object[] c = mSms.get(type + ":" + phone);
        if (c == null || (Long) c[1] < now() || !c[0].equals(code)) throw new Fail(401, "invalid_sms_code", "验证码错误或已过期");
        mSms.remove(type + ":" + phone);
    }

    private static String smsType(String type) {
        for (String t : SMS_TYPES) if (t.equals(type)) return t;
        throw new Fail(400, "bad_type", "验证码类型错误");
    }

    private static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(400, "bad_phone", "手机号格式错误");
        return phone;
    }

    private Map<String, Object> account(String loginId) {
        Map<String, Object> u = loginId == null ? null : userBy("loginId", loginId.replace("@dravibex", ""));
        if (u == null) throw new Fail(404, "user_not_found", "账号不存在");
        return u;
    }

    private Map<String, Object> update(Req r) {
        if (!"iwop".equals(r.q("product")) || !"android".equalsIgnoreCase(String.valueOf(r.q("platform"))))
            throw new Fail(404, "unknown_product", "未知的产品或平台");
        return obj(mSeed.get("update"));
    }

    private Session session(Req r) {
        String sid = r.cookie(SESSION);
        Session s = sid == null ? null : mSessions.get(sid);
        if (s != null && now() - s.used > SESSION_IDLE) {
            mSessions.remove(sid);
            s = null;
        }
        if (s == null) throw new Fail(417, "session_expired", "登录已过期,请重新登录");
        s.used = now();
        return s;
    }

    // ---- endpoints of a logged-in user

    private Object member(Req r, Session s, String m, String p) throws Exception {
        Map<String, Object> u = s.user;
        String uid = str(u, "id");
        switch (m + " " + p) {
            case "GET /services/session":
                return map("userId", uid, "tenantId", s.tenantId);
            case "POST /services/logout":
                mSessions.remove(s.id);
                r.setCookies.add(SESSION + "=; Path=/; Max-Age=0");
                return map();
            case "POST /services/scan-login": {
                String key = String.valueOf(r.q("key"));
                if (key.contains("key=")) key = key.substring(key.indexOf("key=") + 4).split("&")[0];
                if (!"".equals(mScanKeys.get(key))) throw new Fail(404, "invalid_key", "二维码已失效,请在电脑上刷新后重试");
                mScanKeys.put(key, uid);
                return Result.text("已确认在电脑上登录");
            }
            case "PUT /services/user/phone": {
                Map<String, Object> d = r.json();
                String phone = phone(str(d, "phoneNumber"));
                Map<String, Object> owner = userBy("phoneNumber", phone);
                if (owner != null && owner != u) throw new Fail(409, "phone_used", "该手机号已被使用");
                checkSms(phone, "SMS_CHANGE_MOBILE", str(d, "smsCode"));
                u.put("phoneNumber", phone);
                return map("phoneNumber", phone);
            }
            case "POST /services/user/bindings/wechat": {
                Map<String, Object> d = r.json();
                bind(u, "wechat", d.containsKey("openid") ? str(d, "openid") : need(d, "unionid"));
                return map("userId", uid, "headImageUrl", str(u, "headImageUrl"), "bindInfos", bindInfos(u));
            }
            case "DELETE /services/user/bindings/wechat":
                if (!unbind(u, "wechat")) throw new Fail(404, "not_bound", "未绑定微信");
                return map("success", true);
            case "POST /services/user/bindings/dingtalk":
                bind(u, "dingtalk", need(r.json(), "code"));
                return map("bindInfos", bindInfos(u));
            case "GET /services/tenants": {
                List<Object> out = new ArrayList<>();
                for (long id : tenantIds(u)) {
                    Map<String, Object> t = tenant(id);
                    Map<String, Object> o = new LinkedHashMap<>();
                    for (String k : new String[]{"id", "type", "name", "managerId", "operatorId", "isDisabled", "isDeleted",
                            "createdAt", "updatedAt", "products"}) o.put(k, t.get(k));
                    out.add(o);
                }
                return out;
            }
            case "PUT /services/session/tenant": {
                long id = num(r.json(), "tenantId", -1);
                if (!tenantIds(u).contains(id)) throw new Fail(403, "tenant_forbidden", "无权访问该租户");
                s.tenantId = id;
                u.put("tenantId", id);
                return map("tenantId", id);
            }
            case "GET /services/apps": {
                List<Object> out = based(r, arr(tenant(s.tenantId).get("apps")));
                out.addAll(based(r, arr(tenant(s.tenantId).get("modules"))));
                return out;
            }
            case "GET /services/apps/standalone-data": {
                Map<String, Object> app = find(arr(tenant(s.tenantId).get("apps")), "id", r.q("appId"));
                if (app == null || !"standalone".equals(str(app, "runMode"))) throw new Fail(404, "app_not_found", "应用不存在");
                return map("userId", uid, "tenantId", String.valueOf(s.tenantId), "token", sign(uid + ":" + r.q("appId") + ":" + s.id));
            }
            case "GET /services/portal":
                return portal(r, s);
            case "PUT /services/portal": {
                Map<String, Object> d = r.json();
                String kind = d.containsKey("topUserMobileAppIds") ? "apps" : "modules";
                List<Object> ids = arr(d.get(kind.equals("apps") ? "topUserMobileAppIds" : "topUserMobileModuleIds"));
                if (ids.size() > 8) throw new Fail(400, "too_many", "首页最多8个应用");
                for (Object id : ids) {
                    if (find(arr(tenant(s.tenantId).get(kind)), "id", String.valueOf(id)) == null)
                        throw new Fail(400, "app_not_found", "应用不存在:" + id);
                }
                mPortal.put(uid + ":" + s.tenantId + ":" + kind, new ArrayList<>(ids));
                return portal(r, s);
            }
            case "GET /services/file-types": {
                List<Object> out = new ArrayList<>();
                for (String[] t : FILE_TYPES) out.add(map("extension", t[0], "contentType", t[1]));
                return out;
            }
            case "GET /services/message-groups":
                return groups(r, uid);
            case "GET /services/messages":
            case "GET /services/messages/unread": {
                String group = need(r.query, "group");
                if (find(arr(mSeed.get("messageGroups")), "group", group) == null) throw new Fail(404, "group_not_found", "消息分组不存在");
                long last = num(r.query, "lastMsgId", Long.MAX_VALUE);
                long size = Math.min(num(r.query, "size", 20), 100);
                boolean unread = p.endsWith("unread");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> msg : messages(uid)) {
                    if (out.size() < size && str(msg, "group").equals(group) && num(msg, "msgId", 0) < last
                            && !(unread && read(uid, msg))) out.add(msgJson(r, uid, msg));
                }
                return out;
            }
            case "GET /services/messages/detail":
                return msgJson(r, uid, message(uid, r.q("msgId")));
            case "DELETE /services/messages": {
                if (!uid.equals(r.q("userId"))) throw new Fail(403, "forbidden", "无权删除该消息");
                Map<String, Object> msg = message(uid, r.q("msgId"));
                if (!str(msg, "group").equals(r.q("group"))) throw new Fail(404, "not_found", "消息不存在或已删除");
                set(mDeleted, uid).add(str(msg, "msgId"));
                return map();
            }
            case "PUT /services/messages/read": {
                int n = 0;
                for (Object id : arr(r.json().get("msgIds"))) {
                    for (Map<String, Object> msg : messages(uid)) {
                        if (str(msg, "msgId").equals(String.valueOf(id)) && set(mRead, uid).add(str(msg, "msgId"))) n++;
                    }
                }
                return map("count", n);
            }
            case "PUT /services/messages/all-read": {
                Map<String, Object> d = r.json();
                Object last = d.get("lastId") instanceof List ? arr(d.get("lastId")).get(0) : d.get("lastId");
                return map("count", readUpTo(uid, need(d, "group"), String.valueOf(last)));
            }
            case "PUT /services/messages/groups-read": {
                int n = 0;
                for (Map.Entry<String, Object> e : r.json().entrySet()) n += readUpTo(uid, e.getKey(), String.valueOf(e.getValue()));
                return map("count", n);
            }
            case "POST /services/logs":
                append(new File(mData, "logs/app.log"), Json.write(r.jsonAny()));
                return map();
            case "GET /services/vms": {
                List<Object> out = new ArrayList<>();
                long org = num(r.query, "orgId", 0);
                for (Object o : arr(mSeed.get("vms"))) {
                    Map<String, Object> vm = based(r, obj(o));
                    if (num(vm, "tenantId", 0) == s.tenantId && (org <= 0 || num(vm, "orgId", 0) == org)) {
                        vm.remove("cameras");
                        out.add(vm);
                    }
                }
                return out;
            }
            case "GET /services/vms/cameras": {
                Map<String, Object> vm = find(arr(mSeed.get("vms")), "id", r.q("vmId"));
                long org = num(r.query, "orgId", 0);
                if (vm == null || num(vm, "tenantId", 0) != s.tenantId || (org > 0 && num(vm, "orgId", 0) != org))
                    throw new Fail(404, "vm_not_found", "视频服务器不存在");
                List<Object> out = new ArrayList<>();
                for (Object o : arr(vm.get("cameras"))) {
                    Map<String, Object> c = new LinkedHashMap<>(obj(o));
                    c.put("vmId", vm.get("id"));
                    c.put("isRemoved", false);
                    c.put("tenantId", vm.get("tenantId"));
                    c.put("orgId", vm.get("orgId"));
                    c.put("url", "");
                    out.add(c);
                }
                return out;
            }
        }
        if (m.equals("GET") && p.startsWith("/services/rag-bot-link/")) {
            String id = p.substring(23);
            // the home's customer service asks with the tenant id
            if (!id.equals(String.valueOf(s.tenantId))) throw new Fail(404, "tenant_not_found", "租户不存在");
            return Result.text(r.base + "/web/feedback.html?tenant=" + id + "&mobile=" + r.q("mobile"));
        }
        if (m.equals("POST") && p.endsWith("/fs/put-signature")) return signatures(r, r.json());
        if (m.equals("GET") && p.endsWith("/services/reverse_geocoding")) return geocode(r);
        if (p.startsWith("/pp/task/services/")) return taskApp(r, s, m, p.substring(17));
        throw notFound();
    }

    private Map<String, Object> portal(Req r, Session s) {
        Map<String, Object> t = tenant(s.tenantId);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String kind : new String[]{"apps", "modules"}) {
            List<Object> all = based(r, arr(t.get(kind)));
            List<Object> ids = mPortal.get(str(s.user, "id") + ":" + s.tenantId + ":" + kind);
            List<Object> top = new ArrayList<>();
            for (Object id : ids != null ? ids : arr(t.get(kind.equals("apps") ? "topApps" : "topModules"))) {
                Map<String, Object> a = find(all, "id", String.valueOf(id));
                if (a != null) top.add(a);
            }
            String name = kind.equals("apps") ? "Apps" : "Modules";
            out.put("topUserMobile" + name, top);
            out.put("userMobile" + name, all);
        }
        return out;
    }

    // ---- notifications

    private List<Map<String, Object>> messages(String uid) {
        List<Long> tenants = tenantIds(userBy("id", uid));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : arr(mSeed.get("messages"))) {
            Map<String, Object> msg = obj(o);
            boolean to = msg.containsKey("users") ? arr(msg.get("users")).contains(uid) : tenants.contains(num(msg, "tenantId", 0));
            if (to && !set(mDeleted, uid).contains(str(msg, "msgId"))) out.add(msg);
        }
        out.sort((a, b) -> Long.compare(num(b, "msgId", 0), num(a, "msgId", 0)));
        return out;
    }

    private Map<String, Object> message(String uid, String msgId) {
        for (Map<String, Object> msg : messages(uid)) if (str(msg, "msgId").equals(msgId)) return msg;
        throw new Fail(404, "not_found", "消息不存在或已删除");
    }

    private boolean read(String uid, Map<String, Object> msg) {
        return set(mRead, uid).contains(str(msg, "msgId"));
    }

    private int readUpTo(String uid, String group, String lastId) {
        long last = Long.parseLong(lastId);
        int n = 0;
        for (Map<String, Object> msg : messages(uid)) {
            if (str(msg, "group").equals(group) && num(msg, "msgId", 0) <= last && set(mRead, uid).add(str(msg, "msgId"))) n++;
        }
        return n;
    }

    private Map<String, Object> msgJson(Req r, String uid, Map<String, Object> msg) {
        Map<String, Object> g = find(arr(mSeed.get("messageGroups")), "group", str(msg, "group"));
        return map("msgId", str(msg, "msgId"), "tenantId", msg.get("tenantId"), "product", "iwop",
                "uuid", UUID.nameUUIDFromBytes(str(msg, "msgId").getBytes(StandardCharsets.UTF_8)).toString(),
                "group", msg.get("group"), "groupName", str(g, "groupName"), "createTime", time(str(msg, "createdAt")),
                "alert", str(msg, "alert"), "state", read(uid, msg) ? 0 : 1, "articles", based(r, arr(msg.get("articles"))));
    }

    private List<Object> groups(Req r, String uid) {
        List<Object> out = new ArrayList<>();
        for (Object o : arr(mSeed.get("messageGroups"))) {
            Map<String, Object> g = based(r, obj(o));
            Map<String, Object> newest = null;
            int unread = 0;
            for (Map<String, Object> msg : messages(uid)) {
                if (!str(msg, "group").equals(str(g, "group"))) continue;
                if (newest == null) newest = msg;
                if (!read(uid, msg)) unread++;
            }
            if (newest == null) continue;
            g.put("lastTitle", str(obj(arr(newest.get("articles")).get(0)), "title"));
            g.put("lastTime", time(str(newest, "createdAt")));
            g.put("unreadCount", unread);
            out.add(g);
        }
        return out;
    }

    // ---- uploads: signatures, the signed PUT and fetching back

    private Object signatures(Req r, Map<String, Object> d) throws Exception {
        List<Object> keys = arr(d.get("keys"));
        if (keys.isEmpty()) throw new Fail(400, "no_keys", "缺少文件名");
        String product = str(d, "product") == null || str(d, "product").isEmpty() ? "iwop" : str(d, "product").replaceAll("[^\\w.-]", "_");
        List<Object> out = new ArrayList<>();
        for (Object k : keys) {
            String key = String.valueOf(k);
            String saved = product + "/" + token(8) + "/" + key.replaceAll("[^\\w.-]", "_");
            long expires = now() + 30 * MINUTE;
            String url = r.base + "/fs/objects/" + saved + "?expires=" + expires + "&signature=" + sign(saved + "\n" + expires);
            Map<String, Object> e = map("key", key, "signatureUrl", url, "savedKey", saved);
            if (!Boolean.FALSE.equals(d.get("withType"))) e.put("contentType", contentType(key, "application/octet-stream"));
            out.add(e);
        }
        return out;
    }

    private Result object(Req r, String m, String saved) throws IOException {
        if (!saved.matches("[\\w.-]+(/[\\w.-]+)*") || saved.contains("..")) throw notFound();
        File f = new File(mData, "files/" + saved);
        if (m.equals("PUT")) {
            long expires = num(r.query, "expires", 0);
            if (expires < now() || !sign(saved + "\n" + expires).equals(r.q("signature")))
                throw new Fail(403, "bad_signature", "上传签名无效或已过期");
            Files.createDirectories(f.getParentFile().toPath());
            Files.write(f.toPath(), r.body);
            Files.write(new File(f.getPath() + ".type").toPath(), r.header("Content-Type").getBytes(StandardCharsets.UTF_8));
            return ok(map("savedKey", saved, "size", r.body.length));
        }
        if (!m.equals("GET") || !f.isFile()) throw notFound();
        File type = new File(f.getPath() + ".type");
        String ct = type.isFile() ? new String(Files.readAllBytes(type.toPath()), StandardCharsets.UTF_8) : "";
        return new Result(200, ct.isEmpty() ? contentType(saved, "application/octet-stream") : ct, Files.readAllBytes(f.toPath()));
    }

    // ---- the task web app (requestRoot {base}/pp/task): SSO, its data, albums and templates

    /** The page's own data needs the cookie its SSO set in this session: 417 asks for the SSO again. */
    private void appCookie(Req r, Session s) {
        if (!sign(s.id + ":pp/task").equals(r.cookie("PP_TASK"))) throw new Fail(417, "app_sso_required", "请先认证应用");
    }

    private Object taskApp(Req r, Session s, String m, String p) throws Exception {
        String uid = str(s.user, "id");
        switch (m + " " + p) {
            case "GET /sso":
                for (Object a : arr(tenant(s.tenantId).get("apps"))) {
                    if (String.valueOf(str(obj(a), "requestRoot")).endsWith("/pp/task") && !Boolean.TRUE.equals(obj(a).get("disabled"))) {
                        r.setCookies.add("PP_TASK=" + sign(s.id + ":pp/task") + "; Path=/pp/task; HttpOnly");
                        return map("appId", str(obj(a), "id"));
                    }
                }
                throw new Fail(403, "app_forbidden", "没有访问该应用的权限");
            case "GET /me":
                appCookie(r, s);
                return map("user", map("id", uid, "name", str(s.user, "name")),
                        "tenant", map("id", s.tenantId, "name", str(tenant(s.tenantId), "name")));
            case "GET /tasks": {
                appCookie(r, s);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> t : mTasks) {
                    if (uid.equals(t.get("userId")) && num(t, "tenantId", 0) == s.tenantId) out.add(0, t);
                }
                return out;
            }
            case "POST /tasks": {
                long tid = num(r.query, "tenantId", s.tenantId);
                if (!tenantIds(s.user).contains(tid)) throw new Fail(403, "tenant_forbidden", "无权访问该租户");
                Map<String, Object> d = r.json();
                Map<String, Object> att = obj(d.get("attachments"));
                for (Object key : att == null ? Collections.emptyList() : att.values()) stored(String.valueOf(key));
                Map<String, Object> t = map("id", mTasks.size() + 1L, "userId", uid, "tenantId", tid, "data", d.get("data"),
                        "attachments", att == null ? map() : att, "createdAt", now());
                mTasks.add(t);
                return map("id", t.get("id"));
            }
            case "GET /albums": {
                List<Object> out = new ArrayList<>();
                for (Object o : arr(tenant(s.tenantId).get("albums"))) {
                    Map<String, Object> a = new LinkedHashMap<>(obj(o));
                    a.put("count", items(num(a, "id", 0)).size());
                    out.add(a);
                }
                return out;
            }
            case "POST /albums/attachments": {
                Map<String, Object> d = r.json();
                List<Object> ids = arr(d.get("albumIds"));
                List<Object> atts = arr(d.get("attachments"));
                if (ids.isEmpty() || atts.isEmpty()) throw new Fail(400, "bad_request", "缺少相册或文件");
                for (Object id : ids) {
                    if (find(arr(tenant(s.tenantId).get("albums")), "id", String.valueOf(id)) == null)
                        throw new Fail(404, "album_not_found", "相册不存在:" + id);
                }
                for (Object a : atts) stored(str(obj(a), "resourceKey"));
                for (Object id : ids) {
                    for (Object a : atts) {
                        Map<String, Object> item = new LinkedHashMap<>(obj(a));
                        item.put("userId", uid);
                        item.put("createdAt", now());
                        items(Long.parseLong(String.valueOf(id))).add(item);
                    }
                }
                return map("count", ids.size() * atts.size());
            }
            case "GET /templates": {
                List<Object> out = new ArrayList<>();
                for (Object o : arr(mSeed.get("templates"))) {
                    Map<String, Object> t = obj(o);
                    String pre = "/web/templates/" + str(t, "id");
                    List<Object> atts = new ArrayList<>();
                    String[] kinds = {"frame", "outline"};
                    for (int i = 0; i < 2; i++) {
                        atts.add(map("id", num(t, "id", 0) * 10 + i, "groupId", t.get("groupId"), "name", str(t, "name"),
                                "resourceKey", "templates/" + str(t, "id") + "-" + kinds[i], "resourceType", "image",
                                "thumbnailUrl", pre + "-thumb.png", "createdAt", str(t, "createdAt"), "orderNo", String.valueOf(i),
                                "url", pre + "-" + kinds[i] + ".png"));
                    }
                    out.add(map("id", t.get("id"), "groupId", t.get("groupId"), "attachments", atts));
                }
                return out;
            }
        }
        if (m.equals("GET") && p.matches("/albums/\\d+/attachments")) {
            List<Object> out = new ArrayList<>();
            for (Object o : items(Long.parseLong(p.split("/")[2]))) {
                Map<String, Object> item = new LinkedHashMap<>(obj(o));
                item.put("url", r.base + "/fs/objects/" + str(item, "resourceKey"));
                out.add(item);
            }
            return out;
        }
        throw notFound();
    }

    private List<Object> items(long album) {
        return mAlbumItems.computeIfAbsent(album, k -> new ArrayList<>());
    }

    private void stored(String savedKey) {
        if (savedKey == null || !savedKey.matches("[\\w.-]+(/[\\w.-]+)*") || !new File(mData, "files/" + savedKey).isFile())
            throw new Fail(400, "file_not_found", "文件未上传:" + savedKey);
    }

    // ---- reverse geocoding, video gateway and streams

    private Object geocode(Req r) {
        double lat, lng;
        try {
            lat = Double.parseDouble(r.q("lat"));
            lng = Double.parseDouble(r.q("lng"));
        } catch (RuntimeException e) {
            throw new Fail(400, "bad_location", "经纬度格式错误");
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new Fail(400, "bad_location", "经纬度超出范围");
        Map<String, Object> near = null;
        double best = Double.MAX_VALUE;
        for (Object o : arr(mSeed.get("cities"))) {
            Map<String, Object> c = obj(o);
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(((Number) c.get("lat")).doubleValue());
            double dLng = Math.toRadians(((Number) c.get("lng")).doubleValue() - lng);
            double km = 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLng)));
            if (km < best) {
                best = km;
                near = c;
            }
        }
        Map<String, Object> out = map("address", String.format("%s(距市中心约%.1f公里,北纬%.4f,东经%.4f)", str(near, "name"), best, lat, lng));
        if ("true".equals(r.q("returnWeather"))) {
            LocalDate day = LocalDate.now();
            double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - 200) / 365.0) * Math.signum(lat);
            int temp = (int) Math.round(30 - 0.55 * Math.abs(lat) + 9 * season);
            String[] kinds = {"晴", "多云", "阴", "小雨"};
            int h = (int) Math.floorMod(Math.round(lat * 10) * 31 + Math.round(lng * 10) + day.toEpochDay(), (long) kinds.length);
            out.put("weather", map("temperature", temp, "weather", kinds[h]));
        }
        return out;
    }

    private Result preview(Req r) throws Exception {
        Map<String, Object> vm = find(arr(mSeed.get("vms")), "appKey", r.header("x-ca-key"));
        if (vm == null) return artemis(401, "0x00401001", "appKey不存在");
        StringBuilder sb = new StringBuilder("POST\n");
        for (String h : new String[]{"Accept", "Content-MD5", "Content-Type", "Date"}) sb.append(r.header(h)).append('\n');
        List<String> names = new ArrayList<>();
        for (String n : r.header("X-Ca-Signature-Headers").split(",")) if (!n.trim().isEmpty()) names.add(n.trim().toLowerCase());
        Collections.sort(names);
        for (String n : names) sb.append(n).append(':').append(r.header(n)).append('\n');
        sb.append("/artemis/api/video/v1/cameras/previewURLs");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(str(vm, "appSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expect = Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
        if (!names.contains("x-ca-key") || !expect.equals(r.header("X-Ca-Signature"))) return artemis(401, "0x00401002", "签名错误");
        long ts = num(Collections.singletonMap("t", r.header("x-ca-timestamp")), "t", 0);
        if (Math.abs(now() - ts) > 15 * MINUTE || !mNonces.add(r.header("x-ca-nonce"))) return artemis(401, "0x00401003", "请求已过期或重复");
        String code = str(r.json(), "cameraIndexCode");
        if (find(arr(vm.get("cameras")), "channel", code) == null) return artemis(200, "0x02401006", "监控点不存在");
        return ok(map("code", "0", "msg", "success", "data", map("url", r.base + "/media/cameras/" + code + "/index.m3u8")));
    }

    private static Result artemis(int status, String code, String msg) {
        return Result.json(status, map("code", code, "msg", msg));
    }

    private Result media(String p) {
        String[] f = p.split("/");
        boolean known = false;
        for (Object vm : arr(mSeed.get("vms"))) known |= f.length == 2 && find(arr(obj(vm).get("cameras")), "channel", f[0]) != null;
        if (!known) throw notFound();
        if (f[1].equals("index.m3u8")) {
            // The playlist ends with EXT-X-ENDLIST, so an HLS player treats it as a finished
            // two-second clip with one segment, not as a live camera stream.
            return new Result(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        }
        if (!f[1].equals("0.ts")) throw notFound();
        // Unlike a camera feed, the stream carries no picture: every 188-byte packet starts with
        // sync byte 0x47, then 0x1F and 0xFF make PID 0x1FFF (the null PID), and 0x10 marks
        // payload only with continuity counter 0; 32 packets give 6016 bytes.
        byte[] ts = new byte[188 * 32];   // MPEG-TS null packets: a valid, empty stream
        for (int i = 0; i < ts.length; i += 188) {
            java.util.Arrays.fill(ts, i, i + 188, (byte) 0xFF);
            ts[i] = 0x47;
            ts[i + 1] = 0x1F;
            ts[i + 3] = 0x10;
        }
        return new Result(200, "video/mp2t", ts);
    }

    // ---- SLS log store (endpoint log.vendor.example, POST /logstores/<logstore>[/shards/lb])

    private Result sls(Req r) throws IOException {
        String[] f = r.path.split("/");
        int at = Arrays.asList(f).indexOf("logstores");
        String store = at > 0 && at + 1 < f.length ? f[at + 1] : "default";
        if (!store.matches("[\\w.-]+")) throw notFound();
        File file = new File(mData, "sls/" + store + ".log");
        // No request signature is checked here, while Alibaba Cloud Log Service needs a signed
        // Authorization header to accept PutLogs.
        if (r.method.equals("POST")) {
            append(file, Json.write(r.jsonAny()));
            return ok(map());
        }
        List<Object> out = new ArrayList<>();
        if (file.isFile()) for (String line : Files.readAllLines(file.toPath())) out.add(Json.parse(line));
        return ok(out);
    }

    private static void append(File f, String line) throws IOException {
        Files.createDirectories(f.getParentFile().toPath());
        Files.write(f.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- pages and generated files

    private Result web(String p) throws IOException {
        if (p.startsWith("icons/") && p.endsWith(".png")) return png(p, 96, 96, "icon");
        if (p.matches("templates/\\d+-(frame|outline|thumb)\\.png")) {
            Map<String, Object> t = find(arr(mSeed.get("templates")), "id", p.substring(10, p.indexOf('-')));
            if (t == null) throw notFound();
            String kind = p.substring(p.indexOf('-') + 1, p.length() - 4);
            int rgb = Integer.parseInt(str(t, "color").substring(1), 16);
            return kind.equals("thumb") ? png(rgb, 120, 160, "frame") : png(rgb, 720, 960, kind);
        }
        if (p.matches("modules/[\\w.-]+\\.zip")) {
            String id = p.substring(8, p.length() - 4);
            for (Object t : arr(mSeed.get("tenants"))) {
                Map<String, Object> mod = find(arr(obj(t).get("modules")), "id", id);
                if (mod != null) return new Result(200, "application/zip", zip("index.html", "<!DOCTYPE html><html><head>"
                        + "<meta charset=\"utf-8\"><title>" + str(mod, "name") + "</title></head><body><h1>" + str(mod, "name")
                        + "</h1><p>本地模块 " + str(mod, "version") + "</p></body></html>"));
            }
            throw notFound();
        }
        if (p.contains("..")) throw notFound();
        return file("web/" + p);
    }

    private Result file(String p) throws IOException {
        File f = new File(mRoot, p);
        if (!f.isFile()) throw notFound();
        return new Result(200, contentType(p, "application/octet-stream"), Files.readAllBytes(f.toPath()));
    }

    private Result downloadPage(Req r) {
        Map<String, Object> u = obj(mSeed.get("update"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>IWOP 下载</title></head><body><h1>IWOP "
                + str(u, "version") + "</h1><pre>" + str(u, "log") + "</pre><a href=\"" + r.base + "/services/public/apps/download/"
                + str(u, "file") + "\">下载安装包</a></body></html>";
        return new Result(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Result png(String name, int w, int h, String kind) throws IOException {
        return png(0x404040 | (name.hashCode() & 0x7F7F7F) | 0x202020, w, h, kind);
    }

    private static Result png(int rgb, int w, int h, String kind) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        if (kind.equals("icon")) {
            g.fillRoundRect(0, 0, w, h, w / 4, h / 4);
            g.setColor(Color.WHITE);
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
        } else if (kind.equals("frame")) {
            g.setStroke(new BasicStroke(w / 24f));
            g.drawRect(w / 48, w / 48, w - w / 24, h - w / 24);
        } else {
            g.setStroke(new BasicStroke(w / 120f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[]{w / 40f, w / 60f}, 0));
            g.drawRoundRect(w / 6, h / 4, w * 2 / 3, h / 2, w / 10, w / 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Result(200, "image/png", out.toByteArray());
    }

    private static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- seed lookups and small helpers

    private Map<String, Object> userBy(String field, String value) {
        return value == null ? null : find(arr(mSeed.get("users")), field, value);
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        return map("id", str(u, "id"), "tenantId", num(u, "tenantId", 0), "phoneNumber", str(u, "phoneNumber"), "name", str(u, "name"),
                "headImageUrl", str(u, "headImageUrl"), "isReset", Boolean.TRUE.equals(u.get("isReset")), "bindInfos", bindInfos(u));
    }

    private static List<Object> bindInfos(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Object b : arr(u.get("bindings"))) out.add(map("provider", str(obj(b), "provider")));
        return out;
    }

    private static List<Long> tenantIds(Map<String, Object> u) {
        List<Long> out = new ArrayList<>();
        for (Object t : arr(u.get("tenants"))) out.add(((Number) t).longValue());
        return out;
    }

    private Map<String, Object> tenant(long id) {
        Map<String, Object> t = find(arr(mSeed.get("tenants")), "id", String.valueOf(id));
        if (t == null) throw new Fail(403, "tenant_forbidden", "未选择租户");
        return t;
    }

    private static String masked(String phone) {
        return phone == null || phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String contentType(String name, String def) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        for (String[] t : FILE_TYPES) if (t[0].equals(ext)) return t[1];
        return def;
    }

    /**
     * A copy of a seed value with "{base}" in its strings replaced by the request's own scheme and host.
     */
    @SuppressWarnings("unchecked")
    private static <T> T based(Req r, T o) {
        Object v = Json.parse(Json.write(o).replace("{base}", r.base));
        return (T) v;
    }

    private String sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSecret, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static long time(String iso) {
        return iso == null ? 0 : OffsetDateTime.parse(iso).toInstant().toEpochMilli();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static Set<String> set(Map<String, Set<String>> m, String uid) {
        return m.computeIfAbsent(uid, k -> new HashSet<>());
    }

    private static Result ok(Object o) {
        return o instanceof Result ? (Result) o : Result.json(200, o);
    }

    private static Fail notFound() {
        return new Fail(404, "not_found", "接口不存在");
    }

    /**
     * The first object of the list whose fields equal the given values (compared as text).
     */
    static Map<String, Object> find(List<Object> list, String... fieldValues) {
        for (Object o : list) {
            Map<String, Object> m = obj(o);
            boolean all = m != null;
            for (int i = 0; all && i < fieldValues.length; i += 2) all = fieldValues[i + 1] != null && fieldValues[i + 1].equals(str(m, fieldValues[i]));
            if (all) return m;
        }
        return null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> arr(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? null : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
    }

    static long num(Map<String, ?> m, String k, long def) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? def : Long.parseLong(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String need(Map<String, ?> m, String k) {
        String v = str(m, k);
        if (v == null || v.isEmpty()) throw new Fail(400, "missing_" + k, "缺少参数:" + k);
        return v;
    }
}
