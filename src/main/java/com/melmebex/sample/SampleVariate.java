/*
 * Serializable value object for one variable-pool entry. It holds only strings and does no
 * processing, so Java serialization can write and restore it as a whole.
 */
package com.melmebex.sample;

import java.io.Serializable;

/**
 * 变量池中的变量：名称、报文中的值、取值结果valueFun、ntproperties、所属级别、data，
 * 循环节点的数据以JSON列表存于json
 */
public class SampleVariate implements Serializable {

    /**
     * The fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes. Changing it makes old stored bytes fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String valueFun;
    private String ntproperties;
    /**
     * Level is kept as text, so any ordering or comparison of levels is up to callers.
     */
    private String level;
    private String data;
    /**
     * Holds JSON list text as a plain string, and nothing here checks that it parses.
     */
    private String json;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueFun() {
        return valueFun;
    }

    public void setValueFun(String valueFun) {
        this.valueFun = valueFun;
    }

    public String getNtproperties() {
        return ntproperties;
    }

    public void setNtproperties(String ntproperties) {
        this.ntproperties = ntproperties;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
