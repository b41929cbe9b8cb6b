/*
 * Checks the static helpers of ParamRequestParameter. checkParam returns false and toasts the
 * field's name with 不能为空 for an empty required field, or with 格式不正确 for a value that fails its
 * pattern. getFilterNumber's first filter strips every character but digits and dots.
 */
package com.solvodor.param;

import static com.solvodor.param.ParamSearchFactoryTest.entity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannedString;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class ParamRequestParameterTest {

    /**
     * Builds a field with no group; need is 是 or 否, and pattern and value may be null.
     */
    private static ParamSearchEntity field(int type, String name, String need, String pattern, String value) {
        ParamSearchEntity entity = entity(type, name, null);
        entity.setNeed(need);
        entity.setPattern(pattern);
        entity.setValue(value);
        return entity;
    }

    @Test
    public void checkParamRefusesEmptyRequiredAndPatternMismatch() {
        MainActivity activity = AppTestSupport.startMain();
        LinkedHashMap<String, ParamSearchEntity> map = new LinkedHashMap<>();
        // A type 9 field that is required and null does not make checkParam fail.
        map.put("skip", field(9, "跳过", "是", null, null));
        map.put("optional", field(1, "备注", "否", null, ""));
        map.put("pull", field(2, "类型", "是", "\\d+", "甲"));
        map.put("phone", field(1, "电话", "是", "\\d+", "12a"));
        assertFalse(ParamRequestParameter.checkParam(activity, map));
        // The toast names 电话 and not 类型, so the type 2 field whose 甲 does not match \d+ is not the
        // one refused.
        assertEquals("电话格式不正确", ShadowToast.getTextOfLatestToast());

        map.get("phone").setValue("123");
        assertTrue(ParamRequestParameter.checkParam(activity, map));

        // Type 3 with an empty string counts as empty.
        map.put("date", field(3, "日期", "是", null, ""));
        assertFalse(ParamRequestParameter.checkParam(activity, map));
        assertEquals("日期不能为空", ShadowToast.getTextOfLatestToast());
        // put on an existing key replaces the entry, so only 名称 with its null value is checked
        // here in place of 日期.
        map.put("date", field(1, "名称", "是", null, null));
        assertFalse(ParamRequestParameter.checkParam(activity, map));
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterNumberKeepsOnlyDigitsAndDots() {
        // The whole source a1.5b-2 goes through with an empty destination; a, b and - are dropped,
        // leaving 1.52.
        CharSequence out = ParamRequestParameter.getFilterNumber()[0].filter("a1.5b-2", 0, 7, new SpannedString(""), 0, 0);
        assertEquals("1.52", out.toString());
    }
}
