/*
 * Builds a query form inside a given ViewGroup from an ordered map of ParamSearchEntity items.
 * Each visible item gets one row, with its name on the left and a clickable value view on the
 * right, and a group header is added whenever the group changes. Each value view and its entity
 * point at each other through setV and the view tag. A click passes the entity to the registered
 * OnParamCallBack; with no callback set, clicks do nothing.
 */
package com.solvodor.param;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvodor.tjjzyy.R;
import com.solvodor.util.UtilString;
import com.solvodor.view.TextViewPlus;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 查询框创建工厂
 */
public class ParamQueryFactory {

    /**
     * This field is replaced only by non-null values in setOnParamCallBack, so passing null cannot
     * clear a callback once it is set.
     */
    private OnParamCallBack onParamCallBack;

    /**
     * Holds the entity of the row clicked most recently.
     */
    private ParamSearchEntity paramSearch;// 查询对象

    private LinkedHashMap<String, ParamSearchEntity> paramItems;

    private LayoutInflater inflater;// view资源装配器

    private Context m_context;

    /**
     * 构造方法
     */
    public ParamQueryFactory(Context mcontext) {
        m_context = mcontext;
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnParamCallBack(OnParamCallBack paramCallBack) {
        if (paramCallBack != null) {
            this.onParamCallBack = paramCallBack;
        }
    }

    /**
     * 暴露给外边调用的方法 画各个控件的list
     * 
     * @param layout
     * @param paramItems
     * @return
     */
    public LinkedHashMap<String, ParamSearchEntity> setAddView(ViewGroup layout,
                                                               LinkedHashMap<String, ParamSearchEntity> paramItems) {

        ParamSearchEntity search1 = null;
        int i = 0;

        // LinkedHashMap keys iterate in insertion order, and that order fixes the order of rows on
        // screen.
        Iterator<String> names = paramItems.keySet().iterator();

        ParamSearchEntity search;
        while (names.hasNext()) {

            String key1 = names.next();
            search = paramItems.get(key1);

            // Hidden items skip i++ and the search1 update, so i counts shown rows and search1 is
            // the last shown item.
            if (search.getType() == ParamStaticValue.HIDEN_PARAM) {
                continue; // 不显示该参数
            } else if (UtilString.isNotNull(search.getGroupname())
                       && (i == 0 || (search1 != null && !search.getGroupname().equals(search1
                        .getGroupname())))) {
                // 创建条目分组标识

                View groupTxt = inflater.inflate(R.layout.param_group_txt, null, true);
                ((TextView) groupTxt.findViewById(R.id.param_group_txt)).setText(search.getGroupname());
                // A header goes before the first shown item that has a group, and whenever the
                // group differs from the previous shown item's. For example, groups A, A, B, A get
                // headers before rows 1, 3 and 4, and an item with no group name never gets one.
                layout.addView(groupTxt);

            }
            View itemView = inflater.inflate(R.layout.param_query_txt, null, true);

            TextView left = (TextView) itemView.findViewById(R.id.param_left);
            left.setText(search.getName());

            TextViewPlus right = (TextViewPlus) itemView.findViewById(R.id.param_right);
            // A value that UtilString.isNull accepts is shown as empty text.
            right.setText((UtilString.isNull(search.getValue())) ? "" : search.getValue());

            search.setV(right);
            // The tag lets the shared click handler recover the entity from whichever view was
            // clicked.
            right.setTag(search);

            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paramSearch = (ParamSearchEntity) v.getTag();
                    if (null != onParamCallBack) {
                        onParamCallBack.onTxtCallBack(paramSearch);
                    }
                }
            });
            i++;
            search1 = search;
            // 加入外轮廓，设置自动填充
            LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(
                                                                         LinearLayout.LayoutParams.MATCH_PARENT,
                                                                         LinearLayout.LayoutParams.WRAP_CONTENT);
            // This sets 3 pixels of space above each row; group headers are added without these
            // params.
            fl.topMargin = 3;
            layout.addView(itemView, fl);

        }

        // The same map is kept and returned, not a copy, so each entity now also holds its value
        // view.
        this.paramItems = paramItems;

        return paramItems;
    }

    /**
     * 回调接口
     */
    public interface OnParamCallBack {

        /**
         * 输入文本回调
         * 
         * @param search
         */
        public void onTxtCallBack(ParamSearchEntity search);

    }

}
