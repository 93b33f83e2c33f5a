/*
 * Stand-in for the in-house com.android.framework.nan utility library (not served by any
 * registry): file transfer over HTTP with HttpURLConnection. postFile sends a multipart/form-data
 * POST (each param as a text part, the file as part "file" with its name) and returns the
 * response body; downLoadFile GETs a URL into a file. A non-2xx answer is an IOException.
 */
package com.android.framework.nan.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class FileUtil {
    public static final String FILE_FIELD = "file";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    public static String postFile(String url, Map<String, String> params, String filePath) throws IOException {
        File file = new File(filePath);
        String boundary = "----nan" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() == null) {
                        continue;
                    }
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
                }
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE_FIELD
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            write(out, "\r\n--" + boundary + "--\r\n");
            out.close();
            checkStatus(conn, url);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream resp = conn.getInputStream();
            try {
                copy(resp, body);
            } finally {
                resp.close();
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    /** Writes through a temporary file, so dest exists only after a complete download. */
    public static void downLoadFile(String url, File dest) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            checkStatus(conn, url);
            File parent = dest.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(dest.getPath() + ".part");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            boolean complete = false;
            try {
                copy(in, out);
                complete = true;
            } finally {
                in.close();
                out.close();
                if (!complete) {
                    tmp.delete();
                }
            }
            if (!tmp.renameTo(dest)) {
                tmp.delete();
                throw new IOException("cannot move download to " + dest);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn, String url) throws IOException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " from " + url);
        }
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
