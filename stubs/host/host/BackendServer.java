// Small working replacement of the app's backend (https://backend.example/, paths in Api.java) and of
// the store page that the Update screen reads, neither of which can be reached here: an HTTP server on
// 127.0.0.1 that answers from its own state. The licence server (registration.php, verification.php)
// always refuses. Whoever starts it enables label ids, fills the table of addresses to countries and
// publishes app versions. The system properties stark.vpn.backend and stark.vpn.store point the app at
// it (address(), storeAddress()); see README.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    /** The form of each installation recorded, in order. */
    public final List<Map<String, String>> installations = new CopyOnWriteArrayList<>();
    /** The codes that registration was asked for, in order (all refused). */
    public final List<String> registrationCodes = new CopyOnWriteArrayList<>();
    /** VPN accounts issued, by device id: user and password. */
    public final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final Set<String> enabledLabels = ConcurrentHashMap.newKeySet();
    private final Map<String, String> countries = new ConcurrentHashMap<>();
    private final Map<String, String> published = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    /** Listens on a free port of 127.0.0.1. */
    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String storeAddress() {
        return address() + "store/apps/details";
    }

    public void enableLabel(String labelId) {
        enabledLabels.add(labelId);
    }

    public void setCountry(String address, String countryCode) {
        countries.put(address, countryCode);
    }

    public void publish(String appId, String version) {
        published.put(appId, version);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        form.putAll(parse(exchange.getRequestURI().getRawQuery()));
        switch (path) {
            case "/ident18003/appinstallation.php":
                installations.add(form);
                reply(exchange, 200, "application/json", "{\"installation\": " + installations.size() + "}");
                break;
            case "/ident18003/appvalidation.php":
                reply(exchange, 200, "application/json",
                        "{\"isactive\": " + (enabledLabels.contains(form.get("labelid")) ? 1 : 0) + "}");
                break;
            case "/ident18003/registration.php":
                registrationCodes.add(form.get("code"));
                reply(exchange, 200, "application/json", "{\"error\": \"code " + json(form.get("code")) + " is not valid\"}");
                break;
            case "/ident18003/verification.php":
                reply(exchange, 200, "application/json",
                        "{\"activation_type\": \"none\", \"error\": \"no licence for this device\"}");
                break;
            case "/vpnapi/":
                reply(exchange, 200, "application/json", vpnAccount(form));
                break;
            case "/externalip/check.php":
                reply(exchange, 200, "text/plain", caller);
                break;
            case "/idt17000/idt17000_2.php":
                reply(exchange, 200, "application/json", "{\"ip\": \"" + caller + "\", \"countrycode\": \""
                        + countries.getOrDefault(caller, "") + "\"}");
                break;
            case "/store/apps/details":
                String version = published.get(form.get("id"));
                if (version == null) {
                    reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                } else {
                    reply(exchange, 200, "text/html", storePage(version));
                }
                break;
            default:
                reply(exchange, 404, "text/plain", "Not found");
        }
    }

    /** A subscription (store=1) gets an account, kept per device id; nothing else does. */
    private String vpnAccount(Map<String, String> form) {
        if (!"1".equals(form.get("store"))) {
            return "{\"result\": 1}";
        }
        String[] account = accounts.computeIfAbsent(form.get("mac"), device -> new String[]{
                "u" + UUID.randomUUID().toString().substring(0, 8), Long.toHexString(random.nextLong())});
        return "{\"result\": 0, \"user\": \"" + account[0] + "\", \"pass\": \"" + account[1] + "\"}";
    }

    /** The store page's additional-information block; the fourth entry is the current version. */
    private static String storePage(String version) {
        String[][] rows = {{"Updated", "-"}, {"Size", "Varies with device"}, {"Installs", "-"}, {"Current Version", version}};
        StringBuilder html = new StringBuilder("<html><body><div class=\"IxB2fe\">");
        for (String[] row : rows) {
            html.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(row[0])
                    .append("</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">")
                    .append(row[1]).append("</span></div></span></div>");
        }
        return html.append("</div></body></html>").toString();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String json(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
