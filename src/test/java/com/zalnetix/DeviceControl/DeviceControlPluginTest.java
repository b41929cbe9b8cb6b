/*
 * Drives DeviceControlPlugin through a started MainActivity and checks its effects through
 * Robolectric shadows. It covers app relaunch with a process kill, a data wipe behind a progress
 * dialog, the refusal dialogs on an unrooted device, and the device-admin request flow. It also
 * covers the lock, password and factory-reset actions, which need an active admin. Each test
 * starts its own activity. The policy helper reaches the shadow DevicePolicyManager, so a test can
 * make NTDeviceAdminReceiver an active admin before calling the plugin and can then read the
 * recorded password and wipe calls.
 */
package com.zalnetix.DeviceControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvodor.cordova.CheckVersionActivity;
import com.solvodor.cordova.MainActivity;
import com.solvodor.deviceControl.NTDeviceAdminReceiver;
import com.solvodor.tjjzyy.AppTestSupport;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlPluginTest {

    /**
     * Service name passed to every exec call in this class.
     */
    private static final String SERVICE = "DeviceControlPlugin";

    /**
     * Returns the Robolectric shadow of the context's DevicePolicyManager. Tests use it both to
     * grant admin status and to read the recorded password and wipe calls.
     */
    private static ShadowDevicePolicyManager policy(Context context) {
        return shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
    }

    /**
     * Shared check for both restart paths: the next activity started on the application must be
     * CheckVersionActivity, and the current process must have been killed. getNextStartedActivity
     * removes the intent it returns, so each read sees only the starts since the last one.
     */
    private static void assertRelaunched() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckVersionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restartRelaunchesTheApp() {
        MainActivity main = AppTestSupport.startMain();
        AppTestSupport.exec(main, SERVICE, "restart", "[]");
        assertRelaunched();
    }

    @Test
    public void restartWipeDeletesTheDataThenRelaunches() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        File file = new File(main.getFilesDir(), "a.txt");
        File cache = new File(main.getCacheDir(), "b.txt");
        // Makes one new file in the files directory and one in the cache directory; both must be
        // newly created for the && to hold. The preferences and database below add two more kinds
        // of data the wipe has to remove.
        assertTrue(file.createNewFile() && cache.createNewFile());
        main.getSharedPreferences("p", 0).edit().putString("k", "v").commit();
        main.openOrCreateDatabase("d.db", 0, null).close();
        AppTestSupport.exec(main, SERVICE, "restartWipe", "[]");
        // The dialog is read right after exec, and the data is already gone while it still shows.
        // Only after one second of main-looper time is the dialog expected to close and the
        // relaunch to happen.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(file.exists() || cache.exists() || main.getDatabasePath("d.db").exists());
        // Shared preferences are stored as XML under the data directory, so the test checks for
        // that file instead of asking the preferences object.
        assertFalse(new File(main.getApplicationInfo().dataDir, "shared_prefs/p.xml").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        assertRelaunched();
    }

    @Test
    public void deviceRestartAndShutdownRefuseAnUnrootedDevice() {
        MainActivity main = AppTestSupport.startMain();
        // On the test device both actions show a dialog whose content view has the refusal text as
        // its first child. Dismissing it lets the next pass of the loop find a fresh latest
        // dialog.
        for (String action : new String[]{"deviceRestart", "deviceShutdown"}) {
            AppTestSupport.exec(main, SERVICE, action, "[]");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView text = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("该设备未ROOT", text.getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void activeAsksForAdminAndAnswersTheResultThenDeactivates() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        // The first pass cancels the admin request and expects code 202; the second accepts it and
        // expects 0. Each request must carry ACTION_ADD_DEVICE_ADMIN and name
        // NTDeviceAdminReceiver as the admin.
        int[] resultCodes = {Activity.RESULT_CANCELED, Activity.RESULT_OK};
        int[] codes = {202, 0};
        for (int i = 0; i < 2; i++) {
            String id = AppTestSupport.exec(main, SERVICE, "active", "[]");
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
            ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
            assertEquals(NTDeviceAdminReceiver.class.getName(), admin.getClassName());
            // Handing the result back to the activity is what completes the pending plugin call,
            // so await can return its answer.
            shadowOf(main).receiveResult(request.intent, resultCodes[i], null);
            PluginResult result = AppTestSupport.await(id);
            assertEquals(codes[i], AppTestSupport.json(result).getInt("code"));
        }
        // Once the receiver is already an active admin, a further active call removes it instead
        // of asking again.
        ComponentName admin = new ComponentName(main, NTDeviceAdminReceiver.class);
        DevicePolicyManager manager = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
        policy(main).setActiveAdmin(admin);
        AppTestSupport.exec(main, SERVICE, "active", "[]");
        assertFalse(manager.isAdminActive(admin));
    }

    @Test
    public void adminActionsLockResetAndWipeAfterConfirm() {
        MainActivity main = AppTestSupport.startMain();
        // The receiver is made active admin first; without that, the same actions only show a
        // toast, as the next test checks.
        policy(main).setActiveAdmin(new ComponentName(main, NTDeviceAdminReceiver.class));
        AppTestSupport.exec(main, SERVICE, "lockScreen", "[]");
        assertTrue(((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        AppTestSupport.exec(main, SERVICE, "resetPassword", "[\"1234\"]");
        assertEquals("1234", policy(main).getLastSetPassword());

        // deviceRestore posts a confirm dialog, so the main looper is idled before the dialog is
        // read. The negative button closes it with no wipe. A second call confirmed with the
        // positive button records exactly one wipe.
        AppTestSupport.exec(main, SERVICE, "deviceRestore", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, policy(main).getWipeCalledTimes());
        AppTestSupport.exec(main, SERVICE, "deviceRestore", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, policy(main).getWipeCalledTimes());
    }

    @Test
    public void adminActionsWithoutAdminSaySo() {
        MainActivity main = AppTestSupport.startMain();
        // With no admin active, each of the three calls shows one toast with the same text, and
        // none of them locks the keyguard or wipes the device.
        String[][] calls = {{"lockScreen", "[]"}, {"resetPassword", "[\"1234\"]"}, {"deviceRestore", "[]"}};
        for (String[] call : calls) {
            AppTestSupport.exec(main, SERVICE, call[0], call[1]);
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("设备管理器未激活", ShadowToast.getTextOfLatestToast());
        assertFalse(((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertEquals(0, policy(main).getWipeCalledTimes());
    }
}
