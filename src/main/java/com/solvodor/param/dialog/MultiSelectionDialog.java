/*
 * Shows a right-docked, full-height dialog listing copies of the given ParamPullEntity items,
 * whose check marks can be toggled in any combination. The constructor copies the items, overlays
 * the select flags from the earlier selections by matching names, builds a MultiSelectionAdapter
 * over the copies, binds the views and then shows itself. Pressing the 确认 button hands the whole
 * copied list, ticked or not, to OnCellCallBack and cancels the dialog.
 */
package com.solvodor.param.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvodor.param.ParamPullEntity;
import com.solvodor.param.adapter.MultiSelectionAdapter;
import com.solvodor.tjjzyy.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectionDialog extends Dialog implements View.OnClickListener {
    private Context m_context;
    private ListView lv;
    private List<ParamPullEntity> multiItems = new ArrayList<ParamPullEntity>();
    /**
     * Earlier selections; only their names and select flags are read, in initData.
     */
    private List<ParamPullEntity> slecetNames;
    private OnCellCallBack onCellCallBack;
    private MultiSelectionDialog dia;
    private MultiSelectionAdapter cellAdapter;
    private TextView close;
    private TextView search_title;
    private RelativeLayout item_clear;
    private String titleName;

    public MultiSelectionDialog(Context context, List<ParamPullEntity> serverTypeItems,
            String titleName, List<ParamPullEntity> slecetNames, OnCellCallBack onCellCallBack) {
        super(context, R.style.param_custom_dialog_style);
        this.slecetNames = slecetNames;
        m_context = context;
        this.titleName = titleName;
        this.onCellCallBack = onCellCallBack;
        // Each row is a copy, so ticking a row leaves the caller's ParamPullEntity objects
        // unchanged until 确认 hands the list back.
        if (serverTypeItems != null && serverTypeItems.size() > 0) {
            for (ParamPullEntity item : serverTypeItems) {
                ParamPullEntity copy = new ParamPullEntity(item.getFi_no(), item.getFs_name(), item.isSelect());
                copy.setFi_grade(item.getFi_grade());
                multiItems.add(copy);
            }
        }
        setContentView(R.layout.param_dialog_type_list);
        Window window = getWindow();// 得到对话框
        window.setWindowAnimations(R.style.param_right_dialog_animation);
        // WRAP_CONTENT width with MATCH_PARENT height and RIGHT gravity make the dialog a panel
        // along the right edge of the screen.
        WindowManager.LayoutParams wl = window.getAttributes(); // 设置对话框的宽高
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.RIGHT;
        window.setAttributes(wl);
        // initData must run before initView, because initView hands cellAdapter to the ListView;
        // when no items were given, the adapter stays null and the list is empty.
        initData();
        initView();
        dia = this;
        // Touching outside cancels without calling onCellData, and the ticks made are dropped.
        setCanceledOnTouchOutside(true);
        // The dialog shows itself, so callers only construct it.
        show();
    }

    private void initData() {
        if (multiItems != null && multiItems.size() > 0) {
            if (slecetNames != null) {
                // Every row whose name equals a selection's name takes that selection's flag, and
                // a later selection with the same name overwrites an earlier one; unmatched rows
                // keep the flag copied from the input. Example: rows A(false) and B(true) with
                // selections [A(true)] give A(true) and B(true).
                for (ParamPullEntity select : slecetNames) {
                    for (ParamPullEntity param : multiItems) {
                        if (param.getFs_name().equals(select.getFs_name())) {
                            param.setSelect(select.isSelect());
                        }
                    }
                }
            }
            cellAdapter = new MultiSelectionAdapter(m_context, multiItems);
        }
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.want_server_lv);
        close = (TextView) findViewById(R.id.search_close);
        search_title = (TextView) findViewById(R.id.search_title);
        item_clear = (RelativeLayout) findViewById(R.id.item_clear);
        item_clear.setOnClickListener(this);
        search_title.setText(titleName);
        close.setOnClickListener(this);
        lv.setAdapter(cellAdapter);
        close.setText("确认");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_close:
            if (onCellCallBack != null) {
                // The callback receives every row, so the receiver has to filter by isSelect to
                // get the chosen ones.
                onCellCallBack.onCellData(multiItems);
            }
            dia.cancel();
            break;
        }
    }

    public interface OnCellCallBack {
        public void onCellData(List<ParamPullEntity> itemNames);
    }
}
