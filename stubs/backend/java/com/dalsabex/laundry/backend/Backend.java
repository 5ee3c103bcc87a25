/*
 * Stands in for the laundry service's server (ApiConfig.ApiUrls.baseUrl, http://laundry.example/),
 * which can't be had. It runs on loopback and is reached through the JVM's proxy setting, so
 * requests arrive as http://laundry.example//app.php/... . Its data lives in memory, seeded from
 * seed.json on the class path; every answer is computed from that data and from earlier requests.
 */
package com.dalsabex.laundry.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class Backend implements HttpHandler {
    private static Backend running;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer server;
    final Store store;

    private Backend(HttpServer server) {
        this.server = server;
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        store = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** Binds a fresh server (fresh seed data) on 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public static synchronized Backend start() throws IOException {
        stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Backend backend = new Backend(server);
        server.createContext("/", backend);
        // started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM open
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("http.nonProxyHosts", "");
        running = backend;
        log("listening on 127.0.0.1:" + backend.port());
        return backend;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public static synchronized Backend get() {
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last code sent to this mobile by sendCode, or null. */
    public static String codeFor(String mobile) {
        synchronized (running.store) {
            return running.store.codes.get(mobile);
        }
    }

    /** A session token for this mobile, as a login gives it (the user is made when new). */
    public static String tokenFor(String mobile) {
        synchronized (running.store) {
            return running.store.login(mobile);
        }
    }

    /** Moves an order on, as the store's side does (0 booked ... 6 completed, 11 store cancel, 12 user cancel). */
    public static void setOrderState(String orderId, int state) {
        synchronized (running.store) {
            running.store.setState(running.store.order(orderId), state, null);
        }
    }

    /** Confirms a payment order (what the billing side reports once money arrived). */
    public static void confirmPayment(String payId) {
        synchronized (running.store) {
            running.store.confirm(payId);
        }
    }

    /** The state of the store's data as JSON (users, orders, payments), for checks. */
    public static JsonObject data() {
        synchronized (running.store) {
            return running.store.db.deepCopy();
        }
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start();
        System.out.println("Backend for http://laundry.example/ running; use it as the HTTP proxy: 127.0.0.1:" + backend.port());
        Thread.currentThread().join();
    }

    static void log(String text) {
        System.out.println("[backend] " + text);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestURI().getHost();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
            log(ex.getRequestMethod() + " " + path + " " + p);
            if (host != null && !host.equals("laundry.example")) {
                code = 502;
                out = ("no route to " + host).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (path.contains("/index.php/")) {
                String[] page = store.page(name.replace(".html", ""));
                if (page == null) {
                    code = 404;
                    page = new String[]{"404", "页面不存在"};
                }
                type = "text/html; charset=utf-8";
                out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h3>"
                        + page[0] + "</h3><p>" + page[1] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("/app.php/")) {
                JsonElement answer;
                synchronized (store) {
                    answer = store.answer(name, p);
                }
                if (answer == null) {
                    code = 404;
                    answer = Store.fail(404, "未知接口" + name);
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            } else if (name.matches(".*\\.(jpg|png)")) {
                type = "image/png";
                // Every path ending in .jpg or .png gets a generated 64x64 PNG of one flat colour
                // taken from the path's hash, sent as image/png even for .jpg names, where the
                // service's real server would return the stored picture.
                out = png(path);
            } else {
                code = 404;
                type = "text/plain";
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** A small image for any picture path (store logos, banners, order photos), tinted by the path. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() | 0x808080));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(image, "png", buf);
        return buf.toByteArray();
    }

    /** Parses application/x-www-form-urlencoded (UTF-8) text into p. */
    static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
