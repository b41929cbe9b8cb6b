/*
 * Shows a handwriting pad and saves the drawing to a file when the user taps save, returning the
 * file path to the caller that started it. Options arrive as intent extras keyed by Constant. They
 * are read once in onCreate and applied to the HandWriteView before the clear and save buttons are
 * wired. A successful save finishes with RESULT_OK and the path. A failed save shows the error and
 * stores RESULT_CANCELED with an ERRORMESSAGE extra, but the activity stays open.
 */
package com.zalnetix.signature;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.application.utils.UtilLog;
import com.solvodor.handwrite.view.HandWriteView;
import com.solvodor.tjjzyy.R;

import java.io.IOException;

public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code 0XBF, that is 191, under which the plugin starts this activity.
     */
    public static final int REQUEST_SIGNATURE = 0XBF;
    private HandWriteView signView;
    private Button clearBtn, saveBtn;
    private String path;//保存路径
    private int obWidth;//抠取签名范围的宽度
    private boolean isClearOB;//是否清除白边
    private String paintColor;//画笔颜色
    private int paintWidth;//画笔大小
    private TextView title;
    private boolean isSign;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        initData();
        initWidget();
    }

    private void initData() {
        // Without extras, every option keeps its Java default (null path and colour, zero widths,
        // false flags) instead of the defaults given below.
        if (getIntent().getExtras() != null) {
            path = getIntent().getExtras().getString(Constant.EXTRA_SIGNATURE_PATH);
            obWidth = getIntent().getExtras().getInt(Constant.EXTRA_SIGNATURE_OBWIDTH, 10);
            isClearOB = getIntent().getExtras().getBoolean(Constant.EXTRA_SIGNATURE_CLEAROB, false);
            isSign = getIntent().getExtras().getBoolean(Constant.EXTRA_SIGNATURE_SIGN, false);
            paintColor = getIntent().getExtras().getString(Constant.EXTRA_SIGNATURE_PAINTCOLOR, "#000000");
            paintWidth = getIntent().getExtras().getInt(Constant.EXTRA_SIGNATURE_PAINTWIDTH, 10);
        }
    }

    private void initWidget() {
        signView = (HandWriteView) findViewById(R.id.view);
        clearBtn = (Button) findViewById(R.id.clear);
        saveBtn = (Button) findViewById(R.id.save);
        title = (TextView) findViewById(R.id.title);
        title.setText("簽名界面");
        initHandWriteView();
        clearBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    private void initHandWriteView() {
        // Passes the width and the width plus ten, so the default 10 gives 10 and 20.
        signView.setPaintWidth(paintWidth, paintWidth + 10);
        try {
            signView.setPaintColor(Color.parseColor(paintColor));
        } catch (IllegalArgumentException e) {
            // 颜色无法解析时保留默认的黑色画笔
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                //清除内容事件
                signView.clear();
                break;
            case R.id.save:
                //保存内容事件
                try {
                    if (isClearOB) {
                        signView.save(path, isClearOB, obWidth, isSign);
                    } else {
                        // With trimming off, the trim width is passed as 0 whatever obWidth holds.
                        signView.save(path, false, 0, isSign);
                    }
                    // The incoming intent is reused as the result, so its other extras also go
                    // back to the caller.
                    Intent intent = getIntent();
                    intent.putExtra(Constant.EXTRA_SIGNATURE_PATH, path);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (IOException e) {
                    UtilLog.e("簽名失敗");
                    e.printStackTrace();
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    // The activity is not finished here, so this result reaches the caller only
                    // when the user later leaves the screen.
                    setResult(RESULT_CANCELED, getIntent().putExtra("ERRORMESSAGE", e.getMessage()));
                }

                break;
            default:
                break;
        }
    }

    public void back(View view) {
        // Finishes without setting a result itself, so the caller gets whatever was set last, or
        // RESULT_CANCELED with no data if nothing was set.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
