/*
 * Binds ParamPullEntity rows for a single-choice list, marking as checked every row whose name
 * equals the name given at construction. The comparison is by name, so rows sharing that name are
 * all checked. A first row with an empty name and an empty number is relabelled 不限, which is how
 * the placeholder that SingleSelectionDialog inserts at index 0 is shown.
 */
package com.solvodor.param.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvodor.param.ParamPullEntity;
import com.solvodor.tjjzyy.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 单选
 * 
 */
public class SingleSelectionAdapter extends BaseListAdapter<ParamPullEntity> {

    private String selectName;

    public SingleSelectionAdapter(Context c, List<ParamPullEntity> items, String selectName) {
        super(c, items);
        this.selectName = selectName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderComment holder;
        if (convertView == null) {
            holder = new ViewHolderComment();
            convertView = m_inflater.inflate(R.layout.param_item_want_type, parent, false);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderComment) convertView.getTag();
        }
        holder.item_name.setText(items.get(position).getFs_name());
        // A null selectName matches no row, so nothing is checked.
        if (items.get(position).getFs_name().equals(selectName)) {
            holder.item_check.setVisibility(View.VISIBLE);
        } else {
            holder.item_check.setVisibility(View.GONE);
        }
        // The position check keeps an empty entity elsewhere in the list from being shown as 不限,
        // and the label is set after the name so that it overrides it.
        if (items.get(position).getFs_name().equals("")
                && items.get(position).getFi_no().equals("") && position == 0) {
            holder.item_name.setText("不限");
        }
        return convertView;
    }

    static class ViewHolderComment {
        @ViewInject(R.id.item_name)
        TextView item_name;
        @ViewInject(R.id.item_line)
        View item_line;
        @ViewInject(R.id.item_check)
        ImageView item_check;
    }

}
