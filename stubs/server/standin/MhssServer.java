package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Stand-in for the MHSS account server (a sign-in service) behind the account SDK com.lordetor.sdk:
 * activation by an OTP sent to the number, login sessions, config, account info, the number the mobile
 * network reports, push registration; and an ad/push stand-in: the promotions and push details that the
 * run added. No SMS can go out, so the run reads the OTP through otpOf(number).
 * /mhss/... account API, /notif/... notification_url, /promo/... promotion_url, /push/<id> push details.
 * SDK calls answer 200 with {"result":{"code","description"}, ...}; promotion and push detail answer
 * errors with a non-200 status and the service-rscode header.
 */
public class MhssServer implements HttpHandler {
    /** National prefixes (after 84) of the operator's numbers; other numbers get 101. */
    public static final String OPERATOR_PREFIXES = "90;91;93";
    static final int SESSION_SECONDS = 3600, MAX_TRIES = 3, PAGE_SIZE = 10;

    /** How long an OTP stays valid. */
    public volatile long otpLifetimeMs = 5 * 60 * 1000;
    /** Whether get-config shows the promotion tab (1) or not (0). */
    public volatile int promotionTab = 1;
    /** The number the mobile network reports for this device ("" when it cannot tell). */
    public volatile String msisdn = "";

    private final String base;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JsonObject> promotions = new ArrayList<>();
    private final Map<String, JsonObject> pushes = new HashMap<>();

    private static class Pending {
        String otp, activationId, password;
        long expires;
        int tries;
    }

    private static class Account {
        String devId, authId, password, deviceToken;
        JsonObject info;
    }

    private static class Session {
        String number;
        long expires;
    }

    /** An error answer: HTTP status and service-rscode. */
    private static class Refusal extends Exception {
        final int status, code;

        Refusal(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    MhssServer(HttpServer server, String base) {
        this.base = base;
        for (String path : new String[]{"/mhss/", "/notif/", "/promo/", "/push/"}) server.createContext(path, this);
    }

    /** The OTP last sent to the number, or null. */
    public synchronized String otpOf(String number) {
        Pending p = pending.get(number);
        return p == null ? null : p.otp;
    }

    /** The number a live session belongs to, else null. */
    public synchronized String accountOfSession(String sessionId) {
        Session s = sessionId == null ? null : sessions.get(sessionId);
        return s == null || s.expires < System.currentTimeMillis() ? null : s.number;
    }

    public synchronized void addPromotion(int id, String title, String image, String url) {
        promotions.add(obj("id", id, "image", image, "title", title, "url", url, "type", 0, "order", id,
                "time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())));
    }

    /** Withdraws every promotion (the run's campaigns end). */
    public synchronized void clearPromotions() {
        promotions.clear();
    }

    /** Adds a push detail and returns its URL (what a push's content "url" carries). */
    public synchronized String addPushDetail(String title, String message, String url) {
        String id = String.valueOf(pushes.size() + 1);
        pushes.put(id, obj("pushId", id, "title", title, "message", message, "url", url, "type", "1",
                "appId", "mca", "action", "", "sentTime", String.valueOf(System.currentTimeMillis()), "sender", "mhss"));
        return base + "/push/" + id;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String text = buf.toString("UTF-8").trim();
            JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (this) {
                out = gson.toJson(answer(ex, req));
            }
        } catch (Refusal r) {
            status = r.status;
            out = "";
            ex.getResponseHeaders().set("service-rscode", String.valueOf(r.code));
            ex.getResponseHeaders().set("service-rstext", r.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = String.valueOf(e);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement answer(HttpExchange ex, JsonObject req) throws Refusal {
        String path = ex.getRequestURI().getPath();
        String number = accountOfSession(ex.getRequestHeaders().getFirst("service-session-id"));
        Account account = number == null ? null : accounts.get(number);
        long now = System.currentTimeMillis();
        switch (ex.getRequestMethod() + " " + path) {
            case "POST /mhss/User/activate": {
                String accountId = str(req, "accountId");
                if (!accountId.matches("84\\d{9,10}")) return result(1, "wrong phone number format");
                if (!isOperatorNumber(accountId)) return result(101, "not a number of the operator");
                Pending p = new Pending();
                p.otp = String.format("%06d", random.nextInt(1000000));
                p.activationId = UUID.randomUUID().toString();
                p.password = str(req, "password");
                p.expires = now + otpLifetimeMs;
                pending.put(accountId, p);
                return ok("responseActivate", obj("activationId", p.activationId));
            }
            case "POST /mhss/User/activate-with-code": {
                String accountId = str(req, "accountId");
                Pending p = pending.get(accountId);
                if (p == null || !p.activationId.equals(str(req, "activationId"))) return result(3, "wrong code");
                if (p.expires < now) return result(2, "activation id timed out");
                if (p.tries >= MAX_TRIES) return result(4, "out of tries");
                if (!p.otp.equals(str(req, "otpCode"))) {
                    return ++p.tries >= MAX_TRIES ? result(4, "out of tries") : result(3, "wrong code");
                }
                pending.remove(accountId);
                Account a = accounts.get(accountId);
                if (a == null) {
                    a = new Account();
                    a.info = obj("fullName", "", "birthday", "", "gender", "", "job", "", "avatarUrl", "",
                            "venderId", "", "phoneNumber", accountId, "userFacebookInfo", new JsonObject());
                    accounts.put(accountId, a);
                }
                a.devId = str(req, "devId");
                a.password = p.password;
                a.authId = UUID.randomUUID().toString();
                return ok("response", obj("authenticationId", a.authId));
            }
            case "POST /mhss/User/login": {
                Account a = accounts.get(str(req, "accountId"));
                if (a == null) return result(13, "account not active");
                if (!a.devId.equals(str(req, "devId"))) return result(5, "account not registered on this device");
                if (!a.authId.equals(str(req, "authenticationId"))) return result(6, "wrong authentication id");
                if (!a.password.equals(str(req, "password"))) return result(9, "wrong password");
                Session s = new Session();
                s.number = str(req, "accountId");
                s.expires = now + SESSION_SECONDS * 1000L;
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, s);
                return ok("response", obj("sessionId", sessionId, "expiredTime", SESSION_SECONDS));
            }
            case "GET /mhss/User/get-config":
                return ok("response", obj("configVersion", 1, "configInfo", obj("promotion_tab_enable", promotionTab,
                        "feedback_email", "feedback@example.com", "feedback_subject", "Feedback",
                        "help_url", base + "/mhss/help", "policy_url", base + "/mhss/policy",
                        "store_ios", "", "store_android", "market://details?id=com.ralrerio.mca",
                        "notification_url", base + "/notif", "service_url", base + "/mca",
                        "promotion_url", base + "/promo")));
            case "GET /mhss/User/msisdn":
                return obj("msisdn", msisdn);
            case "GET /promo/get-promotion": {
                if (number == null) throw new Refusal(401, 1, "wrong session id");
                String page = query(ex, "page");
                if (page == null || !page.matches("\\d+") || Integer.parseInt(page) < 1) throw new Refusal(400, -3, "params null");
                int from = Math.min(promotions.size(), (Integer.parseInt(page) - 1) * PAGE_SIZE);
                JsonArray list = new JsonArray();
                for (JsonObject o : promotions.subList(from, Math.min(promotions.size(), from + PAGE_SIZE))) list.add(o);
                return list;
            }
        }
        if (path.startsWith("/push/")) {
            if (number == null) throw new Refusal(401, 1, "wrong session id");
            JsonObject push = pushes.get(path.substring("/push/".length()));
            if (push == null) throw new Refusal(404, 100, "have no info");
            return push;
        }
        if (account == null) return result(10, "wrong session id");
        switch (ex.getRequestMethod() + " " + path) {
            case "POST /mhss/User/logout":
                sessions.remove(ex.getRequestHeaders().getFirst("service-session-id"));
                return result(0, "OK");
            case "GET /mhss/User/get-AccountInfo":
                return ok("response", obj("accountInfo", account.info));
            case "PUT /mhss/User/update-account-info":
                for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("accountInfo").entrySet()) {
                    account.info.add(e.getKey(), e.getValue());
                }
                return ok("response", obj("accountInfo", account.info));
            case "POST /notif/regist-notification":
                account.deviceToken = str(req.getAsJsonObject("notifycationInfo"), "deviceToken");
                return result(0, "OK");
            case "DELETE /mhss/unregist-notification":
                account.deviceToken = null;
                return result(0, "OK");
            default:
                throw new Refusal(404, -3, "no such call");
        }
    }

    private static boolean isOperatorNumber(String number) {
        for (String prefix : OPERATOR_PREFIXES.split(";")) {
            if (number.startsWith("84" + prefix)) return true;
        }
        return false;
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private JsonObject result(int code, String description) {
        return obj("result", obj("code", code, "description", description));
    }

    private JsonObject ok(String key, JsonObject response) {
        JsonObject o = result(0, "OK");
        o.add(key, response);
        return o;
    }
}
