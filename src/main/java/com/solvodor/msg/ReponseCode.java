/*
 * Holds the numeric result codes sent back to callers together with their matching Chinese
 * messages. 0 means success, 100 means permission not granted, and 200–210 are the failure kinds.
 * Each MSG_ constant pairs with the code that has the same suffix, and ReponseMsg uses the
 * ERROR_JSON_OUTPUT pair as its fallback.
 */
package com.solvodor.msg;

/**
 * 返回值
 */
public class ReponseCode {

    /**
     * Callers test against this exact value; every other code marks a failure.
     */
    public static final int SUCCESS = 0;

    public static final int ERROR_PERMISSION_DENIED = 100;// 权限未获取

    public static final int ERROR_JSON_IMPORT = 200;// 输入数据错误

    public static final int ERROR_JSON_OUTPUT = 201;// 输出数据错误

    public static final int ERROR_CANCEL = 202;// 操作已取消

    public static final int ERROR_FAILURE = 203;// 操作失败

    public static final int ERROR_RETRIEVAL = 204;// 操作检索失败

    public static final int ERROR_NOSUPPORT = 205;// 该设备不支持操作

    public static final int ERROR_HARDWARE_NOSUPPORT = 206;// 硬件不支持操作

    public static final int ERROR_SYSTEM_NOSUPPORT = 207;// 系统不支持操作

    public static final int ERROR_NOCONFIGURE = 208;// 参数或者配置错误

    public static final int ERROR_APPLICATION_RUNNING = 209;// 正在运行

    public static final int ERROR_IO = 210;// IO错误

    // 返回值信息
    public static final String MSG_SUCCESS = "成功";

    public static final String MSG_ERROR_PERMISSION_DENIED = "权限未获取";

    public static final String MSG_ERROR_JSON_IMPORT = "输入数据错误";

    public static final String MSG_ERROR_JSON_OUTPUT = "输出数据错误";

    public static final String MSG_ERROR_CANCEL = "取消操作";

    public static final String MSG_ERROR_FAILURE = "生成失败";

    public static final String MSG_ERROR_RETRIEVAL = "检索失败";

    public static final String MSG_ERROR_NOSUPPORT = "设备不支持该功能";

    public static final String MSG_ERROR_HARDWARE_NOSUPPORT = "硬件不支持";

    public static final String MSG_ERROR_SYSTEM_NOSUPPORT = "系统不支持";

    public static final String MSG_ERROR_NOCONFIGURE = "配置错误";

    public static final String MSG_ERROR_APPLICATION_RUNNING = "正在运行";

    public static final String MSG_ERROR_IO = "IO错误";
}
