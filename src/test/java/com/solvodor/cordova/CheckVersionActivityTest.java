/*
 * Tests the launcher activity against a local VersionServer, and checks the page it unpacks, the
 * wwwVersion it saves, its toasts and the screen it opens next. Before each test the server's info
 * URL is placed in AppConfig.URL_CHECK_TEST and external storage is marked mounted, and after each
 * test the server is stopped. launch() idles the main looper until the launcher either starts
 * another activity or shows a dialog with custom buttons. It returns that intent, or null when a
 * prompt is waiting. The dialog helpers read text by view id and press buttons by their label.
 * zip() builds the resource packages the server hands out.
 */
package com.solvodor.cordova;

import static com.solvodor.tjjzyy.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmebex.common.AppConfig;
import com.melmebex.upgrade.utils.FileUtil;
import com.melmebex.upgrade.utils.VersionSPUtil;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import versionserver.VersionServer;

/** The launcher unpacks the page, asks the version server (stubs/) and goes on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionActivityTest {

    /**
     * A new server is made for every test, so the queries and packages recorded on it never carry
     * over between tests.
     */
    private VersionServer server;

    @Before
    public void setUp() throws Exception {
        server = new VersionServer();
        // Makes the app send its version query here, which lets server.getQueries() show exactly
        // what the launcher asked.
        AppConfig.URL_CHECK_TEST = server.getInfoUrl();
        // Marks external storage as mounted for the launcher's file work, as
        // AppTestSupport.startMain also does.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the launcher and waits for the next screen it opens; prints each screen reached. */
    private Intent launch() {
        System.out.println("screen: CheckVersionActivity");
        Activity activity = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
        // && binds tighter than ||, so the test stops waiting when an activity is queued, or when
        // the latest dialog is showing and holds custom_buttons. The second case is an upgrade
        // prompt waiting for a click. until gives up after 5 s.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_buttons) != null);
        // get, unlike the peek above, takes the intent out of the queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            String name = next.getComponent().getClassName();
            // Prints only the simple class name, for example MainActivity from the full name.
            System.out.println("screen: " + name.substring(name.lastIndexOf('.') + 1));
        }
        // This is null when a dialog stopped the launcher, which is what the upgrade tests assert.
        return next;
    }

    private static String page() throws Exception {
        // Reads the page unpacked under the app cache path, as UTF-8.
        return new String(Files.readAllBytes(Paths.get(FileUtil.getAppCachePath() + "www/index.html")), StandardCharsets.UTF_8);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, String text) {
        // getTouchables yields the clickable buttons inside custom_buttons. The first one whose
        // label equals text is pressed, and a missing label fails the test.
        for (View button : dialog.findViewById(R.id.custom_buttons).getTouchables()) {
            if (((Button) button).getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The archive holds a single entry, www/index.html. Closing the ZipOutputStream in the try
     * block finishes the archive before toByteArray reads it.
     */
    private static byte[] zip(String page) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("www/index.html"));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void startsAppToMainActivityWithUnpackedPage() throws Exception {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("version server asked: getInfo?" + server.getQueries().get(0));
        // On a first start the query carries platform 1 with both versions at 1.0.
        assertEquals("platform=1&versionMajor=1.0&versionMinor=1.0", server.getQueries().get(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity is built from the launcher's intent, and the URL its WebView last loaded is
        // read through AppTestSupport.appView.
        String url = shadowOf((android.webkit.WebView) AppTestSupport.appView(main).getView()).getLastLoadedUrl();
        System.out.println("page: " + url);
        assertEquals("file://" + FileUtil.getAppCachePath() + "www/index.html", url);
        assertTrue(page().contains("<title>tjjzyy</title>"));
    }

    @Test
    public void resourceUpgradeChangesPageAndSavedVersion() throws Exception {
        // With 2 as the second argument the launcher stops at a dialog titled 版本更新, and the
        // message passed here becomes the dialog text.
        server.addResource("1.1", 2, "新页面", zip("<p>v1.1</p>"));
        assertEquals(null, launch());
        assertEquals("版本更新", text(dialog(), R.id.custom_title));
        assertEquals("新页面", text(dialog(), R.id.custom_message));
        click(dialog(), "立即更新");
        // The wait message counts packages, here 1 of 1.
        assertTrue(text(dialog(), R.id.wait_message).startsWith("资源包（1/1）下载"));
        // Polls the saved wwwVersion until it reads 1.1; only after that is the page on disk
        // compared with the package content.
        until(() -> "1.1".equals(new VersionSPUtil(RuntimeEnvironment.getApplication()).getString("wwwVersion", null)));
        assertEquals("<p>v1.1</p>", page());
        // After the upgrade, MainActivity is started through the application, so the application's
        // shadow is read here and not the activity's.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The second start reports the saved resource version as versionMinor, in the server's
        // second recorded query.
        assertEquals("platform=1&versionMajor=1.0&versionMinor=1.1", server.getQueries().get(1));
    }

    @Test
    public void apkRemindOpensDownloadOrGoesOn() {
        // With 2 the apk prompt offers two buttons, and 立即更新 opens ACTION_VIEW on the apk URL.
        server.setApk("2.0", 2, "新版本", "http://127.0.0.1/app.apk");
        assertEquals(null, launch());
        Dialog remind = dialog();
        assertEquals("更新提示", text(remind, R.id.custom_title));
        assertEquals(2, remind.findViewById(R.id.custom_buttons).getTouchables().size());
        click(remind, "立即更新");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app.apk", view.getDataString());

        // The same prompt comes back on the next start; choosing 暂不更新 goes on to MainActivity.
        Intent next = launch();
        assertEquals(null, next);
        click(dialog(), "暂不更新");
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apkStrongOffersOnlyUpdate() {
        // With 3 the prompt has a single button, so the user cannot skip the update.
        server.setApk("2.0", 3, "必须更新", "http://127.0.0.1/app.apk");
        assertEquals(null, launch());
        assertEquals(1, dialog().findViewById(R.id.custom_buttons).getTouchables().size());
        click(dialog(), "立即更新");
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void silentResourceUpgradeGoesOnAndUpdatesInBackground() throws Exception {
        // Both packages are given 1, so launch() goes straight to MainActivity while the download
        // runs. The saved version and the page end at 1.2.
        server.addResource("1.2", 1, "", zip("<p>v1.2</p>"));
        server.addResource("1.1", 1, "", zip("<p>v1.1</p>"));
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        until(() -> "1.2".equals(new VersionSPUtil(RuntimeEnvironment.getApplication()).getString("wwwVersion", null)));
        assertEquals("<p>v1.2</p>", page());
    }

    @Test
    public void serverFaultsAreToldAndAppGoesOn() {
        // A saved version of bad makes the query end in the call_interface_exception toast.
        new VersionSPUtil(RuntimeEnvironment.getApplication()).save("wwwVersion", "bad");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_interface_exception), ShadowToast.getTextOfLatestToast());

        server.addResource("1.1", 1, "", new byte[]{1, 2, 3});
        // Points the check URL at a package file, so the launcher gets zip bytes where it expects
        // an info reply; this yields response_error.
        AppConfig.URL_CHECK_TEST = server.getInfoUrl().replace("getInfo", "zip/www-1.1.zip");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.response_error), ShadowToast.getTextOfLatestToast());

        // With the server stopped, the result is network_error; in all three fault cases the app
        // still opens MainActivity.
        server.stop();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingZipIsToldAndAppGoesOn() {
        // A null package body makes the update end in the 资源更新失败 toast.
        server.addResource("1.1", 2, "新页面", null);
        launch();
        click(dialog(), "立即更新");
        until(() -> "资源更新失败".equals(ShadowToast.getTextOfLatestToast()));
        // The read uses 1.0 as its default, so the check passes whether the saved version stays
        // 1.0 or was never set.
        assertEquals("1.0", new VersionSPUtil(RuntimeEnvironment.getApplication()).getString("wwwVersion", "1.0"));
    }

    @Test
    public void brokenZipIsToldAndVersionKept() throws Exception {
        // Cutting the archive to its first 50 bytes breaks it, so the update fails and the saved
        // version stays 1.0.
        server.addResource("1.1", 2, "新页面", Arrays.copyOf(zip("<p>v1.1</p>"), 50));
        launch();
        click(dialog(), "立即更新");
        until(() -> "资源更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.0", new VersionSPUtil(RuntimeEnvironment.getApplication()).getString("wwwVersion", "1.0"));
    }
}
