/*
 * Presents ParamPullEntity choices as a single-choice panel along the right edge of the screen,
 * with a 不限 entry prepended when isShowClear is set, and hands the tapped entity and its index to
 * OnCellCallBack before cancelling itself. Construction copies the item references and runs
 * initData to add the placeholder, settle the checked name and build a WantTypeAdapter. It then
 * runs initView, which needs that adapter, and finally shows the dialog. The close button cancels
 * without any callback.
 */
package com.solvodor.param.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvodor.param.ParamPullEntity;
import com.solvodor.param.adapter.WantTypeAdapter;
import com.solvodor.tjjzyy.R;
import com.solvodor.util.UtilString;

import java.util.ArrayList;
import java.util.List;

public class WantTypeDialog extends Dialog implements View.OnClickListener {
    private Context m_context;
    private ListView lv;
    /**
     * The placeholder row is built with this value as both number and name, which is what
     * WantTypeAdapter tests for at position 0 to show 不限.
     */
    private String clearName = "";
    private List<ParamPullEntity> serverTypeItems = new ArrayList<ParamPullEntity>();
    private OnCellCallBack onCellCallBack;
    private WantTypeDialog dia;
    private WantTypeAdapter cellAdapter;
    private TextView close;
    private TextView search_title;
    private ImageView item_check;
    private TextView item_name;
    private String selectName;
    private RelativeLayout item_clear;
    private String titleName;
    /**
     * Decides both whether the placeholder is inserted and whether click positions are shifted
     * down by one; the two must agree.
     */
    private boolean isShowClear = true;

    public WantTypeDialog(Context context, List<ParamPullEntity> serverTypeItems, String titleName,
            String selectName, boolean isShowClear, OnCellCallBack onCellCallBack) {
        super(context, R.style.param_custom_dialog_style);
        this.selectName = selectName;
        this.isShowClear = isShowClear;
        m_context = context;
        this.titleName = titleName;
        this.onCellCallBack = onCellCallBack;
        if (serverTypeItems != null && serverTypeItems.size() > 0) {
            this.serverTypeItems.addAll(serverTypeItems);
        }
        setContentView(R.layout.param_dialog_type_list);
        Window window = getWindow();// 得到对话框
        window.setWindowAnimations(R.style.param_right_dialog_animation);
        WindowManager.LayoutParams wl = window.getAttributes(); // 设置对话框的宽高
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.RIGHT;
        window.setAttributes(wl);
        initData();
        initView();
        dia = this;
        // Unlike the other two dialogs, setCanceledOnTouchOutside is not called here, so outside
        // touches keep whatever the Dialog and its theme set.
        show();
    }

    private void initData() {
        if (serverTypeItems != null && serverTypeItems.size() > 0) {
            if (isShowClear) {
                // 不限
                this.serverTypeItems.add(0, new ParamPullEntity(clearName, clearName));
            }
            // UtilString.isNull decides whether a prior choice exists; if not, and the placeholder
            // is present, the placeholder becomes the checked row.
            if (isShowClear && UtilString.isNull(selectName)) {
                selectName = clearName;
            }
            cellAdapter = new WantTypeAdapter(m_context, serverTypeItems, selectName);
        }
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.want_server_lv);
        close = (TextView) findViewById(R.id.search_close);
        search_title = (TextView) findViewById(R.id.search_title);
        item_clear = (RelativeLayout) findViewById(R.id.item_clear);
        item_clear.setOnClickListener(this);

        item_name = (TextView) findViewById(R.id.item_name);
        item_check = (ImageView) findViewById(R.id.item_check);
        search_title.setText(titleName);
        close.setOnClickListener(this);
        lv.setAdapter(cellAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // Example with isShowClear: for rows [placeholder, A, B], tapping A at position 1
                // reports A with index 0, and tapping the placeholder reports it with -1.
                if (onCellCallBack != null) {
                    if (isShowClear) {
                        onCellCallBack.onCellData(serverTypeItems.get(position), position - 1);
                    } else {
                        onCellCallBack.onCellData(serverTypeItems.get(position), position);
                    }
                    // Without a callback, the tap does nothing and the dialog stays open.
                    dia.cancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_close:
            dia.cancel();
            break;
        }
    }

    public interface OnCellCallBack {
        public void onCellData(ParamPullEntity item, int position);
    }
}
