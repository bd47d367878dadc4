/*
 * Sends form-encoded HTTP POSTs, each on its own new background thread, and reports the outcome to
 * a listener on the main thread through PluginWrapper.runOnMainThread. Callers hand in the target
 * URL, a Hashtable of fields and a listener. The response body is read only on status 200, and a
 * null body is the one signal that chooses onError.
 */
package com.elravik;

import android.util.Log;

import com.elravik.framework.PluginWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * HTTP helper that the plugins use to reach the game's login and order servers.
 */
public class Util {
    private final static String LOG_TAG = "Util";

    public interface SdkHttpListener {
        void onResponse(String response);

        void onError();
    }

    /**
     * Posts params form-encoded to url off the main thread. The listener is called back on the
     * main thread: onResponse with the body on HTTP 200, onError on any other status or failure.
     */
    public static void post(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless a 200 reply was read to the end, so an empty 200 body ("")
                // still counts as success and reaches onResponse.
                String body = null;
                try {
                    StringBuilder form = new StringBuilder();
                    // Hashtable gives no fixed iteration order, so the order of fields in the body
                    // can change between calls. Keys and values are never null, because Hashtable
                    // rejects null. A null params map throws here, lands in the catch and ends in
                    // onError.
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // A separator goes before every pair but the first: {a=1, b="x y"} becomes
                        // "a=1&b=x+y", because URLEncoder writes a space as '+'.
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    // Without doOutput the later getOutputStream call would throw
                    // ProtocolException.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    // The whole body has to be written before getResponseCode, which sends the
                    // request and blocks until the status line arrives.
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        // Each read copies at most 4096 bytes, and the loop ends when read returns
                        // -1, so a body of any length is collected whole before it is decoded as
                        // UTF-8.
                        for (int n; (n = in.read(chunk)) != -1; ) {
                            buf.write(chunk, 0, n);
                        }
                        in.close();
                        body = buf.toString("UTF-8");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "post " + url, e);
                }
                // The body is copied into a final local because the inner Runnable can only
                // capture effectively final variables, and body is reassigned above.
                final String response = body;
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            listener.onResponse(response);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        }).start();
    }
}
