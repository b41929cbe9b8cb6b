/*
 * Tests SignaturePlugin's signature action, which starts SignatureActivity for a result. Each test
 * builds that activity on its own from the captured intent, draws on it or clicks it, and then
 * feeds its result back to MainActivity with receiveResult so the plugin answers. The main and
 * request fields are shared between sign and answer, so sign must run first in each test that
 * calls answer.
 */
package com.zalnetix.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SignaturePluginTest {

    private MainActivity main;
    private ShadowActivity.IntentForResult request;

    /**
     * The storage permission is granted first so no request comes up, and the activity the plugin
     * starts is captured as the request.
     */
    private String sign(String params) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppTestSupport.startMain();
        String id = AppTestSupport.exec(main, "SignaturePlugin", "signature", "[" + params + "]");
        request = shadowOf(main).getNextStartedActivityForResult();
        return id;
    }

    /**
     * The activity must already be finishing, which means it has set its result; receiveResult
     * delivers that code and intent to main as onActivityResult would, and this makes the plugin
     * answer.
     */
    private JSONObject answer(String id, SignatureActivity activity) {
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return AppTestSupport.json(AppTestSupport.await(id));
    }

    /**
     * The down time and event time are both set to time, so each event stands on its own
     * timestamp.
     */
    private static void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void aDrawnLineIsSavedAsACroppedPngAtTheAnsweredPath() throws Exception {
        String id = sign("{\"path\":\"sign/a.png\",\"isClearOB\":true,\"obWidth\":5}");
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, request.intent).setup().get();
        View pad = activity.findViewById(R.id.view);
        // The pad must be laid out wider than the 150 px that the stroke reaches.
        assertTrue(pad.getWidth() > 200);
        long t = SystemClock.uptimeMillis();
        // The stroke runs from (50,50) to (150,100), which gives the 100 x 50 box the size check
        // relies on.
        touch(pad, MotionEvent.ACTION_DOWN, 50, 50, t);
        touch(pad, MotionEvent.ACTION_MOVE, 100, 80, t + 50);
        touch(pad, MotionEvent.ACTION_UP, 150, 100, t + 100);
        activity.findViewById(R.id.save).performClick();
        JSONObject msg = answer(id, activity);
        assertEquals(0, msg.getInt("code"));
        String path = msg.getString("param");
        // The relative path in the options is stored under the app's files directory, and the
        // plugin answers with that full path.
        assertEquals(new File(main.getFilesDir(), "sign/a.png").getPath(), path);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        // The first four bytes are read as ISO-8859-1, so each byte maps to one character;
        // together they form the PNG signature.
        assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));
        Bitmap png = BitmapFactory.decodeFile(path);
        // the line's 100 x 50 box, the 5 px border and half the widest stroke (20 / 2) each side
        assertEquals(130, png.getWidth());
        // 50 + 2 × 5 + 2 × 10 = 80, as the width is 100 + 10 + 20 = 130.
        assertEquals(80, png.getHeight());
    }

    @Test
    public void backCancelsAndAfterARefusedUnsignedSaveAnswersTheReason() throws Exception {
        // Options with an empty path and isSign set; in the second run, saving without drawing is
        // refused.
        String params = "{\"path\":\"\",\"isClearOB\":true,\"isSign\":true}";
        String id = sign(params);
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, request.intent).setup().get();
        activity.findViewById(R.id.back).performClick();
        // Back pressed before any save answers code 202.
        assertEquals(202, answer(id, activity).getInt("code"));

        id = sign(params);
        activity = Robolectric.buildActivity(SignatureActivity.class, request.intent).setup().get();
        activity.findViewById(R.id.save).performClick();
        // A save with no stroke keeps the activity open and only shows a toast.
        assertFalse(activity.isFinishing());
        assertEquals("没有签名", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.back).performClick();
        JSONObject msg = answer(id, activity);
        // After a refused save, back answers 203 rather than 202, with the toast text as msg.
        assertEquals(203, msg.getInt("code"));
        assertEquals("没有签名", msg.getString("msg"));
    }

    @Test
    public void deniedStoragePermissionAnswers100() throws Exception {
        // No permission is granted, so the plugin has to ask for the storage permission before it
        // starts the activity.
        main = AppTestSupport.startMain();
        String id = AppTestSupport.exec(main, "SignaturePlugin", "signature", "[{}]");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denying that single permission answers code 100.
        assertEquals(100, AppTestSupport.json(AppTestSupport.await(id)).getInt("code"));
    }
}
