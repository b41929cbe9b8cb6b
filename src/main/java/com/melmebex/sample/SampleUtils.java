/*
 * Static helpers used by the sample engine. They read the JSON ntproperties attribute into a
 * SampleParam's Loop, FUN and Ref fields, strip placeholder markers from template values, and load
 * a loop's JSON rows from the ACache pool by Ref. Others test a param for a non-empty value and
 * test strings for JSON or XML form. Parse failures are logged or swallowed rather than thrown, so
 * callers get defaults instead of exceptions.
 */
package com.melmebex.sample;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solvodor.application.utils.UtilLog;
import com.melmebex.variablePool.ACache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 变量模板转换的工具方法 其中方法主要是变量模板转化树的方法
 *
 */
public class SampleUtils {

	/**
	 * 解析sampleParam的Map中的属性的Ntproperties
	 */
	@SuppressWarnings("unchecked")
	public static void analysisNt(SampleParam sampleParam){
		try {
			Gson gson = new Gson();
			if(sampleParam.getNtproperties()!=null){
				Map<String,Object> ntPropertie = gson.fromJson(sampleParam.getNtproperties(), new TypeToken<Map<String,Object>>(){}.getType());
				// A missing Loop key gives false, and a missing FUN or Ref gives "" rather than
				// null. A Loop of another JSON type throws ClassCastException, which the catch
				// logs, and the fields after it stay unset.
				sampleParam.setLoop(ntPropertie.get("Loop")==null?false:(boolean) ntPropertie.get("Loop"));
				sampleParam.setFUN(ntPropertie.get("FUN")==null?"":(String) ntPropertie.get("FUN"));
				sampleParam.setRef(ntPropertie.get("Ref")==null?"":(String) ntPropertie.get("Ref"));
			}
		} catch (Exception e) {
			UtilLog.e("样例模板：ntproperties解析失败");
		}
	}


	/**
	 * 解析sampleVariate的Map中的属性的Ntproperties
	 */
	@SuppressWarnings("unchecked")
	public static void analysisNt(SampleVariate sampleVariate){
		try {
			if(sampleVariate.getNtproperties()!=null){
				Gson gson = new Gson();
				Map<String,Object> ntPropertie = gson.fromJson(sampleVariate.getNtproperties(), new TypeToken<Map<String,Object>>(){}.getType());
			}
		} catch (Exception e) {
			UtilLog.e("真是数据：ntproperties解析失败");
		}
	}
	/**
	 * 去掉variableParam的value值的$,{,}字符
	 */
	public static String replaceValue(String value){
		String str="";
		if(value!=null){
			// Every occurrence of the three characters is removed, not only the outer ones, so
			// "${user.name}" becomes "user.name". A null value yields "".
			str=value.replace("$", "").replace("{", "").replace("}", "");
		}
		return str;
	}
	/**
	 *将JSON字符转化为list<>
	 */
	public static List<Map<String,Object>> getJson(SampleParam sampleParam,Context context){
		// The cache key is the param's Ref, not its value. An absent variate, a null or empty
		// json, or json that fails to parse all leave the empty list created below.
		SampleVariate variate =(SampleVariate) ACache.get(context).getAsObject(sampleParam.getRef());
		List<Map<String,Object>> listJson = new ArrayList<Map<String,Object>>();
		try {
			if(variate!=null){
				String json=variate.getJson();
				//空字符串解析结果为null，保留空列表
				if(json!=null&&!json.equals("")){
					Gson gson = new Gson();
					listJson = gson.fromJson(json,new TypeToken<List<Map<String,Object>>>(){}.getType());
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			UtilLog.e(sampleParam.getValue()+"---json错误");
		}
		return listJson;
	}

	/**
	 * @Description 判断某个真实数据节点的值是否不为空
	 */
	public static boolean isValueNull(SampleParam sampleParam){
		// Returns true when the value is present and non-empty. It returns false for a null param,
		// a null value or "".
		if(sampleParam!=null&&sampleParam.getValue()!=null&&!sampleParam.getValue().equals("")){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * @Description 判断某个的字符串是否为JSON类型
	 */
	public static boolean isJson(String str){
		boolean isjson=false;
		try {
			// Only a JSON object counts, so a string such as "[1]" makes JSONObject throw and the
			// method returns false.
			new JSONObject(str);
			isjson=true;
		} catch (JSONException e) {
		}
		return isjson;
	}
	/**
	 * @Description 判断某个的字符串是否为XML类型
	 */
	public static boolean isXML(String str){
		boolean isxml=false;
		 try {
			 // The parsed document is discarded; the parse runs only to see whether a
			 // DocumentException is thrown.
			 DocumentHelper.parseText(str);
			 isxml=true;
	        } catch (DocumentException e) {

	        }
		return isxml;
	}

}
