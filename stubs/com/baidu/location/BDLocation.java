/*
 * Stand-in for the location SDK's fix: the coordinates from Android's LocationManager and, when
 * Geocoder found one, the address parts.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

    private static final int TypeGpsLocation = 61;
    private static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String addrStr;

    BDLocation(Location location, Address address) {
        // This stub sets only the GPS or the network type; it never reports TypeServerError or any
        // other type the SDK can give.
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        province = address == null ? null : address.getAdminArea();
        city = address == null ? null : address.getLocality();
        addrStr = address == null ? null : address.getAddressLine(0);
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
