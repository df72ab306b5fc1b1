// Stand-in for the app's own backend server (the host of data.C.SERVER and C.SERVER_8080): a small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver), one port for both. It serves files: first the stored folder root()
// (what the app uploads), then the data folder beside this file (stubs/server/data: the notice texts under
// version/, in EUC-KR as NoticeChecker reads them). Like the real server it keeps its address: its port is kept in
// root()/port and taken again at the next start while it is free. Each area adds its own requests from its own file:
// a class server.<Area>Endpoints with a static register() that calls handle(path, handler) is found and called at
// start; what an area is told it keeps in root() with save() and reads back there with load().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StubServer {
    private static HttpServer server;
    private static String base;
    private static File tempRoot;

    /**
     * Starts the server once (per class loader) on the port of the last start kept in root(), else on a free one,
     * registers every area, points the app's server setting at it (system properties draletra.server and
     * draletra.server8080, which data.C reads when it is loaded) and returns the base URL, e.g. http://127.0.0.1:41234.
     */
    public static synchronized String ensureStarted() {
        if (server != null) {
            return base;
        }
        try {
            File port = new File(root(), "port");
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                        port.isFile() ? Integer.parseInt(new String(Files.readAllBytes(port.toPath())).trim()) : 0), 0);
            } catch (BindException e) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StubServer");
                t.setDaemon(true);
                return t;
            }));
            handle("/", StubServer::serveFile);
            String[] names = new File(StubServer.class.getResource("StubServer.class").toURI()).getParentFile().list();
            for (String name : names) {
                if (name.endsWith("Endpoints.class")) {
                    Class.forName("server." + name.substring(0, name.length() - 6), true, StubServer.class.getClassLoader())
                            .getMethod("register").invoke(null);
                }
            }
            server.start();
            Files.write(port.toPath(), String.valueOf(server.getAddress().getPort()).getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            server = null;
            throw new RuntimeException("stub server did not start", e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("draletra.server", base);
        System.setProperty("draletra.server8080", base);
        return base;
    }

    /** Answers requests whose path starts with path (the longest registered prefix wins). */
    public static synchronized void handle(String path, HttpHandler handler) {
        ensureStarted();
        server.createContext(path, handler);
    }

    /** Folder of stored files: -Ddraletra.stubRoot, else a temporary folder made for this run. */
    public static synchronized File root() {
        String dir = System.getProperty("draletra.stubRoot");
        if (dir == null) {
            if (tempRoot == null) {
                try {
                    tempRoot = Files.createTempDirectory("stubserver").toFile();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            return tempRoot;
        }
        File root = new File(dir);
        root.mkdirs();
        return root;
    }

    /** What an area was told, kept in root() under name (empty before the first save()). */
    public static synchronized Properties load(String name) throws IOException {
        Properties p = new Properties();
        File f = new File(root(), name);
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    /** Keeps p in root() under name, for load() at the next start. */
    public static synchronized void save(String name, Properties p) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(root(), name))) {
            p.store(out, null);
        }
    }

    /** Read-only data beside this file: -Ddraletra.stubData, else stubs/server/data under the working folder. */
    public static File data() {
        return new File(System.getProperty("draletra.stubData", "stubs/server/data"));
    }

    /** Sends body with the given status and content type. */
    public static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Parameters of the query string and of a form body (application/x-www-form-urlencoded, UTF-8). */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String form = "";
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /**
     * Parts of a multipart/form-data body by name (RFC 2046: each part's data ends before the CRLF of the next
     * delimiter), as sent: MultipartUploader URL-encodes text values when given a charset, so callers decode those.
     */
    public static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) return parts;
        byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int head = at + delim.length + 2;
            int data = indexOf(body, blank, head);
            int next = indexOf(body, delim, head);
            if (data < 0 || next < 0 || data > next) break;
            String headers = new String(body, head, data - head, StandardCharsets.ISO_8859_1);
            byte[] value = Arrays.copyOfRange(body, data + 4, Math.max(data + 4, next - 2));
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, value);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** GET of a file: the stored copy under root() if there is one, else the data file; 404 if neither. */
    private static void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = new File(root(), path);
        if (!file.isFile()) {
            file = new File(data(), path);
        }
        if (path.contains("..") || !file.isFile()) {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        reply(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }
}
