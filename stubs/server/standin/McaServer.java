// Stand-in for the operator's MCA service (the server at get-config's service_url): a small working
// replacement that keeps each number's subscription, settings and missed calls in memory and answers the
// app's /mca/... requests with them. Sessions are the ones MhssServer issued. Billing is not rebuilt: an
// activation costs the package price and answers 601 (not enough money) until a test's own credit(...)
// call pays for it. The telephone network is not here either: a run records missed calls with recordCall,
// and PINs (which the operator would send by SMS) are read with pinOf.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class McaServer implements HttpHandler {
    /** FILLTER_PARTTERN of getMCAConfig: what the SMS analyser matches the operator's MCA SMS with. */
    public String filterPattern = "8066|MCA|MNO|{MSISDN} called you {NUMBER} times, last at {TIME} {DATE}.|dd/MM/yyyy|HH:mm";
    /** NETWORK_PERFIX: the operator's national prefixes, after "84". */
    static final String NETWORK_PREFIX = MhssServer.OPERATOR_PREFIXES;
    /** id, name, description, price shown, price charged. */
    static final String[][] PACKAGES = {
            {"1", "Daily", "Missed call alerts for one day", "1000/day", "1000"},
            {"2", "Weekly", "Missed call alerts for seven days", "5000/week", "5000"},
            {"3", "Monthly", "Missed call alerts for thirty days", "15000/month", "15000"}};
    static final int PAGE_SIZE = 20;

    /** What the service keeps for one number. */
    public static class Account {
        public long balance;
        public String packageId;
        public boolean active, emailOn, forwardOn, notifyOn;
        public String email = "", forward = "", sleepBegin = "", sleepEnd = "", pin;
        public final List<String> notify = new ArrayList<>();
        public final Map<String, String> phoneBook = new LinkedHashMap<>();
        final JsonArray calls = new JsonArray();
    }

    private final MhssServer mhss;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Random random = new Random();
    private long sequence = 100000;

    McaServer(HttpServer server, MhssServer mhss) {
        this.mhss = mhss;
        server.createContext("/mca", this);
    }

    /** The operator's billing: adds money to the number's balance. */
    public synchronized void credit(String number, long amount) {
        accountOf(number).balance += amount;
    }

    /** The telephone network: a call from caller to called that was missed. */
    public synchronized void recordCall(String called, String caller, String callerName, long callTime) {
        JsonObject call = new JsonObject();
        call.addProperty("callId", String.valueOf(++sequence));
        call.addProperty("caller", caller);
        call.addProperty("callTime", callTime);
        call.addProperty("callerName", callerName);
        call.addProperty("called", valid(called));
        accountOf(called).calls.add(call);
    }

    /** The PIN the operator sent to the number by SMS, or null. */
    public synchronized String pinOf(String number) {
        return accountOf(number).pin;
    }

    public synchronized Account accountOf(String number) {
        Account a = accounts.get(valid(number));
        if (a == null) {
            accounts.put(valid(number), a = new Account());
        }
        return a;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject out;
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(readAll(in), StandardCharsets.UTF_8).trim();
            JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            String method = ex.getRequestMethod();
            List<String> p = new ArrayList<>(Arrays.asList(ex.getRequestURI().getPath().split("/")));
            p.subList(0, 2).clear(); // "" and "mca"
            String route = p.remove(0);
            if (method.equals("POST") && !p.isEmpty() || route.equals("service") && !p.isEmpty() && p.get(0).equals("details")) {
                route += "/" + p.remove(0);
            }
            // the service reads the session from the body or the path (a retry's header is not read)
            String session = body.has("sessionId") ? body.get("sessionId").getAsString() : p.isEmpty() ? null : p.get(0);
            synchronized (this) {
                out = answer(method + " " + route, session, p.size() > 1 ? p.get(1) : null, body);
            }
        } catch (RuntimeException e) {
            out = reply(-1, "Internal error: " + e);
        }
        byte[] bytes = (out == null ? "{}" : out.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject answer(String request, String session, String arg, JsonObject body) {
        if (request.equals("GET packages")) {
            JsonArray list = new JsonArray();
            for (String[] pack : PACKAGES) {
                JsonObject item = new JsonObject();
                item.addProperty("id", pack[0]);
                item.addProperty("name", pack[1]);
                item.addProperty("description", pack[2]);
                item.addProperty("price", pack[3]);
                list.add(item);
            }
            return reply(200, "OK", "packages", list);
        }
        String number = session == null ? null : mhss.accountOfSession(session);
        if (number == null) {
            return reply(210, "Session id invalid");
        }
        Account a = accountOf(number);
        switch (request) {
            case "POST getMCAConfig": {
                JsonObject info = new JsonObject();
                info.addProperty("FILLTER_PARTTERN", filterPattern);
                info.addProperty("FORWARD_ADD_SYNTAXT", "Type the number to forward your missed calls to and the PIN sent to your phone.");
                info.addProperty("NETWORK_PERFIX", NETWORK_PREFIX);
                info.addProperty("SHARE_SMS", "Never miss a call again: get Missed Call Alert on your phone.");
                info.addProperty("SHARE_FACEBOOK", "I get every missed call with Missed Call Alert.");
                JsonObject out = reply(200, "OK", "MCA_Config_Info", info);
                out.addProperty("VersionConfig", "1");
                return out;
            }
            case "POST MCAInfoCmd": {
                if (a.calls.size() == 0) {
                    return reply(201, "No missed call");
                }
                JsonObject out = reply(200, "OK", "MCA_Info", a.calls.deepCopy());
                out.addProperty("Session_MCA_id", String.valueOf(++sequence));
                while (a.calls.size() > 0) {
                    a.calls.remove(0);
                }
                return out;
            }
            case "POST service": {
                String[] pack = null;
                for (String[] item : PACKAGES) {
                    if (item[0].equals(string(body, "packageId"))) {
                        pack = item;
                    }
                }
                if (pack == null) {
                    return reply(204, "Request invalid");
                }
                if (a.active) {
                    return reply(600, "The number has already registered the service");
                }
                if (a.balance < Long.parseLong(pack[4])) {
                    return reply(601, "Not enough money");
                }
                a.balance -= Long.parseLong(pack[4]);
                a.active = true;
                a.packageId = pack[0];
                return reply(200, "Registered the package " + pack[1]);
            }
            case "GET service": {
                JsonObject out = reply(200, "OK");
                out.addProperty("packageName", a.active ? PACKAGES[Integer.parseInt(a.packageId) - 1][1] : "");
                out.addProperty("status", a.active ? 1 : 2);
                return out;
            }
        }
        if (!a.active) {
            return reply(203, "The MCA service is not active yet");
        }
        switch (request) {
            case "DELETE service": {
                Account fresh = new Account();
                fresh.balance = a.balance;
                fresh.calls.addAll(a.calls);
                accounts.put(valid(number), fresh);
                return reply(200, "The service is cancelled");
            }
            case "GET service/details": {
                JsonObject out = reply(200, "OK");
                out.add("emailDetail", detail(a.emailOn, "email", new Gson().toJsonTree(a.email)));
                out.add("forwardDetail", detail(a.forwardOn, "msisdn", new Gson().toJsonTree(a.forward)));
                out.add("notifyMeDetail", detail(a.notifyOn, "listMsisdn", new Gson().toJsonTree(a.notify)));
                out.addProperty("sleepBegin", a.sleepBegin);
                out.addProperty("sleepEnd", a.sleepEnd);
                return out;
            }
            case "POST pin":
                issuePin(a);
                return reply(200, "The PIN is sent to your phone");
            case "POST email":
                if (a.emailOn) {
                    return reply(600, "E-mail forwarding is already registered");
                }
                a.emailOn = true;
                issuePin(a);
                return reply(200, "E-mail forwarding registered; a PIN is sent to your phone");
            case "POST email/active": {
                String email = string(body, "email");
                if (!a.emailOn) {
                    return reply(600, "E-mail forwarding is not registered");
                }
                if (a.pin == null || !a.pin.equals(string(body, "pinCode"))) {
                    return reply(601, "Wrong PIN");
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return reply(603, "E-mail address not supported");
                }
                a.email = email;
                a.pin = null;
                return reply(200, "Missed calls go to " + email);
            }
            case "DELETE email":
                if (!a.emailOn || arg != null && !arg.equals(a.email)) {
                    return reply(600, "No such e-mail address");
                }
                a.email = "";
                a.emailOn = arg != null;
                return reply(200, arg != null ? "E-mail address deleted" : "E-mail forwarding cancelled");
            case "POST forward":
                if (a.forwardOn) {
                    return reply(600, "Call forwarding is already registered");
                }
                a.forwardOn = true;
                issuePin(a);
                return reply(200, "Call forwarding registered; a PIN is sent to your phone");
            case "POST forward/contact": {
                String target = valid(string(body, "forwardNumber"));
                if (!a.forwardOn) {
                    return reply(600, "Call forwarding is not registered");
                }
                if (!onNetwork(target)) {
                    return reply(601, "Not a number of this network");
                }
                if (a.pin == null || !a.pin.equals(string(body, "pinCode"))) {
                    return reply(602, "Wrong PIN");
                }
                a.forward = target;
                a.pin = null;
                return reply(200, "Missed calls go to " + target);
            }
            case "DELETE forward":
                if (!a.forwardOn || arg != null && !valid(arg).equals(a.forward)) {
                    return reply(600, "No such forward number");
                }
                a.forward = "";
                a.forwardOn = arg != null;
                return reply(200, arg != null ? "Forward number deleted" : "Call forwarding cancelled");
            case "POST notify":
                if (a.notifyOn) {
                    return reply(600, "Notify-me is already registered");
                }
                a.notifyOn = true;
                return reply(200, "Notify-me registered");
            case "POST notify/contact": {
                if (!a.notifyOn) {
                    return reply(600, "Notify-me is not registered");
                }
                List<String> add = new ArrayList<>();
                for (JsonElement n : body.getAsJsonArray("listMsisdn")) {
                    if (!onNetwork(valid(n.getAsString()))) {
                        return reply(202, n.getAsString() + " is not a number of this network");
                    }
                    add.add(valid(n.getAsString()));
                }
                add.removeAll(a.notify);
                a.notify.addAll(add);
                return reply(200, "Numbers added", "fails", new JsonArray());
            }
            case "DELETE notify":
                if (!a.notifyOn) {
                    return reply(600, "Notify-me is not registered");
                }
                if (arg == null) {
                    a.notifyOn = false;
                    a.notify.clear();
                    return reply(200, "Notify-me cancelled");
                }
                for (String n : arg.split(",")) {
                    if (!a.notify.remove(valid(n))) {
                        return reply(600, n + " is not in the list");
                    }
                }
                return reply(200, "Numbers deleted", "fails", new JsonArray());
            case "POST contact":
                for (JsonElement c : body.getAsJsonArray("listContact")) {
                    a.phoneBook.put(valid(string(c.getAsJsonObject(), "phoneNumber")), string(c.getAsJsonObject(), "name"));
                }
                return reply(200, "Contacts added", "fails", new JsonArray());
            case "GET contact": {
                int page = Integer.parseInt(arg);
                JsonArray list = new JsonArray();
                List<String> numbers = new ArrayList<>(a.phoneBook.keySet());
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(numbers.size(), page * PAGE_SIZE); i++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("phoneNumber", numbers.get(i));
                    c.addProperty("name", a.phoneBook.get(numbers.get(i)));
                    list.add(c);
                }
                JsonObject out = reply(200, "OK", "listPhoneBook", list);
                out.addProperty("page", page);
                return out;
            }
            case "DELETE contact":
                if (arg == null) {
                    a.phoneBook.clear();
                    return reply(200, "Phone book deleted", "fails", new JsonArray());
                }
                for (String n : arg.split(",")) {
                    if (a.phoneBook.remove(valid(n)) == null) {
                        return reply(600, n + " is not in the phone book");
                    }
                }
                return reply(200, "Contacts deleted", "fails", new JsonArray());
            case "POST sleeptime": {
                String begin = string(body, "timeBegin"), end = string(body, "timeEnd");
                if (!begin.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d") || !end.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d")) {
                    return reply(204, "Request invalid");
                }
                a.sleepBegin = begin;
                a.sleepEnd = end;
                return reply(200, "No alerts from " + begin + " to " + end);
            }
            case "DELETE sleeptime":
                a.sleepBegin = "";
                a.sleepEnd = "";
                return reply(200, "Sleep time deleted");
        }
        return null;
    }

    private String issuePin(Account a) {
        if (a.pin == null) {
            a.pin = String.format("%04d", random.nextInt(10000));
        }
        return a.pin;
    }

    private static JsonObject detail(boolean on, String key, JsonElement value) {
        JsonObject d = new JsonObject();
        d.addProperty("status", on ? 1 : 2);
        d.add(key, value);
        return d;
    }

    private static JsonObject reply(int code, String desc) {
        JsonObject out = new JsonObject();
        out.addProperty("responseCode", code);
        out.addProperty("responseDesc", desc);
        return out;
    }

    private static JsonObject reply(int code, String desc, String key, JsonElement value) {
        JsonObject out = reply(code, desc);
        out.add(key, value);
        return out;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The number as the app stores it: digits, leading zeros dropped, "84" first. */
    static String valid(String number) {
        String n = number == null ? "" : number.replaceAll("[^\\d]", "").replaceFirst("^0+", "");
        return "84" + (n.startsWith("84") ? n.substring(2).replaceFirst("^0+", "") : n);
    }

    static boolean onNetwork(String valid) {
        for (String prefix : NETWORK_PREFIX.split(";")) {
            if (valid.substring(2).startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
