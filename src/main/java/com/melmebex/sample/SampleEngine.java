package com.melmebex.sample;

public interface SampleEngine {

    /**
     * 样例模板转变量模型树
     */
    public SampleParam dom2Param(String xml) throws SampleException;
	/**
	 * 真实数据转变量
	 * @throws SampleException
	 */
	public void sample2Variate(String xml, String xml2, String level) throws SampleException;

	/**
	 * 根据样例模板生成样例报文
	 * @param sampleXml 样例模板
	 */
    public String paramToSample(String sampleXml) throws SampleException;

}
