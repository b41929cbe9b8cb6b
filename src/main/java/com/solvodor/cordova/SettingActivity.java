/*
 * Settings screen for the gesture password. The switch and the modify entry each open a gesture
 * activity, and this screen never changes the stored flag itself. onResume redraws both controls
 * from PreferenceCache, so the switch goes back to its old state if the user leaves a gesture
 * screen without completing it.
 */
package com.solvodor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.solvodor.gestureSecurity.activity.ClosePatternPswActivity;
import com.solvodor.gestureSecurity.activity.SettingPatternPswActivity;
import com.solvodor.gestureSecurity.util.PreferenceCache;
import com.solvodor.tjjzyy.R;

/**
 * 原生设置页面：手势密码开关（开启 -> 设置手势，关闭 -> 验证后清除）和修改手势密码
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    private Switch sw_gesture;
    private View tv_modify_gesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        sw_gesture = (Switch) findViewById(R.id.sw_gesture);
        tv_modify_gesture = findViewById(R.id.tv_modify_gesture);
        sw_gesture.setOnClickListener(this);
        tv_modify_gesture.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从手势页面返回后按保存的标识刷新
        boolean flag = PreferenceCache.getGestureFlag();
        sw_gesture.setChecked(flag);
        // The modify entry is shown only while a gesture password is enabled.
        tv_modify_gesture.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Modify first requires verifying the current pattern. ClosePatternPswActivity opens the
        // setup screen after a correct draw.
        if (view == tv_modify_gesture) {
            intent = new Intent(this, ClosePatternPswActivity.class);
            intent.putExtra("gestureFlg", ClosePatternPswActivity.UPDATE_GESTURE_SECURITY);
        } else if (sw_gesture.isChecked()) {
            intent = new Intent(this, SettingPatternPswActivity.class);
        } else {
            // Turning the feature off requires the current pattern before the stored password is
            // cleared.
            intent = new Intent(this, ClosePatternPswActivity.class);
            intent.putExtra("gestureFlg", ClosePatternPswActivity.CLEAR_GESTURE_SECURITY);
        }
        startActivity(intent);
    }
}
