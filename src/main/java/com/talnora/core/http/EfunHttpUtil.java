/*
 * Runs HTTP POSTs with HttpURLConnection and moves work between threads. runInBackground hands
 * tasks to a shared pool of daemon threads, and runOnMainThread posts them to the main looper;
 * callers use these to send a request off the UI thread and answer on it. postWithSpare wraps post
 * with a fallback from the preferred domain to the spare one. post encodes the body, sends it and
 * passes the connection to readResponse, which checks the status to decide whether to return the
 * body or throw an IOException.
 */
package com.talnora.core.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talnora.core.tools.EfunLogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The HTTP work shared by EfunHttpRequest and the commands: form or JSON POST, the spare-domain
 * retry, the background threads and the hand-over to the main thread.
 */
public class EfunHttpUtil {

    /**
     * In milliseconds, applied to both connecting and reading. One attempt can wait up to 15 s to
     * connect and again on each read, and postWithSpare may make two attempts.
     */
    private static final int TIMEOUT = 15000;

    /**
     * The cached pool creates threads as needed and reuses idle ones. Daemon threads do not keep
     * the process alive on their own.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "efun-http");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread calls
     * runOnMainThread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        MAIN.post(task);
    }

    /**
     * domain + "/" + interfaceName, with exactly one "/" between them.
     */
    public static String joinUrl(String domain, String interfaceName) {
        if (TextUtils.isEmpty(interfaceName)) {
            return domain;
        }
        String base = domain.endsWith("/") ? domain : domain + "/";
        return base + (interfaceName.startsWith("/") ? interfaceName.substring(1) : interfaceName);
    }

    /**
     * Posts to preferredDomain + interfaceName; when that fails, or preferredDomain is empty, to
     * spareDomain + interfaceName. Throws when no domain answered.
     */
    public static String postWithSpare(String preferredDomain, String spareDomain, String interfaceName,
                                       Map<String, String> params, boolean json, boolean only200) throws IOException {
        IOException failure = null;
        // An empty preferred domain skips straight to the spare one.
        if (!TextUtils.isEmpty(preferredDomain)) {
            try {
                return post(joinUrl(preferredDomain, interfaceName), params, json, only200);
            } catch (IOException e) {
                EfunLogUtil.logW("preferred domain failed: " + e);
                failure = e;
            }
        }
        if (!TextUtils.isEmpty(spareDomain)) {
            // The spare attempt is not caught. If it fails, its own exception reaches the caller
            // instead of the preferred domain's.
            return post(joinUrl(spareDomain, interfaceName), params, json, only200);
        }
        // Reached only when the spare domain is empty. It rethrows the preferred domain's failure,
        // or reports that no domain was given at all.
        throw failure != null ? failure : new IOException("no domain for " + interfaceName);
    }

    /**
     * One POST of params, as a form or as a JSON object. A status of 400 or more (with only200, any
     * status but 200) counts as failure.
     */
    public static String post(String url, Map<String, String> params, boolean json, boolean only200) throws IOException {
        byte[] body;
        String contentType;
        if (json) {
            body = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        } else {
            body = encodeForm(params).getBytes(StandardCharsets.UTF_8);
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readResponse(conn, url, only200);
        } finally {
            // Runs whether the write and read succeeded or threw, and releases the connection.
            conn.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection conn, String url, boolean only200) throws IOException {
        int status = conn.getResponseCode();
        // Checked before reading, because getInputStream throws on error statuses. With only200, a
        // 204 fails; without it, any status up to 399 is read.
        if (only200 ? status != HttpURLConnection.HTTP_OK : status >= 400) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder encodes spaces as '+', and null values become empty, so {a="x y", b=null}
            // is sent as a=x+y&b=.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
