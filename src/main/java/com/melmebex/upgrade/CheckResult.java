/*
 * Gson target for the version check reply. appInfo describes the app update, and its upgradeType
 * is compared against the APK_ constants; minorResourceList holds the resource packages, whose
 * upgradeType is compared with WWW_IS_REMIND.
 */
package com.melmebex.upgrade;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckResult implements Serializable {

    public static final int APK_IS_NEWEST = 1;
    public static final int APK_IS_REMIND = 2;
    public static final int APK_IS_STRONG = 3;
    public static final int WWW_IS_REMIND = 2;

    public ArrayList<ResourceInfo> minorResourceList;
    public AppInfo appInfo;

    public class AppInfo implements Serializable {
        public int upgradeType;
        public String upgradeMsg;
        public String upgradeUrl;
    }

    public class ResourceInfo implements Serializable {
        public int upgradeType;
        public String upgradeMsg;
        public String upgradeVersion;
        public String upgradeUrl;
    }

}
