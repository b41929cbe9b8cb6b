/*
 * Shows one chosen place as text. A "Coordinates" string array in the launching intent takes
 * precedence, and otherwise the "Address" string extra is shown.
 */
package com.melmebex.map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solvodor.tjjzyy.R;

/**
 * 显示选定的位置：地址("Address")或坐标("Coordinates"：纬度、经度)，地图区域不绘制地图
 */
public class PositionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		TextView place = (TextView) findViewById(R.id.position_place);
		String[] coo = getIntent().getStringArrayExtra("Coordinates");
		if (coo != null) {
			// Index 0 is latitude and index 1 is longitude, so the array must have at least two
			// entries.
			place.setText("纬度：" + coo[0] + "  经度：" + coo[1]);
		} else {
			place.setText(getIntent().getStringExtra("Address"));
		}
	}
}
