package com.solvodor.deviceControl;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器的接收者，在AndroidManifest.xml中声明，策略见res/xml/device_admin.xml
 */
public class NTDeviceAdminReceiver extends DeviceAdminReceiver {
}
