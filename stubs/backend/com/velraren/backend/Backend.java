/*
 * Backend replacement standing in for the app's server, which can't be had: an HTTP server on
 * 127.0.0.1 (JDK HttpServer) that answers the app's endpoints from in-memory state seeded from
 * stubs/backend/seed.json, and serves generated placeholder images.
 */
package com.velraren.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Entry point. Every reply is JSON with HTTP 200, handled failures included; an unknown path gets
 * 404 with an error JSON. Requests are served one at a time against the shared state.
 */
public final class Backend {

    private static Api api;
    private static HttpServer server;
    private static final Map<String, byte[]> PLACEHOLDERS = new ConcurrentHashMap<>();

    private Backend() {
    }

    /**
     * Binds 127.0.0.1 on the port (0 = any free one), loading the seed the first time, and returns
     * the base URL "http://127.0.0.1:port/". While a server runs, a call with port 0 or its port
     * returns its URL.
     */
    public static synchronized String start(int port) {
        if (server == null || (port != 0 && port != server.getAddress().getPort())) {
            server = bind(port, false);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Also serves the two verse endpoints on 127.0.0.1:port, for LoginDummy's literal host
     * http://verses.example/ (the hosts file maps it to 127.0.0.1).
     */
    public static synchronized void startVerseHost(int port) {
        bind(port, true);
    }

    /** Drops all state and reloads the seed (for tests). */
    public static synchronized void reset() {
        api = new Api(State.load());
    }

    /** The push registration kept for a device id, or null (for tests). */
    public static synchronized ObjectNode device(String deviceId) {
        return api.s.devices.get(deviceId);
    }

    /** Sets the app version the store list reports, and whether updating to it is mandatory (for tests). */
    public static synchronized void setAppVersion(int versionAndroid, int mandatory) {
        api.s.versionAndroid = versionAndroid;
        api.s.mandatory = mandatory;
    }

    /** Starts on the port given as the first argument (default 8080) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("Backend at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        Thread.currentThread().join();
    }

    private static HttpServer bind(int port, boolean versesOnly) {
        if (api == null) {
            reset();
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", exchange -> handle(exchange, versesOnly));
            http.start();
            return http;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    private static void handle(HttpExchange exchange, boolean versesOnly) throws IOException {
        try {
            Request request = new Request(exchange);
            if (!versesOnly && request.path.startsWith("images/")) {
                image(exchange, request.path.substring("images/".length()));
                return;
            }
            ObjectNode reply;
            synchronized (Backend.class) {
                try {
                    reply = versesOnly && !request.path.startsWith("qmt/") ? null : api.dispatch(request);
                } catch (Json.Failure failure) {
                    reply = Json.error(failure.getMessage());
                }
            }
            if (reply == null) {
                send(exchange, 404, "application/json; charset=utf-8", Json.MAPPER.writeValueAsBytes(Json.error("Not found: /" + request.path)));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", Json.MAPPER.writeValueAsBytes(reply));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", Json.MAPPER.writeValueAsBytes(Json.error("Server failure: " + e)));
        } finally {
            exchange.close();
        }
    }

    /** An uploaded image by file name, else a generated placeholder for any "<name>.png". */
    private static void image(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (Backend.class) {
            bytes = api.s.uploads.get(name);
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (bytes == null && ext.equals("png")) {
            bytes = PLACEHOLDERS.computeIfAbsent(name, Backend::placeholder);
        }
        if (bytes == null) {
            send(exchange, 404, "application/json; charset=utf-8", Json.MAPPER.writeValueAsBytes(Json.error("Not found: /images/" + name)));
            return;
        }
        send(exchange, 200, ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "image/" + ext, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x64 PNG of one colour taken from the name, written by hand (RGB, no AWT). */
    static byte[] placeholder(String name) {
        int size = 64;
        int hash = name.hashCode();
        byte[] pixel = {(byte) (80 + (hash & 0x7f)), (byte) (80 + ((hash >> 7) & 0x7f)), (byte) (80 + ((hash >> 14) & 0x7f))};
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    deflate.write(0); // filter: none
                    for (int x = 0; x < size; x++) {
                        deflate.write(pixel);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
