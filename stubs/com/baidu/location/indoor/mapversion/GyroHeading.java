/*
 * Stand-in for the location SDK's gyroscope heading fusion, which is not rebuilt: it reports no
 * support, so CompassManager takes the heading from the orientation sensor.
 */
package com.baidu.location.indoor.mapversion;

public class GyroHeading {

    public static boolean isSupported() {
        return false;
    }

    public static double[] getOrientation() {
        return new double[]{Double.NaN, Double.NaN, Double.NaN};
    }

    public static void release() {
    }
}
