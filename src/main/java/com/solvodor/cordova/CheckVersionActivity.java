/*
 * Splash screen that runs a fixed sequence. AppInit.init prepares resources and reports back
 * through the handler. When init finishes, a version-info request runs, and its result goes to
 * CheckUpgradeUitl along with the same handler. Each handled outcome other than init success ends
 * in goMain, so the user still reaches MainActivity when init, the request or the upgrade fails.
 */
package com.solvodor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melmebex.upgrade.AppInit;
import com.melmebex.upgrade.AppVersionsInfoTask;
import com.melmebex.upgrade.CheckUpgradeUitl;
import com.melmebex.upgrade.UpgradeWhat;
import com.solvodor.tjjzyy.R;

/**
 * 启动页：初始化资源，检查版本更新，然后进入MainActivity
 */
public class CheckVersionActivity extends Activity {

    /**
     * Created during construction on the main thread, so it uses the main looper, and messages
     * sent from background work are handled on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UpgradeWhat.HANDLER_WHAT_INIT_FINISH:
                    checkVersion();
                    break;
                case UpgradeWhat.HANDLER_WHAT_INIT_ERROR:
                    Toast.makeText(CheckVersionActivity.this, "资源初始化失败", Toast.LENGTH_LONG).show();
                    goMain();
                    break;
                case UpgradeWhat.HANDLER_WHAT_UPGRADE_ERROR:
                    Toast.makeText(CheckVersionActivity.this, "资源更新失败", Toast.LENGTH_LONG).show();
                    goMain();
                    break;
                case UpgradeWhat.HANDLER_WHAT_UPGRADE_FINISH:
                case UpgradeWhat.HANDLER_WHAT_UPGRADE_ASYNC:
                case UpgradeWhat.HANDLER_WHAT_INIT_MAIN:
                    goMain();
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, and codes not listed above are
            // ignored.
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_version);
        AppInit.init(this, handler);
    }

    private void checkVersion() {
        new AppVersionsInfoTask(this) {
            @Override
            public void onSuccess(String data) {
                CheckUpgradeUitl.dealCheckResult(CheckVersionActivity.this, data, handler);
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(CheckVersionActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                // A failed version request skips the upgrade and continues to the main screen.
                goMain();
            }
        }.execute();
    }

    private void goMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
