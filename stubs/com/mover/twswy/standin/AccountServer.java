/*
 * Stand-in for the channel's account and platform servers, which cannot be reached here: the login
 * server (accounts, third-party logins, binding, passwords, verification codes, activation), the
 * dynamic-URL and switch servers, the platform server (login tips, phone area codes, floating
 * buttons, gift red dot) and the web pages they link to (customer service, Baha login, sites).
 * One HTTP server on 127.0.0.1:PORT keeps everything in memory; efun_config.xml points the SDK at
 * it. The first path segment names the server (login/, platform/, dynamic/ ... and their -spare
 * twins), the rest the interface.
 */
package com.mover.twswy.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AccountServer {

    /** The port the URLs in efun_config.xml name. */
    public static final int PORT = 28416;

    private static final String GAME_CODE = "twswy";

    /** The secret this game shares with the server (efunAppKey). */
    private static final String APP_KEY = "9c23c962a2da14975b96b871f7dfe247";

    private static final String ACCOUNT_FORMAT = "^[a-zA-Z]\\w{5,17}$";

    private static final Set<String> THIRD_PLATES = new HashSet<>(java.util.Arrays.asList("fb", "google", "baha", "mac", "eapp"));

    /** Every GUEST_NOTICE_EVERY-th guest login suggests binding; past GUEST_LOGIN_LIMIT it is required. */
    private static final int GUEST_NOTICE_EVERY = 5;
    private static final int GUEST_LOGIN_LIMIT = 20;

    /** A code may be sent again to the same target only after this long, unless forced. */
    private static final long RESEND_INTERVAL = 60_000L;

    private static final String[][] AREAS = {
            {"台灣", "886"}, {"香港", "852"}, {"澳門", "853"}, {"中國大陸", "86"}, {"馬來西亞", "60"},
            {"新加坡", "65"}, {"日本", "81"}, {"韓國", "82"}, {"泰國", "66"}, {"越南", "84"},
            {"菲律賓", "63"}, {"印尼", "62"}, {"美國/加拿大", "1"}, {"英國", "44"}, {"澳洲", "61"}};
    private static final int HOT_AREAS = 3;

    private static HttpServer server;

    private final SecureRandom random = new SecureRandom();
    /**
     * Accounts, bindings, codes and activations live only in the fields of the one instance that
     * ensureStarted creates. They start empty in each process and are gone when it ends, whereas
     * the servers this imitates keep accounts between sessions.
     */
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> usersByThird = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Set<String> activatedDevices = new HashSet<>();
    private final Set<String> activationCodes = new HashSet<>();
    private final Map<String, String> switches = new LinkedHashMap<>();
    private boolean activationRequired;
    private long nextUserId = 10001;

    private static class User {
        String userid;
        String loginName;
        String salt;
        String pwdHash;
        String phone = "";
        String email = "";
        String icon = "";
        int guestLogins;
        int vipLevel;
        boolean giftsSeen;
    }

    private static class Code {
        String value;
        long sentAt;
    }

    private AccountServer() {
        switches.put("login", "{\"userSwitchEnable\":\"false\",\"autoLoginPopup\":\"0\","
                + "\"characterButtons\":\"efun,efun_register,mac\",\"iconButtons\":\"google,fb,baha\"}");
        switches.put("management", "{\"officialWebsite\":{\"url\":\"{base}site/official.shtml\"},"
                + "\"fbWebsite\":{\"url\":\"{base}site/facebook.shtml\"},\"bahaWebsite\":{\"url\":\"{base}site/baha.shtml\"}}");
        switches.put("notice", "{\"gameUrl\":\"{base}notice/index.shtml\"}");
        switches.put("advertisingAudit", "{\"termsLink\":\"{base}terms/index.shtml\"}");
        switches.put("service", "{\"url\":\"{base}service/\",\"email\":\"service@twswy.local\",\"emailSubject\":\"twswy 客服\"}");
    }

    /**
     * Starts the server once per process. When the port is already served by an AccountServer
     * (another test sandbox or process), that one is used.
     */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            final AccountServer state = new AccountServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", exchange -> state.handle(exchange));
            http.start();
            server = http;
            System.out.println("[AccountServer] listening on http://127.0.0.1:" + PORT + "/");
        } catch (BindException e) {
            if (!"AccountServer".equals(call("ping"))) {
                throw new IllegalStateException("port " + PORT + " is taken by something else", e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last verification code sent to a phone number or e-mail address, "" if none. */
    public static String lastCode(String target) {
        return admin("code?target=" + enc(target));
    }

    /** Sets the VIP level of an account; a level above 0 makes the login tips show. */
    public static void setVipLevel(String loginName, int level) {
        admin("vip?loginName=" + enc(loginName) + "&level=" + level);
    }

    /** Turns on or off the activation requirement (qxdlSwitch) of the game. */
    public static void setActivationRequired(boolean required) {
        admin("activation?required=" + required);
    }

    /** Issues a new one-time activation code. */
    public static String issueActivationCode() {
        return admin("activationCode");
    }

    /** Replaces one switch section (JSON; "{base}" becomes the server's URL); "" removes it. */
    public static void setSwitch(String typeName, String sectionJson) {
        admin("switch?type=" + enc(typeName) + "&json=" + enc(sectionJson));
    }

    private static String admin(String path) {
        ensureStarted();
        return call(path);
    }

    private static String call(String path) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/standin/" + path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String rest = path.startsWith("/") ? path.substring(1) : path;
            int slash = rest.indexOf('/');
            String prefix = slash < 0 ? rest : rest.substring(0, slash);
            String iface = slash < 0 ? "" : rest.substring(slash + 1);
            Map<String, String> p = params(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            Object answer = route(prefix, iface, p, base);
            if (answer == null) {
                send(exchange, 404, "text/plain", "no such interface: " + path);
            } else if (answer instanceof JsonObject) {
                String body = answer.toString();
                System.out.println("[AccountServer] " + path + " -> " + body);
                send(exchange, 200, "application/json; charset=utf-8", body);
            } else if (answer instanceof Redirect) {
                exchange.getResponseHeaders().add("Location", ((Redirect) answer).location);
                send(exchange, 302, "text/plain", "");
            } else if (prefix.equals("standin")) {
                send(exchange, 200, "text/plain; charset=utf-8", answer.toString());
            } else {
                send(exchange, 200, "text/html; charset=utf-8", answer.toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private Object route(String prefix, String iface, Map<String, String> p, String base) {
        switch (prefix) {
            case "standin":
                return adminRoute(iface, p);
            case "service":
                // The form posts back to service/, which only renders this page again. The
                // question field is never read or kept, so nothing reaches customer service.
                return page("客服中心", "<p>遊戲 " + esc(p.get("gameCode")) + " 客服中心。</p><form method='post'>"
                        + "<textarea name='question'></textarea><button type='submit'>送出問題</button></form>");
            case "site":
                return page(iface, "<p>twswy " + esc(iface.replace(".shtml", "")) + "</p>");
            case "notice":
                return page("公告", "<p>twswy 遊戲公告</p>");
            case "terms":
                return page("服務條款", "<p>twswy 服務條款與隱私權政策</p>");
            case "baha":
                return baha(iface, p, base);
            default:
                break;
        }
        if (p.containsKey("gameCode") && !GAME_CODE.equals(p.get("gameCode"))) {
            return reply("1005", "遊戲代碼錯誤");
        }
        switch (iface) {
            case "standard_login.shtml": return login(p);
            case "standard_register.shtml": return register(p);
            case "standard_changePwd.shtml": return changePassword(p);
            case "standard_checkIsBound.shtml": return checkActivation(p);
            case "standard_activate.shtml": return activate(p);
            case "third_loginOrRegister.shtml": return thirdLogin(p);
            case "third_bindEfun.shtml": return bindEfun(p);
            case "third_hasBindEfun.shtml": return hasBindEfun(p);
            case "assist_checkUserHasAuthMsg.shtml": return authMsg(p);
            case "assist_loadBindCount.shtml": return bindCount(p);
            case "assist_loadCodeWithAccount.shtml": return codeWithAccount(p);
            case "assist_bind.shtml": return bindContact(p);
            case "assist_loadCodeForLoginName.shtml": return codeForLoginName(p);
            case "assist_codeChangePwd.shtml": return codeChangePassword(p);
            case "assist_loadUserExpandMsg.shtml": return userExpandMsg(p);
            case "assist_checkPhoneBindState.shtml": return phoneBindState(p);
            case "dynamic_urlConfig.shtml": return dynamicUrls(p, base);
            case "switch_initByTypeNames.shtml": return switchSections(p, base);
            case "getTipsMessage.shtml": return tips(p, base);
            case "area/listHotAndAllArea.shtml": return areas();
            case "getFloatingButtons.shtml": return floatingButtons(p, base);
            case "getGiftRedDotInfo.shtml": return giftRedDot(p);
            case "gift.shtml": return giftPage(p);
            case "vip.shtml": return page("VIP", "<p>VIP 會員專區</p>");
            default: return null;
        }
    }

    private Object adminRoute(String iface, Map<String, String> p) {
        switch (iface) {
            case "ping":
                return "AccountServer";
            case "code": {
                String target = p.get("target");
                for (Map.Entry<String, Code> e : codes.entrySet()) {
                    if (e.getKey().endsWith("|" + target)) {
                        return e.getValue().value;
                    }
                }
                return "";
            }
            case "vip": {
                User user = byName(p.get("loginName"));
                if (user != null) {
                    user.vipLevel = Integer.parseInt(p.get("level"));
                }
                return user == null ? "no user" : "ok";
            }
            case "activation":
                activationRequired = Boolean.parseBoolean(p.get("required"));
                return "ok";
            case "activationCode": {
                String code = String.format("%08d", random.nextInt(100_000_000));
                activationCodes.add(code);
                return code;
            }
            case "switch":
                if (empty(p.get("json"))) {
                    switches.remove(p.get("type"));
                } else {
                    switches.put(p.get("type"), p.get("json"));
                }
                return "ok";
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject login(Map<String, String> p) {
        if (!signed(p, p.get("loginName"))) return badSign();
        User user = byName(p.get("loginName"));
        if (user == null || !passwordMatches(user, p.get("loginPwd"))) {
            return reply("1001", "帳號或密碼錯誤");
        }
        return loginAnswer("1000", "登入成功", user);
    }

    private JsonObject register(Map<String, String> p) {
        if (!signed(p, p.get("loginName"))) return badSign();
        String name = p.get("loginName");
        JsonObject invalid = checkNewAccount(name, p.get("loginPwd"));
        if (invalid != null) return invalid;
        User user = newUser();
        user.loginName = name;
        setPassword(user, p.get("loginPwd"));
        user.email = nonNull(p.get("email"));
        user.phone = nonNull(p.get("phone"));
        usersByName.put(name.toLowerCase(), user);
        return loginAnswer("1000", "註冊成功", user);
    }

    private JsonObject changePassword(Map<String, String> p) {
        if (!signed(p, p.get("loginName"))) return badSign();
        User user = byName(p.get("loginName"));
        if (user == null || !passwordMatches(user, p.get("oldPwd"))) {
            return reply("1001", "帳號或舊密碼錯誤");
        }
        if (!passwordValid(p.get("newPwd"))) return reply("1005", "密碼須為6-18個字元");
        setPassword(user, p.get("newPwd"));
        return reply("1000", "密碼修改成功");
    }

    private JsonObject thirdLogin(Map<String, String> p) {
        String thirdId = p.get("thirdPlateId");
        String plate = p.get("thirdPlate");
        if (!signed(p, thirdId)) return badSign();
        if (empty(thirdId) || !THIRD_PLATES.contains(plate)) return reply("1005", "第三方登入參數錯誤");
        String key = plate + ":" + thirdId;
        User user = usersByThird.get(key);
        String code = "1000";
        if (user == null) {
            user = newUser();
            usersByThird.put(key, user);
            code = "1006";
        }
        int status = -1;
        String message = "1006".equals(code) ? "帳號建立並登入成功" : "登入成功";
        if ("mac".equals(plate)) {
            user.guestLogins++;
            if (user.loginName != null) {
                code = "1010";
                status = 0;
                message = "此遊客帳號已綁定帳號 " + user.loginName + "，請使用該帳號登入";
            } else if (user.guestLogins > GUEST_LOGIN_LIMIT) {
                code = "1010";
                status = 2;
                message = "遊客帳號已達登入上限，請綁定帳號";
            } else if (user.guestLogins % GUEST_NOTICE_EVERY == 0) {
                status = 1;
                message = "遊客帳號資料可能遺失，建議綁定帳號";
            }
        }
        JsonObject answer = loginAnswer(code, message, user);
        answer.addProperty("status", status);
        return answer;
    }

    private JsonObject bindEfun(Map<String, String> p) {
        if (!signed(p, p.get("loginName"))) return badSign();
        String plate = p.get("thirdPlate");
        String thirdId = p.get("thirdPlateId");
        if (empty(thirdId) || !THIRD_PLATES.contains(plate)) return reply("1005", "第三方帳號參數錯誤");
        String key = plate + ":" + thirdId;
        User user = usersByThird.get(key);
        if (user != null && user.loginName != null) return reply("1016", "此第三方帳號已綁定帳號 " + user.loginName);
        JsonObject invalid = checkNewAccount(p.get("loginName"), p.get("loginPwd"));
        if (invalid != null) return invalid;
        if (user == null) {
            user = newUser();
            usersByThird.put(key, user);
        }
        user.loginName = p.get("loginName");
        setPassword(user, p.get("loginPwd"));
        if (!empty(p.get("email"))) user.email = p.get("email");
        usersByName.put(user.loginName.toLowerCase(), user);
        return loginAnswer("1000", "綁定成功", user);
    }

    private JsonObject hasBindEfun(Map<String, String> p) {
        String thirdId = nonNull(p.get("loginid"));
        if (!sig(APP_KEY + p.get("timestamp") + thirdId).equalsIgnoreCase(nonNull(p.get("signature")))) return badSign();
        if ("efun".equals(p.get("thirdPlate"))) return reply("1015", "已是帳號登入");
        if (thirdId.isEmpty()) return reply("1005", "缺少第三方帳號");
        User user = usersByThird.get(p.get("thirdPlate") + ":" + thirdId);
        if (user != null && user.loginName != null) return reply("1015", "已綁定帳號");
        return reply("1000", "尚未綁定帳號");
    }

    private JsonObject checkActivation(Map<String, String> p) {
        if (!activationRequired) return reply("2000", "不需啟用");
        if (activatedDevices.contains(p.get("equipmentCode"))) return reply("1000", "裝置已啟用");
        return reply("1012", "此裝置尚未啟用");
    }

    private JsonObject activate(Map<String, String> p) {
        if (empty(p.get("equipmentCode"))) return reply("1005", "缺少裝置資訊");
        if (!activationCodes.remove(nonNull(p.get("activationCode")))) return reply("1013", "啟用碼錯誤或已使用");
        activatedDevices.add(p.get("equipmentCode"));
        return reply("1000", "啟用成功");
    }

    // ------------------------------------------------------------------ phone, e-mail, codes

    private JsonObject authMsg(Map<String, String> p) {
        String name = p.get("loginName");
        if (!signed(p, name)) return badSign();
        User user = byName(name);
        if (user == null) return reply("1002", "帳號不存在");
        JsonObject answer = reply("1000", "查詢成功");
        answer.addProperty("phone", user.phone);
        answer.addProperty("email", user.email);
        return answer;
    }

    private JsonObject bindCount(Map<String, String> p) {
        String phone = nonNull(p.get("phone"));
        String email = nonNull(p.get("email"));
        if (!sig(APP_KEY + p.get("timestamp") + phone + email).equalsIgnoreCase(nonNull(p.get("signature")))) return badSign();
        if (phone.isEmpty() && email.isEmpty()) return reply("1005", "請輸入手機或信箱");
        int phones = 0;
        int emails = 0;
        for (User user : usersById.values()) {
            if (!phone.isEmpty() && phone.equals(user.phone)) phones++;
            if (!email.isEmpty() && email.equalsIgnoreCase(user.email)) emails++;
        }
        JsonObject answer = reply("1000", "查詢成功");
        answer.addProperty("phone", String.valueOf(phones));
        answer.addProperty("email", String.valueOf(emails));
        answer.addProperty("message_phone", "此手機已綁定" + phones + "個帳號");
        answer.addProperty("message_email", "此信箱已綁定" + emails + "個帳號");
        return answer;
    }

    private JsonObject codeWithAccount(Map<String, String> p) {
        User user = byName(p.get("loginName"));
        if (user == null || !passwordMatches(user, p.get("loginPwd"))) return reply("1001", "帳號或密碼錯誤");
        String target = !empty(p.get("phone")) ? p.get("phone") : nonNull(p.get("email"));
        if (target.isEmpty()) return reply("1005", "請輸入手機或信箱");
        return sendCode("bind|" + user.loginName.toLowerCase() + "|" + target, target, "1".equals(p.get("forceCode")));
    }

    private JsonObject bindContact(Map<String, String> p) {
        User user = byName(p.get("loginName"));
        if (user == null) return reply("1002", "帳號不存在");
        boolean phone = !empty(p.get("phone"));
        String target = phone ? p.get("phone") : nonNull(p.get("email"));
        if (!useCode("bind|" + user.loginName.toLowerCase() + "|" + target, p.get("code"))) return reply("1007", "驗證碼錯誤");
        if (phone) {
            user.phone = target;
        } else {
            user.email = target;
        }
        return reply("1000", "綁定成功");
    }

    private JsonObject codeForLoginName(Map<String, String> p) {
        String name = p.get("loginName");
        if (!sig(APP_KEY + p.get("timestamp") + p.get("gameCode") + name).equalsIgnoreCase(nonNull(p.get("signature")))) {
            return badSign();
        }
        User user = byName(name);
        if (user == null) return reply("1002", "帳號不存在");
        String target = "1".equals(p.get("type")) ? user.phone : "0".equals(p.get("type")) ? user.email : "";
        if (target.isEmpty()) return reply("1009", "帳號未綁定此聯絡方式");
        return sendCode("retrieve|" + user.loginName.toLowerCase() + "|" + p.get("type") + "|" + target, target, false);
    }

    private JsonObject codeChangePassword(Map<String, String> p) {
        String name = nonNull(p.get("loginName"));
        String expected = sig(APP_KEY + p.get("timestamp") + name + p.get("code") + p.get("newPwd") + p.get("gameCode") + p.get("type"));
        if (!expected.equalsIgnoreCase(nonNull(p.get("signature")))) return badSign();
        User user = byName(name);
        if (user == null) return reply("1002", "帳號不存在");
        String target = "1".equals(p.get("type")) ? user.phone : user.email;
        if (!passwordValid(p.get("newPwd"))) return reply("1005", "密碼須為6-18個字元");
        if (!useCode("retrieve|" + name.toLowerCase() + "|" + p.get("type") + "|" + target, p.get("code"))) {
            return reply("1007", "驗證碼錯誤");
        }
        setPassword(user, p.get("newPwd"));
        return reply("1000", "密碼已重設");
    }

    private JsonObject sendCode(String key, String target, boolean force) {
        Code old = codes.get(key);
        long now = System.currentTimeMillis();
        if (!force && old != null && now - old.sentAt < RESEND_INTERVAL) {
            return reply("1008", "驗證碼已發送，請稍後再試");
        }
        Code code = new Code();
        code.value = String.format("%06d", random.nextInt(1_000_000));
        code.sentAt = now;
        codes.put(key, code);
        // No SMS or e-mail is sent. The code is only printed and kept in codes under its key,
        // where bindContact, codeChangePassword and lastCode find it.
        System.out.println("[AccountServer] verification code " + code.value + " sent to " + target);
        return reply("1000", "驗證碼已發送至 " + target);
    }

    private boolean useCode(String key, String value) {
        Code code = codes.get(key);
        if (code == null || !code.value.equals(value)) return false;
        codes.remove(key);
        return true;
    }

    private JsonObject userExpandMsg(Map<String, String> p) {
        String userId = nonNull(p.get("userId"));
        if (!sig(APP_KEY + p.get("timestamp") + userId + p.get("gameCode")).equalsIgnoreCase(nonNull(p.get("signature")))) {
            return badSign();
        }
        User user = usersById.get(userId);
        if (user == null) return reply("1002", "帳號不存在");
        JsonObject answer = reply("1000", "查詢成功");
        answer.addProperty("icon", user.icon);
        return answer;
    }

    /** Whether the user of userId has a phone bound: code 1000 with the phone, "" when none. */
    private JsonObject phoneBindState(Map<String, String> p) {
        String userId = nonNull(p.get("userId"));
        if (!sig(APP_KEY + p.get("timestamp") + userId + p.get("gameCode")).equalsIgnoreCase(nonNull(p.get("signature")))) {
            return badSign();
        }
        User user = usersById.get(userId);
        if (user == null) return reply("1002", "帳號不存在");
        JsonObject answer = reply("1000", user.phone.isEmpty() ? "尚未綁定手機" : "已綁定手機");
        answer.addProperty("phone", user.phone);
        return answer;
    }

    // ------------------------------------------------------------------ settings and platform

    private JsonObject dynamicUrls(Map<String, String> p, String base) {
        JsonObject answer = reply("1000", "ok");
        answer.addProperty("efunLoginPreferredUrl", base + "login/");
        answer.addProperty("efunLoginSpareUrl", base + "login-spare/");
        answer.addProperty("efunPlatformPreferredUrl", base + "platform/");
        answer.addProperty("efunPlatformSpareUrl", base + "platform-spare/");
        answer.addProperty("efunPayPreferredUrl", base + "pay/");
        answer.addProperty("efunPaySpareUrl", base + "pay-spare/");
        answer.addProperty("PlatFormQuestionPreferredUrl", base + "service/");
        answer.addProperty("qxdlSwitch", activationRequired);
        return answer;
    }

    private JsonObject switchSections(Map<String, String> p, String base) {
        if (!sig(APP_KEY + p.get("timestamp") + p.get("gameCode")).equalsIgnoreCase(nonNull(p.get("signature")))) {
            return badSign();
        }
        JsonObject data = new JsonObject();
        for (String type : nonNull(p.get("typeNames")).split(",")) {
            String section = switches.get(type.trim());
            if (section != null) {
                data.add(type.trim(), JsonParser.parseString(section.replace("{base}", base)));
            }
        }
        JsonObject answer = reply("1000", "ok");
        answer.add("data", data);
        return answer;
    }

    private JsonObject tips(Map<String, String> p, String base) {
        User user = signedUser(p);
        if (user == null) return reply("e1001", "簽名錯誤");
        if (user.vipLevel <= 0) return reply("e1002", "沒有提示");
        JsonObject data = new JsonObject();
        data.addProperty("imgFlag", false);
        data.addProperty("image", "");
        data.addProperty("tips", "親愛的 VIP" + user.vipLevel + " 會員，歡迎回來！專屬客服與禮遇已為您開啟。");
        data.addProperty("url", base + "platform/vip.shtml");
        JsonObject answer = reply("e1000", "ok");
        answer.add("data", data);
        return answer;
    }

    private JsonObject areas() {
        JsonArray hot = new JsonArray();
        JsonArray all = new JsonArray();
        for (int i = 0; i < AREAS.length; i++) {
            JsonObject area = new JsonObject();
            area.addProperty("areaName", AREAS[i][0]);
            area.addProperty("areaCode", AREAS[i][1]);
            if (i < HOT_AREAS) hot.add(area);
            all.add(area);
        }
        JsonObject answer = reply("1000", "ok");
        answer.add("hot", hot);
        answer.add("all", all);
        return answer;
    }

    private JsonObject floatingButtons(Map<String, String> p, String base) {
        User user = signedUser(p);
        if (user == null) return reply("e1001", "簽名錯誤");
        String query = "?uid=" + enc(user.userid) + "&timestamp=" + enc(p.get("timestamp")) + "&sign=" + enc(p.get("sign"));
        JsonArray buttons = new JsonArray();
        buttons.add(button("會員", "person", ""));
        buttons.add(button("禮包", "gift", base + "platform/gift.shtml" + query));
        buttons.add(button("活動", "newsandactivity", base + "notice/index.shtml"));
        buttons.add(button("粉絲團", "fb", base + "site/facebook.shtml"));
        buttons.add(button("客服", "cs", base + "service/"));
        JsonObject hide = button("隱藏", "fhide", "");
        hide.addProperty("fullHidden", "0");
        buttons.add(hide);
        JsonObject answer = reply("e1000", "ok");
        answer.add("buttons", buttons);
        return answer;
    }

    private JsonObject button(String name, String type, String url) {
        JsonObject button = new JsonObject();
        button.addProperty("name", name);
        button.addProperty("type", type);
        button.addProperty("url", url);
        return button;
    }

    private JsonObject giftRedDot(Map<String, String> p) {
        User user = signedUser(p);
        if (user == null) return reply("e1001", "簽名錯誤");
        JsonObject answer = reply("e1000", "ok");
        answer.addProperty("isRedPot", !user.giftsSeen);
        return answer;
    }

    /** Opening the gift page shows the gifts and clears the red dot. */
    private String giftPage(Map<String, String> p) {
        User user = signedUser(p);
        if (user == null) return page("禮包", "<p>請重新登入</p>");
        user.giftsSeen = true;
        return page("禮包", "<ul><li>新手禮包</li><li>每日登入禮包</li></ul>");
    }

    private Object baha(String iface, Map<String, String> p, String base) {
        if ("login.shtml".equals(iface)) {
            return page("巴哈姆特登入", "<form method='post' action='" + base + "baha/authorize.shtml'>"
                    + "<input type='hidden' name='consumerKey' value='" + esc(p.get("consumerKey")) + "'/>"
                    + "<input name='account' placeholder='巴哈帳號'/><input name='password' type='password'/>"
                    + "<button type='submit'>登入</button></form>");
        }
        if ("authorize.shtml".equals(iface)) {
            JsonObject result = new JsonObject();
            // Any non-empty account and password are accepted and no Bahamut account is checked.
            // bahaencodeid is the MD5 of consumerKey, ":" and the lowercased account, so the same
            // pair always gets the same id.
            if (empty(p.get("consumerKey")) || empty(p.get("account")) || empty(p.get("password"))) {
                result.addProperty("code", "1001");
                result.addProperty("message", "請輸入巴哈帳號與密碼");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("bahaencodeid", sig(p.get("consumerKey") + ":" + p.get("account").toLowerCase()));
                result.addProperty("code", "1000");
                result.addProperty("message", "ok");
                result.addProperty("data", data.toString());
            }
            return new Redirect(base + "baha/result.shtml?" + enc(result.toString()));
        }
        if ("result.shtml".equals(iface)) {
            return page("巴哈姆特登入", "<p>登入完成</p>");
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private User newUser() {
        User user = new User();
        user.userid = String.valueOf(nextUserId++);
        usersById.put(user.userid, user);
        return user;
    }

    private User byName(String name) {
        return name == null ? null : usersByName.get(name.toLowerCase());
    }

    private JsonObject checkNewAccount(String name, String password) {
        if (name == null || !name.matches(ACCOUNT_FORMAT)) return reply("1005", "帳號須以英文字母開頭，6-18個英數字");
        if (!passwordValid(password)) return reply("1005", "密碼須為6-18個字元");
        if (byName(name) != null) return reply("1003", "帳號已存在");
        return null;
    }

    private boolean passwordValid(String password) {
        return password != null && password.length() >= 6 && password.length() <= 18;
    }

    private void setPassword(User user, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        user.salt = hex(salt);
        user.pwdHash = hash(user.salt + password);
    }

    private boolean passwordMatches(User user, String password) {
        return user.pwdHash != null && password != null && user.pwdHash.equals(hash(user.salt + password));
    }

    /** The answer of a login: user id, timestamp and the sign md5(appKey + userid + timestamp). */
    private JsonObject loginAnswer(String code, String message, User user) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject answer = reply(code, message);
        answer.addProperty("userid", user.userid);
        answer.addProperty("timestamp", timestamp);
        answer.addProperty("sign", sig(APP_KEY + user.userid + timestamp));
        return answer;
    }

    /** The user of uid when sign is the one its login gave with timestamp, else null. */
    private User signedUser(Map<String, String> p) {
        User user = usersById.get(nonNull(p.get("uid")));
        if (user == null || !sig(APP_KEY + user.userid + p.get("timestamp")).equalsIgnoreCase(nonNull(p.get("sign")))) {
            return null;
        }
        return user;
    }

    private boolean signed(Map<String, String> p, String value) {
        String expected = sig(APP_KEY + p.get("timestamp") + nonNull(value) + p.get("gameCode"));
        return expected.equalsIgnoreCase(nonNull(p.get("signature")));
    }

    private JsonObject badSign() {
        return reply("1004", "簽名驗證失敗");
    }

    private static JsonObject reply(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static final class Redirect {
        final String location;

        Redirect(String location) {
            this.location = location;
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json") && !body.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String sig(String text) {
        return hashWith("MD5", text);
    }

    private static String hash(String text) {
        return hashWith("SHA-256", text);
    }

    private static String hashWith(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(nonNull(text), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String text) {
        return nonNull(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
