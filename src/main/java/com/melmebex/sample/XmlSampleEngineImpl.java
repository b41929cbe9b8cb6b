/*
 * Implements SampleEngine with dom4j over a template XML whose ntproperties attributes mark loops
 * through Loop and Ref. paramToSample turns the template into a SampleParam tree and rebuilds a
 * message from it, taking values from the ACache pool and repeating looped nodes once per JSON row
 * stored under the loop's Ref. sample2Variate goes the other way: dom2Map flattens the template
 * into a name-keyed map, and dom2Variate walks a real message, storing a SampleVariate per matched
 * value plus JSON rows for each outer loop. All pool writes go through put, which also indexes
 * keys by level.
 */
package com.melmebex.sample;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.solvodor.application.utils.UtilLog;
import com.melmebex.variablePool.ACache;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取引擎接口的实现
 *
 */
public class XmlSampleEngineImpl implements SampleEngine {

    /**
     * One reader is reused for every parse this engine does, in both dom2Param and sample2Variate.
     */
    private final SAXReader saxReader = new SAXReader();

    /**
     * Serves as the ACache handle for every pool read and write. The no-arg constructor leaves it
     * null.
     */
    private Context mContext;

    /**
     * With mContext null, only paths that never touch the pool can be used, for example dom2Param.
     */
    public XmlSampleEngineImpl() {

    }

    public XmlSampleEngineImpl(Context context) {
        mContext = context;
    }

    /**
     * 样例模板转变量模型树
     */
    @Override
    public SampleParam dom2Param(String s) throws SampleException {
        Document document = null;
        try {
            //获取样例模板的document对象
            document = saxReader.read(new ByteArrayInputStream(s.getBytes()));
        } catch (DocumentException e) {
            // The parse error is only printed here. The null check below turns it into a
            // SampleException, so callers see one exception type.
            e.printStackTrace();
        }
        SampleParam sampleParam = new SampleParam();
        if (document == null) {
            throw new SampleException("样例模板错误");
        }
        //获取document的根节点并设置sampleParam的值和Map多有属性
        Element root = document.getRootElement();
        // Placeholder markers are stripped, so a root text of ${a.b} is stored as a.b. That
        // stripped form is the pool key SampleNtproperties.fun looks up later.
        sampleParam.setValue(SampleUtils.replaceValue(root.getText()));
        sampleParam.setNtproperties(root.attributeValue("ntproperties"));
        SampleUtils.analysisNt(sampleParam);
        sampleParam.setName(root.getName());
        // Only direct children of the root are handled here. A repeated name at this level
        // replaces the earlier map entry, unlike the recursive overload, which collects duplicates
        // into a list.
        for (Iterator<Element> iterator = root.elementIterator(); iterator
                .hasNext();) {
            Element e = iterator.next();
            List<Element> items = e.elements();
            if (items.size() > 0) {
                // A child that has children of its own is built by the recursive overload.
                sampleParam.getMap().put(e.getName(), dom2Param(e));
            } else {
                // A leaf child becomes a single SampleParam with its stripped text, ntproperties
                // and name.
                SampleParam sampleParam1 = new SampleParam();
                sampleParam1.setValue(SampleUtils.replaceValue(e.getText()));
                sampleParam1.setNtproperties(e.attributeValue("ntproperties"));
                //解析ntproperties并设置值到sampleParam中
                SampleUtils.analysisNt(sampleParam1);
                sampleParam1.setName(e.getName());
                sampleParam.getMap().put(e.getName(), sampleParam1);
            }
        }
        return sampleParam;
    }

    //子树的递归拼装
    public SampleParam dom2Param(Element root) {
        // mapList is recreated for each child and holds the list stored under a repeated name.
        List mapList;
        SampleParam sampleParam0=new SampleParam();
        sampleParam0.setValue(SampleUtils.replaceValue(root.getText()));
        sampleParam0.setNtproperties(root.attributeValue("ntproperties"));
        sampleParam0.setName(root.getName());
        //解析ntproperties并设置值到sampleParam中
        SampleUtils.analysisNt(sampleParam0);
        // Same-named children are gathered under one key. The first stays a lone SampleParam, the
        // second turns the entry into an ArrayList of both, and later ones are appended. Example:
        // <r><i><x/></i><i><x/></i></r> gives r's map {i: [p1, p2]}.
        List<Element> children = root.elements();
        if (children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                Element tempRoot = children.get(i);
                mapList = new ArrayList();
                //如果tempRoot的字节点还存在，那么递归
                if (tempRoot.elements().size() > 0) {
                    SampleParam sampleParam = dom2Param(tempRoot);
                    //如果Map中没有该元素，那么存进去
                    //如果有则需要转成数组列表
                    if (sampleParam0.getMap().get(tempRoot.getName()) != null) {

                        // This is the existing entry for the name: either a lone SampleParam or
                        // the list made by an earlier duplicate.
                        Object object = sampleParam0.getMap().get(tempRoot.getName());
                        //如果values不为数组列表，则将values和tempRoot分别存到新创建的列表中，转化之后确认为数组
                        if (!object.getClass().getName().equals("java.util.ArrayList")) {

                            mapList = new ArrayList();
                            mapList.add(object);
                            mapList.add(sampleParam);
                        }
                        //values已经是数组列表了，直接添加进去
                        if (object.getClass().getName().equals("java.util.ArrayList")) {
                            // The new param is appended to the list already stored, so the put
                            // below stores the same instance again.
                            mapList = (ArrayList) object;
                            mapList.add(sampleParam);
                        }
                        //更新map里的值
                        sampleParam0.getMap().put(tempRoot.getName(), mapList);
                    } else {
                        // First occurrence of this name: it is stored as a lone SampleParam.
                        sampleParam0.getMap().put(tempRoot.getName(),
                                sampleParam);
                    }
                } else {
                    // Leaf children follow the same collect-into-list rule. Each new SampleParam
                    // is filled from the element's text and ntproperties.
                    SampleParam sampleParam = null;
                    if (sampleParam0.getMap().get(tempRoot.getName()) != null) {
                        Object object = sampleParam0.getMap().get(tempRoot.getName());
                        if (!object.getClass().getName().equals("java.util.ArrayList")) {
                            //新建数组列表，将object和sampleParam添加进去
                            mapList = new ArrayList();
                            //把已存在的值放进列表中
                            mapList.add(object);
                            sampleParam = new SampleParam();
                            sampleParam.setName(tempRoot.getName());
                            sampleParam.setValue(SampleUtils.replaceValue(tempRoot.getText()));
                            sampleParam.setNtproperties(tempRoot.attributeValue("ntproperties"));
                            SampleUtils.analysisNt(sampleParam);
                            mapList.add(sampleParam);
                        }
                        if (object.getClass().getName().equals("java.util.ArrayList")) {
                            mapList = (ArrayList) object;
                            sampleParam = new SampleParam();
                            sampleParam.setName(tempRoot.getName());
                            sampleParam.setValue(SampleUtils.replaceValue(tempRoot.getText()));
                            sampleParam.setNtproperties(tempRoot.attributeValue("ntproperties"));
                            SampleUtils.analysisNt(sampleParam);
                            mapList.add(sampleParam);
                        }
                        //更新map里的值
                        sampleParam0.getMap().put(tempRoot.getName(), mapList);
                    } else {
                        // First leaf of this name: an empty SampleParam is stored, and the lines
                        // after the branch fill it in.
                        sampleParam = new SampleParam();
                        sampleParam0.getMap().put(tempRoot.getName(), sampleParam);
                    }
                    // This applies to whichever SampleParam this iteration created, so a fresh
                    // entry from the else branch gets its value, ntproperties and name here.
                    sampleParam.setValue(SampleUtils.replaceValue(tempRoot.getText()));
                    sampleParam.setNtproperties(tempRoot.attributeValue("ntproperties"));
                    SampleUtils.analysisNt(sampleParam);
                    sampleParam.setName(tempRoot.getName());
                }
            }
        }
        // The returned node carries only its children's entries. The caller stores it under its
        // element name.
        return sampleParam0;
    }

    /**
     * 将样例模板转化为Document
     * 遍历模板（如果是循环，那么就遍历变量池获得json）Map中的值
     * 根据属性是否为空和ntproperties是否为循环有四种情况
     * 建元素，添加文本或者遍历json，继续递归
     */
    @Override
    public String paramToSample(String xml) throws SampleException {
        // The template is parsed again on every call. Only its children are written out below, so
        // the root's own text never appears in the result.
        SampleParam sampleParam = dom2Param(xml);
        //建空Document
        Document root = DocumentHelper.createDocument();
        Element element = null;
        // dom4j gives every root element a name, so element is set for the loop below.
        if (sampleParam.getName() != null) {
            element = root.addElement(sampleParam.getName());
        }
        //遍历样例模板的Map的所有值
        for (Iterator iter = sampleParam.getMap().keySet().iterator(); iter
                .hasNext();) {
            Object key = iter.next();
            Object value = sampleParam.getMap().get(key);
            SampleParam childParam = (SampleParam) value;

            if (childParam.getName() != null) {
                //自建新节点
                Element defElement = element.addElement(childParam.getName());
                //value为空时递归处理子节点
                if (childParam.getValue() == null || childParam.getValue().equals("")) {
                    // An empty value marks a container. It is passed no rows, so a loop inside it
                    // fetches its rows from the pool.
                    paramToXml(defElement, childParam, null);
                } else {
                    //value有值时从变量池取值
                    defElement.addText(SampleNtproperties.fun(childParam, mContext));
                }
            }
        }
        // asXML on a dom4j Document writes the XML declaration before the root element.
        return root.asXML();
    }

    //变量的递归拼装成文本
    @SuppressWarnings("unchecked")
    public void paramToXml(Element samplePamentParent, SampleParam sampleParam, List<Map<String, Object>> mapList) {
        //递归添加元素
        //如果需要循环
        if (sampleParam.isLoop()) {
            // A looped node writes each child that has a value once from the pool, and repeats
            // each child without a value once per row of mapList. Rows come from the pool JSON on
            // the outer call and from the parent row on nested calls.
            String ref = sampleParam.getRef();
            // A looped node with a null or empty Ref skips this block and writes no children.
            if (ref != null && !ref.equals("")) {
                //mapList为空时从变量池获取json
                if (mapList == null) {
                    // Example: a Ref of acct whose cached json is [{"no":"1"},{"no":"2"}] gives
                    // two rows, so each child without a value is emitted twice.
                    mapList = SampleUtils.getJson(sampleParam, mContext);
                }
                //遍历模板的Map
                for (Iterator iter = children(sampleParam).iterator(); iter
                        .hasNext();) {
                    Object value = iter.next();
                    SampleParam childParam = (SampleParam) value;
                    // children() flattens list entries, so each same-named template child is
                    // handled on its own.
                    if (childParam.getName() != null) {
                        //如果这个节点的value有值，直接从变量池取值
                        if (childParam.getValue() != null
                                && !childParam.getValue().equals("")) {
                            // Valued children of a loop are written once, not once per row, with
                            // text from the pool.
                            Element require = samplePamentParent.addElement(childParam.getName());
                            require.addText(SampleNtproperties.fun(childParam, mContext));
                        } else {
                            //遍历json中的每一个元素
                            for (Map<String, Object> map : mapList) {
                                //每次遍历json字符中的一个循环
                                Element require = samplePamentParent.addElement(childParam.getName());
                                //遍历子模板的Map
                                for (Iterator it = children(childParam).iterator(); it.hasNext();) {

                                    // Grandchildren are read against the current row map rather
                                    // than the pool.
                                    SampleParam param = (SampleParam) it.next();
                                    if (param.getName() != null) {
                                        //如果子节点的value有值
                                        if ((param.getValue() != null) && !(param.getValue().equals(""))) {
                                            // A value such as r.no is split on the dot and its
                                            // second part, no, is looked up in the current row. A
                                            // missing key writes "" rather than the placeholder
                                            // text, and a value without a dot throws
                                            // ArrayIndexOutOfBoundsException.
                                            Element subElement = require.addElement(param.getName());
                                            //根据单个循环作用域直接取值
                                            subElement.addText(SampleNtproperties.fun(param, map.get((param.getValue().split("[.]"))[1]) == null ? "" : map.get((param.getValue().split("[.]"))[1]).toString()));
                                        } else {
                                            //当前循环中没有该ref对应的数据则跳过
                                            if (!(map.get(param.getRef()) == null) && ((List<Map<String, Object>>) map.get(param.getRef())).size() > 0) {
                                                //子元素有值，先把赋值后的父节点添加进去
                                                Element subElement = require.addElement(param.getName());
                                                // Nested arrays in a Gson-parsed row come back as
                                                // lists of LinkedTreeMap. They are copied into
                                                // HashMaps so the recursive call gets rows of the
                                                // declared type. A row without data under param's
                                                // Ref adds no element at all.
                                                List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
                                                //获取子循环作用域，递归遍历成文本
                                                List<LinkedTreeMap<String, Object>> linkedTreeMaps = (List<LinkedTreeMap<String, Object>>) (map.get(param.getRef()));
                                                //遍历子循环范围，将子循环范围添加到对象中
                                                for (LinkedTreeMap<String, Object> linkedTreeMap : linkedTreeMaps) {
                                                    // Each entry is copied key by key, keeping the
                                                    // values Gson parsed, including any deeper nested
                                                    // lists.
                                                    Map<String, Object> tempMap = new HashMap<String, Object>();
                                                    //遍历子数组中的一个元素，将一个元素中的所有键值对添加进对象
                                                    for (Iterator linkedIterator = linkedTreeMap.entrySet().iterator(); linkedIterator.hasNext();) {
                                                        Map.Entry entry = (Map.Entry) linkedIterator.next();
                                                        String tKey = entry.getKey().toString();
                                                        Object tvalue = entry.getValue();
                                                        tempMap.put(tKey, tvalue);
                                                    }
                                                    lists.add(tempMap);
                                                }
                                                //该值有可能是数组，进行递归（该递归出口是参数param.isLoop()）
                                                paramToXml(subElement, param, lists);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            //遍历模板的Map
            for (Iterator iter = children(sampleParam).iterator(); iter.hasNext();) {
                Object value = iter.next();
                SampleParam childParam = (SampleParam) value;
                //无名参数
                if (childParam.getName() != null) {
                    //创建添加元素
                    Element require = samplePamentParent.addElement(childParam.getName());
                    //value为空时递归处理子节点
                    if (childParam.getValue() == null || childParam.getValue().equals("")) {
                        // An empty value marks a nested container. If it is looped, it reloads
                        // rows by its own Ref.
                        paramToXml(require, childParam, null);
                    } else {
                        //value有值时从变量池取值
                        require.addText(SampleNtproperties.fun(childParam, mContext));
                    }
                }
            }
        }
    }

    //模板Map中的子节点，同名子树的列表逐个展开
    private List<Object> children(SampleParam sampleParam) {
        // Flattens the map's values so list entries made for repeated names give each SampleParam
        // in turn. The order follows the map's values() iteration.
        List<Object> children = new ArrayList<Object>();
        for (Object value : sampleParam.getMap().values()) {
            if (value instanceof List) {
                children.addAll((List) value);
            } else {
                children.add(value);
            }
        }
        return children;
    }

    /**
     * 将样例模板和样例报文转化为变量存入变量池
     */
    @Override
    public void sample2Variate(String xml, String xml2, String level) throws SampleException {
        // The template is parsed first into the name-keyed map from dom2Map, then the real message
        // is parsed. A parse failure in either throws SampleException, and the pool is written
        // only after both succeed.
        Document root = null;
        Map<String, SampleParam> map = null;
        try {
            //获取xml的Document对象并转化为Map（在整个map中，如果value有值就是遍历循环或者没有Loop的标记段）
            root = saxReader.read(new ByteArrayInputStream(xml.getBytes()));
            map = dom2Map(root);
            if (map == null) {
                UtilLog.e("样例模板错误");
                return;
            }
        } catch (DocumentException e) {
            e.printStackTrace();
            UtilLog.e("样例模板错误");
            throw new SampleException("样例模板错误");
        }
        if (root != null) {
            try {
                //获取样例报文的Document对象
                root = saxReader.read(new ByteArrayInputStream(xml2.getBytes()));
            } catch (DocumentException e) {
                e.printStackTrace();
                UtilLog.e("样例报文错误");
                throw new SampleException("样例报文错误");
            }
            //开始数据（解析对象，变量池，标识级别）
            dom2Variate(map, root, level);
        } else {
            UtilLog.e("样例模板转化失败");
        }

    }

    /**
     * 利用递归将path格式的样例模板的Document对象转化成Map容器中，
     * 如果是循环则Map的key和value=ref，
     * 如果不是循环则key=val,value=ref,
     * @param doc:根节点对象
     * @return:Map<String,SampleParam>
     */
    public Map dom2Map(Document doc) {
        // The result is flat and keyed by element name, so same-named elements anywhere in the
        // template replace each other; the exception is entries held inside a loop's own map.
        // Example: <a><b>${x}</b><c><d>${y}</d></c></a> gives keys a, b, c and d with values "",
        // "x", "" and "y".
        Map<String, SampleParam> map = new HashMap<String, SampleParam>();
        SampleParam sampleParam = new SampleParam();
        if (doc != null) {
            Element root = doc.getRootElement();
            sampleParam.setValue(SampleUtils.replaceValue(root.getText()));
            sampleParam.setNtproperties(root.attributeValue("ntproperties"));
            SampleUtils.analysisNt(sampleParam);
            sampleParam.setName(root.getName());
            // The root is keyed by its own name, like every other entry, so dom2Variate can find
            // it by the message's root name.
            map.put(sampleParam.getName(), sampleParam);
            for (Iterator<Element> iterator = root.elementIterator(); iterator.hasNext();) {
                Element e = iterator.next();
                List<Element> children = e.elements();
                //如果有Tempate字节点，递归dom2Map(e)，用e作参数，继续添加到root的Map
                if (children.size() > 0) {
                    // The root entry is passed as parent, and it matters only when the root itself
                    // is looped.
                    dom2Map(e, map, sampleParam);
                    //如果没有Tempate字节点，直接添加
                } else {
                    SampleParam sampleParam1 = new SampleParam();
                    sampleParam1.setValue(SampleUtils.replaceValue(e.getText()));
                    sampleParam1.setNtproperties(e.attributeValue("ntproperties"));
                    SampleUtils.analysisNt(sampleParam1);
                    sampleParam1.setName(e.getName());
                    map.put(sampleParam1.getName(), sampleParam1);
                }
            }
        }
        return map;
    }

    /**
     * 将一个不含子元素的和标记为循环的包含子元素外层的模板节点放入对象中并赋值，
     * 如果是含有子元素的节点，也就是说上层存在标记段（key，父key.属性）
     * 可能是循环（key，父key.key）也可能是不循环
     *
     * @param e:元素对象
     * @param map:map容器
     * @param param:外层模板参数
     */
    public void dom2Map(Element e, Map<String, SampleParam> map, SampleParam param) {
        // Unlike the leaf entries, this param's value is not read from the element text until the
        // loop test below decides its source.
        SampleParam sampleParam = new SampleParam();
        sampleParam.setNtproperties(e.attributeValue("ntproperties"));
        SampleUtils.analysisNt(sampleParam);
        sampleParam.setName(e.getName());
        //如果是循环元素
        if (sampleParam.isLoop()) {
            // A looped element takes its Ref as value, and that becomes the pool key for its JSON
            // rows.
            sampleParam.setValue(sampleParam.getRef());
            //如果上一层是循环的，将自己放进父节点的Map中
            if (param.isLoop()) {
                param.getMap().put(sampleParam.getName(), sampleParam);
                //否则放到根Map中
            } else {
                map.put(sampleParam.getName(), sampleParam);
            }
            //判断e的子节点
            List<Element> children = e.elements();
            //比如层次结构形如：<a> <b> <c>111 <d>222 <e>333 </e> </d> </c> </b> </a>
            if (children.size() > 0) {
                // Below a loop, the first child level is treated as the repeated row wrapper, and
                // its children become entries of the loop's own map. Example:
                // <list><row><no>${r.no}</no></row></list> puts no, valued r.no, into list's map.
                for (int i = 0; i < children.size(); i++) {
                    Element e1 = children.get(i);
                    if (e1.elements().size() > 0) {
                        List<Element> de = e1.elements();
                        for (int k = 0; k < de.size(); k++) {
                            Element e2 = de.get(k);
                            if (e2.elements().size() > 0) {
                                // Recurses with this loop as parent, so a nested loop goes into
                                // this loop's map and a non-looped one goes to the flat map.
                                dom2Map(e2, map, sampleParam);
                            } else {
                                SampleParam sampleParam1 = new SampleParam();
                                sampleParam1.setValue(SampleUtils.replaceValue(e2.getText()));
                                sampleParam1.setNtproperties(e2.attributeValue("ntproperties"));
                                SampleUtils.analysisNt(sampleParam1);
                                sampleParam1.setName(e2.getName());
                                sampleParam.getMap().put(sampleParam1.getName(), sampleParam1);
                            }
                        }
                    } else {
                        //没有Tempate的子节点，直接加入map中
                        SampleParam sampleParam2 = new SampleParam();
                        // A leaf directly under the loop, outside any row wrapper, is keyed in the
                        // flat map like an ordinary variable.
                        sampleParam2.setValue(SampleUtils.replaceValue(e1.getText()));
                        sampleParam2.setNtproperties(e1.attributeValue("ntproperties"));
                        SampleUtils.analysisNt(sampleParam2);
                        sampleParam2.setName(e1.getName());
                        map.put(sampleParam2.getName(), sampleParam2);
                    }
                }
            }
        } else {
            //不循环的元素，将自己放进根map中，再处理子节点
            sampleParam.setValue(SampleUtils.replaceValue(e.getText()));
            map.put(sampleParam.getName(), sampleParam);
            List<Element> children = e.elements();
            if (children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    Element e1 = children.get(i);
                    if (e1.elements().size() > 0) {
                        // A nested container recurses with this element as parent, which decides
                        // placement only if it is looped.
                        dom2Map(e1, map, sampleParam);
                    } else {
                        //没有下一层标记段（比如<a>111 <b>222</b> <c>333</c> </a> 将bc加入map中）
                        SampleParam sampleParam1 = new SampleParam();
                        sampleParam1.setValue(SampleUtils.replaceValue(e1.getText()));
                        sampleParam1.setNtproperties(e1.attributeValue("ntproperties"));
                        SampleUtils.analysisNt(sampleParam1);
                        sampleParam1.setName(e1.getName());
                        map.put(sampleParam1.getName(), sampleParam1);
                    }
                }
            }
        }
    }

    /**
     * 利用递归将path格式的样例模板的Map容器中添加变量池对象，
     * 同时用递归将报文转化成json字符串，添加到变量池。
     * 以循环为界限退出递归，一边得到json字符串，一边往变量池添加。
     * @param map:解析容器
     * @param doc:根节点对象
     * @param level:标识
     */
    public void dom2Variate(Map<String, SampleParam> map, Document doc, String level) {
        SampleParam sampleParam = null;
        // The message root and its leaf children are matched to template entries by element name.
        // Only entries with a non-empty value, which is a pool key, are stored.
        Element root = doc.getRootElement();
        //和首层标记段名字对应
        if (SampleUtils.isValueNull(map.get(root.getName()))) {
            SampleVariate sampleVariate = new SampleVariate();
            sampleParam = map.get(root.getName());
            sampleVariate.setName(root.getName());
            sampleVariate.setValue(root.getText());
            // dom4j gives "" for an element without text, so valueFun is the raw text.
            // SampleNtproperties.fun also records it in the template param's data.
            sampleVariate.setValueFun(SampleNtproperties.fun(sampleParam, root.getText()));
            sampleVariate.setNtproperties(root.attributeValue("ntproperties"));
            SampleUtils.analysisNt(sampleVariate);
            //加入变量池
            put(map.get(root.getName()).getValue(), sampleVariate, level);
        }
        for (Iterator<Element> iterator = root.elementIterator(); iterator
                .hasNext();) {
            Element e = iterator.next();
            List<Element> children = e.elements();
            if (children.size() > 0) {
                // The root's template entry is passed as parent. The returned rows are not needed
                // here, because the overload writes loop JSON itself when the parent is not
                // looped.
                dom2Variate(map, e, map.get(root.getName()), level);
            } else {
                //节点同名
                if (SampleUtils.isValueNull(map.get(e.getName()))) {
                    sampleParam = map.get(e.getName());
                    SampleVariate sampleVariate = new SampleVariate();
                    sampleVariate.setName(e.getName());
                    sampleVariate.setValue(e.getText());
                    sampleVariate.setValueFun(SampleNtproperties.fun(
                            sampleParam, e.getText()));
                    sampleVariate.setNtproperties(e.attributeValue("ntproperties"));
                    SampleUtils.analysisNt(sampleVariate);
                    put(map.get(e.getName()).getValue(), sampleVariate, level);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> dom2Variate(Map<String, SampleParam> map,
                                                 Element e, SampleParam sampleParent, String level) {
        // Stays null unless the element is looped, so callers get rows only for loops.
        List<Map<String, Object>> JsonList = null;
        SampleParam sampleParam = map
                .get(e.getName());
        //如果找不到同名的标记段
        if (sampleParam == null && sampleParent.getMap() != null && sampleParent.getMap().get(e.getName()) != null) {
            // An element not in the flat map is looked up in the parent's map, where loop children
            // live. If it is in neither, nothing is stored and null is returned.
            sampleParam = (SampleParam) sampleParent.getMap().get(e.getName());
        }
        // Each child that has children is one row wrapper, and its children matched in the loop's
        // map become row entries.
        if (sampleParam != null && sampleParam.isLoop()) {
            SampleVariate sampleVariate = new SampleVariate();
            sampleVariate.setName(e.getName());
            sampleVariate.setValue(e.getText());
            // valueFun is the loop element's own text, which is usually only whitespace around its
            // rows.
            sampleVariate.setValueFun(SampleNtproperties.fun(sampleParam,
                    e.getText()));
            sampleVariate.setNtproperties(e.attributeValue("ntproperties"));
            SampleUtils.analysisNt(sampleVariate);
            List<Element> children = e.elements();
            JsonList = new ArrayList<Map<String, Object>>();
            if (children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    Element aChildren = children.get(i);
                    if (aChildren.elements().size() > 0) {
                        List<Element> cChidlren = aChildren.elements();
                        Map<String, Object> listMap = new HashMap<String, Object>();
                        for (int j = 0; j < cChidlren.size(); j++) {
                            Element b = cChidlren.get(j);
                            if (sampleParam.getMap() == null) {
                            } else if (sampleParam.getMap().get(b.getName()) != null) {
                                // The row key comes from the template entry, not the message
                                // element's name.
                                SampleParam bParam = (SampleParam) sampleParam.getMap().get(b.getName());
                                if (b.elements().size() > 0) {
                                    // A nested container recurses with this loop as parent. Its
                                    // rows are kept in the row under the nested param's value,
                                    // which is its Ref.
                                    List<Map<String, Object>> mapList = dom2Variate(map, b, sampleParam, level);
                                    listMap.put(bParam.getValue(), mapList);
                                } else {
                                    // For a value of r.no, splitting on the dot gives no, the same
                                    // key paramToXml reads from a row. Example:
                                    // <row><no>7</no></row> gives {"no":"7"}.
                                    String fun = bParam.getValue().split("[.]")[1];
                                    String data = SampleNtproperties.fun(bParam,
                                            b.getText());
                                    listMap.put(fun, data);
                                }
                            }
                        }
                        // One map is added per row wrapper even if none of its children matched,
                        // so an unmatched row becomes {}.
                        JsonList.add(listMap);
                    } else {
                        // A leaf directly under the loop is stored as an ordinary pool variable
                        // under its flat-map value.
                        if (SampleUtils.isValueNull(map.get(aChildren.getName()))) {
                            SampleParam childParam = map.get(aChildren.getName());
                            SampleVariate childVariate = new SampleVariate();
                            childVariate.setName(aChildren.getName());
                            childVariate.setValue(aChildren.getText());
                            childVariate.setValueFun(SampleNtproperties.fun(childParam, aChildren.getText()));
                            childVariate.setNtproperties(aChildren.attributeValue("ntproperties"));
                            SampleUtils.analysisNt(childVariate);
                            put(map.get(aChildren.getName()).getValue(), childVariate, level);
                        }
                    }
                }
            }
            // Only a loop whose parent is not looped is written, under its Ref. Nested loops hand
            // their rows up to be embedded in the parent row instead.
            if (!sampleParent.isLoop()) {
                String json = "";
                Gson gson = new Gson();
                // No rows stores "" as json, which getJson turns into an empty list.
                if (JsonList.size() > 0) {

                    json = gson.toJson(JsonList);
                }
                sampleVariate.setJson(json);
                put(sampleParam.getValue(), sampleVariate, level);
            }
        } else if (sampleParam != null && sampleParam.isLoop() == false) {
            // A non-looped container is stored only if its template value is non-empty, and it
            // returns null.
            if (SampleUtils.isValueNull(sampleParam)) {
                SampleVariate sampleVariate = new SampleVariate();
                sampleVariate.setName(e.getName());
                sampleVariate.setValue(e.getText());
                sampleVariate.setValueFun(SampleNtproperties.fun(sampleParam, e.getText()));
                sampleVariate.setNtproperties(e.attributeValue("ntproperties"));
                SampleUtils.analysisNt(sampleVariate);
                // The key is taken again from the flat map by element name.
                put(map.get(e.getName()).getValue(), sampleVariate, level);
            }
            List<Element> childElements = e.elements();
            if (childElements.size() > 0) {
                for (int i = 0; i < childElements.size(); i++) {
                    Element aChildren = childElements.get(i);
                    if (aChildren.elements().size() > 0) {
                        // Nested containers recurse with this element as parent, and their rows
                        // are not needed here.
                        dom2Variate(map, aChildren, sampleParam, level);
                    } else {
                        if (SampleUtils.isValueNull(map.get(aChildren.getName()))) {
                            SampleParam childParam = map.get(aChildren.getName());
                            SampleVariate childVariate = new SampleVariate();
                            childVariate.setName(aChildren.getName());
                            childVariate.setValue(aChildren.getText());
                            childVariate.setValueFun(SampleNtproperties.fun(childParam, aChildren.getText()));
                            childVariate.setNtproperties(aChildren.attributeValue("ntproperties"));
                            SampleUtils.analysisNt(childVariate);
                            put(map.get(aChildren.getName()).getValue(), childVariate, level);
                        }
                    }
                }
            }
        }

        // Null for non-looped or unmatched elements, and the row list for a loop whether or not it
        // was written to the pool.
        return JsonList;

    }

    private void put(String key, SampleVariate variate, String level) {
        // The variate is stamped with its level before it is cached.
        variate.setLevel(level);
        ACache.get(mContext).put(key, variate);
        // The level key holds a JSON array of every key written at that level, so one message's
        // variables can be listed together.
        JSONArray array = ACache.get(mContext).getAsJSONArray(level);
        // Duplicates are found by a substring test on the array text for the quoted key: key a.b
        // is searched as "a.b" with quotes. A repeated key is cached again but not listed twice.
        if (array == null || !array.toString().contains(JSONObject.quote(key))) {
            if (array != null) {
                array.put(key);
                ACache.get(mContext).put(level, array);
            } else {
                JSONArray array1 = new JSONArray();
                array1.put(key);
                ACache.get(mContext).put(level, array1);
            }
        }
    }
}
