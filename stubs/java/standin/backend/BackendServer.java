// Stand-in for the app's API server: an HTTP server on a free loopback port. POST /api carries
// every app request (a form, or multipart for the avatar) routed by its action, POST /analytics
// takes the analytics library's posts, GET /img/ serves images and GET /h5/ the web pages.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final List<String> analytics = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend = new Backend(apiHost());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a new server with fresh state: the catalogue from the data file and no users. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The app's base URL; the app posts to apiHost() + "api". */
    public String apiHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String analyticsUrl() {
        return apiHost() + "analytics";
    }

    /** The last code issued by get_tel_code for this phone and type, or null. */
    public String telCode(String phone, String type) {
        return backend.telCode(phone, type);
    }

    /** What the server kept of one kind (applications, feedback, guide_logs, ad_records), oldest first. */
    public List<Map<String, String>> records(String kind) {
        return backend.records(kind);
    }

    /** The "data" values posted to analyticsUrl(), in order. */
    public List<String> analyticsPosts() {
        synchronized (analytics) {
            return new ArrayList<>(analytics);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String page = path.startsWith("/h5/") && path.endsWith(".html") ? backend.page(path.substring(4, path.length() - 5)) : null;
            if (post && path.equals("/api")) {
                Map<String, String> form = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type, form, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
                send(ex, 200, "application/json; charset=utf-8", backend.handle(form, files).getBytes(StandardCharsets.UTF_8));
            } else if (post && path.equals("/analytics")) {
                Map<String, String> form = new HashMap<>();
                parseForm(new String(body, StandardCharsets.UTF_8), form);
                if (form.get("data") != null) {
                    analytics.add(form.get("data"));
                }
                String reply = form.get("data") != null ? "{\"code\":\"1000\"}" : "{\"code\":\"1001\"}";
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] img = backend.image(path.substring(5, path.length() - 4));
                send(ex, 200, img[0] == (byte) 0xFF ? "image/jpeg" : "image/png", img);
            } else if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String body, Map<String, String> form) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to form, file parts (those with a filename) to files, both by part name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> form, Map<String, byte[]> files) {
        Matcher b = BOUNDARY.matcher(type);
        if (!b.find()) {
            return;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int sep = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(sep < 0 ? "" : part.substring(0, sep));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, sep).contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** A manual run: starts one server, prints its addresses and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start();
        System.out.println("api host: " + server.apiHost());
        System.out.println("analytics: " + server.analyticsUrl());
        new CountDownLatch(1).await();
    }
}
