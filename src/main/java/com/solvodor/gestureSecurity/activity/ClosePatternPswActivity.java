/*
 * Asks for the stored gesture pattern and, once it matches, acts according to the gestureFlg
 * extra, then finishes with RESULT_OK. A wrong pattern only updates the hint and keeps the screen
 * open for another try, with no limit on attempts.
 */
package com.solvodor.gestureSecurity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solvodor.cordova.CheckVersionActivity;
import com.solvodor.gestureSecurity.util.PreferenceCache;
import com.solvodor.gestureSecurity.view.LockPatternView;
import com.solvodor.tjjzyy.R;

/**
 * 验证手势密码，验证通过后按 gestureFlg 处理：修改、清除、验证，或 3（指纹页切换到手势登录）
 */
public class ClosePatternPswActivity extends Activity implements LockPatternView.OnPatternListener {

    // 修改
    public static final int UPDATE_GESTURE_SECURITY = 0;
    // 清除
    public static final int CLEAR_GESTURE_SECURITY = 1;
    // 验证
    public static final int CHECK_GESTURE_SECURITY = 2;
    // 手势密码登录
    public static final int LOGIN_GESTURE_SECURITY = 3;

    private TextView tv_gesture_hint;
    private int gestureFlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturesecurity_activity_pattern);
        // A missing extra defaults to plain verification, which does nothing beyond returning
        // RESULT_OK.
        gestureFlg = getIntent().getIntExtra("gestureFlg", CHECK_GESTURE_SECURITY);
        tv_gesture_hint = (TextView) findViewById(R.id.tv_gesture_hint);
        ((LockPatternView) findViewById(R.id.lock_pattern)).setOnPatternListener(this);
    }

    @Override
    public void onPattern(String pattern) {
        // Compares the drawn pattern string with the saved one exactly.
        if (!pattern.equals(PreferenceCache.getGesturePsw())) {
            tv_gesture_hint.setText("手势密码错误，请重新绘制");
            return;
        }
        if (gestureFlg == UPDATE_GESTURE_SECURITY) {
            // Update opens the setup screen and then finishes this one, so returning from setup
            // goes to the screen that launched verification.
            startActivity(new Intent(this, SettingPatternPswActivity.class));
        } else if (gestureFlg == CLEAR_GESTURE_SECURITY) {
            // Clearing stores an empty pattern and turns the flag off, and SettingActivity reads
            // that back in onResume.
            PreferenceCache.putGesturePsw("");
            PreferenceCache.putGestureFlag(false);
        } else if (gestureFlg == LOGIN_GESTURE_SECURITY) {
            // Login continues to the splash screen, so startup initialization and the version
            // check run next.
            startActivity(new Intent(this, CheckVersionActivity.class));
        }
        setResult(RESULT_OK);
        finish();
    }
}
