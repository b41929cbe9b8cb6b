/*
 * Robolectric tests for XmlSampleEngineImpl, which moves values between XML messages and a
 * variable pool kept in ACache. Templates mark pool variables with ${...} placeholders.
 * sample2Variate reads a message against a template and stores the values under a level key.
 * paramToSample fills a template back from the pool, and dom2Param parses a template into a tree
 * of SampleParam nodes. Text that is not XML must raise SampleException with a fixed message, be
 * logged, and store no level.
 */
package com.melmebex.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melmebex.variablePool.ACache;
import com.solvodor.tjjzyy.AppTestSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class XmlSampleEngineImplTest {

    /**
     * Loop elements carry an ntproperties JSON attribute in which Loop marks repetition and Ref
     * names the pool variable. Placeholders inside a loop use the Ref as a prefix, as in
     * policys.policyNo. Remark has no counterpart in MESSAGE.
     */
    private static final String TEMPLATE = "<Req><Head><TransNo>${transNo}</TransNo><Remark>${remark}</Remark></Head>"
            + "<Body><Policys ntproperties='{\"Loop\":true,\"Ref\":\"policys\",\"FUN\":\"list\"}'><Policy>"
            + "<PolicyNo>${policys.policyNo}</PolicyNo>"
            + "<Items ntproperties='{\"Loop\":true,\"Ref\":\"items\"}'><Item><Name>${items.name}</Name></Item></Items>"
            + "</Policy></Policys></Body></Req>";

    /**
     * Two policies, the first with two items and the second with one, exercise nested loops.
     */
    private static final String MESSAGE = "<Req><Head><TransNo>T001</TransNo></Head><Body><Policys>"
            + "<Policy><PolicyNo>P1</PolicyNo><Items><Item><Name>a</Name></Item><Item><Name>b</Name></Item></Items></Policy>"
            + "<Policy><PolicyNo>P2</PolicyNo><Items><Item><Name>c</Name></Item></Items></Policy>"
            + "</Policys></Body></Req>";

    private XmlSampleEngineImpl engine;
    private ACache cache;

    @Before
    public void setUp() {
        engine = new XmlSampleEngineImpl(AppTestSupport.startMain());
        // The pool is read back through ACache for the application context.
        cache = ACache.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void messageValuesGoIntoThePoolAndTheMessageIsRebuiltFromIt() throws Exception {
        engine.sample2Variate(TEMPLATE, MESSAGE, "page1");

        // A plain variable keeps its value in getValueFun, together with the level it was stored
        // under.
        SampleVariate transNo = (SampleVariate) cache.getAsObject("transNo");
        assertEquals("T001", transNo.getValueFun());
        assertEquals("page1", transNo.getLevel());
        // A loop variable is stored as a JSON array of objects keyed by the placeholder suffixes,
        // with inner loops as nested arrays, so policys[0].items[1].name is b.
        SampleVariate policys = (SampleVariate) cache.getAsObject("policys");
        JSONArray json = new JSONArray(policys.getJson());
        assertEquals("P2", json.getJSONObject(1).getString("policyNo"));
        assertEquals("b", json.getJSONObject(0).getJSONArray("items").getJSONObject(1).getString("name"));
        // The level lists the stored top-level names in template order. remark, which the message
        // lacks, is not listed.
        JSONArray level = cache.getAsJSONArray("page1");
        assertEquals("[\"transNo\",\"policys\"]", level.toString());

        String rebuilt = engine.paramToSample(TEMPLATE);
        // endsWith allows anything before Req. A variable missing from the pool is written as the
        // text 变量池无数据, and loop elements come out without their ntproperties attribute.
        assertTrue(rebuilt, rebuilt.endsWith("<Req><Head><TransNo>T001</TransNo><Remark>变量池无数据</Remark></Head>"
                + "<Body><Policys><Policy><PolicyNo>P1</PolicyNo><Items><Item><Name>a</Name></Item><Item><Name>b</Name></Item></Items></Policy>"
                + "<Policy><PolicyNo>P2</PolicyNo><Items><Item><Name>c</Name></Item></Items></Policy></Policys></Body></Req>"));
    }

    @Test
    public void dom2ParamBuildsTheTemplateTreeInDocumentOrder() throws Exception {
        SampleParam root = engine.dom2Param(TEMPLATE);
        assertEquals("Req", root.getName());
        // Child maps keep document order, which these key lists check.
        assertEquals("[Head, Body]", new ArrayList<>(root.getMap().keySet()).toString());
        SampleParam head = (SampleParam) root.getMap().get("Head");
        assertEquals("[TransNo, Remark]", new ArrayList<>(head.getMap().keySet()).toString());
        // A placeholder element's value is the name inside ${...} without the braces.
        assertEquals("transNo", ((SampleParam) head.getMap().get("TransNo")).getValue());
        SampleParam policys = (SampleParam) ((SampleParam) root.getMap().get("Body")).getMap().get("Policys");
        assertTrue(policys.isLoop());
        assertEquals("policys", policys.getRef());
        SampleParam policy = (SampleParam) policys.getMap().get("Policy");
        assertEquals("policys.policyNo", ((SampleParam) policy.getMap().get("PolicyNo")).getValue());
        SampleParam items = (SampleParam) policy.getMap().get("Items");
        assertTrue(items.isLoop());
        assertEquals("items", items.getRef());
    }

    @Test
    public void aLoopUnderTheRootAndRepeatedSiblingsKeepEveryValue() throws Exception {
        // A loop directly under the root, without FUN, must still store its single row.
        engine.sample2Variate("<Req><Ps ntproperties='{\"Loop\":true,\"Ref\":\"ps\"}'><P><No>${ps.no}</No></P></Ps>"
                + "<A>${a}</A></Req>", "<Req><Ps><P><No>P1</No></P></Ps><A>x</A></Req>", "page1");
        assertEquals("[{\"no\":\"P1\"}]", ((SampleVariate) cache.getAsObject("ps")).getJson());

        // Repeated siblings A and G must each keep their own value rather than one overwriting
        // another. b was never stored, so its slots get the missing-value text.
        String rebuilt = engine.paramToSample("<Req><H><A>${a}</A><A>${b}</A><G><N>${a}</N></G><G><N>${b}</N></G></H></Req>");
        assertTrue(rebuilt, rebuilt.endsWith("<H><A>x</A><A>变量池无数据</A><G><N>x</N></G><G><N>变量池无数据</N></G></H></Req>"));
    }

    @Test
    public void aTemplateOrMessageThatIsNotXmlIsRefused() throws Exception {
        try {
            // An unparsable template gives the template-error message, and an unclosed message
            // gives the message-error one.
            engine.dom2Param("not xml");
            fail();
        } catch (SampleException e) {
            assertEquals("样例模板错误", e.getMessage());
        }
        String[][] bad = {{"not xml", MESSAGE, "样例模板错误"}, {TEMPLATE, "<Req><Head>", "样例报文错误"}};
        for (String[] pair : bad) {
            try {
                engine.sample2Variate(pair[0], pair[1], "page1");
                fail();
            } catch (SampleException e) {
                assertEquals(pair[2], e.getMessage());
            }
        }
        // Each refusal is also logged under the UtilLog tag, in the order it happened.
        assertEquals("样例模板错误", ShadowLog.getLogsForTag("UtilLog").get(0).msg);
        assertEquals("样例报文错误", ShadowLog.getLogsForTag("UtilLog").get(1).msg);
        // A failed sample2Variate stores no level entry for page1.
        assertEquals(null, cache.getAsJSONArray("page1"));
    }
}
