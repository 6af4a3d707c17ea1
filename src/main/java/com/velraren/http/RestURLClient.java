/*
 * Collects parameters and headers, then sends them in a single execute call on HttpURLConnection
 * and keeps the UTF-8 reply text. readAll is shared with RestMultipartClient.
 */
package com.velraren.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request with form parameters. GET sends the parameters as a query string, POST and PUT
 * as an application/x-www-form-urlencoded body. The reply body is kept for any status code, since
 * callers read backend errors from it; execute throws only when the request itself fails.
 */
public class RestURLClient {

    public enum RequestMethod {
        GET, POST, PUT
    }

    private static final int TIMEOUT_MS = 30000;

    private final String url;

    /**
     * A list of name/value pairs, so order and repeated names are kept, unlike headers.
     */
    private final List<String[]> params = new ArrayList<>();

    private final Map<String, String> headers = new LinkedHashMap<>();

    private String responseString;

    public RestURLClient(String url) {
        this.url = url;
    }

    /**
     * Adds a form parameter; a null value is sent as an empty one.
     */
    public void addParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    /**
     * Sets a request header; setting the same name again replaces the value.
     */
    public void addHeaders(String name, String value) {
        headers.put(name, value);
    }

    public void execute(RequestMethod method) throws Exception {
        String query = encodeParams();
        String target = url;
        // The query is joined with "&" when the URL already has one. ".../api/cart?x=1" with a=b
        // becomes ".../api/cart?x=1&a=b".
        if (method == RequestMethod.GET && !query.isEmpty()) {
            target += (url.contains("?") ? "&" : "?") + query;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }

            // POST and PUT always send a body, even an empty one of length 0.
            if (method != RequestMethod.GET) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The exact byte count is declared up front, so the whole body must be written
                // before the reply is read.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body);
                }
            }

            int responseCode = conn.getResponseCode();
            // The error stream can be null, and an empty string is then kept as the reply.
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            responseString = in == null ? "" : readAll(in);
        } finally {
            // Disconnects even when reading fails, so the exception still reaches the caller.
            conn.disconnect();
        }
    }

    /**
     * Null until an execute call has completed.
     */
    public String getResponseString() {
        return responseString;
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns spaces into "+". With value "a b&c" and name q, the pair becomes
            // "q=a+b%26c". A null value leaves "q=".
            sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
            if (param[1] != null) {
                sb.append(URLEncoder.encode(param[1], "UTF-8"));
            }
        }
        return sb.toString();
    }

    static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server declares. The try block closes the
            // stream passed in.
            return out.toString("UTF-8");
        }
    }
}
