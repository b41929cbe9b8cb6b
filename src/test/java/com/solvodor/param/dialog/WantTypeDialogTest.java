/*
 * Tests WantTypeDialog, which is already showing once its constructor returns. open() builds it
 * over two items, 甲 and 乙, titled 选择类型, with the given selected name and clear-row flag, and each
 * callback is logged as name@position. With the clear row, row 0 reads 不限 and is checked when
 * nothing is selected; list positions are one ahead of the item index reported. Without it,
 * positions match, the selected name's row is checked, and the close button dismisses without
 * reporting.
 */
package com.solvodor.param.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodor.cordova.MainActivity;
import com.solvodor.param.ParamPullEntity;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WantTypeDialogTest {

    /**
     * Kept across the two opens in one test, so a second report would show up here.
     */
    private final List<String> reported = new ArrayList<>();
    private MainActivity activity;

    private WantTypeDialog open(String selectName, boolean isShowClear) {
        List<ParamPullEntity> items = Arrays.asList(new ParamPullEntity("1", "甲"), new ParamPullEntity("2", "乙"));
        // The activity is started only on the first open, so a second dialog in the same test
        // shares it.
        if (activity == null) {
            activity = AppTestSupport.startMain();
        }
        return new WantTypeDialog(activity, items, "选择类型", selectName, isShowClear,
                new WantTypeDialog.OnCellCallBack() {
                    public void onCellData(ParamPullEntity item, int position) {
                        reported.add(item.getFs_name() + "@" + position);
                    }
                });
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A row counts as checked when its item_check view is visible.
     */
    private static boolean checked(View row) {
        return row.findViewById(R.id.item_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listStartsWithClearRowAndTapReportsCallerPosition() {
        WantTypeDialog dialog = open(null, true);
        assertTrue(dialog.isShowing());
        assertEquals("选择类型", ((TextView) dialog.findViewById(R.id.search_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.want_server_lv);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("不限", ((TextView) row(list, 0).findViewById(R.id.item_name)).getText().toString());
        assertTrue(checked(row(list, 0)));
        assertFalse(checked(row(list, 2)));

        // Position 2 reports 乙@1: the clear row is taken off, giving the index in the caller's
        // list.
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals(Arrays.asList("乙@1"), reported);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutClearRowPositionsMatchAndCloseReportsNothing() {
        WantTypeDialog dialog = open("乙", false);
        ListView list = dialog.findViewById(R.id.want_server_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(checked(row(list, 1)));
        assertFalse(checked(row(list, 0)));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(Arrays.asList("甲@0"), reported);

        dialog = open("乙", false);
        dialog.findViewById(R.id.search_close).performClick();
        assertFalse(dialog.isShowing());
        // Closing added nothing, so the only report is still the one from the first dialog.
        assertEquals(1, reported.size());
    }
}
