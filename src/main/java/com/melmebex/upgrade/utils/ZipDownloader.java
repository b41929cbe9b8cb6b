/*
 * Background thread that downloads one file over HTTP into basePath and reports to a Handler,
 * naming the file after the last path segment of the link. Progress messages carry only the
 * percent in arg1. The final 100 message and the 1001 failure message both carry the Bundle, so
 * the receiver can tell which directory and URL finished. The caller starts it with start(), and
 * messages are handled on the Handler's thread.
 */
package com.melmebex.upgrade.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载资源包到basePath，进度以1000(arg1为百分比，100%时带Bundle "dir","url")通知，失败发送1001
 */
public class ZipDownloader extends Thread {

    private String basePath;
    private String link;
    private Handler handler;

    public ZipDownloader(String basePath, String link, Handler handler) {
        this.basePath = basePath;
        this.link = link;
        this.handler = handler;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString("dir", basePath);
        bundle.putString("url", link);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(link).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length, and then percent stays
            // 0, so no intermediate progress is sent.
            long total = conn.getContentLength();
            String fileName = link.substring(link.lastIndexOf("/") + 1);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(basePath + fileName)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // With total 2000 and done 1500, percent is 75. Multiplying the long done by
                    // 100 before dividing avoids truncating to 0 early.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // A percent is sent only when it rises, so at most 99 intermediate messages go
                    // out. 100 is held back so that the completion message, sent after the file is
                    // closed, is the only one with 100.
                    if (percent > lastPercent && percent < 100) {
                        lastPercent = percent;
                        handler.sendMessage(handler.obtainMessage(1000, percent, 0));
                    }
                }
            }
            Message finish = handler.obtainMessage(1000, 100, 0);
            finish.setData(bundle);
            handler.sendMessage(finish);
        } catch (Exception e) {
            e.printStackTrace();
            Message error = handler.obtainMessage(1001);
            error.setData(bundle);
            handler.sendMessage(error);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
