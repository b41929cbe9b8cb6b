/*
 * Binds a list of ParamPullEntity rows as a multi-select list: each row shows the entity's name
 * and a check mark whose visibility follows the entity's select flag. Tapping a row's name flips
 * that flag on the entity held in the adapter's list and redraws the whole list, so the selection
 * state lives in the entities themselves rather than in the adapter.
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
 * 多选
 * 
 */
public class MultiSelectionAdapter extends BaseListAdapter<ParamPullEntity> {

    public MultiSelectionAdapter(Context c, List<ParamPullEntity> items) {
        super(c, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderComment holder;
        // Recycled rows reuse the holder stored in the view tag, so injection runs only when a row
        // is first inflated.
        if (convertView == null) {
            holder = new ViewHolderComment();
            convertView = m_inflater.inflate(R.layout.param_item_want_type, parent, false);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderComment) convertView.getTag();
        }
        holder.item_name.setText(items.get(position).getFs_name());
        // Both branches set visibility because a recycled row may still carry the previous row's
        // check state.
        if (items.get(position).isSelect()) {
            holder.item_check.setVisibility(View.VISIBLE);
        } else {
            holder.item_check.setVisibility(View.GONE);
        }
        holder.item_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParamPullEntity paramPull = items.get(position);
                paramPull.setSelect(!paramPull.isSelect());
                notifyDataSetChanged();
            }
        });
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
