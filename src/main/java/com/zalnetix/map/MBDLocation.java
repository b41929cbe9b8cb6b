/*
 * Cordova plugin that serves three location actions: a one-shot position fix through a
 * LocationService, and two map screens opened at a given address or at given coordinates. execute
 * first checks all five entries of permissions. If any one is missing, it asks for them with a
 * code unique to the action. onRequestPermissionResult maps that code back to the same action. The
 * JSON args and CallbackContext are kept in fields so a call held up by a permission request can
 * replay with the original input. A fix arrives in mListener, and send answers the caller and
 * shuts the service down.
 */
package com.zalnetix.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;
import com.melmebex.map.LocationService;
import com.melmebex.map.PositionActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Since15")
public class MBDLocation extends CordovaPlugin {

    /**
     * The three request codes must stay distinct, since onRequestPermissionResult tells the
     * pending action only by this number.
     */
    private final int BD_GETLOCATION_CODE = 1001;
    private final int BD_ADDRESS_LOCATION_CODE = 1002;
    private final int BD_COORD_LOCATION_CODE = 1003;
    private static final String BD_GETLOCATION = "getLocation";
    private static final String BD_ADDRESS_LOCATION = "addressPointMap";
    private static final String BD_COORD_LOCATION = "coordPointMap";
    /**
     * Order matters: execute checks entries 0 to 4 by index, so adding a permission means adding a
     * check in each branch.
     */
    protected final static String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private String[] coo = null;
    private String address = null;
    private CallbackContext callbackContext;
    private JSONArray args;
    private LocationService locationService;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Both are overwritten on each call, so a pending permission request replays with whatever
        // the latest call stored.
        this.callbackContext = callbackContext;
        this.args = args;
        if (action.equals(BD_GETLOCATION)) {
            if(PermissionHelper.hasPermission(this, permissions[0])
                    && PermissionHelper.hasPermission(this, permissions[1])
                    && PermissionHelper.hasPermission(this, permissions[2])
                    && PermissionHelper.hasPermission(this, permissions[3])
                    && PermissionHelper.hasPermission(this, permissions[4]) ) {
                getLocation();
            } else {
                // No callback is sent here; the answer comes later from onRequestPermissionResult.
                PermissionHelper.requestPermissions(this, BD_GETLOCATION_CODE, permissions);
            }
        } else if (action.equals(BD_ADDRESS_LOCATION)) {
            if(PermissionHelper.hasPermission(this, permissions[0])
                    && PermissionHelper.hasPermission(this, permissions[1])
                    && PermissionHelper.hasPermission(this, permissions[2])
                    && PermissionHelper.hasPermission(this, permissions[3])
                    && PermissionHelper.hasPermission(this, permissions[4]) ) {
                addPointMap();
            } else {
                PermissionHelper.requestPermissions(this, BD_ADDRESS_LOCATION_CODE, permissions);
            }
        } else if (action.equals(BD_COORD_LOCATION)) {
            if(PermissionHelper.hasPermission(this, permissions[0])
                    && PermissionHelper.hasPermission(this, permissions[1])
                    && PermissionHelper.hasPermission(this, permissions[2])
                    && PermissionHelper.hasPermission(this, permissions[3])
                    && PermissionHelper.hasPermission(this, permissions[4]) ) {
                cooPointMap();
            } else {
                PermissionHelper.requestPermissions(this, BD_COORD_LOCATION_CODE, permissions);
            }
        }
        return true;
    }

    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location or a server-error type is dropped without a reply, and the service
            // keeps running until a usable fix arrives.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                JSONObject info = new JSONObject();
                try{
                    // The keys are sent to JavaScript exactly as spelled here, so any rename
                    // changes what callers receive.
                    info.put("provice", location.getProvince());
                    info.put("city", location.getCity());
                    info.put("address", location.getAddrStr());
                    info.put("latitude", location.getLatitude());
                    info.put("longitude", location.getLongitude());
                    send(info);
                } catch (JSONException e){
                    e.printStackTrace();
                    callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "地址信息获取失败"));
                }
            }
        }
    };

    public void getLocation(){
        // While a service from an earlier call is still waiting, nothing new starts; the pending
        // fix then goes to the newest callbackContext.
        if(locationService == null) {
            locationService = new LocationService(cordova.getActivity().getApplicationContext());
            locationService.registerListener(mListener);
            locationService.start();
        }
    }

    /** 手动选址 Address*/
    private void addPointMap() {
        try {
            // A missing or non-convertible first argument throws JSONException and turns into a
            // JSON-input error.
            String address = args.getString(0);
            Intent intent = new Intent();
            intent.setClass(cordova.getActivity(),PositionActivity.class);
            Bundle b = new Bundle();//将数据保存在b中
            b.putString("Address", address);
            intent.putExtras(b);//将这个b发送给别的activity
            // The activity is started with startActivity, not for a result, so this action sends
            // no success callback.
            this.cordova.getActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "输入数据错误"));
        }

    }

    /** 手动选址 Coordinates*/
    private void cooPointMap() {
        try {
            // For example, args [39.9, 116.4] give coo {"39.9", "116.4"}, latitude first, passed
            // under the "Coordinates" key.
            double latitude = args.getDouble(0);
            double longitude = args.getDouble(1);
            Intent intent = new Intent();
            intent.setClass(this.cordova.getActivity(), PositionActivity.class);

            Bundle mBundle = new Bundle();//将数据保存在mBundle中
            coo = new String[2];
            coo[0] = String.valueOf(latitude);
            coo[1] = String.valueOf(longitude);
            mBundle.putStringArray("Coordinates", coo);
            intent.putExtras(mBundle);//将这个mBundle发送给别的activity
            this.cordova.getActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "输入数据错误"));
        }
    }

    /**
     * Success goes out before the service is torn down, and locationService is then set to null so
     * the next getLocation builds a fresh one.
     */
    public void send(JSONObject info) {
        try {
            cordova.setActivityResultCallback(this);
            // The location JSON travels as the payload of the response message, next to the
            // success code.
            callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS,"成功", info));
            locationService.stop();
            locationService.unregisterListener(mListener);
            locationService=null;
        } catch (Exception ex) {
            ex.printStackTrace();
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "生成失败"));
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)throws JSONException {
        // One denied permission fails the whole request and no action runs, even if the others
        // were granted.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ReponseMsg.reponseMsg(ReponseCode.ERROR_PERMISSION_DENIED, "权限未获取")));
                return;
            }
        }
        // Granted requests replay the original action with the args saved in execute, and an
        // unknown code does nothing.
        switch(requestCode) {
            case BD_GETLOCATION_CODE:
                getLocation();
                break;
            case BD_ADDRESS_LOCATION_CODE:
                addPointMap();
                break;
            case BD_COORD_LOCATION_CODE:
                cooPointMap();
                break;
        }
    }
}
