/*
 * Runs SQL requests on a background pool and delivers results on the UI thread. GetJsonTable and
 * ExeSql each submit a task to the shared pool. The task calls post, turns the response body into
 * the result, and passes it to deliver, which posts the callback to the main looper. post builds
 * the address from UserMstr.gwSvr_Url plus the method name and sends a form with one sql field and
 * one param field per value. ExeSql never sends params.
 */
package com.telvilio.nbreport2.Common;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts SQL text to the report web service off the UI thread and hands the answer back on the
 * UI thread: GetJsonTable gives an ArrayList of row maps (empty on failure), ExeSql an Integer
 * (the rows changed, -1 on failure). Values given as params are sent apart from the SQL text and
 * bound by the server to its ? marks, in order.
 */
public class WebService {
    /**
     * Read on every request, so changing it affects the next call, which goes to /webtest/ instead
     * of /web/.
     */
    public static boolean isDebug = false;

    private static final int TIMEOUT = 15000;
    /**
     * Threads are created as needed and reused, so calls run in parallel. Callbacks can arrive in
     * any order, and tag tells them apart.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface WebCallback {
        void CompleteCallback(String tag, Object result);
    }

    public static void GetJsonTable(String tag, String sql, WebCallback callback) {
        GetJsonTable(tag, sql, new String[0], callback);
    }

    public static void GetJsonTable(final String tag, final String sql, final String[] params, final WebCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                ArrayList<HashMap<String, String>> table = new ArrayList<HashMap<String, String>>();
                try {
                    // The body must be a JSON array of objects. Anything else throws and ends in
                    // the catch.
                    JSONArray rows = new JSONArray(post("GetJsonTable", sql, params));
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // A JSON null stays a Java null rather than the text "null". Other
                            // values go through getString, so the number 12 becomes "12".
                            map.put(key, row.isNull(key) ? null : row.getString(key));
                        }
                        table.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared so no partial table is delivered. If the third row fails, the caller
                    // gets an empty list, not two rows.
                    table.clear();
                }
                deliver(callback, tag, table);
            }
        });
    }

    public static void ExeSql(final String tag, final String sql, final WebCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                Integer count;
                try {
                    // The body is trimmed before parsing, so " 3\n" gives 3. A non-numeric body
                    // gives -1 through the catch.
                    count = Integer.valueOf(post("ExeSql", sql, new String[0]).trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    count = -1;
                }
                deliver(callback, tag, count);
            }
        });
    }

    private static void deliver(final WebCallback callback, final String tag, final Object result) {
        // callback must not be null. It is called on the UI thread with no check.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.CompleteCallback(tag, result);
            }
        });
    }

    private static String post(String method, String sql, String[] params) throws Exception {
        // Example: method "ExeSql" with isDebug false gives gwSvr_Url + "/web/ExeSql".
        URL url = new URL(UserMstr.gwSvr_Url + (isDebug ? "/webtest/" : "/web/") + method);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // Example body: sql=SELECT...&param=NB&param=1, in the order of params. String.valueOf
            // sends a null param as the text "null".
            StringBuilder form = new StringBuilder("sql=" + URLEncoder.encode(sql, "UTF-8"));
            for (String param : params) {
                form.append("&param=").append(URLEncoder.encode(String.valueOf(param), "UTF-8"));
            }
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // A non-200 answer throws, which the callers turn into an empty list or -1.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until the stream ends. The whole body is decoded as UTF-8 only after that, so
            // no multi-byte character is split.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // In finally, so the connection is released on both the success and failure paths.
            conn.disconnect();
        }
    }
}
