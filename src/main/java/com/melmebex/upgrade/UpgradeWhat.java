/*
 * Message what codes that AppInit, CheckUpgradeUitl and UpgradeResoureUtil send to the caller's
 * Handler to report init and resource update outcomes.
 */
package com.melmebex.upgrade;

public class UpgradeWhat {

    // 资源更新失败
    public static final int HANDLER_WHAT_UPGRADE_ERROR = 101;
    // 资源更新完成
    public static final int HANDLER_WHAT_UPGRADE_FINISH = 102;
    // 初始化完成
    public static final int HANDLER_WHAT_INIT_FINISH = 103;
    // 初始化失败
    public static final int HANDLER_WHAT_INIT_ERROR = 104;
    // 资源在后台更新
    public static final int HANDLER_WHAT_UPGRADE_ASYNC = 105;
    public static final int HANDLER_WHAT_INIT_MAIN = 106;

}
