// The pack server for runs and tests: serves pack folders (manifest.json + data files) and pack files (<id>.zip)
// as static files from a root folder over HTTP, and makes packs from a folder of site files.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A pack is {@code <root>/pack/<id>/manifest.json} with its data files beside it; the pack URL a link carries is
 * {@code <server>/pack/<id>}. {@code <root>/pack/<id>.zip} is the same pack as one file (the pack file import).
 *
 * <pre>
 * java -cp target/classes servers.PackServer make &lt;root&gt; &lt;id&gt; &lt;name&gt; &lt;version&gt; &lt;site folder&gt; [&lt;family&gt; &lt;key&gt; &lt;route&gt;...]
 * java -cp target/classes servers.PackServer serve &lt;root&gt; [port]
 * </pre>
 */
public final class PackServer {
    private final HttpServer server;
    private final Path root;

    private PackServer(HttpServer server, Path root) {
        this.server = server;
        this.root = root;
    }

    /** Serves {@code root} on 127.0.0.1 ({@code port} 0 picks a free one). */
    public static PackServer start(Path root, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PackServer packServer = new PackServer(http, root.toAbsolutePath().normalize());
        http.createContext("/", packServer::handle);
        http.start();
        return packServer;
    }

    /** The server's address, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The pack URL of a pack. */
    public String packUrl(String id) {
        return url() + "pack/" + id;
    }

    /** An {@code awo:} link to a pack on this server. */
    public String link(String id, String name) {
        return "awo://pack/" + id + "?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
                + "&url=" + URLEncoder.encode(packUrl(id), StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            exchange.sendResponseHeaders(200, method.equals("HEAD") ? -1 : body.length);
            if (method.equals("GET")) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }

    /**
     * Makes pack {@code id} from the files under {@code site} (which holds index.html): one data file
     * {@code data.bin} holding them all, {@code manifest.json} naming each file's offset, length and type,
     * and the pack file {@code <id>.zip}. Returns the manifest's text.
     */
    public static String makePack(Path root, String id, String name, long version, Path site) throws IOException {
        return makePack(root, id, name, version, site, null, null, List.of());
    }

    /** The same, for a family pack: its family id, base64url key and status server URLs. */
    public static String makePack(Path root, String id, String name, long version, Path site,
                                  String family, String familyKey, List<String> statusRoutes) throws IOException {
        Path folder = root.resolve("pack").resolve(id);
        Files.createDirectories(folder);
        List<Path> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(site)) {
            walk.filter(Files::isRegularFile).sorted().forEach(files::add);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        StringBuilder entries = new StringBuilder();
        for (Path file : files) {
            byte[] bytes = Files.readAllBytes(file);
            String path = site.relativize(file).toString().replace('\\', '/');
            if (entries.length() > 0) entries.append(',');
            entries.append(quote(path)).append(":{\"file\":\"data.bin\",\"offset\":").append(data.size())
                    .append(",\"length\":").append(bytes.length)
                    .append(",\"type\":").append(quote(contentType(path))).append('}');
            data.write(bytes);
        }
        StringBuilder routes = new StringBuilder();
        for (String route : statusRoutes) {
            if (routes.length() > 0) routes.append(',');
            routes.append(quote(route));
        }
        String manifest = "{\"id\":" + quote(id) + ",\"name\":" + quote(name) + ",\"version\":" + version
                + ",\"revision\":" + System.currentTimeMillis() + ",\"createdAt\":" + quote(Instant.now().toString())
                + ",\"entry\":\"index.html\",\"files\":{" + entries + "}"
                + ",\"family\":" + quote(family) + ",\"familyKey\":" + quote(familyKey)
                + ",\"statusRoutes\":[" + routes + "]}";
        Files.write(folder.resolve("data.bin"), data.toByteArray());
        Files.writeString(folder.resolve("manifest.json"), manifest);
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(root.resolve("pack").resolve(id + ".zip")))) {
            for (String part : new String[] {"manifest.json", "data.bin"}) {
                zip.putNextEntry(new ZipEntry(part));
                zip.write(Files.readAllBytes(folder.resolve(part)));
                zip.closeEntry();
            }
        }
        return manifest;
    }

    private static String quote(String text) {
        if (text == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        switch (dot < 0 ? "" : lower.substring(dot + 1)) {
            case "html": case "htm": return "text/html; charset=utf-8";
            case "js": return "text/javascript; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "json": return "application/json";
            case "svg": return "image/svg+xml";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "txt": return "text/plain; charset=utf-8";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length >= 6 && args[0].equals("make")) {
            // Optional for a family pack: <family id> <base64url key> <status route>...
            makePack(Path.of(args[1]), args[2], args[3], Long.parseLong(args[4]), Path.of(args[5]),
                    args.length > 7 ? args[6] : null, args.length > 7 ? args[7] : null,
                    args.length > 8 ? List.of(args).subList(8, args.length) : List.of());
            System.out.println("made " + Path.of(args[1], "pack", args[2]));
        } else if (args.length >= 2 && args[0].equals("serve")) {
            Path root = Path.of(args[1]);
            PackServer packServer = start(root, args.length > 2 ? Integer.parseInt(args[2]) : 8040);
            System.out.println("serving " + root.toAbsolutePath() + " at " + packServer.url());
            try (Stream<Path> packs = Files.list(root.resolve("pack"))) {
                packs.filter(Files::isDirectory).forEach(p ->
                        System.out.println(packServer.link(p.getFileName().toString(), p.getFileName().toString())));
            }
        } else {
            System.err.println("usage: PackServer make <root> <id> <name> <version> <site folder> [<family> <key> <route>...] | serve <root> [port]");
            System.exit(2);
        }
    }
}
