/*
 * Tests the rows ParamSearchFactory builds for each entity type, and what its callbacks report.
 * Each test gets a fresh MainActivity and an empty LinearLayout root. build() keys the entities by
 * name in a LinkedHashMap, lays them into root, and records callbacks in calls: edits as "edit
 * name=editValue" and text picks as "name=value". The cases cover group headers and hints, edit
 * length and input limits, the single and multi selection dialogs, and the date, month, year and
 * time pickers.
 */
package com.solvodor.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodor.cordova.MainActivity;
import com.solvodor.param.dialog.MultiSelectionDialog;
import com.solvodor.param.dialog.SingleSelectionDialog;
import com.solvodor.param.dialog.date.MonPickerDialog;
import com.solvodor.param.dialog.date.YearPickerDialog;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;
import com.solvodor.util.UtilDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParamSearchFactoryTest {

    private MainActivity activity;
    private LinearLayout root;
    /**
     * Callbacks are appended in the order they fire, and the asserts compare whole lists, so that
     * order matters.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = AppTestSupport.startMain();
        root = new LinearLayout(activity);
    }

    /**
     * Also used by ParamQueryFactoryTest and ParamRequestParameterTest; group may be null, which
     * gives no header row.
     */
    static ParamSearchEntity entity(int type, String name, String group) {
        ParamSearchEntity entity = new ParamSearchEntity();
        entity.setType(type);
        entity.setName(name);
        entity.setGroupname(group);
        return entity;
    }

    private void build(ParamSearchEntity... entities) {
        LinkedHashMap<String, ParamSearchEntity> map = new LinkedHashMap<>();
        for (ParamSearchEntity entity : entities) {
            // Keyed by name, so a later entity with the same name would replace an earlier one
            // while keeping the first one's position.
            map.put(entity.getName(), entity);
        }
        ParamSearchFactory factory = new ParamSearchFactory(activity);
        factory.setOnParamCallBack(new ParamSearchFactory.OnParamCallBack() {
            public void onEditCallBack(ParamSearchEntity p) {
                calls.add("edit " + p.getName() + "=" + p.getEditValue());
            }

            public void onTxtCallBack(ParamSearchEntity p) {
                calls.add(p.getName() + "=" + p.getValue());
            }
        });
        factory.setAddView(root, map);
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsPerVisibleEntryWithGroupHeadersAndCallbacks() {
        ParamSearchEntity name = entity(1, "姓名", "基本");
        ParamSearchEntity custom = entity(0, "自定义", "基本");
        custom.setPoint("请选择");
        // Five children: header 基本, 姓名, 自定义 with no new header since it shares 基本, header 时间, then
        // 日期. The type 10 row is left out, and its group 其他 never gets a header.
        build(name, entity(10, "隐藏", "其他"), custom, entity(3, "日期", "时间"));

        assertEquals(5, root.getChildCount());
        assertEquals("基本", text(root.getChildAt(0), R.id.param_group_txt));
        assertEquals("姓名", text(root.getChildAt(1), R.id.param_left));
        // With no point set, the hint is 不限; 自定义 shows its point 请选择 instead.
        assertEquals("不限", ((TextView) name.getV()).getHint().toString());
        assertEquals("请选择", ((TextView) custom.getV()).getHint().toString());
        assertEquals("时间", text(root.getChildAt(3), R.id.param_group_txt));
        assertEquals("日期", text(root.getChildAt(4), R.id.param_left));

        ((EditText) name.getV()).setText("张三");
        // setText alone fires onEditCallBack, which is why calls begins with the edit entry.
        assertEquals("张三", name.getEditValue());
        custom.getV().performClick();
        // Clicking the type 0 row fires onTxtCallBack before any value is set, so it reports null.
        assertEquals(Arrays.asList("edit 姓名=张三", "自定义=null"), calls);
    }

    @Test
    public void editRowsLimitLengthAndInputType() {
        ParamSearchEntity text = entity(1, "名称", null);
        // Length 3 cuts 12345 down to 123.
        text.setLength(3);
        ParamSearchEntity decimal = entity(7, "金额", null);
        decimal.setLength(2);
        ParamSearchEntity big = entity(6, "备注", null);
        build(text, entity(4, "数量", null), entity(5, "密码", null), decimal, big);

        EditText textField = (EditText) text.getV();
        textField.setText("12345");
        assertEquals("123", textField.getText().toString());
        // No entity has a group, so child i is entity i: child 1 is the type 4 number field and
        // child 2 the type 5 password field.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) root.getChildAt(1).findViewById(R.id.param_right)).getInputType());
        assertTrue(((EditText) root.getChildAt(2).findViewById(R.id.param_right)).getTransformationMethod() instanceof PasswordTransformationMethod);
        EditText decimalField = (EditText) decimal.getV();
        assertEquals(InputType.TYPE_CLASS_PHONE, decimalField.getInputType());
        // The type 7 field filters its input, so a12.5b is kept as 12.5.
        decimalField.setText("a12.5b");
        assertEquals("12.5", decimalField.getText().toString());
        assertEquals(3, ((EditText) big.getV()).getMinLines());
    }

    @Test
    public void singleAndMultiSelectionWriteTheChoiceBack() {
        ParamSearchEntity single = entity(2, "类型", null);
        single.setParamPull(Arrays.asList(new ParamPullEntity("1", "甲"), new ParamPullEntity("2", "乙")));
        ParamSearchEntity multi = entity(11, "标签", null);
        multi.setParamPull(Arrays.asList(new ParamPullEntity("1", "红"), new ParamPullEntity("2", "绿"),
                new ParamPullEntity("3", "蓝")));
        build(single, multi);

        single.getV().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SingleSelectionDialog);
        ListView list = dialog.findViewById(R.id.want_server_lv);
        // The list has three rows for two items, so position 2 is 乙.
        assertEquals(3, list.getAdapter().getCount());
        // Picking a row writes the choice to getApplyStateEntity, reports it, and closes the
        // dialog.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("乙", single.getApplyStateEntity().getFs_name());
        assertFalse(dialog.isShowing());

        multi.getV().performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MultiSelectionDialog);
        list = dialog.findViewById(R.id.want_server_lv);
        // Tapping the names of rows 0 and 2 marks 红 and 蓝, and search_close then reports them
        // joined, with a trailing comma.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_name).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.item_name).performClick();
        dialog.findViewById(R.id.search_close).performClick();
        assertEquals(Arrays.asList("类型=乙", "标签=红,蓝,"), calls);
        assertEquals(3, multi.getMulitParams().size());
    }

    /**
     * Checks the exact picker class, sets the date, and presses OK. Idling the main looper then
     * runs the work that OK posted.
     */
    private void pickDate(Class<?> dialogClass, int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialogClass, dialog.getClass());
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void datePickersWriteFormattedValues() {
        ParamSearchEntity date = entity(3, "日期", null);
        ParamSearchEntity month = entity(13, "月份", null);
        ParamSearchEntity year = entity(12, "年份", null);
        year.setMaxDate(UtilDate.getDateByFormat("2030-06-30", "yyyy-MM-dd"));
        year.setMinDate(UtilDate.getDateByFormat("2000-01-01", "yyyy-MM-dd"));
        ParamSearchEntity time = entity(8, "时间", null);
        build(date, month, year, time);

        date.getV().performClick();
        // The month is zero-based, so 2 is March and gives 2024-03-05; month 10 below gives
        // 2024-11.
        pickDate(DatePickerDialog.class, 2024, 2, 5);
        month.getV().performClick();
        pickDate(MonPickerDialog.class, 2024, 10, 1);
        year.getV().performClick();
        DatePickerDialog yearDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The year entity's min and max dates become the picker's limits.
        assertEquals(year.getMaxDate().getTime(), yearDialog.getDatePicker().getMaxDate());
        assertEquals(year.getMinDate().getTime(), yearDialog.getDatePicker().getMinDate());
        pickDate(YearPickerDialog.class, 2024, 0, 1);
        time.getV().performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9 and 5 come back padded and with seconds, as 09:05:00.
        timeDialog.updateTime(9, 5);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("日期=2024-03-05", "月份=2024-11", "年份=2024", "时间=09:05:00"), calls);
    }
}
