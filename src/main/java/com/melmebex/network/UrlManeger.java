/*
 * Holds the server base addresses and relative endpoint paths as static strings; callers join a
 * base and a path, as the derived constants below already do.
 */
package com.melmebex.network;

public class UrlManeger {
	
	public static String ROOTPATH = "http://10.31.23.205:7001/appServer/meap/";
	/**
	 * Carries its own query string, so it is appended to the base unchanged.
	 */
	public static String  TAB ="appTabConfig/getConfig?appId=1";	
	/**
	 * Ends with '?' so the caller can append its query parameters directly.
	 */
	public static String  FUNCLIST ="appFuncConfig/getFuncList?";
	public static String ADDFUNC = "appFuncConfig/addToIndex?";
	public static String  DELFUNC ="appFuncConfig/removeFromIndex?";
	public static String IMAGEURl = "http://10.31.23.205:7001/appServer";
	public static String ROOTPATH1 = "http://10.31.23.205:7001/appServer/meap/";
	public static String APPFUNCCONFIG = "appFuncConfig/";
	/**
	 * Joined once when the class loads from ROOTPATH1 and APPFUNCCONFIG, so reassigning either
	 * field later does not change it.
	 */
	public static String GetFuncList =ROOTPATH1+APPFUNCCONFIG+"getFuncList";
	
	public static final String STATIST_URL = ROOTPATH
			+ "appShareInfo/insertAppShareInfo";//访问统计接口
	public static final String MESSAGETYPEGETURL=ROOTPATH+"messageAdvice/getMsgType";//消息类型获取
	public static final String MESSAGEGETURL=ROOTPATH+"messageAdvice/getMsgList";//消息获取
	public static final String UPDATEMESSAGESTATE=ROOTPATH+"messageAdvice/updateMsgStatus";//消息状态更新接口
	public static String APPGetUrl = "http://10.31.23.205:7001/meap-mis/web/mis/application/admin/queryApp";
	
}
