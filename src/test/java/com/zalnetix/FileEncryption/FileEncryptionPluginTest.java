/*
 * Checks FileEncryptionPlugin, which answers each file call first with NO_RESULT and later with
 * its real result on the same callback. Encrypting removes the file and leaves a larger file at
 * its path plus ".nt". Decrypting restores the original bytes and removes the ".nt" file. Other
 * tests cover two overlapping calls, a missing file, a missing path and a denied storage
 * permission. Storage permission is granted on the application shadow before each working call,
 * since without it the plugin asks for the permission first.
 */
package com.zalnetix.FileEncryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileEncryptionPluginTest {

    private MainActivity activity;
    private File plain;

    @Before
    public void setUp() {
        activity = AppTestSupport.startMain();
        plain = new File(activity.getFilesDir(), "report.txt");
    }

    /** The answer after the NO_RESULT that keeps the callback. */
    private JSONObject call(String action, String filePath) {
        // A null path sends an empty object, which the plugin answers with 200. JSONObject.quote
        // turns the path into an escaped JSON string.
        String args = filePath == null ? "[{}]" : "[{\"filePath\":" + JSONObject.quote(filePath) + "}]";
        return answer(AppTestSupport.exec(activity, "FileEncryptionPlugin", action, args));
    }

    /**
     * Waits until the call has at least two recorded results. The first must be NO_RESULT, and the
     * second is the one returned as JSON.
     */
    private static JSONObject answer(String id) {
        AppTestSupport.until(() -> AppTestSupport.results(id).size() > 1);
        List<PluginResult> results = AppTestSupport.results(id);
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), results.get(0).getStatus());
        return AppTestSupport.json(results.get(1));
    }

    @Test
    public void encryptWritesNtFileAndDecryptGivesTheSameBytesBack() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 5000 bytes from a fixed seed give the same content on every run, and enough data that
        // the larger ".nt" length shows something was added.
        byte[] bytes = new byte[5000];
        new Random(7).nextBytes(bytes);
        Files.write(plain.toPath(), bytes);
        File encrypted = new File(plain.getPath() + ".nt");

        assertEquals(0, call("encrypt", plain.getPath()).getInt("code"));
        // Encryption must remove the plain file and produce output longer than the input, so the
        // result cannot be a plain copy.
        assertFalse(plain.exists());
        assertTrue(encrypted.length() > bytes.length);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Decrypt is given the plain path, not the ".nt" path, and writes the restored bytes back
        // to that plain path.
        JSONObject decrypted = call("decrypt", plain.getPath());
        assertEquals(0, decrypted.getInt("code"));
        assertEquals("解密完成", decrypted.getString("msg"));
        assertArrayEquals(bytes, Files.readAllBytes(plain.toPath()));
        assertFalse(encrypted.exists());
    }

    @Test
    public void eachCallKeepsItsOwnPathsAndAnswer() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File other = new File(activity.getFilesDir(), "notes.v2.txt");
        File kept = new File(activity.getFilesDir(), "kept.txt");
        Files.write(plain.toPath(), new byte[]{1, 2, 3});
        Files.write(other.toPath(), new byte[]{4, 5, 6});
        // Both encrypt calls are issued before either answer is read, so each callback id must
        // keep its own paths. The second call adds encryptfilePath, so its output is kept.txt plus
        // ".nt" instead of report.txt plus ".nt". notes.v2.txt has an inner dot, and decrypting by
        // its full name still works.
        String first = AppTestSupport.exec(activity, "FileEncryptionPlugin", "encrypt",
                "[{\"filePath\":" + JSONObject.quote(other.getPath()) + "}]");
        String second = AppTestSupport.exec(activity, "FileEncryptionPlugin", "encrypt",
                "[{\"filePath\":" + JSONObject.quote(plain.getPath()) + ",\"encryptfilePath\":" + JSONObject.quote(kept.getPath()) + "}]");
        assertEquals(0, answer(first).getInt("code"));
        assertEquals(0, answer(second).getInt("code"));
        assertTrue(new File(kept.getPath() + ".nt").exists());

        assertEquals(0, call("decrypt", other.getPath()).getInt("code"));
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(other.toPath()));
        // kept.txt must not exist before decryption. Decrypting by that name then restores
        // report.txt's bytes under kept.txt.
        assertFalse(kept.exists());
        assertEquals(0, call("decrypt", kept.getPath()).getInt("code"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void missingFileAnswers204AndMissingPathAnswers200() throws Exception {
        // Only read permission is granted here. With no file at report.txt both actions answer
        // 204, and an empty argument object answers 200.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String action : new String[]{"encrypt", "decrypt"}) {
            assertEquals(204, call(action, plain.getPath()).getInt("code"));
            assertEquals(200, call(action, null).getInt("code"));
        }
    }

    @Test
    public void withoutPermissionItIsRequestedAndDenialAnswers100() throws Exception {
        // No permission was granted, so the call first asks for WRITE_EXTERNAL_STORAGE. Answering
        // that request as denied leaves exactly two results: the NO_RESULT, then code 100.
        String id = AppTestSupport.exec(activity, "FileEncryptionPlugin", "encrypt", "[{\"filePath\":\"/x\"}]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        List<PluginResult> results = AppTestSupport.results(id);
        assertEquals(2, results.size());
        assertEquals(100, AppTestSupport.json(results.get(1)).getInt("code"));
    }
}
