/*
 * Backend replacement standing in for the app's server, which can't be had: one parsed request
 * (query string, form, multipart or JSON body, bearer token).
 */
package com.velraren.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters come from the query string and the body, whatever the method: the app sends its
 * params with GET, POST and PUT alike. Later values of a name win.
 */
final class Request {

    /** A file part of a multipart body. */
    record Upload(String filename, String contentType, byte[] bytes) {
    }

    final String method;
    /** The path without its leading "/", e.g. "api/products/category/2". */
    final String path;
    /** The URL the client reached this server by, e.g. "http://127.0.0.1:8080/". */
    final String base;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    private final List<String> authorization;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        base = "http://" + host + "/";
        List<String> auth = exchange.getRequestHeaders().get("Authorization");
        authorization = auth == null ? List.of() : auth;

        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(type));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.trim().startsWith("{")) {
                parseJson(text);
            } else {
                parseForm(text);
            }
        }
    }

    /** The parameter, or null when missing or blank. */
    String param(String name) {
        String value = params.get(name);
        return value == null || value.isBlank() ? null : value.trim();
    }

    /**
     * Tokens offered by the client, in order: the bearer header(s), then the access_token and
     * token parameters.
     */
    List<String> tokens() {
        List<String> tokens = new ArrayList<>();
        for (String header : authorization) {
            if (header.regionMatches(true, 0, "Bearer ", 0, 7)) {
                tokens.add(header.substring(7).trim());
            }
        }
        for (String name : new String[]{"access_token", "token"}) {
            if (param(name) != null) {
                tokens.add(param(name));
            }
        }
        return tokens;
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without "=" is a name with an empty value; "=5" is the empty name "".
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseJson(String text) throws IOException {
        JsonNode node = Json.MAPPER.readTree(text);
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode value = field.getValue();
            params.put(field.getKey(), value.isValueNode() ? value.asText() : value.toString());
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Splits a multipart/form-data body. The body is read as ISO-8859-1 so each byte stays one
     * char and file bytes survive; text fields are then decoded as UTF-8.
     */
    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            if (part.startsWith("--")) {
                break; // the closing delimiter
            }
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue; // the preamble
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String filename = headerValue(head, "filename");
            if (filename != null) {
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                files.put(name, new Upload(filename, type.find() ? type.group(1).trim() : "application/octet-stream", bytes));
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
