/*
 * Collects a new gesture pattern in two rounds. The first draw is held in memory, and a matching
 * second draw saves the pattern and sets the enabled flag. A mismatch discards the first draw, so
 * the user starts again from round one.
 */
package com.solvodor.gestureSecurity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solvodor.gestureSecurity.util.PreferenceCache;
import com.solvodor.gestureSecurity.view.LockPatternView;
import com.solvodor.tjjzyy.R;

/**
 * 设置手势密码：绘制两次一致后保存，开启手势密码标识并返回 RESULT_OK
 */
public class SettingPatternPswActivity extends Activity implements LockPatternView.OnPatternListener {

    private TextView tv_gesture_hint;
    // 第一次绘制的手势
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturesecurity_activity_pattern);
        tv_gesture_hint = (TextView) findViewById(R.id.tv_gesture_hint);
        ((LockPatternView) findViewById(R.id.lock_pattern)).setOnPatternListener(this);
    }

    @Override
    public void onPattern(String pattern) {
        // firstPattern is null before the first draw and again after a mismatch.
        if (firstPattern == null) {
            firstPattern = pattern;
            tv_gesture_hint.setText("请再次绘制手势密码");
        } else if (firstPattern.equals(pattern)) {
            PreferenceCache.putGesturePsw(pattern);
            // Saving the pattern and setting the flag together lets SettingActivity show the
            // switch on after returning.
            PreferenceCache.putGestureFlag(true);
            setResult(RESULT_OK);
            finish();
        } else {
            firstPattern = null;
            tv_gesture_hint.setText("两次绘制不一致，请重新绘制");
        }
    }
}
