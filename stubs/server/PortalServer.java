/*
 * Stand-in for the app's servers (portal: mob_login, otp; payments: mny_transfer1, user), which
 * can't be had here. JDK only, data in memory, every answer computed from that data.
 * Run it with `java stubs/server/PortalServer.java [port]` and start the app with the system
 * property alnezo.server=http://localhost:<port>/; the tests start it in-process.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class PortalServer {
    public static final int PORT = 18765;

    public static class User {
        public final String id, mobile, pass, name, outlet, admId, mastId, distId, createdBy;
        public final int type;
        public double rc, ut;

        User(String id, int type, String mobile, String pass, String name, String outlet, double rc, double ut,
             String admId, String mastId, String distId, String createdBy) {
            this.id = id; this.type = type; this.mobile = mobile; this.pass = pass; this.name = name;
            this.outlet = outlet; this.rc = rc; this.ut = ut; this.admId = admId; this.mastId = mastId;
            this.distId = distId; this.createdBy = createdBy;
        }
    }

    static class Sender {
        String id, name, pin, otp;
        boolean verified;
        final Set<String> retailers = new HashSet<>();
    }

    /** A JSON text that goes into another one as it is. */
    record Raw(String json) {
        public String toString() { return json; }
    }

    public static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Sender> senders = new HashMap<>();
    private static final Map<String, String> userOtps = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    /** The OTP issued last, as the SMS gateway would have sent it. */
    public static volatile String lastOtp;
    private static int nextSender = 1001;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        if (users.isEmpty()) {
            add(new User("1", 1, "9000000001", "admin@123", "Asha Admin", "Head Office", 100000, 100000, "0", "0", "0", "0"));
            add(new User("2", 2, "9000000002", "master@123", "Manoj Master", "North Zone", 20000, 10000, "1", "0", "0", "1"));
            add(new User("3", 3, "9000000003", "dist@123", "Deepa Distributor", "City Traders", 5000, 3000, "1", "2", "0", "2"));
            add(new User("4", 4, "9000000004", "retail@123", "Ravi Kumar", "Ravi Mobiles", 500, 200, "1", "2", "3", "3"));
            add(new User("5", 4, "9000000005", "shop@123", "Sunita Rao", "Sunita Stores", 800, 100, "1", "2", "3", "3"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PortalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Takes the server off the network, as an outage would; start brings it back with the same data. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void add(User u) {
        users.put(u.id, u);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        synchronized (PortalServer.class) {
            switch (ex.getRequestURI().getPath()) {
                case "/mob_login": answer = login(p); break;
                case "/otp": answer = otp(p); break;
                case "/mny_transfer1": answer = moneyTransfer(p); break;
                case "/user": answer = user(p); break;
                default: answer = null;
            }
        }
        byte[] out = (answer == null ? "{\"msg\":\"Not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String login(Map<String, String> p) {
        for (User u : users.values()) {
            if (u.mobile.equals(p.get("usr")) && u.pass.equals(p.get("pass"))) {
                return json("success", 1, "usr_id", u.id, "usr_name", u.name, "usr_type", u.type, "adm_id", u.admId,
                        "mast_id", u.mastId, "dist_id", u.distId, "created_by", u.createdBy);
            }
        }
        return json("success", 0);
    }

    private static String otp(Map<String, String> p) {
        User u = users.get(p.get("usr"));
        if (u == null) return json("success", 0);
        if ("update".equals(p.get("type"))) {
            userOtps.put(u.id, newOtp(u.mobile));
            return json("success", 1);
        }
        String issued = userOtps.get(u.id);
        if ("verify".equals(p.get("type")) && issued != null && issued.equals(p.get("otp"))) {
            userOtps.remove(u.id);
            return json("success", 1);
        }
        return json("success", 0);
    }

    private static String newOtp(String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        System.out.println("OTP for " + mobile + ": " + otp);
        lastOtp = otp;
        return otp;
    }

    private static String moneyTransfer(Map<String, String> p) {
        boolean pay2All = "pay2All".equalsIgnoreCase(p.get("api"));
        String mode = p.get("mode");
        String number = "reg_cus".equals(mode) ? p.get("mob_no") : p.get("number");
        String key = (pay2All ? "pay2All:" : "dmt:") + number;
        Sender s = senders.get(key);
        if ("save".equals(mode)) {
            if (s == null || !s.id.equals(p.get("sender"))) return json("status", 1, "msg", "Unknown sender");
            s.retailers.add(p.get("usr"));
            return json("status", 0, "msg", "Sender " + p.get("name") + " (" + number + ") saved");
        }
        if (!pay2All) {
            if ("verify".equals(mode)) {
                return s == null ? json("statuscode", "RNF", "status", "Remitter not found") : remitter(s);
            }
            if ("add_cus".equals(mode)) {
                String pin = p.getOrDefault("pin", "");
                if (!pin.matches("[1-9][0-9]{5}")) return json("statuscode", "ERR", "status", "Invalid pin code");
                if (s == null) {
                    s = newSender(key, p.get("name"));
                    s.pin = pin;
                    s.verified = true;
                }
                return remitter(s);
            }
            return json("statuscode", "ERR", "status", "Unknown mode");
        }
        if ("verify".equals(mode)) {
            if (s == null) return json("status", 274, "msg", "Sender not found");
            if (!s.verified) return json("status", 3, "otp", 1, "senderid", s.id);
            return json("status", 0, "senderid", s.id, "name", s.name);
        }
        if ("add_cus".equals(mode)) {
            if (s == null) s = newSender(key, p.get("name"));
            if (s.verified) return json("status", 0, "otp", 0, "senderid", s.id);
            s.otp = newOtp(number);
            return json("status", 0, "otp", 1, "senderid", s.id);
        }
        if ("reg_cus".equals(mode)) {
            if (s == null || !s.id.equals(p.get("sender")) || s.otp == null || !s.otp.equals(p.get("otp"))) {
                return json("status", 1, "msg", "Invalid OTP");
            }
            s.verified = true;
            s.otp = null;
            return json("status", 0, "msg", "Sender verified");
        }
        return json("status", 1, "msg", "Unknown mode");
    }

    private static Sender newSender(String key, String name) {
        Sender s = new Sender();
        s.id = String.valueOf(nextSender++);
        s.name = name;
        senders.put(key, s);
        return s;
    }

    private static String remitter(Sender s) {
        return json("statuscode", "TXN", "data", new Raw(json("remitter", new Raw(json("id", s.id, "name", s.name)))));
    }

    private static String user(Map<String, String> p) {
        String type = String.valueOf(p.get("type"));
        User u = users.get(p.get("usr"));
        if (type.equals("downline")) {
            List<String> rows = new ArrayList<>();
            for (User d : users.values()) {
                if (d.createdBy.equals(p.get("usr"))) {
                    rows.add(json("usr_id", d.id, "usr_name", d.name, "outlet", d.outlet, "mob_no", d.mobile,
                            "usr_type", d.type, "rc_bal", money(d.rc), "ut_bal", money(d.ut)));
                }
            }
            return json("users", new Raw("[" + String.join(",", rows) + "]"));
        }
        if (u == null) return json("success", 0, "msg", "Unknown user");
        if (type.equals("get_pass")) return json("pass", u.pass);
        boolean rc = type.startsWith("rc_");
        boolean credit = type.endsWith("_credit");
        if (!type.matches("(rc|ut)_(credit|debit)")) return json("success", 0, "msg", "Unknown request");
        User payee = users.get(p.get("payee"));
        if (payee == null) return json("success", 0, "msg", "Unknown payee");
        double amount, margin;
        try {
            amount = Double.parseDouble(p.get("amnt"));
            margin = credit ? Double.parseDouble(p.get("pin")) : 0;
        } catch (RuntimeException e) {
            return json("success", 0, "msg", "Enter a valid amount");
        }
        if (!(amount > 0) || !(margin >= 0)) return json("success", 0, "msg", "Enter a valid amount");
        double total = amount + amount * margin / 100;
        User from = credit ? payee : u;
        User to = credit ? u : payee;
        String wallet = rc ? "RC" : "UT";
        if ((rc ? from.rc : from.ut) < total) {
            return json("success", 0, "msg", "Insufficient " + wallet + " balance of " + from.name + ": Rs " + money(rc ? from.rc : from.ut));
        }
        if (rc) { from.rc -= total; to.rc += total; } else { from.ut -= total; to.ut += total; }
        return json("success", 1, "msg", "Rs " + money(total) + (credit ? " credited to " : " debited from ") + u.name
                + ". " + wallet + " balance: Rs " + money(rc ? u.rc : u.ut));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** A JSON object of the given keys and values: strings are quoted, numbers and Raw go in as they are. */
    static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote((String) kv[i])).append(':');
            sb.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : String.valueOf(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
