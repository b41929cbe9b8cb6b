package com.solvodor.tjjzyy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.solvodor.cordova.MainActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's MainActivity under Robolectric and calls its plug-ins as the page's JavaScript bridge does:
 * through the running activity's Cordova PluginManager. The results each CallbackContext sends are kept by callbackId.
 */
public final class AppTestSupport {

    private static final Map<String, List<PluginResult>> RESULTS = new HashMap<>();
    private static int nextId;

    private AppTestSupport() {
    }

    /** A running MainActivity, the sd card mounted. */
    public static MainActivity startMain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** appView.getPluginManager().exec(service, action, callbackId, argsJson); returns the callbackId. */
    public static String exec(MainActivity activity, String service, String action, String argsJson) {
        PluginManager pluginManager = appView(activity).getPluginManager();
        recordResults(pluginManager);
        String callbackId = service + (++nextId);
        pluginManager.exec(service, action, callbackId, argsJson);
        return callbackId;
    }

    /** The results sent so far for the callbackId. */
    public static synchronized List<PluginResult> results(String callbackId) {
        return new ArrayList<>(RESULTS.getOrDefault(callbackId, new ArrayList<>()));
    }

    /** Idles the main looper until the first result for the callbackId arrives (5 s at most). */
    public static PluginResult await(String callbackId) {
        until(() -> !results(callbackId).isEmpty());
        return results(callbackId).get(0);
    }

    /** The result's message as JSON. */
    public static JSONObject json(PluginResult result) {
        try {
            return new JSONObject(result.getMessage());
        } catch (Exception e) {
            throw new AssertionError("not JSON: " + result.getMessage(), e);
        }
    }

    /** Idles the main looper until the condition holds (5 s at most). */
    public static void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static CordovaWebView appView(CordovaActivity activity) {
        try {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts a recording CordovaWebView in front of the PluginManager's own, so sendPluginResult is kept. */
    private static void recordResults(PluginManager pluginManager) {
        try {
            Field field = PluginManager.class.getDeclaredField("app");
            field.setAccessible(true);
            final CordovaWebView real = (CordovaWebView) field.get(pluginManager);
            if (Proxy.isProxyClass(real.getClass())) {
                return;
            }
            Object recorder = Proxy.newProxyInstance(CordovaWebView.class.getClassLoader(),
                    new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                        if (method.getName().equals("sendPluginResult")) {
                            synchronized (AppTestSupport.class) {
                                RESULTS.computeIfAbsent((String) args[1], k -> new ArrayList<>()).add((PluginResult) args[0]);
                            }
                        }
                        try {
                            return method.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
            field.set(pluginManager, recorder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
