/*
 * Sends one HTTP request per call and returns the response body decoded as UTF-8 text, or null on
 * any I/O failure. The public methods differ only in the verb and in what they hand to execute.
 * execute builds the request body before connecting. A file gives a multipart form. Params alone
 * give a URL-encoded form, except for DELETE, where the same encoded params are appended to the
 * query string instead.
 */
package com.common.network;

import android.content.Context;

import com.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Requests over HttpURLConnection, which goes through the JVM's proxy settings. Each call returns
 * the response body as text, or null when the request fails or the server answers with an error.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each stage gives up
     * after 20 seconds.
     */
    private static final int TIMEOUT = 20 * 1000;
    /**
     * Opens each multipart part and, with two trailing dashes, closes the whole body.
     */
    private static final String BOUNDARY = "----CommonFormBoundary";

    public static String get(Context context, String url) {
        return get(url, null, context);
    }

    public static String get(String url, Map<String, String> headers, Context context) {
        // get is the only entry point that passes headers through, so request headers such as
        // If-None-Match can only be sent with a GET.
        return execute("GET", url, headers, null, null, null);
    }

    public static String post(Context context, String url, IdentityHashMap<String, String> params) {
        // The params travel as a URL-encoded form body.
        return execute("POST", url, null, params, null, null);
    }

    public static String postFile(Context context, String url, IdentityHashMap<String, String> params, String fileKey, File uploadFile) {
        return execute("POST", url, null, params, fileKey, uploadFile);
    }

    public static String put(Context context, String url, IdentityHashMap<String, String> params) {
        return execute("PUT", url, null, params, null, null);
    }

    // DELETE carries its params in the query string.
    public static String delete(Context context, String url, IdentityHashMap<String, String> params) {
        return execute("DELETE", url, null, params, null, null);
    }

    /**
     * The body and content type are built before the connection is opened. A failure while reading
     * the upload file or encoding params therefore returns null without any network traffic.
     */
    private static String execute(String method, String url, Map<String, String> headers,
                                  IdentityHashMap<String, String> params, String fileKey, File uploadFile) {
        HttpURLConnection conn = null;
        try {
            byte[] body = null;
            String contentType = null;
            // A file takes precedence: the params then become multipart parts and are never
            // URL-encoded, whatever the method.
            if (uploadFile != null) {
                //multipart: 参数在前，文件在后
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                StringBuilder sb = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // For key "a" with value "1", this appends the boundary line, a
                        // Content-Disposition header with name="a", a blank line and then "1",
                        // each line ended by CRLF.
                        sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
                                .append(param.getKey()).append("\"\r\n\r\n").append(value(param.getValue())).append("\r\n");
                    }
                }
                sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(fileKey)
                        .append("\"; filename=\"").append(uploadFile.getName())
                        .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(sb.toString().getBytes("UTF-8"));
                // The whole file is read into memory before anything is sent, so the body size is
                // the file size plus the part headers.
                out.write(read(new FileInputStream(uploadFile)));
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                body = out.toByteArray();
                contentType = "multipart/form-data; boundary=" + BOUNDARY;
            } else if (params != null) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Puts '&' only between pairs. An IdentityHashMap compares keys by reference,
                    // so two distinct strings with the same text can both be present, giving
                    // a=1&a=2. Pairs follow the map's own iteration order, not insertion order.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Key and value are both URL-encoded as UTF-8; for example, the value "a b&c"
                    // is sent as a+b%26c.
                    sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value(param.getValue()), "UTF-8"));
                }
                if ("DELETE".equals(method)) {
                    // Uses '&' when the URL already has a query and '?' otherwise: "/x?id=1" with
                    // k=v becomes "/x?id=1&k=v". DELETE then sends no body.
                    url = url + (url.contains("?") ? "&" : "?") + sb;
                } else {
                    body = sb.toString().getBytes("UTF-8");
                    contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                }
            }
            // Opened only now, after a DELETE may have extended the URL.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Caller headers are set before the body is written, because request properties can't
            // be changed once the output stream has connected.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Required before getOutputStream. When body is null, as for GET or a DELETE,
                // nothing is written.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // An error status makes getInputStream throw, which returns null below.
            return new String(read(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            // Logs the method and the final URL, including any DELETE query, but only when logging
            // is switched on.
            LogUtil.e(TAG, method + " " + url + " " + e.toString());
            return null;
        } finally {
            // Runs on success and failure alike. conn is still null when building the body or
            // opening the URL failed, hence the check.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // A null param is sent as an empty value.
    private static String value(String value) {
        return value == null ? "" : value;
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 only at the end of the stream, so an empty response gives an empty array
        // and an empty string.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Closes the stream it was given, so callers hand in a fresh stream and don't close it
        // themselves.
        in.close();
        return out.toByteArray();
    }
}
