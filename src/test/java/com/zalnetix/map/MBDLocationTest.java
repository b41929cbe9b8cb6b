/*
 * Tests the MBDLocation plugin by running its actions through AppTestSupport.exec on a started
 * MainActivity and reading the answers that await returns for the callback id. The nested Geocoder
 * shadow gives every address lookup one fixed Beijing address, so each expected province, city and
 * address string is known in advance. A location fix is injected through the shadow
 * LocationManager. Map actions are checked by building the PositionActivity from the intent the
 * plugin started. Permissions are either granted through the shadow application before the
 * activity starts, or answered by calling onRequestPermissionsResult by hand.
 */
package com.zalnetix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.melmebex.map.PositionActivity;
import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MBDLocationTest.BeijingGeocoder.class)
public class MBDLocationTest {

    /**
     * The length of this array sizes the grant-result arrays in the denial test, so its order
     * matters there: index 1 is ACCESS_FINE_LOCATION.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The address server's answer, for every point asked. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Returning true lets code that checks Geocoder.isPresent before a lookup, such as the
         * LocationClient stub, go on to call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("北京市");
            address.setLocality("北京市");
            // The address line ends with the latitude that was asked, so a test can show the
            // lookup used the fix's own coordinates: 39.9 gives "北京市东城区正义路39.9".
            address.setAddressLine(0, "北京市东城区正义路" + latitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * The permissions are granted before startMain, so the plugin finds them held and makes no
     * permission request.
     */
    private static MainActivity grantedMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return AppTestSupport.startMain();
    }

    private static String place(Intent intent) {
        // setup takes the activity through create, start and resume, so its views are filled from
        // the intent extras before the label is read.
        PositionActivity position = Robolectric.buildActivity(PositionActivity.class, intent).setup().get();
        return ((TextView) position.findViewById(R.id.position_place)).getText().toString();
    }

    @Test
    public void getLocationAnswersTheFixWithItsAddressAndStops() throws Exception {
        MainActivity main = grantedMain();
        // The returned id is what await and results use to collect this call's answers.
        String id = AppTestSupport.exec(main, "MBDLocation", "getLocation", "[]");
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // simulateLocation hands the fix to every listener registered with the shadow manager,
        // which is how it reaches the plugin's location client.
        shadowOf(manager).simulateLocation(fix);

        JSONObject msg = AppTestSupport.json(AppTestSupport.await(id));
        assertEquals(0, msg.getInt("code"));
        JSONObject param = msg.getJSONObject("param");
        assertEquals("北京市", param.getString("provice"));
        assertEquals("北京市", param.getString("city"));
        assertEquals("北京市东城区正义路39.9", param.getString("address"));
        assertEquals(39.9, param.getDouble("latitude"), 1e-9);
        assertEquals(116.4, param.getDouble("longitude"), 1e-9);
        // No listeners are left, which shows the plugin stopped location updates after answering
        // the first fix.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void pointMapsShowTheAddressOrTheCoordinates() throws Exception {
        MainActivity main = grantedMain();
        AppTestSupport.exec(main, "MBDLocation", "addressPointMap", "[\"北京市东城区正义路2号\"]");
        assertEquals("北京市东城区正义路2号", place(shadowOf(main).getNextStartedActivity()));

        AppTestSupport.exec(main, "MBDLocation", "coordPointMap", "[39.9, 116.4]");
        // Coordinates are shown with labels and two spaces between them, as the values were given:
        // [39.9, 116.4] gives "纬度：39.9  经度：116.4".
        assertEquals("纬度：39.9  经度：116.4", place(shadowOf(main).getNextStartedActivity()));

        // A string where a number is expected gives code 200, and no map is started.
        String bad = AppTestSupport.exec(main, "MBDLocation", "coordPointMap", "[\"东城\"]");
        assertEquals(200, AppTestSupport.json(AppTestSupport.await(bad)).getInt("code"));
    }

    @Test
    public void deniedPermissionAnswers100AndGrantedOneResumesTheAction() throws Exception {
        // Nothing is granted here, so getLocation has to request the permissions, and the answer
        // waits on onRequestPermissionsResult.
        MainActivity main = AppTestSupport.startMain();
        String id = AppTestSupport.exec(main, "MBDLocation", "getLocation", "[]");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // A new int array holds only zeros, and zero is PERMISSION_GRANTED, so only the fine
        // location permission is denied; that single denial is enough for code 100.
        int[] denied = new int[PERMISSIONS.length];
        denied[1] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(100, AppTestSupport.json(AppTestSupport.await(id)).getInt("code"));

        AppTestSupport.exec(main, "MBDLocation", "addressPointMap", "[\"正义路2号\"]");
        request = shadowOf(main).getLastRequestedPermission();
        // An all-zero array grants every permission, so the plugin resumes the pending
        // addressPointMap and starts the map with the text in the "Address" extra.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[PERMISSIONS.length]);
        assertEquals("正义路2号", shadowOf(main).getNextStartedActivity().getStringExtra("Address"));
    }
}
