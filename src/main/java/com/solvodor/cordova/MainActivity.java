/*
 * Cordova host activity that loads index.html from the unpacked www directory on external storage
 * and runs an inactivity timer. startTimeout sets the delay, startTimer arms it, and every user
 * interaction re-arms it. The "page_timeout_action" local broadcast therefore fires only after
 * that long with no touch or key input.
 */
package com.solvodor.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melmebex.upgrade.utils.FileUtil;

import org.apache.cordova.CordovaActivity;

/**
 * 加载解压后的www/index.html；页面超时：超过设定时间无用户操作时发送本地广播"page_timeout_action"
 */
public class MainActivity extends CordovaActivity {

    private long timeout = 0;
    private final Handler timeoutHandler = new Handler();
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("page_timeout_action"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl("file://" + FileUtil.getAppCachePath() + "www/index.html");
    }

    /**
     * 设置超时时间(毫秒)，0为关闭
     */
    public void startTimeout(long timeout) {
        // Only stores the delay. Nothing is armed until startTimer or the next user interaction.
        this.timeout = timeout;
    }

    public void startTimer() {
        if (timeout > 0) {
            // With timeout 0 or negative, nothing is posted, so the timer stays off.
            timeoutHandler.postDelayed(timeoutTask, timeout);
        }
    }

    public void stopTimer() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Removing first means repeated interactions do not stack several pending timeouts.
        stopTimer();
        startTimer();
    }
}
