/*
 * Performs a blocking HTTP GET and returns the body as UTF-8 text, or null for any non-200 status
 * or any exception. Android rejects network calls like this on the main thread.
 */
package com.melmebex.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

    /**
     * GET请求，返回响应内容，失败返回null
     */
    public static String httpGetUtil(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Only exactly 200 is accepted, so other success codes such as 204, and unfollowed
            // redirects, also yield null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released on every path, including the early null return and the
            // exception path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
