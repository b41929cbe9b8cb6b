/*
 * Fills a SampleParam's data, either from the valueFun of the SampleVariate cached in the ACache
 * pool under the param's value, or from a given string. When neither gives a value it writes a
 * fixed placeholder text, and each overload returns the data it set.
 */
package com.melmebex.sample;

import android.content.Context;

import com.melmebex.variablePool.ACache;

/**
 * 
 * @Description ntproperties特性执行方法类
 */
public class SampleNtproperties {

	/**
	 * 按sampleParam的value到变量池取变量的valueFun
	 * @Description
	 */
	public static String fun(SampleParam sampleParam, Context mContext){

		SampleVariate  variate =(SampleVariate) ACache.get(mContext).getAsObject(sampleParam.getValue());

		if(variate!=null&&variate.getValueFun()!=null){

			sampleParam.setData(variate.getValueFun());
		}else{

			sampleParam.setData("变量池无数据");
		}
		return sampleParam.getData();
	}
	/**
	 * @Description 将给定的值设置为sampleParam的数据
	 */
	public static String fun(SampleParam sampleParam,String value){
		if(value!=null){
			sampleParam.setData(value);
		}else{
			sampleParam.setData("变量池无数据");
		}
		return sampleParam.getData();
	}

}
