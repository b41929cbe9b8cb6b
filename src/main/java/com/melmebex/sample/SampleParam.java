/*
 * Plain mutable holder for one node of a tree, whose fields are all set from outside because this
 * class does no parsing itself. Children live in the map, and because it is a LinkedHashMap,
 * iterating it follows the order in which children were put.
 */
package com.melmebex.sample;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 变量模型树的节点：节点名、模板值(${}之内的变量名)、ntproperties及其解析出的Loop/FUN/Ref，
 * 取值结果data，子节点按文档顺序存于map(值为SampleParam，同名子树为其列表)
 */
public class SampleParam {

    private String name;
    private String value;
    private String ntproperties;
    /**
     * Defaults to false until setLoop is called.
     */
    private boolean loop;
    private String FUN;
    private String ref;
    private String data;
    /**
     * Created eagerly and returned by reference from getMap, so it is never null and callers add
     * children by changing the returned map directly.
     */
    private Map<String, Object> map = new LinkedHashMap<String, Object>();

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

    public String getNtproperties() {
        return ntproperties;
    }

    public void setNtproperties(String ntproperties) {
        this.ntproperties = ntproperties;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setFUN(String FUN) {
        this.FUN = FUN;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
