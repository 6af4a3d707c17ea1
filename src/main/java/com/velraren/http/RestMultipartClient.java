package com.velraren.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST sent as it is built: the constructor opens the connection, each add
 * writes one part, and finish ends the body and returns the reply body (for any status code).
 */
public class RestMultipartClient {

    public static String charset_UTF8 = "UTF-8";

    private static final String LINE_END = "\r\n";

    private final String boundary;

    private final String charset;

    private final HttpURLConnection conn;

    private final OutputStream out;

    /**
     * Opens a POST to url, authorised with "Authorization: Bearer token".
     */
    public RestMultipartClient(String url, String charset, String token) throws IOException {
        this.charset = charset;
        // The boundary must not occur inside any part's content.
        this.boundary = "----VelrarenBoundary" + System.currentTimeMillis();
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // Chunk length 0 takes the default size. The body length isn't known up front, since parts
        // are written as they are added.
        conn.setChunkedStreamingMode(0);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Authorization", "Bearer " + token);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the stream connects, so every header must be set above this line.
        out = conn.getOutputStream();
    }

    /**
     * Writes a text field; a null value is sent as an empty one.
     */
    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write("Content-Type: text/plain; charset=" + charset + LINE_END);
        write(LINE_END);
        write((value == null ? "" : value) + LINE_END);
    }

    /**
     * Writes a file part with the file's name; the content type is guessed from the name.
     */
    public void addFilePart(String fieldName, File file) throws IOException {
        String fileName = file.getName();
        String type = URLConnection.guessContentTypeFromName(fileName);
        if (type == null) {
            type = "application/octet-stream";
        }
        write("--" + boundary + LINE_END);
        // The file name goes into the header as it is, inside quotes.
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END);
        write("Content-Type: " + type + LINE_END);
        write("Content-Transfer-Encoding: binary" + LINE_END);
        write(LINE_END);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // Each part ends with CRLF before the next boundary line.
        write(LINE_END);
    }

    /**
     * Ends the body, sends the request and returns the reply body.
     */
    public String finish() throws IOException {
        try {
            // The closing boundary carries a trailing "--", and no part may be added after finish.
            write("--" + boundary + "--" + LINE_END);
            out.close();
            int code = conn.getResponseCode();
            // Codes from 400 up read the error stream, which may be null, in which case the reply
            // is empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return in == null ? "" : RestURLClient.readAll(in);
        } finally {
            conn.disconnect();
        }
    }

    private void write(String text) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        out.write(text.getBytes(charset));
    }
}
