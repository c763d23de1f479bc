// Stand-in for the app's server, written for tests and local runs: a small HTTP server on the
// loopback interface that answers the app's form POSTs from the data in /server-data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Api.Reply;
import stubserver.Store.Item;
import stubserver.Store.Shop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private volatile boolean maintenance;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = Store.load(baseUrl());
        api = new Api(store, baseUrl());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts the server on the given port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** e.g. http://localhost:8080/ */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** While on, every path answers 503. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** The requests recorded by the log path, each with all its params. */
    public List<Map<String, String>> logs() {
        synchronized (store) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : store.logs) out.add(new LinkedHashMap<>(m));
            return out;
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server running at " + s.baseUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            Reply r;
            try {
                r = serve(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = Reply.text(500, "text/plain", "server error");
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body());
            }
        }
    }

    private Reply serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        System.out.println(ex.getRequestMethod() + " /" + path);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (maintenance) return Reply.text(503, "text/plain", "ただいまメンテナンス中です。しばらくしてからお試しください。");
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(body, StandardCharsets.UTF_8), params);
        Reply r;
        synchronized (store) {
            if (path.startsWith("img/") && path.endsWith(".png")) return png(path.substring(4, path.length() - 4));
            if (path.startsWith("blog/entry/")) {
                Item b = Store.find(store.blogs, path.substring(11));
                r = b == null ? null : Reply.text(200, "text/html", Pages.item(b));
            } else {
                r = api.handle(path, params);
            }
        }
        return r != null ? r : Reply.text(404, "text/plain", "not found: /" + path);
    }

    /** Adds the pairs of a URL-encoded form or query; later pairs replace earlier ones. */
    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A 16x16 PNG in the colour of the shop whose logo it is, else a colour made from the name. */
    private Reply png(String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF;
        for (Shop s : store.shops) if (s.logourl.endsWith("img/" + name + ".png")) rgb = Integer.parseInt(s.color.substring(1), 16);
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
            for (int y = 0; y < 16; y++) {
                z.write(0); // filter type: none
                for (int x = 0; x < 16; x++) z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", rows.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        ByteBuffer b = ByteBuffer.allocate(12 + data.length).putInt(data.length)
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(data).putInt((int) crc.getValue());
        out.writeBytes(b.array());
    }
}
