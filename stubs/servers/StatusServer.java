// Stands for the family status server (an outside program): takes the sealed events syncStatuses posts, answers with the sealed ack and serves the sealed feed, sealed as the app seals (CryptoUtils, ReportCodec).
package servers;

import app.support.CryptoUtils;
import app.support.ReportCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves {@code /<familyId>/status} for each family it holds a key of: a POST carries one sealed
 * report (context {@code status-v1}) and gets the sealed ack {@code {"event", "accepted"}}
 * ({@code status-ack-v1}); a GET gets the sealed feed {@code {"reports": [...]}} ({@code status-feed-v1})
 * of the newest report per actor and device. A family's route (a pack's {@code statusRoutes}) is
 * {@link #route}.
 */
public final class StatusServer {
    private final HttpServer server;
    private final Map<String, byte[]> keys;
    private final Map<String, Map<String, JSONObject>> reports = new HashMap<>();

    public StatusServer(int port, Map<String, byte[]> keys) throws IOException {
        this.keys = keys;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The status route of family {@code familyId} on this server. */
    public String route(String familyId) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + familyId + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] key = parts.length == 3 && parts[2].equals("status") ? keys.get(parts[1]) : null;
        if (key == null) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        String family = parts[1];
        Map<String, JSONObject> stored = reports.computeIfAbsent(family, f -> new LinkedHashMap<>());
        try {
            JSONObject answer;
            String label;
            if (exchange.getRequestMethod().equals("POST")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JSONObject report = ReportCodec.status(new JSONObject(new String(CryptoUtils.decrypt(key, CryptoUtils.derive(family, "status-v1"), body), StandardCharsets.UTF_8)));
                String id = report.getString("actor") + ":" + report.getString("device");
                JSONObject previous = stored.get(id);
                if (previous == null || previous.getLong("seq") < report.getLong("seq")) stored.put(id, report);
                answer = new JSONObject().put("event", report.getString("event")).put("accepted", true);
                label = "status-ack-v1";
            } else {
                answer = new JSONObject().put("reports", new JSONArray(stored.values()));
                label = "status-feed-v1";
            }
            reply(exchange, 200, CryptoUtils.encrypt(key, CryptoUtils.derive(family, label), answer.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            reply(exchange, 400, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** {@code StatusServer <port> <familyId>=<base64url key> ...}: serves until stopped, printing each family's route. */
    public static void main(String[] args) throws IOException {
        Map<String, byte[]> keys = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            keys.put(pair[0], Base64.getUrlDecoder().decode(pair[1]));
        }
        StatusServer server = new StatusServer(Integer.parseInt(args[0]), keys);
        server.start();
        for (String family : keys.keySet()) System.out.println(family + " " + server.route(family));
    }
}
