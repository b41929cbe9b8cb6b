/*
 * Checks that ParamQueryFactory turns an ordered map of entities into rows under root. A type 10
 * entity gets no row. A group header is added whenever an entity's group differs from the group of
 * the previous shown row, so a group can appear more than once. The value appears in the entity's
 * view, and clicking that view hands the same entity to onTxtCallBack.
 */
package com.solvodor.param;

import static com.solvodor.param.ParamSearchFactoryTest.entity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParamQueryFactoryTest {

    @Test
    public void rowsWithGroupNameHeadersAndClickCallback() {
        MainActivity activity = AppTestSupport.startMain();
        LinkedHashMap<String, ParamSearchEntity> map = new LinkedHashMap<>();
        // hidden gets type 10 and the rest type 1; the LinkedHashMap keeps this order for the
        // factory.
        String[][] rows = {{"a", "A"}, {"hidden", "B"}, {"b", "A"}, {"c", "B"}, {"d", "A"}};
        for (String[] row : rows) {
            map.put(row[0], entity(row[0].equals("hidden") ? 10 : 1, row[0], row[1]));
        }
        map.get("c").setValue("值");
        final List<ParamSearchEntity> clicked = new ArrayList<>();
        ParamQueryFactory factory = new ParamQueryFactory(activity);
        factory.setOnParamCallBack(new ParamQueryFactory.OnParamCallBack() {
            public void onTxtCallBack(ParamSearchEntity search) {
                clicked.add(search);
            }
        });
        LinearLayout root = new LinearLayout(activity);
        factory.setAddView(root, map);

        // headers before a, c and d: A, a, b, B, c, A, d
        String[] expected = {"A", "a", "b", "B", "c", "A", "d"};
        // Trace: a brings header A; hidden is skipped; b stays in A; c brings header B; d brings A
        // again, since it follows c. That makes seven children.
        assertEquals(expected.length, root.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            // A header child has param_group_txt and an entity row has param_left, so whichever is
            // present gives the child's label.
            TextView group = root.getChildAt(i).findViewById(R.id.param_group_txt);
            TextView left = root.getChildAt(i).findViewById(R.id.param_left);
            assertEquals(expected[i], (group != null ? group : left).getText().toString());
        }
        assertEquals("值", ((TextView) map.get("c").getV()).getText().toString());
        map.get("c").getV().performClick();
        assertEquals(1, clicked.size());
        // assertSame proves the callback gets the map's own entity, not a copy.
        assertSame(map.get("c"), clicked.get(0));
    }
}
